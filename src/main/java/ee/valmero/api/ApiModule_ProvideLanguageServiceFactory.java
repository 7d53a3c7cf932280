/*
 * Builds a LanguageService on demand: get pulls a Retrofit from the provider given to create and
 * passes it to ApiModule.provideLanguageService. The static provideLanguageService can also be
 * called directly with a ready Retrofit.
 */
package ee.valmero.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.LanguageService;

import retrofit2.Retrofit;

public final class ApiModule_ProvideLanguageServiceFactory implements Factory<LanguageService> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  private ApiModule_ProvideLanguageServiceFactory(ApiModule module,
          Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public LanguageService get() {
    return provideLanguageService(module, retrofitProvider.get());
  }

  public static ApiModule_ProvideLanguageServiceFactory create(ApiModule module,
          Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideLanguageServiceFactory(module, retrofitProvider);
  }

  public static LanguageService provideLanguageService(ApiModule instance, Retrofit retrofit) {
    // A null from the module method becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideLanguageService(retrofit));
  }
}
