/*
 * Callbacks for a download task's lifecycle: before it starts, on each progress refresh, on
 * completion, and on failure with its cause.
 */
package com.renroro.app.reader.down.service;

public interface DownloadTaskListener {
    /*
     * 下载完成 */
    void finishDownload(DownloadTask t);
    /*
     * 下载前 */
    void preDownload(DownloadTask t);
    /*
     *
     * 刷新数据 */
    void updateProcess(DownloadTask t);
    /*
     *
     * 下载错误 */
    void errorDownload(DownloadTask t, Throwable error);
}
