package ee.valmero.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.User;
import ee.valmero.utils.BusinessUtil;

import io.reactivex.rxjava3.observers.DisposableObserver;

/**
 * Class representing Concierge Service fragment, showing the concierge
 * service availability and working hours.
 */
public class ConciergeServiceFragment extends AbstractBaseFragment {

    public static final String TAG = "ConciergeServiceFragment";
    private DisposableObserver<?> subscription;
    private Boolean isServiceAvailable;
    private Long startTimeInHours;
    private Long endTimeInHours;

    public static ConciergeServiceFragment newInstance() {
        return new ConciergeServiceFragment();
    }

    @Override
    public void onDestroy() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_concierge_service, container, false);

        // With no arguments these default to false and 0, so unboxing in bindComponents and
        // bindWorkingHoursLabel is safe. Missing keys read as false and 0.
        isServiceAvailable = getArguments() != null ? getArguments().getBoolean("isServiceAvailable") : false;
        startTimeInHours = getArguments() != null ? getArguments().getLong("startTimeInHours") : 0L;
        endTimeInHours = getArguments() != null ? getArguments().getLong("endTimeInHours") : 0L;

        bindComponents(view);

        return view;
    }

    /**
     * Binds components of the Concierge Service fragment.
     * @param view where the components are located.
     */
    private void bindComponents(final View view) {
        // Bind to cancelButton
        bindCancelButton(view);
        // Bind header labels
        bindHeader(view);
        // Bind main description
        bindMainDescription(view);
        // Bind working hours label
        bindWorkingHoursLabel(view);
        // Bind conciergeButton
        bindConciergeButton(view);

        // Exactly one of the entry button and the working-hours text is shown.
        if (isServiceAvailable) {
            view.findViewById(R.id.conciergeButton).setVisibility(View.VISIBLE);
            view.findViewById(R.id.workingTimesTextView).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.conciergeButton).setVisibility(View.GONE);
            view.findViewById(R.id.workingTimesTextView).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bind labels in the header with texts depending on user business name.
     * @param view where the components are located.
     */
    private void bindHeader(final View view) {
        String conciergeEmployeeOf;
        // Get user parent business user
        User parentBusinessUser = getUserSession().getUser().getParentBusinessUser();
        // Build label text with user employer name
        conciergeEmployeeOf = getString(
                R.string.concierge_employee_of,
                parentBusinessUser != null ? parentBusinessUser.getBusinessName() : "Employer");
        // Bind headerTextView
        ((TextView) view.findViewById(R.id.headerTextView)).setText(conciergeEmployeeOf);
    }

    /**
     * Bind main description text with description depending on the concierge service availability.
     * @param view where the components are located.
     */
    private void bindMainDescription(final View view) {
        String initLine = getString(R.string.concierge_mental_health_plan);
        String availableLine = getString(R.string.concierge_enter_Service);
        String notAvailableLine = getString(R.string.concierge_we_are_closed);

        // The two lines are joined with no separator, so the resources must carry any spacing.
        String label = initLine + (isServiceAvailable ? availableLine : notAvailableLine);
        ((TextView) view.findViewById(R.id.descriptionTextView)).setText(label);
    }

    /**
     * Bind working hours label. Label text depends on concierge service working hours.
     * @param view where the components are located.
     */
    private void bindWorkingHoursLabel(final View view) {
        // Adjust local time with timezone offset
        int timeOffset = (int) BusinessUtil.getDeviceTimeZoneOffset();
        // The hours are treated as offset-free and shifted by the device offset. For example, 7
        // and 16 with an offset of 3 show as 10 and 19. Values are not wrapped at 24, so 22 plus 3
        // shows as 25.
        int startTimeHours = startTimeInHours.intValue();
        int endTimeHours = endTimeInHours.intValue();
        String workingHours = getString(R.string.concierge_working_hours,
                startTimeHours + timeOffset,
                endTimeHours + timeOffset);
        ((TextView) view.findViewById(R.id.workingTimesTextView)).setText(workingHours);
    }

    /**
     * Binds Concierge button. Click action.
     * @param view where the button is located.
     */
    private void bindConciergeButton(final View view) {
        View conciergeButton = view.findViewById(R.id.conciergeButton);
        conciergeButton.setOnClickListener(v -> {
            NavController navController = Navigation.findNavController(view);
            navController.navigate(R.id.action_conciergeServiceFragment_to_describeMentalProblemFragment);
        });
    }

    /**
     * Binds Cancel button. Click action.
     * @param view where the button is located.
     */
    private void bindCancelButton(final View view) {
        View cancelButton = view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(v -> {
            NavController navController = Navigation.findNavController(view);
            navController.navigate(R.id.action_conciergeServiceFragment_to_servicesFragment);
        });
    }

    /**
     * Returns if bottom navigation is visible for this fragment.
     * @return boolean
     */
    @Override
    protected boolean isBottomNavigationVisible() {
        return false;
    }

}
