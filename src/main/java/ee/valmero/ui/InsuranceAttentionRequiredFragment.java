/*
 * Tells the user that a policy needs attention and shows the policy number of the first incomplete
 * policy user from the user controller. The next button opens user settings or bank account setup,
 * chosen by that policy's purchased package. The back button navigates to the profile screen.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.insurance.PolicyUser;

import java.util.List;

public class InsuranceAttentionRequiredFragment extends AbstractBaseFragment {

    private static final String TAG = InsuranceAttentionRequiredFragment.class.getSimpleName();

    public static InsuranceAttentionRequiredFragment newInstance() {
        return new InsuranceAttentionRequiredFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_insurance_attention_required, container, false);
        TextView descriptionText = view.findViewById(R.id.descriptionText);
        List<PolicyUser> incompletePolicyUsers = getUserController().getIncompletePolicyUsers();
        // With a null or empty list, the description text is not set and the next button gets no
        // click listener from this code.
        if (incompletePolicyUsers != null && !incompletePolicyUsers.isEmpty()) {
            // Only the first incomplete policy user is shown and routed, even when several are
            // pending.
            PolicyUser firstPolicyUser = incompletePolicyUsers.get(0);
            descriptionText.setText(getString(R.string.insurance_attention_required_info, firstPolicyUser.getPolicy().getPolicyNumber()));
            view.findViewById(R.id.nextButton).setOnClickListener(clickedView -> openNextInsuranceView(view, firstPolicyUser));
        }
        bindBackButton(view);
        return view;
    }

    /**
     * Overridden so that back takes the profile navigation action instead of the base class
     * behaviour. The button is returned in the same way as the base signature.
     */
    @Override
    protected View bindBackButton(final View view) {
        View backButton = view.findViewById(R.id.backButton);
        backButton.setOnClickListener(clickedView -> Navigation.findNavController(view).navigate(R.id.action_insuranceAttentionRequiredFragment_to_profileFragment, null, null));
        return backButton;
    }

    private void openNextInsuranceView(View view, PolicyUser policyUser) {
        // The Boolean flag may be null. Null and false both fall through to bank account setup,
        // and only an explicit true opens user settings.
        if (policyUser.getPolicy().getPurchasedPackage().getUserSettingsRequired() != null && policyUser.getPolicy().getPurchasedPackage().getUserSettingsRequired()) {
            Log.d(TAG, "Insurance user settings launched");
            Navigation.findNavController(view).navigate(R.id.action_insuranceAttentionRequiredFragment_to_insuranceUserSettingsFragment, null, null);
        } else {
            Log.d(TAG, "Insurance bank account setup launched");
            Navigation.findNavController(view).navigate(R.id.action_insuranceAttentionRequiredFragment_to_insuranceBankAccountFragment, null, null);
        }
    }
}
