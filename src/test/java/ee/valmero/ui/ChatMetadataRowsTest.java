/*
 * Opens the second seeded chat and walks its rich rows: a plain picture post opened full screen, a
 * video-link row, a link-preview row and a business card. Each row is found by row, which scrolls
 * the RecyclerView position by position, because rows off screen are not children until scrolled
 * into view. Rows are told apart by which views they show and which texts they hold. Opened links
 * are read off the next activity Robolectric recorded as started.
 */
package ee.valmero.ui;

import static ee.valmero.ui.Screens.rowContaining;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ee.valmero.R;
import ee.valmero.ui.picture.PictureSingleDetailActivity;
import standin.backend.BackendStandIn;

/** The chat with Dr Mets: a business card, a link preview and a YouTube row, each opening what it links to. */
@RunWith(RobolectricTestRunner.class)
public class ChatMetadataRowsTest {

    @Test
    public void businessCardLinkPreviewAndYouTubeRowsShowAndOpenTheirLinks() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        // as Android does at the process's start: the manifest's PicassoProvider hands Picasso.get() its context
        Robolectric.setupContentProvider(PicassoProvider.class, "ee.valmero.com.squareup.picasso");
        activity.findViewById(R.id.chatHistoryFragment).performClick();
        View history = Screens.waitFor(activity, ChatHistoryFragment.class).requireView();
        rowContaining(history, "Mart Mets").findViewById(R.id.list_item_title).performClick();
        View chat = Screens.waitFor(activity, ChatDetailedViewFragment.class).requireView();

        RecyclerView list = chat.findViewById(R.id.chat_details_container);

        // a picture post opens full screen, its file fetched from the URL the post names
        row(list, r -> shown(r, R.id.message_picture) && !shown(r, R.id.play_overlay)
                && !Screens.texts(r).toString().contains("Some reading"))
                .findViewById(R.id.message_picture).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureSingleDetailActivity.class.getName(), full.getComponent().getClassName());
        // The full-screen activity is built from the recorded intent. Its image loads
        // asynchronously, so the wait ends when a drawable is set.
        ImageView picture = Robolectric.buildActivity(PictureSingleDetailActivity.class, full).setup().get().findViewById(R.id.single_picture);
        Screens.waitUntil(() -> picture.getDrawable() != null);
        assertTrue(backend.requests().toString(), backend.requests().contains("GET " + Uri.parse(full.getStringExtra("file_url")).getPath()));

        // Here the texts are joined into one string, so a part of a text is enough to match.
        row(list, r -> Screens.texts(r).toString().contains("breathing exercise")).findViewById(R.id.message_picture).performClick();
        assertEquals("http://www.youtube.com/watch?v=b7Xk2sLq9Ws", shadowOf(activity).getNextStartedActivity().getDataString());
        row(list, r -> Screens.texts(r).toString().contains("Some reading")).findViewById(R.id.message_picture).performClick();
        assertEquals("https://www.example.org/sleep-tips", shadowOf(activity).getNextStartedActivity().getDataString());
        // Here texts is matched as a list, so the name must be one whole text of the card.
        View card = row(list, r -> Screens.texts(r).contains("Eva Ehala"));
        assertTrue(Screens.texts(card).toString(), Screens.texts(card).contains("Ehala Psychology"));
    }

    /** Whether the row has that view and shows it (rows of other kinds lack it). */
    private static boolean shown(View row, int id) {
        // isShown also needs every ancestor to be visible and attached, unlike a check on the
        // view's own visibility.
        View v = row.findViewById(id);
        return v != null && v.isShown();
    }

    /** Scrolls the chat back through its rows, as a user does, until one matches; returns it. */
    private static View row(RecyclerView list, Predicate<View> matches) {
        View[] found = new View[1];
        Screens.waitUntil(() -> {
            // The loop stops after the first position whose pass finds a match. With no adapter or
            // no items yet, nothing is found and the wait tries again.
            for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getItemCount() && found[0] == null; p++) {
                list.scrollToPosition(p);
                // Idling the main looper lets the scroll lay out its rows before the children are
                // read.
                shadowOf(Looper.getMainLooper()).idle();
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (matches.test(list.getChildAt(i))) {
                        found[0] = list.getChildAt(i);
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
