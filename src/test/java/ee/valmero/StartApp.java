/*
 * Boots the app under Robolectric as a launcher tap would and prints the screen that ends up
 * showing; it makes no assertions of its own, so the printed lines are its result.
 */
package ee.valmero;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ee.valmero.ui.MainActivity;
import ee.valmero.ui.Screens;
import ee.valmero.ui.StartFragment;

import standin.backend.BackendStandIn;
import standin.signal.SignalStandIn;

/**
 * The README's start command (mvn -B -q test -Dtest=StartApp): starts the stand-ins, launches the
 * manifest's launcher activity through its launcher intent, runs the main looper until the start
 * screens settle and prints which destination shows and its visible texts. Not part of the suite
 * (surefire's default includes do not name it).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        BackendStandIn.start();
        SignalStandIn.start();

        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // buildActivity always creates MainActivity; the resolved intent is handed to it, and its
        // component, printed below, shows what the manifest declares as launcher.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Screens.waitUntil(() -> {
            Fragment f = Screens.current(activity);
            // StartFragment does not count, so the wait ends only once the start screen has moved
            // on to a resumed destination.
            return f != null && !(f instanceof StartFragment) && f.isResumed();
        });
        Screens.waitUntil(() -> true);

        Fragment screen = Screens.current(activity);
        View view = screen.requireView();
        System.out.println("Launched " + launcher.getComponent().getClassName() + " in " + app.getClass().getName());
        System.out.println("Showing: " + screen.getClass().getName());
        // Each visible text of the screen's view tree goes on its own indented line.
        for (String text : Screens.texts(view)) {
            System.out.println("  " + text);
        }
    }
}
