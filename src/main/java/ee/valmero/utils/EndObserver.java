/*
 * Reduces an RxJava Observer to one callback: the subscription and emitted items are ignored, and
 * onEnd receives false after an error or true after completion.
 */
package ee.valmero.utils;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

public abstract class EndObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T t) {

    }

    @Override
    public void onError(Throwable e) {
        onEnd(false);
    }

    @Override
    public void onComplete() {
        onEnd(true);
    }

    public abstract void onEnd(boolean success);
}
