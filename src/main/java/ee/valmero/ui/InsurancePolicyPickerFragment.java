/*
 * Lets the user choose which of their active insurance policies to use, then moves on to the user
 * settings screen. onCreateView shows a loading state and requests the active policies. An empty
 * result navigates to the no-policies screen; otherwise a spinner gets one label per policy. The
 * chosen PolicyUser is stored on the insurance controller, which is shared state. A selection made
 * earlier is restored, and the first policy is chosen when none is set.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.insurance.PolicyUser;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.List;
import java.util.stream.Collectors;

public class InsurancePolicyPickerFragment extends AbstractBaseFragment {
    private static final String TAG = InsurancePolicyPickerFragment.class.getSimpleName();

    private List<PolicyUser> policyUsers;
    /**
     * Holds the policies request; it is disposed before a reload and in onDestroy, so no callback
     * reaches destroyed views.
     */
    private DisposableObserver<?> activeInsurancePoliciesSubscription;
    private View loadingItem;
    private View descriptionText;
    private View insurancePolicyLayout;
    private View buttonContainer;

    public static InsurancePolicyPickerFragment newInstance() {
        return new InsurancePolicyPickerFragment();
    }

    @Override
    public void onDestroy() {
        if (activeInsurancePoliciesSubscription != null && !activeInsurancePoliciesSubscription.isDisposed()) {
            activeInsurancePoliciesSubscription.dispose();
        }
        super.onDestroy();
    }

    /**
     * The loader is visible exactly when the description, policy layout and buttons are hidden,
     * and the other way round.
     */
    private void setViewLoading(boolean isLoading) {
        loadingItem.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        descriptionText.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        insurancePolicyLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        buttonContainer.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_insurance_policy_picker, container, false);
        View backButton = bindBackButton(root);
        View nextButton = root.findViewById(R.id.nextButton);
        loadingItem = root.findViewById(R.id.loadingItem);
        descriptionText = root.findViewById(R.id.descriptionText);
        insurancePolicyLayout = root.findViewById(R.id.insurancePolicyLayout);
        buttonContainer = root.findViewById(R.id.buttonContainer);

        setViewLoading(true);
        this.loadActiveInsurancePolicies(root);

        // backButton is captured so the next handler can hide it while navigating.
        nextButton.setOnClickListener(v -> onNextButtonPressed(backButton, nextButton));

        return root;
    }

    private void loadActiveInsurancePolicies(View root) {
        if (activeInsurancePoliciesSubscription != null && !activeInsurancePoliciesSubscription.isDisposed()) {
            activeInsurancePoliciesSubscription.dispose();
        }
        setViewLoading(true);
        activeInsurancePoliciesSubscription = getInsuranceController().getActiveInsurancePolicies()
                .subscribeWith(new DisposeOnCompleteObserver<List<PolicyUser>>() {
                    @Override
                    public void onNext(List<PolicyUser> insurancePolicyUses) {
                        setViewLoading(false);
                        policyUsers = insurancePolicyUses;

                        // An empty list skips the picker and goes to the no-policies screen.
                        if (policyUsers.size() == 0) {
                            Navigation.findNavController(root).navigate(R.id.action_insurancePolicyPickerFragment_to_absentInsurancePoliciesFragment);
                        } else {
                            // An existing selection on the controller is kept. The first policy is
                            // chosen only when none is set, so the spinner below has a selection
                            // to restore.
                            if (getInsuranceController().getSelectedPolicyUser() == null) {
                                getInsuranceController().setSelectedPolicyUser(policyUsers.get(0));
                            }
                            bindPolicyDropdownInput(root);
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        super.onError(throwable);
                        // Only logs; the loading state is not changed here, so the loader stays
                        // visible.
                        Log.e(TAG, "    Failed loading insurance active policies 2", throwable);
                    }
                });
    }

    private void bindPolicyDropdownInput(View root) {
        Spinner spinner = root.findViewById(R.id.insurancePolicySpinner);

        // Labels are built in the same order as policyUsers, so a spinner position is also an
        // index into that list, which onItemSelected relies on.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, getPolicyLabels());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);

        if (getInsuranceController().getSelectedPolicyUser() != null) {
            // The selected policy is looked up by its policy number and mapped back to its label,
            // and that label's adapter position is selected.
            spinner.setSelection(adapter.getPosition(getPolicyLabel(getPolicyNumber())));
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                PolicyUser selectedItem = policyUsers.get(position);
                getInsuranceController().setSelectedPolicyUser(selectedItem);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });
    }

    private List<String> getPolicyLabels() {
        // Each label is the policy number, a space and the purchased package's display name; e.g.
        // number "123" with package "Basic" gives "123 Basic".
        return policyUsers.stream().map(policyUser -> policyUser.getPolicy().getPolicyNumber() + " " + policyUser.getPolicy().getPurchasedPackage().getDisplayName()).collect(Collectors.toList());
    }

    /**
     * Returns the label of the first policy with this number, or null when the number is null or
     * no policy matches.
     */
    private String getPolicyLabel(String policyNumber) {
        if (policyNumber == null) {
            return null;
        }
        return policyUsers.stream()
                .filter(policyUser -> policyNumber.equals(policyUser.getPolicy().getPolicyNumber()))
                .map(policyUser -> policyUser.getPolicy().getPolicyNumber() + " " + policyUser.getPolicy().getPurchasedPackage().getDisplayName())
                .findFirst()
                .orElse(null);
    }

    private String getPolicyNumber() {
        if (getInsuranceController().getSelectedPolicyUser() != null && getInsuranceController().getSelectedPolicyUser().getPolicy() != null) {
            return getInsuranceController().getSelectedPolicyUser().getPolicy().getPolicyNumber();
        }
        return null;
    }

    /**
     * Hides the back button and disables next, then navigates to the user settings screen with
     * editMode set to true.
     */
    private void onNextButtonPressed(View backButton, View nextButton) {
        backButton.setVisibility(View.INVISIBLE);
        disableCustomButton(nextButton);

        Bundle bundle = new Bundle();
        bundle.putBoolean("editMode", true);

        Navigation.findNavController(requireView()).navigate(
                R.id.action_insurancePolicyPickerFragment_to_insuranceUserSettingsFragment,
                bundle
        );

    }

}
