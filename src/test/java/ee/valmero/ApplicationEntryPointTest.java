package ee.valmero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import ee.valmero.model.AppVersionData;
import ee.valmero.model.User;
import ee.valmero.model.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class ApplicationEntryPointTest {

    private final ApplicationEntryPoint app = (ApplicationEntryPoint) RuntimeEnvironment.getApplication();

    @Test
    public void storedSessionIsReadBackAfterTheProcessLosesIt() {
        User user = new User(1001L);
        user.setFirstname("Mari");
        UserSession session = new UserSession();
        session.setUser(user);
        app.storeUserSession(session);

        app.setUserSession(null); // what a restarted process has in memory
        assertEquals(Long.valueOf(1001L), app.getUserSession().getUser().getId());
        assertEquals("Mari", app.getUserSession().getUser().getFirstname());

        app.setUserSession(null);
        app.setRawSession("");
        assertNull(app.getUserSession());
    }

    @Test
    public void controllerFromTheGraphReachesTheBackend() {
        BackendStandIn backend = BackendStandIn.start();
        backend.reset();
        backend.setAppVersion("3.2.0", "3.0.0");

        AppVersionData version = TestSupport.await(app.getGenericController().getAppVersionInfo("health-app.example")).value();

        assertEquals("3.0.0", version.getMinimumSupportedVersion());
        assertNotNull(app.getUserController());
        assertNotNull(app.getChatController());
    }
}
