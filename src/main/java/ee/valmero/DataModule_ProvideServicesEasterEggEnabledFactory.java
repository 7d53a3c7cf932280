/*
 * Supplies a BooleanPreference by passing the SharedPreferences from its provider into
 * DataModule.provideServicesEasterEggEnabled. It follows the same shape as the StringPreference
 * factories but yields a boolean-typed preference. Each get() calls the module again and throws
 * NullPointerException if it returns null.
 */
package ee.valmero;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.prefs.BooleanPreference;

public final class DataModule_ProvideServicesEasterEggEnabledFactory implements Factory<BooleanPreference> {
  private final DataModule module;

  private final Provider<SharedPreferences> preferencesProvider;

  private DataModule_ProvideServicesEasterEggEnabledFactory(DataModule module,
      Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public BooleanPreference get() {
    // Preferences are fetched on every call; this factory keeps no BooleanPreference between
    // calls.
    return provideServicesEasterEggEnabled(module, preferencesProvider.get());
  }

  public static DataModule_ProvideServicesEasterEggEnabledFactory create(DataModule module,
      Provider<SharedPreferences> preferencesProvider) {
    return new DataModule_ProvideServicesEasterEggEnabledFactory(module, preferencesProvider);
  }

  public static BooleanPreference provideServicesEasterEggEnabled(DataModule instance,
      SharedPreferences preferences) {
    return Preconditions.checkNotNullFromProvides(instance.provideServicesEasterEggEnabled(preferences));
  }
}
