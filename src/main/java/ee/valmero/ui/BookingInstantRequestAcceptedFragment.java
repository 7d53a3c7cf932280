/*
 * Shows the screen confirming that an instant booking request was accepted, with a single button
 * that takes the user on to the booking list.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import ee.valmero.R;

import java.util.Objects;

public class BookingInstantRequestAcceptedFragment extends AbstractBaseFragment {

    public static BookingInstantRequestAcceptedFragment newInstance() {
        return new BookingInstantRequestAcceptedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_booking_instant_request_accepted, container, false);

        // The listener looks up the NavController from the inflated root when clicked, so it only
        // works once this view sits inside a navigation host. The fixed action id makes the
        // booking list the target.
        view.findViewById(R.id.bookingListRedirectButton).setOnClickListener(v -> {
            NavController controller = Navigation.findNavController(Objects.requireNonNull(view));
            // Navigate to booking list
            controller.navigate(R.id.action_bookingInstantRequestAcceptedFragment_to_bookingListFragment);
        });

        return view;
    }

}
