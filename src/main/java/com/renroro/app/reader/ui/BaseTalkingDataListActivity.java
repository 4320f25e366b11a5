/*
 * ListActivity base class that reports every resume and pause to the TalkingData agent after the
 * framework callback, so each list screen subclass is counted automatically.
 */
package com.renroro.app.reader.ui;

import android.app.ListActivity;

import com.tendcloud.tenddata.TCAgent;

/**
 * 向 TalkingData 统计页面访问的 ListActivity 基类
 */
public class BaseTalkingDataListActivity extends ListActivity {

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
