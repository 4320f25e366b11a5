package com.renroro.app.reader.ui;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookDir;
import com.renroro.app.reader.dao.beans.BookMarks;
import com.renroro.app.reader.dao.beans.BookchargeInfo;
import com.renroro.app.reader.dao.beans.ReadSetting;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.model.BaseCm;
import com.renroro.app.reader.model.bean.LabelColumnData.Book;
import com.renroro.app.reader.model.bean.RecomandBookData;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.utils.BookPageFactory;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.DownButtonState;
import com.renroro.app.reader.utils.LightnessUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.Toaster;
import com.renroro.app.reader.v2.dialog.ReadPageMultipleOrderDialog;
import com.renroro.app.reader.v2.util.DialogUtil;
import com.renroro.app.reader.view.AutoTurnPageSurfaceView;
import com.renroro.app.reader.view.AutoTurnPageSurfaceViewListener;
import com.renroro.app.reader.view.MySwitchFrame;
import com.renroro.app.reader.view.ReadPopWindowFontAndBg;
import com.renroro.app.reader.view.ReadPopWindowJump;
import com.renroro.app.reader.view.ReadPopWindowNew;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TurnPageActivity extends BaseReadActivity implements View.OnClickListener, MySwitchFrame.SwitchFrameListener,
		ReadPopWindowJump.JumpSeekBarListener, ReadPopWindowFontAndBg.FontSeekBarListener,
		IWXAPIEventHandler, PlatformActionListener, ReadPageMultipleOrderDialog.OrderButtonClickListener, AutoTurnPageSurfaceViewListener {

	private IWXAPI api;
	PocketreadingApplication application;
	LinearLayout llNoBook;
	RelativeLayout rlRoot;
	private LinearLayout llPageText;
	private RelativeLayout rlOnlineButton;
	private Button btnBuy;
	private Button btnLoading;
	private Button btnGetChapter;
	private TextView tvInfo;
	private TextView tvBookName;
	private TextView tvAuthor;
	private ReadSetting readSetting;
	private int pageTurnModel;
	private BookPageFactory mPagefactory;
	public ReaderRecord readerRecord;
	private BookInfo mBookInfo;
	DaoColumn readRecordDaoColumn;
	public String[] fontArr;
	private boolean isLocalBook;
	AutoTurnPageSurfaceView autoTurnPageSurfaceView;
	MySwitchFrame mySwithcFrame;
	BaseCm mBaseCm;

	boolean isYdBook;
	private String bookYiDongId;

	private static Bitmap mFreeBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
	private Canvas mCurPageCanvas;
	private Bitmap mCurPageBitmap;
	private Bitmap mNextPageBitmap;
	private Canvas mNextPageCanvas;

	public boolean isChapterFirstPage;
	public boolean isChapterLastPage;

	public Handler hHandler;

	/**
	 * Returns the page before the current one, drawn into the current-page bitmap, or null when no
	 * earlier page can be shown. At a chapter's first page it crosses into the previous chapter.
	 */
	public Bitmap getPreBitmap() {
		if (isChapterFirstPage) {
			// 获得上一章
			int pre_chapterIndex = readerRecord.getChapterIndex() - 1;
			// Chapters count from 1, so on chapter 1 there is no previous chapter and the method
			// returns null after clearing the factory.
			if (pre_chapterIndex > 0) {
				// The record moves to the previous chapter before the file check. When the file is
				// missing, the record already points at that chapter even though null is returned.
				readerRecord.setChapterIndex(pre_chapterIndex);
				boolean isExit = checkChapterExits(pre_chapterIndex);
				if (isExit) {
					openBook(pre_chapterIndex, true, false, readerRecord.getProgress());
					try {
						// The chapter is reopened at the stored progress, then stepped back one
						// page. An IOException is only logged, and the bitmap is still redrawn.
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

	private String bookId;
	List<BookDir> catalogueList;
	String downloadfee;

	/**
	 * Fetches the chapter after the one being read. Yd books go through mBaseCm; other books get a
	 * download URL built from downloadfee.
	 */
	private void preDownChapters(int preChapterIndex_Next) {
		if (isYdBook) {
			if (data == null || data.isEmpty()) {
				// With no chapter list yet, this call only requests the list and downloads
				// nothing.
				getYiDongChapterList();
			} else {
				// data is 0-based while chapter indexes start at 1, so chapter 5 reads
				// data.get(4). An index past the end of the list is skipped silently.
				if (preChapterIndex_Next - 1 < data.size()) {
					String chapterId = data.get(preChapterIndex_Next - 1).getChapterid();
					String chapterName = getChapterName(preChapterIndex_Next);
					mBaseCm.setChapterName(chapterName);
					mBaseCm.preGetChapterInfo(bookId, bookYiDongId, chapterId, String.valueOf(preChapterIndex_Next), "", "", "", null);// 下载章节，不提示完成
				}
			}
		} else {
			String chapterId = getFreeDownChapId(preChapterIndex_Next);
			// The values fill downloadfee by position, so their order must match the format
			// string.
			String downUrl = String.format(downloadfee, bookId, "3", "1", userKey, chapterId, userId, StorageUtils.getUserLoginInfo(this, "user_id"),
					CommonUtil.getCverInfo(this), CommonUtil.getMetaValue(this, "KONGAD_APPKEY"));
			// The task key joins bookId, userId and chapterId with a "pre" suffix, so each user's
			// prefetch of a chapter gets its own key.
			startDown(downUrl, StorageUtils.ONLINE_FILE_ROOT, bookId + "chapter_down" + userId + "_userId---" + chapterId + "pre");
		}

	}

	String TAG;

	public Bitmap getNextBitmap() {
		return getNextBitmap(false);
	}

	/**
	 * Returns the next page, drawn into the next-page bitmap, or null at the end. With isPullBack
	 * the current chapter is reopened instead of advancing, so its first page is shown again.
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

			// Past the last chapter this returns null without calling setNullBook, unlike the
			// missing-file case below.
			if (next_chapterIndex <= readerRecord.getMaxChapterIndex()) {
				readerRecord.setChapterIndex(next_chapterIndex);
				boolean isExit = checkChapterExits(next_chapterIndex);
				if (isExit) {
					openBook(next_chapterIndex, false, true, readerRecord.getProgress());
					// The chapter after the one just opened is prefetched only for non-Yd books
					// and only when its file is absent. For index 3, chapter 4 is fetched.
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

	private int horl;
	TextView tvLastPageTitle;
	ViewSwitcher viewSwitcher;
	RelativeLayout rlRecommondTitle;
	ViewSwitcher loadSwitcher;
	LinearLayout ll_recommond_content;
	List<BookDir> data;

	DownButtonState downButtonState;

	BookchargeInfo mBookchargeInfo;
	BookchargeInfo m100BookchargeInfo;
	BookchargeInfo m10BookchargeInfo;
	BookchargeInfo m40BookchargeInfo;

	int isReward;

	boolean isPopWindowShow;

	boolean isUserAutoLight;

	private boolean isNigthMode;

	@Override
	protected void onDestroy() {
		// The layout is swapped first so the page views are detached before the fields below are
		// nulled.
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

		if (mCurPageCanvas != null) {
			// The canvas is pointed at the shared 1x1 static bitmap so it no longer holds a page
			// bitmap. mFreeBitmap is static and shared by every instance, so it is never recycled
			// here.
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
		System.gc();
		super.onDestroy();
	}

	public void readpageBack(View v) {
		if (isAddedShelf()) {
			finish();
		} else {
			showAddShelfDialog();
		}
	}

	public void readpageDown(View view) {
		basePopCenter(view);
		if (downButtonState == DownButtonState.UNKNOWN) {
			showLoadingDialog("正在加载");
			checkBookIsPromotion();
		} else if (downButtonState == DownButtonState.ENABLE) {

			// A chapter-charged book fetches the charge info first; -1 is passed as the chapter.
			// Any other book downloads chapters with a BookInfo rebuilt from the record.
			if (readerRecord.isChapTotalBuy()) { // 判断是按章节付费还是按全本付费
				showLoadingDialog("正在加载");
				getChaptersCharge(-1);
			} else {
				// The BookInfo is built inside the posted runnable, so it reads the record as it
				// is when the handler runs.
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
			// isVisiableBuy is always false on this path, so the menu refreshed here never shows
			// the buy entry.
			boolean is_showMarks = false, isVisiableBuy = false;
			if (mySwithcFrame.isBookCover()) {
				is_showMarks = false;
			} else {
				// Bookmarks are offered only when the current chapter's file exists and the cover
				// is not shown.
				is_showMarks = checkChapterExits(readerRecord.getChapterIndex());
			}
			boolean isOnline;
			isOnline = !readerRecord.isLocal();
			ReadPopWindowNew.getInstance().changeViewContent(false, isNigthMode, is_showMarks, isOnline, isReward, isVisiableBuy);
		}

	}

	public void readpageMark(View v) {
		boolean isExit = checkChapterExits(readerRecord.getChapterIndex());
		// Returns before the popup is dismissed, so the menu stays open when the chapter is not
		// downloaded.
		if (!isExit) {
			Toaster.showToast(application, "请下载章节", 1000);
			return;
		}
		basePopCenter(v);
		DaoColumn column = new DaoColumn(TurnPageActivity.this, BookMarks.class);
		int progressPosition = mPagefactory.getCurPostionBeg();
		// Tapping toggles the bookmark. A mark is matched by book, chapter and the start offset of
		// the current page, so a second tap on the same page deletes it.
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
		// The page is re-laid out and redrawn so the mark indicator reflects the change at once.
		// The first/last flags are only ever set true here, never cleared.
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
	 * Collects the offsets of every mark in one chapter. An empty list means no marks, and the DAO
	 * is closed before returning.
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

	public void basePopCenter(View v_center) {
		ReadPopWindowNew.getInstance().dimss(true);
		isPopWindowShow = false;
	}

	public void bottomCatalog(View v_catalog) {
		basePopCenter(v_catalog);
		// The 50 ms delay lets the popup dismiss before the catalogue opens. The result comes back
		// under request code 101.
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
				// When the user had automatic brightness, it is turned back on before leaving the
				// reader.
				if (isUserAutoLight) {
					LightnessUtil.startAutoBrightness(TurnPageActivity.this);
				}

			}
		}, 50L);
	}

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
		// Leaving fullscreen lets the status bar show while the menu is open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Recomputes the chapter-boundary flags from the factory. When the chapter file is missing,
	 * both flags are set true, so a turn in either direction crosses to another chapter.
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

	@Override
	public void onAnimationEnd(int which) {
		// Turn mode 1 uses the view group and mode 2 the simple view group. Other modes do nothing
		// here.
		if (pageTurnModel == 1) {
			if (readerRecord != null) {
				boolean isExit = new File(getChapterFilePath(readerRecord.getChapterIndex())).exists();
				if (isExit) {
					cpuChapterFirstOrLast();
				} else {
					isChapterLastPage = true;
					// When the chapter file is missing, the download starts and the loading button
					// shows only when the cover is not displayed.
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

	public void showLastPage() {
		if (isLocalBook || readerRecord.isLocal()) {
			return;
		}
		// Only the first child flips to the recommendation page, so repeated calls while it is
		// shown do nothing. Local books never show it.
		if (viewSwitcher.getDisplayedChild() != 0) {
			return;
		}
		viewSwitcher.setInAnimation(this, R.anim.last_slide_in_right1);
		viewSwitcher.setOutAnimation(this, R.anim.last_slide_out_left1);
		viewSwitcher.showNext();

		loadRecommondBooks();

	}

	private String userKey;
	SharedPreferences readerSharedPreferences;

	private String userId;

	List<Book> recommondBookList;

	private void loadRecommondBooks() {
		// The network is hit only while the list is empty. Once the list is loaded, later calls
		// only rebuild the views when the container is empty.
		if (recommondBookList == null || recommondBookList.isEmpty()) {
			String recommendUrl = String.format(HttpRequestUrl.RECOMMEND_URL, bookId);
			recommendUrl = CommonUtil.signUrl(recommendUrl);
			loadSwitcher.setDisplayedChild(0);
			GsonRequest<RecomandBookData> recommondGson = new GsonRequest<RecomandBookData>(recommendUrl, RecomandBookData.class, null, new Listener<RecomandBookData>() {

				@Override
				public void onResponse(RecomandBookData response) {
					// Only ret "0000" updates the page. Any other code leaves the loading switcher
					// as it was.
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
					llNoBook.setVisibility(View.GONE);
					// Child 1 of loadSwitcher is the failure view shown after a request error.
					loadSwitcher.setDisplayedChild(1);
				}
			});

			executeRequest(recommondGson);
		} else if (ll_recommond_content.getChildCount() <= 0) {
			// the list is already loaded but its views have not been built yet
			updateRecommondBooks();
		}
	}

	private void updateRecommondBooks() {
		// Views are appended, never replaced, so calling this twice duplicates entries. The caller
		// only does so when the container is empty.
		for (Book book : recommondBookList) {

			View view = this.getLayoutInflater().inflate(R.layout.book_rank_item_layout, null, false);
			// Each row captures its own bookId, which shadows the field, so a tap opens the
			// recommended book and not the one being read.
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

}
