/*
 * Explains why the symptom checker gave one condition its result. The condition's name and
 * probability come first, followed by the supporting, conflicting and unconfirmed evidence
 * returned by the controller's explain call, each group under its own heading. The fragment
 * arguments carry the condition and, optionally, the interview serialized to JSON; without one,
 * the controller's current interview is analysed. onCreateView shows a spinner and starts the
 * request, the observer callbacks render the list, and onDestroy disposes a request that is still
 * running.
 */
package ee.valmero.ui.symptom.checker;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import ee.valmero.R;
import ee.valmero.model.symptom.checker.Evidence;
import ee.valmero.model.symptom.checker.Explain;
import ee.valmero.model.symptom.checker.ExplainEvidence;
import ee.valmero.model.symptom.checker.Interview;
import ee.valmero.ui.AbstractBaseFragment;
import ee.valmero.ui.adapters.SymptomCheckerExplainAdapter;
import ee.valmero.ui.components.CustomRecyclerView;
import ee.valmero.utils.DisposeOnCompleteObserver;
import ee.valmero.utils.JsonUtils;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class SymptomCheckerExplainFragment extends AbstractBaseFragment {

    public static final String TAG = "SymptomCheckerExplainFragment";

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String ARG_TARGET_CONDITION_ID = "conditionRemoteId";
    public static final String ARG_TARGET_CONDITION_NAME = "conditionName";
    public static final String ARG_TARGET_CONDITION_PROBABILITY = "conditionProbability";
    public static final String ARG_TARGET_INTERVIEW_AS_JSON = "interviewAsJson";


    /**
     * Pending explain request, kept so onDestroy can dispose it if it has not finished.
     */
    private DisposableObserver<?> subscription;

    private CustomRecyclerView recyclerView;
    private View progressBar;
    private ImageView emptyImage;
    private TextView emptyText;

    private String targetConditionRemoteId;
    private String conditionName;
    private Double conditionProbability;
    /**
     * Interview restored from the arguments; it stays null when none was passed, and
     * loadExplanation then falls back to the controller's interview.
     */
    private Interview interview;

    /**
     * putDouble takes a primitive double, so conditionProbability is unboxed here and must not be
     * null. The interview is stored as a JSON string so it can travel in the argument bundle.
     */
    public static SymptomCheckerExplainFragment newInstance(String conditionId, String conditionName,
                                                            Double conditionProbability, Interview interview) {
        SymptomCheckerExplainFragment fragment = new SymptomCheckerExplainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TARGET_CONDITION_ID, conditionId);
        args.putString(ARG_TARGET_CONDITION_NAME, conditionName);
        args.putDouble(ARG_TARGET_CONDITION_PROBABILITY, conditionProbability);
        if (interview != null) {
            args.putString(ARG_TARGET_INTERVIEW_AS_JSON, JsonUtils.getJson(interview));
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            conditionName = getArguments().getString(ARG_TARGET_CONDITION_NAME);
            // Bundle.getDouble returns 0.0 when the key is absent.
            conditionProbability = getArguments().getDouble(ARG_TARGET_CONDITION_PROBABILITY);
            targetConditionRemoteId = getArguments().getString(ARG_TARGET_CONDITION_ID);
            // Deserializes only when the key was written. Otherwise interview stays null and the
            // controller's interview is used.
            if (getArguments().containsKey(ARG_TARGET_INTERVIEW_AS_JSON)) {
                interview = JsonUtils.getObject(getArguments().getString(ARG_TARGET_INTERVIEW_AS_JSON), Interview.class);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Disposes only a live request so its callbacks stop reaching this fragment's views after
        // it is destroyed.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_symptom_checker_explain, container, false);

        recyclerView = view.findViewById(R.id.evidence);
        recyclerView.setHasFixedSize(true);
        emptyImage = view.findViewById(R.id.noContentImage);
        emptyText = view.findViewById(R.id.noContentText);
        progressBar = view.findViewById(R.id.progress);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The spinner is shown before the request starts because the callbacks are the only place
        // that hides it again.
        initializeLoading();
        loadExplanation();
        bindBackButton(view);

        return view;
    }

    @SuppressWarnings("unchecked")
    private void loadExplanation() {
        Interview interview = this.interview;
        if (interview == null) {
            interview = getSymptomCheckerController().getInterview();
        }
        interview.setTarget(targetConditionRemoteId);
        // A final copy is needed so the anonymous observer can capture the interview and clear its
        // target later.
        final Interview toBeAnalyzed = interview;
        subscription = getSymptomCheckerController().explain(toBeAnalyzed).subscribeWith(new DisposeOnCompleteObserver<Explain>() {
            @Override
            public void onNext(Explain result) {
                toBeAnalyzed.setTarget(null);
                renderExplanation(result);
            }

            @Override
            public void onError(Throwable e) {
                // On failure the target is still cleared and the screen still renders with null,
                // so the user sees the condition header instead of a spinner that never stops.
                super.onError(e);
                Log.e(TAG, "Failed loading explain results", e);
                toBeAnalyzed.setTarget(null);
                renderExplanation(null);
            }
        });
    }

    private void initializeLoading() {
        emptyImage.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one flat list for the adapter. The condition header comes first; then, for each
     * non-empty group, a title-only separator is followed by that group's items, flagged with
     * their kind. For example, 2 supporting, 0 conflicting and 1 unconfirmed give 1 + 1 + 2 + 1 +
     * 1 = 6 rows. A null result gives only the header.
     */
    private void renderExplanation(Explain result) {
        // Every loading and empty-state view is hidden, including when the list ends up holding
        // only the header.
        progressBar.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        List<ExplainEvidence> evidenceList = new ArrayList<>();
        ExplainEvidence targetCondition = new ExplainEvidence();
        targetCondition.setConditionName(conditionName);
        targetCondition.setProbability(conditionProbability);
        evidenceList.add(targetCondition);
        if (result != null) {
            if (result.getSupportingEvidence() != null && !result.getSupportingEvidence().isEmpty()) {
                ExplainEvidence separatorSupporting = new ExplainEvidence();
                separatorSupporting.setTitle(getString(R.string.symptom_checker_explain_reasons_supporting));
                evidenceList.add(separatorSupporting);
                for (Evidence evidence : result.getSupportingEvidence()) {
                    ExplainEvidence explainEvidence = getBasicExplainEvidence(evidence);
                    explainEvidence.setSupportingEvidence(true);
                    evidenceList.add(explainEvidence);
                }
            }
            if (result.getConflictingEvidence() != null && !result.getConflictingEvidence().isEmpty()) {
                ExplainEvidence separatorConflicting = new ExplainEvidence();
                separatorConflicting.setTitle(getString(R.string.symptom_checker_explain_reasons_against));
                evidenceList.add(separatorConflicting);
                for (Evidence evidence : result.getConflictingEvidence()) {
                    ExplainEvidence explainEvidence = getBasicExplainEvidence(evidence);
                    explainEvidence.setConflictingEvidence(true);
                    evidenceList.add(explainEvidence);
                }
            }
            if (result.getUnconfirmedEvidence() != null && !result.getUnconfirmedEvidence().isEmpty()) {
                ExplainEvidence separatorUnconfirmed = new ExplainEvidence();
                separatorUnconfirmed.setTitle(getString(R.string.symptom_checker_explain_reasons_unconfirmed));
                evidenceList.add(separatorUnconfirmed);
                for (Evidence evidence : result.getUnconfirmedEvidence()) {
                    ExplainEvidence explainEvidence = getBasicExplainEvidence(evidence);
                    explainEvidence.setUnconfirmedEvidence(true);
                    evidenceList.add(explainEvidence);
                }
            }
        }

        SymptomCheckerExplainAdapter adapter = new SymptomCheckerExplainAdapter(this, evidenceList);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the remote id, common name and name; the caller sets the flag for which group the
     * item belongs to.
     */
    private ExplainEvidence getBasicExplainEvidence(Evidence evidence) {
        ExplainEvidence explainEvidence = new ExplainEvidence();
        explainEvidence.setEvidenceRemoteId(evidence.getId());
        explainEvidence.setCommonName(evidence.getCommonName());
        explainEvidence.setName(evidence.getName());
        return explainEvidence;
    }
}
