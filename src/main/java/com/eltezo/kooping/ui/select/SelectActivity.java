/*
 * Shows the mode selection screen and wires five buttons to SelectClickListener instances that
 * differ only by an index from 0 to 4. It also reports usage time through KooPingService.
 * lastUsingTime is reset on each resume and after each report, so every "using" log carries the
 * time since the previous reset. While the screen is resumed, a timer sends such a report every
 * hour, and onPause sends the last slice and stops that timer.
 */
package com.eltezo.kooping.ui.select;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.eltezo.kooping.R;
import com.eltezo.kooping.api.KooPingService;

import app.ui.BaseActivity;
import select.SelectClickListener;
import select.SelectPresenter;
import select.SelectView;
import app.support.AppInfo;

import java.util.Timer;
import java.util.TimerTask;

public class SelectActivity extends BaseActivity<SelectView, SelectPresenter> implements SelectView {
    public static final int REQUEST_NONE = 0;
    public boolean feedbackShown;

    public Timer idleTimer;
    /**
     * Start of the current usage interval in epoch milliseconds. It is read and reset both on the
     * main thread (onPause) and on the timer's own thread.
     */
    public long lastUsingTime = 0;

    @Override
    public boolean onKeyIntercept(int keyCode, KeyEvent event) {
        // Answers true for every key and event without looking at either.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);

        AppInfo.logPageEvent("mode_select_page");
        KooPingService.logBehavior(null, "enter", 0);

        findViewById(R.id.btn_wx_auth).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_wx_auth).setOnClickListener(new SelectClickListener(this, 0));
        findViewById(R.id.btn_settings).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_settings).setOnClickListener(new SelectClickListener(this, 1));
        findViewById(R.id.btn_update).setOnClickListener(new SelectClickListener(this, 2));
        findViewById(R.id.btn_next).setOnClickListener(new SelectClickListener(this, 3));
        findViewById(R.id.btn_copyright).setOnClickListener(new SelectClickListener(this, 4));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!feedbackShown) {
            return super.onKeyDown(keyCode, event);
        } else {
            findViewById(R.id.btn_copyright).setVisibility(View.GONE);
            feedbackShown = false;
            return true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the time since the last reset, which is either onResume or the last hourly tick,
        // then resets so the next report does not count the same time twice.
        KooPingService.logBehavior(null, "using", System.currentTimeMillis() - lastUsingTime);
        lastUsingTime = System.currentTimeMillis();

        // A cancelled java.util.Timer cannot schedule again, which is why onResume builds a fresh
        // Timer each time. purge drops the cancelled task from the queue.
        idleTimer.cancel();
        idleTimer.purge();
    }

    @Override
    public void onResume() {
        super.onResume();
        lastUsingTime = System.currentTimeMillis();

        idleTimer = new Timer();
        TimerTask idleTask = new TimerTask() {
            @Override
            public void run() {
                KooPingService.logBehavior(null, "using", System.currentTimeMillis() - lastUsingTime);
                lastUsingTime = System.currentTimeMillis();
            }
        };
        // The first run comes after one hour and then repeats hourly: 60 * 60 * 1000 = 3,600,000
        // ms.
        idleTimer.schedule(idleTask, 60 * 60 * 1000, 60 * 60 * 1000);
    }

    @Override
    public void setupViews() {
        presenter = new SelectPresenter(this, this);
    }
}
