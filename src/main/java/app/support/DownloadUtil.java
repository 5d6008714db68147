/*
 * Starts a batch of file downloads through FileDownloader after pausing every download already
 * running, so only the newest batch proceeds. Tasks run one after another with a single shared
 * listener. That listener logs each event and forwards completion, errors and progress to the
 * optional DownloadListener.
 */
package app.support;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import download.DownloadListener;

public class DownloadUtil {

    public static void downloadFiles(List<String> urls, List<String> localPaths, final DownloadListener listener) {
        // Pause everything that is currently running or queued
        FileDownloader.getImpl().pauseAll();

        final FileDownloadListener callback = new FileDownloadListener() {
            @Override
            public void completed(BaseDownloadTask task) {
                // Called once per finished task, so a batch of several urls triggers onComplete
                // once per file.
                Log.d("DownloadUtil", "completed() - " + task.getFilename());
                File target = new File(task.getTargetFilePath());
                // Makes the downloaded file readable by every user, not just the owner.
                target.setReadable(true, false);
                if (listener != null) {
                    listener.onComplete(task.getTargetFilePath());
                }
            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                // Wraps the throwable in a new Exception so the log also records where the error
                // was reported.
                Log.e("DownloadUtil",
                        "error() - " + task.getFilename() + " error:" + e.getMessage(),
                        new Exception(e));
                if (listener != null) {
                    listener.onError(e);
                }
            }

            @Override
            public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.d("DownloadUtil", "paused() - " + task.getFilename());
            }

            @Override
            public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.d("DownloadUtil", "pending() - " + task.getFilename());
            }

            @Override
            public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.d("DownloadUtil",
                        "progress() - " + task.getFilename() + ", " + soFarBytes + "/" + totalBytes);
                if (listener != null) {
                    listener.onProgress(task.getTargetFilePath(), task.getSpeed(), soFarBytes, totalBytes);
                }
            }

            @Override
            public void warn(BaseDownloadTask task) {
                Log.d("DownloadUtil", "warn() - " + task.getFilename());
            }
        };

        List<BaseDownloadTask> list = new ArrayList<>();
        // urls and localPaths are paired by index, so localPaths needs at least as many entries as
        // urls. An empty urls list starts an empty queue.
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            // false means the path names the target file itself rather than a directory; the url
            // is kept as the task tag.
            list.add(FileDownloader.getImpl().create(url).setPath(localPaths.get(i), false).setTag(url));
        }

        // Run the tasks one after another; every task in this batch gets 3 retries.
        FileDownloadQueueSet queueSet = new FileDownloadQueueSet(callback);
        queueSet.setAutoRetryTimes(3);
        queueSet.downloadSequentially(list);
        queueSet.start();
    }
}
