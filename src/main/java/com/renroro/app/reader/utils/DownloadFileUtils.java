/*
 * Downloads one URL into a file over a single blocking connection on the calling thread. It
 * updates size counters that another thread can poll for progress. It then reports success or
 * failure exactly once through the callback.
 */
package com.renroro.app.reader.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载url到 dir/fileName，可读取总大小和已下载大小，结束时回调 DownloadFileCallback。
 * threadNum 为调用方给的线程数，这里用一个连接顺序下载。
 */
public class DownloadFileUtils {
	private final String url;
	private final File file;
	private final DownloadFileCallback callback;
	/**
	 * volatile so that a thread polling for progress sees each update.
	 */
	private volatile long fileSize;
	private volatile long totalReadSize;

	public DownloadFileUtils(String url, String dir, String fileName, int threadNum, DownloadFileCallback callback) {
		this.url = url;
		this.file = new File(dir, fileName);
		this.callback = callback;
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getTotalReadSize() {
		return totalReadSize;
	}

	public void downloadFile() {
		try {
			// The target folder is created first so the output stream can open the file.
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// getContentLength opens the connection and returns -1 when the server sends no
			// length.
			fileSize = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				// Updated after every chunk, so the getters give live progress.
				totalReadSize += len;
			}
			out.close();
			in.close();
			conn.disconnect();
			callback.downloadSuccess(file.getAbsolutePath());
		} catch (Exception e) {
			// Any exception goes here, including an HTTP error status, which makes getInputStream
			// throw.
			callback.downloadError(e, e.getMessage());
		}
	}
}
