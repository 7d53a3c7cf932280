/*
 * Factory for BusinessServiceController. On each get() it pulls BusinessService and
 * ApplicationEntryPoint from providers and forwards them to
 * DataModule.provideBusinessServiceController. It stores only the module and the two providers, so
 * no controller is kept between calls.
 */
package ee.valmero;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.BusinessService;
import ee.valmero.controller.BusinessServiceController;

public final class DataModule_ProvideBusinessServiceControllerFactory implements Factory<BusinessServiceController> {
  private final DataModule module;

  private final Provider<BusinessService> businessServiceProvider;

  private final Provider<ApplicationEntryPoint> appProvider;

  private DataModule_ProvideBusinessServiceControllerFactory(DataModule module,
      Provider<BusinessService> businessServiceProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    this.module = module;
    this.businessServiceProvider = businessServiceProvider;
    this.appProvider = appProvider;
  }

  @Override
  public BusinessServiceController get() {
    // The providers are called in argument order, service then app, and only when get() runs.
    return provideBusinessServiceController(module, businessServiceProvider.get(), appProvider.get());
  }

  public static DataModule_ProvideBusinessServiceControllerFactory create(DataModule module,
      Provider<BusinessService> businessServiceProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    return new DataModule_ProvideBusinessServiceControllerFactory(module, businessServiceProvider, appProvider);
  }

  /**
   * Static form of get() for callers that already hold the arguments; a null returned by the
   * module throws NullPointerException.
   */
  public static BusinessServiceController provideBusinessServiceController(DataModule instance,
      BusinessService businessService, ApplicationEntryPoint app) {
    return Preconditions.checkNotNullFromProvides(instance.provideBusinessServiceController(businessService, app));
  }
}
