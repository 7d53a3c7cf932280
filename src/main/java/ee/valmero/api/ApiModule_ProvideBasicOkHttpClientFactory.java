/*
 * Dagger factory for the unqualified OkHttpClient. get() obtains ApiHeaders from its provider and
 * calls ApiModule.provideBasicOkHttpClient, so the client it returns carries ApiHeaders but no
 * RestErrorInterceptor.
 */
package ee.valmero.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class ApiModule_ProvideBasicOkHttpClientFactory implements Factory<OkHttpClient> {
  private final ApiModule module;

  private final Provider<ApiHeaders> headersProvider;

  private ApiModule_ProvideBasicOkHttpClientFactory(ApiModule module,
      Provider<ApiHeaders> headersProvider) {
    this.module = module;
    this.headersProvider = headersProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideBasicOkHttpClient(module, headersProvider.get());
  }

  public static ApiModule_ProvideBasicOkHttpClientFactory create(ApiModule module,
      Provider<ApiHeaders> headersProvider) {
    // Static creator that stands in for the private constructor.
    return new ApiModule_ProvideBasicOkHttpClientFactory(module, headersProvider);
  }

  public static OkHttpClient provideBasicOkHttpClient(ApiModule instance, ApiHeaders headers) {
    // A null client from the module method is rejected with a NullPointerException before it
    // reaches callers.
    return Preconditions.checkNotNullFromProvides(instance.provideBasicOkHttpClient(headers));
  }
}
