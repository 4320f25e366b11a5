/*
 * Reports a download's outcome: an object on success, or an exception plus text.
 */
package com.renroro.app.reader.utils;

public interface DownloadFileCallback {
    void downloadSuccess(Object obj);

    void downloadError(Exception e, String result);
}
