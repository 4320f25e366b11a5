/*
 * A self-reposting Runnable is the whole timer. Each run shows mLeft, decrements it, calls onTick
 * and schedules itself one second later. When mLeft reaches zero, the saved text returns and
 * onFinish is called.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 获取验证码按钮: countDown() 后每秒显示剩余秒数, 结束后恢复原文字
 */
public class CountDownButton extends Button {

	public interface OnCountDownListener {
		void onTick();

		void onFinish();
	}

	/**
	 * This is the text restored at the end; it is updated only through setTextContent, not plain
	 * setText.
	 */
	private String mTextContent = "";
	private int mCount;
	private int mLeft;
	private OnCountDownListener mListener;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// With count 3 the button shows 3秒, 2秒 and 1秒 one second apart, then the saved text a
			// second later; with count 0 the text is restored at once.
			if (mLeft > 0) {
				setText(mLeft + "秒");
				mLeft--;
				if (mListener != null)
					mListener.onTick();
				postDelayed(this, 1000);
			} else {
				setText(mTextContent);
				if (mListener != null)
					mListener.onFinish();
			}
		}
	};

	public CountDownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextContent(String text) {
		mTextContent = text;
		setText(text);
	}

	public void setCount(int count) {
		mCount = count;
	}

	public void setOnCountDownListener(OnCountDownListener l) {
		mListener = l;
	}

	public void countDown() {
		// Pending ticks are removed first, so calling countDown again restarts the timer instead
		// of running two at once.
		removeCallbacks(mTick);
		mLeft = mCount;
		mTick.run();
	}
}
