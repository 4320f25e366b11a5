/*
 * Hosts RankViewPagerFragment full screen in a swipe-back activity and passes this activity's
 * intent extras to it as the fragment's arguments. The back key and exitActivity both close the
 * screen with the swipe-out animation, and goSearPageActivity opens the book search screen.
 */
package com.renroro.app.reader.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Window;

import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.fragment.RankViewPagerFragment;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackFragmentActivity;

public class RankViewPagerActivity extends SwipeBackFragmentActivity {


    public PocketreadingApplication application;

    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar has to be removed before any content view is set, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        mSwipeBackLayout = getSwipeBackLayout();
        // A fully transparent scrim means no shadow is drawn behind the page while it is swiped,
        // and only a swipe from the left edge closes it.
        mSwipeBackLayout.setScrimColor(0x00000000);
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        application = (PocketreadingApplication) this.getApplication();

        Fragment fragment = new RankViewPagerFragment();
        // The fragment receives the same extras bundle that started this activity, or null if the
        // intent had none.
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.flDetail, fragment).commit();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and the screen slides out through scrollToFinishActivity instead
        // of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void exitActivity() {
        scrollToFinishActivity();
    }


    public void goSearPageActivity() {
        startActivity(SearchBookActivity.newIntent(this));
    }

}
