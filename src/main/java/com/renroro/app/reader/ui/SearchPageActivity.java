/*
 * Hosts SearchPageFragment full screen, without a title bar, and passes it this activity's intent
 * extras as arguments. Swiping from the left edge with a transparent scrim closes the screen, and
 * the back key does the same through scrollToFinishActivity. onSaveInstanceState does not call
 * super.
 */
package com.renroro.app.reader.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Window;

import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.fragment.SearchPageFragment;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackFragmentActivity;

public class SearchPageActivity extends SwipeBackFragmentActivity
{
	private SwipeBackLayout mSwipeBackLayout;
	public PocketreadingApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// 取消Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		
		mSwipeBackLayout = getSwipeBackLayout();
	    mSwipeBackLayout.setScrimColor(Color.TRANSPARENT);
	    mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		application = (PocketreadingApplication) getApplication();
		Fragment fragment = new SearchPageFragment();
		fragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().replace(R.id.flDetail, fragment).commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and closes the screen with the swipe-out animation instead
		// of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	}
	
	public void exitActivity()
	{
	    scrollToFinishActivity();
	}
}
