/*
 * Asks whether the booking is for the user or for a third party. Stored care-taken info, read from
 * the booking first and then the request, preselects the third-party option and prefills its
 * fields; without it the "me" option is preselected. Choosing "me" clears the stored info at once.
 * Next checks both fields for a third party, stores a new entry, and moves to the consents step
 * when a request exists or to the problem-comment step otherwise. Writes go to the request when it
 * exists, otherwise to the booking.
 */
package ee.valmero.ui.booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputEditText;

import ee.valmero.R;
import ee.valmero.model.BookingCareTakenInfo;

public class BookingStepSelectCareTakenFragment extends BaseBookingStepFragment {
    public static final String TAG = BookingStepSelectCareTakenFragment.class.getSimpleName();

    public static BookingStepSelectCareTakenFragment newInstance() {
        return new BookingStepSelectCareTakenFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        View view = inflater.inflate(
                R.layout.fragment_booking_step_select_care_taken, container, false
        );
        View careTakenDisclaimer = view.findViewById(R.id.careTakenDisclaimer);
        View careTakenPersonalCodeText = view.findViewById(R.id.careTakenPersonalCodeText);
        TextInputEditText careTakenPersonalCodeTextInput = view.findViewById(R.id.careTakenPersonalCodeTextInput);
        View careTakenNameText = view.findViewById(R.id.careTakenNameText);
        TextInputEditText careTakenNameTextInput = view.findViewById(R.id.careTakenNameTextInput);
        RadioButton careTakenMeButton = view.findViewById(R.id.careTakenMe);
        RadioButton careTakenThirdPartyButton = view.findViewById(R.id.careTakenThirdParty);

        BookingCareTakenInfo careTakenInfo = null;
        if (getBookingController().getBooking() != null) {
            careTakenInfo = getBookingController().getBooking().getCareTakenInfo();
        } else  if (getBookingController().getBookingRequest() != null) {
            careTakenInfo = getBookingController().getBookingRequest().getCareTakenInfo();
        }

        // Stored info is the only sign of a third-party choice, so its presence alone decides
        // which option starts checked.
        if (careTakenInfo != null) {
            careTakenThirdPartyButton.setChecked(true);
            careTakenDisclaimer.setVisibility(View.VISIBLE);
            careTakenPersonalCodeText.setVisibility(View.VISIBLE);
            careTakenPersonalCodeTextInput.setText(careTakenInfo.getPersonalCode());
            careTakenNameText.setVisibility(View.VISIBLE);
            careTakenNameTextInput.setText(careTakenInfo.getName());
        } else {
            careTakenMeButton.setChecked(true);
        }

        // This click only shows the third-party fields; nothing is stored until Next is pressed.
        careTakenThirdPartyButton.setOnClickListener(v -> {
            if (careTakenThirdPartyButton.isChecked()) {
                careTakenDisclaimer.setVisibility(View.VISIBLE);
                careTakenPersonalCodeText.setVisibility(View.VISIBLE);
                careTakenNameText.setVisibility(View.VISIBLE);
            }
        });

        // Choosing "me" hides the fields and clears the stored info immediately, but the typed
        // text in the inputs is left as it was.
        careTakenMeButton.setOnClickListener(v -> {
            if (careTakenMeButton.isChecked()) {
                careTakenDisclaimer.setVisibility(View.GONE);
                careTakenPersonalCodeText.setVisibility(View.GONE);
                careTakenNameText.setVisibility(View.GONE);
                if (getBookingController().getBookingRequest() != null) {
                    getBookingController().getBookingRequest().setCareTakenInfo(null);
                } else {
                    getBookingController().getBooking().setCareTakenInfo(null);
                }
            }
        });

        view.findViewById(R.id.nextButton).setOnClickListener(v -> {
            if (!careTakenMeButton.isChecked() && !careTakenThirdPartyButton.isChecked()) {
                displayError(R.string.error_message_selection_mandatory);
                return;
            }
            if (careTakenThirdPartyButton.isChecked()) {
                // Name and personal code are checked only for being empty, so whitespace such as "
                // " passes; either one empty shows the same generic error and stops navigation.
                String careTakenName = null;
                if (careTakenNameTextInput.getText() != null) {
                    careTakenName = careTakenNameTextInput.getText().toString();
                }
                if (careTakenName == null || careTakenName.isEmpty()) {
                    displayError(R.string.fix_errors_first);
                    return;
                }
                String careTakenPersonalCode = null;
                if (careTakenPersonalCodeTextInput.getText() != null) {
                    careTakenPersonalCode = careTakenPersonalCodeTextInput.getText().toString();
                }
                if (careTakenPersonalCode == null || careTakenPersonalCode.isEmpty()) {
                    displayError(R.string.fix_errors_first);
                    return;
                }
                // A new entry replaces any earlier care-taken info rather than editing it.
                BookingCareTakenInfo careTakenEntry = new BookingCareTakenInfo();
                careTakenEntry.setName(careTakenName);
                careTakenEntry.setPersonalCode(careTakenPersonalCode);
                if (getBookingController().getBookingRequest() != null) {
                    getBookingController().getBookingRequest().setCareTakenInfo(careTakenEntry);
                } else {
                    getBookingController().getBooking().setCareTakenInfo(careTakenEntry);
                }
            }

            // The next step depends on the holder: an instant request goes to consents, a held
            // booking to the problem-comment step.
            if (getBookingController().getBookingRequest() != null) {
                Navigation.findNavController(view).navigate(
                        R.id.action_bookingStepSelectCareTakenFragment_to_bookingStepConsentsFragment
                );
            } else {
                Navigation.findNavController(view).navigate(
                        R.id.action_bookingStepSelectCareTakenFragment_to_bookingStepProblemCommentFragment
                );
            }
        });
        return view;
    }

    @Override
    protected int getStepNumber() {
        // The same step number is reported for both the booking and the request path.
        return 4;
    }
}
