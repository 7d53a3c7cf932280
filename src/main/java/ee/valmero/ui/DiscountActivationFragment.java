/*
 * Lets the user type a discount code, sends it to the user controller, and shows either a success
 * message with the granted amount or an error on the code field. Input is turned to upper case. A
 * text watcher keeps the activation button enabled and the upper activation button shown only
 * while the field has text, and clears any earlier error or success message on each edit. Both
 * activation buttons share one handler, which swaps the form for a progress view until the request
 * emits or fails. Server errors are read as a JSON list of validation messages and mapped to
 * localized strings.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ee.valmero.R;
import ee.valmero.model.DiscountCode;
import ee.valmero.model.ValidationMessage;
import ee.valmero.utils.DisposeOnCompleteObserver;
import ee.valmero.utils.JsonUtils;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

/**
 * Views are looked up once in onCreateView and reused by the click handler, the result callbacks
 * and the text watcher.
 */
public class DiscountActivationFragment extends AbstractBaseFragment {
    /**
     * Latest apply request; disposed in onDestroy so its callbacks stop after the fragment is
     * gone.
     */
    private DisposableObserver<?> applyDiscountSubscription;
    private View content;
    private View progress;
    private TextInputLayout codeLayout;
    private TextInputEditText codeEditText;
    private TextView upperActivationButton;
    private MaterialButton activationButton;
    private TextView message;

    @Override
    public void onDestroy() {
        if (applyDiscountSubscription != null && !applyDiscountSubscription.isDisposed()) {
            applyDiscountSubscription.dispose();
        }
        super.onDestroy();
    }

    public static DiscountActivationFragment newInstance() {
        return new DiscountActivationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discount_activation, container, false);

        content = view.findViewById(R.id.content);

        codeLayout = view.findViewById(R.id.code);
        codeEditText = view.findViewById(R.id.codeText);

        // setFilters replaces any filters set earlier, so AllCaps is the only one; typed letters
        // are turned to upper case before they reach the field.
        codeEditText.setFilters(new InputFilter[] {
                new InputFilter.AllCaps()
        });
        codeEditText.addTextChangedListener(new CodeTextWatcher());
        codeEditText.requestFocus();

        activationButton = view.findViewById(R.id.activationButton);
        // Both this button and the upper one below run the same handler.
        activationButton.setOnClickListener(this::onActivationButtonClick);

        upperActivationButton = view.findViewById(R.id.upperActivationButton);
        upperActivationButton.setOnClickListener(this::onActivationButtonClick);

        message = view.findViewById(R.id.message);

        progress = view.findViewById(R.id.progressContainer);
        view.findViewById(R.id.cancelButton).setOnClickListener(v -> {
            // Cancel pops back to profileFragment, keeping that screen on the stack.
            Navigation.findNavController(requireActivity(), R.id.nav_host_fragment).popBackStack(R.id.profileFragment, false);
        });

        return view;
    }

    private void onActivationButtonClick(View view) {
        // Swaps the form for the progress view while the request runs.
        showProgress(true);

        DiscountCode discountCode = new DiscountCode();
        // requireNonNull fails at once if the editor returns no text; the upper-cased text is sent
        // unchanged.
        discountCode.setCode(Objects.requireNonNull(codeEditText.getText()).toString());
        applyDiscountSubscription = getApplication().getUserController().applyDiscount(discountCode)
            .subscribeWith(new DisposeOnCompleteObserver<DiscountCode>() {
                @Override
                public void onNext(DiscountCode discountCode1) {
                    showProgress(false);
                    // The field is cleared before the message is shown because the text watcher
                    // hides the message on every change; in the reverse order the success message
                    // would vanish at once.
                    codeEditText.setText("");
                    // Locale.US keeps the amount's number format the same whatever the device
                    // locale.
                    message.setText(String.format(Locale.US, getString(R.string.discount_activation_success), discountCode1.getAmount()));
                    message.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    showProgress(false);
                    // Non-HTTP failures (e.g. no connection) have no error body
                    ResponseBody body = e instanceof HttpException && ((HttpException) e).response() != null
                            ? ((HttpException) e).response().errorBody() : null;
                    // The next edit in the field turns this error off again through the text
                    // watcher.
                    codeLayout.setError(getErrorText(body));
                    codeLayout.setErrorEnabled(true);
                }

                // Returns the string for the first message in list order whose key is known; for
                // example keys Foo, Expired, NotFound give the expired text. A null body, a read
                // failure or no known key falls back to the unknown-error text.
                private String getErrorText(ResponseBody body) {
                    List<ValidationMessage> messages = null;
                    if (body != null) {
                        try {
                            // string() reads the whole body; a read failure is only logged,
                            // leaving messages null so the fallback applies.
                            messages = JsonUtils.getObject(body.string(), new TypeReference<List<ValidationMessage>>() {
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (messages != null) {
                        for (ValidationMessage message : messages) {
                            if ("AlreadyApplied".equals(message.getMessage())) {
                                return getString(R.string.discount_activation_error_already_applied);
                            }
                            if ("NotFound".equals(message.getMessage())) {
                                return getString(R.string.discount_activation_error_not_found);
                            }
                            if ("ReferralCodeNotEligible".equals(message.getMessage())) {
                                return getString(R.string.discount_activation_error_not_eligible);
                            }
                            if ("ReferralCodeNotAllowed".equals(message.getMessage())) {
                                return getString(R.string.discount_activation_error_not_allowed);
                            }
                            if ("Disabled".equals(message.getMessage())) {
                                return getString(R.string.discount_activation_error_disabled);
                            }
                            if ("Expired".equals(message.getMessage())) {
                                return getString(R.string.discount_activation_error_expired);
                            }
                            if ("Upcoming".equals(message.getMessage())) {
                                return getString(R.string.discount_activation_error_upcoming);
                            }
                            if ("Depleted".equals(message.getMessage())) {
                                return getString(R.string.discount_activation_error_depleted);
                            }
                        }
                    }
                    return getString(R.string.discount_activation_error_unknown);
                }
            });
    }

    private void showProgress(boolean show) {
        // true hides the upper button and the form and shows the progress view; false reverses
        // this, making the upper button visible even if the field is empty.
        upperActivationButton.setVisibility(!show ? View.VISIBLE : View.INVISIBLE);
        content.setVisibility(!show ? View.VISIBLE : View.INVISIBLE);
        progress.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Reacts to every edit through onTextChanged; the other two callbacks are empty.
     */
    private class CodeTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Unused
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit clears a previous server error.
            codeLayout.setErrorEnabled(false);
            // While the field is empty the lower button is disabled and the upper one is removed
            // from the layout; deleting the last character gives length 0, so both states apply.
            activationButton.setEnabled(s.length() > 0);
            upperActivationButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            // A shown success message is hidden as soon as the user edits again.
            message.setVisibility(View.GONE);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Unused
        }
    }
}
