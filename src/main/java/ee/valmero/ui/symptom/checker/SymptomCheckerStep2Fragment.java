/*
 * Builds the second step, which records who the interview is for, along with that person's sex and
 * age, in the interview held by the symptom checker controller. A user with a personal code can
 * pick "me" or a third party. Without a personal code, third-party mode is forced and the choice
 * is hidden. For "me", sex and age are taken from the personal code when Next is pressed. For a
 * third party, they come from the gender radio group and from a birth-date picker that fills in
 * birth date, age and, below three years, age in months. Leaving third-party mode clears those
 * birth-date fields.
 */
package ee.valmero.ui.symptom.checker;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputEditText;

import ee.valmero.R;
import ee.valmero.model.symptom.checker.Interview;
import ee.valmero.utils.PersonalCodeUtils;
import ee.valmero.utils.UiUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * A simple {@link Fragment} subclass as the second step of the symptom checker
 */
public class SymptomCheckerStep2Fragment extends BaseSymptomCheckerStepFragment {

    @SuppressWarnings("WeakerAccess")
    public static SymptomCheckerStep2Fragment newInstance() {
        return new SymptomCheckerStep2Fragment();
    }

    public final static String TAG = "SymptomCheckerStep2Fragment";

    /**
     * Average month length in milliseconds: 2629800000 / 86400000 = 30.4375 days, which is 365.25
     * / 12. Used to turn elapsed time into whole months.
     */
    public final static long MILLIS_IN_MONTH = 2629800000L;

    @Override
    protected int getStepNumber() {
        return 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_symptom_checker_step_2, container, false);

        // The interview is created on first entry so the listeners below can call getInterview()
        // without null checks. On a return visit, the existing interview is kept.
        if (getSymptomCheckerController().getInterview() == null) {
            getSymptomCheckerController().setInterview(new Interview());
        }

        View patientDisclaimer = view.findViewById(R.id.patientDisclaimer);
        View patientGenderSelect = view.findViewById(R.id.patientGenderSelect);
        RadioGroup radioGroup = view.findViewById(R.id.genderRadioGroup);
        RadioButton patientMe = view.findViewById(R.id.patientMe);
        RadioButton patientThirdParty = view.findViewById(R.id.patientThirdParty);
        // "Me" is preselected only when a personal code exists and selfTest is not explicitly
        // false. A null selfTest, as on a fresh interview, counts as "me". Every other case opens
        // in third-party mode with the disclaimer, birth-date picker and gender selection visible.
        if (!isNotSelfTest() && hasPersonalCode()) {
            patientMe.setChecked(true);
        } else {
            patientThirdParty.setChecked(true);
            patientDisclaimer.setVisibility(View.VISIBLE);
            activateBirthDatePicker(view);
            patientGenderSelect.setVisibility(View.VISIBLE);
        }
        // Without a personal code, "me" cannot be resolved, so both radio buttons are hidden.
        // Third party stays checked from the branch above.
        if (!hasPersonalCode()) {
            patientThirdParty.setVisibility(View.GONE);
            patientMe.setVisibility(View.GONE);
        } else {
            // The listeners only react when their button ends up checked, and they switch the
            // extra fields and the interview's selfTest flag together.
            patientThirdParty.setOnClickListener((v) -> {
                if (patientThirdParty.isChecked()) {
                    patientDisclaimer.setVisibility(View.VISIBLE);
                    activateBirthDatePicker(view);
                    patientGenderSelect.setVisibility(View.VISIBLE);
                    getSymptomCheckerController().getInterview().setSelfTest(false);
                }
            });
            patientMe.setOnClickListener((v) -> {
                if (patientMe.isChecked()) {
                    patientDisclaimer.setVisibility(View.GONE);
                    // Switching to "me" also wipes the birth date, age and age in months picked
                    // for the third party. The personal-code values are then written on Next.
                    deactivateBirthDatePicker(view);
                    patientGenderSelect.setVisibility(View.GONE);
                    getSymptomCheckerController().getInterview().setSelfTest(true);
                }
            });
        }
        view.findViewById(R.id.nextButton).setOnClickListener(v-> {
            if (patientMe.isChecked() || patientThirdParty.isChecked()) {

                // gender stays null on the "me" path until it is parsed from the personal code.
                String gender = null;
                if (patientThirdParty.isChecked()) {
                    int genderResourceId = radioGroup.getCheckedRadioButtonId();
                    // An unchecked radio group returns an id matching neither option, so a missing
                    // gender aborts with an error before anything is saved.
                    if (genderResourceId == R.id.genderFemale) gender = "female";
                    else if (genderResourceId == R.id.genderMale) gender = "male";
                    else {
                        displayError(R.string.symptom_checker_step_2_third_party_gender_mandatory);
                        return;
                    }

                    // Next as "me" also sets age, so a third-party age counts only together with
                    // a birth date picked in the date picker.
                    if (getSymptomCheckerController().getInterview().getAge() == null
                            || getSymptomCheckerController().getInterview().getBirthDate() == null) {
                        displayError(R.string.symptom_checker_step_2_third_party_age_mandatory);
                        return;
                    }
                    getSymptomCheckerController().getInterview().setSex(gender.toLowerCase());
                }
                else {
                    // Sex comes from PersonalCodeUtils.parseGender. Age is set only when getAge
                    // returns non-null; otherwise the interview keeps whatever age it already had.
                    String code = getUserSession().getUser().getPersonalCode();
                    gender = PersonalCodeUtils.parseGender(code);
                    getSymptomCheckerController().getInterview().setSex(gender);
                    PersonalCodeUtils.Age age = PersonalCodeUtils.getAge(code);
                    if (age != null)
                        getSymptomCheckerController().getInterview().setAge(age.getYears());
                }

                // Navigation happens only after sex, and for a third party also the birth date and
                // age, are on the interview.
                Navigation.findNavController(view).navigate(R.id.action_symptomCheckerStep2Fragment_to_symptomCheckerStep3Fragment);
            }
            else {
                displayError(R.string.error_message_selection_mandatory);
            }
        });

        // Wires the back button through the base step fragment.
        bindBackButton(view);

        return view;
    }

    /**
     * Shows the birthday label, field and icon, then (re)binds the picker. Each call replaces the
     * field's click listener.
     */
    private void activateBirthDatePicker(View view) {
        View label = view.findViewById(R.id.birthdayLabel);
        View container = view.findViewById(R.id.birthdayContainer);
        View calendarIcon = view.findViewById(R.id.calendarIcon);

        label.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
        calendarIcon.setVisibility(View.VISIBLE);

        bindBirthdayPicker(view);
    }

    /**
     * Hides the birthday views and resets the three age fields to null, so the third-party age
     * check on Next fails until a new date is picked.
     */
    private void deactivateBirthDatePicker(View view) {
        View label = view.findViewById(R.id.birthdayLabel);
        View container = view.findViewById(R.id.birthdayContainer);
        View calendarIcon = view.findViewById(R.id.calendarIcon);

        label.setVisibility(View.GONE);
        container.setVisibility(View.GONE);
        calendarIcon.setVisibility(View.GONE);

        Interview interview = getSymptomCheckerController().getInterview();
        interview.setBirthDate(null);
        interview.setAge(null);
        interview.setAgeInMonths(null);
    }

    /**
     * The stored birth date is read once here. The dialog opens on that date if one exists, or on
     * today's date otherwise, and the text field shows it formatted.
     */
    private void bindBirthdayPicker(View view) {
        TextInputEditText birthdayEditText = view.findViewById(R.id.birthdayEditText);
        Date birthDate = getSymptomCheckerController().getInterview().getBirthDate();
        if (birthDate != null) {
            birthdayEditText.setText(getBirthdayFormatter().format(birthDate));
        }
        birthdayEditText.setOnClickListener((v)-> {
            // A new Calendar per click. Its time of day comes from the current time or from
            // birthDate, and it carries into the picked date.
            Calendar calendar = Calendar.getInstance();

            if (birthDate != null) {
                calendar.setTime(birthDate);
            }

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // getContext() is null once the fragment is detached; in that case the click does
            // nothing.
            Context context = getContext();
            if (context != null) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        context, (datePicker, y, m, d) -> {
                            calendar.set(Calendar.YEAR, y);
                            calendar.set(Calendar.MONTH, m);
                            calendar.set(Calendar.DAY_OF_MONTH, d);

                            // The birth date is stored before the future-date check, so a future
                            // date is saved but leaves age and the text field unchanged.
                            Date date = calendar.getTime();

                            Interview interview = getSymptomCheckerController().getInterview();
                            interview.setBirthDate(date);
                            long diff = System.currentTimeMillis() - date.getTime(); // diff in ms
                            if (diff < 0) return; // TODO: Show/clear error message
                            // Example: 1000 days ago is about 86400000000 ms, and 86400000000 /
                            // 2629800000 = 32 months.
                            int months = (int) (diff / MILLIS_IN_MONTH); // Age in months
                            // months/12 is integer division and already floors, so 32 months gives
                            // age 2.
                            interview.setAge((int) Math.floor(months/12)); // Convert to years, round down
                            // Age in months is set only under 36 months, so the 32-month example
                            // stores 32. At 36 months or more it is left as it was.
                            if (months < 36) {
                                interview.setAgeInMonths((int) Math.floor(months)); // Keep months below 3 y
                            }
                            birthdayEditText.setText(getBirthdayFormatter().format(date));
                        }, year, month, day);

                UiUtil.fixDatePickerButtons(datePickerDialog, context);

                datePickerDialog.show();
            }
        });
    }

    /**
     * True only when an interview exists and its selfTest is explicitly false; null counts as not
     * false.
     */
    private boolean isNotSelfTest() {
        return getSymptomCheckerController().getInterview() != null &&
        getSymptomCheckerController().getInterview().getSelfTest() != null &&
        !getSymptomCheckerController().getInterview().getSelfTest();
    }

    /**
     * A personal code is usable only when it is non-null and non-empty.
     */
    private boolean hasPersonalCode() {
        return getUserSession().getUser().getPersonalCode() != null &&
                !getUserSession().getUser().getPersonalCode().isEmpty();
    }

}
