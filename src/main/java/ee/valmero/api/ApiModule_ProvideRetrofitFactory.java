/*
 * Builds a Retrofit for injection from two inputs, an endpoint String and an OkHttpClient, both
 * taken from providers at each get call and passed to ApiModule.provideRetrofit. The factory only
 * forwards them; how the base URL and client are applied is up to the module.
 */
package ee.valmero.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class ApiModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final ApiModule module;

  private final Provider<String> endpointProvider;

  private final Provider<OkHttpClient> clientProvider;

  private ApiModule_ProvideRetrofitFactory(ApiModule module, Provider<String> endpointProvider,
          Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.endpointProvider = endpointProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public Retrofit get() {
    // The endpoint is resolved before the client, matching the argument order.
    return provideRetrofit(module, endpointProvider.get(), clientProvider.get());
  }

  public static ApiModule_ProvideRetrofitFactory create(ApiModule module,
          Provider<String> endpointProvider, Provider<OkHttpClient> clientProvider) {
    return new ApiModule_ProvideRetrofitFactory(module, endpointProvider, clientProvider);
  }

  public static Retrofit provideRetrofit(ApiModule instance, String endpoint, OkHttpClient client) {
    // A null Retrofit from the module throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideRetrofit(endpoint, client));
  }
}
