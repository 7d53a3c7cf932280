/*
 * Fills the rows of a spinner-style list of LanguageRating items, each showing the language name
 * and, when a matching drawable exists, a flag loaded through Picasso. getView and getDropDownView
 * each obtain a row view and pass it to updateSpinnerItem, which sets both the name and the flag.
 */
package ee.valmero.ui.components;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ee.valmero.R;
import ee.valmero.model.LanguageRating;

import java.util.List;

public class LanguageDropDownListAdapter extends ArrayAdapter<LanguageRating> {

    private int resourceId;
    private Context context;
    private Picasso picasso;

    public LanguageDropDownListAdapter(final Context context, final Picasso picasso, final int resource, List<LanguageRating> listData) {
        // R.id.itemName is given as the text view id, so the base adapter fills it from the item
        // before updateSpinnerItem sets the name again.
        super(context, resource, R.id.itemName, listData);
        this.context = context;
        this.picasso = picasso;
        this.resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                // The context must be an Activity to reach its inflater; with any other context
                // the cast throws and the catch below returns the view unchanged.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(resourceId, parent, false);
            }

            convertView = updateSpinnerItem(position, convertView);
            return convertView;
        } catch (Exception cce) {
            cce.printStackTrace();
            return convertView;
        }
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        return updateSpinnerItem(position, super.getDropDownView(position, convertView, parent));
    }

    private View updateSpinnerItem(final int position, final View v) {
        LanguageRating item = getItem(position);
        ((TextView) v.findViewById(R.id.itemName)).setText(item.getName());

        ImageView iView = v.findViewById(R.id.itemImage);

        // Flag drawables are named "flag_<country code>"
        int drawable = context.getResources().getIdentifier("flag_" + item.getFlagCountryCode().toLowerCase(), "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable has that name, for example when code "EE" finds
        // no flag_ee, and then no image is loaded.
        if (drawable != 0) {
            picasso.load(drawable).into(iView);
        }
        return v;
    }
}
