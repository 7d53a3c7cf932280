/*
 * Binds a list of Condition objects into one shared row layout, showing either a triage card or a
 * condition name in each row. The triage level string picks the title and description resources.
 * The consultation button appears only when the on-demand settings allow it. Its click reads the
 * current interview from the symptom checker controller and navigates to the booking problem
 * description step, passing that interview's local id.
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
import ee.valmero.model.BusinessOnDemandSettings;
import ee.valmero.model.symptom.checker.Condition;
import ee.valmero.model.symptom.checker.Interview;
import ee.valmero.model.symptom.checker.Triage;
import ee.valmero.ui.AbstractBaseFragment;
import ee.valmero.ui.booking.ondemand.BookingStepProblemDescriptionFragment;
import ee.valmero.utils.BusinessUtil;

import java.util.List;

/**
 * Results of the symptom checker (step 7). A first Condition that holds only a triage is shown as
 * the triage card, with a button that starts a family physician consultation carrying the
 * interview; every other row is a probable condition.
 */
public class SymptomCheckerConditionsAdapter extends RecyclerView.Adapter<SymptomCheckerConditionsAdapter.ConditionViewHolder> {

    /**
     * Each holder carries both the triage card and the condition name; binding shows one and hides
     * the other.
     */
    static class ConditionViewHolder extends RecyclerView.ViewHolder {
        View container;
        View triageContainer;
        TextView triageTitle;
        TextView triageDescription;
        TextView talkToDoctorButton;
        TextView conditionsTitle;
        TextView conditionName;

        ConditionViewHolder(LinearLayout container, View triageContainer, TextView triageTitle, TextView triageDescription,
                            TextView talkToDoctorButton, TextView conditionsTitle, TextView conditionName) {
            super(container);
            this.container = container;
            this.triageContainer = triageContainer;
            this.triageTitle = triageTitle;
            this.triageDescription = triageDescription;
            this.talkToDoctorButton = talkToDoctorButton;
            this.conditionsTitle = conditionsTitle;
            this.conditionName = conditionName;
        }
    }

    private final AbstractBaseFragment parentFragment;
    /**
     * Used as given, not copied; only the entry at index 0 is checked for a triage when deciding
     * whether to show the conditions title.
     */
    private final List<Condition> conditions;
    /**
     * The family physician on-demand setting; null when it could not be loaded, which hides the
     * consultation button.
     */
    private final BusinessOnDemandSettings instantBookingSettings;
    /**
     * Whether the diagnosis returned a conditions list at all; without one no conditions title is
     * shown.
     */
    private final boolean hasConditions;

    public SymptomCheckerConditionsAdapter(AbstractBaseFragment parentFragment, List<Condition> conditions,
                                           BusinessOnDemandSettings instantBookingSettings, boolean hasConditions) {
        this.parentFragment = parentFragment;
        this.conditions = conditions;
        this.instantBookingSettings = instantBookingSettings;
        this.hasConditions = hasConditions;
    }

    @Override
    public ConditionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_symptom_checker_condition, parent, false);
        View triageContainer = layout.findViewById(R.id.triageContainer);
        TextView triageTitle = layout.findViewById(R.id.triageTitle);
        TextView triageDescription = layout.findViewById(R.id.triageDescription);
        TextView talkToDoctorButton = layout.findViewById(R.id.talkToDoctorButton);
        TextView conditionsTitle = layout.findViewById(R.id.conditionsTitle);
        TextView conditionName = layout.findViewById(R.id.conditionName);

        return new ConditionViewHolder(layout, triageContainer, triageTitle, triageDescription, talkToDoctorButton,
                conditionsTitle, conditionName);
    }

    @Override
    public void onBindViewHolder(ConditionViewHolder holder, int position) {
        // Bind is never called for an empty list, because getItemCount is then 0, so get(0) below
        // always finds an element.
        final Condition condition = conditions.get(position);

        // The conditions title goes under the first row: below the triage card when there is one,
        // otherwise above the first condition.
        final boolean hasConditionRows = conditions.size() > (conditions.get(0).getTriage() != null ? 1 : 0);
        // Example: a triage entry plus two conditions gives 3 > 1, so row 0 shows the title; a
        // list holding only a triage gives 1 > 1, false, and no title appears.
        holder.conditionsTitle.setVisibility(hasConditions && hasConditionRows && position == 0 ? View.VISIBLE : View.GONE);

        // Any row with a triage is drawn as a triage card, not only the first.
        if (condition.getTriage() != null) {
            holder.conditionName.setVisibility(View.GONE);
            holder.triageContainer.setVisibility(View.VISIBLE);
            renderTriage(holder, condition.getTriage());
        } else {
            holder.triageContainer.setVisibility(View.GONE);
            // The listener is cleared so a recycled holder's hidden button keeps no consultation
            // action from an earlier bind.
            holder.talkToDoctorButton.setOnClickListener(null);
            holder.conditionName.setVisibility(View.VISIBLE);
            // The common name is preferred, and the formal name is used when it is missing.
            holder.conditionName.setText(condition.getCommonName() != null ? condition.getCommonName() : condition.getName());
        }
    }

    private void renderTriage(ConditionViewHolder holder, Triage triage) {
        int title;
        int description;
        // Levels outside the enum fall back to the consultation recommendation.
        String level = triage.getTriageLevel() != null ? triage.getTriageLevel() : "";
        switch (level) {
            case "emergency_ambulance":
                title = R.string.symptom_checker_triage_ambulance_title;
                description = R.string.symptom_checker_triage_ambulance_description;
                break;
            case "emergency":
                title = R.string.symptom_checker_triage_emergency_title;
                description = R.string.symptom_checker_triage_emergency_description;
                break;
            // consultation_24 gets the "needed" wording, while plain consultation and unknown
            // levels share the "recommended" wording.
            case "consultation_24":
                title = R.string.symptom_checker_triage_consultation_needed_title;
                description = R.string.symptom_checker_triage_consultation_needed_description;
                break;
            case "self_care":
                title = R.string.symptom_checker_triage_home_title;
                description = R.string.symptom_checker_triage_home_description;
                break;
            case "consultation":
            default:
                title = R.string.symptom_checker_triage_consultation_recommended_title;
                description = R.string.symptom_checker_triage_consultation_recommended_description;
                break;
        }
        holder.triageTitle.setText(title);
        holder.triageDescription.setText(description);

        // The consultation is offered only while the family physician service is enabled and open.
        if (instantBookingSettings != null && Boolean.TRUE.equals(instantBookingSettings.getEnabled())
                && BusinessUtil.isServiceAvailable(instantBookingSettings)) {
            // The settings are fixed when the adapter is built, so a later change to the service's
            // availability shows only after the adapter is created again.
            holder.talkToDoctorButton.setVisibility(View.VISIBLE);
            holder.talkToDoctorButton.setOnClickListener(v -> startConsultation());
        } else {
            holder.talkToDoctorButton.setVisibility(View.GONE);
            holder.talkToDoctorButton.setOnClickListener(null);
        }
    }

    /**
     * Opens the consultation booking with the interview id, so the finished symptom check is
     * attached to the request.
     */
    private void startConsultation() {
        Bundle bundle = new Bundle();
        // The interview is read from the controller at click time, not when the row was bound.
        Interview interview = parentFragment.getSymptomCheckerController().getInterview();
        // Without an interview or a local id the booking opens with an empty bundle, so no symptom
        // check is attached.
        if (interview != null && interview.getLocalId() != null) {
            bundle.putLong(BookingStepProblemDescriptionFragment.ARG_SYMPTOM_CHECK_INTERVIEW_ID, interview.getLocalId());
        }
        // requireView throws when the fragment no longer has a view.
        Navigation.findNavController(parentFragment.requireView())
                .navigate(R.id.bookingStepProblemDescriptionFragment, bundle);
    }

    @Override
    public int getItemCount() {
        // One row per Condition, the triage entry included; unlike the questionnaire adapters
        // there is no extra button row.
        return conditions.size();
    }
}
