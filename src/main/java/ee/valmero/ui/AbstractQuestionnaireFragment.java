/*
 * Base fragment for questionnaire screens. onCreateView inflates the subclass layout, runs
 * loadArguments, binds the shared views, shows the loading state and then calls the subclass's
 * loadQuestionnaire. renderQuestions installs an adapter whose next-step callback gathers the
 * chosen answers, from every child questionnaire when there are any, and passes them to
 * onNextButtonPressed. The previous-step callback pops the navigation back stack.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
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

public abstract class AbstractQuestionnaireFragment extends AbstractBaseFragment {

    private View view;
    private View loadingItem;
    private View descriptionText;
    TextView questionnaireTitle;
    private CustomRecyclerView recyclerView;

    /**
     * Optional hook with an empty default. It runs after inflation and before any view lookup or
     * loading, so subclasses can read their arguments here.
     */
    public void loadArguments() {
    }

    abstract View inflateView(LayoutInflater inflater, ViewGroup container);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflateView(inflater, container);

        loadArguments();

        loadingItem = view.findViewById(R.id.loadingItem);
        descriptionText = view.findViewById(R.id.descriptionText);

        questionnaireTitle = view.findViewById(R.id.questionnaireTitle);
        recyclerView = view.findViewById(R.id.questions);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // The loading item is shown and the list and description are hidden before loading starts.
        setViewLoading(true);
        loadQuestionnaire();
        return view;
    }

    /**
     * descriptionText is optional in a layout, hence the null check. loadingItem and recyclerView
     * are used without a check, so every layout must contain them.
     */
    void setViewLoading(boolean loading) {
        int loadingVisibility = loading ? View.VISIBLE : View.GONE;
        int visibility = loading ? View.GONE : View.VISIBLE;
        loadingItem.setVisibility(loadingVisibility);
        if (descriptionText != null) {
            descriptionText.setVisibility(visibility);
        }
        recyclerView.setVisibility(visibility);
    }

    abstract void loadQuestionnaire();

    void renderQuestions(Questionnaire questionnaire, boolean isEditingDisabled) {
        QuestionnaireQuestionAdapter mAdapter = new QuestionnaireQuestionAdapter(this, isEditingDisabled, questionnaire, new QuestionnaireQuestionAdapter.OnChangeStepListener() {
            @Override
            public void onNextStep(final View buttonContainer, View button) {
                // A business user cannot submit a questionnaire that has no user questionnaire yet
                // or is still INCOMPLETE. They get a toast and nothing is sent. Already submitted
                // questionnaires pass through this check.
                if ((questionnaire.getUserQuestionnaire() == null || questionnaire.getUserQuestionnaire().getStatus() == UserQuestionnaireStatus.INCOMPLETE) &&
                        getUserSession() != null && getUserSession().getUser() != null && getUserSession().getUser().getBusinessUser() != null && getUserSession().getUser().getBusinessUser()) {
                    Toast.makeText(getActivity(), R.string.questionnaire_submit_only_customer, Toast.LENGTH_SHORT).show();
                    return;
                }
                List<Answer> answers = null;

                // Answers are gathered only while the questionnaire is unsubmitted. Otherwise
                // answers stays null and is passed on as null. The button container is hidden
                // during collection, and populateAnswers shows it again on a validation failure.
                if (questionnaire.getUserQuestionnaire() == null || questionnaire.getUserQuestionnaire().getStatus() == UserQuestionnaireStatus.INCOMPLETE) {
                    buttonContainer.setVisibility(View.INVISIBLE);
                    if (questionnaire.getChildren() != null && questionnaire.getChildren().size() > 0) {
                        answers = new ArrayList<>();
                        // Child answers are concatenated in child order. The first child with an
                        // unanswered required question stops the whole step.
                        for (Questionnaire q : questionnaire.getChildren()) {
                            List<Answer> childAnswers = populateAnswers(buttonContainer, q);
                            if (childAnswers == null) {
                                return;
                            }
                            answers.addAll(childAnswers);
                        }
                    } else {
                        answers = populateAnswers(buttonContainer, questionnaire);
                        if (answers == null) {
                            return;
                        }
                    }
                }
                // The language is null when there is no session or user.
                String language = getUserSession() != null && getUserSession().getUser() != null ? getUserSession().getUser().getDeviceLanguage() : null;
                onNextButtonPressed(buttonContainer, questionnaire.getId(), language, answers);
            }

            @Override
            public void onPreviousStep(View buttonContainer, View button) {
                NavController navController = Navigation.findNavController(view);
                navController.popBackStack();
            }
        });
        recyclerView.setAdapter(mAdapter);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the selected answers, or null after showing a toast when a required question is
     * unanswered. A question is required when its type is not TEXT and it has no trigger answer.
     * For example, selected 2 adds getAnswers().get(2), while selected -1 on a TEXT question adds
     * nothing from the selection.
     */
    private List<Answer> populateAnswers(View buttonContainer, Questionnaire questionnaire) {
        List<Answer> answers = new ArrayList<>();
        for (Question question : questionnaire.getQuestions()) {
            if (question.getSelected() > -1) {
                if (question.getAnswers() != null) {
                    answers.add(question.getAnswers().get(question.getSelected()));
                }
            } else if (!"TEXT".equals(question.getAnswerType()) && question.getTriggerAnswer() == null) {  // not free text question
                Toast.makeText(getActivity(), R.string.selection_required, Toast.LENGTH_SHORT).show();
                buttonContainer.setVisibility(View.VISIBLE);
                return null; // required question hasn't been answered
            }
            // Free text is stored on the question's first answer entry, which is then appended. A
            // question with both a selection and free text therefore contributes two entries.
            if (question.getFreeTextAnswer() != null) {
                Answer answer = question.getAnswers().get(0);
                answer.setFreeText(question.getFreeTextAnswer());
                answers.add(answer);
            }
        }
        return answers;
    }

    /**
     * Receives null answers for an already submitted questionnaire.
     */
    abstract void onNextButtonPressed(final View buttonContainer, Long questionnaireId, String language, List<Answer> answers);
}
