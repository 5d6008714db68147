/*
 * The folder listing is requested off the main thread and handled on it. cacheAlbums then splits
 * the pictures into those already cached and those still to download, and the download listener
 * reports to the screen until its shared finished flag is set. The request subscription joins the
 * base class's disposables, so destroy() drops a listing still in flight.
 */
package album;

import android.content.Context;

import app.ui.BasePresenter;

import com.eltezo.kooping.api.KooPingService;
import com.eltezo.kooping.api.model.FolderFileResBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.pan.ItemData;
import app.storage.DeviceInfo;
import app.support.DownloadUtil;
import app.support.Environment;
import download.DownloadListener;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import support.CommonUtils;

/**
 * Loads the pictures of an album folder, caches each one with progress and hands them to the
 * screen once all are cached.
 */
public class AlbumPresenter extends BasePresenter {
    public final AlbumView view;

    public AlbumPresenter(Context context, AlbumView view) {
        super(context, view);
        this.view = view;
    }

    public void loadAlbums(String pid, int panType) {
        // Shows the progress at zero, with no text, before the listing arrives.
        view.showProgress(null, 0);
        disposables.add(KooPingService.getApi().getFolderAndFile(DeviceInfo.getToken(), pid, null, panType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::cacheAlbums, e -> view.onLoadFailed(null)));
    }

    /**
     * Pictures (file type "1") are the albums; sub-folders and other files are left out.
     */
    public void cacheAlbums(FolderFileResBody body) {
        final List<Album> albums = new ArrayList<>();
        final List<String> urls = new ArrayList<>();
        final List<String> localPaths = new ArrayList<>();
        for (ItemData item : body.getList()) {
            if (!item.isDir && "1".equals(item.fileType)) {
                // Every picture gets its cache path whether cached or not, so each album shows the
                // local file.
                String localPath = Environment.getInstance().getCachedFilePath(item.url);
                albums.add(new Album(item.url, localPath, item.name));
                // Only missing pictures are downloaded; urls and localPaths grow together, so one
                // index pairs a url with its file.
                if (!Environment.getInstance().isCached(item.url)) {
                    urls.add(item.url);
                    localPaths.add(localPath);
                }
            }
        }
        // A folder with no pictures counts as a failure, so setAlbums never gets an empty list.
        if (albums.isEmpty()) {
            view.onLoadFailed(null);
            return;
        }
        if (urls.isEmpty()) {
            view.setAlbums(albums);
            return;
        }
        DownloadUtil.downloadFiles(urls, localPaths, new DownloadListener() {
            // The screen gets either the albums or the failure, once.
            boolean finished = false;

            @Override
            public void onProgress(String localPath, int speed, int progress, int max) {
                // FileDownloader may hand on a progress after the completion it led to.
                if (finished) {
                    return;
                }
                // Example: with four pictures to download and the third (index 2) half done, (2 +
                // 0.5) * 100 / 4 = 62.5 percent, shown as 3/4 with that picture's size.
                int index = localPaths.indexOf(localPath);
                // 总进度：已下载完的图片加上当前图片的进度
                float percent = (index + (float) progress / max) * 100f / localPaths.size();
                String text = String.format(Locale.CHINESE, "%d/%d %s",
                        index + 1, localPaths.size(), CommonUtils.formatFileSize(max));
                view.showProgress(text, Math.min(percent, 100f));
            }

            @Override
            public void onComplete(String localPath) {
                // Completion is judged by asking the cache about every url, not by counting calls.
                if (!finished && allCached(urls)) {
                    finished = true;
                    view.setAlbums(albums);
                }
            }

            @Override
            public void onError(Throwable t) {
                // A failed retry can still leave every picture cached.
                if (finished) {
                    return;
                }
                finished = true;
                if (allCached(urls)) {
                    view.setAlbums(albums);
                } else {
                    view.onLoadFailed(null);
                }
            }
        });
    }

    /**
     * An empty list counts as all cached.
     */
    public static boolean allCached(List<String> urls) {
        for (String url : urls) {
            if (!Environment.getInstance().isCached(url)) {
                return false;
            }
        }
        return true;
    }
}
