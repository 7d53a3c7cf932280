/*
 * Collects a bank account holder name and account number for an insurance policy user and submits
 * them as a payment method. On view creation the form is hidden behind a loading indicator while
 * the selected policy user's last payment method is loaded to prefill the fields, and the form is
 * revealed on success or error. Pressing next builds a PaymentMethod, picks the policy user
 * according to edit mode, and sends it. On success, edit mode pops back to the insurance screen;
 * otherwise the flow continues to a health questionnaire or the activation notice. Both request
 * subscriptions are kept in fields so that onDestroy can dispose them.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.User;
import ee.valmero.model.insurance.PaymentMethod;
import ee.valmero.model.insurance.PolicyUser;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.List;

public class InsuranceBankAccountFragment extends AbstractBaseFragment {
    private static final String TAG = InsuranceBankAccountFragment.class.getSimpleName();
    /**
     * Bundle key read in onCreate. Without arguments, editMode stays false.
     */
    static final String ARG_EDIT_MODE = "editMode";
    /**
     * When false, a successful save continues the activation flow. When true, a successful save
     * returns to the insurance screen, and the selected policy user is preferred over the
     * incomplete list.
     */
    private boolean editMode;
    /**
     * Kept so that onDestroy can dispose a request still in flight. Each press of next replaces
     * this field with the new request.
     */
    private DisposableObserver<?> bankAccountUpdateSubscription;
    private DisposableObserver<?> bankAccountLoadSubscription;

    private View loadingItem;
    private View descriptionText;
    private View bankAccountOwnerLabel;
    private View bankAccountOwnerContainer;
    private EditText bankAccountOwnerEditText;
    private View bankAccountNumberLabel;
    private View bankAccountNumberContainer;
    private EditText bankAccountNumberEditText;
    private View buttonContainer;

    public static InsuranceBankAccountFragment newInstance() {
        return new InsuranceBankAccountFragment();
    }

    public static InsuranceBankAccountFragment newInstance(boolean editMode) {
        InsuranceBankAccountFragment insuranceBankAccountFragment = new InsuranceBankAccountFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_EDIT_MODE, editMode);
        insuranceBankAccountFragment.setArguments(args);
        return insuranceBankAccountFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            editMode = getArguments().getBoolean(ARG_EDIT_MODE);
        }
    }

    @Override
    public void onDestroy() {
        if (bankAccountUpdateSubscription != null && !bankAccountUpdateSubscription.isDisposed()) {
            bankAccountUpdateSubscription.dispose();
        }
        if (bankAccountLoadSubscription != null && !bankAccountLoadSubscription.isDisposed()) {
            bankAccountLoadSubscription.dispose();
        }
        super.onDestroy();
    }

    /**
     * Switches between the loading indicator and every form element. True shows only the
     * indicator; false hides it and shows the form.
     */
    private void setViewLoading(boolean isLoading) {
        loadingItem.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        descriptionText.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        bankAccountOwnerLabel.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        bankAccountOwnerContainer.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        bankAccountNumberLabel.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        bankAccountNumberContainer.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        buttonContainer.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_insurance_bank_account, container, false);
        // The back and next buttons are captured here and passed to the click handler, which hides
        // or disables them during the update.
        View backButton = bindBackButton(view);
        View nextButton = view.findViewById(R.id.nextButton);
        loadingItem = view.findViewById(R.id.loadingItem);
        descriptionText = view.findViewById(R.id.descriptionText);
        bankAccountOwnerLabel = view.findViewById(R.id.bankAccountOwnerName);
        bankAccountOwnerContainer = view.findViewById(R.id.bankAccountOwnerNameContainer);
        bankAccountOwnerEditText = view.findViewById(R.id.bankAccountOwnerNameEditText);
        bankAccountNumberLabel = view.findViewById(R.id.bankAccountNumber);
        bankAccountNumberContainer = view.findViewById(R.id.bankAccountNumberContainer);
        bankAccountNumberEditText = view.findViewById(R.id.bankAccountNumberEditText);
        buttonContainer = view.findViewById(R.id.buttonContainer);
        // The form stays hidden until the load callback reveals it, which happens in both onNext
        // and onError.
        setViewLoading(true);

        bankAccountLoadSubscription = getInsuranceController().getLastPaymentMethod(getInsuranceController().getSelectedPolicyUser()).subscribeWith(new DisposeOnCompleteObserver<PaymentMethod>() {
            @Override
            public void onNext(PaymentMethod response) {
                // A response that has no id counts as no saved payment method. In that case only
                // the holder name is prefilled, joined from the session user's first and last
                // names: first name A and last name B give "A B".
                if (response != null && response.getId() != null) {
                    bankAccountOwnerEditText.setText(response.getAccountHolderName());
                    bankAccountNumberEditText.setText(response.getAccountNumber());
                } else {
                    User user = getUserSession().getUser();
                    bankAccountOwnerEditText.setText(user.getFirstname() + " " + user.getLastname());
                }
                setViewLoading(false);
            }

            @Override
            public void onError(Throwable throwable) {
                // After an error the fields stay empty, but the form is still revealed so the
                // account can be typed by hand.
                super.onError(throwable);
                Log.e(TAG, "Failed loading insurance user bank account", throwable);
                setViewLoading(false);
            }
        });

        nextButton.setOnClickListener(clickedView -> onNextButtonPressed(backButton, nextButton));
        return view;
    }

    private void onNextButtonPressed(View backButton, View nextButton) {
        // EditText.getText() may return null, so each value is checked. An empty field gives an
        // empty string, not null.
        String accountHolderName = bankAccountOwnerEditText.getText() != null ? bankAccountOwnerEditText.getText().toString() : null;
        String accountNumber = bankAccountNumberEditText.getText() != null ? bankAccountNumberEditText.getText().toString() : null;

        // Only null text blocks submission, so empty fields are still sent.
        if (accountHolderName != null && accountNumber != null) {
            // Back is hidden and next disabled while the request runs, so the screen cannot be
            // left or submitted twice. Both are restored in onError, and in onNext when the
            // response is non-null.
            backButton.setVisibility(View.INVISIBLE);
            disableCustomButton(nextButton);
            PaymentMethod paymentMethod = new PaymentMethod();
            paymentMethod.setAccountHolderName(accountHolderName);
            paymentMethod.setAccountNumber(accountNumber);

            PolicyUser finalPolicyUser = null;
            // Outside edit mode, or when no policy user is selected, the first incomplete policy
            // user is used. If that list is null or empty, the payment method is sent with a null
            // policy user.
            if (!editMode || getInsuranceController().getSelectedPolicyUser() == null) {
                List<PolicyUser> incompletePolicyUsers = getUserController().getIncompletePolicyUsers();
                if (incompletePolicyUsers != null && !incompletePolicyUsers.isEmpty()) {
                    finalPolicyUser = incompletePolicyUsers.get(0);
                }
            } else {
                finalPolicyUser = getInsuranceController().getSelectedPolicyUser();
            }

            paymentMethod.setPolicyUser(finalPolicyUser);
            // An effectively final copy is needed for capture by the anonymous observer below.
            final PolicyUser policyUser = finalPolicyUser;
            bankAccountUpdateSubscription = getInsuranceController().updatePaymentMethodForPolicyActivation(paymentMethod).subscribeWith(new DisposeOnCompleteObserver<PaymentMethod>() {
                @Override
                public void onNext(PaymentMethod response) {
                    if (response != null) {
                        enableCustomButton(nextButton);
                        backButton.setVisibility(View.VISIBLE);
                        if (editMode) {
                            // The pop stops at the insurance destination and keeps it (inclusive
                            // is false), dropping this screen and anything above it.
                            Navigation.findNavController(requireView()).popBackStack(R.id.insuranceFragment, false);
                        } else {
                            // The policy user chosen before the request decides the next step, not
                            // the one in the response.
                            if (isHealthQuestionnaireRequired(policyUser)) {
                                Navigation.findNavController(getView()).navigate(R.id.action_insuranceBankAccountFragment_to_insuranceQuestionnaireFragment, null, null);
                            } else {
                                Navigation.findNavController(getView()).navigate(R.id.action_insuranceBankAccountFragment_to_insuranceActivationNoticeFragment, null, null);
                            }
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    super.onError(throwable);
                    Log.e(TAG, "Failed updating user bank account", throwable);
                    enableCustomButton(nextButton);
                    backButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Returns true only when the package has a health questionnaire with a non-null id. A null
     * policy user gives false.
     */
    private boolean isHealthQuestionnaireRequired(PolicyUser updatedPolicyUser) {
        return updatedPolicyUser != null && updatedPolicyUser.getPolicy().getPurchasedPackage().getHealthQuestionnaire() != null && updatedPolicyUser.getPolicy().getPurchasedPackage().getHealthQuestionnaire().getId() != null;
    }
}
