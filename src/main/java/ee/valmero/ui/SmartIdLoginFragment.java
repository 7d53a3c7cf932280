/*
 * Collects an 11-character personal code and starts a Smart-ID login. The button listener,
 * attached on each resume, rejects a code that is empty or not exactly 11 characters with a toast.
 * Otherwise it sends a mobile auth request through the auth controller. The reply's verification
 * code, session id and personal code are passed as arguments to the challenge screen, while an
 * error opens the login-failed screen. onDestroy disposes the request if it is still active.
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
import android.widget.Toast;

import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.SkMobileAuth;
import ee.valmero.model.SkSmartIdAuth;
import ee.valmero.model.enums.PlatformOrigin;
import ee.valmero.utils.DisposeOnCompleteObserver;
import ee.valmero.utils.UiUtil;

import io.reactivex.rxjava3.observers.DisposableObserver;

public class SmartIdLoginFragment extends AbstractBaseFragment {
    private static final String TAG = "SmartIdLoginFragment";

    private DisposableObserver<?> loginSubscription;
    /**
     * The inflated layout, kept for the resume listener and for navigation from the request
     * callbacks.
     */
    private View view;

    public SmartIdLoginFragment() {

    }
    public static SmartIdLoginFragment newInstance() {
        return new SmartIdLoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_smart_id_login, container, false);
        TextView textView = view.findViewById(R.id.smartIdGuideText);
        textView.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/aino-headline.otf"));
        // Opens the keyboard on the personal code field when the view is created.
        UiUtil.showSoftKeyboard(requireActivity(), view.findViewById(R.id.smartIdText));
        return view;
    }

    @Override
    public void onDestroy() {
        if(loginSubscription != null && !loginSubscription.isDisposed()){
            loginSubscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // setOnClickListener replaces the previous listener, so re-attaching on every resume does
        // not add duplicate handlers.
        final View smartIdButton = view.findViewById(R.id.smartIdButton);

        smartIdButton.setOnClickListener(v -> {
            hideSoftKeyboard();

            // A false result from disableCustomButton ends the click here. Each validation exit
            // below calls enableCustomButton before returning.
            if(!disableCustomButton(smartIdButton)) return;

            String personalCode = ((EditText)view.findViewById(R.id.smartIdText)).getText().toString();

            // An empty field gets the same "too short" message as a code under 11 characters.
            if(personalCode == null || personalCode.isEmpty()){
                Toast.makeText(getActivity(), R.string.smart_id_personal_code_short, Toast.LENGTH_SHORT).show();
                enableCustomButton(smartIdButton);
                return;
            }

            // Only the length is checked, not the characters: 12 characters gives "too long", 10
            // gives "too short", and any 11 characters pass.
            if(personalCode.length() > 11){
                Toast.makeText(getActivity(), R.string.smart_id_personal_code_long, Toast.LENGTH_SHORT).show();
                enableCustomButton(smartIdButton);
                return;
            }
            if(personalCode.length() < 11){
                Toast.makeText(getActivity(), R.string.smart_id_personal_code_short, Toast.LENGTH_SHORT).show();
                enableCustomButton(smartIdButton);
                return;
            }

            SkMobileAuth mobileAuth = new SkMobileAuth();
            mobileAuth.setPersonalCode(personalCode);
            mobileAuth.setOriginUrl("portal.example");
            mobileAuth.setLanguage(getLocale());
            mobileAuth.setPlatform(PlatformOrigin.ANDROID.name());

            // A request still in flight ends the click without re-enabling the button; that
            // request's own callbacks re-enable it.
            if(loginSubscription != null && !loginSubscription.isDisposed()){
                return;
            }

            loginSubscription = getAuthController()
                    .startSmartIdAuth(mobileAuth)
                    .subscribeWith(new DisposeOnCompleteObserver<SkSmartIdAuth>() {
                        @Override
                        public void onNext(SkSmartIdAuth skSmartIdAuth) {
                            Log.d(TAG, "Verification code: " + skSmartIdAuth.getVerificationCode());
                            // The button is re-enabled before navigating, on both the success path
                            // and the error path.
                            enableCustomButton(smartIdButton);
                            Bundle arguments = new Bundle();
                            // These keys match what SmartIdChallengeFragment reads in onCreate.
                            arguments.putString(SmartIdChallengeFragment.ARG_VERIFICATION_CODE, skSmartIdAuth.getVerificationCode());
                            arguments.putString(SmartIdChallengeFragment.ARG_SESSION_ID, skSmartIdAuth.getSessionId());
                            arguments.putString(SmartIdChallengeFragment.ARG_PERSONAL_CODE, skSmartIdAuth.getPersonalCode());
                            Navigation.findNavController(view)
                                    .navigate(R.id.action_smartIdLoginFragment_to_smartIdChallengeFragment, arguments);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            enableCustomButton(smartIdButton);
                            Log.e(TAG,"Smart ID auth failed", e);
                            // Unlike the challenge screen, this navigation sets no pop options, so
                            // the current back stack stays as it is.
                            Navigation.findNavController(view)
                                    .navigate(R.id.action_smartIdLoginFragment_to_loginFailedFragment);
                        }
                    });
        });
    }
}
