/*
 * Binds countries to a spinner, showing each row's native name, or its name when that is absent,
 * beside a flag drawable found from the country code. getView inflates or reuses the given layout,
 * while getDropDownView lets ArrayAdapter build the drop-down view, and both fill the row through
 * updateSpinnerItem.
 */
package ee.valmero.ui.components;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;

import ee.valmero.R;
import ee.valmero.model.Country;

import java.util.List;

public class CountryDropDownListAdapter extends ArrayAdapter<Country> {

    private Context context;
    private Picasso picasso;
    private int resourceId;

    public CountryDropDownListAdapter(@NonNull Context context, Picasso picasso, @LayoutRes int resourceId, List<Country> listData) {
        // ArrayAdapter first writes each item's toString into itemName on the drop-down path;
        // updateSpinnerItem then overwrites it.
        super(context, resourceId, R.id.itemName, listData);

        this.context = context;
        this.picasso = picasso;
        this.resourceId = resourceId;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        try {
            if (convertView != null) {
                row = convertView;
            } else {
                // A non-Activity context fails this cast; the error is printed and the null
                // convertView is returned.
                row = ((Activity) context).getLayoutInflater().inflate(resourceId, parent, false);
            }

            row = updateSpinnerItem(position, row);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return row;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return updateSpinnerItem(position, super.getDropDownView(position, convertView, parent));
    }

    private View updateSpinnerItem(int position, View v) {
        Country item = getItem(position);

        TextView name = v.findViewById(R.id.itemName);
        name.setText(item.getNativeName() != null ? item.getNativeName() : item.getName());

        ImageView image = v.findViewById(R.id.itemImage);
        // The name is flag_ plus the lowercased code, e.g. "EE" gives flag_ee; getIdentifier
        // returns 0 when no such drawable exists, and a null code throws.
        int resId = context.getResources().getIdentifier("flag_" + item.getCode().toLowerCase(), "drawable", context.getPackageName());

        // Without a match, a reused row keeps its previous image.
        if (resId != 0) {
            picasso.load(resId).into(image);
        }

        return v;
    }
}
