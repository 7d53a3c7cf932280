/*
 * Supplies a StringPreference to the dependency graph by passing the SharedPreferences from its
 * provider into DataModule.provideFcmRegistrationId on every get(). Instances come only from
 * create(), and the static method lets a caller skip the instance; a null from the module becomes
 * a NullPointerException.
 */
package ee.valmero;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.prefs.StringPreference;

public final class DataModule_ProvideFcmRegistrationIdFactory implements Factory<StringPreference> {
  private final DataModule module;

  private final Provider<SharedPreferences> preferencesProvider;

  private DataModule_ProvideFcmRegistrationIdFactory(DataModule module,
      Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public StringPreference get() {
    // Nothing is cached here: each call fetches the preferences again and asks the module for a
    // new result.
    return provideFcmRegistrationId(module, preferencesProvider.get());
  }

  public static DataModule_ProvideFcmRegistrationIdFactory create(DataModule module,
      Provider<SharedPreferences> preferencesProvider) {
    return new DataModule_ProvideFcmRegistrationIdFactory(module, preferencesProvider);
  }

  public static StringPreference provideFcmRegistrationId(DataModule instance,
      SharedPreferences preferences) {
    return Preconditions.checkNotNullFromProvides(instance.provideFcmRegistrationId(preferences));
  }
}
