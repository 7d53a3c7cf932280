/*
 * Drives the symptom checker from its services button through consents, patient choice, risk
 * factors, symptom search, body map, question rounds and results. The helpers share one pattern:
 * wait for a step fragment, wait for its content to be filled asynchronously, act, then tap Next.
 * answer and row act on RecyclerView rows, which must be scrolled into view and bound before they
 * can be clicked. The tests cover a self-check that ends in a consultation, and a check for a
 * child with an empty search and a reverted question. They also check that a third party still
 * needs a birth date after a self choice.
 */
package ee.valmero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ee.valmero.R;
import ee.valmero.ui.booking.ondemand.BookingStepProblemDescriptionFragment;
import ee.valmero.ui.symptom.checker.SymptomCheckerStep2Fragment;
import ee.valmero.ui.symptom.checker.SymptomCheckerStep3Fragment;
import ee.valmero.ui.symptom.checker.SymptomCheckerStep4Fragment;
import ee.valmero.ui.symptom.checker.SymptomCheckerStep5Fragment;
import ee.valmero.ui.symptom.checker.SymptomCheckerStep6Fragment;
import ee.valmero.ui.symptom.checker.SymptomCheckerStep7Fragment;

import java.util.Calendar;

import standin.backend.BackendStandIn;

/** The symptom checker from the services tile, against the stand-in's reasoning over its seed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SymptomCheckerTest {

    /**
     * Child indexes in an answer row's radio group: 0 is the yes option and 1 is the no option.
     */
    private static final int YES = 0;
    private static final int NO = 1;

    @Test
    public void selfCheckFromIntroToTriageAndConditions() {
        Screens.freshBackend();
        MainActivity activity = startChecker();

        Screens.waitFor(activity, SymptomCheckerStep2Fragment.class);
        Screens.click(activity, R.id.nextButton); // "me" (Mari has a personal code)

        View risks = Screens.waitFor(activity, SymptomCheckerStep3Fragment.class).requireView();
        Screens.waitUntil(() -> Screens.texts(risks).contains("I was injured recently"));
        assertTrue(Screens.texts(risks).contains("I smoke cigarettes"));
        // For an adult there are three risk factor rows, each answered no; answer then taps Next
        // on the list's last row.
        answer(risks, R.id.riskFactors, NO, NO, NO);

        pickSymptom(activity, "cou", "Cough");
        pickRegion(activity, "p_15");

        View questions = Screens.waitFor(activity, SymptomCheckerStep6Fragment.class).requireView();
        Screens.waitUntil(() -> Screens.texts(questions).contains("Do you have a runny nose?"));
        // Questions come one round at a time, each replacing the last, so the test waits for each
        // question's text before answering it.
        answer(questions, R.id.questions, YES);
        Screens.waitUntil(() -> Screens.texts(questions).contains("Do you have a sore throat?"));
        answer(questions, R.id.questions, YES);

        View results = Screens.waitFor(activity, SymptomCheckerStep7Fragment.class).requireView();
        Screens.waitUntil(() -> Screens.texts(results).contains("Consultation recommended"));
        assertTrue(Screens.texts(results).toString(), Screens.texts(results).contains("Common cold"));

        // on to a consultation with the check attached
        row(results, R.id.conditions, 0).findViewById(R.id.talkToDoctorButton).performClick();
        View description = Screens.waitFor(activity, BookingStepProblemDescriptionFragment.class).requireView();
        assertTrue(Screens.texts(description).contains(activity.getString(R.string.booking_problem_description_symptom_check)));
    }

    @Test
    public void checkForAnotherPersonWithNoMatchingSymptomAndGoingBackAQuestion() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = startChecker();

        // someone else: a boy of ten
        View person = Screens.waitFor(activity, SymptomCheckerStep2Fragment.class).requireView();
        // Chooses a third party and male, then opens the birthday field, which shows a date picker
        // dialog.
        person.findViewById(R.id.patientThirdParty).performClick();
        person.findViewById(R.id.genderMale).performClick();
        person.findViewById(R.id.birthdayEditText).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The year is computed from today, so the child is ten whenever the test runs. January 1
        // keeps this year's birthday already passed, so the age never rounds down to nine.
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) - 10, Calendar.JANUARY, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog closes after the positive button's click is handled, so the test waits before
        // tapping Next.
        Screens.waitUntil(() -> !picker.isShowing());
        Screens.click(activity, R.id.nextButton);

        // risk factors asked for his age: no smoking question
        View risks = Screens.waitFor(activity, SymptomCheckerStep3Fragment.class).requireView();
        Screens.waitUntil(() -> Screens.texts(risks).contains("I was injured recently"));
        // For this age only two risk factor rows appear, so two answers fill the list.
        assertFalse(Screens.texts(risks).contains("I smoke cigarettes"));
        answer(risks, R.id.riskFactors, NO, NO);

        // a symptom that does not fit him finds nothing, and Next asks for a selection
        View search = Screens.waitFor(activity, SymptomCheckerStep4Fragment.class).requireView();
        Screens.type(activity, R.id.symptomAutoComplete, "pelvic");
        // Waits for the search request itself, so the empty adapter is the answer to it rather
        // than a list not yet filled.
        Screens.waitUntil(() -> backend.requests().contains("GET /rest/im/symptom/search"));
        AutoCompleteTextView field = search.findViewById(R.id.symptomAutoComplete);
        assertEquals(0, field.getAdapter().getCount());
        // Next with no symptom picked stays on the search step and puts the selection-required
        // text in the message bar.
        Screens.click(activity, R.id.nextButton);
        assertEquals(activity.getString(R.string.selection_required),
                ((TextView) activity.findViewById(R.id.booking_process_message_bar)).getText().toString());
        assertTrue(Screens.current(activity) instanceof SymptomCheckerStep4Fragment);

        pickSymptom(activity, "fev", "Fever");
        pickRegion(activity, "p_21");

        // back from the second question round asks the first one again
        View questions = Screens.waitFor(activity, SymptomCheckerStep6Fragment.class).requireView();
        Screens.waitUntil(() -> Screens.texts(questions).contains("Do you have a headache?"));
        answer(questions, R.id.questions, YES);
        Screens.waitUntil(() -> Screens.texts(questions).contains("Do you feel sick to your stomach?"));
        // The back button on the second row returns to the previous round. The headache question
        // shows again, and the backend logs the revert request.
        row(questions, R.id.questions, 1).findViewById(R.id.backButton).performClick();
        Screens.waitUntil(() -> Screens.texts(questions).contains("Do you have a headache?"));
        assertTrue(backend.requests().contains("POST /rest/im/diagnosis/2/revert"));
    }

    @Test
    public void anotherPersonAfterGoingBackFromACheckForMeStillNeedsTheirBirthDate() {
        Screens.freshBackend();
        MainActivity activity = startChecker();

        Screens.waitFor(activity, SymptomCheckerStep2Fragment.class);
        Screens.click(activity, R.id.nextButton); // "me" sets Mari's own age
        View risks = Screens.waitFor(activity, SymptomCheckerStep3Fragment.class).requireView();
        Screens.waitUntil(() -> Screens.texts(risks).contains("I was injured recently"));
        RecyclerView list = risks.findViewById(R.id.riskFactors);
        // Back on the last risk factor row returns to the person step after the self choice has
        // already set the user's age.
        row(risks, R.id.riskFactors, list.getAdapter().getItemCount() - 1).findViewById(R.id.backButton).performClick();

        View person = Screens.waitFor(activity, SymptomCheckerStep2Fragment.class).requireView();
        person.findViewById(R.id.patientThirdParty).performClick();
        person.findViewById(R.id.genderMale).performClick();
        // No birth date is picked this time. Next must refuse with the age-mandatory message and
        // stay on step 2, so the earlier self age does not carry over to the third party.
        Screens.click(activity, R.id.nextButton);
        assertEquals(activity.getString(R.string.symptom_checker_step_2_third_party_age_mandatory),
                ((TextView) activity.findViewById(R.id.booking_process_message_bar)).getText().toString());
        assertTrue(Screens.current(activity) instanceof SymptomCheckerStep2Fragment);
    }

    /** Services tile → intro with its three consents ticked → Next. */
    private static MainActivity startChecker() {
        MainActivity activity = Screens.loggedInAsMari();
        View services = Screens.current(activity).requireView();
        Screens.waitUntil(() -> services.findViewById(R.id.symptomCheckerButton).isShown());
        Screens.click(activity, R.id.symptomCheckerButton);
        View intro = Screens.waitFor(activity, ee.valmero.ui.symptom.checker.SymptomCheckerStep1Fragment.class).requireView();
        // performClick toggles each checkbox as a tap would, so the intro's listeners see the
        // consents given before Next.
        for (int id : new int[]{R.id.termsOfServiceConsent, R.id.emergencyConsent, R.id.dataSharingConsent}) {
            intro.findViewById(id).performClick();
        }
        Screens.click(activity, R.id.nextButton);
        return activity;
    }

    /** Types into the symptom search, takes the first suggestion as a tap on it does, then Next. */
    private static void pickSymptom(MainActivity activity, String typed, String expected) {
        View step = Screens.waitFor(activity, SymptomCheckerStep4Fragment.class).requireView();
        AutoCompleteTextView field = step.findViewById(R.id.symptomAutoComplete);
        // Setting the text starts the search, and the suggestions are awaited before one is taken.
        field.setText(typed);
        Screens.waitUntil(() -> field.getAdapter().getCount() > 0);
        // Calls the field's item click listener with position 0 and null parent and view, so only
        // the position describes the chosen suggestion.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The chosen symptom is added to the list below the field, and Next is tapped only after
        // it shows there.
        Screens.waitUntil(() -> Screens.texts(step.findViewById(R.id.symptomList)).contains(expected));
        Screens.click(activity, R.id.nextButton);
    }

    /**
     * The map page as the WebView would run it: the page finishes loading, then a region tap is
     * reported through the "Android" interface the fragment registered (map-callback.js), then Next.
     */
    private static void pickRegion(MainActivity activity, String regionId) {
        Fragment step = Screens.waitFor(activity, SymptomCheckerStep5Fragment.class);
        WebView map = step.requireView().findViewById(R.id.map);
        // No page is loaded in the test, so onPageFinished is called on the fragment's
        // WebViewClient by hand. The button container is shown after it. The region id, prefixed
        // with a plus sign, is then passed to the registered Android interface object.
        shadowOf(map).getWebViewClient().onPageFinished(map, "file:///android_asset/");
        Screens.waitUntil(() -> step.requireView().findViewById(R.id.buttonContainer).isShown());
        ((SymptomCheckerStep5Fragment.WebAppInterface) shadowOf(map).getJavascriptInterface("Android"))
                .updateRiskRegions("+" + regionId);
        Screens.click(activity, R.id.nextButton);
    }

    /** Picks the answer of each question row in turn, then taps the list's Next. */
    private static void answer(View screen, int listId, int... answers) {
        // answers[i] is the radio child index for row i. Rows past the given answers are left
        // untouched.
        for (int i = 0; i < answers.length; i++) {
            ViewGroup group = row(screen, listId, i).findViewById(R.id.answerRadioGroup);
            group.getChildAt(answers[i]).performClick();
        }
        RecyclerView list = screen.findViewById(listId);
        // Next sits on the list's last row, at position item count minus one, which may be a row
        // past the answered ones.
        row(screen, listId, list.getAdapter().getItemCount() - 1).findViewById(R.id.nextButton).performClick();
        Screens.waitUntil(() -> true);
    }

    private static View row(View screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        // RecyclerView binds only rows near the viewport, so the row is scrolled to and its holder
        // awaited before being read. A position outside the adapter never gets a holder, so the
        // wait fails.
        list.scrollToPosition(position);
        Screens.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
