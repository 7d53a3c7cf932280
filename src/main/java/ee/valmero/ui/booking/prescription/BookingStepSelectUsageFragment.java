/*
 * Offers radio buttons for how often the prescription is used, one per
 * PrescriptionRequestIntervalOption among the first five, and checks the one matching any usage
 * already stored in the shared booking request. Next reads the checked button's id as an index
 * into values() and saves that option as the request's prescription usage. It then moves to the
 * effect step. Without a selection it only shows a mandatory-selection error.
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
import ee.valmero.model.enums.prescription.PrescriptionRequestIntervalOption;
import ee.valmero.ui.booking.BaseBookingStepFragment;
import ee.valmero.utils.PrescriptionUtils;

public class BookingStepSelectUsageFragment extends BaseBookingStepFragment {
    public static BookingStepSelectUsageFragment newInstance() {
        return new BookingStepSelectUsageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_step_prescription_select_usage, container, false);

        RadioGroup radioGroup = view.findViewById(R.id.selectRadioGroup);

        // Five buttons with ids 0 to 4, each id equal to its option's index in values(), which the
        // Next handler relies on.
        for (int i = 0; i < 5; i++) {
            RadioButton rdb = new RadioButton(getContext());
            rdb.setText(PrescriptionUtils.getPrescriptionUsageTranslation(getContext(), PrescriptionRequestIntervalOption.values()[i]));
            rdb.setId(i);

            radioGroup.addView(rdb);

            // With no stored usage nothing is pre-checked, so the user must pick before Next
            // succeeds.
            if (!(getBookingController().getBookingRequest().getPrescriptionRequest().getPrescriptionUsage() == null) &&
                    getBookingController().getBookingRequest().getPrescriptionRequest().getPrescriptionUsage() == PrescriptionRequestIntervalOption.values()[i]) {

                rdb.setChecked(true);
            }
        }

        view.findViewById(R.id.nextButton).setOnClickListener(v -> {

            int radioButtonValue = radioGroup.getCheckedRadioButtonId();

            // getCheckedRadioButtonId gives -1 for no selection; e.g. id 4 maps to values()[4].
            if (radioButtonValue > -1) {

                PrescriptionRequestIntervalOption radio = PrescriptionRequestIntervalOption.values()[radioButtonValue];

                // Saved into the shared request before navigating, so returning here shows this
                // choice checked.
                getBookingController().getBookingRequest().getPrescriptionRequest().setPrescriptionUsage(radio);

                Navigation.findNavController(view).navigate(R.id.action_bookingStepSelectUsageFragment_to_bookingStepSelectEffectFragment);

            } else {
                displayError(R.string.error_message_selection_mandatory);
            }
        });

        return view;
    }


    @Override
    protected int getStepNumber() {
        // Position of this step, returned for BaseBookingStepFragment to use.
        return 3;
    }
}
