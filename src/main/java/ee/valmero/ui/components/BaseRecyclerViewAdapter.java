/*
 * Base RecyclerView adapter over a list that subclasses supply through getDataset, adding helpers
 * to clear it, append to it and show a loading row. The loading row is a null entry at the end of
 * the dataset. addLoading appends that entry only if the tail is not already null, and
 * removeLoading removes it only if the tail is null. Subclasses can build the row's view holder
 * from the inline or full-screen loading layout.
 */
package ee.valmero.ui.components;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ee.valmero.R;

import java.util.List;

public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public abstract List<T> getDataset();

    void clear() {
        getDataset().clear();
        notifyDataSetChanged();
    }

    public void addAll(List<T> l) {
        getDataset().addAll(l);
        notifyDataSetChanged();
    }

    /**
     * Unlike addAll, this sends no change notification, and it does nothing for a null dataset.
     */
    public void addLast(T item){
        if(getDataset()!=null){
            getDataset().add(item);
        }
    }

    void onScrollAction() {}

    void addLoading() {
        // Example: [a, b] gets null at index 2, and a second call sees the null tail and adds
        // nothing.
        if (hasLoadingView()  && (getDataset().size()==0 || getDataset().get(getDataset().size() - 1) != null)) {
            getDataset().add(null);
            // notifyItemInserted receives the index of the new item, which is the size minus one.
            notifyItemInserted(getDataset().size() - 1);
        }
    }

    private boolean hasLoadingView() {
        return true;
    }

    void removeLoading() {
        if (hasLoadingView() && getDataset() !=null && getDataset().size()>0 &&  getDataset().get(getDataset().size() - 1) == null) {
            getDataset().remove(getDataset().size() - 1);
            // After removal the size equals the removed index, so [a, null] becomes [a] and
            // position 1 is reported as removed.
            notifyItemRemoved(getDataset().size());
        }
    }

    protected RecyclerView.ViewHolder createLoadingViewHolder(ViewGroup parent) {
        return getLoadingViewHolder(parent, R.layout.view_loading);
    }

    protected RecyclerView.ViewHolder getLoadingViewHolder(ViewGroup parent, int view_loading) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(view_loading, parent, false);
        return new ProgressViewHolder(v);
    }

    protected RecyclerView.ViewHolder createFullScreenLoadingViewHolder(ViewGroup parent) {
        return getLoadingViewHolder(parent, R.layout.view_loading_full_screen);
    }

    @Override
    public int getItemCount() {
        return getDataset().size();
    }
}
