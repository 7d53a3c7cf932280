/*
 * Binds the InterviewResultItem rows of a past interview into one reused layout, which has a title
 * view and an item container with text and value views. onBindViewHolder picks the row form from
 * the item's fields in a fixed order: title, condition, numbered question, typed item, and plain
 * text otherwise. For typed items, getAnswer scans the Interview's evidence for the item's id and
 * turns the matching choice id into a label. It tries the item's own choices first, then three
 * fixed ids mapped to string resources. Both dataSet and interview are held by reference and read
 * at bind time.
 */
package ee.valmero.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ee.valmero.R;
import ee.valmero.model.symptom.checker.Choice;
import ee.valmero.model.symptom.checker.Evidence;
import ee.valmero.model.symptom.checker.Interview;
import ee.valmero.model.symptom.checker.InterviewResultItem;
import ee.valmero.ui.AbstractBaseFragment;

import java.util.List;

/**
 * Details of a past symptom checker interview, one InterviewResultItem a row: section titles,
 * plain entries, conditions with their probability, numbered questions and the answered items of
 * each question. Answers are looked up in the interview's evidence by item id. Service providers
 * can open the explanation of a condition.
 */
public class SymptomCheckerInterviewAdapter extends RecyclerView.Adapter<SymptomCheckerInterviewAdapter.InterviewItemViewHolder> {

    /**
     * One holder type serves every row form. Rows switch between the title view and itemContainer
     * instead of inflating separate layouts.
     */
    static class InterviewItemViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView title;
        View itemContainer;
        TextView text;
        TextView value;

        InterviewItemViewHolder(LinearLayout container, TextView title, View itemContainer, TextView text,
                                TextView value) {
            super(container);
            this.container = container;
            this.title = title;
            this.itemContainer = itemContainer;
            this.text = text;
            this.value = value;
        }
    }

    private final AbstractBaseFragment parentFragment;
    private final Interview interview;
    private final List<InterviewResultItem> dataSet;
    private final boolean serviceProvider;

    public SymptomCheckerInterviewAdapter(AbstractBaseFragment parentFragment, Interview interview,
                                          List<InterviewResultItem> dataSet, boolean serviceProvider) {
        this.parentFragment = parentFragment;
        this.interview = interview;
        this.dataSet = dataSet;
        this.serviceProvider = serviceProvider;
    }

    @Override
    public InterviewItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_symptom_checker_interview, parent, false);
        TextView title = layout.findViewById(R.id.title);
        View itemContainer = layout.findViewById(R.id.itemContainer);
        TextView text = layout.findViewById(R.id.text);
        TextView value = layout.findViewById(R.id.value);

        return new InterviewItemViewHolder(layout, title, itemContainer, text, value);
    }

    @Override
    public void onBindViewHolder(InterviewItemViewHolder holder, int position) {
        final InterviewResultItem item = dataSet.get(position);

        // Holders are recycled, so every toggled view is reset first.
        holder.value.setVisibility(View.GONE);

        // A title row returns early, so a title takes precedence over every other field and the
        // branches below never see a title item.
        if (item.getTitle() != null) {
            holder.itemContainer.setVisibility(View.GONE);
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(item.getTitle());
            return;
        }

        holder.title.setVisibility(View.GONE);
        holder.itemContainer.setVisibility(View.VISIBLE);

        // A condition shows its value exactly as the item carries it, without going through
        // getAnswer.
        if (item.isCondition()) {
            holder.text.setText(item.getText());
            holder.value.setText(item.getValue());
            holder.value.setVisibility(View.VISIBLE);
        } else if (item.getQuestionNumber() != null) {
            // The question text is carried in the common name
            holder.text.setText(String.format("%s. %s", item.getQuestionNumber(), item.getCommonName()));
        } else if (item.getType() != null) {
            // An item of the question above, with the answer given for it
            holder.text.setText(item.getCommonName() != null ? item.getCommonName() : item.getName());
            // When no answer is found, the value keeps the GONE set at the top of the bind, so an
            // unpicked group item shows only its name.
            String answer = getAnswer(item);
            if (answer != null) {
                holder.value.setText(answer);
                holder.value.setVisibility(View.VISIBLE);
            }
        } else {
            // A plain entry shows its text with no value beside it.
            holder.text.setText(item.getText());
        }
    }

    /**
     * The label of the choice recorded for the item, e.g. "Yes" for a present symptom; null when
     * the interview holds no evidence for it (an item not picked in a group question).
     */
    private String getAnswer(InterviewResultItem item) {
        // Any missing piece gives no answer instead of an exception, so the row still shows its
        // text.
        if (item.getId() == null || interview == null || interview.getEvidence() == null) {
            return null;
        }
        Evidence evidence = null;
        // This is a linear scan on every bind, and the first evidence with an equal id wins, so
        // later evidence with the same id is never read.
        for (Evidence e : interview.getEvidence()) {
            if (item.getId().equals(e.getId())) {
                evidence = e;
                break;
            }
        }
        // Evidence that exists but has no choice id is treated as unanswered.
        if (evidence == null || evidence.getChoiceId() == null) {
            return null;
        }
        // The question's own choice labels come first, e.g. id "present" with label "Yes".
        if (item.getChoices() != null) {
            for (Choice choice : item.getChoices()) {
                // A matching choice whose label is null is skipped, so the fallback below can
                // still name the answer.
                if (evidence.getChoiceId().equals(choice.getId()) && choice.getLabel() != null) {
                    return choice.getLabel();
                }
            }
        }
        // This fallback runs when none of the item's choices matched. The three standard ids get
        // localized labels, and any other choice id is shown exactly as stored.
        switch (evidence.getChoiceId()) {
            case "present":
                return parentFragment.getString(R.string.symptom_checker_answer_yes);
            case "absent":
                return parentFragment.getString(R.string.symptom_checker_answer_no);
            case "unknown":
                return parentFragment.getString(R.string.symptom_checker_answer_dont_know);
            default:
                return evidence.getChoiceId();
        }
    }

    @Override
    public int getItemCount() {
        // There are no header or footer rows; positions map one to one onto dataSet.
        return dataSet.size();
    }
}
