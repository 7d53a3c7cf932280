/*
 * Wires every booking wizard step to the host activity's shared views. On resume it points the
 * title bar, back button and progress bar at this step. On pause it clears errors, unbinds the
 * back button and stores the controller's objects again. The flow, title and step count are worked
 * out from BookingController on every call, so they follow any change to the held booking or
 * request. Subclasses supply getStepNumber and may override getTotalSteps, getTitleResId or
 * goBack.
 */
package ee.valmero.ui.booking;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.controller.BookingController;
import ee.valmero.model.Booking;
import ee.valmero.model.BookingInstantRequest;
import ee.valmero.model.enums.BookingInstantRequestType;
import ee.valmero.ui.AbstractOnDemandBaseFragment;
import ee.valmero.ui.components.stepprogressbar.StateProgressBar;

/**
 * Base of the steps of the booking wizards (scheduled booking, on-demand consultation with a
 * doctor or a pharmacist, prescription renewal) and of the symptom checker. Each step shows the
 * activity's title bar with the flow's title and back button, and the step progress bar at
 * getStepNumber() of getTotalSteps(). Back, from the title bar or the system, goes through goBack().
 *
 * The flow is told by what BookingController holds: a Booking for a scheduled booking, otherwise
 * a BookingInstantRequest for an on-demand consultation or a prescription request. Steps change
 * these objects in place and navigate onwards themselves; when a step is left, the objects are
 * stored again through the controller so that the saved view state keeps what was entered.
 */
public abstract class BaseBookingStepFragment extends AbstractOnDemandBaseFragment {

    /**
     * Compared with equals against the request's subcategory, so a null subcategory matches
     * neither flow.
     */
    private static final String SUBCATEGORY_PHARMACIST = "PHARMACIST";
    private static final String SUBCATEGORY_GENERAL_MEDICAL_PRACTICE = "GENERAL_MEDICAL_PRACTICE";

    /**
     * Position of this step in its flow, counted from one.
     */
    protected abstract int getStepNumber();

    /**
     * Number of steps of the current flow, the consents step being the last one: 7 for a
     * scheduled booking with a contact address step, otherwise 6; 10 for a prescription renewal;
     * 5 for a consultation with a doctor (which has the cared-for person step) and 4 for one with
     * a pharmacist.
     */
    protected int getTotalSteps() {
        // The Booking is checked first, so when both a booking and a request are held, the
        // scheduled booking's count applies.
        if (getBookingController().getBooking() != null) {
            return isContactAddressRequired() ? 7 : 6;
        }
        if (isPrescriptionFlow()) {
            return 10;
        }
        // Any other case, including no request at all or another consultation subcategory, falls
        // through to 4.
        return isTalkToGpFlow() ? 5 : 4;
    }

    /**
     * Title shown in the activity's title bar during this flow.
     */
    protected int getTitleResId() {
        // Unlike getTotalSteps, the title depends only on the request; a held Booking gets the
        // default book-time title when no request flow matches.
        if (isPrescriptionFlow()) {
            return R.string.prescription_renewal_process_title;
        }
        if (isPharmacistFlow()) {
            return R.string.pharmacist_process_title;
        }
        if (isTalkToGpFlow()) {
            return R.string.services_talk_to_gp_now;
        }
        return R.string.services_book_time;
    }

    // --- FLOWS ---

    protected boolean isPrescriptionFlow() {
        BookingInstantRequest request = getBookingController().getBookingRequest();
        // Each flow check reads the controller again, so it reflects whichever request is held at
        // that moment.
        return request != null && request.getType() == BookingInstantRequestType.PRESCRIPTION_REQUEST;
    }

    protected boolean isPharmacistFlow() {
        BookingInstantRequest request = getBookingController().getBookingRequest();
        return request != null && request.getType() == BookingInstantRequestType.CONSULTATION
                && SUBCATEGORY_PHARMACIST.equals(request.getSubcategory());
    }

    protected boolean isTalkToGpFlow() {
        BookingInstantRequest request = getBookingController().getBookingRequest();
        return request != null && request.getType() == BookingInstantRequestType.CONSULTATION
                && SUBCATEGORY_GENERAL_MEDICAL_PRACTICE.equals(request.getSubcategory());
    }

    /**
     * True when the service of the booking in progress asks for the customer's contact address,
     * which adds the address step to the scheduled booking flow.
     */
    protected boolean isContactAddressRequired() {
        Booking booking = getBookingController().getBooking();
        // A missing service or a null flag means the address is not required; Boolean.TRUE.equals
        // avoids unboxing a null.
        return booking != null && booking.getService() != null
                && Boolean.TRUE.equals(booking.getService().getCustomerContactAddressRequired());
    }

    // --- LIFECYCLE ---

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tied to this fragment's lifecycle, so it only acts while this step is shown.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // goBack pops the navigation back stack; an override that returns true takes the
                // press without handing it on.
                if (!goBack()) {
                    // Nothing left to go back to inside the app: let the activity handle it.
                    setEnabled(false);
                    // The callback is disabled first so it does not catch the re-sent press
                    // itself, which would loop back into goBack.
                    requireActivity().getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume because the title bar, back button and progress bar belong to the
        // activity, and the previous step left them set for itself.
        updateProgressBar(false);
        updateProcessTitle();
        bindBackButton();
    }

    @Override
    public void onPause() {
        super.onPause();

        // An error shown on this step does not belong to the next screen.
        if (requireActivity().findViewById(R.id.booking_process_message_bar) != null) {
            clearErrorMessages();
        }

        View backButton = requireActivity().findViewById(R.id.title_back_button);
        if (backButton != null) {
            // Cleared so that a press after this step is paused cannot call its goBack. A
            // following step that extends this class binds its own in onResume.
            backButton.setOnClickListener(null);
        }

        // Done last, every time the step is paused, including when the app goes to the background.
        storeBookingState();
    }

    @Override
    public boolean isStepProgressBarVisible() {
        // Every booking step keeps the activity's progress bar shown.
        return true;
    }

    // --- NAVIGATION ---

    /**
     * Leaves this step for the previous one. Returns false when there was nothing to go back to.
     */
    protected boolean goBack() {
        // The keyboard is hidden first so it does not stay open over the previous step.
        hideSoftKeyboard();
        View view = getView();
        // False when the view is gone or the back stack has nothing to pop, which makes the back
        // callback hand the press to the activity.
        return view != null && Navigation.findNavController(view).popBackStack();
    }

    /**
     * Shows the title bar's back button and makes it go back from this step.
     */
    protected void bindBackButton() {
        View backButton = requireActivity().findViewById(R.id.title_back_button);
        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
            // Replaces whatever listener a previous step left. The lambda keeps this fragment
            // until onPause clears it.
            backButton.setOnClickListener(v -> goBack());
        }
    }

    // --- TITLE AND PROGRESS ---

    protected void updateProcessTitle() {
        // With no title bar or title view, the title stays as it was.
        View titleBar = requireActivity().findViewById(R.id.title_bar);
        if (titleBar == null) {
            return;
        }
        TextView title = titleBar.findViewById(R.id.title);
        if (title != null) {
            title.setText(getTitleResId());
        }
    }

    /**
     * Sets the progress bar to this step again, also when it already shows it, e.g. after the
     * number of steps of the flow has changed with the chosen service.
     */
    protected void forceUpdateProgressBar() {
        updateProgressBar(true);
    }

    /**
     * Without force, a bar that already shows this step of as many steps is left alone, so that
     * it does not animate again on every resume.
     */
    private void updateProgressBar(boolean force) {
        StateProgressBar stateProgressBar = requireActivity().findViewById(R.id.state_progress_bar);
        if (stateProgressBar == null) {
            return;
        }

        StateProgressBar.StateNumber[] stateNumbers = StateProgressBar.StateNumber.values();
        // Keeps the step within 1 to the number of StateNumber values; e.g. with 5 values, step 7
        // becomes 5, and step 0 becomes 1.
        int step = Math.max(1, Math.min(getStepNumber(), stateNumbers.length));
        // The total is never below the step, so the current state cannot pass the maximum: step 6
        // with getTotalSteps 4 gives 6 of 6.
        int total = Math.max(step, Math.min(getTotalSteps(), stateNumbers.length));

        if (force || stateProgressBar.getMaxStateNumber() != total || stateProgressBar.getCurrentStateNumber() != step) {
            // step - 1 and total - 1 index the enum's values, which are taken in order starting
            // with the first state.
            stateProgressBar.setMaxStateNumber(stateNumbers[total - 1]);
            stateProgressBar.setCurrentStateNumber(stateNumbers[step - 1]);
        }
    }

    // --- STATE ---

    /**
     * Steps edit the controller's booking or booking request object directly; setting it again
     * stores the view state with those edits.
     */
    private void storeBookingState() {
        BookingController bookingController = getBookingController();
        // The booking is checked before the request, as in getTotalSteps; the request is stored
        // only when no booking is held.
        if (bookingController.getBooking() != null) {
            // The same object is passed back; only the setter's storing matters here.
            bookingController.setBooking(bookingController.getBooking());
        } else if (bookingController.getBookingRequest() != null) {
            bookingController.setBookingRequest(bookingController.getBookingRequest());
        }
    }
}
