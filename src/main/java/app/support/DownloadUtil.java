package app.support;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import app.font.FontCallback;
import download.DownloadListener;
import downloader.DownloadJob;
import downloader.Downloader;
import downloader.JobHunter;
import downloader.PauseMarker;
import downloader.QueueHandler;
import downloader.ServiceProxy;
import downloader.Task;
import downloader.TaskLauncher;
import downloader.TaskList;
import downloaderutil.DownloadLog;
import downloaderutil.TextFormat;
import downloaderutil.ThreadPools;

public class DownloadUtil {

    /**
     * Pauses every running download before queuing these files. urls and localPaths are matched by
     * index, so localPaths needs at least as many entries as urls.
     */
    public static void downloadFiles(List<String> urls, List<String> localPaths, final DownloadListener listener) {
        // Pause everything that is currently running or queued
        TaskLauncher launcher = TaskLauncher.Holder.instance;
        // Replacing the executor drops pending launch work. A fresh pool of 3 threads with a new
        // queue takes over.
        synchronized (launcher) {
            TaskLauncher.Worker worker = launcher.worker;
            worker.executor.shutdownNow();
            worker.executor = ThreadPools.newPool(3, worker.queue = new LinkedBlockingQueue<>(), "LauncherTask");
        }
        TaskList taskList = TaskList.Holder.instance;
        Task.Running[] running;
        synchronized (taskList.tasks) {
            // Copied under the lock so pausing does not iterate the live collection while other
            // threads change it.
            running = taskList.tasks.toArray(new Task.Running[taskList.tasks.size()]);
        }
        for (int i = 0; i < running.length; i++) {
            DownloadJob job = (DownloadJob) running[i].getTask();
            synchronized (job.pauseLock) {
                ((JobHunter) job.hunter).pause();
            }
        }
        ServiceProxy proxy = ServiceProxy.Holder.instance;
        // When the service is connected, the pause is sent through it. Otherwise a marker file
        // records the pause request.
        if (proxy.isConnected()) {
            proxy.client.pauseAllTasks();
        } else {
            File file = PauseMarker.getMarkerFile();
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // An existing marker file is kept and only logged as a warning.
            if (file.exists()) {
                DownloadLog.warn(PauseMarker.class, "marker file " + file.getAbsolutePath() + " exists");
            } else {
                try {
                    boolean created = file.createNewFile();
                    String absolutePath = file.getAbsolutePath();
                    DownloadLog.debug(PauseMarker.class, "create marker file" + absolutePath + " " + created);
                } catch (IOException e) {
                    DownloadLog.error(PauseMarker.class, "create marker file failed", e);
                }
            }
        }

        // Forwards task events to listener, which may be null. Events that have no listener method
        // are only logged.
        final FontCallback callback = new FontCallback(2) {
            @Override
            public void onCompleted(Task task) {
                DownloadJob job = (DownloadJob) task;
                Log.d("DownloadUtil", "completed() - " + job.fileName);
                File target = new File(job.targetPath);
                // Makes the downloaded file readable by everyone, not only its owner.
                target.setReadable(true, false);
                if (listener != null) {
                    listener.onComplete(job.targetPath);
                }
            }

            @Override
            public void onTaskError(Task task, Throwable e) {
                Log.e("DownloadUtil",
                        "error() - " + ((DownloadJob) task).fileName + " error:" + e.getMessage(),
                        new Exception(e));
                if (listener != null) {
                    listener.onError(e);
                }
            }

            @Override
            public void onPaused(Task task, int soFarBytes, int totalBytes) {
                Log.d("DownloadUtil", "paused() - " + ((DownloadJob) task).fileName);
            }

            @Override
            public void onPending(Task task, int soFarBytes, int totalBytes) {
                Log.d("DownloadUtil", "pending() - " + ((DownloadJob) task).fileName);
            }

            @Override
            public void onProgress(Task task, int soFarBytes, int totalBytes) {
                DownloadJob job = (DownloadJob) task;
                Log.d("DownloadUtil",
                        "progress() - " + job.fileName + ", " + soFarBytes + "/" + totalBytes);
                if (listener != null) {
                    listener.onProgress(job.targetPath, ((JobHunter) job.hunter).speedMonitor.getSpeed(), soFarBytes, totalBytes);
                }
            }

            @Override
            public void onWarn(Task task) {
                Log.d("DownloadUtil", "warn() - " + ((DownloadJob) task).fileName);
            }
        };

        List<Task> list = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            DownloadJob job = new DownloadJob(url);
            job.setPath(localPaths.get(i), false);
            job.tag = url;
            list.add(job);
        }

        int size = list.size();
        Task[] tasks = new Task[size];
        list.toArray(tasks);
        // Every task in this batch gets 3 retries.
        Integer retryTimes = 3;
        for (int i = 0; i < size; i++) {
            DownloadJob job = (DownloadJob) tasks[i];
            job.listener = callback;
            if (retryTimes != null) {
                job.retryTimes = retryTimes;
            }
            // Tasks are marked queued and registered before the batch is assigned to the serial
            // queue.
            job.markQueued();
            TaskList.Holder.instance.add(job);
        }

        // Run the queued tasks one after another on a dedicated thread
        Downloader downloader = Downloader.Holder.instance;
        QueueHandler queueHandler = (QueueHandler) downloader.getQueueHandler();
        QueueHandler.SerialCallback serialCallback = queueHandler.new SerialCallback();
        // This hash code identifies the batch, both when assigning tasks and when registering the
        // handler.
        int id = serialCallback.hashCode();
        List<Task.Running> assigned = TaskList.Holder.instance.assign(id, callback);
        // When checkTasks returns true, no serial thread is started for this batch.
        if (!queueHandler.checkTasks(id, assigned, callback, true)) {
            // Each call starts its own HandlerThread. The assigned tasks run one after another,
            // starting at index 0.
            HandlerThread thread = new HandlerThread(TextFormat.format("filedownloader serial thread %s-%d", callback, id));
            thread.start();
            Handler handler = serialCallback.handler = new Handler(thread.getLooper(), serialCallback);
            serialCallback.tasks = assigned;
            serialCallback.goNext(0);
            // Registered under the lock so the queue handler can look up this batch's handler by
            // id.
            synchronized (queueHandler.serialHandlers) {
                queueHandler.serialHandlers.put(id, handler);
            }
        }
    }
}
