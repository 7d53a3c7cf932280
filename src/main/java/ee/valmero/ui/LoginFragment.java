/*
 * Shows the sign-in screen and picks which sign-in buttons to offer from the chosen country:
 * Estonia gets the Mobile-ID and Smart-ID buttons, any other country or none gets email login and
 * registration. onCreateView wires the buttons, starts one health-status request whose result may
 * show a warning, and binds the language, region and version views before the country spinner.
 * Selection state lives in fields, so a choice survives view re-creation while the fragment
 * instance lives. Tapping the logo seven times unlocks a region selector, and changing the region
 * restarts the process.
 */
package ee.valmero.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.Country;
import ee.valmero.model.SystemHealthStatus;
import ee.valmero.ui.components.CountryDropDownListAdapter;
import ee.valmero.ui.components.LanguageSpinnerFactory;
import ee.valmero.ui.components.RegionSpinnerFactory;
import ee.valmero.utils.AppUtil;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LoginFragment extends AbstractBaseFragment {

    private static final String TAG = "LoginFragment";

    /**
     * Counts logo taps for this fragment instance; only the tap that brings it to exactly 7 takes
     * effect, and later taps change nothing.
     */
    private AtomicInteger versionEasterEggCounter = new AtomicInteger(0);
    private View mobileIdButton;
    private View smartIdButton;
    private View loginButton;
    private View registerButton;
    /**
     * Kept so a live status request is not started twice and can be disposed in onDestroy.
     */
    private DisposableObserver<?> skStatusSubscription;
    private Country selectedCountry = null;
    /**
     * -1 means no country chosen yet; it stays -1 when the list holds no entry named "Estonia".
     */
    private int selectedCountryPosition = -1;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onDestroy() {
        // Disposing stops the status callback from touching this fragment's views after it is
        // destroyed.
        if (skStatusSubscription != null && !skStatusSubscription.isDisposed()) {
            skStatusSubscription.dispose();
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // Each auth button below calls exitFullScreen before navigating, so the next screen does
        // not inherit the full-screen mode set here.
        showFullScreen();
        getApplication().setLoginOrigin("valmero.ee");

        TextView tvAppDesc = view.findViewById(R.id.loginInfo);
        Typeface typeFace = Typeface.createFromAsset(getResources().getAssets(), "fonts/aino-headline.otf");
        tvAppDesc.setTypeface(typeFace);

        view.findViewById(R.id.logo).setOnClickListener(v -> {
            final int clickedTimes = versionEasterEggCounter.incrementAndGet();
            if (clickedTimes == 7) {
                // Both flags are stored on the application, so they outlast this view; rebinding
                // the region select right away makes the spinner appear without re-creating the
                // view.
                getApplication().getAppRegionSelectEnabled().set(Boolean.TRUE);
                getApplication().getServicesEasterEggEnabled().set(Boolean.TRUE);
                bindRegionSelect(view);
            }
        });

        mobileIdButton = view.findViewById(R.id.mobileIdButton);
        mobileIdButton.setOnClickListener(v -> {
            exitFullScreen();
            Navigation.findNavController(view).navigate(R.id.action_loginFragment_to_mobileIdLoginFragment);
        });

        smartIdButton = view.findViewById(R.id.smartIdButton);
        smartIdButton.setOnClickListener(v -> {
            exitFullScreen();
            Navigation.findNavController(view).navigate(R.id.action_loginFragment_to_smartIdLoginFragment);
        });

        // The status request, language spinner, region spinner and version are bound before the country
        // list. The auth buttons are toggled only after all four buttons are assigned, because
        // toggleAuthButtons dereferences every one of them.
        loadSkHealthStatus(view);
        bindLanguageSelect(view);
        bindRegionSelect(view);
        bindVersion(view);

        final List<Country> countries = getUserController().getCountries();

        // The default is only applied on first creation, so a country picked earlier is not reset
        // when the view is rebuilt.
        if (selectedCountry == null) {
            selectDefaultCountry(countries);
        }

        bindCountryDropDown(view, countries);

        loginButton = view.findViewById(R.id.loginButton);
        loginButton.setOnClickListener(v -> {
            exitFullScreen();
            Navigation.findNavController(view).navigate(R.id.action_loginFragment_to_emailLoginFragment);
        });

        registerButton = view.findViewById(R.id.registerButton);
        registerButton.setOnClickListener(v -> {
            exitFullScreen();
            Navigation.findNavController(view).navigate(R.id.action_loginFragment_to_limitedUsageConsentsFragment);
        });

        toggleAuthButtons();

        return view;
    }

    /**
     * Subscribes only when no live subscription exists, so view re-creation does not issue a
     * second request while the first is pending.
     */
    private void loadSkHealthStatus(View view) {
        if (skStatusSubscription == null || skStatusSubscription.isDisposed()) {
            skStatusSubscription = getAuthController()
                    .getSkStatus()
                    .subscribeWith(new DisposeOnCompleteObserver<SystemHealthStatus>() {
                        @Override
                        public void onNext(SystemHealthStatus skStatus) {
                            TextView tvSkStatus = view.findViewById(R.id.skStatus);
                            String failures = "";

                            // The flags are Boolean objects, so null is checked before unboxing;
                            // null counts as false.
                            if (skStatus.getFlag1() != null && skStatus.getFlag1()) {
                                failures = getString(R.string.login_mobile_id_button);
                            }
                            if (skStatus.getFlag2() != null && skStatus.getFlag2()) {
                                // Adds a separator only when a name is already present: both flags
                                // true give "<Mobile-ID label>, <Smart-ID label>", only the second
                                // flag gives just the Smart-ID label.
                                failures += failures.isEmpty() ? "" : ", ";
                                failures += getString(R.string.login_smart_id_button);
                            }

                            if (!failures.isEmpty()) {
                                // The long message also carries the link; LinkMovementMethod below
                                // makes links in the HTML text clickable.
                                if (skStatus.getLink() != null && !skStatus.getLink().isEmpty()) {
                                    tvSkStatus.setText(Html.fromHtml(getString(R.string.login_sk_status_long, failures, skStatus.getLink())));
                                } else {
                                    tvSkStatus.setText(Html.fromHtml(getString(R.string.login_sk_status_short, failures)));
                                }
                                tvSkStatus.setMovementMethod(LinkMovementMethod.getInstance());
                                tvSkStatus.setVisibility(View.VISIBLE);
                            }
                        }

                        // Errors are only logged, so the status view keeps whatever visibility the
                        // layout gave it.
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            Log.e(TAG, "Failed getting SK health status. Ignoring.", e);
                        }
                    });
        }
    }

    private void bindCountryDropDown(final View view, final List<Country> countries) {
        final AppCompatSpinner spinner = view.findViewById(R.id.countries);
        spinner.setAdapter(new CountryDropDownListAdapter(requireContext(),
                getPicasso(),
                R.layout.list_item_country_dropdown_select,
                countries));
        // Restores the stored position, which is -1 when nothing was chosen.
        spinner.setSelection(selectedCountryPosition);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The list captured here must be the one given to the adapter, or the position
                // would point at the wrong country.
                selectedCountry = countries.get(position);
                selectedCountryPosition = position;

                toggleAuthButtons();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // not needed
            }
        });
    }

    /**
     * Needs all four button fields set; the button pairs shown are always exclusive.
     */
    private void toggleAuthButtons() {
        if (isCountryEstonia(selectedCountry)) {
            loginButton.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);

            mobileIdButton.setVisibility(View.VISIBLE);
            smartIdButton.setVisibility(View.VISIBLE);
        } else {
            mobileIdButton.setVisibility(View.GONE);
            smartIdButton.setVisibility(View.GONE);

            loginButton.setVisibility(View.VISIBLE);
            registerButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the first country named "Estonia"; if none matches, both selection fields keep their
     * current values.
     */
    private void selectDefaultCountry(final List<Country> countries) {
        for (int i = 0; i < countries.size(); i++) {
            final Country country = countries.get(i);
            if (isCountryEstonia(country)) {
                selectedCountryPosition = i;
                selectedCountry = country;
                return;
            }
        }
    }

    private boolean isCountryEstonia(final Country country) {
        // Matches the country name exactly, with no case folding, and treats null as not Estonia.
        return country != null && "Estonia".equals(country.getName());
    }

    private void bindVersion(final View view) {
        final String versionName = AppUtil.getAppVersionName(view.getContext());
        Log.d(TAG, "App version: " + versionName);
        ((TextView) view.findViewById(R.id.versionText)).setText(String.format(getString(R.string.version_name), versionName));
    }

    private void bindLanguageSelect(final View view) {
        LanguageSpinnerFactory.build(view.getContext(),
                view,
                getApplication().appLocale.get(),
                null,
                selectedLocale -> {
                    // Comparing first avoids the reload loop a callback with the current locale
                    // would cause; navigating to this same destination rebuilds the screen with
                    // the new locale's resources.
                    if (!getLocale().equals(selectedLocale)) {
                        updateLocale(view.getContext(), selectedLocale);
                        Navigation.findNavController(view).navigate(R.id.action_loginFragment_self);
                    }
                },
                false);
    }

    private void bindRegionSelect(final View view) {
        if (getApplication().getAppRegionSelectEnabled().get()) {
            RegionSpinnerFactory.build(view.getContext(),
                    view,
                    getRegion(),
                    selectedRegion -> {
                        // Picking the current region does nothing; a new region is stored and the
                        // process restart is posted 200 ms later.
                        if (!getRegion().equals(selectedRegion)) {
                            setRegion(selectedRegion);
                            view.postDelayed(this::restartApp, 200);
                        }
                    });

            view.findViewById(R.id.regionLabel).setVisibility(View.VISIBLE);
            view.findViewById(R.id.regionSelect).setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "Using LIVE region config.");
            // INVISIBLE rather than GONE keeps the selector's space in the layout.
            view.findViewById(R.id.regionLabel).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.regionSelect).setVisibility(View.INVISIBLE);
        }
    }

    private void restartApp() {
        final FragmentActivity fragmentActivity = getActivity();

        if (fragmentActivity != null) {
            // FLAG_IMMUTABLE keeps the launch intent from being altered by the alarm sender.
            final PendingIntent mPendingIntent = PendingIntent.getActivity(
                    fragmentActivity,
                    123456,
                    new Intent(fragmentActivity, MainActivity.class),
                    PendingIntent.FLAG_IMMUTABLE);

            final AlarmManager alarmManager = (AlarmManager) fragmentActivity.getSystemService(Context.ALARM_SERVICE);

            if (alarmManager != null) {
                // Schedules MainActivity to launch 100 ms from now, so the app comes back after
                // the exit below.
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            }
        }
        // Runs even when the activity is null, in which case the process ends without a scheduled
        // relaunch.
        System.exit(0);
    }
}
