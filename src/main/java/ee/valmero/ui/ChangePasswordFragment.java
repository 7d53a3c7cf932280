/*
 * Lets the user change their password from three text fields and sends the change to the server.
 * onCreateView looks up the progress container and the cancel and update buttons before any click
 * can happen, so toggleProgressViews can rely on all three. The new and confirm fields get live
 * validators that set inline errors as the user types. The update click makes its own checks: all
 * fields non-empty and the confirmation equal to the new password. Only then does it build a
 * PasswordChange for changePassword. updateSubscription holds the request so that onDestroy can
 * dispose it if it is still running.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputEditText;

import ee.valmero.R;
import ee.valmero.model.PasswordChange;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ChangePasswordFragment extends AbstractBaseFragment {
    private static final String TAG = ChangePasswordFragment.class.getSimpleName();
    private static final String PASSWORD_INPUT_TYPE = "password";
    private static final String CONFIRM_PASSWORD_INPUT_TYPE = "confirm_password";
    /**
     * Maps a field's view id to its latest validity. An entry is created on that field's first
     * text change and updated in place afterwards.
     */
    private Map<Integer, AtomicBoolean> validator = new HashMap<>();
    private DisposableObserver<?> updateSubscription;
    private View bottomUpdateButton;
    private View cancelButton;
    private View progressContainer;

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        loadProgressViews(view);
        bindCancelButton(view);
        bindUpdateButton(view);
        bindValidators(view);
        return view;
    }

    @Override
    public void onDestroy() {
        if (updateSubscription != null && !updateSubscription.isDisposed()) {
            updateSubscription.dispose();
        }
        super.onDestroy();
    }

    private void loadProgressViews(View view) {
        progressContainer = view.findViewById(R.id.progressContainer);
    }

    /**
     * Passing true hides both buttons so the request cannot be sent twice while it runs. Passing
     * false brings them back after a failed request.
     */
    private void toggleProgressViews(boolean visible) {
        if (visible) {
            bottomUpdateButton.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            progressContainer.setVisibility(View.VISIBLE);
        } else {
            progressContainer.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            bottomUpdateButton.setVisibility(View.VISIBLE);
        }
    }

    private void bindValidators(final View view) {
        // Both fields use a range of 8 to 15 characters. The type string selects the extra rule in
        // addValidator: the pattern check for the new password, or the equality check for the
        // confirmation.
        addValidator(view, R.id.newPasswordEditText, 8, 15, PASSWORD_INPUT_TYPE);
        addValidator(view, R.id.confirmPasswordEditText, 8, 15, CONFIRM_PASSWORD_INPUT_TYPE);
    }

    private void bindUpdateButton(final View view) {
        bottomUpdateButton = view.findViewById(R.id.bottomUpdateButton);
        bottomUpdateButton.setOnClickListener(v -> {
            TextInputEditText oldPasswordEditText = view.findViewById(R.id.oldPasswordEditText);
            TextInputEditText newPasswordEditText = view.findViewById(R.id.newPasswordEditText);
            TextInputEditText confirmPasswordEditText = view.findViewById(R.id.confirmPasswordEditText);
            // The three empty checks and the mismatch check come first. An incomplete form
            // therefore only shows a toast and never starts the progress views or a request.
            if (oldPasswordEditText.getText().toString().isEmpty()) {
                Toast.makeText(getActivity(), R.string.fix_errors_first, Toast.LENGTH_SHORT).show();
                return;
            }
            if (newPasswordEditText.getText().toString().isEmpty()) {
                Toast.makeText(getActivity(), R.string.fix_errors_first, Toast.LENGTH_SHORT).show();
                return;
            }
            if (confirmPasswordEditText.getText().toString().isEmpty()) {
                Toast.makeText(getActivity(), R.string.fix_errors_first, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!confirmPasswordEditText.getText().toString().equals(newPasswordEditText.getText().toString())) {
                Toast.makeText(getActivity(), R.string.change_password_mismatch, Toast.LENGTH_SHORT).show();
                return;
            }
            // The buttons are hidden before the request is made. They come back only on a
            // non-success response or an error.
            toggleProgressViews(true);
            PasswordChange passwordChange = new PasswordChange();
            passwordChange.setCurrentPassword(oldPasswordEditText.getText().toString());
            passwordChange.setNewPassword(newPasswordEditText.getText().toString());
            passwordChange.setNewPasswordConfirm(confirmPasswordEditText.getText().toString());
            changePassword(view, passwordChange);
        });
    }

    private void changePassword(View view, PasswordChange passwordChange) {
        updateSubscription = getUserController().changePassword(passwordChange).subscribeWith(new DisposeOnCompleteObserver<Response<ResponseBody>>() {
            @Override
            public void onNext(Response<ResponseBody> response) {
                // Only 200 and 204 count as success. Any other status, such as 400, keeps the user
                // on this screen with a toast.
                if (response.code() == 200 || response.code() == 204) {
                    Log.d(TAG, "Password change success");
                    // The profile destination is popped inclusively before navigating to it. The
                    // profile shown afterwards is a fresh one rather than a second copy stacked on
                    // the old one. The progress views stay visible because the screen is left.
                    NavOptions navOptions = new NavOptions.Builder().setPopUpTo(R.id.profileFragment, true).build();
                    Navigation.findNavController(view).navigate(R.id.action_changePasswordFragment_to_profileFragment, null, navOptions);
                } else {
                    toggleProgressViews(false);
                    Toast.makeText(getActivity(), R.string.update_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // The base observer's error handling runs first, then the user sees a toast and
                // the buttons return.
                super.onError(throwable);
                Toast.makeText(getActivity(), R.string.update_failed, Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Failed updating password", throwable);
                toggleProgressViews(false);
            }
        });
    }

    private void bindCancelButton(View view) {
        cancelButton = view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(
                v -> Navigation.findNavController(requireActivity(), R.id.nav_host_fragment).popBackStack(R.id.profileFragment, false)
        );
    }

    private void addValidator(View view, final Integer viewId, final int minLength, final int maxLength, final String type) {
        TextInputEditText input = view.findViewById(viewId);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // An empty field is marked invalid and shown the generic message. It returns
                // early, so the length and type rules are not run.
                if (content.isEmpty()) {
                    AtomicBoolean valid = validator.get(viewId);
                    if (valid != null) {
                        valid.set(false);
                    } else {
                        validator.put(viewId, new AtomicBoolean(false));
                    }
                    input.setError(getResources().getString(R.string.invalid_text));
                    return;
                }

                // This is the length rule only. For example, "Abcdefg1" has 8 characters and
                // passes, while a 16-character text fails here even though the pattern below has
                // no upper bound.
                boolean isMatchConstraint = content.length() >= minLength && content.length() <= maxLength;

                if (type != null) {
                    if (PASSWORD_INPUT_TYPE.equals(type)) {
                        // requires at least one uppercase letter and one digit
                        if (!content.matches("^(?=.*[A-Z])(?=.*\\d).{" + minLength + ",}$")) {
                            isMatchConstraint = false;
                            input.setError(getResources().getString(R.string.password_requirements));
                        }
                    }
                    if (CONFIRM_PASSWORD_INPUT_TYPE.equals(type)) {
                        // The confirmation is compared with the new-password field as it is when
                        // the confirmation text changes. Editing the new password later does not
                        // run this check again.
                        TextInputEditText passwordInput = view.findViewById(R.id.newPasswordEditText);
                        if (passwordInput != null && passwordInput.getText() != null && !content.equals(passwordInput.getText().toString())) {
                            isMatchConstraint = false;
                            input.setError(getResources().getString(R.string.password_mismatch));
                        }
                    }
                }

                AtomicBoolean valid = validator.get(viewId);
                if (valid != null) {
                    valid.set(isMatchConstraint);
                } else {
                    validator.put(viewId, new AtomicBoolean(isMatchConstraint));
                }

                // For the two typed fields the failure branch sets no message of its own. A text
                // that fails only the length rule keeps whatever error the field already had.
                if (isMatchConstraint) {
                    input.setError(null);
                } else {
                    if (!CONFIRM_PASSWORD_INPUT_TYPE.equals(type) && !PASSWORD_INPUT_TYPE.equals(type)) {
                        input.setError(getResources().getString(R.string.invalid_text));
                    }
                }
            }
        });
    }

}
