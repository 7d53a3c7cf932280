/*
 * Hands the dependency graph an InsuranceController made by DataModule.provideInsuranceController
 * from an InsuranceService, the Otto event Bus and the ApplicationEntryPoint. Each get() resolves
 * all three providers again and calls the module. Any single-instance behaviour therefore has to
 * come from the way the component wraps this factory.
 */
package ee.valmero;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.InsuranceService;
import ee.valmero.controller.InsuranceController;

public final class DataModule_ProvideInsuranceControllerFactory implements Factory<InsuranceController> {
  private final DataModule module;

  private final Provider<InsuranceService> insuranceServiceProvider;

  private final Provider<Bus> eventBusProvider;

  private final Provider<ApplicationEntryPoint> appProvider;

  private DataModule_ProvideInsuranceControllerFactory(DataModule module,
      Provider<InsuranceService> insuranceServiceProvider,
      Provider<Bus> eventBusProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    this.module = module;
    this.insuranceServiceProvider = insuranceServiceProvider;
    this.eventBusProvider = eventBusProvider;
    this.appProvider = appProvider;
  }

  @Override
  public InsuranceController get() {
    // The providers are resolved in the order service, bus, then app. An exception from any of
    // them stops the call before the module is reached.
    return provideInsuranceController(module, insuranceServiceProvider.get(), eventBusProvider.get(), appProvider.get());
  }

  public static DataModule_ProvideInsuranceControllerFactory create(DataModule module,
      Provider<InsuranceService> insuranceServiceProvider,
      Provider<Bus> eventBusProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    return new DataModule_ProvideInsuranceControllerFactory(module, insuranceServiceProvider, eventBusProvider, appProvider);
  }

  public static InsuranceController provideInsuranceController(DataModule instance,
      InsuranceService insuranceService,
      Bus eventBus,
      ApplicationEntryPoint app) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null, so a
    // caller of get() never sees null.
    return Preconditions.checkNotNullFromProvides(instance.provideInsuranceController(insuranceService, eventBus, app));
  }
}
