/*
 * Looks up pano values by prefix and suffix, checking an in-memory map before the PANO preferences
 * file and copying any hit into the map.
 */
package app.storage;

import android.content.Context;

import com.eltezo.kooping.common.App;

import support.CacheKeys;

import java.util.HashMap;
import java.util.Map;

public class PanoCache {
    public static final Map<String, String> cache = new HashMap();

    public static String getCachedValue(String prefix, String suffix) {
        Map<String, String> map = cache;
        // The map key comes from CacheKeys.key, while the preference key is the plain
        // concatenation prefix + suffix.
        if (map.get(CacheKeys.key(prefix, suffix)) != null) {
            return map.get(CacheKeys.key(prefix, suffix));
        }
        String string = App.getContext().getSharedPreferences("PANO", Context.MODE_PRIVATE).getString(prefix + suffix, null);
        if (string != null) {
            // Misses are not remembered, so an absent value triggers a preference read on every
            // call.
            map.put(CacheKeys.key(prefix, suffix), string);
        }
        return string;
    }
}
