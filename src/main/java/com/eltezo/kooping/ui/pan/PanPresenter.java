package com.eltezo.kooping.ui.pan;

import android.content.Context;
import android.util.Log;

import app.ui.BasePresenter;

import com.eltezo.kooping.api.KooPingService;

import java.util.ArrayList;
import java.util.List;

import app.pan.ItemData;
import app.pan.PanView;
import app.storage.ContentCache;
import app.storage.DeviceInfo;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import json.JsonHelper;

/**
 * Loads the folders and files of one folder (or the matches of a name) for the pan and search
 * screens, showing the list kept from the last load while the request runs.
 */
public class PanPresenter extends BasePresenter {
    private static final String TAG = "PanPresenter";

    public final PanView view;

    public PanPresenter(Context context, PanView view) {
        super(context, view);
        this.view = view;
    }

    /**
     * A null pid lists the root of the pan type; a name lists its matches in the whole pan type.
     * The answer replaces the cached list of the same request. A failed request leaves a cached
     * list on screen, and without one shows the empty state.
     */
    public void loadItems(String pid, String name, int panType) {
        // All three parts form the key, e.g. type 1 with no pid and no name gives
        // "PAN_1_null_null".
        final String key = "PAN_" + panType + "_" + pid + "_" + name;
        final List<ItemData> cached = ContentCache.getInstance().getItems(key);
        if (cached != null) {
            // The cached list shows at once; the answer replaces it when it arrives.
            showItems(cached);
        }
        disposables.add(KooPingService.getApi().getFolderAndFile(DeviceInfo.getToken(), pid, name, panType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    List<ItemData> items = body.getList();
                    // Stored under the same key before showing, so the next load of this request
                    // starts from it.
                    ContentCache.getInstance().editor.putString(key, JsonHelper.getInstance().toJson(items)).apply();
                    showItems(items);
                }, e -> {
                    Log.e(TAG, "load folder " + pid + " failed", e);
                    // A cached list already on screen is kept. Without one, an empty list brings
                    // up the empty state.
                    if (cached == null) {
                        showItems(new ArrayList<>());
                    }
                }));
    }

    public final void showItems(List<ItemData> items) {
        view.showItems(items);
        // The empty state follows the list, so an empty answer hides the grid.
        view.showEmpty(items.isEmpty());
    }
}
