/*
 * Logs a user in with email and password and walks them through any extra verification step the
 * server asks for. One click listener serves both the login button and the resend button. It reads
 * the fields, builds a User and calls startEmailAuth. The response status, and for a 403 the exact
 * error body text, decides whether to navigate on, reveal a verification code field or show an
 * error. The listener and callbacks read views stored in fields by onCreateView, which must run
 * before onResume binds the buttons. A 60-second countdown controls when resending is offered, and
 * onDestroy releases both the countdown and the login request.
 */
package ee.valmero.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ee.valmero.R;
import ee.valmero.model.User;
import ee.valmero.model.UserSession;
import ee.valmero.utils.DisposeOnCompleteObserver;
import ee.valmero.utils.JsonUtils;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Login via email/password combination
 */
public class EmailLoginFragment extends AbstractBaseFragment {
    private static final String TAG = "EmailLoginFragment";

    /**
     * view is the inflated root set in onCreateView. emailButton is looked up in onResume and is
     * the button disabled and re-enabled around every request, even when the click came from
     * resendButton.
     */
    private View view,emailButton;
    /**
     * Holds the running auth request. A new request starts only when this is null or disposed, and
     * onDestroy disposes it so no callback runs against a destroyed fragment.
     */
    private DisposableObserver<?> loginSubscription;
    private TextView verificationCodeInfo,totpVerificationCodeInfo, generateNewVerificationCode;
    private TextView wrongVerificationCodeError, expiredTimestampError;
    private TextInputLayout emailEditLayout;
    private TextInputLayout passwordEditLayout;
    private TextInputLayout verificationCodeLayout;
    private TextInputLayout totpVerificationCodeLayout;
    private TextInputEditText verificationCodeText;
    private TextInputEditText totpVerificationCodeText;
    private TextView loginFailedError;
    private TextView forgotPasswordLink;
    private TextView resendButton;
    /**
     * Created each time the server asks for a verification code. Kept in a field so onDestroy can
     * stop it before its callbacks touch views.
     */
    private CountDownTimer cTimer = null;
    public static EmailLoginFragment newInstance() {
        return new EmailLoginFragment();
    }

    @Override
    public void onDestroy() {
        if (loginSubscription != null && !loginSubscription.isDisposed()) {
            loginSubscription.dispose();
        }
        // Stops the countdown so onTick and onFinish no longer change views after destruction.
        cancelTimer();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Found here rather than in onCreateView, so it depends on view already being inflated.
        // Because both buttons share one listener, resending a code repeats the whole login call
        // with the email and password still held in their fields.
        emailButton = view.findViewById(R.id.emailButton);
        emailButton.setOnClickListener(loginUserListener);
        resendButton.setOnClickListener(loginUserListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because the click listener and network callbacks look up child views
        // from it long after this method returns.
        view = inflater.inflate(R.layout.fragment_email_login, container, false);

        verificationCodeInfo  = view.findViewById(R.id.verificationCodeInfo);
        totpVerificationCodeInfo  = view.findViewById(R.id.totpVerificationCodeInfo);
        verificationCodeLayout  = view.findViewById(R.id.verificationCodeLayout);
        totpVerificationCodeLayout  = view.findViewById(R.id.totpVerificationCodeLayout);
        verificationCodeText  = view.findViewById(R.id.verificationCodeText);
        totpVerificationCodeText  = view.findViewById(R.id.totpVerificationCodeText);
        passwordEditLayout = view.findViewById(R.id.passwordEditLayout);
        emailEditLayout = view.findViewById(R.id.emailEditLayout);
        forgotPasswordLink = view.findViewById(R.id.forgotPasswordLink);
        resendButton = view.findViewById(R.id.resendButton);
        generateNewVerificationCode = view.findViewById(R.id.generateNewVerificationCode);
        wrongVerificationCodeError = view.findViewById(R.id.wrongVerificationCodeError);
        expiredTimestampError = view.findViewById(R.id.expiredTimestampError);
        loginFailedError = view.findViewById(R.id.loginFailedError);

        // The asset path must exist in the app's assets. The font is applied only to the guide
        // text below.
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(),"fonts/aino-headline.otf");

        TextView emailGuideText = view.findViewById(R.id.emailGuideText);
        emailGuideText.setTypeface(typeface);

        // Navigate to forgot password fragment.
        view.findViewById(R.id.forgotPasswordLink).setOnClickListener(v -> {
            // Only the forgot password link navigates from here. Every other navigation happens in
            // the auth callback.
            Navigation.findNavController(view).navigate(R.id.action_emailLoginFragment_to_forgotPasswordFragment);
        });

        return view;
    }

    // Login button listener
    private final View.OnClickListener loginUserListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A fresh User is built on every click, so it carries only the codes read again from
            // the currently visible code fields.
            User User = new User();
            hideSoftKeyboard();
            // Prevent button from multiple hits
            if (!disableCustomButton(emailButton)) {
                // A false result ends the click with nothing sent.
                return;
            }

            String email = ((EditText) view.findViewById(R.id.emailText)).getText().toString();
            if (email == null || email.isEmpty()) {
                // An empty email re-enables the button so the user can correct the field and
                // retry. The password check below does the same.
                enableCustomButton(emailButton);
                return;
            }

            String password = ((EditText) view.findViewById(R.id.passwordText)).getText().toString();
            if (password == null || password.isEmpty()) {
                enableCustomButton(emailButton);
                return;
            }

            // The code layouts become visible only after a 403 reply below asks for a code. On the
            // first attempt neither is read.
            if (verificationCodeLayout.getVisibility() == View.VISIBLE) {
                String verificationCode = ((EditText) view.findViewById(R.id.verificationCodeText)).getText().toString();
                if (verificationCode == null && verificationCode.isEmpty()) {
                    return;
                }
                // The button is re-enabled right after the code is read, before the request is
                // sent. The wrong-code branches below therefore need no enable call of their own.
                User.setVerificationCode(verificationCode);
                enableCustomButton(emailButton);
            }

            if (totpVerificationCodeLayout.getVisibility() == View.VISIBLE) {
                String verificationCode = ((EditText) view.findViewById(R.id.totpVerificationCodeText)).getText().toString();
                if (verificationCode == null || verificationCode.isEmpty()) {
                    enableCustomButton(emailButton);
                    return;
                }
                // parseInt turns "012345" into 12345, so leading zeros are not kept. Text that is
                // not a valid int throws NumberFormatException.
                User.setTotpVerificationCode(Integer.parseInt(verificationCode));
                enableCustomButton(emailButton);
            }
            // Clears any earlier wrong-code message before the new attempt is sent.
            wrongVerificationCodeError.setVisibility(View.GONE);

            User.setUsername(email);
            User.setPassword(password);
            // Both flags are sent as true on every attempt, with or without a verification code.
            User.setUse2faFeature(Boolean.TRUE);
            User.setMobileAuth(Boolean.TRUE);

            // Prepare navigation
            NavOptions navOptions = new NavOptions.Builder()
                    .setPopUpTo(R.id.loginFragment, true)
                    .build();

            // Setup subscription only if needed
            if (loginSubscription == null || loginSubscription.isDisposed()) {
                // If an earlier request is still active, the click ends without sending anything.
                // Whatever the observer receives is then routed by HTTP status.
                loginSubscription = getAuthController().startEmailAuth(User)
                        .subscribeWith(new DisposeOnCompleteObserver<Response<ResponseBody>>() {
                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        // User is authenticated
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            // A 200 reply means the session is ready. The body is parsed into a
                            // UserSession, and a missing body gives null, which leads to the login
                            // failed view.
                            Log.d(TAG, "Auth success");
                            try {
                                UserSession userSession = response.body() != null ?
                                        JsonUtils.getObject(response.body().byteStream(), UserSession.class) : null;

                                if (userSession != null) {
                                    Log.d(TAG, String.format("Session received from email auth. Welcome, %s %s",
                                            userSession.getFirstname(), userSession.getLastname()));
                                    // Set session data
                                    getAuthController().setFullSessionFromNetwork(getActivity(), response, userSession);
                                    // Update device locale
                                    if (!getLocale().equals(userSession.getUser().getDeviceLanguage())) {
                                        // The locale is changed only when the session's device
                                        // language differs from the current locale.
                                        updateLocale(getActivity(), userSession.getUser().getDeviceLanguage());
                                    }
                                    // Navigate service provider to service orders list
                                    if (isUserBusinessServiceProvider(userSession)) {
                                        // If the user has a worker invitation, navigate to worker invitation fragment
                                        if (userSession.getUser().getWorkerInvitation() != null) {
                                            // A pending worker invitation takes precedence over
                                            // the normal landing page for service providers.
                                            // Non-providers get the same check below.
                                            Navigation.findNavController(view).navigate(
                                                    R.id.action_emailLoginFragment_to_workerInvitationFragment, null, navOptions);
                                        } else {
                                            Navigation.findNavController(view).navigate(
                                                    R.id.action_emailLoginFragment_to_bookingInstantRequestListFragment, null, navOptions);
                                        }
                                        // Returning here keeps service providers out of the
                                        // signup-completed check below.
                                        return;
                                    }
                                    // Signed up users go to services, others complete their profile.
                                    if (userSession.getUser().getSignupCompleted() != null && userSession.getUser().getSignupCompleted()) {
                                        // If the user has a worker invitation, navigate to worker invitation fragment
                                        if (userSession.getUser().getWorkerInvitation() != null) {
                                            Navigation.findNavController(view).navigate(
                                                    R.id.action_emailLoginFragment_to_workerInvitationFragment, null, navOptions);
                                        } else {
                                            Navigation.findNavController(view).navigate(
                                                    R.id.action_emailLoginFragment_to_servicesFragment, null, navOptions);
                                        }
                                    } else {
                                        // A null or false signupCompleted sends the user to
                                        // complete their profile.
                                        Navigation.findNavController(view).navigate(
                                                R.id.action_emailLoginFragment_to_profileEditFragment, null, navOptions);
                                    }
                                } else {
                                    // Navigate to login failed view
                                    Navigation.findNavController(view).navigate(
                                            R.id.action_emailLoginFragment_to_loginFailedFragment, null, navOptions);
                                }
                            } catch (Exception e) {
                                // A parsing or navigation failure is only logged. The button stays
                                // disabled and the view stays as it is.
                                Log.e(TAG, "Failed parsing session!", e);
                            }
                        } else if (response.code() == HttpURLConnection.HTTP_NO_CONTENT) {
                            // A 204 reply changes nothing on screen, and the button stays
                            // disabled.
                            Log.d(TAG, "Auth not complete");
                        } else if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                            // For a 403 reply, the error body is a plain code string. It is
                            // compared exactly against the known values to choose the next step.
                            String errorResponse = null;
                            try {
                                errorResponse = response.errorBody() != null ? response.errorBody().string() : "";
                            } catch (IOException e) {
                                // An IOException while reading the error body is rethrown
                                // unchecked.
                                throw new RuntimeException(e);
                            }
                            if ("2FA_VERIFICATION_CODE_REQUIRED".equals(errorResponse)){
                                // The email and password fields are only hidden and keep their
                                // text. Later clicks still read and send them together with the
                                // code.
                                passwordEditLayout.setVisibility(View.GONE);
                                emailEditLayout.setVisibility(View.GONE);
                                forgotPasswordLink.setVisibility(View.GONE);
                                verificationCodeInfo.setVisibility(View.VISIBLE);
                                verificationCodeLayout.setVisibility(View.VISIBLE);
                                generateNewVerificationCode.setVisibility(View.VISIBLE);
                                loginFailedError.setVisibility(View.GONE);

                                // Starts the 60-second wait, after which the resend button
                                // appears.
                                showCountDownTimer();
                                enableCustomButton(emailButton);
                            }else if ("2FA_WRONG_VERIFICATION_CODE".equals(errorResponse)){
                                if (verificationCodeText != null) {
                                    verificationCodeText.setText("");
                                }
                                // The code field is emptied so the user retypes it. The button was
                                // already re-enabled when the code was read.
                                wrongVerificationCodeError.setVisibility(View.VISIBLE);
                                loginFailedError.setVisibility(View.GONE);
                            }else if ("TOTP_VERIFICATION_CODE_REQUIRED".equals(errorResponse)){
                                passwordEditLayout.setVisibility(View.GONE);
                                loginFailedError.setVisibility(View.GONE);
                                emailEditLayout.setVisibility(View.GONE);
                                forgotPasswordLink.setVisibility(View.GONE);
                                totpVerificationCodeInfo.setVisibility(View.VISIBLE);
                                totpVerificationCodeLayout.setVisibility(View.VISIBLE);
                                // No countdown starts for TOTP, because the resend flow is tied to
                                // the emailed-style code path only.
                                enableCustomButton(emailButton);
                            }else if ("TOTP_WRONG_VERIFICATION_CODE".equals(errorResponse)){
                                if (totpVerificationCodeText != null) {
                                    totpVerificationCodeText.setText("");
                                }
                                wrongVerificationCodeError.setVisibility(View.VISIBLE);
                                loginFailedError.setVisibility(View.GONE);
                            }else if ("2FA_TIMESTAMP_EXPIRED".equals(errorResponse)){
                                // The code field stays visible. A new code can be requested
                                // through the resend button once the countdown has finished.
                                expiredTimestampError.setVisibility(View.VISIBLE);
                                loginFailedError.setVisibility(View.GONE);
                            }else {
                                // Any other 403 text, including an empty or missing body, shows
                                // the generic failure and lets the user try again.
                                loginFailedError.setVisibility(View.VISIBLE);
                                enableCustomButton(emailButton);
                            }
                        } else {
                            // Any status other than 200, 204 or 403 leaves this screen for the
                            // login failed view.
                            Log.w(TAG, "Auth rejected");
                            // Navigate to login failed view
                            Navigation.findNavController(view).navigate(
                                    R.id.action_emailLoginFragment_to_loginFailedFragment, null, navOptions);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport or conversion errors also end on the login failed view,
                        // popping back past the login fragment.
                        super.onError(e);
                        Log.e(TAG, "Auth rejected", e);
                        // Navigate to login failed view
                        Navigation.findNavController(view).navigate(
                                R.id.action_emailLoginFragment_to_loginFailedFragment, null, navOptions);
                    }
                });
            }
        }
    };

    /**
     * Runs 60000 ms with a tick every 1000 ms. While it runs, the resend button is hidden and the
     * remaining seconds are shown.
     */
    public void showCountDownTimer() {
        // Countdown before the verification code can be resent
        cTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                generateNewVerificationCode.setVisibility(View.VISIBLE);
                resendButton.setVisibility(View.GONE);
                // Integer division truncates, so 45999 ms left shows as 45. Appending "" turns the
                // long into the string the resource format expects.
                generateNewVerificationCode.setText(getString(R.string.profile_generate_new_verification_code,millisUntilFinished / 1000+""));
            }
            // When timer is finished, show the resend button
            public void onFinish() {
                // From here on, the resend button runs the shared login listener to request a new
                // code.
                resendButton.setVisibility(View.VISIBLE);
                generateNewVerificationCode.setVisibility(View.GONE);
            }
        };

        cTimer.start();
    }
    private void cancelTimer() {
        // The timer exists only after a code was requested, so it may still be null at
        // destruction.
        if(cTimer != null)
            cTimer.cancel();
    }
}
