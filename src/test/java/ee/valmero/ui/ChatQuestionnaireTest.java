/*
 * Opens a questionnaire from a chat row, answers it through its form, and checks the validation
 * toast, the results screen and the single submit request. choose and clickNext work on the form's
 * RecyclerView rows found by their text. clickNext scrolls to the end first because the Next row
 * is the last item.
 */
package ee.valmero.ui;

import static ee.valmero.ui.ChatAttachmentTest.openChatWithDrKask;
import static ee.valmero.ui.Screens.rowContaining;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ee.valmero.R;
import standin.backend.BackendStandIn;

/** A questionnaire Dr Kask sent in the chat: answered in the app, its results computed from the answers. */
@RunWith(RobolectricTestRunner.class)
public class ChatQuestionnaireTest {

    @Test
    public void theQuestionnaireInTheChatIsAnsweredAndItsResultsShow() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        View chat = openChatWithDrKask(activity);
        rowContaining(chat, "PHQ-2").findViewById(R.id.questionnaire_open_btn).performClick();
        View form = Screens.waitFor(activity, QuestionnaireAnsweringFragment.class).requireView();
        rowContaining(form, "Little interest or pleasure in doing things?");
        assertTrue(Screens.texts(form).toString(), Screens.texts(form).contains("Mood check (PHQ-2)"));

        // Next with a question unanswered: nothing is sent
        choose(form, "Little interest or pleasure in doing things?", "More than half the days");
        clickNext(form);
        // The toast text is compared with the app's selection_required string, so the check
        // follows that string's translation.
        assertEquals(activity.getString(R.string.selection_required), ShadowToast.getTextOfLatestToast());

        // With the second question answered too, Next can move on to the results.
        choose(form, "Feeling down, depressed or hopeless?", "Several days");
        clickNext(form);
        View results = Screens.waitFor(activity, QuestionnaireResultsFragment.class).requireView();
        // The score of 3 of 6 is computed from the two answers chosen above.
        rowContaining(results, "Raised: a follow-up talk is advised (score 3 of 6)");
        assertEquals(1, backend.requests().stream()
                .filter(r -> r.matches("POST /publicrest/questionnaire/submit/7001/\\w+")).count());
    }

    /** Scrolls the form to its end and taps Next. */
    private static void clickNext(View form) {
        RecyclerView list = form.findViewById(R.id.questions);
        // The Next row is the last adapter item and may not be attached until scrolled to.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        rowContaining(form, "Next").findViewById(R.id.nextButton).performClick();
    }

    /** Taps the answer's radio button in the question's row. */
    private static void choose(View form, String question, String answer) {
        ViewGroup group = rowContaining(form, question).findViewById(R.id.selectRadioGroup);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            // contentEquals compares the button's CharSequence text as it is. Every matching
            // button is clicked; if none matches, the question stays unanswered.
            if (answer.contentEquals(button.getText())) {
                button.performClick();
            }
        }
    }
}
