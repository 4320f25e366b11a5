/*
 * Two AlertDialog helpers titled 提示 that report the user's confirmation through
 * DialogsInterface.dialogExit. exitDialog offers confirm and cancel, and cancel only closes the
 * dialog. exitHintDialog cannot be cancelled, so only its confirm button closes it.
 */
package com.renroro.app.reader.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.renroro.app.reader.inface.impls.DialogsInterface;

public class ViewUtil {

	/** 确认框：点"确定"回调dialogExit */
	public static void exitDialog(Context context, final DialogsInterface dialogsInterface, String msg) {
		// The confirm handler calls dialogsInterface without a null check, so it must be non-null
		// here.
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						dialogsInterface.dialogExit();
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 提示框：只有"确定"，dialogsInterface可为null */
	public static void exitHintDialog(Context context, final DialogsInterface dialogsInterface, String msg) {
		// setCancelable(false) blocks the back key and outside touches, so the user must press 确定.
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (dialogsInterface != null) {
							dialogsInterface.dialogExit();
						}
					}
				}).show();
	}
}
