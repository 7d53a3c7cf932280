/*
 * Yields a PostService by passing a Retrofit, taken from the held provider on each get call, to
 * the stored ApiModule's providePostService.
 */
package ee.valmero.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.PostService;

import retrofit2.Retrofit;

public final class ApiModule_ProvidePostServiceFactory implements Factory<PostService> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  private ApiModule_ProvidePostServiceFactory(ApiModule module,
          Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PostService get() {
    return providePostService(module, retrofitProvider.get());
  }

  public static ApiModule_ProvidePostServiceFactory create(ApiModule module,
          Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvidePostServiceFactory(module, retrofitProvider);
  }

  public static PostService providePostService(ApiModule instance, Retrofit retrofit) {
    // A null service from the module raises a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.providePostService(retrofit));
  }
}
