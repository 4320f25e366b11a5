/*
 * Hosts CatalogueListLocalFragment in the flDetail container and passes the launching intent's
 * extras on as the fragment's arguments. It allows a swipe from the left edge to close the screen,
 * with no dimming behind it. The back key is routed through exitActivity.
 */
package com.renroro.app.reader.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.fragment.CatalogueListLocalFragment;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackFragmentActivity;

public class CatalogueListActivity extends SwipeBackFragmentActivity {
	
	public PocketreadingApplication application;
	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		application = (PocketreadingApplication) getApplication();
		mSwipeBackLayout = getSwipeBackLayout();
		//全局透明
		mSwipeBackLayout.setScrimColor(0);
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

		Fragment fragment = new CatalogueListLocalFragment();
		// If the intent carries no extras, the fragment is given null arguments.
		fragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().replace(R.id.flDetail, fragment).commit();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			// Returning true consumes the back key, so the default back handling never runs;
			// exitActivity decides what closing means.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void exitActivity() {
		finish();
	}
}
