package app.rx;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Narrows Subscriber by redeclaring onSubscribe and adds no other members.
 */
public interface ReactiveSource<T> extends Subscriber<T> {
    @Override
    void onSubscribe(Subscription subscription);
}
