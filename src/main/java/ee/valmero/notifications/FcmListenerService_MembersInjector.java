/*
 * Dagger members injector that fills FcmListenerService.fcmManager. injectMembers takes one
 * FcmManager from the provider per call and writes it through the static injectFcmManager, which
 * works without an injector instance.
 */
package ee.valmero.notifications;

import dagger.MembersInjector;
import dagger.internal.Provider;

@SuppressWarnings("KotlinInternalInJava")
public final class FcmListenerService_MembersInjector implements MembersInjector<FcmListenerService> {
  private final Provider<FcmManager> fcmManagerProvider;

  private FcmListenerService_MembersInjector(Provider<FcmManager> fcmManagerProvider) {
    this.fcmManagerProvider = fcmManagerProvider;
  }

  @Override
  public void injectMembers(FcmListenerService instance) {
    injectFcmManager(instance, fcmManagerProvider.get());
  }

  public static MembersInjector<FcmListenerService> create(
      Provider<FcmManager> fcmManagerProvider) {
    return new FcmListenerService_MembersInjector(fcmManagerProvider);
  }

  public static void injectFcmManager(FcmListenerService instance, FcmManager fcmManager) {
    // A direct field write, possible because fcmManager is protected and this class sits in the
    // same package.
    instance.fcmManager = fcmManager;
  }
}
