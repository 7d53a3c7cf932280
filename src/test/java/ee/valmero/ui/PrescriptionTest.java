/*
 * Exercises prescriptions from the app's start under Robolectric, on a screen tall enough to lay
 * out every list row. It covers viewing and filtering the list, and renewing through the wizard to
 * wallet payment. It also covers the consent path taken when data consents are missing, and a
 * provider sending a medication into a chat. UI steps go through Screens. Direct HTTP calls play a
 * provider's own device or the web view's page loads against the backend. Results are checked on
 * screen and in the backend's request log and records.
 */
package ee.valmero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.TextView;


import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ee.valmero.R;
import ee.valmero.model.enums.prescription.PrescriptionRequestEffectOption;
import ee.valmero.model.enums.prescription.PrescriptionRequestExpiryOption;
import ee.valmero.model.enums.prescription.PrescriptionRequestIntervalOption;
import ee.valmero.model.enums.prescription.PrescriptionRequestReasonOption;
import ee.valmero.ui.booking.BookingStepConsentsFragment;
import ee.valmero.ui.booking.BookingStepPaymentFragment;
import ee.valmero.ui.booking.ondemand.BookingSearchingConsultantFragment;
import ee.valmero.ui.booking.prescription.BookingStepAllowRepeatedRequestFragment;
import ee.valmero.ui.booking.prescription.BookingStepDosageFrequencyFragment;
import ee.valmero.ui.booking.prescription.BookingStepPrescriptionDescriptionFragment;
import ee.valmero.ui.booking.prescription.BookingStepPrescriptionListFragment;
import ee.valmero.ui.booking.prescription.BookingStepSelectEffectFragment;
import ee.valmero.ui.booking.prescription.BookingStepSelectExpiryFragment;
import ee.valmero.ui.booking.prescription.BookingStepSelectRequestReasonFragment;
import ee.valmero.ui.booking.prescription.BookingStepSelectUsageFragment;
import ee.valmero.ui.booking.prescription.BookingStepSideEffectsFragment;
import ee.valmero.ui.components.PharmacyMedicationSearchAdapter;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import standin.backend.BackendStandIn;

/** Prescriptions, their renewal, the X-Road data consents and the provider's medication sharing, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough that every list row is laid out
public class PrescriptionTest {

    @Test
    public void prescriptionListShowsActiveOnesAndTogglesToAll() {
        Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        View screen = openPrescriptions(activity);
        TextView filter = screen.findViewById(R.id.filterResultsButton);

        // rowsText first waits for the Ibuprofen row, then reads the whole list. The default
        // active view includes the cancelled Cetirizine but not the sold Amoxicillin.
        String active = rowsText(screen, "Ibuprofen 400 mg");
        assertTrue(active, active.contains("Cetirizine 10 mg") && !active.contains("Amoxicillin"));
        // Renew is offered on a created prescription but, as the next check shows, not on a
        // cancelled one.
        assertTrue(active, row(screen, "Ibuprofen 400 mg").contains("Renew") && row(screen, "Ibuprofen 400 mg").contains("Status: Created"));
        List<String> cancelled = row(screen, "Cetirizine 10 mg");
        assertTrue(cancelled.toString(), cancelled.contains("This prescription has been cancelled.") && !cancelled.contains("Renew"));
        // The filter button names the view it would switch to, so it reads "Show all" while only
        // active ones show.
        assertEquals("Show all", filter.getText().toString());

        filter.performClick();
        List<String> sold = row(screen, "Amoxicillin 500 mg");
        assertTrue(sold.toString(), sold.contains("Status: Sold") && !sold.contains("Renew"));
        assertEquals("Show active", filter.getText().toString());

        filter.performClick();
        // Switching back redraws asynchronously, so the test waits until the sold prescription is
        // gone rather than asserting at once.
        Screens.waitUntil(() -> !rowsText(screen, "Ibuprofen 400 mg").contains("Amoxicillin"));
    }

    @Test
    public void renewalGoesThroughTheWizardAndWalletPaymentWaitsOnPastItsWindowAndShowsAsABookingOnceADoctorTakesIt() throws Exception {
        BackendStandIn backend = Screens.freshBackend();
        // With a zero-second accept window, the request is already past its window when the
        // provider takes it. The REPEAT_PENDING status checked below depends on that.
        backend.setAcceptWindowSeconds(0);
        MainActivity activity = Screens.loggedInAsMari();
        View screen = openPrescriptions(activity);
        Screens.rowContaining(screen, "Ibuprofen 400 mg").findViewById(R.id.renewButton).performClick();

        Screens.waitFor(activity, BookingStepDosageFrequencyFragment.class);
        Screens.click(activity, R.id.nextButton);
        // Next with an empty dosage field stays on the step and shows the required message in the
        // booking process's message bar.
        assertEquals("This field is required.", ((TextView) activity.findViewById(R.id.booking_process_message_bar)).getText().toString());
        Screens.type(activity, R.id.dosageFrequencyEditText, "1 tablet twice a day");
        Screens.click(activity, R.id.nextButton);
        // Each chosen label is checked later as an enum name: "Up to 14 days" as UP_TO_14_DAYS,
        // "The medicine does not help" as INEFFECTIVE, "3 months" as MONTHS_3 and "The medicine
        // has run out" as FINISHED.
        choose(activity, BookingStepSelectUsageFragment.class, "Up to 14 days");
        choose(activity, BookingStepSelectEffectFragment.class, "The medicine does not help");
        choose(activity, BookingStepSelectExpiryFragment.class, "3 months");
        choose(activity, BookingStepSelectRequestReasonFragment.class, "The medicine has run out");
        Screens.waitFor(activity, BookingStepPrescriptionDescriptionFragment.class);
        Screens.type(activity, R.id.bookingDescriptionEditText, "Back pain after work");
        Screens.click(activity, R.id.nextButton);
        Screens.waitFor(activity, BookingStepSideEffectsFragment.class);
        // Answering yes is what makes the side-effects text input usable for the next line.
        Screens.click(activity, R.id.sideEffectsYes);
        Screens.type(activity, R.id.sideEffectsTextInput, "Mild heartburn");
        Screens.click(activity, R.id.nextButton);
        Screens.waitFor(activity, BookingStepAllowRepeatedRequestFragment.class);
        Screens.click(activity, R.id.allowRepeatedRequestYes);
        Screens.click(activity, R.id.nextButton);

        View consents = Screens.waitFor(activity, BookingStepConsentsFragment.class).requireView();
        // Only these three consents are ticked; audio recording is left off, and that is checked
        // at the end.
        for (int id : new int[]{R.id.tosAndPrivacyPolicyConsent, R.id.consentDataStorageTime, R.id.consentDataSharing}) {
            ((CompoundButton) consents.findViewById(id)).setChecked(true);
        }
        Screens.click(activity, R.id.nextButton);
        View payment = Screens.waitFor(activity, BookingStepPaymentFragment.class).requireView();
        // The wallet button appears only once payment options have loaded.
        Screens.waitUntil(() -> payment.findViewById(R.id.walletButton).isShown());
        assertEquals("Price: 15 €", ((TextView) payment.findViewById(R.id.priceText)).getText().toString());
        Screens.click(activity, R.id.walletButton);
        // After paying, the patient waits on the searching screen until a provider takes the
        // request.
        Screens.waitFor(activity, BookingSearchingConsultantFragment.class);

        // Dr. Kask (general practice), on their own device, finds the request in the queue and takes it;
        // its window passed already, and as it may be repeated it waits on
        JsonNode taken = takeRequestAs("dr.kask@example.com");
        // The queue entry is read before acceptance, so this status and the repeat flag come from
        // the pending request itself.
        assertEquals("REPEAT_PENDING", taken.path("status").asText());
        assertTrue(taken.path("prolongedRequestAllowed").asBoolean());
        JsonNode request = taken.path("prescriptionRequest");
        assertEquals("1055012345", request.path("prescriptionNumber").asText());
        assertEquals("Ibuprofen", request.path("drugIngredient").path("name").asText());
        assertEquals("1 tablet twice a day", request.path("dosageFrequency").asText());
        assertEquals(PrescriptionRequestIntervalOption.UP_TO_14_DAYS.name(), request.path("prescriptionUsage").asText());
        assertEquals(PrescriptionRequestEffectOption.INEFFECTIVE.name(), request.path("prescriptionEffect").asText());
        assertEquals(PrescriptionRequestExpiryOption.MONTHS_3.name(), request.path("prescriptionExpiry").asText());
        assertEquals(PrescriptionRequestReasonOption.FINISHED.name(), request.path("prescriptionRequestReason").asText());
        assertEquals("Back pain after work", request.path("problemDescription").asText());
        assertEquals("Mild heartburn", request.path("sideEffects").asText());
        // the booking Dr. Kask's acceptance made holds the consents Mari ticked (not audio recording)
        JsonNode ticked = backend.bookings().get(backend.bookings().size() - 1).path("consents");
        assertTrue(ticked.toString(), ticked.path("dataProcessingAccepted").asBoolean() && ticked.path("dataStorageTimeAccepted").asBoolean());
        // asBoolean(true) reads a missing field as true. So the check passes only when audio
        // recording is present and explicitly false.
        assertFalse(ticked.toString(), ticked.path("audioRecordingAccepted").asBoolean(true));

        // the waiting patient is taken on to the booking list, where the booking shows
        View bookings = Screens.waitFor(activity, BookingListFragment.class).requireView();
        // The booking row's title joins the prescription number, the product name and the
        // ingredient.
        List<String> booking = row(bookings, "1055012345, Ibuprofen 400 mg, Ibuprofen");
        assertTrue(booking.toString(), booking.contains("Kristjan Kask, D10001"));
        assertTrue(backend.requests().contains("POST /rest/booking/instant/request"));
        // No refund call means the wallet payment was kept even though the request waited past its
        // window.
        assertTrue(backend.requests().stream().noneMatch(r -> r.endsWith("/refund")));
    }

    @Test
    public void missingConsentsLeadThroughLocalConsentAndTheConsentServiceBackToTheList() throws Exception {
        BackendStandIn backend = Screens.freshBackend();
        // This user lacks both consents, so opening prescriptions first leads through the consent
        // screens.
        MainActivity activity = loggedInAs("peeter.paju@example.com");
        clickPrescriptionTile(activity);

        // CONSENT_NOT_GIVEN_TO_PRESCRIPTION_DATA: the app's own consent, both boxes required
        View local = Screens.waitFor(activity, XRoadLocalConsentsFragment.class).requireView();
        Screens.waitUntil(() -> local.findViewById(R.id.acceptButton).isShown());
        Screens.click(activity, R.id.dataSharingConsentCheckBox);
        Screens.click(activity, R.id.acceptButton);
        // The missing box gets an error with an empty message. getError is non-null, and its text
        // is "".
        assertEquals("", ((TextView) local.findViewById(R.id.dataProcessingConsentCheckBox)).getError().toString());
        Screens.click(activity, R.id.dataProcessingConsentCheckBox);
        Screens.click(activity, R.id.acceptButton);

        // XROAD_CONSENT_NOT_GIVEN_TO_PRESCRIPTION_DATA: the state consent service's page
        View service = Screens.waitFor(activity, XRoadConsentsServiceFragment.class).requireView();
        Screens.waitUntil(() -> service.findViewById(R.id.acceptButton).isShown());
        assertTrue(Screens.texts(service).toString(), Screens.texts(service).contains(
                "Your consents to share your prescription and health insurance data are missing or have to be renewed."));
        Screens.click(activity, R.id.acceptButton);
        WebView web = Screens.waitFor(activity, XRoadConsentsExternalWebViewFragment.class).requireView().findViewById(R.id.webView);
        String page = shadowOf(web).getLastLoadedUrl();
        // The web view loads the consent service's address carrying a token.
        assertTrue(page, page.startsWith("https://localhost/xroad-consent-service?token="));
        // The user follows the page's links; the web view hands each navigation to the app's client.
        String back = link(get(link(get(page), "give")), "back");
        assertEquals("https://health-app.example/app/#/prescription-list", back);
        // The client returning true means the app handles its own return address instead of
        // loading it, and moves on to the prescription list.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back));

        View list = Screens.waitFor(activity, BookingStepPrescriptionListFragment.class).requireView();
        assertTrue(rowsText(list, "Levothyroxine 50 mcg").contains("Renew"));
        // Finishing the service flow has the app record the consent update with the backend.
        assertTrue(backend.requests().toString(), backend.requests().contains("POST /rest/user/consent/general/update/xroad"));
    }

    @Test
    public void providerSearchesMedicationAndSharesItIntoTheChat() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = loggedInAs("dr.kask@example.com");
        activity.findViewById(R.id.chatHistoryFragment).performClick();
        View history = Screens.waitFor(activity, ChatHistoryFragment.class).requireView();
        Screens.rowContaining(history, "Much better, thank you!").findViewById(R.id.list_item_title).performClick();
        Screens.waitFor(activity, ChatDetailedViewFragment.class);
        Screens.click(activity, R.id.searchMedication);
        View search = Screens.waitFor(activity, MedicationSearchFragment.class).requireView();
        AutoCompleteTextView field = search.findViewById(R.id.medicationSearchAutoComplete);
        PharmacyMedicationSearchAdapter suggestions = (PharmacyMedicationSearchAdapter) field.getAdapter();

        field.setText("ibu");
        // Suggestions fill asynchronously from the search; "ibu" yields two products, the first
        // with amount 400 mg.
        Screens.waitUntil(() -> suggestions.getCount() == 2);
        assertEquals("400 mg", suggestions.getItem(0).getAmount());
        // a tap on the first suggestion row, as the drop-down delivers it
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Screens.rowContaining(search, "Ibuprofen 400 mg");
        // a search nothing matches empties the suggestions
        field.setText("aspirin");
        // A later search that empties the suggestions does not drop the medication already chosen;
        // the send below still shares it.
        Screens.waitUntil(() -> suggestions.getCount() == 0);
        Screens.click(activity, R.id.sendButton);

        View chat = Screens.waitFor(activity, ChatDetailedViewFragment.class).requireView();
        Screens.rowContaining(chat, "Recommended medication:\nIbuprofen 400 mg");
        // The share is posted for product 1001, the chosen suggestion.
        assertTrue(backend.requests().toString(), backend.requests().contains("POST /rest/medication/product/share/1001"));
    }

    // ---------------------------------------------------------------- helpers

    private static View openPrescriptions(MainActivity activity) {
        clickPrescriptionTile(activity);
        return Screens.waitFor(activity, BookingStepPrescriptionListFragment.class).requireView();
    }

    private static void clickPrescriptionTile(MainActivity activity) {
        // the tiles only toast "loading" until the settings are in and the prices shown
        TextView price = Screens.waitFor(activity, ServicesFragment.class).requireView().findViewById(R.id.service2Cost);
        // Until the prices show, the tiles only toast "loading". Waiting for non-empty price text
        // makes the click open the service.
        Screens.waitUntil(() -> price.isShown() && price.getText().length() > 0);
        Screens.click(activity, R.id.service2);
    }

    /** Ticks the option with that label on a wizard step and goes on. */
    private static void choose(MainActivity activity, Class<? extends androidx.fragment.app.Fragment> step, String label) {
        // Every child of the radio group is read as a TextView and compared by its exact text.
        ViewGroup group = Screens.waitFor(activity, step).requireView().findViewById(R.id.selectRadioGroup);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (label.equals(((TextView) group.getChildAt(i)).getText().toString())) {
                group.getChildAt(i).performClick();
            }
        }
        // Next is pressed even if no label matched, so a wrong label shows up as a later waitFor
        // failing.
        Screens.click(activity, R.id.nextButton);
    }

    /** Starts the app and logs in by e-mail (Latvia), up to the first screen after login. */
    private static MainActivity loggedInAs(String email) {
        MainActivity activity = Screens.launch();
        Screens.logIn(activity, email, "Test1234!");
        // Returns once the e-mail login screen is gone, whichever screen comes next.
        Screens.waitUntil(() -> !(Screens.current(activity) instanceof EmailLoginFragment));
        return activity;
    }

    /** The texts of the list row that shows that text, once it shows. */
    private static List<String> row(View screen, String text) {
        return Screens.texts(Screens.rowContaining(screen, text));
    }

    /** All texts of the screen's list, once a row shows that text. */
    private static String rowsText(View screen, String text) {
        Screens.rowContaining(screen, text);
        // Reading the whole list only after the wanted row shows keeps a half-loaded list from
        // being read.
        return Screens.texts(Screens.list(screen)).toString();
    }

    /** A provider on their own device: logs in, takes the prescription request waiting in their queue. */
    private static JsonNode takeRequestAs(String email) throws Exception {
        OkHttpClient http = new OkHttpClient();
        MediaType json = MediaType.get("application/json");
        String base = "https://www.healthportal.example";
        String cookie;
        try (okhttp3.Response login = http.newCall(new Request.Builder().url(base + "/publicrest/auth/login")
                .post(RequestBody.create(json, "{\"username\":\"" + email + "\",\"password\":\"Test1234!\"}")).build()).execute()) {
            // Only the first Set-Cookie segment, name=value, is kept; attributes such as path are
            // dropped. A missing header would throw here.
            cookie = login.header("Set-Cookie").split(";")[0];
        }
        // The pending queue for general practice is scanned, and only the first entry holding a
        // prescription request is accepted.
        for (JsonNode r : new ObjectMapper().readTree(get(base + "/rest/booking/instant/request/pending?subcategory=GENERAL_MEDICAL_PRACTICE", cookie))) {
            if (r.has("prescriptionRequest")) {
                // Acceptance posts the queue entry back unchanged, under the same session cookie.
                try (okhttp3.Response accept = http.newCall(new Request.Builder().url(base + "/rest/booking/instant/request/" + r.get("id") + "/accept")
                        .header("Cookie", cookie).post(RequestBody.create(json, r.toString())).build()).execute()) {
                    assertEquals(200, accept.code());
                }
                return r;
            }
        }
        // An empty queue, or one with no prescription request, fails the test here.
        throw new AssertionError("no prescription request in the queue");
    }

    /** A page of the external consent service, as the web view would load it. */
    private static String get(String url) throws Exception {
        // Consent service pages are fetched with an empty cookie, as a fresh web view would send.
        return get(url, "");
    }

    private static String get(String url, String cookie) throws Exception {
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).header("Cookie", cookie).build()).execute()) {
            // The URL is the assertion message, so a failed page load names the page.
            assertEquals(url, 200, response.code());
            // The body is read while the response is still open; try-with-resources closes it
            // after.
            return response.body().string();
        }
    }

    private static String link(String html, String id) {
        // The link must be written with id directly before href, both in double quotes. For
        // id="back" href="/x", group 1 is /x.
        Matcher m = Pattern.compile("id=\"" + id + "\" href=\"([^\"]+)\"").matcher(html);
        // The page itself is the message, so a missing link shows what was loaded.
        assertTrue(html, m.find());
        return m.group(1);
    }
}
