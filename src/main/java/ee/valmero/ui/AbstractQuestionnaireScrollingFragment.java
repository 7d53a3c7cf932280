/*
 * Shows all questions of a questionnaire at once in a scrolling list, driven by a
 * QuestionnaireQuestionAdapter. The adapter reports Next and Previous presses through an
 * OnChangeStepListener. A subclass inflates the layout, loads the questionnaire and then calls
 * renderQuestions. On Next, the listener applies the business-user rule, collects the chosen
 * answers from the Question objects and hands them to onNextButtonPressed. Previous goes straight
 * to onBackPressed. setViewLoading switches between the loading indicator and the list.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import ee.valmero.R;
import ee.valmero.model.enums.UserQuestionnaireStatus;
import ee.valmero.model.questionnaire.Answer;
import ee.valmero.model.questionnaire.Question;
import ee.valmero.model.questionnaire.Questionnaire;
import ee.valmero.ui.adapters.QuestionnaireQuestionAdapter;
import ee.valmero.ui.components.CustomRecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractQuestionnaireScrollingFragment extends AbstractBaseFragment {

    protected View view;
    protected View loadingItem;
    protected TextView questionnaireTitle;
    protected View descriptionText;
    protected CustomRecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated first because every later lookup reads from it, and loadArguments
        // may use it.
        view = inflateView(inflater, container);
        loadArguments();
        loadingItem = view.findViewById(R.id.loadingItem);
        descriptionText = view.findViewById(R.id.descriptionText);
        questionnaireTitle = view.findViewById(R.id.questionnaireTitle);
        recyclerView = view.findViewById(R.id.questions);
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip some
        // layout passes.
        recyclerView.setHasFixedSize(true);

        // A default LinearLayoutManager lays questions out in one vertical column.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Loading stays shown until setViewLoading(false) is called after the abstract
        // loadQuestionnaire.
        setViewLoading(true);
        loadQuestionnaire();

        return view;
    }

    protected void setViewLoading(boolean isLoading) {
        loadingItem.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        // descriptionText may be missing from a subclass layout, so it is null-checked.
        if (descriptionText != null)
            descriptionText.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility( isLoading ? View.GONE : View.VISIBLE);
    }

    abstract protected View inflateView(LayoutInflater inflater, ViewGroup container);

    public void loadArguments() {}

    abstract protected void loadQuestionnaire();

    public void renderQuestions(Questionnaire questionnaire, boolean isEditingDisabled) {
        // The adapter gets the fragment, the read-only flag, the questionnaire and the listener
        // that handles its navigation buttons.
        QuestionnaireQuestionAdapter questionAdapter = new QuestionnaireQuestionAdapter(
                this,
                isEditingDisabled,
                questionnaire,
                new QuestionnaireQuestionAdapter.OnChangeStepListener() {
                    @Override
                    public void onNextStep(View buttonView, View container) {
                        // Business users cannot submit a questionnaire that has no user record or
                        // is still INCOMPLETE. getBusinessUser is a Boolean, so it is null-checked
                        // before unboxing.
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
                            // Answers stay null for a questionnaire in any other status, and
                            // onNextButtonPressed is still called.
                            List<Answer> answers = null;
                            if (questionnaire.getUserQuestionnaire() == null
                                    || questionnaire.getUserQuestionnaire().getStatus() == UserQuestionnaireStatus.INCOMPLETE) {
                                // INVISIBLE hides the button but keeps its space in the layout.
                                // populateAnswers makes it visible again when a choice is missing.
                                buttonView.setVisibility(View.INVISIBLE);

                                if (questionnaire.getChildren() != null
                                        && questionnaire.getChildren().size() > 0) {
                                    answers = new ArrayList<>();
                                    for (Questionnaire subquestionnaire : questionnaire.getChildren()) {
                                        // A child missing a required choice ends the whole
                                        // submission. Answers from earlier children are discarded.
                                        var subAnswers = populateAnswers(buttonView, subquestionnaire);
                                        //noinspection ConstantConditions
                                        if (subAnswers == null) {
                                            return;
                                        }

                                        answers.addAll(subAnswers);
                                    }
                                } else {
                                    //noinspection ConstantConditions
                                    answers = populateAnswers(buttonView, questionnaire);
                                    if (answers == null) {
                                        return;
                                    }
                                }
                            }
                            // The language is null when there is no session or user.
                            onNextButtonPressed(
                                    buttonView,
                                    questionnaire.getId(),
                                    getUserSession() != null && getUserSession().getUser() != null
                                            ? getUserSession().getUser().getDeviceLanguage() : null,
                                    answers
                            );
                        }
                    }

                    @Override
                    public void onPreviousStep(View buttonView, View container) {
                        // Leaving passes the fragment's root view, not the pressed button.
                        onBackPressed(view);
                    }
                });
        recyclerView.setAdapter(questionAdapter);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * A selected index i adds getAnswers().get(i). TEXT questions, and questions with a trigger
     * answer, may stay unselected. Any other unselected question shows a toast and returns null.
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
            // Free text is put on the question's first Answer, which is then added.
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
}
