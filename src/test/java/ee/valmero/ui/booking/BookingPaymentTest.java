/*
 * Drives scheduled and on-demand bookings through the app's screens up to payment, then checks the
 * outcome in the bookings and request log recorded by BackendStandIn. The navigation helpers chain
 * together. toTimeStep reaches a provider's free times and pickFirstTimeAndGoOn picks the first
 * one. toHomeVisitConsentsStep continues through the care-taken, comment and address steps, and
 * toPaymentStep ticks all consents and waits for the wallet button. toCommunicationStep covers the
 * on-demand description, language and communication steps. Some actions outside the app are made
 * by the test over OkHttp against the backend URL, such as another patient taking a time, or the
 * bank form a WebView would submit.
 */
package ee.valmero.ui.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ee.valmero.R;
import ee.valmero.model.Country;
import ee.valmero.ui.BookingInstantRequestAcceptedFragment;
import ee.valmero.ui.BookingInstantRequestListFragment;
import ee.valmero.ui.BookingListFragment;
import ee.valmero.ui.MainActivity;
import ee.valmero.ui.ProfileFragment;
import ee.valmero.ui.Screens;
import ee.valmero.ui.ServicesFragment;
import ee.valmero.ui.booking.ondemand.BookingSearchingConsultantFragment;
import ee.valmero.ui.booking.ondemand.BookingStepCommunicationMethodFragment;
import ee.valmero.ui.booking.ondemand.BookingStepProblemDescriptionFragment;
import ee.valmero.ui.booking.ondemand.BookingStepSelectLanguageFragment;
import ee.valmero.ui.booking.scheduled.BookingStepAddressFragment;
import ee.valmero.ui.booking.scheduled.BookingStepProblemCommentFragment;
import ee.valmero.ui.booking.scheduled.BookingStepSelectCategoryFragment;
import ee.valmero.ui.booking.scheduled.BookingStepSelectServiceProviderFragment;
import ee.valmero.ui.booking.scheduled.BookingStepSelectTimeFragment;
import standin.backend.BackendStandIn;

/** Scheduled bookings and their payment, from the app's start through its screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BookingPaymentTest {

    @Test
    public void homeVisitBookingWithAddressIsPaidFromTheWalletAndShowsInTheBookingList() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        // The home visit flow stops at the consents step, so each test can tick its own set.
        toHomeVisitConsentsStep(activity, "Knee hurts after running.");

        Screens.waitFor(activity, BookingStepConsentsFragment.class);
        // Data sharing is left unticked: this physiotherapist booking goes on without it.
        tick(activity, R.id.tosAndPrivacyPolicyConsent, R.id.consentDataStorageTime);
        Screens.click(activity, R.id.nextButton);

        View payment = Screens.waitFor(activity, BookingStepPaymentFragment.class).requireView();
        TextView wallet = payment.findViewById(R.id.walletButton);
        Screens.waitUntil(wallet::isShown);
        // The backend prices this visit at 40, and the employer wallet offers 7 sessions.
        assertEquals("Price: 40 €", ((TextView) payment.findViewById(R.id.priceText)).getText().toString());
        assertEquals("Pay from the wallet of Acme AS (7 sessions left)", wallet.getText().toString());
        // Paying from the wallet lands on the booking list, and the row naming the provider is
        // awaited there.
        Screens.click(activity, R.id.walletButton);

        View list = Screens.waitFor(activity, BookingListFragment.class).requireView();
        waitRow(list, R.id.bookings, "Piret Põld, F30004");
        ObjectNode booking = backend.bookings().get(backend.bookings().size() - 1);
        // The last recorded booking is the one just paid, with its status PAYED and the typed
        // comment.
        assertEquals("PAYED", booking.path("status").asText());
        assertEquals("Knee hurts after running.", booking.path("comment").asText());
        // The flow also posted the user's contact info to the backend.
        assertTrue(backend.requests().contains("POST /rest/user/contact/info"));

        activity.findViewById(R.id.servicesFragment).performClick();
        View services = Screens.waitFor(activity, ServicesFragment.class).requireView();
        // The balance has to fall from 7 to 6, one session for this booking. It is polled because
        // it is filled after the services screen opens.
        Screens.waitUntil(() -> "6".equals(((TextView) services.findViewById(R.id.sessionsBalanceText)).getText().toString()));
    }

    @Test
    public void dataSharingConsentThatAPhysiotherapistBookingNeverAsksForIsNotRecordedAsGiven() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        toHomeVisitConsentsStep(activity, "Stiff neck.");

        View consents = Screens.waitFor(activity, BookingStepConsentsFragment.class).requireView();
        // The data sharing box is hidden for this category, so the two ticked consents are enough
        // to go on.
        assertFalse(consents.findViewById(R.id.consentDataSharing).isShown());
        tick(activity, R.id.tosAndPrivacyPolicyConsent, R.id.consentDataStorageTime);
        Screens.click(activity, R.id.nextButton);
        View payment = Screens.waitFor(activity, BookingStepPaymentFragment.class).requireView();
        Screens.waitUntil(payment.findViewById(R.id.walletButton)::isShown);
        Screens.click(activity, R.id.walletButton);

        Screens.waitFor(activity, BookingListFragment.class);
        JsonNode given = backend.bookings().get(backend.bookings().size() - 1).path("consents");
        assertTrue(given.toString(), given.path("tosAccepted").asBoolean() && given.path("dataStorageTimeAccepted").asBoolean());
        // A box that was never shown and never ticked must not reach the backend as given, even
        // though the other consents were accepted.
        assertFalse(given.toString(), given.path("dataProcessingAccepted").asBoolean());
    }

    @Test
    public void requiredConsentUnknownDiscountCodeKnownDiscountCodeAndUnpaidBankPayment() throws Exception {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        toTimeStep(activity, "General practitioner", "D10001");
        pickFirstTimeAndGoOn(activity);
        Screens.waitFor(activity, BookingStepSelectCareTakenFragment.class);
        // Next is tapped without changing the care-taken choice.
        Screens.click(activity, R.id.nextButton);
        Screens.waitFor(activity, BookingStepProblemCommentFragment.class);
        Screens.type(activity, R.id.bookingDescriptionEditText, "Cough for a week.");
        Screens.click(activity, R.id.nextButton);

        Screens.waitFor(activity, BookingStepConsentsFragment.class);
        tick(activity, R.id.tosAndPrivacyPolicyConsent, R.id.consentDataStorageTime);
        Screens.click(activity, R.id.nextButton);
        // For a general practitioner, data sharing is required. Without it, Next shows the
        // consents message and stays on the step.
        assertEquals("Please accept all required consents.", messageBar(activity));
        assertTrue(Screens.current(activity) instanceof BookingStepConsentsFragment);
        tick(activity, R.id.consentDataSharing);
        Screens.click(activity, R.id.nextButton);

        View payment = Screens.waitFor(activity, BookingStepPaymentFragment.class).requireView();
        // An unknown code leaves the price at 25 and shows the invalid-code message. SPRING20 then
        // lowers it to 20, which is also the price stored on the booking.
        Screens.type(activity, R.id.discountCodeEditText, "NOSUCHCODE");
        Screens.click(activity, R.id.applyDiscountButton);
        Screens.waitUntil(() -> "This discount code is not valid.".equals(messageBar(activity)));
        assertEquals("Price: 25 €", ((TextView) payment.findViewById(R.id.priceText)).getText().toString());
        Screens.type(activity, R.id.discountCodeEditText, "SPRING20");
        Screens.click(activity, R.id.applyDiscountButton);
        Screens.waitUntil(() -> "Price: 20 €".equals(((TextView) payment.findViewById(R.id.priceText)).getText().toString()));

        ((ViewGroup) payment.findViewById(R.id.banks)).getChildAt(0).performClick();
        // The first bank opens the bank WebView step. The HTML it was given is read back from the
        // shadow, because nothing renders it.
        WebView web = Screens.waitFor(activity, BookingStepBankWebViewFragment.class).requireView().findViewById(R.id.webView);
        // The test is the WebView here: it submits the bank form to the billing service and hands
        // the page's redirect to the app's WebViewClient.
        String form = shadowOf(web).getLastLoadDataWithBaseURL().data;
        String page;
        // The form's action URL is cut out between action=" and the next quote. An empty POST to
        // it returns a page whose url= value, up to the next quote, is handed to the
        // WebViewClient.
        try (Response submitted = HTTP.newCall(new Request.Builder().url(between(form, "action=\"", "\""))
                .post(RequestBody.create(null, new byte[0])).build()).execute()) {
            page = submitted.body().string();
        }
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, between(page, "url=", "\""));
        // That redirect leads to the failure step. The booking stays BOOKED with the discounted
        // price of 20.
        Screens.waitFor(activity, BookingStepPaymentFailedFragment.class);
        ObjectNode booking = backend.bookings().get(backend.bookings().size() - 1);
        assertEquals("BOOKED", booking.path("status").asText());
        assertEquals(20, booking.path("price").path("price").asInt());
    }

    @Test
    public void takenTimeIsRefusedAndProviderWithoutFreeTimesOffersATimeRequest() throws Exception {
        Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        toTimeStep(activity, "General practitioner", "D10001");
        RadioGroup times = Screens.waitFor(activity, BookingStepSelectTimeFragment.class).requireView().findViewById(R.id.selectRadioGroup);
        // The time choices fill asynchronously. Once they show, another patient books the first
        // free block over HTTP, so the app's first choice is already taken when it is submitted.
        Screens.waitUntil(() -> times.getChildCount() > 0);
        takeFirstFreeTimeAsAnotherPatient(2001);
        times.getChildAt(0).performClick();
        Screens.click(activity, R.id.nextButton);
        // The backend refuses the taken time: the app shows an Update failed toast and stays on
        // the time step.
        Screens.waitUntil(() -> "Update failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Screens.current(activity) instanceof BookingStepSelectTimeFragment);

        // System back walks the steps in reverse, from the time step to the provider step, then to
        // the categories.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Screens.waitFor(activity, BookingStepSelectServiceProviderFragment.class);
        activity.getOnBackPressedDispatcher().onBackPressed();
        View categories = Screens.waitFor(activity, BookingStepSelectCategoryFragment.class).requireView();
        waitRow(categories, R.id.categories, "Dermatologist").findViewById(R.id.nextButton).performClick();
        View providers = Screens.waitFor(activity, BookingStepSelectServiceProviderFragment.class).requireView();
        // This provider has no free times, so choosing it opens the time request screen, which
        // shows the provider's name with the category and practice.
        waitRow(providers, R.id.serviceProviders, "D50005").findViewById(R.id.nextButton).performClick();
        View request = Screens.waitFor(activity, BookingRequestTimeFragment.class).requireView();
        assertTrue(Screens.texts(request).toString(), Screens.texts(request).containsAll(List.of("Urmas Uus", "Dermatologist, Uus Dermatology")));
    }

    @Test
    public void onDemandConsultationForACaredForPersonIsPricedAsItsTilePaidFromTheirWalletAndTakenFromADoctorsQueue() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        toCommunicationStep(activity, R.id.service1);
        Screens.waitFor(activity, BookingStepSelectCareTakenFragment.class);
        // The consultation is for a cared-for person: a name and personal code are entered on the
        // care-taken step.
        Screens.click(activity, R.id.careTakenThirdParty);
        Screens.type(activity, R.id.careTakenNameTextInput, "Mia Maasikas");
        Screens.type(activity, R.id.careTakenPersonalCodeTextInput, "60110210010");
        Screens.click(activity, R.id.nextButton);

        View payment = toPaymentStep(activity);
        assertEquals("Price: 25 €", ((TextView) payment.findViewById(R.id.priceText)).getText().toString());
        // The price matches the first tile's 25, and payment is offered from the family wallet
        // with its 5 sessions.
        assertEquals("Pay from the wallet of Acme AS family (5 sessions left)", ((TextView) payment.findViewById(R.id.walletButton)).getText().toString());
        Screens.click(activity, R.id.walletButton);
        View searching = Screens.waitFor(activity, BookingSearchingConsultantFragment.class).requireView();
        assertTrue(Screens.texts(searching).contains("Searching for a consultant…"));
        // Paying posts the instant request, and the app then waits on the searching screen.
        assertTrue(backend.requests().contains("POST /rest/booking/instant/request"));

        // Mari logs out; Dr. Kask logs in on the same device: his queue lists her paid request and he takes it
        activity.findViewById(R.id.profileFragment).performClick();
        // The user logs out and a doctor logs in on the same activity, which shows that doctor's
        // queue of instant requests. The row is found by the description typed in
        // toCommunicationStep.
        Screens.waitFor(activity, ProfileFragment.class);
        Screens.click(activity, R.id.profileLogoutButton);
        Screens.logIn(activity, "dr.kask@example.com", "Test1234!");
        View queue = Screens.waitFor(activity, BookingInstantRequestListFragment.class).requireView();
        Screens.rowContaining(queue, "Fever since yesterday.").findViewById(R.id.acceptButton).performClick();
        Screens.waitFor(activity, BookingInstantRequestAcceptedFragment.class);
        JsonNode consents = backend.bookings().get(backend.bookings().size() - 1).path("consents");
        // Accepting keeps the data processing and audio recording consents that toPaymentStep
        // ticked.
        assertTrue(consents.toString(), consents.path("dataProcessingAccepted").asBoolean() && consents.path("audioRecordingAccepted").asBoolean());
    }

    @Test
    public void pharmacistConsultationIsPricedAsItsTileAndPaidBackWhenNoProviderTakesIt() {
        BackendStandIn backend = Screens.freshBackend();
        // A zero-second accept window lets the request expire at once, so no provider can take it.
        backend.setAcceptWindowSeconds(0);
        MainActivity activity = Screens.loggedInAsMari();
        toCommunicationStep(activity, R.id.service4);
        View payment = toPaymentStep(activity);
        assertEquals("Price: 10 €", ((TextView) payment.findViewById(R.id.priceText)).getText().toString());
        assertEquals("Pay from the wallet of Acme AS (7 sessions left)", ((TextView) payment.findViewById(R.id.walletButton)).getText().toString());
        Screens.click(activity, R.id.walletButton);

        // the request times out unrepeatable: the session it cost comes back to the wallet
        View services = Screens.waitFor(activity, ServicesFragment.class).requireView();
        // After expiry the app is back on services, and the balance returns to 7. The log must
        // show a refund post for some numeric request id.
        Screens.waitUntil(() -> "7".equals(((TextView) services.findViewById(R.id.sessionsBalanceText)).getText().toString()));
        assertTrue(backend.requests().toString(), backend.requests().stream().anyMatch(r -> r.matches("POST /rest/booking/instant/request/\\d+/refund")));
    }

    /** Services → an on-demand tile → problem description, language and communication steps. */
    private static void toCommunicationStep(MainActivity activity, int tile) {
        // The tile is tapped until the description step shows. language1 is the first language
        // option. The communication step is passed with its preselected method.
        Screens.tapUntil(activity, tile, BookingStepProblemDescriptionFragment.class);
        Screens.type(activity, R.id.bookingDescriptionEditText, "Fever since yesterday.");
        Screens.click(activity, R.id.nextButton);
        Screens.waitFor(activity, BookingStepSelectLanguageFragment.class);
        tick(activity, R.id.language1);
        Screens.click(activity, R.id.nextButton);
        Screens.waitFor(activity, BookingStepCommunicationMethodFragment.class);
        Screens.click(activity, R.id.nextButton);
    }

    /** Consents ticked, up to the payment step with its wallet offered. */
    /** A physiotherapist home visit at the first free time, with that comment and an address in Pärnu, up to its consents. */
    private static void toHomeVisitConsentsStep(MainActivity activity, String comment) {
        // The physiotherapist flow with the first free time, then the default care-taken choice
        // and the given comment.
        toTimeStep(activity, "Physiotherapist", "F30004");
        pickFirstTimeAndGoOn(activity);

        Screens.waitFor(activity, BookingStepSelectCareTakenFragment.class);
        Screens.click(activity, R.id.nextButton);
        Screens.waitFor(activity, BookingStepProblemCommentFragment.class);
        Screens.type(activity, R.id.bookingDescriptionEditText, comment);
        Screens.click(activity, R.id.nextButton);

        View address = Screens.waitFor(activity, BookingStepAddressFragment.class).requireView();
        // The address fields are filled only after the city field shows, since the form appears
        // once the step has loaded.
        Screens.waitUntil(() -> address.findViewById(R.id.cityEditText).isShown());
        // The country is set through the field's item click listener, as a tap on a suggestion
        // would set it.
        pickCountry(address.findViewById(R.id.countryEditText), "Estonia");
        Screens.type(activity, R.id.cityEditText, "Pärnu");
        Screens.type(activity, R.id.addressEditText, "Rüütli 1");
        Screens.type(activity, R.id.zipCodeEditText, "80010");
        Screens.click(activity, R.id.nextButton);
    }

    /**
     * Ticks all four consents, so the required set of any category is met. The payment view is
     * returned once the wallet button shows, which happens only after the wallet arrives from the
     * backend.
     */
    private static View toPaymentStep(MainActivity activity) {
        Screens.waitFor(activity, BookingStepConsentsFragment.class);
        tick(activity, R.id.tosAndPrivacyPolicyConsent, R.id.consentDataStorageTime, R.id.consentDataSharing, R.id.consentAudioRecording);
        Screens.click(activity, R.id.nextButton);
        View payment = Screens.waitFor(activity, BookingStepPaymentFragment.class).requireView();
        Screens.waitUntil(() -> payment.findViewById(R.id.walletButton).isShown());
        return payment;
    }

    /**
     * One client shared by the helpers that act outside the app.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final String BACKEND = "https://www.healthportal.example";

    /** Another patient (seeded Peeter) books the provider's first free block, as their own app would. */
    private static void takeFirstFreeTimeAsAnotherPatient(long serviceId) throws Exception {
        // Logs in as the other seeded patient, keeping only the name=value part of the cookie for
        // later requests.
        MediaType json = MediaType.parse("application/json");
        String cookie;
        try (Response login = HTTP.newCall(new Request.Builder().url(BACKEND + "/publicrest/auth/login").post(RequestBody.create(json,
                "{\"username\":\"peeter.paju@example.com\",\"password\":\"Test1234!\"}")).build()).execute()) {
            cookie = login.header("Set-Cookie").split(";")[0];
        }
        // Asks for the schedule from today to 14 days ahead, with dates as yyyyMMdd in the root
        // locale. 86400000 ms is one day.
        String from = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date());
        String to = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(System.currentTimeMillis() + 14 * 86400000L));
        JsonNode schedule;
        try (Response times = HTTP.newCall(new Request.Builder().header("Cookie", cookie)
                .url(BACKEND + "/rest/booking/" + serviceId + "/times/starting/" + from + "/ending/" + to).build()).execute()) {
            schedule = new ObjectMapper().readTree(times.body().string());
        }
        // Each slot's start is moved to at least one minute from now, and only slots with more
        // than 50 minutes left after that are booked. Example: a 10:00–11:00 slot checked at 10:20
        // starts at 10:21, leaving 39 minutes, so it is skipped.
        long soon = System.currentTimeMillis() + 60_000;
        for (JsonNode slot : schedule.get("timeSlots")) {
            long start = Math.max(soon, OffsetDateTime.parse(slot.get("startTime").asText()).toInstant().toEpochMilli());
            long end = OffsetDateTime.parse(slot.get("endTime").asText()).toInstant().toEpochMilli();
            if (end - start > 50 * 60_000) {
                try (Response booked = HTTP.newCall(new Request.Builder().header("Cookie", cookie).url(BACKEND + "/rest/booking").post(RequestBody.create(json,
                        "{\"service\":{\"id\":" + serviceId + "},\"scheduledStart\":" + start + ",\"scheduledEnd\":" + end + "}")).build()).execute()) {
                    // The booking is posted with epoch-millisecond start and end. Any reply other
                    // than 200 fails the test.
                    assertEquals(200, booked.code());
                    return;
                }
            }
        }
        // When no slot is long enough, the failure carries the whole schedule.
        throw new AssertionError("no free time: " + schedule);
    }

    /**
     * setChecked sets each box on the current fragment's view directly, without a click; an id
     * missing from that view ends in a NullPointerException.
     */
    private static void tick(MainActivity activity, int... ids) {
        for (int id : ids) {
            ((CompoundButton) Screens.current(activity).requireView().findViewById(id)).setChecked(true);
        }
    }

    private static String messageBar(MainActivity activity) {
        // Reads the booking flow's message bar, which stays in the activity across steps.
        return ((TextView) activity.findViewById(R.id.booking_process_message_bar)).getText().toString();
    }

    /**
     * Returns the text between the first occurrence of before and the next occurrence of after.
     * Example: for x url=/done" y, with before url= and after a quote, the result is /done.
     */
    private static String between(String text, String before, String after) {
        int start = text.indexOf(before) + before.length();
        return text.substring(start, text.indexOf(after, start));
    }

    /** Services → scheduled tile → category → provider, up to the provider's free times. */
    public static void toTimeStep(MainActivity activity, String category, String provider) {
        // The third tile is the scheduled booking. Each row is found by its visible text, then its
        // own Next button is tapped.
        View categories = Screens.tapUntil(activity, R.id.service3, BookingStepSelectCategoryFragment.class).requireView();
        waitRow(categories, R.id.categories, category).findViewById(R.id.nextButton).performClick();
        View providers = Screens.waitFor(activity, BookingStepSelectServiceProviderFragment.class).requireView();
        waitRow(providers, R.id.serviceProviders, provider).findViewById(R.id.nextButton).performClick();
    }

    static void pickFirstTimeAndGoOn(MainActivity activity) {
        // The first radio child is the earliest time listed; the list is awaited because it fills
        // asynchronously.
        RadioGroup times = Screens.waitFor(activity, BookingStepSelectTimeFragment.class).requireView().findViewById(R.id.selectRadioGroup);
        Screens.waitUntil(() -> times.getChildCount() > 0);
        times.getChildAt(0).performClick();
        Screens.click(activity, R.id.nextButton);
    }

    /** Waits until a row of the screen's list shows a text containing that text, and returns the row. */
    public static View waitRow(View screen, int listId, String text) {
        try {
            // If the wait fails, its AssertionError is rethrown with the screen's texts, which
            // shows what the list held when the row never appeared.
            Screens.waitUntil(() -> rowWith(screen.findViewById(listId), text) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no row with " + text + " in " + Screens.texts(screen), e);
        }
        return rowWith(screen.findViewById(listId), text);
    }

    /** The row of a list that shows a text containing that text, or null. */
    static View rowWith(RecyclerView list, String text) {
        // Only the attached child views are searched, so rows scrolled off screen are not found. A
        // null list gives null, which keeps waitRow waiting while the list is absent.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            for (String t : Screens.texts(list.getChildAt(i))) {
                if (t.contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Picks a country from the field's suggestions, as tapping a suggestion does. */
    private static void pickCountry(AutoCompleteTextView field, String name) {
        // A new ListView with the field's adapter is passed to the listener as the parent. Every
        // suggestion whose name equals the given one is clicked, by position.
        ListView suggestions = new ListView(field.getContext());
        suggestions.setAdapter(field.getAdapter());
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (name.equals(((Country) field.getAdapter().getItem(i)).getName())) {
                field.getOnItemClickListener().onItemClick(suggestions, null, i, i);
            }
        }
    }
}
