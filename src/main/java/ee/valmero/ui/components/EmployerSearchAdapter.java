/*
 * Supplies rows for an employer search dropdown from its own listData, which getCount and getItem
 * read and setData replaces. Each row either shows the business client's name or hides the name
 * and shows a progress spinner. The Filter does not narrow anything: any non-null constraint
 * republishes the full current list, so the rows shown are exactly what setData last supplied.
 */
package ee.valmero.ui.components;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;

import ee.valmero.R;
import ee.valmero.model.BusinessClientSearchResult;

import java.util.ArrayList;
import java.util.List;

public class EmployerSearchAdapter extends ArrayAdapter<BusinessClientSearchResult> implements Filterable {
    private Context context;
    private int resourceId;

    private List<BusinessClientSearchResult> listData;

    public EmployerSearchAdapter(Context context, int resourceId) {
        super(context, resourceId);
        this.context = context;
        this.resourceId = resourceId;
        this.listData = new ArrayList<>();
    }

    /**
     * Does not notify observers; the rows redraw when the filter publishes results.
     */
    public void setData(List<BusinessClientSearchResult> data) {
        listData.clear();
        listData.addAll(data);
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        try {
            if (itemView == null) {
                // Requires an Activity context for its inflater; recycled rows skip inflation.
                itemView = ((Activity) this.context).getLayoutInflater().inflate(resourceId, parent, false);
            }

            BusinessClientSearchResult businessClient = getItem(position);
            if (businessClient != null) {
                TextView label = (TextView) itemView.findViewById(R.id.itemName);
                ProgressBar loader = (ProgressBar) itemView.findViewById(R.id.loader);
                // The label is shown for a real search result, or for a non-real one whose
                // configId is 0. Any other entry hides the label and shows the loader, so
                // placeholder rows can stand in while a search is running.
                if (businessClient.isRealSearchResult()) {
                    loader.setVisibility(View.GONE);
                    label.setText(getBusinessClientFullName(businessClient));
                    label.setVisibility(View.VISIBLE);
                } else if (businessClient.getConfigId() == 0) {
                    loader.setVisibility(View.GONE);
                    label.setText(getBusinessClientFullName(businessClient));
                    label.setVisibility(View.VISIBLE);
                } else {
                    label.setVisibility(View.GONE);
                    loader.setVisibility(View.VISIBLE);
                }
            }
            return itemView;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemView;
    }

    private String getBusinessClientFullName(BusinessClientSearchResult businessClient) {
        // A null client yields an empty string instead of throwing.
        return businessClient != null ? businessClient.getName() : "";
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public BusinessClientSearchResult getItem(int position) {
        return listData.get(position);
    }

    /**
     * Same lookup as getItem, from listData.
     */
    public BusinessClientSearchResult getObject(int position) {
        return listData.get(position);
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The text reported for a chosen result is the client's name, as shown in the row.
                BusinessClientSearchResult drug = (BusinessClientSearchResult) resultValue;
                return getBusinessClientFullName(drug);
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint produces a count of 0; any other constraint passes the entire
                // current list through unchanged.
                if (constraint != null) {
                    filterResults.values = listData;
                    filterResults.count = listData.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A positive count refreshes the rows; otherwise the data set is invalidated.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
