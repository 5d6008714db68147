package app.rx;

/**
 * A source that hands its items to one Observer per subscribe call.
 */
public interface ObservableSource<T> {
    /**
     * Observable's implementation rejects a null observer with NullPointerException.
     */
    void subscribe(Observer<? super T> observer);
}
