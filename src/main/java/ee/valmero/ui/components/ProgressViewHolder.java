/*
 * Lets the adapter hand the loading row's view to RecyclerView; no fields or binding are needed.
 */
package ee.valmero.ui.components;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of the loading row of a paged list; it binds no data.
 */
public class ProgressViewHolder extends RecyclerView.ViewHolder {

    public ProgressViewHolder(View itemView) {
        super(itemView);
    }
}
