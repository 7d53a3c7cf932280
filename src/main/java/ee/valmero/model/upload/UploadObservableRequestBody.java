/*
 * Streams a file into an HTTP request sink in fixed-size chunks and reports progress while it
 * writes. Each chunk's byte count goes through a PublishSubject observed on the Android main
 * thread. The observer adds the count to a per-FileType UploadData held in a map supplied by the
 * caller, then hands the new percentage to the listener. writeTo must register the file's length
 * in that map before building the observer, because the observer looks up its UploadData only
 * once.
 */
package ee.valmero.model.upload;

import android.util.Log;

import ee.valmero.model.CustomRequestBody;
import ee.valmero.model.UploadData;
import ee.valmero.model.enums.FileType;
import ee.valmero.utils.UploadProgressListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okio.BufferedSink;

/**
 * Added upload progress observing to default RequestBody
 */

public class UploadObservableRequestBody extends CustomRequestBody {
    public static final String TAG = UploadObservableRequestBody.class.getSimpleName();

    /**
     * With 4096-byte chunks, a 10,000-byte file gives three progress events: 4096, 4096 and 1808.
     */
    private static final int BUFFER_SIZE = 4 * 1024;
    private UploadProgressListener progressListener;
    /**
     * This map belongs to the caller and can be shared by several bodies; bodies with the same
     * FileType report into the same UploadData.
     */
    private final Map<FileType, UploadData> fileLoadingProgressMap;
    private FileType fileType;

    public UploadObservableRequestBody(Map<FileType, UploadData> fileMap, FileType fileType, File file, UploadProgressListener progressListener) {
        // The MIME type is derived from the FileType, and the file itself is handed to the base
        // body, which supplies length() and in().
        super(FileType.getMimeType(fileType), file);
        initData(fileType, progressListener);
        this.fileLoadingProgressMap = fileMap;
    }

    private void initData(FileType fileType, UploadProgressListener progressListener) {
        this.fileType = fileType;
        this.progressListener = progressListener;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = length();
        // Runs before getFileUploadObserver so that the observer finds a non-null UploadData for
        // this file type.
        registerFileLoading(fileType, fileLength);

        byte[] buffer = new byte[BUFFER_SIZE];

        PublishSubject<Integer> progressObservable = PublishSubject.create();
        // Because of observeOn, the listener and UploadData updates run on the main thread while
        // the bytes are written on the calling thread.
        DisposableObserver<Integer> fileObserver = progressObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(getFileUploadObserver(fileType, progressListener));

        int read;

        try (InputStream in = in()) {
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                // Sends only the bytes in this chunk, not a running total; UploadData accumulates
                // them.
                progressObservable.onNext(read);
            }
            progressObservable.onComplete();
        } catch (Exception e) {
            // Read or write errors are passed to the observer and rethrown, so the request is
            // failed by this method.
            progressObservable.onError(e);
            throw e;
        }

        // Releases the observer after a normal finish; on an exception, control leaves by the
        // rethrow above and skips this step.
        if (!fileObserver.isDisposed())
            fileObserver.dispose();
    }

    /**
     * Synchronized on this body instance. If the type has no entry, a new UploadData is created
     * with this length. A completed entry is reset before the length is added, so a new round
     * starts fresh. An entry still in progress gets this length added on top of what it already
     * holds.
     */
    private synchronized void registerFileLoading(FileType fileType, long fileLen) {
        UploadData currentProgress = fileLoadingProgressMap.get(fileType);
        if (currentProgress == null) {
            currentProgress = new UploadData(null, fileType);
            currentProgress.addTotalProgress(null, fileLen);
            fileLoadingProgressMap.put(fileType, currentProgress);
        } else {
            if (currentProgress.isUploadCompleted())
                currentProgress.reset(null);

            currentProgress.addTotalProgress(null, fileLen);
        }
    }


    /**
     * The UploadData is read once here and captured, so replacing the map entry later does not
     * affect this observer. If the entry is null, progress events are ignored, and a null listener
     * is tolerated.
     */
    private DisposableObserver<Integer> getFileUploadObserver(FileType fileType, final UploadProgressListener progressListener) {
        UploadData uploadData = fileLoadingProgressMap.get(fileType);

        return new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer progress) {
                if (uploadData != null) {
                    uploadData.addToCurrentProgress(progress);

                    if (progressListener != null)
                        progressListener.update(uploadData.getCurrentProgressPercent());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged here; writeTo rethrows the same exception, and that is
                // what fails the request.
                Log.e(TAG, "File upload progress observer failed", e);
            }

            @Override
            public void onComplete() {
                Log.d(TAG, "File Upload progress observer completed");
            }
        };
    }
}
