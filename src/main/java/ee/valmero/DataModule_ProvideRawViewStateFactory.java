/*
 * Supplies the StringPreference returned by DataModule.provideRawViewState, built from the
 * SharedPreferences its provider yields. Like its sibling preference factories, it holds only the
 * module and one provider. Each get() repeats the module call and refuses a null result.
 */
package ee.valmero;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.prefs.StringPreference;

public final class DataModule_ProvideRawViewStateFactory implements Factory<StringPreference> {
  private final DataModule module;

  private final Provider<SharedPreferences> preferencesProvider;

  private DataModule_ProvideRawViewStateFactory(DataModule module,
      Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public StringPreference get() {
    // Each call resolves the preferences again; any reuse of one preference object depends on the
    // component, not this class.
    return provideRawViewState(module, preferencesProvider.get());
  }

  public static DataModule_ProvideRawViewStateFactory create(DataModule module,
      Provider<SharedPreferences> preferencesProvider) {
    return new DataModule_ProvideRawViewStateFactory(module, preferencesProvider);
  }

  public static StringPreference provideRawViewState(DataModule instance,
      SharedPreferences preferences) {
    return Preconditions.checkNotNullFromProvides(instance.provideRawViewState(preferences));
  }
}
