/*
 * Subscriber for streams whose items only need a side effect: each value goes to one Consumer and
 * every failure ends as a log line rather than propagating; callers stop it through
 * DisposableObserver's dispose.
 */
package ee.valmero.utils;

import android.util.Log;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.observers.DisposableObserver;

/**
 * Hands each item to the given consumer; completion is ignored and errors, including ones thrown
 * by the consumer, are only logged.
 */
public class SimpleEndlessObserver<T> extends DisposableObserver<T> {

    private static final String TAG = SimpleEndlessObserver.class.getSimpleName();

    private final Consumer<T> onNextConsumer;

    public SimpleEndlessObserver(Consumer<T> onNextConsumer) {
        this.onNextConsumer = onNextConsumer;
    }

    @Override
    public void onNext(T t) {
        // Catching here means one failing item does not end the subscription, and later items
        // still reach the consumer.
        try {
            onNextConsumer.accept(t);
        } catch (Throwable e) {
            Log.e(TAG, "Failed handling item", e);
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "Stream failed", e);
    }

    @Override
    public void onComplete() {

    }
}
