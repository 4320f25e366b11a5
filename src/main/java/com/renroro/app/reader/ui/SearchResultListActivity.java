/*
 * Hosts a SearchResultListFragment in the flDetail container of a swipe-back screen, passing the
 * launching intent's extras to it unchanged as fragment arguments; a left-edge swipe or the back
 * key both just finish the activity.
 */
package com.renroro.app.reader.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.fragment.SearchResultListFragment;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackFragmentActivity;

public class SearchResultListActivity extends SwipeBackFragmentActivity {
	private SwipeBackLayout mSwipeBackLayout;
	public PocketreadingApplication application;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		application = (PocketreadingApplication) this.getApplication();
		mSwipeBackLayout = getSwipeBackLayout();
		// A transparent scrim keeps the screen underneath from being dimmed while the user swipes
		// back.
		mSwipeBackLayout.setScrimColor(Color.TRANSPARENT);
		mSwipeBackLayout.setEdgeTrackingEnabled(mSwipeBackLayout.EDGE_LEFT);
		Fragment fragment = new SearchResultListFragment();
		fragment.setArguments(getIntent().getExtras());
		
		// The fragment is always replaced, never looked up, so each create builds a new fragment
		// from the current intent extras.
		getSupportFragmentManager().beginTransaction().replace(R.id.flDetail, fragment).commit();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// state is intentionally not saved
	}
	
	/**
	 * Back is consumed here so it always goes through exitActivity; other keys keep the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void exitActivity() {		
		finish();
	}
}
