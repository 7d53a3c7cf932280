/*
 * Dagger factory for the app-region StringPreference. get() asks its provider for
 * SharedPreferences and passes them to ApiModule.provideAppRegion on the stored module instance.
 * Nothing is cached here, so each get() call builds a new preference object.
 */
package ee.valmero.api;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.prefs.StringPreference;

public final class ApiModule_ProvideAppRegionFactory implements Factory<StringPreference> {
  private final ApiModule module;

  private final Provider<SharedPreferences> preferencesProvider;

  private ApiModule_ProvideAppRegionFactory(ApiModule module,
      Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public StringPreference get() {
    return provideAppRegion(module, preferencesProvider.get());
  }

  public static ApiModule_ProvideAppRegionFactory create(ApiModule module,
      Provider<SharedPreferences> preferencesProvider) {
    // Static entry point used to wire the factory, since the constructor is private.
    return new ApiModule_ProvideAppRegionFactory(module, preferencesProvider);
  }

  public static StringPreference provideAppRegion(ApiModule instance,
      SharedPreferences preferences) {
    // Throws a NullPointerException if the module method returns null, because @Provides results
    // may not be null.
    return Preconditions.checkNotNullFromProvides(instance.provideAppRegion(preferences));
  }
}
