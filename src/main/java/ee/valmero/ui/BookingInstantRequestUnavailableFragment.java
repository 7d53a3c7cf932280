/*
 * Shows the screen telling the user that an instant booking request is no longer available, with a
 * back button that leads to the instant request list.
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

public class BookingInstantRequestUnavailableFragment extends AbstractBaseFragment {

    public static BookingInstantRequestUnavailableFragment newInstance() {
        return new BookingInstantRequestUnavailableFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_booking_instant_request_unavailable, container, false);

        // The NavController is looked up from this fragment's root view on click. The fixed action
        // id sends the user to the request list rather than to whatever screen came before.
        view.findViewById(R.id.backButton).setOnClickListener(v -> {
            NavController controller = Navigation.findNavController(Objects.requireNonNull(view));
            // Navigate to instant request list
            controller.navigate(R.id.action_bookingInstantRequestUnavailableFragment_to_bookingInstantRequestListFragment);
        });

        return view;
    }

}
