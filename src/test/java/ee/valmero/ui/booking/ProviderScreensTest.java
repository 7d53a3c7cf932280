/*
 * Both tests start from freshBackend and a logged-in MainActivity, then move through the UI by
 * clicking views and waiting on the Screens helpers, because every screen here fills itself
 * asynchronously. The first test counts the rows of the provider list before and after a location
 * filter is applied. The second goes from chat history into one chat, scrolls until a
 * business-card post is laid out, opens the provider profile, and checks the intent that the
 * profile's video link starts. Rows are found through BookingPaymentTest.waitRow, which waits for
 * a row that shows the given text.
 */
package ee.valmero.ui.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ee.valmero.R;
import ee.valmero.model.VideoItemData;
import ee.valmero.ui.ChatDetailedViewFragment;
import ee.valmero.ui.ChatHistoryFragment;
import ee.valmero.ui.MainActivity;
import ee.valmero.ui.ServiceProviderDetailsFragment;
import ee.valmero.ui.Screens;
import ee.valmero.ui.booking.scheduled.BookingStepFilterServiceProviderFragment;
import ee.valmero.ui.booking.scheduled.BookingStepSelectCategoryFragment;
import ee.valmero.ui.booking.scheduled.BookingStepSelectServiceProviderFragment;
import ee.valmero.ui.video.VideoDefaultPlayerActivity;

/** The provider screens: the list's filter (a location narrows the list the backend returns) and the profile opened from a chat business card. */
@RunWith(RobolectricTestRunner.class)
public class ProviderScreensTest {

    @Test
    public void locationFilterNarrowsThePsychologyProviders() {
        // freshBackend runs before loggedInAsMari in each test here, so the provider counts
        // asserted below come only from the data it sets up.
        Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        // tapUntil repeats the tap on the service3 tile until the category step fragment is
        // showing, then hands that fragment back.
        View categories = Screens.tapUntil(activity, R.id.service3, BookingStepSelectCategoryFragment.class).requireView();
        BookingPaymentTest.waitRow(categories, R.id.categories, "Psychology").findViewById(R.id.nextButton).performClick();
        View providers = Screens.waitFor(activity, BookingStepSelectServiceProviderFragment.class).requireView();
        // Waiting for a known row first ensures the list has bound before its size is read; an
        // earlier getItemCount could see an empty or partly filled adapter.
        BookingPaymentTest.waitRow(providers, R.id.serviceProviders, "P20002");
        // Three rows without a filter; after filtering, the list must drop to one.
        assertEquals(3, ((RecyclerView) providers.findViewById(R.id.serviceProviders)).getAdapter().getItemCount());

        Screens.click(activity, R.id.filterButton);
        Screens.waitFor(activity, BookingStepFilterServiceProviderFragment.class);
        Screens.type(activity, R.id.locationInput, "Tartu");
        // Applying the filter returns to the provider list, so the view is fetched again from
        // waitFor instead of reusing providers.
        Screens.click(activity, R.id.applyButton);

        View filtered = Screens.waitFor(activity, BookingStepSelectServiceProviderFragment.class).requireView();
        RecyclerView list = filtered.findViewById(R.id.serviceProviders);
        // The count is polled rather than waiting for a row, because P20002 was already in the
        // unfiltered list and would match before the filter took effect; the null check covers a
        // list whose adapter is not set yet.
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        BookingPaymentTest.waitRow(filtered, R.id.serviceProviders, "P20002");
    }

    @Test
    public void businessCardInTheChatOpensTheProviderProfileWithItsVideo() {
        Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        activity.findViewById(R.id.chatHistoryFragment).performClick();
        View history = Screens.waitFor(activity, ChatHistoryFragment.class).requireView();
        // The conversation is picked by a message text shown in its row, and clicking its title
        // opens it.
        BookingPaymentTest.waitRow(history, R.id.chat_history_container, "Much better, thank you!").findViewById(R.id.list_item_title).performClick();
        View chat = Screens.waitFor(activity, ChatDetailedViewFragment.class).requireView();
        // the card is an older post: scroll back through the chat, as a user does, until it shows
        RecyclerView posts = chat.findViewById(R.id.chat_details_container);
        // These are single-element arrays so the lambda below can write the found card and the
        // scroll counter, since captured locals must be effectively final.
        View[] card = new View[1];
        int[] next = {0};
        Screens.waitUntil(() -> {
            // Only child views that are currently laid out are searched, because a RecyclerView
            // keeps views just for the rows in view; that is why the loop scrolls.
            for (int i = 0; i < posts.getChildCount(); i++) {
                if (Screens.texts(posts.getChildAt(i)).contains("Piret Põld")) {
                    card[0] = posts.getChildAt(i);
                }
            }
            if (card[0] == null && posts.getAdapter() != null && posts.getAdapter().getItemCount() > 0) {
                // The position moves one step on each poll and wraps with the modulo, so every
                // post is reached in turn; with 5 posts the positions run 0, 1, 2, 3, 4, 0 and so
                // on.
                posts.scrollToPosition(next[0]++ % posts.getAdapter().getItemCount());
            }
            return card[0] != null;
        });
        card[0].findViewById(R.id.business_card_view_btn).performClick();

        View profile = Screens.waitFor(activity, ServiceProviderDetailsFragment.class).requireView();
        View watch = profile.findViewById(R.id.watchVideoText);
        // Waiting until the link is shown keeps the name check and the click from running against
        // a profile that is still loading.
        Screens.waitUntil(watch::isShown);
        // The failure message is every text on the profile, so a mismatch shows what was actually
        // shown.
        assertTrue(Screens.texts(profile).toString(), Screens.texts(profile).contains("Piret Põld"));
        watch.performClick();
        // Robolectric records started activities instead of launching them, and
        // getNextStartedActivity returns the next one recorded.
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDefaultPlayerActivity.class.getName(), video.getComponent().getClassName());
        // The video travels as the parcelable extra "video_data"; its uuid is the same one
        // ProviderVideoTest expects in the stream path.
        assertEquals("a3f1c9e2-7b4d-4e6a-9c1f-2d8e5b6a7c40", ((VideoItemData) video.getParcelableExtra("video_data")).getUuid());
    }
}
