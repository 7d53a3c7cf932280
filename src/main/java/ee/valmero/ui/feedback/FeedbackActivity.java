/*
 * Runs the feedback flow shown after contact with another user by swapping one of three fragments
 * into a single holder view. The static starter puts the other user's id, names and optional
 * picture URL into the launch intent. The first fragment gets the id and names as arguments, the
 * session-question fragment gets only the id, and the success fragment gets none. The fragments
 * move the flow forward through the public navigate methods. The close button, a returned activity
 * result and a fragment's close action all end in openChat, which rebuilds the user from the same
 * extras and opens the main screen on a chat.
 */
package ee.valmero.ui.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.R;
import ee.valmero.model.SimpleUser;
import ee.valmero.model.User;
import ee.valmero.ui.MainActivity;

public class FeedbackActivity extends AppCompatActivity {
    /**
     * These four keys name the intent extras and are also used as argument keys, so the fragments
     * read the same names from their argument bundles.
     */
    public static final String EXTRA_OPPOSITE_USER_ID = "EXTRA_OPPOSITE_USER_ID";
    public static final String EXTRA_OPPOSITE_USER_FIRST_NAME = "EXTRA_OPPOSITE_USER_FIRST_NAME";
    public static final String EXTRA_OPPOSITE_USER_LAST_NAME = "EXTRA_OPPOSITE_USER_LAST_NAME";
    public static final String EXTRA_OPPOSITE_USER_PIC_URL = "EXTRA_OPPOSITE_USER_PIC_URL";
    /**
     * Holds whichever fragment is in the holder. It is set on each navigation and recovered from
     * the fragment manager after the activity is recreated.
     */
    private Fragment currentFragment;

    public FeedbackActivity() {
    }

    public static void startActivity(Context ctx, SimpleUser simpleUser) {
        Intent intent = new Intent(ctx, FeedbackActivity.class);
        // NEW_TASK lets the start work from a context that is not an activity. NO_HISTORY drops
        // this screen from the back stack once the user leaves it, and SINGLE_TOP reuses an
        // instance already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_OPPOSITE_USER_ID, simpleUser.getId());
        intent.putExtra(EXTRA_OPPOSITE_USER_FIRST_NAME, simpleUser.getFirstName());
        intent.putExtra(EXTRA_OPPOSITE_USER_LAST_NAME, simpleUser.getLastName());
        if (simpleUser.getFileUrl() != null) {
            intent.putExtra(EXTRA_OPPOSITE_USER_PIC_URL, simpleUser.getFileUrl());
        }
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        final ImageView closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(view -> {
            setResult(RESULT_OK);
            openChat();
        });

        // Only a fresh start adds the first fragment. After recreation the manager has already
        // restored the fragment that was shown, and adding a new one would put a second fragment
        // into the holder.
        if (savedInstanceState == null) {
            navigateToUserFeedbackScreen();
        } else {
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
        }
    }

    private void navigateToUserFeedbackScreen() {
        Bundle arguments = new Bundle();
        if (getIntent() != null) {
            // A missing id arrives as -1, which openChat treats as no user.
            arguments.putLong(EXTRA_OPPOSITE_USER_ID, getIntent().getLongExtra(EXTRA_OPPOSITE_USER_ID, -1));
            arguments.putString(EXTRA_OPPOSITE_USER_FIRST_NAME, getIntent().getStringExtra(EXTRA_OPPOSITE_USER_FIRST_NAME));
            arguments.putString(EXTRA_OPPOSITE_USER_LAST_NAME, getIntent().getStringExtra(EXTRA_OPPOSITE_USER_LAST_NAME));
        }

        currentFragment = FeedbackUserFragment.newInstance();
        currentFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentHolder, currentFragment).commit();
    }

    public void navigateToUserSessionFeedbackScreen() {
        Bundle arguments = new Bundle();
        if (getIntent() != null) {
            arguments.putLong(EXTRA_OPPOSITE_USER_ID, getIntent().getLongExtra(EXTRA_OPPOSITE_USER_ID, -1));
        }

        currentFragment = FeedbackUserSessionFragment.newInstance();
        currentFragment.setArguments(arguments);
        // This is reached from a network callback that may arrive after the state was saved. A
        // plain commit would throw there, while this form goes ahead and risks losing the change
        // if the activity is later restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentHolder, currentFragment).commitAllowingStateLoss();
    }

    public void navigateToSuccessScreen() {
        Bundle arguments = new Bundle();
        currentFragment = FeedbackSuccessFragment.newInstance();
        currentFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentHolder, currentFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from an activity started here ends the feedback flow the same way the close
        // button does.
        setResult(RESULT_OK);
        openChat();
    }

    public void openChat() {
        // Only a positive id counts as a user. With one, the user is stored on the application and
        // that chat opens; otherwise the chat history opens. For example, id 42 opens that chat,
        // and the default -1 opens the history.
        long oppUserId = getIntent().getLongExtra(EXTRA_OPPOSITE_USER_ID, -1);
        if (oppUserId > 0) {
            User user = new User(oppUserId);
            user.setFirstname(getIntent().getStringExtra(EXTRA_OPPOSITE_USER_FIRST_NAME));
            user.setLastname(getIntent().getStringExtra(EXTRA_OPPOSITE_USER_LAST_NAME));
            user.setFileUrl(getIntent().getStringExtra(EXTRA_OPPOSITE_USER_PIC_URL));
            ((ApplicationEntryPoint) getApplication()).setChatUser(user);
            MainActivity.startActivityWithChatDetailedView(getApplicationContext());
        } else {
            MainActivity.startActivityWithChatHistory(getApplicationContext());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations switches off the transition when this screen is left.
        overridePendingTransition(0, 0);
    }
}
