/*
 * Shows a world map in a WebView where the user marks risk regions, turns them into location
 * evidence and sends the interview for analysis. The page is built inline from asset scripts; one
 * second after it finishes loading, a timer shows the map and pre-selects regions already present
 * as evidence. Map scripts report clicks through the "Android" bridge to updateRiskRegions, which
 * adds or removes codes in riskRegions. onNext swaps the interview's location evidence for
 * riskRegions and subscribes to the controller's analysis, then navigates to step 7 when the
 * diagnosis says to stop, otherwise to step 6.
 */
package ee.valmero.ui.symptom.checker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.controller.SymptomCheckerController;
import ee.valmero.model.symptom.checker.Diagnosis;
import ee.valmero.model.symptom.checker.Evidence;
import ee.valmero.model.symptom.checker.Interview;
import ee.valmero.utils.AppUtil;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Symptom finder fragment. Fragment for finding the location information. This fragment is the 5th
 * step in the health checker process.
 */
public class SymptomCheckerStep5Fragment extends BaseSymptomCheckerStepFragment {

    public static final String TAG = "SymptomCheckerStep5Fragment";

    /**
     * WebView hosting the map page; it stays hidden until the delayed load callback runs.
     */
    private WebView mapView;
    private Timer mapLoadTimer;
    private View progressBar;
    private View buttonContainer;
    private TextView stepDescription;
    private View view;
    /**
     * The running analysis; disposed in onDestroy so its callbacks cannot navigate from a
     * destroyed fragment.
     */
    private DisposableObserver<?> analyzeSubscription;
    /**
     * Written by updateRiskRegions, which WebView calls on its own bridge thread, and read on the
     * main thread by onNext.
     */
    private List<String> riskRegions = new ArrayList<>();

    public static SymptomCheckerStep5Fragment newInstance() {
        return new SymptomCheckerStep5Fragment();
    }

    @Override
    public void onDestroy() {
        // Cancels the analysis request and the delayed map reveal so neither touches views after
        // destruction.
        if (analyzeSubscription != null && !analyzeSubscription.isDisposed()) {
            analyzeSubscription.dispose();
        }
        if (mapLoadTimer != null) {
            mapLoadTimer.cancel();
        }
        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_symptom_checker_step_5, container, false);
        // Emptied on each view creation, then refilled from the interview's evidence in
        // onMapWebViewLoaded.
        riskRegions.clear();
        progressBar = view.findViewById(R.id.progress);
        stepDescription = view.findViewById(R.id.stepDescription);
        buttonContainer = view.findViewById(R.id.buttonContainer);
        view.findViewById(R.id.nextButton).setOnClickListener(view -> onNext());
        view.findViewById(R.id.backButton).setOnClickListener(view -> onPreviousStep());

        mapView = view.findViewById(R.id.map);
        // JavaScript is required both for the map scripts and for the "Android" bridge added
        // below.
        mapView.getSettings().setJavaScriptEnabled(true);
        mapView.getSettings().setDomStorageEnabled(true);
        mapView.getSettings().setDatabaseEnabled(true);
        mapView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The asset base URL lets the page load the bundled scripts; the inline script links the
        // selection script to the world map object before the body is parsed.
        mapView.loadDataWithBaseURL("file:///android_asset/", "<html lang=\"en\">\n" +
                "<head>" +
                "  <script src=\"file:///android_asset/mapdata.js\"></script>" +
                "  <script src=\"file:///android_asset/worldmap.js\"></script>" +
                "  <script src=\"file:///android_asset/select.js\"></script>" +
                "  <script src=\"file:///android_asset/map-callback.js\"></script>" +
                "  <script>simplemaps_select.map=simplemaps_worldmap;</script>" +
                "  <style>#map_outer{display: none}</style>" +
                "</head>" +
                "<body>" +
                "  <div id=\"map\"></div>" +
                "</body>" +
                "</html>", "text/html", "utf-8", "");
        // Exposed to page scripts as the global object "Android", through which map clicks reach
        // updateRiskRegions.
        mapView.addJavascriptInterface(new WebAppInterface(getContext(), mapView), "Android");
        mapView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, final String url) {
                // Delays the reveal by 1000 ms after the page finishes; the task hops back to the
                // UI thread before touching views.
                mapLoadTimer = new Timer();
                mapLoadTimer.schedule(new MapLoaderTimerTask(), 1000);
            }
        });
        return view;
    }

    /**
     * Runs on the UI thread via MapLoaderTimerTask, showing the map and then pre-selecting regions
     * from existing evidence.
     */
    private void onMapWebViewLoaded() {
        progressBar.setVisibility(View.GONE);
        mapView.setVisibility(View.VISIBLE);
        stepDescription.setVisibility(View.VISIBLE);
        buttonContainer.setVisibility(View.VISIBLE);
        final StringBuilder regions = new StringBuilder();
        final Interview interview = getSymptomCheckerController().getInterview();
        if (interview.getEvidence() != null) {
            loadSelectedRiskRegionsFromInterview(regions, interview);
            if (regions.length() > 0) {
                // Drops the leading comma: evidence with ids A and B builds ",A,B", and
                // preSelect('A,B') is sent to the page.
                String path = regions.substring(1);
                Log.d(TAG, "Selected regions: " + path);
                mapView.evaluateJavascript("preSelect('" + path + "');", null);
            }
        }
    }

    /**
     * Appends each evidence id that is a location risk factor to both the comma string and
     * riskRegions; evidence that is not a location factor is ignored.
     */
    private void loadSelectedRiskRegionsFromInterview(final StringBuilder regions, final Interview interview) {
        for (final Evidence evidence : interview.getEvidence()) {
            for (final String id : SymptomCheckerController.LOCATION_RISK_FACTORS) {
                if (evidence.getId().equals(id)) {
                    regions.append(",").append(id);
                    riskRegions.add(id);
                }
            }
        }
    }

    private void onPreviousStep() {
        goBack();
    }

    private void onNext() {
        if (riskRegions.isEmpty()) {
            // Applies the user's device language to resources before the error text is shown.
            AppUtil.updateResources(getContext(), getUserSession().getUser().getDeviceLanguage());
            displayError(R.string.selection_required);
        } else {
            // Hides the map and buttons and shows progress while the analysis runs; onError
            // restores them.
            clearErrorMessages();
            mapView.setVisibility(View.GONE);
            stepDescription.setVisibility(View.GONE);
            buttonContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            final Interview interview = getSymptomCheckerController().getInterview();
            if (interview.getEvidence() == null) {
                interview.setEvidence(new ArrayList<>());
            }
            // Earlier location evidence is removed first, so regions deselected on the map leave
            // the interview and a revisit does not add second copies.
            removeAlreadyAddedLocationRiskFactors(interview);

            for (int i = 0; i < riskRegions.size(); i++) {
                final Evidence evidence = new Evidence();
                evidence.setAddedAtStep(getStepNumber());
                evidence.setId(riskRegions.get(i));
                evidence.setChoiceId("present");
                // Marked "predefined", unlike step 4's symptoms, which are marked "initial".
                evidence.setSource("predefined");
                interview.getEvidence().add(evidence);
            }

            Log.d(TAG, "Evidence: " + interview.getEvidence().size());
            interview.setStepId(0);

            // Analyze the interview, then continue to the next question or straight to the result
            analyzeSubscription = getSymptomCheckerController().analyzeInterview(interview).subscribeWith(new DisposeOnCompleteObserver<Diagnosis>() {
                @Override
                public void onNext(final Diagnosis diagnosis) {
                    // The session and local ids are copied only when a non-empty session id comes
                    // back, so a blank response cannot overwrite an existing session.
                    if (diagnosis.getInterview() != null && diagnosis.getInterview().getSessionId() != null && !diagnosis.getInterview().getSessionId().isEmpty()) {
                        getSymptomCheckerController().getInterview().setSessionId(diagnosis.getInterview().getSessionId());
                        getSymptomCheckerController().getInterview().setLocalId(diagnosis.getInterview().getLocalId());
                    }
                    getSymptomCheckerController().getInterview().setDiagnosis(diagnosis);
                    // A null shouldStop counts as false and leads to step 6; the stop path pops
                    // everything above the services screen, so back from the result returns there.
                    if (diagnosis.getShouldStop() != null && diagnosis.getShouldStop()) {
                        NavOptions navOptions = new NavOptions.Builder().setPopUpTo(R.id.servicesFragment, false).build();
                        Navigation.findNavController(view)
                                .navigate(R.id.action_symptomCheckerStep5Fragment_to_symptomCheckerStep7Fragment, null, navOptions);
                    } else {
                        Log.d(TAG, "Diagnosis next question: " + diagnosis.getQuestion().getText());
                        Navigation.findNavController(view)
                                .navigate(R.id.action_symptomCheckerStep5Fragment_to_symptomCheckerStep6Fragment);
                    }
                }

                @Override
                public void onError(final Throwable throwable) {
                    super.onError(throwable);
                    Log.e(TAG, "Failed analyzing initial interview", throwable);
                    progressBar.setVisibility(View.GONE);
                    mapView.setVisibility(View.VISIBLE);
                    stepDescription.setVisibility(View.VISIBLE);
                    buttonContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Matches are collected first and removed afterwards, because removing from the evidence list
     * while iterating over it would throw ConcurrentModificationException.
     */
    private void removeAlreadyAddedLocationRiskFactors(final Interview interview) {
        final List<Evidence> remove = new ArrayList<>();
        for (final Evidence evidence : interview.getEvidence()) {
            for (final String id : SymptomCheckerController.LOCATION_RISK_FACTORS) {
                if (evidence.getId().equals(id)) {
                    remove.add(evidence);
                }
            }
        }
        if (remove.size() > 0) {
            for (final Evidence evidence : remove) {
                interview.getEvidence().remove(evidence);
            }
        }
    }

    public class WebAppInterface {
        Context mContext;
        WebView mView;

        WebAppInterface(final Context c, final WebView w) {
            mContext = c;
            mView = w;
        }

        @JavascriptInterface
        public void updateRiskRegions(final String action) {
            Log.d(TAG, "Update risk regions: " + action);
            final String regionCode = action.substring(1);
            if (action.startsWith("+")) {
                for (final String code : riskRegions) {
                    if (code.equals(regionCode)) {
                        return;
                    }
                }
                riskRegions.add(regionCode);
            } else {
                // Removes the first matching code; a code not in the list leaves it unchanged.
                riskRegions.remove(regionCode);
            }
        }
    }

    /**
     * Runs on the Timer's background thread, so the view work is posted to the UI thread.
     */
    private class MapLoaderTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                // requireActivity throws IllegalStateException once the fragment is detached; it
                // is caught, and the map is simply never revealed.
                requireActivity().runOnUiThread(SymptomCheckerStep5Fragment.this::onMapWebViewLoaded);
            } catch (final IllegalStateException e) {
                // The fragment may no longer be attached to an activity.
            }
        }
    }

    @Override
    protected int getStepNumber() {
        return 5;
    }
}
