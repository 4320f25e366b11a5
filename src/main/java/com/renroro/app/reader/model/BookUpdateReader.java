/*
 * Checks with the server whether shelved books have newer chapters, records the result in the
 * local book tables, and downloads and unpacks chapter archives. init must come first because
 * every request and DAO call uses the stored context, and results reach the caller only through
 * mHandler. The check methods send a request with a response handler. Each handler parses a
 * BookUpdateResp and passes its event and bookUpdateResp strings to a sax method, which compares
 * each book's server time with the stored row. Changed ids are gathered in chaptersUpdate, or the
 * outcome is sent as a bare message code. mBookColumn, chaptersUpdate and mBookUpdateTime are
 * shared by the comparison, download and shelf-update methods, so each call overwrites the
 * previous one's state.
 */
package com.renroro.app.reader.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.dao.beans.BookOnlineColumn;
import com.renroro.app.reader.download.DownloadTask;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.BookDownInfoResp;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.response.beans.BookUpdateResp;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.CompressUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.PreferencesUtils;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class BookUpdateReader implements BookReadInterface {
	/**
	 * threadcount and threadChapterId are the last two arguments actionDownLoadChapter passes to
	 * DownloadTask; downloadtype is replaced whenever preDownLoad runs.
	 */
	String threadcount = "1";
	String threadId = "66";
	String threadChapterId = "67";
	String downloadtype = "2";

	/**
	 * When false, getBookShelfUpdateTime neither stores the new server time nor clears IsUpdate,
	 * so a book whose time differs keeps reporting an update on every check.
	 */
	private boolean isUpdateTime;

	public boolean isUpdateTime() {
		return isUpdateTime;
	}

	public void setUpdateTime(boolean isUpdateTime) {
		this.isUpdateTime = isUpdateTime;
	}

	/**
	 * When true, the two audio/video chapter handlers suppress the toast for a non-"0000"
	 * infocode; the e-book handler toasts regardless.
	 */
	private boolean isCheckHint;

	public boolean isCheckHint() {
		return isCheckHint;
	}

	public void setNoCheckHint(boolean isCheckHint) {
		this.isCheckHint = isCheckHint;
	}

	private String mBookUpdateTime;

	public String getmBookUpdateTime() {
		return mBookUpdateTime;
	}

	public void setmBookUpdateTime(String mBookUpdateTime) {
		this.mBookUpdateTime = mBookUpdateTime;
	}

	private ArrayList<BookColumn> bookShelfItem;

	public ArrayList<BookColumn> getBookShelfItem() {
		return bookShelfItem;
	}

	public void setBookShelfItem(ArrayList<BookColumn> bookShelfItem) {
		this.bookShelfItem = bookShelfItem;
	}

	private BookColumn bookColumn;

	public BookColumn getBookColumn() {
		return bookColumn;
	}

	public void setBookColumn(BookColumn bookColumn) {
		this.bookColumn = bookColumn;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	/**
	 * Target of every result message. It must be set before any check, because the chapter
	 * handlers and saxOnlineChapterResp call it without a null test.
	 */
	private Handler mHandler;

	private boolean isHint;

	public boolean isHint() {
		return isHint;
	}

	public void setHint(boolean isHint) {
		this.isHint = isHint;
	}

	private String bookId = "";// 电子书唯一标识

	private String mobilenumber = "";

	private String type = "0";

	private String chapId = "1";// 章节

	public String getChapId() {
		return chapId;
	}

	public void setChapId(String chapId) {
		this.chapId = chapId;
	}

	private Context context;

	private boolean isUpdate;

	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	/**
	 * Must run before any other method: the requests, the DAO lookups and the preferences all read
	 * this context, and bookId selects the row and folder used by the download and shelf-update
	 * methods.
	 */
	public void init(Context mContext, String mBookId) {
		this.context = mContext;
		this.bookId = mBookId;
	}

	@Override
	public Boolean checkDownLoad() {
		return false;
	}

	private BookUpdateResp mChapterResp;
	/**
	 * Reused for every check. It is cleared at the start of each parse and handed to the handler
	 * as Message.obj itself, not as a copy, so a later check changes the list an earlier message
	 * carried.
	 */
	private ArrayList<String> chaptersUpdate = new ArrayList<String>();

	/**
	 * Sends the book id and the stored login phone number; ChapterUpdateResponseHandler compares
	 * the reply against each row's Update field.
	 */
	public void checkChapterUpdate(String mbookId) {
		RequestHttpClient.getInstance().checkChapterUpdate(new ChapterUpdateResponseHandler(context), mbookId,
				StorageUtils.getUserLoginInfo(context, "user_phoneNumber"));
	}

	/**
	 * Same request as checkChapterUpdate, but the reply is compared against Column_bk_02 instead,
	 * so this check and the shelf check track "seen" times independently.
	 */
	public void checkChapterUpdateReadPage(String mbookId) {
		RequestHttpClient.getInstance().checkChapterUpdate(new ChapterUpdateResponseHandlerReadPage(context), mbookId,
				StorageUtils.getUserLoginInfo(context, "user_phoneNumber"));
	}

	/**
	 * 电子书籍章节更新检查
	 * 
	 * @param mbookId
	 */
	public void checkOnlineChapterUpdate(String mbookId) {
		// The reply goes to ChapterOnlineUpdateResponseHandler, which reports a single book as
		// message 1 or 2, or 22 on network failure.
		RequestHttpClient.getInstance().checkChapterUpdate(new ChapterOnlineUpdateResponseHandler(context), mbookId,
				StorageUtils.getUserLoginInfo(context, "user_phoneNumber"));
	}

	// 条目以 '@' 分隔，字段以 '#' 分隔：bookId#更新时间
	private void saxChapterResp(String event, String bookUpdateResp) {
		// Cleared first so that ids from an earlier response are not reported again.
		chaptersUpdate.clear();
		if (!TextUtils.isEmpty(event) && !TextUtils.isEmpty(bookUpdateResp)) {
			// The two strings are matched by position. For event "A#t1@B#t2" and bookUpdateResp
			// "A#l1@B#l2", entry 0 compares book A's server time t1 and records l1. An entry with
			// no '#' or a shorter bookUpdateResp throws, and the calling handler catches this and
			// clears the list.
			String updateTimes[] = bookUpdateResp.split("@");
			String bookIds[] = event.split("@");
			for (int i = 0; i < bookIds.length; i++) {
				String ids[] = bookIds[i].split("#");
				String bookId = ids[0];
				String bookUpdateTime = ids[1];
				String localBookUpdateTime = updateTimes[i].split("#")[1];
				boolean isupdate = getBookShelfUpdateTime(bookId, bookUpdateTime, localBookUpdateTime);
				if (isupdate) {
					chaptersUpdate.add(bookId);
				}
			}
		}
	}

	private void saxChapterRespReadPage(String event, String bookUpdateResp) {
		chaptersUpdate.clear();
		// Parses exactly like saxChapterResp; only the per-book comparison differs.
		if (!TextUtils.isEmpty(event) && !TextUtils.isEmpty(bookUpdateResp)) {
			String updateTimes[] = bookUpdateResp.split("@");
			String bookIds[] = event.split("@");
			for (int i = 0; i < bookIds.length; i++) {
				String ids[] = bookIds[i].split("#");
				String bookId = ids[0];
				String bookUpdateTime = ids[1];
				String localBookUpdateTime = updateTimes[i].split("#")[1];
				boolean isupdate = getBookShelfUpdateTimeUI(bookId, bookUpdateTime, localBookUpdateTime);
				if (isupdate) {
					chaptersUpdate.add(bookId);
				}
			}
		}
	}

	// 电子书籍更新检测
	private void saxOnlineChapterResp(String event, String bookUpdateResp) {
		// Only the event is checked for emptiness. A null bookUpdateResp throws here, and the
		// handler swallows it, so no message reaches mHandler.
		if (!TextUtils.isEmpty(event)) {
			String[] ids = event.split("#");
			String bookId = ids[0];
			String bookUpdateTime = ids[1];
			String localBookUpdateTime = bookUpdateResp.split("#")[1];
			boolean isupdate = getBookOnlineUpdateTime(bookId, bookUpdateTime, localBookUpdateTime);
			if (isupdate) {
				// Message 1 means the stored Update differs from the server time; 2 covers no
				// change and no stored row.
				mHandler.sendEmptyMessage(1);
			} else {
				mHandler.sendEmptyMessage(2);
			}
		}
	}

	// 电子书籍更新检测
	private void saxMaxOnlineChapterResp(String maxOnlineEvent, String chapterResp) {
		chaptersUpdate.clear();
		if (!TextUtils.isEmpty(maxOnlineEvent)) {
			String updateTimes[] = chapterResp.split("@");
			String bookIds[] = maxOnlineEvent.split("@");
			for (int i = 0; i < bookIds.length; i++) {
				String ids[] = bookIds[i].split("#");
				String bookId = ids[0];
				String bookUpdateTime = ids[1];
				String localBookUpdateTime = updateTimes[i].split("#")[1];
				boolean isupdate = getBookShelfUpdateTime(bookId, bookUpdateTime, localBookUpdateTime);
				if (isupdate) {
					chaptersUpdate.add(bookId);
				}
			}
		}
	}

	/**
	 * The arguments are kept in fields before the request so later calls use the same book and
	 * type; the reply is parsed by PreDownLoadResponseHandler.
	 */
	public void preDownLoad(String mobilenumber, String mbookid, String mChapId, String type, String downloadtype) {
		this.type = type;
		this.downloadtype = downloadtype;
		this.mobilenumber = mobilenumber;
		this.bookId = mbookid;
		RequestHttpClient.getInstance().bookDownLoad(new PreDownLoadResponseHandler(context), mobilenumber, mbookid,
				mChapId, type, downloadtype);
	}

	private BookInfo mBookInfo;

	public BookInfo getmBookInfo() {
		return mBookInfo;
	}

	public void setmBookInfo(BookInfo mBookInfo) {
		this.mBookInfo = mBookInfo;
	}

	private BookDownInfoResp mBookDownInfoResp;

	private void updateAdpter(BookColumn mBookColumn) {
		mBookColumn.setUpdate("1");
	}

	private String coverDownUrl;
	private String downUrl;
	BookColumn mBookColumn;
	BookOnlineColumn mBookOnlineColumn;

	/**
	 * Returns false without touching the database when offline. Otherwise it starts a chapter
	 * download only if the stored row is flagged IsUpdate "1", and returns whether it did.
	 */
	public boolean cheackUpdate() {
		if (!CommonUtil.getInstance().isConnectingToInternet(context)) {
			return false;
		}
		DaoColumn mDaoColumn = new DaoColumn(context, BookColumn.class);
		mBookColumn = (BookColumn) mDaoColumn.queryById(bookId);
		if (mBookColumn != null && "1".equals(mBookColumn.getIsUpdate())) {
			actionDownLoadChapter();
			return true;// 检查到更新
		} else {
			return false;
		}
	}

	/**
	 * The target file name is prefixed with the current time in milliseconds, so repeated
	 * downloads do not reuse an archive path. Progress and completion are reported through
	 * mHandler by DownloadTask.
	 */
	public void actionDownLoadChapter() {
		DownloadTask bookDownloadTask = new DownloadTask(context, mHandler);
		bookDownloadTask.execute(
				HttpRequestUrl.BOOK_CHAPTER_URL + "bookId=" + bookId,
				StorageUtils.ONLINE_FILE_ROOT + System.currentTimeMillis()+"ChapBatAuthPD.gz",
				threadcount, threadChapterId);
	}
	/**
	 * Unpacks the downloaded archive into the book's folder, the same path mkBookdir creates. The
	 * archive is deleted and the shelf flag reset even when unzipping fails.
	 */
	public void checkChapterOver(String fileName) {
		try {
			CompressUtil.upzipFile(fileName, StorageUtils.ONLINE_FILE_ROOT + bookId);
		} catch (IOException e) {
			e.printStackTrace();
		}
		StorageUtils.delete(new File(fileName));
		updateBookShelfItems();
	}
	/**
	 * 更新检测
	 * 
	 * @param bookid
	 * @param bookUpdateTime
	 * @param localBookUpdateTime
	 */
	private boolean getBookShelfUpdateTime(String bookid, String bookUpdateTime, String localBookUpdateTime) {
		// Reassigns the shared mBookColumn, which updateBookShelfItems later checks for null.
		DaoColumn mDaoColumn = new DaoColumn(context, BookColumn.class);
		mBookColumn = (BookColumn) mDaoColumn.queryById(bookid);
		if (mBookColumn != null && mBookColumn.getUpdate() != null) {
			LogUtil.e("reader", "bookUpdateTime :" + bookUpdateTime);
			LogUtil.e("reader", "mBookColumn.getUpdate() :" + mBookColumn.getUpdate());
			// Any difference counts as an update; no ordering of the time strings is assumed.
			if (!mBookColumn.getUpdate().equals(bookUpdateTime)) {
				if (isUpdateTime)
					mBookColumn.setIsUpdate("0");
				if (isUpdateTime)
					mBookColumn.setUpdate(bookUpdateTime);// 保存
				// The local time from the response is saved in both branches so the row always
				// holds the latest value.
				mBookColumn.setColumn_bk_05(localBookUpdateTime);
				mDaoColumn.update(mBookColumn);
				return true;// 有更新
			} else {
				mBookColumn.setColumn_bk_05(localBookUpdateTime);// 检测，并存入本地值以记录

				mDaoColumn.update(mBookColumn);
				return false;// 无更新
			}
		} else {

			// With no row or no stored time, the preference keyed by the book id acts as memory.
			// The default "0" means first sighting and returns true. After that, the result is
			// true only when the server time differs from the saved one: saved "t1" with server
			// "t1" gives false, and "t2" gives true. The server time is stored either way.
			String upd = PreferencesUtils.getString(context, bookid, "0");
			PreferencesUtils.putString(context, bookid, bookUpdateTime);
			if (!"0".equals(upd)) {
				if (upd.equals(bookUpdateTime))
					return false;
			}
			return true;
		}
	}

	/**
	 * 更新检测--UI更新
	 * 
	 * @param bookid
	 * @param bookUpdateTime
	 * @param localBookUpdateTime
	 * @return 是否有更新
	 */
	private boolean getBookShelfUpdateTimeUI(String bookid, String bookUpdateTime, String localBookUpdateTime) {
		DaoColumn mDaoColumn = new DaoColumn(context, BookColumn.class);
		mBookColumn = (BookColumn) mDaoColumn.queryById(bookid);
		if (mBookColumn != null) {
			LogUtil.e("reader", "bookUpdateTime :" + bookUpdateTime);
			LogUtil.e("reader", "mBookColumn.getUpdate() :" + mBookColumn.getUpdate());
			// A changed time sets IsUpdate to "1" only for rows whose Remark is "2", which marks
			// them for cheackUpdate to download.
			if (!bookUpdateTime.equals(mBookColumn.getColumn_bk_02())) {
				if ("2".equals(mBookColumn.getRemark())) {
					mBookColumn.setIsUpdate("1");
				}
				mBookColumn.setColumn_bk_02(bookUpdateTime);
				mBookColumn.setColumn_bk_05(localBookUpdateTime);
				mDaoColumn.update(mBookColumn);
				return true;
			} else {

				mBookColumn.setColumn_bk_05(localBookUpdateTime);
				mDaoColumn.update(mBookColumn);
				return false;
			}
		} else {
			// The "ui" suffix keeps this fallback record separate from the one
			// getBookShelfUpdateTime keeps under the bare id.
			String upd = PreferencesUtils.getString(context, bookid + "ui", "0");
			PreferencesUtils.putString(context, bookid + "ui", bookUpdateTime);
			if (!"0".equals(upd)) {
				if (upd.equals(bookUpdateTime))
					return false;
			}
			return true;
		}
	}

	/**
	 * Also leaves the looked-up row, or null, in mBookOnlineColumn.
	 */
	public boolean isBookOnlineNull(String book_id) {
		DaoColumn mDaoColumn = new DaoColumn(context, BookOnlineColumn.class);
		mBookOnlineColumn = (BookOnlineColumn) mDaoColumn.queryByOnlineId(book_id);
		return mBookOnlineColumn != null ? false : true;
	}

	/**
	 * True only when the online row exists and its Remark is "1", "2" or null; any other remark
	 * gives false.
	 */
	public boolean isBookOnlineType(String book_id) {
		DaoColumn mDaoColumn = new DaoColumn(context, BookOnlineColumn.class);
		mBookOnlineColumn = (BookOnlineColumn) mDaoColumn.queryByOnlineId(book_id);
		return mBookOnlineColumn != null && ("1".equals(mBookOnlineColumn.getRemark())
				|| "2".equals(mBookOnlineColumn.getRemark()) || mBookOnlineColumn.getRemark() == null);
	}

	/**
	 * 更新检测
	 * 
	 * @param bookId
	 * @param bookUpdateTime
	 * @param localBookUpdateTime
	 * @return 是否有更新
	 */
	private boolean getBookOnlineUpdateTime(String bookId, String bookUpdateTime, String localBookUpdateTime) {
		// Saved before the lookup so updateOnlineBookShelfItems can later write this server time
		// to the online table, even when no update is found.
		mBookUpdateTime = bookUpdateTime;
		DaoColumn mDaoColumn = new DaoColumn(context, BookColumn.class);
		mBookColumn = (BookColumn) mDaoColumn.queryById(bookId);
		// A missing row or missing Update reports no update, and unlike the shelf check nothing is
		// written.
		if (mBookColumn != null && mBookColumn.getUpdate() != null) {
			if (!mBookColumn.getUpdate().equals(bookUpdateTime)) {
				mBookColumn.setColumn_bk_05(localBookUpdateTime);
				mDaoColumn.update(mBookColumn);
				return true;// 有更新
			} else {
				return false;// 无更新
			}
		} else {
			return false;
		}
	}

	/**
	 * The null guard depends on an earlier lookup having set mBookColumn. The row is then reloaded
	 * by the current bookId, because mBookColumn may hold a different book left by the last
	 * comparison.
	 */
	public void updateBookShelfItems() {
		if (mBookColumn != null) {
			DaoColumn mDaoColumn = new DaoColumn(context, BookColumn.class);
			mBookColumn = (BookColumn) mDaoColumn.queryById(bookId);
			mBookColumn.setIsUpdate("0");// Update
			mDaoColumn.update(mBookColumn);// 保存
		}
	}

	/**
	 * Writes the server time captured by the last online check. If no check ran, mBookUpdateTime
	 * is still null.
	 */
	public void updateOnlineBookShelfItems() {
		DaoColumn mDaoColumn = new DaoColumn(context, BookOnlineColumn.class);
		mBookOnlineColumn = (BookOnlineColumn) mDaoColumn.queryByOnlineId(bookId);
		if (mBookOnlineColumn != null) {
			mBookOnlineColumn.setUpdate(mBookUpdateTime);// Update
			mDaoColumn.update(mBookOnlineColumn);// 保存
		}
	}

	// 音频视频章节更新检查
	class ChapterUpdateResponseHandler extends CommonResponseHandler {

		public ChapterUpdateResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			// Closes the loading dialog on every successful response, whatever the infocode.
			CommonUtil.getInstance().dismissLoadingDialog();
			LogUtil.e("reader", content);
			// Only infocode "0000" is treated as a valid reply; anything else falls through to the
			// toast.
			mChapterResp = (BookUpdateResp) super.parserGson(content, BookUpdateResp.class);
			if (mChapterResp != null && !TextUtils.isEmpty(mChapterResp.getInfocode())
					&& "0000".equals(mChapterResp.getInfocode())) {
				try {
					saxChapterResp(mChapterResp.getEvent(), mChapterResp.getBookUpdateResp());
				} catch (Exception e) {
					chaptersUpdate.clear();
				}
				Message mMessage = new Message();
				// Message 2 means no changed books, which includes a parse error. Message 1
				// carries the changed ids.
				if (chaptersUpdate.size() == 0) {
					mMessage.what = 2;
				} else {
					mMessage.what = 1;
					mMessage.obj = chaptersUpdate;
				}
				mHandler.sendMessage(mMessage);
			} else {
				if (mChapterResp != null && isCheckHint != true) {
					Toast.makeText(context, mChapterResp.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
	}

	/**
	 * 阅读界面查询更新--音频视频
	 */
	class ChapterUpdateResponseHandlerReadPage extends CommonResponseHandler {

		public ChapterUpdateResponseHandlerReadPage(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			CommonUtil.getInstance().dismissLoadingDialog();

			LogUtil.e("reader", content);
			// Same flow as ChapterUpdateResponseHandler, using the read-page comparison.
			mChapterResp = (BookUpdateResp) super.parserGson(content, BookUpdateResp.class);
			if (mChapterResp != null && !TextUtils.isEmpty(mChapterResp.getInfocode())
					&& "0000".equals(mChapterResp.getInfocode())) {
				try {
					saxChapterRespReadPage(mChapterResp.getEvent(), mChapterResp.getBookUpdateResp());
				} catch (Exception e) {
					chaptersUpdate.clear();
				}
				Message mMessage = new Message();
				if (chaptersUpdate.size() == 0) {
					mMessage.what = 2;
				} else {
					mMessage.what = 1;
					mMessage.obj = chaptersUpdate;
				}
				mHandler.sendMessage(mMessage);
			} else {
				if (mChapterResp != null && isCheckHint != true) {
					Toast.makeText(context, mChapterResp.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
	}

	// 电子书籍更新检查
	class ChapterOnlineUpdateResponseHandler extends CommonResponseHandler {

		public ChapterOnlineUpdateResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			// Unlike the other chapter handlers, this one leaves any loading dialog open and
			// ignores isCheckHint.
			mChapterResp = (BookUpdateResp) super.parserGson(content, BookUpdateResp.class);
			if (mChapterResp != null && !TextUtils.isEmpty(mChapterResp.getInfocode())
					&& "0000".equals(mChapterResp.getInfocode())) {
				try {
					// Any exception from parsing is swallowed, and then no message is sent.
					saxOnlineChapterResp(mChapterResp.getEvent(), mChapterResp.getBookUpdateResp());
				} catch (Exception e) {
				}
			} else {
				if (mChapterResp != null) {
					Toast.makeText(context, mChapterResp.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// Code 22 is sent before the base failure handling, and only when a handler is set.
			if (mHandler != null) {
				mHandler.sendEmptyMessage(22);
			}
			super.onFailure(error, content);
			
		}
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Another name for the chapter id field, the same value getChapId returns.
	 */
	public String getScids() {
		return chapId;
	}

	public void setScids(String scids) {
		this.chapId = scids;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getCoverDownUrl() {
		return coverDownUrl;
	}

	public void setCoverDownUrl(String coverDownUrl) {
		this.coverDownUrl = coverDownUrl;
	}

	/**
	 * Creates the folder that checkChapterOver unpacks chapter archives into; an IOException is
	 * only printed.
	 */
	@Override
	public void mkBookdir() {
		try {
			StorageUtils.mkdir(StorageUtils.ONLINE_FILE_ROOT + bookId);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载请求
	 */
	class PreDownLoadResponseHandler extends CommonResponseHandler {

		public PreDownLoadResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			// The response type is the class at index 4 of RequestManager.beansList; the cast
			// assumes that entry is BookDownInfoResp.
			mBookDownInfoResp = (BookDownInfoResp) super.parserGson(content, RequestManager.beansList.get(4));
			if (mBookDownInfoResp != null && !TextUtils.isEmpty(mBookDownInfoResp.getInfocode())
					&& "0000".equals(mBookDownInfoResp.getInfocode())) {
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
	}
}
