/*
 * A fallback instantiator whose allocate always throws, whatever class is requested.
 */
package app.instantiate;

public final class UnsupportedInstantiator extends Instantiator {

    @Override
    public <T> T allocate(final Class<T> type) {
        throw new UnsupportedOperationException("Cannot allocate " + type);
    }
}
