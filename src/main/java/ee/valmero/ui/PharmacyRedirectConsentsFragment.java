/*
 * Shows two consent checkboxes for a booking. Once both are ticked and accept is pressed, it asks
 * the booking controller for an access token and opens the returned redirect URL outside the app.
 * The booking id arrives through the arguments, and the accept handler guards against double
 * submission with the button state and the createRedirectTokenSubscription field. onDestroy
 * disposes a token request still pending.
 */
package ee.valmero.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.Booking;
import ee.valmero.model.BookingAccessToken;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

/**
 * Redirect to pharmacy consents.
 * Here users lands before redirect to pharmacy service and needs to accept consents. 
 */
public class PharmacyRedirectConsentsFragment extends AbstractBaseFragment {
    private static final String TAG = "PharmacyRedirectConsentsFragment";

    static final String ARG_BOOKING_ID = "bookingId";

    /**
     * Read from the arguments in onCreate and sent as the only field of the Booking used to
     * request the token.
     */
    private Long bookingId;

    private DisposableObserver<?> createRedirectTokenSubscription;

    public static PharmacyRedirectConsentsFragment newInstance(Long bookingId) {
        PharmacyRedirectConsentsFragment fragment = new PharmacyRedirectConsentsFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_BOOKING_ID, bookingId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getLong yields 0 when the key is absent, so a missing argument becomes
            // booking id 0.
            this.bookingId = getArguments().getLong(ARG_BOOKING_ID);
        }
    }

    @Override
    public void onDestroy() {
        if (createRedirectTokenSubscription != null && !createRedirectTokenSubscription.isDisposed()) {
            createRedirectTokenSubscription.dispose();
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(final  LayoutInflater inflater, final  ViewGroup container,
                             final  Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_pharmacy_redirect_consents, container, false);

        final CheckBox dataSharingConsentCheckBox = (CheckBox) rootView.findViewById(R.id.dataSharingConsentCheckBox);
        final CheckBox dataProcessingConsentCheckBox = (CheckBox) rootView.findViewById(R.id.dataProcessingConsentCheckBox);

        final View acceptButton = rootView.findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(view -> {
            // Returns early when disableCustomButton reports false, so that tap is ignored.
            if(!disableCustomButton(acceptButton)) {
                return;
            }

            // Both consents are required; otherwise the button is re-enabled, and setError with an
            // empty string marks each unticked box with the error indicator and no text, while
            // null clears an earlier mark on a ticked one.
            if(dataSharingConsentCheckBox.isChecked() && dataProcessingConsentCheckBox.isChecked()) {
                redirectToPharmacy(rootView, acceptButton);
            } else {
                enableCustomButton(acceptButton); // Re-enable button

                // Show errors
                dataSharingConsentCheckBox.setError(dataSharingConsentCheckBox.isChecked() ? null : "");
                dataProcessingConsentCheckBox.setError(dataProcessingConsentCheckBox.isChecked() ? null : "");
             }
        });

        return rootView;
    }

    private void redirectToPharmacy(final View view, final View acceptButton) {
        // A token request still pending blocks a second one; the button stays disabled until that
        // request's callbacks run.
        if (createRedirectTokenSubscription != null && !createRedirectTokenSubscription.isDisposed()) {
            return;
        }

        // Get booking access token to communicate with external service.
        Booking booking = new Booking();
        booking.setId(bookingId);
        createRedirectTokenSubscription = getBookingController()
                .createAccessToken(booking).subscribeWith(new DisposeOnCompleteObserver<BookingAccessToken>() {
                    @Override
                    public void onNext(final BookingAccessToken bookingAccessToken) {
                        enableCustomButton(acceptButton); // Reactivate

                        // Clear back stack
                        Navigation.findNavController(view).popBackStack();

                        // Redirect to external service
                        if(bookingAccessToken.getRedirectUrl() != null) {
                            // The consent screen was popped just before this, so returning from
                            // the browser lands on the previous screen; a null URL leaves the user
                            // there with nothing opened.
                            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bookingAccessToken.getRedirectUrl()));
                            startActivity(webIntent);
                        }
                    }

                    @Override
                    public void onError(final Throwable e) {
                        super.onError(e);
                        enableCustomButton(acceptButton); // Reactivate
                        // Errors are only logged; the re-enabled button lets the user accept
                        // again.
                        Log.d(TAG, "Failed accepting consents or creating token", e);
                    }
                });
    }
}
