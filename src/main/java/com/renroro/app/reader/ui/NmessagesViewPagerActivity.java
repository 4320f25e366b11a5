/*
 * Hosts NmessagesViewPagerFragment in R.id.flDetail and hands it the launching intent's extras as
 * its arguments. Swipe-back is enabled from the left edge with a transparent scrim. The back key
 * and exitActivity both finish the screen with the same slide-out animation.
 */
package com.renroro.app.reader.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.fragment.NmessagesViewPagerFragment;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackFragmentActivity;

public class NmessagesViewPagerActivity extends SwipeBackFragmentActivity{
	private SwipeBackLayout mSwipeBackLayout;

	public PocketreadingApplication  application;
	
	/** 第一次创建activity */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		application =(PocketreadingApplication) this.getApplication();
		mSwipeBackLayout = getSwipeBackLayout();
		mSwipeBackLayout.setScrimColor(Color.TRANSPARENT);
		mSwipeBackLayout.setEdgeTrackingEnabled(
				SwipeBackLayout.EDGE_LEFT);
		Fragment mContent = new NmessagesViewPagerFragment();
		// Extras are forwarded as they are; if the intent has none, getExtras returns null and the
		// fragment gets null arguments.
		mContent.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.flDetail, mContent).commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		// The back key is consumed by returning true, so the default back handling never runs and
		// only exitActivity's animated finish applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	public void exitActivity(){
		finish();
		// overridePendingTransition takes effect only when called right after finish, which sets
		// the exit animation.
		overridePendingTransition(R.anim.slide_in_left1, R.anim.slide_out_right1);	
	}
	
	
}
