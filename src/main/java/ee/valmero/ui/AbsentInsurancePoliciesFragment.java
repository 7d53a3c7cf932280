/*
 * Shows a screen whose OK and close buttons both lead to the services screen through the
 * navigation graph. onCreateView inflates the layout, and bindComponents then attaches the same
 * navigation listener to each button, so the two buttons behave identically.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import ee.valmero.R;

public class AbsentInsurancePoliciesFragment extends AbstractBaseFragment {

	public static final String TAG = "AbsentInsurancePoliciesFragment";

	public static AbsentInsurancePoliciesFragment newInstance() {
		return new AbsentInsurancePoliciesFragment();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false for attachToParent lets the fragment manager attach the returned view to
		// container itself.
		View view = inflater.inflate(R.layout.fragment_absent_insurance_policies, container, false);
		bindComponents(view);
		return view;
	}

	private void bindComponents(final View view) {
		bindOkButton(view);
		bindCloseButton(view);
	}

	private void bindOkButton(final View view) {
		navigateToServices(view, R.id.okButton);
	}

	private void bindCloseButton(final View view) {
		navigateToServices(view, R.id.closeButton);
	}

	/**
	 * Popping up to servicesFragment inclusively keeps one services entry on the back stack
	 * instead of stacking a new copy on each visit, so Back does not return here.
	 */
	private void navigateToServices(final View view, int buttonResourceId) {
		final NavOptions navOptions = new NavOptions.Builder()
				.setPopUpTo(R.id.servicesFragment, true)
				.build();

		// The NavController is looked up from the view only when the button is clicked, so the
		// fragment must still be hosted in a navigation graph at that moment.
		view.findViewById(buttonResourceId).setOnClickListener(
				k -> Navigation.findNavController(view).navigate(
						R.id.action_absentInsurancePoliciesFragment_to_servicesFragment,
						null,
						navOptions)
		);
	}
}
