/*
 * Supplies a ConciergeServiceController as a Dagger Factory by delegating to
 * DataModule.provideConciergeServiceController. get() asks conciergeServiceProvider and then
 * appProvider for their values, passes both to the module method, and rejects a null result
 * through Preconditions.checkNotNullFromProvides. Nothing is cached here, so every get() runs the
 * module method again.
 */
package ee.valmero;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.ConciergeService;
import ee.valmero.controller.ConciergeServiceController;

public final class DataModule_ProvideConciergeServiceControllerFactory implements Factory<ConciergeServiceController> {
  private final DataModule module;

  private final Provider<ConciergeService> conciergeServiceProvider;

  private final Provider<ApplicationEntryPoint> appProvider;

  private DataModule_ProvideConciergeServiceControllerFactory(DataModule module,
      Provider<ConciergeService> conciergeServiceProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    this.module = module;
    this.conciergeServiceProvider = conciergeServiceProvider;
    this.appProvider = appProvider;
  }

  @Override
  public ConciergeServiceController get() {
    // Arguments are evaluated left to right, so if the service provider throws, appProvider.get()
    // is never called.
    return provideConciergeServiceController(module, conciergeServiceProvider.get(), appProvider.get());
  }

  public static DataModule_ProvideConciergeServiceControllerFactory create(DataModule module,
      Provider<ConciergeService> conciergeServiceProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    return new DataModule_ProvideConciergeServiceControllerFactory(module, conciergeServiceProvider, appProvider);
  }

  public static ConciergeServiceController provideConciergeServiceController(DataModule instance,
      ConciergeService conciergeService,
      ApplicationEntryPoint app) {
    // A null return from the module method becomes a NullPointerException here, so get() never
    // hands null to its callers.
    return Preconditions.checkNotNullFromProvides(instance.provideConciergeServiceController(conciergeService, app));
  }
}
