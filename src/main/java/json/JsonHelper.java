package json;

import com.google.gson.Gson;

/**
 * The one Gson instance the app shares.
 */
public class JsonHelper {
    /**
     * Built once with default settings; every caller gets this same instance.
     */
    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}
