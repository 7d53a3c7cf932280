/*
 * Wraps a Picasso and a String endpoint into an EndpointPicasso through
 * DataModule.providePicassoWithFixedEndpoint. Both inputs come from providers resolved on each
 * get(). The Picasso instance and the endpoint are whatever the component binds for those types at
 * the moment of the call.
 */
package ee.valmero;

import com.squareup.picasso.Picasso;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.EndpointPicasso;

public final class DataModule_ProvidePicassoWithFixedEndpointFactory implements Factory<EndpointPicasso> {
  private final DataModule module;

  private final Provider<Picasso> picassoProvider;

  /**
   * The endpoint string is passed to the module as it comes; only the module's result is
   * null-checked, never this input.
   */
  private final Provider<String> endpointProvider;

  private DataModule_ProvidePicassoWithFixedEndpointFactory(DataModule module,
      Provider<Picasso> picassoProvider,
      Provider<String> endpointProvider) {
    this.module = module;
    this.picassoProvider = picassoProvider;
    this.endpointProvider = endpointProvider;
  }

  @Override
  public EndpointPicasso get() {
    // Picasso is resolved first and the endpoint second; no EndpointPicasso is kept between calls.
    return providePicassoWithFixedEndpoint(module, picassoProvider.get(), endpointProvider.get());
  }

  public static DataModule_ProvidePicassoWithFixedEndpointFactory create(DataModule module,
      Provider<Picasso> picassoProvider,
      Provider<String> endpointProvider) {
    return new DataModule_ProvidePicassoWithFixedEndpointFactory(module, picassoProvider, endpointProvider);
  }

  public static EndpointPicasso providePicassoWithFixedEndpoint(DataModule instance,
      Picasso picasso,
      String endpoint) {
    return Preconditions.checkNotNullFromProvides(instance.providePicassoWithFixedEndpoint(picasso, endpoint));
  }
}
