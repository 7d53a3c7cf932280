/*
 * Supplies a MedicationController by feeding a MedicationService and the ApplicationEntryPoint
 * into DataModule.provideMedicationController. Both values are taken from providers only when
 * get() runs, not when create() builds the factory. Construction therefore stays lazy until the
 * graph asks for a controller.
 */
package ee.valmero;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.MedicationService;
import ee.valmero.controller.MedicationController;

public final class DataModule_ProvideMedicationControllerFactory implements Factory<MedicationController> {
  private final DataModule module;

  private final Provider<MedicationService> medicationServiceProvider;

  private final Provider<ApplicationEntryPoint> appProvider;

  private DataModule_ProvideMedicationControllerFactory(DataModule module,
      Provider<MedicationService> medicationServiceProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    this.module = module;
    this.medicationServiceProvider = medicationServiceProvider;
    this.appProvider = appProvider;
  }

  @Override
  public MedicationController get() {
    // Each call resolves the service and then the app, and asks the module anew; this class holds
    // no instance of its own.
    return provideMedicationController(module, medicationServiceProvider.get(), appProvider.get());
  }

  public static DataModule_ProvideMedicationControllerFactory create(DataModule module,
      Provider<MedicationService> medicationServiceProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    return new DataModule_ProvideMedicationControllerFactory(module, medicationServiceProvider, appProvider);
  }

  public static MedicationController provideMedicationController(DataModule instance,
      MedicationService medicationService,
      ApplicationEntryPoint app) {
    // A null from the module is turned into a NullPointerException here, so callers of get() never
    // see null.
    return Preconditions.checkNotNullFromProvides(instance.provideMedicationController(medicationService, app));
  }
}
