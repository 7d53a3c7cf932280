/*
 * Fills the four injected fields of UploadService from Dagger providers. create builds an injector
 * around the providers, and injectMembers asks each provider for a value on every call and assigns
 * it through the static setters. The setters write the protected fields directly, which works
 * because this class shares the service's package.
 */
package ee.valmero.services;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Provider;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.controller.AuthController;
import ee.valmero.controller.PostController;

public final class UploadService_MembersInjector implements MembersInjector<UploadService> {
  private final Provider<PostController> postControllerProvider;

  private final Provider<AuthController> authControllerProvider;

  private final Provider<ApplicationEntryPoint> appProvider;

  private final Provider<Bus> eventBusProvider;

  private UploadService_MembersInjector(
      Provider<PostController> postControllerProvider,
      Provider<AuthController> authControllerProvider,
      Provider<ApplicationEntryPoint> appProvider,
      Provider<Bus> eventBusProvider) {
    this.postControllerProvider = postControllerProvider;
    this.authControllerProvider = authControllerProvider;
    this.appProvider = appProvider;
    this.eventBusProvider = eventBusProvider;
  }

  /**
   * Assigns the fields in a fixed order: post controller, auth controller, app, then event bus.
   * Each provider may return a new or shared instance, depending on its binding scope.
   */
  @Override
  public void injectMembers(UploadService instance) {
    injectPostController(instance, postControllerProvider.get());
    injectAuthController(instance, authControllerProvider.get());
    injectApp(instance, appProvider.get());
    injectEventBus(instance, eventBusProvider.get());
  }

  public static MembersInjector<UploadService> create(Provider<PostController> postControllerProvider,
      Provider<AuthController> authControllerProvider,
      Provider<ApplicationEntryPoint> appProvider, Provider<Bus> eventBusProvider) {
    return new UploadService_MembersInjector(postControllerProvider, authControllerProvider, appProvider, eventBusProvider);
  }

  /**
   * Static setters like this one can also be called on their own to replace a single field, for
   * instance in a test.
   */
  public static void injectPostController(UploadService instance, PostController postController) {
    instance.postController = postController;
  }

  public static void injectAuthController(UploadService instance, AuthController authController) {
    instance.authController = authController;
  }

  public static void injectApp(UploadService instance, ApplicationEntryPoint app) {
    instance.app = app;
  }

  public static void injectEventBus(UploadService instance, Bus eventBus) {
    instance.eventBus = eventBus;
  }
}
