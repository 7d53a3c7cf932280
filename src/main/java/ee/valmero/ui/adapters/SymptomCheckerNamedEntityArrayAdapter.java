/*
 * Adapts a list of InfermedicaNamedEntity objects for a ListView through the ArrayAdapter API. The
 * constructor passes no objects to the superclass, and getCount and getItem are overridden to read
 * listData instead. getView reuses or inflates a row, sets the displayed name and wires the remove
 * icon. A click on the icon removes the entity from listData, refreshes the view and informs the
 * listener. getRemoteId turns the removed entity into the id string the listener receives, based
 * on its concrete type.
 */
package ee.valmero.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ee.valmero.R;
import ee.valmero.model.symptom.checker.Condition;
import ee.valmero.model.symptom.checker.Evidence;
import ee.valmero.model.symptom.checker.InfermedicaNamedEntity;
import ee.valmero.model.symptom.checker.Symptom;

import java.util.List;

/**
 * Shows picked symptom checker entities (for example the symptoms chosen on step 4) in a ListView,
 * each with a remove icon when removable. Keeps the caller's list, not a copy: a removal here also
 * removes the entity from the caller's selection.
 */
public class SymptomCheckerNamedEntityArrayAdapter extends ArrayAdapter<InfermedicaNamedEntity> {

    /**
     * onItemRemoved gets the removed entity's id (the evidence id); onListEmpty follows when the
     * last entity was removed.
     */
    public interface OnListChangedListener {
        void onListEmpty();

        void onItemRemoved(String remoteId);
    }

    /**
     * The wildcard type accepts lists of Symptom, Condition or Evidence; remove(Object) still
     * works through it.
     */
    private final List<? extends InfermedicaNamedEntity> listData;
    private final boolean removable;
    /**
     * This may be null, in which case a removal only updates the list and the view.
     */
    private final OnListChangedListener onListChangedListener;

    public SymptomCheckerNamedEntityArrayAdapter(Context context, List<? extends InfermedicaNamedEntity> listData,
                                                 boolean removable, OnListChangedListener onListChangedListener) {
        super(context, R.layout.list_item_symptom_checker_named_entity);
        this.listData = listData;
        this.removable = removable;
        this.onListChangedListener = onListChangedListener;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // convertView is reused when given, so every piece of view state is set on each call,
        // including the remove icon's visibility and listener.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.list_item_symptom_checker_named_entity, parent, false);
        }

        final InfermedicaNamedEntity item = getItem(position);
        TextView itemName = row.findViewById(R.id.itemName);
        View removeItem = row.findViewById(R.id.removeItem);

        // Prefers the common name and falls back to the name when it is null.
        itemName.setText(item.getCommonName() != null ? item.getCommonName() : item.getName());

        if (removable) {
            removeItem.setVisibility(View.VISIBLE);
            // The lambda captures the entity, not the position, so a click removes that entity
            // even after earlier rows have shifted.
            removeItem.setOnClickListener(clickedView -> removeItem(item));
        } else {
            removeItem.setVisibility(View.GONE);
            removeItem.setOnClickListener(null);
        }

        return row;
    }

    private void removeItem(InfermedicaNamedEntity item) {
        // List.remove matches by equals and removes only the first equal entity. The list shrinks
        // before the listener is told, so isEmpty below already reflects this removal.
        listData.remove(item);
        notifyDataSetChanged();

        if (onListChangedListener != null) {
            onListChangedListener.onItemRemoved(getRemoteId(item));
            // onListEmpty is sent only after onItemRemoved, and only when this removal emptied the
            // list.
            if (listData.isEmpty()) {
                onListChangedListener.onListEmpty();
            }
        }
    }

    /**
     * The id the entity is known by in the interview's evidence; null for entities without one.
     */
    private String getRemoteId(InfermedicaNamedEntity item) {
        if (item instanceof Symptom) {
            return ((Symptom) item).getId();
        } else if (item instanceof Condition) {
            return ((Condition) item).getId();
        } else if (item instanceof Evidence) {
            return ((Evidence) item).getId();
        }
        // Any other subtype yields null, and that null is still passed to onItemRemoved.
        return null;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public InfermedicaNamedEntity getItem(int position) {
        return listData.get(position);
    }
}
