package download;

import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.eltezo.kooping.R;
import com.eltezo.kooping.ui.setting.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import setting.SettingPresenter;

/**
 * Downloads the new APK on a worker thread into the app's external files folder, shows the percent
 * in update_progress and hands the file to installApk when it is complete.
 */
public class ApkDownloadTask implements Runnable {
    private static final String TAG = "ApkDownloadTask";
    public static final String APK_NAME = "kooping_update.apk";

    public final SettingPresenter presenter;
    public final String url;

    public ApkDownloadTask(SettingPresenter presenter, String url) {
        this.presenter = presenter;
        this.url = url;
    }

    @Override
    public void run() {
        final SettingActivity activity = (SettingActivity) presenter.host;
        // This folder needs no storage permission. It is null when external storage is
        // unavailable, and then internal files are used.
        File dir = presenter.context.getExternalFilesDir(null);
        if (dir == null) {
            dir = presenter.context.getFilesDir();
        }
        // Always the same name, so each download overwrites the previous file.
        final File apk = new File(dir, APK_NAME);
        // Its own client: the shared one logs whole bodies, which would hold the APK in memory.
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            // A failed status or a missing body goes to the same catch as a broken transfer.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            // -1 when the server sends no length, which keeps percent at 0.
            long total = body.contentLength();
            long done = 0;
            // Starts at -1 so the first chunk updates the bar even at 0%.
            int shown = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apk)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // The bar moves only when the percent changes; an unknown length leaves it still.
                    final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != shown) {
                        shown = percent;
                        // percent is a fresh final value on each pass, so every posted update
                        // carries its own number. Views are touched only on the UI thread.
                        activity.runOnUiThread(() -> ((ProgressBar) activity.findViewById(R.id.update_progress)).setProgress(percent));
                    }
                }
            }
            // Reached only after both streams have closed, so the file on disk is complete.
            activity.runOnUiThread(() -> activity.installApk(apk.getAbsolutePath()));
        } catch (IOException e) {
            Log.e(TAG, "download " + url + " failed", e);
            // Lets the row be clicked again.
            activity.runOnUiThread(() -> {
                activity.findViewById(R.id.update_progress).setVisibility(View.GONE);
                activity.findViewById(R.id.final_ok).setEnabled(true);
                Toast.makeText(activity, "下载失败，请重试", Toast.LENGTH_SHORT).show();
            });
        }
    }
}
