/*
 * Sets up the region selector inside a given view. build fills its spinner with three fixed
 * regions, each pairing a display label with a lower-case value. It preselects the region whose
 * value equals the given string and passes the value of each later selection to the caller's
 * listener. RegionItem holds one label and value pair, and OnSelectedListener receives the chosen
 * value.
 */
package ee.valmero.ui.components;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import ee.valmero.R;

public class RegionSpinnerFactory {
    public static void build(Context context, final View view, final String value, final OnSelectedListener onSelectedListener) {

        RegionItem[] items = {
            new RegionItem("TEST", "test"),
            new RegionItem("STAGE", "stage"),
            new RegionItem("LIVE", "live")
        };

        // The passed view must contain a Spinner with this id.
        Spinner regionSpinner = view.findViewById(R.id.regionSelect);

        ArrayAdapter<RegionItem> arrayAdapter = new ArrayAdapter<RegionItem>(context, R.layout.list_item_region_select, R.id.regionName, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return updateSpinnerItem(position, super.getView(position, convertView, parent), items);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return updateSpinnerItem(position, super.getDropDownView(position, convertView, parent), items);
            }

            // Both the closed spinner and its drop-down rows show the item's label, looked up by
            // position.
            private View updateSpinnerItem(int position, View v, RegionItem[] items) {
                TextView name = v.findViewById(R.id.regionName);
                name.setText(items[position].text);

                return v;
            }
        };

        regionSpinner.setAdapter(arrayAdapter);
        // The values are distinct, so at most one index matches; a null or unknown value leaves
        // the spinner at its default selection.
        for (int i = 0; i < items.length; i++) {
            if (items[i].value.equals(value)) {
                regionSpinner.setSelection(i);
            }
        }
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Maps the position back to its value; for example, position 2 gives "live".
                String value = items[position].value;
                onSelectedListener.onSelected(value);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public static class RegionItem {
        public final String text;
        public final String value;

        RegionItem(String text, String value) {
            this.text = text;
            this.value = value;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public interface OnSelectedListener {
        void onSelected(String value);
    }
}
