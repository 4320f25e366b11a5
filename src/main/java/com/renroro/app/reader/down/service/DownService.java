/*
 * Android service that takes download commands through start intents and forwards them to a
 * DownloadManager keyed by URL. Each intent carries url, fileName and path extras plus an action
 * string. The action constants append an application-id suffix, so each build of the app gets its
 * own actions. Before dispatching, the service recreates the storage directories if the
 * online-file root is missing. The manager lives as long as the service and is closed in
 * onDestroy.
 */
package com.renroro.app.reader.down.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;

public class DownService extends Service {

    public static final String START_ACTION = "com.renroro.download.services.MyDownService.start"+CommonUtil.getInstance().getSingleBookApplicationIdSuffix();
    public static final String PAUSE_ACTION = "com.renroro.download.services.MyDownService.pause"+CommonUtil.getInstance().getSingleBookApplicationIdSuffix();
    public static final String DELETE_ACTION = "com.renroro.download.services.MyDownService.delete"+CommonUtil.getInstance().getSingleBookApplicationIdSuffix();

    /**
     * 下载任务管理器。
     */
    private DownloadManager mDownloadManager;

    /**
     * Binding is not supported, so clients reach this service only through startService intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The manager is created on the first start call rather than in onCreate, so it already
        // exists even when the intent turns out to be null.
        if (mDownloadManager == null)
            mDownloadManager = new DownloadManager(this);

        if (intent == null)
            return;

        String url = intent.getStringExtra("url");
        String fileName = intent.getStringExtra("fileName");
        String path = intent.getStringExtra("path");

        // Intents without a url are ignored entirely, and that includes pause and delete requests.
        if(!TextUtils.isEmpty(url)){
            File onlineFile = new File(StorageUtils.ONLINE_FILE_ROOT);
            if(!onlineFile.exists()){
                CommonUtil.getInstance().initDirs();
            }
            LogUtil.e("DownService","intent.getAction():"+intent.getAction());
            // The action is compared with equals on the received value, so the intent must carry a
            // non-null action.
            if (intent.getAction().equals(START_ACTION)) {
                start(url, fileName, path);
            }
            else if (intent.getAction().equals(PAUSE_ACTION)) {
                pause(url);
            }
            else if (intent.getAction().equals(DELETE_ACTION)) {
                delete(url);
            }
        }
    }

    private void start(String url, String fileName, String path) {
        // A start request for a URL the manager already holds is dropped, so the download is not
        // queued twice.
        if (!mDownloadManager.hasTask(url)){
            mDownloadManager.addTask(url, fileName, path);
        }
    }


    private void pause(String url) {
        mDownloadManager.pauseTask(url);
    }

    private void delete(String url) {
    }

    @Override
    public void onDestroy() {
        // Any failure while closing is swallowed so that super.onDestroy still runs.
        try {
            mDownloadManager.close();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

}
