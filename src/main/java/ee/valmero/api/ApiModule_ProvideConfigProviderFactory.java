/*
 * Dagger factory for ConfigProvider. get() obtains the app-region StringPreference from its
 * provider and passes it to ApiModule.provideConfigProvider on the stored module. Both endpoint
 * factories depend on the ConfigProvider produced here.
 */
package ee.valmero.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.config.ConfigProvider;
import ee.valmero.prefs.StringPreference;

public final class ApiModule_ProvideConfigProviderFactory implements Factory<ConfigProvider> {
  private final ApiModule module;

  private final Provider<StringPreference> appRegionProvider;

  private ApiModule_ProvideConfigProviderFactory(ApiModule module,
      Provider<StringPreference> appRegionProvider) {
    this.module = module;
    this.appRegionProvider = appRegionProvider;
  }

  @Override
  public ConfigProvider get() {
    return provideConfigProvider(module, appRegionProvider.get());
  }

  public static ApiModule_ProvideConfigProviderFactory create(ApiModule module,
      Provider<StringPreference> appRegionProvider) {
    // Static creator used to wire this factory, since the constructor is private.
    return new ApiModule_ProvideConfigProviderFactory(module, appRegionProvider);
  }

  public static ConfigProvider provideConfigProvider(ApiModule instance,
      StringPreference appRegion) {
    // Throws a NullPointerException if the module returns null, because a @Provides result may not
    // be null.
    return Preconditions.checkNotNullFromProvides(instance.provideConfigProvider(appRegion));
  }
}
