/*
 * Provides a WordCloudController by resolving a WordCloudService and the ApplicationEntryPoint and
 * handing them to DataModule.provideWordCloudController. create() only stores the module and
 * providers. Each get() fetches fresh values and builds through the module again, rejecting a null
 * result instead of returning it.
 */
package ee.valmero;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.WordCloudService;
import ee.valmero.controller.WordCloudController;

public final class DataModule_ProvideWordCloudControllerFactory implements Factory<WordCloudController> {
  private final DataModule module;

  private final Provider<WordCloudService> wordCloudServiceProvider;

  private final Provider<ApplicationEntryPoint> appProvider;

  private DataModule_ProvideWordCloudControllerFactory(DataModule module,
      Provider<WordCloudService> wordCloudServiceProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    this.module = module;
    this.wordCloudServiceProvider = wordCloudServiceProvider;
    this.appProvider = appProvider;
  }

  @Override
  public WordCloudController get() {
    // The service is resolved before the app; no controller is kept from earlier calls.
    return provideWordCloudController(module, wordCloudServiceProvider.get(), appProvider.get());
  }

  public static DataModule_ProvideWordCloudControllerFactory create(DataModule module,
      Provider<WordCloudService> wordCloudServiceProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    return new DataModule_ProvideWordCloudControllerFactory(module, wordCloudServiceProvider, appProvider);
  }

  public static WordCloudController provideWordCloudController(DataModule instance,
      WordCloudService wordCloudService,
      ApplicationEntryPoint app) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideWordCloudController(wordCloudService, app));
  }
}
