/*
 * Shows a screen saying an update is required. Its button opens this app's store listing, first
 * with the market scheme and, if no activity can handle that, with the store's web page address.
 */
package ee.valmero.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ee.valmero.R;

public class AppUpdateRequiredFragment extends AbstractBaseFragment {
    private static final String TAG = AppUpdateRequiredFragment.class.getSimpleName();

    public static AppUpdateRequiredFragment newInstance() {
        return new AppUpdateRequiredFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_app_update_required, container, false);

        view.findViewById(R.id.updateButton).setOnClickListener(view1 -> {
            showMarketUpdateActivity(this.getContext());
        });

        return view;
    }

    private void showMarketUpdateActivity(Context context) {
        try {
            // Throws ActivityNotFoundException when nothing on the device handles the market
            // scheme, which triggers the web fallback.
            startMarketActivity("market://details?id=", context);
        } catch (ActivityNotFoundException e) {
            startMarketActivity("http://play.google.com/store/apps/details?id=", context);
        }
    }

    private void startMarketActivity(String uri, Context context) {
        // Removes the first ".dev" from the package name, so "a.b.dev" opens the listing for
        // "a.b".
        Uri marketUri = Uri.parse(String.format("%s%s", uri, context.getPackageName().replaceFirst("\\.dev", "")));
        Log.d(TAG, "Attempting to access play store: " + marketUri.toString());

        context.startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
    }
}
