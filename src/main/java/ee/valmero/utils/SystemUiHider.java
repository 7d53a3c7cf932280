package ee.valmero.utils;

import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Desc: Hides system UI
 */
public class SystemUiHider {

    /**
     * The flags to pass to {@link View#setSystemUiVisibility(int)} when hiding.
     */
    private static final int HIDDEN_FLAGS = View.SYSTEM_UI_FLAG_LOW_PROFILE;

    /**
     * The flags to pass to {@link View#setSystemUiVisibility(int)} when showing.
     */
    private static final int VISIBLE_FLAGS = View.SYSTEM_UI_FLAG_VISIBLE;

    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

    /**
     * Schedules a hide whenever the UI becomes visible and auto hide is enabled.
     */
    private static OnVisibilityChangeListener DEFAULT_LISTENER = (systemUiHider, visible) -> {
        // It only schedules a hide on a show event, so hide events never reschedule and no loop
        // forms.
        if (visible && systemUiHider.isAutoHide) {
            systemUiHider.delayedHide();
        }
    };

    /**
     * This starts true because the window begins with its system UI and action bar showing.
     * toggle() relies on this to hide first.
     */
    private boolean isVisible = true;

    /**
     * The activity associated with this instance.
     */
    private final AppCompatActivity activity;

    /**
     * The auto hide option flag
     */
    private final boolean isAutoHide;

    /**
     * The clients callback listener.
     */
    private OnVisibilityChangeListener onVisibilityChangeListener = DEFAULT_LISTENER;

    /**
     * The handler to hide the UI in given amount of time.
     */
    private Handler hideHandler;

    /**
     * The task that hides the UI.
     */
    private Runnable hideRunnable;

    /**
     * A listener interface to receive notifications when visibility changes.
     */
    public interface OnVisibilityChangeListener {
        void onVisibilityChange(SystemUiHider systemUiHider, boolean visible);
    }

    /**
     * Creates an instance.
     *
     * @param appCompatActivity AppCompatActivity we are attached to
     * @param autoHide          Auto hide option flag
     */
    public SystemUiHider(AppCompatActivity appCompatActivity, boolean autoHide) {
        activity = appCompatActivity;
        isAutoHide = autoHide;
        // The no-argument Handler binds to the constructing thread's looper, so this must be built
        // on a looper thread such as the UI thread.
        hideHandler = new Handler();
        // The runnable is created once and kept so delayedHide can cancel exactly the pending
        // instance through removeCallbacks.
        hideRunnable = () -> this.hide();
    }

    /***
     * Checks visibility
     * 
     * @return boolean
     */
    public boolean isVisible() {
        return isVisible;
    }

    /***
     * Shows/Hides the UI
     */
    public void toggle() {
        if (isVisible()) {
            hide();
        } else {
            show();
        }
    }

    /***
     * Shows the UI
     */
    public void show() {
        activity.getWindow().getDecorView().setSystemUiVisibility(VISIBLE_FLAGS);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().show();
        }
        // The listener runs before isVisible is updated, so a listener calling isVisible() still
        // sees the old state.
        onVisibilityChangeListener.onVisibilityChange(this, true);
        isVisible = true;
    }

    /***
     * Hides UI
     */
    private void hide() {
        activity.getWindow().getDecorView().setSystemUiVisibility(HIDDEN_FLAGS);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().hide();
        }
        onVisibilityChangeListener.onVisibilityChange(this, false);
        isVisible = false;
    }

    /***
     * Schedule a hide() execution
     *
     * @param delayTimeInMills time to wait before runs a task
     */
    public void delayedHide(int delayTimeInMills) {
        // Any pending hide is cancelled first so repeated calls restart the countdown rather than
        // stacking several hides. For example, two calls 1000 ms apart hide 3000 ms after the
        // second call.
        hideHandler.removeCallbacks(hideRunnable);
        hideHandler.postDelayed(hideRunnable, delayTimeInMills);
    }

    /***
     * Schedule a hide() execution with default schedule time
     */
    private void delayedHide() {
        // This uses the default delay of 3000 ms, so the UI hides three seconds after it was last
        // shown.
        delayedHide(AUTO_HIDE_DELAY_MILLIS);
    }
}
