/*
 * Dagger factory for BusinessService. Each get() call resolves the Retrofit provider and passes
 * the result with the stored module to ApiModule.provideBusinessService, which builds the service
 * on that Retrofit.
 */
package ee.valmero.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.BusinessService;

import retrofit2.Retrofit;

public final class ApiModule_ProvideBusinessServiceFactory implements Factory<BusinessService> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  private ApiModule_ProvideBusinessServiceFactory(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public BusinessService get() {
    return provideBusinessService(module, retrofitProvider.get());
  }

  public static ApiModule_ProvideBusinessServiceFactory create(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    // Static creator, because the constructor is private.
    return new ApiModule_ProvideBusinessServiceFactory(module, retrofitProvider);
  }

  public static BusinessService provideBusinessService(ApiModule instance, Retrofit retrofit) {
    // Rejects a null service from the module with a NullPointerException, as Dagger requires
    // non-null @Provides results.
    return Preconditions.checkNotNullFromProvides(instance.provideBusinessService(retrofit));
  }
}
