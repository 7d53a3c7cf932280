/*
 * Builds a GenericController for the dependency graph from a GenericService and the
 * ApplicationEntryPoint. Each is pulled from its own provider at call time and handed to
 * DataModule.provideGenericController. The module method does the construction; this class only
 * joins the providers to it and rejects a null result.
 */
package ee.valmero;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.GenericService;
import ee.valmero.controller.GenericController;

public final class DataModule_ProvideGenericControllerFactory implements Factory<GenericController> {
  private final DataModule module;

  private final Provider<GenericService> genericServiceProvider;

  private final Provider<ApplicationEntryPoint> appProvider;

  private DataModule_ProvideGenericControllerFactory(DataModule module,
      Provider<GenericService> genericServiceProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    this.module = module;
    this.genericServiceProvider = genericServiceProvider;
    this.appProvider = appProvider;
  }

  @Override
  public GenericController get() {
    // Java evaluates arguments left to right, so the service provider is asked before the app
    // provider; no controller is kept between calls.
    return provideGenericController(module, genericServiceProvider.get(), appProvider.get());
  }

  public static DataModule_ProvideGenericControllerFactory create(DataModule module,
      Provider<GenericService> genericServiceProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    return new DataModule_ProvideGenericControllerFactory(module, genericServiceProvider, appProvider);
  }

  public static GenericController provideGenericController(DataModule instance,
      GenericService genericService,
      ApplicationEntryPoint app) {
    // checkNotNullFromProvides throws NullPointerException when the module returns null, so get()
    // never yields null.
    return Preconditions.checkNotNullFromProvides(instance.provideGenericController(genericService, app));
  }
}
