/*
 * Shows a bottom panel of upload choices (document, video, picture, camera), launches a system
 * picker or the capture dialog, and turns the chosen or captured file into a pending
 * UploadHistoryItem that is saved to the app database before UploadService is started. onCreate
 * builds UploadDetailData from the intent's UploadConfiguration, or restores it from saved state.
 * onActivityResult routes results by request code: document picks go to uploadDocument, image and
 * video picks go to processFileUri, and camera results take a delayed path through
 * processReturnFromMediaCapture, scanNewMediaAdded, addNewMedia and uploadImage. Every upload path
 * ends in uploadUsingService, and the userId and chatId extras written by the static startActivity
 * decide where documents go.
 */
package ee.valmero.ui.upload;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.R;
import ee.valmero.database.AppDatabase;
import ee.valmero.model.MediaFile;
import ee.valmero.model.User;
import ee.valmero.model.chat.Chat;
import ee.valmero.model.enums.MediaFileSource;
import ee.valmero.model.enums.PostType;
import ee.valmero.model.enums.UploadDetailItemType;
import ee.valmero.model.enums.UploadHistoryItemStatus;
import ee.valmero.model.enums.UserGroupType;
import ee.valmero.model.upload.UploadConfiguration;
import ee.valmero.model.upload.UploadDetailData;
import ee.valmero.model.upload.UploadDetailItem;
import ee.valmero.model.upload.UploadHistoryItem;
import ee.valmero.services.UploadService;
import ee.valmero.ui.components.FullscreenActivity;
import ee.valmero.utils.AppUtil;
import ee.valmero.utils.DisposeOnCompleteObserver;
import ee.valmero.utils.FileUtil;
import ee.valmero.utils.ImageUtil;
import ee.valmero.utils.MediaScanUtil;
import ee.valmero.utils.UiUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Extends FullscreenActivity, whose hiding behaviour is set by the three overrides at the end of
 * the class; getContext returns the activity itself to satisfy AppUtil.PermissionsRequester.
 */
public class UploadTypePickerActivity extends FullscreenActivity implements AppUtil.PermissionsRequester {

    /**
     * Returned by isUiAutoHidden, so the full-screen base class does not auto-hide the UI.
     */
    private static final boolean AUTO_HIDE = false;
    private static final boolean FIRST_HIDE = false;
    /**
     * Handed to FullscreenActivity through getFirstHideDelay; its unit is whatever that base class
     * uses.
     */
    private static final int FIRST_HIDE_DELAY = 300;
    /**
     * Key under which the serialised UploadDetailData is stored in onSaveInstanceState and looked
     * up in onCreate.
     */
    public static final String EXTRA_UPLOAD_DETAILS = "EXTRA_UPLOAD_DETAILS";
    /**
     * Request code for the document chooser; it must differ from REQUEST_CODE_PICK_FILE and the
     * capture code, because onActivityResult branches on it.
     */
    private static final int FILE_SELECT_CODE = 2203;
    private static final String TAG = UploadTypePickerActivity.class.getSimpleName();
    /**
     * Upload ids are parsed back with Long.parseLong, so the pattern yields only digits; the
     * 14-digit result fits easily in a long, whose maximum has 19 digits. Locale.US fixes the
     * digit characters.
     */
    public final static SimpleDateFormat UPLOAD_ID_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    /**
     * Same pattern as UPLOAD_ID_FORMAT, but built with the default locale; used for picture and
     * video upload ids.
     */
    public final static SimpleDateFormat POST_UPLOAD_ID_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
    private static final int REQUEST_CODE_PICK_FILE = 2210;
    /**
     * Intent extra keys written by startActivity from the chat user and chat in the configuration,
     * and read back in initStartingData.
     */
    private static final String EXTRA_USER_ID = "USER_ID";
    private static final String EXTRA_CHAT_ID = "CHAT_ID";
    private UploadDetailData uploadDetailData;
    /**
     * At most one of userId and chatId is set by initStartingData; when chatId is null,
     * uploadDocument targets userId.
     */
    private Long userId;
    private Long chatId;
    /**
     * Kept in a field so that onStop and onDestroy can dismiss the processing dialog shown for
     * camera results.
     */
    private AlertDialog alertDialog;
    private UploadConfiguration configuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate; it only reads intent extras, so it needs no view or restored
        // state.
        initStartingData();

        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

        setContentView(R.layout.activity_upload_type_picker);

        // On a fresh launch there is no saved entry, so new state is built from the intent; after
        // recreation the serialised copy is restored instead, which keeps the selections made
        // earlier.
        if (uploadDetailData == null && (savedInstanceState == null || !savedInstanceState.containsKey(EXTRA_UPLOAD_DETAILS))) {
            Log.d(TAG, "Create upload details and configuration!");
            uploadDetailData = new UploadDetailData();
            // Parsed from the extras that UploadConfiguration.putExtras wrote in startActivity;
            // the group, album and chat selections below all derive from it.
            configuration = UploadConfiguration.fromExtras(getIntent());
            uploadDetailData.setConfiguration(configuration);
            initGroup(configuration);
            initAlbum(configuration);
            initChat(configuration);
        } else {
            restoreUploadDetails(savedInstanceState);
        }

        View buttonDocument = findViewById(R.id.documentUpload);
        buttonDocument.setOnClickListener(v -> openSystemFilePicker());

        View buttonVideo = findViewById(R.id.videoUpload);
        buttonVideo.setOnClickListener(v -> startMediaPicker(true));

        View buttonPicture = findViewById(R.id.pictureUpload);
        buttonPicture.setOnClickListener(v -> startMediaPicker(false));

        View buttonCamera = findViewById(R.id.camera);
        buttonCamera.setOnClickListener(v -> onClickButtonCamera());

        View backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> finish());

        // configuration is non-null on both paths, because the restore path takes it from the
        // deserialised data. Album uploads leave only the picture and camera buttons. Chat targets
        // force document and video on, and otherwise the layout's own visibility stays.
        if (configuration.getAlbum() != null) {
            buttonDocument.setVisibility(View.GONE);
            buttonVideo.setVisibility(View.GONE);
        } else if (configuration.getChat() != null || configuration.getChatUser() != null) {
            buttonDocument.setVisibility(View.VISIBLE);
            buttonVideo.setVisibility(View.VISIBLE);
        }
    }

    private void initGroup(UploadConfiguration configuration) {
        if (configuration.getUserGroup() != null) {
            // tab 2 holds events, tab 1 holds groups
            if (configuration.getUserGroup().getType() != null && configuration.getUserGroup().getType() == UserGroupType.EVENT) {
                uploadDetailData.setSelectedTab(2);
                uploadDetailData.setSelectedGroup(UploadDetailItem.getGroupItem(configuration.getUserGroup()), true);
            } else {
                uploadDetailData.setSelectedTab(1);
                uploadDetailData.setSelectedGroup(UploadDetailItem.getGroupItem(configuration.getUserGroup()), false);
            }
        }
    }

    private void initChat(UploadConfiguration configuration) {
        // A chat takes precedence over a chat user, so at most one of selectedChat and
        // selectedChatUser is set here.
        if (configuration.getChat() != null) {
            uploadDetailData.setSelectedChat(UploadDetailItem.getChatItem(configuration.getChat()));
        } else if (configuration.getChatUser() != null) {
            uploadDetailData.setSelectedChatUser(UploadDetailItem.getChatItem(configuration.getChatUser()));
        }
    }

    private void initAlbum(UploadConfiguration configuration) {
        if (configuration.getAlbum() != null) {
            UploadDetailItem item = new UploadDetailItem();
            item.setAlbum(configuration.getAlbum());
            item.setType(UploadDetailItemType.ALBUM);

            // When the album belongs to a group, the album is stored as a group album, flagged as
            // an event when the group type is EVENT; otherwise it is stored as a standalone album.
            if (configuration.getUserGroup() != null) {
                boolean isGroupEvent = configuration.getUserGroup().getType() != null && configuration.getUserGroup().getType() == UserGroupType.EVENT;
                uploadDetailData.setSelectedGroupAlbum(item, isGroupEvent);
            } else {
                uploadDetailData.setSelectedAlbum(item);
            }
        }
    }

    private void initStartingData() {
        Bundle extras = getIntent().getExtras();
        // If both extras are present, only the user id is read, because the chat id is checked
        // only in the else branch.
        if (extras != null) {
            if (extras.containsKey(EXTRA_USER_ID)) {
                userId = extras.getLong(EXTRA_USER_ID);
            } else if (extras.containsKey(EXTRA_CHAT_ID)) {
                chatId = extras.getLong(EXTRA_CHAT_ID);
            }
        }
    }

    private void restoreUploadDetails(Bundle savedInstanceState) {
        // Reached from onCreate's else branch; without a saved entry, uploadDetailData and
        // configuration stay as they were.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_UPLOAD_DETAILS)) {
            Log.d(TAG, "Restore upload details!");
            uploadDetailData = (UploadDetailData) savedInstanceState.getSerializable(EXTRA_UPLOAD_DETAILS);
            configuration = uploadDetailData.getConfiguration();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (uploadDetailData != null) {
            // UploadDetailData must be Serializable for this and the getSerializable cast in
            // restoreUploadDetails to work.
            outState.putSerializable(EXTRA_UPLOAD_DETAILS, uploadDetailData);
        }
    }

    private void openSystemFilePicker() {
        Intent addFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        addFileIntent.setType("*/*");
        addFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        addFileIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                "text/*",
                "application/pdf",
                "application/vnd.etsi.asic-e+zip",
                "*/bdoc",
                "*/cdoc",
                "*/ddoc",
                "*/asice",
        });

        // Asks providers for data already on the device rather than remote content.
        addFileIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        try {
            startActivityForResult(
                    Intent.createChooser(
                            addFileIntent,
                            getString(R.string.chat_file_manager_title)
                    ),
                    FILE_SELECT_CODE
            );
        } catch (ActivityNotFoundException ex) {
            // Thrown when no app can handle the chooser intent; the user gets a toast and the
            // panel stays open.
            Toast.makeText(this, getString(R.string.chat_install_file_manager), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "Returning from capture: " + requestCode + " " + resultCode + " " + (data != null ? data.getDataString() : null));

        // Cancelled or failed results return early, so the activity stays open instead of reaching
        // finish below.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Also true when a media capture result arrives, and data may be null in that case, so
        // both this block and the data block below can run.
        boolean returnFromMediaCapture = isReturnFromMediaCapture(requestCode, resultCode);
        Log.d(TAG, "Returning from capture: " + returnFromMediaCapture);

        if (returnFromMediaCapture) {
            // The loading dialog stays up until processReturnFromMediaCapture or the scan observer
            // dismisses it.
            alertDialog = UiUtil.showLoadingDialog(this, R.string.processing);
            // This type later becomes the MediaFile type in addNewMedia, so it must be set before
            // the delayed chain runs.
            uploadDetailData.setReturnFromMediaCaptureType(PostType.PICTURE);
            // Emits the data after 3000 ms, then delivers it on the main thread, where the
            // captured file is checked and scanned.
            Observable.just(uploadDetailData)
                    .delay(3000, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposeOnCompleteObserver<UploadDetailData>() {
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

        // Only picker results are handled here: REQUEST_CODE_PICK_FILE for images or videos,
        // FILE_SELECT_CODE for documents.
        if (data != null) {
            if (requestCode == REQUEST_CODE_PICK_FILE) {
                Uri selectedFileUri = data.getData();
                processFileUri(selectedFileUri);
            } else if (requestCode == FILE_SELECT_CODE) {
                Uri uri = data.getData();
                // getFileName reads DISPLAY_NAME from the content resolver and throws
                // IllegalArgumentException when the query returns no rows.
                String fileName = getFileName(uri);
                String realPathFromURI = FileUtil.getRealPathFromURI(getContext(), uri);
                File file = null;
                // If a real file path can be resolved, the file is uploaded in place. Otherwise
                // the content is copied into the app's files directory first.
                if (realPathFromURI != null) {
                    file = new File(realPathFromURI);
                }
                if (file == null) {
                    // getName strips any path from the display name. For "report.pdf" the copy is
                    // named with the 14-digit timestamp, an underscore and "report.pdf"; a null
                    // name becomes the text "null" after the underscore.
                    String storedFileName = fileName != null ? new File(fileName).getName() : null;
                    String newFileName = UPLOAD_ID_FORMAT.format(new Date()) + "_" + storedFileName;
                    file = new File(getContext().getFilesDir(), newFileName);
                    boolean success = FileUtil.copyFileToAppStorage(getContentResolver(), uri, file);
                    // When the copy fails, nothing is uploaded, but the activity still finishes
                    // below.
                    if (success) {
                        uploadDocument(fileName, file);
                    }
                } else {
                    uploadDocument(fileName, file);
                }
            }
        }
        // Each successful result ends the picker with RESULT_OK, whichever branch handled it.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Dismissing here keeps the loading dialog from outliving the activity's window; onDestroy
        // repeats the check.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public void processReturnFromMediaCapture(AlertDialog alertDialog) {
        Log.d(TAG, "Returning from capture: file check - " + uploadDetailData.getCurrentCaptureFilePath());
        // The path was recorded in uploadDetailData by the capture flow before the camera was
        // launched.
        File imageFile = new File(uploadDetailData.getCurrentCaptureFilePath());
        // A missing or zero-length file means nothing was captured, so the dialog closes and the
        // capture type is cleared without any upload.
        if (imageFile.exists() && imageFile.length() > 0) {
            Log.d(TAG, "Returning from capture: file found");
            scanNewMediaAdded(imageFile, alertDialog);
        } else {
            Log.d(TAG, "Returning from capture: file missing");
            alertDialog.dismiss();
            uploadDetailData.setReturnFromMediaCaptureType(null);
        }
    }

    private boolean isImageFile(Uri fileUri) {
        // getType returns null for unknown content; this method then returns false, and
        // processFileUri treats the file as a video.
        String mimeType = getContentResolver().getType(fileUri);
        if (mimeType != null) {
            return mimeType.startsWith("image/");
        }
        return false;
    }

    private void processFileUri(Uri fileUri) {
        // A picker result without a URI is ignored.
        if (fileUri == null) {
            return;
        }

        boolean isPicture = isImageFile(fileUri);
        // Adds a MediaFile only if the URI could be turned into an existing file, so an empty or
        // missing list means the conversion failed and nothing is uploaded.
        addSharedSelectedMediaFile(uploadDetailData, fileUri, isPicture);
        if (uploadDetailData.getConfiguration().getSelected() == null || uploadDetailData.getConfiguration().getSelected().isEmpty()) {
            return;
        }

        Long uploadId = Long.parseLong(POST_UPLOAD_ID_FORMAT.format(new Date()));

        // The upload uses the first entry of the selected list.
        MediaFile mediaFile = uploadDetailData.getConfiguration().getSelected().get(0);
        if (mediaFile.getType() == PostType.PICTURE) {
            // Pictures go through uploadImage, which chooses the chat, chat user or album target;
            // videos are built here.
            uploadImage(mediaFile);
        } else {
            Long userGroupId = null;
            // A group id is attached only while the groups or events tab is selected and a group
            // is set.
            if (isGroupsTabSelected(uploadDetailData) && uploadDetailData.getSelectedGroup() != null) {
                userGroupId = uploadDetailData.getSelectedGroup().getGroup().getId();
            }

            String caption = uploadDetailData.getCaption() != null ? uploadDetailData.getCaption() : " "; // a single space when there is no caption
            UploadHistoryItem result = new UploadHistoryItem(
                    uploadId,
                    mediaFile.getFileUrl(),
                    UploadHistoryItemStatus.PENDING.name(),
                    caption,
                    System.currentTimeMillis(),
                    PostType.VIDEO.name(),
                    userGroupId
            );
            // Unlike uploadImage, a video can carry both a chat id and a chat user id if both
            // selections exist.
            if (uploadDetailData.getSelectedChat() != null) {
                result.setChatId(uploadDetailData.getSelectedChat().getChat().getId());
            }
            if (uploadDetailData.getSelectedChatUser() != null) {
                result.setChatUserId(uploadDetailData.getSelectedChatUser().getChatUser().getId());
            }
            uploadUsingService(result);
        }
    }

    public void scanNewMediaAdded(File imageFile, AlertDialog alertDialog) {
        // Registers the captured file with the media store; the callback passes the scanned path
        // and the URI, which may be null.
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[]{imageFile.getAbsolutePath()}, null, (path, uri) -> {
                    Log.d(TAG, "Returning from capture: scan complete - " + path + " " + (uri != null ? uri.toString() : null));

                    // Wrapping addNewMedia in Observable.create turns its exceptions into onError,
                    // which closes the dialog through the observer.
                    Observable.<Boolean>create(emitter -> {
                        try {
                            addNewMedia(imageFile);
                            emitter.onNext(true);
                            emitter.onComplete();
                        } catch (Throwable throwable) {
                            emitter.onError(throwable);
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(createMediaFileScannedProcessorCompletedObserver(alertDialog));
                });
    }

    /**
     * Every terminal event closes the dialog, and both onNext and onError clear the capture type,
     * so a later result starts from a clean state.
     */
    public DisposableObserver<Boolean> createMediaFileScannedProcessorCompletedObserver(final AlertDialog alertDialog) {
        return new DisposableObserver<Boolean>() {

            @Override
            public void onNext(Boolean aBoolean) {
                Log.d(TAG, "Media file scanned successfully");
                uploadDetailData.setReturnFromMediaCaptureType(null);
                alertDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "Error scanning media file", e);
                uploadDetailData.setReturnFromMediaCaptureType(null);
                alertDialog.dismiss();
            }

            @Override
            public void onComplete() {
                Log.d(TAG, "Scanning complete");
                alertDialog.dismiss();
            }
        };
    }

    public void addNewMedia(File picture) {
        Log.d(TAG, "Add to list!");
        // The selected list is created lazily, as in addSharedSelectedMediaFile.
        if (uploadDetailData.getConfiguration().getSelected() == null) {
            uploadDetailData.getConfiguration().setSelected(new ArrayList<>());
        }

        MediaFile mediaFile = new MediaFile();
        mediaFile.setFileUrl(picture.getAbsolutePath());
        mediaFile.setSelected(true);
        mediaFile.setSource(MediaFileSource.CONTENT_RESOLVER);
        mediaFile.setChecksum(FileUtil.getFastChecksum(picture));
        mediaFile.setTime(System.currentTimeMillis());
        // Takes the type set to PICTURE in onActivityResult; the observer clears it only after
        // this method has returned.
        mediaFile.setType(uploadDetailData.getReturnFromMediaCaptureType());
        uploadDetailData.getConfiguration().getSelected().add(mediaFile);

        // Captured files are uploaded immediately, with the same target rules as picked pictures.
        uploadImage(mediaFile);
    }

    // tabs 1 and 2 are the groups and events tabs
    private boolean isGroupsTabSelected(UploadDetailData uploadDetailData) {
        return uploadDetailData.getSelectedTab() == 1 || uploadDetailData.getSelectedTab() == 2;
    }

    private void addSharedSelectedMediaFile(UploadDetailData uploadDetailData, Uri fileUri, boolean isPicture) {
        String fileNameFromUri = MediaScanUtil.getFileNameFromUri(this.getContext(), fileUri);
        // When convertUriToFile yields a file that does not exist, nothing is added and
        // processFileUri stops at its empty-list check.
        File file = MediaScanUtil.convertUriToFile(this.getContext(), fileUri, fileNameFromUri);

        if (file.exists()) {
            MediaFile mediaFile = new MediaFile();

            mediaFile.setFileUrl(file.getAbsolutePath());
            mediaFile.setSelected(true);
            mediaFile.setType(isPicture ? PostType.PICTURE : PostType.VIDEO);
            mediaFile.setChecksum(FileUtil.getFastChecksum(file));
            mediaFile.setTime(System.currentTimeMillis());
            // EXIF rotation is stored so that uploadImage can pass it on as the orientation.
            mediaFile.setOrientation(ImageUtil.getExifRotationInfo(file.getAbsolutePath()));

            if (uploadDetailData.getConfiguration().getSelected() == null) {
                uploadDetailData.getConfiguration().setSelected(new ArrayList<>());
            }

            uploadDetailData.getConfiguration().getSelected().add(mediaFile);
        }
    }

    private void uploadDocument(final String fileName, final File result) {
        // The id is the current time in yyyyMMddHHmmss form; for example, a time of day of
        // 13:05:09 ends the id with the digits 130509.
        Long uploadId = Long.parseLong(UPLOAD_ID_FORMAT.format(new Date()));

        // The display name is stored as the caption, and uploadId is passed both as the first and
        // the tenth argument.
        UploadHistoryItem uploadHistoryItem = new UploadHistoryItem(
                uploadId,
                result.getAbsolutePath(),
                UploadHistoryItemStatus.PENDING.name(),
                fileName,
                System.currentTimeMillis(),
                PostType.DOCUMENT.name(),
                null,
                null,
                null,
                uploadId,
                null
        );

        // Documents go to the chat when chatId was given; otherwise they go to userId, which is
        // null when neither extra was present.
        if (chatId != null) {
            uploadHistoryItem.setChatId(chatId);
        } else {
            uploadHistoryItem.setChatUserId(userId);
        }

        uploadUsingService(uploadHistoryItem);
    }

    private void uploadImage(MediaFile mediaFile) {
        Long uploadId = Long.parseLong(POST_UPLOAD_ID_FORMAT.format(new Date()));

        // Targets are checked in order: chat, then chat user, then album. For an album, its
        // subType is passed as the last argument.
        if (uploadDetailData.getSelectedChat() != null) {
            UploadHistoryItem result = new UploadHistoryItem(
                    uploadId,
                    mediaFile.getFileUrl(),
                    UploadHistoryItemStatus.PENDING.name(),
                    uploadDetailData.getCaption(),
                    System.currentTimeMillis(),
                    PostType.PICTURE.name(),
                    null,
                    mediaFile.getOrientation(),
                    null,
                    uploadId,
                    null
            );
            result.setChatId(uploadDetailData.getSelectedChat().getChat().getId());
            uploadUsingService(result);
        } else if (uploadDetailData.getSelectedChatUser() != null) {
            UploadHistoryItem result = new UploadHistoryItem(
                    uploadId,
                    mediaFile.getFileUrl(),
                    UploadHistoryItemStatus.PENDING.name(),
                    uploadDetailData.getCaption(),
                    System.currentTimeMillis(),
                    PostType.PICTURE.name(),
                    null,
                    mediaFile.getOrientation(),
                    null,
                    uploadId,
                    null
            );
            result.setChatUserId(uploadDetailData.getSelectedChatUser().getChatUser().getId());
            uploadUsingService(result);
        } else if (uploadDetailData.getSelectedAlbum() != null && uploadDetailData.getSelectedAlbum().getAlbum() != null) {
            String subType = uploadDetailData.getSelectedAlbum().getAlbum().getSubType();
            UploadHistoryItem result = new UploadHistoryItem(
                    uploadId,
                    mediaFile.getFileUrl(),
                    UploadHistoryItemStatus.PENDING.name(),
                    uploadDetailData.getCaption(),
                    System.currentTimeMillis(),
                    PostType.PICTURE.name(),
                    null,
                    mediaFile.getOrientation(),
                    null,
                    uploadId,
                    subType
            );
            uploadUsingService(result);
        } else {
            // With no chat, chat user or album selected, the picture is only logged and no history
            // item is saved.
            Log.d(TAG, "All other upload types disabled!");
        }
    }

    private void uploadUsingService(UploadHistoryItem uploadHistoryItem) {
        // The database write runs on an io thread. onNext fires only after the save succeeds, and
        // it starts UploadService on the main thread, so a failed save is logged and the service
        // is not started.
        Observable.<UploadHistoryItem>create(emitter -> {
            try {
                getDatabase().uploadHistoryItemDao().saveUploadHistory(uploadHistoryItem);
                emitter.onNext(uploadHistoryItem);
                emitter.onComplete();
            } catch (Throwable throwable) {
                emitter.onError(throwable);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<UploadHistoryItem>() {
                    @Override
                    public void onNext(UploadHistoryItem uploadHistoryItem) {
                        Log.d(TAG, "Successfully saved upload item");
                        UploadService.startUploadService(getContext());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Error saving upload item", e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private AppDatabase getDatabase() {
        return getApp().getDatabase();
    }

    private ApplicationEntryPoint getApp() {
        return (ApplicationEntryPoint) getApplication();
    }

    /**
     * A null cursor gives a null name. An empty cursor throws, and so does getColumnIndexOrThrow
     * when DISPLAY_NAME is absent.
     */
    private String getFileName(Uri uri) throws IllegalArgumentException {
        // Obtain a cursor with information regarding this uri
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() <= 0) {
                cursor.close();
                throw new IllegalArgumentException("Can't obtain file name, cursor is empty");
            }

            cursor.moveToFirst();

            String fileName = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));

            cursor.close();
            return fileName;
        }


        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The slide-up animation is replayed on every resume, including a return from a picker.
        Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);

        ViewGroup hiddenPanel = findViewById(R.id.uploadTypePickerContainer);
        hiddenPanel.startAnimation(bottomUp);
        hiddenPanel.setVisibility(View.VISIBLE);
    }


    /**
     * Launch entry point. Offline, it only shows a toast. The calling activity must implement
     * AppUtil.PermissionsRequester; if permissions are not yet granted, it returns so the request
     * can proceed.
     */
    public static void startActivity(ApplicationEntryPoint app, FragmentActivity context, UploadConfiguration configuration) {
        if (app.isOnline()) {
            boolean isOk = AppUtil.checkOrRequestPostPermissions((AppUtil.PermissionsRequester) context);
            if (!isOk) {
                return;
            }

            Intent intent = new Intent(context, UploadTypePickerActivity.class);
            // The configuration goes into the intent for UploadConfiguration.fromExtras, and the
            // chat user and chat ids are added separately for initStartingData.
            configuration.putExtras(intent);

            if (configuration.getChatUser() != null) {
                intent.putExtra(EXTRA_USER_ID, configuration.getChatUser().getId());
            }
            if (configuration.getChat() != null) {
                intent.putExtra(EXTRA_CHAT_ID, configuration.getChat().getId());
            }
            context.startActivity(intent);
            // Disables the transition animation; onPause does the same on the way out.
            context.overridePendingTransition(0, 0);
        } else {
            Toast.makeText(context, R.string.no_connection, Toast.LENGTH_SHORT).show();
        }
    }

    private void startMediaPicker(boolean isVideoOnly) {
        // Builds a chat-group or chat-user configuration that excludes either pictures or videos,
        // then opens the picker for the chosen kind.
        if (chatId != null) {
            Chat chat = new Chat();
            chat.setId(chatId);
            UploadConfiguration configuration = UploadConfiguration.forChatGroup(chat);
            if (isVideoOnly) {
                configuration.excludePictures();
            } else {
                configuration.excludeVideos();
            }
            onSelectMediaFile(isVideoOnly);
        } else {
            UploadConfiguration configuration = UploadConfiguration.forChatUser(new User(userId));
            if (isVideoOnly) {
                configuration.excludePictures();
            } else {
                configuration.excludeVideos();
            }
            onSelectMediaFile(isVideoOnly);
        }
    }

    public void onSelectMediaFile(boolean isVideoOnly) {
        Intent pickIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        if (isVideoOnly) {
            pickIntent.setType("video/*");
        } else {
            pickIntent.setType("image/*");
        }
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(
                    Intent.createChooser(
                            pickIntent,
                            getString(R.string.chat_file_manager_title)
                    ),
                    REQUEST_CODE_PICK_FILE
            );
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getString(R.string.chat_install_file_manager), Toast.LENGTH_SHORT).show();
        }
    }

    private void onClickButtonCamera() {
        // Passes the live UploadDetailData, and the capture result comes back through
        // onActivityResult and isReturnFromMediaCapture.
        MediaCaptureDialogFragment.startMediaCapture(this, getUploadDetailData(), MediaCaptureDialogFragment.MediaType.IMAGE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    public UploadDetailData getUploadDetailData() {
        return uploadDetailData;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected boolean isUiAutoHidden() {
        return AUTO_HIDE;
    }

    @Override
    protected int getFirstHideDelay() {
        return FIRST_HIDE_DELAY;
    }

    @Override
    protected boolean isHiddenAfterFirstShow() {
        return FIRST_HIDE;
    }

    // request code 2 is the media capture result
    public boolean isReturnFromMediaCapture(int requestCode, int resultCode) {
        // True only for a successful result carrying the capture dialog fragment's request code.
        return resultCode == RESULT_OK && requestCode == MediaCaptureDialogFragment.REQUEST_PHOTO_CAPTURE;
    }
}
