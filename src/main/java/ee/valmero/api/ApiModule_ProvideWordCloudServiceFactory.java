/*
 * Produces a WordCloudService by resolving a Retrofit from its provider on each get and passing it
 * to ApiModule.provideWordCloudService.
 */
package ee.valmero.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.WordCloudService;

import retrofit2.Retrofit;

public final class ApiModule_ProvideWordCloudServiceFactory implements Factory<WordCloudService> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  private ApiModule_ProvideWordCloudServiceFactory(ApiModule module,
          Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public WordCloudService get() {
    return provideWordCloudService(module, retrofitProvider.get());
  }

  public static ApiModule_ProvideWordCloudServiceFactory create(ApiModule module,
          Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideWordCloudServiceFactory(module, retrofitProvider);
  }

  public static WordCloudService provideWordCloudService(ApiModule instance, Retrofit retrofit) {
    // Null from the module method is turned into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideWordCloudService(retrofit));
  }
}
