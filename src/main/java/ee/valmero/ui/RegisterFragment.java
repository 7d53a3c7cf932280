/*
 * Drives a sign-up form. Five text fields each get a watcher that records a pass/fail flag in a
 * shared map and shows an inline error. The submit button goes on only when every flag is true,
 * both password fields are non-empty and the two match. A passing submit hides the buttons behind
 * a progress view and asks the auth controller whether the e-mail is free; on a 200 reply it
 * builds a SignUp from the form and passes it to signUp, which navigates to the completion screen
 * on its own 200 reply. Both request observers are kept in fields so onDestroy can dispose
 * whichever is still active.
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
import ee.valmero.model.SignUp;
import ee.valmero.utils.DisposeOnCompleteObserver;
import ee.valmero.utils.StringUtil;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class RegisterFragment extends AbstractBaseFragment {
    private static final String TAG = "RegisterFragment";
    private static final String EMAIL_INPUT_TYPE = "email";
    private static final String PASSWORD_INPUT_TYPE = "password";
    private static final String CONFIRM_PASSWORD_INPUT_TYPE = "confirm_password";

    /**
     * Maps an edit text id to that field's last validation result. Each field starts as invalid
     * until its text first changes, so a field the user never touched blocks the submit loop.
     */
    private Map<Integer, AtomicBoolean> validator = new HashMap<>();
    /**
     * Observer of the e-mail availability request. It is replaced on each submit that passes
     * validation and disposed in onDestroy if still active.
     */
    private DisposableObserver<?> emailCheckSubscription;
    /**
     * Observer of the sign-up request, which is started only from a 200 availability reply.
     */
    private DisposableObserver<?> updateSubscription;
    /**
     * toggleProgressViews swaps the visibility of this button, the progress container and the
     * cancel button, so all three must be bound before the first submit.
     */
    private View bottomUpdateButton;
    private View progressContainer;
    private View cancelButton;

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        // These three bindings must run before any submit can happen, because toggleProgressViews
        // dereferences all three view fields.
        loadProgressViews(view);
        bindCancelButton(view);
        bindUpdateButton(view);
        // Gives each field one flag and one watcher; the watchers run only on later text changes,
        // not now.
        bindValidators(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // A disposed observer gets no further events, so no toast or visibility change runs after
        // the fragment is destroyed.
        if(emailCheckSubscription != null && !emailCheckSubscription.isDisposed()){
            emailCheckSubscription.dispose();
        }
        if(updateSubscription != null && !updateSubscription.isDisposed()){
            updateSubscription.dispose();
        }
        super.onDestroy();
    }

    private void bindValidators(final View view){
        // Limits are inclusive character counts: names 1 to 255, e-mail 6 to 255, passwords 8 to
        // 15. The last argument picks the extra rule in addValidator, and null means the length
        // check alone.
        addValidator(view, R.id.firstNameEditText, 1, 255, null);
        addValidator(view,R.id.lastNameEditText, 1, 255, null);
        addValidator(view,R.id.emailEditText, 6, 255, EMAIL_INPUT_TYPE);
        addValidator(view,R.id.passwordEditText, 8, 15, PASSWORD_INPUT_TYPE);
        addValidator(view,R.id.confirmPasswordEditText, 8, 15, CONFIRM_PASSWORD_INPUT_TYPE);
    }

    private void loadProgressViews(View view){
        progressContainer = view.findViewById(R.id.progressContainer);
    }

    /**
     * true hides both buttons with INVISIBLE, which keeps their layout space, and shows the
     * progress container; false reverses this, using GONE for the container.
     */
    private void toggleProgressViews(boolean shouldShow){
        if(shouldShow){
            bottomUpdateButton.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            progressContainer.setVisibility(View.VISIBLE);
        } else {
            progressContainer.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            bottomUpdateButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Validate the form, check e-mail availability and sign up
     * @param view View holder
     */
    private void bindUpdateButton(final View view){
        bottomUpdateButton = view.findViewById(R.id.bottomUpdateButton);
        View.OnClickListener onClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Validate all inputs
                for(Integer inputId : validator.keySet()){
                    // This loop rejects fields that are untouched or edited into an invalid
                    // state. The explicit empty checks below cover the password fields again.
                    if(validator.get(inputId) != null && !validator.get(inputId).get()){
                        Toast.makeText(getActivity(), R.string.fix_errors_first ,Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                TextInputEditText passwordEditText = view.findViewById(R.id.passwordEditText);
                TextInputEditText confirmPasswordEditText = view.findViewById(R.id.confirmPasswordEditText);

                // Password fields are also checked for empty text here.
                if(passwordEditText.getText().toString().isEmpty()){
                    Toast.makeText(getActivity(), R.string.fix_errors_first ,Toast.LENGTH_SHORT).show();
                    return;
                }

                if(confirmPasswordEditText.getText().toString().isEmpty()){
                    Toast.makeText(getActivity(), R.string.fix_errors_first ,Toast.LENGTH_SHORT).show();
                    return;
                }

                // Compared again at click time because a confirm flag is recomputed only when the
                // confirm text changes. For example, with password and confirm both "Abcdefg1",
                // changing the password to "Abcdefg2" leaves the confirm flag true, and only this
                // check catches the mismatch.
                if(!confirmPasswordEditText.getText().toString().equals(passwordEditText.getText().toString())){
                    Toast.makeText(getActivity(), R.string.register_password_mismatch ,Toast.LENGTH_SHORT).show();
                    return;
                }

                // Buttons are hidden before the request starts. Every failure path below calls
                // toggleProgressViews(false) to restore them, while the success path leaves them
                // hidden and hands that job to signUp.
                toggleProgressViews(true);
                TextInputEditText emailInput = view.findViewById(R.id.emailEditText);
                final String newEmail = emailInput.getText().toString();
                // Only status 200 from the availability call continues to sign-up. Any other code,
                // such as 400, falls through to the e-mail-taken toast.
                emailCheckSubscription = getAuthController()
                        .isEmailAvailable(newEmail)
                        .subscribeWith(new DisposeOnCompleteObserver<Response<ResponseBody>>(){
                            @Override
                            public void onNext(Response<ResponseBody> responseBodyResponse) {
                                if(responseBodyResponse.code() == 200) {
                                    TextInputEditText firstNameInput = view.findViewById(R.id.firstNameEditText);
                                    TextInputEditText lastNameInput = view.findViewById(R.id.lastNameEditText);
                                    // Business user is fixed to false, and the language and origin
                                    // come from getLocale and the application's login origin; only
                                    // names, e-mail and passwords come from the form.
                                    SignUp signUpData = new SignUp();
                                    signUpData.setFirstName(firstNameInput.getText().toString());
                                    signUpData.setLastName(lastNameInput.getText().toString());
                                    signUpData.setBusinessUser(Boolean.FALSE);
                                    signUpData.setDeviceLanguage(getLocale());
                                    signUpData.setOrigin(getApplication().getLoginOrigin());
                                    signUpData.setEmail(newEmail);
                                    signUpData.setPassword(passwordEditText.getText().toString());
                                    signUpData.setPassConf(confirmPasswordEditText.getText().toString());
                                    // Chains the second request with progress still showing;
                                    // signUp restores the buttons if that request fails.
                                    signUp(view, signUpData);
                                    return;
                                }
                                Log.i(TAG, "E-mail not available");
                                Toast.makeText(getActivity(), R.string.profile_email_taken ,Toast.LENGTH_SHORT).show();
                                toggleProgressViews(false);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                Log.e(TAG, "E-mail not available", e);
                                Toast.makeText(getActivity(),R.string.update_failed,Toast.LENGTH_SHORT).show();
                                toggleProgressViews(false);
                            }
                        });
            }};
        bottomUpdateButton.setOnClickListener(onClickListener);
    }

    /**
     * On a 200 reply this navigates to the completion screen and pops the back stack up to the
     * login fragment, keeping login. Back from the completion screen therefore returns to login,
     * not to this form.
     */
    private void signUp(final View view, SignUp signUpData){
        updateSubscription = getAuthController()
                .signUp(signUpData)
                .subscribeWith(new DisposeOnCompleteObserver<Response<ResponseBody>>() {
                    @Override
                    public void onNext(Response<ResponseBody> signUpResp) {
                        if(signUpResp.code() == 200){
                            Log.d(TAG, "Sign up success!");
                            NavOptions navOptions = new NavOptions.Builder()
                                    .setPopUpTo(R.id.loginFragment, false)
                                    .build();
                            Navigation.findNavController(view)
                                    .navigate(R.id.action_registerFragment_to_registerCompletedFragment, null, navOptions);
                            return;
                        }
                        // Any non-200 reply is treated like an error: a generic toast, then the
                        // buttons are restored.
                        Toast.makeText(getActivity(),R.string.update_failed,Toast.LENGTH_SHORT).show();
                        toggleProgressViews(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Toast.makeText(getActivity(),R.string.update_failed,Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "Failed updating user", e);
                        toggleProgressViews(false);
                    }
                });
    }

    /**
     * Validate text view text length, null and email
     */
    private void addValidator(View view, final Integer viewId, final int minLength, final int maxLength, final String inputType){
        final TextInputEditText editText = view.findViewById(viewId);
        // Calling this again for the same id would reset that field's flag to false.
        validator.put(viewId, new AtomicBoolean(false));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                String inputText = editable.toString();
                boolean lengthOK = true;

                // Empty text is handled first and returns early, so the length and type rules
                // below never see an empty string.
                if(inputText.isEmpty()){
                    lengthOK = false;
                    AtomicBoolean inputValidationResult = validator.get(viewId);
                    if(inputValidationResult != null){
                        inputValidationResult.set(lengthOK);
                    } else {
                        validator.put(viewId, new AtomicBoolean(lengthOK));
                    }
                    editText.setError(getResources().getString(R.string.invalid_text));
                    return;
                }

                // The bounds are inclusive: with 8 to 15, a 15-character password passes and a
                // 16-character one fails.
                if(inputText.length() < minLength || inputText.length() > maxLength){
                    lengthOK = false;
                }

                // For the e-mail field, lengthOK is set from StringUtil.isEmailValid, and a
                // well-formed address must then also pass isAcceptableEmail.
                if(EMAIL_INPUT_TYPE.equals(inputType)){
                    lengthOK = StringUtil.isEmailValid(inputText);
                    if(lengthOK && !isAcceptableEmail(inputText)){
                        lengthOK = false;
                        editText.setError(getResources().getString(R.string.invalid_text));
                    }
                }

                // Requires at least one A-Z letter, one digit and at least minLength characters;
                // the upper limit comes from the range check above. For example, "abcdefg1" fails
                // for lacking a capital and "Abcdefg1" passes. A failure shows the password
                // requirements message.
                if(PASSWORD_INPUT_TYPE.equals(inputType) && !inputText.matches("^(?=.*[A-Z])(?=.*\\d).{" + minLength + ",}$")){
                    lengthOK = false;
                    editText.setError(getResources().getString(R.string.password_requirements));
                }

                if(CONFIRM_PASSWORD_INPUT_TYPE.equals(inputType)){
                    // The comparison runs only in this field's watcher, so the flag reflects the
                    // password as it was when the confirm text last changed.
                    TextInputEditText passwordField = view.findViewById(R.id.passwordEditText);
                    if(passwordField != null && passwordField.getText() != null && !inputText.equals(passwordField.getText().toString())){
                        lengthOK = false;
                        editText.setError(getResources().getString(R.string.password_mismatch));
                    }
                }

                // The entry is normally present from addValidator; the put branch only covers a
                // missing key.
                AtomicBoolean inputValidationResult = validator.get(viewId);
                if(inputValidationResult != null){
                    inputValidationResult.set(lengthOK);
                } else {
                    validator.put(viewId, new AtomicBoolean(lengthOK));
                }

                if(lengthOK){
                    editText.setError(null);
                } else {
                    // Password fields keep the specific message set above, and other fields get
                    // the generic error. On success, any earlier error on the field is cleared.
                    if(!CONFIRM_PASSWORD_INPUT_TYPE.equals(inputType) && !PASSWORD_INPUT_TYPE.equals(inputType)){
                        editText.setError(getResources().getString(R.string.invalid_text));
                    }
                }
            }
        });
    }

    /**
     * Rejects null and any address ending in one fixed domain suffix; every other value is
     * accepted.
     */
    private boolean isAcceptableEmail(String input) {
        return input != null && !input.endsWith("@eesti.ee");
    }

    private void bindCancelButton(View view){
        // Pops back to the login fragment and keeps it, so any screens between login and this form
        // are removed too.
        cancelButton = view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(v -> Navigation
                .findNavController(requireActivity(), R.id.nav_host_fragment)
                .popBackStack(R.id.loginFragment, false));
    }
}
