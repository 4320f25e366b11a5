/*
 * Lazily created singleton wrapping a full-screen PopupWindow for auto page turning.
 * createPopWindow inflates the layout, wires its buttons to the given reader activity and stores
 * both. getpop refreshes the speed label and shows the popup at the bottom of a root layout. dimss
 * hides it and can put the activity back into full screen. close drops the singleton only when
 * called from the activity that created it.
 */
package com.renroro.app.reader.view;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.ui.TurnPageActivity;

/**
 * 自动翻页速度弹出框，与ReadPopWindowJump一样共用一个实例，须先createPopWindow。
 * 加速、减速、退出按钮由activity处理点击，点击空白处由autoTurnPageCenterClick继续自动翻页。
 */
public class ReadPopWindowAutoTurnPage {
	private static ReadPopWindowAutoTurnPage instance;
	private PopupWindow pop;
	private TextView tvSpeed;
	/**
	 * The activity that created the current popup; it receives the button clicks and is compared
	 * in close.
	 */
	private TurnPageActivity mContext;

	public static ReadPopWindowAutoTurnPage getInstance() {
		if (instance == null) {
			instance = new ReadPopWindowAutoTurnPage();
		}
		return instance;
	}

	public PopupWindow createPopWindow(TurnPageActivity context) {
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.auto_read_dialog, null);
		view.findViewById(R.id.btnIncreaseSpeed).setOnClickListener(context);
		view.findViewById(R.id.btnReduceSpeed).setOnClickListener(context);
		view.findViewById(R.id.llAutoReadExit).setOnClickListener(context);
		view.findViewById(R.id.rlAutoTurnPageCenter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.autoTurnPageCenterClick(v);
			}
		});
		tvSpeed = (TextView) view.findViewById(R.id.tvSpeed);
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		// Sized to the whole display, so the blank center area covers the page and catches taps.
		pop = new PopupWindow(view, metric.widthPixels, metric.heightPixels);
		return pop;
	}

	/**
	 * createPopWindow must run first, because pop and tvSpeed are set there.
	 */
	public void getpop(RelativeLayout root, int speed) {
		setAutoTurnPageSpeed(speed);
		pop.showAtLocation(root, Gravity.BOTTOM, 0, 0);
	}

	public void setAutoTurnPageSpeed(int speed) {
		tvSpeed.setText("翻页速度:" + speed);
	}

	public void dimss(boolean isDismssStatus) {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
		if (isDismssStatus) {
			// The full-screen flag is added and the forced non-full-screen flag cleared, since
			// that flag would keep the status bar shown.
			mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}

	public PopupWindow getCurPop() {
		return pop;
	}

	/** Called when a reader finishes: forgets the popup it made, so the reader is not kept. */
	public void close(TurnPageActivity context) {
		// A close from an older reader leaves a newer reader's popup alone, because only the
		// activity stored by the latest createPopWindow matches.
		if (mContext == context) {
			dimss(false);
			instance = null;
		}
	}
}
