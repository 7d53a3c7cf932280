/*
 * Shows medications in rows built on GenericBaseEntityAdapter, which the constructor passes the
 * data set, activity, user session and Picasso instance. createItemViewHolder inflates a
 * medication row. onBindItemViewHolder fills name, ingredient, an availability line and the
 * picture. It also wires a remove button that deletes the item from the base class's data set and
 * refreshes the whole list.
 */
package ee.valmero.ui.adapters;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import ee.valmero.R;
import ee.valmero.model.Medication;
import ee.valmero.model.UserSession;
import ee.valmero.ui.components.GenericBaseEntityAdapter;

import java.util.List;

public class MedicationShareAdapter extends GenericBaseEntityAdapter<Medication> {

    public static class MedicationItemViewHolder extends RecyclerView.ViewHolder {

        View mainContainer;
        ImageView picture;
        TextView name;
        TextView ingredient;
        TextView quantityAndPrice;
        ImageView removeButton;

        MedicationItemViewHolder(View mainContainer,
                                 ImageView picture,
                                 TextView name,
                                 TextView ingredient,
                                 TextView quantityAndPrice,
                                 ImageView removeButton) {
            super(mainContainer);
            this.mainContainer = mainContainer;
            this.picture = picture;
            this.name = name;
            this.ingredient = ingredient;
            this.quantityAndPrice = quantityAndPrice;
            this.removeButton = removeButton;
        }
    }

    /**
     * Resource ids handed to the base class through this override and the next one.
     */
    @Override
    protected int getNoContentLayout() {
        return R.layout.view_no_results;
    }

    @Override
    protected int getNoContentActionViewId() {
        return R.id.no_results_action_view;
    }

    public MedicationShareAdapter(List<Medication> dataset, Activity context, UserSession userSession, Picasso picasso) {
        super(dataset, context, userSession, picasso);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        final View contactView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_medication, parent, false);
        ImageView picture = contactView.findViewById(R.id.picture);
        TextView name = contactView.findViewById(R.id.name);
        TextView ingredient = contactView.findViewById(R.id.ingredient);
        TextView quantityAndPrice = contactView.findViewById(R.id.quantityAndPrice);
        ImageView removeButton = contactView.findViewById(R.id.removeButton);

        return new MedicationItemViewHolder(contactView, picture, name, ingredient, quantityAndPrice, removeButton);
    }

    @Override
    protected void onBindItemViewHolder(Medication d, RecyclerView.ViewHolder holder, Medication previousDepartment) {

        MedicationItemViewHolder medVH = (MedicationItemViewHolder) holder;
        if(d.getName() != null) {
            // Name and amount are joined with a space, e.g. Paracetamol and 500mg give
            // "Paracetamol 500mg"; a null name shows "-" even when an amount exists.
            medVH.name.setText(d.getName() + (d.getAmount() != null ? " " + d.getAmount() : ""));
        }
        else {
            medVH.name.setText("-");
        }

        // Visibility is set on both branches because holders are recycled, so a row hidden for one
        // medication is shown again for the next that has an ingredient.
        if(d.getIngredient() != null) {
            medVH.ingredient.setText(d.getIngredient());
            medVH.ingredient.setVisibility(View.VISIBLE);
        } else {
            medVH.ingredient.setVisibility(View.GONE);
        }

        medVH.quantityAndPrice.setText(getAvailableQuantityAndPrice(d));
        renderPicture(d, medVH);

        // remove(Object) drops the first element equal to the captured medication, so the click
        // does not depend on a position that earlier removals may have shifted;
        // notifyDataSetChanged then rebinds every row.
        medVH.removeButton.setOnClickListener(clickedView -> {
            getDataset().remove(d);
            notifyDataSetChanged();
        });
    }

    /**
     * Appends to the availability string resource the quantity, or 0 when null, then " / <price>€"
     * for the price and for the discounted price when each is present. Quantity 5, price 3.5 and
     * discount 2.9 give "<text>5 / 3.5€ / 2.9€", and no prices give "<text>5".
     */
    private String getAvailableQuantityAndPrice(Medication d) {
        String quantAndPrice = context.getString(R.string.medication_availability);

        if  (d.getQuantity() != null) {
            quantAndPrice += d.getQuantity();
        }
        else {
            quantAndPrice += "0";
        }

        if (d.getPrice() != null) {
            quantAndPrice += " / " + d.getPrice() + "€";
        }
        if (d.getDiscountedPrice() != null) {
            quantAndPrice += " / " + d.getDiscountedPrice() + "€";
        }

        return quantAndPrice;
    }

    /**
     * With no picture any pending load is cancelled and the ImageView is cleared, so a recycled row
     * does not keep the previous medication's image.
     */
    private void renderPicture(Medication m, MedicationItemViewHolder viewHolder) {
        if(m.getPicture() != null && !m.getPicture().isEmpty()) {
            // Picasso replaces any earlier request aimed at the same ImageView, so a recycled row
            // ends up showing only the current picture.
            picasso.load(Uri.parse(m.getPicture())).into(viewHolder.picture);
        } else {
            picasso.cancelRequest(viewHolder.picture);
            viewHolder.picture.setImageDrawable(null);
        }

    }
}
