/*
 * Factory for the @AppRegionSelectEnabled BooleanPreference. It forwards each get() to
 * DataModule.provideAppRegionSelectEnabled with SharedPreferences fetched at that moment, and it
 * stores only the module and the provider, never the result.
 */
package ee.valmero;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.prefs.BooleanPreference;

public final class DataModule_ProvideAppRegionSelectEnabledFactory implements Factory<BooleanPreference> {
  private final DataModule module;

  private final Provider<SharedPreferences> preferencesProvider;

  private DataModule_ProvideAppRegionSelectEnabledFactory(DataModule module,
      Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public BooleanPreference get() {
    // preferencesProvider.get() runs before the module method, so a failure there surfaces before
    // any wrapper is built.
    return provideAppRegionSelectEnabled(module, preferencesProvider.get());
  }

  public static DataModule_ProvideAppRegionSelectEnabledFactory create(DataModule module,
      Provider<SharedPreferences> preferencesProvider) {
    return new DataModule_ProvideAppRegionSelectEnabledFactory(module, preferencesProvider);
  }

  public static BooleanPreference provideAppRegionSelectEnabled(DataModule instance,
      SharedPreferences preferences) {
    // A null from the module raises NullPointerException here rather than later, at the injection
    // point.
    return Preconditions.checkNotNullFromProvides(instance.provideAppRegionSelectEnabled(preferences));
  }
}
