/*
 * Runs the media upload screen. It gathers files from the launch configuration, from share intents
 * and from in-app camera captures into one serializable UploadDetailData, then queues them as
 * upload history rows for a background service. onCreate builds or restores that data and applies
 * any share intent, and onResume registers for bus events and places the media picker fragment.
 * Camera results wait, are scanned into the media store and are passed to the picker on an IO
 * thread. uploadMediaPosts finishes the activity, saves PENDING rows on an IO thread and starts
 * UploadService once per call.
 */
package ee.valmero.ui.upload;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.R;
import ee.valmero.database.AppDatabase;
import ee.valmero.model.MediaFile;
import ee.valmero.model.enums.MediaFileSource;
import ee.valmero.model.enums.PostType;
import ee.valmero.model.enums.UploadDetailItemType;
import ee.valmero.model.enums.UploadHistoryItemStatus;
import ee.valmero.model.enums.UserGroupType;
import ee.valmero.model.event.UserActionEvent;
import ee.valmero.model.upload.UploadConfiguration;
import ee.valmero.model.upload.UploadDetailData;
import ee.valmero.model.upload.UploadDetailItem;
import ee.valmero.model.upload.UploadHistoryItem;
import ee.valmero.services.UploadService;
import ee.valmero.utils.AppUtil;
import ee.valmero.utils.EndlessObserver;
import ee.valmero.utils.FileUtil;
import ee.valmero.utils.MediaScanUtil;
import ee.valmero.utils.UiUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The class is itself the PermissionsRequester, and getContext returns the activity so the
 * interface can be satisfied from inside the class.
 */
public class UploadActivity extends AppCompatActivity implements AppUtil.PermissionsRequester {
    private static final String TAG = "UploadActivity";
    /**
     * Written by startActivity just before the permission check, whether or not the check passes.
     * Because it is static it outlives the calling screen.
     */
    protected static UploadConfiguration CACHED_FOR_PERMISSION_REQUEST;
    public static final String EXTRA_UPLOAD_DETAILS = "EXTRA_UPLOAD_DETAILS";
    public static final String EXTRA_UPLOAD_STEP = "EXTRA_UPLOAD_STEP";
    /**
     * Produces a 14-digit numeral that uploadMediaPosts parses as a long parent ID. Fourteen
     * digits stay well inside the long range. It uses the default locale and time zone and is
     * shared statically, and it is only used from the main thread here.
     */
    public static final SimpleDateFormat POST_UPLOAD_ID_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
    private UploadDetailData uploadDetailData;
    private MediaPickerFragment mediaPickerFragment;
    /**
     * Marks which step the user is on. It is saved under EXTRA_UPLOAD_STEP, decides what back does
     * and tells onResume whether to call moveToDetailsView.
     */
    private boolean isInDetailsFragment = false;
    /**
     * Set only for a multi-share of mixed types. Once set it stays set for this instance, so the
     * toast in onResume shows on each resume.
     */
    private boolean isShareInvalidNotify = false;

    @Override
    protected void onPause() {
        // Pairs with the register call in onResume, so bus events reach this activity only while
        // it is in the foreground.
        super.onPause();

        final Bus eventBus = getEventBus();
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_upload);
        Log.d(TAG, "Upload activity create called!");

        // On API 26 and above, light status and navigation bars are requested. Below API 23, the
        // status bar is made opaque in the accent colour. API 23 to 25 match neither branch and
        // keep the theme's window settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorAccent));
        }

        // New data is built only when there is neither a field value nor a saved bundle entry.
        // Otherwise the saved copy is deserialized instead of re-reading the intent.
        if (uploadDetailData == null && (savedInstanceState == null || !savedInstanceState.containsKey(EXTRA_UPLOAD_DETAILS))) {
            Log.d(TAG, "Create upload details and configuration!");
            uploadDetailData = new UploadDetailData();
            UploadConfiguration configuration = UploadConfiguration.fromExtras(getIntent());
            uploadDetailData.setConfiguration(configuration);
            initGroup(configuration);
            initAlbum(configuration);
            initChat(configuration);

            // This starting step can still be forced to the details step by handleShareIntent
            // below.
            isInDetailsFragment = uploadDetailData.getConfiguration().isStartWithDetailsView();
        } else {
            // Restoring also creates a new picker fragment from the restored configuration.
            // onResume then attaches it.
            restoreUploadDetails(savedInstanceState);
        }

        // Runs only on a first launch. On recreation the shared files are already part of the
        // restored selection.
        if (savedInstanceState == null) {
            handleShareIntent();
        }

        // super.onCreate runs after the detail data is in place, so the data already exists when
        // the framework restores state from savedInstanceState.
        super.onCreate(savedInstanceState);
    }

    /**
     * A null EXTRA_STREAM leaves everything unchanged. Otherwise the file is appended to the
     * configuration's selection, and the details files are reset to that whole selection.
     */
    private void handleShareSingleMediaFile(Intent intent, boolean isPicture) {
        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            addSharedSelectedMediaFile(isPicture, imageUri);

            List<MediaFile> selected = uploadDetailData.getConfiguration().getSelected();
            uploadDetailData.setFiles(selected);
            // Asks the framework to rebuild the options menu now that the selection has changed.
            invalidateOptionsMenu();
        }
    }

    /**
     * Every URI is treated as a picture and null entries are skipped. An unreadable URI is dropped
     * inside addSharedSelectedMediaFile without any message.
     */
    private void handleShareMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            for (Uri imageUri : imageUris) {
                if (imageUri != null) {
                    addSharedSelectedMediaFile(true, imageUri);
                }
            }

            List<MediaFile> selected = uploadDetailData.getConfiguration().getSelected();
            uploadDetailData.setFiles(selected);
            invalidateOptionsMenu();
        }
    }

    /**
     * Resolves the URI to a filesystem path. A null or empty path, or a path to a missing file,
     * adds nothing. The selection list is created on first use, so a configuration without one
     * still works.
     */
    private void addSharedSelectedMediaFile(boolean isPicture, Uri imageUri) {
        final String pathFromUri = MediaScanUtil.getRealPathFromURI(UploadActivity.this, imageUri, isPicture);
        if (pathFromUri != null && !pathFromUri.isEmpty()) {
            File file = new File(pathFromUri);
            if (file.exists()) {
                MediaFile mediaFile = new MediaFile();
                mediaFile.setFileUrl(file.getAbsolutePath());
                mediaFile.setSelected(true);
                mediaFile.setType(isPicture?PostType.PICTURE:PostType.VIDEO);
                // The checksum and the capture time of now are stored with the file. The thumbnail
                // comes from the image or video helper that matches isPicture.
                mediaFile.setChecksum(FileUtil.geFastChecksum(file));
                mediaFile.setTime(System.currentTimeMillis());
                mediaFile.setThumbnailUrl(isPicture ? MediaScanUtil.getImageThumbnailPathFromURI(this, imageUri) : MediaScanUtil.getVideoThumbnailPathFromURI(this, imageUri));

                if (uploadDetailData.getConfiguration().getSelected() == null) {
                    uploadDetailData.getConfiguration().setSelected(new ArrayList<>());
                }

                uploadDetailData.getConfiguration().getSelected().add(mediaFile);
            }
        }
    }

    /**
     * Null text leaves any caption from the configuration untouched.
     */
    private void handleShareText(Intent intent) {
        String messageText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (messageText != null) {
            uploadDetailData.setCaption(messageText);
        }
    }

    private void handleShareIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            isInDetailsFragment = true;

            if ("text/plain".equals(type)) {
                handleShareText(intent);
            } else if (type.startsWith("image/")) {
                handleShareSingleMediaFile(intent, true);
            } else if (type.startsWith("video/")) {
                handleShareSingleMediaFile(intent, false);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.equals("*/*")) {
                isInDetailsFragment = true;
                isShareInvalidNotify = true;
            } else {
                isInDetailsFragment = true;
                if (type.startsWith("image/")) {
                    handleShareMultipleImages(intent);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "Upload activity resume called!");

        super.onResume();
        final Bus eventBus = getEventBus();
        if (eventBus != null) {
            eventBus.register(this);
        }

        // The picker is rebuilt unless a capture return is pending and the current fragment is
        // still attached. Keeping that fragment lets the capture processing reload it. After a
        // restore the new fragment is unattached, because getActivity is null, so it is always
        // added.
        if (uploadDetailData.getReturnFromMediaCaptureType() == null || mediaPickerFragment == null || mediaPickerFragment.getActivity() == null) {
            Log.d(TAG, "Create media picker fragment!");
            mediaPickerFragment = MediaPickerFragment.newInstance(uploadDetailData.getConfiguration(), getApp().getMediaContentRepository());
            addFragment(R.id.upload, mediaPickerFragment, TAG);

            // moveToDetailsView only syncs files and sets the flag. The picker fragment is still
            // what gets placed in the container.
            if (isInDetailsFragment) {
                moveToDetailsView();
            }
        }

        if (isShareInvalidNotify) {
            Toast.makeText(this, R.string.media_picker_cant_upload_pictures_and_videos_together, Toast.LENGTH_SHORT).show();
        }
    }

    private AppDatabase getDatabase() {
        return getApp().getDatabase();
    }

    public void addFragment(int containerViewId, Fragment fragment, String fragmentTag) {
        // replace keeps at most one fragment in the container, and the transaction is not put on
        // the back stack. commitAllowingStateLoss lets it run even after state has been saved, at
        // the cost of losing the transaction if the process is then killed.
        getSupportFragmentManager().beginTransaction().replace(containerViewId, fragment, fragmentTag).disallowAddToBackStack().commitAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // UploadDetailData and everything it holds must be Serializable, or saving state throws.
        // The step flag is stored next to it.
        savedInstanceState.putSerializable(EXTRA_UPLOAD_DETAILS, uploadDetailData);
        savedInstanceState.putBoolean(EXTRA_UPLOAD_STEP, isInDetailsFragment);

        if (uploadDetailData != null) {
            Log.d(TAG, "State saved!");
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs only with a non-null bundle, after onStart and before onResume. It replaces
        // the data and picker fragment that onCreate restored with fresh deserialized copies.
        restoreUploadDetails(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void restoreUploadDetails(Bundle savedInstanceState) {
        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey(EXTRA_UPLOAD_DETAILS)) {
                Log.d(TAG, "Restore upload details!");
                // Assumes the entry was written by onSaveInstanceState above. The new fragment is
                // not added here, because onResume adds it.
                uploadDetailData = (UploadDetailData) savedInstanceState.getSerializable(EXTRA_UPLOAD_DETAILS);
                mediaPickerFragment = MediaPickerFragment.newInstance(uploadDetailData.getConfiguration(), getApp().getMediaContentRepository());
            }

            if (savedInstanceState.containsKey(EXTRA_UPLOAD_STEP)) {
                isInDetailsFragment = savedInstanceState.getBoolean(EXTRA_UPLOAD_STEP);
            }
        }
    }

    /**
     * EVENT groups select tab 2 and pass true as the event flag. Every other group selects tab 1.
     * isGroupsTabSelected treats both tabs as group tabs.
     */
    private void initGroup(UploadConfiguration configuration) {
        if (configuration.getUserGroup() != null) {
            if (configuration.getUserGroup().getType() != null &&
                    configuration.getUserGroup().getType() == UserGroupType.EVENT) {
                uploadDetailData.setSelectedTab(2);
                uploadDetailData.setSelectedGroup(UploadDetailItem.getGroupItem(configuration.getUserGroup()), true);
            } else {
                uploadDetailData.setSelectedTab(1);
                uploadDetailData.setSelectedGroup(UploadDetailItem.getGroupItem(configuration.getUserGroup()), false);
            }
        }
    }

    /**
     * A chat takes precedence over a chat user, so at most one of the two is preselected.
     */
    private void initChat(UploadConfiguration configuration) {
        if (configuration.getChat() != null) {
            uploadDetailData.setSelectedChat(UploadDetailItem.getChatItem(configuration.getChat()));
        }
        else if (configuration.getChatUser() != null) {
            uploadDetailData.setSelectedChatUser(UploadDetailItem.getChatItem(configuration.getChatUser()));
        }
    }

    /**
     * An album that comes with a group is stored as a group album, flagged true for EVENT groups.
     * An album without a group becomes the standalone selected album.
     */
    private void initAlbum(UploadConfiguration configuration) {
        if (configuration.getAlbum() != null) {
            UploadDetailItem detailItem = new UploadDetailItem();
            detailItem.setAlbum(configuration.getAlbum());
            detailItem.setType(UploadDetailItemType.ALBUM);

            if (configuration.getUserGroup() != null) {
                uploadDetailData.setSelectedGroupAlbum(detailItem, configuration.getUserGroup().getType() != null
                        && configuration.getUserGroup().getType() == UserGroupType.EVENT);
            } else {
                uploadDetailData.setSelectedAlbum(detailItem);
            }
        }
    }

    private Bus getEventBus() {
        return getApp().getEventBus();
    }

    private ApplicationEntryPoint getApp() {
        return (ApplicationEntryPoint) getApplication();
    }

    /**
     * With a selection in the picker, the files are synced from the configuration. Albums are
     * cleared unless the selection is non-empty and isPicsOnly holds. The step flag is set even
     * when there is no fragment or no selection.
     */
    public void moveToDetailsView() {
        if (mediaPickerFragment != null && mediaPickerFragment.isAnyMediaItemSelected()) {
            List<MediaFile> selected = uploadDetailData.getConfiguration().getSelected();
            uploadDetailData.setFiles(selected);
            if (selected == null || selected.isEmpty() || !uploadDetailData.isPicsOnly()) {
                uploadDetailData.clearAlbums();
            }
        }

        isInDetailsFragment = true;
    }

    /**
     * The activity is finished first, and the toast is still shown with this context. Each file's
     * ID is the parent ID plus its position. For example, three files under parent P get P, P+1
     * and P+2, and all three share P as their parent.
     */
    public void uploadMediaPosts() {
        UiUtil.hideSoftKeyboard(this);
        finish();

        Toast.makeText(this, R.string.upload_starting_in_few_moments, Toast.LENGTH_LONG).show();
        Long createParentId = Long.parseLong(POST_UPLOAD_ID_FORMAT.format(new Date()));
        int index = 0;
        if (uploadDetailData != null && uploadDetailData.getFiles() != null) {
            for (MediaFile mediaFile : uploadDetailData.getFiles()) {
                // A picture goes to the first destination that is set: chat, then chat user, then
                // an album whose album object is non-null. With none of these, the picture is only
                // logged. index still advances for it.
                if (mediaFile.getType()== PostType.PICTURE) {
                    if (uploadDetailData.getSelectedChat() != null) {
                        UploadHistoryItem item = new UploadHistoryItem(createParentId + index, mediaFile.getFileUrl(), UploadHistoryItemStatus.PENDING.name(),
                                uploadDetailData.getCaption(), System.currentTimeMillis(), PostType.PICTURE.name(), null, mediaFile.getOrientation(), null, createParentId, null);
                        item.setChatId(uploadDetailData.getSelectedChat().getChat().getId());
                        item.setThumbnailPath(mediaFile.getThumbnailUrl());

                        uploadUsingService(item);
                    }
                    else if (uploadDetailData.getSelectedChatUser() != null) {
                        UploadHistoryItem item = new UploadHistoryItem(createParentId + index, mediaFile.getFileUrl(), UploadHistoryItemStatus.PENDING.name(),
                                uploadDetailData.getCaption(), System.currentTimeMillis(), PostType.PICTURE.name(), null, mediaFile.getOrientation(), null, createParentId, null);
                        item.setChatUserId(uploadDetailData.getSelectedChatUser().getChatUser().getId());
                        item.setThumbnailPath(mediaFile.getThumbnailUrl());

                        uploadUsingService(item);
                    }
                    else if (uploadDetailData.getSelectedAlbum() != null && uploadDetailData.getSelectedAlbum().getAlbum()!= null) {
                        String albumSubType = uploadDetailData.getSelectedAlbum().getAlbum().getSubType();
                        // Album uploads carry the album subtype as the last constructor argument.
                        // They set no chat IDs and no thumbnail path.
                        uploadUsingService(new UploadHistoryItem(createParentId + index, mediaFile.getFileUrl(), UploadHistoryItemStatus.PENDING.name(),
                                uploadDetailData.getCaption(), System.currentTimeMillis(), PostType.PICTURE.name(), null, mediaFile.getOrientation(), null, createParentId, albumSubType));
                    }
                    else {
                        Log.d(TAG, "All other upload types disabled!");
                    }
                }
                else {
                    // Videos are always queued. A group ID is attached only when tab 1 or 2 is
                    // selected and a group exists.
                    Long groupId = null;
                    if (isGroupsTabSelected() && uploadDetailData.getSelectedGroup() != null) {
                        groupId = uploadDetailData.getSelectedGroup().getGroup().getId();
                    }

                    // A null caption is replaced by a single space for videos, while pictures pass
                    // the caption through as it is.
                    String message = (uploadDetailData.getCaption()!=null? uploadDetailData.getCaption() : " ");

                    UploadHistoryItem item = new UploadHistoryItem(createParentId + index, mediaFile.getFileUrl(), UploadHistoryItemStatus.PENDING.name(),
                            message, System.currentTimeMillis(), PostType.VIDEO.name(), groupId);

                    // Unlike pictures, a video gets both the chat ID and the chat user ID if both
                    // are set, and the thumbnail is set in either case.
                    if (uploadDetailData.getSelectedChat() != null) {
                        item.setChatId(uploadDetailData.getSelectedChat().getChat().getId());
                        item.setThumbnailPath(mediaFile.getThumbnailUrl());
                    }

                    if (uploadDetailData.getSelectedChatUser() != null) {
                        item.setChatUserId(uploadDetailData.getSelectedChatUser().getChatUser().getId());
                        item.setThumbnailPath(mediaFile.getThumbnailUrl());
                    }

                    uploadUsingService(item);
                }

                index++;
            }
        }

        // index counts every file, including logged-only pictures. The service therefore starts
        // once whenever the file list is non-empty. Rows are saved asynchronously, so this start
        // is not ordered after those saves.
        if (index > 0) {
            UploadService.startUploadService(this.getContext());
        }
    }

    /**
     * Saves one row on an IO thread and logs success on the main thread. The Subscription is not
     * kept, so nothing here cancels the write after the activity finishes. An exception from the
     * DAO is passed to the observer's onError.
     */
    private void uploadUsingService(UploadHistoryItem uploadHistoryItem) {
        Observable.create((Observable.OnSubscribe<UploadHistoryItem>) subscriber -> {
            try {
                if (!subscriber.isUnsubscribed()) {
                    getDatabase().uploadHistoryItemDao().saveUploadHistory(uploadHistoryItem);
                    subscriber.onNext(uploadHistoryItem);
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                }
            } catch (Throwable throwable) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(throwable);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new EndlessObserver<UploadHistoryItem>() {
            @Override
            public void onNext(UploadHistoryItem uploadHistoryItem) {
                Log.d(TAG, "Successfully saved upload item");
            }
        });
    }

    /**
     * Tab values 1 and 2 are the ones initGroup sets for group and event uploads.
     */
    private boolean isGroupsTabSelected() {
        return uploadDetailData.getSelectedTab() == 1 || uploadDetailData.getSelectedTab() == 2;
    }

    /**
     * In the details step the default back handling applies. In the picker step back reverts the
     * selection instead.
     */
    @Override
    public void onBackPressed() {
        if (isInDetailsFragment) {
            super.onBackPressed();
        }
        else {
            onRestoreSelection();
        }
    }

    /**
     * When clearing is disabled, back just closes the screen. Otherwise selection and files revert
     * to the configuration's backup, the picker re-syncs and redraws, and moveToDetailsView
     * returns to the details step.
     */
    private void onRestoreSelection() {
        if (uploadDetailData.getConfiguration().isDisableClear()) {
            finish();
        }
        else {
            uploadDetailData.getConfiguration().setSelected(uploadDetailData.getConfiguration().getBackup());
            uploadDetailData.setFiles(uploadDetailData.getConfiguration().getBackup());
            mediaPickerFragment.restoreSelectionForReloads();
            mediaPickerFragment.notifyDataChanged();
            moveToDetailsView();
        }
    }

    /**
     * Offline, only a toast is shown. The context must implement PermissionsRequester, or the cast
     * throws. If the permission check returns false, nothing is launched and only the cached
     * configuration remains.
     */
    public static void startActivity(ApplicationEntryPoint app, Context context, UploadConfiguration configuration) {
        if (app.isOnline()) {
            CACHED_FOR_PERMISSION_REQUEST = configuration;
            if (!AppUtil.checkOrRequestPostPermissions((AppUtil.PermissionsRequester) context)) {
                return;
            }

            Intent intent = new Intent(context, UploadActivity.class);
            // onCreate reads these extras back through UploadConfiguration.fromExtras.
            configuration.putExtras(intent);
            context.startActivity(intent);
        }
        else {
            Toast.makeText(context, R.string.no_connection, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    public UploadDetailData getUploadDetailData() {
        return uploadDetailData;
    }

    /**
     * Otto delivers this only between the register and unregister calls in onResume and onPause.
     * Action types other than the two capture requests are ignored.
     */
    @Subscribe
    public void consumeBusEvents(UserActionEvent busEvent) {
        switch (busEvent.getActionEventType()) {
            case MEDIA_CAPTURE_PICTURE: {
                MediaCaptureDialogFragment.startMediaCapture(this, getUploadDetailData(), MediaCaptureDialogFragment.MediaType.IMAGE);
                break;
            }
            case MEDIA_CAPTURE_VIDEO: {
                MediaCaptureDialogFragment.startMediaCapture(this, getUploadDetailData(), MediaCaptureDialogFragment.MediaType.VIDEO);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "Returning from capture: " + requestCode + " " + resultCode + " " + (data != null ? data.getDataString() : null));

        boolean isReturnFromMediaCapture = isReturnFromMediaCapture(requestCode, resultCode);
        Log.d(TAG, "Returning from capture: " + isReturnFromMediaCapture);

        if (isReturnFromMediaCapture) {
            final AlertDialog alertDialog = UiUtil.showLoadingDialog(this, R.string.processing);

            // request code 2 is a photo capture, 1 a video capture
            uploadDetailData.setReturnFromMediaCaptureType(requestCode == MediaCaptureDialogFragment.REQUEST_PHOTO_CAPTURE ? PostType.PICTURE : PostType.VIDEO);
            // Waits 3000 ms and then checks the file on the main thread while the loading dialog
            // stays up. An error only dismisses the dialog.
            Observable.just(uploadDetailData).delay(3000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new EndlessObserver<UploadDetailData>() {
                @Override
                public void onNext(UploadDetailData uploadDetailData) {
                    Log.d(TAG, "Processing media after  small delay");
                    processReturnFromMediaCapture(alertDialog);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    alertDialog.dismiss();
                }
            });
        }
    }

    /**
     * The captured file must exist and have a non-zero length. Otherwise the dialog is closed, the
     * picker reloads and the capture type is cleared. Clearing it matters because onResume checks
     * that type to decide whether to rebuild the picker.
     */
    public void processReturnFromMediaCapture(final AlertDialog alertDialog) {
        Log.d(TAG, "Returning from capture: file check - " + uploadDetailData.getCurrentCaptureFilePath());
        File mediaStorageDir = new File(uploadDetailData.getCurrentCaptureFilePath());
        if (mediaStorageDir.exists() && mediaStorageDir.length() > 0) {
            Log.d(TAG, "Returning from capture: file found");
            scanNewMediaAdded(mediaStorageDir, alertDialog);
        }
        else {
            Log.d(TAG, "Returning from capture: file missing");
            alertDialog.dismiss();
            mediaPickerFragment.reloadData();
            uploadDetailData.setReturnFromMediaCaptureType(null);
        }
    }

    /**
     * Example: RESULT_OK with REQUEST_VIDEO_CAPTURE gives true, and RESULT_CANCELED with the same
     * code gives false.
     */
    public boolean isReturnFromMediaCapture(int requestCode, int resultCode) {
        return resultCode == RESULT_OK && (requestCode == MediaCaptureDialogFragment.REQUEST_PHOTO_CAPTURE || requestCode == MediaCaptureDialogFragment.REQUEST_VIDEO_CAPTURE);
    }

    /**
     * Registers the new file with the media store. Once the scan callback fires, addNewMedia runs
     * on an IO thread and the result is handled on the main thread.
     */
    public void scanNewMediaAdded(final File f, final AlertDialog alertDialog) {
        MediaScannerConnection.scanFile(getApplicationContext(), new String[] { f.getAbsolutePath() },
                null,
                (scannedPath, uri) -> {
                    Log.d(TAG, "Returning from capture: scan complete - " + scannedPath + " " + (uri != null ? uri.toString() : null));
                    Observable.create(createMediaFileScannedProcessor(f)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(createMediaFileScannedProcessorCompletedObserver(alertDialog));
        });
    }

    /**
     * Success clears the capture type, reloads the picker and closes the dialog. An error clears
     * the type and closes the dialog without reloading.
     */
    public EndlessObserver<Boolean> createMediaFileScannedProcessorCompletedObserver(final AlertDialog alertDialog) {
        return new EndlessObserver<Boolean>() {
            @Override
            public void onNext(Boolean called) {
                Log.d(TAG, "onNext at scan complete called!");
                uploadDetailData.setReturnFromMediaCaptureType(null);
                mediaPickerFragment.reloadData();
                alertDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                e.printStackTrace();

                uploadDetailData.setReturnFromMediaCaptureType(null);
                alertDialog.dismiss();
            }
        };
    }

    /**
     * Runs addNewMedia on the subscribing thread, then emits true and completes. A throw is
     * printed and passed to onError if the subscriber is still subscribed.
     */
    public Observable.OnSubscribe<Boolean> createMediaFileScannedProcessor(final File f) {
        return subscriber -> {
            try {
                if (!subscriber.isUnsubscribed()) {
                    addNewMedia(f);
                    subscriber.onNext(true);
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(e);
                }
            }
        };
    }

    /**
     * The file's type comes from the recorded capture type. This works because the completion
     * observer clears that type only after this method has run. The new file is handed to the
     * picker rather than appended to the selection list here.
     */
    public void addNewMedia(File f) {
        Log.d(TAG, "Add to list!");

        // Ensures the configuration has a non-null selection list before the picker receives the
        // file.
        if (uploadDetailData.getConfiguration().getSelected() == null) {
            uploadDetailData.getConfiguration().setSelected(new ArrayList<>());
        }

        MediaFile mediaFile = new MediaFile();
        mediaFile.setFileUrl(f.getAbsolutePath());
        mediaFile.setSource(MediaFileSource.CONTENT_RESOLVER);
        mediaFile.setChecksum(FileUtil.geFastChecksum(f));
        mediaFile.setTime(System.currentTimeMillis());
        mediaFile.setType(uploadDetailData.getReturnFromMediaCaptureType());

        mediaPickerFragment.onMediaFileSelected(mediaFile);
    }
}
