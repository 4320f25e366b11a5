/*
 * Loading indicator that is not a dialog: show() starts LoadingActivity with itself and its
 * message as extras, and dismiss() sends a finish broadcast and clears the flag. Only the message
 * goes through the Parcel, so a copy rebuilt on the activity side has no context, listener or
 * showing state.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.renroro.app.book.R;
import com.renroro.app.reader.inface.impls.OnLoadingInterface;
import com.renroro.app.reader.ui.LoadingActivity;

/**
 * 加载中提示，通过LoadingActivity显示
 */
public class LoadingDialog implements Parcelable {
	public String message = "";
	public Context mContext;
	public OnLoadingInterface mOnLoadingInterface;
	/**
	 * Tracks this instance's own show and dismiss calls, not the activity's real state.
	 */
	public boolean isShowing;

	public LoadingDialog(Context context) {
		super();
		message = context.getResources().getString(R.string.msg_load_ing);
		mContext = context;
	}

	public LoadingDialog(Context context, String message) {
		super();
		this.mContext = context;
		this.message = message;
	}

	public LoadingDialog(Context context, int theme, String message) {
		super();
		this.mContext = context;
		this.message = message;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(message);
	}

	// 将Parcel对象反序列化为LoadingDialog
	public static final Parcelable.Creator<LoadingDialog> CREATOR = new Creator<LoadingDialog>() {

		@Override
		public LoadingDialog createFromParcel(Parcel source) {
			return new LoadingDialog(source);
		}

		@Override
		public LoadingDialog[] newArray(int size) {
			return new LoadingDialog[size];
		}
	};

	// 构造函数，这里的初始化顺序应该和writeToParcel中一致
	private LoadingDialog(Parcel parcel) {
		message = parcel.readString();
	}

	public void setmOnLoadingInterface(OnLoadingInterface mOnLoadingInterface) {
		this.mOnLoadingInterface = mOnLoadingInterface;
	}

	public void show() {
		Intent mIntent = new Intent(mContext, LoadingActivity.class);
		mIntent.putExtra("LoadingDialog", this);
		mIntent.putExtra("message", message);
		mContext.startActivity(mIntent);
		isShowing = true;
	}

	public boolean isShowing() {
		return isShowing;
	}

	public void dismiss() {
		Intent intentLoad = new Intent();
		intentLoad.setAction("com.kongzhong.reader.loading.finish");
		// The broadcast action is the only link to the activity; isShowing clears without waiting
		// for it.
		mContext.sendBroadcast(intentLoad);
		onDismiss();
	}

	public void onDismiss() {
		isShowing = false;
		if (mOnLoadingInterface != null) {
			mOnLoadingInterface.onDismiss();
		}
	}
}
