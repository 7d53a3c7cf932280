/*
 * Builds a UserController from the ApplicationEntryPoint, a UserService, an InsuranceService and a
 * StringPreference for the FCM registration id, through DataModule.provideUserController. It has
 * the widest dependency set of the controller factories here. Note that the app comes first in its
 * parameter lists, unlike the service-first order elsewhere. Each get() resolves all four
 * providers and calls the module again.
 */
package ee.valmero;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.InsuranceService;
import ee.valmero.api.service.UserService;
import ee.valmero.controller.UserController;
import ee.valmero.prefs.StringPreference;

public final class DataModule_ProvideUserControllerFactory implements Factory<UserController> {
  private final DataModule module;

  private final Provider<ApplicationEntryPoint> appProvider;

  private final Provider<UserService> userServiceProvider;

  private final Provider<InsuranceService> insuranceServiceProvider;

  /**
   * The StringPreference type is produced by several factories in this graph. This factory uses
   * whichever provider it is handed at create() and does not check which preference that is.
   */
  private final Provider<StringPreference> fcmRegistrationIdProvider;

  private DataModule_ProvideUserControllerFactory(DataModule module,
      Provider<ApplicationEntryPoint> appProvider,
      Provider<UserService> userServiceProvider,
      Provider<InsuranceService> insuranceServiceProvider,
      Provider<StringPreference> fcmRegistrationIdProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.userServiceProvider = userServiceProvider;
    this.insuranceServiceProvider = insuranceServiceProvider;
    this.fcmRegistrationIdProvider = fcmRegistrationIdProvider;
  }

  @Override
  public UserController get() {
    // Resolved in order app, user service, insurance service, preference; any provider failure
    // stops the call before the module runs.
    return provideUserController(module, appProvider.get(), userServiceProvider.get(), insuranceServiceProvider.get(), fcmRegistrationIdProvider.get());
  }

  public static DataModule_ProvideUserControllerFactory create(DataModule module,
      Provider<ApplicationEntryPoint> appProvider,
      Provider<UserService> userServiceProvider,
      Provider<InsuranceService> insuranceServiceProvider,
      Provider<StringPreference> fcmRegistrationIdProvider) {
    return new DataModule_ProvideUserControllerFactory(module, appProvider, userServiceProvider, insuranceServiceProvider, fcmRegistrationIdProvider);
  }

  public static UserController provideUserController(DataModule instance,
      ApplicationEntryPoint app,
      UserService userService,
      InsuranceService insuranceService,
      StringPreference fcmRegistrationId) {
    // A null result from the module is rejected with NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideUserController(app, userService, insuranceService, fcmRegistrationId));
  }
}
