/*
 * Sets the call screen's two injected fields, the last end-reason preference and the proximity
 * sensor manager, from providers held since creation; each injectMembers call fetches values from
 * both providers.
 */
package ee.valmero.ui.callclient;

import dagger.MembersInjector;
import dagger.internal.Provider;

import ee.valmero.call.ProximitySensorManager;
import ee.valmero.prefs.StringPreference;
import ee.valmero.prefs.qualifiers.CallLastEndReasonCode;

public final class CallClientActivity_MembersInjector implements MembersInjector<CallClientActivity> {
  private final Provider<StringPreference> reasonCodeProvider;

  private final Provider<ProximitySensorManager> psmProvider;

  private CallClientActivity_MembersInjector(
      Provider<StringPreference> reasonCodeProvider,
      Provider<ProximitySensorManager> psmProvider) {
    this.reasonCodeProvider = reasonCodeProvider;
    this.psmProvider = psmProvider;
  }

  @Override
  public void injectMembers(CallClientActivity instance) {
    injectReasonCode(instance, reasonCodeProvider.get());
    injectPsm(instance, psmProvider.get());
  }

  public static MembersInjector<CallClientActivity> create(
      Provider<StringPreference> reasonCodeProvider,
      Provider<ProximitySensorManager> psmProvider) {
    return new CallClientActivity_MembersInjector(reasonCodeProvider, psmProvider);
  }

  @CallLastEndReasonCode
  public static void injectReasonCode(CallClientActivity instance, StringPreference reasonCode) {
    instance.reasonCode = reasonCode;
  }

  public static void injectPsm(CallClientActivity instance, ProximitySensorManager psm) {
    instance.psm = psm;
  }
}
