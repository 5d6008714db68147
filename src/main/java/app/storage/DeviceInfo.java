/*
 * Keeps the session token in a static field backed by the KooPingToken key of the TOKEN
 * preferences file. Both getters share the cache, so the first successful read, from either one,
 * serves all later calls.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltezo.kooping.common.App;

public class DeviceInfo {
    public static String token;

    public static String getToken() {
        String cached = token;
        if (cached != null) {
            return cached;
        }
        String string = App.getContext().getSharedPreferences("TOKEN", Context.MODE_PRIVATE).getString("KooPingToken", null);
        token = string;
        // A null result is not cached, so every call repeats the preference lookup until a token
        // exists.
        return string;
    }

    public static String getTokenFrom(Context context) {
        String cached = token;
        if (cached != null) {
            return cached;
        }
        String string = context.getSharedPreferences("TOKEN", Context.MODE_PRIVATE).getString("KooPingToken", null);
        token = string;
        return string;
    }

    public static void saveToken(Context context, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("TOKEN", Context.MODE_PRIVATE).edit();
        editor.putString("KooPingToken", value);
        // The static cache is updated before the asynchronous apply, so getters return the new
        // token at once.
        token = value;
        editor.apply();
    }
}
