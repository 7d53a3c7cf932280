/*
 * Static helpers for the expand and collapse animations of list rows. reveal records the row's
 * heights in an AnimationStateHolder, and hide reads them back as a fallback. animateHeight and
 * deAnimateHeight drive a spacer's layout height instead. Each helper first checks that the view
 * is attached and has a size. If it is not, the end state is applied at once and the callback
 * still runs, so a caller's onEnd runs on both paths.
 */
package ee.valmero.ui.animations;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import ee.valmero.model.AnimationStateHolder;

/**
 * Animations for list rows that expand in place into a detailed view: a circular reveal while the
 * row is scrolled to the top of its list, a height animation back to the collapsed size, and the
 * small spacer that grows above an expanded row.
 */
public final class RevealAnimationUtils {

    /**
     * Used by both circular reveals.
     */
    private static final long REVEAL_DURATION_MS = 400;
    /**
     * Used by the collapse in hide and by the spacer animations.
     */
    private static final long HEIGHT_DURATION_MS = 300;
    /**
     * Height the top spacer of an expanded row grows to.
     */
    private static final int EXPANDED_SPACER_HEIGHT_DP = 16;

    /**
     * Called when an expand or collapse finishes, or at once when nothing can be animated.
     */
    public interface OnRevealAnimationEnded {
        void onEnd();
    }

    /**
     * Holds only static helpers and is never instantiated.
     */
    private RevealAnimationUtils() {
    }

    /**
     * Marks the row expanded, scrolls it up to the top of its list (never above
     * translationYAnimationEndView) and plays a circular reveal from its centre. The collapsed
     * height is kept in the state holder; the expanded height is stored when the reveal ends.
     */
    public static void reveal(Activity activity, AnimationStateHolder stateHolder, View view,
                              View translationYAnimationEndView, OnRevealAnimationEnded listener) {
        // Read before the scroll and before any details are shown; hide falls back to this value
        // when measuring gives no height.
        stateHolder.setInitialHeight(view.getHeight());
        stateHolder.setExpanded(true);

        scrollToTop(view, translationYAnimationEndView);

        // The scroll above has already started, and the holder still ends up with an expanded
        // height before onEnd runs.
        if (activity == null || activity.isFinishing() || !canAnimate(view)) {
            stateHolder.setExpandedHeight(view.getHeight());
            listener.onEnd();
            return;
        }

        // The row grows once its details are shown, so the radius also covers the area below the
        // end view, which is where the expanded row ends up.
        int coveredHeight = Math.max(view.getHeight(),
                translationYAnimationEndView != null ? translationYAnimationEndView.getHeight() : 0);
        // Example: a row 1080 wide and 200 high with a 1600-high end view gives coveredHeight 1600
        // and a radius of hypot(1080, 1600), about 1930.
        float endRadius = (float) Math.hypot(view.getWidth(), coveredHeight);
        // createCircularReveal cannot start on a detached view, which is why canAnimate was
        // checked first.
        Animator animator = ViewAnimationUtils.createCircularReveal(view, view.getWidth() / 2, view.getHeight() / 2, 0, endRadius);
        animator.setDuration(REVEAL_DURATION_MS);
        animator.addListener(new OnAnimationEndListener(() -> {
            // Also runs when the reveal is cancelled, so setExpanded(true) is always followed by a
            // stored expanded height and onEnd.
            stateHolder.setExpandedHeight(view.getHeight());
            listener.onEnd();
        }));
        animator.start();
    }

    /**
     * Shrinks an expanded row back to the height its content needs now (its details are expected
     * to be hidden already), then gives the height back to its layout params. The caller resets
     * the expanded flag in the listener.
     */
    public static void hide(View view, AnimationStateHolder stateHolder, OnRevealAnimationEnded listener) {
        // A detached or zero-sized row is not animated, but the listener still runs so the caller
        // can reset its state.
        if (!canAnimate(view)) {
            listener.onEnd();
            return;
        }

        int from = view.getHeight();
        // Fixes the current width and leaves the height unbounded, which gives the height the
        // content needs now, e.g. 200 for a row that is 900 high while expanded.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int to = view.getMeasuredHeight();
        // The height stored by reveal is used when the measure gives zero.
        if (to <= 0 && stateHolder != null) {
            to = stateHolder.getInitialHeight();
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // With no params, no usable target, or nothing to shrink, the layout is left untouched and
        // the listener runs at once.
        if (params == null || to <= 0 || from == to) {
            listener.onEnd();
            return;
        }

        // Kept so that the end listener can give the row back its own sizing rule, such as
        // WRAP_CONTENT, instead of leaving a fixed pixel height.
        final int originalHeight = params.height;
        // Held at the expanded height until the animation runs, so that the layout pass caused by
        // the hidden details does not collapse the row at once.
        params.height = from;
        view.setLayoutParams(params);
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(HEIGHT_DURATION_MS);
        animator.addUpdateListener(animation -> {
            // Each frame sets a fixed pixel height and requests layout. From 900 to 200 with the
            // default interpolator, the midpoint frame is 550.
            params.height = (int) animation.getAnimatedValue();
            view.setLayoutParams(params);
        });
        animator.addListener(new OnAnimationEndListener(() -> {
            // Also runs on cancel, so the row is never left at a fixed animated height.
            params.height = originalHeight;
            view.setLayoutParams(params);
            listener.onEnd();
        }));
        animator.start();
    }

    /**
     * Grows the spacer above an expanded row.
     */
    public static void animateHeight(View view) {
        // Converts dp to pixels: 16 dp at density 2.75 is 44 px, and at 1.5 it is 24 px.
        float density = view.getResources().getDisplayMetrics().density;
        animateHeightTo(view, Math.round(EXPANDED_SPACER_HEIGHT_DP * density));
    }

    /**
     * Collapses the spacer above a row back to nothing.
     */
    public static void deAnimateHeight(View view) {
        animateHeightTo(view, 0);
    }

    /**
     * Makes a hidden view visible with a circular reveal from its centre once it is laid out.
     */
    public static void revealOnce(View view) {
        // Made visible before posting, so the posted task runs after a layout pass has measured
        // it. A view still without a size then stays visible and is not animated.
        view.setVisibility(View.VISIBLE);
        view.post(() -> {
            if (!canAnimate(view)) {
                return;
            }
            // The radius reaches the corners from the centre: a 400×300 view gives hypot(200, 150)
            // = 250.
            float endRadius = (float) Math.hypot(view.getWidth() / 2f, view.getHeight() / 2f);
            Animator animator = ViewAnimationUtils.createCircularReveal(view, view.getWidth() / 2, view.getHeight() / 2, 0, endRadius);
            animator.setDuration(REVEAL_DURATION_MS);
            animator.start();
        });
    }

    /**
     * With no layout params there is nothing to change, so the spacer is left as it is.
     */
    private static void animateHeightTo(View view, int target) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        // A spacer starts at zero height, so only a detached view skips the animation.
        if (!view.isAttachedToWindow()) {
            params.height = target;
            view.setLayoutParams(params);
            return;
        }
        // Starts from the drawn height, not params.height, so a spacer using a negative sizing
        // constant still starts from its real size.
        ValueAnimator animator = ValueAnimator.ofInt(Math.max(view.getHeight(), 0), target);
        animator.setDuration(HEIGHT_DURATION_MS);
        animator.addUpdateListener(animation -> {
            params.height = (int) animation.getAnimatedValue();
            view.setLayoutParams(params);
        });
        animator.start();
    }

    /**
     * Scrolls the row's list so that the row starts at the top of the list, or lower when the end
     * view starts below the list's top.
     */
    private static void scrollToTop(View view, View translationYAnimationEndView) {
        // Only a direct child of a RecyclerView causes a scroll; any other parent leaves the list
        // where it is.
        ViewParent parent = view.getParent();
        if (!(parent instanceof RecyclerView)) {
            return;
        }
        RecyclerView recyclerView = (RecyclerView) parent;

        int[] location = new int[2];
        recyclerView.getLocationOnScreen(location);
        // Screen y of the list's top edge; the end view can only push the target lower.
        int targetTop = location[1];
        if (translationYAnimationEndView != null) {
            translationYAnimationEndView.getLocationOnScreen(location);
            targetTop = Math.max(targetTop, location[1]);
        }
        view.getLocationOnScreen(location);
        // Example: a row at screen y 700 and a target of 300 give dy 400, and scrolling by it
        // moves the row up to 300.
        int dy = location[1] - targetTop;
        if (dy != 0) {
            // The scroll is animated alongside the reveal, and reveal does not wait for it to
            // finish.
            recyclerView.smoothScrollBy(0, dy);
        }
    }

    private static boolean canAnimate(View view) {
        // Both reveals and the height animations require this, because a detached or zero-sized
        // view cannot show a useful animation.
        return view.isAttachedToWindow() && view.getWidth() > 0 && view.getHeight() > 0;
    }
}
