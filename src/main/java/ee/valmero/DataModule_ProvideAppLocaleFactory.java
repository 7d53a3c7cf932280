/*
 * Factory for the @AppLocale StringPreference. Each get() pulls SharedPreferences from its
 * provider and passes it to DataModule.provideAppLocale, so a fresh wrapper is built per call and
 * nothing is cached here.
 */
package ee.valmero;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.prefs.StringPreference;

public final class DataModule_ProvideAppLocaleFactory implements Factory<StringPreference> {
  private final DataModule module;

  /**
   * Resolved only inside get(), so building this factory does not yet need SharedPreferences.
   */
  private final Provider<SharedPreferences> preferencesProvider;

  private DataModule_ProvideAppLocaleFactory(DataModule module,
      Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public StringPreference get() {
    return provideAppLocale(module, preferencesProvider.get());
  }

  public static DataModule_ProvideAppLocaleFactory create(DataModule module,
      Provider<SharedPreferences> preferencesProvider) {
    return new DataModule_ProvideAppLocaleFactory(module, preferencesProvider);
  }

  /**
   * Static entry point that takes arguments already resolved, so a caller can build the value
   * without a factory; a null result throws.
   */
  public static StringPreference provideAppLocale(DataModule instance,
      SharedPreferences preferences) {
    return Preconditions.checkNotNullFromProvides(instance.provideAppLocale(preferences));
  }
}
