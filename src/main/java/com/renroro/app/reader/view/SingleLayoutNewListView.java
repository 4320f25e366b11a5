/*
 * Extends SwipeMenuListView with a pull-down header run by a four-state machine (DONE, PULL,
 * RELEASE, REFRESHING) and a load-more footer that can be clicked or loaded automatically. The
 * constructor installs its own scroll listener, and setOnScrollListener is redirected to a client
 * listener that this one forwards to. onTouchEvent moves the header by half the drag distance and
 * starts a refresh on release. The owner must end each cycle with onRefreshComplete or
 * onLoadMoreComplete. Load-more is refused while a head refresh runs, and pulls are not tracked
 * during REFRESHING.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.view.swipeMenu.SwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新 + 加载更多的列表 (也支持侧滑菜单).
 * 设置 OnRefreshListener 后才加下拉头, setCanLoadMore(true) 后才加底部"加载更多"
 */
public class SingleLayoutNewListView extends SwipeMenuListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/**
	 * DONE hides the header; PULL and RELEASE follow the drag, with RELEASE meaning the header is
	 * fully shown; REFRESHING keeps it shown.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;
	private OnScrollListener mClientScrollListener;
	/**
	 * Refresh is allowed by default; load-more stays off until setCanLoadMore(true).
	 */
	private boolean mCanRefresh = true, mCanLoadMore, mAutoLoadMore, mMoveToFirstItemAfterRefresh;
	private boolean mLoadingMore, mAutoRefreshed;
	private View mHeadView, mArrow, mHeadProgress, mFootView, mFootProgress;
	private TextView mTips, mLastUpdated, mFootText;
	private int mHeadHeight, mState = DONE;
	/**
	 * -1 means no pull anchor; an anchor is recorded only when a touch happens at the top of the
	 * list.
	 */
	private float mStartY = -1;

	public SingleLayoutNewListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// super is called directly because the override below only stores the client listener.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Auto load fires when scrolling stops with the last row visible; getCount
				// includes the header and footer, so the footer must be in view.
				if (scrollState == SCROLL_STATE_IDLE && mAutoLoadMore
						&& getLastVisiblePosition() >= getCount() - 1)
					startLoadMore();
				if (mClientScrollListener != null)
					mClientScrollListener.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (mClientScrollListener != null)
					mClientScrollListener.onScroll(view, first, visible, total);
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mClientScrollListener = l;
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mRefreshListener = l;
		// The header is added only once; later calls just replace the listener.
		if (mHeadView != null)
			return;
		mHeadView = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_head, this, false);
		mArrow = mHeadView.findViewById(R.id.head_arrowImageView);
		mHeadProgress = mHeadView.findViewById(R.id.head_progressBar);
		mTips = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdated = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		// The header is measured here, before any layout, to get the height used as its hidden
		// offset.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		// setHeadState needs the header views found above; DONE starts the header hidden by a
		// negative padding.
		setHeadState(DONE);
		addHeaderView(mHeadView);
	}

	public void setOnLoadListener(OnLoadMoreListener l) {
		mLoadMoreListener = l;
	}

	public void setCanRefresh(boolean b) {
		mCanRefresh = b;
	}

	public void setCanLoadMore(boolean b) {
		mCanLoadMore = b;
		// The footer is created once; a click on it asks for the next page through the same
		// guarded path as auto load.
		if (b && mFootView == null) {
			mFootView = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_load_more, this, false);
			mFootProgress = mFootView.findViewById(R.id.progressBar);
			mFootText = (TextView) mFootView.findViewById(R.id.load_more);
			mFootView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
			addFooterView(mFootView);
			// Puts the new footer into its idle click-to-load state.
			onLoadMoreComplete();
		} else if (!b && mFootView != null) {
			// Turning load-more off removes the footer, and turning it back on inflates a new one.
			removeFooterView(mFootView);
			mFootView = null;
		}
	}

	public void setAutoLoadMore(boolean b) {
		mAutoLoadMore = b;
	}

	public void setMoveToFirstItemAfterRefresh(boolean b) {
		mMoveToFirstItemAfterRefresh = b;
	}

	/** 界面就绪后自动刷新一次 (每个列表只一次) */
	public void setDoRefreshOnUIChanged(boolean b) {
		// Works only after setOnRefreshListener; mAutoRefreshed limits this to one automatic
		// refresh per list, even across later calls.
		if (b && !mAutoRefreshed && mCanRefresh && mRefreshListener != null) {
			mAutoRefreshed = true;
			post(new Runnable() {
				@Override
				public void run() {
					// The state is checked again when the post runs, because a manual pull may
					// have started a refresh in the meantime.
					if (mState != REFRESHING)
						refreshing();
				}
			});
		}
	}

	public void onRefreshComplete() {
		setHeadState(DONE);
		// This uses the header views, so it works only after setOnRefreshListener; the label shows
		// the finish time to the minute.
		mLastUpdated.setText(getContext().getString(R.string.p2refresh_refresh_lasttime)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
		if (mMoveToFirstItemAfterRefresh)
			setSelection(0);
	}

	public void onLoadMoreComplete() {
		mLoadingMore = false;
		if (mFootView != null) {
			mFootProgress.setVisibility(GONE);
			mFootText.setText(R.string.p2refresh_end_click_load_more);
		}
	}

	private void startLoadMore() {
		// Ignored while disabled, already loading, with no listener, or during a head refresh, so
		// only one load runs at a time; mLoadingMore stays true until onLoadMoreComplete.
		if (!mCanLoadMore || mLoadingMore || mLoadMoreListener == null || mState == REFRESHING)
			return;
		mLoadingMore = true;
		mFootProgress.setVisibility(VISIBLE);
		mFootText.setText(R.string.p2refresh_doing_end_refresh);
		mLoadMoreListener.onLoadMore();
	}

	private void refreshing() {
		setHeadState(REFRESHING);
		mRefreshListener.onRefresh();
	}

	private void setHeadState(int state) {
		mState = state;
		mArrow.setVisibility(state == REFRESHING ? GONE : VISIBLE);
		mArrow.setRotation(state == RELEASE ? 180 : 0);
		mHeadProgress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
		mTips.setText(state == RELEASE ? R.string.p2refresh_release_refresh
				: state == REFRESHING ? R.string.p2refresh_doing_head_refresh : R.string.p2refresh_pull_to_refresh);
		// PULL and RELEASE leave the padding to onTouchEvent, which sets it from the drag
		// distance.
		if (state == DONE)
			mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		else if (state == REFRESHING)
			mHeadView.setPadding(0, 0, 0, 0);
	}

	private boolean isAtTop() {
		// At the top means position 0 (the header, when present) is the first row and its top is
		// not scrolled above the list padding.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a header, with refresh turned off, or during a refresh, touches go straight to
		// the list.
		if (mHeadView != null && mCanRefresh && mState != REFRESHING) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// The anchor is set only if the gesture starts at the top; otherwise the move
				// branch can pick it up once the list scrolls back to the top.
				mStartY = isAtTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mStartY < 0 && isAtTop())
					mStartY = ev.getY();
				if (mStartY >= 0) {
					// Uses half the drag: 200 px down with a 120 px header gives a pull of 100,
					// state PULL and padding -20; 240 px gives RELEASE at padding 0.
					int pull = (int) ((ev.getY() - mStartY) / 2);
					if (pull > 0) {
						// Called only on the first pull step out of DONE, before the header takes
						// over the gesture.
						if (mState == DONE)
							cancelListTouch(ev);
						setHeadState(pull >= mHeadHeight ? RELEASE : PULL);
						mHeadView.setPadding(0, pull - mHeadHeight, 0, 0);
						// The move is consumed so the list does not scroll while the header is
						// dragged.
						return true;
					}
					// Dragging back above the anchor hides the header again.
					if (mState != DONE)
						setHeadState(DONE);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mStartY = -1;
				// Releasing past the header height starts a refresh and a shorter pull only hides
				// the header; both consume the up event so no row is clicked.
				if (mState == RELEASE) {
					refreshing();
					return true;
				} else if (mState == PULL) {
					setHeadState(DONE);
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
