/*
 * Builds a SignalingController from a SignalingService alone via
 * DataModule.provideSignalingController. Unlike most controller factories here, it takes no
 * ApplicationEntryPoint, so its only input is the one service provider. Each get() resolves that
 * provider and calls the module again.
 */
package ee.valmero;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.SignalingService;
import ee.valmero.controller.SignalingController;

public final class DataModule_ProvideSignalingControllerFactory implements Factory<SignalingController> {
  private final DataModule module;

  private final Provider<SignalingService> signalingServiceProvider;

  private DataModule_ProvideSignalingControllerFactory(DataModule module,
      Provider<SignalingService> signalingServiceProvider) {
    this.module = module;
    this.signalingServiceProvider = signalingServiceProvider;
  }

  @Override
  public SignalingController get() {
    // A single provider is resolved per call, and no controller is cached here.
    return provideSignalingController(module, signalingServiceProvider.get());
  }

  public static DataModule_ProvideSignalingControllerFactory create(DataModule module,
      Provider<SignalingService> signalingServiceProvider) {
    return new DataModule_ProvideSignalingControllerFactory(module, signalingServiceProvider);
  }

  public static SignalingController provideSignalingController(DataModule instance,
      SignalingService signalingService) {
    // checkNotNullFromProvides turns a null module result into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideSignalingController(signalingService));
  }
}
