/*
 * Inflates the offline screen and wires its retry button to the start destination. In the same
 * navigation step it removes this screen from the back stack, so the start screen's own connection
 * check decides what is shown next.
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
 * Shown by StartFragment when the device is offline. Retry goes back to the start, which checks
 * the connection again.
 */
public class NoInternetFragment extends AbstractBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_internet, container, false);

        view.findViewById(R.id.noInternetRetryButton).setOnClickListener(v -> {
            // Replaces this screen with the start, so Back does not return here.
            NavOptions options = new NavOptions.Builder()
                    .setPopUpTo(R.id.noInternetFragment, true)
                    .build();
            // The clicked button is passed to findNavController, which finds the controller of the
            // navigation host that contains it.
            Navigation.findNavController(v).navigate(R.id.startFragment, null, options);
        });

        return view;
    }
}
