/*
 * Dagger factory that builds FcmManager. get creates the object through its no-argument
 * constructor, then sets signalingController and context through FcmManager_MembersInjector.
 * Collaborators are therefore assigned after construction rather than passed in, and each get call
 * returns a new object.
 */
package ee.valmero.notifications;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.controller.SignalingController;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FcmManager_Factory implements Factory<FcmManager> {
  private final Provider<SignalingController> signalingControllerProvider;

  private final Provider<ApplicationEntryPoint> contextProvider;

  private FcmManager_Factory(Provider<SignalingController> signalingControllerProvider,
      Provider<ApplicationEntryPoint> contextProvider) {
    this.signalingControllerProvider = signalingControllerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public FcmManager get() {
    // Until the two inject calls below run, the new instance has null collaborators.
    FcmManager instance = newInstance();
    FcmManager_MembersInjector.injectSignalingController(instance, signalingControllerProvider.get());
    FcmManager_MembersInjector.injectContext(instance, contextProvider.get());
    return instance;
  }

  public static FcmManager_Factory create(
      Provider<SignalingController> signalingControllerProvider,
      Provider<ApplicationEntryPoint> contextProvider) {
    return new FcmManager_Factory(signalingControllerProvider, contextProvider);
  }

  public static FcmManager newInstance() {
    return new FcmManager();
  }
}
