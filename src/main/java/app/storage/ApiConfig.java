/*
 * Resolves the server base address: the static cache first, then the BASE_URL preferences, and
 * otherwise a fixed default.
 */
package app.storage;

import android.content.Context;

import com.eltezo.kooping.common.App;

public class ApiConfig {
    public static String baseUrl;

    public static String getBaseUrl() {
        String cached = baseUrl;
        if (cached != null) {
            return cached;
        }
        try {
            String string = App.getContext().getSharedPreferences("BASE_URL", Context.MODE_PRIVATE).getString("KooPingBaseUrl", null);
            // A null preference stays uncached, so later calls read preferences again; any
            // exception thrown by the lookup falls through to the default.
            baseUrl = string;
            if (string != null) {
                return string;
            }
        } catch (Exception ignored) {
        }
        return "https://www.homedesign.example/";
    }
}
