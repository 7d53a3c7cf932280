/*
 * Dagger members injector for FcmManager's two protected fields. injectMembers takes one value
 * from each provider and writes signalingController first, then context. The static inject methods
 * perform the same writes one field at a time, and FcmManager_Factory calls them after building an
 * instance.
 */
package ee.valmero.notifications;

import dagger.MembersInjector;
import dagger.internal.Provider;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.controller.SignalingController;

@SuppressWarnings("KotlinInternalInJava")
public final class FcmManager_MembersInjector implements MembersInjector<FcmManager> {
  private final Provider<SignalingController> signalingControllerProvider;

  private final Provider<ApplicationEntryPoint> contextProvider;

  private FcmManager_MembersInjector(Provider<SignalingController> signalingControllerProvider,
      Provider<ApplicationEntryPoint> contextProvider) {
    this.signalingControllerProvider = signalingControllerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public void injectMembers(FcmManager instance) {
    injectSignalingController(instance, signalingControllerProvider.get());
    injectContext(instance, contextProvider.get());
  }

  public static MembersInjector<FcmManager> create(
      Provider<SignalingController> signalingControllerProvider,
      Provider<ApplicationEntryPoint> contextProvider) {
    return new FcmManager_MembersInjector(signalingControllerProvider, contextProvider);
  }

  public static void injectSignalingController(FcmManager instance,
      SignalingController signalingController) {
    instance.signalingController = signalingController;
  }

  /**
   * A plain field assignment with no null check; FcmManager reads this field in every dispatch, so
   * it must be set before handleMessage runs.
   */
  public static void injectContext(FcmManager instance, ApplicationEntryPoint context) {
    instance.context = context;
  }
}
