/*
 * Collects the free-text comment for the booking, prefilled from the booking's saved comment. Next
 * stores a non-empty comment on the booking, then goes to the address step when a contact address
 * is required and to the consents step otherwise. An empty comment shows a mandatory-field error
 * and stays on this screen.
 */
package ee.valmero.ui.booking.scheduled;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputEditText;

import ee.valmero.R;
import ee.valmero.ui.booking.BaseBookingStepFragment;

public class BookingStepProblemCommentFragment extends BaseBookingStepFragment {
    public BookingStepProblemCommentFragment() {
    }

    public static BookingStepProblemCommentFragment newInstance() {
        return new BookingStepProblemCommentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_booking_step_scheduled_comment, container, false);

        TextInputEditText editText = root.findViewById(R.id.bookingDescriptionEditText);

        // Prefill is skipped when there is no booking or no saved comment, leaving the field
        // empty.
        if (getBookingController().getBooking() != null
                && getBookingController().getBooking().getComment() != null) {
            editText.setText(getBookingController().getBooking().getComment());
        }
        root.findViewById(R.id.nextButton).setOnClickListener(v -> {
            String comment = editText.getText().toString();
            // Only a zero-length string is rejected; text made of spaces counts as a comment.
            if (!comment.isEmpty()) {
                getBookingController().getBooking().setComment(comment);
                if (isContactAddressRequired()) {
                    Navigation.findNavController(root).navigate(R.id.action_bookingStepProblemCommentFragment_to_bookingStepAddressFragment);
                } else {
                    Navigation.findNavController(root).navigate(R.id.action_bookingStepProblemCommentFragment_to_bookingStepConsentsFragment);
                }
            } else {
                displayError(R.string.error_message_text_mandatory);
            }
        });
        return root;
    }

    @Override
    protected int getStepNumber() {
        // Fixed step value 5 reported to the base booking-step class.
        return 5;
    }
}
