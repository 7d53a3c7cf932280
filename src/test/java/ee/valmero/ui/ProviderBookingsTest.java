package ee.valmero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fasterxml.jackson.databind.JsonNode;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import ee.valmero.R;
import ee.valmero.ui.booking.BookingHistoryFilterFragment;
import standin.backend.BackendStandIn;

import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The service provider's side of bookings, from the app's start through its screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProviderBookingsTest {

    /** Seeded provider Eva Ehala (psychologist, service 2002); Peeter Paju's booking 4003 with her is paid. */
    private static final String EVA = "dr.ehala@example.com";

    /**
     * Tab 1 is the paid list. Accepting the paid booking must change its stored status to
     * CONFIRMED and bring the details content back, after which the accept button is gone.
     */
    @Test
    public void paidBookingOpensFromTheListAndIsConfirmed() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = loggedInAsProvider(EVA);
        View details = openBooking(activity, 1, "Peeter Paju");
        assertTrue(Screens.texts(details).contains("Stress at work."));

        details.findViewById(R.id.acceptButton).performClick();
        // Waits for both the stored status and the details content shown again, so the accept
        // button's visibility is read only after the screen has settled.
        Screens.waitUntil(() -> "CONFIRMED".equals(status(backend, 4003)) && details.findViewById(R.id.bookingContent).isShown());
        assertEquals(View.GONE, details.findViewById(R.id.acceptButton).getVisibility());

        // the consents Peeter gave, in general and for this booking
        details.findViewById(R.id.consents).performClick();
        View consents = Screens.waitFor(activity, BookingConsentsFragment.class).requireView();
        assertTrue(((CheckBox) consents.findViewById(R.id.consentDataSharingGeneral)).isChecked());
        assertTrue(((CheckBox) consents.findViewById(R.id.consentDataSharing)).isChecked());
    }

    @Test
    public void paidBookingCancelledMeanwhileFailsToConfirmAndStaysShown() throws IOException {
        Screens.freshBackend();
        MainActivity activity = loggedInAsProvider(EVA);
        View details = openBooking(activity, 1, "Peeter Paju");
        // The patient declines through a separate HTTP client before the provider taps accept, so
        // the app's confirm meets a booking already declined.
        declineAs("peeter.paju@example.com", 4003);

        details.findViewById(R.id.acceptButton).performClick();
        // The failure shows only as the update_failed toast; the details and the accept button
        // must stay shown afterwards.
        Screens.waitUntil(() -> activity.getString(R.string.update_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(details.findViewById(R.id.bookingContent).isShown());
        assertTrue(details.findViewById(R.id.acceptButton).isShown());
    }

    @Test
    public void prescriptionRequestNeedsANumberAndIsAnsweredWithIt() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = loggedInAsProvider("dr.kask@example.com");
        // Tab 0 for this provider holds the prescription-request booking. Accepting it opens the
        // request form rather than confirming directly.
        View details = openBooking(activity, 0, "Liis Lepp");
        assertTrue(Screens.texts(details).stream().anyMatch(t -> t.contains("Amoxicillin 500 mg 21 caps")));
        details.findViewById(R.id.acceptButton).performClick();
        Screens.waitFor(activity, BookingPrescriptionRequestFragment.class);

        // Sending without a number must be refused with the number-required toast and no
        // navigation, which is why the toast is read right after this click.
        Screens.click(activity, R.id.sendButton);
        assertEquals(activity.getString(R.string.booking_prescription_request_number_required), ShadowToast.getTextOfLatestToast());
        Screens.type(activity, R.id.prescriptionRequestNumberEditText, "RX-30001");
        Screens.type(activity, R.id.dosageInstructionsEditText, "One capsule three times a day.");
        Screens.click(activity, R.id.sendButton);
        Screens.waitFor(activity, BookingListFragment.class);
        // The number and instructions are stored under bookingInstantRequest.prescriptionRequest
        // of booking 4005, and sending also moves that booking to COMPLETED.
        JsonNode written = booking(backend, 4005).path("bookingInstantRequest").path("prescriptionRequest");
        assertEquals("RX-30001", written.path("prescriptionNumber").asText());
        assertEquals("One capsule three times a day.", written.path("dosageInstructions").asText());
        assertEquals("COMPLETED", status(backend, 4005));
    }

    @Test
    public void providerDeclinesABookingWithAReasonAndItShowsInHistory() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = loggedInAsProvider(EVA);
        // The cancel button on the details opens the decline form, where the reason is typed.
        openBooking(activity, 1, "Peeter Paju").findViewById(R.id.cancelButton).performClick();
        Screens.waitFor(activity, BookingDeclineFragment.class);
        Screens.type(activity, R.id.declineReasonEditText, "Ill today, please book another time.");
        Screens.click(activity, R.id.declineButton);

        View list = Screens.waitFor(activity, BookingListFragment.class).requireView();
        // Being back on the list does not mean the decline is stored, so the status is awaited
        // before the stored reason is read.
        Screens.waitUntil(() -> "DECLINED".equals(status(backend, 4003)));
        assertEquals("Ill today, please book another time.", booking(backend, 4003).path("declineReason").asText());
        // The tab strip is tapped only after the list's progress hides. Child 2 is the history
        // tab, where the declined row must carry its status.
        Screens.waitUntil(() -> !list.findViewById(R.id.progress).isShown());
        ((ViewGroup) list.findViewById(R.id.bookingTabs)).getChildAt(2).performClick();
        assertTrue(Screens.texts(rowWith(list, R.id.bookings, "Peeter Paju")).contains("DECLINED"));
    }

    @Test
    public void notesSavedOnABookingAreReadBackInItsDetails() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = loggedInAsProvider(EVA);
        openBooking(activity, 1, "Peeter Paju").findViewById(R.id.notesButton).performClick();
        Screens.waitFor(activity, BookingNotesFragment.class);
        Screens.type(activity, R.id.notesEditText, "Sleep diary for two weeks.");
        Screens.click(activity, R.id.saveButton);

        // Saving returns to the details, which shows notesInfo only once the notes are loaded. The
        // stored value sits at notes.notes of the booking.
        View details = Screens.waitFor(activity, BookingDetailsFragment.class).requireView();
        Screens.waitUntil(() -> details.findViewById(R.id.notesInfo).isShown());
        assertEquals("Sleep diary for two weeks.", ((TextView) details.findViewById(R.id.notesText)).getText().toString());
        assertEquals("Sleep diary for two weeks.", booking(backend, 4003).path("notes").path("notes").asText());
    }

    @Test
    public void rescheduleOntoAnotherBookingIsRefusedAndOntoAFreeTimeMovesTheBooking() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = loggedInAsProvider(EVA);
        openBooking(activity, 1, "Peeter Paju").findViewById(R.id.bookingReschedule).performClick();
        View screen = Screens.waitFor(activity, BookingRescheduleFragment.class).requireView();

        // Mari's booking 4002 with Eva holds this time
        Calendar taken = Calendar.getInstance();
        // The clashing time is read from booking 4002's stored scheduledStart, so the test does
        // not depend on seed dates. Picking it must keep the reschedule screen and show the
        // overlap error.
        taken.setTimeInMillis(Instant.parse(booking(backend, 4002).path("scheduledStart").asText()).toEpochMilli());
        pick(screen, taken);
        Screens.click(activity, R.id.saveButton);
        Screens.waitUntil(() -> Screens.texts(screen).contains(activity.getString(R.string.booking_reschedule_error_overlap)));

        // A slot ten days ahead at noon, with seconds and milliseconds zeroed so it can equal the
        // stored Instant exactly.
        Calendar free = Calendar.getInstance();
        free.add(Calendar.DAY_OF_MONTH, 10);
        free.set(Calendar.HOUR_OF_DAY, 12);
        free.set(Calendar.MINUTE, 0);
        free.set(Calendar.SECOND, 0);
        free.set(Calendar.MILLISECOND, 0);
        pick(screen, free);
        Screens.click(activity, R.id.saveButton);
        Screens.waitFor(activity, BookingDetailsFragment.class);
        // The booking keeps its length: the stored end must be the new start plus 50 minutes.
        assertEquals(free.toInstant(), Instant.parse(booking(backend, 4003).path("scheduledStart").asText()));
        assertEquals(free.toInstant().plus(50, ChronoUnit.MINUTES), Instant.parse(booking(backend, 4003).path("scheduledEnd").asText()));
    }

    @Test
    public void instantRequestAnotherProviderTookIsUnavailableAndOneAcceptedBecomesABooking() throws IOException {
        Screens.freshBackend();
        MainActivity activity = loggedInAsProvider(EVA);
        // After login a provider lands on the instant request queue, so the current fragment's
        // view is that queue.
        View queue = Screens.current(activity).requireView();
        // Both requests must be shown before the race is staged. The taken variable holds the row
        // view of the first one.
        View taken = rowWith(queue, R.id.bookingInstantRequests, "Panic before tomorrow's exam.");
        rowWith(queue, R.id.bookingInstantRequests, "Cannot sleep after a car accident.");

        // Mart Mets, a psychologist too, accepts request 7001 first
        acceptAs("dr.mets@example.com", 7001);
        // Accepting a request another provider already took must open the unavailable screen. Back
        // from it, the queue must reload with just the remaining request.
        taken.findViewById(R.id.acceptButton).performClick();
        Screens.waitFor(activity, BookingInstantRequestUnavailableFragment.class);
        Screens.click(activity, R.id.backButton);
        View queueAgain = Screens.waitFor(activity, BookingInstantRequestListFragment.class).requireView();
        View left = rowWith(queueAgain, R.id.bookingInstantRequests, "Cannot sleep after a car accident.");
        assertEquals(1, rows(queueAgain, R.id.bookingInstantRequests).size());

        // Accepting the remaining request turns it into a booking, shown on tab 0 in the row of
        // the requesting patient together with the request's text.
        left.findViewById(R.id.acceptButton).performClick();
        Screens.waitFor(activity, BookingInstantRequestAcceptedFragment.class);
        Screens.click(activity, R.id.bookingListRedirectButton);
        View list = Screens.waitFor(activity, BookingListFragment.class).requireView();
        Screens.waitUntil(() -> !list.findViewById(R.id.progress).isShown());
        ((ViewGroup) list.findViewById(R.id.bookingTabs)).getChildAt(0).performClick();
        assertTrue(Screens.texts(rowWith(list, R.id.bookings, "Anna Allikas")).contains("Cannot sleep after a car accident."));
    }

    @Test
    public void historyFilterByNameNarrowsTheHistoryAndResetBringsItBack() {
        Screens.freshBackend();
        MainActivity activity = loggedInAsProvider("dr.kask@example.com");
        // Tab 2 is the history, and it shows the seeded patient's booking before any filter is
        // applied.
        View list = bookingsTab(activity, 2);
        rowWith(list, R.id.bookings, "Mari Maasikas");

        Screens.click(activity, R.id.filterButton);
        Screens.waitFor(activity, BookingHistoryFilterFragment.class);
        // The typed name matches no booking of this provider, so the filtered list shows its empty
        // text together with the filter label built from the name.
        Screens.type(activity, R.id.nameInput, "Tamm");
        Screens.click(activity, R.id.applyButton);
        View filtered = Screens.waitFor(activity, BookingListFragment.class).requireView();
        Screens.waitUntil(() -> filtered.findViewById(R.id.noContentText).isShown());
        assertTrue(Screens.texts(filtered).contains(activity.getString(R.string.booking_list_name_filter, "Tamm")));

        // Reset must bring back the unfiltered history; this is seen by the patient's row
        // appearing again in the same list view.
        Screens.click(activity, R.id.resetFilterButton);
        rowWith(filtered, R.id.bookings, "Mari Maasikas");
    }

    @Test
    public void interviewMariSharedWithHerBookingOpensFromItsDetails() {
        Screens.freshBackend();
        MainActivity activity = loggedInAsProvider(EVA);
        // The first tab's row opens details whose symptom-check link leads to the shared
        // interview. The wait requires all listed texts at once, because the interview fills in
        // after it loads.
        openBooking(activity, 0, "Mari Maasikas").findViewById(R.id.symptomCheckLink).performClick();
        View interview = Screens.waitFor(activity, InterviewDetailsFragment.class).requireView();
        Screens.waitUntil(() -> Screens.texts(interview).containsAll(List.of("Mari Maasikas", "Tension headache", "62%", "Smoking")));
    }

    // ---------------------------------------------------------------- helpers

    /** Another provider, on their own device: logs in and accepts an instant request. */
    private static void acceptAs(String email, long requestId) throws IOException {
        // Sends the request id both in the accept path and as the body's id.
        postAs(email, "/rest/booking/instant/request/" + requestId + "/accept", requestId);
    }

    /** The patient, on their own device: logs in and cancels a booking. */
    private static void declineAs(String email, long bookingId) throws IOException {
        postAs(email, "/rest/booking/decline", bookingId);
    }

    /** Someone on their own device: logs in and posts {"id": id} to the path, which must answer 200. */
    private static void postAs(String email, String path, long id) throws IOException {
        // A new client on each call. The session cookie is carried by hand from the login answer
        // to the second call.
        OkHttpClient http = new OkHttpClient();
        MediaType json = MediaType.get("application/json");
        String base = "https://www.healthportal.example";
        try (Response login = http.newCall(new Request.Builder().url(base + "/publicrest/auth/login")
                .post(RequestBody.create(json, "{\"username\":\"" + email + "\",\"password\":\"Test1234!\"}")).build()).execute()) {
            // Only the name=value part before the first semicolon is sent back. A login answer
            // without Set-Cookie makes header return null, and this line throws.
            String cookie = login.header("Set-Cookie").split(";")[0];
            try (Response post = http.newCall(new Request.Builder().url(base + path)
                    .header("Cookie", cookie).post(RequestBody.create(json, "{\"id\":" + id + "}")).build()).execute()) {
                // Any code other than 200 fails the calling test before the app acts.
                assertEquals(200, post.code());
            }
        }
    }

    /** Picks a start on the reschedule screen as a user does: its date dialog, then its time dialog. */
    private static void pick(View screen, Calendar at) {
        // Each dialog opens through the main looper, so the looper is idled before the latest
        // dialog is fetched. The date dialog's positive button is what opens the time dialog.
        screen.findViewById(R.id.rescheduleEditText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, the same base DatePickerDialog.updateDate takes, so it is
        // passed unchanged.
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Only hour and minute reach the picker, which is why the free time built by the caller
        // zeroes its seconds and milliseconds.
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app and logs in by e-mail as a provider, up to their instant requests. */
    static MainActivity loggedInAsProvider(String email) {
        // Providers land on the instant request list after login, not on the services screen that
        // Screens.loggedInAs waits for.
        MainActivity activity = Screens.launch();
        Screens.logIn(activity, email, "Test1234!");
        Screens.waitFor(activity, BookingInstantRequestListFragment.class);
        return activity;
    }

    /** From the bookings tab: the list tab (0 confirmed, 1 paid, 2 history), the row showing that patient, its details. */
    private static View openBooking(MainActivity activity, int tab, String patient) {
        // The list tab uses bookingsTab's numbering. Waiting for bookingContent means the returned
        // details have loaded their booking.
        View list = bookingsTab(activity, tab);
        rowWith(list, R.id.bookings, patient).performClick();
        View details = Screens.waitFor(activity, BookingDetailsFragment.class).requireView();
        Screens.waitUntil(() -> details.findViewById(R.id.bookingContent).isShown());
        return details;
    }

    /** The bookings tab, its first load shown, then that list tab (0 confirmed, 1 paid, 2 history) chosen as a user does. */
    static View bookingsTab(MainActivity activity, int tab) {
        // The tab is tapped only after the first load's progress hides, so the chosen tab's rows
        // are the ones read afterwards.
        activity.findViewById(R.id.bookingListFragment).performClick();
        View list = Screens.waitFor(activity, BookingListFragment.class).requireView();
        Screens.waitUntil(() -> !list.findViewById(R.id.progress).isShown());
        ((ViewGroup) list.findViewById(R.id.bookingTabs)).getChildAt(tab).performClick();
        return list;
    }

    /** Waits until a row of the screen's list shows that text, and returns the row. */
    static View rowWith(View screen, int listId, String text) {
        // A one-element array because the lambda cannot assign a local variable. Rows are
        // rescanned on every poll, so a row that appears late is still found, and the last
        // matching row wins. A row matches only when one of its texts equals the given text
        // exactly, unlike Screens.rowContaining.
        View[] found = new View[1];
        Screens.waitUntil(() -> {
            for (View r : rows(screen, listId)) {
                if (Screens.texts(r).contains(text)) {
                    found[0] = r;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static List<View> rows(View screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        List<View> out = new ArrayList<>();
        // A hidden list yields no rows. Only the children currently laid out are returned, so rows
        // scrolled out of view are not counted.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    private static JsonNode booking(BackendStandIn backend, long bookingId) {
        return backend.bookings().stream().filter(b -> b.path("id").asLong() == bookingId).findFirst().orElseThrow();
    }

    private static String status(BackendStandIn backend, long bookingId) {
        // The waits compare this text with status names such as CONFIRMED, DECLINED and COMPLETED.
        return booking(backend, bookingId).path("status").asText();
    }
}
