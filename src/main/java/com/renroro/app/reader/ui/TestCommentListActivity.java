/*
 * Swipe-back host for a book's comment list: it sets up a transparent left-edge swipe, creates
 * TestCommentListFragment from the bookId extra and places it in the detail container. The back
 * key is routed through the swipe animation instead of an immediate finish.
 */
package com.renroro.app.reader.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Window;

import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.fragment.TestCommentListFragment;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackFragmentActivity;

/**
 * 一本书的评论列表（extra "bookId"），内容由TestCommentListFragment提供。
 */
public class TestCommentListActivity extends SwipeBackFragmentActivity {

    public PocketreadingApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before the content is set, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
        // A transparent scrim keeps the screen beneath from being darkened during the swipe.
        mSwipeBackLayout.setScrimColor(Color.TRANSPARENT);
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        application = (PocketreadingApplication) getApplication();
        Fragment fragment = TestCommentListFragment.newInstance(getIntent().getStringExtra("bookId"));
        // replace rather than add, so only one fragment sits in flDetail even if this runs again.
        getSupportFragmentManager().beginTransaction().replace(R.id.flDetail, fragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and closes the page with the swipe animation; other keys keep
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exitActivity() {
        scrollToFinishActivity();
    }
}
