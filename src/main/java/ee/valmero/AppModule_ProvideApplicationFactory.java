/*
 * Provider for the application binding: get and provideApplication both call the module's
 * provideApplication and throw if it returned null, so this factory never returns null.
 */
package ee.valmero;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideApplicationFactory implements Factory<ApplicationEntryPoint> {
  private final AppModule module;

  private AppModule_ProvideApplicationFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ApplicationEntryPoint get() {
    return provideApplication(module);
  }

  public static AppModule_ProvideApplicationFactory create(AppModule module) {
    return new AppModule_ProvideApplicationFactory(module);
  }

  public static ApplicationEntryPoint provideApplication(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideApplication());
  }
}
