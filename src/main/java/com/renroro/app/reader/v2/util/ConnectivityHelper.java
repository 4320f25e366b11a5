/*
 * Keeps the global PocketreadingApplication.isConnected flag current. registerDefault sets the
 * flag once from the active network, then registers a receiver that sets it again on every
 * connectivity broadcast. Each call registers one more receiver.
 */
package com.renroro.app.reader.v2.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renroro.app.reader.PocketreadingApplication;

/**
 * 监听网络变化，更新 PocketreadingApplication.isConnected
 */
public class ConnectivityHelper {

    public static void registerDefault(Context context) {
        // The application context lets the receiver outlive any single activity; the given context
        // is used when no application context is available.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The flag is set right away, so it is valid before any broadcast arrives.
        PocketreadingApplication.isConnected = isConnected(appContext);
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                PocketreadingApplication.isConnected = isConnected(appContext);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as disconnected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
