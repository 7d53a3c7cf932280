/*
 * Shows a yes/no radio choice for whether a prolonged request is allowed, pre-checking Yes from
 * the booking request held by the booking controller. On Next, the choice is written back to that
 * shared request and the user moves on to the consents step. If neither option is selected, an
 * error is shown and the user stays on this step.
 */
package ee.valmero.ui.booking.prescription;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.ui.booking.BaseBookingStepFragment;

public class BookingStepAllowRepeatedRequestFragment extends BaseBookingStepFragment {

    public static BookingStepAllowRepeatedRequestFragment newInstance() {
        return new BookingStepAllowRepeatedRequestFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        final View view = inflater.inflate(
                R.layout.fragment_booking_step_allow_repeated_request,
                container,
                false
        );

        final RadioButton allowRepeatedRequestYesButton = view.findViewById(R.id.allowRepeatedRequestYes);
        final RadioButton allowRepeatedRequestNoButton = view.findViewById(R.id.allowRepeatedRequestNo);

        // Only a stored TRUE restores a selection here; null or FALSE leave the radios as the
        // layout defines them, so a previous No is not re-selected by this code.
        if (getBookingController().getBookingRequest().getProlongedRequestAllowed() != null &&
                getBookingController().getBookingRequest().getProlongedRequestAllowed()) {
            allowRepeatedRequestYesButton.setChecked(true);
        }

        view.findViewById(R.id.nextButton).setOnClickListener(v -> {
            // With neither option checked, nothing is written and no navigation happens, so the
            // stored value stays as it was.
            if (!allowRepeatedRequestYesButton.isChecked() && !allowRepeatedRequestNoButton.isChecked()) {
                displayError(R.string.error_message_selection_mandatory);
                return;
            }
            // After the guard, exactly one branch applies: Yes stores TRUE and the else branch
            // stores FALSE for No.
            if (allowRepeatedRequestYesButton.isChecked()) {
                getBookingController().getBookingRequest().setProlongedRequestAllowed(Boolean.TRUE);
            } else {
                getBookingController().getBookingRequest().setProlongedRequestAllowed(Boolean.FALSE);
            }
            Navigation.findNavController(view).navigate(R.id.action_bookingStepAllowRepeatedRequestFragment_to_bookingStepConsentsFragment);
        });
        return view;
    }

    @Override
    protected int getStepNumber() {
        // Position of this screen in the booking flow as reported to the base step fragment.
        return 9;
    }
}
