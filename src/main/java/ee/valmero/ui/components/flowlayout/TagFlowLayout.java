/*
 * Shows one checkable wrapper per adapter item in a flow layout and keeps a set of selected
 * positions in step with the wrappers' checked state. Both setAdapter and the adapter's
 * data-change callback clear the selection and rebuild every child. After a rebuild the child
 * index equals the adapter position. A tap goes through toggle, which applies the max_select
 * limit, and only then reaches the click listener. Positions the adapter reports as preselected
 * are checked while the children are built.
 */
package ee.valmero.ui.components.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

import ee.valmero.R;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A FlowLayout of tags made by a TagAdapter. Tapping a tag selects or deselects it, up to
 * max_select selected tags (-1, the default, means no limit; with 1, tapping another tag moves the
 * selection to it), then the OnTagClickListener is told. While the layout is disabled, taps change
 * nothing.
 *
 * Each tag view is wrapped in a checkable frame and takes over its checked state, so a tag
 * background with a state_checked selector shows the selection.
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    /**
     * Read once in the constructor. Zero or any negative value leaves selection unlimited, because
     * the limit check only applies when maxSelect is above zero.
     */
    private final int maxSelect;
    /**
     * Holds adapter positions, which equal child indexes because buildTags adds children in
     * position order. Insertion order matters: with max_select 1 the single element is the one
     * moved away, and getSelectedList returns positions in this order.
     */
    private final Set<Integer> selectedPositions = new LinkedHashSet<>();
    private TagAdapter<?> adapter;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout, defStyleAttr, 0);
        maxSelect = typedArray.getInt(R.styleable.TagFlowLayout_max_select, -1);
        typedArray.recycle();
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        // Registers this layout so that onChanged rebuilds the tags when the data changes; the
        // adapter must not be null, since a method is called on it here.
        adapter.setOnDataChangedListener(this);
        // Old positions mean nothing for the new data, so the selection is emptied before
        // building; buildTags then restores the adapter's preselected positions.
        selectedPositions.clear();
        buildTags();
    }

    public TagAdapter<?> getAdapter() {
        return adapter;
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    /**
     * Positions of the selected tags, in the order they were selected. An empty set when nothing
     * is selected or there is no adapter.
     */
    public Set<Integer> getSelectedList() {
        // Returns a copy, so changing the result does not touch the selection.
        return new LinkedHashSet<>(selectedPositions);
    }

    @Override
    public void onChanged() {
        // The checked state lives on wrappers that buildTags is about to discard, so the set is
        // emptied to match them.
        selectedPositions.clear();
        buildTags();
    }

    private void buildTags() {
        // Drops all old wrappers so that child i is always the tag for position i; toggle relies
        // on this when it unchecks getChildAt(previous).
        removeAllViews();
        // The loop calls contains on this set for every item, so the adapter has to return a set,
        // possibly empty, rather than null.
        Set<Integer> preselected = adapter.getPreselectedPositions();

        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tagView = adapter.getView(this, position);

            TagView tagContainer = new TagView(getContext());
            // The tag's own layout params (with margins, as inflated against this layout) move to
            // the wrapper, and the tag fills the wrapper.
            ViewGroup.LayoutParams params = tagView.getLayoutParams();
            tagContainer.setLayoutParams(params != null ? generateLayoutParams(params) : generateDefaultLayoutParams());
            // The tag view takes the wrapper's drawable state, including the state_checked that
            // TagView adds, so its selector reacts even though the tag itself is not Checkable.
            tagView.setDuplicateParentStateEnabled(true);
            tagContainer.addView(tagView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            addView(tagContainer);

            if (preselected.contains(position)) {
                // Preselection calls select directly and bypasses max_select, so every preselected
                // position stays checked even when there are more of them than the limit.
                select(tagContainer, position);
            }

            // The click is taken on the wrapper, but the listener is given the inner tag view.
            tagContainer.setOnClickListener(v -> onTagClicked(tagContainer, tagView, position));
        }
    }

    private void onTagClicked(TagView tagContainer, View tagView, int position) {
        if (!isEnabled()) {
            return;
        }
        // The selection changes before the listener runs, so getSelectedList inside onTagClick
        // already reflects this tap; the listener's boolean result is ignored.
        toggle(tagContainer, position);
        if (onTagClickListener != null) {
            onTagClickListener.onTagClick(tagView, position, this);
        }
    }

    private void toggle(TagView tagContainer, int position) {
        // Deselecting is always allowed, even when the limit has been reached.
        if (tagContainer.isChecked()) {
            tagContainer.setChecked(false);
            selectedPositions.remove(position);
            return;
        }

        // Example with max_select 1: position 2 is selected and position 5 is tapped. Position 2
        // is removed from the set and its wrapper unchecked, then 5 is selected, which leaves {5}.
        if (maxSelect == 1 && selectedPositions.size() == 1) {
            // Single choice: the selection moves to the tapped tag.
            Iterator<Integer> iterator = selectedPositions.iterator();
            int previous = iterator.next();
            iterator.remove();
            View previousTag = getChildAt(previous);
            // getChildAt gives null for an index out of range, and instanceof is false for null,
            // so an out-of-range position is skipped without an exception.
            if (previousTag instanceof TagView) {
                ((TagView) previousTag).setChecked(false);
            }
        } else if (maxSelect > 0 && selectedPositions.size() >= maxSelect) {
            // The limit has been reached, so the tap changes nothing. For example, with max_select
            // 3 and {0, 2, 4} selected, tapping 1 leaves it unchecked; the listener is still
            // called afterwards.
            return;
        }
        select(tagContainer, position);
    }

    private void select(TagView tagContainer, int position) {
        tagContainer.setChecked(true);
        selectedPositions.add(position);
    }

    /**
     * Frame around one tag that carries the checked state down to the tag view.
     */
    private static class TagView extends FrameLayout implements Checkable {

        /**
         * Merged into the drawable state only while the frame is checked.
         */
        private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

        private boolean checked;

        TagView(Context context) {
            super(context);
        }

        @Override
        public void setChecked(boolean checked) {
            // Refreshing only on a real change avoids needless drawable-state rebuilds.
            if (this.checked != checked) {
                this.checked = checked;
                refreshDrawableState();
            }
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            // Asks for one extra slot so that mergeDrawableStates has room for state_checked.
            int[] state = super.onCreateDrawableState(extraSpace + 1);
            if (checked) {
                mergeDrawableStates(state, CHECKED_STATE);
            }
            return state;
        }
    }
}
