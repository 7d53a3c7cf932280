/*
 * Feeds symptom suggestions to a list-style view from its own list, which setData replaces. Each
 * row shows one label: the symptom's common name when it is present, and its name otherwise. The
 * filter gives the same label for a chosen result. getCount and getItem read the adapter's list
 * rather than ArrayAdapter's storage, and the filter passes that list back unchanged, with
 * publishResults telling observers to redraw.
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

import ee.valmero.R;
import ee.valmero.model.symptom.checker.Symptom;

import java.util.ArrayList;
import java.util.List;

public class SymptomSuggestionAdapter extends ArrayAdapter<Symptom> implements Filterable {

    private List<Symptom> listData;
    private Context context;
    private int resourceId;

    public SymptomSuggestionAdapter(Context context, int resourceId) {
        super(context, resourceId);
        this.context = context;
        this.resourceId = resourceId;
        this.listData = new ArrayList<>();
    }

    /**
     * Replaces the contents without notifying observers; views catch up only after a filter pass
     * or an explicit notify.
     */
    public void setData(List<Symptom> data) {
        listData.clear();
        listData.addAll(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        try {
            if (row == null) {
                // Requires an Activity context; any other context fails the cast, and the catch
                // below handles it.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(resourceId, parent, false);
            }

            Symptom searchItem = getItem(position);
            if (searchItem != null) {
                TextView itemName = row.findViewById(R.id.itemName);
                itemName.setText(getSymptomFullName(searchItem));
            }

            return row;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    /**
     * A symptom whose common name is "Headache" shows that name; if the common name is null, it
     * falls back to getName.
     */
    private String getSymptomFullName(Symptom symptom) {
        return symptom.getCommonName() != null ? symptom.getCommonName() : symptom.getName();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Symptom getItem(int position) {
        return listData.get(position);
    }

    /**
     * Identical lookup to getItem, with the same out-of-range behavior.
     */
    public Symptom getObject(int position) {
        return listData.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public CharSequence convertResultToString(final Object resultValue) {
                Symptom symptom = (Symptom) resultValue;
                return getSymptomFullName(symptom);
            }

            // Passes the current list through unchanged whenever there is a constraint
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // With no constraint, count stays 0 and publishResults invalidates; otherwise the
                // live list is passed through as it is.
                final FilterResults oReturn = new FilterResults();
                if (constraint != null) {
                    oReturn.values = listData;
                    oReturn.count = listData.size();
                }
                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Any non-empty result refreshes the views; zero results mark the data set
                // invalid.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
