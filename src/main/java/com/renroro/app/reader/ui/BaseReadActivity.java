/*
 * Base activity that keeps a server login session in step with whether the app is in the
 * foreground. onStop checks the foreground state and, when the app has left it, logs the user out
 * on a new thread and clears the process-wide PocketreadingApplication.isActive flag. onResume
 * logs in again on a new thread whenever that flag is false and then sets it. Because the flag is
 * shared, only the first resume after going to the background triggers the login. Requests added
 * through executeRequest are tagged with the activity, the same object passed to
 * RequestManager.cancelAll in every onStop.
 */
package com.renroro.app.reader.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;

import com.android.volley.Request;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.utils.StorageUtils;

import java.util.List;

public class BaseReadActivity extends BaseTalkingDataActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {

    }

    protected void executeRequest(Request request) {
        RequestManager.addRequest(request, this);
    }


    private void userLoginResume() {
        RequestHttpClient.getInstance().loginAgain(null, this, getUserId_2());
    }

    /**
     * Reads the stored id twice and returns "" instead of null when none is saved.
     */
    private String getUserId_2() {
        return StorageUtils.getUserLoginInfo(this, "user_id") == null ? "" : StorageUtils.getUserLoginInfo(
                this, "user_id");
    }


    @Override
    protected void onStop() {
        super.onStop();
        // When moving between the app's own activities, the next one is already in the foreground,
        // so no logout happens.
        if (!isAppOnForeground()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RequestHttpClient.getInstance().userLogout(null, BaseReadActivity.this, getUserId_2());
                }
            }).start();
            PocketreadingApplication.isActive = false;
        }
        // Runs on every stop, whether or not the app left the foreground.
        RequestManager.cancelAll(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is false only after an onStop saw the app in the background, or before it was
        // ever set.
        if (!PocketreadingApplication.isActive) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    userLoginResume();
                }
            }).start();
            PocketreadingApplication.isActive = true;
        }
    }

    /**
     * 判断当前应用程序处于前台还是后台
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list is treated as background, which leads onStop to log out.
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
