/*
 * Uploads queued items from the upload history database one at a time, as a started service.
 * onStartCommand refuses to run while offline and uses an atomic flag so that only one upload
 * chain runs. It then reloads the user session from the network on an io thread and, if a user is
 * present, calls uploadItem. uploadItem takes the next pending item, marks it in progress and
 * hands it to the post controller as a picture, document or video upload, passing this service
 * along. completeUpload clears the flag and either restarts the service to pick the next item or
 * posts an upload-failed event on the bus.
 */
package ee.valmero.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.AndroidRuntimeException;
import android.util.Log;

import com.squareup.otto.Bus;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.controller.AuthController;
import ee.valmero.controller.PostController;
import ee.valmero.database.UploadHistoryItemDao;
import ee.valmero.model.UserSession;
import ee.valmero.model.enums.PostSubType;
import ee.valmero.model.enums.PostType;
import ee.valmero.model.enums.UploadHistoryItemStatus;
import ee.valmero.model.event.UserActionEvent;
import ee.valmero.model.upload.UploadHistoryItem;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class UploadService extends Service {
    private static final String TAG = UploadService.class.getSimpleName();

    @Inject
    protected PostController postController;
    @Inject
    protected AuthController authController;
    @Inject
    protected ApplicationEntryPoint app;
    @Inject
    protected Bus eventBus;

    private final IBinder binder = new UploadServiceBinder();
    /**
     * Guards against overlapping uploads. It is set by compareAndSet in onStartCommand and cleared
     * when the session is invalid or fails to load, when nothing is pending, on exceptions, on
     * completion, and on destroy or task removal.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(false);

    public UploadService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Injects the fields from the application component. If neither the application nor its
        // context is an ApplicationEntryPoint, the fields stay null, and onStartCommand then
        // returns early because app is null.
        if (getApplication() instanceof ApplicationEntryPoint) {
            ((ApplicationEntryPoint) getApplication()).getAppComponent().inject(this);
        } else if (getApplicationContext() instanceof ApplicationEntryPoint) {
            ((ApplicationEntryPoint) getApplicationContext()).getAppComponent().inject(this);
        }
    }

    /**
     * Every start goes through startService, so each call reaches onStartCommand. There, the
     * running flag decides whether a new chain begins.
     */
    public static void startUploadService(Context context) {
        Log.d(TAG, "Starting upload service");
        Intent intent = new Intent(context, UploadService.class);

        try {
            context.startService(intent);
        } catch (AndroidRuntimeException e) {
            // Rethrows with a message naming the upload service, keeping the original exception as
            // the cause.
            throw new AndroidRuntimeException("Failed starting upload service", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returning START_STICKY here too keeps the service eligible for restart by the system
        // even though nothing was uploaded.
        if (app == null || !app.isOnline()) {
            Log.d(TAG, "Upload impossible - app offline");
            return Service.START_STICKY;
        } else if (isRunning.compareAndSet(false, true)) {
            Log.d(TAG, "Starting upload check!");
            try {
                // The session is fetched on an io thread and handled on a computation thread, so
                // uploadItem and its database calls run off the main thread.
                authController.loadUserSessionFromNetwork()
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.computation())
                        .subscribeWith(new DisposeOnCompleteObserver<UserSession>() {
                            @Override
                            public void onNext(UserSession userSessionFromServer) {
                                // A session with no user ends the chain and stops the service.
                                // Clearing the flag first lets a later start begin a new chain.
                                if (isSessionUserInvalid(userSessionFromServer)) {
                                    Log.e(TAG, "Couldn't load user for upload. going to shut down upload service");
                                    isRunning.set(false);
                                    stopSelf();
                                } else {
                                    Log.d(TAG, "User validated for upload service. Start upload...");
                                    uploadItem();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                Log.e(TAG, "Failed loading user session", e);
                                // Without this reset, a failed session load would leave the flag
                                // set and block every later start of this service instance.
                                isRunning.set(false);
                            }
                        });
            } catch (Exception e) {
                Log.e(TAG, "Failed starting upload service", e);
                isRunning.set(false);
            }
        } else {
            Log.d(TAG, "Uploading already in progress");
        }

        return Service.START_STICKY;
    }

    private boolean isSessionUserInvalid(UserSession sessionFromServer) {
        return sessionFromServer == null || sessionFromServer.getUser() == null;
    }

    /**
     * Processes a single pending item. Continuation to the next item happens only through
     * completeUpload, which may be reached here or from the upload calls that receive this
     * service.
     */
    public void uploadItem() {
        try {
            UploadHistoryItem nextPending = getUploadHistoryItemDao().getNextPending();
            if (nextPending != null) {
                Log.d(TAG, "Uploading now: " + nextPending.getPath());
                File file = new File(nextPending.getPath());
                // A missing or empty file is cancelled and reported as a success, so the chain
                // moves on instead of stopping on an item that can never upload.
                if (!file.exists() || file.length() <= 0) {
                    nextPending.setStatus(UploadHistoryItemStatus.CANCELLED.name());
                    getUploadHistoryItemDao().updateUploadHistory(nextPending);
                    completeUpload(true, nextPending);
                    return;
                }

                // The status is saved before the upload starts, so getNextPending has something to
                // distinguish this item from ones not yet started.
                nextPending.setStatus(UploadHistoryItemStatus.IN_PROGRESS.name());
                getUploadHistoryItemDao().updateUploadHistory(nextPending);

                // Ids that are null or not positive are all passed as null. An item with chatId 0
                // and chatUserId 42, for example, goes to the user chat branch.
                Long groupId = null;
                if (nextPending.getGroupId() != null && nextPending.getGroupId() > 0) {
                    groupId = nextPending.getGroupId();
                }

                Long albumPostId = null;
                if (nextPending.getAlbumPostId() != null && nextPending.getAlbumPostId() > 0) {
                    albumPostId = nextPending.getAlbumPostId();
                }

                Long chatId = null;
                if (nextPending.getChatId() != null && nextPending.getChatId() > 0) {
                    chatId = nextPending.getChatId();
                }
                Long chatUserId = null;
                if (nextPending.getChatUserId() != null && nextPending.getChatUserId() > 0) {
                    chatUserId = nextPending.getChatUserId();
                }

                // A title that is blank after trimming is sent as null, although a non-blank title
                // is passed untrimmed.
                String title = null;
                if (nextPending.getTitle() != null && nextPending.getTitle().trim().length() > 0) {
                    title = nextPending.getTitle();
                }

                // Pictures are routed by precedence: chat id, then chat user id, then special
                // album, then ordinary album. Only the last branch passes albumPostId, and only
                // the special album branch passes a subtype.
                if (PostType.PICTURE.name().equals(nextPending.getPostType())) {
                    if (chatId != null) {
                        postController.uploadPicture(this, nextPending, null, nextPending.getUploadId(), chatId, null, null, null, nextPending.getPath(), nextPending.getOrientation(), title);
                    } else if (chatUserId != null) {
                        postController.uploadPicture(this, nextPending, null, nextPending.getUploadId(), null, chatUserId, null, null, nextPending.getPath(), nextPending.getOrientation(), title);
                    } else if (isSpecialTypeAlbum(nextPending)) {
                        // valueOf throws for a subtype name that PostSubType lacks. The outer
                        // catch then clears the flag, leaving the item in progress.
                        postController.uploadPicture(this, nextPending, nextPending.getAlbumSubType() != null ? PostSubType.valueOf(nextPending.getAlbumSubType()) : null, nextPending.getUploadId(), null, null, groupId, null, nextPending.getPath(), nextPending.getOrientation(), title);
                    } else {
                        postController.uploadPicture(this, nextPending, null, nextPending.getUploadId(), null, null, groupId, albumPostId, nextPending.getPath(), nextPending.getOrientation(), title);
                    }
                } else if (PostType.DOCUMENT.name().equals(nextPending.getPostType())) {
                    // A document with neither chatId nor chatUserId has no target, so it is
                    // cancelled and the chain moves on to the next item.
                    if (chatId != null) {
                        postController.uploadDocument(this, nextPending, nextPending.getUploadId(), chatId, null, title, nextPending.getPath());
                    } else if (chatUserId != null) {
                        postController.uploadDocument(this, nextPending, nextPending.getUploadId(), null, chatUserId, title, nextPending.getPath());
                    } else {
                        nextPending.setStatus(UploadHistoryItemStatus.CANCELLED.name());
                        getUploadHistoryItemDao().updateUploadHistory(nextPending);
                        completeUpload(true, nextPending);
                    }
                } else {
                    // Any post type other than picture or document, including a null one, is
                    // uploaded as a video with whichever ids are set.
                    postController.uploadVideo(this, nextPending, chatId, chatUserId, groupId, nextPending.getPath(), title);
                }
            } else {
                // An empty queue ends the chain and clears the flag, but the service itself is not
                // stopped here.
                isRunning.set(false);
                Log.d(TAG, "Nothing to upload!");
            }
        } catch (Exception e) {
            // Any failure while preparing an upload ends the chain. The item keeps whatever status
            // it was last saved with.
            e.printStackTrace();
            isRunning.set(false);
        }
    }

    /**
     * Clears the flag before restarting, so the compareAndSet in the new onStartCommand succeeds.
     * On success the session is checked again and the next item is taken. On failure the chain
     * stops and the item is posted on the bus.
     */
    public void completeUpload(boolean success, UploadHistoryItem uploadHistoryItem) {
        Log.d(TAG, "Upload completed: " + success);
        isRunning.set(false);

        if (success) {
            // Try to upload again
            UploadService.startUploadService(this);
        } else {
            eventBus.post(new UserActionEvent(UserActionEvent.UserActionEventType.UPLOAD_FAILED, uploadHistoryItem));
        }
    }

    private UploadHistoryItemDao getUploadHistoryItemDao() {
        return app.getDatabase().uploadHistoryItemDao();
    }

    /**
     * True when there is no album post id or the subtype is the default, cover or profile album.
     * Such pictures are sent with the subtype instead of albumPostId.
     */
    private boolean isSpecialTypeAlbum(UploadHistoryItem uploadHistoryItem) {
        return uploadHistoryItem.getAlbumPostId() == null ||
                PostSubType.DEFAULT_ALBUM.name().equals(uploadHistoryItem.getAlbumSubType()) ||
                PostSubType.COVER_ALBUM.name().equals(uploadHistoryItem.getAlbumSubType()) ||
                PostSubType.PROFILE_ALBUM.name().equals(uploadHistoryItem.getAlbumSubType());
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // Clearing the flag here and in onDestroy lets a new start on a later instance begin
        // uploading at once.
        isRunning.set(false);

        Log.d(TAG, "onTaskRemoved(): " + isRunning.get());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        isRunning.set(false);

        Log.d(TAG, "onDestroy()");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Lets clients bound in the same process reach this service directly, for example to call
     * uploadItem or completeUpload.
     */
    public class UploadServiceBinder extends Binder {
        public UploadService getService() {
            // Return this instance so clients can call public methods
            return UploadService.this;
        }
    }
}
