/*
 * Shows one radio button per prescription expiry option, with the button checked if it matches an
 * expiry already stored in the shared booking request. On Next it writes the chosen option back
 * into that request and navigates to the request reason step. Each button's view id is its
 * option's index in PrescriptionRequestExpiryOption.values(), so the Next handler turns the
 * checked id straight back into an option. With nothing selected, a mandatory-selection error
 * shows and the step stays put.
 */
package ee.valmero.ui.booking.prescription;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.enums.prescription.PrescriptionRequestExpiryOption;
import ee.valmero.ui.booking.BaseBookingStepFragment;
import ee.valmero.utils.PrescriptionUtils;

public class BookingStepSelectExpiryFragment extends BaseBookingStepFragment {

    public static BookingStepSelectExpiryFragment newInstance() {
        return new BookingStepSelectExpiryFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_booking_step_prescription_select_expiry, container, false);

        RadioGroup radioGroup = view.findViewById(R.id.selectRadioGroup);

        // Only the first four enum values get a button; button i gets id i, so ids 0 to 3 map back
        // to values()[0] to values()[3].
        for (int i = 0; i < 4; i++) {
            RadioButton rdb = new RadioButton(getContext());
            rdb.setText(PrescriptionUtils.getPrescriptionExpiryTranslation(getContext(), PrescriptionRequestExpiryOption.values()[i]));
            rdb.setId(i);

            radioGroup.addView(rdb);

            // Restores an earlier choice when the user returns to this step; with no stored expiry
            // no button starts checked.
            if (!(getBookingController().getBookingRequest().getPrescriptionRequest().getPrescriptionExpiry() == null) &&
                    getBookingController().getBookingRequest().getPrescriptionRequest().getPrescriptionExpiry() == PrescriptionRequestExpiryOption.values()[i]) {

                rdb.setChecked(true);
            }
        }

        view.findViewById(R.id.nextButton).setOnClickListener(v -> {

            int radioButtonValue = radioGroup.getCheckedRadioButtonId();

            // getCheckedRadioButtonId returns -1 when nothing is checked, so any id of zero or
            // more is one set in the loop, e.g. id 2 becomes values()[2].
            if (radioButtonValue > -1) {

                PrescriptionRequestExpiryOption radio = PrescriptionRequestExpiryOption.values()[radioButtonValue];

                // Stored before navigating so the choice is in the request when this step is shown
                // again.
                getBookingController().getBookingRequest().getPrescriptionRequest().setPrescriptionExpiry(radio);

                Navigation.findNavController(view).navigate(R.id.action_bookingStepSelectExpiryFragment_to_bookingStepSelectRequestReasonFragment);

            } else {
                displayError(R.string.error_message_selection_mandatory);
            }
        });

        return view;
    }

    @Override
    protected int getStepNumber() {
        // Position of this step, returned for BaseBookingStepFragment to use.
        return 5;
    }
}
