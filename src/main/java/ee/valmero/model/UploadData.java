/*
 * Tracks progress of a batch of file uploads of one file type and updates a notification builder's
 * title and text. Each file is registered with addTotalProgress, which adds its byte length and
 * counts it. Transferred bytes then go to addToCurrentProgress, and each finished file bumps the
 * successful or failed counter. isUploadCompleted compares finished files with registered ones,
 * and reset zeroes every counter for the next batch. Each counter update is a single atomic
 * operation.
 */
package ee.valmero.model;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import ee.valmero.R;
import ee.valmero.model.enums.FileType;
import ee.valmero.model.enums.PostSubType;
import ee.valmero.utils.NotificationUtil;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class UploadData {

    private NotificationCompat.Builder notification;
    private final AtomicLong totalProgress = new AtomicLong(0);
    private final AtomicLong currentProgress = new AtomicLong(0);

    private final AtomicInteger totalProgressCount = new AtomicInteger(0);
    private final AtomicInteger failedProgressCount = new AtomicInteger(0);
    private final AtomicInteger successfulProgressCount = new AtomicInteger(0);
    private final AtomicInteger currentProgressPercent = new AtomicInteger(0);
    private final FileType fileType;
    private int notificationId;

    /**
     * notificationId is looked up only when a builder is given; otherwise it stays 0. A later
     * non-null context passed to reset or addTotalProgress needs a builder, from here or from
     * setNotification, because both methods call it.
     */
    public UploadData(NotificationCompat.Builder notification, FileType fileType) {
        if (notification != null) {
            notificationId = NotificationUtil.getFileUploadNotificationId(fileType);
            this.notification = notification;
        }
        this.fileType = fileType;
    }

    public void reset(Context context) {
        totalProgress.set(0);
        currentProgress.set(0);
        totalProgressCount.set(0);
        successfulProgressCount.set(0);
        failedProgressCount.set(0);
        currentProgressPercent.set(0);
        if (context != null) {
            notification.setContentIntent(null);
            notification.setContentTitle(NotificationUtil.getFileUploadNotificationTitle(context, fileType));
        }
    }

    public int getSuccessfulProgressCount() {
        return successfulProgressCount.get();
    }

    public int getFailedProgressCount() {
        return failedProgressCount.get();
    }

    public int getTotalProgressCount() {
        return totalProgressCount.get();
    }

    public int getCurrentProgressPercent() {
        return currentProgressPercent.get();
    }

    public void increaseFailedProgressCount() {
        this.failedProgressCount.incrementAndGet();
    }

    public void increaseSuccessfulProgressCount() {
        this.successfulProgressCount.incrementAndGet();
    }

    /**
     * With nothing registered this returns true, since 0 >= 0. The three counters are read one
     * after another, not as a single snapshot.
     */
    public synchronized boolean isUploadCompleted() {
        return (getSuccessfulProgressCount() + getFailedProgressCount()) >= getTotalProgressCount();
    }

    public int getNotificationId() {
        return notificationId;
    }

    public NotificationCompat.Builder getNotification() {
        return notification;
    }

    public void setNotification(NotificationCompat.Builder notification) {
        this.notification = notification;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void addTotalProgress(Context context, long fileLen) {
        this.totalProgress.addAndGet(fileLen);
        this.totalProgressCount.incrementAndGet();

        if (context != null) {
            String text = context.getResources().getString(R.string.upload_in_progress);
            notification.setContentText(text);
        }
    }

    public boolean addToCurrentProgress(long progress) {
        // Adds the bytes first, then rounds down to a whole percent. With a total of 2000, adding
        // 500 gives 25; adding 5 more gives 25.25, cast to 25, so it returns false. With no file
        // registered the total is 0, and the double division gives NaN or infinity, which casts to
        // 0 or Integer.MAX_VALUE.
        int currentProgressPercent = (int) ((double) currentProgress.addAndGet(progress) / totalProgress.get() * 100);
        if (currentProgressPercent != this.currentProgressPercent.get()) {
            this.currentProgressPercent.set(currentProgressPercent);
            return true;
        }
        return false;
    }

    /**
     * Holds one progress value with chat ids and a post subtype. It has no setters, so the values
     * stay fixed after construction.
     */
    public static class Progress implements Serializable {
        private static final long serialVersionUID = 20190228L;
        private int progress;
        private Long chatId;
        private Long chatUserId;

        private PostSubType postSubType;

        public Progress(int progress, Long chatId, Long chatUserId, PostSubType postSubType) {
            this.progress = progress;
            this.chatId = chatId;
            this.chatUserId = chatUserId;
            this.postSubType = postSubType;
        }

        public int getProgress() {
            return progress;
        }

        public Long getChatId() {
            return chatId;
        }

        public Long getChatUserId() {
            return chatUserId;
        }

        public PostSubType getPostSubType() {
            return postSubType;
        }
    }

}
