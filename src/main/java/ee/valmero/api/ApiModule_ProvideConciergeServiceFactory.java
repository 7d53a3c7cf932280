/*
 * Dagger factory for ConciergeService. get() resolves the Retrofit provider and then calls
 * ApiModule.provideConciergeService through the static helper, so callers receive whatever service
 * the module creates from that Retrofit.
 */
package ee.valmero.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.ConciergeService;

import retrofit2.Retrofit;

public final class ApiModule_ProvideConciergeServiceFactory implements Factory<ConciergeService> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  private ApiModule_ProvideConciergeServiceFactory(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ConciergeService get() {
    return provideConciergeService(module, retrofitProvider.get());
  }

  public static ApiModule_ProvideConciergeServiceFactory create(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    // Static creator in place of the private constructor.
    return new ApiModule_ProvideConciergeServiceFactory(module, retrofitProvider);
  }

  public static ConciergeService provideConciergeService(ApiModule instance, Retrofit retrofit) {
    // Fails with a NullPointerException if the module method returns null, instead of handing null
    // to callers.
    return Preconditions.checkNotNullFromProvides(instance.provideConciergeService(retrofit));
  }
}
