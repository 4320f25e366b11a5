package com.renroro.app.reader.ui;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.sharesdk.framework.PlatformActionListener;
import com.renroro.app.book.R;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.ReadSetting;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.utils.BookPageFactory;
import com.renroro.app.reader.utils.LightnessUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.v2.dialog.ReadPageMultipleOrderDialog;
import com.renroro.app.reader.view.AutoTurnPageSurfaceView;
import com.renroro.app.reader.view.AutoTurnPageSurfaceViewListener;
import com.renroro.app.reader.view.MySwitchFrame;
import com.renroro.app.reader.view.ReadPopWindowAutoTurnPage;
import com.renroro.app.reader.view.ReadPopWindowFontAndBg;
import com.renroro.app.reader.view.ReadPopWindowJump;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tendcloud.tenddata.TCAgent;
import java.io.File;
import java.io.IOException;

public class TurnPageActivity extends BaseReadActivity implements View.OnClickListener, MySwitchFrame.SwitchFrameListener, ReadPopWindowJump.JumpSeekBarListener, ReadPopWindowFontAndBg.FontSeekBarListener
,IWXAPIEventHandler,PlatformActionListener ,ReadPageMultipleOrderDialog.OrderButtonClickListener,AutoTurnPageSurfaceViewListener{

	/**
	 * Set to true when the factory reports a chapter's first or last page; the methods shown here
	 * never set them back to false.
	 */
	public boolean isChapterFirstPage ;
	public boolean isChapterLastPage ;

	/**
	 * Screen width and height in portrait order; landscape code swaps them.
	 */
	static int h;
	static int w;
	private Canvas mCurPageCanvas, mNextPageCanvas;
	private Bitmap mCurPageBitmap, mNextPageBitmap;

    private LinearLayout llPageText; 
    
	MySwitchFrame mySwithcFrame;
	
	AutoTurnPageSurfaceView autoTurnPageSurfaceView;

	public ReaderRecord readerRecord;
	public String[] fontArr;
	DaoColumn readRecordDaoColumn;

	private ReadSetting readSetting;

	String TAG;
	SharedPreferences readerSharedPreferences;
	private TextView tvInfo;
	
	private Button btnLoading;
	private Button btnGetChapter;
	private RelativeLayout rlOnlineButton;
	private Button btnBuy;
	
	private BookPageFactory mPagefactory;
	private int whichSize;
	private int bg,brightNess;
	/**
	 * 0 means portrait and 1 landscape, as screenHorV sets them.
	 */
	private int horl;// 横竖屏
	private boolean isSysbrightNess = false; // 是否跟随系统的亮度设置
	private boolean isNigthMode = false; // 是否是夜间模式
	private int pageTurnModel;
	private String bookId;

	public void bgStyle4(View view) {
		bg = 3;
		ReadPopWindowFontAndBg.getInstance().changeViewContent(whichSize == fontArr.length - 1, whichSize == 0, isSysbrightNess, brightNess,bg,horl);
		readSetting.setBg(bg);
		readerSharedPreferences.edit().putInt("bg", bg).commit();
		mPagefactory.setBgStyle(bg);
		isNigthMode = false;
		readSetting.setNight(isNigthMode);
		readerSharedPreferences.edit().putBoolean("isNigthMode", isNigthMode).commit();
		mPagefactory.setNightMode(isNigthMode);
		// Changing the background only redraws text when the chapter file exists and the cover is
		// not showing; otherwise the background of the loading or cover view is changed instead.
		boolean isExit = new File(getChapterFilePath(readerRecord.getChapterIndex())).exists();
		if (isExit && !mySwithcFrame.isBookCover()) {
			mPagefactory.clearLines();
			try {
				mPagefactory.nextPage();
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

			refreshSwitchFrame(false);
		} else {
			refreshSwitchFrame(true);
			if(pageTurnModel == 1){
				// isShowCover decides which of the cover and the online-button panel is visible in
				// the first child page; exactly one of them is shown.
				if(mySwithcFrame.getViewGroup().isShowCover){
					mySwithcFrame.getViewGroup().getChildAt(0).findViewById(R.id.rlOnlineButton).setVisibility(View.INVISIBLE);
					mySwithcFrame.getViewGroup().getChildAt(0).findViewById(R.id.rlBookCover).setVisibility(View.VISIBLE);
				}else{
					mySwithcFrame.getViewGroup().getChildAt(0).findViewById(R.id.rlOnlineButton).setVisibility(View.VISIBLE);
					mySwithcFrame.getViewGroup().getChildAt(0).findViewById(R.id.rlBookCover).setVisibility(View.INVISIBLE);
				}
				mySwithcFrame.getViewGroup().changellPageTextBackGround();
				
				mySwithcFrame.getViewGroup().postInvalidate();
			}else if(pageTurnModel == 2){
				if(mySwithcFrame.getSimpleViewGroup().isShowCover){
					mySwithcFrame.getSimpleViewGroup().getChildAt(0).findViewById(R.id.rlOnlineButton).setVisibility(View.INVISIBLE);
					mySwithcFrame.getSimpleViewGroup().getChildAt(0).findViewById(R.id.rlBookCover).setVisibility(View.VISIBLE);
				}else{
					mySwithcFrame.getSimpleViewGroup().getChildAt(0).findViewById(R.id.rlOnlineButton).setVisibility(View.VISIBLE);
					mySwithcFrame.getSimpleViewGroup().getChildAt(0).findViewById(R.id.rlBookCover).setVisibility(View.INVISIBLE);
				}
				mySwithcFrame.getSimpleViewGroup().changellPageTextBackGround();
				mySwithcFrame.getSimpleViewGroup().postInvalidate();
			}
		}
		 

	}

	public void bgStyle5(View view) {

	}
	public void screenHorV(View view) {
		LogUtil.e("onEvent", "横竖屏 :23");
		TCAgent.onEvent(this, "23");
		
		// Both page bitmaps are released before new ones sized for the other orientation are made,
		// so two pairs of full-screen bitmaps are never held at once.
		if (mCurPageBitmap != null && (!mCurPageBitmap.isRecycled())) {
			mCurPageBitmap.recycle();
			mCurPageBitmap = null;
		}
		if (mNextPageBitmap != null && (!mNextPageBitmap.isRecycled())) {
			mNextPageBitmap.recycle();
			mNextPageBitmap = null;
		}
		
		// horl toggles: 1 goes to 0 (portrait), anything else goes to 1 (landscape).
		if (horl == 1) {
			horl = 0;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// In portrait the bitmaps are w by h; the landscape branch swaps them to h by w. For
			// example, with w=720 and h=1280, landscape pages are 1280 by 720. The factory and the
			// switch frame get the same order so layout matches the canvases.
			mCurPageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			mNextPageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

			mCurPageCanvas = new Canvas(mCurPageBitmap);
			mNextPageCanvas = new Canvas(mNextPageBitmap);
			mPagefactory.setWidthAndHeight(w, h);
			mPagefactory.setBgStyle(bg);
			mPagefactory.setNightMode(isNigthMode);
			mySwithcFrame.setScreenWH(w, h);
		} else {
			horl = 1;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mCurPageBitmap = Bitmap.createBitmap(h, w, Bitmap.Config.RGB_565);
			mNextPageBitmap = Bitmap.createBitmap(h, w, Bitmap.Config.RGB_565);
			mCurPageCanvas = new Canvas(mCurPageBitmap);
			mNextPageCanvas = new Canvas(mNextPageBitmap);
			 
			mPagefactory.setWidthAndHeight(h, w);
			mPagefactory.setBgStyle(bg);
			mPagefactory.setNightMode(isNigthMode);
			mySwithcFrame.setScreenWH(h, w);
		}

		readerSharedPreferences.edit().putInt("horl", horl).commit();
		if (horl == 0) {
			readSetting.setScreenPortrait(true);
		} else {
			readSetting.setScreenPortrait(false);
		}
		// getDao is expected to set readRecordDaoColumn; the close calls below release it again,
		// so it may need reopening on the next rotation.
		if (readRecordDaoColumn == null) {
			getDao();
		}
		// The stored record is read before repaginating so its progress can be written from the
		// factory's position at the old size.
		ReaderRecord readerRecordQue = readRecordDaoColumn.queryReaderRecord(bookId);

		fontAndBgCenter(view);
		
		// Only when the chapter file exists is the saved progress kept; otherwise it is reset to 0
		// and the loading view is shown.
		boolean isExit = new File(getChapterFilePath(readerRecord.getChapterIndex())).exists();
		if(isExit){ 
			if (readerRecordQue != null) {
				readerRecordQue.setChapterIndex(readerRecord.getChapterIndex());
				readerRecordQue.setProgress(mPagefactory.getCurPostion());
				readRecordDaoColumn.updateReaderRecord(readerRecordQue);
				readRecordDaoColumn.close();
			}
			
			// clearLines drops lines laid out for the previous size or style; nextPage then lays
			// out the page again from the current position.
			mPagefactory.clearLines();
			try {
				mPagefactory.nextPage();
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
			refreshSwitchFrame(false);
		}else{
			if (readerRecordQue != null) {
				readerRecordQue.setChapterIndex(readerRecord.getChapterIndex());
				readerRecordQue.setProgress(0);
				readRecordDaoColumn.updateReaderRecord(readerRecordQue);
			}
			readRecordDaoColumn.close();

			refreshSwitchFrame(true);
			if(pageTurnModel == 1){
				if(mySwithcFrame.getViewGroup().isShowCover){
					mySwithcFrame.getViewGroup().getChildAt(0).findViewById(R.id.rlOnlineButton).setVisibility(View.INVISIBLE);
					mySwithcFrame.getViewGroup().getChildAt(0).findViewById(R.id.rlBookCover).setVisibility(View.VISIBLE);
				}else{
					mySwithcFrame.getViewGroup().getChildAt(0).findViewById(R.id.rlOnlineButton).setVisibility(View.VISIBLE);
					mySwithcFrame.getViewGroup().getChildAt(0).findViewById(R.id.rlBookCover).setVisibility(View.INVISIBLE);
				}
				mySwithcFrame.getViewGroup().postInvalidate();
			}else if(pageTurnModel == 2){
				if(mySwithcFrame.getSimpleViewGroup().isShowCover){
					mySwithcFrame.getSimpleViewGroup().getChildAt(0).findViewById(R.id.rlOnlineButton).setVisibility(View.INVISIBLE);
					mySwithcFrame.getSimpleViewGroup().getChildAt(0).findViewById(R.id.rlBookCover).setVisibility(View.VISIBLE);
				}else{
					mySwithcFrame.getSimpleViewGroup().getChildAt(0).findViewById(R.id.rlOnlineButton).setVisibility(View.VISIBLE);
					mySwithcFrame.getSimpleViewGroup().getChildAt(0).findViewById(R.id.rlBookCover).setVisibility(View.INVISIBLE);
				}
				mySwithcFrame.getSimpleViewGroup().postInvalidate();
			}
		}
		
	
	}
	
	public void readPageSetting(View view) {
		 
			fontAndBgCenter(view);
			// The 50 ms delay lets the font and background pop-up close before the settings screen
			// opens over it.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(TurnPageActivity.this, ReaderPageSettingActivity.class);
					// Request code 100 identifies this return in onActivityResult.
					TurnPageActivity.this.startActivityForResult(intent, 100);
					overridePendingTransition(R.anim.slide_in_right1, R.anim.slide_out_left1);
					// When the user relies on system auto brightness, it is switched back on
					// before leaving, since the seek-bar handlers turn it off.
					if (isUserAutoLight) {
						LightnessUtil.startAutoBrightness(TurnPageActivity.this);
					}
				}
			}, 50);
	}
	 
	public void fontAndBgCenter(View view) { // 字体设置弹出来后。点击其他地方弹出消失
		isPopWindowShow = false;
		ReadPopWindowFontAndBg.getInstance().dimss(true);
	}
	public void autoTurnPageCenterClick(View view) { // 自动翻页设置弹出来后，点击其他地方弹出消失并开始自动翻页
		isPopWindowShow = false;
		ReadPopWindowAutoTurnPage.getInstance().dimss(true);
		autoTurnPageSurfaceView.startAutoTurnPage();
	}
 
	
	int lastChapter;
	int lastChapterProgress;
	@Override
	public void seekBarStop(int progress) {
		// lastChapter works as a sentinel: only while it is -1 is the chapter and position from
		// before the first seek captured, so dragging the bar several times keeps pointing the
		// back button at the original spot rather than at the last chapter visited.
		if(lastChapter == -1){
			lastChapter = readerRecord.getChapterIndex();
			lastChapterProgress = mPagefactory.getCurPostion();
		}
		((TextView)ReadPopWindowJump.getInstance().getCurPop().getContentView().findViewById(R.id.tvChapterTitle)).setText(getChapterName(progress));
		TextView tvProgress = ((TextView)ReadPopWindowJump.getInstance().getCurPop().getContentView().findViewById(R.id.tvProgress));
		boolean isExit = checkChapterExits(progress);
		// The record's chapter index is overwritten before openBook runs; openBook and every later
		// read of getChapterIndex in this method then see the chosen chapter, not the one being
		// left.
		readerRecord.setChapterIndex(progress);
		ImageView ivJumpBack = ((ImageView)ReadPopWindowJump.getInstance().getCurPop().getContentView().findViewById(R.id.ivJumpBack));
		// The back button is enabled only when the chosen chapter differs from the saved one;
		// seeking back to the saved chapter disables it again.
		if(lastChapter != readerRecord.getChapterIndex())
		{
			ivJumpBack.setEnabled(true);
			ivJumpBack.setImageResource(R.drawable.jump_back_left);
			ivJumpBack.setBackgroundResource(R.drawable.btn_jump_n);
			ivJumpBack.setTag(R.drawable.jump_back_right);
		}else{
			ivJumpBack.setEnabled(false);
			ivJumpBack.setImageResource(R.drawable.jump_back_left_no_enalble);
			ivJumpBack.setBackgroundResource(R.drawable.btn_jump_p);
		}
		// A seek always leaves the cover. Only the view group for the current pageTurnModel (1, 2
		// or 4) is touched; other values skip this step.
		if(pageTurnModel == 1 && mySwithcFrame.getViewGroup().isShowCover){
			mySwithcFrame.getViewGroup().isShowCover = false;
			mySwithcFrame.getViewGroup().hideBookCover();
		}else if(pageTurnModel == 2 && mySwithcFrame.getSimpleViewGroup().isShowCover){
			mySwithcFrame.getSimpleViewGroup().isShowCover = false;
			mySwithcFrame.getSimpleViewGroup().hideBookCover();
		}else if(pageTurnModel == 4 && mySwithcFrame.getNothingViewGroup().isShowCover){
			mySwithcFrame.getNothingViewGroup().isShowCover = false;
			mySwithcFrame.getNothingViewGroup().hideBookCover();
		}
		if (isExit) {
			openBook(readerRecord.getChapterIndex(), false,false,0);
			try {
				// prePage, not nextPage, is used after openBook here; the first/last flags below
				// are set from whatever page that leaves the factory on.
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
			if (mCurPageBitmap != null) {
				if (mCurPageBitmap.isRecycled()) {
					mCurPageBitmap.recycle();
				}
			}
		}else{
			// With no chapter file on disk there is no text to page through, so both flags are set
			// and the frame below switches to its loading state.
			isChapterFirstPage = true;
			isChapterLastPage = true;
		}
		
		if(isExit){
			tvProgress.setText(mPagefactory.getCurProgress());
		}
		refreshSwitchFrame(!isExit);
		
	}

	@Override
	public void seekBarUpdate(int progress) {
		((TextView)ReadPopWindowJump.getInstance().getCurPop().getContentView().findViewById(R.id.tvChapterTitle)).setText(getChapterName(progress));
	}
	/**
	 * isLoading true paints the page background to match bg and night mode and shows the
	 * get-chapter button; false hides the online panel and asks the active view to redraw.
	 */
	private void refreshSwitchFrame(boolean isLoading) {
		if (isLoading) {
			if (tvInfo != null) {
				if(readerRecord != null)
					tvInfo.setText(getChapterName(readerRecord.getChapterIndex()));
			}
			// This local bg is read from readSetting and shadows the field of the same name. Night
			// mode takes priority over every background style.
			int bg = readSetting.getBg();
			if (isNigthMode) {
				llPageText.setBackgroundColor(getResources().getColor(R.color.last_read_bg));
			} else if (bg == 0) {
				llPageText.setBackgroundColor(getResources().getColor(R.color.first_read_bg));
			} else if (bg == 1) {
				llPageText.setBackgroundColor(getResources().getColor(R.color.second_read_bg));
			} else if (bg == 2) {
				// Style 2 is an image decoded at the current orientation's size, so w and h are
				// swapped in landscape just as for the page bitmaps.
				Bitmap bg3;
				if (horl == 0) {
					bg3 = BookPageFactory.decodeSampledBitmapFromResource(getResources(), R.drawable.reading_bg3, w, h);
				} else {
					bg3 = BookPageFactory.decodeSampledBitmapFromResource(getResources(), R.drawable.reading_bg3, h, w);
				}

				llPageText.setBackgroundDrawable(new BitmapDrawable(bg3));
			} else if (bg == 3) {
				llPageText.setBackgroundColor(getResources().getColor(R.color.fourth_read_bg));
			}

			rlOnlineButton.setVisibility(View.VISIBLE);
			btnGetChapter.setVisibility(View.VISIBLE);
			btnBuy.setVisibility(View.INVISIBLE);
			btnLoading.setVisibility(View.INVISIBLE);
			
			if(pageTurnModel == 1){
				mySwithcFrame.getViewGroup().changellPageTextBackGround();
			}else if(pageTurnModel == 2){
				mySwithcFrame.getSimpleViewGroup().changellPageTextBackGround();
			}
		} else {
			if(pageTurnModel == 1){
				rlOnlineButton.setVisibility(View.INVISIBLE);
				mySwithcFrame.getViewGroup().postInvalidate();
			}else if(pageTurnModel == 2){
				rlOnlineButton.setVisibility(View.INVISIBLE);
				mySwithcFrame.getSimpleViewGroup().postInvalidate();
			}else if(pageTurnModel == 3){
				rlOnlineButton.setVisibility(View.INVISIBLE);
			}else if(pageTurnModel == 4){
				rlOnlineButton.setVisibility(View.INVISIBLE);
			}else if(pageTurnModel > 4){
				autoTurnPageSurfaceView.postInvalidate();
			}
		}
	 
	}
	
	boolean  isPopWindowShow ;
	boolean   isUserAutoLight ;
	@Override
	public void fontSeekBarStop(int progress) {
		LogUtil.e(TAG, "light---seekbar---stop---progress:" + progress);
		// Moving the brightness bar takes brightness out of system control: auto brightness is
		// stopped and the follow-system setting is cleared and saved.
		boolean isUserAuto = LightnessUtil.isAutoBrightness(this);
		if(isUserAuto){
			LightnessUtil.stopAutoBrightness(this);
		}
		// SetLightness uses the value still held in readSetting, which is only updated to progress
		// a few lines later.
		LightnessUtil.SetLightness(this, readSetting.getBrightness());
		if (isSysbrightNess) {
			isSysbrightNess = false;
			readSetting.setSysbrightNess(isSysbrightNess);
		}
		brightNess = progress;
		readSetting.setBrightness(brightNess);
		
		readerSharedPreferences.edit().putBoolean("isSysbrightNess", isSysbrightNess).commit();
		readerSharedPreferences.edit().putInt("brightNess", brightNess).commit();
		// The pop-up is refreshed with the current size limits (largest and smallest font index)
		// so its buttons and bar reflect the saved state.
		ReadPopWindowFontAndBg.getInstance().changeViewContent(whichSize == fontArr.length - 1, whichSize == 0, isSysbrightNess, brightNess, bg,horl);
	}

	@Override
	public void fontSeekBarUpdate(int progress) {
		LogUtil.e(TAG, "light---seekbar---update---progress:" + progress);
		
		// Live updates clear the follow-system flag once, on the first move, and refresh the
		// pop-up so its toggle changes at once.
		if (isSysbrightNess) {
			isSysbrightNess = false;
			readSetting.setSysbrightNess(isSysbrightNess);
			ReadPopWindowFontAndBg.getInstance().changeViewContent(whichSize == fontArr.length - 1, whichSize == 0, isSysbrightNess, brightNess, bg,horl);
		}
		if(isUserAutoLight){
			LightnessUtil.stopAutoBrightness(this);
		}
		LightnessUtil.SetLightness(this, readSetting.getBrightness());
		// The block below only runs when the bar actually moved.
		if(progress != brightNess){
			boolean isUserAuto = LightnessUtil.isAutoBrightness(this);
			if(isUserAuto){
				LightnessUtil.stopAutoBrightness(this);
			}
			LightnessUtil.SetLightness(this, readSetting.getBrightness());
			if (isSysbrightNess) {
				isSysbrightNess = false;
				readSetting.setSysbrightNess(isSysbrightNess);
			}
		}
		
		// Unlike fontSeekBarStop, updates are not written to SharedPreferences; only the stop
		// handler saves them.
		brightNess = progress;
		readSetting.setBrightness(brightNess);
		ReadPopWindowFontAndBg.getInstance().changeViewContent(whichSize == fontArr.length - 1, whichSize == 0, isSysbrightNess, brightNess, bg,horl);
	}
}
