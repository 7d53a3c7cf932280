/*
 * Wraps one Runnable as an AnimatorListenerAdapter so that callers can pass a lambda for the end
 * of an animation.
 */
package ee.valmero.ui.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener that runs one action when the animation ends, also when it is cancelled
 * (Animator calls onAnimationEnd after onAnimationCancel).
 */
public class OnAnimationEndListener extends AnimatorListenerAdapter {

    /**
     * Not checked for null; a null action fails only when the animation ends.
     */
    private final Runnable onEnd;

    public OnAnimationEndListener(Runnable onEnd) {
        this.onEnd = onEnd;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        onEnd.run();
    }
}
