/*
 * Opens a chat with no posts from a booking's chat button. Once the other party's name shows,
 * every attached row must be empty. It then sends the first post and checks that it reached the
 * backend once.
 */
package ee.valmero.ui;

import static ee.valmero.ui.Screens.rowContaining;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ee.valmero.R;
import standin.backend.BackendStandIn;

/** A chat with no posts yet: opened from a confirmed booking with Dr Ehala, then its first post. */
@RunWith(RobolectricTestRunner.class)
public class ChatWithoutPostsTest {

    @Test
    public void aChatWithNoPostsOpensEmptyAndItsFirstPostShows() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        activity.findViewById(R.id.bookingListFragment).performClick();
        View bookings = Screens.waitFor(activity, BookingListFragment.class).requireView();
        // The chat is reached from the booking list's chat button, not from the chat list.
        rowContaining(bookings, "Eva Ehala, P20002").findViewById(R.id.chatButton).performClick();

        View chat = Screens.waitFor(activity, ChatDetailedViewFragment.class).requireView();
        RecyclerView list = chat.findViewById(R.id.chat_details_container);
        // The name shows once the chat has loaded; only after that do the empty rows mean there
        // are no posts.
        Screens.waitUntil(() -> Screens.texts(chat).contains("Eva Ehala"));
        // Any row attached must hold no text, so no post is listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(Screens.texts(list.getChildAt(i)).toString(), Screens.texts(list.getChildAt(i)).isEmpty());
        }

        Screens.type(activity, R.id.message_text_content, "Hello, a question before our session");
        Screens.click(activity, R.id.message_action_btn);
        rowContaining(chat, "Hello, a question before our session");
        // The request is matched as an exact string, so only one post to that user id is counted.
        assertEquals(1, backend.requests().stream().filter("POST /rest/chat/post/update/forUser/1102"::equals).count());
    }
}
