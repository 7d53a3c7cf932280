/*
 * Third booking step, where the user picks chat, video, audio or phone contact. When the view is
 * built, one radio button is preselected from the booking request held by the booking controller.
 * The stored communication type is used first, then the older chat-only flag, then video. On Next,
 * the checked option is written back into that same request object, and the user moves to the
 * care-taken step (talk-to-GP flow) or the consents step. The request object is shared across
 * steps, so earlier steps' data stays on it.
 */
package ee.valmero.ui.booking.ondemand;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.enums.BookingCommunicationType;
import ee.valmero.ui.booking.BaseBookingStepFragment;

public class BookingStepCommunicationMethodFragment extends BaseBookingStepFragment {

    // --- SETUP METHODS ---

    public static BookingStepCommunicationMethodFragment newInstance() {
        return new BookingStepCommunicationMethodFragment();
    }


    // --- LIFECYCLE METHODS ---

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_booking_step_communication_method, container, false);

        RadioButton chatButton = rootView.findViewById(R.id.chatCommunicationType);
        RadioButton videoButton = rootView.findViewById(R.id.videoCommunicationType);
        RadioButton phoneButton = rootView.findViewById(R.id.phoneCommunicationType);
        RadioButton audioButton = rootView.findViewById(R.id.audioCommunicationType);

        // STEP - Communication method
        // Options displayed depend on flow
        if (isPharmacistFlow()) {
            // GONE hides the phone option from the pharmacist flow and also removes its space from
            // the layout, which INVISIBLE would keep.
            phoneButton.setVisibility(View.GONE);
        } else {
            phoneButton.setVisibility(View.VISIBLE);
        }

        // Preload previous selection
        if (getBookingController().getBookingRequest().getCommunicationType() != null) {
            // Any enum value not listed falls through the default label shared with VIDEO, so
            // video is checked. A non-null type always ends with exactly one preload call.
            switch (getBookingController().getBookingRequest().getCommunicationType()) {
                case CHAT:
                    chatButton.setChecked(true);
                    break;
                case AUDIO:
                    audioButton.setChecked(true);
                    break;
                case PHONE:
                    phoneButton.setChecked(true);
                    break;
                case VIDEO:
                default:
                    videoButton.setChecked(true);
                    break;
            }
        } else {
            // Preload based on old approach (if not previously already using new approach)
            if (getBookingController().getBookingRequest().getChatOnly() != null) {
                if (getBookingController().getBookingRequest().getChatOnly()) {
                    chatButton.setChecked(true);
                } else {
                    videoButton.setChecked(true);
                }
            } else {
                videoButton.setChecked(true);
            }
        }

        // Next step
        rootView.findViewById(R.id.nextButton).setOnClickListener(view -> {
            // Update booking request
            if (phoneButton.isChecked()) {
                // Buttons are tested in the order phone, chat, audio. Anything else, including no
                // button checked, is stored as VIDEO, so the request always leaves this step with
                // a type set.
                getBookingController().getBookingRequest().setCommunicationType(BookingCommunicationType.PHONE);
            } else if (chatButton.isChecked()) {
                getBookingController().getBookingRequest().setCommunicationType(BookingCommunicationType.CHAT);
            } else if (audioButton.isChecked()) {
                getBookingController().getBookingRequest().setCommunicationType(BookingCommunicationType.AUDIO);
            } else {
                getBookingController().getBookingRequest().setCommunicationType(BookingCommunicationType.VIDEO);
            }

            // Navigation
            if (isTalkToGpFlow()) {
                // Talk to GP flow
                Navigation.findNavController(rootView).navigate(R.id.action_bookingStepCommunicationMethodFragment_to_bookingStepSelectCareTakenFragment);
            } else {
                // Consultation
                Navigation.findNavController(rootView).navigate(R.id.action_bookingStepCommunicationMethodFragment_to_bookingStepConsentsFragment);
            }
        });

        return rootView;
    }


    // --- HELPER METHODS ---

    @Override
    protected int getStepNumber() {
        // Step order within this package: problem description is 1, language is 2, and this step
        // is 3.
        return 3;
    }


}
