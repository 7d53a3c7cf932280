/*
 * Supplies a DigitalResourceController as a Dagger Factory by delegating to
 * DataModule.provideDigitalResourceController. Each get() reads digitalResourceServiceProvider and
 * then appProvider, passes both values to the module method and checks the result for null. The
 * factory keeps only the module and the two providers; it caches no controller, so every get()
 * call builds the result anew through the module.
 */
package ee.valmero;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.DigitalResourceService;
import ee.valmero.controller.DigitalResourceController;

public final class DataModule_ProvideDigitalResourceControllerFactory implements Factory<DigitalResourceController> {
  private final DataModule module;

  private final Provider<DigitalResourceService> digitalResourceServiceProvider;

  private final Provider<ApplicationEntryPoint> appProvider;

  private DataModule_ProvideDigitalResourceControllerFactory(DataModule module,
      Provider<DigitalResourceService> digitalResourceServiceProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    this.module = module;
    this.digitalResourceServiceProvider = digitalResourceServiceProvider;
    this.appProvider = appProvider;
  }

  @Override
  public DigitalResourceController get() {
    return provideDigitalResourceController(module, digitalResourceServiceProvider.get(), appProvider.get());
  }

  public static DataModule_ProvideDigitalResourceControllerFactory create(DataModule module,
      Provider<DigitalResourceService> digitalResourceServiceProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    return new DataModule_ProvideDigitalResourceControllerFactory(module, digitalResourceServiceProvider, appProvider);
  }

  public static DigitalResourceController provideDigitalResourceController(DataModule instance,
      DigitalResourceService digitalResourceService,
      ApplicationEntryPoint app) {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null,
    // so a faulty module method fails at this point rather than later in the caller.
    return Preconditions.checkNotNullFromProvides(instance.provideDigitalResourceController(digitalResourceService, app));
  }
}
