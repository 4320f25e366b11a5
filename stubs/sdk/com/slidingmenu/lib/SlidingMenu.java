// Stand-in for the SlidingMenu library's SlidingMenu: a left menu lying behind the content. Opening
// shifts the content right so the menu shows, leaving behindOffset of the content in view; it opens
// and closes by toggle()/showMenu()/showContent() or by a horizontal drag, and tells the listeners.
package com.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final int mTouchSlop;
	private final int mMarginSize;
	private int mBehindOffset;
	private float mFadeDegree;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private boolean mSlidingEnabled = true;
	private boolean mShowing;
	private boolean mTracking;
	private boolean mDragging;
	private float mDownX;
	private float mDownY;
	private OnOpenListener mOpenListener;
	private OnClosedListener mClosedListener;

	public SlidingMenu(Context context, AttributeSet attrs) {
		// attrs reach only FrameLayout here; the library also reads its own SlidingMenu attributes
		// from them.
		super(context, attrs);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBehind.setVisibility(INVISIBLE);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginSize = (int) (48 * getResources().getDisplayMetrics().density);
	}

	public void setMenu(int layoutResId) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, false));
	}

	public void setMenu(View menu) {
		mBehind.removeAllViews();
		mBehind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(int layoutResId) {
		setContent(LayoutInflater.from(getContext()).inflate(layoutResId, mAbove, false));
	}

	public void setContent(View content) {
		mAbove.removeAllViews();
		mAbove.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setBehindOffset(int px) {
		mBehindOffset = px;
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public void setOnOpenListener(OnOpenListener l) {
		mOpenListener = l;
	}

	public void setOnClosedListener(OnClosedListener l) {
		mClosedListener = l;
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void toggle() {
		if (mShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		boolean changed = !mShowing;
		mShowing = true;
		if (changed && mOpenListener != null) mOpenListener.onOpen();
		// Jumps at once here, as showContent() does to 0; the library scrolls smoothly.
		setOffset(menuWidth());
	}

	public void showContent() {
		boolean changed = mShowing;
		mShowing = false;
		setOffset(0);
		if (changed && mClosedListener != null) mClosedListener.onClosed();
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void setOffset(float x) {
		mAbove.setTranslationX(x);
		mBehind.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
		// Fading lowers the menu's alpha here (fade 0.35, half open: 1 - 0.35 * 0.5 = 0.825); the
		// library draws a dark layer over the menu instead.
		mBehind.setAlpha(menuWidth() == 0 ? 1 : 1 - mFadeDegree * (1 - x / menuWidth()));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mBehind.getLayoutParams().width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!mDragging) {
			setOffset(mShowing ? menuWidth() : 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		// while open, the shifted content only closes the menu
		return mDragging || (mShowing && mTracking);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mTracking) {
			return false;
		}
		track(ev);
		float x = Math.min(menuWidth(), Math.max(0, (mShowing ? menuWidth() : 0) + ev.getX() - mDownX));
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (mDragging) {
				setOffset(x);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only the release position counts here; the library also weighs fling speed, so a
			// short quick flick opens it there.
			boolean open = mDragging ? x > menuWidth() / 2f : false;
			mTracking = mDragging = false;
			if (open) {
				showMenu();
			} else {
				showContent();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mTracking = mDragging = false;
			setOffset(mShowing ? menuWidth() : 0);
			break;
		}
		return true;
	}

	private void track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			if (!mSlidingEnabled) {
				mTracking = false;
			} else if (mShowing) {
				mTracking = mDownX >= mAbove.getTranslationX();
			} else {
				mTracking = mTouchModeAbove == TOUCHMODE_FULLSCREEN
						|| (mTouchModeAbove == TOUCHMODE_MARGIN && mDownX < mMarginSize);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (mTracking && !mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
					&& (mShowing ? dx < 0 : dx > 0)) {
				mDragging = true;
			}
			break;
		}
	}
}
