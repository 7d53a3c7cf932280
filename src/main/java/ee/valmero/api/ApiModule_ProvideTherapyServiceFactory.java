/*
 * Supplies a TherapyService: each get asks the provider for a Retrofit and passes it to the held
 * module's provideTherapyService.
 */
package ee.valmero.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.TherapyService;

import retrofit2.Retrofit;

public final class ApiModule_ProvideTherapyServiceFactory implements Factory<TherapyService> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  private ApiModule_ProvideTherapyServiceFactory(ApiModule module,
          Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TherapyService get() {
    return provideTherapyService(module, retrofitProvider.get());
  }

  public static ApiModule_ProvideTherapyServiceFactory create(ApiModule module,
          Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideTherapyServiceFactory(module, retrofitProvider);
  }

  public static TherapyService provideTherapyService(ApiModule instance, Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideTherapyService(retrofit));
  }
}
