/*
 * Asks whether the patient has had side effects and, if so, collects a description stored as the
 * side effects text of the shared prescription request; it then moves to the
 * allow-repeated-request step. The stored text doubles as the answer: a non-empty value reopens
 * the step with Yes checked and the text filled in, while null or empty opens it with No. Choosing
 * No clears the stored text at once, whereas Yes only reveals the description views, and text is
 * written only when Next passes its checks.
 */
package ee.valmero.ui.booking.prescription;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputEditText;

import ee.valmero.R;
import ee.valmero.ui.booking.BaseBookingStepFragment;

public class BookingStepSideEffectsFragment extends BaseBookingStepFragment {
    public static BookingStepSideEffectsFragment newInstance() {
        return new BookingStepSideEffectsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_booking_step_prescription_side_effects, container, false);

        final View sideEffectsDescriptionView = view.findViewById(R.id.sideEffectsDescription);
        final View sideEffectsTextView = view.findViewById(R.id.sideEffectsText);
        final TextInputEditText sideEffectsInput = view.findViewById(R.id.sideEffectsTextInput);

        final RadioButton yesButton = view.findViewById(R.id.sideEffectsYes);
        final RadioButton noButton = view.findViewById(R.id.sideEffectsNo);

        // Null or empty stored text falls to the else branch, so one of the two buttons is checked
        // when the view is created.
        if (!(getBookingController().getBookingRequest().getPrescriptionRequest().getSideEffects() == null) && !getBookingController().getBookingRequest().getPrescriptionRequest().getSideEffects().isEmpty()) {
            yesButton.setChecked(true);
            sideEffectsDescriptionView.setVisibility(View.VISIBLE);
            sideEffectsTextView.setVisibility(View.VISIBLE);
            sideEffectsInput.setText(getBookingController().getBookingRequest().getPrescriptionRequest().getSideEffects());
        } else {
            noButton.setChecked(true);
        }

        yesButton.setOnClickListener(l -> {
            // Yes only reveals the description views; any text already in the input is kept and
            // saved only by Next.
            if (yesButton.isChecked()) {
                sideEffectsDescriptionView.setVisibility(View.VISIBLE);
                sideEffectsTextView.setVisibility(View.VISIBLE);
            }
        });

        noButton.setOnClickListener(l -> {
            if (noButton.isChecked()) {
                sideEffectsDescriptionView.setVisibility(View.GONE);
                sideEffectsTextView.setVisibility(View.GONE);
                // Clearing here means a later Next with No checked leaves the request without side
                // effects, even if text was saved on an earlier pass.
                getBookingController().getBookingRequest().getPrescriptionRequest().setSideEffects(null);
            }
        });

        view.findViewById(R.id.nextButton).setOnClickListener(v -> {
            // Neither answer chosen: the step does not proceed.
            if (!yesButton.isChecked() && !noButton.isChecked()) {
                displayError(R.string.error_message_selection_mandatory);
                return;
            }

            if (yesButton.isChecked()) {

                String sideEffectTxt = null;

                // getText on an EditText can return null, so the text is read only when present;
                // null and empty are both treated as missing.
                if (!(sideEffectsInput.getText() == null)) {
                    sideEffectTxt = sideEffectsInput.getText().toString();
                }

                if (sideEffectTxt == null || sideEffectTxt.isEmpty()) {
                    displayError(R.string.error_message_text_mandatory);
                    return;
                }

                // Written only after the text check passes, so an empty description never replaces
                // stored text.
                getBookingController().getBookingRequest().getPrescriptionRequest().setSideEffects(sideEffectTxt);
            }

            // Reached with No checked, or with Yes and a non-empty description saved.
            Navigation.findNavController(view).navigate(R.id.action_bookingStepSideEffectsFragment_to_bookingStepAllowRepeatedRequestFragment);

        });

        return view;

    }

    @Override
    protected int getStepNumber() {
        return 8;
    }
}
