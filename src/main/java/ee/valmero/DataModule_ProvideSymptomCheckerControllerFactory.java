/*
 * Provides a SymptomCheckerController by resolving a SymptomCheckerService and the
 * ApplicationEntryPoint and passing them to DataModule.provideSymptomCheckerController. The module
 * and providers are fixed at create(); their values are read only inside get(). Every call
 * therefore builds through the module again, and a null result is turned into an exception rather
 * than handed out.
 */
package ee.valmero;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.SymptomCheckerService;
import ee.valmero.controller.SymptomCheckerController;

public final class DataModule_ProvideSymptomCheckerControllerFactory implements Factory<SymptomCheckerController> {
  private final DataModule module;

  private final Provider<SymptomCheckerService> symptomCheckerServiceProvider;

  private final Provider<ApplicationEntryPoint> appProvider;

  private DataModule_ProvideSymptomCheckerControllerFactory(DataModule module,
      Provider<SymptomCheckerService> symptomCheckerServiceProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    this.module = module;
    this.symptomCheckerServiceProvider = symptomCheckerServiceProvider;
    this.appProvider = appProvider;
  }

  @Override
  public SymptomCheckerController get() {
    // Order of resolution is service, then app; an exception from either aborts before the module
    // is called.
    return provideSymptomCheckerController(module, symptomCheckerServiceProvider.get(), appProvider.get());
  }

  public static DataModule_ProvideSymptomCheckerControllerFactory create(DataModule module,
      Provider<SymptomCheckerService> symptomCheckerServiceProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    return new DataModule_ProvideSymptomCheckerControllerFactory(module, symptomCheckerServiceProvider, appProvider);
  }

  public static SymptomCheckerController provideSymptomCheckerController(DataModule instance,
      SymptomCheckerService symptomCheckerService,
      ApplicationEntryPoint app) {
    // The static form lets a caller supply both values directly, bypassing the providers, while
    // keeping the same null check.
    return Preconditions.checkNotNullFromProvides(instance.provideSymptomCheckerController(symptomCheckerService, app));
  }
}
