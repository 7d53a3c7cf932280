/*
 * A module holding the one application instance; provideApplication always returns that same
 * object, scoped as a singleton.
 */
package ee.valmero;

import javax.inject.Singleton;

import dagger.Provides;

/**
 * Hands the application object to the graph; every binding that needs a Context or the session
 * starts here.
 */
@dagger.Module
public class AppModule {

    private final ApplicationEntryPoint application;

    public AppModule(ApplicationEntryPoint application) {
        this.application = application;
    }

    @Provides
    @Singleton
    ApplicationEntryPoint provideApplication() {
        return application;
    }
}
