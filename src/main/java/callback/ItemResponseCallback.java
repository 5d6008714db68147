package callback;

import com.eltezo.kooping.api.KooPingService;
import com.google.gson.JsonObject;

import app.playback.PlaybackPresenter;
import app.storage.ItemStorage;
import json.JsonHelper;

/**
 * Receives the item JSON that a poll pointed at. The item is stamped with the task's id and modify
 * time (the poll sends them back as the played id and the last modify time), stored, and the
 * playlist rebuilt from it on the main thread.
 */
public final class ItemResponseCallback implements KooPingService.ResponseListener {

    public final PlaybackPresenter.PollTask pollTask;
    public final String id;
    public final String modifyTime;

    public ItemResponseCallback(PlaybackPresenter.PollTask pollTask, String id, String modifyTime) {
        this.pollTask = pollTask;
        this.id = id;
        this.modifyTime = modifyTime;
    }

    // Runs on OkHttp's callback thread.
    @Override
    public void onSuccess(String response) {
        final PlaybackPresenter presenter = pollTask.presenter;
        JsonObject item = JsonHelper.getInstance().fromJson(response, JsonObject.class);
        // An item without a "global" object gets one, so the id and modify time always have a
        // place.
        JsonObject global = item.getAsJsonObject("global");
        if (global == null) {
            global = new JsonObject();
            item.add("global", global);
        }
        // A null id or time leaves any value the item already carried.
        if (id != null) {
            global.addProperty("id", id);
        }
        if (modifyTime != null) {
            global.addProperty("lastModifyTime", modifyTime);
        }
        // Serialized on the callback thread; only the finished string crosses to the main thread.
        final String json = item.toString();
        // The stored item and the playlist change on the main thread, where the presenter's state
        // is read.
        presenter.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                presenter.cachedItem = json;
                ItemStorage.saveItem(presenter.activity, json);
                presenter.refreshPlaylist();
            }
        });
    }
}
