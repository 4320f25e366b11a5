/*
 * Downloads one APK at a time and then opens the system installer on the saved file. Both entry
 * paths first copy the URL and upgrade flag from the intent: a started service downloads at once,
 * and a bound one waits for DownloadBinder.start(). download() runs a DownloadTask on the shared
 * AsyncTask pool, and the task field marks a download in progress. The finish and error callbacks
 * both clear that field and stop the service.
 */
package com.renroro.app.reader.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.renroro.app.reader.down.service.DownloadTask;
import com.renroro.app.reader.down.service.DownloadTaskListener;
import com.renroro.app.reader.utils.StorageUtils;

/**
 * 下载APK（本应用升级 updateApp=true，或推荐的其他应用），下载完成后打开安装界面。
 * 启动时由extra "apkUrl"开始下载；绑定后由DownloadBinder.start()开始。
 */
public class DownloadService extends Service implements DownloadTaskListener {
	private String apkUrl;
	private boolean updateApp;
	/**
	 * Non-null exactly while a download runs; download() checks it to refuse a second one.
	 */
	private DownloadTask task;

	public class DownloadBinder extends Binder {
		public void start() {
			download();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		readExtras(intent);
		return new DownloadBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		readExtras(intent);
		download();
		// Not sticky: if the process is killed during a download, the service is not recreated
		// with this intent.
		return START_NOT_STICKY;
	}

	private void readExtras(Intent intent) {
		// Only an intent that carries apkUrl replaces the state, so a bind or start without extras
		// keeps the earlier URL and flag.
		if (intent != null && intent.hasExtra("apkUrl")) {
			apkUrl = intent.getStringExtra("apkUrl");
			updateApp = intent.getBooleanExtra("updateApp", false);
		}
	}

	private void download() {
		// Returns silently when there is no URL or a task is already running, so repeated starts
		// during a download are ignored.
		if (TextUtils.isEmpty(apkUrl) || task != null)
			return;
		Toast.makeText(this, updateApp ? "正在下载新版本..." : "开始下载...", Toast.LENGTH_SHORT).show();
		task = new DownloadTask(apkUrl, StorageUtils.getFileNameFromUrl(apkUrl), StorageUtils.APK_DOWNLOAD_ROOT, this);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void preDownload(DownloadTask t) {
	}

	@Override
	public void updateProcess(DownloadTask t) {
	}

	@Override
	public void finishDownload(DownloadTask t) {
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(t.getFile()), "application/vnd.android.package-archive");
		// The installer is started from a service, which has no task of its own, so NEW_TASK is
		// needed.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
		// Clearing task before stopSelf lets a later start run a fresh download if the service is
		// still alive.
		task = null;
		stopSelf();
	}

	@Override
	public void errorDownload(DownloadTask t, Throwable error) {
		Toast.makeText(this, "下载失败，请稍候再试", Toast.LENGTH_SHORT).show();
		task = null;
		stopSelf();
	}
}
