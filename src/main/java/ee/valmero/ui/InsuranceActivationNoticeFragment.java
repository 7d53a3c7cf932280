/*
 * Shows a notice whose continue button returns the user to the profile screen through a navigation
 * action.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import ee.valmero.R;

public class InsuranceActivationNoticeFragment extends AbstractBaseFragment {

    public static InsuranceActivationNoticeFragment newInstance() {
        return new InsuranceActivationNoticeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_insurance_activation_notice, container, false);
        view.findViewById(R.id.continueButton).setOnClickListener(clickedView -> closeNotice(view));
        return view;
    }

    private void closeNotice(View view) {
        // Popping inclusively up to the profile destination before navigating to it removes the
        // old profile entry and every screen above it, so back from the new profile does not
        // return into the notice.
        NavOptions navOptions = new NavOptions.Builder()
                .setPopUpTo(R.id.profileFragment, true)
                .build();
        Navigation.findNavController(view).navigate(R.id.action_insuranceActivationNoticeFragment_to_profileFragment, null, navOptions);
    }
}
