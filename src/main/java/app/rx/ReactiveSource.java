package app.rx;

import app.streams.StreamSubscriber;
import app.streams.StreamSubscription;

/**
 * Narrows StreamSubscriber by redeclaring onSubscribe and adds no other members.
 */
public interface ReactiveSource<T> extends StreamSubscriber<T> {
    @Override
    void onSubscribe(StreamSubscription subscription);
}
