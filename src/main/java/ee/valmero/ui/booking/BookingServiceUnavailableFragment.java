package ee.valmero.ui.booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ee.valmero.R;
import ee.valmero.ui.AbstractBaseFragment;
import ee.valmero.utils.BusinessUtil;

/**
 * Tells the user a booking service is unavailable and shows its service hours, shifted by the
 * device time-zone offset. The hours and a working-days flag come in as arguments from newInstance
 * and are copied into fields in onCreate; onCreateView then picks one of two messages. When both
 * weekend hours are above zero, one string lists weekday and weekend hours; otherwise it shows the
 * weekday hours, with a working-days note appended when the flag is set.
 */
public class BookingServiceUnavailableFragment extends AbstractBaseFragment {

    public static final String ARG_SERVICE_START = "serviceStart";
    public static final String ARG_SERVICE_END = "serviceEnd";
    public static final String ARG_SERVICE_WEEKEND_START = "weekendServiceStart";
    public static final String ARG_SERVICE_WEEKEND_END = "weekendServiceEnd";
    public static final String ARG_WORKING_DAYS_ONLY = "workingDaysOnly";

    /**
     * These defaults apply only when the fragment has no arguments; a weekend value of -1 counts
     * as unset because the weekend message needs both values above zero.
     */
    private int start = 7;
    private int end = 19;
    private int weekendStart = -1;
    private int weekendEnd = -1;
    private boolean workingDaysOnly = false;
    public BookingServiceUnavailableFragment() {}


    public static BookingServiceUnavailableFragment newInstance(Integer serviceStart, Integer serviceEnd,
                                                                Integer weekendServiceStart, Integer weekendServiceEnd,
                                                                boolean workingDaysOnly) {
        BookingServiceUnavailableFragment f = new BookingServiceUnavailableFragment();

        Bundle args = new Bundle();
        // putInt unboxes the Integer parameters, so a null for any of them throws
        // NullPointerException.
        args.putInt(ARG_SERVICE_START, serviceStart);
        args.putInt(ARG_SERVICE_END, serviceEnd);
        args.putInt(ARG_SERVICE_WEEKEND_START, weekendServiceStart);
        args.putInt(ARG_SERVICE_WEEKEND_END, weekendServiceEnd);
        args.putBoolean(ARG_WORKING_DAYS_ONLY, workingDaysOnly);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // newInstance always writes all five keys; getInt would return 0 for a missing key,
            // not the field defaults.
            this.start = getArguments().getInt(ARG_SERVICE_START);
            this.end = getArguments().getInt(ARG_SERVICE_END);
            this.weekendStart = getArguments().getInt(ARG_SERVICE_WEEKEND_START);
            this.weekendEnd = getArguments().getInt(ARG_SERVICE_WEEKEND_END);
            this.workingDaysOnly = getArguments().getBoolean(ARG_WORKING_DAYS_ONLY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_service_unavailable, container, false);

        TextView stepDescription = view.findViewById(R.id.stepDescription);
        
        // The same offset is added to every hour; for example start 7 and end 19 with an offset of
        // 2 are shown as 9 and 21.
        int TIME_ZONE_OFFSET = (int) BusinessUtil.getDeviceTimeZoneOffset();

        int adaptedServiceStart = this.start + TIME_ZONE_OFFSET;
        int adaptedServiceEnd = this.end + TIME_ZONE_OFFSET;

        // Check if weekend hours are set to values greater than 0
        if (this.weekendStart > 0 && this.weekendEnd > 0) {
            // Service available from adaptedServiceStart to adaptedServiceEnd, except on weekends from adaptedWeekendStart to adaptedWeekendEnd.
            int adaptedWeekendServiceStart = this.weekendStart + TIME_ZONE_OFFSET;
            int adaptedWeekendServiceEnd = this.weekendEnd + TIME_ZONE_OFFSET;
            // A weekend value of 0 falls through to the weekday-only message, the same as -1.
            stepDescription.setText(getString(R.string.fragment_booking_service_available_with_weekend_restriction,
                    adaptedServiceStart, adaptedServiceEnd, adaptedWeekendServiceStart, adaptedWeekendServiceEnd));
        } else {

            String stepDescriptionString = getString(R.string.fragment_booking_service_unavailable_title, adaptedServiceStart, adaptedServiceEnd);

            // Check specific working days restriction
            if (this.workingDaysOnly) {
                // The working-days note is concatenated directly onto the title, so any separating
                // space has to come from the two strings themselves.
                stepDescriptionString += getString(R.string.fragment_booking_service_available_on_working_days);
            }

            stepDescription.setText(stepDescriptionString);
        }

        bindBackButton(view);

        return view;
    }

    /**
     * Maps an origin string to a localized time-zone label for five known origins; any other
     * value, including null, gives an empty string.
     */
    private String getOriginTimeZoneName(final String origin) {
        if ("valmero.ee".equals(origin)) {
            return getString(R.string.fragment_booking_service_unavailable_estonian_time);
        } else if ("valmero.fi".equals(origin)) {
            return getString(R.string.fragment_booking_service_unavailable_finnish_time);
        } else if ("valmero.lv".equals(origin)) {
            return getString(R.string.fragment_booking_service_unavailable_latvian_time);
        } else if ("valmero.lt".equals(origin)) {
            return getString(R.string.fragment_booking_service_unavailable_lithuanian_time);
        } else if ("valmero.pl".equals(origin)) {
            return getString(R.string.fragment_booking_service_unavailable_polish_time);
        } else {
            return "";
        }
    }

    /** Is bottom navigation visible on this fragment. */
    @Override
    protected boolean isBottomNavigationVisible() {
        return true;
    }
}
