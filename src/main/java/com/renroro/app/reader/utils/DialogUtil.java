/*
 * Wraps one Activity with helpers for a reusable progress dialog, short toasts and several confirm
 * dialogs. Every alert dialog comes from one shared AlertDialog.Builder. Each show method stores
 * the dialog it builds in alertDialog, so getAlertDialog and setCancelListener act on the most
 * recently built dialog. Dialogs and toasts must be shown from the Activity's UI thread.
 */
package com.renroro.app.reader.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.R;

public class DialogUtil {
    private Activity context;
    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;

    /**
     * Shared by every show method. Titles, messages and buttons set by one call stay on the
     * builder, so a later create() carries whatever earlier calls left unless it overwrites them.
     */
    private AlertDialog.Builder builder;

    public DialogUtil(Activity context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
    }

    /**
     * Null until a show method has run; after that it holds the dialog from the most recent one.
     */
    public AlertDialog getAlertDialog() {
        return alertDialog;
    }

    /**
     * Only reaches the dialog already built, so call it after a show method; before that it does
     * nothing.
     */
    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        if (alertDialog != null) {
            alertDialog.setOnCancelListener(cancelListener);
        }
    }

    /**
     * Reuses one ProgressDialog. If it is already showing, msg is ignored and the old message
     * stays. Touches outside don't dismiss it, but the back key can still cancel it.
     */
    public void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    public void cancelProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            // Dropping the reference makes the next showProgressDialog build a fresh dialog.
            progressDialog = null;
        }
    }

    public void displayToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void showSubscribeAlertDialog(final String msg, final DialogInterface.OnClickListener okButtonListener,
            DialogInterface.OnClickListener cancelButtonListener) {
        builder.setTitle("确认订购");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", okButtonListener);
        builder.setNegativeButton("取消", cancelButtonListener);

        alertDialog = builder.create();
        // Any exception from show() is caught and ignored, and alertDialog still holds the dialog.
        try {
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Takes View listeners, which receive the clicked view rather than the dialog, so closing
     * alertDialog is up to them.
     */
    public void showSubscribeXDialog(String chapterName, android.view.View.OnClickListener okButtonListener,
            android.view.View.OnClickListener cancelButtonListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_cmcc_order_chap, null);
        TextView tvBuy = (TextView) view.findViewById(R.id.tvBuy);
        tvBuy.setOnClickListener(okButtonListener);
        ImageButton ivClose = (ImageButton) view.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(cancelButtonListener);
        TextView tvFirstTitle = (TextView) view.findViewById(R.id.tvFirstTitle);
        // With a null or empty name, the layout's own title text stays.
        if (!TextUtils.isEmpty(chapterName)) {
            tvFirstTitle.setText(chapterName);
        }

        try {
            alertDialog = builder.create();
            alertDialog.show();
            // Set after show() because the dialog installs the builder's layout when first shown,
            // which would replace a view set earlier. This view then covers any title, message or
            // buttons left on the shared builder.
            alertDialog.getWindow().setContentView(view);
        } catch (Exception e) {
        }
    }

    /**
     * The caller's view becomes the dialog body, so it must not already be attached to a parent.
     */
    public void showModifyAccountDialog(View view, DialogInterface.OnClickListener okButtonListener,
            DialogInterface.OnClickListener cancelButtonListener) {
        builder.setTitle("修改账号");
        builder.setView(view);
        builder.setNegativeButton("取消", cancelButtonListener);
        builder.setPositiveButton("确定", okButtonListener);
        alertDialog = builder.create();
        // Unlike the subscribe dialogs, an exception from show() here reaches the caller.
        alertDialog.show();
    }

    public void showBackWebProcessDialog(final String msg, final DialogInterface.OnClickListener okButtonListener,
            DialogInterface.OnClickListener cancelButtonListener) {
        builder.setTitle("返回");
        builder.setMessage(msg);
        builder.setPositiveButton("返回上一页", okButtonListener);
        builder.setNegativeButton("退出购买", cancelButtonListener);
        alertDialog = builder.create();
        alertDialog.show();
    }
}
