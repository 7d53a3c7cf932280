package ee.valmero.ui.booking;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputEditText;

import ee.valmero.R;
import ee.valmero.model.enums.BookingHistoryStatus;
import ee.valmero.ui.AbstractBaseFragment;
import ee.valmero.utils.UiUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lets the user set name, status and date range filters for booking history. Values are written to
 * the booking controller only on Apply, and the screen is then popped. Fields are refilled from
 * the controller each time the view is created.
 */
public class BookingHistoryFilterFragment extends AbstractBaseFragment {

    public static final String TAG = "BookingHistoryFilterFragment";

    private TextInputEditText startDateEditText, endDateEditText;
    private Calendar startDateCalendar, endDateCalendar;
    private Spinner statusSpinner;
    private String selectedStatus;
    private int appliedSpinnerPosition;

    /**
     * Assigned in onCreateView only when a context is available; onPause dereferences it with no
     * null check.
     */
    private SharedPreferences sharedPreferences;

    // Date format to use throughout the UI
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    /** Constructor */
    public BookingHistoryFilterFragment() {}

    public static BookingHistoryFilterFragment newInstance() {
        return new BookingHistoryFilterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The returned inflater is discarded; this call has no effect on the view built below.
        LayoutInflater.from(getActivity());
        final View view = inflater.inflate(R.layout.fragment_filter_bookings, container, false);

        bindBackButton(view);

        TextInputEditText etBookingName = view.findViewById(R.id.nameInput);
        final View buttonApply = view.findViewById(R.id.applyButton);
        View bookingHistoryPreviousMonthTitle = view.findViewById(R.id.previousMonthBookingsTitle);

        List<String> translatedStatuses = getAllTranslatedStatuses(getContext());

        // Map the translated status to the original status name
        Map<String, BookingHistoryStatus> statusMap = new HashMap<>();
        // The keys are the same labels the spinner shows. If two status labels translate to the
        // same text, one entry overwrites the other and that status can no longer be selected.
        statusMap.put(getString(R.string.booking_status_all_label), BookingHistoryStatus.All_STATUSES);
        statusMap.put(getString(R.string.booking_status_confirmed_label), BookingHistoryStatus.CONFIRMED);
        statusMap.put(getString(R.string.booking_status_completed_label), BookingHistoryStatus.COMPLETED);
        statusMap.put(getString(R.string.booking_status_reserved_label), BookingHistoryStatus.RESERVED);
        statusMap.put(getString(R.string.booking_status_declined_label), BookingHistoryStatus.DECLINED);

        bindStatusDropdownInput(view, translatedStatuses, statusMap);

        startDateEditText = view.findViewById(R.id.startDateEditText);
        endDateEditText = view.findViewById(R.id.endDateEditText);

        startDateCalendar = Calendar.getInstance();
        endDateCalendar = Calendar.getInstance();

        // Each field has its own calendar, so reopening a picker starts from that field's last
        // chosen date.
        startDateEditText.setOnClickListener(v -> showDatePickerDialog(startDateCalendar, startDateEditText));
        endDateEditText.setOnClickListener(v -> showDatePickerDialog(endDateCalendar, endDateEditText));
        bookingHistoryPreviousMonthTitle.setOnClickListener(v -> setPreviousMonthDateRange());

        buttonApply.setOnClickListener(v -> {

            // Store name filter value
            Editable nameFilter = etBookingName.getText();
            // An empty name is stored as null, so a blank field clears the filter instead of
            // matching an empty string.
            if (nameFilter != null && !nameFilter.toString().isEmpty()) {
                getBookingController().setNameFilter(nameFilter.toString());
            } else {
                getBookingController().setNameFilter(null);
            }

            // Store status filter value
            appliedSpinnerPosition = statusSpinner.getSelectedItemPosition();
            if (selectedStatus != null && !selectedStatus.isEmpty()) {
                // The "all" choice is stored as null, the same as having no status filter.
                if (BookingHistoryStatus.All_STATUSES.name().equals(selectedStatus)) {
                    getBookingController().setStatusFilter(null);
                } else {
                    getBookingController().setStatusFilter(selectedStatus);
                }
            } else {
                getBookingController().setStatusFilter(null);
            }

            // Store start and end date filter values
            Editable startDateFilter = this.startDateEditText.getText(),
                     endDateFilter   = this.endDateEditText.getText();
            // Both dates must be set for either to be stored. A single date is dropped rather than
            // treated as an open range.
            boolean isStartDate = startDateFilter != null && !startDateFilter.toString().isEmpty(),
                    isEndDate = endDateFilter != null && !endDateFilter.toString().isEmpty();

            // Validate if start and end dates exist.
            if (isStartDate && isEndDate) {

                // Check if end date is equal to or after start date
                boolean isAfterOrEqualsStartDate = checkDates(startDateFilter.toString(), endDateFilter.toString());

                // If the end is before the start, or either date fails to parse, both date filters
                // are cleared. The user gets no message about this.
                if (isAfterOrEqualsStartDate) {
                    getBookingController().setStartDateFilter(startDateFilter.toString());
                    getBookingController().setEndDateFilter(endDateFilter.toString());
                } else {
                    getBookingController().setStartDateFilter(null);
                    getBookingController().setEndDateFilter(null);
                }
            } else {
                getBookingController().setStartDateFilter(null);
                getBookingController().setEndDateFilter(null);
            }

            // Leaving right after storing makes the previous screen read the new filter values
            // when it is shown again.
            NavController navController = Navigation.findNavController(view);
            navController.popBackStack();

        });

        // Check filter values on load
        String savedNameFilter = getBookingController().getNameFilter(),
                savedStartDateFilter = getBookingController().getStartDateFilter(),
                savedEndDateFilter = getBookingController().getEndDateFilter();

        etBookingName.setText(savedNameFilter);
        // A null saved value leaves the field empty, which Apply then treats as no date.
        startDateEditText.setText(savedStartDateFilter);
        endDateEditText.setText(savedEndDateFilter);

        // Restore selection on load
        if (getContext() != null) {
            sharedPreferences = getContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            // The spinner position is restored from preferences, which hold the position last
            // applied. Position 0 is the first enum value in
            // the list, not a looked-up status.
            int selectedPosition = sharedPreferences.getInt("spinnerSelection", 0); // 0 is default if no selection is saved
            appliedSpinnerPosition = selectedPosition;
            statusSpinner.setSelection(selectedPosition);
        }

        return view;
    }

    /**
     * Binds the status dropdown adapter and selection listener.
     * @param view containing the input view.
     * @param translatedStatuses list of statuses to be displayed in android.R.layout.simple_spinner_item
     * @param statusMap which has the translation version's mapped to Original ENUM version
     */
    private void bindStatusDropdownInput(View view, List<String> translatedStatuses, Map<String, BookingHistoryStatus> statusMap) {
        // Assigned here because onCreateView and onPause use this field after binding.
        statusSpinner = view.findViewById(R.id.statusSpinner);

        // Create a custom adapter with translated statuses
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_spinner_item,
                translatedStatuses);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(adapter);
        statusSpinner.setOnItemSelectedListener(new AdapperViewSpinnerListener(statusMap));
    }

    /**
     * Handles the selection of the status from the spinner.
     * {@code statusMap} -> is a Map<String, BookingHistoryStatus>
     * which has the translation version's mapped to Original ENUM version
     */
    private class AdapperViewSpinnerListener implements AdapterView.OnItemSelectedListener {
        private final Map<String, BookingHistoryStatus> statusMap;
        public AdapperViewSpinnerListener(Map<String, BookingHistoryStatus> statusMap) {
            this.statusMap = statusMap;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The translated label is read back and turned into the enum through the map. A label
            // missing from the map leaves the previous selectedStatus unchanged.
            String selectedTranslatedStatus = (String) parent.getItemAtPosition(position);
            BookingHistoryStatus selectedLocalStatus = statusMap.get(selectedTranslatedStatus);
            if (selectedLocalStatus != null) {
                // Stores the enum's toString(). Apply compares this with name(), so the two must
                // give the same text.
                selectedStatus = selectedLocalStatus.toString();
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    }

    /**
     * Returns the translated string for a given BookingHistoryStatus.
     * @param context The context used to access resources.
     * @param status The BookingHistoryStatus enum value.
     * @return The translated string representation of the status.
     */
    private static String getTranslatedStatus(Context context, BookingHistoryStatus status) {
        // An enum value with no case returns "". It is still added to the spinner, but it has no
        // entry in statusMap.
        switch (status) {
            case All_STATUSES:
                return context.getString(R.string.booking_status_all_label);
            case CONFIRMED:
                return context.getString(R.string.booking_status_confirmed_label);
            case COMPLETED:
                return context.getString(R.string.booking_status_completed_label);
            case DECLINED:
                return context.getString(R.string.booking_status_declined_label);
            case RESERVED:
                return context.getString(R.string.booking_status_reserved_label);
            default:
                return "";
        }
    }

    /**
     * Returns a list of all translated statuses.
     * @param context The context used to access resources.
     * @return A list of all translated status strings.
     */
    public static List<String> getAllTranslatedStatuses(Context context) {
        List<String> translatedStatuses = new ArrayList<>();
        // The spinner order follows enum declaration order. Saved spinner positions depend on this
        // order staying the same.
        for (BookingHistoryStatus status : BookingHistoryStatus.values()) {
            translatedStatuses.add(getTranslatedStatus(context, status));
        }
        return translatedStatuses;
    }

    /**
     * Shows a DatePicker dialog for the given calendar and writes the chosen date
     * into the given EditText.
     *
     * @param calendar the calendar instance to update with the selected date from the DatePicker dialog.
     * @param editText the EditText that receives the selected date.
     */
    private void showDatePickerDialog(final Calendar calendar, final TextInputEditText editText) {
        // The current date is read before the add below, so the dialog opens on the date held
        // before this call.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // This moves the calendar forward one day each time the dialog opens, even if it is
        // cancelled. A later opening then starts one day further on.
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        Context context = getContext();
        if (context != null) {
            DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                (view, year1, monthOfYear, dayOfMonth1) -> {
                    calendar.set(Calendar.YEAR, year1);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth1);
                   // The text written here uses the same pattern that checkDates parses,
                   // dd.MM.yyyy.
                   editText.setText(dateFormatter.format(calendar.getTime()));
                }, year, month, dayOfMonth);

            UiUtil.fixDatePickerButtons(datePickerDialog, context);

            datePickerDialog.show();
        }
    }

    /**
     * Fills both date fields with the whole previous calendar month. For example, on 15.03 it sets
     * 01.02 to 28.02, or 29.02 in a leap year. The per-field calendars are not updated.
     */
    private void setPreviousMonthDateRange() {
        Calendar cal = Calendar.getInstance();

        // Set to the first day of the previous month
        cal.add(Calendar.MONTH, -1);
        // The day is set to 1 after the month step. Stepping back from the 31st first would
        // otherwise clamp the day or roll the month.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        Date startDate = cal.getTime();
        startDateEditText.setText(dateFormatter.format(startDate));

        // Set to the last day of the previous month
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date endDate = cal.getTime();
        endDateEditText.setText(dateFormatter.format(endDate));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Save the selected position when the fragment is no longer visible
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only the position last applied is saved.
        editor.putInt("spinnerSelection", appliedSpinnerPosition);
        editor.apply();
    }

    /**
     * Compares two dates from the input fields to determine if the start date is
     * on or before the end date.
     *
     * @param startDateFilter A string representing the start date.
     * @param endDateFilter A string representing the end date.
     * @return true if the start date is on or before the end date, false otherwise.
     */
    public boolean checkDates(final String startDateFilter,
                              final String endDateFilter) {
        // Null inputs count as an invalid range, so the caller clears both dates.
        if (startDateFilter == null || endDateFilter == null) {
            Log.e(TAG, "Invalid input: startDate, endDate, or dateFormatter is null");
            return false;
        }

        try {
            Date startDate = dateFormatter.parse(startDateFilter),
                 endDate   = dateFormatter.parse(endDateFilter);

            if (startDate == null || endDate == null) {
                Log.e(TAG, "Failed parsing dates: startDate=" + startDateFilter
                        + ", endDate=" + endDateFilter);
                return false;
            }

            // Compare the dates
            return !startDate.after(endDate);
        } catch (ParseException e) {
            Log.e(TAG, "Failed checking dates", e);
            return false;
        }
    }
}
