/*
 * Saves an item string under the KooPingItem key, in the same TOKEN preferences file the token
 * uses, and keeps a static copy.
 */
package app.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ItemStorage {
    public static String item;

    public static void saveItem(Activity activity, String value) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("TOKEN", Context.MODE_PRIVATE).edit();
        editor.putString("KooPingItem", value);
        item = value;
        editor.apply();
    }
}
