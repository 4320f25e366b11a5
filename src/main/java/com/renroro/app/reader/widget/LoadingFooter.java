package com.renroro.app.reader.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renroro.app.book.R;

/**
 * 列表底部的加载状态 (不是 View, 其 getView() 加为 footer)
 */
public class LoadingFooter {

	public enum State {
		Idle, Loading, TheEnd
	}

	private View mView;
	private View mProgress;
	private TextView mText;
	private State mState = State.Idle;

	public LoadingFooter(Context context) {
		mView = LayoutInflater.from(context).inflate(R.layout.loading_footer, null);
		mProgress = mView.findViewById(R.id.progressBar);
		mText = (TextView) mView.findViewById(R.id.textView);
		setState(State.Idle);
	}

	public View getView() {
		return mView;
	}

	public State getState() {
		return mState;
	}

	public void setState(State state) {
		mState = state;
		mProgress.setVisibility(state == State.Loading ? View.VISIBLE : View.GONE);
		mText.setVisibility(state == State.Idle ? View.GONE : View.VISIBLE);
		mText.setText(state == State.Loading ? R.string.msg_load_ing : R.string.p2refresh_end_load_more);
	}

	/** 状态立即生效, 界面在 delay 毫秒后更新 */
	public void setState(State state, long delay) {
		mState = state;
		mView.postDelayed(new Runnable() {
			@Override
			public void run() {
				setState(mState);
			}
		}, delay);
	}
}
