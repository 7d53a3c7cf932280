/*
 * Builds the entry screen that offers e-mail login or registration, a language picker, an optional
 * region picker and the app version. The login and register buttons leave full screen and navigate
 * to their screens. A language change reapplies the locale and re-navigates to this same screen,
 * while a region change stores the region and restarts the process. The region picker is shown
 * only while the application's region-select flag is set, and tapping the logo seven times sets
 * that flag and rebinds the picker.
 */
package ee.valmero.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.ui.components.LanguageSpinnerFactory;
import ee.valmero.ui.components.RegionSpinnerFactory;
import ee.valmero.utils.AppUtil;

import java.util.concurrent.atomic.AtomicInteger;

@Deprecated
public class EmailLoginOrRegisterFragment extends AbstractBaseFragment {

    private static final String TAG = "EmailLoginOrRegisterFragment";

    /**
     * Counts logo taps for the lifetime of this fragment instance; the unlock in the logo listener
     * fires only when the count reaches exactly 7, so taps 8 and later do nothing more.
     */
    private AtomicInteger versionEasterEggCounter = new AtomicInteger(0);

    public static EmailLoginOrRegisterFragment newInstance() {
        return new EmailLoginOrRegisterFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_email_login_or_register, container, false);

        TextView loginInfo = view.findViewById(R.id.loginInfo);
        //Set font to the login text field
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "fonts/aino-headline.otf");
        loginInfo.setTypeface(tf);

        view.findViewById(R.id.logo).setOnClickListener(v -> {
            if (versionEasterEggCounter.incrementAndGet() == 7) {
                // Both application-wide flags are set before bindRegionSelect runs, because that
                // method reads the region flag to decide whether to build and show the picker.
                getApplication().getAppRegionSelectEnabled().set(true);
                getApplication().getServicesEasterEggEnabled().set(true);
                bindRegionSelect(view);
            }
        });

        view.findViewById(R.id.loginButton).setOnClickListener(v -> {
            exitFullScreen();
            Navigation.findNavController(view).navigate(R.id.action_emailLoginOrRegisterFragment_to_emailLoginFragment);
        });

        view.findViewById(R.id.registerButton).setOnClickListener(v -> {
            exitFullScreen();
            Navigation.findNavController(view).navigate(R.id.action_emailLoginOrRegisterFragment_to_registerFragment);
        });

        bindLanguageSelect(view);
        bindRegionSelect(view);
        bindVersion(view);

        return view;
    }

    private void bindVersion(View view) {
        String version = AppUtil.getAppVersionName(view.getContext());
        Log.d(TAG, "App version: " + version);

        ((TextView)view.findViewById(R.id.versionText)).setText(
                String.format(getString(R.string.version_name), version));
    }

    private void bindLanguageSelect(final View view) {
        LanguageSpinnerFactory.build(view.getContext(), view,
                getApplication().appLocale.get(), null, language -> {

            // Only a language different from the current locale triggers an update; the
            // self-navigation then rebuilds this screen so its texts load in the new locale.
            if (!getLocale().equals(language)) {
                updateLocale(view.getContext(), language);
                Navigation.findNavController(view).navigate(R.id.action_emailLoginOrRegisterFragment_self);
            }
        }, false);
    }

    private void bindRegionSelect(final View view) {
        if (getApplication().getAppRegionSelectEnabled().get()) {
            RegionSpinnerFactory.build(view.getContext(), view, getRegion(), item -> {
                if (!getRegion().equals(item)) {
                    setRegion(item);
                    // The region is stored first, and the restart follows 200 ms later on the
                    // view's message queue instead of running inside the spinner callback.
                    view.postDelayed(this::restartApp, 200L);
                }
            });
            view.findViewById(R.id.regionLabel).setVisibility(View.VISIBLE);
            view.findViewById(R.id.regionSelect).setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "Using LIVE region config.");
            // INVISIBLE rather than GONE keeps the picker's space in the layout, so revealing it
            // after the logo unlock does not shift the other views.
            view.findViewById(R.id.regionLabel).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.regionSelect).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Schedules MainActivity to open about 100 ms from now through AlarmManager, then ends the
     * whole process with System.exit(0); when the fragment has no activity, no launch is scheduled
     * but the process still exits.
     */
    private void restartApp() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 123456, intent,
                    PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.set(AlarmManager.RTC,
                        System.currentTimeMillis() + 100, pendingIntent);
            }
        }
        System.exit(0);
    }

}
