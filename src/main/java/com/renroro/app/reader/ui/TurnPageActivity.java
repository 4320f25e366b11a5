/*
 * Runs the reading screen for one book: it loads the book's ReaderRecord, opens the current
 * chapter file in mPagefactory, draws pages onto two off-screen bitmaps and hands them to
 * mySwithcFrame or to the auto-read surface. A missing chapter shows a placeholder and starts a
 * fetch: a direct download, an order and purchase step, or the isYdBook path through mBaseCm.
 * Download results, from DownService or from the direct chapter request, return as broadcasts that
 * downReceiver sorts by file-name suffix to decide what to redraw or prefetch. Settings live in
 * the ReaderSetting preferences and are mirrored into readSetting and the factory. readerRecord,
 * the page bitmaps and the first/last-page flags are the state that every turn, jump and redraw
 * shares.
 */
package com.renroro.app.reader.ui;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import cn.sharesdk.framework.PlatformActionListener;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookDir;
import com.renroro.app.reader.dao.beans.BookchargeInfo;
import com.renroro.app.reader.dao.beans.ReadSetting;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.model.BaseCm;
import com.renroro.app.reader.model.BookCollectRead;
import com.renroro.app.reader.model.BookDownLoadRead;
import com.renroro.app.reader.model.bean.LabelColumnData;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.utils.BookPageFactory;
import com.renroro.app.reader.utils.DownButtonState;
import com.renroro.app.reader.v2.dialog.ReadPageMultipleOrderDialog;
import com.renroro.app.reader.view.AutoTurnPageSurfaceView;
import com.renroro.app.reader.view.AutoTurnPageSurfaceViewListener;
import com.renroro.app.reader.view.MySwitchFrame;
import com.renroro.app.reader.view.ReadPopWindowFontAndBg;
import com.renroro.app.reader.view.ReadPopWindowJump;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import java.util.List;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogFileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Toaster;
import com.renroro.app.reader.v2.util.ToastUtil;
import com.tencent.tauth.UiError;
import com.tendcloud.tenddata.TCAgent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import com.renroro.app.book.R;
import com.renroro.app.reader.service.LogService;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LightnessUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.MetaDataUtil;
import com.renroro.app.reader.utils.PreferencesUtils;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.ReadPopWindowAutoTurnPage;
import com.renroro.app.reader.view.ReadPopWindowNew;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.v2.beans.ApiResponse;
import com.renroro.app.reader.v2.beans.BookchargeInfoNew;
import com.renroro.app.reader.v2.net.callback.RestCallback;
import com.renroro.app.reader.v2.net.exception.RestError;
import com.renroro.app.reader.v2.net.util.ApiHelper;
import com.renroro.app.reader.v2.net.util.ReaderHelper;
import com.renroro.app.reader.v2.util.DialogUtil;
import com.renroro.app.reader.v2.util.FileUtilNew;
import retrofit.client.Header;
import retrofit.client.Response;
import android.content.IntentFilter;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.renroro.app.reader.down.service.DownService;
import com.renroro.app.reader.net.GsonRequest;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.v2.dialog.OnBackPressListener;
import com.renroro.app.reader.v2.dialog.OnCancelListener;
import com.renroro.app.reader.v2.dialog.OnDismissListener;
import com.renroro.app.reader.v2.dialog.ReadPageBaseDialog;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.SeekBar;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import java.text.DecimalFormat;
import android.graphics.drawable.Drawable;
import com.android.volley.Response.ErrorListener;
import com.renroro.app.reader.dao.beans.BookMarks;
import com.renroro.app.reader.model.bean.LabelColumnData.Book;
import com.renroro.app.reader.model.bean.RecomandBookData;
import android.app.AlertDialog;
import android.view.KeyEvent;
import java.util.Map;
import com.renroro.app.reader.bookstore.BookStoreHelper;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.model.BookUpdateReader;
import com.renroro.app.reader.model.bean.BaseType;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.ImageLoaderLocal;
import com.renroro.app.reader.utils.WeichatUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import cn.sharesdk.framework.Platform;
import android.graphics.Paint;
import android.util.Log;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.utils.CompressUtil;
import java.io.FileNotFoundException;

public class TurnPageActivity extends BaseReadActivity implements
		View.OnClickListener, MySwitchFrame.SwitchFrameListener, ReadPopWindowJump.JumpSeekBarListener,
		ReadPopWindowFontAndBg.FontSeekBarListener, IWXAPIEventHandler, PlatformActionListener,
		ReadPageMultipleOrderDialog.OrderButtonClickListener,AutoTurnPageSurfaceViewListener {

	/**
	 * Index into fontArr for the current text size, persisted under "whichSize". When a stored
	 * value lies past the end of the array, getSettingInfo uses index 3 instead, which gives size
	 * 28.
	 */
	private int whichSize;
	/**
	 * Background style index. bgStyle1 to bgStyle4 set it to 0 to 3, and refreshSwitchFrame maps
	 * each value to a colour resource, except 2, which is drawn from a scaled bitmap.
	 */
	private int bg;
	/**默认字号*/
	private int defaultSize = 3;
	/**
	 * Fallback brightness, used when no "brightNess" value has been stored yet.
	 */
	private int defaultLight = 45;
	private boolean defaultIsSysbrightNess = true;
	private int defaultHorL = 0;
	private int defaultBg = 0;
	
	/**
	 * Fallback page-turn mode. Mode numbers pick the frame's container: 1 uses getViewGroup, 2
	 * getSimpleViewGroup and 4 getNothingViewGroup. For values above 4, refreshSwitchFrame only
	 * invalidates the auto-turn surface.
	 */
	private int defaultPageTurnModel = 2;
	private boolean defaultNightMode = false;
	/**
	 * Fallback screen-off setting in minutes. Wherever it is applied it is multiplied by 60 *
	 * 1000, so 5 becomes a system screen timeout of 300000 ms; 0 leaves the system value
	 * untouched.
	 */
	private int defaultScreenOffType = 5;

	private boolean defaultAudioKeyEnable = true;
	private boolean defaultTouchPageDown = false;
	/**
	 * The value "-1" makes initLoadChapter skip loading a font file, so the placeholder texts keep
	 * a null, default typeface.
	 */
	private String defaultFontTypeId = "-1";//默认字体id
	
	/**
	 * Login values read from StorageUtils. initDatas reads them and onResume reads them again, so
	 * a login made in another screen is used by the next request URL.
	 */
	private String userId = "";
	private String userKey = "";
	private boolean isNigthMode = false; // 是否是夜间模式
	private boolean audioKeyEnable;
	/**
	 * System screen-off timeout captured in initWindow before any change. onPause and exitActivity
	 * write it back, so the reader's own timeout does not outlive the reading screen.
	 */
	private int userScreenOffTimeOut;
	private int screenOffType;
	private int brightNess;
	private boolean touchPageDown;
	/**
	 * When false, the stored brightNess value is pushed to the system through LightnessUtil.
	 * lightSys and the two brightness seek-bar callbacks switch between the two modes and save the
	 * flag.
	 */
	private boolean isSysbrightNess = false; // 是否跟随系统的亮度设置


	/**
	 * In-memory copy of the reader preferences, built by getSettingInfo. Handlers update it
	 * alongside the preference file, so later reads need not go back to SharedPreferences.
	 */
	private ReadSetting readSetting;
	/**
	 * Database row for the open book. Its chapter index is 1-based (getChapterName reads catalogue
	 * entry index - 1) and is changed in place as the reader moves; exitActivity writes the
	 * chapter and the page position back to the database.
	 */
	public ReaderRecord readerRecord;
	/**
	 * Set only when the activity was started with ACTION_VIEW on a file. Such a book takes its
	 * bookId from the MD5 of the file path in initDatas.
	 */
	private boolean isLocalBook = false;//是否为本地书籍

	/**
	 * Created lazily in getChapters and used only for isYdBook books; ydHandler and
	 * preDownChapters fetch chapters through it.
	 */
	BaseCm mBaseCm;

	private String fontTypeId;

	private int pageTurnModel;



	/**
	 * WeChat API handle, created in initWeichat with the key from CommonUtil. send2Weichat sends
	 * requests through it, and send2WeixinFriend checks its supported API level.
	 */
	private IWXAPI api;
	Tencent mTencent;
	Dialog share2WeichatDialog;
	
	/**
	 * Result listener for QQ and Qzone shares and for Tencent.onActivityResultData. On completion
	 * it stores the share bookkeeping in the application globals and reports the share through
	 * addBookShare, the same steps shareHandler runs for the other platforms; cancel is ignored.
	 */
	IUiListener iuiListener = new IUiListener() {

		@Override
		public void onError(UiError arg0) {
			ToastUtil.getInstance().makeToast("失败");
		}

		@Override
		public void onComplete(Object arg0) {
			PocketreadingApplication.mApp.messagetype = 2;
			PocketreadingApplication.mApp.weichatShareType = "3";
			PocketreadingApplication.mApp.weichatShareBookId = readerRecord != null ? readerRecord.getBookId() : "";
			CommonUtil.getInstance().addBookShare(TurnPageActivity.this);

		}

		@Override
		public void onCancel() {

		}
	};

	private String weiChatAppID;
	private String qqAppID;

	private String loaclFilePath;
	/**
	 * Text sizes indexed by whichSize, smallest first. There are nine entries, so whichSize runs
	 * from 0 to 8, and bottomFontAndBg tells the popup when either end is reached.
	 */
	public String[] fontArr = {"22","24","26","28","32","36","40","44","48"};

	/**
	 * Off-screen drawing targets. mPagefactory draws the current page onto mCurPageCanvas and the
	 * page being turned to onto mNextPageCanvas. The bitmaps are sized w by h in portrait and h by
	 * w in landscape, and screenHorV recreates them.
	 */
	private Canvas mNextPageCanvas;
	private Canvas mCurPageCanvas;
	private Bitmap mNextPageBitmap;
	private Bitmap mCurPageBitmap;
	/**
	 * These flags tell getPreBitmap and getNextBitmap whether a turn must cross into the previous
	 * or next chapter. They are set from the factory after each layout. Both are forced true when
	 * the current chapter file is missing, so a turn in either direction leaves that chapter.
	 */
	public boolean isChapterFirstPage = false;//是否是章节第一页
	public boolean isChapterLastPage = false;//是否是章节最后一页

	/**
	 * Bottom-anchored dialog built by initRechargeDialog and shown when a purchase reports an
	 * insufficient balance.
	 */
	private Dialog rechargeDialog;
	/**
	 * isAddedShelf and bookCollectRead rebuild this object on each use for the current bookId.
	 */
	private BookCollectRead mBookCollectRead;


	final int TOAST_TIME = 1000;
	final int FIRST_DOWN_COUNT = 2;
	final int GET_YD_CHAPTER_LIST = 1;
	final int DOWN_YD_CHAPTER_OVER = 2;
	/**
	 * Second identifier passed in the intent for isYdBook books; it is sent alongside bookId in
	 * the mBaseCm chapter requests.
	 */
	private String bookYiDongId;

	private TextView tvBookName;
	PocketreadingApplication application;
	private Context mContext;

	LinearLayout bottom_l;
	RelativeLayout content_l;
	LinearLayout ll_recommond_content;

	LinearLayout llButton;

	LayoutInflater inflater;
	private RelativeLayout rlOnlineButton;
	private Button btnGetChapter;
	private Button btnBuy;
	private TextView btnAnyBuy;

	private Button btnLoading;
	LinearLayout llNoBook;
	Button btnRetry;
	RelativeLayout rlLoading;
	LinearLayout llAllChapter;
	TextView tvChapterCount0;
	TextView tvChapterCount1;
	TextView tvChapterCount2;
	TextView tvChapterCount3;
	TextView booknumber_tv;
	TextView booktype_tv;
	TextView bookname_tv;
	TextView bookprice_tv;
	private BookInfo mBookInfo;
	/**
	 * ReaderRecord DAO. getReaderRecord, updateReadRecord and screenHorV open it through getDao
	 * when needed and close it after use. exitActivity replaces it with a fresh instance.
	 */
	DaoColumn readRecordDaoColumn;

	Dialog alertDialog;
	String bookchargeUrl = HttpRequestUrl.BOOK_DOWNLOAD_URL_PARAMS;
	BookchargeInfo mBookchargeInfo;
	/**
	 * Cached quotes for buying 10, 40 or 100 chapters. onClick reuses them to skip a request, and
	 * a successful purchase clears all four so the next quote is fresh.
	 */
	BookchargeInfo m10BookchargeInfo;
	BookchargeInfo m40BookchargeInfo;
	BookchargeInfo m100BookchargeInfo;
	private TextView tvInfo;
	private TextView tvDiscount;
	private TextView tvDiscountPrice;
	private TextView tvAccountBalance;
	private TextView tvPrice;
	private TextView tvWordNumber;
	Button confim;
	Button confimBranch;
	/**
	 * Purchase URL template. payChapters, autoPayNextChapters and payChaptersBranch fill it in
	 * this order: userKey, userId, bookId, chapter ids, the auto-buy flag, a fixed "1", the cc
	 * value, the login user id, version info and a metadata value.
	 */
	String payBook = HttpRequestUrl.BOOK_VIPPAY_URL_PARAMS;
	/**
	 * getFreeDownChapId and getAutoDownChapId overwrite this value with 15 on network type 1 and
	 * with 7 on other non-zero types. On type 0 the last value stays.
	 */
	int FreeDownCount = 7;//免费下载章节个数

	TextView tvDialogInfo;
	CheckBox auto_buy_tv;
	LinearLayout llStartDown;
	LinearLayout llLastPage;
	LinearLayout auto_buy_l;
	private EditText etChapCount;
	private TextView tvFirstTitle;
	private TextView tvAuthor;
	private TextView tvSecTitle;
	private LinearLayout llSec;
	private LinearLayout llPageText;
	TextView tvStartDown;
	TextView tvLastPageTitle;
	LinearLayout llCancleDown;
	TextView tvCancleDown;
	/**
	 * initLoadChapter sets it just before fetching a missing chapter, and getNewChapters clears it
	 * again.
	 */
	boolean isFirstDown = false;//是否首次下载（执行免费章节下载）
	ProgressBar pbDialogDown;
	TextView tvDialogDownInfo;
	/**
	 * Any-chapter purchase popup. showAnyChapOrderPopWindow creates it once and reuses it;
	 * payChapters and payChaptersBranch dismiss it when their response arrives.
	 */
	PopupWindow popWindow;
	/**是否自动购买*/
	String isAutoBuy = "1";
	
	/**封面推荐书籍*/
	List<LabelColumnData.Book> recommondBookList = new ArrayList<LabelColumnData.Book>();
	/**
	 * Chapter catalogue parsed from bookinfoall.txt by getChapterList. Position i holds chapter i
	 * + 1, and getChapterName falls back to a numbered label when the list is too short.
	 */
	List<BookDir> catalogueList;
	/**
	 * Stays UNKNOWN until the promotion check answers. UNENABLE (a promoted book, or any isYdBook
	 * book) makes openBook and downReceiver prefetch the next chapter. ENABLE lets readpageDown
	 * open the purchase or download flow.
	 */
	DownButtonState downButtonState = DownButtonState.UNKNOWN;


	/**
	 * Recommendation loader. Child 0 is the loading view, and child 1 is the retry view shown
	 * after a request error.
	 */
	ViewSwitcher loadSwitcher;
	/**
	 * Child 0 holds the page. showLastPage slides to the recommendation page, and the back key,
	 * the catalogue result and ibLastPageBack slide back to child 0.
	 */
	ViewSwitcher viewSwitcher;

	/**
	 * Selects the chapter path through mBaseCm and ydHandler instead of the signed download API;
	 * set from the "isYdBook" extra.
	 */
	boolean isYdBook;


	/**
	 * Surface used for auto-read. While it runs, mySwithcFrame is GONE, and onKeyDown and onStop
	 * use that visibility to tell that auto-read is active.
	 */
	AutoTurnPageSurfaceView autoTurnPageSurfaceView;
	/**
	 * Auto-read speed, loaded with a default of 50 and kept between 1 and 100 by the speed
	 * buttons.
	 */
	int autoTurnPageSpeed;

	private ImageButton ivClose;

	/**
	 * Batch order dialog from DialogUtil. Its dismiss listener in initOrderInfoDialog resets
	 * chapterCount to 1.
	 */
	ReadPageMultipleOrderDialog readPageMultipleOrderDialog;
	public Dialog orderInfoDialog;
	/**字号滑动弹出框是否展开*/
	boolean isPopWindowShow = false;


	/**
	 * Page-turn frame. It holds one container per page mode and calls back through
	 * SwitchFrameListener for page bitmaps and taps.
	 */
	MySwitchFrame mySwithcFrame;
	/**用户是否手动调整过亮度*/
	boolean isUserAutoLight = false;
	/**0:自动，1：手动，默认1*/
	int userLight = 1;

	RelativeLayout rlRecommondTitle;
	
	/**买到的章节数*/
	int chapterCount = 1;
	
	/**自动购买下一章后下载*/
	boolean isAutoBuyNextChapter = false;


	private BookDownLoadRead mBookDownLoadRead;

	/**
	 * A non-empty value makes initDatas send the bookshelf log request.
	 */
	String src = "";//来源

	/**
	 * The batch buttons in onClick set it to 10, 40 or 100, and confimBranch passes it as the
	 * count to payChaptersBranch.
	 */
	int branchDown = 10;//分批下载时，从多少章合并下载一次
	private String bookId;

	RelativeLayout rlRoot;

	/**
	 * Orientation flag saved under "horl": 0 selects portrait and 1 landscape. screenHorV flips
	 * it, and refreshSwitchFrame swaps w and h for landscape backgrounds.
	 */
	private int horl;

	/**
	 * Receives the platform share callbacks as messages: onComplete posts 1, onCancel 2 and
	 * onError 3. Each message hides the sharing progress dialog, and 1 also shows a toast and
	 * records the share the way iuiListener does.
	 */
	Handler shareHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case 1:
					Toast.makeText(TurnPageActivity.this, "分享成功", 0).show();

					dismissShareLoading();

					PocketreadingApplication.mApp.messagetype = 2;
					PocketreadingApplication.mApp.weichatShareType = "3";
					PocketreadingApplication.mApp.weichatShareBookId = readerRecord != null ? readerRecord.getBookId() : "";
					CommonUtil.getInstance().addBookShare(TurnPageActivity.this);
					break;
				case 2:
					dismissShareLoading();// 取消分享后隐藏进度布局
					break;
				case 3:
					dismissShareLoading();// 分享失败后隐藏进度布局
					break;
			}
		}
	};


	private BookPageFactory mPagefactory;

	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;


	/**
	 * 1x1 placeholder shared by all instances. onDestroy points mCurPageCanvas at it, so the
	 * canvas no longer draws into the page bitmap being released.
	 */
	private static Bitmap mFreeBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);

	/**
	 * Turns the count typed into the any-chapter popup into an order request. Text that does not
	 * parse, or a count of 0 or less, only gives a toast. Otherwise the range starts at the
	 * current chapter: at chapter 12, an input of "3" requests "12-14" and "1" requests "12".
	 */
	Handler anyChapHandler = new Handler() {
		public void handleMessage(Message msg) {
			String nowStr = (String)msg.obj;
			int chapCount = 0;
			try{
				// A parse failure leaves chapCount at 0, which the check below rejects.
				chapCount = Integer.parseInt(nowStr);
			}catch(Exception ex) {
				
			}
			
			if(chapCount<=0) {
				ToastUtil.getInstance().makeToast("请输入有效数字");
			}
			else {
				// Stored before the request so that updataDialog can match the reply against the
				// count still shown in the input box.
				chapterCount = chapCount;//已经买到的章节个数

				int chapCountTemp = chapCount-1;

				String chapId = "";
				if(chapCountTemp <= 0) {
					chapId =  String.valueOf(readerRecord.getChapterIndex());
				}else {
					chapId =  readerRecord.getChapterIndex()+"-"+
						(readerRecord.getChapterIndex()+chapCountTemp);
				}

				getAnyChapterOrder(nowStr,chapId);
			}
		}
	};

	/**
	 * Screen size in pixels, read from the default display in initViews. Portrait code uses (w, h)
	 * and landscape code swaps them.
	 */
	static int h;
	static int w;

	/**
	 * Status bar height from getStatusBarHeight, passed to ReadPopWindowNew when its popup is
	 * created.
	 */
	int topBarHeight;

	/**
	 * Watcher on the popup's chapter-count box. beforeTextChanged saves the trimmed text, and
	 * afterTextChanged calls chapCountChanged only for a non-empty value that differs from it, so
	 * typing the same count again sends no new quote request.
	 */
	TextWatcher chapCountTextWatcher = new TextWatcher() {
		String lastStr = "";
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			lastStr = s.toString().trim();
		}

		@Override
		public void afterTextChanged(Editable s) {
			String nowStr = s.toString().trim();
			if(!TextUtils.isEmpty(nowStr) && !nowStr.equals(lastStr)) {
				chapCountChanged(nowStr);
			}
		}
	};
	/**
	 * Chapter download URL template. Callers fill bookId, a type ("3" for chapters, "2" when the
	 * record is bought whole), "1", userKey, the chapter id list, userId and client values.
	 */
	String downloadfee = HttpRequestUrl.BOOK_DOWNLOADFRREE_URL_PARAMS;
	/**
	 * 章节目录数据；
	 * 只是为了计算，从哪儿开始下载
	 * */
	List<BookDir> data = new ArrayList<BookDir>();
	
	/**
	 * 0:奖励成功，code=0，不弹红包框
	 * 1:奖励失败，code=2，code=63，弹红包框
	 * 2：奖励失败，code=64，不弹红包框
	 * -1：无值，进行request，获得该值
	 * */
	int isReward = -1;


	/**
	 * Chooses the WeChat scene in send2Weichat: true for the timeline, false for a chat session.
	 * showShare2WeichatDialog resets it to false each time.
	 */
	boolean isTimeline = false;//是否朋友圈分享

	boolean autoRead = false;

	int slop;
	String TAG = TurnPageActivity.class.getSimpleName();
	/**
	 * Handle on the "ReaderSetting" preference file. getSettingInfo opens it, and
	 * onWindowFocusChanged reopens it if it is null.
	 */
	SharedPreferences readerSharedPreferences = null;
	/**
	 * Read from "isShowGuid" (default true). While it is true, the menu popup opens whenever a
	 * downloaded chapter gains focus or finishes loading.
	 */
	boolean isShowGuid = false;//是否展示图层
	Boolean isLogin;
	String phonenumber = "";//分享赠送的手机

	
	/**章节折叠后的当前章节的分享*
	 * 折叠前小于折叠后;折叠前大于折叠;分享章节为折叠后章节
	 * */
	int lastChapter = -1;//该值为-1时，无折叠操作
	/**
	 * Set by seekBarStop on the first seek, to remember where reading was before the jump. The
	 * jump-back button toggles between this place and the seek target, and jumpCenter puts
	 * lastChapter back to -1.
	 */
	int lastChapterProgress = -1;//该值为-1时，无折叠操作

	/**移动下载当前章节的Handler*/
	Handler ydHandler = new Handler() {
		// Message 1 fetches readerRecord's chapter through mBaseCm, taking the chapter id from
		// data entry index - 1, and finishes the activity when the index lies past the list.
		// Message 2 broadcasts a type 1 completion with file name "yidong"; downReceiver handles
		// it as a foreground download and reopens the chapter.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if(readerRecord != null && readerRecord.getChapterIndex()-1 < data.size()) {
						String chapterId = data.get(readerRecord.getChapterIndex()-1).getChapterid();
						String chapterName = getChapterName(readerRecord.getChapterIndex());

						mBaseCm.setChapterName(chapterName);
						mBaseCm.getChapterInfo(bookId, bookYiDongId, chapterId, String.valueOf(readerRecord.getChapterIndex()),
								"",  "", "", ydHandler);

					}
					else {
						finish();
					}
					break;
				case 2:
					Intent nofityIntent = new Intent("com.yyxu.download.activities.DownloadListActivity");
			        nofityIntent.putExtra("type", 1);
			        nofityIntent.putExtra("url", "");
			        nofityIntent.putExtra("fileName", "yidong");
			        TurnPageActivity.this.sendBroadcast(nofityIntent);
			        break;
			}
		}
	};
	
	/**
	 * Main-thread handler. After the local-book thread has parsed the file and loaded the record
	 * it posts 1, so initLoadChapter runs here, where views may be touched. The loading dialog is
	 * dismissed for any message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			CommonUtil.getInstance().dismissLoadingDialog();
			switch (msg.what) {
				case 1:
					initLoadChapter();
					break;
					
				default:
					break;
			}

		}
	};
	
	/**
	 * Listens for the download action on broadcasts sent by the download flow and by this class.
	 * The "type" extra selects the case: 0 carries progress for the full-download dialog, 1
	 * reports a finished download, and 3 and 9 report a failure. The "fileName" extra tells which
	 * request a broadcast belongs to.
	 */
	BroadcastReceiver downReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            handleIntent(intent);  
        }  
   
        private void handleIntent(Intent intent) {  
            if (intent != null && intent.getAction().equals(
            		"com.yyxu.download.activities.DownloadListActivity")) {  
            	// A missing type gives -1, which matches no case.
            	int type = intent.getIntExtra("type", -1);  
            	switch(type){
            	case 0:
            		intent.getStringExtra("url");  
                    // Progress arrives as a string. pbDialogDown exists only after showDialog has
                    // built the full-download dialog, so progress is ignored before that.
                    String progress = intent.getStringExtra("process_progress");  
                    
                    if(pbDialogDown != null)
                    {
                    	pbDialogDown.setProgress((int)Integer.parseInt(progress));
                    	tvDialogDownInfo.setText("下载进度："+progress+"%");
                    }

            		break;
            	// A finished download takes one of two paths. If the full-download dialog is
            	// showing, the whole-book download is over and the dialog closes; otherwise the
            	// file-name suffix decides whether the current chapter is redrawn.
            	case 1:
            		//下载完成
            		if(alertDialog != null && alertDialog.isShowing()){
            			alertDialog.dismiss();
            			Toaster.showToast(application, "全部可用章节已经下载完成", 1000);
            			
            			// The chapter is reopened at position 0 only if the download actually
            			// produced its file.
            			int ChapterIndex = readerRecord.getChapterIndex();
            			boolean isExits = checkChapterExits(ChapterIndex);
                    	if(isExits){
                    		btnLoading.setVisibility(View.INVISIBLE);
                    		btnGetChapter.setVisibility(View.VISIBLE);
                    		LogFileUtils.saveReadChapLog(mContext, bookId, String.valueOf(ChapterIndex), userId);
                    		// Reopens the chapter, lays out its first page and draws it into
                    		// mCurPageBitmap, which becomes llPageText's background before the
                    		// frame is refreshed.
                    		mPagefactory.openbook(getChapterFilePath(ChapterIndex));
                    		mPagefactory.setBeginPos(0);
                    		mPagefactory.clearLines();
                    		mPagefactory.setFileName(getChapterName(ChapterIndex));
                    		
                    		mPagefactory.setCurChapterIndex(ChapterIndex);
                            mPagefactory.setMaxChapterIndex(readerRecord.getMaxChapterIndex());
                            try {
                                mPagefactory.prePage();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if ( mPagefactory.isfirstPage()) {
                                isChapterFirstPage = true;
                            }
                            if ( mPagefactory.islastPage()) {
                            	isChapterLastPage = true;
                            }
                    		mPagefactory.onDraw(mCurPageCanvas);
                    		llPageText.setBackgroundDrawable(new BitmapDrawable(
                    				mCurPageBitmap));
                    		// 回收资源
                    		if (mCurPageBitmap != null
                    				&& mCurPageBitmap.isRecycled()) {
                    			mCurPageBitmap.recycle();
                    		}
                    		refreshSwitchFrame(false);
                    		openTouchEvent();
                    		
                    		// Hides the book cover in the container the current page mode uses, so
                    		// the reopened chapter shows instead of the cover.
                    		if(pageTurnModel == 1 
                    				&& mySwithcFrame.getViewGroup().isShowCover) {
                    			mySwithcFrame.getViewGroup().isShowCover = false;
                    			mySwithcFrame.getViewGroup().hideBookCover();
                    		}
                    		else if(pageTurnModel == 2 
                    				&& mySwithcFrame.getSimpleViewGroup().isShowCover) {
                    			mySwithcFrame.getSimpleViewGroup().isShowCover = false;
                    			mySwithcFrame.getSimpleViewGroup().hideBookCover();
                    		}
							else if(pageTurnModel == 4 
									&& mySwithcFrame.getNothingViewGroup().isShowCover) {
								mySwithcFrame.getNothingViewGroup().isShowCover = false;
								mySwithcFrame.getNothingViewGroup().hideBookCover();
							}
                    		
                    	}
            		
            		}
            		else {
            			// Suffixes mark background work: "autoBuy" is a silent purchase, ".jpg" a
            			// cover and "pre" a prefetch, and none of these redraws the page. Any
            			// other non-empty name reopens the current chapter.
            			String fileName = intent.getStringExtra("fileName");
            		
            			// A background purchase must not redraw the page the reader is on.
            			if(fileName != null && fileName.endsWith("autoBuy")) {
            				LogUtil.e(TAG, "成功自动购买下一章，不刷新界面");
            			}
            			else if(!TextUtils.isEmpty(fileName) && !fileName.endsWith(".jpg") && !fileName.endsWith("pre")
            					&& readerRecord != null){
            				int chapterIndex = readerRecord.getChapterIndex();
            				// If the current chapter now exists, the page is redrawn and the next
            				// chapter is queued. If it does not, the download did not deliver it,
            				// and the purchase flow starts instead.
            				boolean isExits = checkChapterExits(chapterIndex);
            				if(isExits){
            					// For a promoted book, the next chapter is prefetched when it is
            					// missing and not past the last chapter.
            					if(downButtonState == DownButtonState.UNENABLE) {
            						if(chapterIndex<readerRecord.getMaxChapterIndex()){
            							if(!checkChapterExits(chapterIndex+1)) {
            								LogUtil.e(TAG, "自动下载下一章");
            								
            								preDownChapters(chapterIndex+1);
            							}
                					}
            					}          			
            					else if(isAutoBuyNextChapter && chapterIndex<readerRecord.getMaxChapterIndex()) {
            						//自动购买下一章
                					if(!checkChapterExits(chapterIndex+1)){
                    					// With auto-buy on, the next missing chapter is bought in
                    					// the background; its completion broadcast ends in
                    					// "autoBuy" and is skipped above.
                    					LogUtil.e(TAG, "自动购买下一章");
                						preAutoBuyNextChapter(chapterIndex+1);
                					}
                					else {
                    					LogUtil.e(TAG, "自动购买下一章，下一章已经下载了");
                					}
            					}
            					else {
            						LogUtil.e(TAG, "用户没有勾选自动购买");

									// Without auto-buy, the next missing chapter is still
									// requested through the prefetch path.
									if(!checkChapterExits(chapterIndex+1)){
										preDownChapters(chapterIndex+1);
              		          		}
            					}
            					btnLoading.setVisibility(View.INVISIBLE);
			        			btnGetChapter.setVisibility(View.VISIBLE);
			        			LogFileUtils.saveReadChapLog(mContext, bookId, String.valueOf(chapterIndex), userId);
			        			mPagefactory.openbook(getChapterFilePath(chapterIndex));
			        			mPagefactory.setBeginPos(0);
			        			mPagefactory.clearLines();
			        			mPagefactory.setFileName(getChapterName(chapterIndex));
			        		
			        			mPagefactory.setCurChapterIndex(chapterIndex);
			                	mPagefactory.setMaxChapterIndex(readerRecord.getMaxChapterIndex());
			                	try {
			                    	mPagefactory.prePage();
			                	} catch (IOException e) {
			                    	e.printStackTrace();
			                	}
			                	if ( mPagefactory.isfirstPage()) {
			                    	isChapterFirstPage = true;
			                	}
			                	if ( mPagefactory.islastPage()) {
			                		isChapterLastPage = true;
			                	}
			        			mPagefactory.onDraw(mCurPageCanvas);
			        			llPageText.setBackgroundDrawable(new BitmapDrawable(
			        					mCurPageBitmap));
			        			// 回收资源
			        			if (mCurPageBitmap != null
			        					&& mCurPageBitmap.isRecycled()) {
			        				mCurPageBitmap.recycle();
			        			}
			        			refreshSwitchFrame(false);
			        		
			        			// On the first page of chapter 1, the frame is switched to page
			        			// type 4 only while a synthetic down/up gesture is dispatched,
			        			// then set back to pageTurnModel, so the reader's chosen mode is
			        			// unchanged.
			        			if(mPagefactory.getCurChapterIndex() == 1 && mPagefactory.isfirstPage()) {
			        				//第一页要设置全局pageType不然手动翻页会有问题****
			        				mySwithcFrame.setPageType(4);
			        				CommonUtil.blockKeySound(TurnPageActivity.this, true);
			        				if(touchPageDown) {//上下点击翻页
			        					openTouchEvent();
										// With tap paging, the right-side mapping is turned off
										// just for the synthetic tap at (1, 1) and restored
										// afterwards.
										mySwithcFrame.setAny2Right(false);
										//这里要模拟两次点击事件防止bug,触摸事件要分开，第一次触摸不进任何分支，第二次触摸回到本动画（简单）
										mySwithcFrame.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0));
										mySwithcFrame.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0));
										mySwithcFrame.setAny2Right(true);
			        				}
			        				else {//侧滑翻页
			        					// With swipe paging, the up event lands 1 pixel away from
			        					// the down event on each axis.
			        					openTouchEvent();
			        				
			        					mySwithcFrame.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0));
										//向左侧滑一下，滑动路程要足够
			        					mySwithcFrame.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 2f, 2f, 0));
			        				}
			        				mySwithcFrame.setPageType(pageTurnModel);			        			
			        			}
			        			else {
			        				openTouchEvent();	
			        			}
			        		
			        			// The guide flag opens the menu popup over the reopened chapter,
			        			// but only for online books.
			        			isShowGuid = readerSharedPreferences.getBoolean("isShowGuid", true);
								if(isShowGuid) {
									if(!readerRecord.isLocal())//非本地书籍才能点击前按钮
										onTapMiddleArea();
								}
            				}
            				else {
            					// Clearing the cached quote makes btnBuy fetch a fresh one;
            					// getChaptersCharge then asks the server what the missing chapter
            					// costs.
            					mBookchargeInfo = null;
            					getChaptersCharge(chapterIndex);
            				}
            			}
            		}
            		break;
            	// Type 9 is also what the request callbacks in this class send for a failed or
            	// unreadable chapter response.
            	case 3:
            	case 9:
                    // For isYdBook books, only the touch and button state are restored.
                    if(isYdBook) {
                    	cancleYidongBuy();
                    }
                    else{

						if(alertDialog != null && alertDialog.isShowing()){
							alertDialog.dismiss();
						}
						String fileName = intent.getStringExtra("fileName");

						openTouchEvent();
						// Only a foreground chapter download shows the failure state and is
						// reported. Cover, full-download, prefetch and background-purchase
						// failures only reopen touch.
						if(!TextUtils.isEmpty(fileName) && !fileName.endsWith(".jpg") && !fileName.endsWith("FreeDown") && !fileName.endsWith("pre")
								&& !fileName.endsWith("autoBuy")){

							// The placeholder is shown only if the current chapter is still
							// missing.
							refreshSwitchFrame(!checkChapterExits(readerRecord.getChapterIndex()));
							Toaster.showToast(application, "下载失败", 1000);
							btnLoading.setVisibility(View.GONE);
							btnGetChapter.setVisibility(View.VISIBLE);
							HashMap<String, String> map = new HashMap<String, String>();
							String book_id = "";
							String book_name = "";
							String chapterIndex = "";
							if(readerRecord != null) {
								book_id = readerRecord.getBookId();
								book_name = readerRecord.getBookName();
								chapterIndex = String.valueOf(readerRecord.getChapterIndex());
							}
							map.put("bookId", book_id);
							map.put("bookName", book_name);
							map.put("chapterIndex", chapterIndex);
							// Reports the failure to TCAgent as event "300" with book id, name and
							// chapter index; each is left empty when readerRecord is null.
							TCAgent.onEvent(application, "300", "", map);
						}
						
					}

            		break;
            	}
                
            }  
        }  
    };  
	/**
	 * Plain main-thread handler, used to post work from the click handlers.
	 */
	public Handler hHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};

	public TurnPageActivity() {
		super();
	}

	/**
	 * Renders a view that may not have been laid out. It measures with UNSPECIFIED specs, lays the
	 * view out at its measured size and copies the drawing cache, so the returned bitmap stays
	 * valid after the cache is destroyed.
	 */
	public static Bitmap getBitmapFromView(View view) {
		view.destroyDrawingCache();
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = view.getDrawingCache(true);
		Bitmap bmp = Bitmap.createBitmap(bitmap);
		return bmp;
	}

	/**
	 * Reads the platform dimension "status_bar_height" from the android package and returns it in
	 * pixels, as resolved by getDimension.
	 */
	public static float getStatusBarHeight(Activity activity) {
		Resources resources = activity.getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		float height = resources.getDimension(resourceId);
		return height;
	}

	/**
	 * The order matters. initWindow requests the no-title feature, which must happen before
	 * setContentView. getPassData loads bookId and readerRecord before getSettingInfo, initViews
	 * and initDatas use them, and initDatas needs the views that initViews looked up.
	 */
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
		// Fetches the reward state without a loading dialog; the reply sets isReward for the menu
		// popup.
		checkIsReward(false);
		// isYdBook books skip the promotion check and prefetch the way a promoted book does.
		if (isYdBook) {
			downButtonState = DownButtonState.UNENABLE;
		} else {
			checkBookIsPromotion();
		}
		listenUiNavigation();
		sendReadLog();
	}

	/**
	 * Starts LogService with flag 1. It is called on create and again on every stop.
	 */
	private void sendReadLog(){
        Intent intent = new Intent(mContext, LogService.class);
        intent.putExtra("flag", 1);
        startService(intent);
	}
	
	private void listenUiNavigation() {

	}

	/**
	 * Reruns the setup for the new intent, so the activity can switch books in place; the QQ
	 * instance made in onCreate is kept.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		LogUtil.e("reader", "reader--------onNewIntent()");
		super.onNewIntent(intent);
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

	/**
	 * The download receiver is unregistered and the system timeout restored before exitActivity
	 * saves progress, which needs readerRecord and the factory to still exist.
	 */
	@Override
	protected void onPause() {
		try{
		unregisterReceiver(downReceiver);
		}
		catch(Exception e){
			// receiver may not be registered
		}
		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, userScreenOffTimeOut);
		exitActivity();
		// A finishing reader lets go of the shared popups it made, so they do not keep it; a
		// reader below it makes its own again in onResume.
		if (isFinishing()) {
			ReadPopWindowNew.getInstance().close(this);
			ReadPopWindowJump.getInstance().close(this);
			ReadPopWindowFontAndBg.getInstance().close(this);
			ReadPopWindowAutoTurnPage.getInstance().close(this);
		}
		super.onPause();
	}
	


	/**
	 * isLogin is true when a user_id is stored; recharge uses it to choose between the login
	 * screen and the recharge screen.
	 */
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

	/**
	 * The QQ app id comes from the manifest metadata through MetaDataUtil.
	 */
	private void initQQ() {
		qqAppID = MetaDataUtil.getInstance().getQQAppID(this);
		mTencent = Tencent.createInstance(qqAppID, getApplicationContext());
	}

	/**
	 * Must run before setContentView, because requestWindowFeature is only allowed before content
	 * is set. Fullscreen plus FLAG_LAYOUT_NO_LIMITS lets pages draw under the status bar. The
	 * system timeout is saved, with 3 minutes (180000 ms) used when the setting is not found.
	 */
	private void initWindow() {
		topBarHeight = (int) getStatusBarHeight(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(params);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		userScreenOffTimeOut = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 3 * 60 * 1000);
	}

	/**
	 * Loads the catalogue on a background thread. An online book then opens directly. A local file
	 * is parsed on a second thread, which hands back to handler so that initLoadChapter runs on
	 * the main thread.
	 */
	private void initDatas() {
		userId = StorageUtils.getUserLoginInfo(this, "user_id");
		userKey = StorageUtils.getUserLoginInfo(this, "user_key");
		catalogueList = new ArrayList<BookDir>();
		new Thread() {
			public void run() {
				getChapterList();
			}
		}.start();
		if (isLocalBook) {
			CommonUtil.getInstance().showLoadingDialog("正在加载...", this, null);
			new Thread() {
				public void run() {
					FileUtils.readFileByLines(PocketreadingApplication.mApp, loaclFilePath);
					// A local book's id is the MD5 of its path, so the same file always maps to
					// the same record and chapter folder.
					bookId = Md5Util.getMD5Str(loaclFilePath);
					getReaderRecord(bookId);
					handler.sendEmptyMessage(1);
				}
			}.start();
		} else {
			initLoadChapter();
		}

		if (!isLocalBook) {
			if (readerRecord != null) {
				if (!readerRecord.isLocal()) {
					// Fetches the cover when this book's shelf image is missing; send2Weichat
					// needs that file as the share thumbnail.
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

	/**
	 * Does nothing without readerRecord. Otherwise it builds the page factory and the four shared
	 * popups, sizes the page bitmaps for the saved orientation, and applies brightness, timeout,
	 * font, size, background and night mode. It then draws the saved page, or shows the
	 * placeholder and fetches the missing chapter.
	 */
	private void initLoadChapter() {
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
			// Touch slop is divided by 3, so a scaled slop of 24 px becomes 8 px and small finger
			// moves already count as a drag.
			mySwithcFrame.setSlop(ViewConfiguration.get(this).getScaledTouchSlop() / 3);
			mySwithcFrame.setActivity(this);
			mySwithcFrame.setPageType(readSetting.getPageTurnMode());
			mySwithcFrame.setAny2Right(touchPageDown);
			if (readSetting.isScreenPortrait()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				mySwithcFrame.setScreenWH(w, h);
				mPagefactory.setWidthAndHeight(w, h);
				// RGB_565 uses 2 bytes per pixel instead of 4. Two full-screen bitmaps are kept:
				// one for the current page and one for the turn target.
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
			// The system brightness state is captured before it is changed, so recharge, the
			// catalogue, settings and exitActivity can switch automatic brightness back on.
			isUserAutoLight = LightnessUtil.isAutoBrightness(this);
			userLight = LightnessUtil.GetLightness(this);
			if (!readSetting.isSysbrightNess()) {
				if (isUserAutoLight) {
					LightnessUtil.stopAutoBrightness(this);
				}
				LightnessUtil.SetLightness(this, readSetting.getBrightness());
			}
			// A non-zero screen-off setting overrides the system timeout while reading; for
			// example, 5 gives 300000 ms.
			if (readSetting.getScreenOffType() != 0) {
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
			if (checkChapterExits(readerRecord.getChapterIndex())) {
				rlOnlineButton.setVisibility(View.INVISIBLE);
				// Opens the chapter at the saved position, then lays out that page and draws it
				// into mCurPageBitmap; any cover is hidden afterwards.
				openBook(readerRecord.getChapterIndex(), false, false, readerRecord.getProgress());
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
				if (mCurPageBitmap != null) {
					if (mCurPageBitmap.isRecycled()) {
						mCurPageBitmap.recycle();
					}
				}
				refreshSwitchFrame(false);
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
				// Missing chapter: the online button shows in its loading state, the plain
				// background is painted for bg 0 to 4, and the custom font is set on the
				// placeholder texts before the chapter is fetched.
				rlOnlineButton.setVisibility(View.VISIBLE);
				btnBuy.setVisibility(View.INVISIBLE);
				btnLoading.setVisibility(View.VISIBLE);
				btnGetChapter.setVisibility(View.INVISIBLE);
				tvInfo.setText(getChapterName(readerRecord.getChapterIndex()));
				int bg = readSetting.getBg();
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
				// The font file name comes from fontTypeId. A value of "-1", a missing file or a
				// load failure leaves the typeface null, which keeps these views on the default
				// typeface.
				File file = new File(StorageUtils.FONT_ROOT + StorageUtils.getFileNameFromUrl(fontTypeId));
				Typeface ft = null;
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
				// isFirstDown is set before getChapters; the path for books that are not isYdBook
				// clears it again in getNewChapters.
				isFirstDown = true;
				getChapters(readerRecord.getChapterIndex());
			}

		}
	}

	/**
	 * Downloads the cover on a plain thread, decodes it and writes it as a JPEG at quality 80 to
	 * BOOKSHELF_FILE_ROOT + bookId + ".jpg", creating the folder if needed. Any failure is only
	 * printed.
	 */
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

	/**
	 * Opens a chapter file in the factory and positions it: readFirstPage wins over readLastPage,
	 * and progress is used only when both are false. It then appends the chapter and the time to
	 * two "_"-joined preference strings and triggers the next-chapter auto-purchase or prefetch.
	 */
	private void openBook(int chapterIndex, boolean readLastPage, boolean readFirstPage, int progress) {
		LogFileUtils.saveReadChapLog(mContext, bookId, String.valueOf(chapterIndex), userId);
		mPagefactory.openbook(getChapterFilePath(chapterIndex));
		// Marks are looked up by readerRecord's current chapter index rather than by the
		// chapterIndex argument.
		mPagefactory.setMarkList(getMarkList(bookId, readerRecord.getChapterIndex()));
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
			// After chapters 3 and then 4 are opened, the value reads "3_4"; the time list grows
			// the same way with millisecond timestamps.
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
		// The next chapter is auto-purchased only when it is not yet downloaded and not past the
		// last chapter.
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
		// A promoted book prefetches the next chapter. When both conditions hold, both checks can
		// queue work for the same chapter.
		if (downButtonState == DownButtonState.UNENABLE && chapterIndex < readerRecord.getMaxChapterIndex()) {
			if (!checkChapterExits(chapterIndex + 1)) {
				LogUtil.e(TAG, "自动下载下一章");
				preDownChapters(chapterIndex + 1);
			}
		}

	}

	/**
	 * Thin wrapper that buys one chapter id in the background.
	 */
	private void preAutoBuyNextChapter(final int chapterId) {
		autoPayNextChapters(String.valueOf(chapterId));
	}

	/**
	 * Renders a placeholder next page. The online button and sample text are shown, the frame's
	 * first child is drawn into mNextPageCanvas and handed to the view group, and the button is
	 * hidden again.
	 */
	public void setNextBitmap() {
		rlOnlineButton.setVisibility(View.VISIBLE);
		tvInfo.setText("第二章");
		llPageText.setBackgroundDrawable(getResources().getDrawable(R.drawable.reading_bg2));
		View pageView = mySwithcFrame.getViewGroup().getChildAt(0);
		pageView.draw(mNextPageCanvas);
		mySwithcFrame.getViewGroup().setNextBitmap(mNextPageBitmap);
		rlOnlineButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * isYdBook books load their chapter list on a worker thread if needed and continue in
	 * ydHandler; all other books go to getNewChapters. Touch stays closed until a result arrives.
	 */
	private void getChapters(int chapterIndex) {
		LogUtil.e(TAG, "getChapters--" + chapterIndex);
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

    /**
     * 获取多个章节信息，需要从本地文件读取目录
     */
    private void getYiDongChapterList() {
        // Reads the same bookinfoall.txt that getChapterList uses into data, keeping only entries
        // whose n is non-null. Chapter files are numbered by position in the parsed list plus one,
        // and an existing file marks its entry with setExit(true). A missing file leaves data as
        // it was; a parse failure empties it.
        File fileTemp = new File(StorageUtils.ONLINE_FILE_ROOT + bookId + "/" + "bookinfoall.txt");
        if (fileTemp.exists()) {
            String strParagraph = "";
            try {
                byte[] bytes = FileUtils.getFileBytes(fileTemp);
                strParagraph = new String(bytes, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
            List<BookDir> list = new ArrayList<>();
            try {
                list = new Gson().fromJson(strParagraph,
                        new TypeToken<List<BookDir>>() {
                        }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                list = new ArrayList<>();
            }
            if (data != null) {
                data.clear();
            }
            //根据本地文件替换是否存在
            for (int i = 0; i < list.size(); i++) {
                BookDir bookDir = list.get(i);
                if (bookDir != null && bookDir.n != null) {
                    File f = new File(StorageUtils.ONLINE_FILE_ROOT + bookId
                            + "/" + (i + 1) + ".kz");
                    if (f.exists()) {
                        bookDir.setExit(true);
                    }
                    data.add(bookDir);
                }
            }
        }
    }


    /**
     * 获取将要购买的章节信息
     *
     * @param chapterIndex
     */
    private void getNewChapters(int chapterIndex) {
        // Asks the server for the current chapter. The answer is either a zip of chapter files
        // (octet-stream), which is unpacked and announced as a finished download, or JSON order
        // info that opens the order dialog or a recharge, login or feedback step. Anything else is
        // announced as a failure.
        closeTouchEvent();
        isFirstDown = false;
        // The chapter requested is readerRecord's current one.
        final String chapId = readerRecord.getChapterIndex() + "";
        // url is built only to tag the broadcasts below; the request itself uses the signed
        // parameter map.
        final String url = String.format(downloadfee, bookId, "3", "1", userKey, chapId, userId,StorageUtils.getUserLoginInfo(this,"user_id"), CommonUtil.getCverInfo(this), CommonUtil.getMetaValue(this, "KONGAD_APPKEY"));

        HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("bookId", bookId);
        // Type "2" asks for the whole book when the record is marked as bought whole, and "3" asks
        // for single chapters.
        hashmap.put("type", readerRecord.isChapTotalBuy() ? "2" : "3");
        hashmap.put("downloadtype", "1");
        hashmap.put("chapId", chapId);
        hashmap.putAll(ApiHelper.getInstance().getCommonMap());
        // The signature covers every parameter added so far, including the common ones, but not
        // sign or sign_type, which are added after it.
        hashmap.put("sign", RequestHttpClient.sign(RequestHttpClient.paramsContent(hashmap)));
        hashmap.put("sign_type", "RSA");

        application.getStreamApi().downChapter(hashmap,
                new RestCallback<Response>() {

                    @Override
                    public void failure(RestError restError) {
                        // A failed request becomes a type 9 broadcast, so downReceiver resets the
                        // buttons and touch.
                        Intent errorIntent = new Intent(
                                "com.yyxu.download.activities.DownloadListActivity");
                        errorIntent.putExtra("type", 9);
                        errorIntent.putExtra("url", url);
                        errorIntent.putExtra("fileName", bookId
                                + "chapter_down" + userId + "_userId---"
                                + chapId);
                        sendBroadcast(errorIntent);
                    }

                    @Override
                    public void success(Response response1, Response response) {
                        super.success(response1, response);
                        openTouchEvent();
                        refreshSwitchFrame(true);
                        btnLoading.setVisibility(View.GONE);
                        btnGetChapter.setVisibility(View.VISIBLE);
                        String contentType = "";
                        // When the header repeats, the last Content-Type wins.
                        List<Header> list = response.getHeaders();
                        for (int i = 0; i < list.size(); i++) {
                            Header header = list.get(i);
                            String headerName = header.getName();
                            String headerValue = header.getValue();
                            if ("Content-Type".equals(headerName)) {
                                contentType = headerValue;
                            }
                        }
                        if ("application/octet-stream".equals(contentType)) {

                            // The zip is saved under the book's temp folder and unpacked next to
                            // it. The user's downinfo file inside tells changeChapterFileName how
                            // to rename the unpacked files into chapter files.
                            String zipFileName = ReaderHelper.getInstance()
                                    .saveDownZip(response, bookId);
                            String zipDir = Constant.BOOK_ONLINE + bookId + "/temp/" + zipFileName;
                            String zipFullPath = zipDir + ".kz";
                            ReaderHelper.getInstance().unZipFile(zipFullPath, zipDir);
                            String downInfo = "";
                            try {
                                downInfo = new String(FileUtils.getFileBytes(new File(zipDir + "/"
                                        + ApiHelper.getInstance().getCommonMap().get("userId") + "downinfo.txt")), "UTF-8");

                            } catch (Exception e) {
                            }
                            // Without downinfo, no completion broadcast is sent.
                            if (!TextUtils.isEmpty(downInfo)) {
                                ReaderHelper.getInstance().changeChapterFileName(
                                        zipDir, bookId, downInfo);
                                // The file name has no special suffix, so downReceiver treats it
                                // as the chapter the reader is waiting for and opens it.
                                Intent nofityIntent = new Intent(
                                        "com.yyxu.download.activities.DownloadListActivity");
                                nofityIntent.putExtra("type", 1);
                                nofityIntent.putExtra("url", url);
                                nofityIntent.putExtra("fileName", bookId
                                        + "chapter_down" + userId + "_userId---"
                                        + chapId);
                                sendBroadcast(nofityIntent);
                            }
                        } else if ("application/json".equals(contentType)) {
                            try {
                                String json = FileUtilNew.toString(response
                                        .getBody().in());
                                if (!TextUtils.isEmpty(json)) {
                                    ApiResponse<BookchargeInfoNew> apiResponse = new Gson()
                                            .fromJson(
                                                    json,
                                                    new TypeToken<ApiResponse<BookchargeInfoNew>>() {
                                                    }.getType());
                                    // Server codes handled here and in getOrder: "0000" is order
                                    // info, "5002" an insufficient balance, "5101" a login
                                    // request, and "5000" is reported back as chapter feedback of
                                    // type "5". Any other code does nothing.
                                    if ("0000".equals(apiResponse.getRet())) {
                                        chapterCount = 1;
                                        // A chapter count of 0 in the order means the book is sold
                                        // whole, which also changes the type sent on later
                                        // requests.
                                        if (apiResponse.getData().getOrderInfo().getChapterCount() == 0) { //为0表示 整本购买
                                            if (readerRecord != null) {
                                                readerRecord.setChapTotalBuy(true);
                                            }
                                        } else {
                                            if (readerRecord != null) {
                                                readerRecord.setChapTotalBuy(false);
                                            }
                                        }
                                        apiResponse.setData(changeChargeInfo(apiResponse.getData()));
                                        readPageMultipleOrderDialog.updataDialog(apiResponse.getData(), chapterCount, readerRecord.getChapterIndex(), readerRecord.getMaxChapterIndex(), readerRecord.isChapTotalBuy());
                                        isPopWindowShow = true;
                                        DialogUtil.getInstance().showMultipleOrderDialog();
                                    } else if ("5002".equals(apiResponse.getRet())) {
                                        // 余额不足
                                        if (rechargeDialog != null && !rechargeDialog.isShowing()) {
                                            rechargeDialog.show();
                                        }
                                    } else if ("5101".equals(apiResponse.getRet())) {
                                        Intent mIntent = new Intent(application, BookLoginActivity.class);
                                        startActivity(mIntent);
                                    } else if ("5000".equals(apiResponse.getRet())) {
                                        feedBackChapter("5");
                                    }
                                }
                            } catch (Exception e) {
                                // A JSON body that cannot be read or parsed is announced as a
                                // failure with an empty url and file name.
                                Intent errorIntent = new Intent(
                                        "com.yyxu.download.activities.DownloadListActivity");
                                errorIntent.putExtra("type", 9);
                                errorIntent.putExtra("url", "");
                                errorIntent.putExtra("fileName", "");
                                sendBroadcast(errorIntent);
                            }
                        } else {
                            Intent errorIntent = new Intent(
                                    "com.yyxu.download.activities.DownloadListActivity");
                            errorIntent.putExtra("type", 9);
                            errorIntent.putExtra("url", "");
                            errorIntent.putExtra("fileName", "");
                            sendBroadcast(errorIntent);
                        }
                    }
                });
    }

    /**
     * Second order step for a chapter id or range. When the server reports auto-buy on, the
     * current chapter is paid for at once; otherwise the quote is shown in the batch order dialog.
     */
    private void getOrder(String chapId) {

        CommonUtil.getInstance().showLoadingDialog("\u6b63\u5728\u52a0\u8f7d", this, null);
        HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("bookId", bookId);
        hashmap.put("type", readerRecord.isChapTotalBuy() ? "2" : "3");
        hashmap.put("downloadtype", "1");
        hashmap.put("chapId", chapId);
        hashmap.put("orderstep", "2");
        hashmap.putAll(ApiHelper.getInstance().getCommonMap());
        hashmap.put("sign", RequestHttpClient.sign(RequestHttpClient.paramsContent(hashmap)));
        hashmap.put("sign_type", "RSA");

        application.getApi().getOrder(hashmap, new RestCallback<ApiResponse<BookchargeInfoNew>>() {
            @Override
            public void failure(RestError restError) {

                // On failure, the placeholder and the get button come back and touch reopens.
                CommonUtil.getInstance().dismissLoadingDialog();
                openTouchEvent();
                refreshSwitchFrame(true);
                btnLoading.setVisibility(View.GONE);
                btnGetChapter.setVisibility(View.VISIBLE);
            }

            @Override
            public void success(ApiResponse<BookchargeInfoNew> apiResponse, Response response) {
                super.success(apiResponse, response);
                CommonUtil.getInstance().dismissLoadingDialog();
                openTouchEvent();
                refreshSwitchFrame(true);
                try {
                    if ("0000".equals(apiResponse.getRet())) {
                        // Auto-buy pays only for readerRecord's current chapter, whatever range
                        // was quoted.
                        if ("true".equals(apiResponse.getData().getOrderInfo().getAutoBuy())) {
                            isAutoBuyNextChapter = true;
                            payChapters("" + readerRecord.getChapterIndex(), "1");
                        } else {
                            isAutoBuyNextChapter = false;
                            apiResponse.setData(changeChargeInfo(apiResponse.getData()));
                            readPageMultipleOrderDialog.updataDialog(apiResponse.getData(), chapterCount, readerRecord.getChapterIndex(), readerRecord.getMaxChapterIndex(), readerRecord.isChapTotalBuy());
                            isPopWindowShow = true;
                            DialogUtil.getInstance().showMultipleOrderDialog();
                        }
                    } else if ("5002".equals(apiResponse.getRet())) {
                        // 余额不足
                        if (rechargeDialog != null && !rechargeDialog.isShowing()) {
                            rechargeDialog.show();
                        }
                    } else if ("5101".equals(apiResponse.getRet())) {
                        Intent mIntent = new Intent(application, BookLoginActivity.class);
                        startActivity(mIntent);
                    } else if ("5000".equals(apiResponse.getRet())) {
                        feedBackChapter("5");
                    }
                } catch (Exception e) {
                    Intent errorIntent = new Intent(
                            "com.yyxu.download.activities.DownloadListActivity");
                    errorIntent.putExtra("type", 9);
                    errorIntent.putExtra("url", "");
                    errorIntent.putExtra("fileName", "");
                    sendBroadcast(errorIntent);
                }
            }
        });
    }

    /**
     * 自定义多章
     *
     * @param chapCount
     */
    @Override
    public void orderButtonClick(String chapCount) {

        // Called by the batch dialog with the chosen count. The range starts at the current
        // chapter: count "3" at chapter 12 gives "12-14", and "1" or "0" gives just "12". The
        // count must be numeric, or parseInt throws.
        chapterCount = Integer.parseInt(chapCount);
        int chapterCounttemp = Integer.parseInt(chapCount) - 1;
        if (chapterCounttemp < 0) {
            chapterCounttemp = 0;
        }
        closeTouchEvent();
        if (chapterCounttemp != 0) {
            getOrder(readerRecord.getChapterIndex() + "-" + (readerRecord.getChapterIndex() + chapterCounttemp));
        } else {
            getOrder(String.valueOf(readerRecord.getChapterIndex()));
        }
    }

    @Override
    public void orderBuyMore() { //更多
        // Switches from the batch dialog to the any-count popup and posts "1", so the popup loads
        // the quote for one chapter straight away.
        isPopWindowShow = false;
        DialogUtil.getInstance().dismissMultipleOrderDialog();
        showAnyChapOrderPopWindow();
        clearDialogData();
        Message msg = anyChapHandler.obtainMessage();
        msg.obj = "1";
        anyChapHandler.sendMessage(msg);

    }

    /**
     * 批量购买购买
     *
     * @param b
     * @param chapCount
     */
    @Override
    public void orderBuy(boolean b, String chapCount) {
        // Buys what the batch dialog chose; b is its auto-buy choice. Counts of 3 or more force
        // auto-buy off (chapterCountTemp > 1), while a count of 2 keeps it.
        DialogUtil.getInstance().dismissMultipleOrderDialog();
        CommonUtil.getInstance().showLoadingDialog("\u6b63\u5728\u52a0\u8f7d", this, null);
        chapterCount = Integer.parseInt(chapCount);
        int chapterCountTemp = Integer.parseInt(chapCount) - 1;
        if (chapterCountTemp < 0) {
            chapterCountTemp = 0;
        }


        if (b) {
            isAutoBuy = "1";
        } else {
            isAutoBuy = "0";
        }

        if (chapterCountTemp > 1) { //如果是批量购买更多章，自动buy设置为false
            isAutoBuy = "0";
        }

        // A count of 1 (or 0) pays for the current chapter; the loading state shows only if that
        // chapter is not already downloaded.
        if (chapterCountTemp == 0) { //买当前章
            String chapId = readerRecord.getChapterIndex() + "";
            if (!checkChapterExits(readerRecord.getChapterIndex())) {
                rlOnlineButton.setVisibility(View.VISIBLE);
                btnGetChapter.setVisibility(View.INVISIBLE);
                btnBuy.setVisibility(View.INVISIBLE);
                btnLoading.setVisibility(View.VISIBLE);
            }

            payChapters(readerRecord.getChapterIndex() + "", isAutoBuy);
        } else {//批量购买多于一章
            // Counts of 2 or more go to payChaptersBranch; for example, 5 at chapter 12 buys
            // "12-16".
            rlOnlineButton.setVisibility(View.VISIBLE);
            btnGetChapter.setVisibility(View.INVISIBLE);
            btnBuy.setVisibility(View.INVISIBLE);
            btnLoading.setVisibility(View.VISIBLE);

            payChaptersBranch(chapterCount, isAutoBuy);

        }

    }

    @Override
    public void chapCountChanged(String chapCountStr) {
        // Text changes are routed through anyChapHandler, like the initial "1" posted by
        // orderBuyMore.
        Message msg = anyChapHandler.obtainMessage();
        msg.obj = chapCountStr;
        anyChapHandler.sendMessage(msg);
    }


    /**
     * 处理选了跳转章节数量的文字显示
     * AnyChapCharge
     */
    protected void getAnyChapterOrder(String inpuStr, String chapId) {
        // Quotes a chapter range for the any-count popup. With auto-buy on, the current chapter is
        // paid for directly; otherwise updataDialog fills the popup only if the quoted count still
        // matches the input box. An insufficient balance only shows a toast here.
        HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("bookId", bookId);
        hashmap.put("type", readerRecord.isChapTotalBuy() ? "2" : "3");
        hashmap.put("downloadtype", "1");
        hashmap.put("chapId", chapId);
        hashmap.put("orderstep", "2");
        hashmap.putAll(ApiHelper.getInstance().getCommonMap());
        hashmap.put("sign", RequestHttpClient.sign(RequestHttpClient.paramsContent(hashmap)));
        hashmap.put("sign_type", "RSA");

        application.getApi().getOrder(hashmap, new RestCallback<ApiResponse<BookchargeInfoNew>>() {
            @Override
            public void failure(RestError restError) {

                openTouchEvent();
                refreshSwitchFrame(true);
                btnLoading.setVisibility(View.GONE);
                btnGetChapter.setVisibility(View.VISIBLE);

            }

            @Override
            public void success(ApiResponse<BookchargeInfoNew> apiResponse, Response response) {
                super.success(apiResponse, response);
                openTouchEvent();
                refreshSwitchFrame(true);
                try {
                    if ("0000".equals(apiResponse.getRet())) {

                        if ("true".equals(apiResponse.getData().getOrderInfo().getAutoBuy())) {
                            isAutoBuyNextChapter = true;
                            payChapters("" + readerRecord.getChapterIndex(), "1");
                        } else {
                            isAutoBuyNextChapter = false;
                            // chapterCount was set by anyChapHandler for this request, so a quote
                            // for a count the reader has since changed is dropped by updataDialog.
                            updataDialog(apiResponse.getData(), chapterCount);
                        }
                    } else if ("5002".equals(apiResponse.getRet())) {
                        // 余额不足
                        ToastUtil.getInstance().makeToast("\u4e66\u8c46\u4e0d\u8db3");
                    } else if ("5101".equals(apiResponse.getRet())) {
                        Intent mIntent = new Intent(application, BookLoginActivity.class);
                        startActivity(mIntent);
                    } else if ("5000".equals(apiResponse.getRet())) {
                        feedBackChapter("5");
                    }
                } catch (Exception e) {

                }
            }
        });
    }


    /**
     * 订购信息转换，默认原样返回
     *
     * @param bookchargeInfoV2
     * @return
     */
    protected BookchargeInfoNew changeChargeInfo(BookchargeInfoNew bookchargeInfoV2) {
        // Returns the quote unchanged; it is the one place where a quote could be adjusted before
        // it is shown.
        return bookchargeInfoV2;
    }

    /**
     * 根据章节获取订购信息
     *
     * @param chapterIndex
     */
    private void getChaptersCharge(int chapterIndex) {
        // An index of -1 sends an empty chapter id; readpageDown uses this for a whole-book quote.
        LogUtil.e(TAG, "getChaptersCharge");
        closeTouchEvent();
        String chapId = ((chapterIndex == -1) ? "" : chapterIndex) + "";
        // 取得当前订购
        getOrder(chapId);
    }

    /**
     * 更新阅读记录中的整本购买状态
     *
     * @param isCompelte
     */
    protected void updateReadRecord(boolean isCompelte) {
        // Reopens the DAO if it is closed, updates the stored whole-book flag and closes the DAO
        // again. The flag is mirrored into readerRecord so later request types match it.
        if (!readRecordDaoColumn.isOpen()) {
            getDao();
        }

        ReaderRecord querReaderRecord = readRecordDaoColumn.queryReaderRecord(bookId);
        querReaderRecord.setChapTotalBuy(isCompelte);

        readRecordDaoColumn.updateReaderRecord(querReaderRecord);
        readRecordDaoColumn.close();
        readerRecord.setChapTotalBuy(isCompelte);
    }


    /**
     * 购买章节，成功后下载
     *
     * @param chpId     章节id，多个章节以"_"分隔
     * @param isAutoBuy 是否自动续订，"1"为是
     */
    private void payChapters(final String chpId, final String isAutoBuy) {
        LogUtil.e(TAG, "payChapters");
        closeTouchEvent();
        // isAutoBuyNextChapter follows the flag sent, so later openBook calls buy ahead only when
        // auto-buy was chosen.
        isAutoBuyNextChapter = "1".equals(isAutoBuy);
        String cc = "";
        if (!TextUtils.isEmpty(PocketreadingApplication.cc)) {
            cc = PocketreadingApplication.cc;
        }
        // For a record bought whole, the chapter id is left empty.
        String url = String.format(payBook, userKey, userId, bookId, readerRecord.isChapTotalBuy() ? "" : chpId, isAutoBuy, "1",
                cc, StorageUtils.getUserLoginInfo(this, "user_id"), CommonUtil.getCverInfo(this),
                CommonUtil.getMetaValue(this, "KONGAD_APPKEY"));
        // GsonRequest parses the reply into BookchargeInfo. isNeedBuy "0" means paid: the quotes
        // are cleared and the download starts. "-1" means the balance is too low. "2", "1" and "3"
        // only restore the page and touch, and "3" also shows a whole-book toast.
        GsonRequest<BookchargeInfo> request = new GsonRequest<BookchargeInfo>(
                CommonUtil.signUrl(url), BookchargeInfo.class, null,
                new Listener<BookchargeInfo>() {
                    @Override
                    public void onResponse(BookchargeInfo bookchargeInfo) {
                        CommonUtil.getInstance().dismissLoadingDialog();
                        if (popWindow != null && popWindow.isShowing()) {
                            popWindow.dismiss();
                            isPopWindowShow = false;
                        }
                        //返回成功
                        if ("0000".equals(bookchargeInfo.ret)) {
                            if ("0".equals(bookchargeInfo.getIsNeedBuy())) {
                                mBookchargeInfo = null;
                                m10BookchargeInfo = null;
                                m40BookchargeInfo = null;
                                m100BookchargeInfo = null;
                                String url = String.format(downloadfee, bookId, readerRecord.isChapTotalBuy() ? "2" : "3", "1", userKey,
                                        readerRecord.isChapTotalBuy() ? "" : chpId,
                                        userId, StorageUtils.getUserLoginInfo(TurnPageActivity.this, "user_id")
                                        , CommonUtil.getCverInfo(TurnPageActivity.this), CommonUtil.getMetaValue(TurnPageActivity.this, "KONGAD_APPKEY"));
                                // The file name has no suffix, so downReceiver reopens the chapter
                                // when the download finishes.
                                startDown(url, StorageUtils.ONLINE_FILE_ROOT, bookId + "chapter_down" + userId + "_userId---" + chpId);
                            } else if ("-1".equals(bookchargeInfo.getIsNeedBuy())) {
                                //余额不足
                                openTouchEvent();
                                refreshSwitchFrame(true);
                                // With auto-buy on and several "_"-joined ids, the purchase is
                                // retried for the first id alone, so "12_13_14" becomes "12".
                                // Otherwise the recharge dialog opens.
                                if ("1".equals(isAutoBuy) && chpId.indexOf("_") != -1) {
                                    // 多章购买失败时，只购买第一章
                                    String chapIdTemp = chpId.substring(0, chpId.indexOf("_"));
                                    payChapters(chapIdTemp, "1");
                                } else if (rechargeDialog != null && !rechargeDialog.isShowing()) {
                                    rechargeDialog.show();
                                }
                            } else if ("2".equals(bookchargeInfo.getIsNeedBuy())) {
                                openTouchEvent();
                                refreshSwitchFrame(true);
                            } else if ("1".equals(bookchargeInfo.getIsNeedBuy())) {
                                openTouchEvent();
                                refreshSwitchFrame(true);
                                if ("true".equals(bookchargeInfo.getBookBuyInfo().getAuto_buy())) {
                                }
                            } else if ("3".equals(bookchargeInfo.getIsNeedBuy())) {
                                //整本购买
                                openTouchEvent();
                                refreshSwitchFrame(true);
                                Toaster.showToast(application, "整本购买", 1000);
                            }
                        } else if ("5101".equals(bookchargeInfo.ret)) {
                            //用户未登录
                            openTouchEvent();
                            refreshSwitchFrame(true);
                            Toaster.showToast(application, bookchargeInfo.msg, 1000);
                            Intent mIntent = new Intent(application, BookLoginActivity.class);
                            startActivity(mIntent);
                        } else {
                            openTouchEvent();
                            refreshSwitchFrame(true);
                            // Unknown codes are shown to the reader as the raw ret value.
                            Toaster.showToast(application, bookchargeInfo.ret, 1000);
                        }
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the loading dialog is dismissed, touch events are reopened
                // and the switch frame is refreshed.
                CommonUtil.getInstance().dismissLoadingDialog();
                openTouchEvent();
                refreshSwitchFrame(true);
            }
        });
        executeRequest(request);
    }

    /**
     * 自动购买后续章节，购买成功后下载
     *
     * @param chpId
     */
    private void autoPayNextChapters(final String chpId) {
        // Silent purchase of the next chapter with auto-buy "1": no dialog and no change to touch.
        // Only the paid case acts, by starting the download; every other answer and any network
        // error is ignored.
        LogUtil.e(TAG, "autoPayNextChapters");
        String cc = "";
        if (!TextUtils.isEmpty(PocketreadingApplication.cc)) {
            cc = PocketreadingApplication.cc;
        }
        String url = String.format(payBook, userKey, userId, bookId, readerRecord.isChapTotalBuy() ? "" : chpId, "1", "1",
                cc, StorageUtils.getUserLoginInfo(this, "user_id"), CommonUtil.getCverInfo(this),
                CommonUtil.getMetaValue(this, "KONGAD_APPKEY"));
        GsonRequest<BookchargeInfo> request = new GsonRequest<BookchargeInfo>(
                CommonUtil.signUrl(url), BookchargeInfo.class, null,
                new Listener<BookchargeInfo>() {
                    @Override
                    public void onResponse(BookchargeInfo bookchargeInfo) {
                        //返回成功
                        if ("0000".equals(bookchargeInfo.ret)) {
                            if ("0".equals(bookchargeInfo.getIsNeedBuy())) {
                                String url = String.format(downloadfee, bookId, readerRecord.isChapTotalBuy() ? "2" : "3", "1", userKey,
                                        readerRecord.isChapTotalBuy() ? "" : chpId,
                                        userId, StorageUtils.getUserLoginInfo(TurnPageActivity.this, "user_id")
                                        , CommonUtil.getCverInfo(TurnPageActivity.this), CommonUtil.getMetaValue(TurnPageActivity.this, "KONGAD_APPKEY"));
                                // The "___autoBuy" suffix makes downReceiver skip the redraw when
                                // this download finishes.
                                startDown(url, StorageUtils.ONLINE_FILE_ROOT, bookId + "chapter_down" + userId + "_userId---" + chpId + "___autoBuy");
                            } else if ("-1".equals(bookchargeInfo.getIsNeedBuy())) {
                                //余额不足
                            } else if ("2".equals(bookchargeInfo.getIsNeedBuy())) {
                            } else if ("1".equals(bookchargeInfo.getIsNeedBuy())) {
                            } else if ("3".equals(bookchargeInfo.getIsNeedBuy())) {
                                //整本购买
                            }
                        } else if ("5101".equals(bookchargeInfo.ret)) {
                            //用户未登录
                        }
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        executeRequest(request);
    }

    /**
     * 购买多章
     *
     * @param chpCount 购买章节数量
     * @param payType  是否自动续订，"1"为是
     */
    private void payChaptersBranch(final int chpCount, String payType) {
        // Buys chpCount chapters starting at the current one (10 at chapter 12 buys "12-21") and
        // sets isAutoBuyNextChapter from payType.
        LogUtil.e(TAG, "payChaptersBranch");
        closeTouchEvent();
        String cc = "";
        if (!TextUtils.isEmpty(PocketreadingApplication.cc)) {
            cc = PocketreadingApplication.cc;
        }
        String chapId = readerRecord.getChapterIndex() + "-" + (readerRecord.getChapterIndex() + chpCount - 1);
        String url = String.format(payBook, userKey, userId, bookId, chapId, payType, "1",
                cc, StorageUtils.getUserLoginInfo(this, "user_id"), CommonUtil.getCverInfo(this),
                CommonUtil.getMetaValue(this, "KONGAD_APPKEY"));
        if ("1".equals(payType)) {
            isAutoBuyNextChapter = true;
        } else {
            isAutoBuyNextChapter = false;
        }
        GsonRequest<BookchargeInfo> request = new GsonRequest<BookchargeInfo>(
                CommonUtil.signUrl(url), BookchargeInfo.class, null,
                new Listener<BookchargeInfo>() {
                    @Override
                    public void onResponse(BookchargeInfo bookchargeInfo) {
                        CommonUtil.getInstance().dismissLoadingDialog();
                        if (popWindow != null && popWindow.isShowing()) {
                            popWindow.dismiss();
                            isPopWindowShow = false;
                        }
                        //返回成功
                        if ("0000".equals(bookchargeInfo.ret)) {
                            if ("0".equals(bookchargeInfo.getIsNeedBuy())) {
                                mBookchargeInfo = null;
                                m10BookchargeInfo = null;
                                m40BookchargeInfo = null;
                                m100BookchargeInfo = null;
                                String chapId = readerRecord.getChapterIndex() + "-" + (readerRecord.getChapterIndex() + chpCount - 1);
                                // On network types 2 and 3, a batch above 10 chapters downloads
                                // only its first 10: 40 chapters bought from 12 are "12-51", but
                                // only "12-21" is fetched.
                                if (chpCount > 10 && (application.getNetworkType() == 2 || application.getNetworkType() == 3)) {
                                    chapId = readerRecord.getChapterIndex() + "-" + (readerRecord.getChapterIndex() + 9);
                                }
                                String url = String.format(downloadfee, bookId, "3", "1", userKey, chapId, userId,
                                        StorageUtils.getUserLoginInfo(TurnPageActivity.this, "user_id"), CommonUtil.getCverInfo(TurnPageActivity.this),
                                        CommonUtil.getMetaValue(TurnPageActivity.this, "KONGAD_APPKEY"));
                                // No suffix, so the finished download reopens the current chapter.
                                startDown(url, StorageUtils.ONLINE_FILE_ROOT, bookId + "chapter_down" + userId + "_userId---" + chapId);
                            } else if ("-1".equals(bookchargeInfo.getIsNeedBuy())) {
                                openTouchEvent();
                                refreshSwitchFrame(true);
                                Toaster.showToast(application, "余额不足", 1000);
                                if (rechargeDialog != null && !rechargeDialog.isShowing()) {
                                    rechargeDialog.show();
                                }
                            } else if ("2".equals(bookchargeInfo.getIsNeedBuy())) {
                                openTouchEvent();
                                refreshSwitchFrame(true);
                            } else if ("1".equals(bookchargeInfo.getIsNeedBuy())) {
                                openTouchEvent();
                                refreshSwitchFrame(true);
                                if ("true".equals(bookchargeInfo.getBookBuyInfo().getAuto_buy())) {
                                }
                            } else if ("3".equals(bookchargeInfo.getIsNeedBuy())) {
                                //整本购买
                                openTouchEvent();
                                refreshSwitchFrame(true);
                                Toaster.showToast(application, "整本购买", 1000);
                            }
                        } else if ("5101".equals(bookchargeInfo.ret)) {
                            //用户未登录
                            openTouchEvent();
                            refreshSwitchFrame(true);
                            Toaster.showToast(application, bookchargeInfo.msg, 1000);
                            Intent mIntent = new Intent(application, BookLoginActivity.class);
                            startActivity(mIntent);
                        } else {
                            openTouchEvent();
                            refreshSwitchFrame(true);
                            Toaster.showToast(application, bookchargeInfo.ret, 1000);
                        }
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                CommonUtil.getInstance().dismissLoadingDialog();
                openTouchEvent();
                refreshSwitchFrame(true);
            }
        });
        executeRequest(request);
    }

    /**
     * 下载服务调用startService
     *
     * @param url
     * @param path
     * @param fileName
     */
    protected void startDown(String url, String path, String fileName) {
        // downReceiver tells requests apart by the "fileName" extra, so the name chosen here
        // decides how a finished download is handled.
        Intent intent = new Intent(DownService.START_ACTION);
        LogUtil.e("reader", "downUrl:" + url);
        intent.putExtra("url", url);
        intent.putExtra("path", path);
        intent.putExtra("fileName", fileName);
        startService(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window regains focus on a downloaded chapter, the menu opens as a guide
        // while the "isShowGuid" preference is still true.
        if (hasFocus && readerRecord != null && checkChapterExits(readerRecord.getChapterIndex())) {
            if (readerSharedPreferences == null) {
                readerSharedPreferences = getSharedPreferences("ReaderSetting",
                        MODE_PRIVATE);
            }
            isShowGuid = readerSharedPreferences.getBoolean("isShowGuid", true);
            if (isShowGuid && !readerRecord.isLocal()) {
                onTapMiddleArea();
            }
        }

    }

    @Override
    protected void onResume() {
        // Login may have changed in another screen, so the user values used in request URLs are
        // reloaded.
        isLogin();
        userId = StorageUtils.getUserLoginInfo(this, "user_id");
        userKey = StorageUtils.getUserLoginInfo(this, "user_key");
        IntentFilter downIntentFilter = new IntentFilter();
        downIntentFilter.addAction("com.yyxu.download.activities.DownloadListActivity");
        // Paired with unregisterReceiver in onPause, so download broadcasts are handled only while
        // the reader is in the foreground.
        registerReceiver(downReceiver, downIntentFilter);
        // Reloads the catalogue on the main thread so that new chapter names show.
        getChapterList();

        if (readSetting.getScreenOffType() != 0) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, readSetting.getScreenOffType() * 60 * 1000);
        }
        // A null auto-turn popup means the shared popups were closed or never made for a reader,
        // so all four are made again. readerRecord must be loaded first.
        if (readerRecord != null && ReadPopWindowAutoTurnPage.getInstance().getCurPop() == null) {
            ReadPopWindowNew.getInstance().createPopWindow(this, topBarHeight);
            ReadPopWindowJump.getInstance().createPopWindow(this);
            ReadPopWindowFontAndBg.getInstance().createPopWindow(this);
            ReadPopWindowAutoTurnPage.getInstance().createPopWindow(this);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        // Read log is sent before auto reading stops, while its state is still current. Only a
        // running auto read (page frame hidden, as onKeyDown tells it) is stopped: exitAutoRead's
        // simulated tap turns back a page, which on any other stop lost the page being read.
        sendReadLog();
        if (mySwithcFrame.getVisibility() == View.GONE) {
            exitAutoRead();
        }
        super.onStop();
    }

    /**
     * 使用缓存策略
     * 缓存规则：
     * 网络类型为1时FreeDownCount为15，其他网络为7
     * <p/>
     * 下载按钮不可用时，只缓存当前章节（如未缓存）
     *
     * @param currentIndex
     * @return chapId
     */
    private String getFreeDownChapId(int currentIndex) {
        // Builds an "_"-joined list of chapter numbers to prefetch. For a promoted book it lists
        // only the given chapter, if missing and in range. Otherwise it covers FreeDownCount - 1
        // chapters before and after: with 7, chapter 3, a maximum of 20 and nothing cached, the
        // result is "1_2_3_4_5_6_7_8_9". The leading "_" is stripped, and the result is empty when
        // nothing is missing.
        String result = "";
        // Network type 0 keeps the previous FreeDownCount.
        if (application.getNetworkType() == 0) {

        } else if (application.getNetworkType() == 1) {
            FreeDownCount = 15;
        } else {
            FreeDownCount = 7;
        }
        if (downButtonState == DownButtonState.UNENABLE) {
            //只缓存当前章节
            for (int i = 0; i < 1; i++) {
                if (!checkChapterExits(currentIndex + i) && (currentIndex + i <= readerRecord.getMaxChapterIndex())) {
                    result = result + "_" + (currentIndex + i);
                }
            }
        } else {
            //目前章节+之前FreeDownCount-1章节，之后FreeDownCount-1章节
            //之前
            for (int k = FreeDownCount - 1; k >= 0; k--) {
                if (currentIndex - k > 0 && !checkChapterExits(currentIndex - k)) {
                    result = result + "_" + (currentIndex - k);
                }
            }
            //之后
            for (int k = 1; k < FreeDownCount; k++) {
                if (!checkChapterExits(currentIndex + k) && (currentIndex + k <= readerRecord.getMaxChapterIndex())) {
                    result = result + "_" + (currentIndex + k);
                }
            }
        }
        if (result.length() > 1) {
            result = result.substring(1);
        }
        return result;
    }

    /**
     * 当前章节加之后FreeDownCount-1章中未缓存的章节
     */
    private String getAutoDownChapId(int currentIndex) {
        // Like getFreeDownChapId, but forward only, and the given chapter is always listed even if
        // cached. With 7, chapter 5, chapter 6 cached and a maximum of 8, the result is "5_7_8".
        String result;
        if (application.getNetworkType() == 0) {
        } else if (application.getNetworkType() == 1) {
            FreeDownCount = 15;
        } else {
            FreeDownCount = 7;
        }
        result = "_" + currentIndex;
        for (int k = 1; k < FreeDownCount; k++) {
            if (!checkChapterExits(currentIndex + k) && (currentIndex + k <= readerRecord.getMaxChapterIndex())) {
                result = result + "_" + (currentIndex + k);
            }
        }
        if (result.length() > 1) {
            result = result.substring(1);
        }
        return result;
    }

    /**
     * 目前章节+之后1章中未缓存的章节
     */
    private String getFirstDownChapId(int currentIndex) {
        // Lists the given chapter and the next one when each is missing and not past the last
        // chapter; chapter 8 of 8 gives "8".
        String result = "";
        for (int k = 0; k < 2; k++) {
            if (currentIndex + k <= readerRecord.getMaxChapterIndex() && !checkChapterExits(currentIndex + k)) {
                result = result + "_" + (currentIndex + k);
            }
        }
        if (result.length() > 1) {
            result = result.substring(1);
        }
        return result;
    }


    /**
     * 获取章节的路径
     *
     * @param chapIndex 下载章节index
     * @return
     */
    private String getChapterFilePath(int chapIndex) {
        // Chapter files are <root>/<bookId>/<index>.kz, under the local root for imported books
        // and the online root otherwise.
        String chapterFilePath;
        if (readerRecord.isLocal()) {
            chapterFilePath = StorageUtils.LOCAL_FILE_ROOT + bookId + "/" + chapIndex + ".kz";
        } else {
            chapterFilePath = StorageUtils.ONLINE_FILE_ROOT + bookId + "/" + chapIndex + ".kz";
        }
        return chapterFilePath;
    }

    /**
     * 根据章节的index获取章节名称
     *
     * @return 章节名称
     */
    public String getChapterName(int chapIndex) {
        String chapName;
        // Falls back to a label built from the number when the catalogue is empty or too short;
        // otherwise returns the n field of entry chapIndex - 1.
        if (catalogueList == null || catalogueList.size() == 0 || chapIndex - 1 >= catalogueList.size()) {
            chapName = "第" + chapIndex + "章";
        } else {
            chapName = catalogueList.get(chapIndex - 1).n;
        }
        return chapName;
    }

    /**
     * 读取bookinfoall目录
     */
    private void getChapterList() {
        // Empties the current list first, so when bookinfoall.txt is missing the catalogue stays
        // empty and names fall back to numbered labels. A parse failure also leaves an empty list.
        if (catalogueList != null && catalogueList.size() > 0) {
            catalogueList.clear();
        }
        File fileTemp = new File(StorageUtils.ONLINE_FILE_ROOT + bookId + "/bookinfoall.txt");
        if (readerRecord != null && readerRecord.isLocal()) {
            fileTemp = new File(StorageUtils.LOCAL_FILE_ROOT + bookId + "/bookinfoall.txt");
        }
        if (fileTemp.exists()) {
            String strParagraph = "";
            try {
                byte[] bytes = FileUtils.getFileBytes(fileTemp);
                strParagraph = new String(bytes, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
            catalogueList = new ArrayList<BookDir>();
            try {
                Gson gson = new Gson();
                catalogueList = gson.fromJson(strParagraph, new TypeToken<List<BookDir>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                catalogueList = new ArrayList<BookDir>();
            }
        }
    }

    /**
     * 检查章节是否存在本地
     *
     * @param chapIndex
     * @return
     */
    private boolean checkChapterExits(int chapIndex) {
        // Throughout this class, a downloaded chapter is judged only by whether its file exists.
        File chapterFile = new File(getChapterFilePath(chapIndex));
        return chapterFile.exists();
    }

	private void initViews() {
		inflater = LayoutInflater.from(this);

		// w and h are taken in the orientation current at this call; initLoadChapter and
		// screenHorV swap them for landscape.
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
		// Start on the page child, not the recommendation page.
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
		mySwithcFrame.setSwitchFrameListener(this);
		mySwithcFrame.setAutoTurnPageSurfaceViewListener(this);
		rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
		// The order dialog must exist before any request can show it.
		initOrderInfoDialog();
	}

	/**
	 * Registers the batch order dialog with DialogUtil. Its dismiss listener clears the popup
	 * flag, resets chapterCount to 1 and clears the dialog's selection map, so the next opening
	 * starts fresh.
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
						isPopWindowShow = false;
						chapterCount = 1;
						readPageMultipleOrderDialog.clearMap();
					}
				});
		readPageMultipleOrderDialog
				.setOrderButtonClickListener(TurnPageActivity.this);

	}

	/**
	 * Sends a logged-out reader to the login screen and otherwise opens the recharge web page for
	 * this book and chapter. Automatic brightness is switched back on because the reader is
	 * leaving.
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

	private void initRechargeDialog() {
		rechargeDialog = new Dialog(this, R.style.readerPopDialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.recharge_layout, null);
		layout.findViewById(R.id.close).setOnClickListener(this);
		layout.setMinimumWidth(10000);
		Window window = rechargeDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		rechargeDialog.onWindowAttributesChanged(lp);
		rechargeDialog.setCanceledOnTouchOutside(true);
		rechargeDialog.setContentView(layout);
		// Cancelling by back key or outside tap runs the same handling as the close button, so the
		// buy button returns when the chapter is missing.
		rechargeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				onClick(layout.findViewById(R.id.close));
			}
		});
		// Dismissing the dialog cancels pending RequestManager requests.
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
		if (orderInfoDialog != null && orderInfoDialog.isShowing()) {
			orderInfoDialog.dismiss();
		}
	}

	/**
	 * 显示所购书籍信息的对话框
	 */
	private void showBuyDialog() {
		if (orderInfoDialog != null && !orderInfoDialog.isShowing()) {
			orderInfoDialog.show();
		}
	}

	/**
	 * 刷新图书订阅信息
	 */
	private void updateOrderInfo(BookchargeInfo bookchargeInfo, final int chpterCount) {
		// Fills the older order dialog from a quote. A count of -1 or 1 shows the single confirm
		// button; other counts show the batch one. Batch buttons are enabled by how many chapters
		// remain: at chapter 50 of 120, 50 + 100 > 120 but 50 + 40 <= 120, so 10 and 40 are
		// enabled and 100 is greyed out.
		if (content_l.getVisibility() != View.VISIBLE) {
			content_l.setVisibility(View.VISIBLE);
		}
		if (rlLoading.getVisibility() != View.GONE) {
			rlLoading.setVisibility(View.GONE);
		}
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
		// A record bought whole hides the batch and auto-buy rows and labels the order with the
		// chapter total.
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

			// The button matching the requested count is highlighted and the others are reset; -1
			// and 1 both mean the single-chapter button.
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
		// Orders for a book bought whole hide the chapter-count row, even though it was filled
		// above.
		if (readerRecord.isChapTotalBuy()) {
			llAllChapter.setVisibility(View.GONE);
		}
	}

	/**
	 * Enables touch on both the page frame and the auto-read surface. The request flows call
	 * closeTouchEvent first and call this again when their answer or failure arrives.
	 */
	public void openTouchEvent() {
		if (mySwithcFrame != null) {
			mySwithcFrame.isEnable = true;
		}
		if (autoTurnPageSurfaceView != null) {
			autoTurnPageSurfaceView.isEnable = true;
		}
	}

	public void closeTouchEvent() {
		if (mySwithcFrame != null) {
			mySwithcFrame.isEnable = false;
		}
		if (autoTurnPageSurfaceView != null) {
			autoTurnPageSurfaceView.isEnable = false;
		}

	}

	private void getSettingInfo() {
		readerSharedPreferences = getSharedPreferences("ReaderSetting", Context.MODE_PRIVATE);
		// autoRead is cleared on every start, so onActivityResult cannot start auto-read from a
		// flag left by an earlier session.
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
		// Out-of-range indexes use entry 3, which is "28".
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

	/**
	 * @Description: 从上级UI获取数据
	 */
	private void getPassData() {
		// ACTION_VIEW means a file was opened from outside: the path comes from the data URI, and
		// the record is loaded later in initDatas. Otherwise the book comes from the extras and
		// its record is read now, but only when bookId is non-empty.
		Intent intent = getIntent();
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			isLocalBook = true;
			String strPath = intent.getDataString();

			Uri uri = Uri.parse(strPath);
			File file = new File(uri.getPath());
			loaclFilePath = file.getAbsolutePath().toString();
		} else {
			isLocalBook = false;
			bookId = intent.getStringExtra("bookId");
			bookYiDongId = intent.getStringExtra("bookYiDongId");
			isYdBook = intent.getBooleanExtra("isYdBook", false);
			src = intent.getStringExtra("src");
			if (!TextUtils.isEmpty(bookId))
				getReaderRecord(bookId);
		}
	}

	private void getReaderRecord(String bookId) {
		if (readRecordDaoColumn == null)
			getDao();
		readerRecord = readRecordDaoColumn.queryReaderRecord(bookId);
		readRecordDaoColumn.close();
		// finish only schedules closing; callers keep running with readerRecord null, which
		// initLoadChapter checks.
		if (readerRecord == null) {
			finish();
		}
	}

	/**
	 * Creates a new ReaderRecord DAO; callers close it when done.
	 */
	private void getDao() {
		readRecordDaoColumn = new DaoColumn(this, ReaderRecord.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The speed changes in steps of 1, capped at 100 and floored at 1. The new value is saved
		// and pushed to both the surface and the auto-turn popup.
		case R.id.btnIncreaseSpeed:
			
			if(autoTurnPageSurfaceView!=null){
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
		// Closes the auto-turn popup and restores normal paging.
		case R.id.llAutoReadExit:
			ReadPopWindowAutoTurnPage.getInstance().dimss(true);
			exitAutoRead();
			Toaster.getInstance(this).toast(this, "退出自动翻页", 1000);
			break;
		// Retries the recommendation request after an error.
		case R.id.btnRetry:
			loadRecommondBooks();
			break;
		// Toggles between the seek target and the position saved in lastChapter. The button's tag
		// says which way it points: jump_back_right returns to lastChapter at its saved position,
		// and any other tag goes back to readerRecord's chapter at position 0. Each branch flips
		// the image and tag for the next press.
		case R.id.ivJumpBack:
			ImageView ivJumpBack = (ImageView) ReadPopWindowJump.getInstance().getCurPop().getContentView().findViewById(R.id.ivJumpBack);
			SeekBar seek = (SeekBar) ReadPopWindowJump.getInstance().getCurPop().getContentView().findViewById(R.id.seek);
			TextView tvChapterTitle = (TextView) ReadPopWindowJump.getInstance().getCurPop().getContentView().findViewById(R.id.tvChapterTitle);
			TextView tvProgress = (TextView) ReadPopWindowJump.getInstance().getCurPop().getContentView().findViewById(R.id.tvProgress);
			if (lastChapter == -1 || lastChapter > readerRecord.getMaxChapterIndex())
				return;
			// the button's tag tells whether it jumps to the last chapter or back to the current one
			int imagSrc = (Integer) ivJumpBack.getTag();
			if (imagSrc == R.drawable.jump_back_right) {
				// A missing chapter sets both first/last flags so the next turn leaves it, and
				// refreshSwitchFrame(true) shows the placeholder.
				boolean isExt = checkChapterExits(lastChapter);
				if (isExt) {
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
				seek.setProgress(lastChapter - 1);
				if (isExt)
					tvProgress.setText(mPagefactory.getCurProgress());
				else{
					// Percentage from the seek bar: with chapter 5 and a seek max of 99, 4 / 100 *
					// 100 gives "4.00%".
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
					float p =(readerRecord.getChapterIndex()-1)*1f/(seek.getMax()+1)*100f;
					DecimalFormat df = new DecimalFormat();
					df.applyPattern("0.00");
					String strPercent = df.format(p)+"%";
					tvProgress.setText(strPercent);
				}
				tvChapterTitle.setText(getChapterName(readerRecord.getChapterIndex()));
			}
			break;
		// Cancels whichever purchase dialog is open. If the chapter is still missing, the buy
		// button replaces the loading and get buttons.
		case R.id.close:
			if (orderInfoDialog != null && orderInfoDialog.isShowing()) {
				orderInfoDialog.cancel();
			}
			if (rechargeDialog != null && rechargeDialog.isShowing()) {
				rechargeDialog.cancel();
			}
			if(!checkChapterExits(readerRecord.getChapterIndex())){
				rlOnlineButton.setVisibility(View.VISIBLE);
				btnBuy.setVisibility(View.VISIBLE);
				btnGetChapter.setVisibility(View.INVISIBLE);
				btnLoading.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.btnBuy:
			// A cached quote opens the dialog at once; otherwise a quote is requested.
			if (mBookchargeInfo != null) {
				updateOrderInfo(mBookchargeInfo,-1);
				showBuyDialog();
			} else {
				getChaptersCharge(readerRecord.getChapterIndex());
			}

			break;
		// Posted so the order dialog is dismissed before the download page opens; the BookInfo is
		// built from readerRecord.
		case R.id.bottom_l:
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
			if(!checkChapterExits(readerRecord.getChapterIndex())){
				rlOnlineButton.setVisibility(View.VISIBLE);
				btnGetChapter.setVisibility(View.INVISIBLE);
				btnBuy.setVisibility(View.INVISIBLE);
				btnLoading.setVisibility(View.VISIBLE);
			}
			// Pays for the current chapter with the auto-buy value last chosen.
			payChapters(String.valueOf(readerRecord.getChapterIndex()), isAutoBuy);
			break;
		// Single-chapter choice: shows the cached quote or asks for one, then highlights this
		// button. Only the enabled batch buttons are reset, so disabled ones keep their grey
		// style.
		case R.id.tvChapterCount0:
			if (mBookchargeInfo != null) {
				updateOrderInfo(mBookchargeInfo,-1);
				showBuyDialog();
			} else {
				getChaptersCharge(readerRecord.getChapterIndex());
			}
			tvChapterCount0.setTextColor(getResources().getColor(R.color.color800d1a));
			tvChapterCount0.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_choosed_bg));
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
			// The 10-chapter choice hides the dialog content behind the loading view until a quote
			// is shown. A cached 10-chapter quote is used if present; otherwise getChaptersCharge
			// is called with branchDown as its argument.
			branchDown = 10;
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
			// Same steps as the 10-chapter choice, with 40 and the 40-chapter cache.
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
			tvChapterCount1.setTextColor(getResources().getColor(R.color.color929292));
			tvChapterCount1.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_un_choosed_bg));
			if(tvChapterCount3.isEnabled()){
			tvChapterCount3.setTextColor(getResources().getColor(R.color.color929292));
			tvChapterCount3.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_un_choosed_bg));
			}
			break;
		case R.id.tvChapterCount3:
			// Same steps as the 10-chapter choice, with 100 and the 100-chapter cache.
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
		// Buys branchDown chapters starting at the current one and shows the loading state
		// meanwhile.
		case R.id.confimBranch:
			dismissOrderDialog();
			rlOnlineButton.setVisibility(View.VISIBLE);
			btnGetChapter.setVisibility(View.INVISIBLE);
			btnBuy.setVisibility(View.INVISIBLE);
			btnLoading.setVisibility(View.VISIBLE);
			payChaptersBranch(branchDown, isAutoBuy);
			
			break;
		// Leaves the recommendation page with the reverse slide animations.
		case R.id.ibLastPageBack:
			if (viewSwitcher.getDisplayedChild() != 0) {
				viewSwitcher.setInAnimation(TurnPageActivity.this, R.anim.last_slide_in_left1);
				viewSwitcher.setOutAnimation(TurnPageActivity.this, R.anim.last_slide_out_right1);
				viewSwitcher.showPrevious();
			}
			break;
		case R.id.ibLastPageCatalogue:
			bottomCatalog(null);
			break;
		// Both home buttons open the home screen on the given tab and close the reader.
		case R.id.btnGo2Shelf:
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
		// Manual retry: shows the loading state and fetches the current chapter.
		case R.id.btnGetChapter:
			btnLoading.setVisibility(View.VISIBLE);
			btnGetChapter.setVisibility(View.INVISIBLE);
			getChapters(readerRecord.getChapterIndex());
			break;
		default:
			break;
		}
	}

	/**
	 * Called for a backward turn. Inside a chapter it lays out the previous page. On a chapter's
	 * first page it moves readerRecord to the previous chapter and opens that chapter at its last
	 * page. It returns null, after setNullBook, at chapter 1 or when the previous chapter file is
	 * missing; in the second case readerRecord has already moved.
	 */
	public Bitmap getPreBitmap() {
		if (isChapterFirstPage) {
			// 获得上一章
			int pre_chapterIndex = readerRecord.getChapterIndex() - 1;
			if (pre_chapterIndex > 0) {
				readerRecord.setChapterIndex(pre_chapterIndex);
				boolean isExit = checkChapterExits(pre_chapterIndex);
				if (isExit) {
					openBook(pre_chapterIndex, true, false, readerRecord.getProgress());
					try {
						mPagefactory.prePage();
					} catch (IOException e) {
						e.printStackTrace();
					}
					mPagefactory.onDraw(mCurPageCanvas);
					return mCurPageBitmap;
				} else {
					mPagefactory.setNullBook();
					return null;
				}
			} else {
				mPagefactory.setNullBook();
				return null;
			}
		} else {
			try {
				mPagefactory.prePage();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mPagefactory.onDraw(mCurPageCanvas);
			return mCurPageBitmap;
		}
	}

	/**
	 * Prefetches from preChapterIndex_Next onward. For isYdBook books, an empty data list is only
	 * loaded by this call and nothing is fetched yet; otherwise one chapter is requested through
	 * mBaseCm without a completion prompt. Other books download the getFreeDownChapId list with a
	 * "pre" suffix, so downReceiver does not redraw.
	 */
	private void preDownChapters(int preChapterIndex_Next) {
		if (isYdBook) {
			if (data == null || data.isEmpty()) {
				getYiDongChapterList();
			} else {
				// data is indexed from 0, while chapter numbers start at 1.
				if (preChapterIndex_Next - 1 < data.size()) {
					String chapterId = data.get(preChapterIndex_Next - 1).getChapterid();
					String chapterName = getChapterName(preChapterIndex_Next);
					mBaseCm.setChapterName(chapterName);
					mBaseCm.preGetChapterInfo(bookId, bookYiDongId, chapterId, String.valueOf(preChapterIndex_Next), "", "", "", null);// 下载章节，不提示完成
				}
			}
		} else {
			String chapterId = getFreeDownChapId(preChapterIndex_Next);
			String downUrl = String.format(downloadfee, bookId, "3", "1", userKey, chapterId, userId, StorageUtils.getUserLoginInfo(this, "user_id"),
					CommonUtil.getCverInfo(this), CommonUtil.getMetaValue(this, "KONGAD_APPKEY"));
			startDown(downUrl, StorageUtils.ONLINE_FILE_ROOT, bookId + "chapter_down" + userId + "_userId---" + chapterId + "pre");
		}

	}

	public Bitmap getNextBitmap() {
		return getNextBitmap(false);
	}

	/**
	 * Called for a forward turn. isPullBack keeps the current chapter index instead of adding 1,
	 * for the case where the cover was showing. On a chapter's last page it opens the next chapter
	 * at its first page and prefetches the chapter after it. null means the book is over or the
	 * chapter is missing.
	 */
	public Bitmap getNextBitmap(boolean isPullBack) {
		LogUtil.e(TAG, "showCover:" + isPullBack + "readerRecord.getMaxChapterIndex():" + readerRecord.getMaxChapterIndex() + "isChapterLastPage:"
				+ isChapterLastPage);
		if (isChapterLastPage) {
			int next_chapterIndex;
			if (isPullBack) {
				next_chapterIndex = readerRecord.getChapterIndex();
			} else {
				next_chapterIndex = readerRecord.getChapterIndex() + 1;
			}

			if (next_chapterIndex <= readerRecord.getMaxChapterIndex()) {
				readerRecord.setChapterIndex(next_chapterIndex);
				boolean isExit = checkChapterExits(next_chapterIndex);
				if (isExit) {
					openBook(next_chapterIndex, false, true, readerRecord.getProgress());
					// One chapter ahead is prefetched as soon as a chapter is entered, except for
					// isYdBook books.
					if (!checkChapterExits(next_chapterIndex + 1) && !isYdBook) {// 提前下载一章
						preDownChapters(next_chapterIndex + 1);
					}
					try {
						mPagefactory.nextPage();
					} catch (IOException e) {
						e.printStackTrace();
					}
					mPagefactory.onDraw(mNextPageCanvas);
					return mNextPageBitmap;
				} else {
					mPagefactory.setNullBook();
					return null;
				}
			} else {
				return null;
			}
		} else {
			try {
				mPagefactory.nextPage();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mPagefactory.onDraw(mNextPageCanvas);
			return mNextPageBitmap;
		}
	}

	@Override
	protected void onDestroy() {
		// Swapping in an empty layout drops the view tree before the fields are cleared.
		setContentView(R.layout.null_layout);
		rlRoot = null;
		llPageText = null;
		rlOnlineButton = null;
		btnBuy = null;
		btnLoading = null;
		btnGetChapter = null;
		tvInfo = null;
		tvBookName = null;
		tvAuthor = null;
		api = null;
		application = null;
		readSetting = null;
		readerSharedPreferences = null;
		readerRecord = null;
		readRecordDaoColumn.close();
		readRecordDaoColumn = null;
		fontArr = null;
		catalogueList.clear();
		catalogueList = null;
		mBookchargeInfo = null;
		m100BookchargeInfo = null;
		m10BookchargeInfo = null;
		m40BookchargeInfo = null;

		// The canvas is pointed at the shared 1x1 bitmap, so it holds no reference to the page
		// bitmap.
		if (mCurPageCanvas != null) {
			mCurPageCanvas.setBitmap(mFreeBitmap);
		}
		mCurPageCanvas = null;
		if (mCurPageBitmap != null) {
			if (mCurPageBitmap.isRecycled()) {
				mCurPageBitmap.recycle();
			}
		}
		if (mNextPageBitmap != null) {
			if (mNextPageBitmap.isRecycled()) {
				mNextPageBitmap.recycle();
			}
		}
		mPagefactory.destory();
		mPagefactory = null;
		mySwithcFrame.destory();
		mySwithcFrame = null;
		autoTurnPageSurfaceView.destroy();
		DialogUtil.getInstance().close();
		// Requests a garbage collection after the bitmaps and views are released.
		System.gc();
		super.onDestroy();
	}

	/**
	 * Menu back button: leaves at once if the book is on the shelf, otherwise asks whether to add
	 * it.
	 */
	public void readpageBack(View v) {
		if (isAddedShelf()) {
			finish();
		} else {
			showAddShelfDialog();
		}
	}

	/**
	 * Download entry. UNKNOWN shows loading and runs the promotion check again. ENABLE asks for a
	 * whole-book quote when the record is bought whole, or else opens the download page. UNENABLE
	 * only refreshes the menu popup.
	 */
	public void readpageDown(View view) {
		basePopCenter(view);
		if (downButtonState == DownButtonState.UNKNOWN) {
			showLoadingDialog("正在加载");
			checkBookIsPromotion();
		} else if (downButtonState == DownButtonState.ENABLE) {

			if (readerRecord.isChapTotalBuy()) { // 判断是按章节付费还是按全本付费
				showLoadingDialog("正在加载");
				getChaptersCharge(-1);
			} else {
				hHandler.post(new Runnable() {

					@Override
					public void run() {
						mBookInfo = new BookInfo();
						mBookInfo.bookId = readerRecord.getBookId();
						mBookInfo.bookName = readerRecord.getBookName();
						mBookInfo.bookAuthor = readerRecord.getAuthor();
						mBookInfo.bookCoverUrl = readerRecord.getBookCoverUrl();
						mBookInfo.catalogNum = String.valueOf(readerRecord.getMaxChapterIndex());
						mBookInfo.bookType = "2";
						bookDownloadChapter();
					}
				});
			}

		} else {
			boolean is_showMarks = false, isVisiableBuy = false;
			if (mySwithcFrame.isBookCover()) {
				is_showMarks = false;
			} else {
				is_showMarks = checkChapterExits(readerRecord.getChapterIndex());
			}
			boolean isOnline;
			isOnline = !readerRecord.isLocal();
			ReadPopWindowNew.getInstance().changeViewContent(false, isNigthMode, is_showMarks, isOnline, isReward, isVisiableBuy);
		}

	}

	/**
	 * Toggles a bookmark at the start position of the current page. Marks need the chapter file,
	 * so a missing chapter only shows a toast. Afterwards the page is laid out again so its marks
	 * match the new list.
	 */
	public void readpageMark(View v) {
		boolean isExit = checkChapterExits(readerRecord.getChapterIndex());
		if (!isExit) {
			Toaster.showToast(application, "请下载章节", 1000);
			return;
		}
		basePopCenter(v);
		DaoColumn column = new DaoColumn(TurnPageActivity.this, BookMarks.class);
		int progressPosition = mPagefactory.getCurPostionBeg();
		// A mark is identified by book, chapter and start position, so pressing again on the same
		// page deletes it.
		boolean isMarked = column.isBookMarkExist(bookId, readerRecord.getChapterIndex(), progressPosition);
		if (!isMarked) {
			BookMarks mark = new BookMarks();
			mark.setBookId(bookId);
			mark.setChapter(getChapterName(readerRecord.getChapterIndex()));
			mark.setChapterIndex(readerRecord.getChapterIndex());
			mark.setCreateTime(CommonUtil.formatDate(System.currentTimeMillis()));
			if (checkChapterExits(readerRecord.getChapterIndex())) {
				mark.setProgressPosition(progressPosition);
				mark.setSummary(mPagefactory.getCurContent());
			} else {
				mark.setProgressPosition(0L);
				mark.setSummary(getChapterName(readerRecord.getChapterIndex()));
			}
			column.insert(mark);
			mPagefactory.setMarkList(getMarkList(bookId, readerRecord.getChapterIndex()));
			Toaster.showToast(application, "添加书签成功", 1000);
		} else {
			column.delete(bookId, readerRecord.getChapterIndex(), progressPosition);
			mPagefactory.setMarkList(getMarkList(bookId, readerRecord.getChapterIndex()));
			Toaster.showToast(application, "书签已删除", 1000);
		}
		column.close();
		boolean isChapterExit = new File(getChapterFilePath(readerRecord.getChapterIndex())).exists();
		if (isChapterExit) {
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
			Drawable drawable = new BitmapDrawable(mCurPageBitmap);
			llPageText.setBackgroundDrawable(drawable);
			refreshSwitchFrame(false);
		}
	}

	/**
	 * Start positions of all marks in one chapter, passed to the factory through setMarkList.
	 */
	private List<Long> getMarkList(String bookId, int chapterIndex) {
		List<Long> markList = new ArrayList<Long>();
		DaoColumn column = new DaoColumn(this, BookMarks.class);
		List<BookMarks> marks = column.queryChapterMarks(bookId, chapterIndex);
		for (BookMarks markTemp : marks) {
			markList.add(Long.valueOf(markTemp.getProgressPosition()));
		}
		column.close();
		return markList;
	}

	/**
	 * Closes the main menu popup and clears the popup flag; most menu buttons call it before they
	 * act.
	 */
	public void basePopCenter(View v_center) {
		ReadPopWindowNew.getInstance().dimss(true);
		isPopWindowShow = false;
	}

	/**
	 * The 50 ms delay lets the menu close before the catalogue opens for result 101, which
	 * onActivityResult uses to jump to the chosen chapter.
	 */
	public void bottomCatalog(View v_catalog) {
		basePopCenter(v_catalog);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(TurnPageActivity.this, BookCatalogueAndMarksNew.class);
				intent.putExtra("bookId", bookId);
				intent.putExtra("booName", readerRecord.getBookName());
				intent.putExtra("horl", horl);
				intent.putExtra("chapterIndex", readerRecord.getChapterIndex());
				intent.putExtra("isLocal", readerRecord.isLocal());
				intent.putExtra("downButtonState", downButtonState);
				intent.putExtra("maxChapterCount", readerRecord.getMaxChapterIndex());
				startActivityForResult(intent, 101);
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
				if (isUserAutoLight) {
					LightnessUtil.startAutoBrightness(TurnPageActivity.this);
				}

			}
		}, 50L);
	}

	/**
	 * Opens the main menu. Bookmarks are offered only when the current chapter is downloaded and
	 * no cover is showing, and the last argument is false for a promoted book. Fullscreen is
	 * lifted so the status bar shows with the menu.
	 */
	@Override
	public void onTapMiddleArea() {
		isPopWindowShow = true;
		boolean is_showMarks;
		if (mySwithcFrame.isBookCover()) {
			is_showMarks = false;
		} else {
			is_showMarks = checkChapterExits(readerRecord.getChapterIndex());
		}
		ReadPopWindowNew.getInstance().getpop(rlRoot, false, isNigthMode, is_showMarks, !readerRecord.isLocal(), isReward,
				!(downButtonState == DownButtonState.UNENABLE));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Recomputes both flags from the factory. A missing chapter file sets both, so the next turn
	 * in either direction changes chapter.
	 */
	public void cpuChapterFirstOrLast() {
		isChapterFirstPage = false;
		isChapterLastPage = false;
		boolean isExit = checkChapterExits(readerRecord.getChapterIndex());
		if (isExit) {
			if (mPagefactory.isfirstPage()) {
				isChapterFirstPage = true;
			}
			if (mPagefactory.islastPage()) {
				isChapterLastPage = true;
			}
		} else {
			isChapterFirstPage = true;
			isChapterLastPage = true;
		}
	}

	/**
	 * Runs after a page-turn animation in mode 1 or 2. A downloaded chapter updates the first/last
	 * flags; a missing one starts a fetch unless the cover is showing. Other modes do nothing
	 * here.
	 */
	@Override
	public void onAnimationEnd(int which) {
		if (pageTurnModel == 1) {
			if (readerRecord != null) {
				boolean isExit = new File(getChapterFilePath(readerRecord.getChapterIndex())).exists();
				if (isExit) {
					cpuChapterFirstOrLast();
				} else {
					isChapterLastPage = true;
					if (!mySwithcFrame.getViewGroup().isShowCover) {
						btnBuy.setVisibility(View.INVISIBLE);
						btnLoading.setVisibility(View.VISIBLE);
						btnGetChapter.setVisibility(View.INVISIBLE);
						getChapters(readerRecord.getChapterIndex());// 下载章节
					}
				}
			}
		} else if (pageTurnModel == 2) {
			boolean isExit = new File(getChapterFilePath(readerRecord.getChapterIndex())).exists();
			if (isExit) {
				cpuChapterFirstOrLast();
			} else {
				isChapterLastPage = true;
				isChapterLastPage = true;
				if (!mySwithcFrame.getSimpleViewGroup().isShowCover) {
					btnBuy.setVisibility(View.INVISIBLE);
					btnLoading.setVisibility(View.VISIBLE);
					btnGetChapter.setVisibility(View.INVISIBLE);
					getChapters(readerRecord.getChapterIndex());// 下载章节
				}
			}
		}
	}

	/**
	 * Opens the recommendation page after the last page of an online book. Imported books, and a
	 * switcher already away from the page child, are ignored.
	 */
	public void showLastPage() {
		if (isLocalBook || readerRecord.isLocal()) {
			return;
		}
		if (viewSwitcher.getDisplayedChild() != 0) {
			return;
		}
		viewSwitcher.setInAnimation(this, R.anim.last_slide_in_right1);
		viewSwitcher.setOutAnimation(this, R.anim.last_slide_out_left1);
		viewSwitcher.showNext();

		loadRecommondBooks();

	}

	/**
	 * Requests recommendations only when none are loaded; when the list is loaded but its views
	 * were never built, it only builds them.
	 */
	private void loadRecommondBooks() {
		if (recommondBookList == null || recommondBookList.isEmpty()) {
			String recommendUrl = String.format(HttpRequestUrl.RECOMMEND_URL, bookId);
			recommendUrl = CommonUtil.signUrl(recommendUrl);
			loadSwitcher.setDisplayedChild(0);
			GsonRequest<RecomandBookData> recommondGson = new GsonRequest<RecomandBookData>(recommendUrl, RecomandBookData.class, null, new Listener<RecomandBookData>() {

				@Override
				public void onResponse(RecomandBookData response) {
					// Only "0000" is handled; other codes leave the loading view in place.
					if ("0000".equals(response.ret)) {
						if (recommondBookList == null) {
							recommondBookList = new ArrayList<Book>();
						}
						recommondBookList.clear();
						recommondBookList.addAll(response.getList());
						if (recommondBookList.isEmpty()) {
							loadSwitcher.setVisibility(View.GONE);
							llNoBook.setVisibility(View.VISIBLE);
						} else {
							loadSwitcher.setVisibility(View.GONE);
							llNoBook.setVisibility(View.GONE);
							rlRecommondTitle.setVisibility(View.VISIBLE);
							ll_recommond_content.setVisibility(View.VISIBLE);
							tvLastPageTitle.setText(response.getTitle());
							updateRecommondBooks();
						}
					}
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// A network error shows the retry child of loadSwitcher.
					llNoBook.setVisibility(View.GONE);
					loadSwitcher.setDisplayedChild(1);
				}
			});

			executeRequest(recommondGson);
		} else if (ll_recommond_content.getChildCount() <= 0) {
			// the list is already loaded but its views have not been built yet
			updateRecommondBooks();
		}
	}

	/**
	 * Appends one row per book to ll_recommond_content, each opening that book's info page. It
	 * does not clear existing rows; loadRecommondBooks guards against that with the child count.
	 */
	private void updateRecommondBooks() {
		for (Book book : recommondBookList) {

			View view = this.getLayoutInflater().inflate(R.layout.book_rank_item_layout, null, false);
			final String bookId = book.getBookId();
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(TurnPageActivity.this,
							BookInfoActivity.class);
					mIntent.putExtra("bookId", bookId);
					startActivity(mIntent);
					overridePendingTransition(R.anim.last_slide_in_right1, R.anim.last_slide_out_left1);
				}
			});
			view.findViewById(R.id.ivCover_r).setVisibility(View.GONE);

			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			if (!TextUtils.isEmpty(book.getBookName())) {
				tvName.setText(book.getBookName());
			}
			TextView tvAuthor = (TextView) view.findViewById(R.id.tvAuthor);
			if (!TextUtils.isEmpty(book.getBookAuthor())) {
				tvAuthor.setText(book.getBookAuthor());
			}
			TextView tvDes = (TextView) view.findViewById(R.id.tvDes);
			if (!TextUtils.isEmpty(book.getBookDescription())) {
				tvDes.setText(book.getBookDescription());
			}
			ll_recommond_content.addView(view);
		}
	}

	/**
	 * Opens the jump popup. For a missing chapter, the percentage is estimated from the chapter
	 * position: chapter 11 of 200 gives (11 - 1) / 200 * 100 = "5.00%".
	 */
	public void bottomJump(View v) {
		ReadPopWindowNew.getInstance().dimss(true);
		isPopWindowShow = true;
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
	 * The two booleans tell the popup whether the size is at its largest or smallest step.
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
	 * Toggles night mode, updates the menu icon, saves the flag and redraws. A downloaded chapter
	 * is laid out again. A missing one refreshes the placeholder and shows either the online
	 * button or the cover, matching the cover state.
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

	/**
	 * Reapplies the current night mode without toggling it; used after a font size change and when
	 * leaving auto-read.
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

	/**
	 * Commits the seek bar position as the chapter. Progress is 0-based, so 0 means chapter 1.
	 * lastChapter goes back to -1 so the next seek saves a fresh return point.
	 */
	@SuppressWarnings("static-access")
	public void jumpCenter(View v) {
		lastChapter = -1;
		SeekBar seek = (SeekBar) ReadPopWindowJump.getInstance().getCurPop()
				.getContentView().findViewById(R.id.seek);
		readerRecord.setChapterIndex(seek.getProgress() + 1);

		if (checkChapterExits(seek.getProgress() + 1)) {// 该章节存在
			isChapterFirstPage = true;
			// islastPage here still reflects whatever the factory last opened.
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

	/**
	 * Steps the size down once and saves it. The page is redrawn through the night-mode or
	 * current-background method, since those lay the page out again.
	 */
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
			if (isNigthMode) {
				bottomNight1(null);
			} else {
				// Only bg values 0 to 3 lead to a redraw here.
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

	/**
	 * Toggles following the system brightness. Leaving it stops automatic mode if the system used
	 * it at load, and applies the stored brightness. Returning to it restarts automatic mode and
	 * restores userLight.
	 */
	public void lightSys(View v) {

		if (readSetting.isSysbrightNess()) {
			isSysbrightNess = false;
			readSetting.setSysbrightNess(isSysbrightNess);

			ReadPopWindowFontAndBg.getInstance().changeViewContent(
					whichSize == fontArr.length - 1, whichSize == 0, isSysbrightNess, brightNess,
					bg, horl);
			if (isUserAutoLight) {
				LightnessUtil.stopAutoBrightness(this); // 设置为非自动模式
			}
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
	 * Selects background 0 and also turns night mode off. The page is redrawn unless the chapter
	 * is missing or the cover is showing; in that case the placeholder and the container
	 * background are refreshed instead.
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

	public void bgStyle2(View v) {

		// Same steps as bgStyle1, for background 1.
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

		// Same steps as bgStyle1, for background 2.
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

	public void bgStyle4(View view) {
		// Same steps as bgStyle1, for background 3.
		bg = 3;
		ReadPopWindowFontAndBg.getInstance().changeViewContent(whichSize == fontArr.length - 1, whichSize == 0, isSysbrightNess, brightNess,bg,horl);
		readSetting.setBg(bg);
		readerSharedPreferences.edit().putInt("bg", bg).commit();
		mPagefactory.setBgStyle(bg);
		isNigthMode = false;
		readSetting.setNight(isNigthMode);
		readerSharedPreferences.edit().putBoolean("isNigthMode", isNigthMode).commit();
		mPagefactory.setNightMode(isNigthMode);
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
	/**
	 * Toggles the orientation. The old bitmaps are recycled and new ones made with swapped sizes,
	 * the position is stored in the database, and the page is laid out again at the new size.
	 */
	public void screenHorV(View view) {
		LogUtil.e("onEvent", "横竖屏 :23");
		TCAgent.onEvent(this, "23");
		
		// Recycled before replacement, so the old full-screen bitmaps are freed at once.
		if (mCurPageBitmap != null && (!mCurPageBitmap.isRecycled())) {
			mCurPageBitmap.recycle();
			mCurPageBitmap = null;
		}
		if (mNextPageBitmap != null && (!mNextPageBitmap.isRecycled())) {
			mNextPageBitmap.recycle();
			mNextPageBitmap = null;
		}
		
		if (horl == 1) {
			horl = 0;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
		// getDao is expected to set readRecordDaoColumn; it is made again once closed (getReaderRecord
		// closes it after opening the book, and the close calls below release it again).
		if (readRecordDaoColumn == null || !readRecordDaoColumn.isOpen()) {
			getDao();
		}
		ReaderRecord readerRecordQue = readRecordDaoColumn.queryReaderRecord(bookId);

		// Closes the font popup that carried this button.
		fontAndBgCenter(view);
		
		boolean isExit = new File(getChapterFilePath(readerRecord.getChapterIndex())).exists();
		if(isExit){ 
			if (readerRecordQue != null) {
				readerRecordQue.setChapterIndex(readerRecord.getChapterIndex());
				// The factory position is saved before the re-layout, so the stored record matches
				// the page being read.
				readerRecordQue.setProgress(mPagefactory.getCurPostion());
				readRecordDaoColumn.updateReaderRecord(readerRecordQue);
				readRecordDaoColumn.close();
			}
			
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
				// A missing chapter stores position 0.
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
	
	/**
	 * Opens the settings screen for result 100 after a 50 ms delay, which lets the popup close
	 * first.
	 */
	public void readPageSetting(View view) {
		 
			fontAndBgCenter(view);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(TurnPageActivity.this, ReaderPageSettingActivity.class);
					TurnPageActivity.this.startActivityForResult(intent, 100);
					overridePendingTransition(R.anim.slide_in_right1, R.anim.slide_out_left1);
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
	/**
	 * Tapping outside the auto-turn popup closes it and resumes auto-read.
	 */
	public void autoTurnPageCenterClick(View view) { // 自动翻页设置弹出来后，点击其他地方弹出消失并开始自动翻页
		isPopWindowShow = false;
		ReadPopWindowAutoTurnPage.getInstance().dimss(true);
		autoTurnPageSurfaceView.startAutoTurnPage();
	}
	/**
	 * Called when the seek bar is released on a chapter number. The first seek stores the chapter
	 * and position in lastChapter and lastChapterProgress. readerRecord then moves to the chosen
	 * chapter, which opens at position 0 if downloaded. The jump-back button is enabled only when
	 * the target differs from the saved chapter.
	 */
	@Override
	public void seekBarStop(int progress) {
		if(lastChapter == -1){
			lastChapter = readerRecord.getChapterIndex();
			lastChapterProgress = mPagefactory.getCurPostion();
		}
		((TextView)ReadPopWindowJump.getInstance().getCurPop().getContentView().findViewById(R.id.tvChapterTitle)).setText(getChapterName(progress));
		TextView tvProgress = ((TextView)ReadPopWindowJump.getInstance().getCurPop().getContentView().findViewById(R.id.tvProgress));
		boolean isExit = checkChapterExits(progress);
		readerRecord.setChapterIndex(progress);
		ImageView ivJumpBack = ((ImageView)ReadPopWindowJump.getInstance().getCurPop().getContentView().findViewById(R.id.ivJumpBack));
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
			isChapterFirstPage = true;
			isChapterLastPage = true;
		}
		
		if(isExit){
			tvProgress.setText(mPagefactory.getCurProgress());
		}
		// Shows the placeholder when the chosen chapter is missing.
		refreshSwitchFrame(!isExit);
		
	}

	/**
	 * While dragging, only the title follows; the chapter itself opens in seekBarStop.
	 */
	@Override
	public void seekBarUpdate(int progress) {
		((TextView)ReadPopWindowJump.getInstance().getCurPop().getContentView().findViewById(R.id.tvChapterTitle)).setText(getChapterName(progress));
	}
	/**
	 * isLoading true paints the placeholder: the background follows night mode or bg (bg 2 is a
	 * bitmap scaled to the screen), the get button shows and loading hides. isLoading false hides
	 * the online button for modes 1 to 4 and invalidates their container; above 4 only the auto
	 * surface is invalidated.
	 */
	private void refreshSwitchFrame(boolean isLoading) {
		if (isLoading) {
			if (tvInfo != null) {
				if(readerRecord != null)
					tvInfo.setText(getChapterName(readerRecord.getChapterIndex()));
			}
			int bg = readSetting.getBg();
			if (isNigthMode) {
				llPageText.setBackgroundColor(getResources().getColor(R.color.last_read_bg));
			} else if (bg == 0) {
				llPageText.setBackgroundColor(getResources().getColor(R.color.first_read_bg));
			} else if (bg == 1) {
				llPageText.setBackgroundColor(getResources().getColor(R.color.second_read_bg));
			} else if (bg == 2) {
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
	/**
	 * Brightness drag released. Automatic mode is stopped if it is on and the brightness held in
	 * readSetting is applied; then progress is stored as the new brightness and saved along with
	 * the follow-system flag, which ends up false.
	 */
	@Override
	public void fontSeekBarStop(int progress) {
		LogUtil.e(TAG, "light---seekbar---stop---progress:" + progress);
		boolean isUserAuto = LightnessUtil.isAutoBrightness(this);
		if(isUserAuto){
			LightnessUtil.stopAutoBrightness(this);
		}
		LightnessUtil.SetLightness(this, readSetting.getBrightness());
		if (isSysbrightNess) {
			isSysbrightNess = false;
			readSetting.setSysbrightNess(isSysbrightNess);
		}
		brightNess = progress;
		readSetting.setBrightness(brightNess);
		
		readerSharedPreferences.edit().putBoolean("isSysbrightNess", isSysbrightNess).commit();
		readerSharedPreferences.edit().putInt("brightNess", brightNess).commit();
		ReadPopWindowFontAndBg.getInstance().changeViewContent(whichSize == fontArr.length - 1, whichSize == 0, isSysbrightNess, brightNess, bg,horl);
	}

	/**
	 * Brightness drag in progress. Following the system is turned off once, automatic mode is
	 * stopped if it was on at load, and the brightness in readSetting is applied before progress
	 * replaces it.
	 */
	@Override
	public void fontSeekBarUpdate(int progress) {
		LogUtil.e(TAG, "light---seekbar---update---progress:" + progress);
		
		if (isSysbrightNess) {
			isSysbrightNess = false;
			readSetting.setSysbrightNess(isSysbrightNess);
			ReadPopWindowFontAndBg.getInstance().changeViewContent(whichSize == fontArr.length - 1, whichSize == 0, isSysbrightNess, brightNess, bg,horl);
		}
		if(isUserAutoLight){
			LightnessUtil.stopAutoBrightness(this);
		}
		LightnessUtil.SetLightness(this, readSetting.getBrightness());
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
		
		brightNess = progress;
		readSetting.setBrightness(brightNess);
		ReadPopWindowFontAndBg.getInstance().changeViewContent(whichSize == fontArr.length - 1, whichSize == 0, isSysbrightNess, brightNess, bg,horl);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes other than 100, 101, 103 and 10, including 130, are also passed to
        // Tencent.onActivityResultData so that QQ share results reach iuiListener.
        if (requestCode != 100
                && requestCode != 101
                && requestCode != 103
                && requestCode != 10) {
            Tencent.onActivityResultData(requestCode, resultCode, data, iuiListener);
        }

        if (requestCode == 100) {
            // The settings screen has closed: the page mode, auto-read, timeout, volume-key,
            // tap-paging and font choices are reread from preferences and applied.
            pageTurnModel = readerSharedPreferences.getInt("pageTurnModel",
                    defaultPageTurnModel);
            // Read from the frame's current container: the one of a newly chosen mode does not
            // exist yet (asking it threw a NullPointerException).
            boolean isShowCover = mySwithcFrame.isBookCover();
            autoRead = readerSharedPreferences.getBoolean("autoRead", false);
            // Auto-read starts from the top, with the frame's current child as its first page.
            // Hiding the frame is what marks auto-read as running for onKeyDown and onStop.
            if (autoRead) {
                autoTurnPageSurfaceView.lineY = 0;
                autoTurnPageSurfaceView.setCurView(mySwithcFrame.findViewById(
                        R.id.rlSwitchFrameChild));
                autoTurnPageSurfaceView.drawCurPage();
                autoTurnPageSurfaceView.setAutoReadSpped(autoTurnPageSpeed);
                autoTurnPageSurfaceView.startAutoTurnPage();
                mySwithcFrame.setVisibility(View.GONE);
            }

            readSetting.setPageTurnMode(pageTurnModel);
            screenOffType = readerSharedPreferences.getInt("screenOffType",
                    defaultScreenOffType);
            readSetting.setScreenOffType(screenOffType);
            if (readSetting.getScreenOffType() != 0) {
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT,
                        readSetting.getScreenOffType() * 60 * 1000);
            }

            audioKeyEnable = readerSharedPreferences.getBoolean("audioKeyEnable",
                    defaultAudioKeyEnable);
            readSetting.setAudioKeyEnable(audioKeyEnable);

            touchPageDown = readerSharedPreferences.getBoolean("touchPageDown",
                    defaultTouchPageDown);
            readSetting.setTouchPageDown(touchPageDown);

            fontTypeId = readerSharedPreferences.getString("fontTypeId",
                    defaultFontTypeId);
            readSetting.setFontTypeId(fontTypeId);

            mySwithcFrame.setAny2Right(touchPageDown);
            mySwithcFrame.setPageType(readSetting.getPageTurnMode());

            mPagefactory.setFontTypeId(readSetting.getFontTypeId());

        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                // A chapter from the catalogue is applied only when 1 <= chapterIndex <=
                // maxChapterCount, so a missing maximum of -1 fails this check.
                int chapterIndex = data.getIntExtra("chapterIndex", -1);
                int maxChapterCount = data.getIntExtra("maxChapterCount", -1);
                long chapterProgress = data.getLongExtra("chapterProgress", -1);
                if (chapterIndex != -1 && chapterIndex > 0 &&
                        chapterIndex <= maxChapterCount) {
                    // 如果当前页被控件遮挡住了，将控件恢复为默认界面
                    if (viewSwitcher.getDisplayedChild() != 0) {
                        viewSwitcher.setInAnimation(this,
                                R.anim.last_slide_in_left1);
                        viewSwitcher.setOutAnimation(this,
                                R.anim.last_slide_out_right1);
                        viewSwitcher.showPrevious();
                    }

                    readerRecord.setChapterIndex(chapterIndex);
                    // A maximum returned by the catalogue replaces the record's maximum.
                    if (maxChapterCount != -1) {
                        readerRecord.setMaxChapterIndex(maxChapterCount);
                    }

                    boolean isExit = checkChapterExits(chapterIndex);
                    if (isExit) {
                        // The catalogue's chapterProgress is narrowed from long to int to serve as
                        // the start position.
                        openBook(readerRecord.getChapterIndex(), false, false,
                                (int) chapterProgress);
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
                        llPageText.setBackgroundDrawable(new BitmapDrawable(
                                mCurPageBitmap));
                        if (mCurPageBitmap != null
                                && mCurPageBitmap.isRecycled()) {
                            mCurPageBitmap.recycle();
                        }
                    } else {
                        isChapterFirstPage = true;
                        isChapterLastPage = true;
                    }
                    refreshSwitchFrame(!isExit);
                    LogUtil.e("onEvent", "翻页选择返回 :25");
                    // Reports event "25" to TCAgent with the page mode.
                    Map<String, String> kv = new HashMap<String, String>();
                    kv.put("turnModel", String.valueOf(pageTurnModel));
                    TCAgent.onEvent(this, "25", "翻页类型", kv);
                    if (pageTurnModel == 1
                            && mySwithcFrame.getViewGroup().isShowCover) {
                        mySwithcFrame.getViewGroup().isShowCover = false;
                        mySwithcFrame.getViewGroup().hideBookCover();
                    } else if (pageTurnModel == 2
                            && mySwithcFrame.getSimpleViewGroup().isShowCover) {
                        mySwithcFrame.getSimpleViewGroup().isShowCover = false;
                        mySwithcFrame.getSimpleViewGroup().hideBookCover();
                    } else if (pageTurnModel == 4
                            && mySwithcFrame.getNothingViewGroup().isShowCover) {
                        mySwithcFrame.getNothingViewGroup().isShowCover = false;
                        mySwithcFrame.getNothingViewGroup().hideBookCover();
                    }

                    // A missing chapter is fetched as if the get button had been pressed.
                    if (!isExit) {
                        btnGetChapter.performClick();
                    }
                }
            }

        } else if (requestCode == 130) {
            // The feedback screen returned a type; a thank-you toast shows and the type is sent
            // through feedBackChapter.
            if (resultCode == RESULT_OK) {
                String type = data.getStringExtra("type");
                if (!TextUtils.isEmpty(type)) {
                    Toast.makeText(TurnPageActivity.this, "谢谢，我们会尽快修复", Toast.LENGTH_SHORT).show();
                    feedBackChapter(type);
                }

            }
        } else if (requestCode == 10) {// 移动书购买成功之后预加载
            // An isYdBook purchase finished, so the chapter just bought is loaded.
            if (resultCode == RESULT_OK) {
                loadYidongChapter();
            }
        }
    }

    /**
     * After a successful isYdBook purchase, opens the current chapter if its file exists, replays
     * the first-page gesture for chapter 1, shows the guide and prefetches the next chapter. If
     * the file is missing, it only resets touch and the buttons.
     */
    private void loadYidongChapter() {
        if (readerRecord != null) {
            int chapterIndex = readerRecord.getChapterIndex();
            boolean isExit = checkChapterExits(chapterIndex);
            if (isExit) {
                btnLoading.setVisibility(View.INVISIBLE);
                btnGetChapter.setVisibility(View.VISIBLE);
                LogFileUtils.saveReadChapLog(mContext, bookId,
                        String.valueOf(chapterIndex), userId);
                mPagefactory.openbook(getChapterFilePath(chapterIndex));
                mPagefactory.setBeginPos(0);
                mPagefactory.clearLines();
                mPagefactory.setFileName(getChapterName(chapterIndex));
                mPagefactory.setCurChapterIndex(chapterIndex);
                mPagefactory.setMaxChapterIndex(readerRecord.getMaxChapterIndex());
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
                llPageText.setBackgroundDrawable(new BitmapDrawable(
                        mCurPageBitmap));
                if (mCurPageBitmap != null && mCurPageBitmap.isRecycled()) {
                    mCurPageBitmap.recycle();
                }
                refreshSwitchFrame(false);

                if (mPagefactory.getCurChapterIndex() == 1
                        && mPagefactory.isfirstPage()) {
                    mySwithcFrame.setPageType(4);
                    CommonUtil.blockKeySound(this, true);
                    if (touchPageDown) {
                        openTouchEvent();
                        mySwithcFrame.setAny2Right(false);
                        mySwithcFrame.dispatchTouchEvent(MotionEvent
                                .obtain(SystemClock.uptimeMillis(), SystemClock
                                        .uptimeMillis(), MotionEvent.ACTION_DOWN,
                                        1, 1, 0));
                        mySwithcFrame.dispatchTouchEvent(MotionEvent
                                .obtain(SystemClock.uptimeMillis(), SystemClock
                                        .uptimeMillis(), MotionEvent.ACTION_UP, 1,
                                        1, 0));
                        mySwithcFrame.setAny2Right(true);
                    } else {
                        openTouchEvent();
                        mySwithcFrame.dispatchTouchEvent(MotionEvent
                                .obtain(SystemClock.uptimeMillis(), SystemClock
                                        .uptimeMillis(), MotionEvent.ACTION_DOWN,
                                        1, 1, 0));
                        mySwithcFrame.dispatchTouchEvent(MotionEvent
                                .obtain(SystemClock.uptimeMillis(), SystemClock
                                        .uptimeMillis(), MotionEvent.ACTION_UP, 2,
                                        2, 0));
                    }

                    mySwithcFrame.setPageType(pageTurnModel);

                } else {
                    openTouchEvent();
                }

                isShowGuid = readerSharedPreferences.getBoolean("isShowGuid", true);
                if (isShowGuid && !readerRecord.isLocal()) {
                    onTapMiddleArea();
                }

                // 预下载的章节
                if (chapterIndex < readerRecord.getMaxChapterIndex()
                        && !checkChapterExits(chapterIndex + 1)) {
                    LogUtil.e(TAG, "移动书购买成功自动下载下一章");
                    preDownChapters(chapterIndex + 1);
                }
            } else {
                cancleYidongBuy();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys are handled in this order. During auto-read, any key leaves it. Next, an open
        // mBaseCm order dialog is dismissed. With a popup flagged, back and menu close the popup
        // in front. Otherwise menu opens the menu, back leaves the recommendation page or asks
        // about the shelf, and the volume keys turn pages when enabled.
        boolean result = false;

        if (autoTurnPageSurfaceView != null
                && mySwithcFrame.getVisibility() == View.GONE) {
            exitAutoRead();
            Toaster.getInstance(this).toast(this, "退出自动翻页", 1000);
            result = true;
        } else if (mBaseCm != null
                && mBaseCm.readPageCMCCOrderDialog != null
                && mBaseCm.readPageCMCCOrderDialog.isShowing()) {
            mBaseCm.readPageCMCCOrderDialog.dismiss();
            isPopWindowShow = false;
            result = true;
        } else {
            // 如果弹框或者popWindow显示出来
            if (isPopWindowShow) {
                CommonUtil.blockKeySound(this, false); // 解除系统通知静音模式
                // Back and menu close the first open popup in this order; other keys fall through
                // to the system.
                if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popWindow != null && popWindow.isShowing()) {
                        popWindow.dismiss();
                        isPopWindowShow = false;
                        return true;
                    } else if (readPageMultipleOrderDialog != null
                            && readPageMultipleOrderDialog.isShowing()) {
                        readPageMultipleOrderDialog.dismiss();
                        isPopWindowShow = false;

                        return true;
                    } else if (ReadPopWindowNew.getInstance().getCurPop() != null
                            && ReadPopWindowNew.getInstance().getCurPop().isShowing()) {
                        basePopCenter(null);
                        return true;
                    } else if (ReadPopWindowJump.getInstance().getCurPop() != null
                            && ReadPopWindowJump.getInstance().getCurPop().isShowing()) {
                        jumpCenter(null);
                        return true;
                    } else if (ReadPopWindowFontAndBg.getInstance().getCurPop() != null
                            && ReadPopWindowFontAndBg.getInstance().getCurPop().isShowing()) {
                        fontAndBgCenter(null);
                        return true;
                    } else if (ReadPopWindowAutoTurnPage.getInstance().getCurPop() != null
                            && ReadPopWindowAutoTurnPage.getInstance().getCurPop().isShowing()) {
                        fontAndBgCenter(null);
                        return true;
                    }
                }
            } else {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    // The menu key opens the menu only while touch is enabled, so not during a
                    // pending request.
                    if (mySwithcFrame != null && mySwithcFrame.isEnable) {
                        // 只有显示当前页时才响应
                        if (viewSwitcher.getDisplayedChild() == 0) {
                            onTapMiddleArea();
                            return true;
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (viewSwitcher.getDisplayedChild() != 0) {
                        // 如果当前页被控件遮挡住了，将控件恢复为默认界面
                        viewSwitcher.setInAnimation(this,
                                R.anim.last_slide_in_left1);
                        viewSwitcher.setOutAnimation(this,
                                R.anim.last_slide_out_right1);
                        viewSwitcher.showPrevious();
                        return true;
                    } else {
                        // Books on the shelf close straight away; others ask first.
                        if (isAddedShelf()) {
                            finish();
                            return super.onKeyDown(keyCode, event);
                        }
                        showAddShelfDialog();
                        return true;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) { // 音量键上一页
                    // Volume up turns back with a synthetic tap at (1, 1), the top-left corner.
                    // With tap paging, the right-side mapping is switched off just for that tap.
                    // Returning true keeps the system volume unchanged.
                    if (audioKeyEnable) {
                        CommonUtil.blockKeySound(this, true);
                        if (touchPageDown) {
                            mySwithcFrame.setAny2Right(false);
                            mySwithcFrame
                                    .dispatchTouchEvent(MotionEvent.obtain(
                                            SystemClock.uptimeMillis(),
                                            SystemClock.uptimeMillis(),
                                            MotionEvent.ACTION_DOWN, 1, 1, 0));
                            mySwithcFrame
                                    .dispatchTouchEvent(MotionEvent.obtain(
                                            SystemClock.uptimeMillis(),
                                            SystemClock.uptimeMillis(),
                                            MotionEvent.ACTION_UP, 1, 1, 0));
                            mySwithcFrame.setAny2Right(true);
                        } else {
                            mySwithcFrame
                                    .dispatchTouchEvent(MotionEvent.obtain(
                                            SystemClock.uptimeMillis(),
                                            SystemClock.uptimeMillis(),
                                            MotionEvent.ACTION_DOWN, 1, 1, 0));
                            mySwithcFrame
                                    .dispatchTouchEvent(MotionEvent.obtain(
                                            SystemClock.uptimeMillis(),
                                            SystemClock.uptimeMillis(),
                                            MotionEvent.ACTION_UP, 1, 1, 0));
                        }
                        return true;

                    }
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) { // 音量键下一页

                    // Volume down taps the bottom-right corner at (w - 1, h - 1) to turn forward.
                    if (audioKeyEnable) {
                        CommonUtil.blockKeySound(this, true);
                        mySwithcFrame
                                .dispatchTouchEvent(MotionEvent.obtain(
                                        SystemClock.uptimeMillis(), SystemClock
                                                .uptimeMillis(),
                                        MotionEvent.ACTION_DOWN,
                                        w - 1, h - 1, 0));
                        mySwithcFrame
                                .dispatchTouchEvent(MotionEvent.obtain(
                                        SystemClock.uptimeMillis(), SystemClock
                                                .uptimeMillis(),
                                        MotionEvent.ACTION_UP,
                                        w - 1, h - 1, 0));
                        return true;
                    }
                }
            }

            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Leaves auto-read. The frame is shown, the surface is stopped and cleared, and the first-page
     * gesture is replayed in page type 4. The saved settings are then reread, autoRead is cleared
     * in preferences, and the page is redrawn with the current night mode or background.
     */
    private void exitAutoRead() {
        mySwithcFrame.setVisibility(View.VISIBLE);
        autoTurnPageSurfaceView.stopAutoTurnPage();
        autoTurnPageSurfaceView.clearBitmaps();
        mySwithcFrame.setPageType(4);
        CommonUtil.blockKeySound(this, true);
        if (touchPageDown) {
            openTouchEvent();
            mySwithcFrame.setAny2Right(false);
            mySwithcFrame.dispatchTouchEvent(MotionEvent.obtain(SystemClock
                    .uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN, 1, 1, 0));
            mySwithcFrame.dispatchTouchEvent(MotionEvent.obtain(SystemClock
                    .uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_UP, 1, 1, 0));
            mySwithcFrame.setAny2Right(true);
        } else {
            openTouchEvent();
            mySwithcFrame.dispatchTouchEvent(MotionEvent.obtain(SystemClock
                    .uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN, 1, 1, 0));
            mySwithcFrame.dispatchTouchEvent(MotionEvent.obtain(SystemClock
                    .uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_UP, 2, 2, 0));
        }

        mySwithcFrame.setPageType(pageTurnModel);
        // Cleared before it is read back below, so autoRead ends up false.
        readerSharedPreferences.edit().putBoolean("autoRead", false).commit();

        pageTurnModel = readerSharedPreferences.getInt("pageTurnModel", defaultPageTurnModel);
        autoRead = readerSharedPreferences.getBoolean("autoRead", false);

        readSetting.setPageTurnMode(pageTurnModel);
        screenOffType = readerSharedPreferences.getInt("screenOffType", defaultScreenOffType);
        readSetting.setScreenOffType(screenOffType);

        if (readSetting.getScreenOffType() != 0) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                    readSetting.getScreenOffType() * 60 * 1000);
        }
        audioKeyEnable = readerSharedPreferences.getBoolean("audioKeyEnable", defaultAudioKeyEnable);
        readSetting.setAudioKeyEnable(audioKeyEnable);

        touchPageDown = readerSharedPreferences.getBoolean("touchPageDown", defaultTouchPageDown);
        readSetting.setTouchPageDown(touchPageDown);

        fontTypeId = readerSharedPreferences.getString("fontTypeId", defaultFontTypeId);
        readSetting.setFontTypeId(fontTypeId);

        mySwithcFrame.setAny2Right(touchPageDown);
        mySwithcFrame.setPageType(readSetting.getPageTurnMode());

        mPagefactory.setFontTypeId(readSetting.getFontTypeId());

        // 恢复夜间模式
        if (isNigthMode) {
            bottomNight1(null);
        } else { // 恢复背景模式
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

    /**
     * Cancelable dialog: cancel finishes without adding the book, and OK adds it and finishes.
     * Dismissing the dialog without pressing a button keeps the reader open.
     */
    private void showAddShelfDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("提示");
        builder.setMessage("是否加入书架");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 加入书架
                bookCollectRead();
            }
        });
        builder.create().show();
    }

    /**
     * Rebuilds BookCollectRead for this book and asks whether the book is on the shelf.
     */
    private boolean isAddedShelf() {
        mBookCollectRead = new BookCollectRead();
        mBookCollectRead.init(this, bookId);
        return mBookCollectRead.isBookShelfItemEx();
    }

	/**
	 * Adds the book to the shelf. It sets the maximum chapter, the current chapter and the
	 * whole-book flag, creates the book folder and starts the shelf download only if the book is
	 * not already there, then finishes.
	 */
	private void bookCollectRead() {
		mBookCollectRead = new BookCollectRead();
		mBookCollectRead.init(application, bookId);
		if (isYdBook) {
			mBookCollectRead.setIsYdBook("1");
		}
		mBookCollectRead.setMaxChapterIndex(String.valueOf(readerRecord
				.getMaxChapterIndex()));
		mBookCollectRead.setChapId(String.valueOf(readerRecord
				.getChapterIndex()));
		if(readerRecord.isChapTotalBuy()){
			mBookCollectRead.setChapTotalBuy(true);
		}
		String phonenumber = "";
		if (null == StorageUtils.getUserLoginInfo(TurnPageActivity.this,
				"user_phoneNumber")) {
			phonenumber = "";
		} else {
			phonenumber = StorageUtils
					.getUserLoginInfo(TurnPageActivity.this,
							"user_phoneNumber");
		}
		String type = "1";
		String downloadtype = BusinessUtil.read_book_downloadtype[0];
		// 书架书籍不存在
		if (!mBookCollectRead.isBookShelfItemEx()) {
			mBookCollectRead.mkBookdir();
			mBookCollectRead.preDownLoad(phonenumber, bookId, "1", type,
					downloadtype);
		}
		finish();
	}

	/**
	 * Saves where reading stopped. Automatic brightness and the system timeout are restored first.
	 * The record gets the read time, the chapter, and the factory position with its progress text,
	 * or position 0 and an estimate when the chapter is missing. The shelf entry gets the
	 * last-read time, a percentage and the chapter name.
	 */
	public void exitActivity() {

		if (isUserAutoLight) {
			LightnessUtil.startAutoBrightness(this);
		}
		Settings.System.putInt(getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, userScreenOffTimeOut);

		readRecordDaoColumn = new DaoColumn(this, ReaderRecord.class);
		ReaderRecord readerRecordQuery = readRecordDaoColumn
				.queryReaderRecord(bookId);
		if (null != readerRecordQuery && null != readerRecord) {
			readerRecordQuery.setReadTime(System.currentTimeMillis());
			if (checkChapterExits(readerRecord.getChapterIndex())) {
				readerRecordQuery.setChapterIndex(readerRecord
						.getChapterIndex());
				readerRecordQuery.setProgress(mPagefactory.getCurPostion());
				readerRecordQuery.setProgressStr(mPagefactory
						.getCurProgress());
			} else {
				readerRecordQuery.setChapterIndex(readerRecord
						.getChapterIndex());
				readerRecordQuery.setProgress(0);
				// Estimate from the chapter number: chapter 30 of 120 gives 30 / 120 * 100 =
				// "25.00%".
				float p = (float) ((readerRecord.getChapterIndex()
						* 1.0f) / readerRecord.getMaxChapterIndex() * 100);
				DecimalFormat df = new DecimalFormat();
				df.applyPattern("0.00");
				String strPercent = df.format(p) + "%";
				readerRecordQuery.setProgressStr(strPercent);
			}
			readRecordDaoColumn.updateReaderRecord(readerRecordQuery);
		}

		DaoColumn mDaoColumn = new DaoColumn(this, BookColumn.class);
		BookColumn bookColumn = mDaoColumn.queryById(bookId);

		if (null != bookColumn && null != readerRecord) {
			bookColumn.setLastReadTime(System.currentTimeMillis());
			float p = (float) ((readerRecord.getChapterIndex()
					* 1.0f) / readerRecord.getMaxChapterIndex() * 100);
			DecimalFormat df = new DecimalFormat();// 格式化小数，不足的补0
			df.applyPattern("0.00");// 保留几位小数
			String strPercent = df.format(p) + "%";// 百分比打印
			bookColumn.setProgress(strPercent);
			bookColumn.setChapter(getChapterName(readerRecord
					.getChapterIndex()));
			mDaoColumn.update(bookColumn);
			mDaoColumn.close();
		}
	}

	@Override
      public void onReq(BaseReq baseReq) {

      }

	@Override
	public void onResp(BaseResp baseResp) {

	}

	public void topbarFeedBack(View v) {
		basePopCenter(v);
		showFeedBackDialog();
	}

	/**
	 * Deletes the current chapter file, shows the placeholder and fetches the chapter again
	 * through the get button.
	 */
	public void topbarReDownChapter(View v) {
		basePopCenter(v);

		File file = new File(getChapterFilePath(readerRecord.getChapterIndex()));
		if (file.exists()) {
			try {
				file.delete();
			} catch (Exception e) {
			}
		}
		refreshSwitchFrame(!checkChapterExits(readerRecord.getChapterIndex()));
		btnGetChapter.performClick();
	}

	private void showFeedBackDialog() {
		Intent intent = new Intent(this, ChapterFeedBackActivity.class);
		startActivityForResult(intent,130);
	}

	/**
	 * Sends chapter feedback for the factory's current chapter; the reply is ignored.
	 */
	protected void feedBackChapter(String errortype) {
		String reqUrl = String.format(HttpRequestUrl.CHAPTER_FEED_BACK, userId,
				bookId, String.valueOf(mPagefactory.getCurChapterIndex()),
				errortype, CommonUtil.getCverInfo(this), CommonUtil.getMetaValue(TurnPageActivity.this, "KONGAD_APPKEY"));
		GsonRequest<BaseType> request = new GsonRequest<BaseType>(
				CommonUtil.signUrl(reqUrl), BaseType.class, null,
				new com.android.volley.Response.Listener<BaseType>() {

					@Override
					public void onResponse(final BaseType bookchargeInfo) {

					}
				}, new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {

					}
				});
		executeRequest(request);
	}

	/**
	 * Reward entry. While the state is unknown, the check runs with a loading dialog and opens the
	 * book page on success. When rewards are allowed, the reward screen opens; state 2 does
	 * nothing.
	 */
	public void topbarRewards(View v) {
		basePopCenter(v);
		if(isReward==-1){
			checkIsReward(true);
		}else if(isReward==1){
			Intent reward =BookStoreHelper.getInstance().reward(this, readerRecord.getBookId());
			startActivity(reward);
		}
	}
	/**
	 * 评论
	 */
	public void topbarComment(View v) {
		LogUtil.e("onEvent", "评论 :" + "21");
		TCAgent.onEvent(this, "21");
		
		basePopCenter(v);
		Intent intent = new Intent(this, TestCommentListActivity.class);
		intent.putExtra("bookId", readerRecord.getBookId());
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right1,
				R.anim.slide_out_left1);
	}
	
	/**
	 * 分享书籍
	 */
	public void topbarShare(View v) {
		LogUtil.e("onEvent", "分享书籍 :" + "22");
		TCAgent.onEvent(this, "22");
		
		basePopCenter(v);
		showShare2WeichatDialog();
	}
	public void send2Weichat(){
			// The shelf cover file is required, because the share thumbnail is read from it scaled
			// to 80 x 100.
			File file = new File(StorageUtils.BOOKSHELF_FILE_ROOT
					+ readerRecord.getBookId() + ".jpg");
			if (!file.exists()) {
				Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
				return;
			}
			WXWebpageObject webpage = new WXWebpageObject();
			String shareURL = String.format(HttpRequestUrl.BOOK_SHARE_URL,
					readerRecord.getBookId(), "kongbook");
			// Both branches build the same share URL.
			if ("口袋书屋".equals(getResources().getString(R.string.app_name))) {
				shareURL = String.format(HttpRequestUrl.BOOK_SHARE_URL,
						readerRecord.getBookId(), "kongbook");
			}
			webpage.webpageUrl = shareURL;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = String.format(getResources().getString(R.string.weichat_book_title), readerRecord.getBookName(), readerRecord.getAuthor());
			String des = "";
			if(!TextUtils.isEmpty(readerRecord.getDes())){
				des = readerRecord.getDes();
			}
			msg.description = String.format(getResources().getString(R.string.weichat_book_author), des);
			Bitmap thumb = ImageLoaderLocal.getLoacalBitmap(
					StorageUtils.BOOKSHELF_FILE_ROOT + readerRecord.getBookId()
							+ ".jpg", 80, 100);
			msg.thumbData = WeichatUtil.bmpToByteArray(thumb, true);
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// Uses the timeline or a chat session according to isTimeline. The share type "1" or
			// "2" and the book id are stored in the application globals for later handling of the
			// reply.
			req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			if(isTimeline){
				PocketreadingApplication.mApp.weichatShareType = "1";
			}else{
				PocketreadingApplication.mApp.weichatShareType = "2";
			}
			PocketreadingApplication.mApp.weichatShareBookId = readerRecord.getBookId();
			
			req.openId = "";
			api.sendReq(req);
	}

	/**
	 * Transaction id made of the type followed by the current time in milliseconds.
	 */
	private String buildTransaction(final String type) {
		return type == null ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private void cancleYidongBuy() {
		openTouchEvent();
		btnLoading.setVisibility(View.GONE);
		btnGetChapter.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the full-download dialog, or only updates its text when it is already showing. Its
	 * start button downloads every missing chapter in one request tagged "FreeDown"; downReceiver
	 * updates the progress bar and closes the dialog when the download is done.
	 */
	public void showDialog(boolean isCancle, String title) {
		if (alertDialog != null && alertDialog.isShowing()) {
			updateDialog(isCancle, title);
		} else {
			alertDialog = new Dialog(this, R.style.alertDialog);
			alertDialog.setCanceledOnTouchOutside(false);
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.alert_dialog, null);
			llCancleDown = (LinearLayout) contentView
					.findViewById(R.id.llCancleDown);
			llStartDown = (LinearLayout) contentView
					.findViewById(R.id.llStartDown);
			pbDialogDown = (ProgressBar) contentView
					.findViewById(R.id.pbDialogDown);
			tvDialogInfo = (TextView) contentView
					.findViewById(R.id.tvDialogInfo);
			tvDialogDownInfo = (TextView) contentView
					.findViewById(R.id.tvDialogDownInfo);
			tvCancleDown = (TextView) contentView
					.findViewById(R.id.tvCancleDown);
			tvStartDown = (TextView) contentView.findViewById(R.id.tvStartDown);
			llButton = (LinearLayout) contentView.findViewById(R.id.llButton);

			tvDialogInfo.setText(title);

			tvCancleDown.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openTouchEvent();
					alertDialog.dismiss();
				}
			});
			tvStartDown.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.setCancelable(false);
					tvDialogInfo.setVisibility(View.GONE);
					tvDialogDownInfo.setVisibility(View.VISIBLE);
					pbDialogDown.setVisibility(View.VISIBLE);
					llButton.setVisibility(View.GONE);

					// An empty list means every chapter is downloaded, so nothing is requested.
					String chapId = getUnDownChapters();

					if (TextUtils.isEmpty(chapId)) {
						alertDialog.dismiss();
						Toaster.showToast(application, "全部章节已经下载", 1000);
					} else {
						// 限免下载
						String url = String
								.format(downloadfee,
										bookId,
										"3",
										"1",
										userKey,
										chapId,
										userId,
										StorageUtils
												.getUserLoginInfo(
														TurnPageActivity.this,
														"user_id"),
										CommonUtil
												.getCverInfo(TurnPageActivity.this),
										CommonUtil
												.getMetaValue(
														TurnPageActivity.this,
														"KONGAD_APPKEY"));
						startDown(
								url,
								StorageUtils.ONLINE_FILE_ROOT,
								bookId
										+ "chapter_down"
										+ userId
										+ "_userId---"
										+ "FreeDown");
					}

				}
			});

			alertDialog.setContentView(contentView);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(isCancle);
			alertDialog.show();
		}
	}

	/**
	 * Resets a dialog that is already showing to its button state, with a new title.
	 */
	private void updateDialog(boolean isCancle, String title) {
		llButton.setVisibility(View.VISIBLE);
		llStartDown.setVisibility(View.GONE);
		tvDialogDownInfo.setVisibility(View.GONE);
		pbDialogDown.setVisibility(View.GONE);
		tvDialogInfo.setText(title);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(isCancle);
	}

	/**
	 * 记录没有下载的章节，请求限时下载章节
	 */
	public String getUnDownChapters() {
		// Lists, "_"-joined, every chapter from 1 to the maximum whose file is missing; with 5
		// chapters and chapters 2 and 4 downloaded, it returns "1_3_5".
		StringBuffer res = new StringBuffer();
		for (int i = 1; i <= readerRecord.getMaxChapterIndex(); i++) {
			if (!checkChapterExits(i)) {
				res.append(String.valueOf(i) + "_");
			}
		}
		return res.length() > 0 ? res.toString().substring(0,
				res.toString().length() - 1) : "";
	}

	/**
	 * Opens the download page for this book. A logged-in reader gets a first download of the
	 * chapter list and book info, an update check, or the page directly; others see the login
	 * prompt.
	 */
	private void bookDownloadChapter() {
		mBookDownLoadRead = new BookDownLoadRead();
		mBookDownLoadRead.init(this, bookId);
		mBookDownLoadRead.setType("2");
		mBookDownLoadRead.setmBookInfo(mBookInfo);
		mBookDownLoadRead.setToDownloadPage(true);

		String phonenumber = "";
		if (null == StorageUtils.getUserLoginInfo(TurnPageActivity.this,
				"user_phoneNumber")) {
			phonenumber = "";
		} else {
			phonenumber = StorageUtils
					.getUserLoginInfo(TurnPageActivity.this,
							"user_phoneNumber");
		}
		String type = "1";
		String downloadtype = BusinessUtil.read_book_downloadtype[0];
		if (BusinessUtil.isLogin(TurnPageActivity.this)) {
			// 获取章节列表，更新，第一次下载
			if (!mBookDownLoadRead.checkDownLoad()) {
				mBookDownLoadRead.mkBookdir();
				mBookDownLoadRead.actionDownLoadChapter(HttpRequestUrl.BOOK_CHAPTER_URL + "bookId=" + bookId);
				mBookDownLoadRead.getBookInfo(phonenumber, bookId, "1", type,
						downloadtype);
				showLoadingDialog("正在加载");
			} else {
				// 首先检测更新
				BookUpdateReader mBookUpdateReader = new BookUpdateReader();
				mBookUpdateReader.init(TurnPageActivity.this, bookId);
				mBookUpdateReader.setmHandler(new HandlerUpdateChapter(
						mBookUpdateReader));
				// With no online data yet, it is fetched once, as for a first download.
				if (mBookUpdateReader.isBookOnlineNull(bookId)) {// 更新一次
																	// 更新书籍列表
					mBookDownLoadRead.mkBookdir();
					mBookDownLoadRead.actionDownLoadChapter(HttpRequestUrl.BOOK_CHAPTER_URL + "bookId=" + bookId);
					mBookDownLoadRead.getBookInfo(phonenumber, bookId, "1",
							type, downloadtype);
					showLoadingDialog("正在加载");
				} else if (mBookUpdateReader.isBookOnlineType(bookId)) {// 需要更新书籍
					// Updates are pending: the check reports through HandlerUpdateChapter, which
					// opens the download page when done.
					showLoadingDialog("正在加载");
					mBookUpdateReader.checkOnlineChapterUpdate(bookId);
				} else {// 不需要更新书籍
					mBookDownLoadRead.toDownloadPage();
				}
			}
		} else {// 跳转到登录提示界面
			Intent mIntent = new Intent(TurnPageActivity.this,
					ShowDialogActivity.class);
			startActivity(mIntent);
		}
	}

	
	private void showLoadingDialog(String message) {
		CommonUtil.getInstance().showLoadingDialog(message, TurnPageActivity.this, null);
	}

	/**
	 * 弹出分享微信提示框
	 */
	private void showShare2WeichatDialog() {
		// 变量初始化。
		isTimeline = false;
		// The dialog is built once and reused. WeChat entries are hidden when disabled, and the
		// Tencent Weibo entry is always hidden.
		if (share2WeichatDialog == null) { // 如果Dialog不存在的时候，进行初始化。
			share2WeichatDialog = new Dialog(this, R.style.readerPopDialog);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.share_weichat_layout, null);
			if(!CommonUtil.getInstance().isShowWeiXinShare()){
				layout.findViewById(R.id.llWeixin).setVisibility(View.GONE);
				layout.findViewById(R.id.llWeixinFriend).setVisibility(View.GONE);
			}
			layout.findViewById(R.id.llTencentWeibo).setVisibility(View.GONE);
			// Platform shares through CommonUtil.showShare clear the WeChat share globals, show a
			// sharing dialog and report back through onComplete, onCancel or onError.
			layout.findViewById(R.id.llSinaWeibo).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//新浪微博
					String strTitle = "";
					PocketreadingApplication.mApp.weichatShareType = "";
					PocketreadingApplication.mApp.weichatShareBookId = "";
					String strUrl = String.format(HttpRequestUrl.BOOK_SHARE_URL,
							readerRecord.getBookId(), "kongbook");
					if("口袋书屋".equals(TurnPageActivity.this.getResources().getString(R.string.app_name))){
						strUrl = String.format(HttpRequestUrl.BOOK_SHARE_URL,
								readerRecord.getBookId(), "kongbook");
					}
					String strDes = CommonUtil.getInstance().getBookDes(readerRecord.getBookName(), readerRecord.getAuthor(), readerRecord.getDes(), strUrl);
					String strImageUrl = "";
					String strImagePath = "";
					String platformSring = "SinaWeibo";
					// The cover URL is used as an image path only when it names an existing local
					// file.
					if (new File(readerRecord.getBookCoverUrl()).exists()) {
						strImagePath = readerRecord.getBookCoverUrl();
					}
					showShareLoading();
					CommonUtil.getInstance().showShare(strTitle, strDes, strImageUrl, strImagePath, platformSring, TurnPageActivity.this);
					if ((share2WeichatDialog != null) && (share2WeichatDialog.isShowing()))
						share2WeichatDialog.dismiss();
				}
			});
			layout.findViewById(R.id.llQQ).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					//QQ
					PocketreadingApplication.mApp.weichatShareType = "";
					PocketreadingApplication.mApp.weichatShareBookId = "";
					String strUrl = String.format(HttpRequestUrl.BOOK_SHARE_URL,
							readerRecord.getBookId(), "kongbook");
					if("口袋书屋".equals(TurnPageActivity.this.getResources().getString(R.string.app_name))){
						strUrl = String.format(HttpRequestUrl.BOOK_SHARE_URL,
								readerRecord.getBookId(), "kongbook");
					}
					String strDes = CommonUtil.getInstance().getBookDes(readerRecord.getBookName(), readerRecord.getAuthor(), readerRecord.getDes(), strUrl);
					if ((share2WeichatDialog != null) && (share2WeichatDialog.isShowing()))
						share2WeichatDialog.dismiss();
					// QQ share parameters; iuiListener receives the result.
					final Bundle params = new Bundle();
					params.putInt("req_type", 1);
					params.putString("title", readerRecord.getBookName());
					params.putString("summary", strDes);
					params.putString("targetUrl", strUrl);
					params.putString("appName", getString(R.string.app_name));
          mTencent.shareToQQ(TurnPageActivity.this, params, iuiListener);
				}
			});
			layout.findViewById(R.id.llQQZone).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					PocketreadingApplication.mApp.weichatShareType = "";
					PocketreadingApplication.mApp.weichatShareBookId = "";
					String strUrl = String.format(HttpRequestUrl.BOOK_SHARE_URL,
							readerRecord.getBookId(), "kongbook");
					if("口袋书屋".equals(TurnPageActivity.this.getResources().getString(R.string.app_name))){
						strUrl = String.format(HttpRequestUrl.BOOK_SHARE_URL,
								readerRecord.getBookId(), "kongbook");
					}
					//QQ空间
					String strDes = CommonUtil.getInstance().getBookDes(readerRecord.getBookName(), readerRecord.getAuthor(), readerRecord.getDes(), strUrl);
					if ((share2WeichatDialog != null) && (share2WeichatDialog.isShowing()))
						share2WeichatDialog.dismiss();
					final Bundle params = new Bundle();
					params.putInt("req_type", 1);
					params.putString("title", readerRecord.getBookName());
					params.putString("summary", strDes);
					params.putString("targetUrl", strUrl);
					
					// An empty image list is passed for the Qzone share.
					ArrayList<String> arrayList = new ArrayList<String>();
					params.putStringArrayList("imageUrl", arrayList);
					mTencent.shareToQzone(TurnPageActivity.this, params, iuiListener);
				}
			});
			layout.findViewById(R.id.llTencentWeibo).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//腾讯微博
					String strTitle = "";
					PocketreadingApplication.mApp.weichatShareType = "";
					PocketreadingApplication.mApp.weichatShareBookId = "";
					String strUrl = String.format(HttpRequestUrl.BOOK_SHARE_URL,
							readerRecord.getBookId(), "kongbook");
					if("口袋书屋".equals(TurnPageActivity.this.getResources().getString(R.string.app_name))){
						strUrl = String.format(HttpRequestUrl.BOOK_SHARE_URL,
								readerRecord.getBookId(), "kongbook");
					}
					String strDes = CommonUtil.getInstance().getBookDes(readerRecord.getBookName(), readerRecord.getAuthor(), readerRecord.getDes(), strUrl);
					String strImageUrl = "";
					String strImagePath = "";
					String platformSring = "TencentWeibo";
					if (new File(readerRecord.getBookCoverUrl()).exists()) {
						strImagePath = readerRecord.getBookCoverUrl();
					}
					showShareLoading();
					CommonUtil.getInstance().showShare(strTitle, strDes, strImageUrl, strImagePath, platformSring, TurnPageActivity.this);
					if ((share2WeichatDialog != null) && (share2WeichatDialog.isShowing()))
						share2WeichatDialog.dismiss();
				}
			});

			layout.findViewById(R.id.llKaixin).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//开心网
					String strTitle = "";
					PocketreadingApplication.mApp.weichatShareType = "";
					PocketreadingApplication.mApp.weichatShareBookId = "";
					String strUrl = String.format(HttpRequestUrl.BOOK_SHARE_URL,
							readerRecord.getBookId(), "kongbook");
					if("口袋书屋".equals(TurnPageActivity.this.getResources().getString(R.string.app_name))){
						strUrl = String.format(HttpRequestUrl.BOOK_SHARE_URL,
								readerRecord.getBookId(), "kongbook");
					}
					String strDes = CommonUtil.getInstance().getBookDes(readerRecord.getBookName(), readerRecord.getAuthor(), readerRecord.getDes(), strUrl);
					String strImageUrl = "";
					String strImagePath = "";
					String platformSring = "KaiXin";
					if (new File(readerRecord.getBookCoverUrl()).exists()) {
						strImagePath = readerRecord.getBookCoverUrl();
					}
					showShareLoading();
					CommonUtil.getInstance().showShare(strTitle, strDes, strImageUrl, strImagePath, platformSring, TurnPageActivity.this);
					if ((share2WeichatDialog != null) && (share2WeichatDialog.isShowing()))
						share2WeichatDialog.dismiss();
				}
			});
			layout.findViewById(R.id.llDouban).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//豆瓣
					String strTitle = "";
					PocketreadingApplication.mApp.weichatShareType = "";
					PocketreadingApplication.mApp.weichatShareBookId = "";
					String strUrl = String.format(HttpRequestUrl.BOOK_SHARE_URL,
							readerRecord.getBookId(), "kongbook");
					if("口袋书屋".equals(TurnPageActivity.this.getResources().getString(R.string.app_name))){
						strUrl = String.format(HttpRequestUrl.BOOK_SHARE_URL,
								readerRecord.getBookId(), "kongbook");
					}
					String strDes = CommonUtil.getInstance().getBookDes(readerRecord.getBookName(), readerRecord.getAuthor(), readerRecord.getDes(), strUrl);
					String strImageUrl = "";
					String strImagePath = "";
					String platformSring = "Douban";
					if (new File(readerRecord.getBookCoverUrl()).exists()) {
						strImagePath = readerRecord.getBookCoverUrl();
					}
					showShareLoading();
					CommonUtil.getInstance().showShare(strTitle, strDes, strImageUrl, strImagePath, platformSring, TurnPageActivity.this);
					if ((share2WeichatDialog != null) && (share2WeichatDialog.isShowing()))
						share2WeichatDialog.dismiss();
				}
			});
			
			// 微信
			layout.findViewById(R.id.llWeixin).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Both WeChat entries check that the client is installed before
							// sharing.
							if(!CommonUtil.checkWeiChatInstall(TurnPageActivity.this)){
								Toaster.showToast(TurnPageActivity.this, "亲，你还没有安装微信客户端哦~", 1000);
							}else{
								send2Weixin();
							}
						}
					});
			// 微信--朋友圈
			layout.findViewById(R.id.llWeixinFriend).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(!CommonUtil.checkWeiChatInstall(TurnPageActivity.this)){
								Toaster.showToast(TurnPageActivity.this, "亲，你还没有安装微信客户端哦~", 1000);
							}else{
								send2WeixinFriend();
							}
						}
					});
			// A minimum width of 10000 px stretches the content across the bottom-anchored dialog.
			layout.setMinimumWidth(10000);
			Window window = share2WeichatDialog.getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0; // 这里定义对话框的位置
			wl.y = -1000;
			wl.gravity = Gravity.BOTTOM;
			share2WeichatDialog.onWindowAttributesChanged(wl);
			share2WeichatDialog.setCanceledOnTouchOutside(true); // 设置为true就是点击对的外面能进行关闭
			share2WeichatDialog.setContentView(layout);
		}
		
		if ((share2WeichatDialog != null) && (!share2WeichatDialog.isShowing()))
			share2WeichatDialog.show();
	}
	
	public void send2Weixin() {
		if ((share2WeichatDialog != null) && (share2WeichatDialog.isShowing()))
			share2WeichatDialog.dismiss();
		this.isTimeline = false;
		send2Weichat();
	}

	public void send2WeixinFriend() {
		if ((share2WeichatDialog != null) && (share2WeichatDialog.isShowing()))
			share2WeichatDialog.dismiss();
		// Timeline sharing needs a supported API level at or above the fixed threshold; below it,
		// only a toast is shown.
		if (api.getWXAppSupportAPI() >= 553779201) {
			this.isTimeline = true;
			send2Weichat();
		} else {
			this.isTimeline = false;
			Toast.makeText(application, "你的微信客户端不支持分享到朋友圈",0).show();
		}
	}

	/**
	 * 最后一页底部分享的处理
	 * @param view
	 */
	public void lastPageShare(View view) {
		showShare2WeichatDialog();
	}

    /**
     * 检测是否促销
     */
    public void checkBookIsPromotion(){
        // The reply lands in CheckBookIsPromtionHandler, which sets downButtonState.
        RequestHttpClient.getInstance().checkBookIsPromotion(new CheckBookIsPromtionHandler(this), userId, bookId);
    }

    public void checkIsReward(boolean isShowLoading) {
    	// With a loading dialog, the reply also opens a screen or shows a toast; without one, it
    	// only sets isReward.
    	if (isShowLoading) {
            CommonUtil.getInstance().showLoadingDialog("正在加载", this, null, false);
    	}
        RequestHttpClient.getInstance().checkBookIsReward(new CheckBookIsRewardHandler(this, isShowLoading), userId, bookId);
    }

	/**
	 * 统计书架Log记录
     */
    public void sendRecordBookShelfLog(){
        // Sends nothing without a network connection; the reply is ignored.
        if(!CommonUtil.getInstance().isConnectingToInternet(this)){
            return;
        }
        String url = String.format(HttpRequestUrl.RECORD_BOOKSHELF_LOG, bookId, Constant.CC_BOOK_SHELF, StorageUtils.getUserLoginInfo(this, "user_id"), CommonUtil.getCverInfo(this), CommonUtil.getMetaValue(this, "KONGAD_APPKEY"));
        GsonRequest<BookchargeInfo> request = new GsonRequest<BookchargeInfo>(CommonUtil.signUrl(url), BookchargeInfo.class, null, new com.android.volley.Response.Listener<BookchargeInfo>() {
            @Override
            public void onResponse(BookchargeInfo response) {
                //请求成功

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //请求失败
            }
        });
        executeRequest(request);
    }
    /**
     * Share callbacks only post a code to shareHandler, which does the UI work.
     */
    @Override
    public void onCancel(Platform arg0, int arg1) {
    	shareHandler.sendEmptyMessage(2);
    }
    @Override
    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
    	shareHandler.sendEmptyMessage(1);
    }
    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2) {
    	shareHandler.sendEmptyMessage(3);
    }
    public void showShareLoading() {
        CommonUtil.getInstance().showLoadingDialog("正在分享...", this, null, false);
    }
    public void dismissShareLoading() {
        CommonUtil.getInstance().dismissLoadingDialog();
    }

  /**
	 * 展示任意章节购买弹窗
	 */
	private void showAnyChapOrderPopWindow(){
		// Built once. The buy button reads the chapter count from its own tag, which updataDialog
		// sets only for a quote that matches the input and clearDialogData resets to "", so a
		// stale or empty count cannot be bought.
		if(popWindow == null){

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View popView = inflater.inflate(R.layout.dialog_order_any_chap, null);

			tvFirstTitle = (TextView) popView.findViewById(R.id.tvFirstTitle);
			tvSecTitle = (TextView) popView.findViewById(R.id.tvSecTitle);
			tvWordNumber = (TextView) popView.findViewById(R.id.tvWordNumber);
			tvPrice = (TextView) popView.findViewById(R.id.tvPrice);
			tvDiscountPrice = (TextView) popView.findViewById(R.id.tvDiscountPrice);
			etChapCount = (EditText) popView.findViewById(R.id.etChapCount);
			tvDiscount = (TextView) popView.findViewById(R.id.tvDiscount);
			tvAccountBalance = (TextView) popView.findViewById(R.id.tvAccountBalance);
			btnAnyBuy = (TextView) popView.findViewById(R.id.btnBuy);
			ivClose = (ImageButton) popView.findViewById(R.id.ivClose);
			llSec = (LinearLayout) popView.findViewById(R.id.llSec);
			//关闭
			ivClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					isPopWindowShow = false;
					popWindow.dismiss();
				}
			});
			//输入框监听

			etChapCount.addTextChangedListener(chapCountTextWatcher);
			//购买事件
			btnAnyBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Object tag = arg0.getTag();//拿到章节数
					try {
						if (tag != null) {
							String chapCount = (String) arg0.getTag();
							if (!TextUtils.isEmpty(chapCount)) {
								orderBuy(false,chapCount);
							} else {
								//提示输入有效章节数
								ToastUtil.getInstance().makeToast("请输入有效数字");
							}
						}
					}catch (Exception e){

					}
				}
			});

			popWindow = new PopupWindow(popView,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);

		}
		popWindow.setOutsideTouchable(false);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Shown at the bottom of rlRoot, with the keyboard resizing it, and flagged open so the
		// key handling closes it first.
		popWindow.showAtLocation(rlRoot, Gravity.BOTTOM, 0, 0);
		popWindow.setFocusable(true);
		clearDialogData();
		isPopWindowShow = true;
	}

	/**
	 * 清空弹窗信息
	 */
	private void clearDialogData() {
		// Clears every field and the buy tag, so no earlier quote can be bought.
		llSec.setVisibility(View.GONE);//控制显示
		tvFirstTitle.setText("");//第一章
		tvWordNumber.setText("");//字数：
		tvPrice.setText("");//价格
		tvDiscountPrice.setText("");//金额总计
		tvDiscount.setText("");//折扣
		tvDiscount.setVisibility(View.GONE);
		etChapCount.setText("");//章节数输入
		tvAccountBalance.setText("");//余额
		btnAnyBuy.setTag("");
	}

	/**
	 * Fills the any-count popup from a quote, but only when chapIndex equals the number in the
	 * input box; a reply to an older count is dropped. The second title shows when more than one
	 * chapter is quoted and that title is not empty.
	 */
	public void updataDialog(BookchargeInfoNew bookchargeInfoV2,int chapIndex){
		String text = etChapCount.getText().toString().trim();
		int index=0;
		try {
			index = Integer.parseInt(text);
		}catch (Exception e){
		}

		if(chapIndex==index) {
			if(chapIndex==1 || bookchargeInfoV2.getOrderInfo().getChapterTitle().size()==1||TextUtils.isEmpty((CharSequence) bookchargeInfoV2.getOrderInfo().getChapterTitle().get(1))) {
				llSec.setVisibility(View.GONE);
				tvFirstTitle.setText((CharSequence) bookchargeInfoV2.getOrderInfo().getChapterTitle().get(0));
			}else {
				llSec.setVisibility(View.VISIBLE);
				tvFirstTitle.setText((CharSequence) bookchargeInfoV2.getOrderInfo().getChapterTitle().get(0));
				tvSecTitle.setText((CharSequence) bookchargeInfoV2.getOrderInfo().getChapterTitle().get(1));
			}
				tvWordNumber.setText(bookchargeInfoV2.getOrderInfo().getWordNumber() + " 字");
			// A discount shows when discount info is present, is not "100折" and actually changes
			// the price: a price of 30 with a discount price of 24 strikes through "30" and shows
			// "24".
			if(!TextUtils.isEmpty(bookchargeInfoV2.getOrderInfo().getDiscountInfo())&&!"100折".equals(bookchargeInfoV2.getOrderInfo().getDiscountInfo())&&bookchargeInfoV2.getOrderInfo().getPrice()!=bookchargeInfoV2.getOrderInfo().getDiscountPrice()) {
				tvPrice.getPaint().setAntiAlias(true);
				tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				tvPrice.setText(bookchargeInfoV2.getOrderInfo().getPrice()+" 书豆");
				tvDiscountPrice.setVisibility(View.VISIBLE);
				tvDiscount.setVisibility(View.VISIBLE);
				tvDiscountPrice.setText(bookchargeInfoV2.getOrderInfo().getDiscountPrice()+" 书豆");
				tvDiscount.setText(bookchargeInfoV2.getOrderInfo().getDiscountInfo()+"折");
			}else{
				tvPrice.getPaint().setAntiAlias(true);
				tvPrice.getPaint().setFlags(0);
				tvPrice.setText(bookchargeInfoV2.getOrderInfo().getPrice()+" 书豆");
				tvDiscountPrice.setVisibility(View.GONE);
				tvDiscount.setVisibility(View.GONE);
			}

			tvAccountBalance.setText(bookchargeInfoV2.getOrderInfo().getAccountBalance()+" 书豆");
			// The tag carries the count to the buy button.
			btnAnyBuy.setTag(chapIndex + "");
		}
	}


	@Override
	public void getAutoCurBitmap() {

	}

	/**
	 * Called by the auto-read surface for the next page. It updates the chapter flags, lets
	 * onAnimationEnd fetch a missing chapter, asks getNextBitmap for the next page (keeping the
	 * chapter when a cover shows) and hands the page to the surface. A null page means the end of
	 * the book or a missing chapter, and auto-read is left on the UI thread.
	 */
	@Override
	public void getAutoNextBitmap() {
		android.util.Log.e(TAG, "getAutoNextBitmap");
		cpuChapterFirstOrLast(); // 计算章节
		onAnimationEnd(pageTurnModel);
		boolean isShowCover = false;
		if (pageTurnModel==1){
			isShowCover = mySwithcFrame.getViewGroup().isShowCover;
		}else if (pageTurnModel==2){
			isShowCover = mySwithcFrame.getSimpleViewGroup().isShowCover;
		}else if (pageTurnModel==4){
			isShowCover = mySwithcFrame.getNothingViewGroup().isShowCover;
		}
		Bitmap bitmp = getNextBitmap(isShowCover);
		if (autoTurnPageSurfaceView!=null){
			if (bitmp!=null) {
				autoTurnPageSurfaceView.setNextView(bitmp);
				autoTurnPageSurfaceView.startAutoTurnPage();
			} else {
				// 自动滚屏到下一页时，如果是最后一章最后一页，自动退出自动滚屏
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						exitAutoRead();
					}
				});
			}
		}
	}

	@Override
	public void showAutoTurnPageView() {

	}

	@Override
	public void showAutoTurnPageDialog() {
		// Opens the auto-turn popup with the current speed unless it is already showing.
		if (!ReadPopWindowAutoTurnPage.getInstance().getCurPop().isShowing()) {
			ReadPopWindowAutoTurnPage.getInstance().getpop(rlRoot,autoTurnPageSpeed);
		}
	}


	/**
	 * Writes a bitmap as PNG. An existing file is deleted first and the output stream creates it
	 * again. PNG is lossless, so the quality value of 90 has no effect.
	 */
	public void saveBitmap(Bitmap bm,File f) {
		android.util.Log.e(TAG, "保存图片");
		File vFile = f;
		if (vFile.exists()) {
			vFile.delete();
		}else{
			try {
				vFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		try {
			FileOutputStream out = new FileOutputStream(vFile);
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			android.util.Log.i(TAG, "已经保存");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Promotion check reply. Data "true" makes the book UNENABLE and refreshes the menu popup.
	 * Otherwise the state becomes ENABLE only if it was UNKNOWN, so an isYdBook book stays
	 * UNENABLE.
	 */
	class CheckBookIsPromtionHandler extends CommonResponseHandler {

		public CheckBookIsPromtionHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			CommonUtil.getInstance().dismissLoadingDialog();
			LogUtil.e("reader", "checkBookIsPromotion---content:" + content);
			BaseType baseType = null;
			try {
				Gson gson = new Gson();
				baseType = gson.fromJson(content, BaseType.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (baseType != null && "true".equals(baseType.data)) {
				downButtonState = DownButtonState.UNENABLE;
				boolean hidedownCurChapter = false;
				// Bookmarks are offered only when no cover shows and the chapter exists.
				if (mySwithcFrame == null || !mySwithcFrame.isBookCover())
					hidedownCurChapter = checkChapterExits(readerRecord.getChapterIndex());
				ReadPopWindowNew.getInstance().changeViewContent(false, isNigthMode,
						hidedownCurChapter, !readerRecord.isLocal(),isReward,false);
			} else {
				if (downButtonState == DownButtonState.UNKNOWN)
					downButtonState = DownButtonState.ENABLE;
			}
			super.onSuccess(content);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			CommonUtil.getInstance().dismissLoadingDialog();
			super.onFailure(error, content);
		}

	}

	/**
	 * Reward check reply: sets isReward to 1 or 2 and updates the menu. When the check was started
	 * with a loading dialog, true opens the book info page and false shows a toast.
	 */
	class CheckBookIsRewardHandler extends CommonResponseHandler {
		boolean isShowLoading;
		public CheckBookIsRewardHandler(Context context,boolean isShowLoading) {
			super(context);
			this.isShowLoading =isShowLoading;
		}

		@Override
		public void onSuccess(String content) {
			CommonUtil.getInstance().dismissLoadingDialog();
			LogUtil.e("reader", "checkBookIsPromotion---content:" + content);
			BaseType baseType = null;
			try {
				Gson gson = new Gson();
				baseType = gson.fromJson(content, BaseType.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (baseType != null && "true".equals(baseType.data)) {
				isReward =1;
				ReadPopWindowNew.getInstance().updateContentView(isReward);
				if (isShowLoading) {
					Intent intent = new Intent(TurnPageActivity.this,
							BookInfoActivity.class);
					intent.putExtra("bookId", readerRecord.getBookId());
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right1, R.anim.slide_out_left1);
				}
			} else {
				if (isShowLoading) {
					Toast.makeText(application, "该书暂不能进行打赏", Toast.LENGTH_SHORT)
							.show();
				}
				isReward = 2;
				ReadPopWindowNew.getInstance().updateContentView(isReward);
			}
			super.onSuccess(content);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			CommonUtil.getInstance().dismissLoadingDialog();
			super.onFailure(error, content);
		}
	}


	/**
	 * Handles the update check started in bookDownloadChapter. Message 0 brings a downloaded zip,
	 * which is unpacked into the book's online folder and deleted before the download page opens;
	 * 1 asks for the chapter list; 2 means no update and opens the download page.
	 */
	class HandlerUpdateChapter extends Handler {

		private BookUpdateReader mBookUpdateReader;

		public HandlerUpdateChapter(BookUpdateReader bookUpdateReader) {
			mBookUpdateReader = bookUpdateReader;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				CommonUtil.getInstance().dismissLoadingDialog();
				String zipFileName = (String) msg.obj;
				// 下载完成后解压到在线书目录，再删除压缩包
				try {
					// An unzip failure is only printed; the zip is still deleted.
					CompressUtil.upzipFile(zipFileName, StorageUtils.ONLINE_FILE_ROOT + mBookUpdateReader.getBookId());
				} catch (IOException e) {
					e.printStackTrace();
				}
				StorageUtils.delete(new File(zipFileName));
				( mBookUpdateReader).updateOnlineBookShelfItems();
				mBookDownLoadRead.toDownloadPage();
				break;
			case 1:
				((BookUpdateReader) mBookUpdateReader)
						.actionDownLoadChapter();
				break;
			case 2:
				CommonUtil.getInstance().dismissLoadingDialog();
				mBookDownLoadRead.toDownloadPage();
				break;
			}
		}
	}
}
