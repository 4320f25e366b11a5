/*
 * Forward turns store the touch-down x in right2left(x, y), so later moves are measured from that
 * point. Both animation starters share SimpleViewGroup's startAnimation. setNextBitmapBookCover
 * reuses the cover setup for the current page.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 仿真翻页（翻页模式1）：沿用SimpleViewGroup的截图与滑动动画，由触点位置带动页面移动，
 * 动画结束时同样回调switchFrameListener.onAnimationEnd。
 */
public class MyViewGroup extends SimpleViewGroup {
	private float startX;

	public MyViewGroup(Context context) {
		super(context);
	}

	public void right2left(float x, float y) {
		startX = x;
		right2left();
	}

	/** 向前翻页时页面随手指相对按下点移动；向后翻页时调用方已减去100像素 */
	@Override
	public void setTouchXY(float x, float y) {
		// Forward: a down at 600 and a move to 450 give a distance of -150. Backward: adds back
		// the 100 pixels the caller took off.
		updateDistanceX(mDirection == RIGHT2LEFT ? x - startX : x + 100);
	}

	public void startAnimationRight2Left(int delayMillis) {
		startAnimation(delayMillis);
	}

	public void startAnimationLeft2Right(int delayMillis) {
		startAnimation(delayMillis);
	}

	public void setNextBitmapBookCover() {
		setCurBitmapBookCover();
	}

	public void setNextBitmap(Bitmap bitmap) {
		// Stores an immutable RGB_565 copy, which has no alpha and uses half the memory of
		// ARGB_8888.
		mNextPageBitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
	}
}
