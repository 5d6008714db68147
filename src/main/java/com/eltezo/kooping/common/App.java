package com.eltezo.kooping.common;

import android.app.Application;
import android.content.Context;

/**
 * The application: holds the context that storage, support and UI classes reach through {@link #getContext()}.
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
