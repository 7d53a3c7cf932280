/*
 * Dagger factory for the data base URL string. get() pulls a ConfigProvider from its provider and
 * passes it to ApiModule.provideEndpoint, which reads the REST URL of the public server info.
 */
package ee.valmero.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.config.ConfigProvider;

public final class ApiModule_ProvideEndpointFactory implements Factory<String> {
  private final ApiModule module;

  private final Provider<ConfigProvider> configProvider;

  private ApiModule_ProvideEndpointFactory(ApiModule module,
      Provider<ConfigProvider> configProvider) {
    this.module = module;
    this.configProvider = configProvider;
  }

  @Override
  public String get() {
    return provideEndpoint(module, configProvider.get());
  }

  public static ApiModule_ProvideEndpointFactory create(ApiModule module,
      Provider<ConfigProvider> configProvider) {
    // Static creator, since the constructor is private.
    return new ApiModule_ProvideEndpointFactory(module, configProvider);
  }

  public static String provideEndpoint(ApiModule instance, ConfigProvider configProvider) {
    // A null URL from the module method is rejected here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideEndpoint(configProvider));
  }
}
