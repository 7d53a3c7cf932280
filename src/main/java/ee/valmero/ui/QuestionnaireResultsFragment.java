/*
 * Shows the results of the questionnaire currently selected in the questionnaire controller as a
 * vertical RecyclerView list built by QuestionnaireResultsAdapter. onCreate reads two flags from
 * the arguments: a display mode that also shows the questionnaire title, and a pop-back-stack
 * setting that is passed to the adapter unchanged. Nothing is loaded here, so the loading item is
 * hidden at once.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ee.valmero.R;
import ee.valmero.model.questionnaire.Questionnaire;
import ee.valmero.ui.adapters.QuestionnaireResultsAdapter;
import ee.valmero.ui.components.CustomRecyclerView;

import io.reactivex.rxjava3.observers.DisposableObserver;

public class QuestionnaireResultsFragment extends AbstractBaseFragment {
    public static final String EXTRA_MY_MENTAL_PROFILE_DISPLAY_MODE = "MY_MENTAL_PROFILE_DISPLAY_MODE";

    public static final String EXTRA_POP_BACK_STACK_ON_BACK_NAVIGATE = "POP_BACK_STACK_ON_BACK_NAVIGATE";

    public DisposableObserver<?> resetSubscription;
    private CustomRecyclerView recyclerView;
    private boolean myMentalProfileDisplayMode;
    /**
     * A boxed Boolean so the adapter can tell "argument not given" (null) from an explicit false.
     */
    private Boolean popBackStackOnBackNavigate;

    public static QuestionnaireResultsFragment newInstance() {
        return new QuestionnaireResultsFragment();
    }

    @Override
    public void onDestroy() {

        if (resetSubscription != null && !resetSubscription.isDisposed()) {
            resetSubscription.dispose();
        }

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();

        if (args != null) {
            this.myMentalProfileDisplayMode = args.getBoolean(EXTRA_MY_MENTAL_PROFILE_DISPLAY_MODE, false);
            // The containsKey check keeps the field null when the argument is absent, instead of
            // turning it into the default false.
            if (args.containsKey(EXTRA_POP_BACK_STACK_ON_BACK_NAVIGATE)) {
                this.popBackStackOnBackNavigate = args.getBoolean(EXTRA_POP_BACK_STACK_ON_BACK_NAVIGATE, false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_questionnaire_results, container, false);
        // Read from shared controller state that the answering fragment sets before navigating
        // here. When profile display mode is on it must not be null, because its translation is
        // read directly below.
        final Questionnaire questionnaire = getQuestionnaireController().getSelectedQuestionnaire();
        final View loadingItem = view.findViewById(R.id.loadingItem);
        // The data is already in memory, so the loading item is hidden right away.
        loadingItem.setVisibility(View.INVISIBLE);

        if (this.myMentalProfileDisplayMode) {
            final TextView questionnaireTitle = view.findViewById(R.id.questionnaireTitle);
            // Uses the translated text when a translation exists and falls back to the
            // questionnaire description otherwise. Outside this mode the title keeps its layout
            // default.
            questionnaireTitle.setText(questionnaire.getTranslation() != null ? questionnaire.getTranslation().getTranslationText() : questionnaire.getDescription());
        }

        recyclerView = view.findViewById(R.id.results);
        // Tells the RecyclerView that its size does not depend on the adapter contents.
        recyclerView.setHasFixedSize(true);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        renderResults(questionnaire, myMentalProfileDisplayMode);
        return view;
    }

    private void renderResults(Questionnaire questionnaire, boolean myMentalProfileDisplayMode) {
        final QuestionnaireResultsAdapter adapter = new QuestionnaireResultsAdapter(this, questionnaire, myMentalProfileDisplayMode, this.popBackStackOnBackNavigate);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
    }

}
