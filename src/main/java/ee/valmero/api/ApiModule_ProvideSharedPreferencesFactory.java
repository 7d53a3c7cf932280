/*
 * Provides SharedPreferences by resolving the ApplicationEntryPoint from its provider and passing
 * it to ApiModule.provideSharedPreferences. The resulting preferences are what a preference-backed
 * store such as Cookies is constructed with.
 */
package ee.valmero.api;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.ApplicationEntryPoint;

public final class ApiModule_ProvideSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final ApiModule module;

  private final Provider<ApplicationEntryPoint> appProvider;

  private ApiModule_ProvideSharedPreferencesFactory(ApiModule module,
                                                    Provider<ApplicationEntryPoint> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public SharedPreferences get() {
    // The application object is requested anew on every get call.
    return provideSharedPreferences(module, appProvider.get());
  }

  public static ApiModule_ProvideSharedPreferencesFactory create(ApiModule module,
                                                  Provider<ApplicationEntryPoint> appProvider) {
    return new ApiModule_ProvideSharedPreferencesFactory(module, appProvider);
  }

  public static SharedPreferences provideSharedPreferences(ApiModule instance, ApplicationEntryPoint app) {
    // Throws a NullPointerException if the module yields null preferences.
    return Preconditions.checkNotNullFromProvides(instance.provideSharedPreferences(app));
  }
}
