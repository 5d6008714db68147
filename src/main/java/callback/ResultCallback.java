package callback;

import io.reactivex.functions.Consumer;

/**
 * Takes the value (or the error) a request ends with. It is a Consumer, so one instance can be
 * handed to subscribe for either side; accept forwards to onResult.
 */
public interface ResultCallback extends Consumer<Object> {

    void onResult(Object object);

    /**
     * Both the value and the error side can take this one instance, so onResult must check what it
     * got.
     */
    @Override
    default void accept(Object object) {
        onResult(object);
    }
}
