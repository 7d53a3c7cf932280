/*
 * Dagger factory for DigitalResourceService. get() first resolves its Retrofit provider, then
 * passes that Retrofit and the stored module to the static helper, which delegates to
 * ApiModule.provideDigitalResourceService to create the service.
 */
package ee.valmero.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.DigitalResourceService;

import retrofit2.Retrofit;

public final class ApiModule_ProvideDigitalResourceServiceFactory implements Factory<DigitalResourceService> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  private ApiModule_ProvideDigitalResourceServiceFactory(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DigitalResourceService get() {
    return provideDigitalResourceService(module, retrofitProvider.get());
  }

  public static ApiModule_ProvideDigitalResourceServiceFactory create(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    // Public creator standing in for the private constructor.
    return new ApiModule_ProvideDigitalResourceServiceFactory(module, retrofitProvider);
  }

  public static DigitalResourceService provideDigitalResourceService(ApiModule instance,
      Retrofit retrofit) {
    // A null result from the module method becomes an immediate NullPointerException rather than a
    // null service.
    return Preconditions.checkNotNullFromProvides(instance.provideDigitalResourceService(retrofit));
  }
}
