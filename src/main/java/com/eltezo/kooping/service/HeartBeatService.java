/*
 * Runs as a started service that sends a device heartbeat to the server on a timer for as long as
 * it lives. A Timer thread fires the task, which reads the current session id and stored bind code
 * and sends the request on the I/O scheduler. The result goes to handlers on the main thread. Each
 * subscription is added to a shared container, and onDestroy disposes it together with the timer.
 */
package com.eltezo.kooping.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.eltezo.kooping.api.KooPingService;

import java.util.Timer;
import java.util.TimerTask;

import io.reactivex.disposables.CompositeDisposable;

import app.support.DeviceSession;

import callback.ResponseConsumer;

import app.storage.DeviceInfo;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class HeartBeatService extends Service {

    public Timer timer;
    public TimerTask heartBeatTask;
    public final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is only started and stopped.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        heartBeatTask = new HeartBeatTask();
        timer = new Timer();
        // There is no initial delay, so the first heartbeat goes out as the service is created.
        // Later runs are scheduled 10,000 ms after the previous run began.
        timer.schedule(heartBeatTask, 0, 10000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (heartBeatTask != null) {
            heartBeatTask.cancel();
            heartBeatTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        // Disposing cancels requests still in flight, so their handlers do not run after the
        // service is gone.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    /**
     * Non-static so that each run can reach the service's context and disposables.
     */
    public class HeartBeatTask extends TimerTask {

        public static final int initialDelay = 0;

        @Override
        public void run() {
            // 每次使用前获取最新的session id
            String sessionId = DeviceSession.getInstance().getUniqueId();
            // 上传设备心跳
            String bindCode = DeviceInfo.getTokenFrom(getApplicationContext());
            disposables.add(KooPingService
                    .getApi()
                    .heartBeat(bindCode, sessionId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseConsumer(sessionId),
                            new ResponseConsumer(this))
            );
        }

    }

}
