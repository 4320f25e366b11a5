// Stand-in for the SwipeBackLayout library's SwipeBackLayout: a frame put around an activity's window
// content. A drag from the left edge slides the content right; let go past a third of the width and
// the activity finishes, otherwise the content slides back.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
	public static final int EDGE_LEFT = 1;

	private final Activity mActivity;
	private final int mEdgeSize;
	private final int mTouchSlop;
	private final Paint mScrimPaint = new Paint();
	private View mContent;
	private int mEdgeFlags = EDGE_LEFT;
	private int mScrimColor = 0x99000000;
	private boolean mTracking;
	private boolean mDragging;
	private float mDownX;

	public SwipeBackLayout(Activity activity) {
		super(activity);
		mActivity = activity;
		mEdgeSize = (int) (20 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
	}

	public void setScrimColor(int color) {
		mScrimColor = color;
		invalidate();
	}

	public void setEdgeTrackingEnabled(int edgeFlags) {
		mEdgeFlags = edgeFlags;
	}

	/** Moves the window's content into this layout; call once the content view is set. */
	public void attachToActivity() {
		ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
		mContent = decor.getChildAt(0);
		decor.removeView(mContent);
		addView(mContent);
		decor.addView(this);
	}

	public void scrollToFinishActivity() {
		if (mContent != null) {
			// No slide-out animation here: the content jumps off screen and the activity finishes
			// at once; the library scrolls it out first.
			mContent.setTranslationX(getWidth());
		}
		mActivity.finish();
		mActivity.overridePendingTransition(0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mTracking || mContent == null) {
			return false;
		}
		track(ev);
		float dx = Math.max(0, ev.getX() - mDownX);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (mDragging) {
				mContent.setTranslationX(dx);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only the distance counts here; the library also finishes on a fast fling and
			// animates the content out or back.
			if (mDragging && dx > getWidth() / 3f) {
				scrollToFinishActivity();
				break;
			}
			// fall through: back to the start
		case MotionEvent.ACTION_CANCEL:
			mContent.setTranslationX(0);
			mTracking = mDragging = false;
			invalidate();
			break;
		}
		return true;
	}

	private void track(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDragging = false;
			mTracking = (mEdgeFlags & EDGE_LEFT) != 0 && mDownX < mEdgeSize;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mTracking && ev.getX() - mDownX > mTouchSlop) {
			mDragging = true;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float x = mContent == null ? 0 : mContent.getTranslationX();
		if (x > 0 && getWidth() > 0) {
			// the scrim over what the slid content uncovers fades as the content leaves
			int alpha = (int) ((mScrimColor >>> 24) * (1 - x / getWidth()));
			mScrimPaint.setColor((alpha << 24) | (mScrimColor & 0xffffff));
			canvas.drawRect(0, 0, x, getHeight(), mScrimPaint);
		}
	}
}
