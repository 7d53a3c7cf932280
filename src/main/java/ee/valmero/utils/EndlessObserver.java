package ee.valmero.utils;

import android.util.Log;

import rx.Observer;

/**
 * RxJava 1 observer (UploadActivity still runs on rx.Observable): subclasses handle the items,
 * completion is ignored and errors are only logged.
 */
public abstract class EndlessObserver<T> implements Observer<T> {

    private static final String TAG = EndlessObserver.class.getSimpleName();

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "Stream failed", e);
    }
}
