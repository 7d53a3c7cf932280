/*
 * Collects a birth date and a country of residence for insurance and saves them. It then routes to
 * the bank-account screen, the health questionnaire or the activation notice, depending on the
 * first incomplete policy user's package and on edit mode. `onCreate` reads edit mode, and
 * `onCreateView` binds the views, shows the loading state and requests the saved settings. Success
 * and failure both end in `onLoadFinished`, which binds the pickers with saved or default values
 * and reveals the form. The fields `birthday`, `selectedCountry` and `selectedCountryPosition` are
 * shared by the load callback, both pickers and the submit step.
 */
package ee.valmero.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputEditText;

import ee.valmero.R;
import ee.valmero.model.Country;
import ee.valmero.model.User;
import ee.valmero.model.insurance.PolicyUser;
import ee.valmero.model.insurance.UserSettings;
import ee.valmero.ui.components.CountryDropDownListAdapter;
import ee.valmero.utils.DisposeOnCompleteObserver;
import ee.valmero.utils.PersonalCodeUtils;
import ee.valmero.utils.UiUtil;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class InsuranceUserSettingsFragment extends AbstractBaseFragment {

    private static final String TAG = InsuranceUserSettingsFragment.class.getSimpleName();

    /**
     * Argument key for opening the insurance user settings in edit mode.
     */
    public static final String ARG_EDIT_MODE = "editMode";

    /**
     * Filled from saved settings, otherwise from the personal code or today; the date picker
     * updates it, and a submit needs it to be non-null.
     */
    private Date birthday;
    private Country selectedCountry;
    /**
     * Index into the list from `getCountries`; it stays -1 until a country is matched or picked,
     * and is passed to the spinner's `setSelection`.
     */
    private int selectedCountryPosition = -1;
    /**
     * Edit mode changes the description text and the navigation taken after a successful save.
     */
    private boolean editMode;
    private View loadingItem;
    private TextView descriptionText;
    private View selectCountryOfResidency;
    private View countries;
    private View birthdayLabel;
    private View birthdayContainer;
    private View dropDownArrowIcon;
    private View calendarIcon;
    private View buttonContainer;


    /**
     * Both observers are kept so `onDestroy` can dispose of a request still in flight.
     */
    private DisposableObserver<?> userSettingsUpdateSubscription;
    private DisposableObserver<?> userSettingsLoadSubscription;

    public InsuranceUserSettingsFragment() {
    }

    public static InsuranceUserSettingsFragment newInstance() {
        return new InsuranceUserSettingsFragment();
    }

    public static InsuranceUserSettingsFragment newInstance(boolean editMode) {
        InsuranceUserSettingsFragment fragment = new InsuranceUserSettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_EDIT_MODE, editMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, `editMode` keeps its default of false.
        if (getArguments() != null) {
            editMode = getArguments().getBoolean(ARG_EDIT_MODE);
        }
    }


    @Override
    public void onDestroy() {
        if ((userSettingsUpdateSubscription != null) && !userSettingsUpdateSubscription.isDisposed()) {
            userSettingsUpdateSubscription.dispose();
        }

        if ((userSettingsLoadSubscription != null) && !userSettingsLoadSubscription.isDisposed()) {
            userSettingsLoadSubscription.dispose();
        }

        super.onDestroy();
    }

    /**
     * Toggles between the loading indicator and every form element, including the button
     * container; it is called with true before the load and with false once the pickers are bound.
     */
    private void setViewLoading(boolean isLoading) {
        loadingItem.setVisibility(isLoading ? View.VISIBLE: View.GONE);
        descriptionText.setVisibility(isLoading ? View.GONE: View.VISIBLE);
        selectCountryOfResidency.setVisibility(isLoading ? View.GONE: View.VISIBLE);
        countries.setVisibility(isLoading ? View.GONE: View.VISIBLE);
        birthdayLabel.setVisibility(isLoading ? View.GONE: View.VISIBLE);
        birthdayContainer.setVisibility(isLoading ? View.GONE: View.VISIBLE);
        dropDownArrowIcon.setVisibility(isLoading ? View.GONE: View.VISIBLE);
        calendarIcon.setVisibility(isLoading ? View.GONE: View.VISIBLE);
        buttonContainer.setVisibility(isLoading ? View.GONE: View.VISIBLE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_insurance_user_settings, container, false);
        View backButton = bindBackButton(view);

        View nextButton = view.findViewById(R.id.nextButton);
        loadingItem = view.findViewById(R.id.loadingItem);
        descriptionText = view.findViewById(R.id.descriptionText);
        selectCountryOfResidency = view.findViewById(R.id.selectCountryOfResidency);
        countries = view.findViewById(R.id.countries);
        birthdayLabel = view.findViewById(R.id.birthdayLabel);
        birthdayContainer = view.findViewById(R.id.birthdayContainer);
        dropDownArrowIcon = view.findViewById(R.id.dropDownArrowIcon);
        calendarIcon = view.findViewById(R.id.calendarIcon);
        buttonContainer = view.findViewById(R.id.buttonContainer);

        if (editMode) {
            descriptionText.setText(R.string.insurance_user_settings_info_edit_mode);
        } else {
            descriptionText.setText(R.string.insurance_user_settings_info);
        }


        // The form is hidden until the settings request finishes, so the pickers are bound only
        // once saved values are known.
        setViewLoading(true);
        userSettingsLoadSubscription = getUserController().getInsuranceUserSettings().subscribeWith(new DisposeOnCompleteObserver<UserSettings>() {
            @Override
            public void onNext(@NonNull UserSettings response) {
                // A null response leaves both fields null, so the pickers fall back to their
                // defaults.
                if (response != null) {
                    birthday = response.getBirthDate();
                    selectedCountry = response.getCountryOfResidence();
                }
                enableCustomButton(nextButton);
                backButton.setVisibility(View.VISIBLE);
                onLoadFinished(view);
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                super.onError(throwable);
                Log.e(TAG, "Failed loading insurance user settings", throwable);
                // On failure the form still opens with default values, so the user can fill it in
                // by hand.
                enableCustomButton(nextButton);
                backButton.setVisibility(View.VISIBLE);
                onLoadFinished(view);
            }
        });

        nextButton.setOnClickListener((v) -> {
            onNextButtonPressed(backButton, nextButton);
        });

        return view;
    }

    private void onLoadFinished(View view) {
        bindCountryOfResidencePicker(view);
        bindBirthdayPicker(view);
        setViewLoading(false);
    }

    private void onNextButtonPressed(View backButton, View nextButton) {
        // If either value is missing the press does nothing and shows no message.
        if ((birthday != null) && (selectedCountry != null)) {
            // Hiding back and disabling next blocks a second submit while the request runs; the
            // error callback restores both.
            backButton.setVisibility(View.INVISIBLE);
            disableCustomButton(nextButton);

            UserSettings updatedSettings = new UserSettings();
            updatedSettings.setBirthDate(birthday);
            updatedSettings.setCountryOfResidence(selectedCountry);

            // Attaches the first incomplete policy user if there is one; with none, the settings
            // go without a user, and both `isBankAccountRequired` and
            // `isHealthQuestionnaireRequired` later return false.
            List<PolicyUser> policyUsers = getUserController().getIncompletePolicyUsers();
            PolicyUser finalUpdatedPolicyUser = null;
            if (policyUsers != null && !policyUsers.isEmpty()) {
                PolicyUser updatedPolicyUser = policyUsers.get(0);
                updatedSettings.setPolicyUser(updatedPolicyUser);
                finalUpdatedPolicyUser = updatedPolicyUser;
            }
            // `finalUpdatedPolicyUser` is assigned twice, so it cannot be captured by the
            // anonymous observer; this single-assignment copy can.
            PolicyUser finalUpdatedPolicyUser1 = finalUpdatedPolicyUser;
            userSettingsUpdateSubscription = getUserController().updateInsuranceUserSettings(updatedSettings).subscribeWith(new DisposeOnCompleteObserver<UserSettings>() {
                @Override
                public void onNext(UserSettings response) {
                    // In edit mode the response is not checked: the code opens the bank-account
                    // screen with `editMode` set to true, or else pops back to
                    // `insuranceFragment`, keeping that screen.
                    if (editMode) {
                        if (isBankAccountRequired(finalUpdatedPolicyUser1)) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("editMode", true);
                            Navigation.findNavController(requireView()).navigate(R.id.action_insuranceUserSettingsFragment_to_insuranceBankAccountFragment, bundle, null);
                        } else {
                            Navigation.findNavController(requireView()).popBackStack(R.id.insuranceFragment, false);
                        }
                    } else {
                        if (response != null) {
                            // Checks are made in priority order: the bank account first, then the
                            // health questionnaire, and the activation notice only when neither is
                            // required.
                            if (isBankAccountRequired(finalUpdatedPolicyUser1)) {
                                Navigation.findNavController(requireView()).navigate(R.id.action_insuranceUserSettingsFragment_to_insuranceBankAccountFragment, null, null);
                            } else {
                                if (isHealthQuestionnaireRequired(finalUpdatedPolicyUser1)) {
                                    Navigation.findNavController(requireView()).navigate(R.id.action_insuranceUserSettingsFragment_to_insuranceQuestionnaireFragment, null, null);
                                } else {
                                    // Drops the policy user just completed from the list returned
                                    // by `getIncompletePolicyUsers` before showing the activation
                                    // notice.
                                    if (policyUsers != null && !policyUsers.isEmpty()) {
                                        PolicyUser updatedPolicyUser = policyUsers.get(0);
                                        policyUsers.remove(updatedPolicyUser);
                                    }
                                    Navigation.findNavController(requireView()).navigate(R.id.action_insuranceUserSettingsFragment_to_insuranceActivationNoticeFragment, null, null);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(@NonNull Throwable throwable) {
                    super.onError(throwable);
                    Log.e(TAG, "Failed updating user insurance settings", throwable);
                    enableCustomButton(nextButton);
                    backButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * True only when there is a user and the package's bank-account flag is `Boolean.TRUE`; a null
     * flag counts as false. The policy and purchased package are expected to be non-null.
     */
    private boolean isBankAccountRequired(PolicyUser updatedPolicyUser) {
        return updatedPolicyUser != null &&
                (updatedPolicyUser.getPolicy().getPurchasedPackage().getPolicyUserBankAccountRequired() != null)
                && (updatedPolicyUser.getPolicy().getPurchasedPackage().getPolicyUserBankAccountRequired());
    }

    /**
     * Needs both a health questionnaire and a non-null id on it; this matches the id that the
     * questionnaire screen loads.
     */
    private boolean isHealthQuestionnaireRequired(PolicyUser updatedPolicyUser) {
        return updatedPolicyUser != null &&
                (updatedPolicyUser.getPolicy().getPurchasedPackage().getHealthQuestionnaire() != null)
                && (updatedPolicyUser.getPolicy().getPurchasedPackage().getHealthQuestionnaire().getId() != null);
    }

    private void bindBirthdayPicker(View view) {
        // The fallback order is the saved birth date, then a date parsed from the user's personal
        // code, then today. If parsing gives null, the field is left empty.
        if (birthday == null) {
            User user = null;
            if (getUserSession() != null) {
                user = getUserSession().getUser();
            }

            if ((user != null) && (user.getPersonalCode() != null)) {
                birthday = PersonalCodeUtils.parseBirthDate(user.getPersonalCode());
            } else {
                birthday = new Date();
            }
        }

        TextInputEditText birthdayEditText = (TextInputEditText) view.findViewById(R.id.birthdayEditText);
        if (birthday != null) {
            birthdayEditText.setText(getBirthdayFormatter().format(birthday));
        }

        birthdayEditText.setOnClickListener((v) -> {
            // This Calendar is captured by the dialog callback, which writes the chosen year,
            // month and day back into it, so the time of day from the previous value is kept. For
            // example, picking 3 January 2000 sets YEAR 2000, MONTH 0 (months are zero-based) and
            // DAY_OF_MONTH 3.
            Calendar birthDayCompat = Calendar.getInstance();
            // Opens the dialog on the current birthday, or on today when no birthday is set.
            if (birthday != null) {
                birthDayCompat.setTime(birthday);
            }

            int year = birthDayCompat.get(Calendar.YEAR);
            int month = birthDayCompat.get(Calendar.MONTH);
            int dayOfMonth = birthDayCompat.get(Calendar.DAY_OF_MONTH);

            // When the fragment is detached there is no context, and a tap opens nothing.
            Context context = getContext();
            if (context != null) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                        (datePicker, selectedYear, selectedMonth, selectedDay) -> {
                            birthDayCompat.set(Calendar.YEAR, selectedYear);
                            birthDayCompat.set(Calendar.MONTH, selectedMonth);
                            birthDayCompat.set(Calendar.DAY_OF_MONTH, selectedDay);
                            birthday = birthDayCompat.getTime();
                            birthdayEditText.setText(getBirthdayFormatter().format(birthday));
                        }, year, month, dayOfMonth);

                UiUtil.fixDatePickerButtons(datePickerDialog, context);
                datePickerDialog.show();
            }
        });
    }

    private void bindCountryOfResidencePicker(View view) {
        // The country list is expected to be non-null, since both selection helpers call `size` on
        // it.
        List<Country> countries = getUserController().getCountries();

        // With no saved country, Estonia is chosen as the default; otherwise the saved country's
        // index is looked up.
        if (selectedCountry == null) {
            selectDefaultCountry(countries);
        } else {
            selectCurrentCountry(countries);
        }

        bindCountryDropDown(view, countries);
    }

    /**
     * Countries are matched by code rather than by object identity; if none matches,
     * `selectedCountryPosition` keeps its earlier value and `selectedCountry` stays as it was
     * loaded.
     */
    private void selectCurrentCountry(List<Country> countries) {
        int count = countries.size();
        for (int i = 0; i < count; i++) {
            Country current = countries.get(i);
            if (current.getCode().equals(selectedCountry.getCode())) {
                selectedCountryPosition = i;
                break;
            }
        }
    }

    private void bindCountryDropDown(View view, List<Country> countries) {
        AppCompatSpinner countrySpinner = (AppCompatSpinner) view.findViewById(R.id.countries);
        countrySpinner.setAdapter(new CountryDropDownListAdapter(requireContext(), getPicasso(), R.layout.list_item_country_dropdown_select, countries));
        countrySpinner.setSelection(selectedCountryPosition);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A user's choice overwrites both the country and its index, and the submit step
                // reads that country.
                selectedCountry = countries.get(position);
                selectedCountryPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }


        });
    }


    /**
     * Takes the first entry whose name is exactly "Estonia"; if there is none, both fields stay
     * unset until the spinner reports a selection.
     */
    private void selectDefaultCountry(List<Country> countries) {
        int count = countries.size();
        for (int i = 0; i < count; i++) {
            Country current = countries.get(i);
            if (isCountryEstonia(current)) {
                selectedCountryPosition = i;
                selectedCountry = current;
                return;
            }
        }
    }

    /**
     * Compares the display name case-sensitively; a country with a null name gives false rather
     * than throwing.
     */
    private boolean isCountryEstonia(Country country) {
        return "Estonia".equals(country.getName());
    }


}
