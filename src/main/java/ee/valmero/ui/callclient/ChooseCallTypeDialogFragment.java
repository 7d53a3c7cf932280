/*
 * Asks the user whether to place an audio or a video call to one contact and launches
 * CallClientActivity with that choice. newInstance stores the phone number, name and picture URL
 * in the fragment arguments, which survive fragment recreation, and onCreateDialog reads them
 * back.
 */
package ee.valmero.ui.callclient;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ee.valmero.R;

public class ChooseCallTypeDialogFragment extends DialogFragment {

    private static String DIALOG_PHONE_NUMBER = "DIALOG_PHONE_NUMBER";
    private static String DIALOG_FULL_NAME = "DIALOG_FULL_NAME";
    private static String DIALOG_THUMB_URL = "DIALOG_THUMB_URL";
    /**
     * Tag under which CallHandler shows the dialog.
     */
    static String DIALOG_ID = "DIALOG_CHOOSE_CALL_TYPE";

    public static ChooseCallTypeDialogFragment newInstance(String phoneNumber, String fullName, String thumbUrl) {
        ChooseCallTypeDialogFragment fragment = new ChooseCallTypeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(DIALOG_PHONE_NUMBER, phoneNumber);
        bundle.putString(DIALOG_FULL_NAME, fullName);
        bundle.putString(DIALOG_THUMB_URL, thumbUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws when the fragment was created without newInstance, since the dialog needs all
        // three values.
        if (getArguments() == null) {
            throw new RuntimeException("init AlertDialogFragment with newInstance(String phoneNumber, String fullName, String thumbUrl)!");
        }

        final String phoneNumber = getArguments().getString(DIALOG_PHONE_NUMBER);
        final String fullName = getArguments().getString(DIALOG_FULL_NAME);
        final String thumbUrl = getArguments().getString(DIALOG_THUMB_URL);

        // The contact's name fills both the title and the message; the audio button passes true
        // and the video button passes false as the last argument of
        // CallClientActivity.startActivity.
        return new AlertDialog.Builder(requireActivity(), R.style.CustomAlertDialogTheme)
                .setTitle(getString(R.string.call_dialog_title, fullName))
                .setMessage(getString(R.string.call_dialog_message, fullName))
                .setNegativeButton(getString(R.string.call_dialog_type_audio),
                        (di, i) -> CallClientActivity.startActivity(getActivity(), phoneNumber, fullName, thumbUrl, true))
                .setPositiveButton(getString(R.string.call_dialog_type_video),
                        (di, i) -> CallClientActivity.startActivity(getActivity(), phoneNumber, fullName, thumbUrl, false))
                .create();
    }
}
