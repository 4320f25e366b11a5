/*
 * Activity base class that reports every resume and pause to the TalkingData agent after the
 * framework callback, so each subclass screen is counted with no code of its own.
 */
package com.renroro.app.reader.ui;

import android.app.Activity;

import com.tendcloud.tenddata.TCAgent;

/**
 * 向 TalkingData 统计页面访问的 Activity 基类
 */
public class BaseTalkingDataActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
