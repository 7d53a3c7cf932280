/*
 * Dagger factory for ApiHeaders. get() pulls a Cookies instance from the provider and wraps it in
 * a new ApiHeaders. This factory caches nothing, so each get() call creates a fresh instance.
 */
package ee.valmero.api;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ApiHeaders_Factory implements Factory<ApiHeaders> {
  private final Provider<Cookies> cookiesProvider;

  private ApiHeaders_Factory(Provider<Cookies> cookiesProvider) {
    this.cookiesProvider = cookiesProvider;
  }

  @Override
  public ApiHeaders get() {
    return newInstance(cookiesProvider.get());
  }

  public static ApiHeaders_Factory create(Provider<Cookies> cookiesProvider) {
    return new ApiHeaders_Factory(cookiesProvider);
  }

  public static ApiHeaders newInstance(Cookies cookies) {
    return new ApiHeaders(cookies);
  }
}
