package ee.valmero.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import ee.valmero.R;

/**
 * Join request view for Elisa package customers. After sending the join request,
 * the customer stays on this processing view until the request is handled.
 */
public class ElisaPackageProcessingFragment extends AbstractBaseFragment {

    /**
     * Kept from onCreateView so onResume can find the back button and the nav controller.
     */
    private View view;

    public static ElisaPackageProcessingFragment newInstance() {
        return new ElisaPackageProcessingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_elisa_package_processing, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is rebound on every resume; setOnClickListener replaces the earlier one.
        View backButton = view.findViewById(R.id.backButton);
        backButton.setOnClickListener(backButtonView -> {
            hideSoftKeyboard();

            // Prevent button from multiple hits
            if (!disableCustomButton(backButton)) {
                return;
            }

            // Return to profile
            NavOptions navOptions = new NavOptions.Builder()
                    .setPopUpTo(R.id.profileFragment, true)
                    .build();

            Navigation.findNavController(view).navigate(R.id.action_elisaPackageProcessingFragment_to_profileFragment,
                    null, navOptions);
        });
    }
}
