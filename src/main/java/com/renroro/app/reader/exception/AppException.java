/*
 * Acts as the process-wide handler for uncaught exceptions. When a crash arrives and AppManager
 * reports a current activity, it exits the app through AppManager. Otherwise it passes the crash
 * to whatever default handler was installed when the instance was built. It also holds helpers
 * that build a text crash report from the thread, the throwable, package info, device build fields
 * and data-partition sizes, and that append such a report to a log file on external storage.
 */
package com.renroro.app.reader.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppException extends Exception implements Thread.UncaughtExceptionHandler {

    /**
     * The default handler that was installed when this instance was created. It is kept so that
     * crashes this class does not handle still reach it.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private AppException() {
        this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static AppException getAppExceptionHandler() {
        return new AppException();
    }

    /**
     * Delegates only when handleException returns false and a previous handler existed. When an
     * activity was found, the crash ends with the exit started through AppManager, and the
     * previous handler never runs.
     */
    public void uncaughtException(Thread t, Throwable ex) {
        if (!handleException(t, ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, ex);
        }
    }

    /**
     * Returns true only for a non-null throwable while AppManager has a current activity, which is
     * passed to AppExit. No report is built or saved on this path.
     */
    private boolean handleException(Thread thread, Throwable ex) {
        boolean flag = false;
        if (ex != null) {
            // 获取当前activity
            Context context = AppManager.getAppManager().currentActivity();
            if (context != null) {
                AppManager.getAppManager().AppExit(AppManager.getAppManager().currentActivity());
                flag = true;
            }

        }
        return flag;
    }

    private void sendReport(Context context, String crashReport) {
        boolean isConnected = CommonUtil.getInstance().isConnectingToInternet(context);
        if (isConnected) {
        }

    }

    /**
     * Joins the fields with "</br>" separators. The timestamp carries a zone offset, and each
     * stack frame is appended again as its own line after the full trace. If the package lookup
     * throws NameNotFoundException, the three app lines are left out and the report continues with
     * the device fields.
     */
    private String getCrashReport(Thread thread, Context context, Throwable ex) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        String stacktrace = writer.toString();
        StringBuffer exceptionStr = new StringBuffer();
        exceptionStr.append("--------------------" + formatter.format(new Date()) + "---------------------" + "</br>");
        exceptionStr.append("thread_name: " + thread.getName() + "</br>");
        exceptionStr.append("exception_class: " + ex.getClass().getName() + "</br>");
        exceptionStr.append("exception_time: " + formatter.format(new Date()) + "</br>");
        exceptionStr.append("exception_stack_trace: " + stacktrace + "</br>");
        exceptionStr.append("exception_stack_message: " + ex.getMessage() + "</br>");
        exceptionStr.append("available_memory: " + getAvailableInternalMemorySize() + "</br>");
        exceptionStr.append("total_memory: " + getTotalInternalMemorySize() + "</br>");
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            exceptionStr.append("appVersionCode: " + pi.versionCode + "</br>");
            exceptionStr.append("appVersionName: " + pi.versionName + "</br>");
            exceptionStr.append("appPackageName: " + pi.packageName + "</br>");
        } catch (PackageManager.NameNotFoundException e) {
        }
        exceptionStr.append("devModel: " + Build.MODEL + "</br>");
        exceptionStr.append("devSdk: " + Build.VERSION.SDK + "</br>");
        exceptionStr.append("devReleaseVersion: " + Build.VERSION.RELEASE + "</br>");
        StackTraceElement[] stes = ex.getStackTrace();
        for (int i = 0; i < stes.length; i++) {
            exceptionStr.append("StackTraceElement: " + stes[i].toString() + "</br>");
        }
        String crashReport = exceptionStr.toString();
        return crashReport;
    }

    /**
     * Gives the free bytes on the data partition as available blocks times block size. For
     * example, 250,000 blocks of 4,096 bytes gives 1,024,000,000. The product is computed in long
     * because availableBlocks is long.
     */
    private long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Uses the same block arithmetic as the available-size helper, but with the partition's total
     * block count.
     */
    private long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * The file name comes from the current local time, and FileWriter is opened in append mode.
     * Reports saved within the same second therefore land in one file, each preceded by a dashed
     * time line. When external storage is not mounted, the method returns without writing.
     * Exceptions are printed and not rethrown.
     */
    public void saveErrorLog(String crashReport) {
        String errorlog = "errorlog_" + new Date().toLocaleString() + ".log";
        String savePath = "";
        String logFilePath = "";
        FileWriter fw = null;
        PrintWriter pw = null;
        try {

            // 判断是否挂载了SD卡
            String storageState = Environment.getExternalStorageState();
            if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                // The log directory is created on first use, so the later createNewFile has a
                // parent to write into.
                savePath = StorageUtils.LOG_ROOT;
                File file = new File(savePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                logFilePath = savePath + errorlog;
            }
            // 没有挂载SD卡，无法写文件
            if (logFilePath == "") {
                return;
            }
            File logFile = new File(logFilePath);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            fw = new FileWriter(logFile, true);
            pw = new PrintWriter(fw);
            pw.println("--------------------" + (new Date().toLocaleString()) + "---------------------");
            pw.write(crashReport);
            // The writers are closed on success here and again in finally for the exception path.
            // An IOException from the second close is ignored.
            pw.close();
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {

                }
            }
        }
    }
}
