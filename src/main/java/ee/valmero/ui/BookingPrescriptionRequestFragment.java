/*
 * Collects a prescription number and dosage instructions for a prescription request and sends them
 * to accept it. The request id comes in as a fragment argument, set by newInstance and read in
 * onCreate. The send button checks that the number is not empty, then builds a PrescriptionRequest
 * from the id and both texts and submits it through the booking controller. Whatever the result, a
 * toast reports it and the user is taken to the booking list.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputEditText;

import ee.valmero.R;
import ee.valmero.model.PrescriptionRequest;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

public class BookingPrescriptionRequestFragment extends AbstractBaseFragment {

    /**
     * Argument key for the id of the prescription request being answered.
     */
    static final String ARG_PRESCRIPTION_REQUEST_ID = "prescriptionRequestId";

    private Long prescriptionRequestId;
    private DisposableObserver<?> subscription;

    public static BookingPrescriptionRequestFragment newInstance(Long prescriptionRequestId) {
        BookingPrescriptionRequestFragment fragment = new BookingPrescriptionRequestFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PRESCRIPTION_REQUEST_ID, prescriptionRequestId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getLong gives 0 when the key is missing, so once arguments exist the id is never
            // null after this point.
            prescriptionRequestId = getArguments().getLong(ARG_PRESCRIPTION_REQUEST_ID);
        }
    }

    @Override
    public void onDestroy() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_booking_prescription_request, container, false);

        bindBackButton(view);

        View sendButton = view.findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are looked up from the captured root view on every click instead of
                // being kept in fields.
                TextInputEditText prescriptionRequestNumberEditText =
                        view.findViewById(R.id.prescriptionRequestNumberEditText);
                TextInputEditText dosageInstructionsEditText =
                        view.findViewById(R.id.dosageInstructionsEditText);

                // Only the prescription number is validated; the dosage instructions may be empty.
                if (prescriptionRequestNumberEditText != null && prescriptionRequestNumberEditText.getText() != null) {
                    // The empty-number check runs before disableCustomButton, so a validation
                    // failure shows a toast and returns without touching the button.
                    if (prescriptionRequestNumberEditText.getText().toString().isEmpty()) {
                        Toast.makeText(getActivity(), R.string.booking_prescription_request_number_required,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (BookingPrescriptionRequestFragment.this.disableCustomButton(v)) {
                        PrescriptionRequest prescriptionRequest = new PrescriptionRequest();
                        prescriptionRequest.setId(prescriptionRequestId);
                        prescriptionRequest.setPrescriptionNumber(prescriptionRequestNumberEditText.getText().toString());
                        prescriptionRequest.setDosageInstructions(dosageInstructionsEditText.getText().toString());

                        // Starts the request only when no earlier subscription is still live.
                        if (subscription == null || subscription.isDisposed()) {
                            subscription = getBookingController().acceptPrescriptionRequest(prescriptionRequest)
                                    .subscribeWith(new DisposeOnCompleteObserver<PrescriptionRequest>() {
                                        @Override
                                        public void onNext(@NonNull PrescriptionRequest prescriptionRequest) {
                                            Toast.makeText(getActivity(), R.string.update_success, Toast.LENGTH_SHORT).show();
                                            // Success and failure both leave this screen for the
                                            // booking list; only the toast text tells them apart.
                                            NavController controller = Navigation.findNavController(view);
                                            // Navigate to bookings
                                            controller.navigate(R.id.action_bookingPrescriptionRequestFragment_to_bookingListFragment);
                                        }

                                        @Override
                                        public void onError(@NonNull Throwable e) {
                                            super.onError(e);
                                            Toast.makeText(getActivity(), R.string.update_failed, Toast.LENGTH_SHORT).show();
                                            NavController controller = Navigation.findNavController(view);
                                            // Navigate to bookings
                                            controller.navigate(R.id.action_bookingPrescriptionRequestFragment_to_bookingListFragment);
                                        }
                                    });
                        }
                    }
                }
            }
        });

        return view;
    }

}
