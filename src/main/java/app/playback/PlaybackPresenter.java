/*
 * Keeps the playback list in step with a server-assigned item. A Timer polls every 5 seconds,
 * TaskResultConsumer updates cachedItem, and refreshPlaylist rebuilds playList from that JSON.
 * Files not yet cached are downloaded first; applyPlaylist then copies the list into MainActivity
 * and starts from the first entry. lastModifyTime, errorType and playedId, set along this path, go
 * back to the server on the next poll. destroy() cancels the timer and its task.
 */
package app.playback;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;

import app.ui.BasePresenter;

import com.eltezo.kooping.R;
import com.eltezo.kooping.api.Api;
import com.eltezo.kooping.api.KooPingService;
import com.eltezo.kooping.api.model.TaskResBody;
import com.eltezo.kooping.model.ItemFormat;
import com.eltezo.kooping.model.PlayData;
import com.eltezo.kooping.ui.main.MainActivity;
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;

import download.DownloadListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.schedulers.Schedulers;

import json.JsonHelper;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLException;

import app.storage.DeviceInfo;
import app.storage.ItemStorage;

import app.support.AudioPlayer;
import support.CommonUtils;
import app.support.DownloadUtil;
import app.support.Environment;

public class PlaybackPresenter extends BasePresenter {

    // region 播放列表数据
    public final List<PlayData> playList = new ArrayList<>();
    /**
     * Set to globalId each time applyPlaylist runs and sent with the next poll.
     */
    public String playedId;
    // endregion

    // region polling 相关数据
    public final PlaybackHost host;
    public final Activity activity;

    public Timer pollTimer;
    public TimerTask pollTask;

    public String cachedItem;
    public String lastModifyTime;
    public String globalId;
    /**
     * Sent with every poll; reset to 0 when a download starts and set to 1 after a download fails
     * for lack of space.
     */
    public int errorType = 0;
    // endregion

    public PlaybackPresenter(Activity context, PlaybackHost view) {
        super(context, view);
        this.host = view;
        this.activity = context;

        // A copy already in ItemStorage wins; otherwise the value stored under KooPingItem in the
        // TOKEN preferences is loaded and copied into ItemStorage.
        cachedItem = ItemStorage.item;
        if (cachedItem == null) {
            SharedPreferences settings = context.getSharedPreferences("TOKEN",
                    Context.MODE_PRIVATE);
            cachedItem = settings.getString("KooPingItem", null);
            ItemStorage.item = cachedItem;
        }
        // 开始轮询
        pollTask = new PollTask();
        pollTimer = new Timer();
        // The first poll runs at once on the timer's own thread, then repeats every 5000 ms.
        pollTimer.schedule(pollTask, 0, 5000);
    }

    public void refreshPlaylist() {
        ((MainActivity) host).binding.downloadErrorView.setVisibility(View.GONE);
        // Cleared first, so with no cachedItem the list stays empty, every entry counts as cached,
        // and applyPlaylist shows the empty view.
        playList.clear();
        if (cachedItem != null) {
            ItemFormat itemFormat = JsonHelper.getInstance().fromJson(cachedItem,
                    ItemFormat.class);
            globalId = itemFormat.getGlobal().getId();
            lastModifyTime = itemFormat.getGlobal().getLastModifyTime();
            ItemFormat.Data[] data = itemFormat.getLayouts()[0]
                    .getElements()[0].getData();
            for (ItemFormat.Data vo : data) {
                Double duration = vo.getDuration();
                PlayData playData = new PlayData(vo.getType(), vo.getUrl(),
                        duration, vo.getId());
                playList.add(playData);
            }
            // The try covers only the background-music step: an existing player is released and
            // the new bgm value is stored on the activity.
            try {
                String mBgm = itemFormat.getGlobal().getBgm();
                MainActivity mainActivity = (MainActivity) host;
                MediaPlayer player = AudioPlayer.getInstance().player;
                if (player != null) {
                    AudioPlayer.getInstance().release();
                }
                mainActivity.bgm = mBgm;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only files missing from the cache are queued; each source URL in urls has its cache path
        // at the same position in names.
        List<String> urls = new ArrayList<>();
        List<String> names = new ArrayList<>();
        boolean allCached = true;
        for (PlayData vo : playList) {
            if (!Environment.getInstance().isCached(vo.getUrl())) {
                allCached = false;
                urls.add(vo.getUrl());
                names.add(Environment.getInstance().getCachedFilePath(vo.getUrl()));
            }
        }
        if (allCached) {
            applyPlaylist();
        } else {
            errorType = 0;
            DownloadUtil.downloadFiles(urls, names, new DownloadListener() {
                @Override
                public void onProgress(String url, int downloadSpeed, int iProgress,
                                       int iTotal) {
                    MainActivity mainActivity = (MainActivity) host;
                    String index = String.format(Locale.CHINESE, "%d/%d",
                            names.indexOf(url) + 1, names.size());
                    long total = iTotal;
                    // The percentage uses integer math in long, so 512 of 2048 gives 25. Speeds
                    // above 1024 KB/s are shown as MB/s with two decimals (2048 becomes 2.00MB/s),
                    // while 900 stays 900KB/s.
                    long percent = iProgress * 100L / total;
                    String speed = downloadSpeed > 1024
                            ? String.format(Locale.CHINESE, "%.2fMB/s", downloadSpeed / 1024.0F)
                            : downloadSpeed + "KB/s";
                    String progress = String.format(Locale.CHINESE, "%d%%(%s)", percent, speed);
                    String text = mainActivity.getString(R.string.download_progress_format, index,
                            CommonUtils.formatFileSize(total), progress);
                    mainActivity.binding.progressText.setVisibility(View.VISIBLE);
                    mainActivity.binding.progressText.setText(text);
                }

                @Override
                public void onComplete(String url) {
                    // Each finished file triggers a full cache check; playback is applied only
                    // once every entry is on disk.
                    flushIfAllCached(PlaybackPresenter.this);
                }

                @Override
                public void onError(Throwable t) {
                    // If all files are present despite the error, the list has just been applied
                    // and nothing more is done.
                    if (flushIfAllCached(PlaybackPresenter.this)) {
                        return;
                    }
                    // When space runs out, the error view is shown, playback uses whatever is
                    // available, and errorType 1 goes out on the next poll. SSL or unknown-host
                    // errors show the network view and leave playback untouched; other errors
                    // still apply the list.
                    if (t instanceof FileDownloadOutOfSpaceException) {
                        ((MainActivity) host).binding.downloadErrorView.setVisibility(View.VISIBLE);
                        applyPlaylist();
                        errorType = 1;
                    } else if (t instanceof SSLException || t instanceof UnknownHostException) {
                        ((MainActivity) host).binding.networkErrorView.setVisibility(View.VISIBLE);
                        MainActivity mainActivity = (MainActivity) host;
                        mainActivity.binding.progressText.setText(R.string.download_progress_reset);
                        mainActivity.binding.progressText.setVisibility(View.GONE);
                    } else {
                        applyPlaylist();
                    }
                }
            });
        }
    }

    /**
     * Static helper that the download callbacks call with the presenter. It applies the list when
     * every URL is cached, including when the list is empty, and returns whether it did.
     */
    public static boolean flushIfAllCached(PlaybackPresenter self) {
        boolean allCached = true;
        for (final PlayData vo : self.playList) {
            if (!Environment.getInstance().isCached(vo.getUrl())) {
                allCached = false;
            }
        }
        if (allCached) {
            self.applyPlaylist();
        }
        return allCached;
    }

    // 把当前列表交给界面，非空时从头开始播放
    public final void applyPlaylist() {
        MainActivity mainActivity = (MainActivity) host;
        mainActivity.binding.progressText.setText(R.string.download_progress_reset);
        mainActivity.binding.progressText.setVisibility(View.GONE);
        mainActivity.playList.clear();
        mainActivity.playList.addAll(playList);
        mainActivity.onPlayListUpdated();
        // An empty list hides the player. Otherwise playback restarts at index 0 with currentPlay
        // cleared, a play event is logged, and playRunnable is posted.
        if (mainActivity.playList.isEmpty()) {
            mainActivity.binding.emptyView.setVisibility(View.VISIBLE);
            mainActivity.binding.playerView.setVisibility(View.GONE);
            mainActivity.onPlayListEmpty();
        } else {
            mainActivity.binding.emptyView.setVisibility(View.GONE);
            mainActivity.binding.playerView.setVisibility(View.VISIBLE);
            mainActivity.playIndex = 0;
            mainActivity.currentPlay = null;
            KooPingService.logBehavior("play", "play", 0L, mainActivity.playInfo.id);
            mainActivity.handler.post(mainActivity.playRunnable);
            mainActivity.onPlayStarted();
            CommonUtils.saveMode("mode_auto_play");
        }
        // Recorded in both branches, so the next poll sends this item's global id even when its
        // list was empty.
        playedId = globalId;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Timer.cancel lets a run already in progress finish but schedules no more runs; purge
        // drops cancelled tasks from the timer's queue.
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer.purge();
            pollTimer = null;
        }
    }

    public class PollTask extends TimerTask {
        /**
         * Gives TaskResultConsumer access to the owning presenter's state.
         */
        public final PlaybackPresenter presenter = PlaybackPresenter.this;

        @Override
        public void run() {
            // Runs on the timer thread. The request is subscribed on the io scheduler, and its
            // result is delivered on the Android main thread, where kind 0 handles the body and
            // kind 1 the error. Each observer is tracked in disposables.
            String token = DeviceInfo.getTokenFrom(activity);
            Api api = KooPingService.getApi();
            Observable<TaskResBody> result = api.pullTask(token, lastModifyTime, errorType,
                    ((MainActivity) host).playStatus, playedId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            TaskResultConsumer onResult = new TaskResultConsumer(this, 0);
            TaskResultConsumer onFailure = new TaskResultConsumer(this, 1);
            LambdaObserver<TaskResBody> observer = new LambdaObserver<>(onResult, onFailure,
                    Functions.EMPTY_ACTION, Functions.emptyConsumer());
            result.subscribe(observer);
            disposables.add(observer);
        }
    }
}
