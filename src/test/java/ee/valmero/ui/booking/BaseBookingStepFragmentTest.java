/*
 * Checks the frame shared by the on-demand booking steps. The progress bar, title and message bar
 * follow the current step. Leaving a step saves the booking request it edited into the stored view
 * state. The title's back button returns to the earlier step with its description filled in again.
 */
package ee.valmero.ui.booking;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ee.valmero.R;
import ee.valmero.api.ApiModule;
import ee.valmero.model.ViewStateHolder;
import ee.valmero.ui.MainActivity;
import ee.valmero.ui.Screens;
import ee.valmero.ui.booking.ondemand.BookingStepProblemDescriptionFragment;
import ee.valmero.ui.booking.ondemand.BookingStepSelectLanguageFragment;
import ee.valmero.ui.components.stepprogressbar.StateProgressBar;
import ee.valmero.utils.JsonUtils;

@RunWith(RobolectricTestRunner.class)
public class BaseBookingStepFragmentTest {

    @Test
    public void talkToGpStepsCarryTheRequestOnAndBack() {
        Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        // the services dashboard's "talk to a GP" tile
        Screens.tapUntil(activity, R.id.service1, BookingStepProblemDescriptionFragment.class);
        StateProgressBar bar = activity.findViewById(R.id.state_progress_bar);
        TextView title = activity.findViewById(R.id.title);
        TextView messageBar = activity.findViewById(R.id.booking_process_message_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The problem description is step 1 of 5 in this flow.
        assertEquals(1, bar.getCurrentStateNumber());
        assertEquals(5, bar.getMaxStateNumber());
        assertEquals(activity.getString(R.string.services_talk_to_gp_now), title.getText().toString());

        View step1 = Screens.current(activity).requireView();
        // Tapped once before typing, so the required-description check runs on an empty field.
        step1.findViewById(R.id.nextButton).performClick();
        assertEquals(View.VISIBLE, messageBar.getVisibility()); // the description is mandatory
        ((EditText) step1.findViewById(R.id.bookingDescriptionEditText)).setText("Sore throat since Monday");
        step1.findViewById(R.id.nextButton).performClick();

        Screens.waitFor(activity, BookingStepSelectLanguageFragment.class);
        // Moving on advances the bar to 2 of 5.
        assertEquals(2, bar.getCurrentStateNumber());
        assertEquals(5, bar.getMaxStateNumber());
        // The message bar is hidden again once the next step opens.
        assertEquals(View.GONE, messageBar.getVisibility());
        // Leaving the step stored the request it edited, so the saved view state has the description.
        String stored = activity.getSharedPreferences(ApiModule.PREFS_NAME, 0).getString("raw_view_state", "");
        assertEquals("Sore throat since Monday", JsonUtils.getObject(stored, ViewStateHolder.class)
                .getBookingRequest().getComment());

        // The title's back button moves the flow back one step. The bar returns to 1, and the
        // field is filled again from the saved request.
        activity.findViewById(R.id.title_back_button).performClick();
        Screens.waitFor(activity, BookingStepProblemDescriptionFragment.class);
        assertEquals(1, bar.getCurrentStateNumber());
        assertEquals("Sore throat since Monday", ((EditText) Screens.current(activity).requireView()
                .findViewById(R.id.bookingDescriptionEditText)).getText().toString());
    }
}
