/*
 * Walks the user through three tutorial steps, each with its own picture, text and progress bar
 * state. The single counter currentStep is changed by the back and next buttons and drives
 * setCurrentStep. Back on step 1 leaves the tutorial, and next on step 3 opens the profile
 * overview. Steps 1 and 2 give the picture 40dp side padding, and step 3 gives it none.
 */
package ee.valmero.ui.mental.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.ui.AbstractBaseFragment;
import ee.valmero.ui.components.stepprogressbar.StateProgressBar;

public class MyMentalProfileTutorialFragment extends AbstractBaseFragment {

    private View view;
    private StateProgressBar stepProgressBar;
    private ImageView tutorialPicture;
    private TextView tutorialText;
    /**
     * One-based step number, kept between 1 and 3 by the button handlers.
     */
    private int currentStep = 1;

    public static MyMentalProfileTutorialFragment newInstance() {
        return new MyMentalProfileTutorialFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_mental_profile_tutorial, container, false);

        stepProgressBar = (StateProgressBar) view.findViewById(R.id.state_progress_bar);
        tutorialPicture = view.findViewById(R.id.tutorialPicture);
        // The first step uses the padded picture, so the padding is set before any step change.
        setExtraPadding();
        tutorialText = view.findViewById(R.id.tutorialText);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listeners are set in onResume, so each resume replaces the previous ones.
        view.findViewById(R.id.backButton).setOnClickListener(view -> {
            // Back on the first step leaves the tutorial instead of going to step 0.
            if (currentStep == 1) {
                Navigation.findNavController(this.view).popBackStack();
            } else {
                currentStep--;
                setCurrentStep(currentStep);
            }
        });

        view.findViewById(R.id.nextButton).setOnClickListener(view -> {
            // Only steps 1 and 2 advance, so the counter never goes past 3.
            if (currentStep < 3) {
                currentStep++;
                setCurrentStep(currentStep);
            } else {
                // popUpTo services with inclusive false keeps services on the back stack and
                // removes the tutorial, so back from the overview does not return here.
                NavOptions navOptions = new NavOptions.Builder()
                        .setPopUpTo(R.id.servicesFragment, false)
                        .build();
                Navigation.findNavController(this.view).navigate(R.id.action_myMentalProfileTutorialFragment_to_myMentalProfileOverviewFragment, null, navOptions);
            }
        });
    }

    private void setCurrentStep(int step) {
        // The step is one-based and the enum array is zero-based, so step 1 selects the first
        // state constant.
        stepProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.values()[step - 1]);
        stepProgressBar.invalidate();
        if (step == 1) {
            tutorialPicture.setImageResource(R.drawable.my_mental_profile_tutorial_step_1);
            tutorialText.setText(R.string.my_mental_profile_tutorial_step_1);
            setExtraPadding();
        } else if (step == 2) {
            tutorialPicture.setImageResource(R.drawable.my_mental_profile_tutorial_step_2);
            tutorialText.setText(R.string.my_mental_profile_tutorial_step_2);
            setExtraPadding();
        } else if (step == 3) {
            tutorialPicture.setImageResource(R.drawable.my_mental_profile_tutorial_step_3);
            tutorialText.setText(R.string.my_mental_profile_tutorial_step_3);
            // Step 3 clears the padding that steps 1 and 2 set.
            tutorialPicture.setPadding(0, 0, 0, 0);
        }
    }

    private void setExtraPadding() {
        final float scale = getResources().getDisplayMetrics().density;
        // Converts 40dp to pixels, and adding 0.5 before the int cast rounds the result: at
        // density 2.0, 40 * 2.0 + 0.5 = 80.5 becomes 80.
        int dpAsPixels = (int) (40 * scale + 0.5f);
        tutorialPicture.setPadding(dpAsPixels, 0, dpAsPixels, 0);
    }
}
