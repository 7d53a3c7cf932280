/*
 * Builds the services home screen: a list of service tiles, a symptom-checker card, and a rotating
 * scheduled-booking caption. Until the inherited loadSettingsWithWallet call leads to
 * onSettingsWithWalletLoaded, the first three tiles only show a loading toast. The loaded callback
 * then shows or hides each tile from its settings and the user's authentication level. It labels
 * which business wallet would pay, using getBusinessWallet and setBusinessWalletPaysText, and sets
 * click handlers that navigate or open the unavailable screen. Two single-thread schedulers drive
 * timed UI changes: one is created in onResume, the other when the card is revealed, and onPause
 * shuts both down; every view change they make is posted back to the main thread.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.BusinessClientWallet;
import ee.valmero.model.BusinessOnDemandSettings;
import ee.valmero.model.User;
import ee.valmero.model.Wallet;
import ee.valmero.model.symptom.checker.Interview;
import ee.valmero.ui.animations.RevealAnimationUtils;
import ee.valmero.utils.BusinessUtil;
import ee.valmero.utils.StringUtil;
import ee.valmero.utils.UiUtil;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ServicesFragment extends AbstractOnDemandBaseFragment {

    public static final String TAG = "ServicesFragment";

    private static final boolean IS_XROAD_RENEWAL_AVAILABLE = true;
    /**
     * Used as the service price in the wallet check for the scheduled-booking tile, which has no
     * settings object of its own to take a price from.
     */
    private static final int BUSINESS_WALLET_PRICE_LIMIT_FOR_SCHEDULED_BOOKING = 10;

    /**
     * The same view is read again as service3Cost in onSettingsWithWalletLoaded; the onResume
     * scheduler keeps changing its text every three seconds.
     */
    private TextView scheduledBookingTextSwitcher;
    /**
     * Index of the caption shown next, cycling 0, 1, 2. It is never reset, so after a pause and
     * resume the rotation continues from where it stopped.
     */
    private int textSwitcherCounter = 0;
    private View symptomChecker;
    private TextView greeting;
    private TextView sessionBalanceText;
    private TextView sessionBalanceTextSwitcher;
    /**
     * Remaining session count as text. It stays null until getSessionBalance runs and is empty
     * when the balance is zero. It is the format argument in switchSessionBalanceText, whose click
     * listeners exist only once it is non-blank.
     */
    private String employeeSessionBalance;
    private View symptomCheckerContent;
    private View loadingDots;
    private TextView symptomCheckerButton;
    /**
     * Recreated in each onResume, because onPause shuts it down and a shut-down executor cannot be
     * reused.
     */
    private ScheduledExecutorService textSwitchScheduler;
    /**
     * Created only by runSymptomCheckerReveal, so it stays null when the symptom checker is
     * disabled; onPause checks for that.
     */
    private ScheduledExecutorService symptomCheckerRevealScheduler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        UiUtil.hideSoftKeyboard(requireActivity());
        View view = inflater.inflate(R.layout.fragment_services, container, false);

        scheduledBookingTextSwitcher = view.findViewById(R.id.scheduledBookingTextSwitcher);

        // Disable services navigation before settings load
        View.OnClickListener unavailableServiceListener = v -> Toast.makeText(getActivity(), R.string.toast_loading_settings, Toast.LENGTH_SHORT).show();

        // Placeholders so a tap before settings arrive gives feedback instead of navigating
        // without data. The loaded callback always replaces the service3 listener, but replaces
        // those of service1 and service2 only when their services are enabled; otherwise it hides
        // those tiles.
        view.findViewById(R.id.service1).setOnClickListener(unavailableServiceListener);
        view.findViewById(R.id.service2).setOnClickListener(unavailableServiceListener);
        view.findViewById(R.id.service3).setOnClickListener(unavailableServiceListener);

        // The inflated view is handed on so the loaded callback can find the tile views, because
        // getView() is not yet set while onCreateView is still running.
        loadSettingsWithWallet(view);
        return view;
    }

    /**
     * Swaps the caption with a fade: 800 ms out, text change, 800 ms in. The whole cycle takes 1.6
     * s, which fits inside the 3 s scheduler period, so cycles do not overlap.
     */
    private void switchText(int serviceNameResource) {

        //Fade out animation
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(800);

        fadeOut.setAnimationListener(new Animation.AnimationListener()
        {
            // The text changes only here, once the view is fully transparent, so the swap itself
            // is never seen.
            public void onAnimationEnd(Animation animation) {
                // Change text, fade in animation
                scheduledBookingTextSwitcher.setText(getString(serviceNameResource));
                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setDuration(800);
                scheduledBookingTextSwitcher.startAnimation(fadeIn);
            }
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation) {}
        });

        scheduledBookingTextSwitcher.startAnimation(fadeOut);
    }

    /**
     * Toggles between the two balance views. The view passed as visibleTextView fades out, then
     * comes back with the formatted text. The other view is set GONE when the fade-out starts. The
     * listeners in getSessionBalance pass the views swapped for each direction.
     */
    private void switchSessionBalanceText(int serviceNameResource, TextView visibleTextView, TextView unVisibleTextView) {

        // Fade out animation
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(800);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                unVisibleTextView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Change text, fade in animation
                visibleTextView.setVisibility(View.VISIBLE);
                // Both balance strings take employeeSessionBalance as their argument. That is
                // non-blank here, because these listeners are attached only after it is computed.
                visibleTextView.setText(getString(serviceNameResource, employeeSessionBalance));

                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setDuration(800);
                visibleTextView.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        visibleTextView.startAnimation(fadeOut);
    }

    /**
     * Must run before showSymptomChecker or revealSymptomChecker, because those use the fields
     * assigned here. The card itself is made visible last, after its content is filled in.
     */
    private void bindSymptomChecker(View view) {
        symptomChecker = view.findViewById(R.id.symptomChecker);
        symptomCheckerContent = view.findViewById(R.id.symptomCheckerContent);
        loadingDots = view.findViewById(R.id.loadingDots);
        greeting = view.findViewById(R.id.greeting);
        // getUserFirstName returns "" when the name is missing, so the greeting still formats
        // without a null.
        greeting.setText(getString(R.string.services_symptom_checker_greeting, getUserFirstName()));
        sessionBalanceTextSwitcher = view.findViewById(R.id.sessionsBalanceTextSwitcher);
        sessionBalanceText = view.findViewById(R.id.sessionsBalanceText);
        // Called only after both balance views are looked up, because it writes to them.
        getSessionBalance();
        symptomCheckerButton = view.findViewById(R.id.symptomCheckerButton);
        symptomCheckerButton.setOnClickListener((view1) -> startSymptomChecker(view));
        symptomChecker.setVisibility(View.VISIBLE);
    }

    private String getUserFirstName() {
        if (getUserSession() == null || getUserSession().getUser() == null || getUserSession().getUser().getFirstname() == null) {
            return "";
        }
        return getUserSession().getUser().getFirstname();
    }

    private void getSessionBalance() {
        // The wallet is null when the settings or their wallet are missing; both cases leave the
        // balance views and their listeners untouched.
        Wallet wallet = getBookingController().getSettingsWithWallet() != null ? getBookingController().getSettingsWithWallet().getWallet() : null;

        if (wallet == null) {
            return;
        }

        BusinessClientWallet businessWallet = wallet.getBusinessWallet();

        if (businessWallet == null) {
            return;
        }

        // Null counts become 0. Example: limit 5, used 2 gives "3"; limit 3, used 3 gives 0, which
        // becomes "" and shows nothing; a null limit with 2 used gives "-1", which is not blank
        // and is shown.
        int sessionLimit = businessWallet.getSessionLimit() != null ? businessWallet.getSessionLimit() : 0;
        int sessionsUsed = businessWallet.getSessionsUsed() != null ? businessWallet.getSessionsUsed() : 0;
        int sessionBalance = sessionLimit - sessionsUsed;

        employeeSessionBalance = sessionBalance != 0 ? String.valueOf(sessionBalance) : "";

        if (StringUtil.isNotBlank(employeeSessionBalance)) {
            sessionBalanceText.setText(employeeSessionBalance);
            sessionBalanceText.setVisibility(View.VISIBLE);

            // Each view's listener fades itself out and fades in the other one, so repeated taps
            // alternate between the number-only text and the formatted sentence.
            sessionBalanceText.setOnClickListener(view -> switchSessionBalanceText(R.string.services_session_balance, sessionBalanceTextSwitcher, sessionBalanceText));
            sessionBalanceTextSwitcher.setOnClickListener(view -> switchSessionBalanceText(R.string.services_session_balance_number, sessionBalanceText, sessionBalanceTextSwitcher));
        }
    }

    private void startSymptomChecker(View view) {
        // The interview is stored on the shared symptom-checker controller before navigating, so
        // the destination of this action finds it there rather than in navigation arguments.
        Interview interview = new Interview();
        interview.setSessionId("create");

        getSymptomCheckerController().setInterview(interview);
        Navigation.findNavController(view).navigate(R.id.action_servicesFragment_to_symptomCheckerStep1Fragment);
    }

    @Override
    public void onResume() {
        super.onResume();

        textSwitchScheduler = Executors.newSingleThreadScheduledExecutor();
        // Initial delay 0 and period 3 s, so the first caption change starts at once on each
        // resume.
        textSwitchScheduler.scheduleAtFixedRate(() -> {
            // The counter advances before it is used. Starting from 0, the order is 1
            // (psychologists), 2 (specialists), 0 (GPs), 1, and so on.
            textSwitcherCounter++;
            if (textSwitcherCounter > 2) { // number of texts
                textSwitcherCounter = 0;
            }

            // This runs on the scheduler thread, so the view animations are posted to the main
            // thread.
            final int textIndex = textSwitcherCounter;
            scheduledBookingTextSwitcher.post(() -> {
                switch (textIndex) {
                    case 0:
                        switchText(R.string.services_gps);
                        break;
                    case 1:
                        switchText(R.string.services_psychologists);
                        break;
                    case 2:
                        switchText(R.string.services_specialists);
                        break;
                }
            });
        }, 0, 3, TimeUnit.SECONDS);
    }

    private void runSymptomCheckerReveal() {
        // After 2 s the reveal is posted to the card's handler, because view changes must run on
        // the main thread. If onPause shuts this scheduler down within those 2 s, the reveal does
        // not run and the revealed flag stays false.
        symptomCheckerRevealScheduler = Executors.newSingleThreadScheduledExecutor();
        symptomCheckerRevealScheduler.schedule(() -> {
            Log.d(TAG, "Reveal symptom checker");
            symptomChecker.getHandler().post(() -> {
                revealSymptomChecker();
                // The flag lives on the controller and outlives this fragment instance, so later
                // visits take the showSymptomChecker path without the delay.
                getSymptomCheckerController().setSymptomCheckerRevealed(true);
            });
        }, 2, TimeUnit.SECONDS);
    }

    /**
     * Shows the card's greeting and button straight away, without the loading dots or the reveal
     * animation; used once the card was already revealed earlier.
     */
    private void showSymptomChecker() {
        greeting.setVisibility(View.VISIBLE);
        symptomCheckerButton.setVisibility(View.VISIBLE);
        loadingDots.setVisibility(View.GONE);
    }

    private void revealSymptomChecker() {
        loadingDots.setVisibility(View.GONE);
        // The content is hidden first and then handed to RevealAnimationUtils.revealOnce, which is
        // what shows it again.
        symptomCheckerContent.setVisibility(View.GONE);
        greeting.setVisibility(View.VISIBLE);
        symptomCheckerButton.setVisibility(View.VISIBLE);
        RevealAnimationUtils.revealOnce(symptomCheckerContent);
    }

    @Override
    public void onPause() {
        // shutdownNow also drops any scheduled runs, so no caption change or reveal is posted
        // while the fragment is paused. The null checks cover the reveal scheduler, which may
        // never have been created.
        super.onPause();

        if (textSwitchScheduler != null && !textSwitchScheduler.isShutdown()) {
            textSwitchScheduler.shutdownNow();
        }

        if (symptomCheckerRevealScheduler != null && !symptomCheckerRevealScheduler.isShutdown()) {
            symptomCheckerRevealScheduler.shutdownNow();
        }
    }

    @Override
    protected boolean isBottomNavigationVisible() {
        return true;
    }

    @Override
    public void onSettingsWithWalletLoaded(final View view) {
        // Symptom checker
        BusinessOnDemandSettings symptomCheckerSettings = getBookingController().getServiceSetting("GENERAL_MEDICAL_PRACTICE", "SYMPTOM_CHECK");
        // The separate null check on getEnabled prevents a NullPointerException when the Boolean
        // is unboxed.
        if (symptomCheckerSettings != null
                && symptomCheckerSettings.getEnabled() != null && symptomCheckerSettings.getEnabled()
                && hasRequiredAuthenticationLevel(symptomCheckerSettings, getUserSession().getUser())) {
            bindSymptomChecker(view);

            if (getSymptomCheckerController().isSymptomCheckerRevealed()) {
                showSymptomChecker();
            } else {
                runSymptomCheckerReveal();
            }
        }

        // Services
        Wallet wallet = getBookingController().getSettingsWithWallet() != null ? getBookingController().getSettingsWithWallet().getWallet() : null;

        // Family physician
        BusinessOnDemandSettings familyPhysicianSettings = getBookingController().getServiceSetting("GENERAL_MEDICAL_PRACTICE", "FAMILY_PHYSICIAN");
        View serviceLayout1 = view.findViewById(R.id.service1);
        TextView service1Text = view.findViewById(R.id.service1Text);
        TextView service1Cost = view.findViewById(R.id.service1Cost);
        TextView service1EmployerLabel = view.findViewById(R.id.service1EmployerLabel);
        View service1EmployerTriangle = view.findViewById(R.id.service1EmployerTriangle);
        // Decides the tile from the family-physician setting; its price and availability rules are
        // the same ones used again in the click handler below.
        if (familyPhysicianSettings != null
                && familyPhysicianSettings.getEnabled() != null && familyPhysicianSettings.getEnabled()
                && hasRequiredAuthenticationLevel(familyPhysicianSettings, getUserSession().getUser())) {
            serviceLayout1.setVisibility(View.VISIBLE);
            service1Text.setVisibility(View.VISIBLE);
            service1Cost.setVisibility(View.VISIBLE);
            service1EmployerLabel.setVisibility(View.VISIBLE);
            service1EmployerTriangle.setVisibility(View.VISIBLE);

            // The format takes the price, the currency symbol and the time unit that price covers.
            service1Cost.setText(getString(R.string.time_per_price, familyPhysicianSettings.getPrice(), familyPhysicianSettings.getCurrency().getSymbol(), familyPhysicianSettings.getTimePerPrice()));

            serviceLayout1.setOnClickListener(v -> {
                // Availability is evaluated on each tap, not once when the tile is bound.
                if (BusinessUtil.isServiceAvailable(familyPhysicianSettings)) {
                    Navigation.findNavController(view).navigate(R.id.action_servicesFragment_to_bookingStepProblemDescriptionFragment);
                } else {
                    // Passes the weekday and weekend hours; a null working-days-only flag becomes
                    // false through Boolean.TRUE.equals.
                    navigateToServiceUnavailable(view, familyPhysicianSettings.getStartTimeInHours(), familyPhysicianSettings.getEndTimeInHours(),
                            familyPhysicianSettings.getWeekendStartTimeInHours(), familyPhysicianSettings.getWeekendEndTimeInHours(),
                            Boolean.TRUE.equals(familyPhysicianSettings.getWorkingDaysOnly()));
                }
            });

            // Only the scheduled-booking flag is set. isServiceAllowed therefore checks this
            // wallet through its scheduled-booking branch, not a family-physician-specific one.
            BusinessClientWallet businessWallet = getBusinessWallet(wallet,
                    familyPhysicianSettings.getPrice(), false, false, true, false);

            if (businessWallet != null) {
                setBusinessWalletPaysText(service1EmployerLabel, businessWallet);
                service1EmployerLabel.setVisibility(View.VISIBLE);
                service1EmployerTriangle.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the label's space, so tiles with and without a
                // paying wallet keep the same layout.
                service1EmployerLabel.setVisibility(View.INVISIBLE);
                service1EmployerTriangle.setVisibility(View.INVISIBLE);
            }

        } else {
            serviceLayout1.setVisibility(View.GONE);
            service1Text.setVisibility(View.GONE);
            service1Cost.setVisibility(View.GONE);
            service1EmployerLabel.setVisibility(View.GONE);
            service1EmployerTriangle.setVisibility(View.GONE);
        }

        // Mental check
        BusinessOnDemandSettings mentalCheckSettings = getBookingController().getServiceSetting("GENERAL_MEDICAL_PRACTICE", "MENTAL_CHECK");
        View serviceLayout5 = view.findViewById(R.id.service5);
        TextView service5Text = view.findViewById(R.id.service5Text);
        TextView service5Cost = view.findViewById(R.id.service5Cost);
        TextView service5EmployerLabel = view.findViewById(R.id.service5EmployerLabel);
        View service5EmployerTriangle = view.findViewById(R.id.service5EmployerTriangle);
        if (mentalCheckSettings != null
                && mentalCheckSettings.getEnabled() != null && mentalCheckSettings.getEnabled()
                && hasRequiredAuthenticationLevel(mentalCheckSettings, getUserSession().getUser())) {
            serviceLayout5.setVisibility(View.VISIBLE);
            service5Text.setVisibility(View.VISIBLE);
            // No price text is set for this tile, so the cost view is kept invisible, though it
            // still takes up space.
            service5Cost.setVisibility(View.INVISIBLE);
            service5EmployerLabel.setVisibility(View.VISIBLE);
            service5EmployerTriangle.setVisibility(View.VISIBLE);

            // Unlike the other tiles, this one navigates with no availability check.
            serviceLayout5.setOnClickListener(v -> Navigation.findNavController(view).navigate(R.id.action_servicesFragment_to_pickMentalServiceFragment));

            // Only the mental-check flag is set, so isServiceAllowed checks allowed fields through
            // its MENTAL_CHECK branch.
            BusinessClientWallet businessWallet = getBusinessWallet(wallet, mentalCheckSettings.getPrice(), false, false, false, true);
            if (businessWallet != null) {
                setBusinessWalletPaysText(service5EmployerLabel, businessWallet);
                service5EmployerLabel.setVisibility(View.VISIBLE);
                service5EmployerTriangle.setVisibility(View.VISIBLE);
            } else {
                service5EmployerLabel.setVisibility(View.INVISIBLE);
                service5EmployerTriangle.setVisibility(View.INVISIBLE);
            }

        } else {
            serviceLayout5.setVisibility(View.GONE);
            service5Text.setVisibility(View.GONE);
            service5Cost.setVisibility(View.GONE);
            service5EmployerLabel.setVisibility(View.GONE);
            service5EmployerTriangle.setVisibility(View.GONE);
        }

        // Prescription
        BusinessOnDemandSettings prescriptionSettings = getBookingController().getServiceSetting("GENERAL_MEDICAL_PRACTICE", null);
        View serviceLayout2 = view.findViewById(R.id.service2);
        TextView service2Text = view.findViewById(R.id.service2Text);
        TextView service2Cost = view.findViewById(R.id.service2Cost);
        TextView service2EmployerLabel = view.findViewById(R.id.service2EmployerLabel);
        View service2EmployerTriangle = view.findViewById(R.id.service2EmployerTriangle);
        // This setting is found with a null subcategory, i.e. the category-level entry.
        if (prescriptionSettings != null
                && prescriptionSettings.getEnabled() != null && prescriptionSettings.getEnabled()
                && hasRequiredAuthenticationLevel(prescriptionSettings, getUserSession().getUser())) {
            serviceLayout2.setVisibility(View.VISIBLE);
            service2Text.setVisibility(View.VISIBLE);
            service2Cost.setVisibility(View.VISIBLE);
            service2EmployerLabel.setVisibility(View.VISIBLE);
            service2EmployerTriangle.setVisibility(View.VISIBLE);

            // Uses the price-only format, without the time unit, unlike the family-physician and
            // pharmacist tiles.
            service2Cost.setText(getString(R.string.price, prescriptionSettings.getPrice(), prescriptionSettings.getCurrency().getSymbol()));

            serviceLayout2.setOnClickListener(v -> {
                if (BusinessUtil.isServiceAvailable(prescriptionSettings)) {
                    Navigation.findNavController(view).navigate(R.id.action_servicesFragment_to_bookingStepPrescriptionListFragment);
                } else {
                    navigateToServiceUnavailable(view, prescriptionSettings.getStartTimeInHours(), prescriptionSettings.getEndTimeInHours(),
                            prescriptionSettings.getWeekendStartTimeInHours(), prescriptionSettings.getWeekendEndTimeInHours(),
                            Boolean.TRUE.equals(prescriptionSettings.getWorkingDaysOnly()));
                }
            });

            // Only the prescription flag is set, which selects the prescription branch of
            // isServiceAllowed.
            BusinessClientWallet businessWallet = getBusinessWallet(wallet, prescriptionSettings.getPrice(), true, false, false, false);
            if (businessWallet != null) {
                setBusinessWalletPaysText(service2EmployerLabel, businessWallet);
                service2EmployerLabel.setVisibility(View.VISIBLE);
                service2EmployerTriangle.setVisibility(View.VISIBLE);
            } else {
                service2EmployerLabel.setVisibility(View.INVISIBLE);
                service2EmployerTriangle.setVisibility(View.INVISIBLE);
            }

        } else {
            serviceLayout2.setVisibility(View.GONE);
            service2Text.setVisibility(View.GONE);
            service2Cost.setVisibility(View.GONE);
            service2EmployerLabel.setVisibility(View.GONE);
            service2EmployerTriangle.setVisibility(View.GONE);
        }

        // Scheduled booking, always shown
        View serviceLayout3 = view.findViewById(R.id.service3);
        TextView service3Text = view.findViewById(R.id.service3Text);
        // This is the rotating caption view, so its text is left to the onResume scheduler and
        // only its visibility is set here.
        TextView service3Cost = view.findViewById(R.id.scheduledBookingTextSwitcher);
        TextView service3EmployerLabel = view.findViewById(R.id.service3EmployerLabel);
        View service3EmployerTriangle = view.findViewById(R.id.service3EmployerTriangle);

        serviceLayout3.setVisibility(View.VISIBLE);
        service3Text.setVisibility(View.VISIBLE);
        service3Cost.setVisibility(View.VISIBLE);

        // Filters from an earlier booking are cleared before entering the category step, so it
        // starts without them.
        serviceLayout3.setOnClickListener(v -> {
            getBookingController().resetBookingSelectServiceProvidersFilters();
            Navigation.findNavController(view).navigate(R.id.action_servicesFragment_to_bookingStepSelectCategoryFragment);
        });

        // No setting is read for this tile; the fixed constant is the price, and the
        // scheduled-booking flag selects the allowed-field check.
        BusinessClientWallet businessWallet = getBusinessWallet(wallet, BUSINESS_WALLET_PRICE_LIMIT_FOR_SCHEDULED_BOOKING, false, false, true, false);
        if (businessWallet != null) {
            setBusinessWalletPaysText(service3EmployerLabel, businessWallet);
            service3EmployerLabel.setVisibility(View.VISIBLE);
            service3EmployerTriangle.setVisibility(View.VISIBLE);
        } else {
            service3EmployerLabel.setVisibility(View.INVISIBLE);
            service3EmployerTriangle.setVisibility(View.INVISIBLE);
        }

        // Pharmacist
        BusinessOnDemandSettings pharmacistSettings = getBookingController().getServiceSetting("PHARMACIST", "PHARMACIST");
        View serviceLayout4 = view.findViewById(R.id.service4);
        TextView service4Text = view.findViewById(R.id.service4Text);
        TextView service4Cost = view.findViewById(R.id.service4Cost);
        TextView service4EmployerLabel = view.findViewById(R.id.service4EmployerLabel);
        View service4EmployerTriangle = view.findViewById(R.id.service4EmployerTriangle);
        View service4PartnerLogo = view.findViewById(R.id.service4PartnerLogo);
        if (pharmacistSettings != null
                && pharmacistSettings.getEnabled() != null && pharmacistSettings.getEnabled()
                && hasRequiredAuthenticationLevel(pharmacistSettings, getUserSession().getUser())) {
            serviceLayout4.setVisibility(View.VISIBLE);
            service4Text.setVisibility(View.VISIBLE);
            service4Cost.setVisibility(View.VISIBLE);
            service4EmployerLabel.setVisibility(View.VISIBLE);
            service4EmployerTriangle.setVisibility(View.VISIBLE);

            // The partner logo depends only on an exact match of the user's origin with this
            // value; any other origin, or null, hides it.
            if ("portal.example".equals(getUserSession().getUser().getOrigin())) {
                service4PartnerLogo.setVisibility(View.VISIBLE);
            } else {
                service4PartnerLogo.setVisibility(View.GONE);
            }

            service4Cost.setText(getString(R.string.time_per_price, pharmacistSettings.getPrice(), pharmacistSettings.getCurrency().getSymbol(), pharmacistSettings.getTimePerPrice()));

            // Only the pharmacist flag is set, so allowed fields are checked against PHARMACIST.
            BusinessClientWallet pharmacistBusinessWallet = getBusinessWallet(wallet, pharmacistSettings.getPrice(), false, true, false, false);
            if (pharmacistBusinessWallet != null) {
                setBusinessWalletPaysText(service4EmployerLabel, pharmacistBusinessWallet);
                service4EmployerLabel.setVisibility(View.VISIBLE);
                service4EmployerTriangle.setVisibility(View.VISIBLE);
            } else {
                service4EmployerLabel.setVisibility(View.INVISIBLE);
                service4EmployerTriangle.setVisibility(View.INVISIBLE);
            }

            serviceLayout4.setOnClickListener(v -> {
                if (BusinessUtil.isServiceAvailable(pharmacistSettings)) {
                    Bundle args = new Bundle();
                    // Same destination as the family-physician tile; this argument is what
                    // distinguishes a pharmacist consultation.
                    args.putString("consultationSubcategory", "PHARMACIST");
                    Navigation.findNavController(view).navigate(R.id.action_servicesFragment_to_bookingStepProblemDescriptionFragment, args);
                } else {
                    navigateToServiceUnavailable(view, pharmacistSettings.getStartTimeInHours(), pharmacistSettings.getEndTimeInHours(),
                        pharmacistSettings.getWeekendStartTimeInHours(), pharmacistSettings.getWeekendEndTimeInHours(),
                        Boolean.TRUE.equals(pharmacistSettings.getWorkingDaysOnly()));
                }
            });

        } else {
            serviceLayout4.setVisibility(View.GONE);
            service4Text.setVisibility(View.GONE);
            service4Cost.setVisibility(View.GONE);
            service4EmployerLabel.setVisibility(View.GONE);
            service4EmployerTriangle.setVisibility(View.GONE);
            // The logo is hidden together with the rest of the tile, unlike in the enabled branch,
            // where the origin decides.
            service4PartnerLogo.setVisibility(View.GONE);
        }
    }

    /**
     * The checks run in a fixed order. The "default" marker made by getBusinessWallet gives the
     * employer label. Otherwise, a positive co-pay gives the insurance-cover label, and anything
     * else gives the wallet-name label. Both of those show the wallet's name.
     */
    private void setBusinessWalletPaysText(TextView serviceEmployerLabel, BusinessClientWallet serviceBusinessWallet) {
        if ("default".equals(serviceBusinessWallet.getName())) {
            serviceEmployerLabel.setText(R.string.services_employer_label);
            return;
        }

        if (serviceBusinessWallet.getCoPay() != null && serviceBusinessWallet.getCoPay() > 0) {
            serviceEmployerLabel.setText(getString(R.string.services_insurance_cover_label, serviceBusinessWallet.getName()));
            return;
        }

        serviceEmployerLabel.setText(getString(R.string.services_business_wallet_name_label, serviceBusinessWallet.getName()));
    }

    /**
     * A non-empty personal code is enough for any service. Without one, access depends on the
     * service's lower-authentication flag, where null means false. currentUser must not be null.
     */
    private boolean hasRequiredAuthenticationLevel(BusinessOnDemandSettings serviceSettings, User currentUser) {
        if (currentUser.getPersonalCode() != null && !currentUser.getPersonalCode().isEmpty()) {
            return true;
        }
        return serviceSettings.getLowerAuthenticationSupported() != null && serviceSettings.getLowerAuthenticationSupported();
    }

    /**
     * Order of checks: a zero price, or no wallet, gives null. If the main business wallet can
     * pay, a new wallet named "default" is returned as a marker instead of that wallet. Otherwise
     * alternatives are scanned: the first usable one without a positive co-pay is returned at
     * once; failing that, the lowest positive co-pay wins. Example: co-pays 5, 2, 0 return the
     * third; co-pays 5, 2 return the second.
     */
    private BusinessClientWallet getBusinessWallet(Wallet wallet, Integer servicePrice, boolean isPrescription, boolean isPharmacist, boolean scheduledBooking, boolean isMentalCheck) {
        if (servicePrice == 0) {
            return null;
        }

        if (wallet == null) {
            return null;
        }

        BusinessClientWallet businessWallet = wallet.getBusinessWallet();
        if (businessWallet != null && hasBusinessWalletEnoughCredit(servicePrice, isPrescription, isPharmacist, scheduledBooking, isMentalCheck, businessWallet)) {
            return new BusinessClientWallet("default"); // name default marks the business default wallet
        }

        BusinessClientWallet bestAlternative = null;
        if (wallet.getAlternatives() != null && !wallet.getAlternatives().isEmpty()) {
            for (BusinessClientWallet alternative : wallet.getAlternatives()) {
                if (hasBusinessWalletEnoughCredit(servicePrice, isPrescription, isPharmacist, scheduledBooking, isMentalCheck, alternative)) {
                    if (alternative.getCoPay() != null && alternative.getCoPay() > 0) {
                        // Strict comparison keeps the earlier alternative on a tie.
                        // bestAlternative's co-pay is non-null here, because only alternatives
                        // with a positive co-pay are ever stored.
                        if (bestAlternative == null || bestAlternative.getCoPay() > alternative.getCoPay()) {
                            bestAlternative = alternative;
                        }
                    } else { // Best possible wallet for this service
                        return alternative;
                    }
                }
            }
        }

        return bestAlternative;
    }

    /**
     * A wallet qualifies only if it is valid for the price and its allowed fields cover the
     * service; the second check is skipped when the first fails.
     */
    private boolean hasBusinessWalletEnoughCredit(Integer servicePrice, boolean isPrescription, boolean isPharmacist, boolean scheduledBooking, boolean isMentalCheck, BusinessClientWallet businessWallet) {
        return BusinessUtil.isEmployerWalletValid(businessWallet, servicePrice)
                && isServiceAllowed(businessWallet.getAllowedFields(), isPrescription, isPharmacist, scheduledBooking, isMentalCheck);
    }

    /**
     * Null or empty allowed fields mean no restriction. Otherwise the first set flag decides, in
     * the order mental check, pharmacist, prescription, scheduled booking. Every call in this
     * class sets exactly one flag, so the final false is reached only when none is set.
     */
    private boolean isServiceAllowed(List<String> allowedFields, boolean isPrescription, boolean isPharmacist, boolean scheduledBooking, boolean isMentalCheck) {
        if (allowedFields == null || allowedFields.isEmpty()) {
            return true;
        }

        if (isMentalCheck) {
            return BusinessUtil.isServiceCovered(allowedFields, "MENTAL_CHECK", false, false, true);
        }

        if (isPharmacist) {
            return BusinessUtil.isServiceCovered(allowedFields, "PHARMACIST", false, false, false);
        }

        if (isPrescription) {
            return BusinessUtil.isServiceCovered(allowedFields, null, true, false, false);
        }

        if (scheduledBooking) {
            return BusinessUtil.isServiceCovered(allowedFields, null, false, true, false);
        }

        return false;
    }

    private boolean isGeneralPractitionerType(String serviceFurtherSubcategory, String field) {
        return "GENERAL_PRACTITIONER".equals(serviceFurtherSubcategory) && (
                "GENERAL_PRACTITIONER".equals(field) ||
                "FAMILY_PHYSICIAN".equals(field));
    }

    private boolean isMentalHealthType(String serviceFurtherSubcategory, String field) {
        return "MENTAL_CHECK".equals(serviceFurtherSubcategory) && (
                "CLINICAL_PSYCHOLOGIST".equals(field) ||
                "PSYCHOLOGIST".equals(field));
    }

    /**
     * The weekend hours are added only when positive, so the destination finds those keys missing
     * when they are null or 0. The weekday hours and working-days flag are always added.
     */
    private void navigateToServiceUnavailable(View view, int serviceStart, int serviceEnd, Integer weekendServiceStart, Integer weekendServiceEnd, boolean workingDaysOnly) {
        Bundle args = new Bundle();
        args.putInt("serviceStart", serviceStart);
        args.putInt("serviceEnd", serviceEnd);
        if (weekendServiceStart != null && weekendServiceStart > 0) {
            args.putInt("weekendServiceStart", weekendServiceStart);
        }
        if (weekendServiceEnd != null && weekendServiceEnd > 0) {
            args.putInt("weekendServiceEnd", weekendServiceEnd);
        }
        args.putBoolean("workingDaysOnly", workingDaysOnly);
        Navigation.findNavController(view).navigate(R.id.action_servicesFragment_to_bookingServiceUnavailableFragment, args);
    }
}
