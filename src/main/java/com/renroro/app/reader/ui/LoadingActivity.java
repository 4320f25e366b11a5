/*
 * Shows a full-screen loading screen whose text comes from the "message" intent extra, and closes
 * itself when a broadcast with the finish action arrives. The receiver is registered in onResume
 * and unregistered in onStop, so the finish broadcast is only heard between those calls. A
 * LoadingDialog passed as a Parcelable extra gets its onDismiss called when the activity is
 * destroyed.
 */
package com.renroro.app.reader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.view.LoadingDialog;

public class LoadingActivity extends BaseTalkingDataActivity {
	private Context mContext;
	private TextView  tips_loading_msg;
	private String message;
	private LoadingDialog  mLoadingDialog;
	// 收到结束加载的广播时关闭加载界面
		private BroadcastReceiver messageBroadcast = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.kongzhong.reader.loading.finish".equals(intent.getAction())) {
					finish();
				}
			}
		};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext =this;
		// The window feature has to be requested before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_tips_loading);
		tips_loading_msg=(TextView) findViewById(R.id.tips_loading_msg);
		message=getIntent().getStringExtra("message");
		mLoadingDialog=getIntent().getParcelableExtra("LoadingDialog");
		tips_loading_msg.setText(message);
	}
	@Override
	protected void onResume() {
		// Registration happens on every resume so the finish broadcast is heard again after the
		// screen returns from being stopped.
		regitsterBroadCast();
		super.onResume();
	}
	@Override
	protected void onStop() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; that exception is swallowed here.
		try {
			unregisterReceiver(messageBroadcast);
		} catch (Exception e) {

		}
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 if(mLoadingDialog!=null){
			 mLoadingDialog.onDismiss();
		 }
	}
	// 注册广播接收者
		private void regitsterBroadCast() {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.kongzhong.reader.loading.finish");
			registerReceiver(messageBroadcast, filter);
		}
}
