/*
 * Rewrites every outgoing OkHttp request. It copies the request, adds a keep-alive Connection
 * header, lets the shared Cookies object put its cookies on the copy, and passes the rebuilt
 * request down the chain.
 */
package ee.valmero.api;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

@Singleton
public class ApiHeaders implements Interceptor {

    /**
     * Holds header name and value together in one "Name: value" string.
     */
    public static final String CONTENT_TYPE_JSON = "Content-Type: application/json;charset=UTF-8";

    private final Cookies cookies;

    @Inject
    public ApiHeaders(final Cookies cookies) {
        this.cookies = cookies;
    }

    @Override
    public Response intercept(final Chain chain) throws IOException {
        final Request request = chain.request();
        final Request.Builder requestBuilder = request.newBuilder();
        requestBuilder.addHeader("Connection", "Keep-Alive");
        // Cookies go onto the builder before build(), because a built Request cannot be changed.
        this.cookies.addCookies(requestBuilder);
        return chain.proceed(requestBuilder.build());
    }
}
