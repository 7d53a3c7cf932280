/*
 * Feeds condition suggestions to an auto-complete field from a list supplied through setData
 * rather than filtering locally. Its own listData backs getCount and getItem, bypassing the
 * storage of the base ArrayAdapter. The filter hands that list back unchanged for any non-null
 * constraint, and publishResults calls notifyDataSetChanged when it has entries or
 * notifyDataSetInvalidated when empty. A chosen item is written into the field as its common name,
 * falling back to its name.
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

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import ee.valmero.R;
import ee.valmero.model.symptom.checker.Condition;

import java.util.ArrayList;
import java.util.List;

public class ConditionSuggestionAdapter extends ArrayAdapter<Condition> implements Filterable {

    /**
     * Must be an Activity, since getView casts it to inflate rows.
     */
    private Context context;
    private int resourceId;

    private List<Condition> listData;

    public ConditionSuggestionAdapter(Context context, @LayoutRes int resourceId) {
        super(context, resourceId);

        this.context = context;
        this.resourceId = resourceId;
        this.listData = new ArrayList<>();
    }

    /**
     * Replaces the contents in place without notifying; the view updates when the filter publishes
     * or the caller notifies. A null list makes addAll throw NullPointerException.
     */
    public void setData(List<Condition> data) {
        listData.clear();
        listData.addAll(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any failure, including a non-Activity context, is printed and convertView, possibly
        // null, is returned.
        try {
            if (convertView == null) {
                convertView = ((Activity) context).getLayoutInflater().inflate(resourceId, parent, false);
            }

            Condition item = getItem(position);

            if(item != null) {
                TextView name = convertView.findViewById(R.id.itemName);
                name.setText(getConditionFullName(item));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private String getConditionFullName(Condition item) {
        // The common name wins; with a null common name, the name is shown instead.
        return item.getCommonName() != null ? item.getCommonName() : item.getName();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Condition getItem(int position) {
        return listData.get(position);
    }

    public Condition getObject(int position) {
        return listData.get(position);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return getConditionFullName((Condition) resultValue);
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // A null constraint leaves count at 0, which publishResults treats as
                // invalidation.
                if (constraint != null) {
                    // data is already provided through setData
                    filterResults.values = listData;
                    filterResults.count  = listData.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {

                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
