/*
 * Ties a file download to a progress notification and a completion acknowledgement. startDownload
 * runs the transfer on a new thread and starts a 500 ms timer on handler. The worker reports
 * through callback, which posts a success or error message to the same handler. Progress updates,
 * toasts and the acknowledgement therefore run on the thread that created this object.
 * downloadFileUtils is the state both sides share: the worker assigns it, and handler reads its
 * byte counts. isStop ends the timer once either outcome arrives.
 */
package com.renroro.app.reader.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.obletec.sdk.ObleTec;
import com.renroro.app.book.R;

import java.util.HashMap;

/**
 * Downloads one book file on a worker thread, shows progress in a notification every 500 ms, and
 * reports the outcome through ObleTec.downloadContentAck.
 */
public class DownloadFileManager {
    /**
     * One fixed ID, so each notify replaces the same notification and the final cancel removes it.
     */
    private final int notificationID = 1024; // ID for our notification
    /**
     * Message codes for handler: progress tick, success and error.
     */
    private final int updateProgress = 1;
    private final int downloadSuccess = 2;
    private final int downloadError = 3;
    private final String TAG = "[DownloadFileManager]";
    private String url;
    private String filePath;
    private String contentId;

    private Activity mContext;
    private DownloadFileUtils downloadFileUtils;
    private DialogUtil dialogUtil;

    private String transactionId;
    private long startTime;// 下载开始请求的时间
    private long endTime;// 下载结束的时间

    PendingIntent pendingIntent = null;
    NotificationManager mNotifyManager = null;
    NotificationCompat.Builder mBuilder = null;

    private boolean isStop = false;

    /**
     * Shows a start toast for what 1 and a completion toast for any other value. It is sent 1 just
     * before the acknowledgement and is also handed to downloadContentAck.
     */
    Handler downladHanler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                dialogUtil.displayToast("开始反馈下载情况...");
            } else {
                dialogUtil.displayToast("下载反馈完成...");
            }
            super.handleMessage(msg);
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == updateProgress) {
                long downloadStr = 0; // 已下载大小
                long totalStr = 0; // 文件总大小
                long fileSize = downloadFileUtils.getFileSize();
                long totalReadSize = downloadFileUtils.getTotalReadSize();
                new NotificationCompat.Builder(mContext);
                // Skips the update until some bytes have been read. Example: 256 of 1024 bytes
                // gives 256 * 100.0 / 1024 = 25.0, shown as 25%.
                if (totalReadSize > 0) {
                    downloadStr = (long) totalReadSize;
                    totalStr = (long) fileSize;
                    double progress = downloadStr * 100.0 / totalStr;
                    Log.d(TAG, "progress = " + (int) progress + "%");
                    mBuilder.setProgress(100, (int) progress, false);
                    mBuilder.setContentText("Download in progress " + (int) progress + "%");
                    mNotifyManager.notify(notificationID, mBuilder.build());

                }
            } else {
                // Reached for success, for error and for any other code. The flags below keep
                // their defaults unless the code is one of the two outcomes.
                downladHanler.sendEmptyMessage(1);

                // 结束请求下载的时间
                endTime = System.currentTimeMillis();
                HashMap<String, Object> params = new HashMap<String, Object>();
                long totalReadSize = downloadFileUtils.getTotalReadSize();
                // Whole seconds, truncated: 2999 ms gives 2.
                long downloadTime = (endTime - startTime) / (long) 1000;
                String function = "0";
                String functionHandle = "0";
                // 错误码
                String errorCode = "1";
                // Success sends function "0" and error code "1"; error sends function "1" and
                // error code "2".
                if (msg.what == downloadSuccess) // 下载成功
                {
                    mBuilder.setContentText("Download complete");
                    // Removes the progress bar
                    mBuilder.setProgress(0,0,false);
                    mNotifyManager.notify(notificationID, mBuilder.build());
                    isStop = true;
                    dialogUtil.displayToast("下载完成，保存在：" + filePath);
                } else if (msg.what == downloadError) {
                    function = "1";
                    errorCode = "2";
                    isStop = true;
                    dialogUtil.displayToast("下载失败...");
                }
                ObleTec.getInstance().downloadContentAck(transactionId, contentId, function, functionHandle,
                        totalReadSize, errorCode, downloadTime, downladHanler);
                // cleaner the notification and progressbar
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs one second after the acknowledgement is sent and removes the
                        // finished or failed notification.
                        mNotifyManager.cancel(notificationID);
                    }
                }, 1000);
            }
        };
    };
    /**
     * Forwards each outcome as a message, so the handling runs on handler's thread rather than the
     * caller's. Only the outcome code is passed on, not the exception or result text.
     */
    DownloadFileCallback callback = new DownloadFileCallback() {
        @Override
        public void downloadSuccess(Object obj) {
            handler.sendEmptyMessage(downloadSuccess);
        }

        @Override
        public void downloadError(Exception e, String result) {
            handler.sendEmptyMessage(downloadError);
        }
    };

    /**
     * productId names the saved file and appears in the ticker; productId and tranId are echoed in
     * the acknowledgement. The constructor only builds the notification; nothing is posted until
     * progress or an outcome is reported.
     */
    public DownloadFileManager(Activity context, String productId, String downloadUrl, String tranId) {
        mContext = context;
        dialogUtil = new DialogUtil(mContext);
        contentId = productId;
        url = downloadUrl;
        transactionId = tranId;
        // A directory. The file inside it is named contentId + ".meb" in startDownload, while the
        // success toast shows only this directory.
        filePath = Environment.getExternalStorageDirectory() + "/obletec_sdk_demo_books";

        mNotifyManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
        // This intent is fired when notification is clicked
        Intent intent = new Intent();
        pendingIntent = PendingIntent.getActivity(mContext, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);

        // Building the notification
        mBuilder = new NotificationCompat.Builder(mContext);
        // setOngoing keeps the notification from being swiped away during the download; the
        // delayed cancel in handler removes it.
        mBuilder.setContentTitle("图书下载").setContentIntent(pendingIntent).setWhen(System.currentTimeMillis())
                .setOngoing(true).setTicker("图书" + productId + "开始下载").setContentText("Download in progress")
                .setLargeIcon(ResourceUtils.drawableToBitmap(R.drawable.logo, mContext)).setSmallIcon(R.drawable.logo);
    }

    public void startDownload() {
        // Taken before the thread starts, so downloadTime covers thread startup and the whole
        // transfer.
        startTime = System.currentTimeMillis();
        new Thread(new Runnable() {
            public void run() {
                // 第一个参数：下载地址;第二个参数：保存地址;第三个参数：保存名称
                downloadFileUtils = new DownloadFileUtils(url, filePath, contentId + ".meb", 3, callback);
                downloadFileUtils.downloadFile();
            }
        }).start();
        // The first progress tick comes after 500 ms; updateProgressRunnable then reschedules
        // itself.
        handler.postDelayed(updateProgressRunnable, 500);
    }

    private Runnable updateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(updateProgress);
            // isStop is read after the message is sent, so one more progress message follows the
            // outcome before the loop stops.
            if (!isStop) {
                handler.postDelayed(updateProgressRunnable, 500);
            }
        }
    };
}
