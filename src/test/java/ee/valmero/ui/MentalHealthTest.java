/*
 * Exercises the mental-health services from login. Most tests go through hub to the service picker
 * on the services dashboard and follow one service: a consultant chat, the AI counsellor, the
 * mental profile questionnaires, digital resources and audiobooks, or the meditation add-on. Where
 * a test needs particular backend or media state, it sets that first: on-demand hours placed
 * outside the current hour, or ShadowMediaPlayer media for an audiobook chapter. Screens are
 * checked by their visible texts and by the backend's request log, mostly after a wait, because
 * each screen loads its data asynchronously. Three helpers open the hub, open the first audiobook,
 * and pick an answer on a questionnaire question.
 */
package ee.valmero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.R;
import ee.valmero.ui.booking.BookingPaymentTest;
import ee.valmero.ui.booking.BookingServiceUnavailableFragment;
import ee.valmero.ui.booking.scheduled.BookingStepSelectCategoryFragment;
import ee.valmero.ui.booking.scheduled.BookingStepSelectServiceProviderFragment;
import ee.valmero.ui.booking.scheduled.BookingStepSelectTimeFragment;
import ee.valmero.ui.digital.resource.DigitalResourcesFragment;
import ee.valmero.ui.meditation.MeditationAddOnStatusFragment;
import ee.valmero.ui.mental.profile.MyMentalProfileCorporateLimitationFragment;
import ee.valmero.ui.mental.profile.MyMentalProfileOverviewFragment;
import ee.valmero.ui.mental.profile.MyMentalProfileQuestionnaireAnsweringFragment;
import ee.valmero.ui.mental.profile.MyMentalProfileQuestionnaireIntroFragment;
import ee.valmero.ui.mental.profile.MyMentalProfileSectionPickerFragment;
import ee.valmero.ui.mental.profile.MyMentalProfileTutorialFragment;
import standin.backend.BackendStandIn;

import java.io.IOException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.stream.Collectors;

/** The mental-health jobs, each from the app's start through the hub on the services dashboard. */
@RunWith(RobolectricTestRunner.class)
public class MentalHealthTest {

    /**
     * The audio source loaded by the player opened from the first audiobook row. Tests register
     * its duration or a load error with ShadowMediaPlayer before the player opens.
     */
    private static final String CALM_MIND_2 = "https://www.healthportal.example/publicrest/digital/resource/file/calm-mind-2-en.mp3";

    @Test
    public void describedProblemReachesTheConsultantsChat() {
        BackendStandIn backend = Screens.freshBackend();
        // hub returns the same activity once the service picker is showing.
        MainActivity activity = hub(Screens.loggedInAsMari());

        Screens.click(activity, R.id.mentalServiceConsultant);
        View describe = Screens.waitFor(activity, DescribeMentalProblemFragment.class).requireView();
        // Tags and languages load separately, so both are awaited before any tag is tapped.
        Screens.waitUntil(() -> Screens.texts(describe).contains("Anxiety") && describe.findViewById(R.id.languages).isShown());
        assertTrue(Screens.texts(describe).toString(), Screens.texts(describe).contains("What is troubling you?"));
        ViewGroup tags = describe.findViewById(R.id.tagFlowLayout);
        // The first two tags are picked, and the next screen lists them by name.
        tags.getChildAt(0).performClick();
        tags.getChildAt(1).performClick();
        Screens.click(activity, R.id.nextButton);

        View intermediate = Screens.waitFor(activity, MentalProblemIntermediateFragment.class).requireView();
        // The consultant's name arrives with the screen's data inside a longer line, so the texts
        // are joined before searching.
        Screens.waitUntil(() -> String.join(" ", Screens.texts(intermediate)).contains("Eva Ehala"));
        assertTrue(Screens.texts(intermediate).toString(), Screens.texts(intermediate).containsAll(List.of("Sleeping problems", "Anxiety")));
        Screens.click(activity, R.id.startCommunicationButton);

        View chat = Screens.waitFor(activity, ChatDetailedViewFragment.class).requireView();
        // The first chat message is built from the chosen language followed by the picked tags.
        Screens.waitUntil(() -> Screens.texts(chat).contains("Preferred language: English. Sleeping problems, Anxiety. "));
        // Opening the chat counts a vote for the language and submits questionnaire 501 in en_GB.
        assertTrue(backend.requests().toString(), backend.requests().contains("POST /publicrest/language-rating/en/increment"));
        assertTrue(backend.requests().toString(), backend.requests().contains("POST /publicrest/questionnaire/submit/501/en_GB"));
    }

    @Test
    public void firstPsychologyBookingOutOfConciergeHoursAsksForTheProblemFirst() {
        BackendStandIn backend = Screens.freshBackend();
        // The service hours are set to begin two hours after the current UTC hour. For example, at
        // 10 they run from 12 to 13; at 23, the % 24 makes them 1 to 2. Either way the current
        // hour falls outside them.
        int hour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        backend.setOnDemandHours("MENTAL_CHECK", (hour + 2) % 24, (hour + 3) % 24, 0, 0, false);
        MainActivity activity = Screens.loggedInAs("helen.haab@example.com", "Test1234!");
        // toTimeStep walks the booking toward the time step for this category and code, but a
        // first psychology booking out of hours stops at the problem description first.
        BookingPaymentTest.toTimeStep(activity, "Psychology", "P20002");

        View describe = Screens.waitFor(activity, DescribeMentalProblemFragment.class).requireView();
        Screens.waitUntil(() -> Screens.texts(describe).contains("Anxiety") && describe.findViewById(R.id.languages).isShown());
        assertTrue(Screens.texts(describe).toString(), Screens.texts(describe).contains("Welcome! What would you like to talk about?"));
        ((ViewGroup) describe.findViewById(R.id.tagFlowLayout)).getChildAt(1).performClick();
        // Only the second tag was picked above, and the next screen shows it as Anxiety.
        Screens.click(activity, R.id.nextButton);

        View intermediate = Screens.waitFor(activity, MentalProblemIntermediateFragment.class).requireView();
        // The reply text addresses the user by name and says that the consultant answers during
        // working hours.
        Screens.waitUntil(() -> Screens.texts(intermediate).contains("Thank you, Helen. Eva Ehala will reply during working hours."));
        assertTrue(Screens.texts(intermediate).toString(), Screens.texts(intermediate).containsAll(List.of("Anxiety", "Book a time")));
        // Here the button leads on to the time step, and the out-of-hours request is posted.
        Screens.click(activity, R.id.startCommunicationButton);
        Screens.waitFor(activity, BookingStepSelectTimeFragment.class);
        assertTrue(backend.requests().toString(), backend.requests().contains("POST /rest/booking/mental/health/concierge/out/of/hours"));
    }

    @Test
    public void closedConsultantServiceShowsWhenItIsOpen() {
        BackendStandIn backend = Screens.freshBackend();
        int hour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // The same hours as above, so the consultant service is closed now.
        backend.setOnDemandHours("MENTAL_CHECK", (hour + 2) % 24, (hour + 3) % 24, 0, 0, false);
        MainActivity activity = hub(Screens.loggedInAsMari());

        Screens.click(activity, R.id.mentalServiceConsultant);
        View closed = Screens.waitFor(activity, BookingServiceUnavailableFragment.class).requireView();
        assertTrue(Screens.texts(closed).toString(), String.join(" ", Screens.texts(closed)).contains("The service is available from"));
        // A closed service never fetches the questionnaire.
        assertFalse(backend.requests().toString(), backend.requests().contains("GET /publicrest/questionnaire"));
    }

    @Test
    public void chatBotProviderOpensTheBotsChat() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        // tapUntil returns the category step opened by the service3 tile.
        View categories = Screens.tapUntil(activity, R.id.service3, BookingStepSelectCategoryFragment.class).requireView();
        BookingPaymentTest.waitRow(categories, R.id.categories, "Psychology").findViewById(R.id.nextButton).performClick();
        View providers = Screens.waitFor(activity, BookingStepSelectServiceProviderFragment.class).requireView();
        RecyclerView list = providers.findViewById(R.id.serviceProviders);
        // All three providers must be loaded; the chat-bot row is the third.
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // RecyclerView binds only the rows in view, so the third row is scrolled into view before
        // it is looked up.
        list.scrollToPosition(2);
        // the chat-bot row's next button starts the bot's chat instead of the time step
        BookingPaymentTest.waitRow(providers, R.id.serviceProviders, "AI Counsellor").findViewById(R.id.nextButton).performClick();
        View chat = Screens.waitFor(activity, ChatDetailedViewFragment.class).requireView();
        Screens.waitUntil(() -> Screens.texts(chat).contains("Hello, I am the AI counsellor. What is on your mind today?"));
        assertTrue(backend.requests().toString(), backend.requests().contains("POST /rest/chat/bot/1301/start"));
    }

    @Test
    public void aiCounsellorChatOpensWithTheCounsellorsGreeting() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = hub(Screens.loggedInAsMari());

        // The counsellor tile starts its own chat directly, without going through the provider
        // list.
        Screens.click(activity, R.id.mentalServiceAiCounsellor);
        View chat = Screens.waitFor(activity, ChatDetailedViewFragment.class).requireView();
        Screens.waitUntil(() -> Screens.texts(chat).contains("Hello, I am the AI counsellor. What is on your mind today?"));
        assertTrue(backend.requests().toString(), backend.requests().contains("POST /rest/chat/ai/counsellor/start"));
    }

    @Test
    public void myMentalProfileSectionAnsweredGivesResultsAndRecommendationsFromTheAnswers() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = hub(Screens.loggedInAsMari());

        Screens.click(activity, R.id.mentalServiceMyProfile);
        View tutorial = Screens.waitFor(activity, MyMentalProfileTutorialFragment.class).requireView();
        // The tutorial's first page text shows at once. Two next taps reach its last page, and a
        // third leaves it.
        assertTrue(Screens.texts(tutorial).contains("Answer short questionnaires about how you feel."));
        Screens.click(activity, R.id.nextButton);
        Screens.click(activity, R.id.nextButton);
        assertTrue(Screens.texts(tutorial).contains("Get recommendations and find the right help."));
        Screens.click(activity, R.id.nextButton);

        View overview = Screens.waitFor(activity, MyMentalProfileOverviewFragment.class).requireView();
        // Completing the tutorial is posted. With no answers yet, the overview shows the updating
        // warning instead of the feedback button.
        Screens.waitUntil(() -> backend.requests().contains("POST /rest/my/mental/profile/tutorial/completed")
                && overview.findViewById(R.id.updatingWarning).isShown());
        assertFalse(overview.findViewById(R.id.viewProfileFeedback).isShown());
        // no recommendations yet: the screen asks for answers
        Screens.click(activity, R.id.aiRecommendation);
        View none = Screens.waitFor(activity, QuestionnaireAiRecommendationsFragment.class).requireView();
        Screens.waitUntil(() -> String.join(" ", Screens.texts(none)).contains("Answer a few questions"));
        Screens.click(activity, R.id.backButton);

        Screens.waitFor(activity, MyMentalProfileOverviewFragment.class);
        Screens.click(activity, R.id.startAnswering);
        View picker = Screens.waitFor(activity, MyMentalProfileSectionPickerFragment.class).requireView();
        assertTrue(Screens.texts(picker).toString(), Screens.texts(picker).contains("Stress and resilience"));
        // section1 is the stress and resilience section, as its intro text confirms.
        Screens.click(activity, R.id.section1);
        View intro = Screens.waitFor(activity, MyMentalProfileQuestionnaireIntroFragment.class).requireView();
        assertTrue(Screens.texts(intro).toString(), Screens.texts(intro).contains("How you cope with pressure."));
        Screens.click(activity, R.id.nextButton);

        View answering = Screens.waitFor(activity, MyMentalProfileQuestionnaireAnsweringFragment.class).requireView();
        Screens.waitUntil(() -> Screens.texts(answering).contains("How often do you feel overwhelmed?"));
        // a required question left unanswered: the screen asks for a choice and stays
        Screens.click(activity, R.id.nextButton);
        assertEquals("Please make a selection.", ShadowToast.getTextOfLatestToast());
        // The counter still shows the first of two questions, so the screen did not advance.
        assertTrue(Screens.texts(answering).toString(), Screens.texts(answering).contains("Stress and resilience (1/2)"));
        choose(answering, "Often");
        Screens.click(activity, R.id.nextButton);
        assertTrue(Screens.texts(answering).toString(), Screens.texts(answering).contains("How well do you recover after a hard day?"));
        choose(answering, "Slowly");
        Screens.click(activity, R.id.nextButton);

        // Answering the last question submits questionnaire 601 and returns to a reloaded
        // overview, where feedback is shown and the warning is gone.
        View reloaded = Screens.waitFor(activity, MyMentalProfileOverviewFragment.class).requireView();
        Screens.waitUntil(() -> reloaded.findViewById(R.id.viewProfileFeedback).isShown());
        assertFalse(reloaded.findViewById(R.id.updatingWarning).isShown());
        assertTrue(backend.requests().toString(), backend.requests().contains("POST /publicrest/questionnaire/submit/601/en_GB"));
        Screens.click(activity, R.id.viewProfileFeedback);
        View completed = Screens.waitFor(activity, MyMentalProfileSectionPickerFragment.class).requireView();
        // Once its answers are in, the picker hides section2.
        assertFalse(completed.findViewById(R.id.section2).isShown());
        Screens.click(activity, R.id.section1);
        View results = Screens.waitFor(activity, QuestionnaireResultsFragment.class).requireView();
        Screens.waitUntil(() -> Screens.texts(results).contains("Stress weighs on you: short daily breaks would help."));

        // Two back presses leave the results and the picker, returning to the overview.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Screens.waitFor(activity, MyMentalProfileSectionPickerFragment.class);
        activity.getOnBackPressedDispatcher().onBackPressed();
        View back = Screens.waitFor(activity, MyMentalProfileOverviewFragment.class).requireView();
        // The button's listener is only set after the overview loads, so clicking earlier would do
        // nothing.
        Screens.waitUntil(() -> back.findViewById(R.id.aiRecommendation).hasOnClickListeners());
        Screens.click(activity, R.id.aiRecommendation);
        View advice = Screens.waitFor(activity, QuestionnaireAiRecommendationsFragment.class).requireView();
        // The recommendations now list each section's title in front of its advice.
        Screens.waitUntil(() -> Screens.texts(advice).contains("Stress and resilience: Stress weighs on you: short daily breaks would help."));

        // the section's badge leads to the resources recommended for its evaluation
        activity.getOnBackPressedDispatcher().onBackPressed();
        View badges = Screens.waitFor(activity, MyMentalProfileOverviewFragment.class).requireView();
        // Badges also become clickable only after loading. badge1 and then badgeRecommendations
        // lead to the resources list.
        Screens.waitUntil(() -> badges.findViewById(R.id.badge1).hasOnClickListeners());
        Screens.click(activity, R.id.badge1);
        Screens.click(activity, R.id.badgeRecommendations);
        View recommended = Screens.waitFor(activity, DigitalResourcesFragment.class).requireView();
        Screens.waitUntil(() -> Screens.texts(recommended).contains("Calm mind"));
        // That list comes from the recommendations of evaluation 6011.
        assertTrue(backend.requests().toString(), backend.requests().contains("GET /rest/questionnaire/evaluation/6011/recommendations/list"));
    }

    @Test
    public void coachingTopicsOpenTheTopicsOfAGroup() {
        Screens.freshBackend();
        MainActivity activity = hub(Screens.loggedInAsMari());

        Screens.click(activity, R.id.coachingTopics);
        // The same DigitalResourcesFragment lists the coaching groups.
        DigitalResourcesFragment groups = Screens.waitFor(activity, DigitalResourcesFragment.class);
        Screens.waitUntil(() -> Screens.texts(groups.requireView()).contains("Work and career"));
        ((ViewGroup) groups.requireView().findViewById(R.id.digitalResources)).getChildAt(0).performClick();
        // The topics screen is not matched by class here, so the wait accepts any other fragment
        // once it is resumed.
        Screens.waitUntil(() -> Screens.current(activity) != groups && Screens.current(activity).isResumed());
        View topics = Screens.current(activity).requireView();
        Screens.waitUntil(() -> Screens.texts(topics).contains("Burnout"));
    }

    @Test
    public void audiobookChapterPlaysAndItsListeningIsSent() {
        BackendStandIn backend = Screens.freshBackend();
        // A duration of 250 000 ms lets the player prepare; 250 s is what the hint below shows as
        // 4:10.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                "https://www.healthportal.example/publicrest/digital/resource/file/calm-mind-2-en.mp3"),
                new ShadowMediaPlayer.MediaInfo(250_000, 0));
        MainActivity activity = hub(Screens.loggedInAsMari());

        Screens.click(activity, R.id.audiobooks);
        View resources = Screens.waitFor(activity, DigitalResourcesFragment.class).requireView();
        Screens.waitUntil(() -> Screens.texts(resources).contains("Calm mind"));
        // The list mixes several resources, not only audiobooks.
        assertTrue(Screens.texts(resources).toString(), Screens.texts(resources).containsAll(List.of("Sleep better", "Breathing app")));
        View row = ((ViewGroup) resources.findViewById(R.id.digitalResources)).getChildAt(0);
        // The first row's play icon opens its chapter in the player.
        row.findViewById(R.id.iconPlay2).performClick();

        View player = Screens.waitFor(activity, AudiobookPlayerFragment.class).requireView();
        assertEquals("Letting go", ((TextView) player.findViewById(R.id.audiobookTitle)).getText().toString());
        // Before playing, the hint shows elapsed time over total: 0:00, and 250 000 ms as 4:10.
        assertEquals("0:00 / 4:10", ((TextView) player.findViewById(R.id.seekBarHint)).getText().toString());
        Screens.waitUntil(() -> backend.requests().contains("POST /rest/digital/resource/event"));
    }

    @Test
    public void anAudiobookChapterThatCannotBeLoadedSaysSoAndShowsPlayAgain() {
        Screens.freshBackend();
        // ShadowMediaPlayer throws this IOException when the player sets this source, so the
        // chapter cannot load.
        ShadowMediaPlayer.addException(DataSource.toDataSource(CALM_MIND_2), new IOException("unreachable"));
        View player = openFirstAudiobook(hub(Screens.loggedInAsMari()));

        Screens.waitUntil(() -> "The audiobook cannot be played.".equals(ShadowToast.getTextOfLatestToast()));
        // The toggle icon is back on the play drawable, identified by the resource it was created
        // from.
        assertEquals(R.drawable.icon_play, shadowOf(((ImageView) player.findViewById(R.id.togglePlayIcon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anAudiobookPlayerRestoredWithoutItsChapterGoesBack() {
        Screens.freshBackend();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CALM_MIND_2), new ShadowMediaPlayer.MediaInfo(250_000, 0));
        MainActivity activity = hub(Screens.loggedInAsMari());
        openFirstAudiobook(activity);

        // the process was ended in the background: the chapter picked is gone, the screens come back
        ((ApplicationEntryPoint) activity.getApplication()).digitalResourceController.setSelectedAudioBook(null);
        Screens.waitFor(Screens.recreate(), DigitalResourcesFragment.class);
    }

    @Test
    public void meditationAddOnActivatesAndDeactivates() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = hub(Screens.loggedInAs("helen.haab@example.com", "Test1234!"));

        Screens.click(activity, R.id.meditationDiscount);
        View status = Screens.waitFor(activity, MeditationAddOnStatusFragment.class).requireView();
        Screens.waitUntil(() -> Screens.texts(status).contains("Meditation is not activated for helen.haab@example.com yet."));
        // The same action button first activates and then deactivates, and its label switches
        // between Deactivate and Activate.
        Screens.click(activity, R.id.addOnActionButton);
        Screens.waitUntil(() -> status.findViewById(R.id.successInfo).isShown());
        assertTrue(Screens.texts(status).toString(), Screens.texts(status).containsAll(List.of("Meditation is active for helen.haab@example.com.", "Deactivate")));
        Screens.click(activity, R.id.addOnActionButton);
        Screens.waitUntil(() -> status.findViewById(R.id.statusInfo).isShown());
        assertTrue(Screens.texts(status).toString(), Screens.texts(status).contains("Activate"));
        // Filtered to the add-on's requests, the log holds exactly the status fetch, one
        // activation and one deactivation, in that order.
        assertEquals(List.of("GET /rest/synctuition/status", "POST /rest/synctuition/activate", "POST /rest/synctuition/deactivate"),
                backend.requests().stream().filter(r -> r.contains("synctuition")).collect(Collectors.toList()));
    }

    @Test
    public void withoutAnEmployerMeditationAsksToRecommendItToTheEmployer() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = hub(Screens.loggedInAsMari());

        Screens.click(activity, R.id.meditationDiscount);
        // This account is sent to the corporate limitation screen instead of the add-on status.
        Screens.waitFor(activity, MyMentalProfileCorporateLimitationFragment.class);
        // A text that is not an email address is refused before any request and leaves the
        // fix-errors toast.
        Screens.type(activity, R.id.employerEmail, "hr at acme");
        Screens.click(activity, R.id.submitButton);
        assertEquals("Please fix the errors first.", ShadowToast.getTextOfLatestToast());
        Screens.type(activity, R.id.employerEmail, "hr@acme.example.com");
        Screens.click(activity, R.id.submitButton);

        Screens.waitFor(activity, PickMentalServiceFragment.class);
        // The employer's address becomes part of the request path.
        assertTrue(backend.requests().toString(), backend.requests().contains("POST /rest/recommend/to/employer/request/hr@acme.example.com"));
    }

    /** The first audiobook of the hub's audiobook list, opened in the player. */
    private static View openFirstAudiobook(MainActivity activity) {
        Screens.click(activity, R.id.audiobooks);
        View resources = Screens.waitFor(activity, DigitalResourcesFragment.class).requireView();
        // The rows exist only after the list loads, so the first row is looked up only after this
        // wait.
        Screens.waitUntil(() -> Screens.texts(resources).contains("Calm mind"));
        ((ViewGroup) resources.findViewById(R.id.digitalResources)).getChildAt(0).findViewById(R.id.iconPlay2).performClick();
        return Screens.waitFor(activity, AudiobookPlayerFragment.class).requireView();
    }

    /** The services dashboard's mental-health tile, opened. */
    private static MainActivity hub(MainActivity activity) {
        View services = Screens.waitFor(activity, ServicesFragment.class).requireView();
        // The tile is awaited both visible and with a listener, since a tap before its listener is
        // set would do nothing.
        Screens.waitUntil(() -> services.findViewById(R.id.service5).isShown() && services.findViewById(R.id.service5).hasOnClickListeners());
        Screens.click(activity, R.id.service5);
        Screens.waitFor(activity, PickMentalServiceFragment.class);
        return activity;
    }

    /** Taps the answer with that text on the current question. */
    private static void choose(View answering, String answer) {
        RadioGroup group = answering.findViewById(R.id.selectRadioGroup);
        // Matches a radio button's text exactly; with no match the test fails and names the
        // missing answer.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (answer.equals(((TextView) group.getChildAt(i)).getText().toString())) {
                group.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no answer " + answer);
    }
}
