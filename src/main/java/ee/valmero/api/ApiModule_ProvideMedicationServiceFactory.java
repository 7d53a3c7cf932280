/*
 * Produces a MedicationService by feeding a Retrofit, resolved from the stored provider at each
 * get call, into the held ApiModule's provideMedicationService. Construction goes only through
 * create, since the constructor is private.
 */
package ee.valmero.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.MedicationService;

import retrofit2.Retrofit;

public final class ApiModule_ProvideMedicationServiceFactory implements Factory<MedicationService> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  private ApiModule_ProvideMedicationServiceFactory(ApiModule module,
                                                    Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MedicationService get() {
    return provideMedicationService(module, retrofitProvider.get());
  }

  public static ApiModule_ProvideMedicationServiceFactory create(ApiModule module,
                                                  Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideMedicationServiceFactory(module, retrofitProvider);
  }

  public static MedicationService provideMedicationService(ApiModule instance, Retrofit retrofit) {
    // The module's result is null-checked; a null return throws a NullPointerException instead of
    // being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideMedicationService(retrofit));
  }
}
