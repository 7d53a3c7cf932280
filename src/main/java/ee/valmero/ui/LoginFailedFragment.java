/*
 * Shows a login failure screen whose single button returns to the login screen after clearing the
 * navigation back stack.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import ee.valmero.R;

/**
 * Login failed screen fragment.
 */
public class LoginFailedFragment extends AbstractBaseFragment
{
    /**
     * @return A new instance of fragment LoginFailedFragment.
     */
    public static LoginFailedFragment newInstance()
    {
        return new LoginFailedFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_login_failed, container, false);
        final View loginFailedGoBack = view.findViewById(R.id.loginFailedGoBack);
        loginFailedGoBack.setOnClickListener(goBackView ->
        {
            // Pops up to nav_graph inclusive, which removes every destination in that graph from
            // the back stack before login opens. As a result, Back from login cannot return to
            // this failure screen.
            NavOptions navOptions = new NavOptions.Builder()
                .setPopUpTo(R.id.nav_graph, true)
                .build();
            Navigation.findNavController(goBackView).navigate(
                R.id.action_loginFailedFragment_to_loginFragment, null, navOptions);
        });
        return view;
    }
}
