/*
 * Shows the second booking step, a list of service providers matching the booking controller's
 * filters and any filters passed in as arguments. onCreateView starts two parallel loads, one for
 * tag translations and one for therapy translations. Each load, on success or failure, pre-selects
 * any matching argument filters in the booking controller, redraws the filter chips and calls
 * loadSettingsWithWallet. The onSettingsWithWalletLoaded callback then runs the provider query
 * through loadServiceProviders, which ignores calls while its previous subscription is still live.
 * All four subscriptions are disposed in onDestroy.
 */
package ee.valmero.ui.booking.scheduled;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;

import ee.valmero.R;
import ee.valmero.model.BusinessService;
import ee.valmero.model.digital.resource.DigitalResource;
import ee.valmero.model.tag.TagTranslation;
import ee.valmero.model.therapy.TherapyTranslation;
import ee.valmero.ui.adapters.BusinessServiceAdapter;
import ee.valmero.ui.booking.BaseBookingStepFragment;
import ee.valmero.ui.components.CustomRecyclerView;
import ee.valmero.ui.components.flowlayout.FlowLayout;
import ee.valmero.ui.components.flowlayout.TagAdapter;
import ee.valmero.ui.components.flowlayout.TagFlowLayout;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class BookingStepSelectServiceProviderFragment extends BaseBookingStepFragment {

	public static final String TAG = BookingStepSelectServiceProviderFragment.class.getSimpleName();

	/**
	 * Argument keys read in onCreate; the tag, therapy and coaching topic values are plain
	 * strings, the first two holding comma-separated names.
	 */
	public static final String ARG_SERVICE_LOOKUP_QUERY = "serviceLookupQuery";
	public static final String ARG_SERVICE_CONDITION_FILTERS = "serviceConditionFilters";
	public static final String ARG_SERVICE_CONDITION_THERAPY_FILTERS = "serviceConditionTherapyFilters";
	public static final String ARG_SERVICE_COACHING_TOPIC_IDS_FILTERS = "serviceCoachingTopicIdsFilters";

	/**
	 * When the lookup query argument equals this value, the used-services list is fetched instead
	 * of a filtered provider search.
	 */
	public static final String QUERY_USED_SERVICES = "USED_SERVICES";

	/**
	 * Filter chips beyond this count collapse into a single "+n" chip.
	 */
	public static final int MAX_FILTERS_DISPLAYED = 4;

	private String serviceLookupQuery;
	private String providedConditionTagsFilter;
	private String providedConditionTherapiesFilter;
	private String providedCoachingTopicIdsFilter;
	/**
	 * Display title of the coaching topic matched in onCreateView, shown as the first filter chip;
	 * stays null when no topic matches.
	 */
	private String providedCoachingTopicTitle;

	@Nullable
	public DisposableObserver<?> preliminaryCheckSubscription;
	@Nullable
	private DisposableObserver<?> subscription;
	@Nullable
	public DisposableObserver<?> tagsSubscription;
	@Nullable
	public DisposableObserver<?> therapiesSubscription;

	private ImageView emptyImage;
	private TextView emptyText;
	private View progressBar;
	private CustomRecyclerView recyclerView;
	private BusinessServiceAdapter listAdapter;
	private View separator;

	/**
	 * Filled by the tag load and passed to the list adapter; stays null if that load fails or has
	 * not finished when the list is rendered.
	 */
	@Nullable
	private List<TagTranslation> tagTranslations;
	@Nullable
	private List<TherapyTranslation> therapyTranslations;

	public BookingStepSelectServiceProviderFragment() {
	}

	@NonNull
	public static BookingStepSelectServiceProviderFragment newInstance(String serviceLookupQuery, String providedConditionTagsFilter, String providedConditionTherapiesFilter, String providedCoachingTopicsFilter) {

		// Null parameters are left out of the bundle, so onCreate later reads them back as null.
		final BookingStepSelectServiceProviderFragment fragment = new BookingStepSelectServiceProviderFragment();
		final Bundle args = new Bundle();

		if (serviceLookupQuery != null)
			args.putString(ARG_SERVICE_LOOKUP_QUERY, serviceLookupQuery);

		if (providedConditionTagsFilter != null)
			args.putString(ARG_SERVICE_CONDITION_FILTERS, providedConditionTagsFilter);

		if (providedConditionTherapiesFilter != null)
			args.putString(ARG_SERVICE_CONDITION_THERAPY_FILTERS, providedConditionTherapiesFilter);

		if (providedCoachingTopicsFilter != null)
			args.putString(ARG_SERVICE_COACHING_TOPIC_IDS_FILTERS, providedCoachingTopicsFilter);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every field stays null when the fragment is created without arguments.
		if (getArguments() != null) {
			serviceLookupQuery = getArguments().getString(ARG_SERVICE_LOOKUP_QUERY);
			providedConditionTagsFilter = getArguments().getString(ARG_SERVICE_CONDITION_FILTERS);
			providedConditionTherapiesFilter = getArguments().getString(ARG_SERVICE_CONDITION_THERAPY_FILTERS);
			providedCoachingTopicIdsFilter = getArguments().getString(ARG_SERVICE_COACHING_TOPIC_IDS_FILTERS);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		forceUpdateProgressBar();
		updateProcessTitle();
	}

	@Override
	public void onDestroy() {
		if (listAdapter != null)
			listAdapter.onDestroy();
		if (subscription != null && !subscription.isDisposed())
			subscription.dispose();
		if (preliminaryCheckSubscription != null && !preliminaryCheckSubscription.isDisposed())
			preliminaryCheckSubscription.dispose();
		if (tagsSubscription != null && !tagsSubscription.isDisposed())
			tagsSubscription.dispose();
		if (therapiesSubscription != null && !therapiesSubscription.isDisposed())
			therapiesSubscription.dispose();

		super.onDestroy();
	}

	@Override
	@Nullable
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View serviceProvidersRootView = inflater.inflate(R.layout.fragment_booking_step_select_service_provider, container, false);

		recyclerView = (CustomRecyclerView) serviceProvidersRootView.findViewById(R.id.serviceProviders);
		recyclerView.setHasFixedSize(true);

		emptyImage = (ImageView) serviceProvidersRootView.findViewById(R.id.noContentImage);
		emptyText = (TextView) serviceProvidersRootView.findViewById(R.id.noContentText);
		progressBar = serviceProvidersRootView.findViewById(R.id.progress);
		separator = serviceProvidersRootView.findViewById(R.id.separator);

		//Ha direct linken jött, akkor lehet nem indult el a Booking
		if (getBookingController().getBooking() == null)
			getBookingController().startBookingFlow();

		// The coaching topic id must be a decimal number, because Long.valueOf throws on any other
		// text. The break only leaves the inner loop, so the search still walks the remaining
		// categories.
		if (providedCoachingTopicIdsFilter != null
				&& getDigitalResourceController().getCoachingTopics() != null
				&& getDigitalResourceController().getCoachingTopics().getChildren() != null) {
			Long sourceId = Long.valueOf(providedCoachingTopicIdsFilter);
			for (DigitalResource coachingTopicCategory : getDigitalResourceController().getCoachingTopics().getChildren()) {
				if (coachingTopicCategory.getChildren() != null) {
					for (DigitalResource coachingTopic : coachingTopicCategory.getChildren()) {
						if (coachingTopic.getId().equals(sourceId)) {
							// The booking comment gets the untranslated title, while the filter
							// chip and the controller get the translated title when one exists.
							// The booking flow started above ensures getBooking() is not null
							// here.
							getBookingController().getBooking().setComment(coachingTopic.getTitle());
							providedCoachingTopicTitle = (coachingTopic.getTranslation() != null) ? coachingTopic.getTranslation().getTitle() : coachingTopic.getTitle();
							getBookingController().setCoachingTopicFilter(providedCoachingTopicTitle);
							break;
						}
					}
				}
			}
		}

		serviceProvidersRootView.findViewById(R.id.filterButton)
				.setOnClickListener((View v) -> {
					// The argument filters are cleared before opening the filter screen. Otherwise
					// getServiceLookupQuery could fall back to them, and the translation loads
					// could pre-select them again, on top of what the user picks there.
					providedConditionTagsFilter = null;
					providedConditionTherapiesFilter = null;
					Navigation.findNavController(requireView()).navigate(R.id.action_bookingStepSelectServiceProviderFragment_to_bookingStepFilterServiceProviderFragment);
				});

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setSwipeController(new CustomRecyclerView.SwipeController() {
			@Override
			public boolean isSwipeEnabled() {
				// Swiping is enabled only when the adapter reports a detailed view.
				return (listAdapter.isInDetailedView());
			}

			@Override
			public void onSwipeDown() {
				// A 10-pixel nudge is applied only when the adapter returns true for its scroll
				// request.
				if (listAdapter.scrollToBottom()) {
					recyclerView.scrollBy(0, 10);
				}
			}

			@Override
			public void onSwipeUp() {
				if (listAdapter.scrollToTop()) {
					recyclerView.scrollBy(0, -10);
				}
			}
		});

		//Renderelésnél szükség van a tag translation-ökre, ezért először töltsük le azokat
		//Ez a metódus gondoskodik róla, hogy a tranlation-ökkel rendelkező SettingsWithWallet is lekérdezésre kerüljön második, majd renderelésre szerepeljen harmadik lépésként
		loadTranslationTagsAndSettingsWithWallet(inflater, serviceProvidersRootView);
		// Both loads run in parallel, and each ends by calling loadSettingsWithWallet, so the
		// settings load can be triggered twice.
		loadTranslationTherapiesAndSettingsWithWallet(inflater, serviceProvidersRootView);

		return serviceProvidersRootView;
	}

	private void renderSearchFilter(final LayoutInflater inflater, final View rootView) {
		// Chip order is coaching topic, name, location, each comma-separated language, then tag
		// translations and therapy translations.
		String nameFilter = getBookingController().getNameFilter();
		String locationFilter = getBookingController().getLocationFilter();
		String languageFilter = getBookingController().getLanguageFilter();
		List<TagTranslation> tagFilter = getBookingController().getTagFilter();
		List<TherapyTranslation> therapyFilter = getBookingController().getTherapyFilter();
		List<String> selectedFilters = new ArrayList<>();

		if (providedCoachingTopicTitle != null && !providedCoachingTopicTitle.isEmpty())
			selectedFilters.add(providedCoachingTopicTitle);

		if (nameFilter != null && !nameFilter.isEmpty())
			selectedFilters.add(getString(R.string.booking_scheduled_select_service_provider_name_filter, nameFilter));

		if (locationFilter != null && !locationFilter.isEmpty())
			selectedFilters.add(getString(R.string.booking_scheduled_select_service_provider_location_filter, locationFilter));

		if (languageFilter != null && !languageFilter.isEmpty())
			Collections.addAll(selectedFilters, languageFilter.split(","));

		if (tagFilter != null && !tagFilter.isEmpty()) {
			selectedFilters.addAll(tagFilter.stream().map(TagTranslation::getTranslation).collect(Collectors.toList()));
		}

		if (therapyFilter != null && !therapyFilter.isEmpty()) {
			selectedFilters.addAll(therapyFilter.stream().map(TherapyTranslation::getTranslation).collect(Collectors.toList()));
		}

		// Example: seven selected filters keep the first four and add "+3", giving five chips.
		// Adding to the sub-list also inserts into the list it is viewed from.
		if (selectedFilters.size() > MAX_FILTERS_DISPLAYED) {
			int additionalFiltersCount = selectedFilters.size() - MAX_FILTERS_DISPLAYED;
			selectedFilters = selectedFilters.subList(0, MAX_FILTERS_DISPLAYED);
			selectedFilters.add("+" + additionalFiltersCount);
		}

		TagFlowLayout searchFiltersLayout = rootView.findViewById(R.id.searchFilters);
		searchFiltersLayout.setVisibility(selectedFilters.size() > 0 ? TagFlowLayout.VISIBLE : TagFlowLayout.GONE);

		searchFiltersLayout.setAdapter(new TagAdapter<String>(selectedFilters) {
			@Override
			public View getView(FlowLayout parent, int position, String searchFilter) {
				TextView view = (TextView) inflater.inflate(R.layout.item_tag_text_view, searchFiltersLayout, false);
				view.setText(searchFilter);
				return view;
			}
		});

		// The chips only display the active filters; disabling the layout keeps them from reacting
		// to touches.
		searchFiltersLayout.setEnabled(false);
	}

	/**
	 * Callback for the settings load; it starts the provider query once the settings are
	 * available.
	 */
	@Override
	public void onSettingsWithWalletLoaded(final View serviceProvidersRootView) {
		loadServiceProviders();
	}

	private void loadServiceProviders() {
		// A live, undisposed subscription means a query is still running, so repeat calls, such as
		// the second one from the parallel translation loads, return here.
		if (subscription != null && !subscription.isDisposed())
			return;

		// Only the progress bar stays visible while the query runs.
		emptyImage.setVisibility(View.GONE);
		emptyText.setVisibility(View.GONE);
		separator.setVisibility(View.GONE);
		recyclerView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);

		String selectedSubcategory = null;

		String furtherSubcategory = null;

		if (getBookingController().getSelectedBusinessField() != null)
			selectedSubcategory = getBookingController().getSelectedBusinessField().getSubcategory();

		if (getBookingController().getSelectedBusinessField() != null)
			furtherSubcategory = getBookingController().getSelectedBusinessField().getFurtherSubcategory();

		// Without a subcategory or further subcategory there is nothing to search by, so the empty
		// view is shown unless the used-services list was asked for.
		if (selectedSubcategory == null
				&& furtherSubcategory == null
				&& !isUsedServicesQuery()) {
			showEmptyView();
			return;
		}

		subscription = getServiceLookupQuery(selectedSubcategory, furtherSubcategory)
				.subscribeWith(new DisposeOnCompleteObserver<List<BusinessService>>() {
					@Override
					public void onNext(@NonNull List<BusinessService> businessServices) {
						// An empty or null result shows the empty view, just as a failed query
						// does.
						if (businessServices != null && businessServices.size() > 0) {
							Log.d(TAG, "Service providers found: " + businessServices.size());
							renderBusinessServices(businessServices);
						} else {
							showEmptyView();
						}
					}

					@Override
					public void onError(@NonNull Throwable e) {
						super.onError(e);
						Log.e(TAG, "Failed loading requests", e);
						showEmptyView();
					}
				});
	}

	private Observable<List<BusinessService>> getServiceLookupQuery(final String selectedSubcategory, final String furtherSubcategory) {
		if (isUsedServicesQuery()) {
			return getBusinessServiceController().findUsedServices();
		} else {
			// bookingController storage AND arguments filter
			String nameFilter = getBookingController().getNameFilter();
			String locationFilter = getBookingController().getLocationFilter();
			String languageFilter = getBookingController().getLanguageFilter();
			List<TagTranslation> tagFilter = getBookingController().getTagFilter();
			List<TherapyTranslation> therapyFilter = getBookingController().getTherapyFilter();

			String tagNamesForApi = null;
			// A tag filter held by the controller wins over the argument, even when it is empty,
			// because it then joins to "" and not null. Example: tags named a and b give "a,b".
			if (tagFilter != null) {
				tagNamesForApi = tagFilter.stream().map(t -> t.getTag().getName()).collect(Collectors.joining(","));
			} else if (providedConditionTagsFilter != null) {
				tagNamesForApi = providedConditionTagsFilter;
			}
			String therapyNamesForApi = null;
			// Therapies follow the same rule: the controller's list first, otherwise the
			// comma-separated argument string.
			if (therapyFilter != null) {
				therapyNamesForApi = therapyFilter.stream().map(t -> t.getTherapy().getName()).collect(Collectors.joining(","));
			} else if (providedConditionTherapiesFilter != null) {
				therapyNamesForApi = providedConditionTherapiesFilter;
			}

			// The argument coaching topic id is sent as is, together with the user's origin and
			// the controller's name, language and location filters.
			return getBusinessServiceController().findServiceProvider(Boolean.TRUE, selectedSubcategory, furtherSubcategory, getUserSession().getUser().getOrigin(), nameFilter, languageFilter, tagNamesForApi, locationFilter, therapyNamesForApi, providedCoachingTopicIdsFilter);
		}
	}

	private boolean isUsedServicesQuery() {
		return QUERY_USED_SERVICES.equals(serviceLookupQuery);
	}

	private void renderBusinessServices(List<BusinessService> services) {
		progressBar.setVisibility(View.GONE);
		emptyImage.setVisibility(View.GONE);
		emptyText.setVisibility(View.GONE);
		separator.setVisibility(View.VISIBLE);

		// A new adapter is created on every render. Tag translations are passed in, and may still
		// be null, but therapy translations are not.
		listAdapter = new BusinessServiceAdapter(this, services, getUserSession().getUser().getDeviceLanguage(), separator, getBookingController().getSettingsWithWallet(), tagTranslations);
		recyclerView.setAdapter(listAdapter);
		recyclerView.setVisibility(View.VISIBLE);
	}

	private void showEmptyView() {
		progressBar.setVisibility(View.GONE);
		recyclerView.setVisibility(View.GONE);
		separator.setVisibility(View.GONE);
		emptyImage.setVisibility(View.VISIBLE);
		emptyText.setVisibility(View.VISIBLE);
	}

	private void loadTranslationTagsAndSettingsWithWallet(final LayoutInflater inflater, final View rootView) {
		String deviceLanguageCode = getUserSession().getUser().getDeviceLanguage();
		tagsSubscription = getApplication().getTagController().getTagTranslations(deviceLanguageCode)
				.subscribeWith(new DisposeOnCompleteObserver<List<TagTranslation>>() {
					@Override
					public void onNext(@NonNull List<TagTranslation> tagTranslations) {
						BookingStepSelectServiceProviderFragment.this.tagTranslations = tagTranslations;

						if (providedConditionTagsFilter != null) {
							List<TagTranslation> preSelectedTagTranslations = new ArrayList<>();
							String[] preSelectedTags = providedConditionTagsFilter.split(",");

							// Each translation is compared with every name from the argument
							// string, so a name repeated in the argument adds the same translation
							// twice. Unknown names are skipped.
							for (TagTranslation tagTranslation : BookingStepSelectServiceProviderFragment.this.tagTranslations) {
								for (String tagName : preSelectedTags) {
									if (tagTranslation.getTag().getName().equals(tagName))
										preSelectedTagTranslations.add(tagTranslation);
								}
							}

							// Setting the filter before renderSearchFilter makes the pre-selected
							// tags appear as chips. It also makes getServiceLookupQuery prefer
							// this list over the raw argument.
							getBookingController().setTagFilter(preSelectedTagTranslations);
						}

						renderSearchFilter(inflater, rootView);

						loadSettingsWithWallet(rootView);
					}

					// A failed tag load still draws the chips and continues to the settings load,
					// so the provider list is still reached, with tagTranslations left null.
					@Override
					public void onError(@NonNull Throwable e) {
						super.onError(e);
						Log.e(TAG, "Failed loading tags", e);

						renderSearchFilter(inflater, rootView);

						loadSettingsWithWallet(rootView);
					}
				});
	}

	private void loadTranslationTherapiesAndSettingsWithWallet(final LayoutInflater inflater, final View rootView) {
		String deviceLanguageCode = getUserSession().getUser().getDeviceLanguage();
		therapiesSubscription = getApplication().getTherapyController().getTherapyTranslations(deviceLanguageCode)
				.subscribeWith(new DisposeOnCompleteObserver<List<TherapyTranslation>>() {
					@Override
					public void onNext(@NonNull List<TherapyTranslation> therapyTranslations) {
						BookingStepSelectServiceProviderFragment.this.therapyTranslations = therapyTranslations;

						if (providedConditionTherapiesFilter != null) {
							List<TherapyTranslation> preSelectedTherapyTranslations = new ArrayList<>();
							String[] preSelectedTherapies = providedConditionTherapiesFilter.split(",");

							for (TherapyTranslation therapyTranslation : BookingStepSelectServiceProviderFragment.this.therapyTranslations) {
								for (String therapyName : preSelectedTherapies) {
									if (therapyTranslation.getTherapy().getName().equals(therapyName))
										preSelectedTherapyTranslations.add(therapyTranslation);
								}
							}

							// Pre-selected therapies go to the controller the same way as tags, so
							// they show as chips and drive the query.
							getBookingController().setTherapyFilter(preSelectedTherapyTranslations);
						}

						renderSearchFilter(inflater, rootView);

						loadSettingsWithWallet(rootView);
					}

					@Override
					public void onError(@NonNull Throwable e) {
						super.onError(e);
						Log.e(TAG, "Failed loading therapies", e);

						// A failed therapy load also continues, so the provider list is not
						// blocked by missing therapy translations.
						renderSearchFilter(inflater, rootView);

						loadSettingsWithWallet(rootView);
					}
				});
	}

	@Override
	protected int getStepNumber() {
		// This screen is the second step of the booking flow.
		return 2;
	}
}
