package com.eltezo.kooping.common;

import android.app.Application;
import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;

/**
 * The application: holds the context that storage, support and UI classes reach through {@link #getContext()}.
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept as the application context. getContext() returns null until this has run.
        context = getApplicationContext();
        // Downloads run in this process (assets/filedownloader.properties), through DownloadUtil.
        FileDownloader.setup(this);
    }

    public static Context getContext() {
        return context;
    }
}
