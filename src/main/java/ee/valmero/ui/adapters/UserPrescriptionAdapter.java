/*
 * Binds UserPrescription records into rows of labeled fields and, for eligible rows, a Renew
 * action that prepares a prescription renewal in the shared BookingController and then navigates.
 * Each bind builds the drug title and hides any field without a value through renderLabeledValue.
 * It also maps the status code to a localized label and decides on Renew from the cancelled status
 * and isRenewable. renew reuses the controller's current request only when it is for the same
 * prescription number and ingredient id, and otherwise starts a new one. It then fills the request
 * and stores it back before navigating. parentFragment is inherited and is cast to
 * BookingStepPrescriptionListFragment to read its loading flag.
 */
package ee.valmero.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import ee.valmero.R;
import ee.valmero.controller.BookingController;
import ee.valmero.model.BookingInstantRequest;
import ee.valmero.model.Prescription;
import ee.valmero.model.PrescriptionRequest;
import ee.valmero.model.UserPrescription;
import ee.valmero.ui.booking.prescription.BookingStepPrescriptionListFragment;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Objects;

/**
 * The user's prescriptions (from the e-prescription registry), each with a Renew action that fills
 * the prescription renewal request and opens the renewal wizard at the dosage step. Only
 * prescriptions whose active ingredient may be renewed here, and which are not cancelled, offer
 * Renew.
 */
public class UserPrescriptionAdapter extends ScrollLockRecyclerViewAdapter<UserPrescriptionAdapter.UserPrescriptionViewHolder> {

    public static final String TAG = "UserPrescriptionAdapter";

    /**
     * Registry statuses of a prescription, as the status field carries them.
     */
    private static final String STATUS_CREATED = "CREATED";
    private static final String STATUS_BOOKED_BY_OPERATOR = "BOOKED_BY_OPERATOR";
    private static final String STATUS_BOOKED_BY_PHARMACY = "BOOKED_BY_PHARMACY";
    private static final String STATUS_CANCELLED = "CANCELLED";
    private static final String STATUS_SOLD = "SOLD";

    static class UserPrescriptionViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView drugName;
        TextView activeIngredient;
        TextView prescriptionNumber;
        TextView dateIssued;
        TextView validUntil;
        TextView status;
        TextView cancelledDisclaimer;
        TextView renewButton;
        View separator;

        UserPrescriptionViewHolder(LinearLayout container, TextView drugName, TextView activeIngredient,
                                   TextView prescriptionNumber, TextView dateIssued, TextView validUntil,
                                   TextView status, TextView cancelledDisclaimer, TextView renewButton, View separator) {
            super(container);
            this.container = container;
            this.drugName = drugName;
            this.activeIngredient = activeIngredient;
            this.prescriptionNumber = prescriptionNumber;
            this.dateIssued = dateIssued;
            this.validUntil = validUntil;
            this.status = status;
            this.cancelledDisclaimer = cancelledDisclaimer;
            this.renewButton = renewButton;
            this.separator = separator;
        }
    }

    /**
     * The list is read by reference at bind time; getItemCount tolerates null.
     */
    private final List<UserPrescription> dataSet;
    private final SimpleDateFormat dateFormatter;

    public UserPrescriptionAdapter(BookingStepPrescriptionListFragment parentFragment, List<UserPrescription> dataSet) {
        this.parentFragment = parentFragment;
        this.dataSet = dataSet;
        // This date-only formatter is taken once from the fragment and used for both the issue
        // date and the validity date.
        this.dateFormatter = parentFragment.getDateOnlyFormatter();
    }

    @Override
    public UserPrescriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_user_prescription, parent, false);
        TextView drugName = layout.findViewById(R.id.drugName);
        TextView activeIngredient = layout.findViewById(R.id.activeIngredient);
        TextView prescriptionNumber = layout.findViewById(R.id.prescriptionNumber);
        TextView dateIssued = layout.findViewById(R.id.dateIssued);
        TextView validUntil = layout.findViewById(R.id.validUntil);
        TextView status = layout.findViewById(R.id.status);
        TextView cancelledDisclaimer = layout.findViewById(R.id.cancelledDisclaimer);
        TextView renewButton = layout.findViewById(R.id.renewButton);
        View separator = layout.findViewById(R.id.separator);

        return new UserPrescriptionViewHolder(layout, drugName, activeIngredient, prescriptionNumber, dateIssued,
                validUntil, status, cancelledDisclaimer, renewButton, separator);
    }

    @Override
    public void onBindViewHolder(UserPrescriptionViewHolder holder, int position) {
        final UserPrescription userPrescription = dataSet.get(position);
        final Prescription prescription = userPrescription.getPrescription();

        // Drug name with its amount, e.g. "Ibuprofen 400 mg"; the ingredient name stands in when
        // the prescription names no drug.
        String drugName = null;
        // When there is neither a drug name nor an ingredient, the title shows "-" below instead
        // of being hidden.
        if (prescription != null && prescription.getDrugName() != null) {
            drugName = prescription.getAmount() != null ?
                    prescription.getDrugName() + " " + prescription.getAmount() : prescription.getDrugName();
        } else if (userPrescription.getDrugIngredient() != null) {
            drugName = userPrescription.getDrugIngredient().getName();
        }
        holder.drugName.setText(drugName != null ? drugName : "-");

        // The prescription's own ingredient name wins over the linked drug ingredient's name. A
        // null result hides the row in renderLabeledValue.
        String ingredientName = prescription != null && prescription.getIngredientName() != null ?
                prescription.getIngredientName() :
                userPrescription.getDrugIngredient() != null ? userPrescription.getDrugIngredient().getName() : null;
        renderLabeledValue(holder.activeIngredient, R.string.prescription_list_item_substance, ingredientName);
        renderLabeledValue(holder.prescriptionNumber, R.string.prescription_list_item_prescription_number,
                prescription != null ? prescription.getPrescriptionNumber() : null);
        // Dates are formatted only when present, so a missing date hides its row instead of
        // showing a bare label.
        renderLabeledValue(holder.dateIssued, R.string.prescription_list_item_date_issued,
                userPrescription.getCreated() != null ? dateFormatter.format(userPrescription.getCreated()) : null);
        renderLabeledValue(holder.validUntil, R.string.prescription_list_item_valid_until,
                userPrescription.getValidUntil() != null ? dateFormatter.format(userPrescription.getValidUntil()) : null);
        // An unknown status code is shown unchanged, and a null status hides the row.
        renderLabeledValue(holder.status, R.string.prescription_list_item_status, getStatusLabel(userPrescription.getStatus()));

        // A cancelled prescription shows the disclaimer and never offers Renew, even when its
        // ingredient is enabled.
        final boolean cancelled = STATUS_CANCELLED.equals(userPrescription.getStatus());
        holder.cancelledDisclaimer.setVisibility(cancelled ? View.VISIBLE : View.GONE);

        // Holders are recycled, so the action is set or cleared on every bind.
        if (!cancelled && isRenewable(userPrescription)) {
            holder.renewButton.setVisibility(View.VISIBLE);
            holder.renewButton.setOnClickListener(v -> renew(userPrescription));
        } else {
            holder.renewButton.setVisibility(View.GONE);
            holder.renewButton.setOnClickListener(null);
        }

        // The separator shows below every row except the last; with three rows, positions 0 and 1
        // show it and position 2 hides it.
        holder.separator.setVisibility(position < dataSet.size() - 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * "Label: value", or the row hidden when there is no value.
     */
    private void renderLabeledValue(TextView view, int labelId, String value) {
        // Empty strings are treated like null, so a blank value never shows its label alone.
        if (value == null || value.isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            // For example, a status label and the value from getStatusLabel are joined as "label:
            // value" on one line.
            view.setText(parentFragment.getString(labelId) + ": " + value);
        }
    }

    private String getStatusLabel(String status) {
        if (status == null) {
            return null;
        }
        switch (status) {
            case STATUS_CREATED:
                return parentFragment.getString(R.string.prescription_list_item_status_created);
            case STATUS_BOOKED_BY_OPERATOR:
                return parentFragment.getString(R.string.prescription_list_item_status_booked_by_operator);
            case STATUS_BOOKED_BY_PHARMACY:
                return parentFragment.getString(R.string.prescription_list_item_status_booked_by_pharmacy);
            case STATUS_CANCELLED:
                return parentFragment.getString(R.string.prescription_list_item_status_cancelled);
            case STATUS_SOLD:
                return parentFragment.getString(R.string.prescription_list_item_status_sold);
            default:
                // An unrecognised code is shown raw instead of being hidden.
                return status;
        }
    }

    /**
     * The same rule as BookingController.getActiveUserPrescriptions: the active ingredient must be
     * known and explicitly enabled.
     */
    private boolean isRenewable(UserPrescription userPrescription) {
        // Boolean.TRUE.equals makes a null enabled flag count as not renewable.
        return userPrescription.getDrugIngredient() != null &&
                Boolean.TRUE.equals(userPrescription.getDrugIngredient().getEnabled());
    }

    /**
     * Puts the chosen prescription into the renewal request and opens the dosage step. A request
     * for another prescription is replaced by a fresh renewal request, so answers given for it are
     * not carried over; returning to the same prescription keeps them.
     */
    private void renew(UserPrescription userPrescription) {
        // Clicks do nothing while the list fragment is loading. The cast relies on parentFragment
        // being the fragment type the constructor takes.
        if (((BookingStepPrescriptionListFragment) parentFragment).loading.get()) {
            return;
        }
        final BookingController bookingController = parentFragment.getBookingController();
        final Prescription prescription = userPrescription.getPrescription();
        final String prescriptionNumber = prescription != null ? prescription.getPrescriptionNumber() : null;

        BookingInstantRequest request = bookingController.getBookingRequest();
        // Reuse needs an existing request whose prescription number and ingredient id both match,
        // and Objects.equals counts two nulls as equal. getDrugIngredient() is non-null here
        // because Renew is wired only after isRenewable passed.
        if (request == null || request.getPrescriptionRequest() == null ||
                !Objects.equals(request.getPrescriptionRequest().getPrescriptionNumber(), prescriptionNumber) ||
                !Objects.equals(getDrugIngredientId(request.getPrescriptionRequest()), userPrescription.getDrugIngredient().getId())) {
            // The fresh request is read back from the controller, since this call's result is not
            // used.
            bookingController.startPrescriptionBookingInstantRequest(true);
            request = bookingController.getBookingRequest();
        }

        PrescriptionRequest prescriptionRequest = request.getPrescriptionRequest();
        // Every field is set again even on a reused request, and any drug chosen earlier is
        // cleared.
        prescriptionRequest.setxRoadRenewal(true);
        prescriptionRequest.setPrescription(prescription);
        prescriptionRequest.setPrescriptionNumber(prescriptionNumber);
        prescriptionRequest.setDrugIngredient(userPrescription.getDrugIngredient());
        prescriptionRequest.setDrug(null);
        // Stores the view state with the filled request
        bookingController.setBookingRequest(request);

        // Navigation comes after setBookingRequest, so the controller already holds the filled
        // request when the dosage step opens.
        Navigation.findNavController(parentFragment.requireView())
                .navigate(R.id.bookingStepDosageFrequencyFragment);
    }

    private Long getDrugIngredientId(PrescriptionRequest prescriptionRequest) {
        return prescriptionRequest.getDrugIngredient() != null ? prescriptionRequest.getDrugIngredient().getId() : null;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of an exception.
        return dataSet != null ? dataSet.size() : 0;
    }
}
