/*
 * Lets an outside SwipeController lock the list. While isSwipeEnabled returns true,
 * dispatchTouchEvent feeds every event to a gesture detector and onInterceptTouchEvent takes
 * vertical drags from the rows. onTouchEvent then consumes everything, so RecyclerView's own
 * scrolling never runs. The lock is read on every event, and with no controller set the view
 * behaves as a plain RecyclerView.
 */
package ee.valmero.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView whose scrolling can be locked by a SwipeController. While the controller reports
 * swipes as enabled, the list does not scroll on touch; a vertical fling is reported instead
 * (onSwipeDown when the finger moves up, i.e. towards the content below, onSwipeUp when it moves
 * down), and taps still reach the rows.
 */
public class CustomRecyclerView extends RecyclerView {

    public interface SwipeController {
        boolean isSwipeEnabled();

        void onSwipeUp();

        void onSwipeDown();
    }

    private SwipeController swipeController;
    private final GestureDetector gestureDetector;
    /**
     * Minimum vertical travel, in pixels, that counts as a drag or a fling.
     */
    private final int touchSlop;
    /**
     * Y of the last ACTION_DOWN seen while locked; the drag test measures from it.
     */
    private float downY;

    public CustomRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || !isSwipeEnabled()) {
                    return false;
                }
                float dy = e2.getY() - e1.getY();
                float dx = e2.getX() - e1.getX();
                // A fling counts only when it travels further than the slop vertically, and at
                // least as far vertically as sideways. With a slop of 24 px, a fling 100 px up and
                // 30 px sideways gives dy = -100 and calls onSwipeDown.
                if (Math.abs(dy) <= touchSlop || Math.abs(dy) < Math.abs(dx)) {
                    return false;
                }
                if (dy < 0) {
                    swipeController.onSwipeDown();
                } else {
                    swipeController.onSwipeUp();
                }
                return true;
            }
        });
        // With long press on, a finger held still before flinging would become a long press, after
        // which the detector reports no fling.
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void setSwipeController(SwipeController swipeController) {
        this.swipeController = swipeController;
    }

    private boolean isSwipeEnabled() {
        return swipeController != null && swipeController.isSwipeEnabled();
    }

    /**
     * Every touch event passes here exactly once, so the gesture detector sees the whole gesture
     * whether a row or the list itself handles it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isSwipeEnabled()) {
            // The detector's result is ignored; dispatch goes on to the rows and the list as
            // usual.
            gestureDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * While locked, a vertical drag is taken away from the rows, so it neither clicks nor scrolls
     * them; taps are left to the rows.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isSwipeEnabled()) {
            return super.onInterceptTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            // Not intercepting the down lets a row receive it, so a tap still clicks that row.
            return false;
        }
        // Once the finger has moved further vertically than the slop, e.g. 30 px against 24, the
        // rows get a cancel and the remaining events come to onTouchEvent. Horizontal movement
        // alone never intercepts.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getY() - downY) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isSwipeEnabled()) {
            // Consumed without scrolling; the fling was already reported from dispatchTouchEvent.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
