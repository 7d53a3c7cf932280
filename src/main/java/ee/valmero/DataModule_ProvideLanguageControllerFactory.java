/*
 * Produces a LanguageController for the graph by resolving a LanguageService and the
 * ApplicationEntryPoint and passing them to DataModule.provideLanguageController. create()
 * captures the module and providers once. Every get() then calls the module again with fresh
 * provider values and throws NullPointerException if it returns null.
 */
package ee.valmero;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.LanguageService;
import ee.valmero.controller.LanguageController;

public final class DataModule_ProvideLanguageControllerFactory implements Factory<LanguageController> {
  private final DataModule module;

  /**
   * Despite the field name, this provider yields a LanguageService, which becomes the module
   * method's first argument.
   */
  private final Provider<LanguageService> genericServiceProvider;

  private final Provider<ApplicationEntryPoint> appProvider;

  private DataModule_ProvideLanguageControllerFactory(DataModule module,
      Provider<LanguageService> genericServiceProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    this.module = module;
    this.genericServiceProvider = genericServiceProvider;
    this.appProvider = appProvider;
  }

  @Override
  public LanguageController get() {
    // The service is resolved before the app; no result is kept from earlier calls.
    return provideLanguageController(module, genericServiceProvider.get(), appProvider.get());
  }

  public static DataModule_ProvideLanguageControllerFactory create(DataModule module,
      Provider<LanguageService> genericServiceProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    return new DataModule_ProvideLanguageControllerFactory(module, genericServiceProvider, appProvider);
  }

  public static LanguageController provideLanguageController(DataModule instance,
      LanguageService genericService,
      ApplicationEntryPoint app) {
    return Preconditions.checkNotNullFromProvides(instance.provideLanguageController(genericService, app));
  }
}
