/*
 * Edits the service provider search filters held by the booking controller: name, location and
 * spoken languages. Depending on the selected business field it also shows either a fixed coaching
 * topic or selectable tags and therapies. On view creation each control is prefilled from the
 * controller's current filters, while tag and therapy options load asynchronously and are bound
 * and preselected when each list arrives. Apply writes every filter back to the controller, stores
 * null for anything left empty, and pops the back stack. The two load subscriptions are kept in
 * fields so that onDestroy can dispose any that are still running.
 */
package ee.valmero.ui.booking.scheduled;

import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.material.textfield.TextInputEditText;

import ee.valmero.R;
import ee.valmero.model.enums.BusinessLanguage;
import ee.valmero.model.tag.TagTranslation;
import ee.valmero.model.therapy.TherapyTranslation;
import ee.valmero.ui.AbstractBaseFragment;
import ee.valmero.ui.components.flowlayout.FlowLayout;
import ee.valmero.ui.components.flowlayout.TagAdapter;
import ee.valmero.ui.components.flowlayout.TagFlowLayout;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Holds no filter values of its own beyond the loaded option lists; the booking controller is
 * where every filter is read from and written to.
 */
public class BookingStepFilterServiceProviderFragment extends AbstractBaseFragment {
    public static final String TAG = BookingStepFilterServiceProviderFragment.class.getSimpleName();

    /**
     * Set only once loadTagTranslations has run, so it stays null for categories without tags;
     * onDestroy checks for that before disposing.
     */
    private DisposableObserver<?> loadSubscription;
    private DisposableObserver<?> loadTherapySubscription;

    /**
     * Activity-based inflater kept for the tag and therapy adapters, which are built later in load
     * callbacks rather than inside onCreateView.
     */
    private LayoutInflater layoutInflater;
    /**
     * Option lists in on-screen order. The flow layouts report selections as indices into these
     * lists, so the apply handler and the preselection loops rely on them being the same lists the
     * adapters were built from.
     */
    private List<TagTranslation> tagTranslations;
    private List<TherapyTranslation> therapyTranslations;

    public static BookingStepFilterServiceProviderFragment newInstance() {
        return new BookingStepFilterServiceProviderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = LayoutInflater.from(getActivity());

        View view = inflater.inflate(R.layout.fragment_booking_step_filter_service_provider, container, false);
        bindBackButton(view);

        TextInputEditText nameInput = view.findViewById(R.id.nameInput);
        TextInputEditText locationInput = view.findViewById(R.id.locationInput);
        TagFlowLayout languageFilterFlowLayout = view.findViewById(R.id.languageFilter);
        TagFlowLayout tagFilterFlowLayout = view.findViewById(R.id.tagFlowFilter);
        TagFlowLayout therapyFilterFlowLayout = view.findViewById(R.id.therapyFlowFilter);
        TextView tagFilterLabel = view.findViewById(R.id.tagFilterLabel);
        TextView therapyFilterLabel = view.findViewById(R.id.therapyFilterLabel);
        TextView coachingTopicLabel = view.findViewById(R.id.coachingTopicFilter);
        View coachingTopicLabelHeader = view.findViewById(R.id.coachingTopicFilterLabel);
        View applyButton = view.findViewById(R.id.applyButton);

        // Both values are null when no business field is selected, which makes every category
        // check below false and hides tags and therapies.
        String parentCategory = getBookingController().getSelectedBusinessField() != null ?
                getBookingController().getSelectedBusinessField().getSubcategory() : null;

        String category = getBookingController().getSelectedBusinessField() != null ?
                getBookingController().getSelectedBusinessField().getCategory() : null;

        // A non-empty coaching topic overrides the category: it is shown as fixed text, and the
        // tag and therapy selectors are hidden and never loaded.
        if (getBookingController().getCoachingTopicFilter() != null && !getBookingController().getCoachingTopicFilter().isEmpty()) {
            tagFilterLabel.setVisibility(View.GONE);
            tagFilterFlowLayout.setVisibility(View.GONE);
            therapyFilterLabel.setVisibility(View.GONE);
            therapyFilterFlowLayout.setVisibility(View.GONE);

            coachingTopicLabelHeader.setVisibility(View.VISIBLE);
            coachingTopicLabel.setText(getBookingController().getCoachingTopicFilter());
            coachingTopicLabel.setVisibility(View.VISIBLE);
        } else {
            coachingTopicLabel.setVisibility(View.GONE);
            coachingTopicLabelHeader.setVisibility(View.GONE);

            // Tags are offered for coaching or psychology, matched against either the category or
            // the subcategory, and therapies below only for psychology. For category "PSYCHOLOGY"
            // both lists load; for "COACHING" only tags load.
            if ("COACHING".equals(category)
                    || "PSYCHOLOGY".equals(category)
                    || "COACHING".equals(parentCategory)
                    || "PSYCHOLOGY".equals(parentCategory)) {

                loadTagTranslations(view);
            } else {
                tagFilterLabel.setVisibility(View.GONE);
                tagFilterFlowLayout.setVisibility(View.GONE);
                // Drops any list kept from an earlier view of this fragment instance, so indices
                // are never mapped into options that are not on screen.
                tagTranslations = null;
            }

            if ("PSYCHOLOGY".equals(category)
                    || "PSYCHOLOGY".equals(parentCategory)) {

                loadTherapyTranslations(view);
            } else {
                therapyFilterLabel.setVisibility(View.GONE);
                therapyFilterFlowLayout.setVisibility(View.GONE);
                therapyTranslations = null;
            }
        }

        // Languages sorted by native name. The adapter, the apply handler and the preselection
        // loop all index into this same sorted list, so a selected position 2 always means the
        // third entry here.
        List<BusinessLanguage> languages = Arrays.stream(BusinessLanguage.values())
                .sorted(Comparator.comparing(BusinessLanguage::getInNative))
                .collect(Collectors.toList());

        // Every control is read at click time, so what gets stored is the state of the inputs when
        // apply is pressed.
        applyButton.setOnClickListener(v -> {
            Editable nameEditable = nameInput.getText();
            // Blank input is stored as null rather than as an empty string, so the controller
            // treats the filter as unset.
            if (nameEditable != null && !nameEditable.toString().isEmpty()) {
                getBookingController().setNameFilter(nameEditable.toString());
            } else {
                getBookingController().setNameFilter(null);
            }
            Editable locationEditable = locationInput.getText();
            if (locationEditable != null && !locationEditable.toString().isEmpty()) {
                getBookingController().setLocationFilter(locationEditable.toString());
            } else {
                getBookingController().setLocationFilter(null);
            }
            // Maps selected positions back to languages and joins their short codes with commas.
            // Selecting the entries with codes A and C gives "A,C"; selecting nothing gives "",
            // which is then stored as null.
            String languageCodes = languageFilterFlowLayout.getSelectedList().stream()
                    .map(languages::get)
                    .map(BusinessLanguage::getInShort)
                    .collect(Collectors.joining(","));

            if (!languageCodes.isEmpty()) {
                getBookingController().setLanguageFilter(languageCodes);
            } else {
                getBookingController().setLanguageFilter(null);
            }
            // An empty selection means the lambda never runs, so the tag list field is only read
            // when something was picked.
            List<TagTranslation> selectedTags = tagFilterFlowLayout.getSelectedList().stream()
                    .map(i -> tagTranslations.get(i))
                    .collect(Collectors.toList());
            if (!selectedTags.isEmpty()) {
                getBookingController().setTagFilter(selectedTags);
            } else {
                getBookingController().setTagFilter(null);
            }
            // Same index mapping for therapies; an empty result is stored as null.
            List<TherapyTranslation> selectedTherapies = therapyFilterFlowLayout.getSelectedList().stream()
                    .map(i -> therapyTranslations.get(i))
                    .collect(Collectors.toList());
            if (!selectedTherapies.isEmpty()) {
                getBookingController().setTherapyFilter(selectedTherapies);
            } else {
                getBookingController().setTherapyFilter(null);
            }
            // Leaves the screen only after all five filters have been written to the controller.
            Navigation.findNavController(view).popBackStack();
        });

        // Prefills the inputs from the controller; a null filter leaves its input empty.
        String currentNameFilter = getBookingController().getNameFilter();
        String currentLocationFilter = getBookingController().getLocationFilter();
        nameInput.setText(currentNameFilter);
        locationInput.setText(currentLocationFilter);

        // Hidden only when the language enum has no values.
        languageFilterFlowLayout.setVisibility(languages.isEmpty() ? View.GONE : View.VISIBLE);
        languageFilterFlowLayout.setAdapter(new TagAdapter<BusinessLanguage>(languages) {
            @Override
            public View getView(FlowLayout parent, int position, BusinessLanguage language) {
                TextView tv = (TextView) inflater.inflate(R.layout.item_tag_text_view, languageFilterFlowLayout, false);
                tv.setText(language.getInNative());
                return tv;
            }
        });

        // Restores the language selection from the stored comma-joined string with a substring
        // test. With "A,C" saved, each language whose short code occurs in that text has its
        // sorted index preselected.
        String savedLanguageFilter = getBookingController().getLanguageFilter();
        if (savedLanguageFilter != null && !savedLanguageFilter.isEmpty()) {
            Set<Integer> preselectedLanguageIndices = new HashSet<>();
            for (int i = 0; i < languages.size(); i++) {
                if (savedLanguageFilter.contains(languages.get(i).getInShort())) {
                    preselectedLanguageIndices.add(i);
                }
            }
            languageFilterFlowLayout.getAdapter().setSelectedList(preselectedLanguageIndices);
        }
        return view;
    }

    /**
     * Builds the tag adapter from the loaded list, preselects tags already in the controller's
     * filter, and shows the selector and its label only for a non-empty list. It is called after
     * the field is set, so the parameter and this.tagTranslations are the same list.
     */
    private void bindTagFlowLayout(View containerView, List<TagTranslation> tagTranslations) {
        TagFlowLayout tagFilterFlowLayout = containerView.findViewById(R.id.tagFlowFilter);
        View tagFilterLabel = containerView.findViewById(R.id.tagFilterLabel);
        tagFilterFlowLayout.setAdapter(new TagAdapter<TagTranslation>(tagTranslations) {
            @Override
            public View getView(FlowLayout parent, int position, TagTranslation tag) {
                TextView tv = (TextView) layoutInflater.inflate(R.layout.item_tag_text_view, tagFilterFlowLayout, false);
                tv.setText(tag.getTranslation());
                return tv;
            }
        });

        List<TagTranslation> currentTagFilter = getBookingController().getTagFilter();
        if (!CollectionUtils.isEmpty(currentTagFilter)) {
            Set<Integer> preselectedTagIndices = new HashSet<>();
            // Matches by tag name, not object identity, because the stored filter may hold objects
            // from an earlier fetch. A stored tag named "x" selects whichever position in the new
            // list has that name.
            for (int i = 0; i < this.tagTranslations.size(); i++) {
                if (hasTagTranslation(currentTagFilter, this.tagTranslations.get(i).getTag().getName())) {
                    preselectedTagIndices.add(i);
                }
            }
            tagFilterFlowLayout.getAdapter().setSelectedList(preselectedTagIndices);
        }
        // An empty result hides the section, the same as a category that has no tags.
        tagFilterFlowLayout.setVisibility(tagTranslations.isEmpty() ? View.GONE : View.VISIBLE);
        tagFilterLabel.setVisibility(tagTranslations.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Therapy counterpart of bindTagFlowLayout, with the same ordering need: the field must
     * already hold the loaded list, because the preselection loop reads it.
     */
    private void bindTherapyFlowLayout(View containerView, List<TherapyTranslation> therapyTranslations) {
        TagFlowLayout therapyFilterFlowLayout = containerView.findViewById(R.id.therapyFlowFilter);
        View therapyFilterLabel = containerView.findViewById(R.id.therapyFilterLabel);
        therapyFilterFlowLayout.setAdapter(new TagAdapter<TherapyTranslation>(therapyTranslations) {
            @Override
            public View getView(FlowLayout parent, int position, TherapyTranslation therapy) {
                TextView tv = (TextView) layoutInflater.inflate(R.layout.item_tag_text_view, therapyFilterFlowLayout, false);
                tv.setText(therapy.getTranslation());
                return tv;
            }
        });

        List<TherapyTranslation> currentTherapyFilter = getBookingController().getTherapyFilter();
        if (!CollectionUtils.isEmpty(currentTherapyFilter)) {
            Set<Integer> preselectedTherapyIndices = new HashSet<>();
            // Matches therapies by name, so entries from an earlier fetch still preselect the
            // matching position in the new list.
            for (int i = 0; i < this.therapyTranslations.size(); i++) {
                if (hasTherapyTranslation(currentTherapyFilter, this.therapyTranslations.get(i).getTherapy().getName())) {
                    preselectedTherapyIndices.add(i);
                }
            }
            therapyFilterFlowLayout.getAdapter().setSelectedList(preselectedTherapyIndices);
        }
        therapyFilterFlowLayout.setVisibility(therapyTranslations.isEmpty() ? View.GONE : View.VISIBLE);
        therapyFilterLabel.setVisibility(therapyTranslations.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * True when any entry's tag name equals translationName; false for an empty list.
     */
    private boolean hasTagTranslation(List<TagTranslation> tagTranslations, String translationName) {
        return tagTranslations.stream()
                .anyMatch(tagTranslation -> translationName.equals(tagTranslation.getTag().getName()));
    }

    private boolean hasTherapyTranslation(List<TherapyTranslation> therapyTranslations, String translationName) {
        return therapyTranslations.stream()
                .anyMatch(therapyTranslation -> translationName.equals(therapyTranslation.getTherapy().getName()));
    }

    /**
     * Fetches tags translated into the user's device language and binds them on arrival. The view
     * passed in is the one returned by onCreateView, where the flow layout and label are looked
     * up.
     */
    private void loadTagTranslations(View view) {
        String userLanguage = getUserSession().getUser().getDeviceLanguage();
        loadSubscription = getApplication()
                .getTagController()
                .getTagTranslations(userLanguage)
                .subscribeWith(new DisposeOnCompleteObserver<List<TagTranslation>>() {
                    @Override
                    public void onNext(List<TagTranslation> tagTranslations) {
                        // The field is set before binding because bindTagFlowLayout's preselection
                        // loop and the apply handler both read it.
                        BookingStepFilterServiceProviderFragment.this.tagTranslations = tagTranslations;
                        bindTagFlowLayout(view, BookingStepFilterServiceProviderFragment.this.tagTranslations);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The failure is only logged after the base observer's handling, and the
                        // tag section keeps its current visibility.
                        super.onError(throwable);
                        Log.e(TAG, "Failed loading tags", throwable);
                    }
                });
    }

    /**
     * Therapy counterpart of loadTagTranslations. It uses its own subscription field, so both
     * loads can run together and be disposed separately.
     */
    private void loadTherapyTranslations(View view) {
        String userLanguage = getUserSession().getUser().getDeviceLanguage();
        loadTherapySubscription = getApplication()
                .getTherapyController()
                .getTherapyTranslations(userLanguage)
                .subscribeWith(new DisposeOnCompleteObserver<List<TherapyTranslation>>() {
                    @Override
                    public void onNext(List<TherapyTranslation> therapyTranslations) {
                        BookingStepFilterServiceProviderFragment.this.therapyTranslations = therapyTranslations;
                        bindTherapyFlowLayout(view, BookingStepFilterServiceProviderFragment.this.therapyTranslations);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        Log.e(TAG, "Failed loading therapies", throwable);
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Disposes any load still in flight, so its callback does not bind adapters after the
        // fragment is destroyed.
        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
        }
        if (loadTherapySubscription != null && !loadTherapySubscription.isDisposed()) {
            loadTherapySubscription.dispose();
        }
        super.onDestroy();
    }
}
