/*
 * Shows, as ticked or cleared checkboxes, the consents stored on a booking passed in as a JSON
 * string. newInstance stores the string in the arguments, onCreate parses it into a Booking, and
 * onCreateView sets the boxes from two groups: the user's general consents and the booking's own
 * consents. A null flag leaves its box as the layout defines it, and nothing here reads the boxes
 * back or saves them.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import ee.valmero.R;
import ee.valmero.model.Booking;
import ee.valmero.utils.JsonUtils;

public class BookingConsentsFragment extends AbstractBaseFragment {
    /**
     * The same key is used both to store the JSON in newInstance and to read it in onCreate.
     */
    static final String ARG_BOOKING = "booking";

    private Booking booking;

    public static BookingConsentsFragment newInstance(String booking) {
        BookingConsentsFragment fragment = new BookingConsentsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BOOKING, booking);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Parsing in onCreate makes the booking ready before onCreateView; without arguments
            // booking stays null.
            booking = JsonUtils.getObject(getArguments().getString(ARG_BOOKING), Booking.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_booking_consents, container, false);
        bindBackButton(view);

        // The user-level consents fill the "General" checkboxes.
        if (booking.getUser() != null && booking.getUser().getConsents() != null) {
            if (booking.getUser().getConsents().getDataSharingAccepted() != null) {
                CheckBox dataSharingAccepted = view.findViewById(R.id.consentDataSharingGeneral);
                dataSharingAccepted.setChecked(booking.getUser().getConsents().getDataSharingAccepted());
            }
            if (booking.getUser().getConsents().getDataStorageTimeAccepted() != null) {
                CheckBox dataStorageAccepted = view.findViewById(R.id.consentDataStorageTimeGeneral);
                dataStorageAccepted.setChecked(booking.getUser().getConsents().getDataStorageTimeAccepted());
            }
        }
        // The booking-level consents fill the checkboxes without the "General" suffix, and the
        // data processing flag drives the box whose id is consentDataSharing.
        if (booking.getConsents() != null) {
            if (booking.getConsents().getDataStorageTimeAccepted() != null) {
                CheckBox dataStorageAccepted = view.findViewById(R.id.consentDataStorageTime);
                dataStorageAccepted.setChecked(booking.getConsents().getDataStorageTimeAccepted());
            }
            if (booking.getConsents().getDataProcessingAccepted() != null) {
                CheckBox dataProcessingAccepted = view.findViewById(R.id.consentDataSharing);
                dataProcessingAccepted.setChecked(booking.getConsents().getDataProcessingAccepted());
            }
            if (booking.getConsents().getAudioRecordingAccepted() != null) {
                CheckBox audioRecordingAccepted = view.findViewById(R.id.consentAudioRecording);
                audioRecordingAccepted.setChecked(booking.getConsents().getAudioRecordingAccepted());
            }
        }

        return view;
    }

}
