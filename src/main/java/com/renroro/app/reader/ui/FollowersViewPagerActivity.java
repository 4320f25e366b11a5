/*
 * Hosts FollowersViewPagerFragment in flDetail, passing this activity's intent extras unchanged as
 * the fragment's arguments. It allows swipe-back from the left edge over a transparent scrim. The
 * back key and exitActivity both finish with the slide_in_left1/slide_out_right1 transition.
 */
package com.renroro.app.reader.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.fragment.FollowersViewPagerFragment;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackFragmentActivity;

public class FollowersViewPagerActivity extends SwipeBackFragmentActivity {

	/* 滑动返回 */
	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		application = (PocketreadingApplication) getApplication();

		mSwipeBackLayout = getSwipeBackLayout();
		mSwipeBackLayout.setScrimColor(android.graphics.Color.TRANSPARENT);
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		Fragment fragment = new FollowersViewPagerFragment();
		// The fragment receives the same Bundle this activity was started with, so it reads the
		// caller's extras directly.
		fragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.flDetail, fragment).commit();

	}
	
	public PocketreadingApplication application;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so that closing always goes through exitActivity and its
		// animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 左右页面滑动用到的动画
	 */
	public void exitActivity() {
		finish();
		// Called right after finish, so this pair of animations is applied to the closing
		// transition.
		this.overridePendingTransition(R.anim.slide_in_left1,
				R.anim.slide_out_right1);
	}

}
