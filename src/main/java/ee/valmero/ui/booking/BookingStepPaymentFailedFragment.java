/*
 * Shows the screen reached after a failed bank payment, and its back button returns to the
 * services screen.
 */
package ee.valmero.ui.booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.ui.AbstractBaseFragment;
import ee.valmero.utils.AppUtil;

public class BookingStepPaymentFailedFragment extends AbstractBaseFragment {
    public static final String TAG = BookingStepPaymentFailedFragment.class.getSimpleName();

    public static BookingStepPaymentFailedFragment newInstance() {
        return new BookingStepPaymentFailedFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        // The user's device language is applied before inflating, so the layout's strings use that
        // language.
        AppUtil.updateResources(getContext(), getUserSession().getUser().getDeviceLanguage());
        View view = inflater.inflate(
                R.layout.fragment_booking_step_payment_failed, container, false
        );

        // Popping servicesFragment inclusively removes the existing instance, so navigating to it
        // leaves a single services screen rather than stacking a second one.
        view.findViewById(R.id.backButton).setOnClickListener(v -> {
            // Pops the back stack up to and including servicesFragment
            NavOptions navOptions = new NavOptions.Builder() //
                    .setPopUpTo(R.id.servicesFragment, true) //
                    .build();

            Navigation.findNavController(view).navigate(
                    R.id.action_bookingStepPaymentFailedFragment_to_servicesFragment,
                    null, navOptions);
        });
        return view;
    }
}
