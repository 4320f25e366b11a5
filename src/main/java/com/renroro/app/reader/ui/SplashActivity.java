/*
 * Startup screen that shows a splash image, prepares storage and the bookshelf database, then
 * moves on to the home screen. On create it shows a cached splash picture if both its file and its
 * cached response exist, and otherwise a bundled default. init checks the SD card, creates folders
 * and the database, then calls next unless a database load is pending; in that case DBBroadcast
 * calls next later. On first launch next copies the bundled books on a background task, which
 * opens home when it is done. On later launches it posts a delayed GO_HOME. Background requests
 * for user and discount data set static flags in BusinessUtil, and tapping the splash image can
 * open a linked page instead of home.
 */
package com.renroro.app.reader.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.bookstore.BookStoreHelper;
import com.renroro.app.reader.constants.BookInnerInfoConstant;
import com.renroro.app.reader.dao.DBOpneHelper;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.OrmDaoUtil;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.dao.beans.BookSortColumn;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.inface.impls.DialogsInterface;
import com.renroro.app.reader.model.bean.PreferentialBean;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.LinkInfoBean;
import com.renroro.app.reader.response.beans.PersonalInfo;
import com.renroro.app.reader.response.beans.PersonalInfoResp;
import com.renroro.app.reader.response.beans.PreferentialInfoResp;
import com.renroro.app.reader.response.beans.SplImgInfoResp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.StringUtils;
import com.renroro.app.reader.utils.ViewUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * 启动页面
 */
public class SplashActivity extends BaseTalkingDataActivity {
	final String TAG = SplashActivity.class.getSimpleName();

	/**
	 * Message codes for mHandler; GO_HOME is posted with SPLASH_DELAY_MILLIS (2000 ms) on launches
	 * after the first, and paxMsgType removes pending GO_HOME and GO_CHOOSE_CATEGORY messages when
	 * a splash link is followed.
	 */
	private static final int GO_HOME = 1000;
	private static final int GO_CHOOSE_CATEGORY = 1001;
	private static final int GO_GUIDE_WEB = 1002;
	private static final long SPLASH_DELAY_MILLIS = 2000;

	/**
	 * Preference file holding the first-launch flag "isChooseCategory" and the last guided version
	 * "ver".
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_pref";

	/**
	 * Book ids taken from the asset file names under bookinfo on first launch; stays empty on
	 * later launches and is passed to the home screen either way.
	 */
	public List<String> bookIds = new ArrayList<String>();
	private String bookname;
	private String bookAuthor;
	private String bookDes;
	private String bookRemark;
	private String bookMaxChapter;
	private String fileFormat;

	/**
	 * Mirrors the "isChooseCategory" preference read in next; true means this is the first launch.
	 */
	boolean isFirstIn = false;

	/**
	 * When true, init skips next and waits for DBBroadcast to trigger it instead.
	 */
	private boolean isDBLoading;
	/**
	 * Set by checkNewUser before the user-info request starts; the response only updates
	 * BusinessUtil.isNewUser from the server value when this is true.
	 */
	private boolean isNeedCheck;

	public boolean isDBLoading() {
		return isDBLoading;
	}

	public void setDBLoading(boolean isDBLoading) {
		this.isDBLoading = isDBLoading;
	}

	/**
	 * Stores the current version string under "ver"; commit writes synchronously, before the
	 * activity finishes.
	 */
	private void setGuided() {
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("ver", CommonUtil.getCverInfo(SplashActivity.this));
		editor.commit();
	}

	private Context mContext;
	/**
	 * Runs initDB off the main thread, then on the main thread marks BusinessUtil.isInitDBFinished
	 * and broadcasts a completion action to the application.
	 */
	AsyncTask<String, Void, Void> asyncTask = new AsyncTask<String, Void, Void>() {
		@Override
		protected Void doInBackground(String... params) {
			initDB();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			BusinessUtil.isInitDBFinished = true;
			Intent intent = new Intent();
			intent.setAction("com.kongzhong.reader.initDB.over");
			PocketreadingApplication.mApp.sendBroadcast(intent);
			super.onPostExecute(result);
		}
	};
	DaoColumn mDaoColumn = new DaoColumn(mContext, BookColumn.class);
	private SplImgInfoResp mSplImgInfoResp;
	private PreferentialInfoResp mPreferentialInfoResp;
	PreferentialBean mPreferentialBean;

	/**
	 * Runs the navigation steps on the main thread. GO_GUIDE_WEB reads mPersonalInfo, which only
	 * InitUserResponseHandler fills, so it needs a successful user response first.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_HOME:
				goHome();
				setGuided();
				break;
			case GO_CHOOSE_CATEGORY:
				goChooseCategory();
				break;
			case GO_GUIDE_WEB:
				Intent mIntentActivity = new Intent(mContext, BaseWebViewSplActivity.class);
				mIntentActivity.putExtra("baseUrl", mPersonalInfo.first_guide_url);
				mIntentActivity.putExtra("fromNotify", true);
				mContext.startActivity(mIntentActivity);
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Calls next once the database creation broadcast arrives; registered in onResume and
	 * unregistered in onStop, so it only hears the broadcast while the activity is visible.
	 */
	private BroadcastReceiver DBBroadcast = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if ("com.kongzhong.reader.dbmessage.over".equals(intent.getAction())) {
				// 创建DB数据库完毕
				next();
			}
		}
	};

	/**
	 * First-launch work. The bookshelf rows are written before the cover images and book files are
	 * copied and the catalogues built; each step's elapsed time is logged. onPostExecute runs on
	 * the main thread, sets the finished flag, broadcasts, closes the loading dialog shown by next
	 * and opens home.
	 */
	AsyncTask<String, Void, Void> asyncCreateBooksTask = new AsyncTask<String, Void, Void>() {
		@Override
		protected Void doInBackground(String... params) {
			initBookShelfItems();

			long aTime = CommonUtil.startTimePoint();
			copyImages();
			long bTime = CommonUtil.startTimePoint();
			LogUtil.e("reader", "AA:" + String.valueOf(bTime - aTime));

			long cTime = CommonUtil.startTimePoint();
			copyBooks();
			long dTime = CommonUtil.startTimePoint();
			LogUtil.e("reader", "BB:" + String.valueOf(dTime - cTime));

			long eTime = CommonUtil.startTimePoint();
			createBooks();
			long fTime = CommonUtil.startTimePoint();
			LogUtil.e("reader", "CC:" + String.valueOf(fTime - eTime));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			BusinessUtil.isInitBooksFinished = true;
			Intent intent = new Intent();
			intent.setAction("com.kongzhong.reader.initBook.over");
			PocketreadingApplication.mApp.sendBroadcast(intent);
			CommonUtil.getInstance().dismissLoadingDialog();

			goHome();
			setGuided();
			super.onPostExecute(result);
		}
	};
	BusinessUtil mBusinessUtil;
	/**
	 * Folder for splash images; onCreate looks up a file named by the stored key and
	 * loadDrawableViewSpl one named by the MD5 of the image URL.
	 */
	private String fileDir = StorageUtils.IMG_FILE_ROOT;
	/**
	 * Set when the user follows a splash link, so goHome will not open the home screen on top of
	 * the linked page.
	 */
	boolean isClicked = false;
	int oldVersionCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The window feature has to be requested before setContentView, which is why this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		super.onCreate(savedInstanceState);
		String key = StorageUtils.getSpl_imgInfo(mContext, "spl_key");
		String filename = fileDir + key;
		setContentView(R.layout.splash);
		ImageView mImageView = (ImageView) SplashActivity.this.findViewById(R.id.splImg);
		// The splash picture is only used when both the image file and the cached SplImgInfoResp
		// object exist; without the cache the layout's own background stays.
		if (new File(filename).exists()) {
			LogUtil.e(TAG, "启动页" + filename + "文件存在,开始加载显示启动页");
			if (!TextUtils.isEmpty(key) && PocketreadingApplication.mApp.isExistDataCache(key)) {
				mSplImgInfoResp = (SplImgInfoResp) PocketreadingApplication.mApp.readObject(key);
				try {
					loadDrawableViewSpl(mSplImgInfoResp.img_downloadUrl, mImageView, mSplImgInfoResp);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e(TAG, "启动页" + filename + "加载异常,清除掉启动页,使用原始启动页");
					mImageView.setBackgroundResource(R.drawable.init_page);
					new File(filename).delete();
				}
			} else {
				LogUtil.e(TAG, "启动页" + filename + "缓存json不存在");
			}
		} else {
			LogUtil.e(TAG, "启动页" + filename + "文件不存在,无法加载显示");
			mImageView.setBackgroundResource(R.drawable.init_page);
		}
		AppManager.getAppManager().addActivity(SplashActivity.this);
		init();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		regBroadcast();
	}

	@Override
	protected void onStop() {
		// unregisterReceiver throws if the receiver is not registered, for example when onResume
		// never ran, so the exception is ignored.
		try {
			unregisterReceiver(DBBroadcast);
		} catch (Exception e) {
		}
		super.onStop();
	}

	private void regBroadcast() {
		IntentFilter filterMessage = new IntentFilter();
		filterMessage.addAction("com.kongzhong.reader.dbmessage.over");
		registerReceiver(DBBroadcast, filterMessage);
	}

	/**
	 * Without an SD card a dialog is shown whose exit kills the process; the rest of startup only
	 * runs when the card is present.
	 */
	private void init() {
		if (!CommonUtil.existSDCard()) {
			ViewUtil.exitHintDialog(mContext, new DialogsInterface() {

				@Override
				public void dialogExit() {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}, "存储卡不存在，请保证存储卡可用");
		} else {
			creatDirs();
			CommonUtil.startTimePoint();
			final DBOpneHelper mDBOpneHelper = new DBOpneHelper(SplashActivity.this);
			mDBOpneHelper.creatSQLiteDb();
			// If a database load is pending, next is left to DBBroadcast so that it runs after the
			// database is ready.
			if (!isDBLoading) {
				next();
			}

		}
	}

	/**
	 * Default true means a missing preference counts as the first launch. The flag is set to false
	 * before the book task starts, so a second call to next takes the delayed GO_HOME path and the
	 * one-shot AsyncTask is not executed again. checkNewUser runs synchronously before initServer
	 * starts its thread, so isNeedCheck is ready when the user response arrives.
	 */
	private void next() {
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		isFirstIn = preferences.getBoolean("isChooseCategory", true);
		if (!isFirstIn) {
			mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
		} else {
			preferences.edit().putBoolean("isChooseCategory", false).commit();

			String[] assertBookInfoList = null;
			try {

				String[] assertBookInfoListTemp = getResources().getAssets().list("bookinfo");
				if (assertBookInfoListTemp != null && assertBookInfoListTemp.length > 0) {
					assertBookInfoList = new String[assertBookInfoListTemp.length];
					for (int i = 0; i < assertBookInfoListTemp.length; i++) {
						// Strips the extension from each asset name, e.g. "1001.properties"
						// becomes the book id "1001".
						assertBookInfoList[i] = assertBookInfoListTemp[i].replaceAll(".properties", "");
					}
				}
			} catch (IOException e) {
			}

			if (assertBookInfoList != null) {
				bookIds = Arrays.asList(assertBookInfoList);
			}
			CommonUtil.getInstance().showLoadingDialog("加载中...", this, null, false);
			asyncCreateBooksTask.execute();
			PocketreadingApplication.isTempFirst = true;
		}

		checkNewUser();
		mBusinessUtil = new BusinessUtil(mContext);
		initServer();
		getPreferentialInfo();
	}

	private void nextPage() {
	}

	/**
	 * isNeedCheck becomes false only when user_new.d exists in the bookshelf folder and holds the
	 * integer 1; any other case asks the server response to decide.
	 */
	private void checkNewUser() {
		if (new File(StorageUtils.BOOKSHELF_FILE_ROOT + "user_new.d").exists()
				&& FileUtils.getFileInt(new File(StorageUtils.BOOKSHELF_FILE_ROOT + "user_new.d")) == 1) {

			isNeedCheck = false;

		} else {
			isNeedCheck = true;
		}
		LogUtil.e("reader", "isNeedCheck :" + isNeedCheck);

	}

	private void updateUser() {
		RequestHttpClient.getInstance().getUserInfo(new InitUserResponseHandler(mContext),
				StorageUtils.getUserLoginInfo(mContext, "user_id"));
	}

	/**
	 * Reached both from the delayed GO_HOME message and from the book task's onPostExecute, which
	 * calls it directly, so the isClicked check is what stops either one after a link was
	 * followed.
	 */
	private void goHome() {
		if (!isClicked) {

			startActivity(HomeFramentActivity.newIntent(SplashActivity.this,
					CommonUtil.getInstance().getBookIds(bookIds)));
			finish();
		}
	}

	private void goChooseCategory() {
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		preferences.edit().putBoolean("isChooseCategory", false).commit();
		Intent intent = new Intent(SplashActivity.this, ChooseCategoryActivity.class);
		startActivity(intent);
		finish();
	}

	private void clear() {
		StorageUtils.deleteFile(new File(StorageUtils.FILE_ROOT));
	}

	/**
	 * Creates the storage folders and moves book files into place in two passes. Old bookshelf
	 * files are copied into BOOKSHELF_FILE_ROOT only while book.db is absent there, so this
	 * migration runs at most until the database exists. Files in FILE_ROOT/book/ are then moved
	 * into the app-private "book" folder.
	 */
	private void creatDirs() {
		File bookFileRoot;
		if (StorageUtils.hasSdcard()) {
			try {
				StorageUtils.mkdir(); // 创建目录
				StorageUtils.mkdir(StorageUtils.BOOKSHELF_FILE_ROOT);

				StorageUtils.mkdir(StorageUtils.ONLINE_FILE_ROOT);
				StorageUtils.mkdir(StorageUtils.APK_DOWNLOAD_ROOT);
				StorageUtils.mkdir(StorageUtils.FONT_ROOT); // 字体文件夹
				StorageUtils.mkdir(StorageUtils.LOG_ROOT); // 日志文件夹
				StorageUtils.mkdir(StorageUtils.LOCAL_ROOT); // 本地书籍存放

				File oldFileRoot = new File(StorageUtils.FILE_OLD_ROOT + "book/");
				File dbFile = new File(StorageUtils.BOOKSHELF_FILE_ROOT + "book.db");
				if (!dbFile.exists() && oldFileRoot.exists()) {
					File[] files = oldFileRoot.listFiles();
					for (int i = 0; i < files.length; i++) {
						if (files[i].isDirectory()) {
							break;
						}
						String fileName = files[i].getName();
						File file = new File(StorageUtils.BOOKSHELF_FILE_ROOT + fileName);
						if (!file.exists()) {
							file.createNewFile();
						}
						FileUtils.copyFile(files[i], file);
						files[i].delete();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		File bookFile = getDir("book", MODE_PRIVATE);

		bookFileRoot = new File(StorageUtils.FILE_ROOT + "book/");

		File[] files = bookFileRoot.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					break;
				}
				String fileName = files[i].getName();
				File file = new File(bookFile.getAbsolutePath() + "/" + fileName);
				// Existing files are not overwritten but the source is still deleted; when a copy
				// fails, the partial target is removed and the source is kept for the next launch.
				if (!file.exists()) {
					try {
						file.createNewFile();
						FileUtils.copyFile(files[i], file);
					} catch (IOException e) {
						e.printStackTrace();
						file.delete();
						continue;
					}
				}
				files[i].delete();
			}
		}
	}

	private void copynomedia() {
		try {
			if(!new File(StorageUtils.FILE_ROOT + ".nomedia").exists()){
				CommonUtil.getInstance().copyBigDataToSD( StorageUtils.FILE_ROOT + ".nomedia",this,".nomedia");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the BookInnerInfoConstant lists from each bookinfo properties asset, appending in the
	 * same order so that index i in every list describes bookIds[i]. The second loop relies on
	 * that alignment when building rows.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void initBookShelfItems() {
		DaoColumn mDaoColumn = new DaoColumn(SplashActivity.this, BookColumn.class);
		if (bookIds == null || bookIds.size() == 0) {
			return;
		}

		for (int i = 0; i < bookIds.size(); i++) {
			Properties prop = new Properties();
			try {
				InputStream in = getAssets().open("bookinfo/" + bookIds.get(i) + ".properties");
				BufferedReader bf = new BufferedReader(new InputStreamReader(in));
				prop.load(bf);
				bookname = prop.getProperty("bookname");
				bookAuthor = prop.getProperty("bookAuthor");
				bookMaxChapter = prop.getProperty("bookMaxChapter");
				bookRemark = prop.getProperty("bookRemark");
				bookDes = prop.getProperty("bookDes");
				fileFormat = prop.getProperty("fileFormat");

				LogUtil.e("ChooseCategoryActivity", "bookname:" + bookname);
				LogUtil.e("ChooseCategoryActivity", "bookAuthor:" + bookAuthor);
				LogUtil.e("ChooseCategoryActivity", "bookDes:" + bookDes);
				LogUtil.e("ChooseCategoryActivity", "fileFormat:" + fileFormat);
			} catch (IOException e) {
				e.printStackTrace();
			}

			BookInnerInfoConstant.InnerbookIdsHashMap.add(bookIds.get(i));
			BookInnerInfoConstant.InnerbookNamesHashMap.add(bookname);
			BookInnerInfoConstant.InnerbookAuthorsHashMap.add(bookAuthor);
			BookInnerInfoConstant.InnerbookMaxChaptersHashMap.add(bookMaxChapter);
			BookInnerInfoConstant.InnerbookRemarksHashMap.add(bookRemark);
			BookInnerInfoConstant.InnerbookDesHashMap.add(bookDes);
			BookInnerInfoConstant.InnerbookFormatHashMap.add(fileFormat);
		}

		for (int i = 0; i < bookIds.size(); i++) {
			BookColumn mBookColumn = mDaoColumn.queryById(BookInnerInfoConstant.InnerbookIdsHashMap.get(i));
			// No stored row: a fresh shelf entry is built from the asset metadata.
			if (mBookColumn == null) {
				BookColumn mBookColumn_temp = new BookColumn();
				mBookColumn_temp.setId(BookInnerInfoConstant.InnerbookIdsHashMap.get(i));
				mBookColumn_temp.setAuthor(BookInnerInfoConstant.InnerbookAuthorsHashMap.get(i));
				mBookColumn_temp.setImgurl(StorageUtils.BOOKSHELF_FILE_ROOT
						+ BookInnerInfoConstant.InnerbookIdsHashMap.get(i) + ".jpg");
				mBookColumn_temp.setName(BookInnerInfoConstant.InnerbookNamesHashMap.get(i));
				mBookColumn_temp.setFile_format(BookInnerInfoConstant.InnerbookFormatHashMap.get(i));
				// Any format other than "txt", e.g. "epub", gets type id "1"; txt books keep the
				// default.
				if (!"txt".equals(BookInnerInfoConstant.InnerbookFormatHashMap.get(i))) {
					mBookColumn_temp.setTypeid("1");
				}
				mBookColumn_temp.setLastReadTime(System.currentTimeMillis());
				mBookColumn_temp.setRemark(BookInnerInfoConstant.InnerbookRemarksHashMap.get(i));
				mBookColumn_temp.setColumn_bk_05(BookInnerInfoConstant.InnerbookMaxChaptersHashMap.get(i));
				mBookColumn_temp.setDes(BookInnerInfoConstant.InnerbookDesHashMap.get(i));
				mDaoColumn.insert(mBookColumn_temp);

			} else {
				BookColumn mBookColumn_temp = new BookColumn();
				mBookColumn_temp.setId(BookInnerInfoConstant.InnerbookIdsHashMap.get(i));
				mBookColumn_temp.setAuthor(BookInnerInfoConstant.InnerbookAuthorsHashMap.get(i));
				mBookColumn_temp.setImgurl(StorageUtils.BOOKSHELF_FILE_ROOT
						+ BookInnerInfoConstant.InnerbookIdsHashMap.get(i) + ".jpg");
				mBookColumn_temp.setName(BookInnerInfoConstant.InnerbookNamesHashMap.get(i));
				mBookColumn_temp.setFile_format(BookInnerInfoConstant.InnerbookFormatHashMap.get(i));
				if (!"txt".equals(BookInnerInfoConstant.InnerbookFormatHashMap.get(i))) {
					mBookColumn_temp.setTypeid("1");
				}
				mBookColumn_temp.setLastReadTime(System.currentTimeMillis());
				mBookColumn_temp.setRemark(BookInnerInfoConstant.InnerbookRemarksHashMap.get(i));
				mBookColumn_temp.setProgressPosition(mBookColumn.getProgressPosition());
				mBookColumn_temp.setChapterPosition(mBookColumn.getChapterPosition());
				mBookColumn_temp.setColumn_bk_05(BookInnerInfoConstant.InnerbookMaxChaptersHashMap.get(i));
				mBookColumn_temp.setDes(StringUtils.changeDes(BookInnerInfoConstant.InnerbookDesHashMap.get(i)));
				mDaoColumn.insert(mBookColumn_temp);
			}
		}
	}

	/**
	 * Creates the database if the file is missing, adds the default shelf sort and logs the time
	 * taken.
	 */
	private void initDB() {
		long aTime = CommonUtil.startTimePoint();
		creatSQLiteDb();
		initBookShelfSort();
		long bTime = CommonUtil.startTimePoint();
		LogUtil.e("dbinit", "DD:" + String.valueOf(bTime - aTime));
	}

	/**
	 * 创建数据库
	 */
	private void creatSQLiteDb() {
		File dbFile = new File(OrmDaoUtil.BOOKSHELF_DATABASE_PATH);
		if (!dbFile.exists()) {
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(OrmDaoUtil.BOOKSHELF_DATABASE_PATH, null);
			OrmDaoUtil orm = new OrmDaoUtil(SplashActivity.this);
			orm.onCreate(db);
			db.close();
			db.close();
		}
	}

	/**
	 * Adds the default sort with id "0" and the localized "all" name.
	 */
	private void initBookShelfSort() {
		DaoColumn mDaoColumn = new DaoColumn(SplashActivity.this, BookSortColumn.class);
		BookSortColumn mBookSortColumn = new BookSortColumn();
		mBookSortColumn.setSort_id("0");
		mBookSortColumn.setSort_name(getString(R.string.all));
		mDaoColumn.insert(mBookSortColumn);

	}

	/**
	 * Copies the image assets into BOOKSHELF_FILE_ROOT, the same folder the cover paths built in
	 * initBookShelfItems point into.
	 */
	private void copyImages() {
		StorageUtils.copyAssets(this, "image", StorageUtils.BOOKSHELF_FILE_ROOT);
	}

	private void copyBooks() {
		StorageUtils.copyAssets(this, "books", StorageUtils.ONLINE_FILE_ROOT);
	}

	/**
	 * Builds a catalogue for each asset under books; the id is the name up to its last dot, e.g.
	 * "1001.zip" gives "1001", and the catalogue path is ONLINE_FILE_ROOT + id + book_down_suffix.
	 */
	private void createBooks() {
		try {
			String[] bookIds = getResources().getAssets().list("books");
			int len = bookIds.length;
			for (int i = 0; i < len; i++) {
				String bookId = bookIds[i];

				bookId = bookId.substring(0, bookId.lastIndexOf("."));
				StorageUtils.creatBookCatalogue(bookId, StorageUtils.ONLINE_FILE_ROOT + bookId
						+ BusinessUtil.book_down_suffix);
			}
		} catch (IOException e) {
		}
	}

	// 初始化服务器
	private void initServer() {
		// The request runs on its own thread; the reply goes to InitUserResponseHandler, which
		// fills mPersonalInfo and the new-user flag.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					RequestHttpClient.getInstance().initServer(new InitUserResponseHandler(SplashActivity.this.mContext),
							SplashActivity.this.mContext);
				} catch (Exception e) {
					nextPage();
				}
			}
		}).start();
	}

	private void getPreferentialInfo() {
		// Runs on its own thread; PreferentialResponseHandler sets BusinessUtil.isPreferential and
		// DiscountData from the reply.
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestHttpClient.getInstance().getPreferentialInfo(
						new PreferentialResponseHandler(SplashActivity.this.mContext), SplashActivity.this.mContext);
			}
		}).start();
	}

	public void loadDrawableViewSpl(final String imageUrl, final View view, final SplImgInfoResp mSplImgInfoResp) {
		LogUtil.e("test", "init page setBackgroundDrawable");
		// The cached image file is named by the MD5 of its URL inside fileDir.
		String filename = fileDir + Md5Util.getMD5Str(imageUrl);
		view.setBackgroundDrawable(Drawable.createFromPath(filename));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap only does something when the cached response carries link info.
				if (mSplImgInfoResp != null) {
					LinkInfoBean mLinkInfoBean = mSplImgInfoResp.mLinkInfoBean;
					if (mLinkInfoBean != null) {
						LogUtil.e("SplashActivity", "封面页Clicked");
						paxMsgType(mLinkInfoBean.linkType, mLinkInfoBean.linkUrl, mLinkInfoBean.linkParams);
					}
				}
			}
		});

	}

	private PersonalInfoResp mPersonalInfoResp;
	PersonalInfo mPersonalInfo;

	private void paxMsgType(String msgType, String msgUrl, String msgParams) {
		try {
			if (!TextUtils.isEmpty(msgType)) {
				String[] msgTypes = msgType.split("-");
				if ("1".equals(msgTypes[0])) {
					int flag = Integer.valueOf(msgTypes[1]);
					switch (flag) {
					case 1:
						if (!TextUtils.isEmpty(msgUrl) && msgUrl.startsWith("http://")) {
							isClicked = true;
							mHandler.removeMessages(GO_HOME);
							mHandler.removeMessages(GO_CHOOSE_CATEGORY);
							Intent mIntent = new Intent(mContext, BaseWebViewActivity.class);
							mIntent.putExtra("baseUrl", msgUrl);
							mIntent.putExtra("fromNotify", true);
							mIntent.putExtra("fromSplash", true);
							mContext.startActivity(mIntent);
							finish();
						}
						break;
					}
				} else if ("2".equals(msgTypes[0])) {
					int flag = Integer.valueOf(msgTypes[1]);
					switch (flag) {
					case 1:
						isClicked = true;
						mHandler.removeMessages(GO_HOME);
						mHandler.removeMessages(GO_CHOOSE_CATEGORY);
						startActivity(BookStoreHelper.getInstance().topic(this, msgParams, true));
						finish();
						break;
					case 2:
						isClicked = true;
						mHandler.removeMessages(GO_HOME);
						mHandler.removeMessages(GO_CHOOSE_CATEGORY);
						LogUtil.e("SplashActivity", "封面页go 书详情页面");
						PocketreadingApplication.cc = "";
						startActivity(BookStoreHelper.getInstance().detail(this, msgParams, true));
						finish();
						break;
					}

				}
			}
		} catch (Exception e) {
		}

	}

	class InitUserResponseHandler extends CommonResponseHandler {
		public InitUserResponseHandler(Context context) {
			super(context);
		}

		/**
		 * The response counts as successful only with infocode "0000"; any other outcome calls
		 * nextPage, and a Looper is prepared on the calling thread so the server message can be
		 * shown as a Toast.
		 */
		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);

			mPersonalInfoResp = (PersonalInfoResp) parserGson(content, RequestManager.beansList.get(2));
			if (mPersonalInfoResp == null || TextUtils.isEmpty(mPersonalInfoResp.getInfocode())
					|| !"0000".equals(mPersonalInfoResp.getInfocode())) {
				nextPage();
				if (mPersonalInfoResp != null) {
					Looper.prepare();
					Toast.makeText(SplashActivity.this.mContext, mPersonalInfoResp.getMsg(), Toast.LENGTH_SHORT).show();
					Looper.loop();
				}
			} else {
				// Kept in mPersonalInfo for GO_GUIDE_WEB; when nobody is logged in it is also
				// handed to BookPersonalfActivity.
				mPersonalInfo = mPersonalInfoResp.mPersonalInfo;
				if (mPersonalInfo != null) {
					if (!BusinessUtil.isLogin(SplashActivity.this.mContext)) {
						BookPersonalfActivity.setPersonalInfo(mPersonalInfo);
					}
					// isNewUser becomes true only when isNeedCheck is set and the server value is
					// "0"; an empty value is ruled out first, so "0".endsWith matches only "0".
					if (!TextUtils.isEmpty(mPersonalInfo.isNewUser) && isNeedCheck) {
						if ("0".endsWith(mPersonalInfo.isNewUser)) {
							BusinessUtil.isNewUser = true;
						} else {
							BusinessUtil.isNewUser = false;
						}
					} else {
						BusinessUtil.isNewUser = false;
					}

					LogUtil.e("reader", "BusinessUtil.isNewUser :" + BusinessUtil.isNewUser);

				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
	}

	class PreferentialResponseHandler extends CommonResponseHandler {
		public PreferentialResponseHandler(Context context) {
			super(context);
		}

		/**
		 * isPreferential becomes true only when infocode is "0000", the event is "1" and the list
		 * is present; DiscountData is replaced only in that case.
		 */
		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);

			mPreferentialInfoResp = (PreferentialInfoResp) parserGson(content, RequestManager.beansList.get(6));
			if (mPreferentialInfoResp == null || mPreferentialInfoResp.getEvent() == null
					|| TextUtils.isEmpty(mPreferentialInfoResp.getInfocode())
					|| !"0000".equals(mPreferentialInfoResp.getInfocode())) {
				BusinessUtil.isPreferential = false;
			} else {
				ArrayList<PreferentialBean> mdata= (ArrayList<PreferentialBean>) mPreferentialInfoResp.preferentialList;
				if (mdata != null && "1".equals(mPreferentialInfoResp.getEvent())) {
					BusinessUtil.isPreferential = true;
					BusinessUtil.DiscountData=mdata;
				}else{
					BusinessUtil.isPreferential = false;
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
	}
}
