/*
 * Shows a questionnaire one question at a time, with Back and Next moving a 1-based step counter
 * through one flat list of questions. A subclass inflates the layout, loads the questionnaire and
 * then calls renderQuestions, which flattens the questions of any child questionnaires, wires both
 * buttons and renders the current step. Radio clicks and text edits write straight into the
 * Question objects, so choices survive moving between steps. On the last step, Next checks the
 * business-user rule, gathers the chosen answers and passes them to onNextButtonPressed.
 * setViewLoading switches between the loading indicator and the question area.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;

import ee.valmero.R;
import ee.valmero.model.enums.UserQuestionnaireStatus;
import ee.valmero.model.questionnaire.Answer;
import ee.valmero.model.questionnaire.Question;
import ee.valmero.model.questionnaire.Questionnaire;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractQuestionnairePagedFragment extends AbstractBaseFragment {

    protected View view;
    protected View loadingItem;
    protected View descriptionText;
    protected TextView questionnaireTitle;
    protected Questionnaire questionnaire;
    private TextInputEditText answerTextEditText;
    /**
     * The watcher now attached to the shared text field, kept so it can be detached before the
     * field is bound to another question.
     */
    private TextWatcher answerTextWatcher;
    private View buttonContainer;
    private TextView backButton;
    private TextView nextButton;
    private View questions;
    private RadioGroup selectRadioGroup;
    private View answerText;
    private TextView questionView;
    /**
     * 1-based index into questionsDataSet: step n shows element n - 1. Next submits once it equals
     * the list size, and Back leaves the screen when it is 1.
     */
    protected int currentStep = 1;
    /**
     * Set by renderQuestions. When true, inputs are disabled, Next shows the results label and
     * step validation is skipped.
     */
    private boolean isEditingDisabled;
    /**
     * Flattened questions, in child order and then question order. For a questionnaire without
     * children, this is its own question list.
     */
    private List<Question> questionsDataSet;


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The view must exist before any findViewById call. loadArguments runs after inflation, so
        // a subclass can already use the view there.
        view = inflateView(inflater, container);
        loadArguments();
        loadingItem = view.findViewById(R.id.loadingItem);
        descriptionText = view.findViewById(R.id.descriptionText);
        questionnaireTitle = view.findViewById(R.id.questionnaireTitle);
        questions = view.findViewById(R.id.questions);
        questionView = view.findViewById(R.id.question);
        selectRadioGroup = view.findViewById(R.id.selectRadioGroup);
        answerText = view.findViewById(R.id.answerText);
        answerTextEditText = view.findViewById(R.id.answerTextEditText);
        buttonContainer = view.findViewById(R.id.buttonContainer);
        nextButton = view.findViewById(R.id.nextButton);
        backButton = view.findViewById(R.id.backButton);

        // Loading is shown before the abstract loadQuestionnaire starts. It stays shown until
        // setViewLoading(false) is called.
        setViewLoading(true);
        loadQuestionnaire();

        return view;
    }

    protected void setViewLoading(boolean isLoading) {
        loadingItem.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        // descriptionText may be missing from a subclass layout, so it is the only lookup checked
        // for null here.
        if (descriptionText != null)
            descriptionText.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        questions.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    abstract protected View inflateView(
            LayoutInflater inflater,
            ViewGroup container
    );

    public void loadArguments() {}

    abstract protected void loadQuestionnaire();

    public void renderQuestions(
            Questionnaire questionnaire,
            boolean isEditingDisabled
    ) {
        this.questionnaire = questionnaire;
        this.isEditingDisabled = isEditingDisabled;

        // Child questions are joined into one sequence. For example, children with 3 and 2
        // questions give 5 steps, titled (1/5) through (5/5).
        if (questionnaire.getChildren() != null && questionnaire.getChildren().size() > 0) {
            List<Question> questions = new ArrayList<>();
            for (Questionnaire questionnaireAnswer: questionnaire.getChildren()) {
                questions.addAll(questionnaireAnswer.getQuestions());
            }
            this.questionsDataSet = questions;
        } else {
            this.questionsDataSet = questionnaire.getQuestions();
        }

        this.nextButton.setOnClickListener(view -> {
            boolean goForward = validateStep();
            if (!goForward) {
                return;
            }

            // On the last step, Next submits instead of advancing. With 5 questions, a press on
            // step 5 calls processAnswers.
            if (currentStep == questionsDataSet.size()) {
                processAnswers(buttonContainer, questionnaire);
            } else {
                currentStep++;
                // The updateCache hook runs only when moving forward, after the step has been
                // increased.
                updateCache();
                renderCurrentQuestion();
            }
        });

        this.backButton.setOnClickListener(view -> {
            // Back on the first step leaves the questionnaire through onBackPressed and passes the
            // fragment's root view.
            if (currentStep == 1) {
                onBackPressed(this.view);
            } else {
                currentStep--;
                renderCurrentQuestion();
            }
        });
        questions.setVisibility(View.VISIBLE);

        renderCurrentQuestion();
    }

    /**
     * When editing is enabled, a non-TEXT question needs a selected answer (index other than -1)
     * before Next moves on; TEXT questions always pass, even when empty.
     */
    private boolean validateStep() {
        Question question = questionsDataSet.get(currentStep - 1);

        if (!isEditingDisabled && question.getSelected() == -1 && !"TEXT".equals(question.getAnswerType())) {
            Toast.makeText(
                    getActivity(),
                    R.string.selection_required,
                    Toast.LENGTH_SHORT
            ).show();
            // Keeps the buttons visible so the user can pick an answer and press Next again.
            buttonContainer.setVisibility(View.VISIBLE);
            return false;
        } else {
            return true;
        }
    }

    protected void updateCache() {

    }

    private void processAnswers(
            final View buttonContainer,
            final Questionnaire questionnaire
    ) {
        // Business users cannot submit a questionnaire that has no user record or is still
        // INCOMPLETE. getBusinessUser is a Boolean, so it is null-checked before unboxing.
        if ((questionnaire.getUserQuestionnaire() == null
                || questionnaire.getUserQuestionnaire().getStatus() == UserQuestionnaireStatus.INCOMPLETE)
                && getUserSession() != null
                && getUserSession().getUser() != null
                && getUserSession().getUser().getBusinessUser() != null
                && getUserSession().getUser().getBusinessUser()) {
            Toast.makeText(
                    getActivity(),
                    R.string.questionnaire_submit_only_customer,
                    Toast.LENGTH_SHORT
            ).show();
        } else {
            // For a questionnaire with another status, nothing is collected and
            // onNextButtonPressed still runs, with null answers.
            List<Answer> answers = null;
            if (questionnaire.getUserQuestionnaire() == null
                    || questionnaire.getUserQuestionnaire().getStatus() == UserQuestionnaireStatus.INCOMPLETE) {
                // Inputs are hidden and loading is shown before answers are collected.
                buttonContainer.setVisibility(View.GONE);
                questions.setVisibility(View.GONE);
                setViewLoading(true);

                if (questionnaire.getChildren() != null
                        && questionnaire.getChildren().size() > 0) {
                    answers = new ArrayList<>();
                    for (Questionnaire subquestionnaire : questionnaire.getChildren()) {
                        var subAnswers = populateAnswers(buttonContainer, subquestionnaire);
                        //noinspection ConstantConditions
                        if (subAnswers == null) {
                            // A missing required choice in any child stops the whole submission.
                            // Answers gathered from earlier children are dropped.
                            return;
                        }

                        answers.addAll(subAnswers);
                    }
                } else {
                    //noinspection ConstantConditions
                    answers = populateAnswers(buttonContainer, questionnaire);
                    if (answers == null) {
                        return;
                    }
                }
            }

            // The language is null when there is no session or user.
            onNextButtonPressed(
                    buttonContainer,
                    questionnaire.getId(),
                    getUserSession() != null && getUserSession().getUser() != null
                            ? getUserSession().getUser().getDeviceLanguage() : null,
                    answers
            );
        }
    }

    /**
     * Builds the answers for one questionnaire. A selected index i adds getAnswers().get(i). TEXT
     * questions, and questions with a trigger answer, may stay unselected. Any other unselected
     * question shows a toast and returns null. For example, a question with selected = 2 adds its
     * third answer.
     */
    private List<Answer> populateAnswers(final View buttonContainer, final Questionnaire questionnaire) {
        List<Answer> answers = new ArrayList<>();
        for(Question question: questionnaire.getQuestions()) {
            if (question.getSelected() > -1) {
                if (question.getAnswers() != null)
                    answers.add(question.getAnswers().get(question.getSelected()));
            } else if("TEXT".equals(question.getAnswerType()) || question.getTriggerAnswer() != null) {

            } else {
                Toast.makeText(
                        getActivity(),
                        R.string.selection_required,
                        Toast.LENGTH_SHORT
                ).show();
                buttonContainer.setVisibility(View.VISIBLE);
                return null;
            }
            // Free text goes into the question's first Answer, which is added to the list. Typing
            // "abc" adds answers[0] with freeText "abc".
            if (question.getFreeTextAnswer() != null) {
                Answer answer = question.getAnswers().get(0);
                answer.setFreeText(question.getFreeTextAnswer());
                answers.add(answer);
            }
        }
        return answers;
    }

    /**
     *
     * @param buttonContainer the current view for button container
     * @param questionnaireId the questionnaire id where the questionnaire belongs to
     * @param lang the device lng
     * @param answers the list of answers, or null if the questionnaire has already been completed
     */
    abstract protected void onNextButtonPressed(
            View buttonContainer,
            Long questionnaireId,
            String lang,
            List<Answer> answers
    );

    abstract protected void onBackPressed(View buttonContainer);

    private void renderCurrentQuestion() {
        // The translation is preferred over the description. A description "Survey" on step 2 of 5
        // gives "Survey (2/5)".
        String title = (questionnaire.getTranslation() != null ? questionnaire.getTranslation().getTranslationText() : questionnaire.getDescription())
                + " (" + currentStep
                + "/" + questionsDataSet.size() + ")";
        questionnaireTitle.setText(title);


        Question question = questionsDataSet.get(currentStep - 1);

        // Both input kinds are hidden first, and only the one matching this question is shown
        // again. A non-TEXT question with no answers shows only its text.
        selectRadioGroup.setVisibility(View.GONE);
        answerText.setVisibility(View.GONE);

        questions.setVisibility(View.VISIBLE);

        questionView.setText(question.getTranslation() != null ? question.getTranslation().getTranslationText() : question.getDefaultText());
        questionView.setVisibility(View.VISIBLE);
        if ("TEXT".equals(question.getAnswerType())) {
            bindFreeTextEditor(question);
        } else if (question.getAnswers() != null && question.getAnswers().size() > 0) {
            bindRadioInput(question);
        }
        buttonContainer.setVisibility(View.VISIBLE);
        if (isEditingDisabled) {
            nextButton.setText(R.string.questionnaire_results);
        }
    }

    private void bindRadioInput(final Question question) {
        // The group is rebuilt for every step, so buttons from the previous question are removed
        // before new ones are added.
        selectRadioGroup.removeAllViews();
        selectRadioGroup.clearCheck();
        selectRadioGroup.setVisibility(View.VISIBLE);
        for (int i = 0; i < question.getAnswers().size(); i++) {
            RadioButton radioButton = new RadioButton(getContext());
            Answer answer = question.getAnswers().get(i);

            radioButton.setText(answer.getTranslation() != null ? answer.getTranslation().getTranslationText() : answer.getDefaultText());
            // A button's id equals the answer's index in the question's list.
            radioButton.setId(i);
            // A button starts checked if the question's selected index points at it, or if the
            // Answer itself is flagged selected.
            radioButton.setChecked(question.getSelected() == i || (answer.getSelected() != null && answer.getSelected()));
            // The loop variable changes each pass, so the listener captures a final copy of the
            // index.
            final int j = i;
            radioButton.setOnClickListener(view -> {
                // Stores the index on the Question, where validateStep and populateAnswers read
                // it.
                question.setSelected(j);
            });
            if (isEditingDisabled)
                radioButton.setEnabled(false);
            selectRadioGroup.addView(radioButton);
        }
    }

    /**
     * The EditText is shared across steps. The previous watcher is removed on each render and a
     * new one is added, so typing writes only into the current question.
     */
    private void bindFreeTextEditor(final Question question) {
        answerText.setVisibility(View.VISIBLE);
        if (answerTextWatcher != null) {
            answerTextEditText.removeTextChangedListener(answerTextWatcher);
        }
        // This runs after the old watcher is detached, so setting the text cannot write into the
        // previous question.
        if (question.getFreeTextAnswer() != null) {
            answerTextEditText.setText(question.getFreeTextAnswer());
        }
        if (isEditingDisabled)
            answerTextEditText.setEnabled(false);
        answerTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit replaces the stored answer with the full current text.
                question.setFreeTextAnswer(s.toString());
            }
        };
        answerTextEditText.addTextChangedListener(answerTextWatcher);
    }
}
