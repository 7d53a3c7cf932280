/*
 * Sends a decline with a typed reason for one booking, identified by an id passed in the
 * arguments. A tap on the decline button builds a Booking that holds only that id and the reason,
 * and sends it through the booking controller. On success or failure the fragment shows a toast
 * and navigates to the booking list, taking the booking details screen off the back stack. The
 * subscription field keeps requests to one at a time and is disposed in onDestroy.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputEditText;

import ee.valmero.R;
import ee.valmero.model.Booking;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

public class BookingDeclineFragment extends AbstractBaseFragment {

    /**
     * The same key is used both to store the id in newInstance and to read it in onCreate.
     */
    static final String ARG_BOOKING_ID = "bookingId";
    private Long bookingId;
    private DisposableObserver<?> subscription;

    public static BookingDeclineFragment newInstance(Long bookingId) {
        BookingDeclineFragment fragment = new BookingDeclineFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_BOOKING_ID, bookingId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getLong returns 0 when the key is absent, so a missing argument yields id 0
            // rather than null.
            bookingId = getArguments().getLong(ARG_BOOKING_ID);
        }
    }

    @Override
    public void onDestroy() {
        // Disposing a pending decline means its toast and navigation callbacks do not run after
        // the fragment is destroyed.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_booking_decline, container, false);
        bindBackButton(view);
        View declineButton = view.findViewById(R.id.declineButton);
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                TextInputEditText editText = view.findViewById(R.id.declineReasonEditText);
                // The request goes ahead only when disableCustomButton returns true for the
                // button. An empty reason is still sent, because only a null text is rejected.
                if (editText != null && editText.getText() != null && disableCustomButton(declineButton)) {
                    Booking booking = new Booking();
                    booking.setId(bookingId);
                    booking.setDeclineReason(editText.getText().toString());
                    // A second tap while a request is still pending sends nothing.
                    if (subscription == null || subscription.isDisposed()) {
                        subscription = getBookingController()
                                .decline(booking)
                                .subscribeWith(new DisposeOnCompleteObserver<Booking>() {
                                    @Override
                                    public void onNext(Booking booking) {
                                        Toast.makeText(getActivity(), R.string.update_success, Toast.LENGTH_SHORT).show();
                                        // Success and failure both leave this screen, so the user
                                        // is never returned to the form to retry.
                                        navigateToBookingDetails(view);
                                    }

                                    @Override
                                    public void onError(@NonNull Throwable e) {
                                        super.onError(e);
                                        Toast.makeText(getActivity(), R.string.update_failed, Toast.LENGTH_SHORT).show();
                                        navigateToBookingDetails(view);
                                    }
                                });
                    }
                }
            }
        });
        return view;
    }

    private void navigateToBookingDetails(View view) {
        // popUpTo with inclusive set removes bookingDetailsFragment and everything above it before
        // the list opens, so Back skips both the details and the decline screens.
        NavOptions navOptions = new NavOptions.Builder()
                .setPopUpTo(R.id.bookingDetailsFragment, true)
                .build();
        Navigation
                .findNavController(view)
                .navigate(R.id.action_bookingDeclineFragment_to_bookingListFragment, null, navOptions);
    }
}
