/*
 * Binds insurance policies to RecyclerView rows, treating entries flagged by isLoadItem as loading
 * placeholders and skipping null entries. For a real policy, renderPolicyItem fills package,
 * insurer, number, status and validity dates. It also wires a view action that navigates to policy
 * details with the policy id and any contact fields. An edit action appears only for active
 * policies whose purchased package is not for a private customer. Editing goes through
 * openPolicyEditing, which stores a PolicyUser on the parent fragment's insurance controller
 * before navigating to the user settings screen in edit mode.
 */
package ee.valmero.ui.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import ee.valmero.R;
import ee.valmero.model.enums.PolicyUserStatus;
import ee.valmero.model.insurance.Policy;
import ee.valmero.model.insurance.PolicyUser;
import ee.valmero.ui.InsuranceFragment;
import ee.valmero.utils.BusinessUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class InsurancePolicyAdapter extends ScrollLockRecyclerViewAdapter<InsurancePolicyAdapter.InsurancePolicyViewHolder> implements PagedAdapter<Policy> {

    /**
     * Caches the row's child views, looked up once in onCreateViewHolder.
     */
    static class InsurancePolicyViewHolder extends RecyclerView.ViewHolder {

        View container;
        View policyContainer;
        TextView insurerName;
        TextView packageName;
        TextView policyNumber;
        TextView validFrom;
        TextView validTo;
        TextView status;
        View separator;
        View viewAction;
        View editAction;
        View loadingItem;

        InsurancePolicyViewHolder(LinearLayout container,
                                  View policyContainer,
                                  TextView insurerName,
                                  TextView packageName,
                                  TextView policyNumber,
                                  TextView validFrom,
                                  TextView validTo,
                                  TextView status,
                                  View separator,
                                  View viewAction,
                                  View editAction,
                                  View loadingItem) {
            super(container);
            this.container = container;
            this.policyContainer = policyContainer;
            this.insurerName = insurerName;
            this.packageName = packageName;
            this.policyNumber = policyNumber;
            this.validFrom = validFrom;
            this.validTo = validTo;
            this.status = status;
            this.separator = separator;
            this.viewAction = viewAction;
            this.editAction = editAction;
            this.loadingItem = loadingItem;
        }
    }

    /**
     * Backing list, read by position when binding and sized in getItemCount; the constructor
     * stores the reference it receives.
     */
    private List<Policy> insuranceDataSet;
    private SimpleDateFormat dateFormatter;

    @Override
    public List<Policy> getDataSet() {
        return insuranceDataSet;
    }

    /**
     * Unlike the claim list, dates here use the fragment's date-only formatter, read once, so the
     * fragment must be non-null.
     */
    public InsurancePolicyAdapter(InsuranceFragment parentFragment, List<Policy> insuranceDataSet) {
        this.parentFragment = parentFragment;
        this.insuranceDataSet = insuranceDataSet;
        this.dateFormatter = parentFragment.getDateOnlyFormatter();
    }

    @Override
    public InsurancePolicyViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself; the root view must be a
        // LinearLayout for the cast.
        LinearLayout itemLayout = (LinearLayout)LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_insurance_policy, parent, false);
        View policyContainer = itemLayout.findViewById(R.id.policyContainer);
        TextView insurerName = itemLayout.findViewById(R.id.insurerName);
        TextView packageName = itemLayout.findViewById(R.id.packageName);
        TextView policyNumber = itemLayout.findViewById(R.id.policyNumber);
        TextView validFrom = itemLayout.findViewById(R.id.validFrom);
        TextView validTo = itemLayout.findViewById(R.id.validTo);
        TextView status = itemLayout.findViewById(R.id.status);
        View separator = itemLayout.findViewById(R.id.separator);
        View viewAction = itemLayout.findViewById(R.id.viewAction);
        View editAction = itemLayout.findViewById(R.id.editAction);
        View loadingItem =  itemLayout.findViewById(R.id.loadingItem);
        InsurancePolicyViewHolder vh = new InsurancePolicyViewHolder(itemLayout, policyContainer, insurerName,
                packageName, policyNumber, validFrom, validTo, status, separator, viewAction, editAction, loadingItem);

        return vh;
    }

    @Override
    public void onBindViewHolder(InsurancePolicyViewHolder holder, final int position) {

        final Policy insurance = insuranceDataSet.get(position);
        View container = holder.container;

        // A null entry is skipped, and nothing in the holder is changed for that position.
        if (insurance != null) {
            if (insurance.isLoadItem()) {
                renderLoadingItem(holder);
            } else {
                renderPolicyItem(holder, insurance, container);
            }
        }
    }

    private void renderLoadingItem(InsurancePolicyViewHolder holder) {
        holder.separator.setVisibility(View.GONE);
        holder.policyContainer.setVisibility(View.GONE);
        holder.loadingItem.setVisibility(View.VISIBLE);
    }

    private void renderPolicyItem(InsurancePolicyViewHolder holder, Policy insurance, View mainContainer) {
        // Both render paths set all three visibilities, so a holder recycled from a loading row
        // shows its policy block again.
        holder.loadingItem.setVisibility(View.GONE);
        holder.separator.setVisibility(View.VISIBLE);
        holder.policyContainer.setVisibility(View.VISIBLE);

        // view
        holder.viewAction.setOnClickListener(clickedView -> {
            Bundle bundle = new Bundle();
            bundle.putLong("insurancePolicyId", insurance.getId());

            // The contact fields are added only when an insurance contact exists; without one the
            // bundle carries just insurancePolicyId.
            if (insurance.getInsuranceContact() != null) {
                bundle.putString("insuranceContactEmail", insurance.getInsuranceContact().getEmail());
                bundle.putString("insuranceContactPhone", insurance.getInsuranceContact().getPhone());
                bundle.putString("insuranceContactStartTime", insurance.getInsuranceContact().getStartTime());
                bundle.putString("insuranceContactEndTime", insurance.getInsuranceContact().getEndTime());
            }

            Navigation.findNavController(mainContainer)
                    .navigate(R.id.action_insuranceFragment_to_insurancePolicyDetailsFragment, bundle, null);
        });

        // edit
        if (insurance.getPolicyUserStatus() != null && insurance.getPolicyUserStatus() == PolicyUserStatus.ACTIVE &&
                insurance.getPurchasedPackage() != null &&
                isNotPrivateCustomerInsurance(insurance)) {
            holder.editAction.setVisibility(View.VISIBLE);
            holder.editAction.setOnClickListener(clickedView -> {
                openPolicyEditing(insurance);
            });
        }
        else {
            // The listener is cleared as well as hidden, so a recycled holder keeps no listener
            // that would open editing for a previously bound policy.
            holder.editAction.setVisibility(View.GONE);
            holder.editAction.setOnClickListener(null);
        }

        // Without a purchased package the package and insurer texts are not written.
        if (insurance.getPurchasedPackage() != null) {
            holder.packageName.setText(insurance.getPurchasedPackage().getDisplayName());

            String actualInsuranceProvider = getActualInsuranceProvider(insurance);
            // For insurer A whose package names actual provider B, the text becomes "A (B)"; with
            // no provider it stays "A".
            holder.insurerName.setText(insurance.getPurchasedPackage().getInsurerName() + actualInsuranceProvider);
        }

        holder.policyNumber.setText(insurance.getPolicyNumber());

        // The policy-user status takes precedence over the policy's own status, and when both are
        // null the status text is emptied.
        if (insurance.getPolicyUserStatus() != null) {
            BusinessUtil.setInsurancePolicyStatus(
                    this.parentFragment.requireContext(),
                    holder.status,
                    insurance.getPolicyUserStatus()
            );
        } else if (insurance.getStatus() != null) {
            BusinessUtil.setInsurancePolicyStatus(
                    this.parentFragment.requireContext(),
                    holder.status,
                    insurance.getStatus()
            );
        } else {
            holder.status.setText("");
        }

        // Each date is written only when present; a null date leaves the view's current text as it
        // is.
        if (insurance.getValidFrom() != null) {
            holder.validFrom.setText(dateFormatter.format(insurance.getValidFrom()));
        }

        if (insurance.getValidTo() != null) {
            holder.validTo.setText(dateFormatter.format(insurance.getValidTo()));
        }
    }

    /**
     * Returns an empty string when the package's actual provider is null or empty, otherwise "
     * (B)" with a leading space, ready to append; the purchased package must be non-null.
     */
    private String getActualInsuranceProvider(Policy insurance) {
        String actualInsuranceProvider = "";

        if(insurance.getPurchasedPackage().getActualInsuranceProvider() != null && !insurance.getPurchasedPackage().getActualInsuranceProvider().isEmpty()) {
            actualInsuranceProvider = " (" + insurance.getPurchasedPackage().getActualInsuranceProvider() + ")";
        }
        return actualInsuranceProvider;
    }

    /**
     * A missing flag counts as not private: null or false gives true, and only true gives false.
     * The purchased package must be non-null.
     */
    private boolean isNotPrivateCustomerInsurance(Policy insurance) {
        return insurance.getPurchasedPackage().getForPrivateCustomer() == null ||
                !insurance.getPurchasedPackage().getForPrivateCustomer();
    }

    /**
     * Builds a PolicyUser from the policy's policyUserId and the policy itself, and sets it as the
     * controller's selected policy user before navigate is called with editMode true. The nav
     * controller is found from the fragment's root view, which requireView needs to exist.
     */
    private void openPolicyEditing(Policy insurance) {
        PolicyUser policyUser = new PolicyUser();
        policyUser.setId(insurance.getPolicyUserId());
        policyUser.setPolicy(insurance);

        this.parentFragment.getInsuranceController().setSelectedPolicyUser(policyUser);

        Bundle params = new Bundle();
        params.putBoolean("editMode", true);
        Navigation.findNavController(this.parentFragment.requireView()).navigate(R.id.action_insuranceFragment_to_insuranceUserSettingsFragment, params);
    }

    @Override
    public int getItemCount() {
        return insuranceDataSet.size();
    }

    /**
     * Returns false on every call, as does scrollToTop.
     */
    @Override
    public boolean scrollToBottom() {
        return false;
    }

    @Override
    public boolean scrollToTop() {
        return false;
    }

}
