/*
 * Process-wide singleton holding one bottom-docked multi-chapter order dialog. init builds a new
 * dialog for the given activity and replaces any earlier reference. show and dismiss act only on
 * the stored dialog and do nothing before init or after close. close drops the reference, so the
 * dialog and the activity it holds can be collected.
 */
package com.renroro.app.reader.v2.util;

import android.app.Activity;
import android.view.Gravity;

import com.renroro.app.book.R;
import com.renroro.app.reader.v2.dialog.OnBackPressListener;
import com.renroro.app.reader.v2.dialog.OnCancelListener;
import com.renroro.app.reader.v2.dialog.OnDismissListener;
import com.renroro.app.reader.v2.dialog.ReadPageMultipleOrderDialog;

/**
 * 阅读页多章订购对话框的持有者
 */
public class DialogUtil {
    private static final DialogUtil instance = new DialogUtil();
    /**
     * Null until init and again after close.
     */
    private ReadPageMultipleOrderDialog multipleOrderDialog;

    public static DialogUtil getInstance() {
        return instance;
    }

    public ReadPageMultipleOrderDialog init(Activity activity, OnBackPressListener onBackPressListener,
            OnCancelListener onCancelListener, OnDismissListener onDismissListener) {
        // Each call builds a new dialog from the dialog_order_multiple_chap layout, and the three
        // listeners go straight to the builder.
        multipleOrderDialog = new ReadPageMultipleOrderDialog.Builder(activity)
                .setContentView(R.layout.dialog_order_multiple_chap)
                .setGravity(Gravity.BOTTOM)
                .setOnBackPressListener(onBackPressListener)
                .setOnCancelListener(onCancelListener)
                .setOnDismissListener(onDismissListener)
                .create();
        return multipleOrderDialog;
    }

    public void showMultipleOrderDialog() {
        if (multipleOrderDialog != null) {
            multipleOrderDialog.show();
        }
    }

    public void dismissMultipleOrderDialog() {
        // The isShowing check means dismiss runs only when the dialog is actually on screen.
        if (multipleOrderDialog != null && multipleOrderDialog.isShowing()) {
            multipleOrderDialog.dismiss();
        }
    }

    /** 阅读页销毁时释放 */
    public void close() {
        multipleOrderDialog = null;
    }
}
