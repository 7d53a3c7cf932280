/*
 * The test sets today's on-demand hours on the backend for two services to a window that has not
 * started, logs in, and taps each service's tile. It then compares the unavailable screen's
 * description with text built from the same hours shifted into the device time zone. The two
 * services are given different arguments and produce two differently worded messages.
 */
package ee.valmero.ui.booking;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ee.valmero.R;
import ee.valmero.ui.MainActivity;
import ee.valmero.ui.Screens;
import ee.valmero.ui.ServicesFragment;
import standin.backend.BackendStandIn;

/** On-demand tiles tapped outside the opening hours the backend gives: the service-unavailable screen with those hours. */
@RunWith(RobolectricTestRunner.class)
public class ServiceUnavailableTest {

    @Test
    public void onDemandTilesOutsideOpeningHoursShowTheHoursWithWorkingDayAndWeekendRules() {
        BackendStandIn backend = Screens.freshBackend();
        // An hour that has not begun yet (UTC, as the app compares), so both services are closed now.
        int start = Math.max(1, (Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 2) % 24);
        // The two calls differ only in their last three arguments: PHARMACIST gets 0, 0, true,
        // while FAMILY_PHYSICIAN repeats the window with false. The two messages asserted below
        // differ to match.
        backend.setOnDemandHours("PHARMACIST", start, start + 1, 0, 0, true);
        backend.setOnDemandHours("FAMILY_PHYSICIAN", start, start + 1, start, start + 1, false);
        // getOffset is in milliseconds, so dividing by 3,600,000 gives whole hours; at UTC+3 a
        // start of 11 is shown as 14.
        int shown = start + TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3_600_000;
        MainActivity activity = Screens.loggedInAsMari();

        Screens.tapUntil(activity, R.id.service4, BookingServiceUnavailableFragment.class);
        assertEquals("The service is available from " + shown + " to " + (shown + 1) + ". The service is available on working days.",
                description(activity));

        // Back returns to the services list, and waitFor confirms that before the next tile is
        // tapped.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Screens.waitFor(activity, ServicesFragment.class);
        Screens.tapUntil(activity, R.id.service1, BookingServiceUnavailableFragment.class);
        assertEquals("The service is available on working days from " + shown + " to " + (shown + 1)
                + " and on weekends from " + shown + " to " + (shown + 1) + ".", description(activity));
    }

    private static String description(MainActivity activity) {
        // The fragment is waited for on every call, so the text is read from the screen currently
        // showing.
        return ((TextView) Screens.waitFor(activity, BookingServiceUnavailableFragment.class).requireView()
                .findViewById(R.id.stepDescription)).getText().toString();
    }
}
