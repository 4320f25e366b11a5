/*
 * Downloads one URL into a local file on a single background thread, resuming from a byte offset
 * with an HTTP Range header. getDownloaderInfors builds the DownloadInfo for the segment, and
 * download starts a MyThread for it. The volatile state field is shared with that thread, so
 * pause, continueDownload and reset can steer its copy loop from other threads. On completion the
 * thread posts what=0 with the file path to the Handler. On any exception it posts -1 and deletes
 * the local file.
 */
package com.renroro.app.reader.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.renroro.app.reader.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class Downloader {
	
	// downloader status ---- initial downloading pause finish 
	private volatile int state = INIT;
	private static final int INIT = 1;
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;
	private static final int FINISH = 4;
	
	private Handler mHandler;
	
	private String urlstr;				//下载文件的URL
	private String localfile;			//本地文件名称
	private int threadcount;			//线程数
	private Context context;	
	private String mThreadId;			//线程的ID 和  DownloadTask中的一样
	private List<DownloadInfo> infos;
	/**
	 * Total length used for the slice arithmetic in getDownloaderInfors.
	 */
	private int fileSize;

	
	public Downloader(String urlstr, String localfile, int threadcount, Context context, Handler handler, String threadId) {
		this.urlstr=urlstr;
		this.localfile=localfile;
		this.threadcount=threadcount;
		this.mHandler=handler;
		this.context=context;

		mThreadId = threadId;
	}
	
	public int getState(){
		return this.state;
	}

	public boolean isdownloading(){
		return state == DOWNLOADING;
	}
	
	/**
	 * 得到downloader里的信息
	 * @return
	 */
	public DownloadInfo getDownloaderInfors(){
		init();

		// The info covers the last of threadcount slices, from (threadcount-1)*range to
		// fileSize-1, and integer division puts any remainder into it. For example, fileSize 1001
		// with threadcount 4 gives range 250 and bytes 750 to 1000. A threadcount of 0 throws
		// ArithmeticException, and mThreadId must parse as an integer.
		int range = fileSize / threadcount;
		// 只开一个线程下载
		DownloadInfo info = new DownloadInfo(Integer.valueOf(mThreadId),  (threadcount-1) * range, fileSize - 1,0, urlstr);

		return info;
	}
	
	private void init() {
	}

	
	/**
	 * 判断数据库中是否有该URL的下载信息
	 * @param urlstr
	 * @return
	 */
	private boolean isFirst(String urlstr){				
		return Dao.getInstance(context).isHasInfors(urlstr);
	}
	
	/**
	 * 开始下载
	 * @param info
	 */
	public void download(DownloadInfo info) {
		// The call is ignored while already DOWNLOADING, so repeated calls never start a second
		// thread for this instance.
		if(null != info && state != DOWNLOADING){
			state = DOWNLOADING;
			new MyThread(info.getThreadId(),info.getStartPos(),
					info.getEndPos(),info.getCompeleteSize(),
						info.getUrl()).start();
		}
	}
	
	/**
	 * 删除下载信息
	 * @param urlstr
	 */
	public void delete(String urlstr){
		Dao.getInstance(context).delete(urlstr);
	}

	public void pause() {
		// This only sets the shared flag. The running thread sees it after its next read and then
		// sleeps in 200 ms steps until the state changes.
		state = PAUSE;
	}

	public void continueDownload() {
		state = DOWNLOADING;
	}

	public void reset() {
		state = INIT;
	}


	public class MyThread extends Thread {
		private static final boolean debugLogging = false;
		private int threadId;
		private int startPos;
		private int endPos;
		private int compeleteSize;
		private String urlstr;
		
		public MyThread(int threadId,int startPos,int endPos,int compeleteSize,String urlstr){
			this.threadId = threadId;
			this.startPos = startPos;
			this.endPos = endPos;
			this.compeleteSize = compeleteSize;
			this.urlstr = urlstr;		
		}
		
		@Override
		public void run() {
			LogUtil.e("reader","downloading...");
			HttpURLConnection conn = null;
			RandomAccessFile randOut = null;
			InputStream inStream = null;
			try {
				URL url = new URL(urlstr);
				conn = (HttpURLConnection)url.openConnection();
				conn.setConnectTimeout(5*1000);
				conn.setRequestMethod("GET");
				// Registers the URL as in progress before any bytes arrive. It is removed again on
				// success and on failure.
				DownLoadConstant.downloadingUrls.put(urlstr, urlstr);
				File file = new File(localfile);
				if (!file.exists()) {
					file.createNewFile();
				}
			
				// Asks for bytes from startPos to the end of the resource and writes them at the
				// same offset in the file, so bytes earlier in the file are left untouched.
				conn.setRequestProperty("Range", "bytes=" + startPos+ "-");
				randOut = new RandomAccessFile(localfile, "rw");
				randOut.seek(startPos);
				inStream = conn.getInputStream();
				byte[] buffer = new byte[1024 * 4];
				int length = 0;
				while ((length = inStream.read(buffer))!= -1) {
					// While paused the thread waits, and the bytes already read are written once the
					// download continues.
					while(state == PAUSE) {
						Thread.sleep(200);
					}
					// Any state other than DOWNLOADING, such as INIT after reset, drops the chunk
					// without writing it, though reading continues until the stream ends.
					if(state == DOWNLOADING) {
						randOut.write(buffer, 0, length);
						compeleteSize += length;
						if(compeleteSize == fileSize){
						}
					}
				}
				randOut.close();
				// Returning to INIT lets download be called again on this instance.
				state = INIT;
				Message msg = new Message();
				msg.what = 0;
				msg.obj = localfile;
				if (mHandler != null)
				mHandler.sendMessage(msg);
				DownLoadConstant.downloadingUrls.remove(urlstr);
			} catch (Exception e) {
				// A failure clears every registered Downloader, not only this one, and removes the
				// partial file.
				DownLoadConstant.downloaders.clear();
				DownLoadConstant.downloadingUrls.remove(urlstr);
				if (mHandler != null)mHandler.sendEmptyMessage(-1);
				File file = new File(localfile);
				if (file.exists()) {
					file.delete();
				}
				e.printStackTrace();
			} finally {
				try {
					if(inStream!=null){
						inStream.close();
					}
					if(conn!=null){
						conn.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
}
