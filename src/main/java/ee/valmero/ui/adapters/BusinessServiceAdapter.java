/*
 * Binds a list of service providers into expandable cards for a booking step, showing name,
 * translated field, license, star rating, price with any employer or insurance coverage, next free
 * time, spoken languages, location and links. Tapping a card starts a reveal animation and shows
 * its detail views; once the button row has faded in, the detailed service is fetched to offer
 * focus-area and therapy dialogs. The inherited inDetailedView flag, back-press callback,
 * container and scroll-check view fields are shared state that keep at most one card expanded and
 * are used for scroll handling. The next button opens a chat-bot chat, runs a preliminary check
 * before time selection, or opens a time request screen, depending on the service. Owners must
 * call onDestroy to dispose the Rx subscriptions this adapter holds.
 */
package ee.valmero.ui.adapters;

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

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import ee.valmero.R;
import ee.valmero.controller.GenericController;
import ee.valmero.model.AnimationStateHolder;
import ee.valmero.model.BusinessClientWallet;
import ee.valmero.model.BusinessField;
import ee.valmero.model.BusinessOnDemandSettingsWithWallet;
import ee.valmero.model.BusinessService;
import ee.valmero.model.BusinessServiceDescription;
import ee.valmero.model.ConciergeResult;
import ee.valmero.model.VideoItemData;
import ee.valmero.model.Wallet;
import ee.valmero.model.chat.ChatPost;
import ee.valmero.model.tag.BusinessServiceTag;
import ee.valmero.model.tag.TagTranslation;
import ee.valmero.model.therapy.BusinessServiceTherapy;
import ee.valmero.model.therapy.TherapyTranslation;
import ee.valmero.ui.AbstractBaseFragment;
import ee.valmero.ui.animations.RevealAnimationUtils;
import ee.valmero.ui.booking.scheduled.BookingStepSelectServiceProviderFragment;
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
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Uses parentFragment, onBackPressedCallback, inDetailedView, container and the current top and
 * bottom scroll-check views from ScrollLockRecyclerViewAdapter; none of them is declared in this
 * class.
 */
public class BusinessServiceAdapter extends ScrollLockRecyclerViewAdapter<BusinessServiceAdapter.BusinessServiceViewHolder> {
    public static final String TAG = "BusinessServiceAdapter";

    /**
     * Holds the detailed-service request started at the end of a card's expansion; each new
     * request replaces the stored reference.
     */
    private DisposableObserver<?> subscription;
    /**
     * Holds the therapy-translation request that loadTranslationTags starts again on every bind.
     */
    private DisposableObserver<?> therapiesSubscription;
    /**
     * Holds the chat-bot chat request; chatBotProcessing guards against starting a second one
     * while it is pending.
     */
    private DisposableObserver<?> chatBotSubscription;

    /**
     * Taken from the parent fragment once, in the constructor: the date formatter is used for
     * availability beyond tomorrow, the time formatter for today and tomorrow.
     */
    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat timeFormatter;
    /**
     * Source of the user's wallet for coverage labels; when it is null, getBusinessWallet returns
     * null and no card shows an employer label.
     */
    private BusinessOnDemandSettingsWithWallet ondemandSettingsWithWallet;

    /**
     * Held by reference and not copied, so the adapter sees changes the caller makes to the same
     * list.
     */
    private List<BusinessService> dataSet; // Business services shown in the list

    /**
     * Passed to RevealAnimationUtils.reveal together with the container of each expanding card.
     */
    private View translationYAnimationEndView;
    /**
     * Compared by prefix with each description's language, so a value such as en-GB matches a
     * description tagged en.
     */
    private String userLanguage;
    private List<TagTranslation> tagTranslations; // business services tag translations
    /**
     * Filled asynchronously by loadTranslationTags; it stays null until the first response
     * arrives, and the therapies dialog then has nothing to match against.
     */
    private List<TherapyTranslation> therapyTranslations;
    private boolean chatBotProcessing = false; //to prevent multiple clicks

    /**
     * Only stores references; the two formatters are read from the fragment here once and not
     * refreshed later.
     */
    public BusinessServiceAdapter(AbstractBaseFragment parentFragment, List<BusinessService> dataSet, String userLanguage, View translationYAnimationEndView,
                                  BusinessOnDemandSettingsWithWallet ondemandSettingsWithWallet, List<TagTranslation> tagTranslations) {
        this.parentFragment = parentFragment;
        this.dataSet = dataSet;
        this.dateFormatter = parentFragment.getDateFormatter();
        this.timeFormatter = parentFragment.getTimeFormatter();
        this.translationYAnimationEndView = translationYAnimationEndView;
        this.userLanguage = userLanguage;
        this.ondemandSettingsWithWallet = ondemandSettingsWithWallet;
        this.tagTranslations = tagTranslations;
    }

    /**
     * Disposes whichever of the three subscriptions held here is still live. The preliminary-check
     * subscription is stored on the fragment instead and is not touched here. Nothing else in this
     * class disposes these subscriptions, so the owner has to call this when the list goes away.
     */
    public void onDestroy() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        if (therapiesSubscription != null && !therapiesSubscription.isDisposed()) {
            therapiesSubscription.dispose();
        }
        if (chatBotSubscription != null && !chatBotSubscription.isDisposed()) {
            chatBotSubscription.dispose();
        }
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    static class BusinessServiceViewHolder extends RecyclerView.ViewHolder {
        /**
         * Every view is looked up once in onCreateViewHolder and held here, so binding can update
         * them without repeated findViewById calls.
         */
        View container;
        ImageView picture;
        ImageView ukraineSupport;
        TextView userName;
        TextView serviceName;
        TextView licenseNumber;
        TextView nextAvailable;
        TextView pricing;
        TextView employerLabel;

        View itemSeparator;

        View locationContainer, linkContainer;
        TextView location;
        ImageView websiteUrl, linkedinUrl, watchVideoIcon;
        TextView watchVideoText;
        TextView visitWebsite, visitLinkedin;

        View starContainer;
        ImageView star1, star2, star3, star4, star5;
        TextView priceDisclaimer;
        TextView description;
        TextView parentLicenseNumber;
        TextView showFocusAreasButton;
        TextView showTherapiesButton;
        View buttonContainer;
        TextView nextButton;
        TextView backButton;

        /**
         * Marker views that revealDetailedViewItems stores in the inherited current scroll-check
         * fields while the card is expanded.
         */
        View topScrollCheckView;
        View bottomScrollCheckView;

        /**
         * Six fixed language slots; renderLanguages fills them in order and hides the unused ones,
         * so a card never shows more than six languages.
         */
        View lang1, lang2, lang3, lang4, lang5, lang6;
        ImageView langIcon1, langIcon2, langIcon3, langIcon4, langIcon5, langIcon6;
        TextView langText1, langText2, langText3, langText4, langText5, langText6;

        BusinessServiceViewHolder(ConstraintLayout container, ImageView picture, ImageView ukraineSupport, TextView userName, TextView serviceName,
                                  TextView licenseNumber, TextView nextAvailable, TextView pricing, TextView employerLabel, View itemSeparator,
                                  View locationContainer, View linkContainer, TextView location, ImageView websiteUrl,
                                  ImageView linkedinUrl, ImageView watchVideoIcon, TextView watchVideoText, TextView visitWebsite,
                                  TextView visitLinkedin, TextView priceDisclaimer, TextView description,
                                  TextView parentLicenseNumber, TextView showFocusAreasButton, TextView showTherapiesButton, View buttonContainer, TextView nextButton, TextView backButton,
                                  View topScrollCheckView, View bottomScrollCheckView, View starContainer, ImageView star1, ImageView star2,
                                  ImageView star3, ImageView star4, ImageView star5, View lang1, View lang2, View lang3, View lang4, View lang5, View lang6,
                                  ImageView langIcon1, ImageView langIcon2, ImageView langIcon3, ImageView langIcon4, ImageView langIcon5, ImageView langIcon6,
                                  TextView langText1, TextView langText2, TextView langText3, TextView langText4, TextView langText5, TextView langText6) {

            // The ConstraintLayout root becomes itemView; the rest of the constructor only stores
            // references.
            super(container);

            this.container = container;
            this.picture = picture;
            this.ukraineSupport = ukraineSupport;
            this.userName = userName;
            this.serviceName = serviceName;
            this.licenseNumber = licenseNumber;
            this.nextAvailable = nextAvailable;
            this.pricing = pricing;
            this.employerLabel = employerLabel;

            this.itemSeparator = itemSeparator;

            this.locationContainer = locationContainer;
            this.linkContainer = linkContainer;
            this.location = location;
            this.websiteUrl = websiteUrl;
            this.linkedinUrl = linkedinUrl;
            this.watchVideoIcon = watchVideoIcon;
            this.watchVideoText = watchVideoText;
            this.visitWebsite = visitWebsite;
            this.visitLinkedin = visitLinkedin;

            this.starContainer = starContainer;
            this.star1 = star1;
            this.star2 = star2;
            this.star3 = star3;
            this.star4 = star4;
            this.star5 = star5;
            this.priceDisclaimer = priceDisclaimer;
            this.description = description;
            this.parentLicenseNumber = parentLicenseNumber;
            this.showFocusAreasButton = showFocusAreasButton;
            this.showTherapiesButton = showTherapiesButton;
            this.buttonContainer = buttonContainer;
            this.nextButton = nextButton;
            this.backButton = backButton;

            this.topScrollCheckView = topScrollCheckView;
            this.bottomScrollCheckView = bottomScrollCheckView;

            this.lang1 = lang1;
            this.lang2 = lang2;
            this.lang3 = lang3;
            this.lang4 = lang4;
            this.lang5 = lang5;
            this.lang6 = lang6;

            this.langIcon1 = langIcon1;
            this.langIcon2 = langIcon2;
            this.langIcon3 = langIcon3;
            this.langIcon4 = langIcon4;
            this.langIcon5 = langIcon5;
            this.langIcon6 = langIcon6;

            this.langText1 = langText1;
            this.langText2 = langText2;
            this.langText3 = langText3;
            this.langText4 = langText4;
            this.langText5 = langText5;
            this.langText6 = langText6;
        }
    }

    // Create new views (invoked by the layout manager)
    @NonNull
    @Override
    public BusinessServiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        ConstraintLayout container = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_business_service, parent, false);

        // The inflate call above passes attachToRoot false because RecyclerView attaches item
        // views itself; the root is cast to ConstraintLayout because the holder constructor
        // requires that type.
        ImageView picture = container.findViewById(R.id.list_item_picture);
        ImageView ukraineSupport = container.findViewById(R.id.ukraineSupport);
        TextView userName = container.findViewById(R.id.userName);
        TextView serviceName = container.findViewById(R.id.serviceName);
        TextView licenseNumber = container.findViewById(R.id.licenseNumber);
        TextView nextAvailable = container.findViewById(R.id.nextAvailable);
        TextView pricing = container.findViewById(R.id.pricing);
        TextView employerLabel = container.findViewById(R.id.employerLabel);
        TextView priceDisclaimer = container.findViewById(R.id.priceDisclaimer);
        View itemSeparator = container.findViewById(R.id.itemSeparator);

        View locationContainer = container.findViewById(R.id.locationContainer);
        View linkContainer = container.findViewById(R.id.linkContainer);

        ImageView websiteUrl = container.findViewById(R.id.websiteUrlIcon);
        ImageView linkedinUrl = container.findViewById(R.id.linkedinUrlIcon);
        ImageView watchVideoIcon = container.findViewById(R.id.watchVideoIcon);
        TextView watchVideoText = container.findViewById(R.id.watchVideoText);
        TextView visitWebsite = container.findViewById(R.id.visitWebsiteUrlText);
        TextView visitLinkedin = container.findViewById(R.id.visitLinkedinUrlText);
        TextView location = container.findViewById(R.id.locationInfo);
        View starContainer = container.findViewById(R.id.starContainer);
        ImageView star1 = container.findViewById(R.id.star1);
        ImageView star2 = container.findViewById(R.id.star2);
        ImageView star3 = container.findViewById(R.id.star3);
        ImageView star4 = container.findViewById(R.id.star4);
        ImageView star5 = container.findViewById(R.id.star5);
        TextView description = container.findViewById(R.id.description);
        TextView parentLicenseNumber = container.findViewById(R.id.parentLicenseNumber);
        TextView showFocusAreasButton = container.findViewById(R.id.showFocusAreas);
        TextView showTherapiesButton = container.findViewById(R.id.showTherapies);
        View buttonContainer = container.findViewById(R.id.buttonContainer);
        TextView nextButton = container.findViewById(R.id.nextButton);
        TextView backButton = container.findViewById(R.id.backButton);

        View topScrollCheckView = container.findViewById(R.id.topScrollCheckView);
        View bottomScrollCheckView = container.findViewById(R.id.bottomScrollCheckView);

        View lang1 = container.findViewById(R.id.lang1);
        View lang2 = container.findViewById(R.id.lang2);
        View lang3 = container.findViewById(R.id.lang3);
        View lang4 = container.findViewById(R.id.lang4);
        View lang5 = container.findViewById(R.id.lang5);
        View lang6 = container.findViewById(R.id.lang6);

        ImageView langIcon1 = container.findViewById(R.id.langIcon1);
        ImageView langIcon2 = container.findViewById(R.id.langIcon2);
        ImageView langIcon3 = container.findViewById(R.id.langIcon3);
        ImageView langIcon4 = container.findViewById(R.id.langIcon4);
        ImageView langIcon5 = container.findViewById(R.id.langIcon5);
        ImageView langIcon6 = container.findViewById(R.id.langIcon6);

        TextView langText1 = container.findViewById(R.id.langText1);
        TextView langText2 = container.findViewById(R.id.langText2);
        TextView langText3 = container.findViewById(R.id.langText3);
        TextView langText4 = container.findViewById(R.id.langText4);
        TextView langText5 = container.findViewById(R.id.langText5);
        TextView langText6 = container.findViewById(R.id.langText6);

        BusinessServiceViewHolder vh = new BusinessServiceViewHolder(container, picture, ukraineSupport, userName,
                serviceName, licenseNumber, nextAvailable, pricing, employerLabel, itemSeparator, locationContainer,
                linkContainer, location, websiteUrl, linkedinUrl, watchVideoIcon, watchVideoText,
                visitWebsite, visitLinkedin, priceDisclaimer, description,
                parentLicenseNumber, showFocusAreasButton, showTherapiesButton, buttonContainer, nextButton, backButton,
                topScrollCheckView, bottomScrollCheckView, starContainer, star1, star2, star3, star4, star5,
                lang1, lang2, lang3, lang4, lang5, lang6,
                langIcon1, langIcon2, langIcon3, langIcon4, langIcon5, langIcon6,
                langText1, langText2, langText3, langText4, langText5, langText6);

        return vh;
    }

    // Replace the contents of a view
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull BusinessServiceViewHolder holder, int position) {
        // Get element from your dataset at this position and
        // replace the contents of the view with that element

        final BusinessService businessService = dataSet.get(position);

        // TODO: move translation tags loading to service controller
        loadTranslationTags();

        // Called for each position RecyclerView shows, including recycled holders, so each part
        // below sets its own text and visibility for the current service.
        String fullName = String.format("%s %s", businessService.getUser().getFirstname(), businessService.getUser().getLastname());
        holder.userName.setText(fullName);

        // With a parent service title the line is built from the comma_separated string as
        // translated field plus title; without one only the translated field is shown, which is
        // empty when no cached category matches.
        String serviceTitle = businessService.getParentServiceTitle();
        if (serviceTitle != null) {
            holder.serviceName.setText(parentFragment.getString(R.string.comma_separated,
                    getBusinessFieldTranslated(businessService.getFurtherSubcategory()),
                    serviceTitle));
        } else {
            holder.serviceName.setText(getBusinessFieldTranslated(businessService.getFurtherSubcategory()));
        }

        // Both branches set the text, so a recycled holder never keeps another provider's number;
        // a missing or empty number is shown as a dash.
        if (businessService.getLicenseNumber() != null && !businessService.getLicenseNumber().isEmpty()) {
            holder.licenseNumber.setText(parentFragment.getString(R.string.license_number, businessService.getLicenseNumber()));
        } else {
            holder.licenseNumber.setText(parentFragment.getString(R.string.license_number, "-"));
        }

        // Stars are drawn from the service's user rating; see renderUserRating for the bands.
        renderUserRating(holder, businessService);

        List<BusinessServiceDescription> serviceDescriptions = businessService.getDescriptions();
        String description = null;
        String priceDisclaimer = null;
        // Read before the description branches because every price text and the wallet lookup use
        // it; it is unboxed in the servicePrice > 0 checks.
        Integer servicePrice = businessService.getPricing().getPrice();
        if (serviceDescriptions != null) {
            // First pass: take the first description whose language is a prefix of userLanguage,
            // e.g. userLanguage en-GB matches en. The disclaimer comes from the same entry.
            for (BusinessServiceDescription serviceDescription : serviceDescriptions) {
                if (userLanguage.startsWith(serviceDescription.getLanguage())) {
                    description = serviceDescription.getDescription();
                    priceDisclaimer = serviceDescription.getPriceDisclaimer();
                    break;
                }
            }
            // Use default language as failover
            if (description == null || description.isEmpty()) {
                // Fallback when the first pass found nothing or an empty text. An et entry with
                // text wins at once; an en entry with text is taken, but the scan goes on, so a
                // later et entry replaces it. Example: [en, et] gives et, [en] gives en, and [fr]
                // leaves the first-pass result.
                for (BusinessServiceDescription serviceDescription : serviceDescriptions) {
                    if ("et".equals(serviceDescription.getLanguage()) && serviceDescription.getDescription() != null && !serviceDescription.getDescription().isEmpty()) {
                        description = serviceDescription.getDescription();
                        priceDisclaimer = serviceDescription.getPriceDisclaimer();
                        break;
                    }
                    if ("en".equals(serviceDescription.getLanguage()) && serviceDescription.getDescription() != null && !serviceDescription.getDescription().isEmpty()) {
                        description = serviceDescription.getDescription();
                        priceDisclaimer = serviceDescription.getPriceDisclaimer();
                    }
                }
            }
            // A null description clears any text left over from a previously bound service.
            holder.description.setText(description);
            // Three price layouts: chat-bot services show no price and no coverage label; a
            // disclaimer selects the disclaimer price format and also hides the coverage label;
            // only the plain-price case looks up a wallet that could pay.
            if (businessService.getChatBot() != null && businessService.getChatBot()) {
                holder.pricing.setText("");
                holder.priceDisclaimer.setText("");
                holder.employerLabel.setVisibility(View.GONE);
            } else if (priceDisclaimer != null && !priceDisclaimer.isEmpty()) {
                // Price, currency symbol and time per price fill time_per_price_with_disclaimer;
                // the disclaimer line gets a leading asterisk, so a disclaimer text of Per session
                // becomes * Per session.
                holder.pricing.setText(parentFragment.getString(R.string.time_per_price_with_disclaimer, servicePrice, businessService.getPricing().getCurrency().getSymbol(), businessService.getPricing().getTimePerPrice()));
                holder.priceDisclaimer.setText("* " + priceDisclaimer);
                holder.employerLabel.setVisibility(View.GONE);
            } else {
                holder.priceDisclaimer.setText(null);
                holder.pricing.setText(parentFragment.getString(R.string.time_per_price, servicePrice, businessService.getPricing().getCurrency().getSymbol(), businessService.getPricing().getTimePerPrice()));
                // The label appears only for a positive price with a covering wallet, so a free
                // service never shows it; setBusinessWalletPaysText picks the wording from the
                // wallet that was returned.
                BusinessClientWallet serviceBusinessWallet = getBusinessWallet(servicePrice, businessService.getFurtherSubcategory());
                if (servicePrice > 0 && serviceBusinessWallet != null) {
                    holder.employerLabel.setVisibility(View.VISIBLE);
                    setBusinessWalletPaysText(holder.employerLabel, serviceBusinessWallet);
                } else {
                    holder.employerLabel.setVisibility(View.GONE);
                }
            }
        } else {
            // With no descriptions at all, the plain price and wallet rules apply even to chat-bot
            // services, and the description and disclaimer texts are cleared.
            holder.description.setText(null);
            holder.priceDisclaimer.setText(null);
            holder.pricing.setText(parentFragment.getString(R.string.time_per_price, servicePrice, businessService.getPricing().getCurrency().getSymbol(), businessService.getPricing().getTimePerPrice()));
            BusinessClientWallet serviceBusinessWallet = getBusinessWallet(servicePrice, businessService.getFurtherSubcategory());
            if (servicePrice > 0 && serviceBusinessWallet != null) {
                holder.employerLabel.setVisibility(View.VISIBLE);
                setBusinessWalletPaysText(holder.employerLabel, serviceBusinessWallet);
            } else {
                holder.employerLabel.setVisibility(View.GONE);
            }
        }

        // The text is cleared when there is no parent license, so revealDetailedViewItems keeps
        // that view hidden on expansion.
        if (businessService.getParentLicenseNumber() != null && !businessService.getParentLicenseNumber().isEmpty()) {
            holder.parentLicenseNumber.setText(parentFragment.getString(R.string.booking_scheduled_select_service_provider_license, businessService.getParentLicenseNumber()));
        } else {
            holder.parentLicenseNumber.setText("");
        }

        // Collapses only an expanded card. It reads the state holder without a null check; the
        // back button sits in buttonContainer, which becomes visible only through
        // openServiceDetails, and that method creates the holder first.
        holder.backButton.setOnClickListener(view -> {
            if (businessService.getAnimationStateHolder().isExpanded()) {
                hideServiceDetails(holder, businessService);
            }
        });

        // Tapping a collapsed card expands it; a service with no state holder has never been
        // expanded and counts as collapsed.
        holder.container.setOnClickListener(view -> {
            if (businessService.getAnimationStateHolder() == null || !businessService.getAnimationStateHolder().isExpanded()) {
                openServiceDetails(holder, businessService);
            }
        });

        // The next button's action depends on the service: chat-bot services start a chat, a known
        // next time leads into the booking flow, and no time leads to the request-time screen.
        // Each path first removes the expanded card's back-press callback, so that callback no
        // longer catches system back presses.
        if (businessService.getChatBot() != null && businessService.getChatBot()) {
            holder.nextAvailable.setText(parentFragment.getString(R.string.next_time_available_now));
            holder.nextButton.setOnClickListener((View view) -> {
                if (onBackPressedCallback != null) {
                    onBackPressedCallback.remove();
                }
                startChatBotChat(businessService.getUser().getId());
            });
        } else if (businessService.getNextAvailableTime() != null) {
            // Today and tomorrow have their own strings filled with the time formatter; any later
            // date uses the generic string with the date formatter. Example: a free slot tomorrow
            // selects next_time_available_tomorrow with only the formatted time.
            if (DateUtil.isToday(businessService.getNextAvailableTime())) {
                holder.nextAvailable
                        .setText(parentFragment.getString(R.string.next_time_available_today,
                                timeFormatter.format(businessService.getNextAvailableTime())
                        ));
            } else if (DateUtil.isTomorrow(businessService.getNextAvailableTime())) {
                holder.nextAvailable
                        .setText(parentFragment.getString(R.string.next_time_available_tomorrow,
                                timeFormatter.format(businessService.getNextAvailableTime())
                        ));
            } else {
                holder.nextAvailable
                        .setText(parentFragment.getString(R.string.next_time_available,
                                dateFormatter.format(businessService.getNextAvailableTime())
                        ));
            }
            holder.nextButton.setOnClickListener((View view) -> {
                if (onBackPressedCallback != null) {
                    onBackPressedCallback.remove();
                }

                // The service is put on the booking controller's booking before the preliminary
                // check runs, so the booking already holds it when the check's callback navigates.
                parentFragment.getBookingController().getBooking().setService(businessService);
                checkIsFirstTimeUser(businessService);
            });

        } else {
            // With no known next time, the missing-time text is shown and the next button leads to
            // the request-time screen.
            holder.nextAvailable.setText(parentFragment.getString(R.string.next_time_missing));
            holder.nextButton.setOnClickListener((View view) -> {
                if (onBackPressedCallback != null) {
                    onBackPressedCallback.remove();
                }

                Bundle bundle = new Bundle();

                // The request-time screen receives the whole service serialized to JSON under the
                // key businessService.
                bundle.putString("businessService", JsonUtils.getJson(businessService));
                Navigation.findNavController(getParentFragmentView()).navigate(R.id.action_bookingStepSelectServiceProviderFragment_to_bookingRequestTimeFragment, bundle);
            });
        }

        // Passing null hides all six language slots for chat-bot services.
        if (businessService.getChatBot() != null && businessService.getChatBot()) {
            renderLanguages(holder, null);
        } else {
            renderLanguages(holder, businessService.getLanguagesSummary());
        }

        // BusinessUtil draws the user's profile picture through the fragment's Picasso instance.
        BusinessUtil.renderProfilePicture(parentFragment.getPicasso(), businessService.getUser(), holder.picture);

        // renderLocation sets both visibilities itself, while renderLinks only hides absent links
        // and wires clicks; present links are made visible by revealDetailedViewItems when the
        // card expands.
        renderUkraineSupportBadge(holder, businessService);
        renderLocation(holder, businessService);
        renderLinks(holder, businessService);
    }

    /**
     * Fetches the detailed service after a card's button row has faded in, and shows the
     * focus-areas and therapies buttons when they apply. Category and subcategory are read from
     * the selected business field when the request starts, and both must be non-null for either
     * button. Example: category PSYCHOLOGY with tags and therapies shows both buttons; COACHING
     * with tags shows focus areas only. The buttons are only made visible here;
     * hideDetailedViewItems hides them on collapse.
     */
    private void loadBusinessServices(BusinessServiceViewHolder holder, BusinessService businessService) {
        String subcategory = parentFragment.getBookingController().getSelectedBusinessField() != null ? parentFragment.getBookingController().getSelectedBusinessField().getSubcategory() : null;
        String category = parentFragment.getBookingController().getSelectedBusinessField() != null ? parentFragment.getBookingController().getSelectedBusinessField().getCategory() : null;
        subscription = parentFragment.getBusinessServiceController()
                .getDetailed(businessService.getId())
                .subscribeWith(new DisposeOnCompleteObserver<BusinessService>() {
                    @Override
                    public void onNext(@NonNull BusinessService detailedService) {
                        if (detailedService != null) {
                            if (subcategory != null && category != null && (category.equals("COACHING") || category.equals("PSYCHOLOGY") || subcategory.equals("COACHING") || subcategory.equals("PSYCHOLOGY"))) {
                                if (detailedService.getTags() != null && !detailedService.getTags().isEmpty()) {
                                    holder.showFocusAreasButton.setVisibility(View.VISIBLE);
                                    holder.showFocusAreasButton.setOnClickListener(view -> {
                                        // The dialog uses the tags of the detailed service from
                                        // this response, not those of the list item.
                                        renderBusinessServiceTags(detailedService);
                                    });
                                }
                            }

                            // Therapies are offered only when PSYCHOLOGY is the category or the
                            // subcategory, and the detailed service lists at least one therapy.
                            if (subcategory != null && category != null && (category.equals("PSYCHOLOGY") || subcategory.equals("PSYCHOLOGY"))) {
                                if (detailedService.getTherapies() != null && !detailedService.getTherapies().isEmpty()) {
                                    holder.showTherapiesButton.setVisibility(View.VISIBLE);
                                    holder.showTherapiesButton.setOnClickListener(view -> {
                                        renderBusinessServiceTherapies(detailedService);
                                    });
                                }
                            }
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // The super call keeps DisposeOnCompleteObserver's own error behaviour
                        // before logging; on failure neither button becomes visible.
                        super.onError(e);
                        Log.e(TAG, "Failed loading business service ID=" + businessService.getId(), e);
                    }
                });
    }

    /**
     * chatBotProcessing turns repeated taps into no-ops while a request is pending; onNext and
     * onError both clear it.
     */
    private void startChatBotChat(Long businessServiceUserId) {

        if (chatBotProcessing) {
            return;
        }

        chatBotProcessing = true;
        chatBotSubscription = parentFragment.getApplication().getChatController()
                .startChatBotChat(businessServiceUserId)
                .subscribeWith(new DisposeOnCompleteObserver<ChatPost>() {
                    @Override
                    public void onNext(@NonNull ChatPost chatPost) {

                        // Navigation happens only when the response carries a chat with an id;
                        // otherwise the flag is just cleared and the user stays on the list.
                        if (chatPost != null && chatPost.getChat() != null && chatPost.getChat().getId() != null) {
                            // Pops the back stack down to servicesFragment, which is kept, before
                            // opening the chat detail, so going back from the chat returns there
                            // rather than to this list.
                            NavOptions navOptions = new NavOptions.Builder().setPopUpTo(R.id.servicesFragment, false).build();
                            parentFragment.getApplication().getChatController().selectChatByUser(
                                    getParentFragmentView(),
                                    chatPost.getChat().getPrivateChatFriend(),
                                    chatPost.getChat().getId(),
                                    chatPost.getChat().isDisabled(),
                                    chatPost.getChat().getActiveAiSessionId(),
                                    R.id.action_bookingStepSelectServiceProviderFragment_to_chatDetailedViewFragment,
                                    navOptions
                            );
                        }

                        // Cleared after navigation so a later tap, for example after returning to
                        // the list, can start a chat again.
                        chatBotProcessing = false;
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "Failed loading chat bot chat", e);
                        chatBotProcessing = false;
                    }
                });
    }

    /**
     * Requests therapy translations for the session user's device language. It runs on every bind,
     * each call replaces therapiesSubscription, and the therapies dialog reads whichever list
     * arrived last.
     */
    private void loadTranslationTags() {
        String language = parentFragment.getUserSession().getUser().getDeviceLanguage();
        therapiesSubscription = parentFragment.getTherapyController().getTherapyTranslations(language)
                .subscribeWith(new DisposeOnCompleteObserver<List<TherapyTranslation>>() {
                    @Override
                    public void onNext(@NonNull List<TherapyTranslation> therapies) {
                        // Replaces the whole list with each response.
                        therapyTranslations = therapies;
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "Failed loading therapies", e);
                    }
                });
    }

    /**
     * Runs the concierge preliminary check for the chosen service and navigates on its result. The
     * cast means this path requires the parent to be a BookingStepSelectServiceProviderFragment;
     * the subscription is stored on that fragment, so this adapter's onDestroy does not dispose
     * it.
     */
    private void checkIsFirstTimeUser(BusinessService businessService) {

        BookingStepSelectServiceProviderFragment tmpFragment = (BookingStepSelectServiceProviderFragment) parentFragment;
        tmpFragment.preliminaryCheckSubscription = parentFragment.getConciergeServiceController()
                .fetchBookingPreliminaryCheck(businessService)
                .subscribeWith(new DisposeOnCompleteObserver<ConciergeResult>() {
                    @Override
                    public void onNext(@NonNull ConciergeResult conciergeResult) {
                        // A true redirect flag leads to the describe-problem screen; a null
                        // result, or a null or false flag, leads to time selection.
                        if (conciergeResult != null && conciergeResult.getRedirectRequired() != null && conciergeResult.getRedirectRequired()) {
                            Bundle bundle = new Bundle();
                            // The flag tells the target screen to run in out-of-hours mode.
                            bundle.putBoolean("IS_OUT_OF_HOURS_MODE", true);

                            Navigation.findNavController(getParentFragmentView()).navigate(R.id.action_bookingStepSelectServiceProviderFragment_to_describeMentalProblemFragment, bundle);
                        } else {
                            Navigation.findNavController(getParentFragmentView()).navigate(R.id.action_bookingStepSelectServiceProviderFragment_to_bookingStepSelectTimeFragment);
                        }
                    }
                });
    }

    private void renderUkraineSupportBadge(BusinessServiceViewHolder holder, BusinessService businessService) {
        // icon shown only when discount pricing is supported
        if (businessService.getDiscountPricingSupported() != null && businessService.getDiscountPricingSupported()) {
            // Both branches set visibility, so a recycled holder does not keep the previous
            // provider's badge.
            holder.ukraineSupport.setVisibility(View.VISIBLE);
        } else {
            holder.ukraineSupport.setVisibility(View.GONE);
        }
    }

    /**
     * Wording follows the wallet chosen by getBusinessWallet. The marker wallet named default gets
     * the employer label, a wallet with a positive co-pay gets the insurance-cover text with its
     * name, and any other wallet gets the named business-wallet text.
     */
    private void setBusinessWalletPaysText(TextView label, BusinessClientWallet businessWallet) {
        if ("default".equals(businessWallet.getName())) {
            label.setText(R.string.services_employer_label);
        } else if (businessWallet.getCoPay() != null && businessWallet.getCoPay() > 0) {
            label.setText(parentFragment.getString(R.string.services_insurance_cover_label, businessWallet.getName()));
        } else {
            label.setText(parentFragment.getString(R.string.services_business_wallet_name_label, businessWallet.getName()));
        }
    }

    /**
     * Chooses the wallet that would pay for a service at this price and field. A qualifying
     * default business wallet wins and is returned as a new marker object that carries only the
     * name default. Otherwise the first qualifying alternative without a positive co-pay is
     * returned at once; failing that, the qualifying one with the lowest co-pay, the earlier one
     * on ties. Example: A co-pay 20, B co-pay 10, C no co-pay, all qualifying, gives C; without C
     * it gives B. Null means no coverage.
     */
    private BusinessClientWallet getBusinessWallet(Integer originalPrice, String serviceFurtherSubcat) {
        final Wallet userWallet = ondemandSettingsWithWallet != null ? ondemandSettingsWithWallet.getWallet() : null;
        if (userWallet == null) {
            return null;
        }

        // Check if default business wallet is valid option
        final BusinessClientWallet defaultBusinessWallet = userWallet.getBusinessWallet();
        if (defaultBusinessWallet != null && hasEnoughCreditOnBusinessWallet(originalPrice, serviceFurtherSubcat, defaultBusinessWallet)) {
            // Default business wallet has been allocated and is enough credit
            return new BusinessClientWallet("default");
        }

        // Check if any alternative business wallet is valid option
        BusinessClientWallet validBusinessWallet = null;
        if (userWallet.getAlternatives() != null && !userWallet.getAlternatives().isEmpty()) {
            // Alternatives that fail the credit or field check are skipped and never affect the
            // co-pay comparison.
            for (BusinessClientWallet alternateWallet : userWallet.getAlternatives()) {
                if (hasEnoughCreditOnBusinessWallet(originalPrice, serviceFurtherSubcat, alternateWallet)) {
                    if (alternateWallet.getCoPay() != null && alternateWallet.getCoPay() > 0) {
                        // Require co-pays are evaluated
                        if (validBusinessWallet == null || validBusinessWallet.getCoPay() > alternateWallet.getCoPay()) {
                            validBusinessWallet = alternateWallet;
                        }
                    } else {
                        return alternateWallet;
                    }
                }
            }
        }

        return validBusinessWallet;
    }

    /**
     * A wallet qualifies only when BusinessUtil.isEmployerWalletValid accepts it for this price
     * and its allowed fields permit the service's further subcategory.
     */
    private boolean hasEnoughCreditOnBusinessWallet(Integer originalPrice, String serviceFurtherSubcat, BusinessClientWallet businessWallet) {
        if (BusinessUtil.isEmployerWalletValid(businessWallet, originalPrice)) {
            return isServiceAllowed(businessWallet.getAllowedFields(), serviceFurtherSubcat);
        } else {
            return false;
        }
    }

    /**
     * A null or empty allowed list permits every field; otherwise an exact, case-sensitive match
     * is needed. Example: allowed [A, B] permits B but not b, C or a null subcategory.
     */
    private boolean isServiceAllowed(List<String> allowedFields, String serviceFurtherSubcat) {
        boolean isAllowed = true;
        if (allowedFields != null && !allowedFields.isEmpty()) {
            isAllowed = false;
            for (String field : allowedFields) {
                if (field.equals(serviceFurtherSubcat)) {
                    isAllowed = true;
                    break;
                }
            }
        }
        return isAllowed;
    }

    /**
     * A null or non-positive rating shows five disabled stars. Any positive rating uses the bands
     * instead, so a rating of 0.1 shows five outline stars rather than disabled ones.
     */
    private void renderUserRating(BusinessServiceViewHolder holder, BusinessService businessService) {
        if (businessService.getUserRating() != null && businessService.getUserRating() > 0) {
            // Each star covers one unit of the rating, with its half step at .25 and its full step
            // at .75 of that unit.
            renderStar(holder.star1, businessService, 0.25, 0.75);
            renderStar(holder.star2, businessService, 1.25, 1.75);
            renderStar(holder.star3, businessService, 2.25, 2.75);
            renderStar(holder.star4, businessService, 3.25, 3.75);
            renderStar(holder.star5, businessService, 4.25, 4.75);
        } else {
            holder.star1.setImageDrawable(getDrawable(R.drawable.ic_star_disabled));
            holder.star2.setImageDrawable(getDrawable(R.drawable.ic_star_disabled));
            holder.star3.setImageDrawable(getDrawable(R.drawable.ic_star_disabled));
            holder.star4.setImageDrawable(getDrawable(R.drawable.ic_star_disabled));
            holder.star5.setImageDrawable(getDrawable(R.drawable.ic_star_disabled));
        }

    }

    /**
     * Below the lower bound the star is an outline; from the lower bound up to the upper bound it
     * is half; at or above the upper bound it is full. Example: rating 3.6 fills stars one to
     * three (3.6 ≥ 2.75), makes star four half (3.25 ≤ 3.6 < 3.75) and leaves star five an outline
     * (3.6 < 4.25).
     */
    private void renderStar(ImageView star, BusinessService item, double lowerThreshold, double upperThreshold) {
        if (item.getUserRating() < lowerThreshold) {
            star.setImageDrawable(getDrawable(R.drawable.ic_star_border));
        } else if (item.getUserRating() >= lowerThreshold && item.getUserRating() < upperThreshold) {
            star.setImageDrawable(getDrawable(R.drawable.ic_star_half));
        } else if (item.getUserRating() >= upperThreshold) {
            star.setImageDrawable(getDrawable(R.drawable.ic_star));
        }
    }

    /**
     * Resolves through the fragment's resources, so the fragment has to be attached to a context
     * when this runs.
     */
    private Drawable getDrawable(int drawable) {
        return parentFragment.getResources().getDrawable(drawable);
    }

    /**
     * Navigation calls find their NavController from this view, so the fragment's view must still
     * exist when a click or a response callback navigates.
     */
    private View getParentFragmentView() {
        return parentFragment.getView();
    }

    /**
     * Collapses a card. The detail views are hidden first, then the reverse reveal animation runs.
     * Only when that animation ends are the back callback removed and both the expanded state and
     * the shared inDetailedView flag reset, so no other card can start expanding while this one is
     * still closing.
     */
    private void hideServiceDetails(BusinessServiceViewHolder holder, BusinessService businessService) {
        hideDetailedViewItems(holder);

        // Captured before the animation so the end callback updates the same holder the animation
        // used.
        final AnimationStateHolder animationStateHolder = businessService.getAnimationStateHolder();

        RevealAnimationUtils.hide(holder.container, animationStateHolder, new RevealAnimationUtils.OnRevealAnimationEnded() {
            @Override
            public void onEnd() {
                if (onBackPressedCallback != null) {
                    onBackPressedCallback.remove();
                }
                animationStateHolder.setExpanded(false);
                BusinessServiceAdapter.this.inDetailedView = false;
            }
        });
    }

    /**
     * Clearing the inherited container and scroll-check references detaches this card from the
     * stored scroll-handling state before its detail views disappear.
     */
    private void hideDetailedViewItems(BusinessServiceViewHolder holder) {
        container = null;
        currentTopScrollCheckView = currentBottomScrollCheckView = null;
        // Reverses the animateHeight call that openServiceDetails makes on the same view.
        RevealAnimationUtils.deAnimateHeight(holder.topScrollCheckView);
        holder.bottomScrollCheckView.setVisibility(View.GONE);
        holder.description.setVisibility(View.GONE);
        holder.priceDisclaimer.setVisibility(View.GONE);
        holder.parentLicenseNumber.setVisibility(View.GONE);
        holder.showFocusAreasButton.setVisibility(View.GONE);
        holder.showTherapiesButton.setVisibility(View.GONE);
        holder.linkedinUrl.setVisibility(View.GONE);
        holder.websiteUrl.setVisibility(View.GONE);
        holder.watchVideoText.setVisibility(View.GONE);
        holder.visitLinkedin.setVisibility(View.GONE);
        holder.visitWebsite.setVisibility(View.GONE);
        holder.watchVideoIcon.setVisibility(View.GONE);
        holder.buttonContainer.setVisibility(View.GONE);
        // The separator returns on collapse; openServiceDetails hides it while the card is
        // expanded.
        holder.itemSeparator.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the detail views of an expanding card and records its container and scroll-check views
     * in the inherited fields. Each element fades in over 500 ms from zero alpha.
     */
    private void revealDetailedViewItems(BusinessServiceViewHolder holder, BusinessService businessService) {
        holder.bottomScrollCheckView.setVisibility(View.VISIBLE);
        currentBottomScrollCheckView = holder.bottomScrollCheckView;
        // These references stay set until hideDetailedViewItems clears them on collapse.
        currentTopScrollCheckView = holder.topScrollCheckView;

        // Remember the expanded item container for scroll handling
        container = holder.container;

        holder.description.setAlpha(0);
        holder.description.setVisibility(View.VISIBLE);
        holder.description.animate().alpha(1).setDuration(500);

        // Decided from the text that onBindViewHolder set, so binding has to run before a card can
        // expand; a cleared or empty disclaimer keeps the view gone.
        if (holder.priceDisclaimer.getText().length() > 0) {
            holder.priceDisclaimer.setAlpha(0f);
            holder.priceDisclaimer.setVisibility(View.VISIBLE);
            holder.priceDisclaimer.animate().alpha(1).setDuration(500);
        } else {
            holder.priceDisclaimer.setVisibility(View.GONE);
        }

        // The parent license line fades in only when the service has one; otherwise it keeps the
        // hidden state from the last collapse or the layout.
        if (businessService.getParentLicenseNumber() != null && !businessService.getParentLicenseNumber().isEmpty()) {
            holder.parentLicenseNumber.setAlpha(0f);
            holder.parentLicenseNumber.setVisibility(View.VISIBLE);
            holder.parentLicenseNumber.animate().alpha(1).setDuration(500);
        }

        if (parentFragment.getBookingController().getSelectedBusinessField() != null) {
            parentFragment.getBookingController().getSelectedBusinessField().getSubcategory();
        }
        if (parentFragment.getBookingController().getSelectedBusinessField() != null) {
            parentFragment.getBookingController().getSelectedBusinessField().getCategory();
        }

        holder.description.setVisibility(View.VISIBLE);
        holder.description.animate().alpha(1).setDuration(500);

        holder.buttonContainer.setAlpha(0);
        holder.buttonContainer.setVisibility(View.VISIBLE);

        // The location and link rows are only ever made visible here; absent items keep the
        // visibility that renderLocation and renderLinks gave them.
        if (businessService.getLocation() != null && !businessService.getLocation().isEmpty()) {
            holder.locationContainer.setVisibility(View.VISIBLE);
        }

        if (businessService.getWebsiteUrl() != null && !businessService.getWebsiteUrl().isEmpty()) {
            holder.linkContainer.setVisibility(View.VISIBLE);
            holder.websiteUrl.setVisibility(View.VISIBLE);
            holder.visitWebsite.setVisibility(View.VISIBLE);
        }

        if (businessService.getLinkedinUrl() != null && !businessService.getLinkedinUrl().isEmpty()) {
            holder.linkContainer.setVisibility(View.VISIBLE);
            holder.linkedinUrl.setVisibility(View.VISIBLE);
            holder.visitLinkedin.setVisibility(View.VISIBLE);
        }

        // The video controls need a non-empty file URL; a post without one leaves them as
        // renderLinks set them.
        if (businessService.getProfileVideoPost() != null) {
            if (businessService.getProfileVideoPost().getFileUrl() != null && !businessService.getProfileVideoPost().getFileUrl().isEmpty()) {
                holder.watchVideoIcon.setVisibility(View.VISIBLE);
                holder.watchVideoText.setVisibility(View.VISIBLE);
            }
        } else {
            holder.watchVideoIcon.setVisibility(View.GONE);
            holder.watchVideoText.setVisibility(View.GONE);
        }

        // loadBusinessServices starts only from the fade's end action, so the detailed request and
        // its buttons wait until the button row is fully shown.
        holder.buttonContainer.animate().alpha(1).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                loadBusinessServices(holder, businessService);
            }
        });
    }

    /**
     * Shows the detailed service's focus-area tags in a dialog. Tags are matched by id against the
     * tagTranslations given to the constructor; they keep the service's order, each takes the
     * first matching translation, and tags without one are dropped. Example: tags [7, 3, 9] with
     * translations for 3 and 7 show 7, then 3.
     */
    private void renderBusinessServiceTags(BusinessService businessServicesDetailed) {

        Context context = parentFragment.getContext();

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent because the dialog hosts the view; the therapies dialog reuses
        // this layout and turns on its own label instead.
        final View dialogView = inflater.inflate(R.layout.list_business_service_tags, null);

        final TagFlowLayout businessServiceTagsFlow = (TagFlowLayout) dialogView.findViewById(R.id.businessServiceTagsFlow);
        TextView tagsLabel = (TextView) dialogView.findViewById(R.id.tagsLabel);

        tagsLabel.setVisibility(View.VISIBLE);

        List<TagTranslation> businessServiceTagsTranslations = new ArrayList<>();
        List<BusinessServiceTag> businessServiceTags = businessServicesDetailed.getTags();
        if (businessServiceTags != null && tagTranslations != null) {
            for (int i = 0; i < businessServiceTags.size(); i++) {
                for (int index = 0; index < tagTranslations.size(); index++) {
                    // Ids are compared with equals, so two boxed ids with the same value match.
                    if (businessServiceTags.get(i).getTag().getId().equals(tagTranslations.get(index).getTag().getId())) {
                        businessServiceTagsTranslations.add(tagTranslations.get(index));
                        break; //exit from inner loop due to optimisation
                    }
                }
            }
        } else {
            Log.d(TAG, "Business service provider tags is empty");
        }

        businessServiceTagsFlow.setAdapter(new TagAdapter<TagTranslation>(businessServiceTagsTranslations) {
            @Override
            public View getView(FlowLayout parent, int position, TagTranslation tag) {
                // Inflated without attaching, because the chip is returned to the flow layout's
                // adapter.
                RelativeLayout tagTemplate = (RelativeLayout) parentFragment.getLayoutInflater().inflate(R.layout.fragment_service_provider_item_tags, businessServiceTagsFlow, false);
                TextView tagTitle = tagTemplate.findViewById(R.id.tagTitle);
                tagTitle.setText(tag.getTranslation());

                return tagTemplate;
            }
        });

        //render whole tags list
        businessServiceTagsFlow.getAdapter().setSelectedList(IntStream.range(0, tagTranslations != null ? tagTranslations.size() : 0).boxed().collect(Collectors.toSet()));

        // The flow stays hidden when no tag matched, leaving only the label and the OK button.
        businessServiceTagsFlow.setVisibility(businessServiceTagsTranslations.size() > 0 ? View.VISIBLE : View.GONE);

        // Both dialogs in this class use CustomAlertDialogTheme and close with a plain OK button.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);
        builder.setView(dialogView);

        builder.setPositiveButton("OK", (dialog, id) -> {
            dialog.dismiss();
        });

        // Displaying the alert dialog box
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Uses the same id matching as the tags dialog, against therapyTranslations from
     * loadTranslationTags. If that list has not arrived yet, the else branch only logs, nothing
     * matches, and the flow is hidden. requireContext throws if the fragment is no longer
     * attached.
     */
    private void renderBusinessServiceTherapies(BusinessService businessServicesDetailed) {

        Context context = parentFragment.requireContext();

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.list_business_service_tags, null);

        final TagFlowLayout therapiesFlow = (TagFlowLayout) dialogView.findViewById(R.id.businessServiceTagsFlow);
        TextView therapiesLabel = (TextView) dialogView.findViewById(R.id.therapiesLabel);

        therapiesLabel.setVisibility(View.VISIBLE);

        List<TherapyTranslation> therapiesTranslations = new ArrayList<>();
        List<BusinessServiceTherapy> businessServiceTherapies = businessServicesDetailed.getTherapies();
        if (businessServiceTherapies != null && therapyTranslations != null) {
            for (int i = 0; i < businessServiceTherapies.size(); i++) {
                for (int index = 0; index < therapyTranslations.size(); index++) {
                    if (businessServiceTherapies.get(i).getTherapy().getId().equals(therapyTranslations.get(index).getTherapy().getId())) {
                        therapiesTranslations.add(therapyTranslations.get(index));
                        break; //exit from inner loop due to optimisation
                    }
                }
            }
        } else {
            Log.d(TAG, "Business service provider therapies are empty");
        }

        therapiesFlow.setAdapter(new TagAdapter<TherapyTranslation>(therapiesTranslations) {
            @Override
            public View getView(FlowLayout parent, int position, TherapyTranslation therapy) {
                // Chips are inflated with the flow layout's own context, while the nested details
                // dialog uses the fragment context captured above.
                final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View tagTemplate = inflater.inflate(R.layout.fragment_service_provider_item_tags, parent, false);

                //Tag Label
                TextView label = tagTemplate.findViewById(R.id.tagTitle);
                label.setText(therapy.getTranslation());

                // Therapy details dialog on click
                if (therapy.getDescription()!=null && !therapy.getDescription().isEmpty()) {
                    label.setOnClickListener((View view) -> {
                        // Therapy details dialog

                        final LayoutInflater descriptionInflater = LayoutInflater.from(context);
                        final View dialogView = descriptionInflater.inflate(R.layout.fragment_therapies_description, null);

                        TextView therapyTitle = (TextView) dialogView.findViewById(R.id.therapyTitle);
                        TextView therapyDescription = (TextView) dialogView.findViewById(R.id.description);
                        View backButton = dialogView.findViewById(R.id.backButton);

                        therapyTitle.setText(therapy.getTranslation());
                        therapyDescription.setText(therapy.getDescription());

                        AlertDialog.Builder therapyDetailsBuilder = new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);
                        // Set the layout in dialog
                        therapyDetailsBuilder.setView(dialogView);

                        therapyDetailsBuilder.setPositiveButton("OK", (dialog, id) -> {
                            dialog.dismiss();
                        });

                        // Displaying the alert dialog box
                        AlertDialog alertDialog = therapyDetailsBuilder.create();
                        alertDialog.show();

                        // Set after show; the back button is part of the dialog's own layout and
                        // dismisses the same dialog as OK.
                        backButton.setOnClickListener((view1 -> {
                            alertDialog.dismiss();
                        }));
                    });
                }

                return tagTemplate;
            }
        });

        //render whole therapies list
        therapiesFlow.getAdapter().setSelectedList(IntStream.range(0, therapyTranslations != null ? therapyTranslations.size() : 0).boxed().collect(Collectors.toSet()));

        // The flow is hidden when no therapy matched a translation.
        therapiesFlow.setVisibility(therapiesTranslations.size() > 0 ? View.VISIBLE : View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);
        builder.setView(dialogView);

        builder.setPositiveButton("OK", (dialog, id) -> {
            dialog.dismiss();
        });

        // Displaying the alert dialog box
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * The inherited inDetailedView flag keeps the adapter to one expanded card at a time. It is
     * set before any animation starts and cleared only when hideServiceDetails' animation ends.
     */
    private void openServiceDetails(BusinessServiceViewHolder holder, BusinessService businessService) {
        if (BusinessServiceAdapter.this.inDetailedView) {
            return;
        } else {
            BusinessServiceAdapter.this.inDetailedView = true;
        }

        final AnimationStateHolder stateHolder;

        // Paired with deAnimateHeight in hideDetailedViewItems, which reverses it on collapse.
        RevealAnimationUtils.animateHeight(holder.topScrollCheckView);

        // While enabled, this callback turns a system back press into a collapse of the expanded
        // card.
        onBackPressedCallback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                if (businessService.getAnimationStateHolder().isExpanded()) {
                    hideServiceDetails(holder, businessService);
                }
            }
        };

        FragmentActivity activity = parentFragment.requireActivity();
        // Registering with the fragment as lifecycle owner lets the dispatcher drop the callback
        // when the fragment is destroyed; the next button and hideServiceDetails remove it
        // earlier.
        activity.getOnBackPressedDispatcher().addCallback(parentFragment, onBackPressedCallback);

        // A holder is created on first expansion so the reveal call, the back button and the back
        // callback all read the same one; the local stateHolder only records whether one existed
        // before.
        stateHolder = businessService.getAnimationStateHolder();
        if (stateHolder == null) {
            AnimationStateHolder tmp = new AnimationStateHolder();
            businessService.setAnimationStateHolder(tmp);
        }

        // The getter is called again here so the newly created holder, not the possibly null
        // local, reaches the animation.
        RevealAnimationUtils.reveal(parentFragment.getActivity(), businessService.getAnimationStateHolder(),
                holder.container, translationYAnimationEndView, new RevealAnimationUtils.OnRevealAnimationEnded() {
                    @Override
                    public void onEnd() {
                        Log.d(TAG, "Reveal animation finished!");
                    }
                });

        // Hide item separator
        holder.itemSeparator.setVisibility(View.GONE);

        // Runs right after starting the reveal, so the detail views fade in while the card
        // animates.
        revealDetailedViewItems(holder, businessService);
    }

    /**
     * Looks up the cached categories for the session user's device language and returns the
     * translation of the first field whose further subcategory is equal.
     */
    private String getBusinessFieldTranslated(String furtherSubcategory) {
        String language = parentFragment.getUserSession().getUser().getDeviceLanguage();
        List<BusinessField> businessFields = parentFragment.getBusinessServiceController().getCachedCategories(language);
        if (businessFields != null) {
            for (BusinessField businessField : businessFields) {
                // A null furtherSubcategory matches nothing. An empty
                // string is returned when the cache is missing or has no match.
                if (furtherSubcategory != null && furtherSubcategory.equals(businessField.getFurtherSubcategory())) {
                    return businessField.getTranslation();
                }
            }
        }
        return "";
    }

    /**
     * Splits a summary such as Estonian · English on a middle dot surrounded by spaces and fills
     * the slots in order. Unused slots are hidden, a null summary hides all six, and any languages
     * past the sixth are not shown.
     */
    private void renderLanguages(BusinessServiceViewHolder holder, String languagesSummary) {
        if (languagesSummary == null) {
            holder.lang1.setVisibility(View.GONE);
            holder.lang2.setVisibility(View.GONE);
            holder.lang3.setVisibility(View.GONE);
            holder.lang4.setVisibility(View.GONE);
            holder.lang5.setVisibility(View.GONE);
            holder.lang6.setVisibility(View.GONE);
        } else {
            // TODO: figure out a smarter way to render only limited set of languages
            String[] langs = languagesSummary.split(" \u00b7 ");

            // Context, controller and Picasso are fetched once and shared by all six slots.
            Context context = parentFragment.getContext();
            GenericController genericController = parentFragment.getGenericController();
            Picasso picasso = parentFragment.getPicasso();

            // Loaded once per call and used as the icon of every slot whose language has no flag
            // mapping.
            Drawable emptyDrawable = parentFragment.getResources().getDrawable(R.drawable.bg_white);
            String countryCodeAndIcon = null;
            int drawableResourceId;

            if (langs.length > 0) {
                holder.langText1.setText(langs[0]);
                // The generic controller maps the language name to a drawable resource name;
                // getIdentifier turns that name into an id and returns 0 when no such drawable
                // exists.
                countryCodeAndIcon = genericController.getCountryFlagResource(langs[0]);
                if (countryCodeAndIcon != null) {
                    drawableResourceId = context.getResources().getIdentifier(countryCodeAndIcon, "drawable", context.getPackageName());
                    if (drawableResourceId != 0) {
                        // Picasso loads the flag resource into the icon asynchronously.
                        picasso.load(drawableResourceId).into(holder.langIcon1);
                    }
                } else {
                    holder.langIcon1.setImageDrawable(emptyDrawable);
                }
                holder.lang1.setVisibility(View.VISIBLE);
            } else {
                holder.lang1.setVisibility(View.GONE);
            }

            // Slots two to six repeat the first block, each guarded by the split length so a short
            // summary hides the remaining slots.
            if (langs.length > 1) {
                holder.langText2.setText(langs[1]);
                countryCodeAndIcon = genericController.getCountryFlagResource(langs[1]);
                if (countryCodeAndIcon != null) {
                    drawableResourceId = context.getResources().getIdentifier(countryCodeAndIcon, "drawable", context.getPackageName());
                    if (drawableResourceId != 0) {
                        picasso.load(drawableResourceId).into(holder.langIcon2);
                    }
                } else {
                    holder.langIcon2.setImageDrawable(emptyDrawable);
                }
                holder.lang2.setVisibility(View.VISIBLE);
            } else {
                holder.lang2.setVisibility(View.GONE);
            }

            if (langs.length > 2) {
                holder.langText3.setText(langs[2]);
                countryCodeAndIcon = genericController.getCountryFlagResource(langs[2]);
                if (countryCodeAndIcon != null) {
                    drawableResourceId = context.getResources().getIdentifier(countryCodeAndIcon, "drawable", context.getPackageName());
                    if (drawableResourceId != 0) {
                        picasso.load(drawableResourceId).into(holder.langIcon3);
                    }
                } else {
                    holder.langIcon3.setImageDrawable(emptyDrawable);
                }
                holder.lang3.setVisibility(View.VISIBLE);
            } else {
                holder.lang3.setVisibility(View.GONE);
            }

            if (langs.length > 3) {
                holder.langText4.setText(langs[3]);
                countryCodeAndIcon = genericController.getCountryFlagResource(langs[3]);
                if (countryCodeAndIcon != null) {
                    drawableResourceId = context.getResources().getIdentifier(countryCodeAndIcon, "drawable", context.getPackageName());
                    if (drawableResourceId != 0) {
                        picasso.load(drawableResourceId).into(holder.langIcon4);
                    }
                } else {
                    holder.langIcon4.setImageDrawable(emptyDrawable);
                }
                holder.lang4.setVisibility(View.VISIBLE);
            } else {
                holder.lang4.setVisibility(View.GONE);
            }

            if (langs.length > 4) {
                holder.langText5.setText(langs[4]);
                countryCodeAndIcon = genericController.getCountryFlagResource(langs[4]);
                if (countryCodeAndIcon != null) {
                    drawableResourceId = context.getResources().getIdentifier(countryCodeAndIcon, "drawable", context.getPackageName());
                    if (drawableResourceId != 0) {
                        picasso.load(drawableResourceId).into(holder.langIcon5);
                    }
                } else {
                    holder.langIcon5.setImageDrawable(emptyDrawable);
                }
                holder.lang5.setVisibility(View.VISIBLE);
            } else {
                holder.lang5.setVisibility(View.GONE);
            }

            if (langs.length > 5) {
                holder.langText6.setText(langs[5]);
                countryCodeAndIcon = genericController.getCountryFlagResource(langs[5]);
                if (countryCodeAndIcon != null) {
                    drawableResourceId = context.getResources().getIdentifier(countryCodeAndIcon, "drawable", context.getPackageName());
                    if (drawableResourceId != 0) {
                        picasso.load(drawableResourceId).into(holder.langIcon6);
                    }
                } else {
                    holder.langIcon6.setImageDrawable(emptyDrawable);
                }
                holder.lang6.setVisibility(View.VISIBLE);
            } else {
                holder.lang6.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both visibilities are set here, so a recycled holder never keeps another provider's location
     * row.
     */
    private void renderLocation(BusinessServiceViewHolder holder, BusinessService businessService) {
        if (businessService.getLocation() != null && !businessService.getLocation().isEmpty()) {
            holder.locationContainer.setVisibility(View.VISIBLE);
            holder.location.setText(businessService.getLocation());
        } else {
            holder.locationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the website, LinkedIn and video actions. Absent items are hidden; present ones only
     * get click handlers, and revealDetailedViewItems makes them visible when the card expands.
     */
    private void renderLinks(BusinessServiceViewHolder holder, BusinessService businessService) {

        // Visit website and Website icon
        if (businessService.getWebsiteUrl() != null && !businessService.getWebsiteUrl().isEmpty()) {
            // Create an Intent to open that webpage in a browser
            Intent intent = new Intent();
            // ACTION_VIEW with CATEGORY_BROWSABLE asks the system for an app that can open the web
            // address; the same intent is shared by the text and the icon.
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(businessService.getWebsiteUrl()));

            holder.visitWebsite.setOnClickListener(view -> {
                parentFragment.requireActivity().startActivity(intent);
            });

            // Both the icon and the text start the activity from the fragment's activity, which
            // must still be attached when tapped.
            holder.websiteUrl.setOnClickListener(view -> {
                parentFragment.requireActivity().startActivity(intent);
            });
        } else {
            holder.visitWebsite.setVisibility(View.GONE);
            holder.websiteUrl.setVisibility(View.GONE);
        }

        // Visit linkedin and linkedin icon
        if (businessService.getLinkedinUrl() != null && !businessService.getLinkedinUrl().isEmpty()) {

            // Create an Intent to open that webpage in a browser
            Intent intent = new Intent();
            // Built the same way as the website intent, from the LinkedIn address.
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(businessService.getLinkedinUrl()));

            holder.visitLinkedin.setOnClickListener(view -> {
                parentFragment.requireActivity().startActivity(intent);
            });

            holder.linkedinUrl.setOnClickListener(view -> {
                parentFragment.requireActivity().startActivity(intent);
            });
        } else {
            holder.linkedinUrl.setVisibility(View.GONE);
            holder.visitLinkedin.setVisibility(View.GONE);
        }

        // Watch video and video icon
        if (businessService.getProfileVideoPost() != null) {

            // A profile video post without a non-empty file URL hides both video controls, the
            // same as having no post.
            if (businessService.getProfileVideoPost().getFileUrl() != null && !businessService.getProfileVideoPost().getFileUrl().isEmpty()) {
                // Each tap builds a new VideoItemData from the profile video post and passes it to
                // the player activity.
                holder.watchVideoText.setOnClickListener(view -> {
                    VideoDefaultPlayerActivity.startActivity(parentFragment.requireActivity(), new VideoItemData(businessService.getProfileVideoPost()));
                });

                holder.watchVideoIcon.setOnClickListener(view -> {
                    VideoDefaultPlayerActivity.startActivity(parentFragment.requireActivity(), new VideoItemData(businessService.getProfileVideoPost()));
                });
            } else {
                holder.watchVideoIcon.setVisibility(View.GONE);
                holder.watchVideoText.setVisibility(View.GONE);
            }
        } else {
            holder.watchVideoIcon.setVisibility(View.GONE);
            holder.watchVideoText.setVisibility(View.GONE);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Reads the size of the caller's list, which the adapter holds by reference.
        return dataSet.size();
    }
}
