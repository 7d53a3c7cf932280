/*
 * Loads a questionnaire, lets the user answer it through the scrolling base class, saves the
 * answers and opens the results screen. loadArguments fills the language, code name, token and
 * request id; loadQuestionnaire uses them, and inflateView, onBackPressed and onNextButtonPressed
 * are the other hooks the base class receives. The controller's selected questionnaire is the
 * shared state: it is set after loading and again from the save response, and
 * QuestionnaireResultsFragment reads it when it builds its view. Both subscriptions are disposed
 * in onDestroy.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.enums.UserQuestionnaireStatus;
import ee.valmero.model.questionnaire.Answer;
import ee.valmero.model.questionnaire.Questionnaire;
import ee.valmero.model.questionnaire.QuestionnaireUserResult;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.List;

public class QuestionnaireAnsweringFragment extends AbstractQuestionnaireScrollingFragment {
    private static final String TAG = QuestionnaireAnsweringFragment.class.getSimpleName();

    public static final String QUESTIONNAIRE_LANGUAGE = "questionnaireLanguage";
    public static final String QUESTIONNAIRE_CODENAME = "questionnaireCodename";
    public static final String QUESTIONNAIRE_TOKEN = "questionnaireToken";
    public static final String QUESTIONNAIRE_REQUEST_ID = "questionnaireRequestId";

    private DisposableObserver<?> questionnaireSubmitSubscription;
    private DisposableObserver<?> questionnaireLoadSubscription;
    private String codeName;
    private String language;
    /**
     * A non-null token means a questionnaire that was already answered is being reopened rather
     * than started.
     */
    private String token;
    private Long requestId;

    public static QuestionnaireAnsweringFragment newInstance() {
        return new QuestionnaireAnsweringFragment();
    }

    public void loadArguments() {
        super.loadArguments();
        final Bundle args = getArguments();

        // With no arguments at all, language, code name, token and request id all stay null.
        if (args != null) {
            final String argQuestionnaireLanguage = args.getString(QUESTIONNAIRE_LANGUAGE);

            if (argQuestionnaireLanguage != null && !argQuestionnaireLanguage.isEmpty()) {
                this.language = argQuestionnaireLanguage;
            } else {
                // An empty or missing language argument falls back to the signed-in user's device
                // language.
                this.language = getUserSession().getUser().getDeviceLanguage();
            }

            final String argQuestionnaireCodeName = args.getString(QUESTIONNAIRE_CODENAME);

            if (argQuestionnaireCodeName != null && !argQuestionnaireCodeName.isEmpty()) {
                this.codeName = argQuestionnaireCodeName;
            }

            final String argQuestionnaireToken = args.getString(QUESTIONNAIRE_TOKEN);

            if (argQuestionnaireToken != null && !argQuestionnaireToken.isEmpty()) {
                this.token = argQuestionnaireToken;
            }

            // getLong returns 0 for a missing key, and only positive values are kept, so requestId
            // otherwise stays null and is passed as null when answers are saved.
            final Long argRequestId = args.getLong(QUESTIONNAIRE_REQUEST_ID);

            if (argRequestId > 0) {
                this.requestId = argRequestId;
            }
        }
    }

    @Override
    public void onDestroy() {

        if ((questionnaireSubmitSubscription != null) && (!questionnaireSubmitSubscription.isDisposed())) {
            questionnaireSubmitSubscription.dispose();
        }

        if ((questionnaireLoadSubscription != null) && (!questionnaireLoadSubscription.isDisposed())) {
            questionnaireLoadSubscription.dispose();
        }

        super.onDestroy();
    }

    protected void loadQuestionnaire() {
        Observable<Questionnaire> questionnaireLoader;

        // With no token, the questionnaire is fetched fresh by code name; with a token, the
        // answered copy is fetched instead.
        if (this.token == null) {
            questionnaireLoader = getQuestionnaireController().getQuestionnaire(this.codeName, this.language);
        } else {
            questionnaireLoader = getQuestionnaireController().getAnsweredQuestionnaire(this.token, this.language);
        }

        questionnaireLoadSubscription = questionnaireLoader.subscribeWith(new DisposeOnCompleteObserver<Questionnaire>() {
            @Override
            public void onNext(Questionnaire response) {
                // Set before the null check, so a null response also clears the selected
                // questionnaire.
                getQuestionnaireController().setSelectedQuestionnaire(response);

                if (response != null) {
                    questionnaireTitle.setText(response.getTranslation().getTranslationText());
                    // The second argument is true only for the token path, which marks the
                    // questions as already answered.
                    renderQuestions(response, token != null);
                }

                // The loading state is cleared whether or not a questionnaire came back.
                setViewLoading(false);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Log.e(TAG, "Failed loading questionnaire", e);
                setViewLoading(false);
            }
        });
    }

    protected void onBackPressed(View container) {
        Navigation.findNavController(container).popBackStack();
    }

    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_questionnaire_answering, container, false);
    }

    protected void onNextButtonPressed(View container, Long questionnaireId, String language, List<Answer> answers) {

        // A questionnaire whose user status is already COMPLETED is not submitted again; the
        // results screen opens directly, and this fragment stays on the back stack.
        if (getQuestionnaireController().getSelectedQuestionnaire() != null &&
                getQuestionnaireController().getSelectedQuestionnaire().getUserQuestionnaire() != null &&
                getQuestionnaireController().getSelectedQuestionnaire().getUserQuestionnaire().getStatus() == UserQuestionnaireStatus.COMPLETED) {
            goToQuestionnaireResultsView(false);
        } else {

            questionnaireSubmitSubscription = getQuestionnaireController().saveQuestionnaireAnswers(questionnaireId, language, requestId, answers).subscribeWith(new DisposeOnCompleteObserver<QuestionnaireUserResult>() {

                @Override
                public void onNext(QuestionnaireUserResult questionnaireResponse) {

                    // A null save result causes neither navigation nor any view change.
                    if (questionnaireResponse != null) {
                        Log.d(TAG, "Response id: " + questionnaireResponse.getId());
                        // Replaces the selection with the questionnaire returned by the save, so
                        // the results screen renders the stored answers.
                        getQuestionnaireController().setSelectedQuestionnaire(questionnaireResponse.getQuestionnaire());
                        goToQuestionnaireResultsView(true);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    Log.e(TAG, "Failed submitting questionnaire", e);
                    // On failure the passed container is made visible and no navigation takes
                    // place.
                    container.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void goToQuestionnaireResultsView(boolean popAnswering) {
        NavOptions navOptions = null;
        if (popAnswering) {
            // Pops back to the chat detail destination and keeps it (inclusive false), which
            // removes this answering screen before the results screen is pushed.
            navOptions = new NavOptions.Builder()
                    .setPopUpTo(R.id.chatDetailedViewFragment, false) //also pop QuestionnaireAnsweringFragment
                    .build();
        }

        // Navigate to the QuestionnaireResultsFragment
        NavController navController = Navigation.findNavController(requireView());
        // With null options, as in the already-completed case, the results screen is simply pushed
        // on top of this one.
        navController.navigate(R.id.action_questionnaireAnsweringFragment_to_questionnaireResultsFragment, null, navOptions);
    }

}
