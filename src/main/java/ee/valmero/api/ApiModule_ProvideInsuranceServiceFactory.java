/*
 * Supplies an InsuranceService for injection by taking a Retrofit from the held provider and
 * handing it, with the stored ApiModule, to the module's provideInsuranceService method. The
 * create method builds the factory, and get asks the provider for a Retrofit again on each call.
 */
package ee.valmero.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.InsuranceService;

import retrofit2.Retrofit;

public final class ApiModule_ProvideInsuranceServiceFactory implements Factory<InsuranceService> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  private ApiModule_ProvideInsuranceServiceFactory(ApiModule module,
                                                   Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public InsuranceService get() {
    return provideInsuranceService(module, retrofitProvider.get());
  }

  public static ApiModule_ProvideInsuranceServiceFactory create(ApiModule module,
                                                 Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideInsuranceServiceFactory(module, retrofitProvider);
  }

  public static InsuranceService provideInsuranceService(ApiModule instance, Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // callers never receive null.
    return Preconditions.checkNotNullFromProvides(instance.provideInsuranceService(retrofit));
  }
}
