package app.storage;

import android.content.SharedPreferences;

import com.eltezo.kooping.common.App;

import data.JsonParser;
import app.pan.PanItem;
import reflect.TypeHolder;
import util.StringUtils;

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
     * A missing key and a stored empty string both return null. Anything else is parsed as a JSON
     * list.
     */
    public List<PanItem> getItems(String key) {
        String string = this.preferences.getString(key, "");
        if (StringUtils.isEmpty(string)) {
            return null;
        }
        // The anonymous subclass keeps the generic List<PanItem> type available at runtime for
        // parsing.
        return (List) JsonParser.getInstance().fromJson(string, new TypeHolder<List<PanItem>>() {
        }.type);
    }

    /**
     * One editor is created here and shared by every user of the instance.
     */
    public ContentCache() {
        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences("CONTENT", 0);
        this.preferences = sharedPreferences;
        this.editor = sharedPreferences.edit();
    }
}
