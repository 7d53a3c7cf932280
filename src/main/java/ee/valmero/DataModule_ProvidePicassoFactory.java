/*
 * Creates the Picasso image loader for the graph by giving DataModule.providePicasso the
 * ApplicationEntryPoint and an OkHttpClient. The Picasso type it produces is what the
 * fixed-endpoint factory takes as input. A change to the client bound here can therefore also
 * reach the images loaded through that wrapper.
 */
package ee.valmero;

import com.squareup.picasso.Picasso;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class DataModule_ProvidePicassoFactory implements Factory<Picasso> {
  private final DataModule module;

  private final Provider<ApplicationEntryPoint> appProvider;

  private final Provider<OkHttpClient> clientProvider;

  private DataModule_ProvidePicassoFactory(DataModule module,
      Provider<ApplicationEntryPoint> appProvider,
      Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public Picasso get() {
    // The app is resolved before the client, and each call goes through the module again with no
    // caching here.
    return providePicasso(module, appProvider.get(), clientProvider.get());
  }

  public static DataModule_ProvidePicassoFactory create(DataModule module,
      Provider<ApplicationEntryPoint> appProvider,
      Provider<OkHttpClient> clientProvider) {
    return new DataModule_ProvidePicassoFactory(module, appProvider, clientProvider);
  }

  public static Picasso providePicasso(DataModule instance,
      ApplicationEntryPoint app,
      OkHttpClient client) {
    return Preconditions.checkNotNullFromProvides(instance.providePicasso(app, client));
  }
}
