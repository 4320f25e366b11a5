/*
 * Vertical LinearLayout holding an inflated header followed by the subclass's content view; a
 * negative top padding equal to the header height hides the header. onInterceptTouchEvent takes
 * over a gesture once it moves down past the touch slop while isReadyForPull is true. onTouchEvent
 * then turns half the finger travel into padding and, on release, either starts a refresh through
 * the listener or snaps back. mRefreshing blocks new pulls until the owner calls
 * onRefreshComplete.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renroro.app.book.R;

/**
 * 下拉刷新容器: 头部 (pull_to_refresh_header) 藏在上方, 内容视图滚到顶后下拉露出,
 * 拉过头部高度松手即刷新
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final T mRefreshableView;
	private final View mHeader, mImage, mProgress;
	private final TextView mText;
	private final int mHeaderHeight, mTouchSlop;
	private OnRefreshListener mListener;
	private boolean mRefreshing, mPulling;
	private float mStartY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// A drag counts as a pull only beyond this distance, so taps and small jitters still reach
		// the content.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mImage = mHeader.findViewById(R.id.pull_to_refresh_image);
		mProgress = mHeader.findViewById(R.id.pull_to_refresh_progress);
		mText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
		addView(mHeader);
		// This is called from the base constructor, before the subclass's own fields are
		// initialized, so implementations must not rely on them.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The header is measured here because no layout has happened yet; its height stays fixed
		// afterwards.
		mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeader.getMeasuredHeight();
		// The header starts hidden, showing the pull label.
		onRefreshComplete();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容视图已在顶部, 可以开始下拉 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mListener = l;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		setHeader(-mHeaderHeight, R.string.pull_to_refresh_pull_label);
	}

	private void setHeader(int top, int textId) {
		// The padding is set on the whole container, so the header and content move together.
		setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
		mImage.setVisibility(mRefreshing ? GONE : VISIBLE);
		// The arrow flips 180 degrees only while the release label shows.
		mImage.setRotation(textId == R.string.pull_to_refresh_release_label ? 180 : 0);
		mProgress.setVisibility(mRefreshing ? VISIBLE : GONE);
		mText.setText(textId);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing)
			return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mStartY = ev.getY();
			mPulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - mStartY > mTouchSlop
				&& isReadyForPull()) {
			mPulling = true;
		}
		// Returns true only after a pull starts, so the rest of the gesture goes to onTouchEvent,
		// which measures from the mStartY recorded on the down event here.
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPulling || mRefreshing)
			return super.onTouchEvent(ev);
		// Uses half the finger travel: a 240 px drag gives a pull of 120, which with a 100 px
		// header shows the release label at padding 20.
		int pull = Math.max(0, (int) ((ev.getY() - mStartY) / 2));
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			setHeader(pull - mHeaderHeight, pull >= mHeaderHeight ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			// With no listener, even a full pull snaps back; otherwise the header stays fully
			// shown during the refresh.
			if (pull >= mHeaderHeight && mListener != null) {
				mRefreshing = true;
				setHeader(0, R.string.pull_to_refresh_refreshing_label);
				mListener.onRefresh();
			} else {
				onRefreshComplete();
			}
			break;
		}
		return true;
	}
}
