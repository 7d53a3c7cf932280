/*
 * Assembles the OkHttpClient for injection from three inputs, ApiHeaders, the
 * ApplicationEntryPoint and the Cookies store, each drawn from its own provider and passed to
 * ApiModule.provideOkHttpClient. create wires the factory once; each get resolves all three
 * providers again and asks the module for a client.
 */
package ee.valmero.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.ApplicationEntryPoint;

import okhttp3.OkHttpClient;

public final class ApiModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final ApiModule module;

  private final Provider<ApiHeaders> headersProvider;

  private final Provider<ApplicationEntryPoint> appProvider;

  /**
   * Cookie store handed to the module so the client it builds can work with stored cookies.
   */
  private final Provider<Cookies> cookiesProvider;

  private ApiModule_ProvideOkHttpClientFactory(ApiModule module,
                                               Provider<ApiHeaders> headersProvider,
                                               Provider<ApplicationEntryPoint> appProvider,
                                               Provider<Cookies> cookiesProvider) {
    this.module = module;
    this.headersProvider = headersProvider;
    this.appProvider = appProvider;
    this.cookiesProvider = cookiesProvider;
  }

  @Override
  public OkHttpClient get() {
    // Providers are resolved left to right in argument order: headers, then app, then cookies.
    return provideOkHttpClient(module, headersProvider.get(), appProvider.get(), cookiesProvider.get());
  }

  public static ApiModule_ProvideOkHttpClientFactory create(ApiModule module,
                                             Provider<ApiHeaders> headersProvider,
                                             Provider<ApplicationEntryPoint> appProvider,
                                             Provider<Cookies> cookiesProvider) {
    return new ApiModule_ProvideOkHttpClientFactory(module, headersProvider, appProvider, cookiesProvider);
  }

  public static OkHttpClient provideOkHttpClient(ApiModule instance, ApiHeaders headers, ApplicationEntryPoint app, Cookies cookies) {
    // Throws a NullPointerException if provideOkHttpClient returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClient(headers, app, cookies));
  }
}
