/*
 * Lazily created singleton over the CONTENT preferences file that reads back lists of ItemData
 * stored as JSON strings under caller-chosen keys.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltezo.kooping.common.App;

import json.JsonHelper;
import app.pan.ItemData;
import com.google.gson.reflect.TypeToken;
import app.util.StringUtils;

import java.util.List;

public class ContentCache {
    public final SharedPreferences.Editor editor;
    public final SharedPreferences preferences;
    public static ContentCache instance = null;

    public static ContentCache getInstance() {
        if (instance == null) {
            instance = new ContentCache();
        }
        return instance;
    }

    /**
     * Returns null, not an empty list, when the key is missing or holds an empty string; otherwise
     * the whole string is parsed through the shared JsonHelper.
     */
    public List<ItemData> getItems(String key) {
        String string = this.preferences.getString(key, "");
        if (StringUtils.isEmpty(string)) {
            return null;
        }
        // The anonymous subclass keeps the generic List<ItemData> type available at runtime for
        // parsing.
        return JsonHelper.getInstance().fromJson(string, new TypeToken<List<ItemData>>() {
        }.getType());
    }

    /**
     * One editor is created here and exposed as a field, so every write through this instance goes
     * through that same editor.
     */
    public ContentCache() {
        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences("CONTENT", Context.MODE_PRIVATE);
        this.preferences = sharedPreferences;
        this.editor = sharedPreferences.edit();
    }
}
