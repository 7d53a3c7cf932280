package ee.valmero.api;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Creates Cookies instances from a SharedPreferences provider; each get resolves the preferences
 * and constructs a new Cookies, and newInstance does the same with preferences already in hand.
 */
public final class Cookies_Factory implements Factory<Cookies> {
  private final Provider<SharedPreferences> preferencesProvider;

  private Cookies_Factory(Provider<SharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public Cookies get() {
    return newInstance(preferencesProvider.get());
  }

  public static Cookies_Factory create(Provider<SharedPreferences> preferencesProvider) {
    return new Cookies_Factory(preferencesProvider);
  }

  public static Cookies newInstance(SharedPreferences preferences) {
    return new Cookies(preferences);
  }
}
