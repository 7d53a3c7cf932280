/*
 * Factory for AuthController. get() resolves AuthService, Cookies and ApplicationEntryPoint from
 * their providers, then hands them to DataModule.provideAuthController. It holds providers rather
 * than values, so dependencies are looked up on each call and not when the factory is created.
 * This class does not keep a single instance itself.
 */
package ee.valmero;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.Cookies;
import ee.valmero.api.service.AuthService;
import ee.valmero.controller.AuthController;

public final class DataModule_ProvideAuthControllerFactory implements Factory<AuthController> {
  private final DataModule module;

  private final Provider<AuthService> authServiceProvider;

  private final Provider<Cookies> cookiesProvider;

  private final Provider<ApplicationEntryPoint> appProvider;

  private DataModule_ProvideAuthControllerFactory(DataModule module,
      Provider<AuthService> authServiceProvider, Provider<Cookies> cookiesProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    this.module = module;
    this.authServiceProvider = authServiceProvider;
    this.cookiesProvider = cookiesProvider;
    this.appProvider = appProvider;
  }

  @Override
  public AuthController get() {
    // Java evaluates arguments left to right, so the providers are asked in the order service,
    // cookies, app before the module method runs.
    return provideAuthController(module, authServiceProvider.get(), cookiesProvider.get(), appProvider.get());
  }

  public static DataModule_ProvideAuthControllerFactory create(DataModule module,
      Provider<AuthService> authServiceProvider, Provider<Cookies> cookiesProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    return new DataModule_ProvideAuthControllerFactory(module, authServiceProvider, cookiesProvider, appProvider);
  }

  public static AuthController provideAuthController(DataModule instance, AuthService authService,
      Cookies cookies, ApplicationEntryPoint app) {
    // Fails with NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideAuthController(authService, cookies, app));
  }
}
