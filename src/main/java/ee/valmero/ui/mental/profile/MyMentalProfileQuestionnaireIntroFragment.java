/*
 * Shows the intro screen for the section stored in the questionnaire controller: the questionnaire
 * title, its description and a fixed HTML info text. The next button leads to the answering
 * screen. When no section is stored, the screen posts a redirect to the services screen and leaves
 * its content unset.
 */
package ee.valmero.ui.mental.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.questionnaire.MyMentalProfileSection;
import ee.valmero.ui.AbstractBaseFragment;

public class MyMentalProfileQuestionnaireIntroFragment extends AbstractBaseFragment {

    /**
     * Kept as a field so the next-button lambda, whose own parameter is also named view, can still
     * reach the fragment's root view.
     */
    private View view;
    public static final String TAG = MyMentalProfileQuestionnaireIntroFragment.class.getSimpleName();

    public static MyMentalProfileQuestionnaireIntroFragment newInstance() {
        return new MyMentalProfileQuestionnaireIntroFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_mental_profile_questionnaire_intro, container, false);

        final MyMentalProfileSection selectedSection = getQuestionnaireController().getSelectedSection();
        // The section is stored by the section picker before it navigates here.
        if (selectedSection == null) {
            // Posted because findNavController needs the view attached to the hierarchy, which is
            // not yet true during onCreateView.
            view.post(() -> Navigation.findNavController(view).navigate(R.id.action_myMentalProfileQuestionnaireIntroFragment_to_servicesFragment));
        } else {
            ((TextView) view.findViewById(R.id.introTitle)).setText(selectedSection.getQuestionnaire().getTranslation() != null ?
                    selectedSection.getQuestionnaire().getTranslation().getTranslationText() : selectedSection.getQuestionnaire().getDescription());
            ((TextView) view.findViewById(R.id.introText)).setText(selectedSection.getQuestionnaire().getQuestionnaireDescription() == null ? "" :
                    selectedSection.getQuestionnaire().getQuestionnaireDescription().getTranslation() != null ?
                    selectedSection.getQuestionnaire().getQuestionnaireDescription().getTranslation().getTranslationText() : selectedSection.getQuestionnaire().getQuestionnaireDescription().getDefaultText());
            ((TextView) view.findViewById(R.id.timeInfo)).setText(HtmlCompat.fromHtml(getResources().getString(R.string.my_mental_profile_questionnaire_info), HtmlCompat.FROM_HTML_MODE_COMPACT));
            // this.view refers to the root view, because inside the lambda the name view means the
            // clicked button.
            view.findViewById(R.id.nextButton).setOnClickListener(view -> Navigation.findNavController(this.view).navigate(R.id.action_myMentalProfileQuestionnaireIntroFragment_to_myMentalProfileQuestionnaireAnsweringFragment));

            // Only bound when a section exists, which is the only case where the screen stays
            // open.
            bindBackButton(view);
        }

        return view;
    }
}
