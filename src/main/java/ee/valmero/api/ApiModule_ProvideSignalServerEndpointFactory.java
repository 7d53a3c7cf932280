/*
 * Supplies the signal server endpoint as a String by passing the ConfigProvider, obtained from its
 * provider on each get, to ApiModule.provideSignalServerEndpoint.
 */
package ee.valmero.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.config.ConfigProvider;

public final class ApiModule_ProvideSignalServerEndpointFactory implements Factory<String> {
  private final ApiModule module;

  private final Provider<ConfigProvider> configProvider;

  private ApiModule_ProvideSignalServerEndpointFactory(ApiModule module,
          Provider<ConfigProvider> configProvider) {
    this.module = module;
    this.configProvider = configProvider;
  }

  @Override
  public String get() {
    return provideSignalServerEndpoint(module, configProvider.get());
  }

  public static ApiModule_ProvideSignalServerEndpointFactory create(ApiModule module,
          Provider<ConfigProvider> configProvider) {
    return new ApiModule_ProvideSignalServerEndpointFactory(module, configProvider);
  }

  public static String provideSignalServerEndpoint(ApiModule instance, ConfigProvider configProvider) {
    // A null endpoint from the module throws a NullPointerException rather than reaching code that
    // builds on the endpoint.
    return Preconditions.checkNotNullFromProvides(instance.provideSignalServerEndpoint(configProvider));
  }
}
