/*
 * Runs the question loop of step six. Each sub-step shows the question from the interview's
 * current diagnosis and turns the user's answers into evidence stamped with step 6 and the current
 * sub-step. It then sends the interview for analysis. A result that says to stop stores the
 * diagnosis and opens step seven; any other result loads its new question and advances the
 * sub-step counter. Back walks through earlier sub-steps by removing their evidence and asking the
 * controller to revert, and leaves the step from sub-step 1. The questions list, currentSubStep
 * and analyzeSubscription are shared by all these paths.
 */
package ee.valmero.ui.symptom.checker;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;

import ee.valmero.R;
import ee.valmero.model.symptom.checker.Diagnosis;
import ee.valmero.model.symptom.checker.Evidence;
import ee.valmero.model.symptom.checker.Interview;
import ee.valmero.model.symptom.checker.Question;
import ee.valmero.model.symptom.checker.QuestionItem;
import ee.valmero.ui.adapters.SymptomCheckerQuestionAdapter;
import ee.valmero.ui.components.CustomRecyclerView;
import ee.valmero.utils.AppUtil;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class SymptomCheckerStep6Fragment extends BaseSymptomCheckerStepFragment {

    public static final String TAG = "SymptomCheckerStep6Fragment";

    /**
     * Holds whichever analyze or revert request was started last, so onDestroy can dispose it if
     * it is still running.
     */
    private DisposableObserver<?> analyzeSubscription;
    /**
     * Flat list the adapter renders; onNextStep reads each entry's selection back out of it to
     * build evidence.
     */
    private List<Question> questions;
    private CustomRecyclerView recyclerView;
    private ImageView emptyImage;
    private TextView emptyText;
    private View progressBar;
    /**
     * One-based sub-step counter. It goes up after each analysis that does not stop and down after
     * a successful revert. It is stamped on new evidence and sent as the interview's step id.
     */
    private Integer currentSubStep = 1;

    @NonNull
    public static SymptomCheckerStep6Fragment newInstance() {
        return new SymptomCheckerStep6Fragment();
    }

    /**
     * Kept so that the navigation after a final diagnosis, which runs in a callback, can find the
     * NavController.
     */
    private View view;

    @Override
    public void onDestroy() {
        if (analyzeSubscription != null && !analyzeSubscription.isDisposed()) {
            analyzeSubscription.dispose();
        }

        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Apply the user's device language to the resources
        AppUtil.updateResources(this.getContext(), getUserSession().getUser().getDeviceLanguage());

        view = inflater.inflate(R.layout.fragment_symptom_checker_step_6, container, false);
        recyclerView = view.findViewById(R.id.questions);
        recyclerView.setHasFixedSize(true);

        emptyImage = view.findViewById(R.id.noContentImage);
        emptyText = view.findViewById(R.id.noContentText);
        progressBar = view.findViewById(R.id.progress);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        // The controller's interview must already hold a diagnosis with a question, because
        // loadQuestions reads it without null checks.
        loadQuestions();

        return view;
    }

    private void loadQuestions() {
        if (questions == null) {
            questions = new ArrayList<>();
        } else {
            // On reloads the existing list is emptied and refilled rather than replaced.
            questions.clear();
        }

        Question diagnosisQuestion = getSymptomCheckerController().getInterview().getDiagnosis().getQuestion();

        // handle group_multiple questions
        if ("group_multiple".equals(diagnosisQuestion.getType())) {
            // add question as a title
            Question titleQuestion = new Question();
            // A group_multiple question is flattened into a title row carrying its name and text,
            // then one "single" row per item, so each item gets its own answer. For example, items
            // A, B and C give four rows: title, A, B, C.
            titleQuestion.setName(diagnosisQuestion.getName());
            titleQuestion.setText(diagnosisQuestion.getText());
            titleQuestion.setType("group_multiple_title");

            questions.add(titleQuestion);
            // process questions and add them as single
            List<QuestionItem> items = diagnosisQuestion.getItems();
            for (QuestionItem questionItem : items) {
                Question question = new Question();
                question.setType("single");
                // The item's common name is preferred for both text and name, with the plain name
                // as the fallback.
                question.setText(questionItem.getCommonName() != null ? questionItem.getCommonName()
                        : questionItem.getName());
                question.setName(questionItem.getCommonName() != null ? questionItem.getCommonName()
                        : questionItem.getName());
                // The remote id is preferred over the id. The flattened rows carry no items, so
                // onNextStep uses this value as the evidence id.
                question.setRemoteId(questionItem.getRemoteId() != null ? questionItem.getRemoteId() : questionItem.getId());
                questions.add(question);
            }
        } else {
            // Any other question type is shown as one row that keeps its own items.
            questions.add(diagnosisQuestion);
        }

        renderQuestions();
    }

    /**
     * Handles the back action: steps back through the sub-steps before leaving this step.
     */
    @Override
    protected boolean goBack() {
        // Sub-step 1 has nothing earlier in this step, so the base goBack leaves the step. Every
        // branch reports the back press as handled.
        if (currentSubStep == 1) {
            super.goBack();
            return true;
        } else {
            // Looks up evidence recorded on the previous sub-step. For example, on sub-step 3 this
            // asks for step 6, sub-step 2.
            List<Evidence> evidences = getLastSubStepEvidence(getStepNumber(), currentSubStep - 1);
            // If evidence was recorded on the previous sub-step.
            if (evidences != null) {
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                // The previous sub-step's evidence is removed before the revert request, so the
                // interview sent no longer holds those answers. A revert with false then
                // decrements the counter and reloads the earlier question.
                removeSubStepEvidence(evidences);
                revertStep(getSymptomCheckerController().getInterview(), false);

                return true;
            }

            // With no evidence on the previous sub-step, the revert is sent with previousStep
            // true. The step is then left through the base goBack once the request ends, whether
            // it succeeded or failed.
            revertStep(getSymptomCheckerController().getInterview(), true);

            return true;
        }
    }

    private void printEvidence() {
        // Logs every evidence id and choice of the interview at debug level.
        Log.d(TAG, "Evidence list: ");
        for (int i = 0; i < getSymptomCheckerController().getInterview().getEvidence().size(); i++) {
            Evidence evidence = getSymptomCheckerController().getInterview().getEvidence().get(i);
            Log.d(TAG, "Evidence " + i + ": " + evidence.getId() + " " + evidence.getChoiceId());
        }
    }

    private void renderQuestions() {
        progressBar.setVisibility(View.GONE);

        emptyImage.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);

        // Builds a new adapter on each render. Its listener collects answers on next and delegates
        // back to goBack.
        SymptomCheckerQuestionAdapter questionAdapter = new SymptomCheckerQuestionAdapter(this, questions, new SymptomCheckerQuestionAdapter.OnChangeStepListener() {
            @Override
            public void onNextStep() {
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                Interview interview = getSymptomCheckerController().getInterview();

                if (interview.getEvidence() == null) {
                    interview.setEvidence(new ArrayList<Evidence>());
                }
                // Drops evidence already stamped with this sub-step, so a second submit, for
                // example after a failed request, does not add the same answers twice.
                removeCurrentSubStepEvidence();
                // now collect evidence from the answered questions
                for (Question question : questions) {
                    QuestionItem questionItem = null;
                    // only single questions are allowed,
                    // multiple are transformed to single questions (1 per item)
                    if ("single".equals(question.getType())) {
                        // A selection of -1 means unanswered. Any unanswered row restores the list
                        // and returns without sending. Evidence added for earlier rows in this
                        // pass stays until the next submit clears this sub-step's evidence.
                        if (question.getSelected() > -1) {
                            Evidence newEvidence = createNewEvidence();
                            if (question.getItems() != null) {
                                // For a single question that has items, the first item's id is
                                // used, and here the id is taken before the remote id.
                                questionItem = question.getItems().get(0);
                            }
                            if (questionItem != null) {
                                newEvidence.setId(questionItem.getId() != null ? questionItem.getId()
                                        : questionItem.getRemoteId());
                            } else {
                                newEvidence.setId(question.getRemoteId());
                            }
                            // The selected index maps 0 to present, 1 to absent and 2 to unknown.
                            // Any other index leaves the choice id unset.
                            switch (question.getSelected()) {
                                case 0:
                                    newEvidence.setChoiceId("present");
                                    break;
                                case 1:
                                    newEvidence.setChoiceId("absent");
                                    break;
                                case 2:
                                    newEvidence.setChoiceId("unknown");
                                    break;
                            }
                            interview.getEvidence().add(newEvidence);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            return;
                        }
                    } else if ("group_single".equals(question.getType())) {
                        // For group_single the selection is an index into the items. Only the
                        // chosen item is recorded, as present.
                        int selected = question.getSelected();
                        if (selected > -1) {
                            QuestionItem item = question.getItems().get(selected);
                            Evidence newEvidence = createNewEvidence();
                            newEvidence.setId(item.getRemoteId() != null ? item.getRemoteId() : item.getId());
                            newEvidence.setChoiceId("present");
                            interview.getEvidence().add(newEvidence);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    // we skip group multiple title as its not a question
                    else if ("group_multiple_title".equals(question.getType())) {
                        // do nothing
                    } else {
                        // this is last case - group_multiple
                        boolean hasSelectedOne = false;
                        // Each item whose selected value is 1 is recorded as present. If none is
                        // chosen, submission stops and the list is shown again.
                        for (QuestionItem item : question.getItems()) {
                            if (item.getSelected() == 1) {
                                Evidence newEvidence = createNewEvidence();
                                newEvidence.setId(item.getRemoteId() != null ? item.getRemoteId()
                                        : item.getId());
                                newEvidence.setChoiceId("present");
                                interview.getEvidence().add(newEvidence);
                                hasSelectedOne = true;
                            }
                        }

                        if (!hasSelectedOne) {
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                }

                // This is reached only when every row passed its check above.
                getDiagnosisOverNetwork(interview);
            }

            @Override
            public void onPreviousStep() {
                goBack();
            }
        });
        recyclerView.setAdapter(questionAdapter);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void getDiagnosisOverNetwork(Interview interview) {
        // The current sub-step travels with the request as the interview's step id.
        interview.setStepId(currentSubStep);
        analyzeSubscription = getSymptomCheckerController().analyzeInterview(interview)
                .subscribeWith(new DisposeOnCompleteObserver<Diagnosis>() {
                    @Override
                    public void onNext(Diagnosis diagnosis) {
                        // check if we have finished conditions check,
                        // if so - move over to next step
                        if (diagnosis.getShouldStop() != null && diagnosis.getShouldStop()) {
                            // A null shouldStop counts as false. Stop means the interview is
                            // finished, and this diagnosis becomes the input of step seven.
                            Log.d(TAG, "Diagnosis completed: " + diagnosis.getConditions().size());
                            // passing off diagnosis results to next step
                            getSymptomCheckerController().getInterview().setDiagnosis(diagnosis);
                            // Then navigate to the results step
                            // Build the navigation option to pop all the fragments that are
                            // containing and led to the user to the current step, that user
                            // shouldn't go back in.
                            NavOptions navOption = new NavOptions.Builder()
                                    .setPopUpTo(R.id.servicesFragment, false).build();

                            // Pops back to servicesFragment, keeping it, before opening step
                            // seven, so the step screens that led here are no longer on the back
                            // stack.
                            Navigation.findNavController(view).navigate(
                                    R.id.action_symptomCheckerStep6Fragment_to_symptomCheckerStep7Fragment, null, navOption);
                        } else {
                            Log.d(TAG, "Diagnosis next question: " + diagnosis.getQuestion().getText());
                            // The counter moves up before the new question is shown, so answers to
                            // it are stamped with the new sub-step.
                            currentSubStep++;
                            // store new diagnose object to interview
                            getSymptomCheckerController().getInterview().setDiagnosis(diagnosis);
                            // reload questions
                            loadQuestions();
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        Log.e(TAG, "Failed analyzing initial interview", throwable);
                        // Removes the evidence just added for this sub-step, so the interview is
                        // back to its state before the submit and the user can answer and retry.
                        removeCurrentSubStepEvidence();
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void revertStep(Interview interview, final boolean previousStep) {
        // The counter sent is the sub-step being left; it is only decremented after a successful
        // response.
        analyzeSubscription = getSymptomCheckerController().revertStep(currentSubStep, interview)
                .subscribeWith(new DisposeOnCompleteObserver<Diagnosis>() {
                    @Override
                    public void onNext(Diagnosis diagnosis) {
                        if (previousStep) {
                            // No earlier sub-step to return to, so move out from the step.
                            SymptomCheckerStep6Fragment.super.goBack();
                        } else {
                            Log.d(TAG, "Display question: " + diagnosis.getQuestion().getText());
                            // The diagnosis returned by the revert carries the earlier question,
                            // which loadQuestions then shows.
                            currentSubStep--;
                            // Store new diagnose object to interview
                            getSymptomCheckerController().getInterview().setDiagnosis(diagnosis);
                            // Reload questions
                            loadQuestions();
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);

                        if (previousStep) {
                            SymptomCheckerStep6Fragment.super.goBack();
                        } else {
                            currentSubStep--;
                            Log.e(TAG, "Failed reverting step", throwable);
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void removeCurrentSubStepEvidence() {
        // Clears only evidence stamped with step 6 and the current sub-step; a null lookup result
        // means there is nothing to remove.
        List<Evidence> evidences = getLastSubStepEvidence(getStepNumber(), currentSubStep);
        if (evidences != null) {
            removeSubStepEvidence(evidences);
        }
    }

    private Evidence createNewEvidence() {
        Evidence evidence = new Evidence();

        // These are the same step and sub-step values this class passes to getLastSubStepEvidence
        // when removing evidence.
        evidence.setAddedAtStep(getStepNumber());
        evidence.setAddedAtSubStep(currentSubStep);

        return evidence;
    }

    @Override
    protected int getStepNumber() {
        return 6;
    }
}
