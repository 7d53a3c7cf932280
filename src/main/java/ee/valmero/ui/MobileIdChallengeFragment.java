/*
 * Runs the waiting screen of a Mobile ID login: it shows the control code the user must compare on
 * the phone and polls the server until the login is decided. Each onResume cancels any earlier
 * Timer and starts a new one whose task calls checkMobileIdAuth every two seconds; that method
 * keeps at most one status request open at a time, tracked in the subscription field. A 200 reply
 * stops polling, stores the parsed session and routes the user by role and signup state. A 204
 * reply leaves polling running, and any other reply or error stops polling and opens the login
 * failed screen. onDestroy disposes the pending request and cancels the timer.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.SkAuth;
import ee.valmero.model.UserSession;
import ee.valmero.utils.DisposeOnCompleteObserver;
import ee.valmero.utils.JsonUtils;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Mobile id challenge fragment implementation.
 *
 * This screen executes remote mobile Id authentication.
 */
public class MobileIdChallengeFragment extends AbstractBaseFragment {
    private static final String TAG = "MobileIdChallengeFragment";

    /**
     * Used as both the first delay and the period, so checks run about 2000 ms after resume, then
     * at 4000 ms, 6000 ms and so on.
     */
    private static final int AUTH_CHECK_PERIOD_IN_MILLIS = 2000; // How often is checked the authentication progress

    /**
     * MobileIdLoginFragment puts the same literal strings into the bundle it navigates with, so
     * renaming these keys breaks that hand-off.
     */
    static final String ARG_CHALLENGE_CODE = "challengeCode";
    static final String ARG_SESSION_ID = "sessionId";

    private String challengeCode;
    private String sessionId;
    /**
     * Root view kept from onCreateView so onResume can fill the texts and the poll callbacks can
     * find the NavController.
     */
    private View view;

    /* Authentication result subscriber */
    private DisposableObserver<?> subscription;
    /**
     * One timer per resume; each onResume cancels the previous timer before replacing the field,
     * and the last one is cancelled in onDestroy.
     */
    private Timer timer;

    /**
     * Factory method for creating a new instance of the fragment.
     *
     * @param challengeCode mobile id code presented to the user.
     * @param sessionId remote session id needed to check authentication progress.
     * @return new MobileIdChallengeFragment with the given arguments.
     */
    public static MobileIdChallengeFragment newInstance(final String challengeCode, final String sessionId) {
        MobileIdChallengeFragment mobileIdChallengeFragment = new MobileIdChallengeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CHALLENGE_CODE, challengeCode);
        args.putString(ARG_SESSION_ID, sessionId);
        mobileIdChallengeFragment.setArguments(args);
        return mobileIdChallengeFragment;
    }

    /**
     * Initialize challenge code presented to the user and remote session id.
     *
     * @param savedInstanceState saved instance state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and the SkAuth built later carries those nulls.
        if (getArguments() != null) {
            challengeCode = getArguments().getString(ARG_CHALLENGE_CODE);
            sessionId = getArguments().getString(ARG_SESSION_ID);
        }
    }

    /**
     * Create view with fragment layout.
     *
     * @param inflater         layout inflater.
     * @param container        container view to inflater.
     * @param savedInstanceState saved instance state.
     *
     * @return resource layout for fragment.
     */
    @Override
    public View onCreateView(final  LayoutInflater inflater, final  ViewGroup container,
                             final  Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mobile_id_challenge, container, false);
        return view;
    }

    /**
     * Cancel all running authentication status checks.
     */
    @Override
    public void onDestroy() {
        // Disposing drops a status reply still on its way, so no navigation runs after the
        // fragment is gone; cancelling the timer stops further ticks.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        if (timer != null) {
            timer.cancel();
        }

        super.onDestroy();
    }

    /**
     * Display instructions and start checking authentication status
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen refreshes the texts and restarts
        // polling with a fresh timer.
        displayTexts(view);
        scheduleStatusCheck(view);
    }

    private void displayTexts(View view) {
        final TextView textPane = (TextView) view.findViewById(R.id.mobileIdChallengeGuide);
        // The guide string resource is parsed as HTML so its markup shows as formatting.
        textPane.setText(Html.fromHtml(getString(R.string.mobile_id_guide)));

        final TextView pincodeText = (TextView) view.findViewById(R.id.mobileIdChallengeText);
        // The challenge code fills the first placeholder of the format string resource.
        String pincodeTextText = getString(R.string.mobile_id_control_code, challengeCode);
        pincodeText.setText(pincodeTextText);
    }

    private void scheduleStatusCheck(final View view) {
        // One SkAuth is built per scheduling and reused by every tick of this timer.
        SkAuth auth = new SkAuth(this.sessionId, this.challengeCode, "telehealth.example");
        auth.setMobileApp(Boolean.TRUE);

        // The previous resume's timer is cancelled first; otherwise two timers would poll side by
        // side.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer ();
        TimerTask mobileIdAuthChecker = new TimerTask () {
            @Override public void run () {
                try {
                    // Runs on the Timer's background thread; only exceptions thrown while starting
                    // the request land in this catch, errors delivered through the stream reach
                    // onError instead.
                    checkMobileIdAuth(auth, view);
                } catch (Exception ex) {
                    Log.e(TAG, "Auth failed: " + ex.getMessage());
                    timer.cancel();
                    // Clear back stack all up to the login screen.
                    NavOptions navOptions = new NavOptions.Builder()
                            .setPopUpTo(R.id.loginFragment, true)
                            .build();
                    // Navigation must run on the main thread, so it is posted to the view rather
                    // than called from the timer thread.
                    view.post(() -> Navigation.findNavController(view).navigate(R.id.action_mobileIdChallengeFragment_to_loginFailedFragment,
                            null, navOptions));
                }
            }};
        // Here schedule checks and handle response and errors.
        timer.schedule(mobileIdAuthChecker, AUTH_CHECK_PERIOD_IN_MILLIS, AUTH_CHECK_PERIOD_IN_MILLIS);
    }

    private void checkMobileIdAuth(final SkAuth skAuth, final View view) {

        // While the previous request's subscription is not yet disposed this tick sends nothing,
        // so a slow reply never overlaps with a new request.
        if (subscription != null && !subscription.isDisposed()) {
            return;
        }

        // popUpTo loginFragment with inclusive true removes the login screen and everything above
        // it, so Back from the next destination cannot return into the login flow.
        NavOptions navOptions = new NavOptions.Builder()
                .setPopUpTo(R.id.loginFragment, true)
                .build();

        subscription = getAuthController().checkMobileIdAuth(skAuth).subscribeWith( new DisposeOnCompleteObserver<Response<ResponseBody>>() {
            @Override
            public void onNext(final Response<ResponseBody> response) {
                if (response.code() == 200) {
                    Log.d(TAG, "Auth success");
                    try {
                        // Polling stops before parsing, so if parsing throws, the catch below only
                        // logs and the screen stays without further checks.
                        timer.cancel();

                        UserSession userSession = null;
                        if(response.body() != null) {
                            // The body stream is read into a UserSession; an empty body leaves
                            // userSession null, which leads to the login failed screen.
                            userSession = JsonUtils.getObject(response.body().byteStream(), UserSession.class);
                        }

                        if (userSession != null) {
                            Log.d(TAG, String.format("Session mobile ID init success. Welcome, %s %s",
                                    userSession.getFirstname(),
                                    userSession.getLastname()));

                            getAuthController().setFullSessionFromNetwork(getActivity(), response, userSession);

                            // update language
                            if (!getLocale().equals(userSession.getUser().getDeviceLanguage())) {
                                // updateLocale is called only when the user's device language
                                // differs from the current locale.
                                updateLocale(getActivity(), userSession.getUser().getDeviceLanguage());
                            }

                            // Business service providers go to a pending worker invitation if one
                            // exists, otherwise to the instant booking request list.
                            if(isUserBusinessServiceProvider(userSession)) {
                                if (userSession.getUser().getWorkerInvitation() != null) {
                                    Navigation.findNavController(view).navigate(R.id.action_mobileIdChallengeFragment_to_workerInvitationFragment,
                                            null, navOptions);
                                } else {
                                    Navigation.findNavController(view).navigate(R.id.action_mobileIdChallengeFragment_to_bookingInstantRequestListFragment,
                                            null, navOptions);
                                }
                            } else {
                                // Other users with signupCompleted true go to the invitation or
                                // the services list; a null or false flag sends them to profile
                                // editing.
                                if (userSession.getUser().getSignupCompleted() != null &&
                                        userSession.getUser().getSignupCompleted()) {
                                    if (userSession.getUser().getWorkerInvitation() != null) {
                                        Navigation.findNavController(view).navigate(R.id.action_mobileIdChallengeFragment_to_workerInvitationFragment,
                                                null, navOptions);
                                    } else {
                                        Navigation.findNavController(view).navigate(R.id.action_mobileIdChallengeFragment_to_servicesFragment,
                                                null, navOptions);
                                    }

                                } else {
                                    // Signup not completed: first screen to show is the profile edit screen.
                                    Navigation.findNavController(view).navigate(R.id.action_mobileIdChallengeFragment_to_profileEditFragment,
                                            null, navOptions);
                                }
                            }
                        } else {
                            // A 200 reply without a session body is treated as a failed login.
                            Navigation.findNavController(view).navigate(R.id.action_mobileIdChallengeFragment_to_loginFailedFragment,
                                    null, navOptions);
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Failed parsing session!", ex);
                    }
                } else if (response.code() == 204) {
                    // 204 means the user has not yet confirmed on the phone; the timer keeps
                    // running and the next tick asks again.
                    Log.d(TAG, "Auth not complete");
                } else {
                    Log.w(TAG, "Auth rejected");

                    // Any other status, for example 401 or 500, ends polling and shows the failure
                    // screen.
                    timer.cancel();
                    Navigation.findNavController(view).navigate(R.id.action_mobileIdChallengeFragment_to_loginFailedFragment,
                            null, navOptions);
                }
            }

            @Override
            public void onError(final Throwable e) {
                // Stream errors end polling the same way as a rejected status.
                super.onError(e);
                Log.e(TAG, "Auth rejected", e);

                timer.cancel();
                Navigation.findNavController(view).navigate(R.id.action_mobileIdChallengeFragment_to_loginFailedFragment,
                        null, navOptions);
            }
        });
    }
}
