/*
 * Factory for the @CallLastEndReasonCode StringPreference. Each get() fetches SharedPreferences
 * and calls DataModule.provideCallLastEndReasonCode, returning a newly built wrapper without
 * keeping it.
 */
package ee.valmero;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.prefs.StringPreference;

public final class DataModule_ProvideCallLastEndReasonCodeFactory implements Factory<StringPreference> {
  private final DataModule module;

  /**
   * Kept as a provider so that SharedPreferences is resolved only when get() is called.
   */
  private final Provider<SharedPreferences> preferencesProvider;

  private DataModule_ProvideCallLastEndReasonCodeFactory(DataModule module,
      Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public StringPreference get() {
    return provideCallLastEndReasonCode(module, preferencesProvider.get());
  }

  public static DataModule_ProvideCallLastEndReasonCodeFactory create(DataModule module,
      Provider<SharedPreferences> preferencesProvider) {
    return new DataModule_ProvideCallLastEndReasonCodeFactory(module, preferencesProvider);
  }

  /**
   * Separate static path that takes an already resolved SharedPreferences; a null wrapper from the
   * module throws NullPointerException.
   */
  public static StringPreference provideCallLastEndReasonCode(DataModule instance,
      SharedPreferences preferences) {
    return Preconditions.checkNotNullFromProvides(instance.provideCallLastEndReasonCode(preferences));
  }
}
