package ee.valmero.ui.booking;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import okhttp3.ResponseBody;
import retrofit2.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.R;
import ee.valmero.TestSupport;
import ee.valmero.api.ApiModule;
import ee.valmero.model.User;
import ee.valmero.model.UserSession;
import ee.valmero.model.ViewStateHolder;
import ee.valmero.ui.MainActivity;
import ee.valmero.ui.booking.ondemand.BookingStepProblemDescriptionFragment;
import ee.valmero.ui.booking.ondemand.BookingStepSelectLanguageFragment;
import ee.valmero.ui.components.stepprogressbar.StateProgressBar;
import ee.valmero.utils.JsonUtils;
import standin.backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class BaseBookingStepFragmentTest {

    private final ApplicationEntryPoint app = (ApplicationEntryPoint) RuntimeEnvironment.getApplication();

    @Test
    public void talkToGpStepsCarryTheRequestOnAndBack() throws Exception {
        BackendStandIn.start().reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Leaves the splash as the start's routing does, then opens the step as the services
        // dashboard's "talk to a GP" tile does, for a logged-in user.
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.bookingStepProblemDescriptionFragment,
                null, new NavOptions.Builder().setPopUpTo(R.id.startFragment, true).build());
        logIn("mari.maasikas@example.com");
        TestSupport.waitUntil(() -> current(activity) instanceof BookingStepProblemDescriptionFragment);
        StateProgressBar bar = activity.findViewById(R.id.state_progress_bar);
        TextView title = activity.findViewById(R.id.title);
        TextView messageBar = activity.findViewById(R.id.booking_process_message_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(1, bar.getCurrentStateNumber());
        assertEquals(5, bar.getMaxStateNumber());
        assertEquals(activity.getString(R.string.services_talk_to_gp_now), title.getText().toString());

        View step1 = current(activity).requireView();
        step1.findViewById(R.id.nextButton).performClick();
        assertEquals(View.VISIBLE, messageBar.getVisibility()); // the description is mandatory
        ((EditText) step1.findViewById(R.id.bookingDescriptionEditText)).setText("Sore throat since Monday");
        step1.findViewById(R.id.nextButton).performClick();

        TestSupport.waitUntil(() -> current(activity) instanceof BookingStepSelectLanguageFragment);
        assertEquals(2, bar.getCurrentStateNumber());
        assertEquals(5, bar.getMaxStateNumber());
        assertEquals(View.GONE, messageBar.getVisibility());
        // Leaving the step stored the request it edited, so the saved view state has the description.
        String stored = app.getSharedPreferences(ApiModule.PREFS_NAME, 0).getString("raw_view_state", "");
        assertEquals("Sore throat since Monday", JsonUtils.getObject(stored, ViewStateHolder.class)
                .getBookingRequest().getComment());

        activity.findViewById(R.id.title_back_button).performClick();
        TestSupport.waitUntil(() -> current(activity) instanceof BookingStepProblemDescriptionFragment);
        assertEquals(1, bar.getCurrentStateNumber());
        assertEquals("Sore throat since Monday", ((EditText) current(activity).requireView()
                .findViewById(R.id.bookingDescriptionEditText)).getText().toString());
    }

    private void logIn(String email) throws Exception {
        User login = new User();
        login.setUsername(email);
        login.setPassword("Test1234!");
        Response<ResponseBody> response = TestSupport.await(app.getAuthController().startEmailAuth(login)).value();
        UserSession session = JsonUtils.getObject(response.body().byteStream(), UserSession.class);
        app.getAuthController().setFullSessionFromNetwork(null, response, session);
    }

    private static Fragment current(MainActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
