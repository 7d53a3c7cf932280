/*
 * Lets the user pick a new start date and time for a booking and submit the change. The booking
 * id, current start and duration in minutes arrive as fragment arguments, with the start kept as
 * epoch milliseconds until onCreate turns it back into a Date. Tapping the field opens a date
 * picker and then a time picker, which overwrite the stored start and the shown text. Saving sends
 * the id, the start and an end computed from the duration. Success returns to booking details; a
 * server error is shown on this screen and the button is re-enabled.
 */
package ee.valmero.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.android.material.textfield.TextInputEditText;

import ee.valmero.R;
import ee.valmero.model.Booking;
import ee.valmero.model.ValidationMessage;
import ee.valmero.utils.DisposeOnCompleteObserver;
import ee.valmero.utils.JsonUtils;
import ee.valmero.utils.UiUtil;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class BookingRescheduleFragment extends AbstractBaseFragment {

    public static final String TAG = "BookingRescheduleFragment";

    /**
     * Argument keys; the start is stored as epoch milliseconds and the duration as minutes.
     */
    static final String ARG_BOOKING_ID = "bookingId";
    static final String ARG_BOOKING_SCHEDULED_START = "bookingScheduledStart";
    static final String ARG_BOOKING_DURATION = "bookingDuration";

    private Long bookingId;
    private Date bookingScheduledStart;
    /**
     * Booking length in minutes, added to the start to work out the end when saving.
     */
    private int duration;
    private DisposableObserver<?> subscription;

    public static BookingRescheduleFragment newInstance(Long bookingId, Date bookingScheduledStart, int duration) {
        BookingRescheduleFragment fragment = new BookingRescheduleFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_BOOKING_ID, bookingId);
        // Bundle has no Date entry, so the start is stored as getTime() milliseconds and rebuilt
        // in onCreate.
        args.putLong(ARG_BOOKING_SCHEDULED_START, bookingScheduledStart.getTime());
        args.putInt(ARG_BOOKING_DURATION, duration);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.bookingId = getArguments().getLong(ARG_BOOKING_ID);
            long bookingScheduledStartTs = getArguments().getLong(ARG_BOOKING_SCHEDULED_START);
            this.bookingScheduledStart = new Date(bookingScheduledStartTs);
            this.duration = getArguments().getInt(ARG_BOOKING_DURATION);
        }
    }

    @Override
    public void onDestroy() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_booking_reschedule, container, false);

        bindBackButton(view);

        TextInputEditText rescheduleEditText = view.findViewById(R.id.rescheduleEditText);
        if (bookingScheduledStart != null) {
            rescheduleEditText.setText(getFullDateFormatter().format(bookingScheduledStart));
        }

        rescheduleEditText.setOnClickListener(v -> {
            // The picker opens at the currently chosen start, not at today. The same Calendar
            // instance then collects the picked date and time.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(bookingScheduledStart);

            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH);
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

            Context context = getContext();
            if (context != null) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                        (view1, year, monthOfYear, dayOfMonth) -> {

                            // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear
                            // is set directly; picking March, for example, gives 2.
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, monthOfYear);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            // After the date is set, the time picker is prefilled with the
                            // previous hour and minute. Seconds and milliseconds carry over from
                            // the earlier start.
                            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                            int currentMinute = calendar.get(Calendar.MINUTE);

                            TimePickerDialog timePickerDialog = new TimePickerDialog(context,
                                    (timePicker, hour, minute) -> {
                                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                                        calendar.set(Calendar.MINUTE, minute);

                                        // Only confirming the time picker updates the stored
                                        // start; cancelling either dialog leaves the earlier value
                                        // in place.
                                        bookingScheduledStart = calendar.getTime();
                                        rescheduleEditText.setText(getFullDateFormatter().format(bookingScheduledStart));
                                    }, currentHour, currentMinute, true);
                            UiUtil.fixTimePickerButtons(timePickerDialog, context);
                            timePickerDialog.show();
                        }, currentYear, currentMonth, currentDay);
                UiUtil.fixDatePickerButtons(datePickerDialog, context);
                datePickerDialog.show();
            }
        });

        View saveButton = view.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A save goes ahead only when the field's text is non-null and
                // disableCustomButton(v) returns true.
                if (rescheduleEditText.getText() != null && BookingRescheduleFragment.this.disableCustomButton(v)) {
                    Booking booking = new Booking();
                    booking.setId(bookingId);
                    booking.setScheduledStart(bookingScheduledStart);

                    // The end is the start plus duration minutes. For example, a start of 14:30
                    // with a duration of 45 gives an end of 15:15, and Calendar moves to the next
                    // day when the sum passes midnight.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(bookingScheduledStart);
                    calendar.add(Calendar.MINUTE, duration);
                    booking.setScheduledEnd(calendar.getTime());

                    if (subscription == null || subscription.isDisposed()) {
                        subscription = getBookingController().reschedule(booking)
                                .subscribeWith(new DisposeOnCompleteObserver<Booking>() {
                                    @Override
                                    public void onNext(@NonNull Booking booking) {
                                        Toast.makeText(getActivity(), R.string.update_success, Toast.LENGTH_SHORT).show();
                                        navigateToBookingDetails(view);
                                    }

                                    @Override
                                    public void onError(@NonNull Throwable e) {
                                        super.onError(e);
                                        // Unlike success, a failed reschedule stays on screen: the
                                        // error is shown and the button is re-enabled so the user
                                        // can choose another time.
                                        BookingRescheduleFragment.this.processErrorMessages(e);
                                        BookingRescheduleFragment.this.enableCustomButton(v);
                                    }
                                });
                    }
                }
            }
        });

        return view;
    }

    private void processErrorMessages(Throwable e) {
        // Only HttpException, a non-2XX response, produces a message here; other failures get
        // nothing from this method beyond what super.onError does.
        if (e instanceof HttpException) {
            // We had non-2XX http error
            HttpException httpException = (HttpException) e;
            String errorBody = null;
            try {
                // The error body is read into a string once before parsing. If reading fails,
                // errorBody stays null and the generic message is used.
                ResponseBody body = httpException.response().errorBody();
                if (body != null) {
                    errorBody = body.string();
                }
            } catch (IOException ex) {
                Log.e(TAG, "Failed parsing error body", ex);
            }
            boolean knownErrorShown = false;
            if (errorBody != null && !errorBody.isEmpty()) {
                List<ValidationMessage> messages = null;
                try {
                    // The body is expected to be a JSON array of ValidationMessage. If parsing
                    // fails, messages stays null, which leads to the generic message.
                    messages = JsonUtils.getObject(errorBody, new TypeReference<List<ValidationMessage>>(){});
                } catch (Exception ex) {
                    Log.e(TAG, "Failed parsing error JSON", ex);
                }
                if (messages != null && !messages.isEmpty()) {
                    // Each recognised code, compared case-insensitively, writes its text to the
                    // rescheduleError view, so with several matches the last one in the list is
                    // written last. Unknown codes are skipped and never reset knownErrorShown.
                    for (ValidationMessage message : messages) {
                        if ("Status".equalsIgnoreCase(message.getMessage())) {
                            knownErrorShown = displayKnownError(R.string.booking_reschedule_error_status);
                        } else if ("OverlapWithOtherService".equalsIgnoreCase(message.getMessage())) {
                            knownErrorShown = displayKnownError(R.string.booking_reschedule_error_service);
                        } else if ("OverlapWithOtherBooking".equalsIgnoreCase(message.getMessage())) {
                            knownErrorShown = displayKnownError(R.string.booking_reschedule_error_overlap);
                        }
                    }
                }
            }
            // Falls back to the generic update_failed text when no code matched, the body was
            // empty, or it could not be read or parsed.
            if (!knownErrorShown) {
                displayError(R.id.rescheduleError, R.string.update_failed);
            }
        }
    }

    /**
     * Shows the given string in the reschedule error view and always returns true, so the caller
     * can record a shown known error in one assignment.
     */
    private boolean displayKnownError(int err) {
        displayError(R.id.rescheduleError, err);
        return true;
    }


    private void navigateToBookingDetails(View view) {
        Bundle arguments = new Bundle();
        arguments.putLong(ARG_BOOKING_ID, bookingId);

        // Pops the existing details entry, inclusive, before navigating, so the user lands on a
        // fresh details screen for this booking and pressing back does not return to the
        // reschedule form.
        NavOptions navOptions = new NavOptions.Builder()
                .setPopUpTo(R.id.bookingDetailsFragment, true).build();

        NavController navController = Navigation.findNavController(view);

        // Navigate back to booking details
        navController.navigate(R.id.action_bookingRescheduleFragment_to_bookingDetailsFragment, arguments, navOptions);
    }
}
