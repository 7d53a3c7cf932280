/*
 * Builds a RecyclerView of question rows plus a trailing button row, all from one layout that
 * holds both a question part and a button part. onBindViewHolder treats the position equal to
 * questions.size() as the button row. Every other position gets the question text and one answer
 * widget chosen by the question type. Radio buttons and check boxes are recreated in code on every
 * bind from the model's selected values. Each one gets a listener that writes back into the
 * Question or QuestionItem, so answers survive scrolling and recycling.
 */
package ee.valmero.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ee.valmero.R;
import ee.valmero.model.symptom.checker.Question;
import ee.valmero.model.symptom.checker.QuestionItem;
import ee.valmero.ui.AbstractBaseFragment;

import java.util.List;

/**
 * Lists the questions of one symptom checker round, followed by a row with the Back and Next
 * buttons. Answers are written straight into the Question objects: for "single" the selected index
 * 0, 1 and 2 means yes, no and don't know, for "group_single" it is the index of the chosen item,
 * and for "group_multiple" each ticked item gets selected 1. "group_multiple_title" rows only show
 * their text. The host reads the answers back in onNextStep.
 */
public class SymptomCheckerQuestionAdapter extends RecyclerView.Adapter<SymptomCheckerQuestionAdapter.QuestionViewHolder> {

    /**
     * Called from the button row; the host collects the answers and moves between steps.
     */
    public interface OnChangeStepListener {
        void onNextStep();

        void onPreviousStep();
    }

    /**
     * Holds both the question part and the button part, since every position uses the same layout
     * and only visibility tells them apart.
     */
    static class QuestionViewHolder extends RecyclerView.ViewHolder {
        View container;
        View questionContainer;
        TextView questionText;
        RadioGroup answerRadioGroup;
        LinearLayout answerCheckboxContainer;
        View buttonContainer;
        TextView backButton;
        TextView nextButton;

        QuestionViewHolder(LinearLayout container, View questionContainer, TextView questionText,
                           RadioGroup answerRadioGroup, LinearLayout answerCheckboxContainer,
                           View buttonContainer, TextView backButton, TextView nextButton) {
            super(container);
            this.container = container;
            this.questionContainer = questionContainer;
            this.questionText = questionText;
            this.answerRadioGroup = answerRadioGroup;
            this.answerCheckboxContainer = answerCheckboxContainer;
            this.buttonContainer = buttonContainer;
            this.backButton = backButton;
            this.nextButton = nextButton;
        }
    }

    private final AbstractBaseFragment parentFragment;
    private final List<Question> questions;
    /**
     * This must not be null, because the button row's listeners call it without a check.
     */
    private final OnChangeStepListener onChangeStepListener;

    /**
     * The list is held by reference; step 6 clears and refills it between rounds and builds a new
     * adapter each time.
     */
    public SymptomCheckerQuestionAdapter(AbstractBaseFragment parentFragment, List<Question> questions,
                                         OnChangeStepListener onChangeStepListener) {
        this.parentFragment = parentFragment;
        this.questions = questions;
        this.onChangeStepListener = onChangeStepListener;
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_symptom_checker_question, parent, false);
        View questionContainer = layout.findViewById(R.id.questionContainer);
        TextView questionText = layout.findViewById(R.id.questionText);
        RadioGroup answerRadioGroup = layout.findViewById(R.id.answerRadioGroup);
        LinearLayout answerCheckboxContainer = layout.findViewById(R.id.answerCheckboxContainer);
        View buttonContainer = layout.findViewById(R.id.buttonContainer);
        TextView backButton = layout.findViewById(R.id.backButton);
        TextView nextButton = layout.findViewById(R.id.nextButton);

        return new QuestionViewHolder(layout, questionContainer, questionText, answerRadioGroup,
                answerCheckboxContainer, buttonContainer, backButton, nextButton);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        // The position after the last question is the button row.
        if (position == questions.size()) {
            holder.questionContainer.setVisibility(View.GONE);
            holder.buttonContainer.setVisibility(View.VISIBLE);
            holder.backButton.setOnClickListener(v -> onChangeStepListener.onPreviousStep());
            holder.nextButton.setOnClickListener(v -> onChangeStepListener.onNextStep());
            return;
        }

        holder.buttonContainer.setVisibility(View.GONE);
        holder.questionContainer.setVisibility(View.VISIBLE);

        final Question question = questions.get(position);
        // A question with no text falls back to its name.
        holder.questionText.setText(question.getText() != null ? question.getText() : question.getName());

        // Holders are recycled, so both answer views are emptied before the matching one is
        // filled.
        holder.answerRadioGroup.removeAllViews();
        holder.answerRadioGroup.setVisibility(View.GONE);
        holder.answerCheckboxContainer.removeAllViews();
        holder.answerCheckboxContainer.setVisibility(View.GONE);

        // Any type not matched here leaves both answer views hidden from the reset above, so only
        // the text shows.
        if ("single".equals(question.getType())) {
            bindSingleQuestion(holder, question);
        } else if ("group_single".equals(question.getType())) {
            bindGroupSingleQuestion(holder, question);
        } else if ("group_multiple".equals(question.getType())) {
            bindGroupMultipleQuestion(holder, question);
        }
        // "group_multiple_title" shows only its text
    }

    /**
     * Yes, no and don't know, in the order of the selected index the steps map to present, absent
     * and unknown.
     */
    private void bindSingleQuestion(QuestionViewHolder holder, final Question question) {
        // The array order fixes the index each label writes; for example, tapping the third
        // button, don't know, stores 2.
        int[] labels = new int[]{
                R.string.symptom_checker_answer_yes,
                R.string.symptom_checker_answer_no,
                R.string.symptom_checker_answer_dont_know};
        for (int i = 0; i < labels.length; i++) {
            addRadioButton(holder.answerRadioGroup, parentFragment.getString(labels[i]), i, question);
        }
        holder.answerRadioGroup.setVisibility(View.VISIBLE);
    }

    private void bindGroupSingleQuestion(QuestionViewHolder holder, final Question question) {
        // A group question without items shows no answer view at all, because the radio group
        // keeps the GONE set during the reset.
        if (question.getItems() == null) {
            return;
        }
        for (int i = 0; i < question.getItems().size(); i++) {
            addRadioButton(holder.answerRadioGroup, getItemName(question.getItems().get(i)), i, question);
        }
        holder.answerRadioGroup.setVisibility(View.VISIBLE);
    }

    private void addRadioButton(RadioGroup radioGroup, String text, final int index, final Question question) {
        RadioButton radioButton = new RadioButton(radioGroup.getContext());
        // The button id is the answer index, unique within the group.
        radioButton.setId(index);
        radioButton.setText(text);
        // Checking from the model restores the answer after recycling. A selected value that
        // matches no index leaves every button unchecked.
        radioButton.setChecked(question.getSelected() == index);
        // A click listener, not a check-change listener, stores the answer, so the setChecked call
        // above never writes back into the model.
        radioButton.setOnClickListener(view -> question.setSelected(index));
        radioGroup.addView(radioButton);
    }

    private void bindGroupMultipleQuestion(QuestionViewHolder holder, final Question question) {
        if (question.getItems() == null) {
            return;
        }
        for (final QuestionItem item : question.getItems()) {
            CheckBox checkBox = new CheckBox(holder.answerCheckboxContainer.getContext());
            checkBox.setText(getItemName(item));
            checkBox.setChecked(item.getSelected() == 1);
            // The listener is attached after setChecked, so restoring the state on bind does not
            // fire it. Unticking writes 0, so a touched item always holds 0 or 1.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> item.setSelected(isChecked ? 1 : 0));
            holder.answerCheckboxContainer.addView(checkBox);
        }
        holder.answerCheckboxContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Prefers the common name and falls back to the name when it is null.
     */
    private String getItemName(QuestionItem item) {
        return item.getCommonName() != null ? item.getCommonName() : item.getName();
    }

    @Override
    public int getItemCount() {
        // One extra row for the buttons
        return questions.size() + 1;
    }
}
