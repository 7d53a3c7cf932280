package ee.valmero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ee.valmero.R;
import standin.backend.BackendStandIn;

/** The mental-health jobs, each from the app's start through the hub on the services dashboard. */
@RunWith(RobolectricTestRunner.class)
public class MentalHealthTest {

    @Test
    public void describedProblemReachesTheConsultantsChat() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = hub(Screens.loggedInAsMari());

        Screens.click(activity, R.id.mentalServiceConsultant);
        View describe = Screens.waitFor(activity, DescribeMentalProblemFragment.class).requireView();
        Screens.waitUntil(() -> Screens.texts(describe).contains("Anxiety") && describe.findViewById(R.id.languages).isShown());
        assertTrue(Screens.texts(describe).toString(), Screens.texts(describe).contains("What is troubling you?"));
        ViewGroup tags = describe.findViewById(R.id.tagFlowLayout);
        tags.getChildAt(0).performClick();
        tags.getChildAt(1).performClick();
        Screens.click(activity, R.id.nextButton);

        View intermediate = Screens.waitFor(activity, MentalProblemIntermediateFragment.class).requireView();
        Screens.waitUntil(() -> intermediate.findViewById(R.id.startCommunicationButton).isShown());
        assertTrue(Screens.texts(intermediate).toString(), Screens.texts(intermediate).contains("Anxiety"));
        assertTrue(Screens.texts(intermediate).toString(), String.join(" ", Screens.texts(intermediate)).contains("Eva Ehala"));
        Screens.click(activity, R.id.startCommunicationButton);

        View chat = Screens.waitFor(activity, ChatDetailedViewFragment.class).requireView();
        Screens.waitUntil(() -> Screens.texts(chat).contains("Preferred language: English. Sleeping problems, Anxiety. "));
        assertTrue(backend.requests().toString(), backend.requests().contains("POST /publicrest/language-rating/en/increment"));
        assertTrue(backend.requests().toString(), backend.requests().contains("POST /publicrest/questionnaire/submit/501/en_GB"));
    }

    /** The services dashboard's mental-health tile, opened. */
    private static MainActivity hub(MainActivity activity) {
        View services = Screens.waitFor(activity, ServicesFragment.class).requireView();
        Screens.waitUntil(() -> services.findViewById(R.id.service5).isShown());
        Screens.click(activity, R.id.service5);
        Screens.waitFor(activity, PickMentalServiceFragment.class);
        return activity;
    }
}
