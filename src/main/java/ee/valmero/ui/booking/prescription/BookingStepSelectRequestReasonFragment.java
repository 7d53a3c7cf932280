/*
 * Lets the user pick why the prescription is requested from radio buttons built from
 * PrescriptionRequestReasonOption, pre-checking any reason already stored in the shared booking
 * request. On Next the checked button's id, which equals its option's index in values(), is mapped
 * back to an option and written into the request. Navigation then goes to the prescription
 * description step. With no button checked, a mandatory-selection error shows instead.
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
import ee.valmero.model.enums.prescription.PrescriptionRequestReasonOption;
import ee.valmero.ui.booking.BaseBookingStepFragment;
import ee.valmero.utils.PrescriptionUtils;

public class BookingStepSelectRequestReasonFragment extends BaseBookingStepFragment {
    public static BookingStepSelectRequestReasonFragment newInstance() {
        return new BookingStepSelectRequestReasonFragment();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_booking_step_prescription_select_request_reason, container, false);

        RadioGroup radioGroup = view.findViewById(R.id.selectRadioGroup);

        // Four buttons are built, one each for values()[0] to values()[3], with ids 0 to 3
        // matching those indexes.
        for (int i = 0; i < 4; i++) {
            RadioButton rdb = new RadioButton(getContext());
            rdb.setText(PrescriptionUtils.getPrescriptionRenewalReasonTranslation(getContext(), PrescriptionRequestReasonOption.values()[i]));
            rdb.setId(i);

            radioGroup.addView(rdb);

            // A null stored reason leaves every button unchecked; otherwise only the button whose
            // option is the stored one is checked.
            if (!(getBookingController().getBookingRequest().getPrescriptionRequest().getPrescriptionRequestReason() == null) &&
                    getBookingController().getBookingRequest().getPrescriptionRequest().getPrescriptionRequestReason() == PrescriptionRequestReasonOption.values()[i]) {

                rdb.setChecked(true);
            }
        }

        view.findViewById(R.id.nextButton).setOnClickListener(v -> {

            int radioButtonValue = radioGroup.getCheckedRadioButtonId();

            // A result of -1 means no selection; e.g. checked id 1 selects values()[1].
            if (radioButtonValue > -1) {

                PrescriptionRequestReasonOption radio = PrescriptionRequestReasonOption.values()[radioButtonValue];

                // The reason is stored before navigating, so it is kept if the user returns to
                // this step.
                getBookingController().getBookingRequest().getPrescriptionRequest().setPrescriptionRequestReason(radio);

                Navigation.findNavController(view).navigate(R.id.action_bookingStepSelectRequestReasonFragment_to_bookingStepPrescriptionDescriptionFragment);

            } else {
                displayError(R.string.error_message_selection_mandatory);
            }
        });
        return view;
    }

    @Override
    protected int getStepNumber() {
        // Position of this step, returned for BaseBookingStepFragment to use.
        return 6;
    }
}
