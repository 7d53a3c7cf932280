/*
 * Lists the five sections of the profile stored in the questionnaire controller and lets the user
 * pick one. A boolean argument chooses the mode: only completed sections, whose results are then
 * fetched and shown, or only sections not yet completed, which go to the questionnaire intro. The
 * chosen section or fetched questionnaire is stored in the controller, where the intro, answering
 * and results screens read it. Without a stored profile the screen redirects to services.
 */
package ee.valmero.ui.mental.profile;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.questionnaire.MyMentalProfile;
import ee.valmero.model.questionnaire.MyMentalProfileSection;
import ee.valmero.model.questionnaire.Questionnaire;
import ee.valmero.ui.AbstractBaseFragment;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.List;

public class MyMentalProfileSectionPickerFragment extends AbstractBaseFragment {

    public static final String TAG = MyMentalProfileSectionPickerFragment.class.getSimpleName();
    /**
     * Argument key; when it is true, only completed sections are listed and tapping one opens its
     * results.
     */
    public static final String EXTRA_COMPLETED_ONLY = "COMPLETED_ONLY";

    /**
     * Stays false when the fragment has no arguments, which lists sections that are not completed.
     */
    private boolean onlyCompleted;
    /**
     * Held so taps are ignored while a results fetch runs and so onDestroy can dispose it.
     */
    private DisposableObserver<?> questionnaireResultsSubscription;

    public static MyMentalProfileSectionPickerFragment newInstance() {
        return new MyMentalProfileSectionPickerFragment();
    }

    @Override
    public void onDestroy() {
        if (questionnaireResultsSubscription != null && !questionnaireResultsSubscription.isDisposed()) {
            questionnaireResultsSubscription.dispose();
        }

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            onlyCompleted = getArguments().getBoolean(EXTRA_COMPLETED_ONLY, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_mental_profile_pick_section, container, false);

        bindBackButton(view);
        bindGenericButtons(view);

        return view;
    }

    private void bindGenericButtons(final View view) {
        // The profile is read from the controller, not from arguments, so it must have been loaded
        // before this screen opens.
        MyMentalProfile myMentalProfile = getQuestionnaireController().getMyMentalProfile();
        if (myMentalProfile == null) {
            // Posted because findNavController needs the view attached to the hierarchy.
            view.post(() -> Navigation.findNavController(view).navigate(R.id.action_myMentalProfileSectionPickerFragment_to_servicesFragment));
            return;
        }

        // Exactly the first five sections are bound; fewer than five makes get throw
        // IndexOutOfBoundsException, and any sixth one is not shown.
        List<MyMentalProfileSection> sections = myMentalProfile.getSections();
        final MyMentalProfileSection section1 = sections.get(0);
        final MyMentalProfileSection section2 = sections.get(1);
        final MyMentalProfileSection section3 = sections.get(2);
        final MyMentalProfileSection section4 = sections.get(3);
        final MyMentalProfileSection section5 = sections.get(4);

        // Each block below binds one fixed layout slot, such as section1 with section1Action,
        // section1Description and divider1, to one section.
        View sectionLayout = view.findViewById(R.id.section1);
        TextView sectionAction = (TextView) view.findViewById(R.id.section1Action);
        TextView sectionDescription = (TextView) view.findViewById(R.id.section1Description);
        sectionAction.setText(getTitleText(section1));
        sectionDescription.setText(getDescriptionText(section1));
        // The lambda captures the final section variable, so each slot keeps its own section even
        // though sectionLayout is reused.
        sectionLayout.setOnClickListener(v -> goToNextStep(view, section1));
        updateSectionVisibility(view, section1, sectionLayout, R.id.divider1);

        sectionLayout = view.findViewById(R.id.section2);
        sectionAction = (TextView) view.findViewById(R.id.section2Action);
        sectionDescription = (TextView) view.findViewById(R.id.section2Description);
        sectionAction.setText(getTitleText(section2));
        sectionDescription.setText(getDescriptionText(section2));
        sectionLayout.setOnClickListener(v -> goToNextStep(view, section2));
        updateSectionVisibility(view, section2, sectionLayout, R.id.divider2);

        sectionLayout = view.findViewById(R.id.section3);
        sectionAction = (TextView) view.findViewById(R.id.section3Action);
        sectionDescription = (TextView) view.findViewById(R.id.section3Description);
        sectionAction.setText(getTitleText(section3));
        sectionDescription.setText(getDescriptionText(section3));
        sectionLayout.setOnClickListener(v -> goToNextStep(view, section3));
        updateSectionVisibility(view, section3, sectionLayout, R.id.divider3);

        sectionLayout = view.findViewById(R.id.section4);
        sectionAction = (TextView) view.findViewById(R.id.section4Action);
        sectionDescription = (TextView) view.findViewById(R.id.section4Description);
        sectionAction.setText(getTitleText(section4));
        sectionDescription.setText(getDescriptionText(section4));
        sectionLayout.setOnClickListener(v -> goToNextStep(view, section4));
        updateSectionVisibility(view, section4, sectionLayout, R.id.divider4);

        sectionLayout = view.findViewById(R.id.section5);
        sectionAction = (TextView) view.findViewById(R.id.section5Action);
        sectionDescription = (TextView) view.findViewById(R.id.section5Description);
        sectionAction.setText(getTitleText(section5));
        sectionDescription.setText(getDescriptionText(section5));
        sectionLayout.setOnClickListener(v -> goToNextStep(view, section5));
        updateSectionVisibility(view, section5, sectionLayout, R.id.divider5);

    }

    /**
     * Only hides and never makes a slot visible, so slots shown by default stay visible unless
     * hidden here. A null completed flag counts as not completed: with onlyCompleted false, a
     * section with completed null stays visible, and with onlyCompleted true it is hidden together
     * with its divider.
     */
    private void updateSectionVisibility(View view, MyMentalProfileSection section, View sectionLayout, int dividerId) {
        if (onlyCompleted) {
            if (section.getCompleted() == null || !section.getCompleted()) {
                sectionLayout.setVisibility(View.GONE);
                view.findViewById(dividerId).setVisibility(View.GONE);
            }
        } else {
            if (section.getCompleted() != null && section.getCompleted()) {
                sectionLayout.setVisibility(View.GONE);
                view.findViewById(dividerId).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The same mode flag that chose which sections are visible also chooses what a tap does.
     */
    private void goToNextStep(View view, MyMentalProfileSection section) {
        if (onlyCompleted) {
            loadResults(section);
        } else {
            goToQuestionnaireIntro(view, section);
        }
    }

    private void goToQuestionnaireIntro(View view, MyMentalProfileSection section) {
        // The intro and answering screens read the section stored here.
        getQuestionnaireController().setSelectedSection(section);
        Navigation.findNavController(view).navigate(R.id.action_myMentalProfileSectionPickerFragment_to_myMentalProfileQuestionnaireIntroFragment);
    }

    /**
     * Uses the translated title when present, otherwise the plain description.
     */
    private String getTitleText(MyMentalProfileSection section) {
        if (section.getQuestionnaire().getTranslation() != null) {
            return section.getQuestionnaire().getTranslation().getTranslationText();
        } else {
            return section.getQuestionnaire().getDescription();
        }
    }

    /**
     * Uses the translated description, then the default text, and an empty string when the
     * questionnaire has no description.
     */
    private String getDescriptionText(MyMentalProfileSection section) {
        if (section.getQuestionnaire().getQuestionnaireDescription() != null) {
            if (section.getQuestionnaire().getQuestionnaireDescription().getTranslation() != null) {
                return section.getQuestionnaire().getQuestionnaireDescription().getTranslation().getTranslationText();
            } else {
                return section.getQuestionnaire().getQuestionnaireDescription().getDefaultText();
            }
        }
        return "";
    }

    private void loadResults(MyMentalProfileSection section) {
        // While a previous subscription has not been disposed, further taps are ignored, so
        // repeated taps do not start parallel fetches.
        if (questionnaireResultsSubscription != null && !questionnaireResultsSubscription.isDisposed()) {
            return;
        }

        // Results are fetched by the numeric questionnaire id, not by code name.
        questionnaireResultsSubscription = getQuestionnaireController().fetchMyMentalProfileSectionResults(section.getQuestionnaire().getId())
                .subscribeWith(new DisposeOnCompleteObserver<Questionnaire>() {
                    @Override
                    public void onNext(Questionnaire response) {
                        if (response != null) {
                            Log.d(TAG, "Response id: " + response.getId());
                            // Stored before navigating so the results screen can read the fetched
                            // questionnaire from the controller.
                            getQuestionnaireController().setSelectedQuestionnaire(response);
                            // Nothing is shown when the response is null.
                            goToQuestionnaireResultsView();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // A failed fetch is only logged.
                        Log.e(TAG, "Failed loading questionnaire results", throwable);
                    }
                });
    }

    private void goToQuestionnaireResultsView() {
        // No popUpTo is set, so the picker stays on the back stack under the results screen.
        Bundle bundle = new Bundle();
        bundle.putBoolean("MY_MENTAL_PROFILE_DISPLAY_MODE", Boolean.TRUE);
        bundle.putBoolean("POP_BACK_STACK_ON_BACK_NAVIGATE", Boolean.TRUE);
        Navigation.findNavController(requireView()).navigate(R.id.action_myMentalProfileSectionPickerFragment_to_questionnaireResultsFragment, bundle);
    }
}
