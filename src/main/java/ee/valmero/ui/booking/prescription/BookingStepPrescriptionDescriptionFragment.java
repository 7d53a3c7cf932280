/*
 * Collects a free-text problem description into the prescription request of the shared booking
 * request, pre-filling any earlier value. On Next, non-empty text is stored and the user moves on
 * to the side-effects step; empty input shows an error and stays here.
 */
package ee.valmero.ui.booking.prescription;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputEditText;

import ee.valmero.R;
import ee.valmero.ui.booking.BaseBookingStepFragment;

public class BookingStepPrescriptionDescriptionFragment extends BaseBookingStepFragment {

    public static BookingStepPrescriptionDescriptionFragment newInstance() {
        return new BookingStepPrescriptionDescriptionFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        final View view = inflater.inflate(
                R.layout.fragment_booking_step_prescription_description,
                container,
                false
        );

        final TextInputEditText bookingDescriptionEditText = view.findViewById(R.id.bookingDescriptionEditText);
        // The prescription request is read without a null check, so it must already exist on the
        // booking request before this step is created.
        if (getBookingController().getBookingRequest().getPrescriptionRequest().getProblemDescription() != null) {
            bookingDescriptionEditText.setText(getBookingController().getBookingRequest().getPrescriptionRequest().getProblemDescription());
        }

        view.findViewById(R.id.nextButton).setOnClickListener(v -> {
            String text = null;
            // A null Editable leaves text null. Both null and "" hit the error branch, but
            // whitespace-only input passes because only isEmpty() is checked.
            if (bookingDescriptionEditText.getText() != null) {
                text = bookingDescriptionEditText.getText().toString();
            }
            if (text != null && !text.isEmpty()) {
                // Saving before navigation lets a later return to this step show the text again
                // via the pre-fill above.
                getBookingController().getBookingRequest().getPrescriptionRequest().setProblemDescription(text);
                Navigation.findNavController(view).navigate(R.id.action_bookingStepPrescriptionDescriptionFragment_to_bookingStepSideEffectsFragment);
            } else {
                displayError(R.string.error_message_text_mandatory);
            }
        });

        return view;
    }

    @Override
    protected int getStepNumber() {
        // Position of this screen in the booking flow as reported to the base step fragment.
        return 7;
    }
}
