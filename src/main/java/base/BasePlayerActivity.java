package base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.ui.BasePresenter;

import com.eltezo.kooping.R;
import com.eltezo.kooping.ui.player.PdfPlayerActivity;
import com.eltezo.kooping.ui.player.PlayActivity;
import com.eltezo.kooping.ui.player.pano.NativePanoActivity;

import java.util.ArrayList;

import app.storage.PlaybackConfig;
import app.ui.BaseActivity;
import app.ui.BaseView;

/**
 * Base of the file players opened from a pan list. It holds the previewable files of that list
 * (extras URLS, INDEX, IS_SEARCH, IS_DIR), switches to the next or previous one, and runs the
 * auto-play timer when auto-play is on in the settings.
 */
public class BasePlayerActivity<V extends BaseView, P extends BasePresenter> extends BaseActivity<V, P> {

    /**
     * Entries packed by PreviewLauncher as type,fileId,fileKey,url,name.
     */
    public ArrayList<String> urls = new ArrayList<>();
    /**
     * Index into urls of the file shown, taken from INDEX.
     */
    public int currentIndex = 0;
    public boolean isSearch;
    public boolean isDir;

    /**
     * Read once from the settings when the screen is created.
     */
    public boolean autoPlayEnabled;
    /**
     * The pending auto-play step; null while auto-play is paused or has just fired.
     */
    public Runnable autoPlayTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        autoPlayEnabled = PlaybackConfig.getInstance().isAutoEnabled();
        readPreviewList(getIntent());
    }

    /**
     * A new intent reuses this player for another file of the list.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readPreviewList(intent);
    }

    public final void readPreviewList(Intent intent) {
        ArrayList<String> list = intent.getStringArrayListExtra("URLS");
        // A missing URLS extra gives an empty list, and switchFile then does nothing.
        urls = list != null ? list : new ArrayList<>();
        currentIndex = intent.getIntExtra("INDEX", 0);
        isSearch = intent.getBooleanExtra("IS_SEARCH", false);
        isDir = intent.getBooleanExtra("IS_DIR", false);
    }

    /**
     * Opens the next (or previous) file of the list, wrapping at both ends, in the player for its
     * type. The players are single-task, so an open one is reused through onNewIntent.
     */
    public void switchFile(boolean next) {
        // The pending step is cancelled before switching, even when no file opens.
        pauseAutoPlay();
        if (urls.isEmpty()) {
            return;
        }
        int size = urls.size();
        // E.g. size 5: next from 4 gives 0; previous from 0 gives (0 - 1 + 5) % 5 = 4. Adding size
        // keeps the value non-negative.
        currentIndex = next ? (currentIndex + 1) % size : (currentIndex - 1 + size) % size;
        // The -1 limit keeps trailing empty fields, so an empty name still yields five fields and
        // fields[4] exists.
        String[] fields = urls.get(currentIndex).split(",", -1);
        String type = fields[0];
        Intent intent;
        switch (type) {
            case "1":
            case "2":
                intent = new Intent(this, PlayActivity.class);
                intent.putExtra("TYPE", type);
                intent.putExtra("URL", fields[3]);
                intent.putExtra("ITEM_NAME", fields[4]);
                break;
            case "5":
                intent = new Intent(this, NativePanoActivity.class);
                intent.putExtra("PANO_ID", fields[1]);
                intent.putExtra("PANO_TYPE", fields[2]);
                break;
            case "6":
            case "7":
            case "8":
                intent = new Intent(this, PdfPlayerActivity.class);
                intent.putExtra("URL", fields[3]);
                break;
            // Unknown types open nothing, but currentIndex has already moved.
            default:
                return;
        }
        // The list and the new index travel along, so the next player can keep switching.
        intent.putExtra("IS_SEARCH", isSearch);
        intent.putExtra("IS_DIR", isDir);
        intent.putStringArrayListExtra("URLS", urls);
        intent.putExtra("INDEX", currentIndex);
        startActivity(intent);
    }

    /**
     * Starts (or restarts) the timer; after the picture interval from the settings it calls
     * onNextPage. Does nothing while auto-play is off.
     */
    public void startAutoPlay() {
        if (!autoPlayEnabled) {
            return;
        }
        // At most one step is pending at a time.
        pauseAutoPlay();
        autoPlayTimer = new Runnable() {
            @Override
            public void run() {
                // Cleared first, so the pauseAutoPlay inside switchFile finds nothing to remove.
                autoPlayTimer = null;
                onNextPage();
            }
        };
        // Seconds to milliseconds, e.g. 5 gives 5000.
        handler.postDelayed(autoPlayTimer, PlaybackConfig.getInstance().getPicSeconds() * 1000);
    }

    public void pauseAutoPlay() {
        if (autoPlayTimer != null) {
            handler.removeCallbacks(autoPlayTimer);
            autoPlayTimer = null;
        }
    }

    /**
     * Called when the auto-play timer fires; players override it. By default it moves on to the
     * next file.
     */
    public void onNextPage() {
        switchFile(true);
    }

    /**
     * Clears what the previous file left before another one is loaded.
     */
    public void resetState() {
        pauseAutoPlay();
    }

    /**
     * Called once the file is shown: the download progress, where the screen has one, goes away.
     */
    public void onContentReady() {
        View progress = findViewById(R.id.ll_progress);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the pending step so it can't fire after the screen is gone.
        pauseAutoPlay();
        super.onDestroy();
    }
}
