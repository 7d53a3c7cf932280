/*
 * Shows the Smart-ID control code and polls the auth controller until the login attempt has an
 * outcome. onCreate reads the verification code, session id and personal code from the arguments.
 * Each onResume redraws the texts and restarts a Timer that starts a status request every 2 s,
 * unless one is still active. A 204 reply means keep polling. A 200 reply parses a UserSession,
 * stores it and routes by the user's role and signup state. Any other code, an error or an
 * exception while starting a check cancels the timer and opens the login-failed screen.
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
import ee.valmero.model.SkSmartIdAuth;
import ee.valmero.model.UserSession;
import ee.valmero.utils.DisposeOnCompleteObserver;
import ee.valmero.utils.JsonUtils;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class SmartIdChallengeFragment extends AbstractBaseFragment {
    private static final String TAG = "SmartIdChallengeFragment";

    /**
     * Package-visible keys, so SmartIdLoginFragment can build the bundle for the navigation action
     * that opens this screen.
     */
    static final String ARG_VERIFICATION_CODE = "verificationCode";
    static final String ARG_SESSION_ID = "sessionId";
    static final String ARG_PERSONAL_CODE = "personalCode";

    /**
     * Copied from the arguments in onCreate; they stay null if no arguments were set, and are then
     * sent as null in every status check.
     */
    private String verificationCode;
    private String sessionId;
    private String personalCode;
    /**
     * Set in onCreateView, which runs before onResume, so both the resume code and the polling
     * task can reach the inflated layout.
     */
    private View view;
    /**
     * Holds the latest status request; checkSmartIdAuth starts a new one only after this observer
     * is disposed.
     */
    private DisposableObserver<?> subscription;
    /**
     * Background timer driving the polling. It is replaced on each resume and cancelled on a final
     * outcome or in onDestroy.
     */
    private Timer timer;

    /**
     * Used as both the initial delay and the period, so the first check runs 2 s after resume.
     */
    private static final int AUTH_CHECK_PERIOD_IN_MILLIS = 2000;

    public SmartIdChallengeFragment() {
        // Required empty public constructor
    }

    public static SmartIdChallengeFragment newInstance(String code, String sessionId, String personalCode) {
        SmartIdChallengeFragment fragment = new SmartIdChallengeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VERIFICATION_CODE, code);
        args.putString(ARG_SESSION_ID, sessionId);
        args.putString(ARG_PERSONAL_CODE, personalCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        if(subscription != null && !subscription.isDisposed()){
            subscription.dispose();
        }
        // Cancelling here stops the background task from starting requests or posting navigation
        // after the fragment is gone.
        if(timer != null){
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            verificationCode = getArguments().getString(ARG_VERIFICATION_CODE);
            sessionId = getArguments().getString(ARG_SESSION_ID);
            personalCode = getArguments().getString(ARG_PERSONAL_CODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_smart_id_challenge, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        displayTexts(view);
        // Runs on every resume. Each call cancels the timer of the last resume and starts a new
        // one.
        scheduleStatusCheck(view);
    }

    private void displayTexts(View view){
        TextView guideText = view.findViewById(R.id.smartIdChallengeGuide);
        // The guide string is parsed as HTML so that its markup renders as formatting.
        guideText.setText(Html.fromHtml(getString(R.string.smart_id_guide)));

        TextView controlCode = view.findViewById(R.id.smartIdChallengeText);
        // The verification code is the format argument of the control-code string resource.
        String codeValue =  getString(R.string.smart_id_control_code, verificationCode);
        controlCode.setText(codeValue);
    }

    private void scheduleStatusCheck(final View view){
        // One request object is built per resume and reused by every poll of that timer; mobileApp
        // is always true.
        final SkSmartIdAuth initAuth = new SkSmartIdAuth();
        initAuth.setOriginUrl("portal.example");
        initAuth.setSessionId(sessionId);
        initAuth.setVerificationCode(verificationCode);
        initAuth.setPersonalCode(personalCode);
        initAuth.setMobileApp(Boolean.TRUE);

        // Cancels the timer from an earlier resume so that it stops scheduling checks alongside
        // the new one.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's background thread. Any exception thrown while
                // starting the check stops polling and sends the user, on the main thread, to the
                // login-failed screen.
                try{
                    checkSmartIdAuth(initAuth, view);
                } catch (Exception e){
                    Log.e(TAG, "Auth failed: " + e.getMessage());
                    timer.cancel();
                    NavOptions navOptions = new NavOptions.Builder()
                            .setPopUpTo(R.id.loginFragment, true)
                            .build();
                    view.post(() -> Navigation.findNavController(view)
                            .navigate(R.id.action_smartIdChallengeFragment_to_loginFailedFragment, null, navOptions));
                }
            }
        };
        // Fixed-delay scheduling: the first run comes 2000 ms after resume and later runs about
        // 2000 ms apart. A run that finds a request still active just returns.
        timer.schedule(timerTask, AUTH_CHECK_PERIOD_IN_MILLIS, AUTH_CHECK_PERIOD_IN_MILLIS);
    }

    private void checkSmartIdAuth(final SkSmartIdAuth smartIdData, final View view){
        // Skips this tick while the previous request is active, so slow replies do not stack up
        // parallel requests.
        if(subscription != null && !subscription.isDisposed()){
            return;
        }
        // Every exit from this screen pops up to and including the login fragment, so back
        // navigation returns to neither login nor this challenge.
        NavOptions navOptions = new NavOptions.Builder()
                .setPopUpTo(R.id.loginFragment, true)
                .build();
        subscription = getAuthController()
                .checkSmartIdAuth(smartIdData)
                .subscribeWith(new DisposeOnCompleteObserver<Response<ResponseBody>>() {
                    @Override
                    public void onNext(Response<ResponseBody> authComplete) {
                        if(authComplete.code() == 200){
                            Log.d(TAG,"Auth success");
                            try{
                                // Polling stops as soon as a 200 arrives, before the body is
                                // parsed; the catch below only logs.
                                timer.cancel();
                                UserSession session = null;
                                if(authComplete.body() != null){
                                    // The body stream is deserialised into a UserSession. A
                                    // missing body leaves session null, which routes to the
                                    // login-failed screen below.
                                    session = JsonUtils.getObject(authComplete.body().byteStream(), UserSession.class);
                                }
                                if(session != null) {
                                    Log.d(TAG,String.format("Session smart ID init success. Welcome, %s %s", session.getFirstname(), session.getLastname()));
                                    // The session is stored from both the raw response and the
                                    // parsed object before any navigation.
                                    getAuthController().setFullSessionFromNetwork(getActivity(), authComplete, session);
                                    // If the user's stored language differs from the current
                                    // locale, the app switches to the stored language.
                                    if(!getLocale().equals(session.getUser().getDeviceLanguage())){
                                        updateLocale(getActivity(), session.getUser().getDeviceLanguage());
                                    }
                                    // Business service providers go to the worker invitation
                                    // screen when one is pending, otherwise to the instant request
                                    // list. Other users with completed signup go to the invitation
                                    // or services screen. A null or false signupCompleted sends
                                    // them to profile edit.
                                    if(isUserBusinessServiceProvider(session)){
                                        if(session.getUser().getWorkerInvitation() != null){
                                            Navigation.findNavController(view)
                                                    .navigate(R.id.action_smartIdChallengeFragment_to_workerInvitationFragment, null, navOptions);
                                            return;
                                        }
                                        Navigation.findNavController(view)
                                                .navigate(R.id.action_smartIdChallengeFragment_to_bookingInstantRequestListFragment, null, navOptions);
                                    } else {
                                        if(session.getUser().getSignupCompleted() != null && session.getUser().getSignupCompleted()){
                                            if(session.getUser().getWorkerInvitation() != null){
                                                Navigation.findNavController(view)
                                                        .navigate(R.id.action_smartIdChallengeFragment_to_workerInvitationFragment, null, navOptions);
                                                return;
                                            }
                                            Navigation.findNavController(view)
                                                    .navigate(R.id.action_smartIdChallengeFragment_to_servicesFragment, null, navOptions);
                                        } else {
                                            Navigation.findNavController(view)
                                                    .navigate(R.id.action_smartIdChallengeFragment_to_profileEditFragment, null, navOptions);
                                        }
                                    }
                                } else {
                                    Navigation.findNavController(view)
                                            .navigate(R.id.action_smartIdChallengeFragment_to_loginFailedFragment, null, navOptions);
                                }
                            } catch (Exception e){
                                Log.e(TAG, "Failed parsing session!", e);
                            }
                        } else if(authComplete.code() == 204){
                            // 204 means the user has not confirmed yet; nothing changes and the
                            // next tick polls again.
                            Log.d(TAG,"Auth not complete");
                        } else {
                            // Any other status, for example 401 or 500, ends polling and opens the
                            // login-failed screen.
                            Log.w(TAG,"Auth rejected: " + authComplete.code());
                            timer.cancel();
                            Navigation.findNavController(view)
                                    .navigate(R.id.action_smartIdChallengeFragment_to_loginFailedFragment, null, navOptions);
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG,"Auth rejected", e);
                        // A request error ends polling the same way as a rejected status.
                        timer.cancel();
                        Navigation.findNavController(view)
                                .navigate(R.id.action_smartIdChallengeFragment_to_loginFailedFragment, null, navOptions);
                    }
                });
    }
}
