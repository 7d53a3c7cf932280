/*
 * Builds the screen where the user picks one or more answers to the first question of a
 * questionnaire and a preferred language, then moves on with those choices. onCreateView wires the
 * buttons and starts two independent loads. The questionnaire, fetched in the device language,
 * fills the title and the tag cloud. The language list fills the spinner and preselects the device
 * language. Tag clicks show the free-text field while an answer whose default text is "other" is
 * selected. The next button first records usage of the selected language, and only after that call
 * emits does it pack the answer ids, language name, out-of-hours flag and any typed description
 * into a Bundle for navigation.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ee.valmero.R;
import ee.valmero.model.LanguageRating;
import ee.valmero.model.questionnaire.Answer;
import ee.valmero.model.questionnaire.Question;
import ee.valmero.model.questionnaire.Questionnaire;
import ee.valmero.ui.components.LanguageDropDownListAdapter;
import ee.valmero.ui.components.flowlayout.FlowLayout;
import ee.valmero.ui.components.flowlayout.TagAdapter;
import ee.valmero.ui.components.flowlayout.TagFlowLayout;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * This fragment presents the user with the answers of the first questionnaire question and a preferred
 * language selection. The selected answers are passed on to the mental problem intermediate screen.
 */
public class DescribeMentalProblemFragment extends AbstractBaseFragment {

    /**
     * Keys for the Bundle handed to the intermediate screen; IS_OUT_OF_HOURS_MODE is also read
     * from this fragment's own arguments in onCreate.
     */
    static final String PROBLEM = "PROBLEM";
    static final String ANSWER_LIST = "ANSWER_LIST";
    public static final String PREFERRED_LANGUAGE = "PREFERRED_LANGUAGE";
    public static final String IS_OUT_OF_HOURS_MODE = "IS_OUT_OF_HOURS_MODE";
    /**
     * Stays null when the fragment has no arguments; every reader treats null as false.
     */
    private Boolean isOutOfHoursMode;
    /**
     * Inflater from the activity, kept for the tag adapter, which inflates one TextView per
     * answer.
     */
    private LayoutInflater layoutInflater;
    /**
     * Questionnaire load; while it is not disposed, clicks on the next button are ignored.
     */
    private DisposableObserver<?> subscription;
    /**
     * Holds first the language-list load and later the usage-increment call;
     * incrementLanguageUsage does nothing while whichever one is stored here is still undisposed.
     */
    private DisposableObserver<?> languageSubscription;
    /**
     * Updated both by the device-language match and by user picks in the spinner.
     */
    private int selectedLanguagePosition = -1; // -1 for the default state.

    public static DescribeMentalProblemFragment newInstance() {
        return new DescribeMentalProblemFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // getBoolean yields false for a missing key, so the stored value is never null once
            // arguments exist.
            isOutOfHoursMode = Boolean.TRUE.equals(getArguments().getBoolean(IS_OUT_OF_HOURS_MODE));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.fragment_describe_mental_problem, container, false);
        // The free-text field starts hidden and only appears after an "other" answer is selected.
        setEditTextVisibility(view, false);
        bindBackButton(view);
        bindNextButton(view);
        // The two loads run independently, so the question and the language list may appear in
        // either order.
        fetchData(view);
        fetchLanguages(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Both subscriptions are disposed so their callbacks stop firing once the fragment is
        // destroyed.
        if (subscription != null && !subscription.isDisposed()) subscription.dispose();
        if (languageSubscription != null && !languageSubscription.isDisposed())
            languageSubscription.dispose();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void fetchData(View view) {
        TextView titleTextView = view.findViewById(R.id.questionTextView);
        TextView actionTextView = view.findViewById(R.id.actionTextView);
        TextView nextButton = view.findViewById(R.id.nextButton);
        // The device language decides which translation of the questionnaire is fetched.
        String interfaceLanguage = getUserSession().getUser().getDeviceLanguage();
        // We need to fetch the questionnaire data. This time take the first question from the list.
        subscription = getApplication().getWordCloudController().getQuestionnaire(interfaceLanguage).subscribeWith(new DisposeOnCompleteObserver<Questionnaire>() {
            @Override
            public void onNext(Questionnaire questionnaire) {
                // Only the first question is used; an empty or missing list gives null, which
                // blanks the title outside out-of-hours mode and in any mode leaves the tag cloud
                // unbound.
                Question question = !CollectionUtils.isEmpty(questionnaire.getQuestions()) ? questionnaire.getQuestions().get(0) : null;
                // Out-of-hours mode replaces the question text with a welcome title and prefixes
                // the action text with the first-time-user string.
                if (isOutOfHoursMode != null && isOutOfHoursMode) {
                    titleTextView.setText(R.string.describe_mental_problem_welcome);
                    String actionTextTitle = getString(R.string.describe_mental_problem_first_time_user) + getString(R.string.describe_mental_problem_title);
                    actionTextView.setText(actionTextTitle);
                } else {
                    titleTextView.setText(question != null ? question.getTranslation().getTranslationText() : "");
                    actionTextView.setText(R.string.describe_mental_problem_title);
                }
                if (question != null) {
                    bindTagFlowLayout(view, question.getAnswers());
                }
                // The next button is revealed once the questionnaire arrives, even when it had no
                // questions.
                nextButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A short toast is the only error feedback; the views keep what they showed
                // before.
                Toast.makeText(getActivity(), R.string.update_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Walks session, user and origin in turn, returning null if any link is missing.
     */
    private String getOrigin() {
        if (getUserSession() != null && getUserSession().getUser() != null && getUserSession().getUser().getOrigin() != null) {
            return getUserSession().getUser().getOrigin();
        }
        return null;
    }

    private void fetchLanguages(View view) {
        languageSubscription = getApplication().getLanguageController().findAll().subscribeWith(new DisposeOnCompleteObserver<List<LanguageRating>>() {
            @Override
            public void onNext(List<LanguageRating> languages) {
                // The full list is stored in the language controller before the spinner is built
                // from it.
                getLanguageController().setLanguages(languages);
                bindLanguageDropDown(view, languages);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Toast.makeText(getActivity(), R.string.update_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void incrementLanguageUsage(String languageCode, Consumer<Void> consumer) {
        // Skips the call while the stored subscription, which may still be the language-list load,
        // has not been disposed, so a click during that load or during an earlier increment does
        // nothing.
        if (languageSubscription != null && !languageSubscription.isDisposed()) {
            return;
        }
        languageSubscription = getApplication().getLanguageController().incrementLanguageUsage(languageCode).subscribeWith(new DisposeOnCompleteObserver<LanguageRating>() {
            @Override
            public void onNext(LanguageRating language) {
                // The consumer, here the navigation step, runs only when the increment emits a
                // result; on error it never runs.
                consumer.accept(null);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Toast.makeText(getActivity(), R.string.update_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void bindLanguageDropDown(View view, final List<LanguageRating> languages) {
        TextView languageTextView = view.findViewById(R.id.languageTextView);
        AppCompatSpinner spinner = view.findViewById(R.id.languages);
        ImageView languageDropDownIcon = view.findViewById(R.id.languageDropDownIcon);
        languageTextView.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.VISIBLE);
        languageDropDownIcon.setVisibility(View.VISIBLE);
        // The label text depends on the user's origin; a null origin gets the valmero label.
        languageTextView.setText(isSiffiOrigin() ? R.string.describe_mental_problem_language_input_label : R.string.describe_mental_problem_language_input_label_valmero);
        // Only the part before the first underscore is compared, so "et_EE" matches the code "et".
        // There is no break, so if several entries share that code the last one wins; without a
        // match, selectedLanguagePosition keeps its earlier value.
        String userDeviceLanguage = getUserSession().getUser().getDeviceLanguage();
        for (int index = 0; index < languages.size(); index++) {
            if (userDeviceLanguage.split("_")[0].equals(languages.get(index).getLanguageCode())) {
                getLanguageController().setSelectedLanguage(languages.get(index));
                selectedLanguagePosition = index;
            }
        }
        spinner.setAdapter(new LanguageDropDownListAdapter(requireContext(), getPicasso(), R.layout.list_item_country_dropdown_select, languages));
        // Applies the preselected position computed above.
        spinner.setSelection(selectedLanguagePosition);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // User picks replace the preselection in both the controller and the field.
                getLanguageController().setSelectedLanguage(languages.get(position));
                selectedLanguagePosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // A mandatory method but no logic is needed.
            }
        });
    }

    /**
     * Fills the tag cloud with one text tag per answer, labelled by its translation.
     */
    private void bindTagFlowLayout(View view, List<Answer> questions) {
        // an array adapter with answers set to the wordCloud
        final TagFlowLayout tagFlowLayout = view.findViewById(R.id.tagFlowLayout);
        tagFlowLayout.setAdapter(new TagAdapter<Answer>(questions) {
            @Override
            public View getView(FlowLayout parent, int position, Answer answer) {
                final TextView tv = (TextView) layoutInflater.inflate(R.layout.item_tag_text_view, tagFlowLayout, false);
                tv.setText(answer.getTranslation().getTranslationText());
                return tv;
            }
        });

        // Now bind OnTagClickListener to the tagFlowLayout.
        // The OnTagClickListener is required to show the "other" option field.
        tagFlowLayout.setOnTagClickListener((dataObject, index, tagLayout) -> {
            // Re-reads the whole selection on each click, mapping selected positions back to
            // Answer objects through the adapter.
            List<Answer> answers = tagFlowLayout.getSelectedList().stream().map(integer -> {
                return (Answer) tagFlowLayout.getAdapter().getItem(integer);
            }).collect(Collectors.toList());

            // Checks the default text, not the translation, so it works in any interface language;
            // selecting an answer whose default text is "Other" shows the field, and deselecting
            // it hides it again.
            boolean hasOtherOption = answers.stream().anyMatch(it -> "other".equalsIgnoreCase(it.getDefaultText()));
            setEditTextVisibility(view, hasOtherOption);
            return true;
        });
    }

    private void setEditTextVisibility(View view, boolean visible) {
        TextInputLayout textInputLayout = view.findViewById(R.id.problemDescriptionContainer);
        TextInputEditText additionalProblemDescriptionEditText = view.findViewById(R.id.problemDescriptionEditText);
        // The container becomes INVISIBLE and keeps its space in the layout, while the edit text
        // itself becomes GONE.
        textInputLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        additionalProblemDescriptionEditText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void bindNextButton(final View view) {
        View nextButton = view.findViewById(R.id.nextButton);
        TagFlowLayout tagFlowLayout = view.findViewById(R.id.tagFlowLayout);
        TextInputEditText textInputEditText = view.findViewById(R.id.problemDescriptionEditText);
        // click listener to send a user forward, using the selected answers
        nextButton.setOnClickListener(clickedView -> {
            if (subscription != null && !subscription.isDisposed()) {
                return;
            }
            // Clicks are ignored if no language has been selected yet, for example when the language
            // list has not loaded or had no device-language match.
            if (getLanguageController().getSelectedLanguage() == null) {
                return;
            }
            // Navigation waits until the language usage increment emits.
            incrementLanguageUsage(
                    getLanguageController().getSelectedLanguage().getLanguageCode(),
                    v -> navigateToMentalProblemIntermediateFragment(view, tagFlowLayout, textInputEditText)
            );
        });
    }

    private void navigateToMentalProblemIntermediateFragment(final View view, TagFlowLayout tagFlowLayout, TextInputEditText textInputEditText) {
        // Reads the selection at click time; the description text is read even if its field is
        // hidden.
        List<Answer> answers = tagFlowLayout.getSelectedList().stream().map((integer) -> {
            return (Answer) tagFlowLayout.getAdapter().getItem(integer);
        }).collect(Collectors.toList());
        String descriptionOfProblemFromOtherOption = (textInputEditText.getText() != null) ? textInputEditText.getText().toString() : "";
        // With no selected answer nothing happens here, although the language usage was already
        // incremented before this runs.
        if (CollectionUtils.isEmpty(answers)) return;
        Bundle bundle = new Bundle();
        // A null mode flag is sent as false.
        bundle.putBoolean(IS_OUT_OF_HOURS_MODE, isOutOfHoursMode != null ? isOutOfHoursMode : false);
        bundle.putString(PREFERRED_LANGUAGE, getLanguageController().getSelectedLanguage() != null ? getLanguageController().getSelectedLanguage().getName() : null);
        // Answers travel as an array of their ids; two selected answers with ids 3 and 7 give a
        // two-element array holding 3 and 7.
        bundle.putLongArray(ANSWER_LIST, answers.stream().mapToLong(Answer::getId).toArray());
        // PROBLEM is put only when text was typed, so the next screen sees no key rather than an
        // empty string.
        if (!descriptionOfProblemFromOtherOption.isEmpty()) {
            bundle.putString(PROBLEM, descriptionOfProblemFromOtherOption);
        }

        // Pops the back stack down to servicesFragment, keeping it, before the intermediate screen
        // is pushed.
        NavOptions navOptions = new NavOptions.Builder()
                .setPopUpTo(R.id.servicesFragment, false)
                .build();
        // dependencies to the next fragment
        Navigation.findNavController(view).navigate(R.id.action_describeMentalProblemFragment_to_mentalProblemIntermediateFragment, bundle, navOptions);
    }

    private boolean isSiffiOrigin() {
        // An exact, case-sensitive match; a null origin compares false.
        return "siffi.com".equals(getOrigin());
    }
}
