package download;

/**
 * Events of one batch of downloads. Paths are the local target paths; speed is in KB/s.
 */
public interface DownloadListener {

    void onProgress(String path, int speed, int soFarBytes, int totalBytes);

    void onComplete(String path);

    /**
     * The error carries no path, so it does not name the failed file.
     */
    void onError(Throwable e);
}
