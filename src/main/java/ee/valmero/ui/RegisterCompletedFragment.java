/*
 * Screen shown after registration completes: its login button opens email login and pops the back
 * stack to the login destination, which is kept. The view is stored when inflated, and onResume
 * binds the button listener to it.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import ee.valmero.R;

public class RegisterCompletedFragment extends AbstractBaseFragment {
    private View view;

    public static RegisterCompletedFragment newInstance() {
        return new RegisterCompletedFragment();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_register_completed, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        final View loginButton = view.findViewById(R.id.loginButton);
        loginButton.setOnClickListener(e -> {
            hideSoftKeyboard();
            // The navigation below runs only when disableCustomButton returns true; otherwise the
            // tap does nothing.
            final boolean enabled = disableCustomButton(loginButton);

            if (!enabled) {
                return;
            }

            // Pops everything above loginFragment but keeps it (inclusive false) before pushing
            // the email login screen.
            final NavOptions navOptions = new NavOptions.Builder()
                    .setPopUpTo(R.id.loginFragment, false)
                    .build();
            Navigation.findNavController(view).navigate(R.id.action_registerCompletedFragment_to_emailLoginFragment, null, navOptions);
        });
    }
}
