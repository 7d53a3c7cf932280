/*
 * Binds a list of a patient's bookings to RecyclerView rows, and each row can expand in place into
 * a detail view. onCreateViewHolder inflates the row layout once and caches its child views in
 * BookingViewHolder. onBindViewHolder fills the collapsed row and sets a click listener that calls
 * openDetails. openDetails starts a reveal animation, registers a back-press callback and calls
 * revealDetailedViewItems, which fills in the status, the description, extra info and the action
 * buttons. The in-row back buttons and the system back both go through handleBackPressed to
 * hideDetails, which restores the collapsed row. Expansion state is shared in two places: the
 * base-class fields inDetailedView, container, the scroll check views and onBackPressedCallback,
 * and each booking's AnimationStateHolder. Because openDetails does nothing while inDetailedView
 * is set, only one row is open at a time.
 */
package ee.valmero.ui.adapters;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.R;
import ee.valmero.model.AnimationStateHolder;
import ee.valmero.model.Booking;
import ee.valmero.model.BookingInstantRequest;
import ee.valmero.model.BusinessService;
import ee.valmero.model.Prescription;
import ee.valmero.model.User;
import ee.valmero.model.enums.BookingStatus;
import ee.valmero.model.enums.BusinessUserType;
import ee.valmero.ui.BookingListFragment;
import ee.valmero.ui.animations.RevealAnimationUtils;
import ee.valmero.ui.components.CancelBookingDialogFragment;
import ee.valmero.utils.BusinessUtil;
import ee.valmero.utils.DisposeOnCompleteObserver;
import ee.valmero.utils.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Exposes its list through getDataSet, as PagedAdapter requires. The list is kept as the same
 * reference the caller passed in, so changes the caller makes to it show up here once the adapter
 * is notified.
 */
public class BookingsPatientAdapter extends ScrollLockRecyclerViewAdapter<BookingsPatientAdapter.BookingViewHolder> implements PagedAdapter<Booking> {

    public final static String TAG = "BookingsPatientAdapter";

    /**
     * This is a negative hour offset. The prescription buy button appears when the scheduled start
     * is later than now plus this many hours. That moves the threshold 240 hours (ten days) into
     * the past. For example, a booking that started five days ago is after now minus ten days, so
     * the button shows; one that started eleven days ago hides it.
     */
    public static final int HOURS_AFTER_SCHEDULED_START_PRESCRIPTION_CAN_BE_PURCHASED = -240;

    /**
     * Rows in display order. An item whose isLoadItem() is true is drawn as a loading placeholder
     * instead of a booking.
     */
    private List<Booking> bookingDataSet;
    /**
     * Taken from the fragment at construction and used only to format each booking's scheduled
     * start in the collapsed row.
     */
    private SimpleDateFormat dateFormatter;

    /**
     * Handed to RevealAnimationUtils.reveal as the end view of the expand animation.
     */
    private View translationYAnimationEndView;

    /**
     * Create new booking list adapter instance.
     * @param fragment parent booking list fragment
     * @param bookingDataSet item data set
     * @param translationYAnimationEndView view
     */
    public BookingsPatientAdapter(BookingListFragment fragment, List<Booking> bookingDataSet, View translationYAnimationEndView) {
        // The fragment is stored in the inherited parentFragment field. Because the constructor
        // takes a BookingListFragment, the later casts of parentFragment back to
        // BookingListFragment hold.
        this.parentFragment = fragment;
        this.bookingDataSet = bookingDataSet;
        this.dateFormatter = fragment.getDateFormatter();
        this.translationYAnimationEndView = translationYAnimationEndView;
    }

    @Override
    public BookingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every child lookup is done once here, so binding never searches the view tree. The root
        // is cast to LinearLayout because the view holder constructor takes one.
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_booking_patient, parent, false);
        ImageView picture = v.findViewById(R.id.list_item_picture);
        TextView bookingDateTime = v.findViewById(R.id.bookingDateTime);
        TextView userName = v.findViewById(R.id.userName);
        ImageView userStatus = v.findViewById(R.id.userStatus);
        TextView desc = v.findViewById(R.id.description);
        TextView viewAction =  v.findViewById(R.id.viewAction);
        View statusContainer = v.findViewById(R.id.contact_presence_container);
        View separator = v.findViewById(R.id.itemSeparator);
        View detailsView = v.findViewById(R.id.detailsView);
        TextView status = v.findViewById(R.id.status);
        TextView additionalInfoShort = v.findViewById(R.id.additionalInfoShort);
        TextView additionalInfoLong = v.findViewById(R.id.additionalInfoLong);
        TextView fullDescription = v.findViewById(R.id.fullDescription);
        View fullDescriptionContainer = v.findViewById(R.id.fullDescriptionContainer);
        View fullDescriptionSeparator = v.findViewById(R.id.fullDescriptionSeparator);
        View additionalInfoLongContainer = v.findViewById(R.id.additionalInfoLongContainer);
        View buttonContainer = v.findViewById(R.id.buttonContainer);
        LinearLayout cancelButton = v.findViewById(R.id.cancelButton);
        LinearLayout startChatButton = v.findViewById(R.id.chatButton);
        LinearLayout startChatButtonComplex = v.findViewById(R.id.startChatButtonComplex);
        ImageView cancelBtnImageView = v.findViewById(R.id.cancelBtnImageView);
        TextView cancelBtnTextView = v.findViewById(R.id.cancelBtnTextView);
        LinearLayout bookAgainButton = v.findViewById(R.id.bookAgainButton);
        LinearLayout backButton = v.findViewById(R.id.backButton);
        LinearLayout buyButton = v.findViewById(R.id.buyButton);
        TextView additionalInfoLongTitle = v.findViewById(R.id.additionalInfoLongTitle);
        View topScrollCheckView = v.findViewById(R.id.topScrollCheckView);
        View bottomScrollCheckView = v.findViewById(R.id.bottomScrollCheckView);
        TextView symptomCheckAdded = v.findViewById(R.id.symptomCheckAdded);
        View buttonContainerComplex = v.findViewById(R.id.buttonContainerComplex);
        View backButtonSmall = v.findViewById(R.id.backButtonSmall);
        View detailsButton = v.findViewById(R.id.detailsButton);
        View shareButton = v.findViewById(R.id.shareButton);
        View loadingItem = v.findViewById(R.id.loadingItem);
        View listItem = v.findViewById(R.id.listItem);

        // The argument order differs from the lookup order above; for example,
        // fullDescriptionContainer comes after bottomScrollCheckView. It must match the
        // constructor's parameter list, since several parameters share the View type and a swap
        // would still compile.
        return new BookingViewHolder(
                v, picture, bookingDateTime, userName, userStatus, desc, viewAction, statusContainer, separator,
                detailsView, status, additionalInfoShort, additionalInfoLong, fullDescription, fullDescriptionSeparator, buttonContainer,
                cancelButton, startChatButton, startChatButtonComplex, cancelBtnImageView, cancelBtnTextView, bookAgainButton, backButton,
                buyButton, topScrollCheckView, bottomScrollCheckView,
                fullDescriptionContainer, additionalInfoLongContainer, additionalInfoLongTitle,
                buttonContainerComplex, backButtonSmall, detailsButton, shareButton, symptomCheckAdded, loadingItem,
                listItem);
    }

    @Override
    public void onBindViewHolder(final BookingViewHolder holder, int position) {
        // Views are recycled, so every branch below must set each view's visibility and listener
        // explicitly. Otherwise a row would keep state from the booking it showed before.
        final Booking item = bookingDataSet.get(position);
        final View container = holder.container;

        // A loading row shows only the spinner and returns early. This is why the normal path
        // below has to switch loadingItem off and listItem on again.
        if (item.isLoadItem()) {
            holder.loadingItem.setVisibility(View.VISIBLE);
            holder.detailsView.setVisibility(View.GONE);
            holder.listItem.setVisibility(View.GONE);
            return;
        }

        holder.loadingItem.setVisibility(View.GONE);
        holder.listItem.setVisibility(View.VISIBLE);
        holder.viewAction.setVisibility(View.GONE);
        // Clears any old listener first. A fresh one is attached further down once the provider
        // data is bound.
        container.setOnClickListener(null);

        holder.startChatButton.setVisibility(View.VISIBLE);
        // Both the simple and the complex button bar carry a chat button, and both open chat for
        // this booking.
        holder.startChatButton.setOnClickListener(v -> openChat(item));
        holder.startChatButtonComplex.setVisibility(View.VISIBLE);
        holder.startChatButtonComplex.setOnClickListener(v -> openChat(item));

        holder.bookingDateTime.setText(dateFormatter.format(item.getScheduledStart()));

        // The symptom-check badge is shown only when the booking has an interview with a local id.
        // The same test decides whether the complex button bar is used in the detail view.
        if (item.getInterview() != null && item.getInterview().getLocalId() != null) {
            holder.symptomCheckAdded.setVisibility(View.VISIBLE);
        } else {
            holder.symptomCheckAdded.setVisibility(View.GONE);
        }

        // The name line reads "first last" plus ", license" when a license exists. For example,
        // first A, last B and license L1 give "A B, L1".
        if (item.getService().getUser() != null && item.getService().getUser().getFirstname() != null) {
            String licenseNumber = null;
            // An empty license string is treated as absent, so no trailing ", " is added.
            if (item.getService().getLicenseNumber() != null && !item.getService().getLicenseNumber().isEmpty()) {
                licenseNumber = item.getService().getLicenseNumber();
            }

            // Specify user and license display
            String userNameLicense = String.format("%s %s", item.getService().getUser().getFirstname(), item.getService().getUser().getLastname());
            if (licenseNumber != null) {
                userNameLicense += ", " + licenseNumber;
            }

            holder.userName.setText(userNameLicense);

            renderProfilePicture(item.getService().getUser(), holder);

            // Specify user presence status
            int resourceIdentifier = BusinessUtil.getServiceProviderUserPresence(item);
            // BusinessUtil returns -1 when there is no presence icon to show. In that case the
            // icon and its container are both hidden.
            if (resourceIdentifier != -1) {
                holder.userStatus.setImageDrawable(parentFragment.requireActivity().getDrawable(resourceIdentifier));
                holder.userStatus.setVisibility(View.VISIBLE);
                holder.statusContainer.setVisibility(View.VISIBLE);
            } else {
                holder.userStatus.setVisibility(View.GONE);
                holder.statusContainer.setVisibility(View.GONE);
            }
        } else {
            // Without a provider name, the picture is reset to the placeholder so a recycled row
            // does not keep another provider's photo.
            holder.userName.setText("");
            parentFragment.getPicasso().load(R.drawable.profile_placeholder).into(holder.picture);
            holder.userStatus.setVisibility(View.GONE);
            holder.statusContainer.setVisibility(View.GONE);
        }

        // Specify onclick behaviour
        holder.container.setOnClickListener((eventSender) -> {
            // Taps are ignored while the fragment's loading flag is set, or while this booking is
            // already expanded. A booking with no AnimationStateHolder has never been expanded and
            // counts as collapsed.
            if (! ((BookingListFragment) parentFragment).loading.get() &&
                    (item.getAnimationStateHolder() == null || ! item.getAnimationStateHolder().isExpanded())) {
                openDetails(holder, item);
            }
        });

        // Specify description
        setDescriptionVisibility(holder, item);
    }

    /**
     * Returns true only when the session, its user and a SERVICE_PROVIDER business type are all
     * present. Any missing link makes it false.
     */
    private boolean isDoctor() {
        return parentFragment.getUserSession() != null && parentFragment.getUserSession().getUser() != null &&
                BusinessUserType.SERVICE_PROVIDER.equals(parentFragment.getUserSession().getUser().getBusinessUserType());
    }

    private void openChat(Booking item) {
        // Service providers can always open the conversation. Patients can open it only when
        // validForChatting is exactly TRUE, so null counts as not allowed. Refused patients get a
        // toast, and a PAYED booking gets its own message.
        if (isDoctor() || Boolean.TRUE.equals(item.getValidForChatting())) {
            // Open conversation
            ((ApplicationEntryPoint) parentFragment.requireActivity().getApplication()).getChatController().selectChatByUser(
                    parentFragment.getView(), item.getService().getUser(), null, false, null, R.id.action_bookingListFragment_to_chatDetailedViewFragment);
        } else {
            Toast.makeText(parentFragment.getActivity(), BookingStatus.PAYED.equals(item.getStatus()) ?
                    R.string.start_chat_unavailable_payed : R.string.start_chat_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The detail content is hidden at once, then the collapse animation runs. Only when the
     * animation ends are the back callback removed, the booking marked collapsed and
     * inDetailedView cleared. Until then, taps on any row are ignored by openDetails.
     */
    private void hideDetails(BookingViewHolder holder, Booking item) {
        hideDetailedViewItems(holder, item);
        AnimationStateHolder animationStateHolder = item.getAnimationStateHolder();
        RevealAnimationUtils.hide(holder.container, animationStateHolder, new RevealAnimationUtils.OnRevealAnimationEnded() {
            @Override
            public void onEnd() {
                if (onBackPressedCallback != null) {
                    onBackPressedCallback.remove();
                }
                animationStateHolder.setExpanded(false);
                inDetailedView = false;
            }
        });
    }

    private void hideDetailedViewItems(BookingViewHolder holder, Booking item) {
        // Drops the base-class references to the expanded row's views, which
        // revealDetailedViewItems had set.
        container = null;
        currentTopScrollCheckView = null;
        currentBottomScrollCheckView = null;

        RevealAnimationUtils.deAnimateHeight(holder.topScrollCheckView);
        holder.bottomScrollCheckView.setVisibility(View.GONE);

        // The short description is restored before the detail view is hidden, so the collapsed row
        // shows its summary again.
        setDescriptionVisibility(holder, item);
        holder.itemSeparator.setVisibility(View.VISIBLE);
        holder.detailsView.setVisibility(View.GONE);
    }

    private void setDescriptionVisibility(BookingViewHolder holder, Booking item) {
        String desc = getDescription(item);

        // The short description is hidden only for a booking with a symptom-check interview that
        // has no text of its own, detected when getDescription returned the empty-content string.
        // Other bookings show that string as a placeholder; for example, a plain booking with a
        // null comment displays it.
        if (item.getInterview() != null && item.getInterview().getLocalId() != null && getEmptyTranslation().equals(desc)) {
            holder.description.setVisibility(View.GONE);
        } else {
            holder.description.setText(desc, TextView.BufferType.SPANNABLE);
            holder.description.setVisibility(View.VISIBLE);
        }
    }

    private void revealDetailedViewItems(BookingViewHolder holder, Booking item) {
        holder.description.setVisibility(View.GONE);
        holder.itemSeparator.setVisibility(View.GONE);
        holder.bottomScrollCheckView.setVisibility(View.VISIBLE);

        // These base-class fields point at this row's views while it is expanded.
        // hideDetailedViewItems sets them back to null.
        currentBottomScrollCheckView = holder.bottomScrollCheckView;
        currentTopScrollCheckView = holder.topScrollCheckView;
        container = holder.container;

        // Alpha is reset to 0 before the 500 ms fade to 1, because a recycled view may still be
        // fully opaque from an earlier expansion.
        holder.detailsView.setAlpha(0.0f);
        holder.detailsView.setVisibility(View.VISIBLE);
        holder.detailsView.animate().alpha(1.0f).setDuration(500L);

        // Specify status
        BusinessUtil.setStatus(parentFragment.getContext(), holder.status, item);

        // Specify description (either from prescription request, or comment)
        String desc = getDescription(item);
        // getDescription substitutes the empty-content string for a missing comment. This branch
        // is therefore skipped only when the result is null or empty, for example when no context
        // is attached and the substitute is "".
        if (desc != null && !desc.isEmpty()) {
            holder.fullDescription.setText(desc);
            holder.fullDescriptionContainer.setVisibility(View.VISIBLE);

            // Determine if description separator should be visible
            if (item.getInterview() == null || item.getInterview().getLocalId() == null ||
                    item.getInterview().getShared() != null && item.getInterview().getShared()) {
                // The separator shows when there is no symptom-check interview, or when the
                // interview is marked shared. Note that && binds tighter than ||. A non-shared
                // interview gets INVISIBLE rather than GONE, so the separator's space is kept.
                holder.fullDescriptionSeparator.setVisibility(View.VISIBLE);
            } else {
                holder.fullDescriptionSeparator.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.fullDescriptionContainer.setVisibility(View.GONE);
        }

        // Decline reason
        if (item.getStatus() == BookingStatus.DECLINED) {
            // A declined status takes precedence over prescription details. The long info box then
            // shows the decline reason under its own title, and the short info line is hidden.
            if (item.getDeclineReason() != null) {
                holder.additionalInfoLongTitle.setText(parentFragment.getString(R.string.booking_decline_reason));
                holder.additionalInfoLong.setText(item.getDeclineReason());
                holder.additionalInfoLongContainer.setVisibility(View.VISIBLE);
            } else {
                holder.additionalInfoLongContainer.setVisibility(View.GONE);
            }

            holder.additionalInfoShort.setVisibility(View.GONE);
        }

        // Prescription
        else if (item.getBookingInstantRequest() != null && item.getBookingInstantRequest().getPrescriptionRequest() != null
                && item.getBookingInstantRequest().getPrescriptionRequest().getPrescriptionNumber() != null) {
            // The prescription number is inserted into a formatted string resource. Dosage
            // instructions, when present and non-empty, fill the long info box below it.
            holder.additionalInfoShort.setText(
                    parentFragment.getString(R.string.booking_prescription_number, item.getBookingInstantRequest().getPrescriptionRequest().getPrescriptionNumber()));
            holder.additionalInfoShort.setVisibility(View.VISIBLE);

            if (item.getBookingInstantRequest().getPrescriptionRequest().getDosageInstructions() != null &&
                    !item.getBookingInstantRequest().getPrescriptionRequest().getDosageInstructions().isEmpty()) {
                holder.additionalInfoLongTitle.setText(parentFragment.getString(R.string.booking_prescription_usage_info));
                holder.additionalInfoLong.setText(item.getBookingInstantRequest().getPrescriptionRequest().getDosageInstructions());
                holder.additionalInfoLongContainer.setVisibility(View.VISIBLE);
            }
            else {
                holder.additionalInfoLongContainer.setVisibility(View.GONE);
            }
        }

        // Nothing to show in extra fields
        else {
            // Neither case applies, so both extra fields are hidden to clear anything left over
            // from a recycled row.
            holder.additionalInfoShort.setVisibility(View.GONE);
            holder.additionalInfoLongContainer.setVisibility(View.GONE);
        }

        // For interview view
        if (item.getInterview() != null && item.getInterview().getLocalId() != null && item.getSymptomCheck() != null && item.getSymptomCheck()) {
            // A symptom-check booking with an interview uses the complex bar (back, details,
            // share) and returns early. The cancel, buy and book-again buttons are therefore never
            // configured for it.
            holder.buttonContainer.setVisibility(View.GONE);
            holder.buttonContainerComplex.setVisibility(View.VISIBLE);
            holder.backButtonSmall.setOnClickListener(v -> handleBackPressed(holder, item));
            holder.detailsButton.setOnClickListener(v -> openInterviewDetails(item));
            holder.shareButton.setVisibility(View.VISIBLE);
            holder.shareButton.setOnClickListener(v -> openInterviewSharing(item));
            return;
        }
        else {
            // Every other booking uses the simple bar, and the rest of this method wires its
            // buttons.
            holder.buttonContainerComplex.setVisibility(View.GONE);
            holder.buttonContainer.setVisibility(View.VISIBLE);
        }

        // Specify back button behaviour
        holder.backButton.setOnClickListener(v -> handleBackPressed(holder, item));

        // Specify cancel booking button behaviour
        if (item.getScheduledStart() != null) {
            // The cancel button looks enabled only when the start is more than 24 hours away and
            // the status allows cancelling. For example, at 10:00 a start tomorrow at 11:00 is
            // after now+24h (tomorrow 10:00) and gets the accent colour; a start tomorrow at 09:00
            // is greyed.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.HOUR_OF_DAY, 24);
            if (cal.getTime().before(item.getScheduledStart()) && canCancelBooking(item)) {
                holder.cancelBtnImageView.setImageDrawable(parentFragment.getResources().getDrawable(R.drawable.delete));
                holder.cancelBtnTextView.setTextColor(parentFragment.getResources().getColor(R.color.colorAccentButton));
            } else {
                holder.cancelBtnImageView.setImageDrawable(parentFragment.getResources().getDrawable(R.drawable.delete_disabled));
                holder.cancelBtnTextView.setTextColor(parentFragment.getResources().getColor(R.color.grey));
            }
        }
        else {
            // Without a scheduled start, the cancel button is always drawn as disabled.
            holder.cancelBtnImageView.setImageDrawable(parentFragment.getResources().getDrawable(R.drawable.delete_disabled));
            holder.cancelBtnTextView.setTextColor(parentFragment.getResources().getColor(R.color.grey));
        }


        // Booking can be bought from pharmacy
        if ("health-portal.example".equals(item.getOrigin())) {

            // Prescription booking must exist and scheduled start must be within the allowed purchase period
            if (item.getBookingInstantRequest() != null && item.getBookingInstantRequest().getPrescriptionRequest() != null
                    && item.getBookingInstantRequest().getPrescriptionRequest().getPrescriptionNumber() != null) {
                // The purchase window is checked against the scheduled start using the negative
                // hour offset defined on the class.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.HOUR_OF_DAY, HOURS_AFTER_SCHEDULED_START_PRESCRIPTION_CAN_BE_PURCHASED);
                if (cal.getTime().before(item.getScheduledStart())) {
                    holder.buyButton.setVisibility(View.VISIBLE);
                    holder.buyButton.setOnClickListener(v -> {
                        // Marks the booking collapsed before navigating away, because hideDetails
                        // does not run on this path.
                        item.getAnimationStateHolder().setExpanded(false);
                        ((BookingListFragment) parentFragment).redirectToPharmacy(parentFragment.requireView(), item);
                    });
                } else {
                    holder.buyButton.setVisibility(View.GONE);
                }
            }
            else {
                holder.buyButton.setVisibility(View.GONE);
            }
        }
        else {
            holder.buyButton.setVisibility(View.GONE);
        }

        // Cancel button specify behaviour
        Calendar cal = Calendar.getInstance();
        // The listener is attached whenever the start has not yet passed and the status allows
        // cancelling, even within the last 24 hours. For example, with a start five hours away the
        // button is grey but still responds. On a tap, the 24-hour rule is checked again at that
        // moment and only a toast is shown.
        if (item.getScheduledStart() != null && canCancelBooking(item) &&
                !cal.getTime().after(item.getScheduledStart())) {
            holder.cancelButton.setOnClickListener(v -> {
                Calendar cancelDeadline = Calendar.getInstance();
                cancelDeadline.add(Calendar.HOUR_OF_DAY, 24);
                if (cancelDeadline.getTime().after(item.getScheduledStart())) {
                    Toast.makeText(parentFragment.getActivity(), R.string.booking_toast_cancel_disabled, Toast.LENGTH_LONG).show();
                } else { // ensure appointment can be canceled
                    parentFragment.getBookingController().clearSettingsWithWallet();
                    CancelBookingDialogFragment cancelFragment = CancelBookingDialogFragment.newInstance(item.getId(), parentFragment);
                    // setCancelable(false) stops a back press or an outside touch from dismissing
                    // the cancel dialog.
                    cancelFragment.setCancelable(false);
                    cancelFragment.show(parentFragment.getActivity().getSupportFragmentManager(), CancelBookingDialogFragment.DIALOG_ID);
                }
            });
        }
        // Booking cannot be cancelled
        else {
            holder.cancelButton.setOnClickListener(null);
        }

        // Another booking does not need to be made for appointments that are prescription / symptom checks
        if ((item.getSymptomCheck() != null && item.getSymptomCheck()) || item.getBookingInstantRequest() != null) {
            // Symptom checks and bookings with an instant request get no book-again button. Its
            // listener is also cleared so a recycled row cannot fire an old one.
            holder.bookAgainButton.setOnClickListener(null);
            holder.bookAgainButton.setVisibility(View.GONE);
        }

        else {
            // The service id is captured at bind time, so the listener uses this booking's service
            // even if the row is rebound later.
            final Long serviceId = item.getService().getId();
            holder.bookAgainButton.setOnClickListener(v -> startFollowUpBooking(holder, item, serviceId));
            holder.bookAgainButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The button is disabled while the detailed service loads, so repeat taps cannot start
     * parallel requests. The subscription is stored on the fragment, and the button is re-enabled
     * in both onNext and onError. If the service has a next available time, the booking flow
     * starts with that service and the time-selection screen opens. Otherwise the service is
     * passed as JSON under "businessService" to the request-time screen. A null service only
     * re-enables the button.
     */
    private void startFollowUpBooking(final BookingViewHolder holder, final Booking item, final Long businessServiceId) {
        holder.bookAgainButton.setEnabled(false);
        ((BookingListFragment) parentFragment).bookAgainSubscription =
                parentFragment.getBusinessServiceController().getDetailed(businessServiceId)
                        .subscribeWith(new DisposeOnCompleteObserver<BusinessService>() {
                            @Override
                            public void onNext(@io.reactivex.annotations.NonNull final BusinessService businessService) {
                                holder.bookAgainButton.setEnabled(true);
                                if (businessService != null) {
                                    item.getAnimationStateHolder().setExpanded(false);
                                    if (businessService.getNextAvailableTime() != null) {
                                        parentFragment.getBookingController().startBookingFlow();
                                        parentFragment.getBookingController().getBooking().setService(businessService);
                                        Navigation.findNavController(parentFragment.requireView()).navigate(
                                                R.id.action_bookingListFragment_to_bookingStepSelectTimeFragment);
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("businessService", JsonUtils.getJson(businessService));
                                        Navigation.findNavController(parentFragment.requireView()).navigate(
                                                R.id.action_bookingListFragment_to_bookingRequestTimeFragment, bundle);
                                    }
                                }
                            }

                            @Override
                            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                                holder.bookAgainButton.setEnabled(true);
                                super.onError(e);
                                // The error is logged with the service id after the base observer
                                // has handled it.
                                Log.e(TAG, "Failed loading business service ID=" + businessServiceId, e);
                            }
                        });
    }

    /**
     * Only reachable from the complex bar, which is wired only when the interview has a local id,
     * so getLocalId() is non-null here. The booking is marked collapsed before navigating.
     */
    private void openInterviewSharing(Booking item) {
        item.getAnimationStateHolder().setExpanded(false);
        Bundle bundle = new Bundle();
        bundle.putLong("interviewId", item.getInterview().getLocalId());
        Navigation.findNavController(parentFragment.getView()).navigate(R.id.action_bookingListFragment_to_interviewShareFragment, bundle);
    }

    /**
     * Same precondition and collapse step as openInterviewSharing, but opens the interview details
     * screen.
     */
    private void openInterviewDetails(Booking item) {
        item.getAnimationStateHolder().setExpanded(false);
        Bundle bundle = new Bundle();
        bundle.putLong("interviewId", item.getInterview().getLocalId());
        Navigation.findNavController(parentFragment.getView()).navigate(R.id.action_bookingListFragment_to_interviewDetailsFragment, bundle);
    }

    /**
     * The in-row back buttons and the system back callback all come through here. It collapses the
     * row only if it is still expanded, so a repeated back press during the collapse animation
     * does nothing. The AnimationStateHolder exists because openDetails creates it before any of
     * these triggers are wired.
     */
    private void handleBackPressed(BookingViewHolder holder, Booking item) {
        if (item.getAnimationStateHolder().isExpanded()) {
            hideDetails(holder, item);
        }
    }

    /**
     * Only PAYED and CONFIRMED bookings may be cancelled. Every other status leaves the cancel
     * button inert.
     */
    private boolean canCancelBooking(Booking item) {
        return item.getStatus() == BookingStatus.PAYED || item.getStatus() == BookingStatus.CONFIRMED;
    }

    /**
     * Returns at once if any row is already expanded. The back callback is registered with the
     * fragment as its lifecycle owner, so AndroidX also removes it when the fragment is destroyed.
     * The AnimationStateHolder is created lazily on first expansion. The reveal callback is empty,
     * because the detail items are filled in straight away, alongside the animation.
     */
    private void openDetails(final BookingViewHolder holder, final Booking item) {
        if (inDetailedView) return;
        inDetailedView = true;
        RevealAnimationUtils.animateHeight(holder.topScrollCheckView);

        onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPressed(holder, item);
            }
        };

        parentFragment.requireActivity().getOnBackPressedDispatcher().addCallback(parentFragment, onBackPressedCallback);
        AnimationStateHolder animationStateHolder = item.getAnimationStateHolder();
        if (animationStateHolder == null) {
            animationStateHolder = new AnimationStateHolder();
            item.setAnimationStateHolder(animationStateHolder);
        }
        RevealAnimationUtils.reveal(parentFragment.getActivity(), animationStateHolder, holder.container,
                translationYAnimationEndView, new RevealAnimationUtils.OnRevealAnimationEnded() {
                    @Override
                    public void onEnd() {
                    }
                });
        revealDetailedViewItems(holder, item);
    }

    /**
     * Pictures are chosen in this order: from the profile picture object, the 320 px variant if
     * moreThumbnails is true, else its thumbnail URL, else its full file; then the user's own
     * fileUrl, as the 320 px variant when moreThumbnails is true or the raw file otherwise; then
     * the placeholder.
     */
    private void renderProfilePicture(User user, BookingViewHolder viewHolder) {
        Picasso picasso = parentFragment.getPicasso();

        // Specify and load profile picture
        if (user.getProfilePicture() != null && user.getProfilePicture().getFileUrl() != null) {

            // Use medium size thumbnail
            if (user.getProfilePicture().getMoreThumbnails() != null && user.getProfilePicture().getMoreThumbnails()) {
                picasso.load(Uri.parse(getMediumThumbnail(user.getProfilePicture().getFileUrl())))
                        .into(viewHolder.picture);
            }

            // Use small size thumbnail
            else if (user.getProfilePicture().getThumbnailUrl() != null) {
                picasso.load(Uri.parse(user.getProfilePicture().getThumbnailUrl()))
                        .into(viewHolder.picture);
            }
            else {
                picasso.load(Uri.parse(user.getProfilePicture().getFileUrl()))
                        .into(viewHolder.picture);
            }
        } else if (user.getFileUrl() != null) {
            if (user.getMoreThumbnails() != null && user.getMoreThumbnails()) {
                picasso.load(Uri.parse(getMediumThumbnail(user.getFileUrl())))
                        .into(viewHolder.picture);
            } else {
                picasso.load(Uri.parse(user.getFileUrl()))
                        .into(viewHolder.picture);
            }
        } else {
            picasso.load(R.drawable.profile_placeholder)
                    .into(viewHolder.picture);
        }
    }

    /**
     * Builds the medium variant by appending a suffix to the original URL. For example, "x"
     * becomes "x.320x320.jpg".
     */
    private static String getMediumThumbnail(String originalUrl) {
        return originalUrl + ".320x320.jpg";
    }

    private String getDescription(Booking item) {
        if (item.getBookingInstantRequest() != null && item.getBookingInstantRequest().getPrescriptionRequest() != null) {
            BookingInstantRequest bookingInstantRequest = item.getBookingInstantRequest();
            Prescription prescription = bookingInstantRequest.getPrescriptionRequest().getPrescription();
            if (prescription != null) {
                String desc = prescription.getPrescriptionNumber();
                if (prescription.getDrugName() != null) {
                    desc += ", " + prescription.getDrugName();
                    if (prescription.getAmount() != null) {
                        desc += " " + prescription.getAmount();
                    }
                }
                if (prescription.getIngredientName() != null) {
                    desc += ", " + prescription.getIngredientName();
                }
                return desc;
            }
            else if (bookingInstantRequest.getPrescriptionRequest().getDrug() != null) {
                return bookingInstantRequest.getPrescriptionRequest().getDrug().getName() + " " +
                        bookingInstantRequest.getPrescriptionRequest().getDrug().getAmount();
            }
            else if (bookingInstantRequest.getPrescriptionRequest().getDrugIngredient() != null) {
                return bookingInstantRequest.getPrescriptionRequest().getDrugIngredient().getName();
            }
            return getEmptyTranslation();
        }
        return item.getComment() == null || item.getComment().isEmpty() ? getEmptyTranslation() : item.getComment();
    }

    private String getEmptyTranslation() {
        // Falls back to "" when the fragment has no context, for instance when it is detached.
        // Callers comparing against this value then compare with "".
        return parentFragment.getContext() != null ? parentFragment.getContext().getString(R.string.empty_content) : "";
    }

    @Override
    public int getItemCount() {
        return bookingDataSet.size();
    }

    @Override
    public List<Booking> getDataSet() {
        return bookingDataSet;
    }

    /**
     * Holds plain references to one row's child views, so binding needs no lookups. container is
     * the row root and receives the expand click.
     */
    static class BookingViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView picture;
        TextView bookingDateTime;
        TextView userName;
        ImageView userStatus;
        TextView description;
        TextView viewAction;
        View statusContainer;
        View itemSeparator;
        View detailsView;
        TextView status;
        TextView additionalInfoShort;
        TextView additionalInfoLong;
        View additionalInfoLongContainer;
        TextView fullDescription;
        View fullDescriptionSeparator;
        View fullDescriptionContainer;
        View buttonContainer;
        LinearLayout cancelButton;
        LinearLayout startChatButton;
        LinearLayout startChatButtonComplex;
        ImageView cancelBtnImageView;
        TextView cancelBtnTextView;
        LinearLayout bookAgainButton;
        LinearLayout backButton;
        LinearLayout buyButton;
        View topScrollCheckView;
        View bottomScrollCheckView;
        TextView additionalInfoLongTitle;
        View buttonContainerComplex;
        View backButtonSmall;
        View detailsButton;
        View shareButton;
        TextView symptomCheckAdded;
        View loadingItem;
        View listItem;

        BookingViewHolder(LinearLayout v, ImageView picture, TextView bookingDateTime,
                          TextView userName, ImageView userStatus, TextView description, TextView viewAction, View statusContainer, View separator,
                          View detailsView, TextView status, TextView additionalInfoShort,
                          TextView additionalInfoLong, TextView fullDescription, View fullDescriptionSeparator,
                          View buttonContainer, LinearLayout cancelButton,
                          LinearLayout startChatButton, LinearLayout startChatButtonComplex,
                          ImageView cancelBtnImageView, TextView cancelBtnTextView, LinearLayout bookAgainButton,
                          LinearLayout backButton, LinearLayout buyButton, View topScrollCheckView, View bottomScrollCheckView,
                          View fullDescriptionContainer, View additionalInfoLongContainer,
                          TextView additionalInfoLongTitle, View buttonContainerComplex, View backButtonSmall,
                          View detailsButton, View shareButton, TextView symptomCheckAdded, View loadingItem, View listItem) {
            // container is set from the root passed to super, the same view RecyclerView recycles
            // for this holder.
            super(v);
            container = v;
            this.picture = picture;
            this.bookingDateTime = bookingDateTime;
            this.userName = userName;
            this.userStatus = userStatus;
            this.description = description;
            this.viewAction = viewAction;
            this.statusContainer = statusContainer;
            this.itemSeparator = separator;
            this.detailsView = detailsView;
            this.status = status;
            this.additionalInfoShort = additionalInfoShort;
            this.additionalInfoLong = additionalInfoLong;
            this.additionalInfoLongContainer = additionalInfoLongContainer;
            this.fullDescription = fullDescription;
            this.fullDescriptionSeparator = fullDescriptionSeparator;
            this.fullDescriptionContainer = fullDescriptionContainer;
            this.buttonContainer = buttonContainer;
            this.cancelButton = cancelButton;
            this.startChatButton = startChatButton;
            this.startChatButtonComplex = startChatButtonComplex;
            this.cancelBtnImageView = cancelBtnImageView;
            this.cancelBtnTextView = cancelBtnTextView;
            this.bookAgainButton = bookAgainButton;
            this.backButton = backButton;
            this.buyButton = buyButton;
            this.topScrollCheckView = topScrollCheckView;
            this.bottomScrollCheckView = bottomScrollCheckView;
            this.additionalInfoLongTitle = additionalInfoLongTitle;
            this.buttonContainerComplex = buttonContainerComplex;
            this.backButtonSmall = backButtonSmall;
            this.detailsButton = detailsButton;
            this.shareButton = shareButton;
            this.symptomCheckAdded = symptomCheckAdded;
            this.loadingItem = loadingItem;
            this.listItem = listItem;
        }
    }
}
