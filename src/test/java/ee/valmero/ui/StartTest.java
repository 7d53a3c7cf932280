/*
 * Checks where the app goes at launch. With no session it shows the login screen. A backend
 * requiring a newer version leads to the update screen. A device without an active network gets
 * the no-internet screen, whose retry button leads on to login once the network is back.
 */
package ee.valmero.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import ee.valmero.R;
import standin.backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startWithoutSessionShowsTheLoginScreen() {
        Screens.freshBackend();

        LoginFragment login = Screens.waitFor(Screens.launch(), LoginFragment.class);

        assertTrue(Screens.texts(login.requireView()).contains("Mobile-ID"));
        assertTrue(Screens.texts(login.requireView()).contains("Version 1.0.230504")); // above the seeded minimum
    }

    @Test
    public void startSendsAnOutdatedAppToUpdateAndAnOfflineDeviceToRetry() {
        BackendStandIn backend = Screens.freshBackend();
        // Raising the backend's required version above the app's own makes the start flow choose
        // the update screen over login.
        backend.setAppVersion("1.0.230601", "1.0.230601");
        AppUpdateRequiredFragment update = Screens.waitFor(Screens.launch(), AppUpdateRequiredFragment.class);
        assertTrue(Screens.texts(update.requireView()).contains("Update"));

        // Resetting the backend drops the raised version, so on the next launch only the missing
        // network decides the screen.
        backend.reset();
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The current network is kept before it is cleared, so that it can be restored before the
        // retry tap.
        NetworkInfo online = manager.getActiveNetworkInfo();
        ShadowConnectivityManager connectivity = shadowOf(manager);
        // A null active network info is how the shadowed ConnectivityManager reports that there is
        // no connection.
        connectivity.setActiveNetworkInfo(null);
        MainActivity activity = Screens.launch();
        NoInternetFragment offline = Screens.waitFor(activity, NoInternetFragment.class);
        assertTrue(Screens.texts(offline.requireView()).contains("No internet connection"));

        // The network is restored before the retry tap, so the retry goes on to login instead of
        // staying offline.
        connectivity.setActiveNetworkInfo(online);
        Screens.click(activity, R.id.noInternetRetryButton);
        Screens.waitFor(activity, LoginFragment.class);
    }
}
