/*
 * Checks two failure paths of the app's REST calls against BackendStandIn through its own
 * controllers: a session cookie the backend rejects is removed from the cookie store, and with no
 * active network a request fails with NetworkException.
 */
package ee.valmero.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.TestSupport;
import ee.valmero.api.exception.NetworkException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class RestErrorInterceptorTest {

    private final ApplicationEntryPoint app = (ApplicationEntryPoint) RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() {
        BackendStandIn.start().reset();
    }

    @Test
    public void rejectedSessionDropsTheStoredCookie() {
        app.getCookies().set("JSESSIONID=expired");

        // The outcome of the call is ignored; awaiting it only lets the request finish before the
        // cookie is checked.
        TestSupport.await(app.authController.getUserSession());

        assertFalse(app.getCookies().isValid());
    }

    @Test
    public void offlineRequestFailsWithNetworkException() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Throwable error = TestSupport.await(app.getGenericController().getAppVersionInfo("health-app.example")).error;

        assertTrue(error instanceof NetworkException);
    }
}
