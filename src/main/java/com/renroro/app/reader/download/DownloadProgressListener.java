/*
 * Callback that is notified with a downloaded size as an int.
 */
package com.renroro.app.reader.download;

public interface DownloadProgressListener {

	public void onDownloadSize(int size);
}
