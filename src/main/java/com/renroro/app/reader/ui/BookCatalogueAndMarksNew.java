/*
 * Shows a book's table of contents and its bookmarks in two switchable lists, and hands the
 * reader's choice back to the calling screen through setResult as a chapter index, a progress
 * value and a chapter count. onCreate reads the intent extras, builds the views, then loads
 * bookmarks from the database and the chapter list from a JSON file on disk. If that file is
 * missing for an online book, DownService is asked to fetch it, and downReceiver reloads the list
 * when the download broadcast arrives. For online books an update check can download and unzip a
 * newer chapter file, after which the list is rebuilt. A promotion query and downButtonState
 * decide whether the "download available chapters" row is offered, and the same receiver tracks
 * that download's progress.
 */
package com.renroro.app.reader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.dao.beans.BookDir;
import com.renroro.app.reader.dao.beans.BookMarks;
import com.renroro.app.reader.dataAdapter.CatalogueAdapter;
import com.renroro.app.reader.dataAdapter.MarksAdapter;
import com.renroro.app.reader.down.service.DownService;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.model.BookUpdateReader;
import com.renroro.app.reader.model.bean.BaseType;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.CompressUtil;
import com.renroro.app.reader.utils.DownButtonState;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BookCatalogueAndMarksNew extends BaseReadActivity implements View.OnClickListener {
	final String TAG = "Catalogue";

	/**
	 * Format string whose placeholder is filled with the book id in downChapterFile.
	 */
	final String url = HttpRequestUrl.BOOK_CHAPTER_URL_PARAMS;
	/**
	 * Format string filled in startEnableChapter with nine arguments, in the order given there.
	 */
	final String downloadfee = HttpRequestUrl.BOOK_DOWNLOADFRREE_URL_PARAMS;

	private final int FULL_SCREEN = 1;

	public PocketreadingApplication application;

	/**
	 * Read from stored login info in onCreate; both go into the free-download URL, and userId also
	 * goes into that download's file name.
	 */
	private String userId = "";
	private String userKey = "";

	// 是否是本地图书
	private boolean isLocal;

	/**
	 * Replaced in getPassData by the intent extra, so it is null when that extra is absent; a null
	 * value matches none of the checks in onClick and so falls into the branch that hides the row.
	 */
	DownButtonState downButtonState = DownButtonState.UNKNOWN;

	// 文件
	File file = null;

	/**
	 * UI组件
	 */
	private RelativeLayout rlContainer;
	private TextView tvCatalogue;
	private TextView tvMark;
	private TextView tvDownEnableChapter;
	private TextView tvBookName;
	private TextView tvEmpty;
	private ImageView ivBackReadPage;
	private LinearLayout llDownEnableChapter;
	private ListView lvCatalogue;
	private ListView lvMarks;
	private ProgressBar pbDown;
	private View viewLine1;
	private View viewLine2;

	/**
	 * Handler
	 */
	Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FULL_SCREEN:
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.topMargin = 0;
				rlContainer.setLayoutParams(layoutParams);
				break;
			}
		}
	};

	public static final byte FLAG_CATALOGUE = 1;
	public static final byte FLAG_MARKS = 2;
	/**
	 * Visible tab; setTab compares against it to skip a switch to the tab already shown, and
	 * getChapterList forces it back to FLAG_CATALOGUE.
	 */
	private byte flag = FLAG_CATALOGUE;

	private CatalogueAdapter catalogueAdapter;
	private MarksAdapter marksAdapter;

	/**
	 * Assigned only once in initDatas and handed to the adapter; every later change clears or adds
	 * in place and then calls notifyDataSetChanged.
	 */
	private List<BookDir> catalogueList;
	private List<BookMarks> marksList;

	/**
	 * PASS DATA
	 */

	private String passBookId;
	private String passBookName;
	/**
	 * Current chapter from the intent, 1-based (defaults to 0); used to highlight and scroll the
	 * catalogue.
	 */
	private int chapterIndex;
	private int horl;

	/**
	 * Starts from the intent and is refreshed from the database on item clicks; getUnDownChapters
	 * builds the download range from it.
	 */
	private int maxChapterCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_catalogue_marks_new);

		userId = StorageUtils.getUserLoginInfo(this, "user_id");
		userKey = StorageUtils.getUserLoginInfo(this, "user_key");

		application = (PocketreadingApplication) getApplication();

		rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);

		initWindows();

		getPassData();

		initViews();

		initDatas();
		
		// The row is already hidden for local books; this also hides it when the caller says
		// downloading is not allowed.
		if (downButtonState==DownButtonState.UNENABLE){
			llDownEnableChapter.setVisibility(View.GONE);
			viewLine1.setVisibility(View.GONE);
			viewLine2.setVisibility(View.GONE);
		}
		
		// Asynchronous; its handler may later hide the row or turn UNKNOWN into ENABLE.
		checkBookIsPromotion();

	}

	private void initViews() {

		tvBookName = (TextView) findViewById(R.id.tvBookName);

		tvCatalogue = (TextView) findViewById(R.id.tvCatalogue);
		tvMark = (TextView) findViewById(R.id.tvMark);

		tvDownEnableChapter = (TextView) findViewById(R.id.tvDownEnableChapter);
		tvDownEnableChapter.setOnClickListener(this);

		tvEmpty = (TextView) findViewById(R.id.tvEmpty);
		ivBackReadPage = (ImageView) findViewById(R.id.ivBackReadPage);
		ivBackReadPage.setOnClickListener(this);

		lvCatalogue = (ListView) findViewById(R.id.lvCatalogue);
		lvMarks = (ListView) findViewById(R.id.lvMarks);
		// The divider bitmap repeats horizontally so it spans the list width; one drawable serves
		// both lists.
		Bitmap bmpDriver = BitmapFactory.decodeResource(getResources(), R.drawable.catalogue_item_driver);
		BitmapDrawable driver = new BitmapDrawable(bmpDriver);
		driver.setTileModeX(Shader.TileMode.REPEAT);
		lvCatalogue.setDivider(driver);
		lvMarks.setDivider(driver);

		// Rows are 0-based and chapters 1-based, hence position + 1; progress 0 opens the chapter
		// at its start. The count sent is the larger of list size and stored count, e.g. 120 rows
		// and a stored 118 gives 120.
		lvCatalogue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("chapterIndex", position + 1);
				intent.putExtra("chapterProgress", 0L);
				maxChapterCount=getMaxChapterCount(passBookId);
				intent.putExtra("maxChapterCount", Math.max(catalogueList.size(), maxChapterCount));
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
		// Chapter and progress come from the bookmark itself; the stored count is sent without
		// comparing it to any list size.
		lvMarks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("chapterIndex", marksList.get(position).getChapterIndex());
				intent.putExtra("chapterProgress", marksList.get(position).getProgressPosition());
				maxChapterCount=getMaxChapterCount(passBookId);
				intent.putExtra("maxChapterCount", maxChapterCount);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});

		tvCatalogue.setOnClickListener(this);
		tvMark.setOnClickListener(this);

		pbDown = (ProgressBar) findViewById(R.id.pbDown);
		llDownEnableChapter = (LinearLayout) findViewById(R.id.llDownEnableChapter);

		viewLine1 = findViewById(R.id.viewLine1);
		viewLine2 = findViewById(R.id.viewLine2);

		if (isLocal) {
			llDownEnableChapter.setVisibility(View.GONE);
			viewLine1.setVisibility(View.GONE);
			viewLine2.setVisibility(View.GONE);
		}

	}

	/**
	 * Looks up the book's BookColumn row and parses column_bk_05 as an int: "57" gives 57, while a
	 * non-numeric value is caught and gives 0. With no row, the current field value is returned
	 * unchanged.
	 */
	protected int getMaxChapterCount(String bookId) {
		DaoColumn mDaoColumn=new DaoColumn(this,BookColumn.class);
		BookColumn bookColumn=mDaoColumn.queryById(bookId);
		if (bookColumn!=null){
			int count = 0;
			try {
				count = Integer.parseInt(bookColumn.getColumn_bk_05());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			return count;
		}
		return maxChapterCount;
	}

	/**
	 * Bookmarks load first. If the chapter file exists it is parsed now, and for online books an
	 * update check follows; if it is missing for an online book, a loading dialog shows until
	 * downReceiver dismisses it on the download broadcast.
	 */
	private void initDatas() {
		tvBookName.setText(passBookName);

		catalogueList = new ArrayList<BookDir>();
		marksList = new ArrayList<BookMarks>();

		catalogueAdapter = new CatalogueAdapter(this, catalogueList, R.layout.catalogue_item, chapterIndex, passBookId);
		marksAdapter = new MarksAdapter(this, marksList, R.layout.marks_item);

		lvCatalogue.setAdapter(catalogueAdapter);
		lvMarks.setAdapter(marksAdapter);

		getMarksList();

		if (checkChapterListExit()) {
			getChapterList();
			if (!isLocal) {
				checkChpaterFileUpdate();
			}
		} else {
			if (!isLocal) {
				CommonUtil.getInstance().showLoadingDialog("正在加载", BookCatalogueAndMarksNew.this, null);
				downChapterFile();
			}
		}

	}

	private void downChapterFile() {
		// Saved into the book's online folder under a fixed name; its completion broadcast reaches
		// the else branch of case 1 in downReceiver, which reloads the list.
		startDown(String.format(url, passBookId), StorageUtils.ONLINE_FILE_ROOT + passBookId, "111chapter.zip");

	}

	@Override
	protected void onResume() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.yyxu.download.activities.DownloadListActivity");
		registerReceiver(downReceiver, filter);
		super.onResume();
	}

	@Override
	public void onStop() {
		// Swallows any exception from unregistering or from cancelling requests tagged
		// "checkCatalogueUpdate".
		try {
			unregisterReceiver(downReceiver);
			RequestManager.cancelAll("checkCatalogueUpdate");
		} catch (Exception e) {
		}
		super.onStop();
	}

	/**
	 * Hands URL, target directory and file name to DownService; results come back as the broadcast
	 * handled by downReceiver.
	 */
	protected void startDown(String url, String path, String fileName) {
		Intent intent = new Intent(DownService.START_ACTION);
		intent.putExtra("url", url);
		intent.putExtra("path", path);
		intent.putExtra("fileName", fileName);
		startService(intent);
	}

	/**
	 * Set in HandlerUpdateChapter case 1; HandlerChapter reads its book id, so it must be set
	 * before HandlerChapter gets a message.
	 */
	BookUpdateReader mBookUpdateReaderDownLoad;

	/**
	 * msg.obj is the path of the downloaded zip. It is unzipped into the book's folder, then
	 * deleted even if unzipping threw, then the shelf is updated, a completion broadcast is sent
	 * and the list is rebuilt from whatever is on disk.
	 */
	Handler HandlerChapter = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String obj = (String) msg.obj;
			try {
				CompressUtil.upzipFile(obj, StorageUtils.ONLINE_FILE_ROOT + mBookUpdateReaderDownLoad.getBookId());
			} catch (IOException e) {
				e.printStackTrace();
			}
			StorageUtils.delete(new File(obj));
			mBookUpdateReaderDownLoad.updateBookShelfItems();
			Intent intentLoad = new Intent();
			intentLoad.setAction("com.kongzhong.reader.totalChpaterload.over");
			sendBroadcast(intentLoad);
			LogUtil.e("BookCatalogueAndMarks", "更新章节完成");
			// getChapterList only appends, so the old entries are cleared first.
			if (catalogueList!=null){
				catalogueList.clear();
			}
			getChapterList();
		}
	};

	/**
	 * The answer arrives as a message code on HandlerUpdateChapter.
	 */
	private void checkChpaterFileUpdate() {
		BookUpdateReader mBookUpdateReader = new BookUpdateReader();
		mBookUpdateReader.init(this, passBookId);
		mBookUpdateReader.setmHandler(new HandlerUpdateChapter(mBookUpdateReader));
		mBookUpdateReader.setUpdateTime(true);
		mBookUpdateReader.checkChapterUpdate(passBookId);

	}

	/**
	 * Code 1 means an update exists and starts a second reader whose download ends in
	 * HandlerChapter; 2 means no update; 22 means the check failed and the current list is kept.
	 * Other codes are ignored.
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
			case 1:
				LogUtil.e("BookCatalogueAndMarks", "需要更新");
				mBookUpdateReaderDownLoad = new BookUpdateReader();
				mBookUpdateReaderDownLoad.init(BookCatalogueAndMarksNew.this, passBookId);
				mBookUpdateReaderDownLoad.setmHandler(HandlerChapter);
				mBookUpdateReaderDownLoad.setUpdateTime(true);
				mBookUpdateReaderDownLoad.actionDownLoadChapter();
				break;
			case 2:
				LogUtil.e("BookCatalogueAndMarks", "不需要更新");
				break;
			case 22:
				LogUtil.e("BookCatalogueAndMarks", " 检查失败，取原目录");
				break;
			}
		}

	}

	private BroadcastReceiver downReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);
		}

		// Type codes: 3 or 9 failure, 1 finished, 0 progress. The loading dialog is dismissed for
		// every broadcast with this action, including progress updates.
		private void handleIntent(Intent intent) {
			if (intent != null) {
				if (intent.getAction().equals("com.yyxu.download.activities.DownloadListActivity")) {
					int type = intent.getIntExtra("type", -1);
					CommonUtil.getInstance().dismissLoadingDialog();
					String url;
					String fileName;
					switch (type) {
					case 3:
					case 9:
						// 下载失败
						Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
						url = intent.getStringExtra("url");
						// Only the free-chapter download restores its button here; a failed
						// chapter-list download leaves the list as it is.
						if(url.startsWith(HttpRequestUrl.BOOK_DOWNLOADFRREE_URL)){
							tvDownEnableChapter.setVisibility(View.VISIBLE);
							pbDown.setVisibility(View.GONE);
						}
						break;
					case 1:
						// 下载完成
						fileName = intent.getStringExtra("fileName");
						if (TextUtils.isEmpty(fileName)) {
							return;
						}
						// Must match the name built in startEnableChapter exactly; e.g. book "88"
						// and user "5" give "88chapter_down5_userId---FreeDown".
						if (fileName.equals(passBookId+"chapter_down"+userId+"_userId"+"---FreeDown")){
							tvDownEnableChapter.setVisibility(View.VISIBLE);
							pbDown.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), "全部可用章节下载完成", Toast.LENGTH_SHORT).show();
							// Row i maps to chapter file i+1; rows are only ever marked as
							// present, never cleared.
							for (int i = 0; i < catalogueList.size(); i++) {
								if (catalogueList.get(i)!=null&&catalogueList.get(i).n!=null){
									if(new File(StorageUtils.ONLINE_FILE_ROOT+passBookId+"/"+(i+1)+".kz").exists()){
										catalogueList.get(i).setExit(true);
									}
								}
							}
							catalogueAdapter.notifyDataSetChanged();
						}else{
							// Any other finished file is treated as the chapter list, which is
							// rebuilt from disk.
							catalogueList.clear();
							getChapterList();
						}
						break;
					case 0:
						// 下载进度
						fileName = intent.getStringExtra("fileName");
						// Progress arrives as a string and is parsed to an int for the bar.
						if (!TextUtils.isEmpty(fileName) && fileName.equals(passBookId+"chapter_down"+userId+"_userId"+"---FreeDown")) {
							url = intent.getStringExtra("url");
							String progress = intent.getStringExtra("process_progress");
							if(url.startsWith(HttpRequestUrl.BOOK_DOWNLOADFRREE_URL)){
								if (tvDownEnableChapter.getVisibility()==View.VISIBLE){
									tvDownEnableChapter.setVisibility(View.GONE);
								}
								if (pbDown.getVisibility()!=View.VISIBLE){
									pbDown.setVisibility(View.VISIBLE);
								}
								pbDown.setProgress(Integer.parseInt(progress));
							}
						}
						break;
					}
				}
			}
		}

	};

	/**
	 * Replaces the contents in place so the adapter keeps the same list.
	 */
	private void getMarksList() {
		DaoColumn daoColumn = new DaoColumn(this, BookMarks.class);
		List<BookMarks> list = daoColumn.queryAllBookMarks(passBookId);
		if (marksList != null) {
			marksList.clear();
			marksList.addAll(list);
			marksAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * Does nothing when the file is missing. A read failure leaves an empty string and a parse
	 * failure an empty list; entries that are null or have a null n are skipped, and the rest are
	 * appended.
	 */
	private void getChapterList() {
		File fileTemp = new File(getChapterAllPath());
		if (fileTemp.exists()) {
			String strParagraph = "";
			try {
				byte[] bytes = FileUtils.getFileBytes(fileTemp);
				strParagraph = new String(bytes, "UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}
			List<BookDir> list = new ArrayList<BookDir>();
			try {
				list = new Gson().fromJson(strParagraph, new TypeToken<List<BookDir>>() {}.getType());
			} catch (Exception e) {
				e.printStackTrace();
				list = new ArrayList<BookDir>();
			}
			// 目录文件为空时Gson返回null
			if (list == null) {
				list = new ArrayList<BookDir>();
			}
			for (int i = 0; i < list.size(); i++) {
				BookDir bookDir = list.get(i);
				if (bookDir != null && bookDir.n != null) {
					bookDir.setExit(isChapterExit(i + 1));
					catalogueList.add(bookDir);
				}
			}
			LogUtil.e("catalogue", "count:" + catalogueList.size());
			catalogueAdapter.notifyDataSetChanged();

			// Scrolls to the current chapter; chapter 5 selects row 4.
			if ((chapterIndex - 1) < catalogueList.size()) {
				lvCatalogue.setSelection(chapterIndex - 1);
			}

			// Forces the catalogue tab on screen whichever tab was showing before.
			flag = FLAG_CATALOGUE;
			tvCatalogue.setTextColor(getResources().getColor(R.color.colorFF701B));
			tvMark.setTextColor(getResources().getColor(R.color.color7E7E7E));
			if (catalogueList != null && catalogueList.size() != 0) {
				tvEmpty.setVisibility(View.GONE);
				lvCatalogue.setVisibility(View.VISIBLE);
				lvMarks.setVisibility(View.GONE);
			} else {
				tvEmpty.setVisibility(View.VISIBLE);
				lvCatalogue.setVisibility(View.GONE);
				lvMarks.setVisibility(View.GONE);
				tvEmpty.setText("暂无目录");
			}
		}
	}

	private boolean checkChapterListExit() {
		return isLocal ? (new File(getChapterAllPath()).exists()) : (new File(getChapterAllPath()).exists());
	}

	/**
	 * Local books live under LOCAL_FILE_ROOT and online books under ONLINE_FILE_ROOT, each in a
	 * bookId folder with bookinfoall.txt.
	 */
	private String getChapterAllPath() {
		return isLocal ? StorageUtils.LOCAL_FILE_ROOT + passBookId + "/bookinfoall.txt" : StorageUtils.ONLINE_FILE_ROOT + passBookId + "/" + "bookinfoall.txt";
	}

	/**
	 * Chapter n is stored as n.kz in the book's folder.
	 */
	private boolean isChapterExit(int chapterIndex) {
		if (isLocal) {
			file = new File(StorageUtils.LOCAL_FILE_ROOT + passBookId + "/" + chapterIndex + ".kz");
		} else {
			file = new File(StorageUtils.ONLINE_FILE_ROOT + passBookId + "/" + chapterIndex + ".kz");

		}
		return file.exists();
	}

	private void getPassData() {
		// The extra key is read as spelled.
		passBookName = getIntent().getStringExtra("booName");
		passBookId = getIntent().getStringExtra("bookId");
		horl = getIntent().getIntExtra("horl", 0);
		downButtonState = (DownButtonState) getIntent().getSerializableExtra("downButtonState");
		isLocal = getIntent().getBooleanExtra("isLocal", false);
		chapterIndex = getIntent().getIntExtra("chapterIndex", 0);
		maxChapterCount = getIntent().getIntExtra("maxChapterCount", 0);
	}

	private void initWindows() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same result as the back icon: RESULT_CANCELED with an empty intent.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCatalogue:
			setTab(FLAG_CATALOGUE);
			break;
		case R.id.ivBackReadPage:
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.tvMark:
			setTab(FLAG_MARKS);
			break;
		case R.id.tvDownEnableChapter:
			// UNKNOWN runs the promotion query behind a loading dialog, ENABLE starts the
			// download, and any other value hides the row.
			if (downButtonState == DownButtonState.UNKNOWN) {
				CommonUtil.getInstance().showLoadingDialog("正在加载", BookCatalogueAndMarksNew.this, null,false);
				checkBookIsPromotion();
			} else if (downButtonState == DownButtonState.ENABLE) {
				startEnableChapter();
			}else{
				llDownEnableChapter.setVisibility(View.GONE);
				viewLine1.setVisibility(View.GONE);
				viewLine2.setVisibility(View.GONE);
			}
			break;
		}

	}

	/**
	 * The download goes into ONLINE_FILE_ROOT under a name keyed by book and user, so downReceiver
	 * can tell it apart; the button is swapped for a progress bar starting at 0.
	 */
	private void startEnableChapter() {
		String chapId = getUnDownChapters();
		String url = String.format(downloadfee, passBookId, "3", "1", userKey, chapId, userId,StorageUtils.getUserLoginInfo(this, "user_id"),CommonUtil.getCverInfo(this),CommonUtil.getMetaValue(this, "KONGAD_APPKEY"));
		startDown(url, StorageUtils.ONLINE_FILE_ROOT, passBookId + "chapter_down" + userId + "_userId" + "---FreeDown");
		tvDownEnableChapter.setVisibility(View.GONE);
		pbDown.setProgress(0);
		pbDown.setVisibility(View.VISIBLE);
	}

	/**
	 * Range string "1-N"; e.g. maxChapterCount 30 gives "1-30", and 0 gives "1-0".
	 */
	public String getUnDownChapters() {
		StringBuffer res = new StringBuffer();
		res.append("1-" + maxChapterCount);
		return res.toString();
	}

	private boolean checkChapterExits(int chapterIndex) {
		return new File(getChapterFilePath(chapterIndex)).exists();
	}

	/**
	 * Always the online folder, whatever isLocal is.
	 */
	private String getChapterFilePath(int chapterIndex) {
		return StorageUtils.ONLINE_FILE_ROOT + passBookId + "/" + chapterIndex + ".kz";
	}

	/**
	 * Acts only when switching to the other tab; the active label is highlighted and an empty list
	 * shows tvEmpty with a matching message instead.
	 */
	private void setTab(byte flag) {
		if (flag == FLAG_CATALOGUE && this.flag != FLAG_CATALOGUE) {
			this.flag = FLAG_CATALOGUE;
			tvCatalogue.setTextColor(getResources().getColor(R.color.colorFF701B));
			tvMark.setTextColor(getResources().getColor(R.color.color7E7E7E));
			if (catalogueList != null && catalogueList.size() != 0) {
				tvEmpty.setVisibility(View.GONE);
				lvCatalogue.setVisibility(View.VISIBLE);
				lvMarks.setVisibility(View.GONE);
			} else {
				tvEmpty.setVisibility(View.VISIBLE);
				lvCatalogue.setVisibility(View.GONE);
				lvMarks.setVisibility(View.GONE);
				tvEmpty.setText("暂无目录");
			}
		} else if (flag == FLAG_MARKS && this.flag != FLAG_MARKS) {
			this.flag = FLAG_MARKS;
			tvMark.setTextColor(getResources().getColor(R.color.colorFF701B));
			tvCatalogue.setTextColor(getResources().getColor(R.color.color7E7E7E));
			if (marksList != null && marksList.size() != 0) {
				tvEmpty.setVisibility(View.GONE);
				lvCatalogue.setVisibility(View.GONE);
				lvMarks.setVisibility(View.VISIBLE);
			} else {
				tvEmpty.setVisibility(View.VISIBLE);
				lvCatalogue.setVisibility(View.GONE);
				lvMarks.setVisibility(View.GONE);
				tvEmpty.setText("暂无书签");
			}

		}
	}
	
	/**
	 * 查询图书促销状态，决定是否显示下载可用章节按钮
	 */
	public void checkBookIsPromotion(){
		// Asynchronous; the result is handled by CheckBookIsPromtionHandler.
		RequestHttpClient.getInstance().checkBookIsPromotion(new CheckBookIsPromtionHandler(this),userId,passBookId);
	}
	
	/**
	 * Data "true" sets UNENABLE and hides the row; otherwise only UNKNOWN becomes ENABLE, and
	 * ENABLE or UNENABLE stay unchanged.
	 */
	class CheckBookIsPromtionHandler extends CommonResponseHandler{

		public CheckBookIsPromtionHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			CommonUtil.getInstance().dismissLoadingDialog();
			LogUtil.e("reader", "checkBookIsPromotion---content:"
					+ content);			
			BaseType baseType = new Gson().fromJson(content, BaseType.class);
			if (baseType != null && "true".equals(baseType.data)) {
				downButtonState=DownButtonState.UNENABLE;
				llDownEnableChapter.setVisibility(View.GONE);
				viewLine1.setVisibility(View.GONE);
				viewLine2.setVisibility(View.GONE);
			} else if (downButtonState==DownButtonState.UNKNOWN){
				downButtonState = DownButtonState.ENABLE;
			}
			super.onSuccess(content);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// State is left as it was, so an UNKNOWN state stays UNKNOWN and the next tap on the
			// button queries again.
			CommonUtil.getInstance().dismissLoadingDialog();
			super.onFailure(error, content);
		}

	}

}
