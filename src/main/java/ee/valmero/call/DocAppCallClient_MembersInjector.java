/*
 * Fills DocAppCallClient's two injected fields from providers, asking each provider for a value at
 * injection time rather than at creation. injectMembers sets the end reason preference before the
 * signal endpoint. The static setters write the protected fields directly, which works because
 * both classes share a package.
 */
package ee.valmero.call;

import dagger.MembersInjector;
import dagger.internal.Provider;

import ee.valmero.prefs.StringPreference;
import ee.valmero.prefs.qualifiers.CallLastEndReasonCode;

import javax.inject.Named;

public final class DocAppCallClient_MembersInjector implements MembersInjector<DocAppCallClient> {
  private final Provider<StringPreference> reasonCodeProvider;

  private final Provider<String> signalApiEndpointProvider;

  private DocAppCallClient_MembersInjector(Provider<StringPreference> reasonCodeProvider,
      Provider<String> signalApiEndpointProvider) {
    this.reasonCodeProvider = reasonCodeProvider;
    this.signalApiEndpointProvider = signalApiEndpointProvider;
  }

  public static MembersInjector<DocAppCallClient> create(
      Provider<StringPreference> reasonCodeProvider, Provider<String> signalApiEndpointProvider) {
    return new DocAppCallClient_MembersInjector(reasonCodeProvider, signalApiEndpointProvider);
  }

  @Override
  public void injectMembers(DocAppCallClient instance) {
    injectReasonCode(instance, reasonCodeProvider.get());
    // getRegion reads this value, so it must be injected before the base client is initialised,
    // which is the order the client constructor follows.
    injectSignalApiEndpoint(instance, signalApiEndpointProvider.get());
  }

  @CallLastEndReasonCode
  public static void injectReasonCode(DocAppCallClient instance, StringPreference reasonCode) {
    instance.reasonCode = reasonCode;
  }

  @Named("signal")
  public static void injectSignalApiEndpoint(DocAppCallClient instance, String signalApiEndpoint) {
    instance.signalApiEndpoint = signalApiEndpoint;
  }
}
