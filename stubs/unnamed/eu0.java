// The project's minified adapter for io.reactivex.ObservableOnSubscribe: emits through its Emitter.
package unnamed;

public interface eu0<T> {
    void a(Emitter<T> emitter) throws Exception;

    interface Emitter<T> {
        void a(T value);
    }
}
