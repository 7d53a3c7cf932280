/*
 * Shows step seven, the results of the symptom check. On creation it shows a progress indicator
 * and requests a triage for the interview with triage 5 enabled. It then loads settings and
 * renders one list: the triage as a leading row, followed by the diagnosis conditions. If the
 * triage fails, the conditions are still rendered, but without the triage row or booking settings.
 * With no interview, it pops back to the services screen.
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
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;

import ee.valmero.R;
import ee.valmero.model.BusinessOnDemandSettings;
import ee.valmero.model.symptom.checker.Condition;
import ee.valmero.model.symptom.checker.Extras;
import ee.valmero.model.symptom.checker.Interview;
import ee.valmero.model.symptom.checker.Triage;
import ee.valmero.ui.adapters.SymptomCheckerConditionsAdapter;
import ee.valmero.ui.components.CustomRecyclerView;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class SymptomCheckerStep7Fragment extends BaseSymptomCheckerStepFragment {

    public static final String TAG = "SymptomCheckerStep7Fragment";

    /**
     * Triage request, disposed in onDestroy if it is still running.
     */
    private DisposableObserver<?> subscription;
    /**
     * Keeps the triage between its response and onSettingsLoaded, because loadSettings is passed
     * only the view.
     */
    private Triage triageResult;

    private CustomRecyclerView recyclerView;
    private ImageView emptyImage;
    private TextView emptyText;
    private View progressBar;

    @NonNull
    public static SymptomCheckerStep7Fragment newInstance() {
        return new SymptomCheckerStep7Fragment();
    }

    @Override
    public void onDestroy() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_symptom_checker_step_7, container, false);

        recyclerView = view.findViewById(R.id.conditions);
        recyclerView.setHasFixedSize(true);

        emptyImage = view.findViewById(R.id.noContentImage);
        emptyText = view.findViewById(R.id.noContentText);
        progressBar = view.findViewById(R.id.progress);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        // Progress must be showing before the request starts, since renderConditions is what hides
        // it again.
        initializeLoading();
        loadTriage(view);

        return view;
    }

    /**
     * Hides the title back button on this page instead of binding it.
     */
    @Override
    protected void bindBackButton() {
        // Hiding back button in condition results page.
        requireActivity().findViewById(R.id.title_back_button).setVisibility(View.GONE);
    }

    private void loadTriage(final View view) {
        final Interview interview = getSymptomCheckerController().getInterview();
        Extras extras = new Extras();
        // The extras exist only for this request and are cleared to null on both success and
        // error, so later uses of the interview do not carry them.
        extras.setEnableTriage5(true);

        if (interview != null) {
            interview.setExtras(extras);
            subscription = getSymptomCheckerController().triage(interview).subscribeWith(new DisposeOnCompleteObserver<Triage>() {
                @Override
                public void onNext(Triage result) {
                    interview.setExtras(null);
                    triageResult = result;
                    loadSettings(view);
                }

                @Override
                public void onError(Throwable throwable) {
                    super.onError(throwable);

                    Log.e(TAG, "Failed loading triage results", throwable);

                    interview.setExtras(null);
                    renderConditions(null, null);
                }
            });
        } else {
            // Posted because findNavController walks the view's parents, and the view is not yet
            // attached while onCreateView runs.
            view.post(() -> Navigation.findNavController(view).popBackStack(R.id.servicesFragment, false));
        }
    }

    @Override
    public void onSettingsLoaded(View view) {
        // Booking settings for the family physician service are handed to the adapter alongside
        // the triage.
        BusinessOnDemandSettings instantBookingSettings = getBookingController().getServiceSetting(
                "GENERAL_MEDICAL_PRACTICE", "FAMILY_PHYSICIAN");

        renderConditions(triageResult, instantBookingSettings);
    }

    private void initializeLoading() {
        emptyImage.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);

        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void renderConditions(Triage triage, BusinessOnDemandSettings instantBookingSettings) {
        progressBar.setVisibility(View.GONE);

        emptyImage.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);

        // Rows are the triage, wrapped in a Condition, first and then the diagnosis conditions.
        // For example, a triage plus 3 conditions gives 4 rows, while a failed triage with null
        // conditions gives an empty list.
        List<Condition> diagnosisConditions = getSymptomCheckerController().getInterview().getDiagnosis().getConditions();
        List<Condition> conditions = new ArrayList<>();
        if (triage != null) {
            Condition condition = new Condition();
            condition.setTriage(triage);
            conditions.add(condition);
        }
        if (diagnosisConditions != null) {
            conditions.addAll(diagnosisConditions);
        }

        SymptomCheckerConditionsAdapter conditionsAdapter = new SymptomCheckerConditionsAdapter(this,
                conditions, instantBookingSettings, diagnosisConditions != null);
        recyclerView.setAdapter(conditionsAdapter);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getStepNumber() {
        // Step number used by the base class for this results step.
        return 7;
    }
}
