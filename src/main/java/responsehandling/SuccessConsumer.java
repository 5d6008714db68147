package responsehandling;

import android.content.Context;

import com.eltezo.kooping.api.model.PanoResBody;
import com.eltezo.kooping.common.App;
import com.eltezo.kooping.ui.player.pano.PanoPresenter;

import app.storage.PanoCache;
import io.reactivex.functions.Consumer;
import support.CacheKeys;

/**
 * The scene list of a panorama arrived: it is stored where PanoResolver finds it next time
 * (preferences "PANO" under id + type, and PanoCache's memory map), then shown.
 */
public class SuccessConsumer implements Consumer<PanoResBody> {
    public final PanoPresenter presenter;
    public final String id;
    public final String type;

    public SuccessConsumer(PanoPresenter presenter, String id, String type) {
        this.presenter = presenter;
        this.id = id;
        this.type = type;
    }

    @Override
    public void accept(PanoResBody panoResBody) {
        String json = panoResBody.getData();
        // apply writes in the background, so the scene shows without waiting for the disk.
        App.getContext().getSharedPreferences("PANO", Context.MODE_PRIVATE).edit().putString(id + type, json).apply();
        // The memory copy goes under CacheKeys.key, so a lookup in this run skips the preferences.
        PanoCache.cache.put(CacheKeys.key(id, type), json);
        // Stored before loading, so the scene shown is already cached.
        presenter.loadScenes(json);
    }
}
