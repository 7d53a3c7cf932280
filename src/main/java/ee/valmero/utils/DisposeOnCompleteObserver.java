package ee.valmero.utils;

import android.util.Log;

import io.reactivex.rxjava3.observers.DisposableObserver;

/**
 * Observer for one-shot requests: it disposes itself when the stream ends, on completion or on
 * error, so a caller's "subscription == null || subscription.isDisposed()" guard lets the next
 * request start. Errors are only logged here; subclasses override onNext and usually onError
 * (calling super).
 */
public class DisposeOnCompleteObserver<T> extends DisposableObserver<T> {

    private static final String TAG = DisposeOnCompleteObserver.class.getSimpleName();

    @Override
    public void onNext(T t) {

    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "Request failed", e);
        dispose();
    }

    @Override
    public void onComplete() {
        dispose();
    }
}
