/*
 * Supplies a TherapyController by passing a TherapyService and the ApplicationEntryPoint to
 * DataModule.provideTherapyController. The providers are stored by create() and resolved on each
 * get(). No instance is kept inside this class, so reuse depends entirely on how the component
 * holds the factory.
 */
package ee.valmero;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.TherapyService;
import ee.valmero.controller.TherapyController;

public final class DataModule_ProvideTherapyControllerFactory implements Factory<TherapyController> {
  private final DataModule module;

  private final Provider<TherapyService> therapyServiceProvider;

  private final Provider<ApplicationEntryPoint> appProvider;

  private DataModule_ProvideTherapyControllerFactory(DataModule module,
      Provider<TherapyService> therapyServiceProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    this.module = module;
    this.therapyServiceProvider = therapyServiceProvider;
    this.appProvider = appProvider;
  }

  @Override
  public TherapyController get() {
    // Service first, then app, per Java's left-to-right argument evaluation; the module is called
    // anew each time.
    return provideTherapyController(module, therapyServiceProvider.get(), appProvider.get());
  }

  public static DataModule_ProvideTherapyControllerFactory create(DataModule module,
      Provider<TherapyService> therapyServiceProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    return new DataModule_ProvideTherapyControllerFactory(module, therapyServiceProvider, appProvider);
  }

  public static TherapyController provideTherapyController(DataModule instance,
      TherapyService therapyService,
      ApplicationEntryPoint app) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideTherapyController(therapyService, app));
  }
}
