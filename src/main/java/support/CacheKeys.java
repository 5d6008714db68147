package support;

public class CacheKeys {

    /**
     * The memory cache key of an entry: both parts joined with a separator, so ("ab", "c") and
     * ("a", "bc") stay apart.
     */
    public static String key(String prefix, String suffix) {
        // Example: ("12", "1") gives "12_1".
        return prefix + "_" + suffix;
    }
}
