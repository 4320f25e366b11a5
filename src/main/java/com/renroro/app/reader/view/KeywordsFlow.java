/*
 * Lays out up to MAX keywords as TextViews, one per horizontal band of equal height, each with a
 * random size, color and horizontal offset. Keywords are added with feedKeyword and cleared with
 * rubKeywords. go2Show rebuilds all children on each call. go2Show needs a measured size: if it is
 * called before layout, the request is stored and onSizeChanged replays it once.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

/**
 * 搜索页的关键词云: 关键词随机分布在各行, go2Show(1) 时从中心放大淡入
 */
public class KeywordsFlow extends FrameLayout {

	/**
	 * Extra feedKeyword calls beyond this cap are dropped, not queued.
	 */
	public static int MAX = 10;
	private static final int[] COLORS = { 0xFFB32636, 0xFF3399CC, 0xFF66BB88, 0xFFFF8800, 0xFF7C4B13, 0xFF009BE1 };

	private final ArrayList<String> mKeywords = new ArrayList<String>();
	private final Random mRandom = new Random();
	private long mDuration = 1000;
	private View.OnClickListener mItemClickListener;
	/**
	 * -1 means no deferred go2Show request; otherwise it holds the animType to replay.
	 */
	private int mPendingAnimType = -1;

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void feedKeyword(String keyword) {
		if (mKeywords.size() < MAX)
			mKeywords.add(keyword);
	}

	public void rubKeywords() {
		mKeywords.clear();
	}

	public void setDuration(long duration) {
		mDuration = duration;
	}

	public void setOnItemClickListener(View.OnClickListener l) {
		mItemClickListener = l;
	}

	/** 显示已放入的关键词; animType 为 1 时带进入动画 */
	public void go2Show(int animType) {
		// Before the first layout, width and height are 0 and rows can't be computed, so the
		// request waits for onSizeChanged.
		if (getWidth() == 0 || getHeight() == 0) {
			mPendingAnimType = animType;
			return;
		}
		removeAllViews();
		int count = mKeywords.size();
		if (count == 0)
			return;
		// Each keyword gets one row: a height of 500 with 5 keywords gives rowH 100.
		int w = getWidth(), rowH = getHeight() / count;
		for (int i = 0; i < count; i++) {
			TextView tv = new TextView(getContext());
			tv.setText(mKeywords.get(i));
			// Random text size from 14 to 22 sp.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + mRandom.nextInt(9));
			tv.setTextColor(COLORS[mRandom.nextInt(COLORS.length)]);
			tv.setShadowLayer(1, 1, 1, Color.LTGRAY);
			tv.setOnClickListener(mItemClickListener);
			// measure(0, 0) means UNSPECIFIED on both axes, which gives the text's natural size
			// used for placement below.
			tv.measure(0, 0);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// The random left offset keeps the text inside the width; max(1, ...) keeps the bound
			// positive when the text is as wide as the view or wider.
			lp.leftMargin = mRandom.nextInt(Math.max(1, w - tv.getMeasuredWidth()));
			// The text is centered vertically in its row, or put at the row top when taller than
			// the row.
			lp.topMargin = i * rowH + Math.max(0, (rowH - tv.getMeasuredHeight()) / 2);
			addView(tv, lp);
			if (animType == 1) {
				AnimationSet set = new AnimationSet(true);
				set.addAnimation(new AlphaAnimation(0f, 1f));
				// The pivot is the layout center expressed relative to this TextView, so every
				// word grows out of the middle of the cloud.
				set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, w / 2f - lp.leftMargin,
						getHeight() / 2f - lp.topMargin));
				set.setDuration(mDuration);
				tv.startAnimation(set);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The request is cleared before posting, so the replay runs only once, and post moves the
		// rebuild out of the current layout pass.
		if (mPendingAnimType >= 0 && w > 0 && h > 0) {
			final int type = mPendingAnimType;
			mPendingAnimType = -1;
			post(new Runnable() {
				@Override
				public void run() {
					go2Show(type);
				}
			});
		}
	}
}
