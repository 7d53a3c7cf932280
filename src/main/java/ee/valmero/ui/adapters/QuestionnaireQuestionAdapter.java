/*
 * Flattens a questionnaire into two parallel lists, questions and sectionStarts, of equal length,
 * so one position indexes both; the row at questions.size() is the button row. Every row uses the
 * same layout, and binding toggles which parts are visible. User input goes straight back into the
 * shared Question objects: a radio tap sets the selected index, and a TextWatcher copies free
 * text. The watcher is detached whenever a holder is rebound. The step listener is called only
 * from the button row.
 */
package ee.valmero.ui.adapters;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import ee.valmero.R;
import ee.valmero.model.questionnaire.Answer;
import ee.valmero.model.questionnaire.Question;
import ee.valmero.model.questionnaire.Questionnaire;
import ee.valmero.ui.AbstractBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows every question of a questionnaire in one list, followed by a row with the Back and Next
 * buttons. A questionnaire with children is shown child by child, each under its title. Answers
 * are kept on the Question objects (selected answer index, free text) as the paged form keeps
 * them; the host collects them in onNextStep. With editing disabled the given answers are shown
 * read-only and Next is labelled as results.
 */
public class QuestionnaireQuestionAdapter extends RecyclerView.Adapter<QuestionnaireQuestionAdapter.QuestionViewHolder> {

    /**
     * Both calls get the button container and the pressed button; the host hides the container
     * while it submits.
     */
    public interface OnChangeStepListener {
        void onNextStep(View buttonContainer, View button);

        void onPreviousStep(View buttonContainer, View button);
    }

    /**
     * Holds the views of one inflated list_item_questionnaire_question; every holder carries both
     * the question parts and the button row, and onBindViewHolder decides which of them are
     * visible.
     */
    static class QuestionViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView sectionTitle;
        View questionContainer;
        TextView question;
        RadioGroup selectRadioGroup;
        View answerText;
        TextInputEditText answerTextEditText;
        View buttonContainer;
        TextView backButton;
        TextView nextButton;
        /**
         * The watcher bound to the free text field, removed before the holder shows another
         * question.
         */
        TextWatcher answerTextWatcher;

        QuestionViewHolder(LinearLayout container, TextView sectionTitle, View questionContainer, TextView question,
                           RadioGroup selectRadioGroup, View answerText, TextInputEditText answerTextEditText,
                           View buttonContainer, TextView backButton, TextView nextButton) {
            super(container);
            this.container = container;
            this.sectionTitle = sectionTitle;
            this.questionContainer = questionContainer;
            this.question = question;
            this.selectRadioGroup = selectRadioGroup;
            this.answerText = answerText;
            this.answerTextEditText = answerTextEditText;
            this.buttonContainer = buttonContainer;
            this.backButton = backButton;
            this.nextButton = nextButton;
        }
    }

    private final AbstractBaseFragment parentFragment;
    /**
     * Fixed for the adapter's lifetime and read on every bind, so switching between editable and
     * read-only needs a new adapter.
     */
    private final boolean isEditingDisabled;
    /**
     * Called only from the Back and Next clicks of the button row.
     */
    private final OnChangeStepListener onChangeStepListener;
    /**
     * The questions in display order, joined across children when there are any.
     */
    private final List<Question> questions = new ArrayList<>();
    /**
     * For each entry of questions, the child questionnaire whose title is shown above it, or null
     * when the question does not start a child.
     */
    private final List<Questionnaire> sectionStarts = new ArrayList<>();

    /**
     * The Question objects are shared with the questionnaire, but the lists are built only here,
     * so questions added to the questionnaire later never appear.
     */
    public QuestionnaireQuestionAdapter(AbstractBaseFragment parentFragment, boolean isEditingDisabled,
                                        Questionnaire questionnaire, OnChangeStepListener onChangeStepListener) {
        this.parentFragment = parentFragment;
        this.isEditingDisabled = isEditingDisabled;
        this.onChangeStepListener = onChangeStepListener;

        // Children take precedence: when at least one child exists, the parent's own questions are
        // not shown. Example: child A with 2 questions and child B with 3 give five rows, with
        // sectionStarts [A, null, B, null, null].
        if (questionnaire.getChildren() != null && questionnaire.getChildren().size() > 0) {
            for (Questionnaire child : questionnaire.getChildren()) {
                // A child without a question list adds no rows, so its title is never shown.
                if (child.getQuestions() == null) {
                    continue;
                }
                for (int i = 0; i < child.getQuestions().size(); i++) {
                    questions.add(child.getQuestions().get(i));
                    // Only a child's first question carries its title; a child with an empty list
                    // likewise adds no title.
                    sectionStarts.add(i == 0 ? child : null);
                }
            }
        } else if (questionnaire.getQuestions() != null) {
            // Without children no row starts a section, so sectionStarts gets one null per
            // question. With neither children nor questions both lists stay empty and only the
            // button row is shown.
            for (Question question : questionnaire.getQuestions()) {
                questions.add(question);
                sectionStarts.add(null);
            }
        }
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast holds only while the layout's root is a LinearLayout, which the holder's
        // constructor requires.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_questionnaire_question, parent, false);
        TextView sectionTitle = layout.findViewById(R.id.sectionTitle);
        View questionContainer = layout.findViewById(R.id.questionContainer);
        TextView question = layout.findViewById(R.id.question);
        RadioGroup selectRadioGroup = layout.findViewById(R.id.selectRadioGroup);
        View answerText = layout.findViewById(R.id.answerText);
        TextInputEditText answerTextEditText = layout.findViewById(R.id.answerTextEditText);
        View buttonContainer = layout.findViewById(R.id.buttonContainer);
        TextView backButton = layout.findViewById(R.id.backButton);
        TextView nextButton = layout.findViewById(R.id.nextButton);

        return new QuestionViewHolder(layout, sectionTitle, questionContainer, question, selectRadioGroup,
                answerText, answerTextEditText, buttonContainer, backButton, nextButton);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        // A recycled holder must not keep writing into the question it showed before.
        if (holder.answerTextWatcher != null) {
            holder.answerTextEditText.removeTextChangedListener(holder.answerTextWatcher);
            holder.answerTextWatcher = null;
        }

        // The position after the last question is the button row.
        if (position == questions.size()) {
            holder.sectionTitle.setVisibility(View.GONE);
            holder.questionContainer.setVisibility(View.GONE);
            holder.buttonContainer.setVisibility(View.VISIBLE);
            // In read-only mode Next shows the results label but still calls the same onNextStep.
            holder.nextButton.setText(isEditingDisabled ? R.string.questionnaire_results : R.string.next_button);
            // Listeners are set again on every bind, so the holder that currently shows the button
            // row reports its own container and button.
            holder.nextButton.setOnClickListener(v -> onChangeStepListener.onNextStep(holder.buttonContainer, v));
            holder.backButton.setOnClickListener(v -> onChangeStepListener.onPreviousStep(holder.buttonContainer, v));
            // The early return leaves the question views' old content in place; they are only
            // hidden.
            return;
        }

        // Hidden explicitly because a recycled holder may have shown the button row last.
        holder.buttonContainer.setVisibility(View.GONE);
        holder.questionContainer.setVisibility(View.VISIBLE);

        // Any position below questions.size() is valid for both lists, since the constructor
        // always adds to them in pairs.
        final Questionnaire section = sectionStarts.get(position);
        if (section != null) {
            holder.sectionTitle.setVisibility(View.VISIBLE);
            // A translation takes precedence over the description; questions and answers use the
            // same kind of fallback to their default text.
            holder.sectionTitle.setText(section.getTranslation() != null ? section.getTranslation().getTranslationText() : section.getDescription());
        } else {
            holder.sectionTitle.setVisibility(View.GONE);
        }

        final Question question = questions.get(position);
        holder.question.setText(question.getTranslation() != null ? question.getTranslation().getTranslationText() : question.getDefaultText());

        // Both inputs are hidden first, so a recycled holder does not keep the other input type
        // visible. A question that is neither TEXT nor has answers shows only its text.
        holder.selectRadioGroup.setVisibility(View.GONE);
        holder.answerText.setVisibility(View.GONE);

        // The answer type is matched exactly and TEXT is checked first, so a TEXT question that
        // also has answers still gets the text field.
        if ("TEXT".equals(question.getAnswerType())) {
            bindFreeTextEditor(holder, question);
        } else if (question.getAnswers() != null && question.getAnswers().size() > 0) {
            bindRadioInput(holder, question);
        }
    }

    private void bindRadioInput(QuestionViewHolder holder, final Question question) {
        // The group is rebuilt on every bind because holders are reused for other questions.
        holder.selectRadioGroup.removeAllViews();
        // Clearing after the old buttons are removed drops any checked id left over from the
        // previous question.
        holder.selectRadioGroup.clearCheck();
        holder.selectRadioGroup.setVisibility(View.VISIBLE);
        for (int i = 0; i < question.getAnswers().size(); i++) {
            RadioButton radioButton = new RadioButton(holder.selectRadioGroup.getContext());
            Answer answer = question.getAnswers().get(i);

            radioButton.setText(answer.getTranslation() != null ? answer.getTranslation().getTranslationText() : answer.getDefaultText());
            // The button id is the answer index, unique within the group.
            radioButton.setId(i);
            // An answered questionnaire from the server marks its answers selected; a local pick
            // is kept in question.selected.
            radioButton.setChecked(question.getSelected() == i || (answer.getSelected() != null && answer.getSelected()));
            // The loop index is copied into a final local for the lambda; a choice is stored as
            // the answer's position in the list.
            final int index = i;
            // Only a click records a choice. setChecked above does not fire this listener, so an
            // answer the server marked as selected leaves question.selected unchanged until the
            // user taps.
            radioButton.setOnClickListener(view -> question.setSelected(index));
            // Disabled buttons still show their checked state, which is how read-only mode
            // displays the given answers.
            radioButton.setEnabled(!isEditingDisabled);
            holder.selectRadioGroup.addView(radioButton);
        }
    }

    private void bindFreeTextEditor(final QuestionViewHolder holder, final Question question) {
        holder.answerText.setVisibility(View.VISIBLE);

        // A local edit takes precedence over the text stored by the server.
        String text = question.getFreeTextAnswer();
        // An answered questionnaire carries the text on its first answer.
        if (text == null && question.getAnswers() != null && !question.getAnswers().isEmpty()) {
            text = question.getAnswers().get(0).getFreeText();
        }
        // The text is set before the watcher is attached, so filling the field on bind does not
        // write the text back into the question.
        holder.answerTextEditText.setText(text);
        holder.answerTextEditText.setEnabled(!isEditingDisabled);

        // In read-only mode no watcher is attached, so answerTextWatcher stays null for the next
        // bind.
        if (!isEditingDisabled) {
            holder.answerTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every change replaces the stored answer with the field's full current text.
                    question.setFreeTextAnswer(s.toString());
                }
            };
            holder.answerTextEditText.addTextChangedListener(holder.answerTextWatcher);
        }
    }

    /**
     * With no questions the count is 1 and only the button row is shown.
     */
    @Override
    public int getItemCount() {
        // One extra row for the buttons
        return questions.size() + 1;
    }
}
