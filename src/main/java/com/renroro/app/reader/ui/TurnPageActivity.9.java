package com.renroro.app.reader.ui;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import cn.sharesdk.framework.PlatformActionListener;
import com.renroro.app.book.R;
import com.renroro.app.reader.dao.beans.ReadSetting;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.utils.BookPageFactory;
import com.renroro.app.reader.utils.LightnessUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Toaster;
import com.renroro.app.reader.v2.dialog.ReadPageMultipleOrderDialog;
import com.renroro.app.reader.view.AutoTurnPageSurfaceViewListener;
import com.renroro.app.reader.view.MySwitchFrame;
import com.renroro.app.reader.view.ReadPopWindowFontAndBg;
import com.renroro.app.reader.view.ReadPopWindowJump;
import com.renroro.app.reader.view.ReadPopWindowNew;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tendcloud.tenddata.TCAgent;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

@SuppressWarnings("deprecation")
public class TurnPageActivity extends BaseReadActivity implements
		View.OnClickListener, MySwitchFrame.SwitchFrameListener, ReadPopWindowJump.JumpSeekBarListener,
		ReadPopWindowFontAndBg.FontSeekBarListener, IWXAPIEventHandler, PlatformActionListener,ReadPageMultipleOrderDialog.OrderButtonClickListener,AutoTurnPageSurfaceViewListener{
	public ReaderRecord readerRecord;

	private BookPageFactory mPagefactory;
	private Bitmap mCurPageBitmap;
	private Canvas mCurPageCanvas;
	private LinearLayout llPageText;
	private ReadSetting readSetting;
	private boolean isNigthMode;
	private int brightNess;
	public boolean isChapterFirstPage = false; // 用于判断是否是章节的第一页
	public boolean isChapterLastPage = false; // 用于判断是否是章节的最后一页

	public String[] fontArr;
	private int whichSize;

	SharedPreferences readerSharedPreferences;

	MySwitchFrame mySwithcFrame; // 控制左右滑动的自定义控件

	RelativeLayout rlRoot;
	private int bg; // 背景
	int userLight; // 用户设置的屏幕亮度
	private boolean isSysbrightNess; // 是否跟随系统亮度

	boolean isUserAutoLight; // 用户是否使用自动亮度调节 true：使用，false：不使用

	private int pageTurnModel; // 用户设置的翻页模式（仿真，平移）
	private int horl;

	boolean isPopWindowShow;
	int lastChapter;

	public void bottomJump(View v) {
		ReadPopWindowNew.getInstance().dimss(true);
		isPopWindowShow = true;
		// Only a chapter already on disk lets the page factory report an in-chapter progress;
		// otherwise a chapter-based percentage string is built, since the factory has no text
		// loaded for this chapter.
		if (new File(getChapterFilePath(readerRecord.getChapterIndex()))
				.exists()) {
			ReadPopWindowJump
					.getInstance()
					.getpop(
							rlRoot,
							getChapterName(readerRecord.getChapterIndex()),
							readerRecord.getChapterIndex(),
							readerRecord.getMaxChapterIndex(),
							mPagefactory.getCurProgress());
		} else {
			// Progress here is by chapter position only: chapter 1 of 20 gives (1-1)/20*100 =
			// 0.00%, chapter 11 of 20 gives 50.00%. A max chapter index of 0 makes the float
			// division yield NaN or Infinity instead of throwing.
			float p = (readerRecord.getChapterIndex() - 1) * 1.0f
					/ readerRecord.getMaxChapterIndex() * 100;
			DecimalFormat df = new DecimalFormat();
			String style = "0.00";// 定义要显示的格式
			df.applyPattern(style);
			String strPercent = df.format(p) + "%";
			ReadPopWindowJump
					.getInstance()
					.getpop(
							rlRoot,
							getChapterName(readerRecord.getChapterIndex()),
							readerRecord.getChapterIndex(),
							readerRecord.getMaxChapterIndex(), strPercent);
		}
	}

	/**
	 * The first two flags tell the popup whether the largest or smallest font size is reached, so
	 * the matching size button can be disabled.
	 */
	public void bottomFontAndBg(View v) {
		ReadPopWindowNew.getInstance().dimss(true);
		isPopWindowShow = true;
		// 设置字号是否可以点击
		ReadPopWindowFontAndBg.getInstance().getpop(rlRoot,
				whichSize == fontArr.length - 1, whichSize == 0,
				readSetting.isSysbrightNess(), brightNess, bg, horl);
	}

	/**
	 * Toggles night mode, persists it, and redraws: from the chapter file when it exists,
	 * otherwise by refreshing the cover or online-button page of whichever switch view matches
	 * pageTurnModel.
	 */
	public void bottomNight(View v) {
		LogUtil.e("onEvent", "夜间 :" + "24");
		TCAgent.onEvent(this, "24");
		if (isNigthMode) {
			isNigthMode = false;
			ReadPopWindowNew.getInstance().getCurPop()
					.getContentView().findViewById(R.id.ivBottomNight)
					.setBackgroundResource(R.drawable.readpage_night_d);
		} else {
			isNigthMode = true;
			ReadPopWindowNew.getInstance().getCurPop()
					.getContentView().findViewById(R.id.ivBottomNight)
					.setBackgroundResource(R.drawable.readpage_night_p);
		}
		readSetting.setNight(isNigthMode);
		// commit() writes synchronously, so the setting is on disk before the page is redrawn.
		readerSharedPreferences.edit().putBoolean("isNigthMode", isNigthMode)
				.commit();
		mPagefactory.setNightMode(isNigthMode);
		boolean isExit = new File(getChapterFilePath(readerRecord
				.getChapterIndex())).exists();
		// clearLines must run before nextPage so the page is laid out again with the new colours
		// instead of reusing the cached lines.
		if (isExit) {
			mPagefactory.clearLines();
			try {
				mPagefactory.nextPage();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// These flags are only ever set to true here, never cleared, so a previous true value
			// survives the redraw.
			if (mPagefactory.isfirstPage()) {
				isChapterFirstPage = true;
			}
			if (mPagefactory.islastPage()) {
				isChapterLastPage = true;
			}
			mPagefactory.onDraw(mCurPageCanvas);
			llPageText
					.setBackgroundDrawable(new BitmapDrawable(mCurPageBitmap));
			refreshSwitchFrame(false);
		} else {
			refreshSwitchFrame(true);
			// Only modes 1 and 2 have a view group to refresh; any other pageTurnModel updates
			// nothing beyond refreshSwitchFrame.
			if (pageTurnModel == 1) {
				// The cover and the online button occupy the same child and are shown exclusively:
				// exactly one is visible.
				if (mySwithcFrame.getViewGroup().isShowCover) {
					mySwithcFrame.getViewGroup().getChildAt(0)
							.findViewById(R.id.rlOnlineButton)
							.setVisibility(View.INVISIBLE);
					mySwithcFrame.getViewGroup().getChildAt(0)
							.findViewById(R.id.rlBookCover)
							.setVisibility(View.VISIBLE);
				} else {
					mySwithcFrame.getViewGroup().getChildAt(0)
							.findViewById(R.id.rlOnlineButton)
							.setVisibility(View.VISIBLE);
					mySwithcFrame.getViewGroup().getChildAt(0)
							.findViewById(R.id.rlBookCover)
							.setVisibility(View.INVISIBLE);
				}

				mySwithcFrame.getViewGroup().postInvalidate();
			} else if (pageTurnModel == 2) {
				if (mySwithcFrame.getSimpleViewGroup().isShowCover) {
					mySwithcFrame.getSimpleViewGroup().getChildAt(0)
							.findViewById(R.id.rlOnlineButton)
							.setVisibility(View.INVISIBLE);
					mySwithcFrame.getSimpleViewGroup().getChildAt(0)
							.findViewById(R.id.rlBookCover)
							.setVisibility(View.VISIBLE);
				} else {
					mySwithcFrame.getSimpleViewGroup().getChildAt(0)
							.findViewById(R.id.rlOnlineButton)
							.setVisibility(View.VISIBLE);
					mySwithcFrame.getSimpleViewGroup().getChildAt(0)
							.findViewById(R.id.rlBookCover)
							.setVisibility(View.INVISIBLE);
				}

				mySwithcFrame.getSimpleViewGroup().postInvalidate();
			}
		}
	}

	/**
	 * Re-applies the current night flag without toggling it, so font size changes can redraw in
	 * night mode without flipping the theme or touching the night button icon.
	 */
	public void bottomNight1(View v) {
		readSetting.setNight(isNigthMode);
		readerSharedPreferences.edit().putBoolean("isNigthMode", isNigthMode)
				.commit();
		mPagefactory.setNightMode(isNigthMode);
		boolean isExit = new File(getChapterFilePath(readerRecord
				.getChapterIndex())).exists();
		if (isExit) {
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
			llPageText
					.setBackgroundDrawable(new BitmapDrawable(mCurPageBitmap));
			refreshSwitchFrame(false);
		} else {
			refreshSwitchFrame(true);
			if (pageTurnModel == 1) {
				if (mySwithcFrame.getViewGroup().isShowCover) {
					mySwithcFrame.getViewGroup().getChildAt(0)
							.findViewById(R.id.rlOnlineButton)
							.setVisibility(View.INVISIBLE);
					mySwithcFrame.getViewGroup().getChildAt(0)
							.findViewById(R.id.rlBookCover)
							.setVisibility(View.VISIBLE);
				} else {
					mySwithcFrame.getViewGroup().getChildAt(0)
							.findViewById(R.id.rlOnlineButton)
							.setVisibility(View.VISIBLE);
					mySwithcFrame.getViewGroup().getChildAt(0)
							.findViewById(R.id.rlBookCover)
							.setVisibility(View.INVISIBLE);
				}

				mySwithcFrame.getViewGroup().postInvalidate();
			} else if (pageTurnModel == 2) {
				if (mySwithcFrame.getSimpleViewGroup().isShowCover) {
					mySwithcFrame.getSimpleViewGroup().getChildAt(0)
							.findViewById(R.id.rlOnlineButton)
							.setVisibility(View.INVISIBLE);
					mySwithcFrame.getSimpleViewGroup().getChildAt(0)
							.findViewById(R.id.rlBookCover)
							.setVisibility(View.VISIBLE);
				} else {
					mySwithcFrame.getSimpleViewGroup().getChildAt(0)
							.findViewById(R.id.rlOnlineButton)
							.setVisibility(View.VISIBLE);
					mySwithcFrame.getSimpleViewGroup().getChildAt(0)
							.findViewById(R.id.rlBookCover)
							.setVisibility(View.INVISIBLE);
				}

				mySwithcFrame.getSimpleViewGroup().postInvalidate();
			}
		}
	}

	@SuppressWarnings("static-access")
	public void jumpCenter(View v) {
		// Resetting lastChapter to -1 keeps it from matching any real chapter index after the
		// jump.
		lastChapter = -1;
		SeekBar seek = (SeekBar) ReadPopWindowJump.getInstance().getCurPop()
				.getContentView().findViewById(R.id.seek);
		// The seek bar is zero-based while chapter indices start at 1, so progress 0 selects
		// chapter 1.
		readerRecord.setChapterIndex(seek.getProgress() + 1);

		// A jump always lands on the first page of the chapter; a chapter not on disk is treated
		// as both first and last page so neither direction turns within it.
		if (checkChapterExits(seek.getProgress() + 1)) {// 该章节存在
			isChapterFirstPage = true;
			if (mPagefactory.islastPage()) {
				isChapterLastPage = true;
			} else {
				isChapterLastPage = false;
			}
		} else {// 该章节不存在
			isChapterFirstPage = true;
			isChapterLastPage = true;
		}
		ReadPopWindowJump.getInstance().dimss(true);
		isPopWindowShow = false;
	}

	public void fontDes(View v) {
		if (whichSize == 0) {
			Toaster.showToast(this, "字体已经最小", 1000);
		} else {
			whichSize--;
			readSetting
					.setTextSize(Integer.parseInt(fontArr[whichSize > fontArr.length - 1 ? 3
							: whichSize]));
			readerSharedPreferences.edit().putInt("whichSize", whichSize)
					.commit();

			ReadPopWindowFontAndBg.getInstance().changeViewContent(
					whichSize == fontArr.length - 1, whichSize == 0 ? true
							: false, isSysbrightNess, brightNess, bg, horl);
			mPagefactory.setFontSize(readSetting.getTextSize());
			// Re-rendering goes through the night or background handler so the new font size is
			// laid out again with the current colour scheme; any bg outside 0..3 leaves the page
			// unredrawn.
			if (isNigthMode) {
				bottomNight1(null);
			} else {
				if (bg == 0) {
					bgStyle1(null);
				} else if (bg == 1) {
					bgStyle2(null);
				} else if (bg == 2) {
					bgStyle3(null);
				} else if (bg == 3) {
					bgStyle4(null);
				}
			}
		}
	}

	public void fontAsc(View v) {
		if (whichSize == fontArr.length - 1) {
			Toaster.showToast(this, "字体已经最大", 1000);
		} else {
			whichSize++;
			readSetting
					.setTextSize(Integer.parseInt(fontArr[whichSize > fontArr.length - 1 ? 3
							: whichSize]));
			readerSharedPreferences.edit().putInt("whichSize", whichSize)
					.commit();

			ReadPopWindowFontAndBg.getInstance().changeViewContent(
					whichSize == fontArr.length - 1, whichSize == 0 ? true
							: false, isSysbrightNess, brightNess, bg, horl);
			mPagefactory.setFontSize(readSetting.getTextSize());
			// As in fontDes, the redraw reuses the active theme handler; a bg value other than
			// 0..3 skips the redraw entirely.
			if (isNigthMode) {
				bottomNight1(null);
			} else {
				if (bg == 0) {
					bgStyle1(null);
				} else if (bg == 1) {
					bgStyle2(null);
				} else if (bg == 2) {
					bgStyle3(null);
				} else if (bg == 3) {
					bgStyle4(null);
				}
			}
		}
	}

	public void lightSys(View v) {

		// Toggles between following the system brightness and the reader's own level; automatic
		// brightness is only stopped or restarted when the user had it on.
		if (readSetting.isSysbrightNess()) {
			isSysbrightNess = false;
			readSetting.setSysbrightNess(isSysbrightNess);

			ReadPopWindowFontAndBg.getInstance().changeViewContent(
					whichSize == fontArr.length - 1, whichSize == 0, isSysbrightNess, brightNess,
					bg, horl);
			if (isUserAutoLight) {
				LightnessUtil.stopAutoBrightness(this); // 设置为非自动模式
			}
			// Leaving system mode applies the stored reader brightness; returning applies
			// userLight.
			LightnessUtil.SetLightness(this, readSetting.getBrightness());

		} else {
			isSysbrightNess = true;
			readSetting.setSysbrightNess(isSysbrightNess);

			ReadPopWindowFontAndBg.getInstance().changeViewContent(
					whichSize == fontArr.length - 1, whichSize == 0, isSysbrightNess, brightNess,
					bg, horl);
			if (isUserAutoLight) {
				LightnessUtil.startAutoBrightness(this); // 设置为自动模式
			}
			LightnessUtil.SetLightness(this, userLight);
		}
		readerSharedPreferences.edit()
				.putBoolean("isSysbrightNess", isSysbrightNess).commit();
	}

	/**
	 * Each bgStyle handler sets its background index (0..3) and also forces night mode off, so
	 * choosing a background always leaves night mode.
	 */
	public void bgStyle1(View v) {

		bg = 0;
		ReadPopWindowFontAndBg
				.getInstance()
				.changeViewContent(whichSize == fontArr.length - 1,
						whichSize == 0 ? true : false, isSysbrightNess,
						brightNess, bg, horl);

		readSetting.setBg(bg);
		readerSharedPreferences.edit().putInt("bg", bg).commit();
		mPagefactory.setBgStyle(bg);

		isNigthMode = false;
		readSetting.setNight(isNigthMode);
		readerSharedPreferences.edit().putBoolean("isNigthMode", isNigthMode)
				.commit();
		mPagefactory.setNightMode(isNigthMode);
		boolean isExit = new File(getChapterFilePath(readerRecord
				.getChapterIndex())).exists();
		// Unlike the night handlers, the text page is not redrawn while the book cover is shown,
		// even if the chapter file exists; the cover branch below refreshes the view group
		// instead.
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
			llPageText
					.setBackgroundDrawable(new BitmapDrawable(mCurPageBitmap));
			refreshSwitchFrame(false);
		} else {
			refreshSwitchFrame(true);
			if (pageTurnModel == 1) {
				if (mySwithcFrame.getViewGroup().isShowCover) {
					mySwithcFrame.getViewGroup().getChildAt(0)
							.findViewById(R.id.rlOnlineButton)
							.setVisibility(View.INVISIBLE);
					mySwithcFrame.getViewGroup().getChildAt(0)
							.findViewById(R.id.rlBookCover)
							.setVisibility(View.VISIBLE);
				} else {
					mySwithcFrame.getViewGroup().getChildAt(0)
							.findViewById(R.id.rlOnlineButton)
							.setVisibility(View.VISIBLE);
					mySwithcFrame.getViewGroup().getChildAt(0)
							.findViewById(R.id.rlBookCover)
							.setVisibility(View.INVISIBLE);
				}
				// The page text background must be changed before postInvalidate so the repaint
				// picks up the new background.
				mySwithcFrame.getViewGroup().changellPageTextBackGround();
				mySwithcFrame.getViewGroup().postInvalidate();
			} else if (pageTurnModel == 2) {
				if (mySwithcFrame.getSimpleViewGroup().isShowCover) {
					mySwithcFrame.getSimpleViewGroup().getChildAt(0)
							.findViewById(R.id.rlOnlineButton)
							.setVisibility(View.INVISIBLE);
					mySwithcFrame.getSimpleViewGroup().getChildAt(0)
							.findViewById(R.id.rlBookCover)
							.setVisibility(View.VISIBLE);
				} else {
					mySwithcFrame.getSimpleViewGroup().getChildAt(0)
							.findViewById(R.id.rlOnlineButton)
							.setVisibility(View.VISIBLE);
					mySwithcFrame.getSimpleViewGroup().getChildAt(0)
							.findViewById(R.id.rlBookCover)
							.setVisibility(View.INVISIBLE);
				}

				mySwithcFrame.getSimpleViewGroup().changellPageTextBackGround();
				mySwithcFrame.getSimpleViewGroup().postInvalidate();
			}

		}
	}

	public void bgStyle2(View v) {

		bg = 1;
		ReadPopWindowFontAndBg
				.getInstance()
				.changeViewContent(whichSize == fontArr.length - 1,
						whichSize == 0, isSysbrightNess, brightNess, bg, horl);

		readSetting.setBg(bg);
		readerSharedPreferences.edit().putInt("bg", bg).commit();
		mPagefactory.setBgStyle(bg);

		isNigthMode = false;
		readSetting.setNight(isNigthMode);
		readerSharedPreferences.edit().putBoolean("isNigthMode", isNigthMode)
				.commit();
		mPagefactory.setNightMode(isNigthMode);
		boolean isExit = new File(getChapterFilePath(readerRecord
				.getChapterIndex())).exists();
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
			llPageText
					.setBackgroundDrawable(new BitmapDrawable(mCurPageBitmap));
			refreshSwitchFrame(false);
		} else {
			refreshSwitchFrame(true);
			if (pageTurnModel == 1) {
				if (mySwithcFrame.getViewGroup().isShowCover) {
					mySwithcFrame.getViewGroup().getChildAt(0)
							.findViewById(R.id.rlOnlineButton)
							.setVisibility(View.INVISIBLE);
					mySwithcFrame.getViewGroup().getChildAt(0)
							.findViewById(R.id.rlBookCover)
							.setVisibility(View.VISIBLE);
				} else {
					mySwithcFrame.getViewGroup().getChildAt(0)
							.findViewById(R.id.rlOnlineButton)
							.setVisibility(View.VISIBLE);
					mySwithcFrame.getViewGroup().getChildAt(0)
							.findViewById(R.id.rlBookCover)
							.setVisibility(View.INVISIBLE);
				}
				mySwithcFrame.getViewGroup().changellPageTextBackGround();
				mySwithcFrame.getViewGroup().postInvalidate();
			} else if (pageTurnModel == 2) {
				if (mySwithcFrame.getSimpleViewGroup().isShowCover) {
					mySwithcFrame.getSimpleViewGroup().getChildAt(0)
							.findViewById(R.id.rlOnlineButton)
							.setVisibility(View.INVISIBLE);
					mySwithcFrame.getSimpleViewGroup().getChildAt(0)
							.findViewById(R.id.rlBookCover)
							.setVisibility(View.VISIBLE);
				} else {
					mySwithcFrame.getSimpleViewGroup().getChildAt(0)
							.findViewById(R.id.rlOnlineButton)
							.setVisibility(View.VISIBLE);
					mySwithcFrame.getSimpleViewGroup().getChildAt(0)
							.findViewById(R.id.rlBookCover)
							.setVisibility(View.INVISIBLE);
				}
				mySwithcFrame.getSimpleViewGroup().changellPageTextBackGround();
				mySwithcFrame.getSimpleViewGroup().postInvalidate();
			}
		}
	}

	public void bgStyle3(View v) {

		bg = 2;
		ReadPopWindowFontAndBg
				.getInstance()
				.changeViewContent(whichSize == fontArr.length - 1,
						whichSize == 0, isSysbrightNess, brightNess, bg, horl);

		readSetting.setBg(bg);
		readerSharedPreferences.edit().putInt("bg", bg).commit();
		mPagefactory.setBgStyle(bg);
		isNigthMode = false;
		readSetting.setNight(isNigthMode);
		readerSharedPreferences.edit().putBoolean("isNigthMode", isNigthMode)
				.commit();
		mPagefactory.setNightMode(isNigthMode);
		boolean isExit = new File(getChapterFilePath(readerRecord
				.getChapterIndex())).exists();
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
			llPageText
					.setBackgroundDrawable(new BitmapDrawable(mCurPageBitmap));
			refreshSwitchFrame(false);
		} else {
			refreshSwitchFrame(true);
			if (pageTurnModel == 1) {
				if (mySwithcFrame.getViewGroup().isShowCover) {
					mySwithcFrame.getViewGroup().getChildAt(0)
							.findViewById(R.id.rlOnlineButton)
							.setVisibility(View.INVISIBLE);
					mySwithcFrame.getViewGroup().getChildAt(0)
							.findViewById(R.id.rlBookCover)
							.setVisibility(View.VISIBLE);
				} else {
					mySwithcFrame.getViewGroup().getChildAt(0)
							.findViewById(R.id.rlOnlineButton)
							.setVisibility(View.VISIBLE);
					mySwithcFrame.getViewGroup().getChildAt(0)
							.findViewById(R.id.rlBookCover)
							.setVisibility(View.INVISIBLE);
				}
				mySwithcFrame.getViewGroup().changellPageTextBackGround();
				mySwithcFrame.getViewGroup().postInvalidate();
			} else if (pageTurnModel == 2) {
				if (mySwithcFrame.getSimpleViewGroup().isShowCover) {
					mySwithcFrame.getSimpleViewGroup().getChildAt(0)
							.findViewById(R.id.rlOnlineButton)
							.setVisibility(View.INVISIBLE);
					mySwithcFrame.getSimpleViewGroup().getChildAt(0)
							.findViewById(R.id.rlBookCover)
							.setVisibility(View.VISIBLE);
				} else {
					mySwithcFrame.getSimpleViewGroup().getChildAt(0)
							.findViewById(R.id.rlOnlineButton)
							.setVisibility(View.VISIBLE);
					mySwithcFrame.getSimpleViewGroup().getChildAt(0)
							.findViewById(R.id.rlBookCover)
							.setVisibility(View.INVISIBLE);
				}
				mySwithcFrame.getSimpleViewGroup().changellPageTextBackGround();
				mySwithcFrame.getSimpleViewGroup().postInvalidate();
			}
		}
	}

}
