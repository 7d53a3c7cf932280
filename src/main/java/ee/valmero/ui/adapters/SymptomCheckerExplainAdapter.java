/*
 * Renders a flat list of ExplainEvidence records, using one row layout for three kinds of row.
 * onCreateViewHolder inflates the row and caches its views in the holder. onBindViewHolder hides
 * all three parts and then reveals the one that the item's non-null fields select. The list is
 * held by reference and read on every bind, so changes to it only show once the adapter is
 * notified.
 */
package ee.valmero.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ee.valmero.R;
import ee.valmero.model.symptom.checker.ExplainEvidence;
import ee.valmero.ui.AbstractBaseFragment;
import ee.valmero.utils.BusinessUtil;

import java.util.List;

/**
 * Explanation of one condition: the first row is the condition with its probability, then each
 * evidence group under its title row (supporting, against, unconfirmed), as the explain screen
 * builds the list.
 */
public class SymptomCheckerExplainAdapter extends RecyclerView.Adapter<SymptomCheckerExplainAdapter.ExplainViewHolder> {

    /**
     * Caches the views of one row so that binding does not search the layout again. Because
     * getItemViewType is not overridden, all three row kinds share this single holder and layout.
     */
    static class ExplainViewHolder extends RecyclerView.ViewHolder {
        View container;
        View conditionContainer;
        TextView conditionName;
        TextView conditionProbability;
        TextView sectionTitle;
        TextView evidenceName;

        ExplainViewHolder(LinearLayout container, View conditionContainer, TextView conditionName,
                          TextView conditionProbability, TextView sectionTitle, TextView evidenceName) {
            super(container);
            this.container = container;
            this.conditionContainer = conditionContainer;
            this.conditionName = conditionName;
            this.conditionProbability = conditionProbability;
            this.sectionTitle = sectionTitle;
            this.evidenceName = evidenceName;
        }
    }

    private final AbstractBaseFragment parentFragment;
    private final List<ExplainEvidence> dataSet;

    public SymptomCheckerExplainAdapter(AbstractBaseFragment parentFragment, List<ExplainEvidence> dataSet) {
        this.parentFragment = parentFragment;
        this.dataSet = dataSet;
    }

    @Override
    public ExplainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_symptom_checker_explain, parent, false);
        View conditionContainer = layout.findViewById(R.id.conditionContainer);
        TextView conditionName = layout.findViewById(R.id.conditionName);
        TextView conditionProbability = layout.findViewById(R.id.conditionProbability);
        TextView sectionTitle = layout.findViewById(R.id.sectionTitle);
        TextView evidenceName = layout.findViewById(R.id.evidenceName);

        return new ExplainViewHolder(layout, conditionContainer, conditionName, conditionProbability, sectionTitle, evidenceName);
    }

    @Override
    public void onBindViewHolder(ExplainViewHolder holder, int position) {
        final ExplainEvidence item = dataSet.get(position);

        // All three parts start hidden because a recycled holder may still show the part of its
        // previous item. Each branch below then makes exactly one part visible.
        holder.conditionContainer.setVisibility(View.GONE);
        holder.sectionTitle.setVisibility(View.GONE);
        holder.evidenceName.setVisibility(View.GONE);

        // The order of these checks decides the row kind. An item with a condition name becomes
        // the condition row even if it also has a title, and an item with neither becomes an
        // evidence row.
        if (item.getConditionName() != null) {
            // The target condition row
            holder.conditionContainer.setVisibility(View.VISIBLE);
            holder.conditionName.setText(item.getConditionName());
            holder.conditionProbability.setText(BusinessUtil.getProbability(item.getProbability()));
        } else if (item.getTitle() != null) {
            holder.sectionTitle.setVisibility(View.VISIBLE);
            holder.sectionTitle.setText(item.getTitle());
        } else {
            // Prefers the common name and falls back to the name when it is null.
            holder.evidenceName.setVisibility(View.VISIBLE);
            holder.evidenceName.setText(item.getCommonName() != null ? item.getCommonName() : item.getName());
        }
    }

    @Override
    public int getItemCount() {
        // There are no extra header or footer rows, so positions map one to one onto dataSet and
        // an empty list shows nothing.
        return dataSet.size();
    }
}
