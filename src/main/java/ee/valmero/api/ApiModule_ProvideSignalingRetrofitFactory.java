/*
 * Builds a second Retrofit through ApiModule.provideSignalingRetrofit, from an endpoint String and
 * an OkHttpClient that are resolved from providers on each get call. It is separate from the main
 * Retrofit factory, so the module can configure signaling calls on their own; which endpoint
 * string arrives depends on the provider passed to create.
 */
package ee.valmero.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class ApiModule_ProvideSignalingRetrofitFactory implements Factory<Retrofit> {
    private final ApiModule module;

    private final Provider<String> endpointProvider;

    private final Provider<OkHttpClient> clientProvider;

    private ApiModule_ProvideSignalingRetrofitFactory(ApiModule module, Provider<String> endpointProvider,
                                                     Provider<OkHttpClient> clientProvider) {
        this.module = module;
        this.endpointProvider = endpointProvider;
        this.clientProvider = clientProvider;
    }

    @Override
    public Retrofit get() {
        // Endpoint is resolved first, then the client.
        return provideSignalingRetrofit(module, endpointProvider.get(), clientProvider.get());
    }

    public static ApiModule_ProvideSignalingRetrofitFactory create(ApiModule module,
                                           Provider<String> endpointProvider, Provider<OkHttpClient> clientProvider) {
        return new ApiModule_ProvideSignalingRetrofitFactory(module, endpointProvider, clientProvider);
    }

    public static Retrofit provideSignalingRetrofit(ApiModule instance, String endpoint, OkHttpClient client) {
        // A null Retrofit from the module throws a NullPointerException.
        return Preconditions.checkNotNullFromProvides(instance.provideSignalingRetrofit(endpoint, client));
    }
}
