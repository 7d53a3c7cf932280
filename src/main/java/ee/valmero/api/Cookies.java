/*
 * Keeps the session cookie string in SharedPreferences under the key "cookies", defaulting to an
 * empty string. setCookiesFromNetworkResponse collects Set-Cookie pieces from a Retrofit response
 * and overwrites the stored value; the addCookies methods then copy that value into an outgoing
 * Cookie header, but only when it is non-empty.
 */
package ee.valmero.api;

import android.content.SharedPreferences;
import android.text.TextUtils;

import ee.valmero.prefs.StringPreference;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Response;

@Singleton
public class Cookies extends StringPreference {
    private static final String DEFAULT_COOKIES = "";

    private static final String COOKIE_HEADER = "Cookie";
    private static final String SET_COOKIE_HEADER = "Set-Cookie";
    /**
     * Pieces are matched against these names exactly and case-sensitively, using the text before
     * the first '='.
     */
    private static final Set<String> IGNORE_COOKIES = new HashSet<>(Arrays.asList("Expires", "Path"));

    @Inject
    public Cookies(SharedPreferences preferences) {
        super(preferences, "cookies", DEFAULT_COOKIES);
    }

    /**
     * Every call stores a new value: a response with no Set-Cookie header stores an empty string,
     * after which isValid returns false.
     */
    public void setCookiesFromNetworkResponse(Response<ResponseBody> response) {
        Headers headers = response.headers();

        Set<String> cookieSet = new HashSet<>();

        for (String key : headers.names()) {
            // Header names are compared ignoring case.
            if (key != null && key.equalsIgnoreCase(SET_COOKIE_HEADER)) {
                // Every Set-Cookie value is read.
                for (String setCookie : headers.values(key)) {
                    if (setCookie != null) {
                        // Each header value is split on ';' into pieces such as "session=abc", and
                        // each piece is kept whole if its name is not ignored.
                        String[] cookies = setCookie.split(";");
                        for (String cookie: cookies) {
                            String[] values = cookie.split("=");

                            if (!IGNORE_COOKIES.contains(values[0])) {
                                // The HashSet drops duplicate pieces, but its order is
                                // unspecified, so the joined string may list pieces in any order.
                                cookieSet.add(cookie);
                            }
                        }
                    }
                }
            }
        }

        set(flattenCookies(cookieSet).trim());
    }

    /**
     * Joins pieces with ';' and removes the trailing separator, e.g. {"a=1","b=2"} gives
     * "a=1;b=2;" and then "a=1;b=2"; an empty set gives "".
     */
    private String flattenCookies(Set<String> cookieSet) {
        StringBuilder result = new StringBuilder();

        for (String cookie: cookieSet) {
            result.append(cookie).append(';');
        }

        if (result.length() > 0) {
            result.delete(result.length() - 1, result.length());
        }

        return result.toString();
    }

    /**
     * addHeader appends, so calling this twice on one builder yields two Cookie headers.
     */
    void addCookies(Request.Builder builder) {
        String cookies = get();
        if (isValid(cookies)) {
            builder.addHeader(COOKIE_HEADER, cookies);
        }
    }

    /**
     * Map.put replaces any Cookie entry already in the map.
     */
    public void addCookies(Map<String, String> headers) {
        String cookies = get();
        if (isValid(cookies)) {
            headers.put(COOKIE_HEADER, cookies);
        }
    }

    public String getAllCookiesAsString() {
        // The ';' is always prepended, so an empty store returns ";".
        return ";" + get();
    }

    private boolean isValid(String cookies) {
        return !TextUtils.isEmpty(cookies);
    }

    public boolean isValid() {
        return isValid(get());
    }
}
