/*
 * Shows the user's bookshelf as a grid of BookColumn rows read from the local database and sorted
 * by BookShelfComparator. A tap opens the reader, a long press opens a book-info sheet, and a
 * title-bar popup gives access to manage mode, local import, the cloud shelf and update checks.
 * The list in tempBookShelfItem is the one thing the grid adapter, the selection flags and most
 * click paths share, and each reload swaps in a new list. Update checks, recommendation fetches,
 * deletion and cover downloads run off the main thread and report back through Handlers, AsyncTask
 * callbacks or app broadcasts. Those broadcast receivers are registered in onResume and
 * unregistered in onStop.
 */
package com.renroro.app.reader.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.bookstore.BookStoreHelper;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.dao.beans.BookDir;
import com.renroro.app.reader.dao.beans.BookSortColumn;
import com.renroro.app.reader.dataAdapter.BookShelfAdapter;
import com.renroro.app.reader.dataAdapter.BookShelfMenuAdapter;
import com.renroro.app.reader.dataAdapter.SortGroupAdapter;
import com.renroro.app.reader.dataAdapter.beans.BookShelfMenuInfo;
import com.renroro.app.reader.dataAdapter.comparator.BookShelfComparator;
import com.renroro.app.reader.down.service.DownService;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.model.BookCollectRead;
import com.renroro.app.reader.model.BookFreeRead;
import com.renroro.app.reader.model.BookUpdateReader;
import com.renroro.app.reader.model.bean.MessageBean;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.response.beans.MessageInfoResp;
import com.renroro.app.reader.response.beans.SynBookListInfoResp;
import com.renroro.app.reader.ui.BookChannelActivity;
import com.renroro.app.reader.ui.BookReaderActvity;
import com.renroro.app.reader.ui.CloudSynBookActivity;
import com.renroro.app.reader.ui.FileBrowserActivity;
import com.renroro.app.reader.ui.LocalBookReaderActvity;
import com.renroro.app.reader.ui.TurnPageActivity;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.AsyncImageLoader;
import com.renroro.app.reader.utils.BatteryBroadcast;
import com.renroro.app.reader.utils.BookInfoUtils;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.CompressUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.FormatTools;
import com.renroro.app.reader.utils.ImageLoaderLocal;
import com.renroro.app.reader.utils.LoaderImpl;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.MetaDataUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.StringUtils;
import com.renroro.app.reader.utils.Toaster;
import com.renroro.app.reader.utils.WeichatUtil;
import com.renroro.app.reader.v2.util.ToastUtil;
import com.renroro.app.reader.view.MarqueeButton;
import com.renroro.app.reader.view.PullToRefreshBase;
import com.renroro.app.reader.view.PullToRefreshGridView;
import com.slidingmenu.lib.SlidingMenu;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own click, dialog-dismiss, WeChat-event and share-platform listener, so
 * setOnClickListener(this) and the share calls' actionListener all lead back to methods of this
 * class.
 */
public class PageFragmentBookshelf extends Fragment implements View.OnClickListener, DialogInterface.OnDismissListener, IWXAPIEventHandler, PlatformActionListener {

	final String TAG = PageFragmentBookshelf.class.getSimpleName();
	private GridView shelf_list;
	private PullToRefreshGridView mPullRefreshGridView;
	private LinearLayout title_right;
	private ImageView more_btn;
	private SlidingMenu sm;
	private LinearLayout edit_layout;
	private Button select_all;
	/**
	 * Select-all toggle state: true after the button has marked every book, when the button shows
	 * the cancel label. editFinish resets it to false.
	 */
	boolean isSelectAllOrCancle = false;
	private Button finish_all;
	private Button sort;
	private Button delete;
	/**
	 * True while the manage bar is showing. In this state grid taps toggle selection instead of
	 * opening a book, and the title menu and long press are refused through checkisEditState.
	 */
	private boolean isEditState;
	/**
	 * Mirrors the checkbox in the delete dialog. When true, deletion also removes downloaded
	 * chapter files and, for imported books, the local files. delTempBookshelfOver resets it after
	 * every batch deletion.
	 */
	private boolean isDelChecked;
	private ListView lv_group;
	private SortGroupAdapter groupAdapter;
	private BookShelfAdapter mBookShelfAdapter;
	public static boolean isSortEditState;
	public static int flagSortType;
	private BookShelfMenuAdapter menuAdapter;
	private LinearLayout title_left;
	private LinearLayout title_right_flag;
	BookUpdateReader mBookUpdateReader;
	private BookFreeRead mBookFreeRead;
	/**
	 * Applied after every reload from the database, so grid positions index into the sorted order
	 * and not the table order.
	 */
	BookShelfComparator mBookShelfComparator = new BookShelfComparator();
	int clickCount = 0;
	Dialog bookOnItemLongAlertDialog;
	Dialog firtStratDialog = null;
	private BatteryBroadcast batteryBroadcast;
	View view;
	private ViewPager mPager;
	private RelativeLayout title_bar;
	private PopupWindow mPopRecommendbook;
	private Context mContext;
	private RadioGroup rgs;
	private View mLinearLayout;
	/**
	 * Built in onCreate with no reader. initCheckBookShelfUpdate sets the reader before it starts
	 * the check, so the handler must exist before that worker thread runs.
	 */
	HandlerUpdateChapter mHandlerUpdateChapter;
	private List<BookShelfMenuInfo> listBookShelfMenuInfo = new ArrayList<BookShelfMenuInfo>();
	private ArrayList<BookColumn> onRestoreBookShelfItem = new ArrayList<BookColumn>();
	private ArrayList<BookColumn> sequenceBookShelfItem = new ArrayList<BookColumn>();
	private ArrayList<BookColumn> sequence2BookShelfItem = new ArrayList<BookColumn>();
	private TextView title_name;
	private LinearLayout sort_btn;
	private EditText mEditText;
	private Dialog bookShelfDialog;
	private View bookShelfLayoutView;
	private ImageView sort_iv_btn;
	/**
	 * Count of books from the last non-empty reload; an empty reload leaves the old value.
	 */
	private int bookShelf_size;
	private View title_line;
	private PopupWindow mPopShelfMenu_info;
	LinearLayout title_left_toggle;
	private PopupWindow menuPopupWindow;
	private View menuView;
	private int bookshelf_bar_height;
	private LinearLayout notify_message;
	private MarqueeButton shelf_notifyButton;
	/**
	 * Lower bound compared with api.getWXAppSupportAPI() in send2WeixinFriend; a client reporting
	 * less gets a toast instead of a timeline share.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * WeChat API handle created in initWeichat from the configured key; send2Weichat and
	 * send2WeixinFriend use it.
	 */
	private IWXAPI api;

	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	Button btnGet;
	TextView tvInfo3;
	private String weiChatAppID, qqAppID;
	Tencent mTencent;
	/**
	 * Last parsed message list response; MessageResponseHandler fills it and passes its
	 * messageList to initMessage.
	 */
	MessageBean mMessageBean;
	private MessageInfoResp mMessageInfoResp;
	/**
	 * Cloud-sync result written by RefreshSynCloudBookResponseHandler and read by
	 * synCloudBookHandler on message 1 to rewrite each book's remark.
	 */
	private SynBookListInfoResp mRefreshSynBookListInfoResp;
	/**
	 * Recommendation response; its bookInfoList becomes mList and its title becomes
	 * recommendTitle.
	 */
	private SynBookListInfoResp mSynBookListInfoResp;
	/**
	 * Heading for the recommendation popup. While it is empty, the layout's own text stays.
	 */
	public String recommendTitle;

	public SlidingMenu getSm() {
		return sm;
	}

	/**
	 * Must be set before onCreateView runs: setOnlistener attaches the open and close icon
	 * listeners only when sm is already non-null at that moment.
	 */
	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	public ViewPager getmPager() {
		return mPager;
	}

	public void setmPager(ViewPager mPager) {
		this.mPager = mPager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity serves as the context everywhere in this fragment. It is added to
		// AppManager here and handed back in onDestroy.
		mContext = getActivity();
		AppManager.getAppManager().addActivity((Activity) mContext);
		// Share calls pass actionListener, so platform results come back to this fragment's
		// onComplete, onCancel and onError and then to shareHandler.
		actionListener = this;
		// Puts the application-wide share fields into the same state shareHandler writes after a
		// finished share, so no book id from an earlier share is still attached.
		PocketreadingApplication.mApp.messagetype = 2;
		PocketreadingApplication.mApp.weichatShareBookId = "";

		// Must exist before the update thread below starts, because initCheckBookShelfUpdate calls
		// setmBookUpdateReader on it.
		mHandlerUpdateChapter = new HandlerUpdateChapter(null);
		// The update check reads the database and goes to the network, so it runs off the main
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				initCheckBookShelfUpdate();
			}
		}).start();
		// Bottom tab group owned by ContentFragment. Manage mode hides it and editFinish shows it
		// again, so it has to be fetched before either can run.
		rgs = ContentFragment.rgs;
		initWeichat();// 初始化微信
		initQQ();// 初始化QQ
		// The toast appears only when a user id is stored and the application flag isTempFirst is
		// set.
		loginHint();// 用户登录提示 第一次登陆提示有书友号

	}

	private void loginHint() {
		String temp_userid = StorageUtils.getUserLoginInfo(mContext, "user_id");
		if (!TextUtils.isEmpty(temp_userid) && PocketreadingApplication.isTempFirst) {
			Toast.makeText(mContext, "登录成功 ： 书友号 " + temp_userid, Toast.LENGTH_LONG).show();
		}
	}

	private void initWeichat() {
		// 微信分享
		weiChatAppID = CommonUtil.getInstance().getWeichatKey();
		api = WXAPIFactory.createWXAPI(getActivity(), weiChatAppID, false);
	}

	private void initQQ() {
		qqAppID = MetaDataUtil.getInstance().getQQAppID(getActivity());
		// Tencent instance used by the QQ and QZone share buttons; its results arrive through
		// onActivityResult.
		mTencent = Tencent.createInstance(qqAppID, getActivity().getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with no parent. initview must run before setOnlistener, because
		// the listeners are attached to the views it finds.
		view = inflater.inflate(R.layout.bookshelf_layout, null);
		initview(view);
		setOnlistener();
		initPopShelfMenu();
		// The recommendation request starts on its own thread. Its handler stores the list and
		// posts to mLoadingDialogHandler, which downloads covers and then broadcasts bookRecommend
		// to show the popup.
		new Thread(new Runnable() {
			@Override
			public void run() {
				onClick_getbookRecommend_Event();
			}
		}).start();
		// Requests the notification messages; MessageResponseHandler shows the marquee strip only
		// when the list has entries.
		getMessage();
		return view;
	}

	private void initview(View view) {
		// UI
		notify_message = (LinearLayout) view.findViewById(R.id.notify_message);
		shelf_notifyButton = (MarqueeButton) view.findViewById(R.id.shelf_notifyButton);
		title_name = (TextView) view.findViewById(R.id.title_name);

		sort_btn = (LinearLayout) view.findViewById(R.id.sort_btn);
		title_bar = (RelativeLayout) view.findViewById(R.id.title_bar);

		title_left = (LinearLayout) view.findViewById(R.id.title_left);
		title_right_flag = (LinearLayout) view.findViewById(R.id.title_right_flag);
		mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.shelf_list);
		// The pull-to-refresh wrapper holds the real GridView; adapters and item listeners are set
		// on shelf_list, not on the wrapper.
		shelf_list = mPullRefreshGridView.getRefreshableView();
		// A pull-down runs GetBookShelfDataTask: the update check plus a one-second sleep on a
		// worker thread, then onRefreshComplete on the main thread.
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				LogUtil.e("onEvent", "书架下拉刷新 :414");
				TCAgent.onEvent(getActivity(), "414");
				new GetBookShelfDataTask().execute();
			}
		});

		title_right = (LinearLayout) view.findViewById(R.id.title_right);

		edit_layout = (LinearLayout) view.findViewById(R.id.edit_layout);
		// Hidden at start; setEditLayout reads GONE as "not in manage mode", so this visibility is
		// the mode switch.
		edit_layout.setVisibility(View.GONE);

		select_all = (Button) view.findViewById(R.id.select_all);
		finish_all = (Button) view.findViewById(R.id.finish_all);
		sort = (Button) view.findViewById(R.id.sort);
		delete = (Button) view.findViewById(R.id.delete);

		sort_iv_btn = (ImageView) view.findViewById(R.id.sort_iv_btn);
	}

	private void setOnlistener() {
		sort_btn.setOnClickListener(this);
		title_right.setOnClickListener(this);
		title_left.setOnClickListener(this);
		select_all.setOnClickListener(this);

		finish_all.setOnClickListener(this);
		sort.setOnClickListener(this);
		delete.setOnClickListener(this);

		final ImageView menu_left = (ImageView) view.findViewById(R.id.menu_left);
		// R.id.title_left is the same view given to setOnClickListener(this) above. This call
		// replaces that listener, so a tap toggles the sliding menu instead of reaching onClick.
		title_left_toggle = (LinearLayout) view.findViewById(R.id.title_left);
		title_left_toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sm != null) {
					sm.toggle();
				}
			}
		});

		// The open and close listeners swap the left icon between its two drawables. They are
		// attached only if setSm ran before this method.
		if (sm != null) {
			sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {
				@Override
				public void onOpen() {
					menu_left.setBackgroundResource(R.drawable.left_menu_b);
				}
			});
		}

		if (sm != null) {
			sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {
				@Override
				public void onClosed() {
					menu_left.setBackgroundResource(R.drawable.left_menu_a);
				}
			});
		}

	}

	/**
	 * Dispatches by view id. management_bookshelf, local_import and check_update are rows of the
	 * bottom dialog built in initPopShelfMenu, which registers this fragment as their listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right:
			// The overflow menu opens only outside manage mode; in manage mode checkisEditState
			// shows a hint toast instead.
			if (!checkisEditState()) {
				showMenuWindow(title_right);
			}
			break;
		case R.id.select_all:
			// Each press flips the flag and applies it to every book. Two presses mark all books,
			// then clear all books.
			isSelectAllOrCancle = !isSelectAllOrCancle;
			setSelectAll(isSelectAllOrCancle);
			break;
		case R.id.delete:
			showDelDialog();
			break;
		// Outside manage mode this button does nothing. Inside it, editFinish clears the marks and
		// the redraw removes the labels.
		case R.id.finish_all:
			if (isEditState()) {
				editFinish();
				getmBookShelfAdapter().notifyDataSetChanged();
			}
			break;

		case R.id.management_bookshelf:
			managementBookshelf();
			break;
		case R.id.local_import:
			localImport();
			break;
		case R.id.check_update:
			checkBookShelfUpdate();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Receivers registered here are unregistered in onStop. The shelf is reloaded from the
		// database on every resume so changes made in other screens appear. Last, a pending
		// launcher-shortcut book is opened.
		regBroadcast();
		gettempBookShelf();
		shortCutBook();
	}

	private void shortCutBook() {
		if (PocketreadingApplication.isShortCut) {
			String bookId = PocketreadingApplication.shortBookId;
			// The shortcut flags are cleared before the reader starts, so coming back to this
			// fragment does not open the same book again.
			PocketreadingApplication.isShortCut = false;
			PocketreadingApplication.shortBookId = "";
			bookReaderActvity(bookId);
		}
	}

	private void bookReaderActvity(String shortBookId) {
		// Looks the shortcut's book id up in the database. An id with no row opens nothing.
		DaoColumn mDaoColumn = new DaoColumn(getActivity(), BookColumn.class);
		BookColumn bookInfo = mDaoColumn.queryById(shortBookId);
		if (bookInfo != null) {
				String bookId = bookInfo.getId();
				String bookName = bookInfo.getName();
				String author = bookInfo.getAuthor();
				String bookCoverUrl = bookInfo.getImgurl();
				// The application's insertBook always receives chapter index 1 here, whatever the
				// saved progress.
				int chapterIndex = 1;
				String des = StringUtils.changeDes(bookInfo.getDes());
				int maxChapterIndex = 0;
				// column_bk_05 holds the last chapter index as a decimal string; an empty value
				// gives 0.
				if (!TextUtils.isEmpty(bookInfo.getColumn_bk_05())) {
					maxChapterIndex = Integer.valueOf(bookInfo.getColumn_bk_05());
				}
				boolean isChapTotalBuy = false;

				// Remark "1" marks the book as bought whole. "2", "3" and every other value, null
				// included, leave isChapTotalBuy false.
				if ("2".equals(bookInfo.getRemark()) || "3".equals(bookInfo.getRemark())) {
					isChapTotalBuy = false;
				} else if ("1".equals(bookInfo.getRemark())) {
					isChapTotalBuy = true;
				}

				// column_bk_01 equal to "1" marks an imported book whose id is a local file path.
				// Only books without that mark are passed to insertBook.
				if (!"1".equals(bookInfo.getColumn_bk_01())) {
					PocketreadingApplication.mApp.insertBook(bookId, bookName, author, chapterIndex, maxChapterIndex, isChapTotalBuy, bookCoverUrl, false, des);
				}

				Intent intent = new Intent(getActivity(),
						TurnPageActivity.class);
				intent.putExtra("bookId", bookId);
				// For typeid "1" the reader also gets an id taken from file_format with one
				// leading '#' removed, for example "#5001" becomes "5001", and isYdBook true.
				if ("1".equals(bookInfo.getTypeid())) {
					String bookYiDongId = bookInfo.getFile_format();
					if (!TextUtils.isEmpty(bookYiDongId) && bookYiDongId.startsWith("#")) {
						bookYiDongId = bookYiDongId.substring(1);
					}
					intent.putExtra("bookYiDongId", bookYiDongId);
					intent.putExtra("isYdBook", true);
				} else {
					intent.putExtra("isYdBook", false);
				}
				startActivity(intent);

				LogUtil.e("reader", "bookReaderActvity------------");
			
		}
	}

	/**
	 * The list the grid shows. Grid positions index into it, and selection flags live on its
	 * entries. Reloads replace the list object instead of changing it in place.
	 */
	private ArrayList<BookColumn> tempBookShelfItem = new ArrayList<BookColumn>();
	/**
	 * Every read, update and delete of shelf rows in this fragment goes through this DAO.
	 */
	DaoColumn mDaoColumn = new DaoColumn(mContext, BookColumn.class);
	DaoColumn mDaoSortColumn = new DaoColumn(mContext, BookSortColumn.class);

	/**
	 * Reloads all rows, sorts them and builds a new adapter. tempChangeBookShelfItem becomes the
	 * same list object. onResume, several receivers, the update handler and the recommendation
	 * popup call this.
	 */
	private void gettempBookShelf() {
		tempBookShelfItem = (ArrayList<BookColumn>) mDaoColumn.queryAll();
		Collections.sort(tempBookShelfItem, mBookShelfComparator);
		tempChangeBookShelfItem = tempBookShelfItem;
		adapterBookShelf();
	}

	/**
	 * Removes only the database row; callers delete chapter and imported files themselves.
	 */
	private void deltempBookShelf(BookColumn argBookColumn) {
		mDaoColumn.delete(argBookColumn);
	}

	private void updatetempBookShelf(BookColumn argBookColumn) {
		mDaoColumn.update(argBookColumn);
	}

	private void insertSortDB(BookSortColumn mBookSortColumn) {
		mDaoSortColumn.insert(mBookSortColumn);
	}

	private void updateSortDB(BookSortColumn mBookSortColumn) {
		mDaoSortColumn.update(mBookSortColumn);
	}

	public void delSortData(int index) {
	}

	private void defaultSort() {
	}

	private void delSortDB(BookSortColumn mBookSortColumn) {
		mDaoSortColumn.delete(mBookSortColumn);
	}

	/**
	 * Confirmation dialog shared by manage mode and the single-book delete in the long-press
	 * sheet. Either way it deletes every book currently marked as selected.
	 */
	private void showDelDialog() {
		final Dialog dialog = new Dialog(mContext, R.style.book_Dialog);
		dialog.setContentView(R.layout.bookshelf_del_dialog);
		dialog.show();

		CheckBox mCheckBox = (CheckBox) dialog.findViewById(R.id.del_checkbox);
		// The checkbox writes straight into isDelChecked, which is read when OK is pressed.
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isDelChecked = true;
				} else {
					isDelChecked = false;
				}
			}
		});
		Button btn_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.e("onEvent", "移除本书:11");
				TCAgent.onEvent(mContext, "11");
				// The flag's value at the moment of the click is passed to the task, and deletion
				// runs on the AsyncTask's worker thread.
				AsyncDelBookTask AsyncDelBookTask = new AsyncDelBookTask();
				AsyncDelBookTask.execute(isDelChecked);
				dialog.dismiss();

			}
		});

		// Outside manage mode the only selected book is the long-pressed one: a delete that is not
		// confirmed leaves no book selected.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if (!isEditState()) {
					clearEditEnabled();
				}
			}
		});
		// Cancel calls cancel() rather than dismiss(), so the cancel listener runs and clears a
		// long-press selection.
		Button btn_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

	}

	/**
	 * Uses the edit bar's visibility to pick a direction. Entering hides the tab group, sets the
	 * flag and sets the delete button state. Leaving goes through editFinish.
	 */
	private void setEditLayout() {

		if (edit_layout.getVisibility() == View.GONE) {
			edit_layout.setVisibility(View.VISIBLE);
			rgs.setVisibility(View.GONE);
			isEditState = true;
			setEditEnabled();
			edit_layout.setVisibility(View.VISIBLE);
		} else {
			editFinish();
			edit_layout.setVisibility(View.GONE);
		}
		// Redraws the grid so every item picks up the new mode.
		if (mBookShelfAdapter != null) {
			mBookShelfAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Leaves manage mode: hides the bar, restores the select-all label and the tab group, and
	 * clears every selection mark. Callers must redraw the adapter themselves.
	 */
	public void editFinish() {
		edit_layout.setVisibility(View.GONE);
		Button mButton = (Button) view.findViewById(R.id.select_all);
		mButton.setText(getString(R.string.select_all));
		rgs.setVisibility(View.VISIBLE);
		isEditState = false;
		isSelectAllOrCancle = false;
		clearEditEnabled();
	}

	/**
	 * The delete button is enabled only while at least one book is marked. Otherwise it is greyed
	 * out. This runs after each selection change and after a deletion.
	 */
	private void setEditEnabled() {
		Button delete = (Button) view.findViewById(R.id.delete);
		if (!hasSelected()) {
			delete.setEnabled(false);
			delete.setTextColor(Color.parseColor("#7e7e7e"));
		} else {
			delete.setEnabled(true);
			delete.setTextColor(getResources().getColor(R.color.color800d1a));
		}

	}

	/**
	 * Clears the mark on every entry of the current list without redrawing.
	 */
	private void clearEditEnabled() {
		for (BookColumn column : tempBookShelfItem) {
			column.setSeled(false);
		}
	}

	/**
	 * Returns true as soon as one marked entry is found, and false for an empty shelf.
	 */
	private boolean hasSelected() {
		boolean z;
		for (BookColumn tmepBookColumn : tempBookShelfItem) {
			if (tmepBookColumn.isSeled()) {
				z = true;
				return z;
			}
		}
		z = false;
		return z;
	}

	/**
	 * Sets the flag on the entry in place; set() stores the same object back. A position past the
	 * end throws IndexOutOfBoundsException.
	 */
	private void updateTempBookshelf(int position, boolean isSeled) {
		BookColumn mBookColumn = tempBookShelfItem.get(position);
		mBookColumn.setSeled(isSeled);
		tempBookShelfItem.set(position, mBookColumn);
	}

	private void updateTempBookshelf_sort(String sortId) {
	}

	private ArrayList<BookColumn> tempChangeBookShelfItem = new ArrayList<BookColumn>();

	/**
	 * Keeps only the books whose typeid equals sort_id, ignoring case, in tempChangeBookShelfItem.
	 */
	private ArrayList<BookColumn> changeBookShelfItems(String sort_id) {
		tempChangeBookShelfItem.clear();
		for (BookColumn tmepBookColumn : tempBookShelfItem) {
			if (tmepBookColumn.getTypeid().equalsIgnoreCase(sort_id)) {
				tempChangeBookShelfItem.add(tmepBookColumn);
			}
		}
		return tempChangeBookShelfItem;
	}

	/**
	 * Sends the ids with mode "2", and the response is only logged. The startup sync in
	 * initCheckBookShelfUpdate uses mode "1" and applies its result.
	 */
	public void onClick_synCloud_Event(String bookIds) {
		RequestHttpClient.getInstance().synCloudBook(new SynCloudBookResponseHandler(mContext), mContext, bookIds, "2");
	}

	/**
	 * Ids of the books removed by the last batch delete, each followed by a comma, for example
	 * "a,b,".
	 */
	private StringBuffer bookIds;

	private void delTempBookshelf(boolean isDelChecked) {
		// Works on a copy: the grid adapter keeps the old list until delTempBookshelfOver gives it
		// this one on the main thread.
		tempBookShelfItem = new ArrayList<BookColumn>(tempBookShelfItem);
		// A fresh buffer each run, so ids from an earlier deletion are not carried over.
		bookIds = new StringBuffer();
		// Deleting while walking by index: a removed entry shifts the next one into slot i, so the
		// loop steps i back to check that slot again. Without this, every second adjacent selected
		// book would be skipped. This runs on the AsyncDelBookTask background thread.
		for (int i = 0; i < tempBookShelfItem.size(); i++) {
			if (tempBookShelfItem.get(i).isSeled()) {
				deltempBookShelf(tempBookShelfItem.get(i));
				bookIds.append(tempBookShelfItem.get(i).getId()).append(",");
				// The book's chapter directory is deleted only when the dialog's checkbox was
				// ticked.
				if (isDelChecked) {
					// 删除章节文件
					StorageUtils.delete(new File(StorageUtils.ONLINE_FILE_ROOT + tempBookShelfItem.get(i).getId()));
					BookColumn mBookColumn = tempBookShelfItem.get(i);
					String isImport = mBookColumn.getColumn_bk_01();
					if (!TextUtils.isEmpty(isImport)) {
						if ("1".equals(isImport)) {
							// An imported book also has a cached .lkc file named by the MD5 of its
							// path under LOCAL_ROOT. That file and the imported file at the id
							// path are both removed.
							StorageUtils.delete(new File(StorageUtils.LOCAL_ROOT + Md5Util.getMD5Str(mBookColumn.getId()) + ".lkc"));
							StorageUtils.delete(new File(mBookColumn.getId()));
						}
					}

				}
				// The reading record is dropped whether or not files were deleted.
				CommonUtil.getInstance().delReadRecord(getActivity(), tempBookShelfItem.get(i).getId());

				tempBookShelfItem.remove(tempBookShelfItem.get(i));
				i--;
			}
		}
	}

	/**
	 * Runs on the main thread after deletion. A new adapter is built on the shortened list, and
	 * the delete button is turned off because no marked entries remain.
	 */
	private void delTempBookshelfOver() {
		isDelChecked = false;
		mBookShelfAdapter = new BookShelfAdapter(mContext, tempBookShelfItem, this);
		shelf_list.setAdapter(mBookShelfAdapter);
		setEditEnabled();
	}

	/**
	 * Applies the same state to every position; each call also updates the label, the delete
	 * button and the grid.
	 */
	private void setSelectAll(boolean isSelectAllOrCancle) {
		for (int i = 0; i < tempBookShelfItem.size(); i++) {
			setSelectAlllistener(i, isSelectAllOrCancle);
		}
	}

	/**
	 * Has no effect outside manage mode; in manage mode it also sets the select-all label.
	 */
	private void setSelectAlllistener(int position, boolean isSelectAllOrCancle) {
		if (isEditState()) {
			if (isSelectAllOrCancle) {
				updateTempBookshelf(position, true);
				Button mButton = (Button) view.findViewById(R.id.select_all);
				mButton.setText(getString(R.string.cancel_select_all));
			} else {
				updateTempBookshelf(position, false);
				Button mButton = (Button) view.findViewById(R.id.select_all);
				mButton.setText(getString(R.string.select_all));
			}
			setEditEnabled();
			mBookShelfAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Uses the item view's "selected" label visibility as the current state, flips it, and writes
	 * the new state into the list entry. Outside manage mode nothing happens.
	 */
	private void setSelectlistener(View view, int position) {
		if (isEditState()) {
			View mView = view.findViewById(R.id.selected_label);
			View mSlectView = view.findViewById(R.id.select_label);
			if (mView.getVisibility() == View.GONE) {
				mView.setVisibility(View.VISIBLE);
				mSlectView.setVisibility(View.GONE);
				updateTempBookshelf(position, true);
			} else {
				updateTempBookshelf(position, false);
				mView.setVisibility(View.GONE);
				mSlectView.setVisibility(View.VISIBLE);
			}
			setEditEnabled();
		}
	}

	public BookShelfAdapter getmBookShelfAdapter() {
		return mBookShelfAdapter;
	}

	/**
	 * Both branches build a new adapter on the current list. The item listeners below are set
	 * again on every reload.
	 */
	private void adapterBookShelf() {
		if (tempBookShelfItem != null && tempBookShelfItem.size() > 0) {
			bookShelf_size = tempBookShelfItem.size();

			mBookShelfAdapter = new BookShelfAdapter(mContext, tempBookShelfItem, this);
			shelf_list.setAdapter(mBookShelfAdapter);
			mBookShelfAdapter.notifyDataSetChanged();
		} else {
			mBookShelfAdapter = new BookShelfAdapter(mContext, tempBookShelfItem, this);
			shelf_list.setAdapter(mBookShelfAdapter);
		}

		shelf_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// A position equal to the book count is the cell after the last book. Outside
				// manage mode it opens the channel page, and only when CMMREAD_CHANNEL is set.
				if (position == tempBookShelfItem.size()) {
					if (isEditState()) {
						Toast.makeText(mContext, "请您先编辑完成", Toast.LENGTH_LONG).show();
					} else {
						if (!TextUtils.isEmpty(PocketreadingApplication.CMMREAD_CHANNEL)) {
							Intent mIntent = new Intent(getActivity(), BookChannelActivity.class);
							mIntent.putExtra("channelId", PocketreadingApplication.CMMREAD_CHANNEL);
							getActivity().startActivity(mIntent);
						}

					}
				} else {
					// Runs on every tap; in manage mode this is all that happens, because the open
					// path below is skipped.
					setSelectlistener(arg1, position);
					if (!isEditState() && !isLoading) {
						BookColumn bookInfo = tempBookShelfItem.get(position);
						if (bookInfo != null) {
							// Remembered so cmccChapterDownReceiver can open the same book once
							// its catalogue download finishes.
							clickedPosition = position;
							// A typeid "1" book with no bookinfoall.txt needs its catalogue first.
							// The loading dialog stays up until the download receiver opens the
							// book.
							if ("1".equals(bookInfo.getTypeid()) && !checkChapterListExit(bookInfo.getId())) {
								CommonUtil.getInstance().showLoadingDialog("加载中", getActivity(), null);
								downCmccChapterFile(bookInfo.getId());
							} else {
								// Clears the book's update marker and saves it before the reader
								// opens.
								bookInfo.setIsUpdate("0");
								mDaoColumn.update(bookInfo);
								String bookId = bookInfo.getId();
								String bookName = bookInfo.getName();
								String author = bookInfo.getAuthor();
								String bookCoverUrl = bookInfo.getImgurl();
								int chapterIndex = 1;
								String des = StringUtils.changeDes(bookInfo.getDes());
								int maxChapterIndex = 0;
								if (!TextUtils.isEmpty(bookInfo.getColumn_bk_05())) {
									maxChapterIndex = Integer.valueOf(bookInfo.getColumn_bk_05());
								}
								boolean isChapTotalBuy = false;

								if ("2".equals(bookInfo.getRemark()) || "3".equals(bookInfo.getRemark())) {
									isChapTotalBuy = false;
								} else if ("1".equals(bookInfo.getRemark())) {
									isChapTotalBuy = true;
								}

								// Imported books get an empty cc, while other books are recorded
								// with the shelf as their source and registered through
								// insertBook.
								if (!"1".equals(bookInfo.getColumn_bk_01())) {
									PocketreadingApplication.cc = Constant.CC_BOOK_SHELF;
									PocketreadingApplication.mApp.insertBook(bookId, bookName, author, chapterIndex, maxChapterIndex, isChapTotalBuy, bookCoverUrl, false, des);
								} else {
									PocketreadingApplication.cc = "";
								}

								bookInfo.getTypeid();

								Intent intent = new Intent(mContext, TurnPageActivity.class);
								// REORDER_TO_FRONT brings an existing reader activity forward
								// instead of starting a second one.
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								intent.putExtra("bookId", bookId);
								if ("1".equals(bookInfo.getTypeid())) {
									String bookYiDongId = bookInfo.getFile_format();
									if (!TextUtils.isEmpty(bookYiDongId) && bookYiDongId.startsWith("#")) {
										bookYiDongId = bookYiDongId.substring(1);
									}
									intent.putExtra("bookYiDongId", bookYiDongId);
									intent.putExtra("isYdBook", true);
								} else {
									intent.putExtra("isYdBook", false);
								}
								intent.putExtra("src", Constant.CC_BOOK_SHELF);
								startActivity(intent);

								// Refreshes the shelf entry for the opened book through
								// BookUpdateReader after the reader has been started.
								mBookUpdateReader = new BookUpdateReader();
								mBookUpdateReader.init(mContext, bookInfo.getId());
								mBookUpdateReader.updateBookShelfItems();
							}
						}
					}
				}

			}
		});

		shelf_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// A long press on the trailing cell does nothing. Returning true consumes the
				// press in every case, so no click follows it.
				if (arg2 == tempBookShelfItem.size()) {

				} else {
					if (!checkisEditState()) {
						LogUtil.e("onEvent", "长按封面:10");
						TCAgent.onEvent(getActivity(), "10");
						showBookOnItemLongAlertDialog(arg2);
					}
				}
				return true;
			}

		});
	}

	/**
	 * Position passed to bookReaderActvity(int) by chapterDownBroadcast when a chapter download
	 * ends while isLoading is true.
	 */
	private int clickPosition;

	/**
	 * Picks the timeline or the chat scene in send2Weichat; send2Weixin and send2WeixinFriend set
	 * it right before calling that method.
	 */
	boolean isTimeline = false;

	/**
	 * Meant for a worker thread: it reads files and reports only through handler. Message 1
	 * carries the reader Intent, -2 means the imported file is missing, 2 sends the book to
	 * bookFreeRead, and -1 means the catalogue is empty.
	 */
	private void bookReaderActvity(int position) {
		BookColumn bookColumn = tempBookShelfItem.get(position);
		DaoColumn mDaoColumn = new DaoColumn(mContext, BookColumn.class);
		// Reloads the row so the saved progress is current, not the copy held by the list.
		bookColumn = mDaoColumn.queryById(bookColumn.getId());
		// An imported book opens straight from its file path with charset column_bk_02 and its
		// saved offset, and skips the catalogue steps below.
		if ("1".equals(bookColumn.getColumn_bk_01())) {
			if (new File(bookColumn.getId()).exists()) {
				Intent intent = new Intent((Activity) mContext, TurnPageActivity.class);
				intent.putExtra("fileType", "1");
				intent.putExtra("fileCharset", bookColumn.getColumn_bk_02());
				intent.putExtra("bookId", bookColumn.getId());
				intent.putExtra("curChapterPosition", (int) bookColumn.getProgressPosition());
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = intent;
				handler.sendMessage(msg);
			} else {
				Message msg = handler.obtainMessage();
				msg.what = -2;
				handler.sendMessage(msg);
			}
			return;
		}

		// The full catalogue bookinfoall.txt is preferred and bookinfo.txt is the fallback. With
		// neither file, the book goes to bookFreeRead.
		File fileTemp = new File(StorageUtils.ONLINE_FILE_ROOT + bookColumn.getId() + "/bookinfoall.txt");
		if (!fileTemp.exists()) {
			fileTemp = new File(StorageUtils.ONLINE_FILE_ROOT + bookColumn.getId() + "/bookinfo.txt");
			if (!fileTemp.exists()) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = bookColumn;
				handler.sendMessage(msg);
				return;
			}
		}

		// Chapter positions start at 0 and chapter ids at 1, so position 4 checks chapter "5". A
		// missing chapter file also sends the book to bookFreeRead.
		if (!BusinessUtil.isExBookChapter(bookColumn.getId(), String.valueOf(bookColumn.getChapterPosition() + 1))) {
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.obj = bookColumn;
			handler.sendMessage(msg);
			return;
		}

		long start = System.currentTimeMillis();
		String strParagraph = "";
		// A read failure leaves the text empty. Gson returns null for empty input, which ends in
		// the -1 message below.
		try {
			byte[] bytes = FileUtils.getFileBytes(fileTemp);
			strParagraph = new String(bytes, "UTF-8");
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		List<BookDir> list = null;
		try {
			list = new Gson().fromJson(strParagraph, new TypeToken<List<BookDir>>() {
			}.getType());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		long end = System.currentTimeMillis();
		LogUtil.e("reader", "in_time" + String.valueOf(end - start));
		if (list == null || list.size() == 0) {
			handler.sendEmptyMessage(-1);
			return;
		}

		// A trailing null entry is dropped, so the array sizes and bookLenght are based on the
		// last real chapter.
		if (list.get(list.size() - 1) == null) {
			list.remove(list.size() - 1);
		}

		int dirLength = list.size();
		String[] chapterNameList = BookInfoUtils.getChapterNameList(bookColumn.getId());
		// Three parallel arrays indexed by catalogue position: offset, price and chapter id.
		long[] positionList = new long[dirLength];
		double[] priceList = new double[dirLength];
		String[] chapterIdList = new String[dirLength];

		if (list != null) {
			int i = 0;
			for (BookDir bookDir1 : list) {
				positionList[i] = bookDir1.getPosition();
				priceList[i] = bookDir1.getPrice();
				chapterIdList[i] = bookDir1.getChapterid();
				i++;
			}
		}
		Intent intent = new Intent((Activity) mContext, TurnPageActivity.class);
		intent.putExtra("bookId", bookColumn.getId());
		// Total length is the offset of the last catalogue entry.
		intent.putExtra("bookLenght", list.get(list.size() - 1).getPosition());
		intent.putExtra("chapterIdList", chapterIdList);

		if (chapterNameList != null) {
			intent.putExtra("chapterNameList", chapterNameList);
		}
		intent.putExtra("positionList", positionList);
		intent.putExtra("priceList", priceList);
		int lastReadPosition = BusinessUtil.getLastReadPosition(list, bookColumn.getId());
		// A saved chapter past the catalogue's end, for example position 12 in a 10-entry
		// catalogue, opens at BusinessUtil's last read position with offset 0. Otherwise the saved
		// chapter and offset are used.
		if (bookColumn.getChapterPosition() > list.size() - 1) {
			intent.putExtra("curPosition", lastReadPosition);
			intent.putExtra("curChapterPosition", 0);
		} else {
			intent.putExtra("curPosition", bookColumn.getChapterPosition());
			intent.putExtra("curChapterPosition", (int) bookColumn.getProgressPosition());
		}

		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.obj = intent;
		handler.sendMessage(msg);
		// After the reader is posted, an update check starts whose downloaded zip is handled by
		// HandlerChapter.
		mBookUpdateReader = new BookUpdateReader();
		mBookUpdateReader.init(mContext, bookColumn.getId());
		mBookUpdateReader.setmHandler(HandlerChapter);
		if (mBookUpdateReader.cheackUpdate()) {

		}
	}

	/**
	 * Receives a zip path, unpacks it into the book's chapter directory, deletes the zip,
	 * refreshes the shelf entry and broadcasts that chapter loading is over. It depends on
	 * mBookUpdateReader still being the instance that posted the message.
	 */
	Handler HandlerChapter = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String zipFileName = (String) msg.obj;
			try {
				CompressUtil.upzipFile(zipFileName, StorageUtils.ONLINE_FILE_ROOT + mBookUpdateReader.getBookId());
			} catch (IOException e) {
				e.printStackTrace();
			}
			StorageUtils.delete(new File(zipFileName));
			mBookUpdateReader.updateBookShelfItems();
			Intent intentLoad = new Intent();
			intentLoad.setAction("com.kongzhong.reader.totalChpaterload.over");
			mContext.sendBroadcast(intentLoad);
		}
	};

	
	/**
	 * Brings share results to the thread that created this handler. 1 is success, 2 cancel and 3
	 * error; all three close the loading dialog, and only success toasts and records the share.
	 */
	Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 成功
				Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
				dismissShareLoading();
				PocketreadingApplication.mApp.messagetype = 2;
				PocketreadingApplication.mApp.weichatShareType = "3";
				PocketreadingApplication.mApp.weichatShareBookId = "";
				if (getActivity() != null) {
					CommonUtil.getInstance().addBookShare(getActivity());
				}
				break;
			case 2:// 取消
				dismissShareLoading();
				break;
			case 3:// 失败
				dismissShareLoading();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * While true, grid taps do not open books, and the chapter-download broadcasts go on with the
	 * open that was already started.
	 */
	private boolean isLoading = false;

	/**
	 * Main-thread side of bookReaderActvity(int) and go2ReadPage; each case closes the loading
	 * dialog before it shows anything.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				if (msg.obj instanceof Intent) {
					Intent intent = (Intent) msg.obj;
					CommonUtil.getInstance().dismissLoadingDialog();
					// Started for result with request code 1; onActivityResult passes every result
					// on to Tencent.onActivityResultData.
					startActivityForResult(intent, 1);
				}
				break;
			case -1:
				CommonUtil.getInstance().dismissLoadingDialog();
				Toast.makeText(mContext, "章节不全，无法阅读。", Toast.LENGTH_SHORT).show();
				break;
			case -2:
				CommonUtil.getInstance().dismissLoadingDialog();
				CommonUtil.showReadErrorDialog("阅读提示", "文件不存在，无法阅读。", (Activity) mContext);
				break;
			case 2:
				if (msg.obj instanceof BookColumn) {
					BookColumn bookColumn = (BookColumn) msg.obj;
					bookFreeRead(bookColumn);
				}
				break;
			// Message 10001 opens the first book on the sorted shelf.
			case 10001:
				go2ReadPage();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens whatever book sorts first, going through the same steps as a grid tap; an empty shelf
	 * opens nothing.
	 */
	public void go2ReadPage() {
		if (tempBookShelfItem == null || tempBookShelfItem.isEmpty()) {
			return;
		}
		BookColumn bookInfo = tempBookShelfItem.get(0);
		if (bookInfo != null) {
			bookInfo.setIsUpdate("0");
			mDaoColumn.update(bookInfo);
			String bookId = bookInfo.getId();
			String bookName = bookInfo.getName();
			String author = bookInfo.getAuthor();
			String bookCoverUrl = bookInfo.getImgurl();
			int chapterIndex = 1;
			String des = StringUtils.changeDes(bookInfo.getDes());
			int maxChapterIndex = 0;
			if (!TextUtils.isEmpty(bookInfo.getColumn_bk_05())) {
				maxChapterIndex = Integer.valueOf(bookInfo.getColumn_bk_05());
			}
			boolean isChapTotalBuy = false;

			if ("2".equals(bookInfo.getRemark()) || "3".equals(bookInfo.getRemark())) {
				isChapTotalBuy = false;
			} else if ("1".equals(bookInfo.getRemark())) {
				isChapTotalBuy = true;
			}

			if (!"1".equals(bookInfo.getColumn_bk_01())) {
				PocketreadingApplication.cc = Constant.CC_BOOK_SHELF;
				PocketreadingApplication.mApp.insertBook(bookId, bookName, author, chapterIndex, maxChapterIndex, isChapTotalBuy, bookCoverUrl, false, des);
			} else {
				PocketreadingApplication.cc = "";
			}

			Intent intent = new Intent(mContext, TurnPageActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("bookId", bookId);
			if ("1".equals(bookInfo.getTypeid())) {
				String bookYiDongId = bookInfo.getFile_format();
				if (!TextUtils.isEmpty(bookYiDongId) && bookYiDongId.startsWith("#")) {
					bookYiDongId = bookYiDongId.substring(1);
				}
				intent.putExtra("bookYiDongId", bookYiDongId);
				intent.putExtra("isYdBook", true);
			} else {
				intent.putExtra("isYdBook", false);
			}
			intent.putExtra("src", Constant.CC_BOOK_SHELF);
			startActivity(intent);

			mBookUpdateReader = new BookUpdateReader();
			mBookUpdateReader.init(mContext, bookInfo.getId());
			mBookUpdateReader.updateBookShelfItems();
		
		}
	}

	/**
	 * 下载收藏的免费书籍的章节
	 */
	private void bookFreeRead(BookColumn bookColumn) {
		// Chapter id is the saved position plus one. If the chapter list has not been downloaded,
		// the book directory is created and the list is fetched before the chapter request.
		mBookFreeRead = new BookFreeRead();
		mBookFreeRead.init((Activity) mContext, bookColumn.getId());
		String mChapId = String.valueOf(bookColumn.getChapterPosition() + 1);

		mBookFreeRead.setChapId(mChapId);
		// An empty string stands in for the phone number when none is stored.
		String s = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null ? "" : StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber");
		String type = "1";
		String downloadtype = BusinessUtil.read_book_downloadtype[0];
		if (!mBookFreeRead.checkChpaterDownLoad()) {
			mBookFreeRead.mkBookdir();
			mBookFreeRead.actionDownLoadChapter(HttpRequestUrl.BOOK_CHAPTER_URL + "bookId=" + bookColumn.getId());
		}
		// With jump-to-activity turned off, preDownLoad fetches the chapter without starting a
		// reader from here.
		mBookFreeRead.setJump2Activity(false);
		mBookFreeRead.preDownLoad(s, bookColumn.getId(), mBookFreeRead.getChapterContent(bookColumn.getId(), Integer.valueOf(mChapId)), type, downloadtype);

	}

	/**
	 * Same reload as gettempBookShelf, but adapterInitBookShelf reuses the current adapter when
	 * the shelf is not empty.
	 */
	private void getInittempBookShelf() {
		tempBookShelfItem = (ArrayList<BookColumn>) mDaoColumn.queryAll();
		Collections.sort(tempBookShelfItem, mBookShelfComparator);
		tempChangeBookShelfItem = tempBookShelfItem;
		adapterInitBookShelf();
	}

	/**
	 * Non-empty shelf: re-attaches the existing adapter if there is one. Empty shelf: builds a new
	 * adapter so the grid shows its empty state.
	 */
	private void adapterInitBookShelf() {
		if (tempBookShelfItem != null && tempBookShelfItem.size() > 0) {
			bookShelf_size = tempBookShelfItem.size();
			if (mBookShelfAdapter != null) {
				shelf_list.setAdapter(mBookShelfAdapter);
				mBookShelfAdapter.notifyDataSetChanged();
			}

		} else {
			mBookShelfAdapter = new BookShelfAdapter(mContext, tempBookShelfItem, this);
			shelf_list.setAdapter(mBookShelfAdapter);
		}

	}

	public void send2Weichat(BookColumn bookColumn) {
		// The image URL field holds a local cover path here. Without that file nothing is sent and
		// a failure toast appears.
		if (!new File(bookColumn.getImgurl()).exists()) {
			// 不能分享
			Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			// The share page URL is built from the template with the book id filled in.
			String shareURL = String.format(HttpRequestUrl.BOOK_SHARE_URL, bookColumn.getId(), "kongbook");
			if ("口袋书屋".equals(getResources().getString(R.string.app_name))) {
				shareURL = String.format(HttpRequestUrl.BOOK_SHARE_URL, bookColumn.getId(), "kongbook");
			}
			webpage.webpageUrl = shareURL;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = String.format(getResources().getString(R.string.weichat_book_title), bookColumn.getName(), bookColumn.getAuthor());

			String des = "";
			if (!TextUtils.isEmpty(bookColumn.getDes())) {
				des = StringUtils.changeDes(bookColumn.getDes());
			}
			msg.description = String.format(getResources().getString(R.string.weichat_book_author), des);

			// The thumbnail is the local cover scaled to 80 by 100 before it is turned into bytes.
			Bitmap thumb = ImageLoaderLocal.getLoacalBitmap(bookColumn.getImgurl(), 80, 100);

			msg.thumbData = WeichatUtil.bmpToByteArray(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// The scene comes from isTimeline, and share type "1" for timeline or "2" for chat is
			// stored on the application with the book id before the request is sent.
			req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			if (isTimeline) {
				PocketreadingApplication.mApp.weichatShareType = "1";
			} else {
				PocketreadingApplication.mApp.weichatShareType = "2";
			}
			PocketreadingApplication.mApp.weichatShareBookId = bookColumn.getId();

			api.sendReq(req);
		
		}

	}

	/**
	 * Gives each request a distinct transaction: the type followed by the current milliseconds, or
	 * only the milliseconds when type is null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Uses the same layout as showDelDialog, but deletion runs on the main thread through
	 * delTempOneBookshelf, and cancel only dismisses.
	 */
	private void showDelOneDialog() {
		final Dialog dialog = new Dialog(mContext, R.style.book_Dialog);
		dialog.setContentView(R.layout.bookshelf_del_dialog);
		dialog.show();

		CheckBox mCheckBox = (CheckBox) dialog.findViewById(R.id.del_checkbox);
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isDelOneChecked = true;
				} else {
					isDelOneChecked = false;
				}
			}
		});
		Button btn_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delTempOneBookshelf(isDelChecked);
				dialog.dismiss();
			}
		});

		Button btn_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Same back-stepping removal as delTempBookshelf, but only the chapter directory is deleted.
	 * Read records and imported files are left alone, and the adapter is rebuilt right away.
	 */
	private void delTempOneBookshelf(boolean isDelChecked) {
		for (int i = 0; i < tempBookShelfItem.size(); i++) {
			if (tempBookShelfItem.get(i).isSeled()) {
				deltempBookShelf(tempBookShelfItem.get(i));
				if (isDelChecked) {
					StorageUtils.delete(new File(StorageUtils.ONLINE_FILE_ROOT + tempBookShelfItem.get(i).getId()));
				}

				tempBookShelfItem.remove(tempBookShelfItem.get(i));
				i--;
			}
		}
		mBookShelfAdapter = new BookShelfAdapter(mContext, tempBookShelfItem, this);
		shelf_list.setAdapter(mBookShelfAdapter);
		setEditEnabled();
	}

	/**
	 * Fills the reused long-press sheet for one book and returns that book's entry. The cover is
	 * loaded from its local path, with the default cover when the path is empty or does not
	 * decode.
	 */
	private BookColumn setBookInfo(int position) {
		BookColumn mBookColumn = tempBookShelfItem.get(position);

		if (!TextUtils.isEmpty(mBookColumn.getImgurl())) {
			Bitmap bitmap = ImageLoaderLocal.getLoacalBitmap(mBookColumn.getImgurl());
			if (bitmap == null) {
				((ImageView) bookShelfLayoutView.findViewById(R.id.book_cover)).setBackgroundResource(R.drawable.cover);
			} else {
				((ImageView) bookShelfLayoutView.findViewById(R.id.book_cover)).setBackgroundDrawable(FormatTools.getInstance().bitmap2Drawable(bitmap));
			}

		} else {
			((ImageView) bookShelfLayoutView.findViewById(R.id.book_cover)).setBackgroundResource(R.drawable.cover);
		}

		((TextView) bookShelfLayoutView.findViewById(R.id.book_name)).setText(mBookColumn.getName());
		((TextView) bookShelfLayoutView.findViewById(R.id.book_author)).setText("作者 ：" + mBookColumn.getAuthor());
		String file_format = mBookColumn.getFile_format();
		// An empty format gets an unknown-format label, a value starting with '#' gets a text-file
		// label, and any other value is shown as it is.
		if (TextUtils.isEmpty(file_format)) {
			file_format = "未知文件格式";
		}else if(file_format.startsWith("#")){
			file_format = "txt文件";
		}
		((TextView) bookShelfLayoutView.findViewById(R.id.book_file_format)).setText(file_format);
		((TextView) bookShelfLayoutView.findViewById(R.id.book_progress)).setText("已读 ：" + mBookColumn.getProgress());
		// An empty description hides the text view.
		if (TextUtils.isEmpty(mBookColumn.getDes())) {
			((TextView) bookShelfLayoutView.findViewById(R.id.tvDes)).setVisibility(View.GONE);
		} else {
			((TextView) bookShelfLayoutView.findViewById(R.id.tvDes)).setText("" + mBookColumn.getDes());
		}

		return mBookColumn;
	}

	private boolean isDelOneChecked;

	public boolean isEditState() {
		return isEditState;
	}

	/**
	 * -1 means no catalogue download is waiting to open a book; the download receiver returns
	 * early in that case.
	 */
	public int clickedPosition = -1;// 用于匹配下载是对应的下载的书籍

	/**
	 * Unregisters the six receivers that onResume registered, so they are not left attached to the
	 * activity after the fragment stops. Any exception is caught and ignored.
	 */
	@Override
	public void onStop() {
		try {
			mContext.unregisterReceiver(chapterDownBroadcast);
			mContext.unregisterReceiver(batteryBroadcast);
			mContext.unregisterReceiver(initBookFinishBroadcast);
			mContext.unregisterReceiver(bookShelfAdapterNotify);
			mContext.unregisterReceiver(bookRecommendNotify);
			mContext.unregisterReceiver(cmccChapterDownReceiver);
		} catch (Exception e) {

		}
		super.onStop();
	}

	/**
	 * Completion broadcast for the catalogue download started in downCmccChapterFile. Type 1 for
	 * the catalogue URL opens the book at clickedPosition, and types 3 and 9 only close the
	 * loading dialog.
	 */
	private BroadcastReceiver cmccChapterDownReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);

		}

		private void handleIntent(Intent broadcastintent) {
			if (broadcastintent != null && broadcastintent.getAction().equals("com.yyxu.download.activities.DownloadListActivity")) {
				switch (broadcastintent.getIntExtra("type", -1)) {
				case 1:

					String url = broadcastintent.getStringExtra("url");
					// Only a completed download whose URL is this host's book-info page continues.
					// That URL carries the bookId query, so other downloads do not trigger an
					// open.
					if (!TextUtils.isEmpty(url) && url.startsWith("http://" + HttpRequestUrl.IP_HOST + "/android/book/downloadbookinfo.jsp?bookId=")) {
						CommonUtil.getInstance().dismissLoadingDialog();
						if (clickedPosition == -1) {
							return;
						}
						BookColumn bookInfo = tempBookShelfItem.get(clickedPosition);
						if (bookInfo != null) {
							bookInfo.setIsUpdate("0");
							mDaoColumn.update(bookInfo);
							String bookId = bookInfo.getId();
							String bookName = bookInfo.getName();
							String author = bookInfo.getAuthor();
							String bookCoverUrl = bookInfo.getImgurl();
							int chapterIndex = 1;
							String des = StringUtils.changeDes(bookInfo.getDes());
							int maxChapterIndex = 0;
							if (!TextUtils.isEmpty(bookInfo.getColumn_bk_05())) {
								maxChapterIndex = Integer.valueOf(bookInfo.getColumn_bk_05());
							}
							boolean isChapTotalBuy = false;

							if ("2".equals(bookInfo.getRemark()) || "3".equals(bookInfo.getRemark())) {
								isChapTotalBuy = false;
							} else if ("1".equals(bookInfo.getRemark())) {
								isChapTotalBuy = true;
							}

							if (!"1".equals(bookInfo.getColumn_bk_01())) {
								PocketreadingApplication.cc = Constant.CC_BOOK_SHELF;
								PocketreadingApplication.mApp.insertBook(bookId, bookName, author, chapterIndex, maxChapterIndex, isChapTotalBuy, bookCoverUrl, false,
										des);
							} else {
								PocketreadingApplication.cc = "";
							}

							Intent intent = new Intent(mContext, TurnPageActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("bookId", bookId);
							if ("1".equals(bookInfo.getTypeid())) {
								String bookYiDongId = bookInfo.getFile_format();
								if (!TextUtils.isEmpty(bookYiDongId) && bookYiDongId.startsWith("#")) {
									bookYiDongId = bookYiDongId.substring(1);
								}
								intent.putExtra("bookYiDongId", bookYiDongId);
								intent.putExtra("isYdBook", true);
							} else {
								intent.putExtra("isYdBook", false);
							}
							intent.putExtra("src", Constant.CC_BOOK_SHELF);
							startActivity(intent);

							mBookUpdateReader = new BookUpdateReader();
							mBookUpdateReader.init(mContext, bookInfo.getId());
							mBookUpdateReader.updateBookShelfItems();
					
						}
					}
					break;

				case 3:
				case 9:
					CommonUtil.getInstance().dismissLoadingDialog();
					break;

				default:
					break;
				}
			}
		}
	};
	
	/**
	 * Response handling runs in MessageResponseHandler, which calls initMessage only for a success
	 * code and a non-null list.
	 */
	private void getMessage() {
		RequestHttpClient.getInstance().notifyMessage(new MessageResponseHandler(mContext), mContext);
	}

	/**
	 * The marquee strip shows only when there is at least one message; otherwise it is hidden.
	 */
	private void initMessage(ArrayList<MessageBean> mdata) {
		if (mdata != null && mdata.size() > 0) {
			notify_message.setVisibility(View.VISIBLE);
			shelf_notifyButton.setMdata(mdata);
			shelf_notifyButton.initText();
		} else {
			notify_message.setVisibility(View.GONE);
		}
	}

	/**
	 * Reloads the shelf when another screen reports that a book was collected.
	 */
	private BroadcastReceiver bookShelfAdapterNotify = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.kongzhong.reader.bookcollected".equals(intent.getAction())) {
				gettempBookShelf();
			}
		}
	};

	private BroadcastReceiver initBookFinishBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// initDB.over is received but not acted on; initBook.over closes the loading dialog
			// and reloads the shelf.
			if ("com.kongzhong.reader.initDB.over".equals(intent.getAction())) {

			} else if ("com.kongzhong.reader.initBook.over".equals(intent.getAction())) {
				CommonUtil.getInstance().dismissLoadingDialog();
				gettempBookShelf();
			}
		}
	};

	/**
	 * End of a chapter download. chapterPositionStr "3" shows an all-chapters-done toast, and a
	 * pending open goes on in a new thread because bookReaderActvity(int) reads files.
	 */
	private BroadcastReceiver chapterDownBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.kongzhong.reader.down.over".equals(intent.getAction())) {
				if ("3".equals(intent.getStringExtra("chapterPositionStr"))) {
					Toast.makeText(mContext, "全部可用章节下载完成", Toast.LENGTH_SHORT).show();
				}
				if (isLoading) {
					new Thread() {
						@Override
						public void run() {
							bookReaderActvity(clickPosition);
						};
					}.start();
				}
			} else if ("com.kongzhong.reader.down.faile".equals(intent.getAction())) {
				CommonUtil.getInstance().dismissLoadingDialog();
				if (isLoading) {
					Toast.makeText((Activity) mContext, "章节下载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Sent by mLoadingDialogHandler once the last recommendation cover has been handled. Sliding
	 * and the menu toggle are turned off while the popup is built and turned back on after
	 * getRecommendPop returns.
	 */
	private BroadcastReceiver bookRecommendNotify = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.kongzhong.reader.bookRecommend".equals(intent.getAction())) {
				if (sm != null) {
					sm.setSlidingEnabled(false);
				}
				if (title_left_toggle != null) {
					title_left_toggle.setClickable(false);
				}
				getRecommendPop();
				if (sm != null) {
					sm.setSlidingEnabled(true);
				}
				if (title_left_toggle != null) {
					title_left_toggle.setClickable(true);
				}
			}
		}
	};

	/**
	 * One filter per receiver; onStop unregisters each of them. A new BatteryBroadcast is created
	 * on every resume.
	 */
	private void regBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kongzhong.reader.down.over");
		filter.addAction("com.kongzhong.reader.down.faile");
		mContext.registerReceiver(chapterDownBroadcast, filter);
		batteryBroadcast = new BatteryBroadcast();
		IntentFilter filter2 = new IntentFilter("android.intent.action.BATTERY_CHANGED");
		mContext.registerReceiver(batteryBroadcast, filter2);

		IntentFilter filter3 = new IntentFilter();
		filter3.addAction("com.kongzhong.reader.initDB.over");
		filter3.addAction("com.kongzhong.reader.initBook.over");
		mContext.registerReceiver(initBookFinishBroadcast, filter3);

		IntentFilter filter4 = new IntentFilter();
		filter4.addAction("com.kongzhong.reader.bookcollected");
		mContext.registerReceiver(bookShelfAdapterNotify, filter4);

		IntentFilter filter5 = new IntentFilter();
		filter5.addAction("com.kongzhong.reader.bookRecommend");
		mContext.registerReceiver(bookRecommendNotify, filter5);

		IntentFilter filter6 = new IntentFilter();
		filter6.addAction("com.yyxu.download.activities.DownloadListActivity");
		mContext.registerReceiver(cmccChapterDownReceiver, filter6);

	}

	// 本地书籍导入
	public void localImport() {
		// The file browser is opened first, then the bottom menu dialog is closed if this call
		// came from it.
		startActivity(new Intent(mContext, FileBrowserActivity.class));
		if (bookShelfDialog != null && bookShelfDialog.isShowing()) {
			bookShelfDialog.dismiss();
		}
	}

	private void showMenuWindow(View parent) {
		Resources r = mContext.getResources();
		float bookshelf_bar_height_temp = r.getDimension(R.dimen.bookshelf_bar_height);
		bookshelf_bar_height = (int) bookshelf_bar_height_temp;
		float bookshelf_menu_height_temp = r.getDimension(R.dimen.bookshelf_sort_height);
		int bookshelf_menu_height = (int) bookshelf_menu_height_temp;
		float bookshelf_menu_width_temp = r.getDimension(R.dimen.bookshelf_menu_width);
		int bookshelf_menu_width = (int) bookshelf_menu_width_temp;
		// The popup and its view are built once and reused; the listeners below are attached again
		// on every show.
		if (menuPopupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			menuView = inflater.inflate(R.layout.bookshelf_menu_group_list, null);
			menuPopupWindow = new PopupWindow(menuView, bookshelf_menu_width, bookshelf_menu_height);
		}

		menuPopupWindow.setOutsideTouchable(true);
		menuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		menuPopupWindow.setAnimationStyle(R.style.bookshelf_popwindow_anim_style);
		int[] location = new int[2];
		title_right_flag.getLocationOnScreen(location);
		LogUtil.e("reader", "title_right_flag.getHeight() : " + title_right_flag.getHeight());
		// The popup's left edge is the flag's x minus the popup width, and its top is the flag's
		// bottom. A flag at x 700 with a 300-px popup gives left 400, so the popup ends where the
		// flag begins.
		menuPopupWindow.showAtLocation(title_right_flag, Gravity.NO_GRAVITY, location[0] - menuPopupWindow.getWidth(), location[1] + title_right_flag.getHeight());
		menuPopupWindow.setFocusable(true);
		// Replaces the dimension-based height with WRAP_CONTENT after the popup is shown.
		initLayoutParams();
		menuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});

		menuView.findViewById(R.id.group_list_manager).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				managementBookshelf();
				menuPopupWindow.dismiss();
				LogUtil.e("onEvent", "管理书架:5");
				TCAgent.onEvent(getActivity(), "5");
			}
		});

		menuView.findViewById(R.id.group_list_import).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 本地书籍导入
				localImport();
				menuPopupWindow.dismiss();
				LogUtil.e("onEvent", "导入本地:6");
				TCAgent.onEvent(getActivity(), "6");
			}
		});

		menuView.findViewById(R.id.group_list_cloudsynbook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), CloudSynBookActivity.class));
				menuPopupWindow.dismiss();
				LogUtil.e("onEvent", "云书架:7");
				TCAgent.onEvent(getActivity(), "7");
			}
		});

		menuView.findViewById(R.id.group_list_checkupdate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkBookShelfUpdate();
				menuPopupWindow.dismiss();
				LogUtil.e("onEvent", "检查连载:8");
				TCAgent.onEvent(getActivity(), "8");
			}
		});
	}

	public void setLayoutParams(String type) {
	
	}
	public void initLayoutParams(){
		// Lets the menu list size its own height instead of keeping bookshelf_sort_height.
		menuPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Bottom dialog with the same three actions as the popup, handled through onClick. The minimum
	 * width of 10000 is wider than any screen, so the layout fills the dialog's width.
	 */
	private void initPopShelfMenu() {
		bookShelfDialog = new Dialog((Activity) mContext, R.style.bookShelfDialog);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bookshelf_menu, null);
		layout.findViewById(R.id.check_update).setOnClickListener(this);
		layout.findViewById(R.id.local_import).setOnClickListener(this);
		layout.findViewById(R.id.management_bookshelf).setOnClickListener(this);
		layout.setMinimumWidth(10000);

		Window w = bookShelfDialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000; 
		lp.gravity = Gravity.BOTTOM;
		bookShelfDialog.onWindowAttributesChanged(lp);
		bookShelfDialog.setCanceledOnTouchOutside(true);
		bookShelfDialog.setContentView(layout);
	}

	/**
	 * Toggles the bottom dialog; it does nothing if initPopShelfMenu has not run.
	 */
	private void showPopShelfMenu() {
		if (bookShelfDialog != null) {
			if (bookShelfDialog.isShowing()) {
				bookShelfDialog.dismiss();
			} else {
				bookShelfDialog.show();
			}
		}
	}

	// 管理书架
	public void managementBookshelf() {
		// Toggles manage mode and then closes the bottom dialog if it is showing.
		setEditLayout();
		if (bookShelfDialog != null && bookShelfDialog.isShowing()) {
			bookShelfDialog.dismiss();
		}
	}

	/**
	 * Returns true and shows a hint toast while in manage mode; callers skip their action on true.
	 */
	private boolean checkisEditState() {
		if (isEditState) {
			Toast.makeText(mContext, getString(R.string.edit_hint), Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	// 检查更新
	public void checkBookShelfUpdate() {

		if (bookShelfDialog != null && bookShelfDialog.isShowing()) {
			bookShelfDialog.dismiss();
		}

		// An empty shelf returns before the loading dialog appears.
		if (tempBookShelfItem == null || tempBookShelfItem.size() <= 0) {
			return;
		}

		// Only books with a non-empty remark are checked. Ids are joined with commas, and the last
		// comma is trimmed below: "12,34," becomes "12,34".
		StringBuffer bookIds = new StringBuffer();
		for (BookColumn mBookColumn : tempBookShelfItem) {
			if (!TextUtils.isEmpty(mBookColumn.getRemark())) {// 先记录id后期再调用接口
				bookIds.append(mBookColumn.getId()).append(",");
			}
		}
		CommonUtil.getInstance().showLoadingDialog("检测连载更新", (Activity) mContext, null);
		// If no book qualifies, the user gets a no-updates toast and the dialog closes at once.
		if (bookIds.length() > 0) {
			String bookId = bookIds.substring(0, bookIds.length() - 1).toString();
			BookUpdateReader mBookUpdateReader = new BookUpdateReader();
			mBookUpdateReader.init(mContext, bookId);
			// A new HandlerUpdateChapter bound to this reader reports the result and reloads the
			// shelf.
			mBookUpdateReader.setmHandler(new HandlerUpdateChapter(mBookUpdateReader));
			mBookUpdateReader.checkChapterUpdateReadPage(bookId);
		} else {
			Toast.makeText(mContext, "暂无更新章节", Toast.LENGTH_SHORT).show();
			CommonUtil.getInstance().dismissLoadingDialog();
		}
	}

	/**
	 * Runs on a worker thread, from onCreate and from GetBookShelfDataTask. Without a network
	 * connection it returns before any request. Otherwise it checks remark-bearing books for new
	 * chapters and syncs their cloud status.
	 */
	public void initCheckBookShelfUpdate() {

		// Reads its own copy of the shelf: it runs on a worker thread, and the grid keeps showing
		// the sorted list in the field.
		ArrayList<BookColumn> tempBookShelfItem = (ArrayList<BookColumn>) mDaoColumn.queryAll();
		// An empty or missing table ends the check silently.
		if (tempBookShelfItem == null || tempBookShelfItem.size() <= 0) {
			return;
		}
		// 无网络时不检查更新
		if (!CommonUtil.getInstance().isConnectingToInternet(mContext)) {
			return;
		}
		
		StringBuffer bookIds = new StringBuffer();
		for (BookColumn mBookColumn : tempBookShelfItem) {
			if (!TextUtils.isEmpty(mBookColumn.getRemark())) {// 先记录id后期再调用接口
				bookIds.append(mBookColumn.getId()).append(",");
			}
		}
		if (bookIds.length() > 0) {
			String bookId = bookIds.substring(0, bookIds.length() - 1).toString();
			BookUpdateReader mBookUpdateReader = new BookUpdateReader();
			// The shared handler was created on the main thread, so its reply runs there even
			// though this method does not.
			mHandlerUpdateChapter.setmBookUpdateReader(mBookUpdateReader);
			mBookUpdateReader.init(mContext, bookId);
			mBookUpdateReader.setmHandler(mHandlerUpdateChapter);
			// setUpdateTime(false) is set before this startup check starts.
			mBookUpdateReader.setUpdateTime(false);
			mBookUpdateReader.checkChapterUpdateReadPage(bookId);
		
			// The same id list is sent with mode "1"; the reply rewrites each book's remark in
			// synCloudBookHandler.
			RequestHttpClient.getInstance().synCloudBook(new RefreshSynCloudBookResponseHandler(mContext), mContext, bookId, "1");
		}

	}

	/**
	 * Any message reloads the shelf through getInittempBookShelf, keeping the current adapter.
	 */
	class HandlerInitUpdateChapter extends Handler {
		private BookUpdateReader mBookUpdateReader;

		public HandlerInitUpdateChapter(BookUpdateReader bookUpdateReader) {
			mBookUpdateReader = bookUpdateReader;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			getInittempBookShelf();
		}
	}

	/**
	 * Reply target for chapter-update checks. Message 1 carries the list of updated books and
	 * produces a summary toast; every message ends by reloading the shelf.
	 */
	class HandlerUpdateChapter extends Handler {
		private BookUpdateReader mBookUpdateReader;

		public HandlerUpdateChapter(BookUpdateReader bookUpdateReader) {
			mBookUpdateReader = bookUpdateReader;
		}

		public BookUpdateReader getmBookUpdateReader() {
			return mBookUpdateReader;
		}

		public void setmBookUpdateReader(BookUpdateReader mBookUpdateReader) {
			this.mBookUpdateReader = mBookUpdateReader;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null && msg.what == 1) {
				ArrayList<String> books = (ArrayList<String>) msg.obj;
				// Reloads the rows before the toast so the isUpdate markers written by the check
				// can be read.
				tempBookShelfItem = (ArrayList<BookColumn>) mDaoColumn.queryAll();
				Collections.sort(tempBookShelfItem, mBookShelfComparator);
				if (!books.isEmpty() && tempBookShelfItem != null) {
					String bookName = "";
					for (BookColumn bookColumn : tempBookShelfItem) {
						if ("1".equals(bookColumn.getIsUpdate())) {
							bookName = bookColumn.getName();
							break;
						}
					}

					// Names the first sorted book marked "1" and gives the total, for example
					// three updated books. If no row carries the marker, the name is empty.
					Toast.makeText(mContext, "《" + bookName + "》等" + books.size() + "本书有更新了，快去阅读吧！", Toast.LENGTH_SHORT).show();
				}
			}
			// Runs for every message, including ones that are not 1, and rebuilds the adapter
			// again.
			gettempBookShelf();
		}
	}

	/**
	 * Response of the manual cloud sync; success is only logged.
	 */
	class SynCloudBookResponseHandler extends CommonResponseHandler {

		public SynCloudBookResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
	}

	class RefreshSynCloudBookResponseHandler extends CommonResponseHandler {
		public RefreshSynCloudBookResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			// If parsing throws, the loading dialog closes and the field keeps its earlier value,
			// which the code check below then reads.
			try {
				mRefreshSynBookListInfoResp = (SynBookListInfoResp) parserGson(content, RequestManager.beansList.get(8));
			} catch (Exception e) {
				CommonUtil.getInstance().dismissLoadingDialog();
			}

			// Only code "0000" leads to message 1, which applies the purchase states. Any other
			// result posts 0, which is ignored.
			if (mRefreshSynBookListInfoResp != null && !TextUtils.isEmpty(mRefreshSynBookListInfoResp.getInfocode()) && "0000".equals(mRefreshSynBookListInfoResp.getInfocode())) {
				synCloudBookHandler.sendEmptyMessage(1);
			} else {
				synCloudBookHandler.sendEmptyMessage(0);
			}

		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			synCloudBookHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Maps each server record onto the book's remark. updateType "2" gives "2". updateType "1"
	 * with feeType "1" gives "1", and with feeType "2" gives "3". Other pairs leave the remark as
	 * it is. Books not found on the shelf are skipped.
	 */
	private Handler synCloudBookHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				 if (mRefreshSynBookListInfoResp != null && mRefreshSynBookListInfoResp.bookInfoList != null) {
				 for (BookInfo bookInfo : mRefreshSynBookListInfoResp.bookInfoList) {
					 BookColumn bookColumn = mDaoColumn.queryById(bookInfo.bookId);
					 if (bookColumn != null) {
						 LogUtil.e(TAG, "书架书籍购买状态---shelf修改之前:" + bookColumn.getName() + "---" + bookColumn.getRemark());
						 // A remark of "1" later makes isChapTotalBuy true when the book is
						 // opened, while "2" and "3" keep it false.
						 if ("2".equals(bookInfo.updateType)) {
							 bookColumn.setRemark("2");
						 } else if ("1".equals(bookInfo.updateType)) {
							 if ("1".equals(bookInfo.feeType)) {
								 bookColumn.setRemark("1");
							 } else if ("2".equals(bookInfo.feeType)) {
								 bookColumn.setRemark("3");
							 }
						 }
						 mDaoColumn.update(bookColumn);
						 LogUtil.e(TAG, "书架书籍购买状态---shelf修改之前:" + bookColumn.getName() + "---" + bookColumn.getRemark());
					 }
				 }
				 }
				break;

			default:
				break;
			}
		}
	};

	class MessageResponseHandler extends CommonResponseHandler {
		public MessageResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			mMessageInfoResp = (MessageInfoResp) parserGson(content, RequestManager.beansList.get(5));
			// Only code "0000" with a non-null list updates the strip; other replies leave it as
			// it was.
			if (mMessageInfoResp != null && !TextUtils.isEmpty(mMessageInfoResp.getInfocode()) && "0000".equals(mMessageInfoResp.getInfocode())) {
				ArrayList<MessageBean> mdata = (ArrayList<MessageBean>) mMessageInfoResp.messageList;
				if (mdata != null) {
					initMessage(mdata);
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	@Override
	public void onDestroy() {
		// Pairs with the addActivity call in onCreate.
		AppManager.getAppManager().finishActivity((Activity) mContext);
		super.onDestroy();
	}

	private void getFirstGifts() {
		if (CommonUtil.getInstance().isConnectingToInternet(mContext)) {
			// Runs only online and while the new-user flag is set. The flag is cleared after the
			// dialog is shown and the marker file is written, so the dialog appears once per flag.
			if (BusinessUtil.isNewUser) {
				showFirtStartDialog();
				FileUtils.getFileFromBytes(1, StorageUtils.BOOKSHELF_FILE_ROOT + "user_new.d", mContext);
				BusinessUtil.isNewUser = false;
			}
		}
	}

	public void showFirtStartDialog() {
		firtStratDialog = new Dialog((Activity) mContext, R.style.loadingDialog2);
		firtStratDialog.setContentView(R.layout.firt_login_dialog_layout);
		// It cannot be cancelled, so the button is the only way to close the dialog.
		firtStratDialog.setCancelable(false);
		btnGet = (Button) firtStratDialog.findViewById(R.id.btnGet);
		tvInfo3 = (TextView) firtStratDialog.findViewById(R.id.tvInfo3);

		btnGet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (firtStratDialog != null && firtStratDialog.isShowing()) {
					firtStratDialog.dismiss();
				}
			}
		});
		firtStratDialog.show();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	}

	private void showBookOnItemLongAlertDialog(final int clickPosition) {

		// The sheet view is inflated once and then reused. setBookInfo refills it, and the
		// listeners below are bound again to capture the book that was pressed.
		if (bookShelfLayoutView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			bookShelfLayoutView = inflater.inflate(R.layout.bookshelf_bookinfo, null);
		}

		final BookColumn mBookColumn = setBookInfo(clickPosition);
		bookShelfLayoutView.findViewById(R.id.info_book_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bookOnItemLongAlertDialog.isShowing()) {
					bookOnItemLongAlertDialog.dismiss();
				}
				startActivity(BookStoreHelper.getInstance().detail(mContext, mBookColumn.getId()));
			}
		});

		bookShelfLayoutView.findViewById(R.id.info_desktop).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.e("onEvent", "发送到桌面:12");
				TCAgent.onEvent(mContext, "12");
				Bitmap bitmap = ImageLoaderLocal.getLoacalBitmap(mBookColumn.getImgurl());
				BusinessUtil.addShortCut(mContext, mBookColumn.getName(), mBookColumn.getId(), bitmap);
				if (bookOnItemLongAlertDialog.isShowing()) {
					bookOnItemLongAlertDialog.dismiss();
				}
			}
		});

		bookShelfLayoutView.findViewById(R.id.info_micromsg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Imported books cannot be shared; they get a toast instead of the share dialog.
				if (!"1".equals(mBookColumn.getColumn_bk_01())) {
					LogUtil.e("onEvent", "分享给好友 :13");
					TCAgent.onEvent(mContext, "13");
					showShare2WeichatDialog(mBookColumn);
					if (bookOnItemLongAlertDialog.isShowing()) {
						bookOnItemLongAlertDialog.dismiss();
					}
				}else{
					Toast.makeText(getActivity(), "该书无法分享", Toast.LENGTH_SHORT).show();
				}

			}
		});

		bookShelfLayoutView.findViewById(R.id.info_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		

		// The download-all row shows only for books whose typeid is not "1" and that are not
		// imported.
		if (!"1".equals(mBookColumn.getTypeid())) {
			if (!"1".equals(mBookColumn.getColumn_bk_01())) {
				bookShelfLayoutView.findViewById(R.id.download_chapter).setVisibility(View.VISIBLE);

			} else {
				bookShelfLayoutView.findViewById(R.id.download_chapter).setVisibility(View.GONE);
			}
		} else {
			bookShelfLayoutView.findViewById(R.id.download_chapter).setVisibility(View.GONE);
		}

		bookShelfLayoutView.findViewById(R.id.download_chapter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a stored user id the tap does nothing, and the sheet stays open.
				String temp_userid = StorageUtils.getUserLoginInfo(mContext, "user_id");
				if (TextUtils.isEmpty(temp_userid)) {
					return;
				}
				LogUtil.e("onEvent", "下载全部可用章节 :14");
				TCAgent.onEvent(mContext, "14");
				BookFreeRead mBookFreeRead = new BookFreeRead();
				mBookFreeRead.init(mContext, mBookColumn.getId());
				mBookFreeRead.freeBookAllDownloadForBookShelf(temp_userid, mBookColumn.getId(), "1", "1");
				// The queued-download toast appears only when the device is online.
				if (CommonUtil.getInstance().isConnectingToInternet(PocketreadingApplication.mApp)) {
					Toast.makeText(mContext, "已添加在后台下载", Toast.LENGTH_SHORT).show();
				}

				if (bookOnItemLongAlertDialog.isShowing()) {
					bookOnItemLongAlertDialog.dismiss();
				}

			}
		});

		bookShelfLayoutView.findViewById(R.id.info_delete).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks only the long-pressed book as selected, so the shared delete path removes
				// it; cancelling the confirm clears the mark again.
				updateTempBookshelf(clickPosition, true);
				showDelDialog();
				if (bookOnItemLongAlertDialog.isShowing()) {
					bookOnItemLongAlertDialog.dismiss();
				}

			}
		});

		bookShelfLayoutView.setMinimumWidth(10000);

		// The dialog is built once around the shared sheet view. Later calls only show it again.
		if (bookOnItemLongAlertDialog == null) {
			bookOnItemLongAlertDialog = new Dialog(mContext, R.style.readerPopDialog);
			Window w = bookOnItemLongAlertDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.x = 0;
			lp.y = -1000; // 设置Dialog距离底部的距离
			lp.gravity = Gravity.BOTTOM;
			bookOnItemLongAlertDialog.onWindowAttributesChanged(lp);
			bookOnItemLongAlertDialog.setCanceledOnTouchOutside(true);
			bookOnItemLongAlertDialog.setContentView(bookShelfLayoutView);
		}
		if (bookOnItemLongAlertDialog != null && !bookOnItemLongAlertDialog.isShowing()) {

			bookOnItemLongAlertDialog.show();
		}
	}

	Dialog share2WeichatDialog;

	/**
	 * Remembers the book in shareBookColumn on every call. The dialog is built once, and its
	 * listeners read that field, so each share uses the book pressed last.
	 */
	private void showShare2WeichatDialog(BookColumn bookColumn) {
		shareBookColumn = bookColumn;
		isTimeline = false;
		if (share2WeichatDialog == null) {
			share2WeichatDialog = new Dialog(getActivity(), R.style.readerPopDialog);
			LinearLayout layout = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.share_weichat_layout,
					null);

			// Whether the WeChat rows appear is decided only when the dialog is first built.
			if (!CommonUtil.getInstance().isShowWeiXinShare()) {
				layout.findViewById(R.id.llWeixin).setVisibility(View.GONE);
				layout.findViewById(R.id.llWeixinFriend).setVisibility(View.GONE);
			}
			layout.findViewById(R.id.llTencentWeibo).setVisibility(View.GONE);

			// Clearing the share type and book id keeps WeChat share markers from applying to a
			// share on another platform.
			layout.findViewById(R.id.llSinaWeibo).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					PocketreadingApplication.mApp.weichatShareType = "";
					PocketreadingApplication.mApp.weichatShareBookId = "";
					String title = "";
					String shareURL = String.format(HttpRequestUrl.BOOK_SHARE_URL, shareBookColumn.getId(), "kongbook");
					if ("口袋书屋".equals(getResources().getString(R.string.app_name))) {
						shareURL = String.format(HttpRequestUrl.BOOK_SHARE_URL, shareBookColumn.getId(), "kongbook");
					}
					String text = CommonUtil.getInstance().getBookDes(shareBookColumn.getName(), shareBookColumn.getAuthor(), shareBookColumn.getDes(), shareURL);
					String imgUrl = "";
					String imagPath = "";
					String platform = "SinaWeibo";
					// The cover is attached only if the local file exists.
					if (new File(shareBookColumn.getImgurl()).exists()) {
						imagPath = shareBookColumn.getImgurl();
					}
					showShareLoading();
					CommonUtil.getInstance().showShare(title, text, imgUrl, imagPath, platform, getActivity(), actionListener );

					if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
						share2WeichatDialog.dismiss();
					}

				}
			});

			// QQ shares go through mTencent with the title, summary, link and app name; the result
			// reaches iuiListener through onActivityResult.
			layout.findViewById(R.id.llQQ).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					PocketreadingApplication.mApp.weichatShareType = "";
					PocketreadingApplication.mApp.weichatShareBookId = "";
					String title = shareBookColumn.getName();
					String shareURL = String.format(HttpRequestUrl.BOOK_SHARE_URL, shareBookColumn.getId(), "kongbook");
					if ("口袋书屋".equals(getResources().getString(R.string.app_name))) {
						shareURL = String.format(HttpRequestUrl.BOOK_SHARE_URL, shareBookColumn.getId(), "kongbook");
					}
					String text = CommonUtil.getInstance().getBookDes(shareBookColumn.getName(), shareBookColumn.getAuthor(), shareBookColumn.getDes(), shareURL);

					if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
						share2WeichatDialog.dismiss();
					}

					Bundle params = new Bundle();
					params.putInt("req_type", 1);
					params.putString("title", title);
					params.putString("summary", text);
					params.putString("targetUrl", shareURL);
					params.putString("appName", getString(R.string.app_name));

					mTencent.shareToQQ(getActivity(), params, iuiListener);
				}
			});

			layout.findViewById(R.id.llQQZone).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					PocketreadingApplication.mApp.weichatShareType = "";
					PocketreadingApplication.mApp.weichatShareBookId = "";
					String title = shareBookColumn.getName();
					String shareURL = String.format(HttpRequestUrl.BOOK_SHARE_URL, shareBookColumn.getId(), "kongbook");
					if ("口袋书屋".equals(getResources().getString(R.string.app_name))) {
						shareURL = String.format(HttpRequestUrl.BOOK_SHARE_URL, shareBookColumn.getId(), "kongbook");
					}
					String text = CommonUtil.getInstance().getBookDes(shareBookColumn.getName(), shareBookColumn.getAuthor(), shareBookColumn.getDes(), shareURL);
					if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
						share2WeichatDialog.dismiss();
					}

					Bundle params = new Bundle();
					params.putInt("req_type", 1);
					params.putString("title", title);
					params.putString("summary", text);
					params.putString("targetUrl", shareURL);
					// QZone gets an empty image list, so the share has no picture.
					ArrayList<String> imageUrls = new ArrayList<String>();
					params.putStringArrayList("imageUrl", imageUrls);

					mTencent.shareToQzone(getActivity(), params, iuiListener);
				}
			});

			layout.findViewById(R.id.llTencentWeibo).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					PocketreadingApplication.mApp.weichatShareType = "";
					PocketreadingApplication.mApp.weichatShareBookId = "";
					String title = "";
					String shareURL = String.format(HttpRequestUrl.BOOK_SHARE_URL, shareBookColumn.getId(), "kongbook");
					if ("口袋书屋".equals(getResources().getString(R.string.app_name))) {
						shareURL = String.format(HttpRequestUrl.BOOK_SHARE_URL, shareBookColumn.getId(), "kongbook");
					}
					String text = CommonUtil.getInstance().getBookDes(shareBookColumn.getName(), shareBookColumn.getAuthor(), shareBookColumn.getDes(), shareURL);
					String imgUrl = "";
					String imagPath = "";
					String platform = "TencentWeibo";
					
					showShareLoading();
					CommonUtil.getInstance().showShare(title, text, imgUrl, imagPath, platform, getActivity(), actionListener);
						

					if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {

						share2WeichatDialog.dismiss();
					}

				}
			});

			layout.findViewById(R.id.llKaixin).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					PocketreadingApplication.mApp.weichatShareType = "";
					PocketreadingApplication.mApp.weichatShareBookId = "";
					String title = "";
					String shareURL = String.format(HttpRequestUrl.BOOK_SHARE_URL, shareBookColumn.getId(), "kongbook");
					if ("口袋书屋".equals(getResources().getString(R.string.app_name))) {
						shareURL = String.format(HttpRequestUrl.BOOK_SHARE_URL, shareBookColumn.getId(), "kongbook");
					}
					String text = CommonUtil.getInstance().getBookDes(shareBookColumn.getName(), shareBookColumn.getAuthor(), shareBookColumn.getDes(), shareURL);
					String imgUrl = "";
					String imagPath = "";

					String platform = "KaiXin";
					if (new File(shareBookColumn.getImgurl()).exists()) {
						imagPath = shareBookColumn.getImgurl();
					}
					showShareLoading();
					CommonUtil.getInstance().showShare(title, text, imgUrl, imagPath, platform, getActivity(), actionListener);

					if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
						share2WeichatDialog.dismiss();
					}
				}
			});

			layout.findViewById(R.id.llDouban).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					PocketreadingApplication.mApp.weichatShareType = "";
					PocketreadingApplication.mApp.weichatShareBookId = "";
					String title = "";
					String shareURL = String.format(HttpRequestUrl.BOOK_SHARE_URL, shareBookColumn.getId(), "kongbook");
					if ("口袋书屋".equals(getResources().getString(R.string.app_name))) {
						shareURL = String.format(HttpRequestUrl.BOOK_SHARE_URL, shareBookColumn.getId(), "kongbook");
					}
					String text = CommonUtil.getInstance().getBookDes(shareBookColumn.getName(), shareBookColumn.getAuthor(), shareBookColumn.getDes(), shareURL);
					String imgUrl = "";
					String imagPath = "";

					String platform = "Douban";
					if (new File(shareBookColumn.getImgurl()).exists()) {
						imagPath = shareBookColumn.getImgurl();
					}
					showShareLoading();
					CommonUtil.getInstance().showShare(title, text, imgUrl, imagPath, platform, getActivity(), actionListener);

					if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
						share2WeichatDialog.dismiss();
					}
				}
			});

			layout.findViewById(R.id.llWeixin).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Both WeChat rows check first that the client is installed, and show a toast
					// instead if it is not.
					if (!CommonUtil.checkWeiChatInstall(getActivity())) {
						Toaster.showToast(getActivity(), "亲，你还没有安装微信客户端哦~", 1000);
						return;
					} else {
						send2Weixin();
					}
				}
			});

			layout.findViewById(R.id.llWeixinFriend).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (!CommonUtil.checkWeiChatInstall(getActivity())) {
						Toaster.showToast(getActivity(), "亲，你还没有安装微信客户端哦~", 1000);
						return;
					} else {
						send2WeixinFriend();
					}
				}
			});

			// Same full-width trick as the other bottom dialogs.
			layout.setMinimumWidth(10000);

			Window w = share2WeichatDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.x = 0;
			lp.y = -1000; // 设置Dialog距离底部的距离
			lp.gravity = Gravity.BOTTOM;
			share2WeichatDialog.onWindowAttributesChanged(lp);
			share2WeichatDialog.setCanceledOnTouchOutside(true);
			share2WeichatDialog.setContentView(layout);
		}
		if (share2WeichatDialog != null && !share2WeichatDialog.isShowing()) {

			share2WeichatDialog.show();
		}
	}

	BookColumn shareBookColumn = null;

	/**
	 * Chat share: closes the dialog, clears isTimeline and sends the remembered book.
	 */
	public void send2Weixin() {
		if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
			share2WeichatDialog.dismiss();
		}
		isTimeline = false;
		send2Weichat(shareBookColumn);
	}

	/**
	 * Timeline share happens only when the client's API level reaches TIMELINE_SUPPORTED_VERSION;
	 * otherwise isTimeline stays false and a toast explains it.
	 */
	public void send2WeixinFriend() {
		if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
			share2WeichatDialog.dismiss();
		}
		int wxSdkVersion = api.getWXAppSupportAPI();
		if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
			isTimeline = true;
			send2Weichat(shareBookColumn);
		} else {
			isTimeline = false;

			Toast.makeText(getActivity(), "你的微信客户端不支持分享到朋友圈", Toast.LENGTH_SHORT).show();
		}
	}

	private View bookshelf_recommendbook;
	/**
	 * Recommended books from the last successful response; indices in flagbookrecommend point into
	 * this list.
	 */
	private List<BookInfo> mList = new ArrayList<BookInfo>();
	/**
	 * Indices of the recommended books currently ticked. Every book starts ticked.
	 */
	private ArrayList<Integer> flagbookrecommend = new ArrayList<Integer>();

	private void getRecommendPop() {
		// Builds a new popup view on each call, filling it from mList and the covers already
		// cached.
		bookshelf_recommendbook = View.inflate((Activity) mContext, R.layout.bookshelf_recommendbook, null);
		LinearLayout recommend_center_id = (LinearLayout) bookshelf_recommendbook.findViewById(R.id.recommend_center_id);
		if (!TextUtils.isEmpty(recommendTitle)) {
			((TextView) bookshelf_recommendbook.findViewById(R.id.recommend_tv_id)).setText(recommendTitle);
		}

		// Indices of an earlier popup do not carry over to this list.
		flagbookrecommend.clear();
		if (mList.size() != 0) {
			for (int i = 0; i < mList.size(); i++) {

				View bookrecommend_girdview_item = getActivity().getLayoutInflater().inflate(R.layout.bookrecommend_girdview_item, null, false);

				// Three cells share the width left after two item gaps and two margins: with a
				// 1080-px screen, 20-px gaps and 10-px margins that is (1080-40-20)/3 = 340 px,
				// and the height is 4/3 of it, 453 px.
				int displayWidth = CommonUtil.getDefaultDisplayWidth(getActivity());
				int convertViewWidth = (displayWidth - (int) (getActivity().getResources().getDimension(R.dimen.bookGridViewItemWidth) * 2) - (int) (getActivity()
						.getResources().getDimension(R.dimen.bookRecommondItemMarginLeft) * 2)) / 3;
				FrameLayout bookshelf_framelayout = (FrameLayout) bookrecommend_girdview_item.findViewById(R.id.bookshelf_framelayout);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(convertViewWidth, (int) (convertViewWidth * 1.0f * 4 / 3));
				params.rightMargin = (int) getActivity().getResources().getDimension(R.dimen.bookGridViewItemWidth);
				bookshelf_framelayout.setLayoutParams(params);

				final ImageView cover_bg = (ImageView) bookrecommend_girdview_item.findViewById(R.id.cover_bg);
				final ImageView select_label = (ImageView) bookrecommend_girdview_item.findViewById(R.id.select_label);

				final ImageView selected_label = (ImageView) bookrecommend_girdview_item.findViewById(R.id.selected_label);
				TextView no_cover_name = (TextView) bookrecommend_girdview_item.findViewById(R.id.no_cover_name);
				// 设置默认值
				select_label.setVisibility(View.GONE);
				selected_label.setVisibility(View.VISIBLE);

				// Each book starts ticked, matching the selected label shown just above.
				flagbookrecommend.add(i);
				if (!TextUtils.isEmpty(mList.get(i).bookName)) {

					no_cover_name.setText(mList.get(i).bookName);
				}

				if (!TextUtils.isEmpty(mList.get(i).bookCoverUrl)) {

					// Looks in the cache directory for a file named by the MD5 of the cover URL.
					// The cover appears only if that file is there.
					String fileName = LoaderImpl.getMD5Str(mList.get(i).bookCoverUrl);
					String defaultDir = mContext.getCacheDir().getAbsolutePath();
					String filePath = defaultDir + "/" + fileName;
					if (new File(filePath).exists()) {
						cover_bg.setBackgroundDrawable(Drawable.createFromPath(filePath));
					}
				}

				// The tag holds the book's index, so the click listener knows which entry to add
				// or remove.
				cover_bg.setTag(i);

				cover_bg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Integer tag = (Integer) cover_bg.getTag();
						if (select_label.getVisibility() == View.VISIBLE) {
							select_label.setVisibility(View.GONE);
							selected_label.setVisibility(View.VISIBLE);
							// Because the tag is an Integer, add stores the index and remove(tag)
							// calls List.remove(Object), which removes that value rather than the
							// element at that position.
							flagbookrecommend.add(tag);
						} else {

							select_label.setVisibility(View.VISIBLE);
							selected_label.setVisibility(View.GONE);
							flagbookrecommend.remove(tag);
						}
					}
				});

				recommend_center_id.addView(bookrecommend_girdview_item);
			}
			mPopRecommendbook = new PopupWindow(bookshelf_recommendbook, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mPopRecommendbook.setBackgroundDrawable(new BitmapDrawable());
			mPopRecommendbook.setAnimationStyle(R.style.menushow);
			mPopRecommendbook.update();
			bookshelf_recommendbook.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean z = false;
					if (keyCode == KeyEvent.KEYCODE_MENU && mPopRecommendbook.isShowing()) {
						mPopRecommendbook.dismiss();
						z = true;
						return z;
					} else {
						return z;
					}
				}
			});

			bookshelf_recommendbook.findViewById(R.id.recommend_im_close).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mPopRecommendbook.dismiss();
				}
			});

			bookshelf_recommendbook.findViewById(R.id.join_shelf_btn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With nothing ticked, a toast asks for a choice and the popup stays.
					// Otherwise the books are added, the popup closes and the shelf reloads.
					if (flagbookrecommend.size() == 0) {
						Toast.makeText(mContext, "您还没有选中书籍哟", Toast.LENGTH_LONG).show();
					} else {

						// 插入书架
						insertRecommendBook();
						mPopRecommendbook.dismiss();
						gettempBookShelf();
					}
				}
			});

			// Shown over the whole fragment, anchored at the bottom of the base layout.
			mPopRecommendbook.showAtLocation((View) view.findViewById(R.id.base_linearlayout), Gravity.BOTTOM, 0, 0);
			mPopRecommendbook.setFocusable(true);
		}

	}

	/**
	 * Adds only the ticked books that are not already on the shelf. maxChapterIndex is parsed with
	 * parseInt, so it must be a decimal string.
	 */
	private void insertRecommendBook() {
		for (int i = 0; i < flagbookrecommend.size(); i++) {
			BookColumn mBookColumn = mDaoColumn.queryById(mList.get(flagbookrecommend.get(i)).bookId);
			if (mBookColumn == null) {

				bookCollectRead(mList.get(flagbookrecommend.get(i)).bookId, mList.get(flagbookrecommend.get(i)).bookFreeStatus, Integer.parseInt(mList.get(
						flagbookrecommend.get(i)).maxChapterIndex));
			}
		}
	}

	private void bookCollectRead(String bookId, String bookFreeStatus, int maxChapterIndex) {
		BookCollectRead mBookCollectRead = new BookCollectRead();
		mBookCollectRead.init(mContext, bookId);
		mBookCollectRead.setMaxChapterIndex(String.valueOf(maxChapterIndex));
		// bookFreeStatus "3" sets whole-book purchase to false and "2" sets it to true; any other
		// value leaves BookCollectRead's default.
		if ("3".equalsIgnoreCase(bookFreeStatus)) {
			mBookCollectRead.setChapTotalBuy(false);
		} else if ("2".equalsIgnoreCase(bookFreeStatus)) {
			mBookCollectRead.setChapTotalBuy(true);
		}
		mBookCollectRead.setChapId("1");
		String s;
		String phonenumber;
		// An empty string stands for the phone number when none is stored.
		if (StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null) {
			s = "";
			phonenumber = s;
		} else {
			phonenumber = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber");
		}

		String type = "1";
		String downloadtype = BusinessUtil.read_book_downloadtype[0];
		// A book already on the shelf gets a toast; otherwise its directory is created and chapter
		// 1 is requested.
		if (mBookCollectRead.isBookShelfItemEx()) {
			Toast.makeText(mContext, "已经收藏", Toast.LENGTH_LONG).show();
		} else {
			mBookCollectRead.mkBookdir();
			mBookCollectRead.preDownLoad(phonenumber, bookId, "1", type, downloadtype);

		}
	}

	/**
	 * 图片下载进度
	 */
	int loadedImageCount;

	/**
	 * Message 1 downloads every recommendation cover into the cache directory and, when the last
	 * one is handled, broadcasts bookRecommend so bookRecommendNotify builds the popup.
	 */
	private Handler mLoadingDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mList.size() == 0) {
					return;
				}
				// Counts covers handled so far. The broadcast fires when a handler sees the count
				// at size minus one, just before it adds one: with three books the counts run 0,
				// 1, 2, and the third fires it.
				loadedImageCount = 0;
				for (int i = 0; i < mList.size(); i++) {
					AsyncImageLoader imageLoader = new AsyncImageLoader(mContext);
					imageLoader.setCache2File(true);
					imageLoader.setCachedDir(mContext.getCacheDir().getAbsolutePath());
					// A book with no cover URL has nothing to download and counts as loaded at once.
					if (TextUtils.isEmpty(mList.get(i).bookCoverUrl)) {
						// The book's cover is counted as done here, and it may be the last one to
						// finish.
						if (loadedImageCount == mList.size() - 1) {
							mContext.sendBroadcast(new Intent("com.kongzhong.reader.bookRecommend"));
						}
						loadedImageCount++;
					} else {

						// The callback counts the cover whether or not the download produced a
						// bitmap.
						imageLoader.downloadImage(mList.get(i).bookCoverUrl, true, new AsyncImageLoader.ImageCallback() {

							@Override
							public void onImageLoaded(Bitmap bitmap, String imageUrl) {
								if (loadedImageCount == mList.size() - 1) {
									Intent intentLoad = new Intent();
									intentLoad.setAction("com.kongzhong.reader.bookRecommend");
									mContext.sendBroadcast(intentLoad);
								}
								loadedImageCount++;
							}
						});
					}
				}
				break;
			default:
				break;
			}
		}
	};
	// 获取推荐
	public void onClick_getbookRecommend_Event() {
		// Makes the request; BookRecommendResponseHandler fills mList and recommendTitle on
		// success.
		RequestHttpClient.getInstance().bookRecommend(new BookRecommendResponseHandler(mContext), mContext);

	}

	class BookRecommendResponseHandler extends CommonResponseHandler {
		public BookRecommendResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			// A reply that fails to parse ends here, and no popup is shown.
			try {
				mSynBookListInfoResp = (SynBookListInfoResp) parserGson(content, RequestManager.beansList.get(8));
			} catch (Exception e) {
				return;
			}
			// Only code "0000" replaces the list and title and starts the cover downloads.
			if (mSynBookListInfoResp != null && !TextUtils.isEmpty(mSynBookListInfoResp.getInfocode()) && "0000".equals(mSynBookListInfoResp.getInfocode())) {
				mList = mSynBookListInfoResp.bookInfoList;
				recommendTitle = mSynBookListInfoResp.title;
				mLoadingDialogHandler.sendEmptyMessage(1);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);

		}
	}

	/**
	 * Downloads a cover on a new thread and saves it as a quality-80 JPEG named after the book id
	 * under BOOKSHELF_FILE_ROOT. Any failure is only printed.
	 */
	private void startDownCover(final String coverUrl, final String bookId) {

		new Thread() {
			@Override
			public void run() {
				try {
					try {
						URL url = new URL(coverUrl);
						InputStream is = url.openStream();
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						// mkdir creates only the last directory, so the parent of
						// BOOKSHELF_FILE_ROOT must already exist.
						File dirFile = new File(StorageUtils.BOOKSHELF_FILE_ROOT);
						if (!dirFile.exists()) {
							dirFile.mkdir();
						}
						File myCaptureFile = new File(StorageUtils.BOOKSHELF_FILE_ROOT + bookId + ".jpg");
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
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
			}
		}.start();
	}

	/**
	 * Platform share cancelled; shareHandler closes the loading dialog.
	 */
	@Override
	public void onCancel(Platform arg0, int arg1) {
		shareHandler.sendEmptyMessage(2);
	}

	/**
	 * Platform share finished; shareHandler toasts, resets the share fields and records the share.
	 */
	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		shareHandler.sendEmptyMessage(1);
	}

	/**
	 * Platform share failed; shareHandler only closes the loading dialog.
	 */
	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		shareHandler.sendEmptyMessage(3);
	}

	public void showShareLoading() {
		CommonUtil.getInstance().showLoadingDialog("正在分享...", getActivity(), null, false);
	}

	public void dismissShareLoading() {
		CommonUtil.getInstance().dismissLoadingDialog();
	}

	/**
	 * Set to this fragment in onCreate and passed to every platform share call.
	 */
	PlatformActionListener actionListener;
	/**
	 * Receives QQ and QZone results. Success sets the same application share fields as
	 * shareHandler's success case and records the share; an error or a cancel only shows a toast.
	 */
	IUiListener iuiListener = new IUiListener() {
		@Override
		public void onError(UiError arg0) {
			ToastUtil.getInstance().makeToast("分享失败");
		}

		@Override
		public void onComplete(Object arg0) {
			PocketreadingApplication.mApp.messagetype = 2;
			PocketreadingApplication.mApp.weichatShareType = "3";
			PocketreadingApplication.mApp.weichatShareBookId = "";
			if (getActivity() != null) {
				CommonUtil.getInstance().addBookShare(getActivity());
			}
		}

		@Override
		public void onCancel() {
			ToastUtil.getInstance().makeToast("分享取消");

		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result, request code 1 from the reader included, so the Tencent SDK can
		// call iuiListener.
		Tencent.onActivityResultData(requestCode, resultCode, data, iuiListener);
	}

	/**
	 * Deletes any old bookinfoall.txt so checkChapterListExit stays false until a new copy
	 * arrives. It then makes sure the book directory exists and asks DownService to save the zip
	 * there.
	 */
	private void downCmccChapterFile(String bookId) {

		if (checkChapterListExit(bookId)) {
			File file = new File(getChapterAllPath(bookId));
			file.delete();
		}

		File file = new File(StorageUtils.ONLINE_FILE_ROOT + bookId);
		if (!file.exists()) {
			file.mkdirs();
		}
		startDown(String.format(HttpRequestUrl.BOOK_CHAPTER_URL_PARAMS, bookId), StorageUtils.ONLINE_FILE_ROOT + bookId, "111chapter.zip");

	}

	/**
	 * The download is started with an Intent carrying DownService.START_ACTION plus the url,
	 * target directory and file name.
	 */
	protected void startDown(String downUrl, String path, String fileName) {
		Intent intent = new Intent(DownService.START_ACTION);
		intent.putExtra("url", downUrl);
		intent.putExtra("path", path);
		intent.putExtra("fileName", fileName);
		mContext.startService(intent);
	}

	private boolean checkChapterListExit(String bookId) {
		return new File(getChapterAllPath(bookId)).exists();
	}

	/**
	 * Full catalogue path: ONLINE_FILE_ROOT, then the book id, then bookinfoall.txt.
	 */
	private String getChapterAllPath(String bookId) {
		return StorageUtils.ONLINE_FILE_ROOT + bookId + "/" + "bookinfoall.txt";
	}
	
	/**
	 * The loading dialog shows before work starts. Files and rows are deleted on the worker
	 * thread, and the grid and dialog are updated back on the main thread.
	 */
	public class AsyncDelBookTask extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected void onPreExecute() {
			CommonUtil.getInstance().showLoadingDialog("删除中", (Activity) mContext, null);
		}

		@Override
		protected Void doInBackground(final Boolean... params) {
			// The checkbox value is passed in as the single parameter rather than read from the
			// field during the work.
			Boolean isDelChecked = params[0];
			delTempBookshelf(isDelChecked);
			return null;
		}

		@Override
		protected void onPostExecute(final Void args) {
			delTempBookshelfOver();
			CommonUtil.getInstance().dismissLoadingDialog();
		}
	}
	
	/**
	 * Work for a pull-to-refresh: the update check, then a one-second sleep, so the refresh
	 * indicator stays up for at least that long.
	 */
	private class GetBookShelfDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			initCheckBookShelfUpdate();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Ends the refresh animation on the main thread. The shelf itself is reloaded by
			// HandlerUpdateChapter when the update check replies.
			mPullRefreshGridView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	
}
