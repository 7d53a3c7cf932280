/*
 * Holds the item list and the set of preselected positions, and tells one listener, set by the
 * layout in the same package, when either changes. The layout then calls getCount and the
 * two-argument getView for each tag and reads the preselected set.
 */
package ee.valmero.ui.components.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Supplies the tags of a TagFlowLayout: one view per item of the list, made by getView. The
 * positions given to setSelectedList are shown as selected the next time the layout builds its
 * tags; positions outside the list are ignored.
 */
public abstract class TagAdapter<T> {

    interface OnDataChangedListener {
        void onChanged();
    }

    private final List<T> data;
    private final Set<Integer> preselectedPositions = new HashSet<>();
    private OnDataChangedListener onDataChangedListener;

    public TagAdapter(List<T> data) {
        // The given list is kept by reference, so later changes to it show up after
        // notifyDataChanged; null becomes an empty list.
        this.data = data != null ? data : new ArrayList<>();
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        // A position outside the list throws from List.get.
        return data.get(position);
    }

    /**
     * Replaces the selection with the given positions and rebuilds the tags.
     */
    public void setSelectedList(int... positions) {
        Set<Integer> set = new HashSet<>();
        // Repeated positions collapse into one entry.
        for (int position : positions) {
            set.add(position);
        }
        setSelectedList(set);
    }

    public void setSelectedList(Set<Integer> positions) {
        preselectedPositions.clear();
        // A null set clears the selection.
        if (positions != null) {
            preselectedPositions.addAll(positions);
        }
        notifyDataChanged();
    }

    Set<Integer> getPreselectedPositions() {
        // Returns the live set, not a copy.
        return preselectedPositions;
    }

    /**
     * Makes the layout build its tags again from the list.
     */
    public void notifyDataChanged() {
        // With no layout attached yet, the call does nothing.
        if (onDataChangedListener != null) {
            onDataChangedListener.onChanged();
        }
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        this.onDataChangedListener = listener;
    }

    View getView(FlowLayout parent, int position) {
        return getView(parent, position, getItem(position));
    }
}
