/*
 * The screenshot-based turns are no-ops here. Both bitmap setters only toggle the loading panel,
 * and the cover setter shows the cover view inside the first child.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.view.View;

import com.renroro.app.book.R;

/**
 * 无动画翻页（翻页模式4）：子视图已显示新页，只切换加载面板与封面，不截图。
 */
public class NothingViewGroup extends SimpleViewGroup {

	public NothingViewGroup(Context context) {
		super(context);
	}

	@Override
	public void right2left() {
	}

	@Override
	public void left2right() {
	}

	@Override
	public void setNextBitmap(boolean isLoading, String errorInfo) {
		setCurentBitmap(isLoading, errorInfo);
	}

	@Override
	public void setCurentBitmap(boolean isLoading, String errorInfo) {
		// A normal page clears the cover flag; errorInfo reaches the loading panel only while
		// loading.
		isShowCover = false;
		if (isLoading) {
			showLoadingDialog(errorInfo);
		} else {
			disLoadingDialog();
		}
	}

	@Override
	public void setCurBitmapBookCover() {
		isShowCover = true;
		// The online buttons are hidden before the cover is shown; child 0 must contain both
		// views.
		getChildAt(0).findViewById(R.id.rlOnlineButton).setVisibility(View.GONE);
		changellPageTextBackGround();
		getChildAt(0).findViewById(R.id.rlBookCover).setVisibility(View.VISIBLE);
	}
}
