/*
 * Supplies the StringPreference returned by DataModule.provideRawMyMentalProfile, built from the
 * SharedPreferences its provider yields. Several factories here produce the same StringPreference
 * type from the same preferences input. Only the module method called tells them apart. Each get()
 * resolves the preferences again and null-checks the result.
 */
package ee.valmero;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.prefs.StringPreference;

public final class DataModule_ProvideRawMyMentalProfileFactory implements Factory<StringPreference> {
  private final DataModule module;

  private final Provider<SharedPreferences> preferencesProvider;

  private DataModule_ProvideRawMyMentalProfileFactory(DataModule module,
      Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public StringPreference get() {
    // No caching: every call reaches the module with freshly resolved preferences.
    return provideRawMyMentalProfile(module, preferencesProvider.get());
  }

  public static DataModule_ProvideRawMyMentalProfileFactory create(DataModule module,
      Provider<SharedPreferences> preferencesProvider) {
    return new DataModule_ProvideRawMyMentalProfileFactory(module, preferencesProvider);
  }

  public static StringPreference provideRawMyMentalProfile(DataModule instance,
      SharedPreferences preferences) {
    return Preconditions.checkNotNullFromProvides(instance.provideRawMyMentalProfile(preferences));
  }
}
