package app.font;

import android.graphics.Typeface;

import downloader.Task;
import events.Event;

/**
 * Base class with no-op methods for both font results and download task events, so subclasses
 * override only what they use. The constructor argument is ignored.
 */
public abstract class FontCallback {
    public static FontCallback defaultCallback;

    public FontCallback(int type) {
    }

    public void onCompleted(Task task) {
    }

    public void onConnected(Task task, String text, boolean flag, int current, int total) {
    }

    public void onTaskError(Task task, Throwable e) {
    }

    public void onFontError(int errorCode) {
    }

    public void onFontLoaded(Typeface typeface, boolean fromMemory) {
    }

    public void onPaused(Task task, int soFarBytes, int totalBytes) {
    }

    public void onPending(Task task, int soFarBytes, int totalBytes) {
    }

    public void onProgress(Task task, int soFarBytes, int totalBytes) {
    }

    public void onEvent(Event event) {
    }

    public void onRetry(Task task, Throwable e, int attempt, int progress) {
    }

    public void onWarn(Task task) {
    }
}
