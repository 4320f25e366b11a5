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

/**
 * The activity is itself the callback target for clicks, the switch frame, both seek-bar popups,
 * WeChat events, share results, the order dialog and the auto-turn surface view. Any component
 * that keeps this reference keeps the whole activity alive.
 */
public class TurnPageActivity extends BaseReadActivity implements
		View.OnClickListener, MySwitchFrame.SwitchFrameListener, ReadPopWindowJump.JumpSeekBarListener,
		ReadPopWindowFontAndBg.FontSeekBarListener, IWXAPIEventHandler, PlatformActionListener,
		ReadPageMultipleOrderDialog.OrderButtonClickListener,AutoTurnPageSurfaceViewListener {

	private int whichSize;
	private int bg;
	private int defaultSize;
	private int defaultLight;
	private boolean defaultIsSysbrightNess;
	private int defaultHorL;
	private int defaultBg;
	private int defaultPageTurnModel;
	private boolean defaultNightMode;
	private int defaultScreenOffType;
	private boolean defaultAudioKeyEnable;
	private boolean defaultTouchPageDown;
	private String defaultFontTypeId;

	private String userId;
	private String userKey;
	private boolean isNigthMode;
	private boolean audioKeyEnable;
	private int userScreenOffTimeOut;
	private int screenOffType;
	private int brightNess;
	private boolean touchPageDown;
	private boolean isSysbrightNess;


	private ReadSetting readSetting;
	/**
	 * This field is public and mutable, so other classes can replace or change the record this
	 * activity reads from.
	 */
	public ReaderRecord readerRecord;

	private boolean isLocalBook;

	BaseCm mBaseCm;

	private String fontTypeId;

	private int pageTurnModel;



	private IWXAPI api;
	Tencent mTencent;
	Dialog share2WeichatDialog;
	IUiListener iuiListener;

	private String weiChatAppID;
	private String qqAppID;

	private String loaclFilePath;

	public String[] fontArr;

	private Canvas mNextPageCanvas;
	private Canvas mCurPageCanvas;
	private Bitmap mNextPageBitmap;
	private Bitmap mCurPageBitmap;

	public boolean isChapterFirstPage;

	public boolean isChapterLastPage;

	private Dialog rechargeDialog;
	private BookCollectRead mBookCollectRead;

	/**
	 * These final fields have no initializer here, so every constructor must assign each of them
	 * exactly once, or the class will not compile.
	 */
	final int TOAST_TIME;
	final int FIRST_DOWN_COUNT;
	final int GET_YD_CHAPTER_LIST;
	final int DOWN_YD_CHAPTER_OVER;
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
	DaoColumn readRecordDaoColumn;

	Dialog alertDialog;

	String bookchargeUrl;
	BookchargeInfo mBookchargeInfo;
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
	String payBook;

	int FreeDownCount;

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
	boolean isFirstDown;
	ProgressBar pbDialogDown;
	TextView tvDialogDownInfo;
	PopupWindow popWindow;


	String isAutoBuy;

	List<LabelColumnData.Book> recommondBookList;
	List<BookDir> catalogueList;

	DownButtonState downButtonState;


	ViewSwitcher loadSwitcher;
	ViewSwitcher viewSwitcher;

	boolean isYdBook;


	AutoTurnPageSurfaceView autoTurnPageSurfaceView;
	int autoTurnPageSpeed;

	private ImageButton ivClose;

	ReadPageMultipleOrderDialog readPageMultipleOrderDialog;
	public Dialog orderInfoDialog;


	boolean isPopWindowShow;


	MySwitchFrame mySwithcFrame;


	boolean isUserAutoLight;
	int userLight;

	RelativeLayout rlRecommondTitle;

	int chapterCount;

	boolean isAutoBuyNextChapter;


	private BookDownLoadRead mBookDownLoadRead;
	String src;


	int branchDown;
	private String bookId;

	RelativeLayout rlRoot;

	private int horl;

	Handler shareHandler;


	private BookPageFactory mPagefactory;

	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;


	/**
	 * This bitmap is static, so it is created once when the class loads and is shared by every
	 * instance of the activity. At 1x1 in RGB_565 it holds a single pixel of 2 bytes and has no
	 * alpha channel.
	 */
	private static Bitmap mFreeBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);

	Handler anyChapHandler;

	/**
	 * h and w are static, so a new instance of the activity starts with whatever values the
	 * previous instance left behind. Code that reads them before setting them gets those old
	 * values, or 0 if they were never set.
	 */
	static int h;
	static int w;

	int topBarHeight;

	TextWatcher chapCountTextWatcher;

	String downloadfee;

	List<BookDir> data;

	int isReward;
	boolean isTimeline;


	boolean autoRead;

	int slop;

	String TAG;
	SharedPreferences readerSharedPreferences;
	boolean isShowGuid;
	/**
	 * This is a boxed Boolean, so it can be null. Using it directly in a condition or assigning it
	 * to a boolean unboxes it and throws a NullPointerException while it is still null.
	 */
	Boolean isLogin;
	String phonenumber;

	int lastChapter;
	int lastChapterProgress;

	Handler ydHandler;
	Handler handler;
	private BroadcastReceiver downReceiver;
	
	/**
	 * This handler is public, so code outside the activity can post to it while the activity is
	 * running.
	 */
	public Handler hHandler;
}
