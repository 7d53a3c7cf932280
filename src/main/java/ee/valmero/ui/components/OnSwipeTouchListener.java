/*
 * Feeds every touch event of the view it is attached to into a GestureDetector, and turns a
 * qualifying fling into a call of onSwipeLeft or onSwipeRight. Both do nothing unless a subclass
 * overrides them.
 */
package ee.valmero.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Touch listener that reports horizontal flings: override onSwipeLeft and onSwipeRight. A fling
 * counts when it moves further sideways than up or down, by more than the touch slop.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(@NonNull MotionEvent e) {
                // Needed so that the detector receives the rest of the gesture.
                return true;
            }

            @Override
            public boolean onFling(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Example with a slop of 24 px: dx = -80 and dy = 20 gives onSwipeLeft. dx = 20
                // fails the slop test, and dx = 50 with dy = 60 is too vertical.
                if (Math.abs(dx) <= Math.abs(dy) || Math.abs(dx) <= touchSlop) {
                    return false;
                }
                if (dx > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Because onDown returns true, this returns true from the down event on, so the view's own
        // onTouchEvent does not see the gesture.
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }
}
