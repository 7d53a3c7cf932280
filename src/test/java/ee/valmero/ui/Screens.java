package ee.valmero.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import ee.valmero.R;
import ee.valmero.TestSupport;
import ee.valmero.model.Country;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.schedulers.Schedulers;

import standin.backend.BackendStandIn;

/** Test side of the app's screens: launch as Android does, wait for a destination, read and click its views. */
public final class Screens {

    private static ActivityController<MainActivity> launched;

    private Screens() {
    }

    /** The backend stand-in, started if needed, back in its seed state. */
    public static BackendStandIn freshBackend() {
        BackendStandIn backend = BackendStandIn.start();
        backend.reset();
        return backend;
    }

    /** Launches the launcher activity as Android does (the backend stand-in started first). */
    public static MainActivity launch() {
        BackendStandIn.start();
        // A new process: Robolectric keeps statics from test to test, so the Rx threads of apps
        // launched before (their chat polling) stop here, and FileProvider forgets the roots it
        // read under an earlier test's files directory.
        Schedulers.shutdown();
        Schedulers.start();
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        launched = Robolectric.buildActivity(MainActivity.class).setup();
        // The upload service the activity starts on resume has nothing to upload before a login;
        // tests run the services the app asks for later.
        shadowOf(launched.get().getApplication()).clearStartedServices();
        return launched.get();
    }

    /** The user leaves the app and comes back to it: Android stops the activity, then restarts and resumes it. */
    public static void leaveAndComeBack() {
        launched.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Android recreates the activity, its screens restored from their saved state. */
    public static MainActivity recreate() {
        launched.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return launched.get();
    }

    /** The fragment the nav host shows now. */
    public static Fragment current(MainActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Runs the main looper, its clock moving on, until the nav host shows a fragment of that class. */
    public static <T extends Fragment> T waitFor(MainActivity activity, Class<T> type) {
        try {
            TestSupport.waitUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Fragment f = current(activity);
                return type.isInstance(f) && f.isResumed();
            });
        } catch (AssertionError e) {
            Fragment f = current(activity);
            throw new AssertionError("waiting for " + type.getSimpleName() + ", showing "
                    + (f == null ? "nothing" : f.getClass().getSimpleName() + " " + texts(f.requireView())), e);
        }
        return type.cast(current(activity));
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    public static void waitUntil(TestSupport.Condition condition) {
        TestSupport.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.holds();
        });
    }

    /** Taps a view of the current screen until the next screen shows (a tile answers once its data is in). */
    public static <T extends Fragment> T tapUntil(MainActivity activity, int id, Class<T> next) {
        Class<?> screen = current(activity).getClass();
        waitUntil(() -> {
            if (screen.isInstance(current(activity)) && current(activity).isResumed()) {
                click(activity, id);
            }
            return next.isInstance(current(activity));
        });
        return next.cast(current(activity));
    }

    /** Clicks a view of the current screen by id. */
    public static void click(MainActivity activity, int id) {
        View v = current(activity).requireView().findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a text field of the current screen. */
    public static void type(MainActivity activity, int id, String text) {
        ((TextView) current(activity).requireView().findViewById(id)).setText(text);
    }

    /** The texts a user sees on a view tree, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /** Starts the app and logs in by e-mail (Latvia: e-mail login) as seeded Mari, up to the services. */
    public static MainActivity loggedInAsMari() {
        return loggedInAs("mari.maasikas@example.com", "Test1234!");
    }

    /** Starts the app and logs in by e-mail (Latvia: e-mail login), up to the services. */
    public static MainActivity loggedInAs(String email, String password) {
        MainActivity activity = emailLogin(email, password);
        waitFor(activity, ServicesFragment.class);
        return activity;
    }

    /** Starts the app and logs in by e-mail with the code the backend sends a user with 2FA on, up to the services. */
    public static MainActivity loggedInWithCodeAs(BackendStandIn backend, String email, String password) {
        MainActivity activity = emailLogin(email, password);
        View code = current(activity).requireView().findViewById(R.id.verificationCodeLayout);
        waitUntil(() -> code.getVisibility() == View.VISIBLE);
        type(activity, R.id.verificationCodeText, backend.twoFaCode(email));
        click(activity, R.id.emailButton);
        waitFor(activity, ServicesFragment.class);
        return activity;
    }

    /** Starts the app and sends an e-mail login (Latvia: e-mail login). */
    public static MainActivity emailLogin(String email, String password) {
        MainActivity activity = launch();
        logIn(activity, email, password);
        return activity;
    }

    /** On the app's first screen: Latvia (e-mail login), the e-mail and password typed, sent. */
    public static void logIn(MainActivity activity, String email, String password) {
        LoginFragment login = waitFor(activity, LoginFragment.class);
        AppCompatSpinner countries = login.requireView().findViewById(R.id.countries);
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            if ("Latvia".equals(((Country) countries.getAdapter().getItem(i)).getName())) {
                countries.setSelection(i);
            }
        }
        waitUntil(() -> login.requireView().findViewById(R.id.loginButton).getVisibility() == View.VISIBLE);
        click(activity, R.id.loginButton);
        waitFor(activity, EmailLoginFragment.class);
        type(activity, R.id.emailText, email);
        type(activity, R.id.passwordText, password);
        click(activity, R.id.emailButton);
    }

    /** Waits until a row of the screen's list shows a text containing that text, and returns the row. */
    public static View rowContaining(View screen, String text) {
        View[] found = new View[1];
        waitUntil(() -> {
            RecyclerView list = list(screen);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).toString().contains(text)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The first list shown on the screen; null when none shows. */
    public static RecyclerView list(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView r = list(((ViewGroup) view).getChildAt(i));
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
            CharSequence hint = ((TextView) view).getHint();
            if ((text == null || text.length() == 0) && hint != null && hint.length() > 0) {
                out.add(hint.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
