// The project's minified adapter over io.reactivex.Observable.
package unnamed;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;

public class cu0<T> {
    private final Observable<T> observable;

    private cu0(Observable<T> observable) {
        this.observable = observable;
    }

    public static <T> cu0<T> a(eu0<T> source) {
        return new cu0<>(Observable.create(emitter -> source.a(emitter::onNext)));
    }

    public cu0<T> b(Scheduler scheduler) {
        return new cu0<>(observable.subscribeOn(scheduler));
    }

    public cu0<T> a(Scheduler scheduler) {
        return new cu0<>(observable.observeOn(scheduler));
    }

    public void c(Observer<? super T> observer) {
        observable.subscribe(observer);
    }
}
