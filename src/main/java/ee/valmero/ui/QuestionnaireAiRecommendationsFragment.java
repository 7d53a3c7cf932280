/*
 * Shows recommendation text for a questionnaire evaluation, or, when no evaluation is given, for
 * the user's mental profile. onCreate reads the evaluation id from the arguments. onCreateView
 * then picks one of two controller streams and keeps its subscription in aiSubscription, which
 * onDestroy disposes. Both observers hide the loading item and show the back button once data or
 * an error arrives. Text from either source goes through setHtmlFormattedDescription, which turns
 * the double-asterisk and newline markup into rendered HTML.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.digital.resource.DigitalResource;
import ee.valmero.model.questionnaire.MyMentalProfile;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

public class QuestionnaireAiRecommendationsFragment extends AbstractBaseFragment {

    private static final String TAG = QuestionnaireAiRecommendationsFragment.class.getSimpleName();

    public static final String ARG_EVALUATION_ID = "evaluationId";

    public DisposableObserver<?> aiSubscription;
    /**
     * Stays null when the fragment has no arguments; otherwise holds whatever the argument bundle
     * produced.
     */
    public Long evaluationId;

    public static QuestionnaireAiRecommendationsFragment newInstance() {
        return new QuestionnaireAiRecommendationsFragment();
    }

    @Override
    public void onDestroy() {
        if (aiSubscription != null && !aiSubscription.isDisposed()) {
            aiSubscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getLong returns 0 for a missing key, so without the argument this is 0L
            // rather than null, and onCreateView takes the profile branch.
            this.evaluationId = getArguments().getLong(ARG_EVALUATION_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_questionnaire_ai_recommendations, container, false);
        final View backButton = view.findViewById(R.id.backButton);
        final View loadingItem = view.findViewById(R.id.loadingItem);
        loadingItem.setVisibility(View.VISIBLE);
        final TextView descriptionText = view.findViewById(R.id.descriptionText);

        // A null, zero or negative id selects the generic mental-profile path below.
        if (evaluationId != null && evaluationId > 0) {
            aiSubscription = getQuestionnaireController().getAiRecommendations(evaluationId).subscribeWith(new DisposeOnCompleteObserver<DigitalResource>() {
                @Override
                public void onNext(DigitalResource resource) {

                    // If the description is null, the text view keeps its layout default, but the
                    // loader is still hidden and the back button still shown.
                    if (resource != null && resource.getDescription() != null) {
                        setHtmlFormattedDescription(resource.getDescription(), descriptionText);
                    }

                    loadingItem.setVisibility(View.INVISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    Log.e(TAG, "Failed loading evaluation description", e);
                    loadingItem.setVisibility(View.INVISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                }
            });
        } else {
            aiSubscription = getQuestionnaireController().getMyMentalProfileWithRecommendations().subscribeWith(new DisposeOnCompleteObserver<MyMentalProfile>() {

                @Override
                public void onNext(MyMentalProfile resource) {
                    // The profile loaded but has no recommendations yet: a prompt string is shown
                    // instead, and tapping it opens the profile section picker.
                    if (resource != null && resource.getAiRecommendations() != null) {
                        setHtmlFormattedDescription(resource.getAiRecommendations(), descriptionText);
                    } else {
                        descriptionText.setText(HtmlCompat.fromHtml(getResources().getString(R.string.ai_recommendation_needs_input), HtmlCompat.FROM_HTML_MODE_COMPACT));
                        descriptionText.setOnClickListener(e -> {
                            // requireView is used because the lambda runs later, when the
                            // fragment's current view is the one to navigate from.
                            Navigation.findNavController(QuestionnaireAiRecommendationsFragment.this.requireView()).navigate(R.id.action_questionnaireAiRecommendationsFragment_to_myMentalProfileSectionPickerFragment);
                        });
                    }

                    loadingItem.setVisibility(View.INVISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    Log.e(TAG, "Failed loading generic recommendations", e);
                    loadingItem.setVisibility(View.INVISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                }
            });
        }

        bindBackButton(view);
        return view;
    }

    /**
     * Example: "**Sleep** more\nand walk" becomes "<b>Sleep</b> more<br>and walk". The lazy group
     * matches each bold pair separately, and since "." does not match a newline, a bold span never
     * crosses a line break.
     */
    private static void setHtmlFormattedDescription(String description, TextView descriptionText) {
        descriptionText.setText(HtmlCompat.fromHtml(description.replaceAll("\\*\\*(.*?)\\*\\*", "<b>$1</b>").replace("\n", "<br>"), HtmlCompat.FROM_HTML_MODE_COMPACT));
        // Clears any click listener set by the needs-input fallback, so real recommendation text
        // is not clickable.
        descriptionText.setOnClickListener(null);
    }
}
