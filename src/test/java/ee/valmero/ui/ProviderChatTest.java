package ee.valmero.ui;

import static ee.valmero.ui.Screens.rowContaining;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;


import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import ee.valmero.R;
import standin.backend.BackendStandIn;

/** A provider's side of a chat: the chat_details_menu's moderation actions. */
@RunWith(RobolectricTestRunner.class)
public class ProviderChatTest {

    /**
     * Disabling must hide the action bar and show the disabled notice, and enabling brings the bar
     * back. Both menu actions post to the same toggle path, so exactly two such posts are
     * expected.
     */
    @Test
    public void theProviderDisablesTheChatFromTheMenuAndEnablesItAgain() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = loggedInAsDrMets();
        View chat = openChat(activity, "Mari Maasikas");

        menu(chat, activity.getString(R.string.disable_chat));
        Screens.waitUntil(() -> chat.findViewById(R.id.disabledChatNotification).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, chat.findViewById(R.id.chat_action_bar).getVisibility());
        menu(chat, activity.getString(R.string.enable_chat));
        Screens.waitUntil(() -> chat.findViewById(R.id.chat_action_bar).getVisibility() == View.VISIBLE);
        assertEquals(2, backend.requests().stream().filter("POST /rest/chat/toggle/disabled"::equals).count());
    }

    @Test
    public void theProviderSubmitsASummaryOfTheChatFromTheMenu() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = loggedInAsDrMets();
        menu(openChat(activity, "Mari Maasikas"), activity.getString(R.string.summary));
        // Submitting asks for confirmation. The yes button must be clicked before the evaluation
        // is created and the chat is shown again.
        View summary = Screens.waitFor(activity, ChatSummaryFragment.class).requireView();
        ((TextView) summary.findViewById(R.id.addTermEditText)).setText("insomnia");
        summary.findViewById(R.id.submitButton).performClick();
        summary.findViewById(R.id.yesButton).performClick();
        Screens.waitFor(activity, ChatDetailedViewFragment.class);
        assertEquals(1, backend.requests().stream().filter("POST /rest/questionnaire/reviewed/evaluation/create"::equals).count());
    }

    @Test
    public void theProviderTakesOverAChatWhereTheBotIsActiveAndTheBotsSessionEnds() {
        Screens.freshBackend();
        MainActivity activity = loggedInAsDrMets();
        // seeded: a chat bot is active in Toomas Tali's chat with Dr Mets
        View chat = openChat(activity, "Toomas Tali");
        // The take-over button shows only once the chat has loaded its bot state, and the action
        // bar stays hidden until the provider takes over.
        Screens.waitUntil(() -> chat.findViewById(R.id.takeOverSupervisedChat).isShown());
        assertEquals(View.GONE, chat.findViewById(R.id.chat_action_bar).getVisibility());
        // The confirmation dialog's positive button is what takes over; afterwards the action bar
        // must show.
        chat.findViewById(R.id.takeOverSupervisedChat).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil(() -> chat.findViewById(R.id.chat_action_bar).isShown());

        // opened again from the chat list, the chat no longer carries the bot's session
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Reopening from the list reloads the chat, so a hidden take-over button shows the change
        // was stored and not only displayed.
        View again = openChat(activity, "Toomas Tali");
        Screens.waitUntil(() -> again.findViewById(R.id.chat_action_bar).isShown());
        assertEquals(View.GONE, again.findViewById(R.id.takeOverSupervisedChat).getVisibility());
    }

    private static View openChat(MainActivity activity, String patient) {
        // Goes through the bottom navigation item and the chat history. It taps the title view of
        // the row whose joined texts contain the patient's name.
        activity.findViewById(R.id.chatHistoryFragment).performClick();
        View history = Screens.waitFor(activity, ChatHistoryFragment.class).requireView();
        rowContaining(history, patient).findViewById(R.id.list_item_title).performClick();
        return Screens.waitFor(activity, ChatDetailedViewFragment.class).requireView();
    }

    /** Opens the chat's dropdown menu and taps the item with that title. */
    private static void menu(View chat, String title) {
        // The popup is fetched from Robolectric's shadow, and its listener is invoked directly.
        // Titles are compared with contentEquals so styled titles still match; no match fails with
        // the missing title.
        chat.findViewById(R.id.dropdownMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (title.contentEquals(item.getTitle())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Starts the app and logs in by e-mail as seeded Dr Mart Mets (clinical psychologist), as the helpers do for Mari. */
    private static MainActivity loggedInAsDrMets() {
        MainActivity activity = Screens.launch();
        // as Android does at the process's start: the manifest's PicassoProvider hands Picasso.get() its context
        Robolectric.setupContentProvider(PicassoProvider.class, "ee.valmero.com.squareup.picasso");
        Screens.logIn(activity, "dr.mets@example.com", "Test1234!");
        // Login counts as done once the e-mail form is gone and the chat history navigation item
        // is shown. A provider does not reach the services screen that Screens.loggedInAs waits
        // for.
        Screens.waitUntil(() -> !(Screens.current(activity) instanceof EmailLoginFragment)
                && activity.findViewById(R.id.chatHistoryFragment) != null
                && activity.findViewById(R.id.chatHistoryFragment).isShown());
        return activity;
    }
}
