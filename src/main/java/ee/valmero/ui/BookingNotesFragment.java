/*
 * Lets the user edit the notes of one booking and save them to the server. The booking id and
 * current notes come in as fragment arguments, set by newInstance and read in onCreate, and the
 * text field is prefilled from them. Saving builds a BookingNotes holding a Booking with only its
 * id set, plus the entered text, and sends it through the booking controller. On success or
 * failure alike, a toast is shown and the user returns to booking details for the same id.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputEditText;

import ee.valmero.R;
import ee.valmero.model.Booking;
import ee.valmero.model.BookingNotes;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

public class BookingNotesFragment extends AbstractBaseFragment {

    /**
     * Argument keys; ARG_BOOKING_ID is also the key used to pass the id on to the booking details
     * screen.
     */
    static final String ARG_BOOKING_ID = "bookingId";
    static final String ARG_BOOKING_NOTES = "bookingNotes";

    private Long bookingId;
    private String bookingNotes;
    private DisposableObserver<?> subscription;

    public static BookingNotesFragment newInstance(Long bookingId, String bookingNotes) {
        BookingNotesFragment fragment = new BookingNotesFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_BOOKING_ID, bookingId);
        args.putString(ARG_BOOKING_NOTES, bookingNotes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getLong returns 0 when the key is absent, so a missing argument gives id 0
            // rather than null.
            bookingId = getArguments().getLong(ARG_BOOKING_ID);
            bookingNotes = getArguments().getString(ARG_BOOKING_NOTES);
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

        View view = inflater.inflate(R.layout.fragment_booking_notes, container, false);

        bindBackButton(view);

        TextInputEditText notesEditText = view.findViewById(R.id.notesEditText);
        // Null or empty notes leave the field as inflated.
        if (bookingNotes != null && !bookingNotes.isEmpty()) {
            notesEditText.setText(bookingNotes);
        }

        View saveButton = view.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A request is built only when the field's text is non-null and
                // disableCustomButton(v) returns true for the tapped button.
                if (notesEditText.getText() != null && BookingNotesFragment.this.disableCustomButton(v)) {
                    BookingNotes bookingNotes = new BookingNotes();

                    Booking booking = new Booking();
                    booking.setId(bookingId);
                    bookingNotes.setBooking(booking);

                    bookingNotes.setNotes(notesEditText.getText().toString());

                    // A subscription that is still live means a save is already running, so a
                    // second one is not started.
                    if (subscription == null || subscription.isDisposed()) {
                        subscription = getBookingController().sendNotes(bookingNotes)
                                .subscribeWith(new DisposeOnCompleteObserver<BookingNotes>() {
                                    @Override
                                    public void onNext(@NonNull BookingNotes bookingNotes) {
                                        Toast.makeText(getActivity(), R.string.update_success, Toast.LENGTH_SHORT).show();
                                        navigateToBookingDetails(view);
                                    }

                                    @Override
                                    public void onError(@NonNull Throwable e) {
                                        super.onError(e);
                                        Toast.makeText(getActivity(), R.string.update_failed, Toast.LENGTH_SHORT).show();
                                        // A failure also leaves this screen, so the entered text
                                        // is not kept for another attempt.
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
        Bundle arguments = new Bundle();
        arguments.putLong(ARG_BOOKING_ID, bookingId);

        // Popping up to and including the existing bookingDetailsFragment entry removes it and
        // this notes screen from the back stack before a new details screen opens, so pressing
        // back does not return here.
        NavOptions navOptions = new NavOptions.Builder()
                .setPopUpTo(R.id.bookingDetailsFragment, true).build();

        NavController navController = Navigation.findNavController(view);

        // Navigate back to booking details
        navController.navigate(R.id.action_bookingNotesFragment_to_bookingDetailsFragment, arguments, navOptions);
    }
}
