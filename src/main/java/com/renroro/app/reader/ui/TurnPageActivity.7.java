package com.renroro.app.reader.ui;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import cn.sharesdk.framework.PlatformActionListener;
import com.renroro.app.book.R;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookchargeInfo;
import com.renroro.app.reader.dao.beans.ReadSetting;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.utils.BookPageFactory;
import com.renroro.app.reader.utils.Toaster;
import com.renroro.app.reader.v2.dialog.ReadPageMultipleOrderDialog;
import com.renroro.app.reader.view.AutoTurnPageSurfaceView;
import com.renroro.app.reader.view.AutoTurnPageSurfaceViewListener;
import com.renroro.app.reader.view.MySwitchFrame;
import com.renroro.app.reader.view.ReadPopWindowAutoTurnPage;
import com.renroro.app.reader.view.ReadPopWindowFontAndBg;
import com.renroro.app.reader.view.ReadPopWindowJump;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class TurnPageActivity extends BaseReadActivity implements View.OnClickListener, MySwitchFrame.SwitchFrameListener, ReadPopWindowJump.JumpSeekBarListener, ReadPopWindowFontAndBg.FontSeekBarListener, IWXAPIEventHandler, PlatformActionListener, ReadPageMultipleOrderDialog.OrderButtonClickListener, AutoTurnPageSurfaceViewListener {

	/** 绘制内容的Canvas */
	private Canvas mCurPageCanvas;
	/** 内容页面工厂 */
	private BookPageFactory mPagefactory;
	/** 用于刷新UI的Handler */
	public Handler hHandler;
	private ReadSetting readSetting;

	private BookInfo mBookInfo;
	DaoColumn readRecordDaoColumn;

	public ReaderRecord readerRecord;

	private Bitmap mCurPageBitmap;
	private LinearLayout llPageText;

	private RelativeLayout rlOnlineButton;
	private Button btnGetChapter;
	private Button btnBuy;
	private Button btnLoading;
	RelativeLayout rlLoading;

	TextView tvChapterCount0;
	TextView tvChapterCount1;
	TextView tvChapterCount2;
	TextView tvChapterCount3;
	LinearLayout bottom_l;

	SharedPreferences readerSharedPreferences;
	private boolean audioKeyEnable, isSysbrightNess, isNigthMode, touchPageDown, isLocalBook;
	boolean isYdBook;

	private int bg, brightNess, pageTurnModel, screenOffType, whichSize, horl, defaultSize, defaultLight, defaultBg,
			defaultPageTurnModel, defaultScreenOffType, defaultHorL;

	private String bookId, loaclFilePath,bookYiDongId;
	private boolean defaultIsSysbrightNess, defaultNightMode, defaultAudioKeyEnable, defaultTouchPageDown;
	private String fontTypeId;
	private String defaultFontTypeId;

	RelativeLayout content_l;
	ViewSwitcher viewSwitcher;
	Button btnRetry, confimBranch, confim;

	int branchDown;
	
	public boolean isChapterLastPage, isChapterFirstPage;
	public String[] fontArr;

	private Dialog rechargeDialog;

	public Dialog orderInfoDialog;

	private void getSettingInfo() {
		readerSharedPreferences = getSharedPreferences("ReaderSetting", Context.MODE_PRIVATE);
		// Auto read is always reset to off when settings load, so a saved auto-turn state never
		// carries over into a fresh session.
		readerSharedPreferences.edit().putBoolean("autoRead", false).commit();
		readSetting = new ReadSetting();
		whichSize = readerSharedPreferences.getInt("whichSize", defaultSize);
		horl = readerSharedPreferences.getInt("horl", defaultHorL);
		brightNess = readerSharedPreferences.getInt("brightNess", defaultLight);
		isSysbrightNess = readerSharedPreferences.getBoolean("isSysbrightNess", defaultIsSysbrightNess);
		bg = readerSharedPreferences.getInt("bg", defaultBg);
		autoTurnPageSpeed = readerSharedPreferences.getInt("autoTurnPageSpeed", 50);
		pageTurnModel = readerSharedPreferences.getInt("pageTurnModel", defaultPageTurnModel);
		isNigthMode = readerSharedPreferences.getBoolean("isNigthMode", defaultNightMode);
		screenOffType = readerSharedPreferences.getInt("screenOffType", defaultScreenOffType);
		audioKeyEnable = readerSharedPreferences.getBoolean("audioKeyEnable", defaultAudioKeyEnable);
		touchPageDown = readerSharedPreferences.getBoolean("touchPageDown", defaultTouchPageDown);
		fontTypeId = readerSharedPreferences.getString("fontTypeId", defaultFontTypeId);
		if (horl == 0) {
			readSetting.setScreenPortrait(true);
		} else {
			readSetting.setScreenPortrait(false);
		}
		// A stored size index past the end of fontArr falls back to index 3, so fontArr must hold
		// at least four numeric entries. A negative stored index is not guarded and would throw.
		readSetting.setTextSize(Integer.parseInt(fontArr[whichSize>fontArr.length-1?3:whichSize]));
		readSetting.setSysbrightNess(isSysbrightNess);
		readSetting.setBrightness(brightNess);
		readSetting.setBg(bg);
		readSetting.setPageTurnMode(pageTurnModel);
		readSetting.setNight(isNigthMode);
		readSetting.setScreenOffType(screenOffType);
		readSetting.setAudioKeyEnable(audioKeyEnable);
		readSetting.setTouchPageDown(touchPageDown);
		readSetting.setFontTypeId(fontTypeId);
	}
	
	String isAutoBuy;

	/**
	 * @Description: 从上级UI获取数据
	 */
	private void getPassData() {
		Intent intent = getIntent();
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			isLocalBook = true;
			String strPath = intent.getDataString();

			Uri uri = Uri.parse(strPath);
			// Only the path part of the view URI is used to open a local file; other URI parts are
			// dropped.
			File file = new File(uri.getPath());
			loaclFilePath = file.getAbsolutePath().toString();
		} else {
			isLocalBook = false;
			bookId = intent.getStringExtra("bookId");
			bookYiDongId = intent.getStringExtra("bookYiDongId");
			isYdBook = intent.getBooleanExtra("isYdBook", false);
			src = intent.getStringExtra("src");
			// With no book id the reader record stays null, and later handlers that read it would
			// fail.
			if (!TextUtils.isEmpty(bookId))
				getReaderRecord(bookId);
		}
	}

	private void getReaderRecord(String bookId) {
		if (readRecordDaoColumn == null)
			getDao();
		readerRecord = readRecordDaoColumn.queryReaderRecord(bookId);
		// The DAO is closed right after the single query, so each lookup needs the instance to
		// open again.
		readRecordDaoColumn.close();
		if (readerRecord == null) {
			// With no saved record there is nothing to read, so the screen closes.
			finish();
		}
	}

	private void getDao() {
		readRecordDaoColumn = new DaoColumn(this, ReaderRecord.class);
	}

	String src;
	AutoTurnPageSurfaceView autoTurnPageSurfaceView;
	int autoTurnPageSpeed;
	BookchargeInfo mBookchargeInfo, m10BookchargeInfo, m40BookchargeInfo, m100BookchargeInfo;
	int lastChapter, lastChapterProgress;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnIncreaseSpeed:
			
			if(autoTurnPageSurfaceView!=null){
				// Speed is kept in 1..100, and each click moves it by one step. The new value is
				// saved, pushed to the running view and to the pop-up, so all three agree.
				int spped = autoTurnPageSurfaceView.getSpeed();
				spped++;
				if(spped>100){
					spped=100;
				}
				autoTurnPageSpeed = spped;
				readerSharedPreferences.edit().putInt("autoTurnPageSpeed", autoTurnPageSpeed).commit();
				autoTurnPageSurfaceView.setAutoReadSpped(autoTurnPageSpeed);
				ReadPopWindowAutoTurnPage.getInstance().setAutoTurnPageSpeed(autoTurnPageSpeed);
			}
			
			break;
		case R.id.btnReduceSpeed:
			if(autoTurnPageSurfaceView!=null){
				// Lower bound is 1; speed never reaches 0 here.
				int spped2 = autoTurnPageSurfaceView.getSpeed();
				spped2--;
				if(spped2<1){
					spped2=1;
				}
				autoTurnPageSpeed = spped2;
				readerSharedPreferences.edit().putInt("autoTurnPageSpeed", autoTurnPageSpeed).commit();
				autoTurnPageSurfaceView.setAutoReadSpped(autoTurnPageSpeed);
				ReadPopWindowAutoTurnPage.getInstance().setAutoTurnPageSpeed(autoTurnPageSpeed);
			}
			
			break;
		case R.id.llAutoReadExit:
			ReadPopWindowAutoTurnPage.getInstance().dimss(true);
			exitAutoRead();
			Toaster.getInstance(this).toast(this, "退出自动翻页", 1000);
			break;
		case R.id.btnRetry:
			loadRecommondBooks();
			break;
		case R.id.ivJumpBack:
			ImageView ivJumpBack = (ImageView) ReadPopWindowJump.getInstance().getCurPop().getContentView().findViewById(R.id.ivJumpBack);
			SeekBar seek = (SeekBar) ReadPopWindowJump.getInstance().getCurPop().getContentView().findViewById(R.id.seek);
			TextView tvChapterTitle = (TextView) ReadPopWindowJump.getInstance().getCurPop().getContentView().findViewById(R.id.tvChapterTitle);
			TextView tvProgress = (TextView) ReadPopWindowJump.getInstance().getCurPop().getContentView().findViewById(R.id.tvProgress);
			// -1 means there is no earlier position to jump to; an index past the book's last
			// chapter is ignored as well. Both return before the tag is read.
			if (lastChapter == -1 || lastChapter > readerRecord.getMaxChapterIndex())
				return;
			// the button's tag tells whether it jumps to the last chapter or back to the current one
			int imagSrc = (Integer) ivJumpBack.getTag();
			if (imagSrc == R.drawable.jump_back_right) {
				// When the chapter file is missing, first and last flags are both set so paging
				// cannot leave the placeholder, and refreshSwitchFrame(true) switches to the
				// online view.
				boolean isExt = checkChapterExits(lastChapter);
				if (isExt) {
					// Reopens at the saved progress, then steps back one page before drawing.
					openBook(lastChapter, false, false, lastChapterProgress);
					try {
						mPagefactory.prePage();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (mPagefactory.isfirstPage()) {
						isChapterFirstPage = true;
					}
					if (mPagefactory.islastPage()) {
						isChapterLastPage = true;
					}
					mPagefactory.onDraw(mCurPageCanvas);
					llPageText.setBackgroundDrawable(new BitmapDrawable(mCurPageBitmap));
					if (mCurPageBitmap != null && mCurPageBitmap.isRecycled())
						mCurPageBitmap.recycle();
				} else {
					isChapterFirstPage = true;
					isChapterLastPage = true;
				}
				refreshSwitchFrame(!isExt);

				ivJumpBack.setImageResource(R.drawable.jump_back_right);
				ivJumpBack.setTag(R.drawable.jump_back_left);
				// The seek bar is zero-based while chapter indexes start at 1.
				seek.setProgress(lastChapter - 1);
				if (isExt)
					tvProgress.setText(mPagefactory.getCurProgress());
				else{
					// Shown when the chapter is not on the device, so progress comes from the
					// chapter index, not the page. Chapter n counts as n-1 chapters read out of
					// seek.getMax()+1; with a max of 99 (100 chapters), chapter 11 gives
					// 10/100*100 = "10.00%".
					float p =(readerRecord.getChapterIndex()-1)*1f/(seek.getMax()+1)*100f;
					DecimalFormat df = new DecimalFormat();
					df.applyPattern("0.00");
					String strPercent = df.format(p)+"%";
					tvProgress.setText(strPercent);
				}
				tvChapterTitle.setText(getChapterName(lastChapter));
				
			} else {
				boolean isExt = checkChapterExits(readerRecord.getChapterIndex());
				if (isExt) {
					openBook(readerRecord.getChapterIndex(), false, false,0);
					try {
						mPagefactory.prePage();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (mPagefactory.isfirstPage()) {
						isChapterFirstPage = true;
					}
					if (mPagefactory.islastPage()) {
						isChapterLastPage = true;
					}
					mPagefactory.onDraw(mCurPageCanvas);
					llPageText.setBackgroundDrawable(new BitmapDrawable(mCurPageBitmap));
					if (mCurPageBitmap != null && mCurPageBitmap.isRecycled())
						mCurPageBitmap.recycle();
				} else {
					isChapterFirstPage = true;
					isChapterLastPage = true;
				}
				refreshSwitchFrame(!isExt);

				ivJumpBack.setImageResource(R.drawable.jump_back_left);
				ivJumpBack.setTag(R.drawable.jump_back_right);
				seek.setProgress(readerRecord.getChapterIndex() - 1);
				if (isExt)
					tvProgress.setText(mPagefactory.getCurProgress());
				else{
					// Same chapter-based percentage as the other branch, here for the chapter in
					// the reader record: chapter 1 always gives "0.00%".
					float p =(readerRecord.getChapterIndex()-1)*1f/(seek.getMax()+1)*100f;
					DecimalFormat df = new DecimalFormat();
					df.applyPattern("0.00");
					String strPercent = df.format(p)+"%";
					tvProgress.setText(strPercent);
				}
				tvChapterTitle.setText(getChapterName(readerRecord.getChapterIndex()));
			}
			break;
		case R.id.close:
			if (orderInfoDialog != null && orderInfoDialog.isShowing()) {
				orderInfoDialog.cancel();
			}
			if (rechargeDialog != null && rechargeDialog.isShowing()) {
				rechargeDialog.cancel();
			}
			// After the dialogs close, a chapter that is still not downloaded shows only the buy
			// button, so the reader is not left on a blank page.
			if(!checkChapterExits(readerRecord.getChapterIndex())){
				rlOnlineButton.setVisibility(View.VISIBLE);
				btnBuy.setVisibility(View.VISIBLE);
				btnGetChapter.setVisibility(View.INVISIBLE);
				btnLoading.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.btnBuy:
			if (mBookchargeInfo != null) {
				updateOrderInfo(mBookchargeInfo,-1);
				showBuyDialog();
			} else {
				getChaptersCharge(readerRecord.getChapterIndex());
			}

			break;
		case R.id.bottom_l:
			// Posted to the handler so the order dialog is dismissed and the book info is rebuilt
			// on the UI thread before the download starts. bookType "2" and the catalog count
			// taken from the max chapter index describe the book for that download.
			hHandler.post(new Runnable() {
				@Override
				public void run() {
					if (orderInfoDialog != null && orderInfoDialog.isShowing()) {
						orderInfoDialog.dismiss();
					}
					mBookInfo = new BookInfo();
					mBookInfo.bookId = readerRecord.getBookId();
					mBookInfo.bookName = readerRecord.getBookName();
					mBookInfo.bookAuthor = readerRecord.getAuthor();
					mBookInfo.bookCoverUrl = readerRecord.getBookCoverUrl();
					mBookInfo.catalogNum = String.valueOf(readerRecord.getMaxChapterIndex());
					mBookInfo.bookType = "2";
					bookDownloadChapter();
				};
			});
			break;
		case R.id.confim:
			dismissOrderDialog();
			// The loading button replaces buy and get while payment runs. This happens only when
			// the chapter is not yet on the device.
			if(!checkChapterExits(readerRecord.getChapterIndex())){
				rlOnlineButton.setVisibility(View.VISIBLE);
				btnGetChapter.setVisibility(View.INVISIBLE);
				btnBuy.setVisibility(View.INVISIBLE);
				btnLoading.setVisibility(View.VISIBLE);
			}
			// Pays for the current chapter only; isAutoBuy is passed as it stands and may still be
			// null.
			payChapters(String.valueOf(readerRecord.getChapterIndex()), isAutoBuy);
			break;
		case R.id.tvChapterCount0:
			// The cached price is reused when present, otherwise it is fetched for the current
			// chapter. The single-chapter option does not change branchDown, so an earlier batch
			// choice stays set.
			if (mBookchargeInfo != null) {
				updateOrderInfo(mBookchargeInfo,-1);
				showBuyDialog();
			} else {
				getChaptersCharge(readerRecord.getChapterIndex());
			}
			tvChapterCount0.setTextColor(getResources().getColor(R.color.color800d1a));
			tvChapterCount0.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_choosed_bg));
			// Disabled options keep their own look; only enabled ones are reset to unselected.
			if(tvChapterCount1.isEnabled()){
				tvChapterCount1.setTextColor(getResources().getColor(R.color.color929292));  
	            tvChapterCount1.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_un_choosed_bg));
			}
			if(tvChapterCount2.isEnabled()){
				tvChapterCount2.setTextColor(getResources().getColor(R.color.color929292));
				tvChapterCount2.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_un_choosed_bg));
			}
			if(tvChapterCount3.isEnabled()){
				tvChapterCount3.setTextColor(getResources().getColor(R.color.color929292));
				tvChapterCount3.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_un_choosed_bg));
			}
			break;
		case R.id.tvChapterCount1:
			// branchDown holds the batch size that confimBranch later pays for, so it must be set
			// before the price lookup. Note that getChaptersCharge is given the batch size here,
			// while the single-chapter option passes a chapter index.
			branchDown = 10;
			// The loading view hides the order content and confirm button until the price is
			// known.
			rlLoading.setVisibility(View.VISIBLE);
			content_l.setVisibility(View.GONE);
			confim.setVisibility(View.INVISIBLE);
			if (m10BookchargeInfo != null) {
				updateOrderInfo(m10BookchargeInfo, branchDown);
				showBuyDialog();
			} else {
				getChaptersCharge(branchDown);
			}
			
			tvChapterCount1.setTextColor(getResources().getColor(R.color.color800d1a));
			tvChapterCount1.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_choosed_bg));
			tvChapterCount0.setTextColor(getResources().getColor(R.color.color929292));
			tvChapterCount0.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_un_choosed_bg));
			if(tvChapterCount2.isEnabled()){
			tvChapterCount2.setTextColor(getResources().getColor(R.color.color929292));
			tvChapterCount2.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_un_choosed_bg));
			}
			if(tvChapterCount3.isEnabled()){
			tvChapterCount3.setTextColor(getResources().getColor(R.color.color929292));
			tvChapterCount3.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_un_choosed_bg));
			}
			break;
		case R.id.tvChapterCount2:
			branchDown = 40;
			rlLoading.setVisibility(View.VISIBLE);
			content_l.setVisibility(View.GONE);
			confim.setVisibility(View.INVISIBLE);
			if (m40BookchargeInfo != null) {
				updateOrderInfo(m40BookchargeInfo, branchDown);
				showBuyDialog();
			} else {
				getChaptersCharge(branchDown);
			}
			
			tvChapterCount2.setTextColor(getResources().getColor(R.color.color800d1a));
			tvChapterCount2.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_choosed_bg));
			tvChapterCount0.setTextColor(getResources().getColor(R.color.color929292));
			tvChapterCount0.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_un_choosed_bg));
			// Option 1 is reset here without the isEnabled check the other options use.
			tvChapterCount1.setTextColor(getResources().getColor(R.color.color929292));
			tvChapterCount1.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_un_choosed_bg));
			if(tvChapterCount3.isEnabled()){
			tvChapterCount3.setTextColor(getResources().getColor(R.color.color929292));
			tvChapterCount3.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_un_choosed_bg));
			}
			break;
		case R.id.tvChapterCount3:
			branchDown = 100;
			rlLoading.setVisibility(View.VISIBLE);
			content_l.setVisibility(View.GONE);
			confim.setVisibility(View.INVISIBLE);
			if (m100BookchargeInfo != null) {
				updateOrderInfo(m100BookchargeInfo, branchDown);
				showBuyDialog();
			} else {
				getChaptersCharge(branchDown);
			}
			
			tvChapterCount3.setTextColor(getResources().getColor(R.color.color800d1a));
			tvChapterCount3.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_choosed_bg));
			tvChapterCount1.setTextColor(getResources().getColor(R.color.color929292));
			tvChapterCount1.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_un_choosed_bg));
			tvChapterCount2.setTextColor(getResources().getColor(R.color.color929292));
            tvChapterCount2.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_un_choosed_bg));
            tvChapterCount0.setTextColor(getResources().getColor(R.color.color929292));
            tvChapterCount0.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_un_choosed_bg));
			break;
		case R.id.confimBranch:
			dismissOrderDialog();
			rlOnlineButton.setVisibility(View.VISIBLE);
			btnGetChapter.setVisibility(View.INVISIBLE);
			btnBuy.setVisibility(View.INVISIBLE);
			btnLoading.setVisibility(View.VISIBLE);
			// Pays for the batch size last chosen (10, 40 or 100). If no batch option was picked
			// in this session, branchDown is still 0.
			payChaptersBranch(branchDown, isAutoBuy);
			
			break;
		case R.id.ibLastPageBack:
			// Only slides back when a later child is showing; child 0 is the first page of the
			// switcher.
			if (viewSwitcher.getDisplayedChild() != 0) {
				viewSwitcher.setInAnimation(TurnPageActivity.this, R.anim.last_slide_in_left1);
				viewSwitcher.setOutAnimation(TurnPageActivity.this, R.anim.last_slide_out_right1);
				viewSwitcher.showPrevious();
			}
			break;
		case R.id.ibLastPageCatalogue:
			bottomCatalog(null);
			break;
		case R.id.btnGo2Shelf:
			// Both shelf and store go to the home screen, with the "flag" extra picking the tab,
			// and this reader is closed.
			Intent intent = new Intent(TurnPageActivity.this, HomeFramentActivity.class);
			intent.putExtra("flag", "bookShelf");
			TurnPageActivity.this.startActivity(intent);
			finish();
			break;
		case R.id.btnGo2Store:
			Intent intent1 = new Intent(TurnPageActivity.this, HomeFramentActivity.class);
			intent1.putExtra("flag", "bookStore");
			TurnPageActivity.this.startActivity(intent1);
			finish();
			break;
		case R.id.btnGetChapter:
			// The loading button is swapped in before the request so it cannot be sent twice.
			btnLoading.setVisibility(View.VISIBLE);
			btnGetChapter.setVisibility(View.INVISIBLE);
			getChapters(readerRecord.getChapterIndex());
			break;
		default:
			break;
		}
	}

}
