/*
 * Shows a three-button dialog for choosing between photo and video capture, and launches the
 * device camera app for the chosen media type. The dialog does not start a capture itself: each
 * capture button posts a UserActionEvent on the Otto bus, and capture is started separately
 * through the static startMediaCapture. That helper checks camera permission, creates a temporary
 * file (DCIM first, then Movies or Pictures), stores its absolute path in UploadDetailData, and
 * hands the camera app a FileProvider content URI as the output. The request code sent with the
 * intent tells video (1) apart from photo (2) when the result comes back.
 */
package ee.valmero.ui.upload;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.squareup.otto.Bus;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.R;
import ee.valmero.model.event.UserActionEvent;
import ee.valmero.model.upload.UploadDetailData;
import ee.valmero.utils.AppUtil;
import ee.valmero.utils.FileUtil;
import ee.valmero.utils.UiUtil;

import java.io.File;
import java.io.IOException;

public class MediaCaptureDialogFragment extends DialogFragment {

    private static final String TAG = MediaCaptureDialogFragment.class.getSimpleName();

    /**
     * Request codes for startActivityForResult, picked by determineCaptureRequestCode: VIDEO gives
     * 1 and IMAGE gives 2.
     */
    static final int REQUEST_VIDEO_CAPTURE = 1;
    static final int REQUEST_PHOTO_CAPTURE = 2;

    static String DIALOG_ID  = "MEDIA_CAPTURE";

    /**
     * FileProvider.getUriForFile looks up a provider by this authority and throws if none matches;
     * getOutputMediaFileUriForExternalUsage turns that exception into a null result.
     */
    private static final String AUTHORITY = "ee.valmero.fileprovider";

    protected Bus eventBus;

    public static MediaCaptureDialogFragment newInstance(Bus eventBus) {
        MediaCaptureDialogFragment fragment = new MediaCaptureDialogFragment();
        // The bus is kept only in this field and not in fragment arguments, so a fragment
        // recreated by the system has a null bus and takes the application's bus in onCreateDialog.
        fragment.eventBus = eventBus;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (eventBus == null) {
            // The hosting activity's Application must be an ApplicationEntryPoint, or this cast
            // throws ClassCastException.
            eventBus = ((ApplicationEntryPoint) requireActivity().getApplication()).getEventBus();
        }

        // An AlertDialog closes itself after any button click. Neutral only dismisses, negative
        // posts MEDIA_CAPTURE_PICTURE and positive posts MEDIA_CAPTURE_VIDEO, so each capture
        // choice posts exactly one event.
        return new AlertDialog.Builder(requireActivity(), R.style.CustomAlertDialogTheme)
                .setTitle(getString(R.string.upload_capture_dialog_title))
                .setMessage(getString(R.string.upload_capture_dialog_content))
                .setNeutralButton(getString(R.string.upload_capture_dialog_dismiss),
                        (dialog, id) -> dialog.dismiss())
                .setNegativeButton(getString(R.string.upload_capture_dialog_picture),
                        (dialog, id) -> eventBus.post(new UserActionEvent(
                                UserActionEvent.UserActionEventType.MEDIA_CAPTURE_PICTURE)))
                .setPositiveButton(getString(R.string.upload_capture_dialog_video),
                        (dialog, id) -> eventBus.post(new UserActionEvent(
                                UserActionEvent.UserActionEventType.MEDIA_CAPTURE_VIDEO)))
                .create();
    }

    /*
        Opens the device camera application for the given media type. The output file is shared
        with the camera application through a content:// URI (FileProvider), with read and write
        URI permissions granted; the local file:// URI is kept separately and never mixed with it.
     */
    static void startMediaCapture(AppCompatActivity activity, UploadDetailData uploadDetailData, MediaType mediaType) {
        // The activity must implement AppUtil.PermissionsRequester, or the cast throws. When the
        // check returns false, the settings dialog is shown and no file or intent is created.
        if (!AppUtil.checkOrRequestCameraPermissions((AppUtil.PermissionsRequester) activity)) {
            // Warn the user first camera re-enable option:
            UiUtil.showOpenSettingsDialog(activity);
            return;
        }
        Intent cameraIntent = new Intent(determineCaptureType(mediaType));
        File capturedMediaFile = null;
        // The first attempt writes into DCIM. An IOException here is only logged and leaves the
        // file null, so the block below retries in another directory.
        try {
            capturedMediaFile = getNewTmpFile(activity, mediaType, Environment.DIRECTORY_DCIM);
            Log.d(TAG, "Starting capture into: " + capturedMediaFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "Error creating tmp media file for capture");
        }
        try {
            // Fallback when the DCIM file is missing: a VIDEO goes to Movies and an IMAGE to
            // Pictures. An IOException from this second attempt jumps to the catch below, and the
            // camera is not started.
            if (capturedMediaFile == null || !capturedMediaFile.exists()) {
                capturedMediaFile = getNewTmpFile(activity, mediaType,
                        (mediaType == MediaType.VIDEO) ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
                Log.d(TAG, "Starting capture into: " + capturedMediaFile.getAbsolutePath());

            }

            ExternalUri capturedUri = getOutputMediaFileUriForExternalUsage(activity, capturedMediaFile);
            // The path is stored even when capturedUri is null; in that case the intent is sent
            // without EXTRA_OUTPUT.
            uploadDetailData.setCurrentCaptureFilePath(capturedMediaFile.getAbsolutePath());
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (capturedUri != null) {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedUri.sharedUri);
            }
            putMediaTypeDependentExtrasToCaptureIntent(cameraIntent, mediaType);
            activity.startActivityForResult(cameraIntent, determineCaptureRequestCode(mediaType));

        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "Error creating tmp media file for capture");
        }
    }

    /**
     * Returns null on any exception, including FileProvider's IllegalArgumentException for a file
     * outside its configured paths. startMediaCapture reads only sharedUri from the result.
     */
    private static ExternalUri getOutputMediaFileUriForExternalUsage(Context context, File capturedMediaFile) {
        try {
            Uri captureUri = FileProvider.getUriForFile(context, AUTHORITY, capturedMediaFile);
            Uri localUri = Uri.fromFile(capturedMediaFile);
            if (localUri == null || captureUri == null) {
                throw new Exception("Local or shared URI was null");
            }
            return new ExternalUri(localUri, captureUri);
        } catch (Exception e) {
            Log.e(TAG, "Error in getOutputMediaFileUriForExternalUsage:", e);
        }
        return null;
    }

    private static void putMediaTypeDependentExtrasToCaptureIntent(Intent intent, MediaType mediaType) {
        switch (mediaType) {
            case VIDEO:
                // EXTRA_DURATION_LIMIT is in seconds, so 300 caps a recording at five minutes.
                // Images get no extra.
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 300);
                break;
        }
    }

    /**
     * The switch handles only VIDEO, so IMAGE falls through to the image file. Any IOException
     * from FileUtil goes to the caller's catch.
     */
    private static File getNewTmpFile(@NonNull Context context, MediaType mediaType, String storageDir) throws IOException {
        switch (mediaType) {
            case VIDEO:
                return FileUtil.createVideoFile(context, storageDir);
        }
        // Else assuming Picture type:
        return FileUtil.createImageFile(context, storageDir);
    }

    /**
     * Same fallthrough as getNewTmpFile: VIDEO gives ACTION_VIDEO_CAPTURE, and anything else gives
     * ACTION_IMAGE_CAPTURE.
     */
    private static String determineCaptureType(MediaType mediaType) {
        switch (mediaType) {
            case VIDEO:
                return MediaStore.ACTION_VIDEO_CAPTURE;
        }
        // Else assuming Picture type:
        return MediaStore.ACTION_IMAGE_CAPTURE;
    }

    private static int determineCaptureRequestCode(MediaType mediaType) {
        switch (mediaType) {
            case VIDEO:
                return REQUEST_VIDEO_CAPTURE;
        }
        // Else assuming Picture type:
        return REQUEST_PHOTO_CAPTURE;
    }

    public enum MediaType {
        IMAGE, VIDEO
    }

    private static final class ExternalUri {
        Uri localUri, sharedUri;
        ExternalUri(Uri localUri, Uri sharedUri) { this.localUri = localUri; this.sharedUri = sharedUri; }
    }
}
