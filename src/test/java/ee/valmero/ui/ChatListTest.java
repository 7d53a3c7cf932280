/*
 * Checks the chat list's name search and its loading of a further page on scroll, each from a
 * fresh backend and a login as the seeded user.
 */
package ee.valmero.ui;

import static ee.valmero.ui.Screens.rowContaining;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ee.valmero.R;
import standin.backend.BackendStandIn;

/** The chat list's search and paging, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

    /**
     * The seeded user's id, used as the recipient of the messages posted below.
     */
    private static final long MARI = 1001;

    @Test
    public void searchingANameShowsOnlyTheChatsWithThatPerson() {
        Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        View history = ChatTest.openChats(activity).requireView();
        rowContaining(history, "Much better, thank you!");

        Screens.type(activity, R.id.searchText, "Mets");
        // Filtering is asynchronous, so this waits for the other seeded chat to drop out before
        // checking the matching one.
        Screens.waitUntil(() -> !Screens.texts(history).toString().contains("Kristjan Kask"));
        rowContaining(history, "Mart Mets");
    }

    @Test
    public void scrollingToTheEndOfAFullPageLoadsTheNextPage() {
        BackendStandIn backend = Screens.freshBackend();
        // a page is 40 chats (ChatHistoryFragment): 41 newer chats, each opened by a message to Mari
        for (int i = 0; i < 41; i++) {
            // Each sender id from 8800 up is different, so each message starts a chat of its own.
            backend.postChatMessage(8800 + i, MARI, "Question " + i);
        }
        MainActivity activity = Screens.loggedInAsMari();
        View history = ChatTest.openChats(activity).requireView();
        RecyclerView list = history.findViewById(R.id.chat_history_container);
        rowContaining(history, "Question 40");
        // Only the first page is loaded: 41 new chats plus the seeded ones are more than the 40 on
        // a page.
        assertEquals(40, list.getAdapter().getItemCount());

        Screens.waitUntil(() -> {
            // Each pass scrolls far down to hit the end of the list. The wait repeats until the
            // older seeded chat's last post shows.
            list.scrollBy(0, 10_000);
            return Screens.texts(list).toString().contains("Much better, thank you!");
        });
        // After the next page: 41 new chats plus the two seeded chats make 43.
        assertEquals(43, list.getAdapter().getItemCount());
    }
}
