/*
 * Factory that produces MediaContentRepository by calling DataModule.mediaContentRepository() on
 * every get(); it keeps no instance of its own.
 */
package ee.valmero;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ee.valmero.repository.MediaContentRepository;

public final class DataModule_MediaContentRepositoryFactory implements Factory<MediaContentRepository> {
  private final DataModule module;

  private DataModule_MediaContentRepositoryFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public MediaContentRepository get() {
    return mediaContentRepository(module);
  }

  public static DataModule_MediaContentRepositoryFactory create(DataModule module) {
    return new DataModule_MediaContentRepositoryFactory(module);
  }

  public static MediaContentRepository mediaContentRepository(DataModule instance) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, because
    // this binding is not marked @Nullable.
    return Preconditions.checkNotNullFromProvides(instance.mediaContentRepository());
  }
}
