/*
 * Callback that receives the current downloaded size as an int.
 */
package com.renroro.app.reader.download;

public interface DownloadListener {

	public void onDownload(int currentSize);
	
}
