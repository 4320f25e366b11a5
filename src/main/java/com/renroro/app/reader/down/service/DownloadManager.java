/*
 * Starts and tracks DownloadTask instances by URL and turns their callbacks into broadcasts
 * restricted to the app's own package. Each broadcast carries a type, the url, the file name and
 * the percent as a string. Finished or failed tasks are removed from the map, so hasTask is true
 * only while a download is running.
 */
package com.renroro.app.reader.down.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * DownService的下载任务管理器：按url管理任务，用广播报告进度(type 0)、完成(type 1)、暂停(type 3)和错误(type 9)。
 */
public class DownloadManager implements DownloadTaskListener {
    public static final String ACTION = "com.yyxu.download.activities.DownloadListActivity";
    private Context mContext;
    /**
     * Keyed by URL. A second addTask with the same URL replaces the entry, and the earlier task
     * can no longer be reached by pauseTask.
     */
    private Map<String, DownloadTask> mTasks = new HashMap<String, DownloadTask>();

    public DownloadManager(Context context) {
        mContext = context;
    }

    public boolean hasTask(String url) {
        return mTasks.containsKey(url);
    }

    public void addTask(String url, String fileName, String path) {
        DownloadTask task = new DownloadTask(url, fileName, path, this);
        mTasks.put(url, task);
        // Uses the thread-pool executor so several downloads run in parallel instead of one after
        // another on the serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void pauseTask(String url) {
        DownloadTask task = mTasks.get(url);
        // Cancelling leads to onCancelled, which calls errorDownload with a null error. The task
        // is then removed and a type 3 broadcast is sent.
        if (task != null)
            task.cancel(true);
    }

    public void close() {
        // Iterates over a snapshot of the values so entries removed by task callbacks cannot
        // disturb the loop.
        for (DownloadTask task : new ArrayList<DownloadTask>(mTasks.values()))
            task.cancel(true);
    }

    @Override
    public void preDownload(DownloadTask t) {
        send(t, 0);
    }

    @Override
    public void updateProcess(DownloadTask t) {
        send(t, 0);
    }

    @Override
    public void finishDownload(DownloadTask t) {
        mTasks.remove(t.getUrl());
        send(t, 1);
    }

    @Override
    public void errorDownload(DownloadTask t, Throwable error) {
        mTasks.remove(t.getUrl());
        // A null error means the task was cancelled and maps to type 3; any real exception maps to
        // type 9.
        send(t, error == null ? 3 : 9);
    }

    private void send(DownloadTask t, int type) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("type", type);
        intent.putExtra("url", t.getUrl());
        intent.putExtra("fileName", t.getFileName());
        // The percent is sent as a String, so receivers must parse it back.
        intent.putExtra("process_progress", String.valueOf(t.getPercent()));
        mContext.sendBroadcast(intent);
    }
}
