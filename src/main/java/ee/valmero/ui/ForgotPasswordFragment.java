/*
 * Sends a password-recovery request for the typed e-mail and returns to the login screen on
 * success. The layout is inflated in onCreateView and kept in a field because the button listener
 * is attached in onResume, which replaces it on every resume. A click disables the button; an
 * empty field, a non-200 response or an error re-enables it, while HTTP 200 shows a toast and
 * navigates to login.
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

import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ForgotPasswordFragment extends AbstractBaseFragment {

    private static final String TAG = "ForgotPasswordFragment";

    /**
     * Kept so onResume and the response callbacks can reach views and the NavController after
     * onCreateView returns.
     */
    private View view;
    private DisposableObserver<?> submitSubscription;

    public static ForgotPasswordFragment newInstance() {
        return new ForgotPasswordFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        TextView forgotPasswordGuideText = view.findViewById(R.id.forgotPasswordGuideText);
        //Set font to the guide text field
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "fonts/aino-headline.otf");
        forgotPasswordGuideText.setTypeface(tf);
        return view;
    }

    @Override
    public void onDestroy() {
        // Disposing stops a pending recovery response from toasting or navigating once the
        // fragment is destroyed.
        if (submitSubscription!=null && !submitSubscription.isDisposed()) {
            submitSubscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        View emailButton = view.findViewById(R.id.emailButton);
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();

                // Proceeds only when disableCustomButton returns true; the button then stays
                // disabled until the request fails or the input turns out empty.
                if (disableCustomButton(emailButton)) {
                    String username = ((EditText) view.findViewById(R.id.emailText)).getText().toString();
                    // Empty input sends nothing and only re-enables the button.
                    if (username != null && !username.isEmpty()) {
                        // Popping up to emailLoginFragment inclusive before navigating to it
                        // removes the old login entry and this screen, so back from login does not
                        // return here.
                        NavOptions navOptions = new NavOptions.Builder()
                                .setPopUpTo(R.id.emailLoginFragment, true)
                                .build();
                        // A new request starts only when no subscription is held or the held one
                        // is already disposed.
                        if ((submitSubscription == null || submitSubscription.isDisposed())) {
                            submitSubscription = getAuthController().recover(username)
                                    .subscribeWith(new DisposeOnCompleteObserver<Response<ResponseBody>>() {
                                        @Override
                                        public void onNext(Response<ResponseBody> response) {
                                            // Only HTTP 200 is treated as sent; any other code
                                            // shows the failure toast and leaves the user on this
                                            // screen.
                                            if (response.code() == 200) {
                                                Toast.makeText(getActivity(), R.string.update_success, Toast.LENGTH_SHORT).show();
                                                Log.d(TAG, "Recover email sent");
                                                Navigation.findNavController(view).navigate(R.id.action_forgotPasswordFragment_to_emailLoginFragment, null, navOptions);
                                            } else {
                                                Toast.makeText(getActivity(), R.string.update_failed, Toast.LENGTH_SHORT).show();
                                                Log.w(TAG, "Recover failed");
                                                enableCustomButton(emailButton);
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                            Toast.makeText(getActivity(), R.string.update_failed, Toast.LENGTH_SHORT).show();
                                            Log.e(TAG, "Recover failed", e);
                                            enableCustomButton(emailButton);
                                        }
                                    });
                        }
                    } else {
                        enableCustomButton(emailButton); // invalid
                    }
                }
            }
        };
        emailButton.setOnClickListener(clickListener);
    }
}
