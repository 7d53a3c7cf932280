/*
 * Binds a list of insurance claims to RecyclerView rows. Each list entry is either a real claim or
 * a placeholder flagged by isLoadItem, which shows a loading view instead of claim details.
 * onCreateViewHolder inflates a row and caches its child views in a holder, and onBindViewHolder
 * picks renderLoadingItem or renderClaimItem for each position. Both render paths set the
 * visibility of the loading view, separator and claim block, so a recycled holder can switch
 * between the two kinds. The date formatter is taken from the parent fragment once, at
 * construction.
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
import ee.valmero.model.insurance.Claim;
import ee.valmero.ui.InsuranceFragment;

import java.text.SimpleDateFormat;
import java.util.List;

public class InsuranceClaimAdapter extends ScrollLockRecyclerViewAdapter<InsuranceClaimAdapter.InsuranceClaimViewHolder> implements PagedAdapter<Claim> {

    /**
     * Holds the row's child views, looked up once at creation so binding does not repeat
     * findViewById.
     */
    static class InsuranceClaimViewHolder extends RecyclerView.ViewHolder {

        View container;
        View claimContainer;
        TextView claimSubmitted;
        TextView policyNumber;
        TextView claimServiceDescription;
        View separator;
        View editAction;
        View loadingItem;

        InsuranceClaimViewHolder(LinearLayout container,
                                 View claimContainer,
                                 TextView claimSubmitted,
                                 TextView policyNumber,
                                 TextView claimServiceDescription,
                                 View separator,
                                 View editAction, View loadingItem) {
            super(container);
            this.container = container;
            this.claimContainer = claimContainer;
            this.claimSubmitted = claimSubmitted;
            this.policyNumber = policyNumber;
            this.claimServiceDescription = claimServiceDescription;
            this.separator = separator;
            this.editAction = editAction;
            this.loadingItem = loadingItem;
        }
    }

    /**
     * Backing list, read by position in onBindViewHolder and sized in getItemCount; the
     * constructor stores the reference it is given and returns the same list from getDataSet.
     */
    private List<Claim> insuranceDataSet;
    private SimpleDateFormat dateFormatter;

    @Override
    public List<Claim> getDataSet() {
        return insuranceDataSet;
    }

    /**
     * The parent fragment must be non-null, since its formatter is read right away; parentFragment
     * itself is a field inherited from ScrollLockRecyclerViewAdapter.
     */
    public InsuranceClaimAdapter(InsuranceFragment parentFragment, List<Claim> insuranceDataSet) {
        this.parentFragment = parentFragment;
        this.insuranceDataSet = insuranceDataSet;
        this.dateFormatter = parentFragment.getDateFormatter();
    }

    @Override
    public InsuranceClaimViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // Inflated with attachToRoot false so RecyclerView attaches the row itself; the cast
        // requires the layout's root to be a LinearLayout.
        LinearLayout itemLayout = (LinearLayout)LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_insurance_claim, parent, false);
        View claimContainer = itemLayout.findViewById(R.id.claimContainer);
        TextView claimSubmitted = itemLayout.findViewById(R.id.claimSubmitted);
        TextView policyNumber = itemLayout.findViewById(R.id.policyNumber);
        TextView claimServiceDescription = itemLayout.findViewById(R.id.claimServiceDescription);
        View separator = itemLayout.findViewById(R.id.separator);
        View editAction = itemLayout.findViewById(R.id.editAction);
        View loadingItem =  itemLayout.findViewById(R.id.loadingItem);
        InsuranceClaimViewHolder vh = new InsuranceClaimViewHolder(itemLayout, claimContainer, claimSubmitted, policyNumber, claimServiceDescription, separator, editAction, loadingItem);

        return vh;
    }

    @Override
    public void onBindViewHolder(InsuranceClaimViewHolder holder, final int position) {

        final Claim insurance = insuranceDataSet.get(position);
        View container = holder.container;

        if (insurance.isLoadItem()) {
            renderLoadingItem(holder);
        } else {
            renderClaimItem(holder, insurance, container);
        }

    }

    private void renderLoadingItem(InsuranceClaimViewHolder holder) {
        holder.separator.setVisibility(View.GONE);
        holder.claimContainer.setVisibility(View.GONE);
        holder.loadingItem.setVisibility(View.VISIBLE);
    }

    private void renderClaimItem(InsuranceClaimViewHolder holder, Claim insurance, View mainContainer) {
        holder.loadingItem.setVisibility(View.GONE);
        holder.separator.setVisibility(View.VISIBLE);
        holder.claimContainer.setVisibility(View.VISIBLE);

        // Edit is offered only for status INCOMPLETE or PENDING; comparing from the constant side
        // means a null status hides the button instead of throwing.
        holder.editAction.setVisibility("INCOMPLETE".equals(insurance.getStatus()) || "PENDING".equals(insurance.getStatus()) ?
                View.VISIBLE : View.GONE);

        // The bundle is built on every bind and captured by the listener, so a click navigates
        // with the id of the claim bound at that moment, e.g. claim id 42 sends claimId 42.
        Bundle bundle = new Bundle();
        bundle.putLong("claimId", insurance.getId());

        holder.editAction.setOnClickListener(clickedView -> Navigation.findNavController(mainContainer)
            .navigate(R.id.action_insuranceFragment_to_fragmentClaimSubmissionStep1, bundle, null));

        mainContainer.setOnClickListener(clickedView -> {
            Bundle bundle1 = new Bundle();
            bundle1.putLong("bookingId", insurance.getId());
        });

        // getCreated must return a date and getPolicyUser and getPolicy must be non-null,
        // otherwise format or the getter chain below throws during binding.
        holder.claimSubmitted.setText(dateFormatter.format(insurance.getCreated()));
        holder.policyNumber.setText(insurance.getPolicyUser().getPolicy().getPolicyNumber());
        // A null or empty treatment description is shown as a dash.
        holder.claimServiceDescription.setText(insurance.getTreatmentDescription() != null && !insurance.getTreatmentDescription().isEmpty() ?
                insurance.getTreatmentDescription() : "-");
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
