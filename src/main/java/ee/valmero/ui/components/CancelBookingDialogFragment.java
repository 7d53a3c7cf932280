/*
 * Shows a non-cancelable yes/no confirmation for cancelling a booking and, on yes, posts a
 * BOOKING_CANCEL user action carrying the booking id to an Otto event bus. newInstance stores the
 * id in the fragment arguments, which survive recreation, while the parent fragment is kept only
 * in a field. Choosing no closes the dialog without posting anything.
 */
package ee.valmero.ui.components;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.squareup.otto.Bus;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.R;
import ee.valmero.model.event.UserActionEvent;
import ee.valmero.ui.AbstractBaseFragment;

public class CancelBookingDialogFragment extends DialogFragment {

    public static String DIALOG_ID = "CANCEL_BOOKING";
    /**
     * Argument key under which newInstance stores the booking id.
     */
    public static String DIALOG_BOOKING_ID = "DIALOG_BOOKING_ID";

    private AbstractBaseFragment parentFragment;


    /**
     * putLong unboxes bookingId, so a null id throws NullPointerException here.
     */
    public static CancelBookingDialogFragment newInstance(Long bookingId, AbstractBaseFragment parentFragment) {
        CancelBookingDialogFragment frag = new CancelBookingDialogFragment();
        frag.parentFragment = parentFragment;
        Bundle args = new Bundle();
        args.putLong(DIALOG_BOOKING_ID, bookingId);
        frag.setArguments(args);
        return frag;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // In this class only newInstance sets arguments, so a fragment built any other way fails
        // fast here.
        if (getArguments() == null) {
            throw new RuntimeException("init AlertDialogFragment with newInstance(String title, String message)!");
        }

        // getLong returns 0 when the key is absent.
        Long bookingId = getArguments().getLong(DIALOG_BOOKING_ID);

        AlertDialog alert = new AlertDialog.Builder(requireActivity(), R.style.CustomAlertDialogTheme)
                .setTitle(requireActivity().getString(R.string.booking_dialog_cancel_title))
                .setMessage(requireActivity().getString(R.string.booking_dialog_cancel_content))
                .setCancelable(false)
                .setNegativeButton(requireActivity().getString(R.string.no), (dialog, which) -> {
                    // NOOP
                })
                .setPositiveButton(requireActivity().getString(R.string.yes), (dialog, which) -> {
                    // After recreation the in-memory reference is gone, so the event goes to the
                    // application's bus, which is the one the parent fragment's bus returns.
                    Bus bus = parentFragment != null ? parentFragment.getEventBus()
                            : ((ApplicationEntryPoint) requireActivity().getApplication()).getEventBus();
                    // The posted id comes from the arguments, not from the parent fragment's
                    // state.
                    bus.post(new UserActionEvent(UserActionEvent.UserActionEventType.BOOKING_CANCEL, bookingId));
                })
                .create();

        return alert;
    }
}
