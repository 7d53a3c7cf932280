/*
 * Turns upload progress values into events on an Otto bus. Which event is sent depends on the
 * constructor used. A chat upload carries the chat ids, while a post upload carries a PostSubType.
 */
package ee.valmero.utils;

import android.util.Log;

import com.squareup.otto.Bus;

import ee.valmero.model.UploadData;
import ee.valmero.model.enums.PostSubType;
import ee.valmero.model.event.MessageActionEvent;
import ee.valmero.model.event.UserActionEvent;

public class UploadProgressListener {

    public static final String TAG = UploadProgressListener.class.getSimpleName();

    private final Bus eventBus;

    private Long chatId;
    private Long chatUserId;
    private PostSubType postSubType;


    public UploadProgressListener(Bus eventBus, Long chatId, Long chatUserId) {
        this.eventBus = eventBus;
        this.chatId = chatId;
        this.chatUserId = chatUserId;
    }

    public UploadProgressListener(Bus eventBus, PostSubType postSubType) {
        this.eventBus = eventBus;
        this.postSubType = postSubType;
    }

    public void update(final Integer overallProgress) {
        Log.d(TAG, "Upload progress: " + overallProgress);
        // A non-null postSubType selects the user event. If the post constructor gets a null
        // subtype, the message event is sent with null chat ids.
        if (postSubType != null) {
            eventBus.post(new UserActionEvent(UserActionEvent.UserActionEventType.MEDIA_UPLOAD_PROGRESS, new UploadData.Progress(overallProgress, null, null, postSubType)));
        } else {
            eventBus.post(new MessageActionEvent(MessageActionEvent.MessageActionEventType.MEDIA_UPLOAD_PROGRESS, new UploadData.Progress(overallProgress, chatId, chatUserId, null)));
        }
    }
}
