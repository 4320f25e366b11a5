package com.renroro.app.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import cn.sharesdk.framework.PlatformActionListener;
import com.renroro.app.book.R;
import com.renroro.app.reader.dao.beans.BookchargeInfo;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.utils.LightnessUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.v2.dialog.OnBackPressListener;
import com.renroro.app.reader.v2.dialog.OnCancelListener;
import com.renroro.app.reader.v2.dialog.OnDismissListener;
import com.renroro.app.reader.v2.dialog.ReadPageBaseDialog;
import com.renroro.app.reader.v2.dialog.ReadPageMultipleOrderDialog;
import com.renroro.app.reader.v2.util.DialogUtil;
import com.renroro.app.reader.view.AutoTurnPageSurfaceView;
import com.renroro.app.reader.view.AutoTurnPageSurfaceViewListener;
import com.renroro.app.reader.view.MySwitchFrame;
import com.renroro.app.reader.view.ReadPopWindowFontAndBg;
import com.renroro.app.reader.view.ReadPopWindowJump;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * Reading screen that turns pages by hand or automatically, and shows the purchase dialog when a
 * chapter must be bought. Most of its listener roles are set up in initViews and
 * initOrderInfoDialog.
 */
public class TurnPageActivity extends BaseReadActivity implements
		View.OnClickListener, MySwitchFrame.SwitchFrameListener,
		ReadPopWindowJump.JumpSeekBarListener,
		ReadPopWindowFontAndBg.FontSeekBarListener, IWXAPIEventHandler,
		PlatformActionListener,
		ReadPageMultipleOrderDialog.OrderButtonClickListener,
		AutoTurnPageSurfaceViewListener {

	private Context mContext;
	public ReaderRecord readerRecord;
	LayoutInflater inflater;
	Boolean isLogin;

	private TextView tvInfo;
	private TextView tvBookName, tvAuthor;
	private LinearLayout llPageText;
	/**
	 * Screen width and height, read in initViews. Static, so every instance shares the values last
	 * written.
	 */
	static int w, h;
	private Button btnBuy;
	private Button btnLoading;
	private Button btnGetChapter;
	private Dialog rechargeDialog;
	private String bookId;
	private RelativeLayout rlOnlineButton;
	public Dialog orderInfoDialog;
	TextView booktype_tv, bookname_tv, booknumber_tv, bookprice_tv;
	RelativeLayout content_l;
	RelativeLayout rlLoading;
	LinearLayout bottom_l, auto_buy_l;
	Button confim, confimBranch;
	ReadPageMultipleOrderDialog readPageMultipleOrderDialog;
	boolean isPopWindowShow;
	boolean isUserAutoLight;
	/**
	 * Reset to 1 each time the multiple-order dialog is dismissed.
	 */
	int chapterCount; // 第一次默认单章


	LinearLayout ll_recommond_content;
	ViewSwitcher loadSwitcher;
	Button btnRetry;
	LinearLayout llLastPage;
	RelativeLayout rlRecommondTitle;
	LinearLayout llAllChapter, llNoBook;
	TextView tvChapterCount0, tvChapterCount1, tvChapterCount2,
			tvChapterCount3;

	/**
	 * Looks up and wires the views, so it must run after the content view is set. It ends by
	 * building the multiple-order dialog, which needs this activity as its click listener.
	 */
	private void initViews() {
		inflater = LayoutInflater.from(this);

		Display display = this.getWindowManager().getDefaultDisplay();
		w = display.getWidth();
		h = display.getHeight();

		llLastPage = (LinearLayout) findViewById(R.id.llLastPage);
		btnRetry = (Button) findViewById(R.id.btnRetry);
		btnRetry.setOnClickListener(this);

		loadSwitcher = (ViewSwitcher) findViewById(R.id.loadSwitcher);
		ll_recommond_content = (LinearLayout) findViewById(R.id.ll_recommond_content);
		llNoBook = (LinearLayout) findViewById(R.id.llNoBook);

		rlRecommondTitle = (RelativeLayout) findViewById(R.id.rlRecommondTitle);

		findViewById(R.id.ibLastPageCatalogue).setOnClickListener(this);
		findViewById(R.id.ibLastPageBack).setOnClickListener(this);
		findViewById(R.id.btnGo2Shelf).setOnClickListener(this);
		findViewById(R.id.btnGo2Store).setOnClickListener(this);

		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
		// Start on the first child of the switcher.
		viewSwitcher.setDisplayedChild(0);

		mySwithcFrame = (MySwitchFrame) findViewById(R.id.mySwithcFrame);

		llPageText = (LinearLayout) findViewById(R.id.llPageText);

		rlOnlineButton = (RelativeLayout) findViewById(R.id.rlOnlineButton);

		tvInfo = (TextView) findViewById(R.id.tvInfo);
		tvBookName = (TextView) findViewById(R.id.tvBookName);
		tvAuthor = (TextView) findViewById(R.id.tvAuthor);
		btnBuy = (Button) findViewById(R.id.btnBuy);
		btnLoading = (Button) findViewById(R.id.btnLoading);
		btnGetChapter = (Button) findViewById(R.id.btnGetChapter);
		tvLastPageTitle = (TextView) findViewById(R.id.tvLastPageTitle);
		btnBuy.setOnClickListener(this);
		btnGetChapter.setOnClickListener(this);
		// Both listeners must be attached before any touch or auto-turn callbacks arrive from the
		// frame.
		mySwithcFrame.setSwitchFrameListener(this);
		mySwithcFrame.setAutoTurnPageSurfaceViewListener(this);
		rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
		initOrderInfoDialog();
	}

	/**
	 * Builds the multiple-order dialog through DialogUtil. Back-press and cancel are deliberately
	 * no-ops; only dismiss changes state.
	 */
	private void initOrderInfoDialog() {
		readPageMultipleOrderDialog = DialogUtil
				.getInstance().init(this, new OnBackPressListener() {

					@Override
					public void onBackPressed(
							ReadPageBaseDialog readPageBaseDialog) {

					}

				}, new OnCancelListener() {

					@Override
					public void onCancel(ReadPageBaseDialog readPageBaseDialog) {

					}

				}, new OnDismissListener() {

					@Override
					public void onDismiss(
							ReadPageBaseDialog readPageBaseDialog) {
						// Dismissal returns the order state to a single chapter and empties the
						// dialog's selection map, so the next time it opens it starts fresh.
						isPopWindowShow = false;
						chapterCount = 1;
						readPageMultipleOrderDialog.clearMap();
					}
				});
		readPageMultipleOrderDialog
				.setOrderButtonClickListener(TurnPageActivity.this);

	}

	/**
	 * Logged-out users go to the login screen; logged-in users go to the recharge page for this
	 * book, passing the current chapter index as a string. In both cases, automatic brightness is
	 * restarted afterwards if the user had chosen it.
	 */
	public void recharge(View view) {
		if (!isLogin) {
			Intent mIntent_ = new Intent(this, BookLoginActivity.class);
			startActivity(mIntent_);
			overridePendingTransition(R.anim.slide_in_right1,
					R.anim.slide_out_left1);
		} else {
			if (StorageUtils.getUserLoginInfo(this, "user_phoneNumber") != null) {
				StorageUtils.getUserLoginInfo(this, "user_phoneNumber");
			}
			if (StorageUtils.getUserLoginInfo(this, "user_name") != null) {
				StorageUtils.getUserLoginInfo(this, "user_name");
			}
			startActivity(RechargeWebViewActivity.newIntent(mContext, bookId,
					String.valueOf(readerRecord.getChapterIndex())));
			overridePendingTransition(R.anim.slide_in_right1,
					R.anim.slide_out_left1);
		}
		if (isUserAutoLight) {
			LightnessUtil.startAutoBrightness(TurnPageActivity.this);
		}
	}

	/**
	 * Builds the recharge dialog and anchors it to the bottom of the screen. Cancelling it is
	 * routed through the same handler as pressing its close button.
	 */
	private void initRechargeDialog() {
		rechargeDialog = new Dialog(this, R.style.readerPopDialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.recharge_layout, null);
		layout.findViewById(R.id.close).setOnClickListener(this);
		// A minimum width larger than any screen makes the layout stretch across the full width
		// the window allows.
		layout.setMinimumWidth(10000);
		Window window = rechargeDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		// Combined with bottom gravity, this offset pushes the window toward the bottom edge.
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		rechargeDialog.onWindowAttributesChanged(lp);
		rechargeDialog.setCanceledOnTouchOutside(true);
		rechargeDialog.setContentView(layout);
		rechargeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// A tap outside or the back key behaves exactly like the close button, so both
				// paths share one piece of cleanup.
				onClick(layout.findViewById(R.id.close));
			}
		});
		rechargeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				RequestManager.cancelAll(this);
			}
		});
	}

	/**
	 * 隐藏订阅书籍信息的对话框
	 */
	private void dismissOrderDialog() {
		// Guarded so it is harmless when the dialog was never created or is already hidden.
		if (orderInfoDialog != null && orderInfoDialog.isShowing()) {
			orderInfoDialog.dismiss();
		}
	}

	/**
	 * 显示所购书籍信息的对话框
	 */
	private void showBuyDialog() {
		// Guarded so it does nothing when the dialog is missing or already visible.
		if (orderInfoDialog != null && !orderInfoDialog.isShowing()) {
			orderInfoDialog.show();
		}
	}

	/**
	 * 刷新图书订阅信息
	 */
	private void updateOrderInfo(BookchargeInfo bookchargeInfo, final int chpterCount) {
		if (content_l.getVisibility() != View.VISIBLE) {
			content_l.setVisibility(View.VISIBLE);
		}
		if (rlLoading.getVisibility() != View.GONE) {
			rlLoading.setVisibility(View.GONE);
		}
		// A single chapter shows the plain confirm button; a batch shows the branch confirm
		// button. Exactly one of the two is visible.
		if (chpterCount == -1 || chpterCount == 1) {
			confimBranch.setVisibility(View.GONE);
			if (confim.getVisibility() != View.VISIBLE) {
				confim.setVisibility(View.VISIBLE);
			}
		} else {
			confim.setVisibility(View.GONE);
			if (confimBranch.getVisibility() != View.VISIBLE) {
				confimBranch.setVisibility(View.VISIBLE);
			}
		}
		// For a whole-book purchase the batch controls are hidden and the label gives the total
		// chapter count.
		if (readerRecord.isChapTotalBuy()) {
			bottom_l.setVisibility(View.GONE);
			auto_buy_l.setVisibility(View.GONE);
			booktype_tv.setText("整本书" + "  " + "共"
					+ readerRecord.getMaxChapterIndex() + "章");
		} else {
			// 获得章节价码，若大于1章，则配置章节订阅选择按钮
			if (chpterCount == -1 || chpterCount == 1) {
				booktype_tv.setText(bookchargeInfo.getBookBuyInfo()
						.getChapName());
			} else {
				bottom_l.setVisibility(View.VISIBLE);
				auto_buy_l.setVisibility(View.VISIBLE);
				booktype_tv
						.setText(bookchargeInfo.getBookBuyInfo().getChapName()
								+ "等"
								+ chpterCount + "章");
			}
		}

		bookname_tv.setText(bookchargeInfo.getBookBuyInfo().getBookName());
		booknumber_tv
				.setText(bookchargeInfo.getBookBuyInfo().getWordNumber() + "字");
		bookprice_tv
				.setText(bookchargeInfo.getBookBuyInfo().getPrice() + "书豆");

		llAllChapter.setVisibility(View.VISIBLE);
		// The batch options offered depend on how many chapters remain after the current one.
		// Example: at index 50 with max 120, 150 > 120 but 90 <= 120, so the 10 and 40 options are
		// enabled and the 100 option is disabled. At index 115, only the single-chapter choice
		// stays usable.
		if (readerRecord.getChapterIndex() + 100 <= readerRecord
				.getMaxChapterIndex()) {
			tvChapterCount1.setEnabled(true);
			tvChapterCount2.setEnabled(true);
			tvChapterCount3.setEnabled(true);

			tvChapterCount1.setVisibility(View.VISIBLE);
			tvChapterCount1.setText(String.format(getResources().getString(
					R.string.buy_count1), 10));

			tvChapterCount2.setVisibility(View.VISIBLE);
			tvChapterCount2.setText(String.format(getResources().getString(
					R.string.buy_count1), 40));

			tvChapterCount3.setVisibility(View.VISIBLE);
			tvChapterCount3.setText(String.format(getResources().getString(
					R.string.buy_count1), 100));

			// The button matching chpterCount gets the chosen colour and background; the others
			// get the unchosen style. A single chapter highlights tvChapterCount0.
			if (chpterCount == -1 || chpterCount == 1) {
				tvChapterCount0.setTextColor(getResources().getColor(
						R.color.color800d1a));
				tvChapterCount0.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_choosed_bg));
				tvChapterCount1.setTextColor(getResources().getColor(
						R.color.color929292));
				tvChapterCount1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_un_choosed_bg));
				tvChapterCount2.setTextColor(getResources().getColor(
						R.color.color929292));
				tvChapterCount2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_un_choosed_bg));
				tvChapterCount3.setTextColor(getResources().getColor(
						R.color.color929292));
				tvChapterCount3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_un_choosed_bg));
			} else if (chpterCount == 10) {
				tvChapterCount1.setTextColor(getResources().getColor(
						R.color.color800d1a));
				tvChapterCount1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_choosed_bg));
				tvChapterCount0.setTextColor(getResources().getColor(
						R.color.color929292));
				tvChapterCount0.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_un_choosed_bg));
				tvChapterCount2.setTextColor(getResources().getColor(
						R.color.color929292));
				tvChapterCount2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_un_choosed_bg));
				tvChapterCount3.setTextColor(getResources().getColor(
						R.color.color929292));
				tvChapterCount3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_un_choosed_bg));

			} else if (chpterCount == 40) {
				tvChapterCount2.setTextColor(getResources().getColor(
						R.color.color800d1a));
				tvChapterCount2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_choosed_bg));
				tvChapterCount0.setTextColor(getResources().getColor(
						R.color.color929292));
				tvChapterCount0.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_un_choosed_bg));
				tvChapterCount1.setTextColor(getResources().getColor(
						R.color.color929292));
				tvChapterCount1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_un_choosed_bg));
				tvChapterCount3.setTextColor(getResources().getColor(
						R.color.color929292));
				tvChapterCount3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_un_choosed_bg));

			} else if (chpterCount == 100) {
				tvChapterCount3.setTextColor(getResources().getColor(
						R.color.color800d1a));
				tvChapterCount3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_choosed_bg));
				tvChapterCount1.setTextColor(getResources().getColor(
						R.color.color929292));
				tvChapterCount1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_un_choosed_bg));
				tvChapterCount2.setTextColor(getResources().getColor(
						R.color.color929292));
				tvChapterCount2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_un_choosed_bg));
				tvChapterCount0.setTextColor(getResources().getColor(
						R.color.color929292));
				tvChapterCount0.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_un_choosed_bg));
			}

		} else if (readerRecord.getChapterIndex() + 40 <= readerRecord
				.getMaxChapterIndex()) {
			tvChapterCount1.setEnabled(true);
			tvChapterCount2.setEnabled(true);
			tvChapterCount3.setEnabled(false);

			llAllChapter.setVisibility(View.VISIBLE);
			tvChapterCount1.setVisibility(View.VISIBLE);
			tvChapterCount1.setText(String.format(getResources().getString(
					R.string.buy_count1), 10));

			tvChapterCount2.setVisibility(View.VISIBLE);
			tvChapterCount2.setText(String.format(getResources().getString(
					R.string.buy_count1), 40));
			if (chpterCount == -1 || chpterCount == 1) {
				tvChapterCount0.setTextColor(getResources().getColor(
						R.color.color800d1a));
				tvChapterCount0.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_choosed_bg));
				tvChapterCount1.setTextColor(getResources().getColor(
						R.color.color929292));
				tvChapterCount1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_un_choosed_bg));
				tvChapterCount2.setTextColor(getResources().getColor(
						R.color.color929292));
				tvChapterCount2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_un_choosed_bg));
			} else if (chpterCount == 10) {
				tvChapterCount1.setTextColor(getResources().getColor(
						R.color.color800d1a));
				tvChapterCount1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_choosed_bg));
				tvChapterCount0.setTextColor(getResources().getColor(
						R.color.color929292));
				tvChapterCount0.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_un_choosed_bg));
				tvChapterCount2.setTextColor(getResources().getColor(
						R.color.color929292));
				tvChapterCount2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_un_choosed_bg));

			} else if (chpterCount == 40) {
				tvChapterCount2.setTextColor(getResources().getColor(
						R.color.color800d1a));
				tvChapterCount2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_choosed_bg));
				tvChapterCount0.setTextColor(getResources().getColor(
						R.color.color929292));
				tvChapterCount0.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_un_choosed_bg));
				tvChapterCount1.setTextColor(getResources().getColor(
						R.color.color929292));
				tvChapterCount1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_un_choosed_bg));
			}
			tvChapterCount3.setTextColor(getResources().getColor(
					R.color.colorB1B1B1));
			tvChapterCount3.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.order_no_enable_choosed_bg));
		} else if (readerRecord.getChapterIndex() + 10 <= readerRecord
				.getMaxChapterIndex()) {
			tvChapterCount1.setEnabled(true);
			tvChapterCount2.setEnabled(false);
			tvChapterCount3.setEnabled(false);

			llAllChapter.setVisibility(View.VISIBLE);
			tvChapterCount1.setVisibility(View.VISIBLE);
			tvChapterCount1.setText(String.format(getResources().getString(
					R.string.buy_count1), 10));

			if (chpterCount == -1 || chpterCount == 1) {
				tvChapterCount0.setTextColor(getResources().getColor(
						R.color.color800d1a));
				tvChapterCount0.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_choosed_bg));
				tvChapterCount1.setTextColor(getResources().getColor(
						R.color.color929292));
				tvChapterCount1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_un_choosed_bg));

			} else if (chpterCount == 10) {
				tvChapterCount1.setTextColor(getResources().getColor(
						R.color.color800d1a));
				tvChapterCount1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_choosed_bg));
				tvChapterCount0.setTextColor(getResources().getColor(
						R.color.color929292));
				tvChapterCount0.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_un_choosed_bg));
			}
			tvChapterCount2.setTextColor(getResources().getColor(
					R.color.colorB1B1B1));
			tvChapterCount2.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.order_no_enable_choosed_bg));

			tvChapterCount3.setTextColor(getResources().getColor(
					R.color.colorB1B1B1));
			tvChapterCount3.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.order_no_enable_choosed_bg));
		} else {
			tvChapterCount1.setEnabled(false);
			tvChapterCount2.setEnabled(false);
			tvChapterCount3.setEnabled(false);
			tvChapterCount1.setTextColor(getResources().getColor(
					R.color.colorB1B1B1));
			tvChapterCount1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.order_no_enable_choosed_bg));
			tvChapterCount2.setTextColor(getResources().getColor(
					R.color.colorB1B1B1));
			tvChapterCount2.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.order_no_enable_choosed_bg));
			tvChapterCount3.setTextColor(getResources().getColor(
					R.color.colorB1B1B1));
			tvChapterCount3.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.order_no_enable_choosed_bg));
		}
		// A whole-book purchase hides the batch row, overriding the VISIBLE set above. This must
		// stay after the tier branches.
		if (readerRecord.isChapTotalBuy()) {
			llAllChapter.setVisibility(View.GONE);
		}
	}

	/**
	 * Re-enables touch on the page frame and on the auto-turn view. Either may still be null, for
	 * example before initViews or when auto-turn is not in use.
	 */
	public void openTouchEvent() {
		if (mySwithcFrame != null) {
			mySwithcFrame.isEnable = true;
		}
		if (autoTurnPageSurfaceView != null) {
			autoTurnPageSurfaceView.isEnable = true;
		}
	}

	/**
	 * Counterpart of openTouchEvent. It stops page turns while an overlay such as a dialog is up;
	 * the null checks have the same reason.
	 */
	public void closeTouchEvent() {
		if (mySwithcFrame != null) {
			mySwithcFrame.isEnable = false;
		}
		if (autoTurnPageSurfaceView != null) {
			autoTurnPageSurfaceView.isEnable = false;
		}

	}

	ViewSwitcher viewSwitcher;
	// 自动翻页
	AutoTurnPageSurfaceView autoTurnPageSurfaceView;

	// 翻页动画
	MySwitchFrame mySwithcFrame;
	TextView tvLastPageTitle;
	RelativeLayout rlRoot;

}
