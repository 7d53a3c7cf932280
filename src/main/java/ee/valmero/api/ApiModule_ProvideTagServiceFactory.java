/*
 * Provides a TagService by passing a Retrofit from the stored provider to
 * ApiModule.provideTagService each time get is called.
 */
package ee.valmero.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.TagService;

import retrofit2.Retrofit;

public final class ApiModule_ProvideTagServiceFactory implements Factory<TagService> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  private ApiModule_ProvideTagServiceFactory(ApiModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TagService get() {
    return provideTagService(module, retrofitProvider.get());
  }

  public static ApiModule_ProvideTagServiceFactory create(ApiModule module,
          Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideTagServiceFactory(module, retrofitProvider);
  }

  public static TagService provideTagService(ApiModule instance, Retrofit retrofit) {
    // A null TagService from the module throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideTagService(retrofit));
  }
}
