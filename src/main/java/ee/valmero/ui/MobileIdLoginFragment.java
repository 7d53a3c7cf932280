/*
 * Collects the phone number and personal code for a Mobile ID login and starts the authentication
 * on the server. onCreateView inflates the layout, applies a font from assets and opens the soft
 * keyboard, while onResume attaches the button handler. A click disables the button, checks that
 * both fields are non-empty and, when no start request is pending, calls startMobileIdAuth. The
 * returned challenge code and session id are passed on to MobileIdChallengeFragment, while an
 * error opens the login failed screen. onDestroy disposes any start request still pending.
 */
package ee.valmero.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.SkAuth;
import ee.valmero.model.SkMobileAuth;
import ee.valmero.model.enums.PlatformOrigin;
import ee.valmero.utils.DisposeOnCompleteObserver;
import ee.valmero.utils.UiUtil;

import io.reactivex.rxjava3.observers.DisposableObserver;

/**
 * Mobile id login fragment implementation.
 *
 * This screen is mobile id authentication launchpad.
 * Once user presses the login button, device starts communicating with Mobile ID service.
 */
public class MobileIdLoginFragment extends AbstractBaseFragment {
    private static final String TAG = "MobileIdLoginFragment";

    /**
     * Root view kept from onCreateView because the click handler set in onResume looks up its
     * fields and NavController from it.
     */
    private View view;

    /* Authentication call subscriber */
    private DisposableObserver<?> loginSubscription;

    public static MobileIdLoginFragment newInstance() {
        return new MobileIdLoginFragment();
    }

    @Override
    public View onCreateView(final  LayoutInflater inflater, final  ViewGroup container,
                             final  Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_mobile_id_login, container, false);

        TextView textPane = (TextView) view.findViewById(R.id.mobileIdGuideText);
        // The typeface is loaded from the app's assets on each view creation.
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(),"fonts/aino-headline.otf");
        textPane.setTypeface(tf);

        // Show virtual keyboard
        UiUtil.showSoftKeyboard(requireActivity(), view.findViewById(R.id.mobileIdText));

        return view;
    }

    /**
     * Cancel running authentication requests.
     */
    @Override
    public void onDestroy() {
        // Disposing keeps a pending start request from navigating after the fragment is destroyed.
        if (loginSubscription != null && !loginSubscription.isDisposed()) {
            loginSubscription.dispose();
        }

        super.onDestroy();
    }

    /**
     * Respond to the login button click.
     * Required number field values are validated.
     * New session is created on the authorization server and user waits for authorization on the next screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The listener is set again on every resume, replacing the previous one on the same
        // button.
        final View mobileIdButton = view.findViewById(R.id.mobileIdButton);
        mobileIdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                hideSoftKeyboard();
                // Disable login button to avoid multiple logins
                boolean dis = disableCustomButton(mobileIdButton);
                // A false result from disableCustomButton ends the click with nothing done.
                if(dis) {
                    // Phone number is needed
                    String phoneNr = ((EditText) view.findViewById(R.id.mobileIdText)).getText().toString();
                    // An empty field only re-enables the button; no error is shown to the user.
                    if(phoneNr != null && !phoneNr.isEmpty()) {
                        // Personal id number is needed
                        String personalId = ((EditText) view.findViewById(R.id.mobileIdPersonalCodeText)).getText().toString();
                        if(personalId != null && !personalId.isEmpty()) {
                            // Valid authentication data entered
                            SkMobileAuth skAuth = new SkMobileAuth();
                            skAuth.setPhone(phoneNr);
                            skAuth.setPersonalCode(personalId);
                            // The request also carries the origin string, the current locale and
                            // the ANDROID platform name.
                            skAuth.setOriginUrl("telehealth.example");
                            skAuth.setLanguage(getLocale());
                            skAuth.setPlatform(PlatformOrigin.ANDROID.name());

                            // If a start request is still pending, this click does nothing further
                            // and the button stays disabled until that request's callbacks
                            // re-enable it.
                            if(loginSubscription == null || loginSubscription.isDisposed()) {
                                loginSubscription = getAuthController().startMobileIdAuth(skAuth).subscribeWith(new DisposeOnCompleteObserver<SkAuth>() {
                                    @Override
                                    public void onNext(final SkAuth skAuth) {
                                        Log.d(TAG, "Challenge: " + skAuth.getChallenge());
                                        enableCustomButton(mobileIdButton); // Reactivate
                                        Bundle bundle = new Bundle();
                                        // These keys equal ARG_CHALLENGE_CODE and ARG_SESSION_ID,
                                        // which MobileIdChallengeFragment.onCreate reads.
                                        bundle.putString("challengeCode", skAuth.getChallenge());
                                        bundle.putString("sessionId", skAuth.getSessionId());
                                        Navigation.findNavController(view).navigate(R.id.action_mobileIdLoginFragment_to_mobileIdChallengeFragment, bundle);
                                    }

                                    @Override
                                    public void onError(final Throwable e) {
                                        super.onError(e);
                                        enableCustomButton(mobileIdButton); // Reactivate

                                        e.printStackTrace();
                                        // Display login error screen
                                        Navigation.findNavController(view).navigate(R.id.action_mobileIdLoginFragment_to_loginFailedFragment);
                                    }
                                });
                            }
                        } else {
                            // Reactivate login button
                            enableCustomButton(mobileIdButton);
                        }
                    } else {
                        // Reactivate login button
                        enableCustomButton(mobileIdButton);
                    }
                }
            }
        });
    }


}
