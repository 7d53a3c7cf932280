package ee.valmero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ee.valmero.R;
import ee.valmero.TestSupport;
import standin.backend.BackendStandIn;

/** The chat jobs, each from the app's start through its screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private static final long MARI = 1001;
    private static final long DR_KASK = 1101;
    private static final long CHAT = 6001;

    @Test
    public void chatListShowsTheRecentChatWithDrKaskAndOpensIt() {
        Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        ChatHistoryFragment history = openChats(activity);
        View row = Screens.rowContaining(history.requireView(), "Much better, thank you!");
        // The row holding the seeded last post must also name the doctor.
        assertTrue(Screens.texts(row).toString(), Screens.texts(row).toString().contains("Kask"));

        row.findViewById(R.id.list_item_title).performClick();
        Screens.waitFor(activity, ChatDetailedViewFragment.class);
    }

    @Test
    public void conversationShowsThePostsSendsATextAndReceivesTheOtherPartysPostByPolling() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        Screens.rowContaining(openChats(activity).requireView(), "Much better, thank you!").findViewById(R.id.list_item_title).performClick();
        ChatDetailedViewFragment chat = Screens.waitFor(activity, ChatDetailedViewFragment.class);
        View view = chat.requireView();
        Screens.rowContaining(view, "Hello Mari, how are you feeling after the visit?");

        // A whitespace-only message is sent first. Exactly one update request afterwards shows
        // that only the later text was posted, and the row is found by its trimmed text.
        Screens.type(activity, R.id.message_text_content, "   ");
        Screens.click(activity, R.id.message_action_btn);
        Screens.type(activity, R.id.message_text_content, "  See you on Monday ");
        Screens.click(activity, R.id.message_action_btn);
        Screens.rowContaining(view, "See you on Monday");
        assertFalse(backend.requests().toString(), backend.requests().stream()
                .filter(r -> r.startsWith("POST /rest/chat/post/update/forUser/")).count() != 1);

        backend.postChatMessage(DR_KASK, MARI, "Good, Monday at ten.");
        Screens.rowContaining(view, "Good, Monday at ten.");
    }

    @Test
    public void typingReachesTheOtherPartyBothWaysAndAPostReadInTheChatIsKeptAsSeen() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        Screens.rowContaining(openChats(activity).requireView(), "Much better, thank you!").findViewById(R.id.list_item_title).performClick();
        View view = Screens.waitFor(activity, ChatDetailedViewFragment.class).requireView();

        // Two typed letters are enough for the app to report TYPING_START to the chat.
        Screens.type(activity, R.id.message_text_content, "Se");
        Screens.waitUntil(() -> sent(backend, MARI, "TYPING_START"));
        backend.postChatMessage(DR_KASK, MARI, "Good, Monday at ten.");
        backend.chatEvent(DR_KASK, CHAT, "TYPING_START");
        // Both the post and the typing event arrive by the poll, so this waits up to two spans.
        waitForPoll(() -> Screens.texts(view).contains("Good, Monday at ten.") && typingDotsShown(view));

        // Seeing the new post in the open chat makes the app send LAST_POST_SEEN_CHANGED, which is
        // waited for before leaving.
        Screens.waitUntil(() -> sent(backend, MARI, "LAST_POST_SEEN_CHANGED"));
        activity.getOnBackPressedDispatcher().onBackPressed();
        View row = Screens.rowContaining(Screens.waitFor(activity, ChatHistoryFragment.class).requireView(), "Good, Monday at ten.");
        // A NORMAL title typeface in the list shows that the chat is kept as read.
        assertEquals(Typeface.NORMAL, ((TextView) row.findViewById(R.id.list_item_title)).getTypeface().getStyle());
    }

    /** Posts and events of others come by the chat's poll every 15 s: waits through up to two spans of Screens.waitUntil. */
    private static void waitForPoll(TestSupport.Condition condition) {
        try {
            Screens.waitUntil(condition);
        } catch (AssertionError oneSpan) {
            Screens.waitUntil(condition);
        }
    }

    private static boolean sent(BackendStandIn backend, long userId, String type) {
        // Matches on the event's eventType and the nested user id. A missing field reads as empty
        // text or 0 through path(), so it never matches a real id.
        return backend.chatEvents(CHAT).stream().anyMatch(e -> type.equals(e.path("eventType").asText()) && e.path("user").path("id").asLong() == userId);
    }

    private static boolean typingDotsShown(View screen) {
        RecyclerView list = Screens.list(screen);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only attached rows are checked, so a dots view scrolled off screen is not found.
            View dots = list.getChildAt(i).findViewById(R.id.typing_dots);
            if (dots != null && dots.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    static ChatHistoryFragment openChats(MainActivity activity) {
        activity.findViewById(R.id.chatHistoryFragment).performClick();
        return Screens.waitFor(activity, ChatHistoryFragment.class);
    }
}
