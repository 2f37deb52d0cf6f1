/*
 * Rx observer that passes each item to onResult, logs errors instead of rethrowing them, and does
 * nothing on completion.
 */
package unnamed;

import io.reactivex.observers.DisposableObserver;

public abstract class BaseObserver<T> extends DisposableObserver<T> {
    public abstract void onResult(T t);

    @Override
    public void onNext(T t) {
        onResult(t);
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.e("BaseObserver", e.toString());
    }

    @Override
    public void onComplete() {
    }
}
