/*
 * Feeds medication search suggestions to a list-style view. A caller replaces the contents with
 * setData, and getView draws each entry as a name line, an availability and price line, and an
 * image loaded through the given Picasso when a picture is set. The adapter keeps its own list and
 * overrides getCount and getItem to read from it, so ArrayAdapter's built-in storage stays empty.
 * The filter does not narrow the list; it passes the list back, and its publishResults call is
 * what tells observers to redraw.
 */
package ee.valmero.ui.components;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ee.valmero.R;
import ee.valmero.model.Medication;

import java.util.ArrayList;
import java.util.List;

public class PharmacyMedicationSearchAdapter extends ArrayAdapter<Medication> implements Filterable {

    /**
     * Backing list owned by the adapter; setData fills it, and every count, item and filter lookup
     * reads it.
     */
    private List<Medication> listData;
    private Context context;
    private int resourceId;
    private Picasso picasso;

    public PharmacyMedicationSearchAdapter(Context context, Picasso picasso, int resourceId) {
        super(context, resourceId);
        this.context = context;
        this.picasso = picasso;
        this.resourceId = resourceId;
        this.listData = new ArrayList<>();
    }

    /**
     * Swaps in the given entries without notifying observers, so views change only after a filter
     * pass or an explicit notify; passing a null list throws from addAll.
     */
    public void setData(List<Medication> data) {
        listData.clear();
        listData.addAll(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        try {
            if (row == null) {
                // The cast requires the context to be an Activity; any other context throws, and
                // the catch below handles it.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(resourceId, parent, false);
            }

            Medication searchItem = getItem(position);
            if (searchItem != null) {
                final TextView itemName = row.findViewById(R.id.itemName);
                itemName.setText(getMedicationFullName(searchItem));

                final TextView quantityPrice = row.findViewById(R.id.quantityAndPrice);
                quantityPrice.setText(getAvailableQuantityAndPrice(searchItem));

                ImageView medicationPictureView = row.findViewById(R.id.itemImage);
                // Null or empty picture strings skip loading and clear any image left from a
                // recycled row.
                if (searchItem.getPicture() != null && !searchItem.getPicture().isEmpty()) {
                    picasso.load(Uri.parse(searchItem.getPicture())).into(medicationPictureView);
                } else {
                    picasso.cancelRequest(medicationPictureView);
                    medicationPictureView.setImageDrawable(null);
                }
            }

            return row;

        } catch (Exception e) {
            // Any failure is printed, and the row is returned in whatever state it reached.
            e.printStackTrace();
        }
        return row;
    }

    /**
     * Builds the availability text from the string resource, then the quantity or "0" when it is
     * missing, then each non-null price with a euro sign. For quantity 5, price 3.5 and discounted
     * price 2.9 it appends "5 / 3.5€ / 2.9€"; with no prices it appends only "5".
     */
    private String getAvailableQuantityAndPrice(Medication medication) {
        String result = context.getString(R.string.medication_availability);
        if (medication.getQuantity() != null) {
            result += medication.getQuantity();
        } else {
            result += "0";
        }
        if (medication.getPrice() != null) {
            result += " / " + medication.getPrice() + "€";
        }
        if (medication.getDiscountedPrice() != null) {
            result += " / " + medication.getDiscountedPrice() + "€";
        }
        return result;
    }

    private String getMedicationFullName(Medication medication) {
        // Adds a space and the amount only when the amount is non-null; otherwise the name stands
        // alone.
        return medication.getName() + (medication.getAmount() != null ? " " + medication.getAmount() : "");
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Medication getItem(int position) {
        return listData.get(position);
    }

    /**
     * Same lookup as getItem; a position outside the list throws IndexOutOfBoundsException.
     */
    public Medication getObject(int position) {
        return listData.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public CharSequence convertResultToString(final Object resultValue) {
                Medication medication = (Medication) resultValue;
                return getMedicationFullName(medication);
            }

            // Passes the current list through unchanged whenever there is a constraint
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint leaves count at 0, so publishResults invalidates the data set.
                // Otherwise the live list itself is handed over, not a copy.
                final FilterResults oReturn = new FilterResults();
                if (constraint != null) {
                    oReturn.values = listData;
                    oReturn.count = listData.size();
                }
                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A non-empty result refreshes the views; a null constraint or an empty list marks
                // the data set invalid.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
