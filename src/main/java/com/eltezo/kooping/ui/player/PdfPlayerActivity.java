/*
 * Shows one PDF named by the URL intent extra, opening a cached copy when one exists and otherwise
 * downloading it first while a progress bar is shown. onCreate and onNewIntent both route through
 * loadFromIntent, which calls resetState before loading. Navigation comes from flings and D-pad
 * keys: horizontal moves call switchFile to change files, vertical moves call turnPage, and OK or
 * Enter toggles auto-play when autoPlayEnabled is set. currentPage is tracked here, while
 * pageCount comes from the view's page-change callback.
 */
package com.eltezo.kooping.ui.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import app.ui.BasePresenter;

import base.BasePlayerActivity;

import callback.ResponseConsumer;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.eltezo.kooping.R;

import download.DownloadListener;

import java.io.File;
import java.util.Collections;

import app.support.DownloadUtil;
import app.support.Environment;

import base.PlayView;

/**
 * pdf player
 */
public class PdfPlayerActivity extends BasePlayerActivity<PlayView, BasePresenter> implements OnPageChangeListener {

    public static final int DEFAULT_INDEX = 0;
    public int currentPage = 0;
    public int pageCount = 0;
    public PDFView pdfView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        pdfView = findViewById(R.id.pdfView);
        loadFromIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadFromIntent(intent);
    }

    @Override
    public GestureDetector.SimpleOnGestureListener createGestureListener() {
        return new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Horizontal distance is tested first, so a fling with dx beyond 100 px changes
                // file even if dy is large. For example, dx 30 and dy -80 fall through to the
                // upward test, which turns to the next page. Every fling is reported as consumed.
                if (e2.getRawX() - e1.getRawX() > 100) {
                    switchFile(false);
                } else if (e2.getRawX() - e1.getRawX() < -100) {
                    switchFile(true);
                } else if (e2.getRawY() - e1.getRawY() < -50) {
                    turnPage(true);
                } else if (e2.getRawY() - e1.getRawY() > 50) {
                    turnPage(false);
                }
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && pdfView != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // When auto-play is disabled the key is swallowed; otherwise a non-null
                    // autoPlayTimer is taken to mean auto-play is running. After the toast, break
                    // falls through to super.onKeyDown.
                    if (!autoPlayEnabled) {
                        return true;
                    }
                    String msg;
                    if (autoPlayTimer != null) {
                        pauseAutoPlay();
                        msg = "已暂停";
                    } else {
                        startAutoPlay();
                        msg = "开始播放";
                    }
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    switchFile(false);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    switchFile(true);
                    return true;
                // Up goes back a page and down goes forward, the opposite of how vertical flings
                // are mapped.
                case KeyEvent.KEYCODE_DPAD_UP:
                    turnPage(false);
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    turnPage(true);
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNextPage() {
        // At or past the last page, the next file is loaded. pageCount stays 0 until onPageChanged
        // fires, so the check 0 >= -1 also switches files then.
        if (currentPage >= pageCount - 1) {
            switchFile(true);
        } else {
            turnPage(true);
            startAutoPlay();
        }
    }

    /**
     * Moves one page within 0..pageCount-1, updating currentPage before jumping. Forward jumps are
     * animated and backward ones are not, and at either end only a toast is shown.
     */
    public final void turnPage(boolean isNext) {
        if (isNext) {
            if (currentPage != pageCount - 1) {
                pdfView.jumpTo(++currentPage, true);
            } else {
                Toast.makeText(this, "已是最后一张", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (currentPage != 0) {
                pdfView.jumpTo(--currentPage, false);
            } else {
                Toast.makeText(this, "已是第一张", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public final void loadFromIntent(Intent intent) {
        resetState();

        String selectedUrl = intent.getStringExtra("URL");

        if (selectedUrl.equals("")) {
            Toast.makeText(this, "文档加载失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The download writes to the path that the exists() check looks at, so a later open finds
        // the cached file.
        String cachePath = Environment.getInstance().getCachedFilePath(selectedUrl);

        if (new File(cachePath).exists()) {
            openPdf(cachePath);
        } else {
            findViewById(R.id.ll_progress).setVisibility(View.VISIBLE);
            DownloadListener downloadCallback = new DownloadListener() {
                @Override
                public void onComplete(String url) {
                    // The download may finish after the activity is gone, so both result callbacks
                    // return early once it is destroyed.
                    if (isDestroyed()) {
                        return;
                    }
                    openPdf(url);
                }

                @Override
                public void onError(Throwable e) {
                    if (isDestroyed()) {
                        return;
                    }
                    Toast.makeText(PdfPlayerActivity.this, "文档加载失败", Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onProgress(String url, int speed, int progress, int max) {
                    TextRoundCornerProgressBar progressView = findViewById(R.id.progress_view);
                    String string = String.format("%sKB/s", speed);
                    progressView.setProgressText(string);
                    // Percent done: progress 512 of max 2048 gives 512 * 100 / 2048 = 25. The
                    // multiplication comes first, so integer division does not truncate the result
                    // to 0.
                    progressView.setProgress(progress * 100 / max);
                }
            };

            // Single-element lists pair the one URL with its one cache path.
            DownloadUtil.downloadFiles(Collections.singletonList(selectedUrl), Collections.singletonList(cachePath), downloadCallback);
        }
    }

    public final void openPdf(String path) {
        pdfView.setEnabled(false);
        pdfView.fromFile(new File(path))
                .pageFitPolicy(FitPolicy.BOTH)
                .pageFling(true)
                .pageSnap(true)
                .autoSpacing(true)
                .onPageChange(this)
                .onLoad(new ResponseConsumer(this))
                .load();
        // Reset whenever a document is opened, so page navigation starts from the first page.
        currentPage = 0;

        startAutoPlay();
        onContentReady();
    }

    /**
     * The view reports the page it shows together with the document's page count.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        this.pageCount = pageCount;
    }

}
