/*
 * Shows a book's detail page and drives reading, shelving, downloading, buying, commenting and
 * rewarding for one book whose id arrives in the launching intent. Data flows from
 * getBookInfoHome, which first renders a cached BookInfoHomeResp stored under an MD5 key and then
 * fetches a fresh copy on a background thread. BookInfoHomeResponseHandler posts 0 or 1 to
 * mLoadingDialogHandler, and case 1 calls setBookInfo to rebuild the page from typed modules.
 * Button handlers share fields such as isDataGot, isYdBook, bookFreeStatus and maxChapterIndex,
 * which are filled while the page is rendered. Downloads run through DownService, and downReceiver
 * finishes the read or collect action that buttonType records while a chapter list download is
 * pending. Both receivers are registered in onResume and unregistered in onStop.
 */
package com.renroro.app.reader.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.obletec.sdk.model.ContentInfo;
import com.google.gson.Gson;
import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookchargeInfo;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.down.service.DownService;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.model.BookCollectRead;
import com.renroro.app.reader.model.BookDownLoadRead;
import com.renroro.app.reader.model.BookUpdateReader;
import com.renroro.app.reader.model.bean.BaseType;
import com.renroro.app.reader.model.bean.RewardsChildListRes;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.BookCataLogInfo;
import com.renroro.app.reader.response.beans.BookCommentInfo;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.response.beans.BookInfoHomeItemResp;
import com.renroro.app.reader.response.beans.BookInfoHomeResp;
import com.renroro.app.reader.response.beans.BookLabelInfo;
import com.renroro.app.reader.response.beans.BookRewardsBeanResp;
import com.renroro.app.reader.response.beans.BoutiqueDataInfoResp;
import com.renroro.app.reader.response.beans.SpecialDataInfoResp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.CompressUtil;
import com.renroro.app.reader.utils.ImageLoaderLocal;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.StringUtils;
import com.renroro.app.reader.utils.Toaster;
import com.renroro.app.reader.utils.ViewTools;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 书籍详情首页
 * 
 */
public class BookInfoActivity extends SwipeBackActivity {
	/**
	 * Application instance whose getNetworkType() gates the reward requests; a value of 0 is
	 * treated as no network in loadNum, commitNum and loadData.
	 */
	public PocketreadingApplication application;

	/**
	 * Views of the download alert dialog. They are assigned only in showDialog, so they stay null
	 * until that dialog is first built; downReceiver checks pbDialogDown for null before updating
	 * progress.
	 */
	LinearLayout llStartDown, llCancleDown, llButton;// 开始和取消下载布局，按钮布局
	ProgressBar pbDialogDown;// 下载进度条
	TextView tvDialogInfo, tvCancleDown, tvStartDown, tvDialogDownInfo;// 正文，取消下载和开始下载按钮，下载显示正文
	/**
	 * Built lazily by showDialog and reused through updateDialog while it is still showing, so one
	 * instance carries both the confirm state and the progress state.
	 */
	Dialog alertDialog;// 提示框

	/**
	 * Bottom bar, auto-buy row, confirm buttons and auto-buy box of the order dialog, looked up in
	 * initOrderInfoDialog and toggled per order by updateOrderInfo.
	 */
	LinearLayout bottom_l, auto_buy_l;
	Button confim, confimBranch;
	CheckBox auto_buy_tv;
	public Dialog orderInfoDialog;// 订阅详情框
	/**
	 * Format template for the whole-book chapter download URL, filled with nine arguments when
	 * tvStartDown is clicked.
	 */
	String downloadfee = HttpRequestUrl.BOOK_DOWNLOADFRREE_URL_PARAMS;
	/**
	 * Order info kept when the price query answers isNeedBuy "3"; once it is set,
	 * bookDownloadTotalChapter reopens the order dialog with it instead of querying again.
	 */
	BookchargeInfo mBookchargeInfo;

	public Dialog loginDialog;
	/**
	 * Display time passed to Toaster.showToast for the purchase and reward toasts.
	 */
	final int TOAST_TIME = 1000;

	/**
	 * Format template for the pay request that payChapters fills with the user key, user id, book
	 * id and the auto-buy flag.
	 */
	String payBook = HttpRequestUrl.BOOK_VIPPAY_URL_PARAMS;
	/**
	 * Auto-buy flag sent with the pay request: "1" while auto_buy_tv is checked and "0" otherwise.
	 * It starts as "1" before the box has ever changed.
	 */
	String isAutoBuy = "1";

	/**
	 * Chapter-count choices in the order dialog; initOrderInfoDialog gives each one an empty click
	 * handler.
	 */
	TextView tvChapterCount0, tvChapterCount1, tvChapterCount2, tvChapterCount3;

	LinearLayout llAllChapter;

	private Dialog rechargeDialog;

	/**
	 * True only after a cached or fresh response has been rendered by handler case 1, and reset to
	 * false on failure. The read, collect and download buttons and the cover touch all do nothing
	 * while it is false.
	 */
	private boolean isDataGot;

	/**
	 * Set to true by setBookInfo when the response carries a non-empty ydBookId, and never set
	 * back to false inside this class, so it stays true for the life of the activity.
	 */
	private boolean isYdBook;// 是否单本订阅书

	/** 书籍信息 */
	private BookInfo mBookInfo;
	/**
	 * Id used for single-subscription books, copied from the response's ydBookId and passed on to
	 * the reader and the catalog screen.
	 */
	String bookYiDongId;// 移动订阅书籍编号

	/**
	 * DAO for reading records. getReaderRecord closes it after every query and reopens it when it
	 * finds it closed.
	 */
	private DaoColumn readRecordDaoColumn;

	/**
	 * Content info delivered in a message with what 76; getContentInfoHandler builds the info and
	 * catalog modules from it instead of from the server's book item.
	 */
	private ContentInfo contentInfo;
	Bundle extras;

	/**
	 * Module list of the last rendered response. The read button, the catalog click and
	 * downReceiver scan it for the type 1 item that holds the book's data.
	 */
	List<BookInfoHomeItemResp> mbookInfoList;

	/**
	 * Holds either the object read from the cache or the latest response that parsed with info
	 * code "0000".
	 */
	private BookInfoHomeResp mBookInfoHomeResp;

	private Context mContext;

	private TextView title_edit;

	LinearLayout mLinearLayout;

	private ScrollView bookinfo_scroll;

	private SwipeBackLayout mSwipeBackLayout;

	/** 阅读按钮 */
	Button read_btn;

	/** 收藏按钮 */
	private Button collect_btn;

	/** 下载按钮 */
	FrameLayout download_id;
	Button download_btn;

	private BookCollectRead mBookCollectRead;
	private BookDownLoadRead mBookDownLoadRead;

	LinearLayout read_lil, comment_lil;
	private ImageView bookinfo_iv;

	boolean fromSplash;

	/**
	 * Chapter map delivered to getChapterListHandler.
	 */
	HashMap<String, String> lists;

	/**
	 * Reward amount chosen in commitNum. reflushDashang adds it to rewardsTotalNum after a
	 * successful reward.
	 */
	String num;
	/**
	 * Grid of reward amounts inside rewardsDialog. It is a field, separate from the local grid
	 * that addBookInfoLabelListView creates for labels.
	 */
	GridView gridview;

	Dialog rewardsDialog;
	NumAdapter numAdapter;

	/**
	 * Format template for the reward list request in loadData, used to refresh the rewards module
	 * after a reward succeeds.
	 */
	public final String url = HttpRequestUrl.FLLOWERS_COLUM_CHILD_LIST;
	/**
	 * Running reward total shown in tvnum. It is parsed from the response and grows by each
	 * successful reward amount.
	 */
	int rewardsTotalNum;
	TextView tvnum;
	/**
	 * Views of the rewards module, reassigned every time addBookInfoRewardsView runs so that
	 * reflushDashang updates the module that is currently displayed.
	 */
	LinearLayout bookinfo_rewards_id;
	TextView bookinfo_no_comment;
	LinearLayout more_comment2;
	LinearLayout more_comment;
	RelativeLayout rlLoading;
	RelativeLayout content_l;

	TextView bookname_tv, booktype_tv, booknumber_tv, bookprice_tv;

	/**
	 * URL templates for loading the reward amounts and for submitting a reward.
	 */
	final String followersNumList = HttpRequestUrl.FLLOWERS_NUM_LIST;
	final String commitUrl = HttpRequestUrl.REWARD_COMMIT;
	LinearLayout mBookInfoCommentModule;
	/**
	 * Reward amounts split from the server reply. An empty list means they have not been loaded
	 * yet, so reward clicks call loadNum before the dialog can be shown.
	 */
	List<String> data = new ArrayList<String>();
	/**
	 * Index into data of the highlighted reward amount. It starts at 0, so commitNum sends the
	 * first amount when the user picks none.
	 */
	int choosePosition;
	/**
	 * Chapter count parsed from the catalog module. It stays 0 when the catalog is absent or not
	 * numeric, and it bounds the scan in getUnDownChapters.
	 */
	private int maxChapterIndex = 0;
	ImageView youhui_id;
	TextView tvDes, tvDesicon;
	/**
	 * Index into TextBgColor, advanced by getTextBgColor and wrapped back to 0 when it passes the
	 * last entry.
	 */
	int flag;
	static String[] TextBgColor = { "#7cbf96", "#fbad4b", "#f6a592" };

	LinearLayout boutique_content;
	List<BoutiqueDataInfoResp> boutiqueDataList;
	/**
	 * Login state derived from a non-empty stored user id, recomputed by isLogin().
	 */
	Boolean isLogin;

	/**
	 * Main-thread handler; the download button posts its work through it.
	 */
	public Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Id of the comment being answered, or "" for a new top-level comment. toComment sets it and
	 * publishComment sends it.
	 */
	String commentId = "";

	/**
	 * Cache key for the detail response: MD5 of this URL followed by the book id, computed in
	 * onCreate once bookId is known.
	 */
	private String key_url = HttpRequestUrl.BOOKINFOHOME_URL;
	private String key = "";

	/**
	 * The cache key is computed only after bookId is read, and every view lookup follows
	 * setContentView. The dialogs are built at the end so that later callbacks such as loadNum can
	 * fill and show them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (PocketreadingApplication) getApplication();
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		bookId = getIntent().getStringExtra("bookId");
		fromSplash = getIntent().getBooleanExtra("fromSplash", false);
		key = Md5Util.getMD5Str(key_url + bookId);
		userID = StorageUtils.getUserLoginInfo(this, "user_id");
		setContentView(R.layout.bookinfo_layout);
		youhui_id = (ImageView) findViewById(R.id.youhui_id);
		mLinearLayout = (LinearLayout) findViewById(R.id.bookstore_main_id);
		bookinfo_scroll = (ScrollView) findViewById(R.id.bookinfo_scroll);
		read_lil = (LinearLayout) findViewById(R.id.read_lil);
		// The read bar stays hidden until setBookInfo or the content-info path renders the page.
		read_lil.setVisibility(View.GONE);
		comment_lil = (LinearLayout) findViewById(R.id.comment_lil);
		bookinfo_iv = (ImageView) findViewById(R.id.bookinfo_iv);
		// Touching the cover swaps the comment input bar back for the read bar, but only after
		// data has loaded. Returning false lets the touch continue to the view's other handlers.
		bookinfo_iv.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (read_lil.getVisibility() == View.GONE&& isDataGot) {
					read_lil.setVisibility(View.VISIBLE);
					comment_lil.setVisibility(View.GONE);
				}
				return false;
			}
		});
		((View) findViewById(R.id.menu_left)).setBackgroundResource(R.drawable.left_back);
		findViewById(R.id.title_left).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the screen was opened from the splash, the home activity is started before
				// this one finishes, so the user does not leave the app with no screen behind.
				if (fromSplash) {
					Intent intent = new Intent(BookInfoActivity.this,
							HomeFramentActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
		((TextView) findViewById(R.id.title_edit)).setText("书籍详情");
		ImageView more_btn = (ImageView) findViewById(R.id.more_btn);
		more_btn.setImageResource(R.drawable.icon_search);
		more_btn.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		// The search icon is set up but kept invisible, still taking up its space in the title
		// bar.
		more_btn.setVisibility(View.INVISIBLE);
		isLogin();
		read_btn = (Button) findViewById(R.id.read_btn);
		readRecordDaoColumn = new DaoColumn(this, ReaderRecord.class);

		read_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A single-subscription book with no local chapter list downloads the list first.
				// buttonType 1 tells downReceiver to open the reader when that download completes.
				if (isYdBook&&!checkChapterListExit()) {// 是移动订阅书
					CommonUtil.getInstance().showLoadingDialog("加载中", BookInfoActivity.this, null);
					buttonType = 1;
					downChapterFile();
				} else if (isDataGot) {
					BookInfo bookInfo = null;
					// The list is scanned for the type 1 item; if several type 1 items exist, the
					// last one wins. A type that is not numeric makes Integer.valueOf throw
					// NumberFormatException.
					if (mbookInfoList == null||mbookInfoList.size()==0) {
						return;
					}
					for (int i = 0; i < mbookInfoList.size(); i++) {
						BookInfoHomeItemResp mBookInfoHomeItemResp = mbookInfoList.get(i);
						switch (Integer.valueOf(mBookInfoHomeItemResp.type)) {
						case 1:
							bookInfo = mBookInfoHomeItemResp.bookInfoData;
							break;
						case 2:
							BookCataLogInfo mBookCataLogInfo = mBookInfoHomeItemResp.mBookCataLogInfo;
							break;
						default:
							break;
						}
					}
					if (bookInfo != null) {
						toBookReadPage(bookInfo);
					}
				}
			}
		});

		collect_btn = (Button) findViewById(R.id.collect_btn);
		collect_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isDataGot) {
					// Same deferral as reading: without a chapter list the list is downloaded
					// first, and buttonType 2 makes downReceiver collect the book when it
					// finishes.
					if (isYdBook&&!checkChapterListExit()) {
						CommonUtil.getInstance().showLoadingDialog(
								"收藏中...", BookInfoActivity.this, null);
						buttonType = 2;
						downChapterFile();
					} else {
						bookCollectRead();
					}
				}
			}
		});

		download_id = (FrameLayout) findViewById(R.id.download_id);
		download_btn = (Button) findViewById(R.id.download_btn);
		download_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isDataGot) {
					// The work runs on the main looper. bookFreeStatus "3" downloads chapter by
					// chapter, "2" buys and downloads the whole book, and any other value,
					// including the initial "0", does nothing.
					h.post(new Runnable() {

						@Override
						public void run() {
							if ("3".equalsIgnoreCase(bookFreeStatus)) {
								bookDownloadChapter();
							} else if ("2"
									.equalsIgnoreCase(bookFreeStatus)) {
								bookDownloadTotalChapter();
							}
						}
					});
				}
			}
		});

		// 显示数据加载中
		showLoading();

		// 加载数据
		initDateActivity();

		// The retry button is wired and the bookshelf button hidden before any request result can
		// reveal the error panel.
		setOnRetry();
		setOnGoBookShelf();
		// The three dialogs are built once here and only shown or hidden afterwards.
		initRechargeDialog();
		initOrderInfoDialog();
		initRewardDialog();
		// Checks whether the book is on promotion; when the reply's data is "true", the download
		// controls are hidden.
		checkBookIsPromotion();
	}

	/**
	 * 下载整本书章节列表文件，单本订阅书
	 * 
	 */
	private void downChapterFile() {
		// Only runs when bookinfoall.txt is missing. It makes the book folder and asks DownService
		// to fetch the chapter zip into it as "111chapter.zip".
		if (!checkChapterListExit()) {
			File file = new File(StorageUtils.ONLINE_FILE_ROOT + bookId);
			if (!file.exists()) {
				file.mkdirs();
			}
			String url = String.format(
					HttpRequestUrl.BOOK_CHAPTER_URL_PARAMS, bookId);
			startDown(url, StorageUtils.ONLINE_FILE_ROOT + bookId,
					"111chapter.zip");
		}
	}

	/**
	 * Entry point for loading the page data; retry calls getBookInfoHome directly.
	 */
	public void initDateActivity() {
		getBookInfoHome();
	}

	@Override
	protected void onResume() {
		// Refreshes login state, registers the receivers that onStop removes, and relabels the
		// read button to continue reading when a reading record exists for this book.
		super.onResume();
		isLogin();
		regitsterBroadCast();
		if (getReaderRecord()) {
			if (read_btn != null) {
				read_btn.setText("继续阅读");
			}
		} 
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes any loading dialog so it does not remain after the activity leaves the
		// foreground.
		CommonUtil.getInstance().dismissLoadingDialog();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unregisters both receivers and cancels the Volley requests tagged with this activity.
		// Android throws IllegalArgumentException for a receiver that is not registered, and the
		// empty catch swallows it.
		try {
			this.unregisterReceiver(bookcollectedBroadcast);
			this.unregisterReceiver(downReceiver);
			RequestManager.cancelAll(this);
		} catch (Exception e) {

		}
	}

	/**
	 * 判断章节路径文件是否存在
	 */
	private boolean checkChapterListExit() {
		// A local chapter list exists when bookinfoall.txt is present in the book's online folder.
		return new File(getChapterAllPath()).exists();
	}

	/**
	 * 根据书籍编号获取章节路径
	 */
	private String getChapterAllPath() {
		return StorageUtils.ONLINE_FILE_ROOT + bookId + "/bookinfoall.txt";
	}

	/**
	 * Adds the book to the application's shelf, starting at chapter 1 with maxChapterIndex as the
	 * last chapter, and opens TurnPageActivity. isChapTotalBuy is true only when bookFreeStatus is
	 * "2"; any other status leaves it false. The description is passed through
	 * StringUtils.changeDes first.
	 */
	private void toBookReadPage(BookInfo bookInfo) {
		PocketreadingApplication pocketreadingApplication = (PocketreadingApplication) getApplication();
		String bookName = bookInfo.bookName;
		String author = bookInfo.bookAuthor;
		String bookCoverUrl = bookInfo.bookCoverUrl;
		String des=bookInfo.bookDescription;
		des=StringUtils.changeDes(des);
		int chapterIndex = 1;
		boolean isChapTotalBuy = false;
		if ("3".equalsIgnoreCase(bookFreeStatus)) {
			isChapTotalBuy = false;
		} else if ("2".equalsIgnoreCase(bookFreeStatus)) {
			isChapTotalBuy = true;
		}
		pocketreadingApplication.insertBook(bookId, bookName, author,
				chapterIndex, maxChapterIndex, isChapTotalBuy, bookCoverUrl,
				false,des);
		Intent intent = new Intent(getApplicationContext(),TurnPageActivity.class);
		intent.putExtra("bookId", bookId);
		intent.putExtra("bookYiDongId", bookYiDongId);
		if (isYdBook) {
			intent.putExtra("isYdBook", true);
		} else {
			intent.putExtra("isYdBook", false);
		}
		intent.putExtra("bookFreeStatus",
				bookFreeStatus);
		startActivity(intent);
	}

	/**
	 * 获取书籍数据
	 * 
	 */
	public void getBookInfoHome(){

		/**先取本地数据显示*/
		if (!TextUtils.isEmpty(key)&&PocketreadingApplication.mApp.isExistDataCache(key)) {
			Object object = PocketreadingApplication.mApp.readObject(key);
			mBookInfoHomeResp = (BookInfoHomeResp) object;
			mLoadingDialogHandler.sendEmptyMessage(1);
		}
		
		/**再显示新数据*/
		getNewData();
	}

	/**
	 * Online, the request runs on a new thread and answers through BookInfoHomeResponseHandler.
	 * Offline, the user only gets a toast when a cached page is already on screen, and otherwise
	 * sees the error panel.
	 */
	private void getNewData(){
		if (CommonUtil.isConnectingToInternet(this)) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					RequestHttpClient.getInstance().getBookInfoHome(
							new BookInfoHomeResponseHandler(mContext),
							mContext, bookId);
				}
			}).start();
		}else{
			
			if(!TextUtils.isEmpty(key)&&
					PocketreadingApplication.mApp.isExistDataCache(key)){
				Toast.makeText(this, "请检测网络", Toast.LENGTH_SHORT).show();
			}else{
				showError();
			}
		}
		
	}

	/**
	 * Parses the detail response and reports to mLoadingDialogHandler, which does the UI work on
	 * the main thread.
	 */
	class BookInfoHomeResponseHandler extends CommonResponseHandler {

		public BookInfoHomeResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			mBookInfoHomeResp = (BookInfoHomeResp) parserGson(content, BookInfoHomeResp.class);
			// Only a parsed response with info code "0000" is cached and rendered. A null parse
			// result or any other code is reported as failure with message 0.
			if(mBookInfoHomeResp!=null&&!TextUtils.isEmpty(mBookInfoHomeResp.getInfocode())
					&&"0000".equals(mBookInfoHomeResp.getInfocode())){
				PocketreadingApplication.mApp.saveObject(mBookInfoHomeResp, key);
				mLoadingDialogHandler.sendEmptyMessage(1);
			}else{
				mLoadingDialogHandler.sendEmptyMessage(0);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			mLoadingDialogHandler.sendEmptyMessage(0);
		}

	}


	/**
	 * Rebuilds the page from mBookInfoHomeResp. isYdBook is decided before any module is built
	 * because addBookInfoDataView reads it to show the subscription badges.
	 */
	private void setBookInfo() {
		mLinearLayout.removeAllViews();
		mLinearLayout.clearFocus();
		mLinearLayout.clearAnimation();
		String ydBookId = mBookInfoHomeResp.ydBookId;
		if (!TextUtils.isEmpty(ydBookId)) {
			download_id.setVisibility(View.GONE);
			isYdBook = true;
			bookYiDongId = ydBookId;
		}
		read_lil.setVisibility(View.VISIBLE);
		mbookInfoList = mBookInfoHomeResp.mbookInfoList;
		// With an empty module list the method returns before the offer badge and the collected
		// state are updated.
		if (mbookInfoList == null || mbookInfoList.size() == 0) {
			return;
		}
		if ("1".equals(mBookInfoHomeResp.isYH)) {
			youhui_id.setVisibility(View.VISIBLE);
		} else {
			youhui_id.setVisibility(View.GONE);
		}
		for (int i = 0; i < mbookInfoList.size(); i++) {
			BookInfoHomeItemResp mBookInfoHomeItemResp = mbookInfoList.get(i);
			// Modules are added in the order the server lists them. Type 2 writes into mBookInfo,
			// so it relies on a type 1 item having come earlier in the list.
			switch (Integer.valueOf(mBookInfoHomeItemResp.type)) {
			case 1:
				addBookInfoDataView(mLinearLayout,
						mBookInfoHomeItemResp.bookInfoData);
				mBookInfo = mBookInfoHomeItemResp.bookInfoData;
				break;
			case 2:
				addBookInfoCatalogView(mLinearLayout,
						mBookInfoHomeItemResp.mBookCataLogInfo);
				mBookInfo.catalogNum = mBookInfoHomeItemResp.mBookCataLogInfo.catalogNum;
				break;
			case 3:
				addBookInfoLabelListView(mLinearLayout,
						mBookInfoHomeItemResp.mLabelList);
				break;
			case 4:
				addBookInfoCommentView(mLinearLayout, mBookInfoHomeItemResp);
				break;
			case 5:
				addBookInfoRecommedView(mLinearLayout,
						mBookInfoHomeItemResp.mOtherRecommend);
				break;
			case 6:
				addBookInfoRewardsView(mLinearLayout, mBookInfoHomeItemResp);
				break;
			case 7:
				// specialDataList
				addBookSprecommendView(mLinearLayout, mBookInfoHomeItemResp);
				break;
			case 8:
				addBoutiqueView(mLinearLayout, mBookInfoHomeItemResp);
				break;
			default:
				break;
			}
		}
		// After rendering, the collect button is disabled and relabelled when the book is already
		// on the shelf.
		mBookCollectRead = new BookCollectRead();
		mBookCollectRead.init(mContext, bookId);
		if (mBookCollectRead.isBookShelfItemEx()) {
			collect_btn.setText("已收藏");
			collect_btn.setEnabled(false);
		}
	}

	/**
	 * Builds the book card and also sets bookType and bookFreeStatus, which the download, catalog
	 * and purchase logic read later.
	 */
	private void addBookInfoDataView(LinearLayout main,
			final BookInfo bookInfoData) {
		View mBookInfoDataModule = getLayoutInflater().inflate(
				R.layout.book_info_data_layout, main, false);

		ImageView mImageView = (ImageView) mBookInfoDataModule
				.findViewById(R.id.ivCover);
		LinearLayout yi_flag_id = (LinearLayout) mBookInfoDataModule.findViewById(R.id.yi_flag_id);
		TextView tvYdHint = (TextView) mBookInfoDataModule.findViewById(R.id.tvYdHint);
		if (isYdBook) {
			yi_flag_id.setVisibility(View.VISIBLE);
			tvYdHint.setVisibility(View.VISIBLE);
		} else {
			yi_flag_id.setVisibility(View.GONE);
			tvYdHint.setVisibility(View.GONE);
		}
		ImageView yd_corner = (ImageView) mBookInfoDataModule.findViewById(R.id.yd_corner);
		if (isYdBook) {
			yd_corner.setVisibility(View.VISIBLE);
		}else {
			yd_corner.setVisibility(View.INVISIBLE);
		}

		if (!TextUtils.isEmpty(bookInfoData.bookCoverUrl)) {
		new ImageLoaderLocal().loadDrawable(bookInfoData.bookCoverUrl,
		mImageView);
		 }

		((TextView) mBookInfoDataModule.findViewById(R.id.tvName))
				.setText(bookInfoData.bookName);
		((TextView) mBookInfoDataModule.findViewById(R.id.tvAuthor))
				.setText("作者 : " + bookInfoData.bookAuthor);
		((TextView) mBookInfoDataModule.findViewById(R.id.tvclicknum))
				.setText("点击 : " + bookInfoData.bookClickNum + " 次");
		((TextView) mBookInfoDataModule.findViewById(R.id.tvPrice))
				.setText("价格 : " + bookInfoData.bookPrice);
		((TextView) mBookInfoDataModule.findViewById(R.id.tvnum))
				.setText("字数 : " + bookInfoData.bookWordNum);

		// For a monthly-plan book, the plan button dispatches on typeBY 1 to 8 to BusinessUtil.
		// Cases 1, 2, 3 and 5 also need a non-empty paramBY, and a typeBY outside 1 to 8 does
		// nothing.
		if (!TextUtils.isEmpty(bookInfoData.isBY)&&"1".equals(bookInfoData.isBY)) {
			mBookInfoDataModule.findViewById(R.id.baoyue_id).setVisibility(View.VISIBLE);
			mBookInfoDataModule.findViewById(R.id.baoyue_btn).setVisibility(View.VISIBLE);
			((Button) mBookInfoDataModule.findViewById(R.id.baoyue_btn)).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(bookInfoData.typeBY)) {
						BusinessUtil mBusinessUtil=new BusinessUtil(mContext);
						switch (Integer.valueOf(bookInfoData.typeBY)) {
						case 1:
							if (!TextUtils.isEmpty(bookInfoData.paramBY)) {
								mBusinessUtil.on_bookinfo(bookInfoData.paramBY);
							}
							break;
						case 2:
							if (!TextUtils.isEmpty(bookInfoData.paramBY)) {
								mBusinessUtil.on_bookchannel(bookInfoData.paramBY);
							}
							break;
						case 3:
							if (!TextUtils.isEmpty(bookInfoData.paramBY)) {
								mBusinessUtil.on_bookspecialinfo(bookInfoData.paramBY);
							}
							break;
						case 4:
							mBusinessUtil.on_bookspecialprice();
							break;
						case 5:
							if (!TextUtils.isEmpty(bookInfoData.paramBY)) {
								mBusinessUtil.on_booklabel(bookInfoData.paramBY);
							}
							break;
						case 6:
							mBusinessUtil.on_bookrank();
							break;
						case 7:
							mBusinessUtil.on_bookmsg();
							break;
						case 8:
							mBusinessUtil.on_bookfeedback();
							break;
						default:
							break;
						}
					}
				}
			});
			mBookInfoDataModule.findViewById(R.id.baoyue_line_id).setVisibility(View.GONE);
		}
		
		bookType = bookInfoData.bookType;
		bookFreeStatus = bookInfoData.bookFreeStatus;

		// bookType "1" shows as finished in red and "2" as serializing in green; any other value
		// leaves the layout's default text.
		if ("1".equals(bookInfoData.bookType)) {
			((TextView) mBookInfoDataModule.findViewById(R.id.tvbooktype))
					.setText("完本");
			((TextView) mBookInfoDataModule.findViewById(R.id.tvbooktype))
					.setTextColor(Color.parseColor("#ff6666"));
		} else if ("2".equals(bookInfoData.bookType)) {
			((TextView) mBookInfoDataModule.findViewById(R.id.tvbooktype))
					.setText("连载中");
			((TextView) mBookInfoDataModule.findViewById(R.id.tvbooktype))
					.setTextColor(Color.parseColor("#46b455"));
		}

		tvDes = ((TextView) mBookInfoDataModule.findViewById(R.id.tvDes));
		tvDesicon = ((TextView) mBookInfoDataModule.findViewById(R.id.tvDesicon));
		// The description starts truncated; tapping it calls getTextContent again with isSimple
		// false to show the full text.
		getTextContent(bookInfoData.bookDescription, true);
		tvDes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getTextContent(bookInfoData.bookDescription, false);
			}
		});
		main.addView(mBookInfoDataModule);
	}

	private String simpleText;
	/**
	 * Truncation length in characters for the short description.
	 */
	private int len=120;
	/**
	 * Example: a 200-character description with isSimple true shows its first 120 characters
	 * through Html.fromHtml, then "..." and the inline icon from setupViews. An 80-character one
	 * is shown whole and the expand icon is hidden. An empty description clears the text and
	 * changes no visibility.
	 */
	private void getTextContent(String bookDescription,boolean isSimple){
		if (TextUtils.isEmpty(bookDescription)) {
			tvDes.setText("");
		}else {
			if (isSimple) {
				if (bookDescription.length()>=len) {
					simpleText = bookDescription.substring(0,len);
					tvDes.setText(Html.fromHtml(simpleText)+ "...");
					setupViews();
				}else{
					tvDes.setText(Html.fromHtml(bookDescription));
					tvDesicon.setVisibility(View.GONE);
				}
			}else{
				tvDes.setText(Html.fromHtml(bookDescription));
				tvDesicon.setVisibility(View.GONE);
			}
		}
	}
	//加载img标签
	private void setupViews() {
		tvDes.append(Html.fromHtml("<img src='2130837652'/>", imageGetter, null));
	}
	/**
	 * Parses the img source as a drawable resource id and sets its bounds to the intrinsic size,
	 * because an unbounded drawable draws nothing in the span. A source that is not numeric throws
	 * NumberFormatException.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            int id =Integer.parseInt(source);
            drawable = getResources().getDrawable(id);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };
	/**
	 * Shows the chapter count and update time. maxChapterIndex keeps its previous value when
	 * catalogNum does not parse. A null catalog adds no view.
	 */
	private void addBookInfoCatalogView(LinearLayout main,
			final BookCataLogInfo mBookCataLogInfo) {
		View mBookInfoCatalogModule = getLayoutInflater().inflate(
				R.layout.book_info_catalog_layout, main, false);
		if (mBookCataLogInfo != null) {
			((TextView) mBookInfoCatalogModule.findViewById(R.id.tvnum))
					.setText("(" + mBookCataLogInfo.catalogNum + "章)");
			try {
				maxChapterIndex = Integer.valueOf(mBookCataLogInfo.catalogNum);
			} catch (Exception e) {
			}
			((TextView) mBookInfoCatalogModule.findViewById(R.id.tvbooktype))
					.setText(mBookCataLogInfo.catalogUpdateTime);

			mBookInfoCatalogModule.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opening the catalog needs loaded data and a type 1 item. The isYdBook extra
					// is only put when true, so the receiving screen sees its own default
					// otherwise.
					if (isDataGot) {
						BookInfo bookInfo = null;
						if (mbookInfoList == null||mbookInfoList.size()==0) {
							return;
						}
						for (int i = 0; i < mbookInfoList.size(); i++) {
							BookInfoHomeItemResp mBookInfoHomeItemResp = mbookInfoList
									.get(i);
							switch (Integer
									.valueOf(mBookInfoHomeItemResp.type)) {
							case 1:
								bookInfo = mBookInfoHomeItemResp.bookInfoData;
								break;
							default:
								break;
							}
						}
						if (bookInfo != null) {
							String bookName = bookInfo.bookName;
							String author = bookInfo.bookAuthor;
							String bookCoverUrl = bookInfo.bookCoverUrl;
							String des=bookInfo.bookDescription;
							int chapterIndex = 1;
							boolean isChapTotalBuy = false;
							if ("3".equalsIgnoreCase(bookFreeStatus)) {
								isChapTotalBuy = false;
							} else if ("2".equalsIgnoreCase(bookFreeStatus)) {
								isChapTotalBuy = true;
							}
							Intent mIntent = new Intent(mContext,
									CatalogueListActivity.class);
							mIntent.putExtra("bookId", bookId);
							mIntent.putExtra("bookYiDongId", bookYiDongId);
							if (isYdBook) {
								mIntent.putExtra("isYdBook", true);
							}
							mIntent.putExtra("bookName", bookName);
							mIntent.putExtra("author", author);
							mIntent.putExtra("bookCoverUrl", bookCoverUrl);
							mIntent.putExtra("bookDes", des);
							mIntent.putExtra("chapterIndex", chapterIndex);
							mIntent.putExtra("maxChapterIndex", maxChapterIndex);
							mIntent.putExtra("isChapTotalBuy", isChapTotalBuy);
							mIntent.putExtra("bookFreeStatus", bookFreeStatus);
							startActivity(mIntent);
						}
					}
				}
			});
			main.addView(mBookInfoCatalogModule);
		}
	}

	/**
	 * Shows the label grid only for a non-empty list; tapping a label opens TestViewPagerActivity
	 * with that label's id.
	 */
	private void addBookInfoLabelListView(LinearLayout main,
			final List<BookLabelInfo> mLabelList) {
		if (mLabelList == null || mLabelList.size() == 0) {
			return;
		}
		View mBookInfoLabelListModule = getLayoutInflater().inflate(
				R.layout.book_info_lable_layout, main, false);
		GridView gridview = (GridView) mBookInfoLabelListModule
				.findViewById(R.id.gridview);
		gridview.setAdapter(new ImageAdapter(this, mLabelList));
		gridview.setSelector(getResources().getDrawable(R.drawable.btn_label_d));
		gridview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent mIntent = new Intent(mContext,
						TestViewPagerActivity.class);
				mIntent.putExtra("labelId", mLabelList.get(position).labelId);
				startActivity(mIntent);
			}
		});
		main.addView(mBookInfoLabelListModule);
	}

	/**
	 * Builds the comment module. With comments it lists them and links to more; without comments
	 * it shows the empty text and a prompt. Every entry point opens the same comment input bar in
	 * place of the read bar.
	 */
	private void addBookInfoCommentView(LinearLayout main,
			BookInfoHomeItemResp mBookInfoHomeItemResp) {
		final List<BookCommentInfo> mcommentList = mBookInfoHomeItemResp.mcommentList;
		if (mcommentList != null && mcommentList.size() != 0) {
			View mBookInfoCommentModule = getLayoutInflater().inflate(
					R.layout.bookinfo_comment_module, main, false);
			LinearLayout more_comment2 = (LinearLayout) mBookInfoCommentModule
					.findViewById(R.id.more_comment2);
			more_comment2.setVisibility(View.VISIBLE);
			LinearLayout bookinfo_comment = (LinearLayout) mBookInfoCommentModule
					.findViewById(R.id.bookinfo_comment);

			((TextView) mBookInfoCommentModule.findViewById(R.id.tvnum))
					.setText("(" + mBookInfoHomeItemResp.commentNum + "条)");

			for (int i = 0; i < mcommentList.size(); i++) {
				final BookCommentInfo mBookCommentInfo = mcommentList.get(i);
				View bookinfo_comment_item_layout = getLayoutInflater()
						.inflate(R.layout.bookinfo_comment_item_layout, main,
								false);

				((TextView) bookinfo_comment_item_layout
						.findViewById(R.id.tvName))
						.setText(mBookCommentInfo.commentAuthor);

				ImageView head_icon = (ImageView) bookinfo_comment_item_layout.findViewById(R.id.head_icon);
				// Each commenter's avatar URL is built from the commenter id and loaded through
				// RequestManager into head_icon.
				RequestManager.loadImage(String.format(HttpRequestUrl.PHOTO_URL_NEW,
								mBookCommentInfo.commenterId),
								RequestManager.getImageListener(head_icon,
										null,
										null));
				((TextView) bookinfo_comment_item_layout
						.findViewById(R.id.tvLv))
						.setText(mBookCommentInfo.commentLv);
				((TextView) bookinfo_comment_item_layout
						.findViewById(R.id.tvTime)).setText(CommonUtil
						.getFormatTime(mBookCommentInfo.commentTime));
				((TextView) bookinfo_comment_item_layout
						.findViewById(R.id.tvDes))
						.setText(mBookCommentInfo.commentContent);
				ImageView ding_id = (ImageView) bookinfo_comment_item_layout
						.findViewById(R.id.ding_id);
				ImageView jing_id = (ImageView) bookinfo_comment_item_layout
						.findViewById(R.id.jing_id);
				ImageView shang_id = (ImageView) bookinfo_comment_item_layout
						.findViewById(R.id.shang_id);
				// The three badges only turn visible for "1"; they stay at the layout's default
				// otherwise.
				if (!TextUtils.isEmpty(mBookCommentInfo.commentD)
						&& "1".equals(mBookCommentInfo.commentD)) {
					ding_id.setVisibility(View.VISIBLE);
				}
				if (!TextUtils.isEmpty(mBookCommentInfo.commentJ)
						&& "1".equals(mBookCommentInfo.commentJ)) {
					jing_id.setVisibility(View.VISIBLE);
				}
				if (!TextUtils.isEmpty(mBookCommentInfo.commentS)
						&& "1".equals(mBookCommentInfo.commentS)) {
					shang_id.setVisibility(View.VISIBLE);
				}

				((LinearLayout) bookinfo_comment_item_layout
						.findViewById(R.id.item_comment_btn))
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Replying puts a one-space SpannableString into the input, whose
								// ImageSpan draws a TextView image of the reply prefix. The prefix
								// therefore counts as a single character, and setSelection(1)
								// places the cursor after it.
								if (comment_lil.getVisibility() != View.VISIBLE) {
									read_lil.setVisibility(View.GONE);
									comment_lil.setVisibility(View.VISIBLE);
									Button btnComment = (Button) comment_lil
											.findViewById(R.id.btnComment);
									final EditText etInput = (EditText) comment_lil
											.findViewById(R.id.etInput);
									etInput.setText("回复"
											+ mBookCommentInfo.commentAuthor
											+ ":");
									SpannableString spanString = new SpannableString(
											" ");
									// 此处初始化一个TextView用于显示的到图片
									TextView imgText = new TextView(
											BookInfoActivity.this);
									imgText.setTextColor(Color
											.parseColor("#333333"));
									imgText.setText("回复"
											+ mBookCommentInfo.commentAuthor
											+ ":");
									imgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
											.getDimension(R.dimen.comment_size));
									// 得到TextView显示的图片
									Drawable d = ViewTools.getInstance()
											.view2Drawable(imgText);
									d.setBounds(0, 0,
											d.getIntrinsicWidth(),
											d.getIntrinsicHeight());
									// 替换文本
									ImageSpan span = new ImageSpan(d,
											ImageSpan.ALIGN_BOTTOM);
									spanString.setSpan(span, 0, 1,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									etInput.setText(spanString);
									etInput.setSelection(1);
									etInput.setFocusable(true);
									etInput.setFocusableInTouchMode(true);
									etInput.requestFocus();
									btnComment
											.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													String s = "回复"
															+ mBookCommentInfo.commentAuthor
															+ ":";
													// The reply text includes the one image character,
													// so a length of 6 or more means at least five typed
													// characters. For example, span plus "hello" is 6
													// and is sent.
													if (etInput.getText()
															.toString()
															.length() >= 6) {
														toComment(
																etInput
																		.getText()
																		.toString(),
																mBookCommentInfo.commentId);
													} else {
														Toast.makeText(
																BookInfoActivity.this,
																"提示语：您输入的内容不足5个字！",
																Toast.LENGTH_SHORT)
																.show();
														((EditText) comment_lil
																.findViewById(R.id.etInput))
																.requestFocus();
													}
												}
											});
								}
							}
						});

				bookinfo_comment.addView(bookinfo_comment_item_layout);
				// Divider lines go between items only; none follows the last comment.
				if (i != mcommentList.size() - 1) {
					bookinfo_comment.addView(getLineView());
				}
			}
			
			
			// New top-level comment: the input is cleared and at least five characters are
			// required, with "" as the replied id.
			TextView comment_tv1 = (TextView) mBookInfoCommentModule.findViewById(R.id.comment_tv1);
			comment_tv1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (comment_lil.getVisibility() != View.VISIBLE) {
						read_lil.setVisibility(View.GONE);
						comment_lil.setVisibility(View.VISIBLE);
						Button btnComment = (Button)comment_lil.findViewById(R.id.btnComment);
						final EditText etInput = (EditText)comment_lil.findViewById(R.id.etInput);
						etInput.setText("");
						btnComment.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
									if (etInput.getText().toString().length()>=5) {
										toComment(etInput.getText().toString(),"");
									}else {
										Toast.makeText(BookInfoActivity.this, "提示语：您输入的内容不足5个字！", Toast.LENGTH_SHORT).show();
										((EditText) comment_lil.findViewById(R.id.etInput)).requestFocus();
									}
							}
						});
					}
				}
			});
			
			
			// Opens the full comment list for this book.
			TextView more_comment_tv2 = (TextView) mBookInfoCommentModule
					.findViewById(R.id.more_comment_tv2);
			more_comment_tv2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mContext,
							TestCommentListActivity.class);
					mIntent.putExtra("bookId", bookId);
					startActivity(mIntent);
				}
			});

			main.addView(mBookInfoCommentModule);
		} else {
			// Empty variant of the same module, showing the no-comment text and a prompt that
			// opens the input bar.
			View mBookInfoCommentModule = getLayoutInflater().inflate(
					R.layout.bookinfo_comment_module, main, false);
			LinearLayout more_comment = (LinearLayout) mBookInfoCommentModule
					.findViewById(R.id.more_comment);
			more_comment.setVisibility(View.VISIBLE);
			TextView bookinfo_no_comment = (TextView) mBookInfoCommentModule
					.findViewById(R.id.bookinfo_no_comment);
			bookinfo_no_comment.setVisibility(View.VISIBLE);

			TextView promotion_content2_tv1 = (TextView) mBookInfoCommentModule
					.findViewById(R.id.promotion_content2_tv1);
			promotion_content2_tv1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (comment_lil.getVisibility() != View.VISIBLE) {
						read_lil.setVisibility(View.GONE);
						comment_lil.setVisibility(View.VISIBLE);
						Button btnComment = (Button)comment_lil.findViewById(R.id.btnComment);
						final EditText etInput = (EditText)comment_lil.findViewById(R.id.etInput);
						etInput.setText("");
						btnComment.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
									if (etInput.getText().toString().length()>=5) {
										toComment(etInput.getText().toString(),"");
									}else {
										Toast.makeText(BookInfoActivity.this, "提示语：您输入的内容不足5个字！", Toast.LENGTH_SHORT).show();
										((EditText) comment_lil.findViewById(R.id.etInput)).requestFocus();
									}
							}
						});

					}
				}
			});
		
			main.addView(mBookInfoCommentModule);
		}
	}
	
	/**
	 * Special recommendations. Each row stores its index as a tag, and the click reads the tag
	 * back to find which special_id to open.
	 */
	private void addBookSprecommendView(LinearLayout main,BookInfoHomeItemResp mBookInfoHomeItemResp) {
		final List<SpecialDataInfoResp> mSpecialDataList = mBookInfoHomeItemResp.specialDataList;
		if (mSpecialDataList != null && mSpecialDataList.size() != 0) {
			View mBookInfoCommentModule = getLayoutInflater().inflate(R.layout.bookinfo_sprecommend_module, main, false);
			TextView tvName = (TextView)mBookInfoCommentModule.findViewById(R.id.tvName);
			if (!TextUtils.isEmpty(mBookInfoHomeItemResp.title)) {
				tvName.setText(mBookInfoHomeItemResp.title);
			}
			LinearLayout bookinfo_sprecommend = (LinearLayout) mBookInfoCommentModule.findViewById(R.id.bookinfo_sprecommend);
			for (int i = 0; i < mSpecialDataList.size(); i++) {
				View bookinfo_comment_item_layout = getLayoutInflater().inflate(R.layout.bookinfo_sprecommend_item_layout, main, false);
				if (!TextUtils.isEmpty(mSpecialDataList.get(i).special_title)) {
					((TextView) bookinfo_comment_item_layout.findViewById(R.id.tvName)).setText(mSpecialDataList.get(i).special_title);
				}
				LinearLayout tvId = (LinearLayout) bookinfo_comment_item_layout.findViewById(R.id.tvId);
				tvId.setTag(i);
				tvId.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						int j =(Integer) v.getTag();
						Intent mIntent=new Intent(mContext,BookSpecialInfoActivity.class);
						mIntent.putExtra("specialId",mSpecialDataList.get(j).special_id);
						mContext.startActivity(mIntent);
					}
				});
				bookinfo_sprecommend.addView(bookinfo_comment_item_layout);
			}
			// "More" opens the topic list screen.
			mBookInfoCommentModule.findViewById(R.id.more_sprecommend).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent=new Intent(mContext,BookTopicList.class);
					mContext.startActivity(mIntent);
				}
			});
			main.addView(mBookInfoCommentModule);
		}
	}

	/**
	 * Builds the rewards module and stores its views in fields so that reflushDashang can update
	 * this module after a successful reward. rewardsTotalNum keeps its old value when the total
	 * does not parse.
	 */
	private void addBookInfoRewardsView(LinearLayout main,
			BookInfoHomeItemResp mBookInfoHomeItemResp) {
		final List<BookRewardsBeanResp> mRewardsList = mBookInfoHomeItemResp.mRewardsList;
		if (mRewardsList != null && mRewardsList.size() != 0) {
			mBookInfoCommentModule = (LinearLayout) getLayoutInflater().inflate(R.layout.bookinfo_rewards_module, main, false);

			more_comment = (LinearLayout) mBookInfoCommentModule.findViewById(R.id.more_rewards);
			more_comment2 = (LinearLayout) mBookInfoCommentModule.findViewById(R.id.more_rewards2);
			more_comment2.setVisibility(View.VISIBLE);
			bookinfo_no_comment = (TextView) mBookInfoCommentModule.findViewById(R.id.bookinfo_no_rewards);
			
			LinearLayout bookinfo_rewards = (LinearLayout) mBookInfoCommentModule
					.findViewById(R.id.bookinfo_rewards);

			tvnum = (TextView) mBookInfoCommentModule
					.findViewById(R.id.tvnum);

			try {
				rewardsTotalNum = Integer
						.valueOf(mBookInfoHomeItemResp.rewardsTotalNum);
			} catch (Exception e) {
			}
			tvnum.setText("(" + mBookInfoHomeItemResp.rewardsTotalNum + "书豆)");

			LinearLayout book_info_rewards_layout = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.book_info_rewards_layout, main, false);
			bookinfo_rewards.addView(book_info_rewards_layout);

			bookinfo_rewards_id = (LinearLayout) book_info_rewards_layout
					.findViewById(R.id.bookinfo_rewards_id);

			for (int i = 0; i < mRewardsList.size(); i++) {
				final BookRewardsBeanResp mBookRewardsBean = mRewardsList
						.get(i);
				View bookinfo_rewards_item_layout = getLayoutInflater()
						.inflate(R.layout.bookinfo_rewards_item_layout, main,
								false);
				if (!TextUtils.isEmpty(mBookRewardsBean.rewardsLv)) {
					TextView tvLv = (TextView) bookinfo_rewards_item_layout
							.findViewById(R.id.tvLv);
					tvLv.setText(mBookRewardsBean.rewardsLv);
				}
				if (!TextUtils.isEmpty(mBookRewardsBean.rewardsName)) {
					TextView tvName = (TextView) bookinfo_rewards_item_layout
							.findViewById(R.id.tvName);
					tvName.setText(mBookRewardsBean.rewardsName);
				}
				if (!TextUtils.isEmpty(mBookRewardsBean.rewardsNum)) {
					TextView tvNum = (TextView) bookinfo_rewards_item_layout
							.findViewById(R.id.tvNum);
					tvNum.setText("打赏 " + mBookRewardsBean.rewardsNum
							+ "书豆");
				}
				bookinfo_rewards_id.addView(bookinfo_rewards_item_layout);
			}

			TextView rewards_tv1 = (TextView) mBookInfoCommentModule
					.findViewById(R.id.rewards_tv1);
			// The first click loads the amounts through loadNum, which then shows the dialog;
			// later clicks show the already loaded dialog directly.
			rewards_tv1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (data.isEmpty()) {
						loadNum();
					}else {
						showRewardsDialog();
					}
				}
			});

			TextView more_comment_tv2 = (TextView) mBookInfoCommentModule.findViewById(R.id.more_rewards_tv2);
			more_comment_tv2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					go2Followers();
				}
			});
			
			main.addView(mBookInfoCommentModule);
		} else {
			// The no-rewards variant assigns the same fields, so a first reward can still swap in
			// the list through reflushDashang.
			View mBookInfoCommentModule = getLayoutInflater().inflate(R.layout.bookinfo_rewards_module, main, false);
			more_comment = (LinearLayout) mBookInfoCommentModule.findViewById(R.id.more_rewards);
			more_comment.setVisibility(View.VISIBLE);
			bookinfo_no_comment = (TextView) mBookInfoCommentModule.findViewById(R.id.bookinfo_no_rewards);
			bookinfo_no_comment.setVisibility(View.VISIBLE);

			more_comment2 = (LinearLayout) mBookInfoCommentModule.findViewById(R.id.more_rewards2);

			tvnum = (TextView) mBookInfoCommentModule.findViewById(R.id.tvnum);

			LinearLayout bookinfo_rewards = (LinearLayout) mBookInfoCommentModule.findViewById(R.id.bookinfo_rewards);

			LinearLayout book_info_rewards_layout = (LinearLayout) getLayoutInflater().inflate(R.layout.book_info_rewards_layout, main, false);
			bookinfo_rewards.addView(book_info_rewards_layout);

			bookinfo_rewards_id = (LinearLayout) book_info_rewards_layout.findViewById(R.id.bookinfo_rewards_id);

			TextView promotion_content2_tv1 = (TextView) mBookInfoCommentModule.findViewById(R.id.promotion_content2_tv1);
			promotion_content2_tv1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (data.isEmpty()) {
						loadNum();
					}else {
						showRewardsDialog();
					}
				}
			});
			
			TextView rewards_tv1 = (TextView) mBookInfoCommentModule.findViewById(R.id.rewards_tv1);
			rewards_tv1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (data.isEmpty()) {
						loadNum();
					}else {
						showRewardsDialog();
					}
				}
			});

			TextView more_comment_tv2 = (TextView) mBookInfoCommentModule.findViewById(R.id.more_rewards_tv2);
			more_comment_tv2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					go2Followers();
				}
			});

			main.addView(mBookInfoCommentModule);
		}
	}

	/**
	 * The module is always inflated, but it is only added when boutiqueDataList is non-empty; the
	 * list is also kept in a field.
	 */
	private void addBoutiqueView(LinearLayout main,	BookInfoHomeItemResp mBookInfoHomeItemResp) {
		View boutiqueModule=getLayoutInflater().inflate(
				R.layout.boutique_other_module, main, false);
		boutique_content=(LinearLayout)boutiqueModule.findViewById(R.id.boutique_content);
		boutiqueDataList=mBookInfoHomeItemResp.boutiqueDataList;
		if (boutiqueDataList!=null&&boutiqueDataList.size()>0) {
			TextView title_id= (TextView)boutiqueModule.findViewById(R.id.title_id);
			if (!TextUtils.isEmpty(mBookInfoHomeItemResp.title)) {
				title_id.setText(mBookInfoHomeItemResp.title);
				title_id.setTextColor(Color.parseColor("#000000"));
			}
			LinearLayout otherbooks_btn = (LinearLayout)boutiqueModule.findViewById(R.id.otherbooks_btn);
			otherbooks_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent mIntent=new Intent(mContext,OtherBookActivity.class);
					mIntent.putExtra("bookId",bookId);
					mContext.startActivity(mIntent);
				}
			});
			for(int i=0;i<boutiqueDataList.size();i++){
				View boutiqueModuleBookItem = getLayoutInflater().inflate(R.layout.book_item_layout, main, false);
				
				final BoutiqueDataInfoResp mBoutiqueDataInfoResp=boutiqueDataList.get(i);
				TextView tvName = (TextView) boutiqueModuleBookItem.findViewById(R.id.tvName);
				TextView tvAuthor = (TextView) boutiqueModuleBookItem.findViewById(R.id.tvAuthor);
				TextView tvDes = (TextView) boutiqueModuleBookItem.findViewById(R.id.tvDes);
				ImageView ivCover = (ImageView) boutiqueModuleBookItem.findViewById(R.id.ivCover);
				
				if (!TextUtils.isEmpty(mBoutiqueDataInfoResp.bookName)) {
					tvName.setText(mBoutiqueDataInfoResp.bookName);
				}
				if (!TextUtils.isEmpty(mBoutiqueDataInfoResp.bookAuthor)) {
					tvAuthor.setText(mBoutiqueDataInfoResp.bookAuthor);
				}
				if (!TextUtils.isEmpty(mBoutiqueDataInfoResp.bookContent)) {
					tvDes.setText(mBoutiqueDataInfoResp.bookContent);
				}
				
				if (!TextUtils.isEmpty(mBoutiqueDataInfoResp.bookCoverUrl)) {
					new ImageLoaderLocal().loadDrawable(mBoutiqueDataInfoResp.bookCoverUrl,
							ivCover);
				}
				
				// Tapping a book opens another detail page for that book on top of this one.
				boutiqueModuleBookItem.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent=new Intent(mContext,BookInfoActivity.class);
						mIntent.putExtra("bookId", mBoutiqueDataInfoResp.bookId);
						mContext.startActivity(mIntent);
					}
				});
				boutique_content.addView(boutiqueModuleBookItem);
				if(i!=boutiqueDataList.size()-1){
					boutique_content.addView(getLineView());
				}
			}
			main.addView(boutiqueModule);
		}
	}

	/**
	 * Recommended books; each item opens its own detail page.
	 */
	private void addBookInfoRecommedView(LinearLayout main,
			List<BookInfo> mOtherRecommend) {
		if (mOtherRecommend != null && mOtherRecommend.size() != 0) {
			View mBookInfoRecommedModule = getLayoutInflater()
					.inflate(R.layout.book_info_recommend_layout, main, false);
			LinearLayout bookinfo_recommed_id = (LinearLayout) mBookInfoRecommedModule
					.findViewById(R.id.bookinfo_recommed_id);
			for (int i = 0; i < mOtherRecommend.size(); i++) {
				final BookInfo mBookInfo = mOtherRecommend.get(i);
				View bookinfo_recommend_item_layout = getLayoutInflater()
						.inflate(R.layout.bookinfo_recommend_item_layout, main,
								false);
				ImageView mImageView = (ImageView) bookinfo_recommend_item_layout
						.findViewById(R.id.ivCover);
				
				if (!TextUtils.isEmpty(mBookInfo.bookCoverUrl)) {
					new ImageLoaderLocal().loadDrawable(mBookInfo.bookCoverUrl, mImageView);
				}
				
				((TextView) bookinfo_recommend_item_layout
						.findViewById(R.id.tvName)).setText(mBookInfo.bookName);

				bookinfo_recommend_item_layout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent mIntent = new Intent(mContext,
										BookInfoActivity.class);
								mIntent.putExtra("bookId", mBookInfo.bookId);
								startActivity(mIntent);
							}
						});
				bookinfo_recommed_id.addView(bookinfo_recommend_item_layout);
			}

			main.addView(mBookInfoRecommedModule);
		}
	}

	/**
	 * 获取分割线
	 */
	private View getLineView() {
		// Inflated with no parent, so the layout_ attributes on the line layout's root are not
		// applied when it is added.
		return getLayoutInflater().inflate(R.layout.line_layout, null, false);
	}

	/**
	 * 在线章节更新的回调
	 */
	class HandlerUpdateChapter extends Handler {
		private BookUpdateReader mBookUpdateReader;

		public HandlerUpdateChapter(BookUpdateReader bookUpdateReader) {
			super();
			this.mBookUpdateReader = bookUpdateReader;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				CommonUtil.getInstance().dismissLoadingDialog();
				String zipFileName = (String) msg.obj;
				// unzip file
				try {
					CompressUtil.upzipFile(zipFileName, StorageUtils.ONLINE_FILE_ROOT + mBookUpdateReader.getBookId());
				} catch (IOException e) {
					e.printStackTrace();
				}

				// delete file
				StorageUtils.delete(new File(zipFileName));

				// update db
				mBookUpdateReader.updateOnlineBookShelfItems();
				mBookDownLoadRead.toDownloadPage();
				
				break;
			case 1:
				mBookUpdateReader.actionDownLoadChapter();
				break;
			case 2:
				CommonUtil.getInstance().dismissLoadingDialog();
				mBookDownLoadRead.toDownloadPage();
				break;
			}
		}
	}

	/**
	 * Adapter for the label grid that fills each cell with the label's name. Recycled cells reuse
	 * their ViewHolder, so no view lookup is repeated.
	 */
	class ImageAdapter extends BaseAdapter {

		private String[] mImageIds;
		private LayoutInflater mInflater;
		private Context mContext;
		private List<BookLabelInfo> labelList;

		public ImageAdapter(Context c, List<BookLabelInfo> mLabelList) {
			this.mImageIds = new String[] { "异能", "都市情缘", "热血", "奇异", "无厘头",
					"伦理", "幽默", "可笑的阿狗" };
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			labelList = mLabelList;
		}

		@Override
		public int getCount() {
			return labelList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the label object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.girdview_book_info_lable_item_layout, null);

				holder = new ViewHolder();

				holder.ItemImage = (TextView) convertView
						.findViewById(R.id.ItemImage);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.ItemImage.setText(labelList.get(position).labelName);
			return convertView;
		}
	}

	private static class ViewHolder {
		private TextView ItemImage;
	}
	/**
	 * Configures a new BookCollectRead with the button, the single-subscription flag, the chapter
	 * count, the whole-book flag and chapter 1 as the start. A book already on the shelf only
	 * shows a toast; otherwise its folder is made and preDownLoad is called with the stored phone
	 * number, or "" when none is stored.
	 */
	private void bookCollectRead() {
		 mBookCollectRead = new BookCollectRead();
		mBookCollectRead.init(mContext, bookId);
		mBookCollectRead.setCollect_btn(collect_btn);
		if (isYdBook) {
			mBookCollectRead.setIsYdBook("1");
		}
		mBookCollectRead.setMaxChapterIndex(String.valueOf(maxChapterIndex));
		if ("3".equalsIgnoreCase(bookFreeStatus)) {
			mBookCollectRead.setChapTotalBuy(false);
		} else if ("2".equalsIgnoreCase(bookFreeStatus)) {
			mBookCollectRead.setChapTotalBuy(true);
		}
		mBookCollectRead.setChapId("1");
		// 手机号
		String phonenumber = "";
		if (StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null) {
			phonenumber = "";
		} else {
			phonenumber = StorageUtils
					.getUserLoginInfo(mContext, "user_phoneNumber");
		}

		String type = "1";
		String downloadtype = BusinessUtil.read_book_downloadtype[0];

			if (mBookCollectRead.isBookShelfItemEx()) {
				// 本地已收藏
				Toast.makeText(mContext, "已经收藏", Toast.LENGTH_LONG).show();
			} else {
				mBookCollectRead.mkBookdir();
				mBookCollectRead.preDownLoad(phonenumber, bookId, "1", type,
						downloadtype);
			}
	}

	/**
	 * Chapter-by-chapter download. It requires login and opens ShowDialogActivity otherwise. A
	 * first download fetches the chapter list and book info; an existing download either reloads a
	 * missing online list, checks for online updates, or goes straight to the download page.
	 */
	private void bookDownloadChapter() {
		mBookDownLoadRead = new BookDownLoadRead();
		mBookDownLoadRead.init(this, bookId);
		mBookDownLoadRead.setType(bookType);
		mBookDownLoadRead.setmBookInfo(mBookInfo);
		mBookDownLoadRead.setToDownloadPage(true);
		// 手机号
		String phonenumber = "";

		if (StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null) {
			phonenumber = "";
		} else {
			phonenumber = StorageUtils
					.getUserLoginInfo(mContext, "user_phoneNumber");
		}

		String type = "1";
		String downloadtype = BusinessUtil.read_book_downloadtype[0];

		if (BusinessUtil.isLogin(mContext)) {
			if (!mBookDownLoadRead.checkDownLoad()) {
				mBookDownLoadRead.mkBookdir();

				// 正在加载。。。
				mBookDownLoadRead
						.actionDownLoadChapter(HttpRequestUrl.BOOK_CHAPTER_URL
								+ "bookId=" + bookId);

				mBookDownLoadRead.getBookInfo(phonenumber, bookId, "1", type,
						downloadtype);
				showLoadingDialog("正在加载");
			} else {
				// HandlerUpdateChapter receives this reader's results, so case 0 of that handler
				// unzips into this book's folder.
				BookUpdateReader mBookUpdateReader = new BookUpdateReader();
				mBookUpdateReader.init(mContext, bookId);
				mBookUpdateReader.setmHandler(new HandlerUpdateChapter(
						mBookUpdateReader));

				if (mBookUpdateReader.isBookOnlineNull(bookId)) {// 更新章节列表
					mBookDownLoadRead.mkBookdir();

					// 正在加载。。。
					mBookDownLoadRead
							.actionDownLoadChapter(HttpRequestUrl.BOOK_CHAPTER_URL
									+ "bookId=" + bookId);

					mBookDownLoadRead.getBookInfo(phonenumber, bookId, "1",
							type, downloadtype);
					showLoadingDialog("正在加载");
				} else if (mBookUpdateReader.isBookOnlineType(bookId)) {// 在线更新书籍
					// 正在加载。。。
					showLoadingDialog("正在加载");
					mBookUpdateReader.checkOnlineChapterUpdate(bookId);
				} else {// 直接到下载界面
					mBookDownLoadRead.toDownloadPage();
				}
			}
		} else {
			Intent mIntent = new Intent(this, ShowDialogActivity.class);
			startActivity(mIntent);
		}
	}

	/**
	 * Whole-book download. Example: with maxChapterIndex 3 and chapter 2 already on disk, the
	 * missing list is "1_3". The first time the price is queried; after a "3" reply the cached
	 * order is shown again without querying.
	 */
	private void bookDownloadTotalChapter() {
		LogUtil.e("ss","bookInfo---getUnDownChapters():"+ getUnDownChapters());
		if (!TextUtils.isEmpty(getUnDownChapters())) {
			if (mBookchargeInfo == null) {

				showLoadingDialog("正在加载");
				getOnePriceOder();
			} else {
				updateOrderInfo(mBookchargeInfo, -1);
				showBuyDialog();
			}
		} else {
			Toaster.showToast(this, "全部章节已经下载", TOAST_TIME);
		}
	}

	/**
	 * 显示等待框
	 * 
	 * @param info 提示文字
	 */
	private void showLoadingDialog(String info) {
		CommonUtil.getInstance().showLoadingDialog(info, this, null);
	}

	/**
	 * The three methods below switch the loading and error panels: loading, error only, or neither
	 * once data is shown.
	 */
	private void showLoading() {
		((LinearLayout) this.findViewById(R.id.llLoading))
				.setVisibility(View.VISIBLE);
		((LinearLayout) this.findViewById(R.id.llError))
				.setVisibility(View.GONE);
	}

	private void showError() {
		((LinearLayout) this.findViewById(R.id.llLoading))
				.setVisibility(View.GONE);
		((LinearLayout) this.findViewById(R.id.llError))
				.setVisibility(View.VISIBLE);
	}

	private void dismissLoadingAndError() {
		((LinearLayout) this.findViewById(R.id.llLoading))
				.setVisibility(View.GONE);
		((LinearLayout) this.findViewById(R.id.llError))
				.setVisibility(View.GONE);
	}

	/**
	 * Retry shows the loading panel and repeats the cache-then-network load.
	 */
	private void setOnRetry() {
		Button btnRetry = ((Button) this.findViewById(R.id.btnRetry));
		btnRetry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoading();
				getBookInfoHome();
			}
		});
	}

	private void setOnGoBookShelf() {
		((Button) this.findViewById(R.id.btnGo2BookShelf))
				.setVisibility(View.GONE);
	}

	/**
	 * Stores the chapter map from the message and opens the reader with the current mBookInfo.
	 */
	Handler getChapterListHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CommonUtil.getInstance().dismissLoadingDialog();
			lists = (HashMap<String, String>) msg.obj;
			toBookReadPage(mBookInfo);
		}
	};

	/**
	 * For what 76, rebuilds the page from ContentInfo. A null content info closes the screen with
	 * a toast. Any other what only dismisses the loading dialog.
	 */
	Handler getContentInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			CommonUtil.getInstance().dismissLoadingDialog();
			switch (what) {
			case 76:
				extras = msg.getData();
				contentInfo = (ContentInfo) extras.get("contentInfo");
				if (contentInfo == null) {
					read_lil.setVisibility(View.GONE);
					Toast.makeText(mContext, "该书已下架", Toast.LENGTH_SHORT).show();
					finish();
					break;
				}
				mLinearLayout.removeAllViews();
				mLinearLayout.clearFocus();
				mLinearLayout.clearAnimation();
				download_id.setVisibility(View.GONE);
				if (mBookInfoHomeResp == null) {
					break;
				}
				mbookInfoList = mBookInfoHomeResp.mbookInfoList;
				if (mbookInfoList == null || mbookInfoList.size() == 0) {
					break;
				}
				if ("1".equals(mBookInfoHomeResp.isYH)) {
					youhui_id.setVisibility(View.VISIBLE);
				} else {
					youhui_id.setVisibility(View.GONE);
				}
				for (int i = 0; i < mbookInfoList.size(); i++) {
					BookInfoHomeItemResp mBookInfoHomeItemResp = mbookInfoList.get(i);
					switch (Integer.valueOf(mBookInfoHomeItemResp.type)) {
					case 1:
						BookInfo bookInfoData = new BookInfo();
						// The content ID replaces bookId. A serial maps to bookType "2" with
						// status "3" (per chapter); a finished book maps to "1" with "2" (whole
						// book).
						bookInfoData.bookBId = contentInfo.getContentID();
						bookId = bookInfoData.bookBId;
						bookInfoData.bookCoverUrl = contentInfo.getBigLogo();
						bookInfoData.bookName = contentInfo.getContentName();
						bookInfoData.bookAuthor = contentInfo.getAuthorName();
						bookInfoData.bookClickNum = String.valueOf(contentInfo.getClickValue());
						bookInfoData.bookPrice = contentInfo.getChargeDesc();
						bookInfoData.bookWordNum = contentInfo.getCount();
						if (contentInfo.isSerial()) {
							bookInfoData.bookType = "2";
							bookInfoData.bookFreeStatus = "3";
						} else {
							bookInfoData.bookType = "1";
							bookInfoData.bookFreeStatus = "2";
						}
						bookType = bookInfoData.bookType;
						bookFreeStatus = bookInfoData.bookFreeStatus;
						bookInfoData.bookDescription = contentInfo.getLongDescription();
						addBookInfoDataView(mLinearLayout, bookInfoData);
						mBookInfo = bookInfoData;
						break;
					// The catalog and maxChapterIndex come from the total chapter count, with an
					// empty update time.
					case 2:
						BookCataLogInfo mBookCataLogInfo = new BookCataLogInfo();
						mBookCataLogInfo.catalogNum = String.valueOf(contentInfo.getTotalChapterCount());
						mBookCataLogInfo.catalogUpdateTime = "";
						addBookInfoCatalogView(mLinearLayout, mBookCataLogInfo);
						mBookInfo.catalogNum = String.valueOf(contentInfo.getTotalChapterCount());
						try {
							maxChapterIndex = Integer.valueOf(mBookCataLogInfo.catalogNum);
						} catch (Exception e) {
						}
						break;
					case 3:
						addBookInfoLabelListView(mLinearLayout,
								mBookInfoHomeItemResp.mLabelList);
						break;
					case 4:
						addBookInfoCommentView(mLinearLayout, mBookInfoHomeItemResp);
						break;
					case 5:
						addBookInfoRecommedView(mLinearLayout,
								mBookInfoHomeItemResp.mOtherRecommend);
						break;
					case 6:
						addBookInfoRewardsView(mLinearLayout, mBookInfoHomeItemResp);
						break;
					case 7:
						addBookSprecommendView(mLinearLayout, mBookInfoHomeItemResp);
						break;
					case 8:
						addBoutiqueView(mLinearLayout, mBookInfoHomeItemResp);
						break;
					default:
						break;
					}
				}
				read_lil.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Collects the book once a single-subscription pre-step has finished, then closes the loading
	 * dialog.
	 */
	Handler bookYdCollectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			bookCollectRead();
			CommonUtil.getInstance().dismissLoadingDialog();
		}
	};

	/**
	 * Case 0 marks data as missing and only shows the error panel when nothing is cached, so a
	 * cached page stays visible after a failed refresh. Case 1 renders and hides both panels.
	 */
	private Handler mLoadingDialogHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				isDataGot = false;
				Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
					if (TextUtils.isEmpty(key)||!PocketreadingApplication.mApp.isExistDataCache(key)) {
						showError();
					}
				break;
			case 1:
				isDataGot = true;
				setBookInfo();
				dismissLoadingAndError();
				break;
			}
		};
	};

	/**
	 * Refreshes the collect button when the book-collected action arrives from another part of the
	 * app.
	 */
	private BroadcastReceiver bookcollectedBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.kongzhong.reader.bookcollected".equals(intent.getAction())) {
				mBookCollectRead = new BookCollectRead();
				mBookCollectRead.init(mContext, bookId);
				if (mBookCollectRead.isBookShelfItemEx()) {
					collect_btn.setText("已收藏");
					collect_btn.setEnabled(false);
				}
			}
		}
	};

	/**
	 * Follows DownService progress. Type 0 updates the progress bar, type 1 marks completion, and
	 * types 3 and 9 close the alert dialog.
	 */
	private BroadcastReceiver downReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);
		}

		private void handleIntent(Intent intent) {
			if (intent != null
					&& intent.getAction().equals(
							"com.yyxu.download.activities.DownloadListActivity")) {
				int type = intent.getIntExtra("type", -1);
				String url = intent.getStringExtra("url");
				switch (type) {
				case 0:
					intent.getStringExtra("url");
					String progress = intent.getStringExtra("process_progress");
					if (pbDialogDown != null) {

						// Progress arrives as a string percentage; a value that is not numeric
						// makes parseInt throw inside the receiver.
						pbDialogDown.setProgress(Integer.parseInt(progress));
						tvDialogDownInfo.setText("下载进度：" + progress + "%");
					}
					break;
				case 1:
					// A finished URL on the book-info download path completes the action recorded
					// in buttonType: 1 opens the reader and 2 collects. It is then reset to -1, so
					// a later download does not repeat the action.
					if (!TextUtils.isEmpty(url)&& url.startsWith("http://" + HttpRequestUrl.IP_HOST+ "/android/book/downloadbookinfo.jsp?bookId=")) {
						CommonUtil.getInstance().dismissLoadingDialog();
						if (buttonType == 1) {

							if (!isDataGot) {
								return;
							}
							BookInfo bookInfo = null;
							if (mbookInfoList == null||mbookInfoList.size()==0) {
								return;
							}
							for (int i = 0; i < mbookInfoList.size(); i++) {
								BookInfoHomeItemResp mBookInfoHomeItemResp = mbookInfoList.get(i);
								switch (Integer.valueOf(mBookInfoHomeItemResp.type)) {
								case 1:
									bookInfo = mBookInfoHomeItemResp.bookInfoData;
									break;
								case 2:
									BookCataLogInfo mBookCataLogInfo = mBookInfoHomeItemResp.mBookCataLogInfo;
									break;
								default:
									break;
								}
							}
							if (bookInfo == null) {
								return;
							}
							toBookReadPage(bookInfo);
						} else if (buttonType == 2) {
							bookCollectRead();
						}
						buttonType = -1;
					} else {
						// Any other completed download counts as the whole-book download only
						// while the alert dialog is showing; the book is then collected so it
						// appears on the shelf.
						if (alertDialog != null && alertDialog.isShowing()) {
							alertDialog.dismiss();
							Toaster.showToast(BookInfoActivity.this,
									"全部可用章节已经下载完成", 1000);
							bookCollectRead();
						}
					}
					break;
				case 3:
				case 9:
					if (alertDialog != null && alertDialog.isShowing()) {
						alertDialog.dismiss();
					}
					break;
				}
			}
		}

	};

	/**
	 * Registered in every onResume and removed in onStop, so the receivers only act while the
	 * activity is visible.
	 */
	private void regitsterBroadCast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kongzhong.reader.bookcollected");
		registerReceiver(bookcollectedBroadcast, filter);
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.yyxu.download.activities.DownloadListActivity");
		registerReceiver(downReceiver, filter1);
	}

	/**
	 * Pending action for the chapter-list download: 1 read, 2 collect, -1 none.
	 */
	int buttonType = -1;// 1:立即阅读，2:收藏书籍
	/**
	 * Stores the replied id before validating, then rejects empty text or no network before
	 * publishing.
	 */
	private void toComment(String comment,String commented_Id) {
		commentId = commented_Id;
		if (StringUtils.isEmpty(comment)) {
			Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
			((EditText)comment_lil.findViewById(R.id.etInput)).requestFocus();
		} else {
			if (!CommonUtil.isConnectingToInternet(this)) {
				Toast.makeText(this, "网络异常，请稍候再试", Toast.LENGTH_SHORT).show();
			} else {
				publishComment(comment);
			}
		}
	}

	String phonenumber = "";
	/**
	 * The comment is URL-encoded as UTF-8, which Java always supports. The signed request is
	 * tagged with this activity, so onStop cancels it.
	 */
	private void publishComment(String content) {
		String userId = StorageUtils.getUserLoginInfo(this, "user_id");
		String reqUrl = "";
		try {
			reqUrl = String.format(HttpRequestUrl.PUBLISH_COMMENT_URL, userId,
					bookId, URLEncoder.encode(content, "utf-8"),commentId);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 加载数据中
		CommonUtil.getInstance().showLoadingDialog("正在发表", this, null);

		RequestManager
				.addRequest(
						new GsonRequest<BaseType>(CommonUtil.signUrl(reqUrl),
								BaseType.class, null,
								new Listener<BaseType>() {

									@Override
									public void onResponse(
											BaseType baseType) {

										// 取消加载数据中
										CommonUtil.getInstance()
												.dismissLoadingDialog();
										// A null reply counts as failure. On "0000" the input is
										// cleared; any other code shows the server message and
										// reopens the keyboard. In both non-null cases the read
										// bar returns.
										if (baseType == null) {
											Toast.makeText(
													BookInfoActivity.this,
													"发表失败，请稍候再试", Toast.LENGTH_SHORT)
													.show();
										} else {
											if ("0000".equals(baseType.ret)) {
												((EditText)comment_lil.findViewById(R.id.etInput)).setText("");
											} else {
												Toast.makeText(
														BookInfoActivity.this,
														baseType.msg,
														Toast.LENGTH_SHORT)
														.show();
												CommonUtil.showSoftInput((EditText)comment_lil.findViewById(R.id.etInput));
											}
											read_lil.setVisibility(View.VISIBLE);
											comment_lil.setVisibility(View.GONE);
										}
									}
								}, new ErrorListener() {
									@Override
									public void onErrorResponse(
											VolleyError arg0) {
										Toast.makeText(
												BookInfoActivity.this,
												"发表失败，请稍候再试",
												Toast.LENGTH_SHORT).show();
										CommonUtil.showSoftInput((EditText)comment_lil.findViewById(R.id.etInput));
										// 取消加载数据中
										CommonUtil.getInstance()
												.dismissLoadingDialog();
										 ((EditText)comment_lil.findViewById(R.id.etInput)).requestFocus();
									}
								}), this);
	}
	
	/**
	 * While the comment bar is open, key-down of delete goes to the default handling, and any
	 * other key closes the bar and is consumed. BACK key-down never gets here because
	 * dispatchKeyEvent consumes it first.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (read_lil.getVisibility()==View.GONE) {
			if (event.getKeyCode()==KeyEvent.KEYCODE_DEL&&event.getAction()==KeyEvent.ACTION_DOWN) {
				return super.onKeyDown(keyCode, event);
			}else {
				read_lil.setVisibility(View.VISIBLE);
				comment_lil.setVisibility(View.GONE);
				return true;
			}
		}else {
			if (fromSplash) {
				if (event.getAction()==KeyEvent.ACTION_DOWN) {
					Intent intent = new Intent(BookInfoActivity.this,HomeFramentActivity.class);
					startActivity(intent);
					finish();
				}
			}
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 获取点击价格的订单信息
	 */
	String bookchargeUrl = HttpRequestUrl.BOOK_DOWNLOAD_URL_PARAMS;

	/**
	 * Price query for the whole book, which needs a stored user id and key and otherwise returns
	 * quietly. isNeedBuy "0" starts the download, "-1" opens recharge, "3" shows the order dialog
	 * and "4" asks to confirm. "1" and "2" do nothing.
	 */
	private void getOnePriceOder() {
		String userId = StorageUtils.getUserLoginInfo(this,"user_id");
		String userKey = StorageUtils.getUserLoginInfo(this,"user_key");

		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userKey)) {
			CommonUtil.getInstance().dismissLoadingDialog();
			return;
		}
		String chargeUrl = String.format(bookchargeUrl, userKey,bookId, "", "2", "2", userId,
				StorageUtils.getUserLoginInfo(this, "user_id"),CommonUtil.getCverInfo(this), CommonUtil.getMetaValue(this, "KONGAD_APPKEY"));
		RequestManager.addRequest(new GsonRequest<BookchargeInfo>(CommonUtil.signUrl(chargeUrl),
				BookchargeInfo.class, null,new Listener<BookchargeInfo>() {
							@Override
							public void onResponse(BookchargeInfo bookchargeInfo) {
								CommonUtil.getInstance().dismissLoadingDialog();
								if ("0000".equals(bookchargeInfo.ret)) {
									if ("0".equals(bookchargeInfo.getIsNeedBuy())) {
										String chapId = getUnDownChapters();
										if (TextUtils.isEmpty(chapId)) {
											Toaster.showToast(BookInfoActivity.this, "全部章节已经下载",TOAST_TIME);
										} else {
											Toaster.showToast(BookInfoActivity.this, "你已购买过该书，开始下载", TOAST_TIME);
											// showDialog builds the dialog and sets tvStartDown,
											// so performClick can start the download at once
											// without waiting for the user.
											showDialog(false, "是否开始下载该整本书？");
											tvStartDown.performClick();
										}
									} else if ("-1".equals(bookchargeInfo.getIsNeedBuy())) {
										Toaster.showToast(BookInfoActivity.this,"余额不足", TOAST_TIME);
										if (rechargeDialog != null
												&& !rechargeDialog.isShowing()) {
											rechargeDialog.show();
										}
									} else if ("2".equals(bookchargeInfo.getIsNeedBuy()) || "1".equals(bookchargeInfo.getIsNeedBuy())) {
									} else if ("3".equals(bookchargeInfo.getIsNeedBuy())) {
										mBookchargeInfo = bookchargeInfo;
										updateOrderInfo(bookchargeInfo, -1);
										showBuyDialog();
									} else if ("4".equals(bookchargeInfo.getIsNeedBuy())) {
										showDialog(false, "该书已经购买过，是否开始下载？");
									}
								} else {
									// Code "5101" is ignored here; any other failing code is shown
									// to the user as the raw code.
									if ("5101".equals(bookchargeInfo.ret)) {
									} else {
										Toaster.showToast(BookInfoActivity.this,bookchargeInfo.ret, TOAST_TIME);
									}
								}
							}
						}, new ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								Toaster.showToast(BookInfoActivity.this,"获取失败，请稍候再试", TOAST_TIME);
							}
						}), this);
	}

	/**
	 * Logged-out users are sent to login; logged-in users open the recharge web page with their
	 * phone number and user name, each "" when not stored.
	 */
	public void recharge(View view) {
		// isLogin is computed in onCreate and again in onResume, so a login elsewhere counts.
		if (!isLogin) {
			Intent mIntent_ = new Intent(this,BookLoginActivity.class);
			startActivity(mIntent_);
			overridePendingTransition(R.anim.slide_in_right1,R.anim.slide_out_left1);
		} else {
			String mobilenumber = "";

			if (StorageUtils.getUserLoginInfo(this, "user_phoneNumber") == null) {
				mobilenumber = "";
			} else {
				mobilenumber = StorageUtils.getUserLoginInfo(this,"user_phoneNumber");
			}
			String s = "";
			if (StorageUtils.getUserLoginInfo(this, "user_name") == null) {
				s = "";
			} else {
				s = StorageUtils.getUserLoginInfo(this, "user_name");
			}
			Intent mIntent_ = new Intent(this, RechargeWebViewActivity.class);
			String requestUrl = HttpRequestUrl.BOOK_RECHARGE_URL + "mobilenumber="
							+ mobilenumber + "&user_name=" + s;
			mIntent_.putExtra("url", requestUrl);
			mIntent_.putExtra("title_name", getString(R.string.my_recharge));
			startActivity(mIntent_);
			overridePendingTransition(R.anim.slide_in_right1, R.anim.slide_out_left1);
		}
	}

	/**
	 * 初始化订阅详情框弹窗
	 */
	private void initOrderInfoDialog() {
		orderInfoDialog = new Dialog(this, R.style.readerPopDialog);
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) factory.inflate(R.layout.order_info_one_price_layout, null);
		layout.findViewById(R.id.close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (orderInfoDialog != null && orderInfoDialog.isShowing()) {
					orderInfoDialog.dismiss();
				}
			}
		});

		rlLoading = (RelativeLayout) layout.findViewById(R.id.rlLoading);
		content_l = (RelativeLayout) layout.findViewById(R.id.content_l);
		bookname_tv = (TextView) layout.findViewById(R.id.bookname_tv);
		booktype_tv = (TextView) layout.findViewById(R.id.booktype_tv);
		booknumber_tv = (TextView) layout.findViewById(R.id.booknumber_tv);
		bookprice_tv = (TextView) layout.findViewById(R.id.bookprice_tv);

		llAllChapter = (LinearLayout) layout.findViewById(R.id.llAllChapter);
		tvChapterCount0 = (TextView) layout.findViewById(R.id.tvChapterCount0);
		tvChapterCount1 = (TextView) layout.findViewById(R.id.tvChapterCount1);
		tvChapterCount2 = (TextView) layout.findViewById(R.id.tvChapterCount2);
		tvChapterCount3 = (TextView) layout.findViewById(R.id.tvChapterCount3);

		bottom_l = (LinearLayout) layout.findViewById(R.id.bottom_l);
		auto_buy_l = (LinearLayout) layout.findViewById(R.id.auto_buy_l);

		confim = (Button) layout.findViewById(R.id.confim);
		confimBranch = (Button) layout.findViewById(R.id.confimBranch);

		auto_buy_tv = (CheckBox) layout.findViewById(R.id.auto_buy_tv);

		tvChapterCount0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		tvChapterCount1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		tvChapterCount2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		tvChapterCount3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		bottom_l.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		confim.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (orderInfoDialog != null && orderInfoDialog.isShowing()) {
					orderInfoDialog.dismiss();
				}
				// The dialog is closed before paying so the loading dialog shown next is not
				// hidden behind it.
				showLoadingDialog("正在加载");
				payChapters();
			}
		});
		confimBranch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (orderInfoDialog != null && orderInfoDialog.isShowing()) {
					orderInfoDialog.dismiss();
				}
				showDialog(false, "是否开始下载该整本书？");
				tvStartDown.performClick();
			}
		});

		auto_buy_tv
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							isAutoBuy = "1";
						} else {
							isAutoBuy = "0";
						}
					}
				});

		layout.setMinimumWidth(10000);

		Window window = orderInfoDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;

		orderInfoDialog.onWindowAttributesChanged(lp);
		orderInfoDialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
		orderInfoDialog.setContentView(layout);
		orderInfoDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (orderInfoDialog != null && orderInfoDialog.isShowing()) {
					orderInfoDialog.dismiss();
				}
			}
		});
		orderInfoDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				RequestManager.cancelAll(this);

			}
		});
	}

	/**
	 * Closes the order dialog only when it is showing.
	 */
	private void dismissOrderDialog() {
		if (orderInfoDialog != null && orderInfoDialog.isShowing()) {
			orderInfoDialog.dismiss();
		}
	}

	private void showBuyDialog() {
		if (orderInfoDialog != null && !orderInfoDialog.isShowing()) {
			orderInfoDialog.show();
		}
	}

	/**
	 * 更新订阅框信息
	 * 
	 * @param bookchargeInfo 订单信息
	 */
	private void updateOrderInfo(BookchargeInfo bookchargeInfo, int chpterCount) {
		if (content_l.getVisibility() != View.VISIBLE) {
			content_l.setVisibility(View.VISIBLE);
		}
		if (rlLoading.getVisibility() != View.GONE) {
			rlLoading.setVisibility(View.GONE);
		}
		if (chpterCount != -1) {
			confim.setVisibility(View.GONE);
			if (confimBranch.getVisibility() != View.VISIBLE) {
				confimBranch.setVisibility(View.VISIBLE);
			}
		} else {
			confimBranch.setVisibility(View.GONE);
			if (confim.getVisibility() != View.VISIBLE) {
				confim.setVisibility(View.VISIBLE);
			}
		}

		if ("2".equalsIgnoreCase(bookFreeStatus)) {
			bottom_l.setVisibility(View.GONE);
			auto_buy_l.setVisibility(View.GONE);
			booktype_tv.setText("整本书  共" + maxChapterIndex + "章");
		} else {
			// For per-chapter books a count of 5 reads as the chapter name followed by "等5章"; with
			// -1 only the chapter name is shown.
			if (chpterCount != -1) {
				bottom_l.setVisibility(View.VISIBLE);
				auto_buy_l.setVisibility(View.VISIBLE);
				booktype_tv.setText(bookchargeInfo.getBookBuyInfo()
						.getChapName()
						+ "等" + chpterCount + "章");
			} else {
				booktype_tv.setText(bookchargeInfo.getBookBuyInfo()
						.getChapName());
			}
		}

		bookname_tv.setText(bookchargeInfo.getBookBuyInfo().getBookName());
		booknumber_tv.setText(bookchargeInfo.getBookBuyInfo().getWordNumber()
				+ "字");
		bookprice_tv.setText(bookchargeInfo.getBookBuyInfo().getPrice() + "书豆");

		if ("2".equalsIgnoreCase(bookFreeStatus)) {
			llAllChapter.setVisibility(View.GONE);
		}
	}

	/**
	 * When the dialog is already showing it is only reset by updateDialog. Otherwise a new one is
	 * built whose start button switches to the progress view and requests every missing chapter in
	 * one download.
	 */
	public void showDialog(boolean isCancle, String info) {
		if (alertDialog != null && alertDialog.isShowing()) {
			updateDialog(isCancle, info);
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
			tvDialogInfo.setText(info);

			tvCancleDown.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					alertDialog.dismiss();
				}
			});
			tvStartDown.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					alertDialog.setCancelable(false);

					tvDialogInfo.setVisibility(View.GONE);
					tvDialogDownInfo.setVisibility(View.VISIBLE);
					pbDialogDown.setVisibility(View.VISIBLE);

					llButton.setVisibility(View.GONE);

					// When nothing is missing the dialog closes with a toast; otherwise the
					// missing ids, for example "1_3", go into the download URL.
					String chapId = getUnDownChapters();
					if (TextUtils.isEmpty(chapId)) {
						alertDialog.dismiss();
						Toaster.showToast(BookInfoActivity.this, "全部章节已经下载",1000);
					} else {
						String userId = StorageUtils.getUserLoginInfo(BookInfoActivity.this,"user_id");
						String userKey = StorageUtils.getUserLoginInfo(BookInfoActivity.this,"user_key");
						String url = String.format(downloadfee, bookId, "3","2", userKey, chapId, userId,StorageUtils.getUserLoginInfo(BookInfoActivity.this,"user_id"),
										CommonUtil.getCverInfo(BookInfoActivity.this),CommonUtil.getMetaValue(BookInfoActivity.this, "KONGAD_APPKEY"));
						startDown(url,StorageUtils.ONLINE_FILE_ROOT, bookId + "chapter_down" + userId+ "_userId---FreeDown");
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
	 * Returns the showing dialog to its text and button state and hides the progress view.
	 */
	private void updateDialog(boolean isCancle, String info) {
		llButton.setVisibility(View.VISIBLE);
		llStartDown.setVisibility(View.GONE);

		tvDialogDownInfo.setVisibility(View.GONE);
		pbDialogDown.setVisibility(View.GONE);
		tvDialogInfo.setText(info);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(isCancle);
	}

	/**
	 * Recharge prompt shown when the balance is too low, anchored at the bottom like the order
	 * dialog.
	 */
	private void initRechargeDialog() {
		rechargeDialog = new Dialog(this, R.style.readerPopDialog);
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) factory.inflate(
				R.layout.recharge_layout, null);
		layout.findViewById(R.id.close).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (rechargeDialog != null
								&& rechargeDialog.isShowing()) {
							rechargeDialog.dismiss();
						}
					}
				});

		layout.setMinimumWidth(10000);

		Window window = rechargeDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;

		rechargeDialog.onWindowAttributesChanged(lp);
		rechargeDialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
		rechargeDialog.setContentView(layout);

		rechargeDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (rechargeDialog != null &&
						rechargeDialog.isShowing()) {
					rechargeDialog.dismiss();
				}
			}
		});
		rechargeDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				RequestManager.cancelAll(this);

			}
		});
	}

	/**
	 * A logged-in user is one whose stored user id is non-empty.
	 */
	private void isLogin() {
		String temp_userid = StorageUtils.getUserLoginInfo(this, "user_id");

		if (!TextUtils.isEmpty(temp_userid)) {
			isLogin = true;
		} else {
			isLogin = false;
		}
	}

	/**
	 * Hands a download to DownService through its start action; progress and completion come back
	 * to downReceiver.
	 */
	protected void startDown(String downUrl, String path, String fileName) {
		Intent intent = new Intent(DownService.START_ACTION);
		intent.putExtra("url", downUrl);
		intent.putExtra("path", path);
		intent.putExtra("fileName", fileName);
		startService(intent);

	}

	/**
	 * Pays for the whole book with the auto-buy flag and the application's cc value, or "" when it
	 * has none. "0" starts the download, "-1" opens recharge, and "5101" shows the message and the
	 * login dialog when one exists.
	 */
	private void payChapters() {
		String userId = StorageUtils.getUserLoginInfo(this, "user_id");
		String userKey = StorageUtils.getUserLoginInfo(this, "user_key");

		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userKey)) {
			CommonUtil.getInstance().dismissLoadingDialog();
			return;
		}
		String cc = "";
		if (!TextUtils.isEmpty(PocketreadingApplication.cc)) {
			cc = PocketreadingApplication.cc;
		}
		String chargeUrl = String.format(payBook, userKey, userId, bookId, "",
				isAutoBuy, "1", cc, StorageUtils.getUserLoginInfo(this,"user_id"),CommonUtil.getCverInfo(this), CommonUtil.getMetaValue(this, "KONGAD_APPKEY"));
		LogUtil.e("BookInfoActivity", "downURL--BookInfoActivity---vippay");
		RequestManager.addRequest(new GsonRequest<BookchargeInfo>(CommonUtil.signUrl(chargeUrl),BookchargeInfo.class, null,
						new Listener<BookchargeInfo>() {
							@Override
							public void onResponse(
									BookchargeInfo bookchargeInfo) {
								CommonUtil.getInstance().dismissLoadingDialog();
								if ("0000".equals(bookchargeInfo.ret)) {
									if ("0".equals(bookchargeInfo.getIsNeedBuy())) {
										showDialog(false,"是否开始下载该整本书？");
										tvStartDown.performClick();
									} else if ("-1".equals(bookchargeInfo.getIsNeedBuy())) {
										Toaster.showToast(BookInfoActivity.this,"余额不足", TOAST_TIME);
										if (rechargeDialog != null&& !rechargeDialog.isShowing()) {
											rechargeDialog.show();
										}
									}
								} else {
									if ("5101".equals(bookchargeInfo.ret)) {
										Toaster.showToast(BookInfoActivity.this,bookchargeInfo.msg, TOAST_TIME);
										if (loginDialog != null&& !loginDialog.isShowing()) {
											loginDialog.show();
										}
									} else {
										Toaster.showToast(BookInfoActivity.this,bookchargeInfo.ret, TOAST_TIME);
									}
								}
							}
						}, new ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								Toaster.showToast(BookInfoActivity.this,"支付失败，请稍候再试", TOAST_TIME);
							}
						}),this);
	}

	/**
	 * 获取处理后的未下载章节id
	 */
	public String getUnDownChapters() {
		StringBuffer res = new StringBuffer();
		for (int i = 1; i <= maxChapterIndex; i++) {
			if (!checkChapterExits(i)) {
				res.append(String.valueOf(i) + "_");
			}
		}

		return res.length() > 0 ? res.toString().substring(0,
				res.toString().length() - 1) : "";
	}

	/**
	 * 检查章节文件是否存在
	 */
	private boolean checkChapterExits(int chapterIndex) {
		return new File(getChapterFilePath(chapterIndex)).exists();
	}

	/**
	 * 根据章节编号获取章节路径
	 */
	private String getChapterFilePath(int chapterIndex) {
		return StorageUtils.ONLINE_FILE_ROOT + bookId + "/" + chapterIndex
				+ ".kz";
	}

	/**
	 * Loads the reward amounts. A "0000" reply's data is split on "::", so "10::50::100" gives
	 * three cells, and the dialog is filled and shown. With network type 0 the error panel is
	 * shown instead.
	 */
	private void loadNum() {
		String reqUrl = String.format(followersNumList, bookId,
				StorageUtils.getUserLoginInfo(this, "user_id"),
				CommonUtil.getCverInfo(this),
				CommonUtil.getMetaValue(this, "KONGAD_APPKEY"));

		CommonUtil.getInstance()
		.showLoadingDialog("正在加载", this, null);
		if (application.getNetworkType() != 0) {

			RequestManager.addRequest(new GsonRequest<BaseType>(CommonUtil.signUrl(reqUrl),
			BaseType.class, null, new Listener<BaseType>() {
				@Override
				public void onResponse(BaseType baseType) {
					CommonUtil.getInstance().dismissLoadingDialog();
					if ("0000".equals(baseType.ret)) {
						updateGrideView(baseType.data.split("::"));
						dismissLoadingAndError();
					} else {
						Toaster.showToast(mContext, "加载失败", TOAST_TIME);
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					CommonUtil.getInstance().dismissLoadingDialog();
					Toaster.showToast(mContext, "加载失败", TOAST_TIME);
				}
			}), this);
		} else {
			Toast.makeText(mContext, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
			CommonUtil.getInstance().dismissLoadingDialog();
			showError();
		}

	}

	/**
	 * Replaces data in place and attaches a new adapter. Tapping a cell moves choosePosition and
	 * redraws so the highlight follows; the dialog is shown at the end.
	 */
	protected void updateGrideView(String[] arr) {
		data.clear();
		data.addAll(Arrays.asList(arr));
		numAdapter = new NumAdapter(mContext, data);
		gridview.setAdapter(numAdapter);
		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				choosePosition = arg2;
				numAdapter.notifyDataSetChanged();
			}
		});
		showRewardsDialog();
	}

	private void showRewardsDialog() {
		if (rewardsDialog != null && !rewardsDialog.isShowing()) {
			rewardsDialog.show();
		}
	}

	/**
	 * Built once from onCreate, so gridview and tvCommit exist before any reward amounts arrive.
	 */
	private void initRewardDialog() {
		if (rewardsDialog == null) {
			rewardsDialog = new Dialog(this, R.style.readerPopDialog);
			LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) factory.inflate(
					R.layout.rewards_layout, null);
			gridview = (GridView) layout.findViewById(R.id.gridview);
			tvCommit = (TextView) layout.findViewById(R.id.tvCommit);
			tvCommit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					commitNum();
				}
			});
			layout.findViewById(R.id.tvGo2Followers).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							go2Followers();
						}
					});

			layout.setMinimumWidth(10000);

			Window window = rewardsDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.x = 0;
			lp.y = -1000;
			lp.gravity = Gravity.BOTTOM;

			rewardsDialog.onWindowAttributesChanged(lp);
			rewardsDialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
			rewardsDialog.setContentView(layout);
		}
	}

	protected void go2Followers() {
		Intent intent = new Intent(mContext, FollowersViewPagerActivity.class);
		intent.putExtra("bookId", bookId);
		startActivity(intent);
	}

	TextView tvCommit;

	/**
	 * Submits data[choosePosition] as the reward. "0000" closes the dialog and reloads the rewards
	 * list, "0001" reports too little money, and any other code gives a generic failure toast.
	 */
	private void commitNum() {
		num = data.get(choosePosition);
		String reqUrl = String.format(commitUrl, bookId,
				StorageUtils.getUserLoginInfo(mContext, "user_id"), num,
				StorageUtils.getUserLoginInfo(mContext, "user_id"),
				CommonUtil.getCverInfo(mContext),
				CommonUtil.getMetaValue(mContext, "KONGAD_APPKEY"));

		CommonUtil.getInstance()
				.showLoadingDialog("正在提交打赏，请稍候", this, null, false);
		if (application.getNetworkType() != 0) {
			RequestManager.addRequest(
					new GsonRequest<BaseType>(CommonUtil.signUrl(reqUrl),
							BaseType.class, null, new Listener<BaseType>() {
								@Override
								public void onResponse(BaseType baseType) {
									CommonUtil.getInstance()
											.dismissLoadingDialog();
									if (!"0000".equals(baseType.ret)) {
										if ("0001".equals(baseType.ret)) {
											Toaster.showToast(mContext,baseType.msg, TOAST_TIME);
											CommonUtil.showMoneyNotEnough(mContext);
										} else {
											Toaster.showToast(mContext, "打赏失败，请稍候再试", TOAST_TIME);
										}
									} else {
										Toaster.showToast(mContext, baseType.msg, TOAST_TIME);
										dimissRewardsDialog();
										loadData();
									}
								}

							}, new ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									CommonUtil.getInstance()
											.dismissLoadingDialog();
									Toaster.showToast(mContext, "打赏失败，请稍候再试",TOAST_TIME);
								}
							}), this);
		} else {
			Toast.makeText(mContext, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
			CommonUtil.getInstance().dismissLoadingDialog();
			showError();
		}
	}

	protected void dimissRewardsDialog() {
		if (rewardsDialog != null && rewardsDialog.isShowing()) {
			rewardsDialog.dismiss();
		}
	}

	/**
	 * Shows a loading dialog and fetches fresh page data when online; otherwise it only shows a
	 * toast.
	 */
	private void reflush() {
		if (CommonUtil.isConnectingToInternet(this)) {
			CommonUtil.getInstance().showLoadingDialog("加载数据中...", this, null);
			getNewData();
		} else {
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reloads the rewards list after a reward; failures and non-"0000" replies leave the module
	 * unchanged.
	 */
	private void loadData() {
		String reqUrl = String.format(url, bookId, "1", 3, 0,
				StorageUtils.getUserLoginInfo(this, "user_id"),
				CommonUtil.getCverInfo(this),
				CommonUtil.getMetaValue(this, "KONGAD_APPKEY"));

		if (application.getNetworkType() != 0) {

			RequestManager.addRequest(
					new GsonRequest<RewardsChildListRes>(CommonUtil
							.signUrl(reqUrl), RewardsChildListRes.class, null,
							new Listener<RewardsChildListRes>() {
								@Override
								public void onResponse(
										RewardsChildListRes rewardsChildListRes) {
									if ("0000".equals(rewardsChildListRes.ret)) {
										reflushDashang(rewardsChildListRes
												.getRewardsChildList());
									}
								}
							}, new ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
								}
							}), this);
		}
	}

	/**
	 * Swaps the empty state for the list and adds the amount just given to the total; for example
	 * 120 plus 50 shows 170. A num that does not parse leaves the total as it was. Each item gets
	 * 10-pixel margins.
	 */
	private void reflushDashang(List<BookRewardsBeanResp> mRewardsList) {
		
		bookinfo_no_comment.setVisibility(View.GONE);
		more_comment2.setVisibility(View.VISIBLE);
		more_comment.setVisibility(View.GONE);
		
		try {
			rewardsTotalNum = Integer.valueOf(num) + rewardsTotalNum;
		} catch (Exception e) {
		}
		tvnum.setText("(" + rewardsTotalNum + "书豆)");
		bookinfo_rewards_id.removeAllViews();
		for (int i = 0; i < mRewardsList.size(); i++) {
			BookRewardsBeanResp mBookRewardsBean = mRewardsList.get(i);
			View bookinfo_rewards_item_layout = getLayoutInflater().inflate(
					R.layout.bookinfo_rewards_item_layout, null, false);

			if (!TextUtils.isEmpty(mBookRewardsBean.rewardsLv)) {
				TextView tvLv = (TextView) bookinfo_rewards_item_layout
						.findViewById(R.id.tvLv);
				tvLv.setText(mBookRewardsBean.rewardsLv);
			}
			if (!TextUtils.isEmpty(mBookRewardsBean.rewardsName)) {
				TextView tvName = (TextView) bookinfo_rewards_item_layout
						.findViewById(R.id.tvName);
				tvName.setText(mBookRewardsBean.rewardsName);
			}
			if (!TextUtils.isEmpty(mBookRewardsBean.rewardsNum)) {
				TextView tvNum = (TextView) bookinfo_rewards_item_layout
						.findViewById(R.id.tvNum);
				tvNum.setText("打赏 " + mBookRewardsBean.rewardsNum
						+ "书豆");
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, 0, 10, 10); // left,top,right,bottom
			bookinfo_rewards_item_layout.setLayoutParams(layoutParams);
			bookinfo_rewards_id.addView(bookinfo_rewards_item_layout);
		}
	}
	/********************阅读记录************************************/
	private boolean getReaderRecord(){

		if (!readRecordDaoColumn.isOpen()) {
			readRecordDaoColumn = new DaoColumn(this, ReaderRecord.class);
		}

		ReaderRecord readerRecord = readRecordDaoColumn.queryReaderRecord(bookId);
		readRecordDaoColumn.close();
		return readerRecord !=null;
	}
	private String userID = "";
	private String bookId = "";
	/**
	 * bookFreeStatus starts at "0", which neither download branch accepts, so the download button
	 * does nothing until the book card sets it.
	 */
	private String bookType = "2";
	private String bookFreeStatus = "0";
	public void checkBookIsPromotion(){
		
		RequestHttpClient.getInstance().checkBookIsPromotion(
				new CheckBookIsPromtionHandler(this),
				userID, bookId);
	}

	/**
	 * Consumes BACK key-down: it starts home first when opened from the splash, then finishes, so
	 * onKeyDown never receives BACK.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (fromSplash) {
				Intent intent = new Intent(this, HomeFramentActivity.class);
				startActivity(intent);
			}
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Parses the promotion reply with Gson; a parse error is printed and leaves the controls as
	 * they are. Data "true" hides both download views.
	 */
	class CheckBookIsPromtionHandler extends CommonResponseHandler{

		public CheckBookIsPromtionHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			CommonUtil.getInstance().dismissLoadingDialog();
			LogUtil.e("reader", "checkBookIsPromotion---content:" + content);
			BaseType baseType = null;
			try {
				baseType = (BaseType) new Gson().fromJson(content,
						BaseType.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (baseType != null) {
				if ("true".equals(baseType.data)) {
					download_btn.setVisibility(View.GONE);
					download_id.setVisibility(View.GONE);
				}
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
	 * Adapter for the reward amounts that draws the cell at choosePosition with the selected
	 * background and every other cell with the normal one.
	 */
	public class NumAdapter extends BaseAdapter {

		List<String> data;
		private LayoutInflater listContainer;

		public NumAdapter(Context context, List<String> data) {
			listContainer = LayoutInflater.from(context);
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView listItemView = null;
			if (convertView == null) {
				convertView = listContainer.inflate(
						R.layout.fragment_layout_followers_num, null);

				listItemView = new ListItemView(convertView);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			listItemView.tvNumber.setText(data.get(position));
			if (choosePosition == position) {
				listItemView.tvNumber
						.setBackgroundResource(R.drawable.btn_lable_2);
			} else {
				listItemView.tvNumber
						.setBackgroundResource(R.drawable.btn_lable_1);
			}
			return convertView;
		}

		private class ListItemView {
			public TextView tvNumber;

			public ListItemView(View view) {
				this.tvNumber = (TextView) view.findViewById(R.id.tvGet);
			}
		}
	}
	/**
	 * Cycles through the three colours: successive calls return index 0, 1, 2 and then 0 again,
	 * because flag is reset once it passes the last index.
	 */
	private String getTextBgColor() {
		if (flag > TextBgColor.length-1) {
			flag = 0;
		}
		return TextBgColor[flag++];
	}
}
