/*
 * Handles each poll reply on the main thread: kind 0 receives the TaskResBody, and any other kind
 * receives the error. A reply that names an item has its URL made absolute and is fetched through
 * ItemResponseCallback. A reply without an item clears any cached item and refreshes to an empty
 * list, and a failure whose WrapperError status code is 0 does the same.
 */
package app.playback;

import callback.ItemResponseCallback;

import com.eltezo.kooping.api.KooPingService;
import com.eltezo.kooping.api.base.WrapperError;
import com.eltezo.kooping.api.model.TaskResBody;

import app.storage.ItemStorage;

import io.reactivex.functions.Consumer;

public final class TaskResultConsumer implements Consumer<Object> {

    public final int kind;

    public final PlaybackPresenter.PollTask pollTask;

    public TaskResultConsumer(PlaybackPresenter.PollTask pollTask, int kind) {
        this.kind = kind;
        this.pollTask = pollTask;
    }

    // 0：处理拉取到的任务；其他：处理拉取失败
    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                TaskResBody mTaskResBody = (TaskResBody) obj;
                String itemUrl = null;
                String id = null;
                String modifyTime = null;
                if (mTaskResBody != null) {
                    itemUrl = mTaskResBody.getItemUrl();
                    id = mTaskResBody.getId();
                    modifyTime = mTaskResBody.getLastModifyTime();
                }
                // A null body counts as having no item, and when neither the server nor the cache
                // has one, nothing changes. Every branch here ends in break or return, so control
                // never falls into the failure case.
                if (itemUrl != null || pollTask.presenter.cachedItem != null) {
                    if (itemUrl == null) {
                        pollTask.presenter.cachedItem = null;
                        ItemStorage.saveItem(pollTask.presenter.activity, null);
                        pollTask.presenter.refreshPlaylist();
                        break;
                    } else {
                        // A digit/ path gets the storage host prepended, and a scheme-relative
                        // value starting with // gets https: in front; other values are used as
                        // given.
                        if (itemUrl.startsWith("digit/")) {
                            itemUrl = "https://sts-cos.example/" + itemUrl;
                        } else if (itemUrl.startsWith("//")) {
                            itemUrl = "https:" + itemUrl;
                        }
                        KooPingService.doGet(itemUrl, new ItemResponseCallback(pollTask, id, modifyTime));
                        break;
                    }
                } else {
                    return;
                }
            default:
                Throwable th = (Throwable) obj;
                try {
                    // Any other code leaves state as it is. An error that is not a WrapperError,
                    // or that has no status code, ends in the ignored catch.
                    Long statusCode = ((WrapperError) th).getStatusCode();
                    if (statusCode.longValue() == 0) {
                        pollTask.presenter.cachedItem = null;
                        ItemStorage.saveItem(pollTask.presenter.activity, null);
                        pollTask.presenter.refreshPlaylist();
                        return;
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }
        }
    }
}
