/*
 * Runs step four of the prescription booking. It shows the effect options as radio buttons and
 * preselects the one stored in the PrescriptionRequest. On next it saves the checked option and
 * moves to the expiry step, or shows an error when nothing is checked.
 */
package ee.valmero.ui.booking.prescription;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.enums.prescription.PrescriptionRequestEffectOption;
import ee.valmero.ui.booking.BaseBookingStepFragment;
import ee.valmero.utils.PrescriptionUtils;

public class BookingStepSelectEffectFragment extends BaseBookingStepFragment {

    public static BookingStepSelectEffectFragment newInstance() {
        return new BookingStepSelectEffectFragment();
    }

    @Override
    protected int getStepNumber() {
        return 4;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_step_prescription_select_effect, container, false);

        final RadioGroup selectRadioGroup = view.findViewById(R.id.selectRadioGroup);
        // The radio button id is the index of its option
        for (int i = 0; i < 3; i++) {
            RadioButton selectRadio = new RadioButton(getContext());
            selectRadio.setText(PrescriptionUtils.getPrescriptionEffectTranslation(getContext(), PrescriptionRequestEffectOption.values()[i]));
            selectRadio.setId(i);
            selectRadioGroup.addView(selectRadio);
            // Restores the stored choice when the step is shown again.
            if (getBookingController().getBookingRequest().getPrescriptionRequest().getPrescriptionEffect() != null && getBookingController().getBookingRequest().getPrescriptionRequest().getPrescriptionEffect() == PrescriptionRequestEffectOption.values()[i]) {
                selectRadio.setChecked(true);
            }
        }

        Button nextButton = view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(l -> {
            int selected = selectRadioGroup.getCheckedRadioButtonId();
            // getCheckedRadioButtonId returns -1 when nothing is checked; with the second button
            // checked it returns 1, which maps back to values()[1].
            if (selected > -1) {
                PrescriptionRequestEffectOption prescriptionRequestStartingFromOption = PrescriptionRequestEffectOption.values()[selected];
                getBookingController().getBookingRequest().getPrescriptionRequest().setPrescriptionEffect(prescriptionRequestStartingFromOption);
                Navigation.findNavController(view).navigate(R.id.action_bookingStepSelectEffectFragment_to_bookingStepSelectExpiryFragment);
            } else {
                displayError(R.string.error_message_selection_mandatory);
            }
        });
        return view;
    }
}
