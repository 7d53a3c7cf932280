/*
 * Delivers a SymptomCheckerService: get pulls a Retrofit from the provider and lets
 * ApiModule.provideSymptomCheckerService build the service from it. Instances come only from
 * create.
 */
package ee.valmero.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.SymptomCheckerService;

import retrofit2.Retrofit;

public final class ApiModule_ProvideSymptomCheckerServiceFactory implements Factory<SymptomCheckerService> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  private ApiModule_ProvideSymptomCheckerServiceFactory(ApiModule module,
                                                        Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SymptomCheckerService get() {
    return provideSymptomCheckerService(module, retrofitProvider.get());
  }

  public static ApiModule_ProvideSymptomCheckerServiceFactory create(ApiModule module,
          Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideSymptomCheckerServiceFactory(module, retrofitProvider);
  }

  public static SymptomCheckerService provideSymptomCheckerService(ApiModule instance, Retrofit retrofit) {
    // Null from the module method turns into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideSymptomCheckerService(retrofit));
  }
}
