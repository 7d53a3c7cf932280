/*
 * Loads the questionnaire for the section stored in the questionnaire controller, copies any
 * answers saved in the application cache into it, and hands it to the paged base class to render.
 * The questionnaire and its answers move between the controller, the application cache and the
 * base class fields questionnaire, currentStep and questionnaireTitle. updateCache writes the
 * current questionnaire into the cache that loadQuestionnaire later reads back by code name, so a
 * half-answered questionnaire can be restored. Submitting saves the answers, clears that cache
 * entry and returns to the profile overview with a reload flag.
 */
package ee.valmero.ui.mental.profile;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.questionnaire.Answer;
import ee.valmero.model.questionnaire.MyMentalProfileSection;
import ee.valmero.model.questionnaire.Question;
import ee.valmero.model.questionnaire.Questionnaire;
import ee.valmero.model.questionnaire.QuestionnaireUserResult;
import ee.valmero.ui.AbstractQuestionnairePagedFragment;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class MyMentalProfileQuestionnaireAnsweringFragment extends AbstractQuestionnairePagedFragment {

    public static final String TAG = MyMentalProfileQuestionnaireAnsweringFragment.class.getSimpleName();

    /**
     * Kept so onDestroy can dispose a load that is still running.
     */
    private DisposableObserver<?> questionnaireLoadSubscription;
    /**
     * Kept so onDestroy can dispose a save that is still running.
     */
    private DisposableObserver<?> questionnaireSubmitSubscription;

    public static MyMentalProfileQuestionnaireAnsweringFragment newInstance() {
        return new MyMentalProfileQuestionnaireAnsweringFragment();
    }

    @Override
    public void onDestroy() {

        // Disposing both pending requests stops a late response from running its callbacks after
        // the fragment is gone.
        if (questionnaireSubmitSubscription != null && !questionnaireSubmitSubscription.isDisposed()) {
            questionnaireSubmitSubscription.dispose();
        }
        if (questionnaireLoadSubscription != null && !questionnaireLoadSubscription.isDisposed()) {
            questionnaireLoadSubscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_my_mental_profile_questionnaire_answering, container, false);
    }

    @Override
    protected void loadQuestionnaire() {
        // The section is stored by the section picker before it navigates to the intro screen.
        final MyMentalProfileSection selectedSection = getQuestionnaireController().getSelectedSection();
        if (selectedSection == null || selectedSection.getQuestionnaire() == null) {
            // With no section or questionnaire there is nothing to load, so the user is sent to
            // the services screen. The navigation is posted to the view because findNavController
            // needs the view attached to the hierarchy.
            view.post(() -> Navigation.findNavController(view).navigate(R.id.action_myMentalProfileQuestionnaireIntroFragment_to_servicesFragment));
            return;
        }
        // The code name is both the id sent to the controller and the key of the local answer
        // cache.
        final String questionnaireId = selectedSection.getQuestionnaire().getCodeName();
        final String deviceLanguage = getUserSession().getUser().getDeviceLanguage();
        questionnaireLoadSubscription = getQuestionnaireController().getQuestionnaire(questionnaireId, deviceLanguage)
                .subscribeWith(new DisposeOnCompleteObserver<Questionnaire>() {
                    @Override
                    public void onNext(Questionnaire response) {
                        // Stored before the null check, so a null response also clears the
                        // selected questionnaire.
                        getQuestionnaireController().setSelectedQuestionnaire(response);
                        if (response != null) {
                            // A cached copy exists only if updateCache stored one that was not
                            // cleared afterwards.
                            final Questionnaire cachedQuestionnaire = getApplication().getCachedMyMentalProfileQuestionnaire(questionnaireId);
                            if (cachedQuestionnaire != null) {
                                List<Question> responseQuestions = new ArrayList<>();
                                // Questions are flattened in order: when there are children, their
                                // lists are joined, so two children with 3 and 4 questions give 7;
                                // otherwise the top-level list is used.
                                if (response.getChildren() != null && response.getChildren().size() > 0) {
                                    for (Questionnaire child : response.getChildren()) {
                                        responseQuestions.addAll(child.getQuestions());
                                    }
                                } else {
                                    responseQuestions = response.getQuestions();
                                }

                                List<Question> cachedResponseQuestions = new ArrayList<>();
                                if (cachedQuestionnaire.getChildren() != null && cachedQuestionnaire.getChildren().size() > 0) {
                                    for (Questionnaire child : cachedQuestionnaire.getChildren()) {
                                        cachedResponseQuestions.addAll(child.getQuestions());
                                    }
                                } else {
                                    cachedResponseQuestions = cachedQuestionnaire.getQuestions();
                                }

                                // Answers are matched by position, not by id, so they are copied
                                // only when both flat lists are the same length. If cached
                                // question 2 has selected 1, response question 2 gets 1.
                                if (responseQuestions.size() == cachedResponseQuestions.size()) {
                                    for (int i = 0; i < responseQuestions.size(); i++) {
                                        final Question question = cachedResponseQuestions.get(i);

                                        // A selected value of -1 or lower counts as unanswered and
                                        // is not copied.
                                        if (question != null && question.getSelected() > -1) {
                                            responseQuestions.get(i).setSelected(question
                                                    .getSelected());
                                            // The base class step counter goes up once for each
                                            // restored answer, so 3 restored answers add 3.
                                            currentStep++;
                                        }
                                    }
                                } else {
                                    // A cached copy whose question count differs from the response
                                    // is dropped, so it is not matched against a changed
                                    // questionnaire.
                                    getApplication().clearMyMentalProfileQuestionnaire(questionnaireId);
                                }
                            }
                            // The translated title is used when present, otherwise the plain
                            // description.
                            questionnaireTitle.setText(response.getTranslation() != null ? response.getTranslation().getTranslationText() : response.getDescription());
                            renderQuestions(response, false);

                        }

                        // Loading is turned off even when the response is null and nothing was
                        // rendered.
                        setViewLoading(false);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        Log.e(TAG, "Failed loading questionnaire", throwable);
                        // On failure only the loading state is cleared; the screen stays empty.
                        setViewLoading(false);
                    }
                });
    }

    @Override
    protected void onNextButtonPressed(View container, Long questionnaireId, String language, List<Answer> questionnaireAnswers) {
        // The third argument of the save is passed as null here.
        questionnaireSubmitSubscription = getQuestionnaireController().saveQuestionnaireAnswers(questionnaireId, language, null, questionnaireAnswers)
                .subscribeWith(new DisposeOnCompleteObserver<QuestionnaireUserResult>() {
                    @Override
                    public void onNext(QuestionnaireUserResult response) {
                        if (response != null) {
                            Log.d(TAG, "Response id: " + response.getId());
                            // popUpTo with inclusive false keeps the overview on the back stack
                            // and removes everything above it.
                            NavOptions navOptions = new NavOptions.Builder()
                                    .setPopUpTo(R.id.myMentalProfileOverviewFragment, false)
                                    .build();
                            Bundle bundle = new Bundle();
                            // The flag tells the overview to load the profile again with the new
                            // answers.
                            bundle.putBoolean("RELOAD_PROFILE", Boolean.TRUE);
                            Navigation.findNavController(requireView()).navigate(R.id.action_myMentalProfileQuestionnaireAnsweringFragment_to_myMentalProfileOverviewFragment, bundle, navOptions);
                        }

                        // The cache entry is cleared even when the response is null, using the
                        // code name of the base class questionnaire.
                        getApplication().clearMyMentalProfileQuestionnaire(questionnaire.getCodeName());
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        Log.e(TAG, "Failed submitting questionnaire", throwable);
                        // After a failed save the passed container is shown again.
                        container.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    protected void updateCache() {
        // Writes the base class questionnaire, with its current selections, to the application
        // cache.
        getApplication().storeMyMentalProfileQuestionnaire(questionnaire);
    }

    @Override
    protected void onBackPressed(View v) {
        // Back returns to the previous screen on the navigation stack.
        Navigation.findNavController(v).popBackStack();
    }

    private void goToQuestionnaireResultsView() {
        // Goes to the results screen in profile display mode, keeping the overview on the back
        // stack and removing what is above it.
        NavOptions navOptions = new NavOptions.Builder()
                .setPopUpTo(R.id.myMentalProfileOverviewFragment, false)
                .build();
        Bundle bundle = new Bundle();
        bundle.putBoolean("MY_MENTAL_PROFILE_DISPLAY_MODE", Boolean.TRUE);
        Navigation.findNavController(requireView()).navigate(R.id.action_myMentalProfileQuestionnaireAnsweringFragment_to_questionnaireResultsFragment, bundle, navOptions);
    }
}
