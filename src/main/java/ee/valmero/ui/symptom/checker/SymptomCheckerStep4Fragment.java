/*
 * Lets the user build a list of symptoms from a searchable autocomplete field, then records them
 * in the controller's shared interview as evidence before moving on to step 5. Each text change
 * restarts a 300 ms timer on a Handler. When the timer fires with non-empty text, findSymptom
 * cancels any earlier search and asks the controller for matches filtered by the interview's sex
 * and age. The results are fed into the suggestion adapter. Picking a suggestion appends it to the
 * selected list and rebuilds the list view, and removing a row there drops the matching evidence
 * from the interview.
 */
package ee.valmero.ui.symptom.checker;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.symptom.checker.Evidence;
import ee.valmero.model.symptom.checker.Interview;
import ee.valmero.model.symptom.checker.Symptom;
import ee.valmero.ui.adapters.SymptomCheckerNamedEntityArrayAdapter;
import ee.valmero.ui.components.SymptomSuggestionAdapter;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Symptom finder fragment. Fragment for finding symptoms. This fragment is the 4th step in the
 * symptom finding or health checker process.
 */
public class SymptomCheckerStep4Fragment extends BaseSymptomCheckerStepFragment {

    public static final String TAG = "SymptomCheckerStep4Fragment";

    /**
     * Message code used only by symptomSearchHandler for the search delay; AUTO_COMPLETE_DELAY is
     * in milliseconds, as sendEmptyMessageDelayed expects.
     */
    private static final int TRIGGER_AUTO_COMPLETE = 100;
    private static final long AUTO_COMPLETE_DELAY = 300;

    /**
     * Created at the end of initSymptomSearchView and read by the text watcher, so it must exist
     * before any text change reaches onTextChanged.
     */
    private Handler symptomSearchHandler;
    private SymptomSuggestionAdapter symptomSuggestionAdapter;
    private ListView symptomList;
    private View clearSymptom;
    /**
     * Holds the current search; each new search or onDestroy disposes it, so an older response
     * cannot reach the adapter after a newer query starts.
     */
    private DisposableObserver<?> symptomSearchSubscription;
    /**
     * Replaced on every view creation; this same list instance is handed to the list adapter in
     * renderAddedSymptoms.
     */
    private List<Symptom> selected = new ArrayList<>();

    public static SymptomCheckerStep4Fragment newInstance() {
        return new SymptomCheckerStep4Fragment();
    }

    @Override
    public void onDestroy() {
        // Drops a pending delayed search so findSymptom cannot run after the fragment is
        // destroyed; the handler is null if no view was ever created.
        if (symptomSearchHandler != null) {
            symptomSearchHandler.removeMessages(TRIGGER_AUTO_COMPLETE);
        }
        if (symptomSearchSubscription != null && !symptomSearchSubscription.isDisposed()) {
            symptomSearchSubscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_symptom_checker_step_4, container, false);
        symptomList = view.findViewById(R.id.symptomList);
        final AppCompatAutoCompleteTextView symptomAutoComplete = view.findViewById(R.id.symptomAutoComplete);
        initSymptomSearchView(symptomAutoComplete);
        clearSymptom = view.findViewById(R.id.clearSymptom);
        // Setting null text fires onTextChanged with length 0, which hides this clear button
        // again.
        clearSymptom.setOnClickListener(clickedView -> symptomAutoComplete.setText(null));

        selected = findInitialSymptoms();
        if (!selected.isEmpty()) {
            renderAddedSymptoms();
        }

        final View nextButton = view.findViewById(R.id.nextButton);
        enableCustomButton(nextButton);
        nextButton.setOnClickListener(clickedButton -> {
            if (selected == null || selected.isEmpty()) {
                displayError(R.string.selection_required);
            } else {
                analyzeInterview(view, nextButton);
            }
        });
        bindBackButton(view);

        return view;
    }

    private void analyzeInterview(final View view, final View nextButton) {
        // If disableCustomButton returns false, the interview is left untouched and no navigation
        // happens.
        if (!disableCustomButton(nextButton)) {
            return;
        }

        final Interview interview = getSymptomCheckerController().getInterview();
        for (final Symptom symptom : selected) {
            // Created lazily inside the loop; the next button guarantees at least one pass, so an
            // empty selection never reaches here.
            if (interview.getEvidence() == null) {
                interview.setEvidence(new ArrayList<>());
            }

            // Reuses an evidence object already known for this symptom, otherwise starts a new
            // one, then overwrites its fields.
            Evidence evidence = findAddedEvidence(symptom.getId());
            if (evidence == null) {
                evidence = new Evidence();
            }
            evidence.setChoiceId("present");
            evidence.setId(symptom.getId());
            evidence.setSource("initial");
            evidence.setCommonName(symptom.getCommonName() != null ? symptom.getCommonName() : symptom.getName());
            evidence.setAddedAtStep(getStepNumber());

            // Matches by id so each symptom is added at most once: a symptom picked twice, or
            // already in the interview as "absent", only has its choice set to "present".
            boolean found = false;
            for (final Evidence e : interview.getEvidence()) {
                if (e.getId().equals(symptom.getId())) {
                    found = true;
                    e.setChoiceId("present");
                    break;
                }
            }

            if (!found) {
                interview.getEvidence().add(evidence);
            }
        }

        Navigation.findNavController(view)
                .navigate(R.id.action_symptomCheckerStep4Fragment_to_symptomCheckerStep5Fragment);
    }

    private void initSymptomSearchView(final AppCompatAutoCompleteTextView symptomAutoComplete) {
        // Threshold 1 lets the dropdown open after one character; the actual query is issued by
        // the delayed handler, not by the adapter.
        symptomAutoComplete.setThreshold(1);
        symptomSuggestionAdapter = new SymptomSuggestionAdapter(requireContext(),
                R.layout.list_item_symptom_select);
        symptomAutoComplete.setAdapter(symptomSuggestionAdapter);
        symptomAutoComplete.setOnItemClickListener((parent, clickedView, position, id) -> {
            final Symptom symptom = symptomSuggestionAdapter.getObject(position);
            // Clearing the text schedules another delayed message, but the handler skips it
            // because the text is then empty.
            symptomAutoComplete.setText(null);
            selected.add(symptom);
            renderAddedSymptoms();
            hideSoftKeyboard();
        });
        symptomAutoComplete.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearSymptom.setVisibility(View.VISIBLE);
                } else {
                    clearSymptom.setVisibility(View.GONE);
                }
                // Debounce: typing "c", "co", "cou" with under 300 ms between keys removes each
                // pending message, so only one search for "cou" runs, 300 ms after the last key.
                symptomSearchHandler.removeMessages(TRIGGER_AUTO_COMPLETE);
                symptomSearchHandler.sendEmptyMessageDelayed(TRIGGER_AUTO_COMPLETE, AUTO_COMPLETE_DELAY);
            }
        });

        // Built on the main thread, so the callback runs there; it rechecks the text because the
        // field may have been cleared during the delay.
        symptomSearchHandler = new Handler(msg -> {
            if (msg.what == TRIGGER_AUTO_COMPLETE) {
                if (!TextUtils.isEmpty(symptomAutoComplete.getText())) {
                    findSymptom(symptomAutoComplete.getText().toString());
                }
            }
            return false;
        });
    }


    private void renderAddedSymptoms() {
        // A new adapter is built over the selected list on every call, so every row reflects the
        // current selection.
        final SymptomCheckerNamedEntityArrayAdapter adapter = new SymptomCheckerNamedEntityArrayAdapter(getContext(), selected,
                true, new SymptomCheckerNamedEntityArrayAdapter.OnListChangedListener() {
            @Override
            public void onListEmpty() {
                symptomList.setVisibility(View.GONE);
            }

            @Override
            public void onItemRemoved(final String remoteId) {
                // Keeps the last evidence whose id matches; if none matches, null is passed to
                // remove.
                Evidence item = null;
                for (final Evidence e : getSymptomCheckerController().getInterview().getEvidence()) {
                    if (e.getId().equals(remoteId)) {
                        item = e;
                    }
                }
                getSymptomCheckerController().getInterview().getEvidence().remove(item);
            }
        });
        symptomList.setAdapter(adapter);
        symptomList.setVisibility(View.VISIBLE);
    }

    private void findSymptom(final String text) {
        // Cancels the previous query before starting a new one, so only the latest text populates
        // suggestions.
        if (symptomSearchSubscription != null && !symptomSearchSubscription.isDisposed()) {
            symptomSearchSubscription.dispose();
        }
        final Interview interview = getSymptomCheckerController().getInterview();
        // Without an interview there is nothing to search against, so the back stack is popped to
        // the services screen, keeping that screen.
        if (interview != null) {
            if (text != null && !text.isEmpty()) {
                final String sex = interview.getSex();
                final Integer age = interview.getAge();
                // Results are observed on the main thread because they update the adapter that
                // backs the visible dropdown.
                symptomSearchSubscription = getSymptomCheckerController().searchSymptoms(text, sex, age).observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposeOnCompleteObserver<List<Symptom>>() {
                            @Override
                            public void onNext(final List<Symptom> response) {
                                symptomSuggestionAdapter.setData(response);
                                symptomSuggestionAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(final Throwable throwable) {
                                super.onError(throwable);
                                // On failure the adapter keeps its previous suggestions; the error
                                // is only logged.
                                Log.e(TAG, "Failed searching symptoms", throwable);
                            }
                        });
            }
        } else {
            final NavController navigateController = Navigation.findNavController(requireView());
            navigateController.popBackStack(R.id.servicesFragment, false);
        }
    }

    @Override
    protected int getStepNumber() {
        // Stored on each evidence as addedAtStep when it is created or reused in analyzeInterview.
        return 4;
    }
}
