/*
 * Base listener for both download progress events and font loading results. Every method is an
 * empty no-op, so subclasses override only the events they need and callers may invoke any method
 * without checking. The constructor's int argument is ignored, and defaultCallback is one static
 * slot shared across the process.
 */
package app.font;

import android.graphics.Typeface;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.event.IDownloadEvent;

public abstract class FontCallback {
    public static FontCallback defaultCallback;

    public FontCallback(int type) {
    }

    public void onCompleted(BaseDownloadTask task) {
    }

    public void onConnected(BaseDownloadTask task, String text, boolean flag, int current, int total) {
    }

    public void onTaskError(BaseDownloadTask task, Throwable e) {
    }

    public void onFontError(int errorCode) {
    }

    public void onFontLoaded(Typeface typeface, boolean fromMemory) {
    }

    public void onPaused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    public void onPending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    public void onProgress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    public void onEvent(IDownloadEvent event) {
    }

    public void onRetry(BaseDownloadTask task, Throwable e, int attempt, int progress) {
    }

    public void onWarn(BaseDownloadTask task) {
    }
}
