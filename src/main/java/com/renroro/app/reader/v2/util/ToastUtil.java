/*
 * Singleton whose makeToast can be called from any thread, because the toast is posted to a
 * Handler on the main looper.
 */
package com.renroro.app.reader.v2.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.renroro.app.reader.PocketreadingApplication;

/**
 * 用Application的Context在主线程显示Toast
 */
public class ToastUtil {
    private static final ToastUtil instance = new ToastUtil();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ToastUtil getInstance() {
        return instance;
    }

    public void makeToast(final String msg) {
        // The toast is posted even when already on the main thread, so it appears after the
        // current message finishes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PocketreadingApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
