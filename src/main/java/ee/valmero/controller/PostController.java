/*
 * Uploads documents, pictures and videos to chat, profile-album, group or album endpoints, and
 * keeps each upload's history record in step with the result. Each public upload method wraps the
 * file in an UploadObservableRequestBody, picks the endpoint through a private
 * get…UploadObservable helper, runs the request on an io thread and handles callbacks on the main
 * thread. A response first goes through onUploadSuccess, which turns it into bus events or a
 * stored profile change. Completion or error then writes the item's status through the
 * upload-history DAO, and each observer's onEnd passes the outcome to the UploadService.
 */
package ee.valmero.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.widget.Toast;

import com.squareup.otto.Bus;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.R;
import ee.valmero.api.service.ChatService;
import ee.valmero.api.service.PostService;
import ee.valmero.database.UploadHistoryItemDao;
import ee.valmero.model.UploadData;
import ee.valmero.model.UserSession;
import ee.valmero.model.chat.ChatPost;
import ee.valmero.model.enums.ChatPostType;
import ee.valmero.model.enums.FileType;
import ee.valmero.model.enums.PostSubType;
import ee.valmero.model.enums.UploadHistoryItemStatus;
import ee.valmero.model.event.MessageActionEvent;
import ee.valmero.model.event.UserActionEvent;
import ee.valmero.model.upload.UploadHistoryItem;
import ee.valmero.model.upload.UploadObservableRequestBody;
import ee.valmero.services.UploadService;
import ee.valmero.utils.EndObserver;
import ee.valmero.utils.ImageUtil;
import ee.valmero.utils.JsonUtils;
import ee.valmero.utils.UploadProgressListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

public class PostController extends BaseController {

    private static final String TAG = "PostController";
    private final PostService postService;
    private final ChatService chatService;
    private final ApplicationEntryPoint app;
    private final Bus eventBus;
    /**
     * The same map instance is handed to every UploadObservableRequestBody this controller builds,
     * together with that body's FileType.
     */
    private Map<FileType, UploadData> fileLoadingProgressMap = new ConcurrentHashMap<>();

    /**
     * Byte limit used by rotateIfRequired: a 2,500,000-byte photo is over it and is uploaded
     * unrotated.
     */
    private static final int MAX_FILE_SIZE_FOR_ORIENTATION = 2000000;

    public PostController(final PostService postService, final ChatService chatService, final Bus eventBus,
                          final ApplicationEntryPoint app) {
        this.postService = postService;
        this.chatService = chatService;
        this.eventBus = eventBus;
        this.app = app;
    }

    /**
     * Sends any file as a chat document with FileType OTHER, whatever its content.
     * getDocumentUploadObservable has only chat routes, so chatId or chatUserId decides the
     * target, and uploadId and title are passed on to that request.
     */
    public void uploadDocument(UploadService uploadService, final UploadHistoryItem uploadHistoryItem, Long uploadId,
                               final Long chatId, final Long chatUserId, final String title, final String path) {

        Log.d(TAG, String.format("Upload ID %s: Uploading document %s", uploadId, path));

        final File attachment = new File(path);
        FileType fileType = FileType.OTHER;
        UploadProgressListener uploadProgressListener = null;
        // Progress events go to the bus only for chat uploads; without a chat id the body is built
        // with a null listener.
        if(chatId != null || chatUserId != null) {
            uploadProgressListener = new UploadProgressListener(eventBus, chatId, chatUserId);
        }

        final UploadObservableRequestBody uploadObservableRequestBody = new UploadObservableRequestBody(fileLoadingProgressMap, fileType, attachment, uploadProgressListener);

        final Observable<Response<ResponseBody>> observable = getDocumentUploadObservable(path, uploadId, chatId, chatUserId, title, uploadObservableRequestBody);

        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new EndObserver<Response<ResponseBody>>() {
                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        super.onNext(response);
                        // Runs before onComplete, so bus events for the uploaded post are posted
                        // before the history item is marked done.
                        PostController.this.onUploadSuccess(response, chatId, chatUserId, path, null, null);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // The status is set on the in-memory item first, then written to the
                        // database on an io thread.
                        uploadHistoryItem.setStatus(UploadHistoryItemStatus.COMPLETED.name());
                        updateUploadHistoryItem(uploadHistoryItem);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "Uploading document failed", e);
                        // Raises the fail count and marks the item FAILED or FATAL; see
                        // updateFailureInformation.
                        updateFailureInformation(uploadHistoryItem);
                    }

                    @Override
                    public void onEnd(boolean success) {
                        // Hands the final outcome back to the service that started the upload,
                        // with the same history item.
                        uploadService.completeUpload(success, uploadHistoryItem);
                    }
                });
    }

    /**
     * chatId takes priority; any call without chatId goes to the chat-user route. For example,
     * chatId 7 gives base URL + "/rest/chat/post/7/document". The local absolute path is sent
     * along with the title and upload id.
     */
    private Observable<Response<ResponseBody>> getDocumentUploadObservable(String path, Long uploadId, Long chatId,
                                                                           Long chatUserId, String title,
                                                                           UploadObservableRequestBody uploadObservableRequestBody) {
        Observable<Response<ResponseBody>> response;

        final File attachment = new File(path);
        if(chatId != null) {
            response = chatService.uploadChatDocument(getBaseUrl() + "/rest/chat/post/" + chatId + "/document", attachment.getAbsolutePath(), title, uploadId, getMultipartBody(uploadObservableRequestBody));
        } else {
            response = chatService.uploadChatUserDocument(getBaseUrl() + "/rest/chat/post/user/" + chatUserId + "/document", attachment.getAbsolutePath(), title, uploadId, getMultipartBody(uploadObservableRequestBody));
        }

        return response;
    }

    /**
     * Uploads a picture, rotating it first when needed, to a chat, a special-type album
     * (optionally for a group) or a numbered album. A profile-album upload that the server answers
     * with a non-success code is recorded as a failed upload rather than a completed one.
     */
    public void uploadPicture(UploadService uploadService, final UploadHistoryItem uploadHistoryItem,
                              final PostSubType type, final Long uploadId, final Long chatId, final Long chatUserId,
                              final Long groupId, final Long albumId, final String path,
                              Integer orientation, final String title) {

        Log.d(TAG, String.format("Upload ID %s: Uploading picture with title %s from path %s to album w/id=%s OR %s",
                uploadId, title, path, albumId, type != null ? type.name() : "null"));

        final File picture = new File(path);
        FileType fileType = FileType.PICTURE;
        // A positive orientation from the caller wins; null or 0 falls back to the EXIF rotation
        // read from the file. The rotated copy is null when no rotation was needed or it was
        // skipped.
        final File newPicture = rotateIfRequired(uploadService, path, orientation != null && orientation > 0 ? orientation : ImageUtil.getExifRotationInfo(path), picture);

        UploadProgressListener uploadProgressListener = null;
        if(chatId != null || chatUserId != null) {
            uploadProgressListener = new UploadProgressListener(eventBus, chatId, chatUserId);
        } else if(type == PostSubType.PROFILE_ALBUM) {
            uploadProgressListener = new UploadProgressListener(eventBus, type);
        }

        // The body streams the rotated temp file when there is one, otherwise the original; the
        // endpoint URL and file name are still built from the original path.
        final UploadObservableRequestBody uploadObservableRequestBody = new UploadObservableRequestBody(fileLoadingProgressMap, fileType, (newPicture != null? newPicture : picture), uploadProgressListener);

        final Observable<Response<ResponseBody>> observable = getPictureUploadObservable(path, uploadId, chatId, chatUserId, groupId, albumId, title, type, uploadObservableRequestBody);

        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new EndObserver<Response<ResponseBody>>() {
                    // Set in onNext and read in onComplete, which depends on onNext arriving first
                    // for the single response.
                    private boolean rejected;

                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        super.onNext(response);
                        PostController.this.onUploadSuccess(response, chatId, chatUserId, path, type, uploadHistoryItem.getThumbnailPath());
                        // True only for a profile-album upload outside any chat whose HTTP status
                        // is not 2xx; chat uploads never set it.
                        rejected = chatId == null && chatUserId == null && PostSubType.PROFILE_ALBUM == type && !response.isSuccessful();
                    }

                    @Override
                    public void onComplete() {
                        // A rejected profile picture skips super.onComplete, counts as a failure
                        // and reports onEnd(false) itself, so the item is never marked COMPLETED.
                        if(rejected) {
                            updateFailureInformation(uploadHistoryItem);
                            onEnd(false);
                            return;
                        }
                        super.onComplete();
                        uploadHistoryItem.setStatus(UploadHistoryItemStatus.COMPLETED.name());
                        updateUploadHistoryItem(uploadHistoryItem);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "Uploading picture failed", e);
                        updateFailureInformation(uploadHistoryItem);
                    }

                    @Override
                    public void onEnd(boolean success) {
                        uploadService.completeUpload(success, uploadHistoryItem);
                    }
                });
    }

    /**
     * Writes the item through the DAO on an io thread and only logs the result on the main thread;
     * a database error is logged and otherwise dropped, and the item keeps its in-memory status.
     */
    private void updateUploadHistoryItem(UploadHistoryItem uploadHistoryItem) {
        Observable.<UploadHistoryItem>create(emitter -> {
            try {
                getUploadHistoryItemDao().updateUploadHistory(uploadHistoryItem);
                emitter.onNext(uploadHistoryItem);
                emitter.onComplete();
            } catch (Throwable e) {
                emitter.onError(e);
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(new DisposableObserver<UploadHistoryItem>() {
            @Override
            public void onNext(UploadHistoryItem uploadHistoryItem) {
                Log.d(TAG, "Successfully updated upload item");
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "Error updating upload item", e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private UploadHistoryItemDao getUploadHistoryItemDao() {
        return app.getDatabase().uploadHistoryItemDao();
    }

    /**
     * Each failure adds one to the stored count: counts 1 to 3 give FAILED, and the fourth failure
     * (count 4) gives FATAL. The change is persisted right away.
     */
    private void updateFailureInformation(UploadHistoryItem uploadHistoryItem) {
        long failCount = uploadHistoryItem.getFailCount() + 1;
        uploadHistoryItem.setFailCount(failCount);
        if(failCount > 3) {
            uploadHistoryItem.setStatus(UploadHistoryItemStatus.FATAL.name());
        } else {
            uploadHistoryItem.setStatus(UploadHistoryItemStatus.FAILED.name());
        }
        updateUploadHistoryItem(uploadHistoryItem);
    }

    /**
     * Acts only for chat uploads (either chat id set) and profile-album uploads; any other call
     * does nothing. For chat, the server's reply is parsed into a ChatPost and posted as
     * MEDIA_UPLOAD_COMPLETE; for the profile album, the local path becomes the user's picture.
     */
    private void onUploadSuccess(Response<ResponseBody> response, Long chatId, Long chatUserId, String path, PostSubType type, String thumbnailUrl) {
        if(chatId != null || chatUserId != null) {
            try {
                // Only status 200 passes; any other code, including other 2xx codes, shows the
                // failure toast and posts no event.
                if(response.code() != 200) {
                    Log.e(TAG, "Failed uploading!");
                    Toast.makeText(app, R.string.upload_failed, Toast.LENGTH_SHORT).show();
                    return;
                }

                ChatPost uploadedFile = null;
                if(response.body() != null) {
                    // An empty body leaves uploadedFile null, so no event is posted.
                    uploadedFile = JsonUtils.getObject(response.body().byteStream(), ChatPost.class);
                }

                if(uploadedFile != null) {
                    // Every post type gets the local path as its original file name; types other
                    // than PICTURE and DOCUMENT also get the local path as file URL and the
                    // history item's thumbnail path as thumbnail URL.
                    if(ChatPostType.PICTURE.name().equals(uploadedFile.getPostType())) {
                        uploadedFile.setOriginalFileName(path);
                    } else if(ChatPostType.DOCUMENT.name().equals(uploadedFile.getPostType())) {
                        uploadedFile.setOriginalFileName(path);
                    } else {
                        uploadedFile.setOriginalFileName(path);
                        uploadedFile.setFileUrl(path);
                        uploadedFile.setThumbnailUrl(thumbnailUrl);
                    }

                    // Any exception from parsing or the event post is caught below and only
                    // logged.
                    eventBus.post(new MessageActionEvent(MessageActionEvent.MessageActionEventType.MEDIA_UPLOAD_COMPLETE, uploadedFile));
                }

            } catch (Exception e) {
                Log.e(TAG, "Failed uploading chat post", e);
            }
        } else if(PostSubType.PROFILE_ALBUM == type){
            // Unlike the chat branch, any 2xx status counts as success here.
            if(!response.isSuccessful()) {
                Log.e(TAG, "Failed uploading profile picture!");
                return;
            }
            UserSession userSession = app.getUserSession();
            // Both file and thumbnail URL point at the local path; the session is saved and
            // PROFILE_PICTURE_CHANGED is posted on the app's event bus.
            userSession.getUser().setFileUrl(path);
            userSession.getUser().setThumbnailUrl(path);
            app.storeUserSession(userSession);
            app.getEventBus().post(new UserActionEvent(UserActionEvent.UserActionEventType.PROFILE_PICTURE_CHANGED));
        }
    }

    /**
     * Routing order: chatId, then chatUserId, then a non-null type (with or without groupId), and
     * otherwise albumId. Chat routes send the file as part "file" with the absolute path; post
     * routes send part "image" and put the encoded file name in the URL instead.
     */
    private Observable<Response<ResponseBody>> getPictureUploadObservable(String path, Long uploadId, Long chatId, Long chatUserId, Long groupId, Long albumId, String title, PostSubType type, UploadObservableRequestBody uploadObservableRequestBody) {
        Observable<Response<ResponseBody>> response;

        final File attachment = new File(path);
        if(chatId != null) {
            response = chatService.uploadChatPicture(getBaseUrl() + "/rest/chat/post/" + chatId + "/picture", attachment.getAbsolutePath(), title, uploadId, getMultipartBody(uploadObservableRequestBody));
        } else if(chatUserId != null) {
            response = chatService.uploadChatUserPicture(getBaseUrl() + "/rest/chat/post/user/" + chatUserId + "/picture", attachment.getAbsolutePath(), title, uploadId, getMultipartBody(uploadObservableRequestBody));
        } else {
            String fileName = null;
            try {
                // Form-style encoding, so "my photo.jpg" becomes "my+photo.jpg" in the URL.
                fileName = URLEncoder.encode(attachment.getName(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always available, but the raw name is used if encoding is refused.
                fileName = attachment.getName();
                Log.e(TAG, "Failed URL encoding file name!");
            }
            if (type != null) {
                //type names a special album, e.g. the profile album
                if(groupId != null) {
                    // For example, groupId 5 with PROFILE_ALBUM gives
                    // "/rest/post/picture/forGroup/5/type/PROFILE_ALBUM/add/" plus the file name.
                    response = postService.uploadSpecialTypeGroupPicture(getBaseUrl() + "/rest/post/picture/forGroup/" + groupId + "/type/" + type.name() + "/add/" + fileName, title, uploadId,
                            getMultipartBody(uploadObservableRequestBody, "image"));
                } else {
                    response = postService.uploadSpecialTypePicture(getBaseUrl() + "/rest/post/picture/type/" + type.name() + "/add/" + fileName, title, uploadId,
                            getMultipartBody(uploadObservableRequestBody, "image"));
                }
            } else {
                // albumId is appended as is; the map of type and group does not apply on this
                // route.
                response = postService.uploadAlbumPicture(getBaseUrl() + "/rest/post/picture/" + albumId + "/add/" + fileName, title, uploadId,
                        getMultipartBody(uploadObservableRequestBody, "image"));

            }
        }

        return response;
    }

    /**
     * Returns a rotated PNG copy in the cache directory, or null when no copy is made: rotation
     * not positive, file over the size limit, or a write failure. Callers treat null as "upload
     * the original file".
     */
    private File rotateIfRequired(final Context context, final String path, final Integer exifRotationInfo, final File photo) {
        Bitmap originalBitmap;

        if(exifRotationInfo <= 0) {
            return null;
        }

        try {
            // File.length counts bytes and gives 0 for a missing file, so such a path passes the
            // size check.
            long fileSize = new File(path).length();
            Log.d(TAG, "Trying to rotate file: " + path + " with size " + fileSize);

            // For example, 2,000,000 bytes is still rotated, and 2,000,001 is not.
            if(fileSize > MAX_FILE_SIZE_FOR_ORIENTATION) {
                //too large to rotate locally
                Log.d(TAG, "Max size for local rotating exceeded, skipping it..");
                return null;
            }

            originalBitmap = BitmapFactory.decodeFile(path);

            Matrix matrix = new Matrix();
            // Matrix rotation is in degrees, so a value of 90 turns the image a quarter turn
            // clockwise.
            matrix.postRotate(exifRotationInfo);

            // The last argument enables bilinear filtering while the rotated bitmap is drawn.
            Bitmap retVal = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);

            FileOutputStream out = null;
            try {
                File outputDir = context.getCacheDir();
                // The photo's name is the prefix; with a null suffix Java adds ".tmp", so each
                // call gets a new unique file.
                java.io.File outputFile = java.io.File.createTempFile(photo.getName(), null, outputDir);
                out = new FileOutputStream(outputFile);

                // Always written as PNG, whatever the source format; PNG is lossless, so the
                // quality value has no effect.
                retVal.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();

                return outputFile;
            }  catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed on every path; an IOException from close is caught by the
                // outer handler.
                if (out != null)
                    out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Routing order: chatId, chatUserId, groupId, and otherwise the user's own video route. Post
     * routes embed the session user's id and the current time in milliseconds, so every call
     * builds a distinct URL. No upload id or local path is sent for video.
     */
    private Observable<Response<ResponseBody>> getVideoUploadObservable(final Long groupId, String title, final UploadObservableRequestBody uploadObservableRequestBody, Long chatId, Long chatUserId) {

        Log.d(TAG, String.format("Uploading video from path %s", uploadObservableRequestBody.fileName()));

        final Observable<Response<ResponseBody>> response;

        if(chatId != null) {
            response = chatService.uploadChatVideo(getBaseUrl() + "/rest/chat/post/" + chatId + "/video", title, getMultipartBody(uploadObservableRequestBody));
        } else if(chatUserId != null) {
            response = chatService.uploadChatUserVideo(getBaseUrl() + "/rest/chat/post/user/" + chatUserId + "/video", title, getMultipartBody(uploadObservableRequestBody));
        } else if(groupId != null) {
            response = postService.uploadGroupVideo(getBaseUrl() + "/rest/post/video/upload/user/" + app.getUserSession().getUser().getId() + "/date/" + System.currentTimeMillis() + "/forGroup/" + groupId, title, getMultipartBody(uploadObservableRequestBody));
        } else {
            response = postService.uploadVideo(getBaseUrl() + "/rest/post/video/upload/user/" + app.getUserSession().getUser().getId() + "/date/" + System.currentTimeMillis(), title, getMultipartBody(uploadObservableRequestBody));
        }

        return response;
    }

    /**
     * Chat uploads send their file as multipart part "file".
     */
    private MultipartBody.Part getMultipartBody(UploadObservableRequestBody uploadObservableRequestBody) {
        return getMultipartBody(uploadObservableRequestBody, "file");
    }

    private MultipartBody.Part getMultipartBody(UploadObservableRequestBody uploadObservableRequestBody, String type) {
        // The part name is the type argument, and the request body's own fileName is the file name
        // sent in the form data.
        return MultipartBody.Part.createFormData(type, uploadObservableRequestBody.fileName(), uploadObservableRequestBody);
    }

    /**
     * Uploads a video to a chat, a group or the user's own videos. With a null path nothing is
     * sent, the history item is left as it was, and the UploadService is not told of any result.
     */
    public void uploadVideo(final UploadService uploadService, final UploadHistoryItem uploadHistoryItem, final Long chatId,
                            final Long chatUserId, Long groupId, final String path, final String title) {
        Log.d(TAG, String.format("Uploading video with title %s", title));

        FileType fileType = FileType.VIDEO;
        UploadProgressListener uploadProgressListener = null;
        if(chatId != null || chatUserId != null) {
            uploadProgressListener = new UploadProgressListener(eventBus, chatId, chatUserId);
        }

        UploadObservableRequestBody uploadObservableRequestBody = null;
        if(path != null) {
            File file = new File(path);
            uploadObservableRequestBody = new UploadObservableRequestBody(fileLoadingProgressMap, fileType, file, uploadProgressListener);
        }


        if(uploadObservableRequestBody != null) {
             Observable<Response<ResponseBody>> uploadAttachmentResponse = getVideoUploadObservable(groupId, title, uploadObservableRequestBody, chatId, chatUserId);

             uploadAttachmentResponse
                     .subscribeOn(Schedulers.io())
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribeWith(new EndObserver<Response<ResponseBody>>() {
                         @Override
                         public void onNext(Response<ResponseBody> response) {
                             super.onNext(response);
                             // Passes a null type, so only the chat branch of onUploadSuccess can
                             // act; group and own-video uploads get no success event from it.
                             PostController.this.onUploadSuccess(response, chatId, chatUserId, path, null, uploadHistoryItem.getThumbnailPath());
                         }
                         @Override
                         public void onComplete() {
                             super.onComplete();
                             uploadHistoryItem.setStatus(UploadHistoryItemStatus.COMPLETED.name());
                             updateUploadHistoryItem(uploadHistoryItem);
                         }
                         @Override
                         public void onError(Throwable e) {
                             super.onError(e);
                             e.printStackTrace();
                             // The stack trace goes to standard error, not the log tag used
                             // elsewhere.
                             updateFailureInformation(uploadHistoryItem);
                         }
                         @Override
                         public void onEnd(boolean success) {
                             uploadService.completeUpload(success, uploadHistoryItem);
                         }
                     });
        }
    }

    @Override
    ApplicationEntryPoint getDocApp() {
        return app;
    }
}
