/*
 * Backs a suggestion dropdown of Drug rows from its own listData, which getCount and getItem read
 * instead of the ArrayAdapter storage. setData replaces that list. The Filter narrows nothing: for
 * any non-null constraint it publishes the whole current list, so the rows shown are exactly what
 * setData last supplied. Each row shows the drug's name and amount plus a status bubble.
 */
package ee.valmero.ui.components;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import ee.valmero.R;
import ee.valmero.model.Drug;

import java.util.ArrayList;
import java.util.List;

public class DrugSuggestionAdapter extends ArrayAdapter<Drug> implements Filterable {
    private Context context;
    private int resourceId;

    private List<Drug> listData;

    public DrugSuggestionAdapter(Context context, int resourceId) {
        super(context, resourceId);
        this.context = context;
        this.resourceId = resourceId;
        this.listData = new ArrayList<>();
    }

    /**
     * Does not notify observers itself; the rows refresh when the filter next publishes results.
     */
    public void setData(List<Drug> data) {
        listData.clear();
        listData.addAll(data);
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        try {
            if (itemView == null) {
                // Casts the adapter's context to Activity to get its inflater, so it must be built
                // with an Activity. Recycled rows skip inflation.
                itemView = ((Activity) this.context).getLayoutInflater().inflate(resourceId, parent, false);
            }

            Drug drug = getItem(position);
            if (drug != null) {
                TextView label = (TextView) itemView.findViewById(R.id.itemName);
                label.setText(getDrugFullName(drug));

                AppCompatImageView statusIcon = (AppCompatImageView) itemView.findViewById(R.id.itemEnabled);
                // A null enabled value is shown as enabled, with the active bubble.
                if (drug.getEnabled() == null || drug.getEnabled()) {
                    statusIcon.setImageDrawable(context.getDrawable(R.drawable.presence_bubble_active));
                } else {
                    if (drug.getType() != null) {
                        statusIcon.setImageDrawable(context.getDrawable(R.drawable.presence_bubble_busy));
                    } else {
                        statusIcon.setImageDrawable(context.getDrawable(R.drawable.presence_bubble_busy));
                    }
                }
            }
            return itemView;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemView;
    }

    private String getDrugFullName(Drug drug) {
        // Produces the name alone, or the name, a space and the amount when the amount is not
        // null.
        return drug.getName() + (drug.getAmount() != null ? " " + drug.getAmount() : "");
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Drug getItem(int position) {
        return listData.get(position);
    }

    /**
     * Same lookup as getItem, from listData.
     */
    public Drug getObject(int position) {
        return listData.get(position);
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The text reported for a chosen suggestion is the same name-plus-amount string
                // shown in the row.
                Drug drug = (Drug) resultValue;
                return getDrugFullName(drug);
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves count at 0, which makes publishResults invalidate the
                // data set; any other constraint passes the whole list through.
                if (constraint != null) {
                    filterResults.values = listData;
                    filterResults.count = listData.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A positive count refreshes the rows, and an empty or missing result invalidates
                // them.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
