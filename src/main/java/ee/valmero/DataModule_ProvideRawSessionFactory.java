/*
 * Supplies the StringPreference made by DataModule.provideRawSession from the SharedPreferences
 * its provider returns. It is structurally identical to the other raw preference factories; only
 * the module method differs. A null result is rejected with NullPointerException.
 */
package ee.valmero;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.prefs.StringPreference;

public final class DataModule_ProvideRawSessionFactory implements Factory<StringPreference> {
  private final DataModule module;

  private final Provider<SharedPreferences> preferencesProvider;

  private DataModule_ProvideRawSessionFactory(DataModule module,
      Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public StringPreference get() {
    // Preferences are resolved and the module called on every get(), with nothing kept in between.
    return provideRawSession(module, preferencesProvider.get());
  }

  public static DataModule_ProvideRawSessionFactory create(DataModule module,
      Provider<SharedPreferences> preferencesProvider) {
    return new DataModule_ProvideRawSessionFactory(module, preferencesProvider);
  }

  public static StringPreference provideRawSession(DataModule instance,
      SharedPreferences preferences) {
    return Preconditions.checkNotNullFromProvides(instance.provideRawSession(preferences));
  }
}
