/*
 * Login start screen. Two buttons record a login origin on the application object and open
 * different login flows. A spinner changes the app language, and a label shows the version name. A
 * region spinner appears only while the application's region-select flag is set; seven taps on the
 * world logo set that flag at runtime. Choosing a different region stores it and restarts the app
 * by scheduling MainActivity through AlarmManager and then exiting the process.
 */
package ee.valmero.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.ui.components.LanguageSpinnerFactory;
import ee.valmero.ui.components.RegionSpinnerFactory;
import ee.valmero.utils.AppUtil;

import java.util.concurrent.atomic.AtomicInteger;

@Deprecated
public class RegionSelectionFragment extends AbstractBaseFragment {
    private static final String TAG = RegionSelectionFragment.class.getSimpleName();
    /**
     * Per-instance counter, so the tap count starts again from zero whenever the fragment is
     * recreated.
     */
    private AtomicInteger versionEasterEggCounter = new AtomicInteger(0);

    public static RegionSelectionFragment newInstance() {
        return new RegionSelectionFragment();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_region_selection, container, false);
        showFullScreen();

        view.findViewById(R.id.worldLogo).setOnClickListener(e -> {
            final int versionClick = versionEasterEggCounter.incrementAndGet();

            // Only the seventh tap matches, so later taps do nothing more. Both application flags
            // are set, and the region select is bound again so the spinner appears without leaving
            // the screen.
            if (versionClick == 7) {
                getApplication().getAppRegionSelectEnabled().set(true);
                getApplication().getServicesEasterEggEnabled().set(true);
                bindRegionSelect(view);
            }
        });

        view.findViewById(R.id.selectEstonia).setOnClickListener(v -> {
            getApplication().setLoginOrigin("estonia-portal.example");
            // The origin is stored before navigating: the first button opens the login fragment,
            // and the second opens the email login-or-register flow.
            Navigation.findNavController(view).navigate(R.id.action_regionSelectionFragment_to_loginFragment);
        });

        view.findViewById(R.id.selectFinland).setOnClickListener(v -> {
            getApplication().setLoginOrigin("finland-portal.example");
            Navigation.findNavController(view).navigate(R.id.action_regionSelectionFragment_to_emailLoginOrRegisterFragment);
        });

        bindLanguageSelect(view);
        bindRegionSelect(view);
        bindVersion(view);
        return view;
    }

    private void bindVersion(View view) {
        final String appVersion = AppUtil.getAppVersionName(view.getContext());
        Log.d(TAG, "App version: " + appVersion);
        final TextView versionText = view.findViewById(R.id.versionText);
        // The version_name string is used as a format pattern with the version name as its single
        // argument.
        versionText.setText(String.format(getString(R.string.version_name), appVersion));
    }

    private void bindLanguageSelect(@NonNull final View view) {
        final String selectedLocale = getApplication().appLocale.get();
        LanguageSpinnerFactory.build(view.getContext(), view, selectedLocale, null, l -> {

            // Only a real change updates the locale; navigating to this same destination then
            // rebuilds the screen in the new language.
            if (!getLocale().equals(l)) {
                updateLocale(view.getContext(), l);
                Navigation.findNavController(view).navigate(R.id.action_regionSelectionFragment_self);
            }

        }, false);
    }

    private void bindRegionSelect(@NonNull final View view) {
        // The flag is read at bind time, which is why the tap handler calls this method again
        // after setting it.
        if (getApplication().getAppRegionSelectEnabled().get()) {
            RegionSpinnerFactory.build(view.getContext(), view, getRegion(), r -> {

                if (!getRegion().equals(r)) {
                    setRegion(r);
                    // Stores the new region, then restarts the app 200 ms later through
                    // restartApp.
                    view.postDelayed(this::restartApp, 200L); //force reload all components
                }
            });

            view.findViewById(R.id.regionLabel).setVisibility(View.VISIBLE);
            view.findViewById(R.id.regionSelect).setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "Using LIVE region config.");
            view.findViewById(R.id.regionLabel).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.regionSelect).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Schedules MainActivity to launch 100 ms from now with an RTC alarm, then ends the process
     * with System.exit. If there is no activity or no AlarmManager, the process still exits but
     * nothing is scheduled.
     */
    private void restartApp() {
        final FragmentActivity activity = getActivity();

        if (activity != null) {
            final int resourceId = 123456; //any value

            final Intent intent = new Intent(activity, MainActivity.class);
            // Passed as the PendingIntent request code, together with FLAG_IMMUTABLE.
            final PendingIntent pendingIntent = PendingIntent.getActivity(activity, resourceId, intent, PendingIntent.FLAG_IMMUTABLE);

            final AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

            if (alarmManager != null) {
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
            }
        }

        System.exit(0);
    }

}
