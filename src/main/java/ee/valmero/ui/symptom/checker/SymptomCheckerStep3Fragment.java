/*
 * Runs the third step, which asks the generic risk-factor questions. On creation it fetches the
 * required risk factors for the interview's age through the symptom checker controller and stores
 * the list there. It keeps only entries flagged generic, turning each into a single-choice
 * question that is preselected from any evidence already recorded. Next writes each answered
 * question back to the interview's evidence list and moves to step 4. Previous replaces the
 * interview with a copy that keeps only the demographic fields, then goes back. A spinner, an
 * empty view or the list is shown depending on load state.
 */
package ee.valmero.ui.symptom.checker;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;

import ee.valmero.R;
import ee.valmero.model.symptom.checker.Evidence;
import ee.valmero.model.symptom.checker.Interview;
import ee.valmero.model.symptom.checker.Question;
import ee.valmero.model.symptom.checker.RiskFactorRequired;
import ee.valmero.ui.adapters.SymptomCheckerQuestionAdapter;
import ee.valmero.ui.components.CustomRecyclerView;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass as the third step of the symptom checker
 */
public class SymptomCheckerStep3Fragment extends BaseSymptomCheckerStepFragment {

    @SuppressWarnings("WeakerAccess")
    public static SymptomCheckerStep3Fragment newInstance() {
        return new SymptomCheckerStep3Fragment();
    }

    public final static String TAG = "SymptomCheckerStep3Fragment";

    /**
     * Root view kept so onNextStep can find the NavController after onCreateView has returned.
     */
    private View view;
    private CustomRecyclerView recyclerView;
    /**
     * Pending load; checked before starting another and disposed in onDestroy.
     */
    private DisposableObserver<?> subscription;
    private View progressBar;
    private ImageView emptyImage;
    private TextView emptyText;

    /**
     * Questions built from the generic risk factors. The adapter renders them and onNextStep reads
     * their selections.
     */
    private List<Question> questions;

    @Override
    public void onDestroy() {
        // Disposing stops the fetch so its callbacks do not touch views of a destroyed fragment.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onDestroy();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_symptom_checker_step_3, container, false);

        recyclerView = view.findViewById(R.id.riskFactors);
        recyclerView.setHasFixedSize(true);
        emptyImage = view.findViewById(R.id.noContentImage);
        emptyText = view.findViewById(R.id.noContentText);
        progressBar = view.findViewById(R.id.progress);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);

        initializeLoading();

        return view;
    }


    private void initializeLoading() {
        // A new load starts only when none exists or the previous one is disposed, so recreating
        // the view during a live fetch does not fire a second request.
        if (subscription == null || subscription.isDisposed()) {
            (emptyImage).setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            loadRequiredRiskFactors();
        }
    }

    private void loadRequiredRiskFactors() {
        // The interview's age, set in step 2, is passed to the fetch.
        subscription = getSymptomCheckerController()
                .fetchRiskFactorRequired(getSymptomCheckerController().getInterview().getAge())
                .subscribeWith(new DisposeOnCompleteObserver<List<RiskFactorRequired>>() {
                    @Override
                    public void onNext(List<RiskFactorRequired> riskFactorsRequired) {
                        // A null or empty result shows the empty view and leaves the controller's
                        // stored list untouched.
                        if (riskFactorsRequired == null || riskFactorsRequired.isEmpty()) {
                            showEmptyView();
                        } else {
                            getSymptomCheckerController().setRiskFactorsRequired(riskFactorsRequired);
                            filterAndRenderGenericRiskFactors(riskFactorsRequired);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // Failures are logged and shown with the same empty view as an empty
                        // result.
                        Log.e(TAG, "Failed loading required risk factors", t);
                        // TODO: Handle error
                        showEmptyView();
                    }
                });
    }

    private void filterAndRenderGenericRiskFactors(List<RiskFactorRequired> riskFactorsRequired) {
        // Filter generic questions, and turn them into proper questions
        questions = new ArrayList<>();
        for (int i= 0; i<riskFactorsRequired.size(); i++) {
            RiskFactorRequired riskFactorRequired = riskFactorsRequired.get(i);
            // A null generic flag counts as not generic, so that entry gets no question.
            if (riskFactorRequired.getGeneric() != null && riskFactorRequired.getGeneric()) {
                Question question = new Question();
                question.setRemoteId(riskFactorRequired.getRemoteId());
                question.setText(riskFactorRequired.getRiskFactor().getCommonName());
                question.setType("single");
                // Existing evidence maps choice ids to answer indexes: "present" is 0, "absent" is
                // 1 and "unknown" is 2. For example, "absent" preselects index 1. Any other choice
                // id leaves the question's default selection.
                Evidence evidence = findAddedEvidence(riskFactorRequired.getRemoteId());
                if (evidence != null) {
                    if ("present".equals(evidence.getChoiceId())) {
                        question.setSelected(0);
                    }
                    else if ("absent".equals(evidence.getChoiceId())) {
                        question.setSelected(1);
                    }
                    else if ("unknown".equals(evidence.getChoiceId())) {
                        question.setSelected(2);
                    }
                }
                questions.add(question);
            }
        }
        renderQuestions();
    }

    private void renderQuestions() {
        progressBar.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);

        // The adapter receives the fragment and the question list, and reports navigation back
        // through this listener.
        SymptomCheckerQuestionAdapter adapter = new SymptomCheckerQuestionAdapter(this, questions, new SymptomCheckerQuestionAdapter.OnChangeStepListener() {
            @Override
            public void onNextStep() {
                Interview interview = getSymptomCheckerController().getInterview();
                // The evidence list is created on first use so add() below can run.
                if (interview.getEvidence() == null) {
                    interview.setEvidence(new ArrayList<>());
                }

                for (Question question: questions) {
                    // Only questions with an index of 0 or more are written; unanswered ones add
                    // no evidence.
                    if (question.getSelected() > -1) {
                        // Evidence is looked up by remote id and reused, so pressing Next again
                        // after coming back updates entries instead of duplicating them.
                        Evidence existing = findAddedEvidence(question.getRemoteId());
                        Evidence e = existing;
                        if (e == null) {
                            e = new Evidence();
                        }

                        e.setId(question.getRemoteId());
                        e.setSource("predefined");
                        // Each entry is tagged with step 3 as the step it was added at.
                        e.setAddedAtStep(getStepNumber());
                        switch (question.getSelected()) {
                            case 0:
                                e.setChoiceId("present");
                                break;
                            case 1:
                                e.setChoiceId("absent");
                                break;
                            case 2:
                                e.setChoiceId("unknown");
                                break;
                        }
                        // Evidence found earlier is already in the list and was updated in place
                        if (existing == null) {
                            interview.getEvidence().add(e);
                        }
                    }
                }
                // Logs the evidence count after the merge.
                Log.d(TAG, "Evidence: " + interview.getEvidence().size());
                Navigation.findNavController(view).navigate(R.id.action_symptomCheckerStep3Fragment_to_symptomCheckerStep4Fragment);
            }

            @Override
            public void onPreviousStep() {
                // Going back starts a new interview carrying over only selfTest, birth date, age
                // in months, age and sex. Evidence and any other fields are dropped.
                Interview previousInterview = getSymptomCheckerController().getInterview();
                Interview interview = new Interview();
                interview.setSelfTest(previousInterview.getSelfTest());
                interview.setBirthDate(previousInterview.getBirthDate());
                interview.setAgeInMonths(previousInterview.getAgeInMonths());
                interview.setAge(previousInterview.getAge());
                interview.setSex(previousInterview.getSex());
                getSymptomCheckerController().setInterview(interview);
                goBack();
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Used both for empty results and for load errors; it hides the spinner and the list.
     */
    private void showEmptyView() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyImage.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getStepNumber() {
        return 3;
    }

}
