package com.renroro.app.reader.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.sharesdk.framework.PlatformActionListener;
import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.beans.BookDir;
import com.renroro.app.reader.dao.beans.ReadSetting;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.model.BaseCm;
import com.renroro.app.reader.service.LogService;
import com.renroro.app.reader.utils.BookPageFactory;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.DownButtonState;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LightnessUtil;
import com.renroro.app.reader.utils.LogFileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.MetaDataUtil;
import com.renroro.app.reader.utils.PreferencesUtils;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.v2.dialog.ReadPageMultipleOrderDialog;
import com.renroro.app.reader.view.AutoTurnPageSurfaceView;
import com.renroro.app.reader.view.AutoTurnPageSurfaceViewListener;
import com.renroro.app.reader.view.MySwitchFrame;
import com.renroro.app.reader.view.ReadPopWindowAutoTurnPage;
import com.renroro.app.reader.view.ReadPopWindowFontAndBg;
import com.renroro.app.reader.view.ReadPopWindowJump;
import com.renroro.app.reader.view.ReadPopWindowNew;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class TurnPageActivity extends BaseReadActivity implements View.OnClickListener, MySwitchFrame.SwitchFrameListener, ReadPopWindowJump.JumpSeekBarListener, ReadPopWindowFontAndBg.FontSeekBarListener, IWXAPIEventHandler, PlatformActionListener, ReadPageMultipleOrderDialog.OrderButtonClickListener, AutoTurnPageSurfaceViewListener {

	private Context mContext;
	private String bookId;

	DownButtonState downButtonState;

	private int bg;
	private String fontTypeId;
	private int pageTurnModel;
	PocketreadingApplication application;
	private ReadSetting readSetting;
	private String loaclFilePath;
	private boolean isLocalBook;
	boolean isYdBook;
	AutoTurnPageSurfaceView autoTurnPageSurfaceView;

	MySwitchFrame mySwithcFrame;
	private Canvas mCurPageCanvas, mNextPageCanvas;

	private RelativeLayout rlOnlineButton;
	private Button btnBuy, btnGetChapter, btnLoading;
	private TextView tvInfo, tvBookName, tvAuthor;
	private Bitmap mCurPageBitmap, mNextPageBitmap;
	/** 存储文本类 **/
	private BookPageFactory mPagefactory;
	/** 工作布局 **/
	private LinearLayout llPageText;
	/** 系统亮度修改 **/
	int userLight;
	/** 系统自动亮度修改 **/
	boolean isUserAutoLight;
	/** 系统关屏时间修改 **/
	private int userScreenOffTimeOut;

	public ReaderRecord readerRecord;
	static int w;
	static int h;
	private boolean touchPageDown;

	public boolean isChapterFirstPage;
	public boolean isChapterLastPage;

	private String weiChatAppID;
	private IWXAPI api;

	private String qqAppID;
	Tencent mTencent;
	int topBarHeight;

	BaseCm mBaseCm;
	String TAG;

	/** 第一下座自动下载 **/
	boolean isFirstDown;

	Boolean isLogin;
	List<BookDir> catalogueList;
	List<BookDir> data;
	boolean isAutoBuyNextChapter;
	
	String src;
	Handler ydHandler;
	private String userId;
	private String userKey;
	Handler handler;
	private BroadcastReceiver downReceiver;

	public static Bitmap getBitmapFromView(View view) {
		view.destroyDrawingCache();
		// Measuring with UNSPECIFIED lets the view take its natural size, so it can be captured
		// even when it is not attached to a laid-out parent.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = view.getDrawingCache(true);
		// Copies the drawing cache, because the cache bitmap belongs to the view and can be reused
		// or cleared later.
		Bitmap bmp = Bitmap.createBitmap(bitmap);
		return bmp;
	}

	public static float getStatusBarHeight(Activity activity) {
		Resources resources = activity.getResources();
		// Looks up the platform dimen by name. If the resource is not found, resourceId is 0 and
		// getDimension throws.
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		float height = resources.getDimension(resourceId);
		return height;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.application = (PocketreadingApplication) getApplication();
		this.mContext = this;
		PocketreadingApplication.mApp.messagetype = 2;
		PocketreadingApplication.mApp.weichatShareType = "";
		PocketreadingApplication.mApp.weichatShareBookId = "";
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		initWindow();

		setContentView(R.layout.readpage_main_activity);
		autoTurnPageSurfaceView = (AutoTurnPageSurfaceView) findViewById(R.id.autoTurnPageSurfaceView);
		autoTurnPageSurfaceView.setAutoTurnPageSurfaceViewListener(this);
		getPassData();
		getSettingInfo();
		initViews();
		initDatas();

		Button btnGetChapter = (Button) findViewById(R.id.btnGetChapter);
		btnGetChapter.setOnClickListener(this);

		initWeichat();
		initQQ();
		initRechargeDialog();
		isLogin();
		checkIsReward(false);
		if (isYdBook) {
			downButtonState = DownButtonState.UNENABLE;
		} else {
			checkBookIsPromotion();
		}
		listenUiNavigation();
		sendReadLog();
	}

	private void sendReadLog(){
        Intent intent = new Intent(mContext, LogService.class);
        intent.putExtra("flag", 1);
        startService(intent);
	}
	
	private void listenUiNavigation() {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		LogUtil.e("reader", "reader--------onNewIntent()");
		super.onNewIntent(intent);
		// Replaces the stored intent so getPassData reads the new book's extras. Setup then runs
		// again without initQQ.
		this.setIntent(intent);
		getPassData();
		getSettingInfo();
		initViews();
		initDatas();

		Button btnGetChapter = (Button) findViewById(R.id.btnGetChapter);
		btnGetChapter.setOnClickListener(this);

		initWeichat();
		initRechargeDialog();
		isLogin();
	}

	@Override
	protected void onPause() {
		// The receiver may never have been registered on this path, and unregisterReceiver throws
		// in that case, so the exception is swallowed.
		try{
		unregisterReceiver(downReceiver);
		}
		catch(Exception e){
			// receiver may not be registered
		}
		// Writes back the timeout saved in initWindow, which undoes the per-book timeout set in
		// initLoadChapter. This runs on every pause, not only on finish.
		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, userScreenOffTimeOut);
		exitActivity();
		super.onPause();
	}
	


	private void isLogin() {
		String temp_userid = StorageUtils.getUserLoginInfo(this, "user_id");
		if (!TextUtils.isEmpty(temp_userid)) {
			isLogin = true;
		} else {
			isLogin = false;
		}
	}

	private void initWeichat() {
		weiChatAppID = CommonUtil.getInstance().getWeichatKey();
		api = WXAPIFactory.createWXAPI(this, weiChatAppID);
	}

	private void initQQ() {
		qqAppID = MetaDataUtil.getInstance().getQQAppID(this);
		mTencent = Tencent.createInstance(qqAppID, getApplicationContext());
	}

	private void initWindow() {
		// Status bar height is read before the window goes fullscreen and is passed to the top
		// popup window as its offset.
		topBarHeight = (int) getStatusBarHeight(this);
		// requestWindowFeature must run before setContentView, which is why initWindow is called
		// ahead of it in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(params);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		// Saves the system screen-off timeout before any change so onPause can write it back;
		// 180000 ms (3 * 60 * 1000) is used when the setting is missing.
		userScreenOffTimeOut = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 3 * 60 * 1000);
	}

	private void initDatas() {
		userId = StorageUtils.getUserLoginInfo(this, "user_id");
		userKey = StorageUtils.getUserLoginInfo(this, "user_key");
		catalogueList = new ArrayList<BookDir>();
		// The chapter list loads on a background thread. It is not ordered against the local-file
		// thread or initLoadChapter below, so code here must not assume catalogueList is filled
		// yet.
		new Thread() {
			public void run() {
				getChapterList();
			}
		}.start();
		if (isLocalBook) {
			CommonUtil.getInstance().showLoadingDialog("正在加载...", this, null);
			new Thread() {
				public void run() {
					// Local books are keyed by the MD5 of their file path, so the same file always
					// maps to the same reading record. handler message 1 tells the UI thread that
					// loading is done.
					FileUtils.readFileByLines(PocketreadingApplication.mApp, loaclFilePath);
					bookId = Md5Util.getMD5Str(loaclFilePath);
					getReaderRecord(bookId);
					handler.sendEmptyMessage(1);
				}
			}.start();
		} else {
			initLoadChapter();
		}

		// Cover download is only tried for online records whose cover jpg is not yet cached on
		// disk.
		if (!isLocalBook) {
			if (readerRecord != null) {
				if (!readerRecord.isLocal()) {
					File file = new File(StorageUtils.BOOKSHELF_FILE_ROOT + "/" + readerRecord.getBookId() + ".jpg");
					if (!file.exists()) {
						startDownCover(readerRecord.getBookCoverUrl(), readerRecord.getBookId());
					}
				}
			}
		}
		if (!TextUtils.isEmpty(src)) {
			sendRecordBookShelfLog();
		}
	}

	private void initLoadChapter() {
		// Nothing is built when there is no reading record, so the page factory, popups and
		// bitmaps stay unset.
		if (readerRecord != null) {
			mPagefactory = new BookPageFactory(this, w, h);
			ReadPopWindowNew.getInstance().createPopWindow(this, topBarHeight);
			ReadPopWindowJump.getInstance().createPopWindow(this);
			ReadPopWindowFontAndBg.getInstance().createPopWindow(this);
			ReadPopWindowAutoTurnPage.getInstance().createPopWindow(this);
			if (mySwithcFrame == null) {
				mySwithcFrame = (MySwitchFrame) findViewById(R.id.mySwithcFrame);
			}
			mySwithcFrame.setBookNameAuthor(readerRecord.getBookName(), readerRecord.getAuthor());
			mySwithcFrame.setSlop(ViewConfiguration.get(this).getScaledTouchSlop() / 3);
			mySwithcFrame.setActivity(this);
			mySwithcFrame.setPageType(readSetting.getPageTurnMode());
			mySwithcFrame.setAny2Right(touchPageDown);
			// In portrait, w by h is used; in landscape the two are swapped. Example: w=720 and
			// h=1280 give 1280x720 landscape page bitmaps.
			if (readSetting.isScreenPortrait()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				mySwithcFrame.setScreenWH(w, h);
				mPagefactory.setWidthAndHeight(w, h);
				// RGB_565 uses 2 bytes per pixel. Example: 720x1280 comes to about 1.8 MB for each
				// of the two page bitmaps.
				mCurPageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
				mNextPageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
				mCurPageCanvas = new Canvas(mCurPageBitmap);
				mNextPageCanvas = new Canvas(mNextPageBitmap);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				mySwithcFrame.setScreenWH(h, w);
				mPagefactory.setWidthAndHeight(h, w);
				mCurPageBitmap = Bitmap.createBitmap(h, w, Bitmap.Config.RGB_565);
				mNextPageBitmap = Bitmap.createBitmap(h, w, Bitmap.Config.RGB_565);
				mCurPageCanvas = new Canvas(mCurPageBitmap);
				mNextPageCanvas = new Canvas(mNextPageBitmap);
			}
			// The user's brightness and auto-brightness state are saved before the book's own
			// brightness is applied, so they can be restored later.
			isUserAutoLight = LightnessUtil.isAutoBrightness(this);
			userLight = LightnessUtil.GetLightness(this);
			// The reader's brightness is used only when the setting does not follow the system.
			// Auto-brightness has to be stopped first, or the system would override the manual
			// value.
			if (!readSetting.isSysbrightNess()) {
				if (isUserAutoLight) {
					LightnessUtil.stopAutoBrightness(this);
				}
				LightnessUtil.SetLightness(this, readSetting.getBrightness());
			}
			if (readSetting.getScreenOffType() != 0) {
				// Screen-off type is a count of minutes; 0 means leave the system timeout alone.
				// Example: type 5 gives 5 * 60 * 1000 = 300000 ms written to the system setting.
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, readSetting.getScreenOffType() * 60 * 1000);
			}
			// 字体
			mPagefactory.setFontTypeId(readSetting.getFontTypeId());
			// 字体大小
			mPagefactory.setFontSize(readSetting.getTextSize());
			// 背景
			mPagefactory.setBgStyle(readSetting.getBg());
			// 夜间模式
			mPagefactory.setNightMode(readSetting.isNight());
			// If the chapter file is on disk it is rendered at once. Otherwise the loading panel
			// is shown and the chapter is fetched.
			if (checkChapterExits(readerRecord.getChapterIndex())) {
				rlOnlineButton.setVisibility(View.INVISIBLE);
				openBook(readerRecord.getChapterIndex(), false, false, readerRecord.getProgress());
				try {
					// Page content is produced into the factory before onDraw paints it. The
					// first-page and last-page flags are read after this call.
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
				refreshSwitchFrame(false);
				// Clears the cover on whichever view group matches the turn mode; modes 1, 2 and 4
				// each use a different group.
				if (pageTurnModel == 1 && mySwithcFrame.getViewGroup().isShowCover) {
					mySwithcFrame.getViewGroup().isShowCover = false;
					mySwithcFrame.getViewGroup().hideBookCover();
				} else if (pageTurnModel == 2 && mySwithcFrame.getSimpleViewGroup().isShowCover) {
					mySwithcFrame.getSimpleViewGroup().isShowCover = false;
					mySwithcFrame.getSimpleViewGroup().hideBookCover();
				} else if (pageTurnModel == 4 && mySwithcFrame.getNothingViewGroup().isShowCover) {
					mySwithcFrame.getNothingViewGroup().isShowCover = false;
					mySwithcFrame.getNothingViewGroup().hideBookCover();
				}
			} else {
				rlOnlineButton.setVisibility(View.VISIBLE);
				btnBuy.setVisibility(View.INVISIBLE);
				btnLoading.setVisibility(View.VISIBLE);
				btnGetChapter.setVisibility(View.INVISIBLE);
				tvInfo.setText(getChapterName(readerRecord.getChapterIndex()));
				int bg = readSetting.getBg();
				// Background index 0–4 picks one of five colours; any other value leaves the
				// current background in place.
				if (bg == 0) {
					llPageText.setBackgroundColor(getResources().getColor(R.color.first_read_bg));
				} else if (bg == 1) {
					llPageText.setBackgroundColor(getResources().getColor(R.color.second_read_bg));
				} else if (bg == 2) {
					llPageText.setBackgroundColor(getResources().getColor(R.color.third_read_bg));
				} else if (bg == 3) {
					llPageText.setBackgroundColor(getResources().getColor(R.color.fourth_read_bg));
				} else if (bg == 4) {
					llPageText.setBackgroundColor(getResources().getColor(R.color.last_read_bg));
				}
				File file = new File(StorageUtils.FONT_ROOT + StorageUtils.getFileNameFromUrl(fontTypeId));
				Typeface ft = null;
				// "-1" selects the default typeface. ft stays null, meaning the default, when the
				// font file is missing or fails to load.
				if (!"-1".equals(fontTypeId)) {
					if (file.exists()) {
						if (file.isFile()) {
							try {
								ft = Typeface.createFromFile(StorageUtils.FONT_ROOT + StorageUtils.getFileNameFromUrl(fontTypeId));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				tvInfo.setTypeface(ft);
				tvBookName.setTypeface(ft);
				tvAuthor.setTypeface(ft);
				btnBuy.setTypeface(ft);
				btnGetChapter.setTypeface(ft);
				btnLoading.setTypeface(ft);
				rlOnlineButton.setVisibility(View.VISIBLE);
				isChapterLastPage = true;
				// 重新下载
				isChapterLastPage = true;
				// Marks this as the first download so the fetch result can open the chapter.
				isFirstDown = true;
				getChapters(readerRecord.getChapterIndex());
			}

		}
	}

	private void startDownCover(final String coverUrl, final String bookId) {
		new Thread() {
			public void run() {
				try {
					URL url;
					try {
						url = new URL(coverUrl);
						InputStream is = url.openStream();
						Bitmap bm = BitmapFactory.decodeStream(is);
						File localBook = new File(StorageUtils.BOOKSHELF_FILE_ROOT);
						if (!localBook.exists()) {
							localBook.mkdir();
						}
						File myCaptureFile = new File(StorageUtils.BOOKSHELF_FILE_ROOT + bookId + ".jpg");
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
						bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
						bos.flush();
						bos.close();
						is.close();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private void openBook(int chapterIndex, boolean readLastPage, boolean readFirstPage, int progress) {
		// Logs the chapter that was opened. The mark list below uses the record's chapter index,
		// which can differ from chapterIndex.
		LogFileUtils.saveReadChapLog(mContext, bookId, String.valueOf(chapterIndex), userId);
		mPagefactory.openbook(getChapterFilePath(chapterIndex));
		mPagefactory.setMarkList(getMarkList(bookId, readerRecord.getChapterIndex()));
		// First page wins over last page, and both win over the saved progress offset.
		if (readFirstPage) {
			mPagefactory.setFirstPage();
		} else if (readLastPage) {
			mPagefactory.setLastPage();
		} else {
			mPagefactory.setBeginPos(progress);
		}
		mPagefactory.clearLines();
		mPagefactory.setFileName(getChapterName(chapterIndex));
		mPagefactory.setCurChapterIndex(chapterIndex);
		mPagefactory.setMaxChapterIndex(readerRecord.getMaxChapterIndex());


		// 记录了加载的哪一章节
		if (TextUtils.isEmpty(PreferencesUtils.getString(application, "readReacordChapters"))) {
			PreferencesUtils.putString(application, "readReacordChapters", String.valueOf(chapterIndex));
		} else {
			PreferencesUtils.putString(application, "readReacordChapters", PreferencesUtils.getString(application, "readReacordChapters") + "_" + String.valueOf(chapterIndex));
		}
		// 记录了加载各个章节的时间
		if (TextUtils.isEmpty(PreferencesUtils.getString(application, "readReacordChapterTimes"))) {
			PreferencesUtils.putString(application, "readReacordChapterTimes", String.valueOf(System.currentTimeMillis()));
		} else {
			PreferencesUtils.putString(application, "readReacordChapterTimes", PreferencesUtils.getString(application, "readReacordChapterTimes") + "_" + String.valueOf(System.currentTimeMillis()));
		}
		// Auto-buy and auto-download only look ahead one chapter, and never past the record's max
		// chapter index.
		if (isAutoBuyNextChapter && chapterIndex < readerRecord.getMaxChapterIndex()) {
			if (!checkChapterExits(chapterIndex + 1)) {
				LogUtil.e(TAG, "自动购买下一章");
				preAutoBuyNextChapter(chapterIndex + 1);
			} else {
				LogUtil.e(TAG, "自动购买下一章，下一章已经下载了");
			}
		} else {
			LogUtil.e(TAG, "用户没有勾选自动购买");
		}
		// UNENABLE is the state also set for YD books in onCreate; in that state the next missing
		// chapter is downloaded ahead of time.
		if (downButtonState == DownButtonState.UNENABLE && chapterIndex < readerRecord.getMaxChapterIndex()) {
			if (!checkChapterExits(chapterIndex + 1)) {
				LogUtil.e(TAG, "自动下载下一章");
				preDownChapters(chapterIndex + 1);
			}
		}

	}

	private void preAutoBuyNextChapter(final int chapterId) {
		autoPayNextChapters(String.valueOf(chapterId));
	}

	public void setNextBitmap() {
		rlOnlineButton.setVisibility(View.VISIBLE);
		tvInfo.setText("第二章");
		llPageText.setBackgroundDrawable(getResources().getDrawable(R.drawable.reading_bg2));
		View pageView = mySwithcFrame.getViewGroup().getChildAt(0);
		pageView.draw(mNextPageCanvas);
		mySwithcFrame.getViewGroup().setNextBitmap(mNextPageBitmap);
		rlOnlineButton.setVisibility(View.INVISIBLE);
	}

	private void getChapters(int chapterIndex) {
		LogUtil.e(TAG, "getChapters--" + chapterIndex);
		// YD books disable touch while fetching. The chapter list is loaded only when it is empty,
		// and ydHandler message 1 then carries on loading on the UI thread.
		if (isYdBook) {
			closeTouchEvent();
			if (mBaseCm == null) {
				mBaseCm = new BaseCm(mContext);
			}
			new Thread() {
				public void run() {
					if (data == null || data.isEmpty()) {
						getYiDongChapterList();
					}
					ydHandler.sendEmptyMessage(1);
				};
			}.start();

		} else {
			getNewChapters(chapterIndex);
		}
	}

}
