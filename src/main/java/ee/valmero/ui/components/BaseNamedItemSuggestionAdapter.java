/*
 * Backs an autocomplete field with named items, matching case-insensitively by prefix on the name
 * or the native name. The constructor copies the full item list into tempItems, and filtering
 * always scans that copy. The items shown come from listData, the same list object handed to
 * ArrayAdapter. performFiltering builds a fresh list of matches, and publishResults clears the
 * adapter and adds each match back. So the caller's list shrinks to the current matches, while
 * tempItems keeps every item for later queries. getView writes each item's name into the text1
 * view of the layout given by resourceId.
 */
package ee.valmero.ui.components;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ee.valmero.model.BaseNamedItem;

import java.util.ArrayList;
import java.util.List;

public class BaseNamedItemSuggestionAdapter<T extends BaseNamedItem> extends ArrayAdapter<T> implements Filterable {
    private Context context;
    private int resourceId;
    private List<T> listData;

    /**
     * Copy of the full list, taken at construction; because filtering scans it, items dropped from
     * the shown list by one query can match again in the next.
     */
    private List<T> tempItems;
    private List<T> suggestions;

    public BaseNamedItemSuggestionAdapter(Context context, int resourceId, List<T> countries) {
        super(context, resourceId, countries);
        this.context=context;
        this.resourceId=resourceId;
        this.listData=countries;

        tempItems = new ArrayList<>(countries);
        suggestions = new ArrayList<>();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        try {
            if (convertView == null) {
                // The context given to the constructor must be an Activity for this cast to
                // succeed.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(resourceId, parent, false);

            }
            T item=getItem(position);
            if(item!=null){
                // The layout passed as resourceId must contain a TextView with id
                // android.R.id.text1.
                TextView lblName = convertView.findViewById(android.R.id.text1);
                lblName.setText(getItemFullName(item));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private String getItemFullName(T item) {
        return item.getName();
    }

    @Override
    public int getCount() {
        // Reads the list that ArrayAdapter also holds, so the count follows the clear and add
        // calls made in publishResults.
        return listData.size();
    }

    @Override
    public T getItem(int position) {
        return listData.get(position);
    }

    public T getObject(int position) {
        return listData.get(position);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return filter;
    }

    private Filter filter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            BaseNamedItem item = (BaseNamedItem) resultValue;
            return getItemFullName((T) item);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint gives an empty FilterResults whose count is 0, so publishResults
            // empties the list.
            if (constraint != null) {
                // Each pass builds a new suggestions list, so the results published earlier are
                // never the object that is being rebuilt here.
                List<T> suggestions = new ArrayList<>();
                for (T item : tempItems) {
                    // Example: the constraint "ee" matches the name "Eesti" or a native name
                    // starting with "EE" in any case; a null native name is skipped, but the name
                    // must not be null.
                    if (item.getName().toLowerCase().startsWith(constraint.toString().toLowerCase())
                            || (item.getNativeName() != null && item.getNativeName().toLowerCase().startsWith(constraint.toString().toLowerCase()))) {
                        suggestions.add(item);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // values is null for a null constraint, but the loop only runs when count is above
            // zero.
            ArrayList<BaseNamedItem> filterList = (ArrayList<BaseNamedItem>) results.values;
            if (results != null && results.count > 0) {
                clear();
                for (BaseNamedItem Item : filterList) {
                    // Each add appends to the shared list, and notifyDataSetChanged runs once per
                    // added item.
                    add((T) Item);
                    notifyDataSetChanged();
                }
            } else {
                clear();
                notifyDataSetChanged();
            }
        }
    };
}
