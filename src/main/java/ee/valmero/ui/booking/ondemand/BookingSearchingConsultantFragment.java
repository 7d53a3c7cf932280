/*
 * Polls the instant request named by the fragment arguments while the screen is resumed, and
 * leaves the screen by one of three paths. Acceptance navigates to the booking list. A final
 * timeout starts a refund call and then goes to the services list. The cancel button sends a
 * cancel call and then goes to the services list. Polling lives in statusSubscription, which
 * onResume starts and onPause stops; the one-shot cancel and refund calls share subscription,
 * which onDestroy disposes if it is still running.
 */
package ee.valmero.ui.booking.ondemand;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import java.util.concurrent.TimeUnit;

import ee.valmero.R;
import ee.valmero.model.BookingInstantRequest;
import ee.valmero.model.enums.BookingInstantRequestStatus;
import ee.valmero.ui.AbstractBaseFragment;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DisposableObserver;

/**
 * Shown after a paid instant (on-demand) request while the server looks for a consultant. The
 * request is named by the "bookingInstantRequestId" argument; cancelling it returns to the
 * services list. While the screen shows, it follows the request's status: once a provider accepts
 * it, the patient goes on to the booking list, where its booking shows. When no provider took it
 * in time, a request the patient let be repeated ("bookingInstantRequestRepeatAllowed") waits on
 * as REPEAT_PENDING; any other ends TIMEOUT, and its payment goes back (refund).
 */
public class BookingSearchingConsultantFragment extends AbstractBaseFragment {
    public static final String TAG = BookingSearchingConsultantFragment.class.getSimpleName();

    static final String ARG_BOOKING_INSTANT_REQUEST_ID = "bookingInstantRequestId";
    static final String ARG_BOOKING_INSTANT_REQUEST_REPEAT_ALLOWED = "bookingInstantRequestRepeatAllowed";
    /**
     * Seconds between status requests; the first request goes out at once.
     */
    private static final long STATUS_POLL_SECONDS = 3;

    private Long bookingInstantRequestId;
    private boolean repeatAllowed;
    /**
     * Holds whichever of the cancel or refund calls started last; a later call replaces the
     * reference to an earlier one.
     */
    private DisposableObserver<?> subscription;
    private DisposableObserver<?> statusSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getLong yields 0 when the key is absent; without any arguments the id stays null.
            bookingInstantRequestId = getArguments().getLong(ARG_BOOKING_INSTANT_REQUEST_ID);
            repeatAllowed = getArguments().getBoolean(ARG_BOOKING_INSTANT_REQUEST_REPEAT_ALLOWED);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BookingInstantRequest request = new BookingInstantRequest();
        request.setId(bookingInstantRequestId);
        // interval(0, ...) fires at once and then every STATUS_POLL_SECONDS, so returning to the
        // screen checks the status without waiting. concatMap starts the next status call only
        // after the previous one completes, so calls never overlap and a slow response delays the
        // following poll.
        statusSubscription = Observable.interval(0, STATUS_POLL_SECONDS, TimeUnit.SECONDS)
                .concatMap(tick -> getBookingController().getStatus(request))
                .subscribeWith(new DisposeOnCompleteObserver<BookingInstantRequest>() {
                    @Override
                    public void onNext(BookingInstantRequest followed) {
                        // Any other status leaves polling running, including TIMEOUT while
                        // repeating is allowed.
                        if (followed.getStatus() == BookingInstantRequestStatus.ACCEPTED) {
                            // Stopping the poll before navigating keeps a later tick from reaching
                            // this branch again.
                            dispose();
                            // Keeps servicesFragment on the back stack and removes everything
                            // above it, this screen included, so back from the booking list
                            // returns to services.
                            NavOptions navOptions = new NavOptions.Builder()
                                    .setPopUpTo(R.id.servicesFragment, false)
                                    .build();
                            Navigation.findNavController(requireView()).navigate(R.id.bookingListFragment, null, navOptions);
                        } else if (followed.getStatus() == BookingInstantRequestStatus.TIMEOUT && !repeatAllowed) {
                            // Disposing first makes the refund call start only once, even though
                            // later polls would still report TIMEOUT.
                            dispose();
                            refund(followed);
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        // onResume builds a new stream each time, so this one must be stopped here or two would
        // run after the next resume.
        statusSubscription.dispose();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops a cancel or refund call still running when the fragment goes away, so its onNext
        // is not delivered afterwards.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_searching_consultant, container, false);

        // Each tap starts a new cancel call and stores it in subscription; polling keeps running
        // meanwhile.
        view.findViewById(R.id.cancelButton).setOnClickListener(v -> {
            BookingInstantRequest request = new BookingInstantRequest();
            request.setId(bookingInstantRequestId);
            subscription = getBookingController().cancel(request).subscribeWith(new DisposeOnCompleteObserver<BookingInstantRequest>() {
                @Override
                public void onNext(BookingInstantRequest cancelled) {
                    toServices();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // On failure the screen stays and polling continues, so the patient can tap
                    // cancel again.
                    displayError(R.string.update_failed);
                }
            });
        });
        return view;
    }

    private void refund(BookingInstantRequest request) {
        // Polling is already stopped here, so a failed refund leaves the screen idle until it is
        // resumed again.
        subscription = getBookingController().refund(request).subscribeWith(new DisposeOnCompleteObserver<BookingInstantRequest>() {
            @Override
            public void onNext(BookingInstantRequest refunded) {
                // The wallet's balance changed: the cached one must be loaded again.
                getBookingController().clearSettingsWithWallet();
                toServices();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                displayError(R.string.update_failed);
            }
        });
    }

    private void toServices() {
        // Popping servicesFragment inclusively and then navigating to it leaves a fresh services
        // screen with nothing above it on the back stack.
        NavOptions navOptions = new NavOptions.Builder()
                .setPopUpTo(R.id.servicesFragment, true)
                .build();
        Navigation.findNavController(requireView()).navigate(R.id.servicesFragment, null, navOptions);
    }
}
