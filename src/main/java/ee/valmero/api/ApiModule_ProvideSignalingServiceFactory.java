/*
 * Creates a SignalingService by passing a Retrofit, resolved from the held provider on each get,
 * to ApiModule.provideSignalingService. Which Retrofit instance is used depends only on the
 * provider passed to create.
 */
package ee.valmero.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.SignalingService;

import retrofit2.Retrofit;

public final class ApiModule_ProvideSignalingServiceFactory implements Factory<SignalingService> {
    private final ApiModule module;

    private final Provider<Retrofit> retrofitProvider;

    private ApiModule_ProvideSignalingServiceFactory(ApiModule module,
                                                    Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public SignalingService get() {
        return provideSignalingService(module, retrofitProvider.get());
    }

    public static ApiModule_ProvideSignalingServiceFactory create(ApiModule module,
                                                   Provider<Retrofit> retrofitProvider) {
        return new ApiModule_ProvideSignalingServiceFactory(module, retrofitProvider);
    }

    public static SignalingService provideSignalingService(ApiModule instance, Retrofit retrofit) {
        // checkNotNullFromProvides throws a NullPointerException when the module returns null.
        return Preconditions.checkNotNullFromProvides(instance.provideSignalingService(retrofit));
    }
}
