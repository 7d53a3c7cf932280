/*
 * Shows the details of one booking and wires the actions its state allows. onCreate reads the
 * booking id from the arguments, and onCreateView inflates the layout, caches the three container
 * views and calls loadBooking. loadBooking's observer fills every field and then runs the
 * bind*Button methods before revealing the content and buttons. The three subscription fields live
 * as long as the fragment and are disposed in onDestroy. Confirming a paid booking calls
 * loadBooking again with the same root view, so the whole screen is rebuilt from a fresh copy of
 * the booking.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.Booking;
import ee.valmero.model.BookingInstantRequest;
import ee.valmero.model.BusinessClientWallet;
import ee.valmero.model.ContactPresence;
import ee.valmero.model.Prescription;
import ee.valmero.model.User;
import ee.valmero.model.UserContactInfo;
import ee.valmero.model.enums.BookingInstantRequestType;
import ee.valmero.model.enums.BookingStatus;
import ee.valmero.ui.callclient.CallSupportedActivity;
import ee.valmero.utils.BusinessUtil;
import ee.valmero.utils.DisposeOnCompleteObserver;
import ee.valmero.utils.JsonUtils;
import ee.valmero.utils.PrescriptionUtils;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.text.SimpleDateFormat;
import java.util.List;

public class BookingDetailsFragment extends AbstractBaseFragment {
    private static final String TAG = BookingDetailsFragment.class.getSimpleName();
    /**
     * Key under which newInstance stores the id and onCreate reads it back; both sides must use
     * this same constant.
     */
    public static final String ARG_BOOKING_ID = "bookingId";

    /**
     * progressBar, bookingContent and buttonContainer are always toggled together: while a request
     * runs only the progress view shows, and once it finishes the content and buttons show
     * instead.
     */
    private View progressBar;
    private View bookingContent;
    private View buttonContainer;
    /**
     * Boxed so it stays null when the fragment was created without arguments; onCreate fills it
     * from the argument bundle.
     */
    private Long bookingId;

    /**
     * Holds the most recent details load; each loadBooking call overwrites it, so only the latest
     * one is disposed in onDestroy.
     */
    private DisposableObserver<?> subscription;
    /**
     * Assigned only when the accept button of a PAYED booking is clicked.
     */
    private DisposableObserver<?> confirmSubscription;
    /**
     * May stay null, because loadPresence returns null when it skips the presence request.
     */
    private DisposableObserver<?> presenceSubscription;

    /**
     * bookingId must be non-null: Bundle.putLong takes a primitive, so the argument is unboxed
     * here.
     */
    public static BookingDetailsFragment newInstance(Long bookingId) {
        BookingDetailsFragment fragment = new BookingDetailsFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_BOOKING_ID, bookingId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When arguments exist but lack the key, Bundle.getLong yields 0 rather than null.
        if (getArguments() != null) {
            bookingId = getArguments().getLong(ARG_BOOKING_ID);
        }
    }

    @Override
    public void onDestroy() {
        // Each observer is disposed only if it was created and is not already disposed. Doing this
        // before super.onDestroy keeps late callbacks from touching the views of a destroyed
        // fragment.
        if(subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        if(confirmSubscription != null && !confirmSubscription.isDisposed()) {
            confirmSubscription.dispose();
        }

        if(presenceSubscription != null && !presenceSubscription.isDisposed()) {
            presenceSubscription.dispose();
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_booking_details, container, false);

        // These three views are cached in fields because the confirm observer toggles them long
        // after this method returns.
        progressBar = view.findViewById(R.id.progress);
        bookingContent = view.findViewById(R.id.bookingContent);
        buttonContainer = view.findViewById(R.id.buttonContainer);

        bindBackButton(view);
        // The load starts as soon as the view exists; every lookup inside it goes through this
        // root view.
        loadBooking(view);

        return view;
    }

    /**
     * Shows the loading state, then fills every field once the booking arrives. The root must be
     * the fragment's own view, because the confirm flow calls this again with the same root to
     * rebuild the screen.
     */
    private void loadBooking(final View view) {
        buttonContainer.setVisibility(View.GONE);
        bookingContent.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Fetched once, before subscribing, and captured by the observer for formatting the
        // scheduled start.
        final SimpleDateFormat dateFormatter = getDateFormatter();
        subscription = getBookingController().getDetails(bookingId).subscribeWith(new DisposeOnCompleteObserver<Booking>() {
            @Override
            public void onNext(final Booking booking) {
                // A null booking leaves the loading state in place, with only the progress view
                // visible.
                if(booking != null) {
                    // The image is requested only for a non-empty URL; otherwise the image view
                    // keeps whatever the layout gives it. The placeholder shows while the image
                    // loads.
                    if(booking.getUser() != null && booking.getUser().getFileUrl() != null && !booking
                            .getUser().getFileUrl().isEmpty()) {
                        ImageView userImageView = (ImageView)view.findViewById(R.id.userImage);
                        getPicasso().load(booking.getUser().getFileUrl())
                                .placeholder(R.drawable.profile_placeholder)
                                .into(userImageView);
                    }

                    ((TextView)view.findViewById(R.id.userName)).setText(String.format("%s %s (%s)",
                            booking.getUser().getFirstname(), booking.getUser().getLastname(),
                            getUserCode(booking)));
                    // The presence lookup runs while the remaining fields are bound, and its
                    // result later replaces this status icon. The returned observer is kept so
                    // onDestroy can dispose it.
                    ImageView view1 = (ImageView) view.findViewById(R.id.userStatus);
                    presenceSubscription = loadPresence(booking, view1);
                    ((TextView)view.findViewById(R.id.userEmail)).setText(booking.getUser().getEmail());

                    ((TextView) view.findViewById(R.id.consents)).setOnClickListener(v -> {
                        // The whole booking is passed as JSON under "booking", so the consents
                        // screen can rebuild it without fetching it again.
                        Bundle args = new Bundle();
                        args.putString("booking", JsonUtils.getJson(booking));
                        Navigation.findNavController(view).navigate(R.id.action_bookingDetailsFragment_to_bookingConsentsFragment, args);
                    });

                    TextView bookingDateTimeTextView = (TextView)view.findViewById(R.id.bookingDateTime);
                    bookingDateTimeTextView.setText(dateFormatter.format(booking.getScheduledStart()));
                    bookingDateTimeTextView.setVisibility(View.VISIBLE);


                    TextView bookingReschedule = (TextView)view.findViewById(R.id.bookingReschedule);
                    // Rescheduling is offered only for bookings without an instant request whose
                    // status is CONFIRMED or PAYED. The click listener below is set in every case
                    // but can only be reached while the view is visible.
                    if(booking.getBookingInstantRequest() == null && (booking.getStatus() == BookingStatus.CONFIRMED || booking.getStatus() == BookingStatus.PAYED)) {
                        bookingReschedule.setVisibility(View.VISIBLE);
                    } else {
                        bookingReschedule.setVisibility(View.GONE);
                    }

                    bookingReschedule.setOnClickListener(v -> {
                        Bundle args = new Bundle();
                        args.putLong("bookingId", booking.getId());
                        // The start is passed as epoch milliseconds, and the duration as the
                        // price's time-per-price value.
                        args.putLong("bookingScheduledStart", booking.getScheduledStart().getTime());
                        args.putInt("bookingDuration", booking.getPrice().getTimePerPrice());
                        Navigation.findNavController(view).navigate(R.id.action_bookingDetailsFragment_to_bookingRescheduleFragment, args);
                    });

                    // The communication type is set only for consultation instant requests;
                    // otherwise the view keeps its layout visibility.
                    if(booking.getBookingInstantRequest() != null && booking.getBookingInstantRequest().getType() == BookingInstantRequestType.CONSULTATION) {
                        TextView communicationType = (TextView)view.findViewById(R.id.communicationType);
                        communicationType.setText(getCommunicationType(booking.getBookingInstantRequest()));
                        communicationType.setVisibility(View.VISIBLE);
                    }

                    TextView bookingPriceTextView = (TextView)view.findViewById(R.id.bookingPrice);
                    // The booking_cost format receives, in order, the price amount, the currency
                    // symbol and the time-per-price value.
                    bookingPriceTextView.setText(String.format(getString(R.string.booking_cost),
                            booking.getPrice().getPrice(), booking.getPrice().getCurrency().getSymbol(),
                            booking.getPrice().getTimePerPrice()));
                    bookingPriceTextView.setVisibility(View.VISIBLE);

                    TextView bookingDiscountCode
                            = (TextView) view.findViewById(R.id.discountCode);

                    // The discount code is hidden when it is null or empty.
                    if(booking.getPrice().getDiscountCode() != null && !booking.getPrice().getDiscountCode().isEmpty()) {
                        bookingDiscountCode.setText(booking.getPrice().getDiscountCode());
                        bookingDiscountCode.setVisibility(View.VISIBLE);
                    } else {
                        bookingDiscountCode.setVisibility(View.GONE);
                    }


                    TextView statusTextView = (TextView)view.findViewById(R.id.status);
                    // BusinessUtil decides the status text and its look from the whole booking.
                    BusinessUtil.setStatus(requireContext(), statusTextView, booking);

                    TextView phoneNumberView = (TextView)view.findViewById(R.id.phone);
                    phoneNumberView.setText(booking.getUser().getPhone());
                    phoneNumberView.setVisibility(View.VISIBLE);

                    TextView careTakenInfo = (TextView) view.findViewById(R.id.careTakenInfo);

                    // Care-taken info appears only when a personal code is present, as "name,
                    // personal code".
                    if(booking.getCareTakenInfo() != null && booking.getCareTakenInfo().getPersonalCode() != null) {
                        careTakenInfo.setText(String.format("%s, %s",
                                booking.getCareTakenInfo().getName(),
                                booking.getCareTakenInfo().getPersonalCode()));
                        careTakenInfo.setVisibility(View.VISIBLE);
                    } else {
                        careTakenInfo.setVisibility(View.GONE);
                    }


                    TextView businessInfo = (TextView) view.findViewById(R.id.businessInfo);

                    // The service title is shown only when the service exists and its title is
                    // non-empty.
                    if (booking.getUser().getService() != null &&
                            booking.getUser().getService().getTitle() != null &&
                            !booking.getUser().getService().getTitle().isEmpty()) {
                        businessInfo.setText(booking.getUser().getService().getTitle());
                        businessInfo.setVisibility(View.VISIBLE);
                    } else {
                        businessInfo.setVisibility(View.GONE);
                    }

                    TextView symptomCheckLinkView = (TextView) view.findViewById(R.id.symptomCheckLink);

                    // The symptom-check link is enabled only when the interview has a local id,
                    // because openInterviewDetails passes that id to the next screen.
                    if (booking.getInterview() != null && booking.getInterview().getLocalId() != null) {
                        symptomCheckLinkView.setOnClickListener(view12 -> openInterviewDetails(booking));
                        symptomCheckLinkView.setVisibility(View.VISIBLE);
                    } else {
                        symptomCheckLinkView.setVisibility(View.GONE);
                    }

                    TextView descriptionView = (TextView) view.findViewById(R.id.description);
                    // getDescription chooses between the booking comment and a prescription
                    // summary.
                    descriptionView.setText(getDescription(booking));
                    descriptionView.setVisibility(View.VISIBLE);

                    BusinessClientWallet businessWallet = booking.getBusinessWallet();
                    TextView businessClientWalletSessionsTextView
                            = (TextView) view.findViewById(R.id.businessWalletSession);

                    // With no wallet, this view keeps its layout visibility. A missing or
                    // non-positive limit hides it. Otherwise a null sessions-used count is treated
                    // as 0, so a limit of 5 with nothing used passes 0 and 5 to
                    // booking_employer_paid_sessions.
                    if(businessWallet != null) {
                        if(businessWallet.getSessionLimit() == null
                                || businessWallet.getSessionLimit() <= 0) {
                            businessClientWalletSessionsTextView.setVisibility(View.GONE);
                        } else {
                            int sessionsUsed = businessWallet.getSessionsUsed() != null
                                    ? businessWallet.getSessionsUsed() : 0;
                            businessClientWalletSessionsTextView.setText(getString(
                                    R.string.booking_employer_paid_sessions, sessionsUsed, businessWallet.getSessionLimit()));
                            businessClientWalletSessionsTextView.setVisibility(View.VISIBLE);
                        }
                    }

                    TextView addressView = (TextView)view.findViewById(R.id.address);
                    UserContactInfo contactInfo = booking.getUser().getContactInfo();

                    // The address is hidden for prescription requests. Otherwise it is joined with
                    // ", " in the order address, city, country, zip code.
                    if(contactInfo != null && isNotPrescriptionRequest(booking)) {
                        addressView.setText(String.format("%s, %s, %s, %s", contactInfo.getAddress(),
                                contactInfo.getCity(), contactInfo.getCountry(), contactInfo.getZipCode()));
                        addressView.setVisibility(View.VISIBLE);
                    } else {
                        addressView.setVisibility(View.GONE);
                    }

                    LinearLayout notesInfo = (LinearLayout)view.findViewById(R.id.notesInfo);

                    // The notes block appears only when the booking has non-empty notes text.
                    if(booking.getNotes() != null && booking.getNotes().getNotes() != null && !booking
                            .getNotes().getNotes().isEmpty()) {
                        TextView notesTextView = (TextView)view.findViewById(R.id.notesText);
                        notesTextView.setText(booking.getNotes().getNotes());
                        notesInfo.setVisibility(View.VISIBLE);
                    } else {
                        notesInfo.setVisibility(View.GONE);
                    }

                    // The buttons are bound after the fields, using the same booking. Each binder
                    // sets its own button's visibility and listener, which is what lets a reload
                    // after confirm switch buttons correctly.
                    bindCancelButton(booking, view);
                    bindConfirmButton(booking, view);
                    bindNotesButton(booking, view);
                    bindCallButton(booking, view);
                    bindChatButton(booking, view);

                    // The content and buttons are revealed only after every field and button has
                    // been bound.
                    progressBar.setVisibility(View.GONE);
                    bookingContent.setVisibility(View.VISIBLE);
                    buttonContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {
                // The error is logged together with the requested id; the views stay in their
                // loading state.
                super.onError(e);
                Log.e(TAG, "Failed loading booking ID=" + bookingId, e);
            }
        });
    }

    /**
     * Looks up the booking user's presence, passing the session user's phone number and the
     * contact's id as a string. Returns the observer, or null when there is no session user or the
     * id string is empty.
     */
    private DisposableObserver<?> loadPresence(Booking booking, ImageView userStatus) {
        String contactId = booking.getUser().getId().toString();
        User uncryptedUser = null;
        if(getUserSession() != null) {
            uncryptedUser = getUserSession().getUser();
        }
        if(!contactId.isEmpty() && uncryptedUser != null) {
            return getApplication().getSignalingController().getUserPresence(uncryptedUser.getPhoneNumber(), contactId).subscribeWith(new DisposeOnCompleteObserver<List<ContactPresence>>() {
                @Override
                public void onNext(List<ContactPresence> contactPresences) {
                    // Only the first presence entry is used; BusinessUtil maps its status to the
                    // drawable shown as the status icon.
                    Log.d(TAG, "Presence found: " + contactPresences.size());
                     if (!contactPresences.isEmpty()) {
                        ContactPresence presence = contactPresences.get(0);
                        userStatus.setImageDrawable(requireActivity().getDrawable(BusinessUtil.getUserPresence(presence.getStatus())));
                     }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    e.printStackTrace();
                }
            });
        }
        return null;
    }

    /**
     * An explicit communication type takes precedence. Only when it is null does a TRUE chatOnly
     * flag select chat, and every other case falls back to video. For example, a null type with
     * chatOnly TRUE gives the chat string, while a null type with a null chatOnly gives the video
     * string.
     */
    private String getCommunicationType(BookingInstantRequest bookingInstantRequest) {
        if(bookingInstantRequest.getCommunicationType() != null) {
            switch (bookingInstantRequest.getCommunicationType()) {
                case VIDEO:
                    return getString(R.string.booking_communication_method_video_call);
                case CHAT:
                    return getString(R.string.booking_communication_method_chat);
                case AUDIO:
                    return getString(R.string.booking_communication_method_audio_call);
                case PHONE:
                    return getString(R.string.booking_communication_method_phone_call);
                case NONE:
                    return getString(R.string.booking_communication_method_none);
            }
        } else if(bookingInstantRequest.getChatOnly() != null && bookingInstantRequest.getChatOnly()) {
            return getString(R.string.booking_communication_method_chat);
        }

        return getString(R.string.booking_communication_method_video_call);
    }

    /**
     * Passes the interview's local id, which the caller has already checked is non-null, under
     * "interviewId".
     */
    private void openInterviewDetails(Booking booking) {

        Bundle args = new Bundle();
        args.putLong("interviewId", booking.getInterview().getLocalId());
        Navigation.findNavController(requireView()).navigate(R.id.action_bookingDetailsFragment_to_interviewDetailsFragment, args);
    }

    /**
     * Without a prescription request, returns the booking comment, or empty_content when the
     * comment is null or empty. With one, the first present source wins: prescription, then drug,
     * then drug ingredient. For example, prescription number P1 with drug X and amount 10 gives
     * "<drug label>: P1, X 10"; the amount is appended only when a drug name exists. The result
     * then passes through getPrescriptionAdditionalInfo.
     */
    private String getDescription(Booking booking) {
        if(booking.getBookingInstantRequest() == null || booking.getBookingInstantRequest().getPrescriptionRequest() == null) {
            if(booking.getComment() != null && !booking.getComment().isEmpty()) {
                return booking.getComment();
            } else{
                return getTranslation(R.string.empty_content);
            }
        } else {
            BookingInstantRequest request = booking.getBookingInstantRequest();
            // request is the same object as booking.getBookingInstantRequest(); both forms are
            // used below.
            Prescription prescription = booking.getBookingInstantRequest()
                    .getPrescriptionRequest().getPrescription();
            if(prescription != null) {
                String description =
                        getTranslation(R.string.booking_prescription_request_drug) + ": " + prescription.getPrescriptionNumber();
                if (prescription.getDrugName() != null) {
                    description += (", " + prescription.getDrugName());
                    if (prescription.getAmount() != null) {
                        description += (" " + prescription.getAmount());
                    }
                }
                if (prescription.getIngredientName() != null) {
                    description += (", " + prescription.getIngredientName());
                }

                return getPrescriptionAdditionalInfo(request, description);
            } else if(booking.getBookingInstantRequest().getPrescriptionRequest().getDrug() != null) {
                return getPrescriptionAdditionalInfo(request,getTranslation(R.string.booking_prescription_request_drug) + ": "
                        + request.getPrescriptionRequest().getDrug().getName() + " "
                        + request.getPrescriptionRequest().getDrug().getAmount());
            } else if(booking.getBookingInstantRequest().getPrescriptionRequest().getDrugIngredient() != null) {
                return getPrescriptionAdditionalInfo(request, getTranslation(R.string.booking_prescription_request_drug_ingredient) + ": "
                        + request.getPrescriptionRequest().getDrugIngredient().getName());
            } else {
                return getTranslation(R.string.empty_content);
            }
        }
    }

    /**
     * requireContext throws IllegalStateException if the fragment is not attached when this is
     * called.
     */
    private String getTranslation(@StringRes int translationId) {
        return requireContext().getString(translationId);
    }

    /**
     * Appends one "\n<label>: value" line each for effect, expiry, renewal reason, usage and
     * dosage frequency, in that order. A problem-description line follows only when it is
     * non-null, and a side-effects line only when it is non-empty. The first four values are
     * translated through PrescriptionUtils; frequency is printed as is.
     */
    private String getPrescriptionAdditionalInfo(BookingInstantRequest request, String description) {
        description += "\n" + getTranslation(R.string.booking_prescription_request_effects) +  ": " + PrescriptionUtils.
                getPrescriptionEffectTranslation(getContext(),
                        request.getPrescriptionRequest().getPrescriptionEffect());
        description += "\n" + getTranslation(R.string.booking_prescription_request_expiry)  +  ": " +PrescriptionUtils.
                getPrescriptionExpiryTranslation(getContext(),
                        request.getPrescriptionRequest().getPrescriptionExpiry());
        description += "\n" + getTranslation(R.string.booking_prescription_request_renewal_reason) +  ": " + PrescriptionUtils.
                getPrescriptionRenewalReasonTranslation(getContext(),
                request.getPrescriptionRequest().getPrescriptionRequestReason()) ;
        description += "\n" + getTranslation(R.string.booking_prescription_request_usage) + ": " + PrescriptionUtils.
                getPrescriptionUsageTranslation(getContext(),
                        request.getPrescriptionRequest().getPrescriptionUsage());

        description += "\n" + getTranslation(R.string.booking_prescription_request_frequency)+ ": " + request.getPrescriptionRequest().getDosageFrequency();
        description += request.getPrescriptionRequest().getProblemDescription() != null
                ? "\n" + getTranslation(R.string.booking_prescription_request_problem_description)
                + ": " + request.getPrescriptionRequest().getProblemDescription() : "";
        description += request.getPrescriptionRequest().getSideEffects() != null
                && !request.getPrescriptionRequest().getSideEffects().isEmpty()
                ? "\n" + getTranslation(R.string.booking_prescription_request_side_effects)+ ": "
                + request.getPrescriptionRequest().getSideEffects() : "";

        return description;
    }

    /**
     * The call button shows only for non-prescription bookings in CONFIRMED or COMPLETED status.
     * Clicking it casts the host activity to CallSupportedActivity, so any host of this screen
     * must implement that interface.
     */
    private void bindCallButton(final Booking booking, View view) {
        if(isNotPrescriptionRequest(booking)) {
            if (booking.getStatus() == BookingStatus.CONFIRMED || booking.getStatus() == BookingStatus.COMPLETED) {
                view.findViewById(R.id.callButton).setOnClickListener(view1 -> ((CallSupportedActivity) requireActivity()).startCall(booking.getUser()));
                view.findViewById(R.id.callButton).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.callButton).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.callButton).setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same visibility rule as the call button. The chat controller receives the root view
     * and the navigation action, so it can open the chat screen from here.
     */
    private void bindChatButton(final Booking booking, final View view) {
        if(isNotPrescriptionRequest(booking)) {
            if (booking.getStatus() == BookingStatus.CONFIRMED || booking.getStatus() == BookingStatus.COMPLETED) {
                view.findViewById(R.id.chatButton).setOnClickListener(v -> {
                    getApplication().getChatController().selectChatByUser(view, booking.getUser(), null, false, null,
                            R.id.action_bookingDetailsFragment_to_chatDetailedViewFragment);
                });
                view.findViewById(R.id.chatButton).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.chatButton).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.chatButton).setVisibility(View.GONE);
        }
    }

    /**
     * Cancelling is offered for CONFIRMED or PAYED bookings and leads to the decline screen, which
     * receives the booking id.
     */
    private void bindCancelButton(final Booking booking, final View view) {
        if(booking.getStatus() == BookingStatus.CONFIRMED || booking.getStatus() == BookingStatus.PAYED) {
            view.findViewById(R.id.cancelButton).setOnClickListener(view1 -> {
                Bundle args = new Bundle();
                args.putLong("bookingId", booking.getId());
                Navigation.findNavController(view).navigate(R.id.action_bookingDetailsFragment_to_bookingDeclineFragment, args);
            });
            view.findViewById(R.id.cancelButton).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.cancelButton).setVisibility(View.GONE);
        }
    }

    /**
     * The accept button has two modes. The prescription check comes first, so a prescription
     * booking that is not finished gets the pill icon and opens the prescription screen, even when
     * its status is PAYED. Otherwise only a PAYED booking gets the confirm request, and every
     * other booking has the button hidden.
     */
    private void bindConfirmButton(final Booking booking, final View view) {
        if (isNotBookingFinished(booking)
                && isPrescriptionRequest(booking)) {
            view.findViewById(R.id.acceptButton).setOnClickListener(view1 -> {
                 Bundle args = new Bundle();
                 args.putLong("prescriptionRequestId",
                         booking.getBookingInstantRequest().getPrescriptionRequest().getId());
                Navigation.findNavController(view).navigate(R.id.action_bookingDetailsFragment_to_bookingPrescriptionRequestFragment, args);
            });
            ((ImageView) view.findViewById(R.id.acceptImage)).setImageResource(R.drawable.ic_pill);

            view.findViewById(R.id.acceptButton).setVisibility(View.VISIBLE);
        } else if(booking.getStatus() == BookingStatus.PAYED) {
            view.findViewById(R.id.acceptButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    // Hiding the content and buttons during the request also keeps the accept
                    // button from being pressed a second time.
                    bookingContent.setVisibility(View.GONE);
                    buttonContainer.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // The confirm request runs with the content and buttons hidden; on success
                    // loadBooking reloads the whole screen and rebinds every button. On failure
                    // the progress view is hidden and the content and buttons are shown again.
                    confirmSubscription = getBookingController().confirm(booking).subscribeWith(new DisposeOnCompleteObserver<Booking>() {
                        @Override
                        public void onNext(Booking booking) {
                            Toast.makeText(getActivity(), R.string.update_success, Toast.LENGTH_SHORT).show();
                            // view is the root passed to bindConfirmButton, so the reload rebuilds
                            // the same screen.
                            loadBooking(view);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            Toast.makeText(getActivity(), R.string.update_failed, Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                            bookingContent.setVisibility(View.VISIBLE);
                            buttonContainer.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });

            view.findViewById(R.id.acceptButton).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.acceptButton).setVisibility(View.GONE);
        }
    }

    /**
     * This is the exact negation of isNotPrescriptionRequest; both treat a missing instant request
     * as "not a prescription".
     */
    private boolean isPrescriptionRequest(Booking booking) {
        return booking.getBookingInstantRequest() != null
                && booking.getBookingInstantRequest().getPrescriptionRequest() != null;
    }

    /**
     * The notes button shows for unfinished, non-prescription bookings. Without both booking-level
     * and user-level consent it stays visible, but a click only shows a toast. When the booking
     * has no notes object, an empty string is passed as "bookingNotes".
     */
    private void bindNotesButton(final Booking booking, final View view) {
        if(isNotBookingFinished(booking) && isNotPrescriptionRequest(booking)) {
            if(hasBookingDataStorageConsent(booking)) {
                view.findViewById(R.id.notesButton).setOnClickListener(view1 -> {
                    Bundle args = new Bundle();
                    args.putLong("bookingId", booking.getId());
                    args.putString("bookingNotes", booking.getNotes() != null ? booking.getNotes().getNotes() : "");
                    Navigation.findNavController(view).navigate(R.id.action_bookingDetailsFragment_to_bookingNotesFragment, args);
                });
            } else {
                view.findViewById(R.id.notesButton).setOnClickListener(view1 -> {
                    Toast.makeText(getActivity(), R.string.booking_no_data_storage_consent, Toast.LENGTH_SHORT).show();
                });
            }

            view.findViewById(R.id.notesButton).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.notesButton).setVisibility(View.GONE);
        }
    }

    /**
     * All checks must be TRUE, and a null Boolean counts as not accepted: the booking's
     * data-processing and storage-time consents, then the user-level consents.
     */
    private boolean hasBookingDataStorageConsent(Booking booking) {
        return booking.getConsents() != null && booking.getConsents().getDataProcessingAccepted() != null
                && booking.getConsents().getDataProcessingAccepted()
                && booking.getConsents().getDataStorageTimeAccepted() != null
                && booking.getConsents().getDataStorageTimeAccepted()
                && hasUserDataStorageConsent(booking);
    }

    /**
     * At user level, both data sharing and storage time must be TRUE, and the user and their
     * consents must be non-null.
     */
    private boolean hasUserDataStorageConsent(Booking booking) {
        return booking.getUser() != null && booking.getUser().getConsents() != null
                && booking.getUser().getConsents().getDataSharingAccepted() != null
                && booking.getUser().getConsents().getDataSharingAccepted()
                && booking.getUser().getConsents().getDataStorageTimeAccepted() != null
                && booking.getUser().getConsents().getDataStorageTimeAccepted();
    }

    private boolean isNotPrescriptionRequest(Booking booking) {
        return booking.getBookingInstantRequest() == null
                || booking.getBookingInstantRequest().getPrescriptionRequest() == null;
    }
    /**
     * Only COMPLETED and DECLINED count as finished; every other status, a null status included,
     * counts as unfinished.
     */
    private boolean isNotBookingFinished(Booking booking) {
        return booking.getStatus() != BookingStatus.COMPLETED && booking.getStatus() != BookingStatus.DECLINED;
    }

    /**
     * Prefers the personal code and falls back to the user code. The result is shown in
     * parentheses after the name, for example "Jane Doe (A1)".
     */
    private String getUserCode(Booking booking) {
        if(booking.getUser().getPersonalCode() != null) {
            return booking.getUser().getPersonalCode();
        }
        return booking.getUser().getUserCode();
    }
}
