/*
 * Dagger factory for GenericService. get() obtains a Retrofit from its provider and delegates to
 * ApiModule.provideGenericService on the stored module, which creates the service on that
 * Retrofit.
 */
package ee.valmero.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.GenericService;

import retrofit2.Retrofit;

public final class ApiModule_ProvideGenericServiceFactory implements Factory<GenericService> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  private ApiModule_ProvideGenericServiceFactory(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public GenericService get() {
    return provideGenericService(module, retrofitProvider.get());
  }

  public static ApiModule_ProvideGenericServiceFactory create(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    // The only public way to build this factory, because the constructor is private.
    return new ApiModule_ProvideGenericServiceFactory(module, retrofitProvider);
  }

  public static GenericService provideGenericService(ApiModule instance, Retrofit retrofit) {
    // Throws a NullPointerException if the module method returns null, as Dagger does not allow
    // null @Provides results.
    return Preconditions.checkNotNullFromProvides(instance.provideGenericService(retrofit));
  }
}
