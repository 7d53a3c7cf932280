/*
 * A singleton component over AppModule and DataModule. Each inject method fills the @Inject fields
 * of the object passed, and @Singleton bindings are shared for the component's life.
 */
package ee.valmero;

import ee.valmero.call.DocAppCallClient;
import ee.valmero.notifications.FcmListenerService;
import ee.valmero.services.UploadService;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The application's object graph. DaggerAppComponent is its implementation; the classes the
 * system creates (the application, services, the call client) ask it for their fields.
 */
@Singleton
@Component(modules = {AppModule.class, DataModule.class})
public interface AppComponent {

    void inject(ApplicationEntryPoint applicationEntryPoint);

    void inject(DocAppCallClient docAppCallClient);

    void inject(FcmListenerService fcmListenerService);

    void inject(UploadService uploadService);
}
