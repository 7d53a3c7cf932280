/*
 * Shows one business service provider's profile, fetched by id, and lets the user start booking
 * from it. onCreate reads the service id from the arguments. onCreateView looks up the shared
 * views and starts the detailed load. The load callback fills every section through the render
 * helpers and then reveals the content. The focus-area and therapy buttons each fetch translations
 * for the device language on demand and bind them into a TagFlowLayout. The price section looks
 * for an employer or insurance wallet that can cover the service, checking the user's main
 * business wallet first and then the alternatives.
 */
package ee.valmero.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import com.squareup.picasso.Picasso;

import ee.valmero.R;
import ee.valmero.controller.GenericController;
import ee.valmero.model.BusinessClientWallet;
import ee.valmero.model.BusinessField;
import ee.valmero.model.BusinessService;
import ee.valmero.model.BusinessServiceDescription;
import ee.valmero.model.VideoItemData;
import ee.valmero.model.Wallet;
import ee.valmero.model.tag.BusinessServiceTag;
import ee.valmero.model.tag.TagTranslation;
import ee.valmero.model.therapy.BusinessServiceTherapy;
import ee.valmero.model.therapy.TherapyTranslation;
import ee.valmero.ui.components.flowlayout.FlowLayout;
import ee.valmero.ui.components.flowlayout.TagAdapter;
import ee.valmero.ui.components.flowlayout.TagFlowLayout;
import ee.valmero.ui.video.VideoDefaultPlayerActivity;
import ee.valmero.utils.BusinessUtil;
import ee.valmero.utils.DateUtil;
import ee.valmero.utils.DisposeOnCompleteObserver;
import ee.valmero.utils.JsonUtils;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class ServiceProviderDetailsFragment extends AbstractBaseFragment {

    /**
     * Log tag shared by every error and debug message in this fragment.
     */
    private static final String TAG = "ServiceProviderDetailsFragment";
    /**
     * Argument key that newInstance writes and onCreate reads back to get the service id.
     */
    @SuppressWarnings("unused")
    public static final String ARG_BUSINESS_SERVICE_ID = "businessServiceId";
    /**
     * Inflater taken from the hosting activity in onCreateView; the tag and therapy adapters use
     * it later to build each chip.
     */
    private LayoutInflater layoutInflater;
    /**
     * Holds the detailed-service request first; renderBusinessServiceTags later reuses this field
     * for the tag-translation request, so onDestroy disposes whichever was stored last.
     */
    private DisposableObserver<?> subscription;
    /**
     * Therapy-translation request, kept separate so onDestroy can dispose it alongside the other
     * request.
     */
    private DisposableObserver<?> therapiesSubscription;

    /**
     * Stays null when the fragment was created without arguments, because onCreate only assigns it
     * when a Bundle is present.
     */
    private Long businessServiceId;

    private View progressBar;
    private ImageView websiteUrl;
    private ImageView linkedinUrl;
    private View serviceContent;
    private View buttonContainer;
    private View locationContainer;
    private View linkContainer;

    private TextView visitWebsite;
    private TextView visitLinkedIn;
    private ImageView watchVideoIcon;
    private TextView watchVideoText;
    private TextView location;
    private TextView showFocusAreasButton;
    private TextView showTherapiesButton;
    private TagFlowLayout businessServiceTagsFlowLayout;
    private TagFlowLayout businessServiceTherapiesFlowLayout;
    /**
     * Last list fetched by renderBusinessServiceTags; the tag binder matches the service's tags
     * against it by tag id.
     */
    private List<TagTranslation> tagTranslations;
    /**
     * Last list fetched by renderBusinessServiceTherapies; the therapy binder matches against it
     * the same way.
     */
    private List<TherapyTranslation> therapyTranslations;

    public ServiceProviderDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * The Long is unboxed by putLong, so passing null throws a NullPointerException before the
     * fragment is returned.
     */
    public static ServiceProviderDetailsFragment newInstance(Long businessServiceId) {
        ServiceProviderDetailsFragment fragment = new ServiceProviderDetailsFragment();
        Bundle args = new Bundle();
        args.putLong(ServiceProviderDetailsFragment.ARG_BUSINESS_SERVICE_ID, businessServiceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        // Both requests are disposed before super.onDestroy so a late emission cannot reach views
        // that are being torn down; each null check covers a request that was never started.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        if (therapiesSubscription != null && !therapiesSubscription.isDisposed()) {
            therapiesSubscription.dispose();
        }

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getLong returns 0 when the key is missing but the Bundle exists, so the id is 0
        // in that case and null only when there are no arguments at all.
        if (getArguments() != null) {
            businessServiceId = getArguments().getLong(ARG_BUSINESS_SERVICE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view fields must be assigned before loadBusinessService runs, because its callback
        // and the render helpers use them instead of looking them up again.
        layoutInflater = LayoutInflater.from(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_service_provider_details, container, false);
        progressBar = rootView.findViewById(R.id.progress);
        serviceContent = rootView.findViewById(R.id.serviceContent);
        buttonContainer = rootView.findViewById(R.id.buttonContainer);
        locationContainer = rootView.findViewById(R.id.locationContainer);
        linkContainer = rootView.findViewById(R.id.linkContainer);
        websiteUrl = rootView.findViewById(R.id.websiteUrlIcon);
        linkedinUrl = rootView.findViewById(R.id.linkedinUrlIcon);
        watchVideoIcon = rootView.findViewById(R.id.watchVideoIcon);
        watchVideoText = rootView.findViewById(R.id.watchVideoText);
        visitWebsite = rootView.findViewById(R.id.visitWebsiteUrlText);
        visitLinkedIn = rootView.findViewById(R.id.visitLinkedinUrlText);
        location = rootView.findViewById(R.id.locationInfo);
        showFocusAreasButton = rootView.findViewById(R.id.showFocusAreas);
        showTherapiesButton = rootView.findViewById(R.id.showTherapies);
        businessServiceTagsFlowLayout = rootView.findViewById(R.id.businessServiceTagsFlow);
        businessServiceTherapiesFlowLayout = rootView.findViewById(R.id.businessServiceTherapiesFlow);
        bindBackButton(rootView);
        loadBusinessService(rootView);
        return rootView;
    }

    /**
     * Hides the content and shows the spinner, then subscribes to the detailed service; the
     * content is revealed only from onNext with a non-null service, so a null emission or an error
     * leaves the spinner showing.
     */
    private void loadBusinessService(View rootView) {
        buttonContainer.setVisibility(View.GONE);
        serviceContent.setVisibility(View.GONE); //hide profile before loading all pictures and basic info
        progressBar.setVisibility(View.VISIBLE); //show loading spinner

        subscription = getBusinessServiceController().getDetailed(businessServiceId).subscribeWith(new DisposeOnCompleteObserver<BusinessService>() {
            @Override
            public void onNext(final BusinessService bookedService) {
                // A null service skips all rendering, so the content and buttons stay hidden.
                if (bookedService != null) {
                    //Render the profile name and picture
                    TextView name = rootView.findViewById(R.id.userName);
                    // The same user name fills both the name field and the service title field.
                    name.setText(bookedService.getUser().getName());
                    TextView serviceTitle = rootView.findViewById(R.id.serviceTitle);
                    serviceTitle.setText(bookedService.getUser().getName());

                    ImageView imageView = rootView.findViewById(R.id.userPicture);
                    BusinessUtil.renderProfilePicture(getPicasso(), bookedService.getUser(), imageView);
                    renderServiceName(rootView, bookedService);
                    renderLicenseNumber(rootView, bookedService);
                    renderLanguages(rootView, bookedService.getLanguagesSummary());
                    renderDescriptionsAndPrice(rootView, bookedService);
                    renderUserRating(rootView, bookedService);
                    renderParentLicenseNumber(rootView, bookedService);
                    renderLocation(rootView, bookedService);
                    renderLinks(rootView, bookedService);
                    View backButton = rootView.findViewById(R.id.bottomBackButton);
                    // The bottom back button pops the navigation back stack for the root view,
                    // giving the same result as the top back button bound in onCreateView.
                    backButton.setOnClickListener(v -> Navigation.findNavController(rootView).popBackStack());

                    // Runs before the content becomes visible so the next button and availability
                    // text are already set when the screen appears.
                    renderNextButtonAndNextAvailableTime(rootView, bookedService);

                    //show profile and hide loading spinner
                    progressBar.setVisibility(View.GONE);
                    serviceContent.setVisibility(View.VISIBLE);
                    buttonContainer.setVisibility(View.VISIBLE);

                    // The focus-area and therapy buttons are shown only once the service has
                    // loaded, because their click handlers need the loaded service.
                    showFocusAreasButton.setVisibility(View.VISIBLE);
                    showFocusAreasButton.setOnClickListener(v -> renderBusinessServiceTags(rootView, bookedService));

                    showTherapiesButton.setVisibility(View.VISIBLE);
                    showTherapiesButton.setOnClickListener(v -> renderBusinessServiceTherapies(rootView, bookedService));

                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // Only logs after the observer's own error handling; the spinner stays visible and
                // the content stays hidden.
                Log.e(TAG, "Failed loading business service ID=" + businessServiceId, throwable);
            }
        });
    }

    /**
     * Fetches tag translations for the user's device language and then binds the service's tags;
     * each button press starts a new request.
     */
    private void renderBusinessServiceTags(View rootView, BusinessService bookedService) {
        String deviceLanguage = getUserSession().getUser().getDeviceLanguage();
        subscription = getApplication()
                .getTagController()
                .getTagTranslations(deviceLanguage).subscribeWith(new DisposeOnCompleteObserver<List<TagTranslation>>() {
                    @Override
                    public void onNext(List<TagTranslation> tagTranslations) {
                        // Stores the result on the fragment so the binder can match against it,
                        // since the binder reads the field and not a parameter.
                        ServiceProviderDetailsFragment.this.tagTranslations = tagTranslations;
                        bindBusinessServiceTagFlowLayout(rootView, bookedService);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        Log.e(TAG, "Failed loading tags", throwable);
                    }
                });
    }

    /**
     * Mirrors renderBusinessServiceTags for therapies, storing the request in its own field.
     */
    private void renderBusinessServiceTherapies(View rootView, BusinessService bookedService) {
        String deviceLanguage = getUserSession().getUser().getDeviceLanguage();
        therapiesSubscription = getApplication()
                .getTherapyController()
                .getTherapyTranslations(deviceLanguage).subscribeWith(new DisposeOnCompleteObserver<List<TherapyTranslation>>() {
                    @Override
                    public void onNext(List<TherapyTranslation> therapyTranslations) {
                        ServiceProviderDetailsFragment.this.therapyTranslations = therapyTranslations;
                        bindBusinessServiceTherapyFlowLayout(rootView, bookedService);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        Log.e(TAG, "Failed loading therapies", throwable);
                    }
                });
    }

    /**
     * Hides both reveal buttons, so after either list is opened neither button can be pressed
     * again. Builds the chip list in the order of the service's tags. For each service tag, only
     * the first translation with an equal tag id is taken, and tags with no translation are
     * skipped. Example: service tags with ids [7, 3] and translations for ids [3, 5, 7] give chips
     * for 7 then 3.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void bindBusinessServiceTagFlowLayout(View rootView, BusinessService bookedService) {
        showTherapiesButton.setVisibility(View.GONE);
        showFocusAreasButton.setVisibility(View.GONE);
        List<BusinessServiceTag> businessServiceTags;
        List<TagTranslation> selectedTagTranslations = new ArrayList<>();

        businessServiceTags = bookedService.getTags();
        // A service with a null tag list only logs, and the empty list that results hides the flow
        // layout further down.
        if (businessServiceTags != null) {
            for (int i = 0; i < businessServiceTags.size(); i++) {
                for (int j = 0; j < tagTranslations.size(); j++) {
                    // Ids are compared with equals, so the check is on value rather than on
                    // reference for boxed ids.
                    if (businessServiceTags.get(i).getTag().getId().equals(tagTranslations.get(j).getTag().getId())) {
                        selectedTagTranslations.add(tagTranslations.get(j));
                        break;
                    }
                }
            }
        } else {
            Log.d(TAG, "Business service provider tags is empty");
        }

        businessServiceTagsFlowLayout.setAdapter(new TagAdapter<TagTranslation>(selectedTagTranslations) {
            @Override
            public View getView(FlowLayout parent, int position, TagTranslation tagTranslations) {
                // Each chip is inflated into the flow layout without attaching it, then its title
                // is set to the translated tag name.
                RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.fragment_service_provider_item_tags, businessServiceTagsFlowLayout, false);
                TextView tagTitle = layout.findViewById(R.id.tagTitle);
                tagTitle.setText(tagTranslations.getTranslation());
                return layout;
            }
        });

        // Builds the set of positions 0 to size-1 of the full translation list so that the adapter
        // marks chips as selected.
        Set<Integer> selectedPositions = IntStream.range(0, tagTranslations.size())
                .boxed()
                .collect(Collectors.toSet());

        businessServiceTagsFlowLayout.getAdapter().setSelectedList(selectedPositions);
        int visibility;
        // The flow layout is shown only when at least one tag matched a translation, and removed
        // from the layout otherwise.
        if (selectedTagTranslations.size() > 0) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        businessServiceTagsFlowLayout.setVisibility(visibility);
    }

    /**
     * Works like the tag binder but uses the service's therapies, and makes a chip clickable only
     * when its therapy has a description.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void bindBusinessServiceTherapyFlowLayout(View rootView, BusinessService bookedService) {
        // The context comes from the root view so that the dialog built later in a click handler
        // has one to inflate with.
        Context context = rootView.getContext();
        showTherapiesButton.setVisibility(View.GONE);
        showFocusAreasButton.setVisibility(View.GONE);
        List<BusinessServiceTherapy> businessServiceTherapies;
        List<TherapyTranslation> selectedTherapyTranslations = new ArrayList<>();

        businessServiceTherapies = bookedService.getTherapies();

        if (businessServiceTherapies != null) {
            for (int i = 0; i < businessServiceTherapies.size(); i++) {
                for (int j = 0; j < therapyTranslations.size(); j++) {
                    // For each service therapy, the first translation with an equal therapy id is
                    // kept; therapies with no translation produce no chip.
                    if (businessServiceTherapies.get(i).getTherapy().getId().equals(therapyTranslations.get(j).getTherapy().getId())) {
                        selectedTherapyTranslations.add(therapyTranslations.get(j));
                        break;
                    }
                }
            }
        } else {
            Log.d(TAG, "Business service provider therapies are empty");
        }

        businessServiceTherapiesFlowLayout.setAdapter(new TagAdapter<TherapyTranslation>(selectedTherapyTranslations) {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public View getView(FlowLayout parent, int position, TherapyTranslation therapyTranslation) {
                RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.fragment_service_provider_item_tags, businessServiceTherapiesFlowLayout, false);
                TextView therapyTitle = layout.findViewById(R.id.tagTitle);
                therapyTitle.setText(therapyTranslation.getTranslation());

                // A null or empty description leaves the chip without a click listener, so no
                // dialog can open for it.
                if (therapyTranslation.getDescription() != null && !therapyTranslation.getDescription().isEmpty()) {
                    therapyTitle.setOnClickListener(v -> {
                        // The dialog layout is inflated with no parent because
                        // AlertDialog.Builder.setView attaches it.
                        View view = LayoutInflater.from(context).inflate(R.layout.fragment_therapies_description, null);
                        TextView therapyTitleDialog = view.findViewById(R.id.therapyTitle);
                        TextView description = view.findViewById(R.id.description);
                        View backButton = view.findViewById(R.id.backButton);
                        therapyTitleDialog.setText(therapyTranslation.getTranslation());
                        description.setText(therapyTranslation.getDescription());
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);
                        builder.setView(view);
                        builder.setPositiveButton("OK", (dialog1, which) -> {
                            dialog1.dismiss();
                        });
                        // The layout's back button is wired after create() because its listener
                        // needs the dialog instance; the OK button and the back button both only
                        // dismiss it.
                        final AlertDialog builderDialog = builder.create();
                        builderDialog.show();
                        backButton.setOnClickListener(v1 -> {
                            builderDialog.dismiss();
                        });
                    });
                }
                return layout;
            }
        });

        // Positions again span the full therapy translation list; these are passed to the
        // adapter's selected set as in the tag binder.
        Set<Integer> selectedPositions = IntStream.range(0, therapyTranslations.size())
                .boxed()
                .collect(Collectors.toSet());

        businessServiceTherapiesFlowLayout.getAdapter().setSelectedList(selectedPositions);
        int visibility;
        // Removes the therapy flow layout when no therapy matched a translation.
        if (selectedTherapyTranslations.size() > 0) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        businessServiceTherapiesFlowLayout.setVisibility(visibility);
    }

    /**
     * Formats a non-empty parent license number with the provider-license string and shows it; a
     * null or empty one clears the text and removes the view.
     */
    private void renderParentLicenseNumber(View rootView, BusinessService bookedService) {
        TextView parentLicenseNumber = rootView.findViewById(R.id.parentLicenseNumber);
        if (bookedService.getParentLicenseNumber() != null && !bookedService.getParentLicenseNumber().isEmpty()) {
            parentLicenseNumber.setText(getString(R.string.booking_scheduled_select_service_provider_license, bookedService.getParentLicenseNumber()));
            parentLicenseNumber.setVisibility(View.VISIBLE);
        } else {
            parentLicenseNumber.setText("");
            parentLicenseNumber.setVisibility(View.GONE);
        }
    }

    /**
     * Renders five stars in half-star steps from the user rating; a null rating or one of 0 or
     * below shows all five as disabled instead of as empty borders.
     */
    private void renderUserRating(View rootView, BusinessService bookedService) {
        //star rating
        ImageView star1 = rootView.findViewById(R.id.star1);
        ImageView star2 = rootView.findViewById(R.id.star2);
        ImageView star3 = rootView.findViewById(R.id.star3);
        ImageView star4 = rootView.findViewById(R.id.star4);
        ImageView star5 = rootView.findViewById(R.id.star5);

        // Star n (counting from 1) is half from n-0.75 and full from n-0.25. Example: rating 3.6
        // gives stars 1 to 3 full (3.6 ≥ 2.75), star 4 half (3.25 ≤ 3.6 < 3.75) and star 5 as a
        // border (3.6 < 4.25).
        if (bookedService.getUserRating() != null && bookedService.getUserRating() > 0.0) {
            renderStar(star1, bookedService, 0.25, 0.75);
            renderStar(star2, bookedService, 1.25, 1.75);
            renderStar(star3, bookedService, 2.25, 2.75);
            renderStar(star4, bookedService, 3.25, 3.75);
            renderStar(star5, bookedService, 4.25, 4.75);
        } else {
            star1.setImageDrawable(getDrawable(R.drawable.ic_star_disabled));
            star2.setImageDrawable(getDrawable(R.drawable.ic_star_disabled));
            star3.setImageDrawable(getDrawable(R.drawable.ic_star_disabled));
            star4.setImageDrawable(getDrawable(R.drawable.ic_star_disabled));
            star5.setImageDrawable(getDrawable(R.drawable.ic_star_disabled));
        }
    }

    /**
     * Picks the empty, half or full star for one slot. Below lowerBound is empty, in [lowerBound,
     * higherBound) is half, and at or above higherBound is full. Every non-null rating falls into
     * exactly one of the three branches.
     */
    private void renderStar(ImageView star, BusinessService bookedService, double lowerBound, double higherBound) {
        if (bookedService.getUserRating() < lowerBound) {
            star.setImageDrawable(getDrawable(R.drawable.ic_star_border));
        } else if (bookedService.getUserRating() >= lowerBound && bookedService.getUserRating() < higherBound) {
            star.setImageDrawable(getDrawable(R.drawable.ic_star_half));
        } else if (bookedService.getUserRating() >= higherBound) {
            star.setImageDrawable(getDrawable(R.drawable.ic_star));
        }
    }

    /**
     * Uses the theme-less Resources.getDrawable(int), which is why the lint warning is suppressed.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private Drawable getDrawable(int id) {
        return getResources().getDrawable(id);
    }

    /**
     * With a title, the translated subcategory and the title are joined through the
     * comma_separated format string; without one, only the translated subcategory is shown, which
     * may be an empty string.
     */
    private void renderServiceName(View rootView, BusinessService bookedService) {
        TextView serviceName = rootView.findViewById(R.id.serviceName);
        if (bookedService.getTitle() != null) {
            serviceName.setText(getString(R.string.comma_separated, getBusinessFieldTranslated(bookedService.getFurtherSubcategory()), bookedService.getTitle()));
        } else {
            serviceName.setText(getBusinessFieldTranslated(bookedService.getFurtherSubcategory()));
        }
    }

    private void renderLicenseNumber(View rootView, BusinessService bookedService) {
        TextView licenseNumber = rootView.findViewById(R.id.licenseNumber);
        // A missing or empty license number still shows the license label, filled with "-".
        if (bookedService.getLicenseNumber() != null && !bookedService.getLicenseNumber().isEmpty()) {
            licenseNumber.setText(getString(R.string.license_number, bookedService.getLicenseNumber()));
        } else {
            licenseNumber.setText(getString(R.string.license_number, "-"));
        }
    }

    /**
     * Users whose session has a business user type get an invisible next button, which keeps its
     * layout space; for them the availability text is left untouched. Everyone else gets a next
     * button whose target depends on whether the service has a next available time.
     */
    private void renderNextButtonAndNextAvailableTime(View rootView, final BusinessService bookedService) {
        TextView nextAvailable = rootView.findViewById(R.id.nextAvailable);
        View nextButton = rootView.findViewById(R.id.nextButton);
        if (getUserSession() != null && getUserSession().getUser() != null && getUserSession().getUser().getBusinessUserType() != null) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            if (bookedService.getNextAvailableTime() != null) {
                SimpleDateFormat dateFormat = getDateFormatter();
                SimpleDateFormat timeFormat = getTimeFormatter();
                // Today and tomorrow show only the time, through their own string resources; any
                // other day is shown with the date formatter and the generic string.
                if (DateUtil.isToday(bookedService.getNextAvailableTime())) {
                    nextAvailable.setText(getString(R.string.next_time_available_today, timeFormat.format(bookedService.getNextAvailableTime())));
                } else if (DateUtil.isTomorrow(bookedService.getNextAvailableTime())) {
                    nextAvailable.setText(getString(R.string.next_time_available_tomorrow, timeFormat.format(bookedService.getNextAvailableTime())));
                } else {
                    nextAvailable.setText(getString(R.string.next_time_available, dateFormat.format(bookedService.getNextAvailableTime())));
                }

                // Starts the booking flow, then attaches this service to the booking the
                // controller returns, then navigates to time selection. The service is set only
                // after startBookingFlow, so it lands on the booking that exists once the flow has
                // started.
                nextButton.setOnClickListener(v -> {
                    getBookingController().startBookingFlow();
                    getBookingController().getBooking().setService(bookedService);
                    Navigation.findNavController(getView()).navigate(R.id.action_serviceProviderDetailsFragment_to_bookingStepSelectTimeFragment);
                });
                nextButton.setVisibility(View.VISIBLE);
            } else {
                // With no known free time, the next button opens the request-a-time screen
                // instead, passing the whole service as JSON under the "businessService" key.
                nextAvailable.setText(getString(R.string.next_time_missing));
                nextButton.setOnClickListener(v -> {
                    Bundle args = new Bundle();
                    args.putString("businessService", JsonUtils.getJson(bookedService));
                    Navigation.findNavController(getView()).navigate(R.id.action_serviceProviderDetailsFragment_to_bookingRequestTimeFragment, args);
                });
                nextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Looks up the display name of a subcategory in the controller's cached categories for the
     * device language. It returns an empty string when nothing is cached, when the subcategory is
     * null or when no category matches, so callers never get null from it.
     */
    private String getBusinessFieldTranslated(String furtherSubcategory) {
        String deviceLanguage = getUserSession().getUser().getDeviceLanguage();
        List<BusinessField> businessFields = getBusinessServiceController().getCachedCategories(deviceLanguage);
        if (businessFields != null) {
            for (BusinessField businessField : businessFields) {
                if (furtherSubcategory != null && furtherSubcategory.equals(businessField.getFurtherSubcategory())) {
                    return businessField.getTranslation();
                }
            }
        }
        return "";
    }

    /**
     * Picks the description and price disclaimer for the device language, then writes the price. A
     * disclaimer switches the price to its starred format and hides the employer label. Without a
     * disclaimer, the label appears only for a positive price with a covering wallet. The price is
     * unboxed in the > 0 check.
     */
    private void renderDescriptionsAndPrice(View rootView, BusinessService bookedService) {
        //price and description
        TextView disclaimer = rootView.findViewById(R.id.priceDisclaimer);
        TextView description = rootView.findViewById(R.id.description);
        TextView price = rootView.findViewById(R.id.pricing);
        TextView serviceEmployerLabel = rootView.findViewById(R.id.employerLabel);
        String deviceLanguage = getUserSession().getUser().getDeviceLanguage();
        List<BusinessServiceDescription> descriptions = bookedService.getDescriptions();
        Integer valueOfPrice = bookedService.getPricing().getPrice();

        if (descriptions != null) {
            String text = null;
            String priceDisclaimerLabel = null;
            for (final BusinessServiceDescription desc : descriptions) {
                // Matches by prefix, so a device language such as "et-EE" selects a description
                // whose language is "et". The first match wins even when its description is empty,
                // and the empty case is then handled by the fallback below.
                if (deviceLanguage.startsWith(desc.getLanguage())) {
                    text = desc.getDescription();
                    priceDisclaimerLabel = desc.getPriceDisclaimer();
                    break;
                }
            }
            // The fallback stops at the first non-empty Estonian description, while a non-empty
            // English one is only remembered and the loop keeps going. Example: entries [en, et]
            // end on et, and entries [en] alone end on en. If neither exists, text keeps whatever
            // the first loop found, possibly null or empty.
            if (text == null || text.isEmpty()) {
                // fall back to Estonian, otherwise English
                for (final BusinessServiceDescription desc : descriptions) {
                    if ("et".equals(desc.getLanguage()) && desc.getDescription() != null && !desc.getDescription().isEmpty()) {
                        text = desc.getDescription();
                        priceDisclaimerLabel = desc.getPriceDisclaimer();
                        break;
                    }
                    if ("en".equals(desc.getLanguage()) && desc.getDescription() != null && !desc.getDescription().isEmpty()) {
                        text = desc.getDescription();
                        priceDisclaimerLabel = desc.getPriceDisclaimer();
                    }
                }
            }
            description.setText(text);
            // The disclaimer comes from the same description entry as the text, so a language
            // whose entry has no disclaimer shows the plain price even if another language's entry
            // has one.
            if (priceDisclaimerLabel == null || priceDisclaimerLabel.isEmpty()) {
                disclaimer.setText(null);
                price.setText(getString(R.string.time_per_price, valueOfPrice, bookedService.getPricing().getCurrency().getSymbol(), bookedService.getPricing().getTimePerPrice()));
                BusinessClientWallet serviceBusinessWallet = getBusinessWallet(valueOfPrice, bookedService.getFurtherSubcategory());
                if (valueOfPrice > 0 && serviceBusinessWallet != null) {
                    serviceEmployerLabel.setVisibility(View.VISIBLE);
                    setBusinessWalletPaysText(serviceEmployerLabel, serviceBusinessWallet);
                } else {
                    serviceEmployerLabel.setVisibility(View.GONE);
                }
            } else {
                price.setText(getString(R.string.time_per_price_with_disclaimer, valueOfPrice, bookedService.getPricing().getCurrency().getSymbol(), bookedService.getPricing().getTimePerPrice()));
                // The "* " prefix pairs the disclaimer with the marked price format.
                disclaimer.setText("* " + priceDisclaimerLabel);
                serviceEmployerLabel.setVisibility(View.GONE);
            }
        } else {
            // With no descriptions at all, the plain price and the wallet check are applied just
            // as in the no-disclaimer branch, and the description and disclaimer views are left
            // unchanged.
            price.setText(getString(R.string.time_per_price, valueOfPrice, bookedService.getPricing().getCurrency().getSymbol(), bookedService.getPricing().getTimePerPrice()));
            BusinessClientWallet serviceBusinessWallet = getBusinessWallet(valueOfPrice, bookedService.getFurtherSubcategory());
            if (valueOfPrice > 0 && serviceBusinessWallet != null) {
                serviceEmployerLabel.setVisibility(View.VISIBLE);
                setBusinessWalletPaysText(serviceEmployerLabel, serviceBusinessWallet);
            } else {
                serviceEmployerLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Finds a wallet that can pay for the service. The main business wallet wins first and is
     * returned as a new wallet named "default", which setBusinessWalletPaysText recognises. Among
     * the alternatives, the first eligible one without a positive co-pay is returned at once.
     * Otherwise the eligible one with the lowest positive co-pay is kept. Example: eligible
     * alternatives A (co-pay 10), B (5) and C (none) return C, and without C they return B. Null
     * means nothing covers the service.
     */
    private BusinessClientWallet getBusinessWallet(Integer valueOfPrice, String furtherSubcategory) {
        BusinessClientWallet selectedWallet = null;
        // With no wallet settings, or settings without a wallet, no coverage is shown.
        Wallet serviceWallet = getBookingController().getSettingsWithWallet() != null ? getBookingController().getSettingsWithWallet().getWallet() : null;
        if (serviceWallet == null) {
            return null;
        }

        BusinessClientWallet serviceBusinessWallet = serviceWallet.getBusinessWallet();

        if (serviceBusinessWallet != null && hasEnoughCreditOnBusinessWallet(valueOfPrice, furtherSubcategory, serviceBusinessWallet)) {
            return new BusinessClientWallet("default");
        }

        if (serviceWallet.getAlternatives() != null && !serviceWallet.getAlternatives().isEmpty()) {
            for (BusinessClientWallet alternative : serviceWallet.getAlternatives()) {
                if (hasEnoughCreditOnBusinessWallet(valueOfPrice, furtherSubcategory, alternative)) {
                    if (alternative.getCoPay() != null && alternative.getCoPay() > 0) {
                        //wallet has co-pay, keep the one with the lowest co-pay
                        if (selectedWallet == null || selectedWallet.getCoPay() > alternative.getCoPay()) {
                            selectedWallet = alternative;
                        }
                    } else {
                        return alternative;
                    }
                }
            }
        }

        return selectedWallet;
    }

    /**
     * A wallet counts only if BusinessUtil.isEmployerWalletValid accepts it for this price and its
     * allowed fields permit the subcategory; the field check runs only after validity passes.
     */
    private boolean hasEnoughCreditOnBusinessWallet(Integer valueOfPrice, String furtherSubcategory, BusinessClientWallet alternative) {
        if (BusinessUtil.isEmployerWalletValid(alternative, valueOfPrice)) {
            return isServiceAllowed(alternative.getAllowedFields(), furtherSubcategory);
        } else {
            return false;
        }
    }

    /**
     * A null or empty allowed list means every subcategory is allowed. Otherwise the match is
     * exact and case-sensitive, and a null subcategory never matches, because s.equals(null) is
     * false.
     */
    private boolean isServiceAllowed(List<String> allowedFields, String furtherSubcategory) {
        if (allowedFields == null || allowedFields.isEmpty()) {
            return true;
        }

        for (String s : allowedFields) {
            if (s.equals(furtherSubcategory)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The "default" name marks the main business wallet and gets the employer label. An
     * alternative with a positive co-pay gets the insurance-cover label, and any other alternative
     * gets the named business-wallet label; the last two include the wallet's name.
     */
    private void setBusinessWalletPaysText(TextView serviceEmployerLabel, BusinessClientWallet serviceBusinessWallet) {
        if ("default".equals(serviceBusinessWallet.getName())) {
            serviceEmployerLabel.setText(R.string.services_employer_label);
        } else if (serviceBusinessWallet.getCoPay() != null && serviceBusinessWallet.getCoPay() > 0) {
            serviceEmployerLabel.setText(getString(R.string.services_insurance_cover_label, serviceBusinessWallet.getName()));
        } else {
            serviceEmployerLabel.setText(getString(R.string.services_business_wallet_name_label, serviceBusinessWallet.getName()));
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void renderLanguages(View rootView, String languageSummary) {
        View lang1 = rootView.findViewById(R.id.lang1);
        View lang2 = rootView.findViewById(R.id.lang2);
        View lang3 = rootView.findViewById(R.id.lang3);
        View lang4 = rootView.findViewById(R.id.lang4);
        View lang5 = rootView.findViewById(R.id.lang5);
        View lang6 = rootView.findViewById(R.id.lang6);
        ImageView langIcon1 = rootView.findViewById(R.id.langIcon1);
        ImageView langIcon2 = rootView.findViewById(R.id.langIcon2);
        ImageView langIcon3 = rootView.findViewById(R.id.langIcon3);
        ImageView langIcon4 = rootView.findViewById(R.id.langIcon4);
        ImageView langIcon5 = rootView.findViewById(R.id.langIcon5);
        ImageView langIcon6 = rootView.findViewById(R.id.langIcon6);
        TextView langText1 = rootView.findViewById(R.id.langText1);
        TextView langText2 = rootView.findViewById(R.id.langText2);
        TextView langText3 = rootView.findViewById(R.id.langText3);
        TextView langText4 = rootView.findViewById(R.id.langText4);
        TextView langText5 = rootView.findViewById(R.id.langText5);
        TextView langText6 = rootView.findViewById(R.id.langText6);
        if (languageSummary == null) {
            lang1.setVisibility(View.GONE);
            lang2.setVisibility(View.GONE);
            lang3.setVisibility(View.GONE);
            lang4.setVisibility(View.GONE);
            lang5.setVisibility(View.GONE);
            lang6.setVisibility(View.GONE);
        } else {
            String[] langs = languageSummary.split(" · ");
            Context context = getContext();
            GenericController controller = getGenericController();
            Picasso picasso = getPicasso();
            // A single white placeholder drawable is shared by every slot whose language has no
            // flag resource name.
            Drawable placeholder = getResources().getDrawable(R.drawable.bg_white);
            if (langs.length > 0) {
                langText1.setText(langs[0]);
                // The controller maps the language text to a drawable name, which is turned into a
                // resource id by name. An id of 0 means no such drawable, and then the icon is
                // left as it was, without the placeholder.
                String resourceName = controller.getCountryFlagResource(langs[0]);
                if (resourceName != null) {
                    int resId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
                    if (resId != 0) {
                        picasso.load(resId).into(langIcon1);
                    }
                } else {
                    langIcon1.setImageDrawable(placeholder);
                }
                lang1.setVisibility(View.VISIBLE);
            } else {
                lang1.setVisibility(View.GONE);
            }
            if (langs.length > 1) {
                langText2.setText(langs[1]);
                String resourceName = controller.getCountryFlagResource(langs[1]);
                if (resourceName != null) {
                    int resId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
                    if (resId != 0) {
                        picasso.load(resId).into(langIcon2);
                    }
                } else {
                    langIcon2.setImageDrawable(placeholder);
                }
                lang2.setVisibility(View.VISIBLE);
            } else {
                lang2.setVisibility(View.GONE);
            }
            if (langs.length > 2) {
                langText3.setText(langs[2]);
                String resourceName = controller.getCountryFlagResource(langs[2]);
                if (resourceName != null) {
                    int resId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
                    if (resId != 0) {
                        picasso.load(resId).into(langIcon3);
                    }
                } else {
                    langIcon3.setImageDrawable(placeholder);
                }
                lang3.setVisibility(View.VISIBLE);
            } else {
                lang3.setVisibility(View.GONE);
            }
            if (langs.length > 3) {
                langText4.setText(langs[3]);
                String resourceName = controller.getCountryFlagResource(langs[3]);
                if (resourceName != null) {
                    int resId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
                    if (resId != 0) {
                        picasso.load(resId).into(langIcon4);
                    }
                } else {
                    langIcon4.setImageDrawable(placeholder);
                }
                lang4.setVisibility(View.VISIBLE);
            } else {
                lang4.setVisibility(View.GONE);
            }
            if (langs.length > 4) {
                langText5.setText(langs[4]);
                String resourceName = controller.getCountryFlagResource(langs[4]);
                if (resourceName != null) {
                    int resId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
                    if (resId != 0) {
                        picasso.load(resId).into(langIcon5);
                    }
                } else {
                    langIcon5.setImageDrawable(placeholder);
                }
                lang5.setVisibility(View.VISIBLE);
            } else {
                lang5.setVisibility(View.GONE);
            }
            if (langs.length > 5) {
                langText6.setText(langs[5]);
                String resourceName = controller.getCountryFlagResource(langs[5]);
                if (resourceName != null) {
                    int resId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
                    if (resId != 0) {
                        picasso.load(resId).into(langIcon6);
                    }
                } else {
                    langIcon6.setImageDrawable(placeholder);
                }
                lang6.setVisibility(View.VISIBLE);
            } else {
                lang6.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the location row only for a non-empty location, otherwise removes the whole container.
     */
    private void renderLocation(View rootView, BusinessService bookedService) {
        if (bookedService.getLocation() != null && !bookedService.getLocation().isEmpty()) {
            locationContainer.setVisibility(View.VISIBLE);
            location.setText(bookedService.getLocation());
        } else {
            locationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Each non-empty URL shows its icon and text and makes the link container visible. Both views
     * share one VIEW intent in the browsable category, built from the parsed URL. This method
     * never hides the link container, so it keeps its layout state when both links are missing.
     */
    private void renderLinks(View rootView, BusinessService bookedService) {
        //website and linkedin links
        if (bookedService.getWebsiteUrl() != null && !bookedService.getWebsiteUrl().isEmpty()) {
            linkContainer.setVisibility(View.VISIBLE);
            visitWebsite.setVisibility(View.VISIBLE);
            websiteUrl.setVisibility(View.VISIBLE);
            Intent browserIntentWebsite = new Intent();
            browserIntentWebsite.setAction(Intent.ACTION_VIEW);
            browserIntentWebsite.addCategory(Intent.CATEGORY_BROWSABLE);
            browserIntentWebsite.setData(Uri.parse(bookedService.getWebsiteUrl()));
            visitWebsite.setOnClickListener(v -> startActivity(browserIntentWebsite));
            websiteUrl.setOnClickListener(v -> startActivity(browserIntentWebsite));
        } else {
            visitWebsite.setVisibility(View.GONE);
            websiteUrl.setVisibility(View.GONE);
        }

        if (bookedService.getLinkedinUrl() != null && !bookedService.getLinkedinUrl().isEmpty()) {
            linkContainer.setVisibility(View.VISIBLE);
            linkedinUrl.setVisibility(View.VISIBLE);
            visitLinkedIn.setVisibility(View.VISIBLE);
            Intent browserIntentLinkedin = new Intent();
            browserIntentLinkedin.setAction(Intent.ACTION_VIEW);
            browserIntentLinkedin.addCategory(Intent.CATEGORY_BROWSABLE);
            browserIntentLinkedin.setData(Uri.parse(bookedService.getLinkedinUrl()));
            visitLinkedIn.setOnClickListener(v -> startActivity(browserIntentLinkedin));
            linkedinUrl.setOnClickListener(v -> startActivity(browserIntentLinkedin));
        } else {
            linkedinUrl.setVisibility(View.GONE);
            visitLinkedIn.setVisibility(View.GONE);
        }

        // The video entry appears only when the profile video post exists and has a non-empty file
        // URL. Each tap builds a new VideoItemData from the post and opens the default player from
        // the hosting activity.
        if (bookedService.getProfileVideoPost() != null) {
            if (bookedService.getProfileVideoPost().getFileUrl() != null && !bookedService.getProfileVideoPost().getFileUrl().isEmpty()) {
                watchVideoIcon.setVisibility(View.VISIBLE);
                watchVideoText.setVisibility(View.VISIBLE);
                watchVideoText.setOnClickListener(view -> VideoDefaultPlayerActivity.startActivity(requireActivity(), new VideoItemData(bookedService.getProfileVideoPost())));
                watchVideoIcon.setOnClickListener(view -> VideoDefaultPlayerActivity.startActivity(requireActivity(), new VideoItemData(bookedService.getProfileVideoPost())));
            } else {
                watchVideoIcon.setVisibility(View.GONE);
                watchVideoText.setVisibility(View.GONE);
            }
        } else {
            watchVideoIcon.setVisibility(View.GONE);
            watchVideoText.setVisibility(View.GONE);
        }
    }
}
