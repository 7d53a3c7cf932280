/*
 * Keeps a reference to the RecyclerView it is attached to and, while a row is expanded, scrolls in
 * steps bounded by two marker views inside that row. Each scroll method measures a marker's
 * position relative to the list in window coordinates and works out how many pixels lie beyond the
 * padded visible area. It then smooth-scrolls by that amount, capped at one page. A false return
 * means nothing was scrolled, so the caller may handle the gesture in another way.
 */
package ee.valmero.ui.adapters;

import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ee.valmero.ui.AbstractBaseFragment;

/**
 * Base for lists whose rows expand in place into a detailed view. While a row is expanded
 * (inDetailedView), the list does not scroll freely: the screen's CustomRecyclerView turns swipes
 * into scrollToBottom/scrollToTop calls, which move the list only within the expanded row, whose
 * ends are marked by the current top and bottom scroll check views.
 *
 * Subclasses set parentFragment in their constructor, and on expanding a row set inDetailedView,
 * container and the two check views, and register onBackPressedCallback to collapse it again.
 */
public abstract class ScrollLockRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected AbstractBaseFragment parentFragment;

    protected boolean inDetailedView;

    /**
     * The expanded row, or null when no row is expanded.
     */
    protected View container;
    protected View currentTopScrollCheckView;
    protected View currentBottomScrollCheckView;

    protected OnBackPressedCallback onBackPressedCallback;

    /**
     * Set only while the adapter is attached; without it both scroll methods return false.
     */
    private RecyclerView recyclerView;

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The reference is cleared only if it is the list being detached, so detaching from an
        // older list does not drop a newer one.
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
        }
    }

    public boolean isInDetailedView() {
        return inDetailedView;
    }

    /**
     * Scrolls the list down towards the bottom of the expanded row, at most three quarters of the
     * visible height at a time. Returns false when the bottom of the row is already in view, or
     * when no row is expanded.
     */
    public boolean scrollToBottom() {
        if (!inDetailedView || recyclerView == null || container == null || currentBottomScrollCheckView == null) {
            return false;
        }
        // Example: height 1000, bottom padding 0 and the marker's bottom at 1300 give hidden =
        // 300; a page is 750, so the list scrolls 300.
        int visibleBottom = recyclerView.getHeight() - recyclerView.getPaddingBottom();
        int hidden = topInList(currentBottomScrollCheckView) + currentBottomScrollCheckView.getHeight() - visibleBottom;
        if (hidden <= 0) {
            return false;
        }
        recyclerView.smoothScrollBy(0, Math.min(hidden, getPageHeight()));
        return true;
    }

    /**
     * Scrolls the list up towards the top of the expanded row, at most three quarters of the
     * visible height at a time. Returns false when the top of the row is already in view, or when
     * no row is expanded.
     */
    public boolean scrollToTop() {
        if (!inDetailedView || recyclerView == null || container == null || currentTopScrollCheckView == null) {
            return false;
        }
        // Positive when the marker's top lies above the padded top edge. Example: top padding 0
        // and the marker's top at -2000 in a list 1000 high give hidden = 2000, capped at a 750
        // page, so three calls are needed.
        int hidden = recyclerView.getPaddingTop() - topInList(currentTopScrollCheckView);
        if (hidden <= 0) {
            return false;
        }
        // A negative dy moves the content down, revealing what lies above.
        recyclerView.smoothScrollBy(0, -Math.min(hidden, getPageHeight()));
        return true;
    }

    private int getPageHeight() {
        int visibleHeight = recyclerView.getHeight() - recyclerView.getPaddingTop() - recyclerView.getPaddingBottom();
        // max(1, …) keeps the step positive even when the list has almost no visible height, so a
        // call that returns true always moves the list.
        return Math.max(1, visibleHeight * 3 / 4);
    }

    /**
     * Top of a view nested anywhere inside a row, relative to the top of the list.
     */
    private int topInList(View view) {
        int[] viewLocation = new int[2];
        int[] listLocation = new int[2];
        // Both positions are in window coordinates, so their difference does not depend on where
        // the list sits on screen and already reflects the current scroll offset.
        view.getLocationInWindow(viewLocation);
        recyclerView.getLocationInWindow(listLocation);
        return viewLocation[1] - listLocation[1];
    }
}
