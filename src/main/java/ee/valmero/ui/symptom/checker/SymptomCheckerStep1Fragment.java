/*
 * Shows the symptom checker's first step: three consent checkboxes and a Next button. Next goes to
 * step 2 only when all three boxes are ticked, and otherwise shows an error.
 */
package ee.valmero.ui.symptom.checker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.navigation.Navigation;

import ee.valmero.R;

/**
 * A simple {@link Fragment} subclass as the first step of the symptom checker
 */
public class SymptomCheckerStep1Fragment extends BaseSymptomCheckerStepFragment {

    /**
     * Tag string for this fragment; it is not read anywhere in this class.
     */
    public static final String TAG = "SymptomCheckerStep1Fragment";

    @SuppressWarnings("WeakerAccess")
    public static SymptomCheckerStep1Fragment newInstance() {
        return new SymptomCheckerStep1Fragment();
    }

    @Override
    protected int getStepNumber() {
        return 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_symptom_checker_step_1, container, false);
        CheckBox termsOfServiceCheckBox = view.findViewById(R.id.termsOfServiceConsent);
        CheckBox emergencyCheckBox = view.findViewById(R.id.emergencyConsent);
        CheckBox dataSharingCheckBox = view.findViewById(R.id.dataSharingConsent);
        view.findViewById(R.id.nextButton).setOnClickListener(v-> {
            // All three consents are required together; a single unchecked box blocks navigation
            // and shows one shared message.
            if (termsOfServiceCheckBox.isChecked() && emergencyCheckBox.isChecked() && dataSharingCheckBox.isChecked()) {
                Navigation.findNavController(view).navigate(R.id.action_symptomCheckerStep1Fragment_to_symptomCheckerStep2Fragment);
            }
            else {
                displayError(R.string.symptom_checker_step_1_all_required);
            }
        });
        return view;
    }

}
