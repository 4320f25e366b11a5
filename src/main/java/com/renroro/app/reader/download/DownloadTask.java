/*
 * AsyncTask that builds a Downloader and its DownloadInfo off the main thread. It then calls
 * download with that info on the UI thread, which starts the transfer thread.
 */
package com.renroro.app.reader.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

public class DownloadTask extends AsyncTask<String, Integer, DownloadInfo>{
	
	Context mContext;
	Handler mHandler;
	Downloader downloader=null;
	String urlstr=null;

	public DownloadTask(Context mContext, Handler mHandler) {
		super();
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected void onPreExecute() {
		
		
	}

	@Override
	protected DownloadInfo doInBackground(String... params) {
		// Parameters must come in this order: URL, local file path, thread count as a numeric
		// string, and thread id. Fewer than four parameters throws an exception.
		urlstr=params[0];
		String localfile=params[1];
		int threadcount=Integer.parseInt(params[2]);
		String threadId=params[3];
		
		downloader = new Downloader(urlstr, localfile,threadcount, mContext, mHandler, threadId);
		
		return  downloader.getDownloaderInfors();
	}
	
	@Override
	protected void onPostExecute(DownloadInfo mDownloadInfo) {
		// A null info skips the download.
		if(mDownloadInfo != null)
			downloader.download(mDownloadInfo);
	}

}
