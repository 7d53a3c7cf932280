/*
 * Makes a TagController for the graph from a TagService and the ApplicationEntryPoint through
 * DataModule.provideTagController. Both providers are read at each get(), not at create(). The
 * module method decides how the controller is built; this class only wires the inputs and
 * null-checks the result.
 */
package ee.valmero;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.TagService;
import ee.valmero.controller.TagController;

public final class DataModule_ProvideTagControllerFactory implements Factory<TagController> {
  private final DataModule module;

  private final Provider<TagService> tagServiceProvider;

  private final Provider<ApplicationEntryPoint> appProvider;

  private DataModule_ProvideTagControllerFactory(DataModule module,
      Provider<TagService> tagServiceProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    this.module = module;
    this.tagServiceProvider = tagServiceProvider;
    this.appProvider = appProvider;
  }

  @Override
  public TagController get() {
    // The service is resolved before the app, and each call asks the module again.
    return provideTagController(module, tagServiceProvider.get(), appProvider.get());
  }

  public static DataModule_ProvideTagControllerFactory create(DataModule module,
      Provider<TagService> tagServiceProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    return new DataModule_ProvideTagControllerFactory(module, tagServiceProvider, appProvider);
  }

  public static TagController provideTagController(DataModule instance,
      TagService tagService,
      ApplicationEntryPoint app) {
    // A null from the module becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideTagController(tagService, app));
  }
}
