package ee.valmero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ee.valmero.R;
import ee.valmero.ui.components.CancelBookingDialogFragment;
import ee.valmero.ui.booking.scheduled.BookingStepSelectTimeFragment;
import standin.backend.BackendStandIn;

/** The patient's booking list: cancel, book again, chat, the partner pharmacy, an empty history, interview sharing. */
@RunWith(RobolectricTestRunner.class)
public class PatientBookingsTest {

    @Test
    public void upcomingBookingOpensWithItsProviderIsCancelledThroughTheDialogAndShowsInHistory() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        View row = expandedRow(activity, 0, "Eva Ehala, P20002");
        View screen = Screens.waitFor(activity, BookingListFragment.class).requireView();
        // Clicking before the button shows could hit a row drawn closed, which ignores taps.
        Screens.waitUntil(() -> row.findViewById(R.id.cancelButton).isShown());

        row.findViewById(R.id.cancelButton).performClick();
        // The dialog fragment is only added once the main looper runs, so it has to idle before
        // the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CancelBookingDialogFragment.DIALOG_ID);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Screens.waitUntil(() -> backend.bookings().stream()
                .anyMatch(b -> b.path("id").asLong() == 4002 && "DECLINED".equals(b.path("status").asText())));
        Screens.waitUntil(() -> ProviderBookingsTest.rows(screen, R.id.bookings).stream()
                .noneMatch(r -> Screens.texts(r).contains("Eva Ehala, P20002")));

        ((ViewGroup) screen.findViewById(R.id.bookingTabs)).getChildAt(2).performClick();
        // Tab child 2 is history, where the cancelled booking now sits beside the older one.
        ProviderBookingsTest.rowWith(screen, R.id.bookings, "Kristjan Kask, D10001");
        ProviderBookingsTest.rowWith(screen, R.id.bookings, "Eva Ehala, P20002");
    }

    @Test
    public void bookAgainFromHistoryOpensTheProvidersFreeTimes() {
        Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        View row = expandedRow(activity, 2, "Sore throat for three days.");
        row.findViewById(R.id.bookAgainButton).performClick();
        // Reaching the time-selection step is the whole check; waitFor throws an AssertionError
        // naming the screen shown instead.
        Screens.waitFor(activity, BookingStepSelectTimeFragment.class);
    }

    @Test
    public void chatOpensFromAConfirmedBookingWhileACompletedOneSaysChatIsOver() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        // The history row here is the completed booking, so the chat button gives a toast instead
        // of navigating.
        expandedRow(activity, 2, "Sore throat for three days.").findViewById(R.id.chatButton).performClick();
        assertEquals(activity.getString(R.string.start_chat_unavailable), ShadowToast.getTextOfLatestToast());

        expandedRow(activity, 0, "Trouble sleeping.").findViewById(R.id.chatButton).performClick();
        Screens.waitFor(activity, ChatDetailedViewFragment.class);
        assertTrue(backend.requests().contains("GET /rest/chat/withUser/1102"));
    }

    @Test
    public void prescriptionIsBoughtAtThePharmacyOnlyWithBothConsents() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        expandedRow(activity, 2, "Ibuprofen 400 mg 20 tbl").findViewById(R.id.buyButton).performClick();
        View consents = Screens.waitFor(activity, PharmacyRedirectConsentsFragment.class).requireView();

        CheckBox sharing = consents.findViewById(R.id.dataSharingConsentCheckBox);
        sharing.setChecked(true);
        // Only the sharing consent is checked, so accepting must be refused.
        Screens.click(activity, R.id.acceptButton);
        assertNull(sharing.getError());
        assertNotNull(((CheckBox) consents.findViewById(R.id.dataProcessingConsentCheckBox)).getError());
        // No access token was requested, so nothing was sent to the pharmacy side.
        assertTrue(backend.requests().stream().noneMatch(r -> r.endsWith("/rest/booking/access/token")));

        ((CheckBox) consents.findViewById(R.id.dataProcessingConsentCheckBox)).setChecked(true);
        Screens.click(activity, R.id.acceptButton);
        // With both consents the app returns to the booking list and starts a browser view.
        Screens.waitFor(activity, BookingListFragment.class);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The pharmacy address must carry the token as a query parameter.
        assertTrue(browser.getDataString().startsWith("https://pharmacy.example/prescription?token="));
    }

    @Test
    public void historyWithoutBookingsShowsTheEmptyView() {
        BackendStandIn backend = Screens.freshBackend();
        // Jaan Tamm has no bookings; his e-mail login asks for the code sent to him
        MainActivity activity = Screens.loggedInWithCodeAs(backend, "jaan.tamm@example.com", "Test1234!");

        View list = ProviderBookingsTest.bookingsTab(activity, 2);
        Screens.waitUntil(() -> list.findViewById(R.id.noContentText).isShown());
        // With no bookings the list itself is hidden, not only left empty.
        assertTrue(!list.findViewById(R.id.bookings).isShown());
    }

    @Test
    public void interviewSharingWithAnUpcomingBookingIsRemovedAndGivenAgain() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        // the booking Mari made from her symptom check; the interview is shared with Eva's booking 4002 too
        expandedRow(activity, 2, "Headache for a week.").findViewById(R.id.shareButton).performClick();
        // The share screen lists bookings with their interview-sharing state.
        View share = Screens.waitFor(activity, InterviewShareFragment.class).requireView();

        ProviderBookingsTest.rowWith(share, R.id.bookings, "Eva Ehala").findViewById(R.id.removeShareButton).performClick();
        Screens.waitUntil(() -> !backend.bookings().stream().filter(b -> b.path("id").asLong() == 4002).findFirst().orElseThrow().has("interview"));
        // After removal, Eva's row offers sharing again.
        View row = ProviderBookingsTest.rowWith(share, R.id.bookings, activity.getString(R.string.symptom_checker_sharing_possible));

        row.findViewById(R.id.shareButton).performClick();
        ProviderBookingsTest.rowWith(share, R.id.bookings, activity.getString(R.string.symptom_checker_sharing_exists));
        // Sharing anew attaches the interview with local id 8001 to booking 4002.
        assertEquals(8001, backend.bookings().stream().filter(b -> b.path("id").asLong() == 4002).findFirst().orElseThrow()
                .path("interview").path("localId").asLong());
    }

    /** From the bookings tab: the list tab (0 upcoming, 2 history), the row showing that text, expanded in place. */
    private static View expandedRow(MainActivity activity, int tab, String text) {
        // Tab 0 is upcoming, tab 2 history, as the calls above use it.
        View list = ProviderBookingsTest.bookingsTab(activity, tab);
        RecyclerView bookings = list.findViewById(R.id.bookings);
        ViewGroup tabs = list.findViewById(R.id.bookingTabs);
        // One-element arrays let the lambda update values across polls, since it can only capture
        // effectively final locals.
        View[] opened = new View[1];
        int[] next = {0};
        long[] chosen = {System.currentTimeMillis()};
        Screens.waitUntil(() -> {
            View row = null;
            // When several rows match, the last one in layout order is used.
            for (View r : ProviderBookingsTest.rows(list, R.id.bookings)) {
                if (Screens.texts(r).contains(text)) {
                    row = r;
                }
            }
            // Success only once the details view shows, meaning the row really expanded.
            if (row != null && row.findViewById(R.id.detailsView).isShown()) {
                opened[0] = row;
                return true;
            }
            // The list's first load runs twice (view created, resumed) and the earlier request is
            // not cancelled, so it may still draw the history over the tab chosen since. The
            // upcoming tab draws its rows again once the providers' presence is in, keeping a row
            // opened before that as open but drawn closed (it then ignores taps). So: scroll until
            // the row shows, tap it once its presence shows, and after 3 s choose the tab anew.
            if (System.currentTimeMillis() - chosen[0] > 3000) {
                tabs.getChildAt(tab).performClick();
                chosen[0] = System.currentTimeMillis();
            } else if (row == null) {
                if (bookings.isShown() && bookings.getAdapter() != null && bookings.getAdapter().getItemCount() > 0) {
                    // Positions are visited in a cycle, so with 5 items next runs 0, 1, 2, 3, 4,
                    // then wraps to 0, bringing each row on screen in turn.
                    bookings.scrollToPosition(next[0]++ % bookings.getAdapter().getItemCount());
                }
            } else if (tab != 0 || row.findViewById(R.id.userStatus).isShown()) {
                row.performClick();
            }
            // Idling lets a tap or scroll take effect before the next poll.
            shadowOf(Looper.getMainLooper()).idle();
            return false;
        });
        return opened[0];
    }
}
