/*
 * Collects a free-text dosage frequency into the prescription request nested in the shared booking
 * request. Any earlier value is pre-filled. On Next, non-empty text is stored and the user moves
 * to the usage-selection step, otherwise an error is shown.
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

public class BookingStepDosageFrequencyFragment extends BaseBookingStepFragment {

    public static BookingStepDosageFrequencyFragment newInstance() {
        return new BookingStepDosageFrequencyFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        final View view = inflater.inflate(
                R.layout.fragment_booking_step_prescription_dosage_frequency,
                container,
                false
        );

        final TextInputEditText dosageFrequencyEditText = view.findViewById(R.id.dosageFrequencyEditText);
        // getPrescriptionRequest() is dereferenced without a null check here and in the click
        // handler, so the prescription request must already exist when this step is created.
        if (getBookingController().getBookingRequest().getPrescriptionRequest().getDosageFrequency() != null) {
            dosageFrequencyEditText.setText(getBookingController().getBookingRequest().getPrescriptionRequest().getDosageFrequency());
        }

        view.findViewById(R.id.nextButton).setOnClickListener(v -> {
            String text = null;
            // getText() can return null, so text stays null in that case; null and "" are both
            // rejected below. Whitespace such as "  " is not empty and passes.
            if (dosageFrequencyEditText.getText() != null) {
                text = dosageFrequencyEditText.getText().toString();
            }
            if (text != null && !text.isEmpty()) {
                // The value is stored before navigating, so returning to this step pre-fills it
                // through the check above.
                getBookingController().getBookingRequest().getPrescriptionRequest().setDosageFrequency(text);
                Navigation.findNavController(view).navigate(R.id.action_bookingStepDosageFrequencyFragment_to_bookingStepSelectUsageFragment);
            } else {
                displayError(R.string.error_message_text_mandatory);
            }
        });

        return view;
    }

    @Override
    protected int getStepNumber() {
        // Position of this screen in the booking flow as reported to the base step fragment.
        return 2;
    }
}
