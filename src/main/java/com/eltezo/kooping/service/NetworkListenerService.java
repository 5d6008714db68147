/*
 * Measures download speed once a minute and publishes a coarse network-quality level every five
 * seconds. One timer starts a background speed test, whose listener writes the measured rate into
 * the static networkSpeed field. A second timer maps that field and current connectivity to a
 * level from 0 to 3 and posts it as a sticky event. The static fields are the only link between
 * test, listener and publisher, and onDestroy cancels both timers.
 */
package com.eltezo.kooping.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import com.eltezo.kooping.common.App;

import java.util.Timer;
import java.util.TimerTask;

import fr.bmartel.speedtest.SpeedTestSocket;

import org.greenrobot.eventbus.EventBus;

import app.event.NetworkSpeedEvent;

public class NetworkListenerService extends Service {

    public static long networkSpeed;
    public static boolean speedTestInProgress;

    public Timer speedTestTimer;
    public TimerTask speedTestTask;

    public Timer speedEventTimer;
    public TimerTask speedEventTask;

    /**
     * 获取网络状态
     *
     * @return - 0 表示离线；1 表示低清；2 表示高清；3 表示超清
     */
    public static int getNetworkQuality() {
        // The thresholds are 153,600 and 1,024,000. A stored rate of 500,000 gives 2, and
        // 2,000,000 gives 3. Before any test reports, the field is 0, so a connected device reads
        // 1.
        int quality = 0;
        if (networkSpeed < 150 * 1024) {
            quality = 1;
        }
        else if (networkSpeed < 1000 * 1024) {
            quality = 2;
        }
        else {
            quality = 3;
        }
        // Connectivity overrides speed: without a connection the result is 0, whatever rate was
        // last measured.
        if (!isNetworkConnected(App.getContext())) {
            quality = 0;
        }
        return quality;
    }

    /**
     * 判断网络状态
     *
     * @param context Context
     * @return 当前是否有网络连接
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivifyManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Before API 21, only the Wi-Fi, mobile and Ethernet types are checked. From 21 on, every
        // known network is checked and the first connected one returns true; an empty list yields
        // false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            NetworkInfo wifiNetworkInfo = connectivifyManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetworkInfo = connectivifyManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo etherNetworkInfo = connectivifyManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            return (wifiNetworkInfo != null && wifiNetworkInfo.isConnected())
                    || (mobileNetworkInfo != null && mobileNetworkInfo.isConnected())
                    || (etherNetworkInfo != null && etherNetworkInfo.isConnected());
        }
        else {
            Network[] networks = connectivifyManager.getAllNetworks();
            for (Network network : networks) {
                NetworkInfo networkInfo = connectivifyManager.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.isConnected()) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        speedTestTask = new TimerTask() {
            @Override
            public void run() {
                // A tick is skipped while the flag is set, so two tests never run over each other.
                if (!speedTestInProgress) {
                    SpeedTestTask task = new SpeedTestTask();
                    task.execute();
                }
            }
        };
        speedTestTimer = new Timer();
        // The first test starts after 5 ms, then every 60,000 ms.
        speedTestTimer.schedule(speedTestTask, 5, 60000);

        speedEventTask = new TimerTask() {
            @Override
            public void run() {
                // A sticky post keeps the latest event in the bus, so a subscriber that registers
                // later gets the current level at once instead of waiting for the next tick.
                EventBus eventBus = EventBus.getDefault();
                NetworkSpeedEvent event = new NetworkSpeedEvent(getNetworkQuality());
                // 保存为粘性事件后再发送
                eventBus.postSticky(event);
            }
        };
        speedEventTimer = new Timer();
        // The level is recomputed every 5,000 ms, so a lost connection shows up within about five
        // seconds.
        speedEventTimer.schedule(speedEventTask, 5, 5000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each task is cancelled before its timer, and purge drops cancelled tasks from the queue.
        // Nulling the fields makes a repeated call skip these blocks.
        if (speedTestTask != null) {
            speedTestTask.cancel();
            speedTestTask = null;
        }

        if (speedTestTimer != null) {
            speedTestTimer.cancel();
            speedTestTimer.purge();
            speedTestTimer = null;
        }

        if (speedEventTask != null) {
            speedEventTask.cancel();
            speedEventTask = null;
        }

        if (speedEventTimer != null) {
            speedEventTimer.cancel();
            speedEventTimer.purge();
            speedEventTimer = null;
        }
    }

    /**
     * Static, so it holds no reference to the service; each run creates a fresh SpeedTestSocket.
     */
    public static class SpeedTestTask extends AsyncTask<Void, Void, String> {
        public SpeedTestSocket tester = new SpeedTestSocket();

        @Override
        public String doInBackground(Void... voids) {
            // The listener is attached before the test starts, so no result is missed.
            tester.addSpeedTestListener(new SpeedTestListener(this));
            // 按间隔定时上报测速进度 (the socket's own report interval; -1, the default, reports none)
            tester.startDownload("https://static.speedtest.example/image/sample.jpg");
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

}
