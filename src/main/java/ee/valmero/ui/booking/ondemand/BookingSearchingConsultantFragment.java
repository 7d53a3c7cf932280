package ee.valmero.ui.booking.ondemand;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.BookingInstantRequest;
import ee.valmero.ui.AbstractBaseFragment;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

/**
 * Shown after a paid instant (on-demand) request while the server looks for a consultant. The
 * request is named by the "bookingInstantRequestId" argument; cancelling it returns to the
 * services list.
 */
public class BookingSearchingConsultantFragment extends AbstractBaseFragment {
    public static final String TAG = BookingSearchingConsultantFragment.class.getSimpleName();

    static final String ARG_BOOKING_INSTANT_REQUEST_ID = "bookingInstantRequestId";

    private Long bookingInstantRequestId;
    private DisposableObserver<?> subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bookingInstantRequestId = getArguments().getLong(ARG_BOOKING_INSTANT_REQUEST_ID);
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
        View view = inflater.inflate(R.layout.fragment_booking_searching_consultant, container, false);

        view.findViewById(R.id.cancelButton).setOnClickListener(v -> {
            BookingInstantRequest request = new BookingInstantRequest();
            request.setId(bookingInstantRequestId);
            subscription = getBookingController().cancel(request).subscribeWith(new DisposeOnCompleteObserver<BookingInstantRequest>() {
                @Override
                public void onNext(BookingInstantRequest cancelled) {
                    NavOptions navOptions = new NavOptions.Builder()
                            .setPopUpTo(R.id.servicesFragment, true)
                            .build();
                    Navigation.findNavController(view).navigate(R.id.servicesFragment, null, navOptions);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    displayError(R.string.update_failed);
                }
            });
        });
        return view;
    }
}
