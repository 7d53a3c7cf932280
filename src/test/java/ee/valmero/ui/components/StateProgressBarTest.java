package ee.valmero.ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ee.valmero.ui.components.stepprogressbar.StateProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StateProgressBarTest {

    @Test
    public void currentStateMovesAndTapsReportTheTappedState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StateProgressBar bar = new StateProgressBar(activity);
        activity.setContentView(bar, new ViewGroup.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.setMaxStateNumber(StateProgressBar.StateNumber.FOUR);
        bar.setCurrentStateNumber(StateProgressBar.StateNumber.TWO);
        List<String> taps = new ArrayList<>();
        bar.setOnStateItemClickListener((progressBar, item, state, isCurrent) -> taps.add(state + (isCurrent ? " current" : "")));
        shadowOf(Looper.getMainLooper()).idle();
        int heightWithoutDescriptions = bar.getHeight();

        tap(bar, 250); // four states over 400 px: the third one
        tap(bar, 150);
        tap(bar, 399);
        bar.setCurrentStateNumber(StateProgressBar.StateNumber.THREE);
        tap(bar, 250);
        assertEquals(3, bar.getCurrentStateNumber());
        assertEquals(Arrays.asList("3", "2 current", "4", "3 current"), taps);

        bar.setStateDescriptionData(Arrays.asList("Time", "Details", "Payment", "Done"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.getHeight() > heightWithoutDescriptions); // room for the descriptions below
    }

    private static void tap(StateProgressBar bar, float x) {
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 10, 0));
    }
}
