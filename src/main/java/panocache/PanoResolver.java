package panocache;

import app.storage.PanoCache;

/**
 * Finds the scene JSON of a panorama stored earlier by SuccessConsumer.
 */
public class PanoResolver {

    /**
     * Returns null when the panorama of this id and type was never loaded.
     */
    public static String resolve(String id, String type) {
        // The same id and type pair SuccessConsumer stored under.
        return PanoCache.getCachedValue(id, type);
    }
}
