/*
 * Loads the health questionnaire for the first incomplete policy user, renders it, and submits the
 * answers for that same user before moving on to the activation notice. `loadQuestionnaire` stores
 * the user's id in `policyUserId`, and `onNextButtonPressed` reads it back when it submits, so a
 * submit refers to whichever user was last loaded. The observers for the load and submit requests
 * are kept in fields so `onDestroy` can dispose of any that are still running.
 */
package ee.valmero.ui;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.insurance.PolicyUser;
import ee.valmero.model.questionnaire.Answer;
import ee.valmero.model.questionnaire.Questionnaire;
import ee.valmero.model.questionnaire.QuestionnaireUserResult;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.List;

public class InsuranceQuestionnaireFragment extends AbstractQuestionnaireScrollingFragment {

    private static final String TAG = InsuranceQuestionnaireFragment.class.getSimpleName();

    /**
     * Set only in `loadQuestionnaire`, when the incomplete-user list has at least one entry; until
     * then it stays null and is passed to the submit call as it is.
     */
    private Long policyUserId;

    private DisposableObserver<?> questionnaireSubmitSubscription;
    private DisposableObserver<?> questionnaireLoadSubscription;

    public InsuranceQuestionnaireFragment() {
    }

    public static InsuranceQuestionnaireFragment newInstance() {
        return new InsuranceQuestionnaireFragment();
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before any request started, and `isDisposed`
        // skips observers that have already been disposed.
        if ((questionnaireSubmitSubscription != null) && !questionnaireSubmitSubscription.isDisposed()) {
            questionnaireSubmitSubscription.dispose();
        }

        if ((questionnaireLoadSubscription != null) && !questionnaireLoadSubscription.isDisposed()) {
            questionnaireLoadSubscription.dispose();
        }

        super.onDestroy();
    }

    @Override
    protected void loadQuestionnaire() {
        // Only the first entry of the list is used; when the list is null or empty no request is
        // made, `policyUserId` is left unchanged and this method never clears the loading state.
        List<PolicyUser> policyUsers = getUserController().getIncompletePolicyUsers();

        //If there are multiple policy users, only the first one is used

        if (policyUsers != null && !policyUsers.isEmpty()) {
            PolicyUser policyUser = policyUsers.get(0);
            policyUserId = policyUser.getId();
            // Expects the policy, its purchased package and that package's health questionnaire
            // all to be non-null, since each getter is called on the result of the one before.
            Long healthQuestionnaireId = policyUser.getPolicy().getPurchasedPackage().getHealthQuestionnaire().getId();

            // Requests the questionnaire by its id in the signed-in user's device language.
            questionnaireLoadSubscription = getUserController().getInsuranceQuestionnaire(healthQuestionnaireId, getUserSession().getUser().getDeviceLanguage())
                    .subscribeWith(new DisposeOnCompleteObserver<Questionnaire>() {

                        @Override
                        public void onNext(final @NonNull Questionnaire response) {
                            if (response != null) {
                                renderQuestions(response, false);
                            }

                            // The loading state is cleared even when the response is null, so the
                            // view leaves loading with nothing rendered in that case.
                            setViewLoading(false);
                        }

                        @Override
                        public void onError(@NonNull Throwable throwable) {
                            super.onError(throwable);

                            Log.e(TAG, "Failed loading questionnaire", throwable);
                            // Clears the loading state on failure as well, so the screen does not
                            // stay on the loading indicator.
                            setViewLoading(false);
                        }
                    });
        }
    }

    @Override
    protected void onBackPressed(View root) {
        Navigation.findNavController(root).popBackStack();
    }

    @Override
    protected View inflateView(final @NonNull LayoutInflater inflater, final @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_insurance_questionnaire, container, false);
    }

    @Override
    protected void onNextButtonPressed(View buttonContainer, final Long questionnaireTypeId, final String deviceLanguage, final List<Answer> answers) {
        // Submits the answers against the stored `policyUserId`; the question-type id, language
        // and answers come from the caller.
        questionnaireSubmitSubscription = getUserController().submitInsuranceQuestionnaire(policyUserId, questionnaireTypeId, deviceLanguage, answers).subscribeWith(new DisposeOnCompleteObserver<QuestionnaireUserResult>() {
            @Override
            public void onNext(QuestionnaireUserResult response) {
                if (response != null) {
                    // Popping up to `insuranceAttentionRequiredFragment` inclusively removes that
                    // screen and every screen above it, so going back from the activation notice
                    // skips both the attention screen and this questionnaire.
                    NavOptions navOptions = new NavOptions.Builder()
                            .setPopUpTo(R.id.insuranceAttentionRequiredFragment, true)
                            .build();
                    Navigation.findNavController(requireView()).navigate(R.id.action_insuranceQuestionnaireFragment_to_insuranceActivationNoticeFragment, null, navOptions);
                }
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                super.onError(throwable);
                Log.e(TAG, "Failed submitting insurance questionnaire", throwable);
                // Shows the button container again after a failed submit so the user can retry.
                buttonContainer.setVisibility(View.VISIBLE);
            }
        });
    }
}
