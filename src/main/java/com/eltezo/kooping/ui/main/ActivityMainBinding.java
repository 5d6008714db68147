/*
 * Wraps the inflated activity_main layout: the constructor looks up each view once by id, so
 * callers reach them as final fields instead of calling findViewById.
 */
package com.eltezo.kooping.ui.main;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.eltezo.kooping.R;
import com.eltezo.kooping.program.widget.ProgramViewLayout;

/**
 * Plain view binding of activity_main: the root and the five views the playback presenter reaches.
 */
public final class ActivityMainBinding {

    public final View root;
    public final View downloadErrorView;
    public final TextView progressText;
    public final View networkErrorView;
    public final View emptyView;
    public final ProgramViewLayout playerView;

    /**
     * A view missing from the layout leaves its field null.
     */
    public ActivityMainBinding(View root) {
        this.root = root;
        downloadErrorView = root.findViewById(R.id.download_error_view);
        progressText = root.findViewById(R.id.progress_text);
        networkErrorView = root.findViewById(R.id.network_error_view);
        emptyView = root.findViewById(R.id.empty_view);
        playerView = root.findViewById(R.id.player_view);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so the caller must attach root itself, as
        // MainActivity does through setContentView.
        return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
    }
}
