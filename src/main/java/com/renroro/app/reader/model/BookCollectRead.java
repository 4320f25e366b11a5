/*
 * Adds a book to the local bookshelf after fetching its details from the server. init must set the
 * context before preDownLoad requests book info. The response handler stores the BookInfo, posts
 * message 0 to the Handler built in the constructor, and starts the cover download. That Handler
 * then inserts a BookColumn row on a worker thread, optionally syncs the book to the cloud, and
 * updates the collect button. Each outcome of the book-info request ends in a load-over broadcast,
 * sent either directly or from that Handler.
 */
package com.renroro.app.reader.model;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.download.DownloadTask;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.BookDownInfoResp;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.response.beans.RespBookInfo;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.IOException;

public class BookCollectRead implements BookReadInterface {

	/**
	 * Passed as the third and fourth arguments of each DownloadTask started by actionDownLoad.
	 */
	String threadcount = "1";
	String threadId = "66";
	String threadChapterId = "67";
	String downloadtype = "2";
	/**
	 * 书的id
	 */
	private String bookId = "";
	private String mobilenumber = "";
	private String type = "0";
	/**
	 * 章节id
	 */
	private String chapId = "1";
	/**
	 * Set only by init; every request, broadcast, toast and database access here uses it, so init
	 * must run first.
	 */
	private Context context;
	/**
	 * Created in the constructor; the book-info handlers send it message 0 and then set it to
	 * null, so it serves one successful collect per instance.
	 */
	private Handler handler;
	/**
	 * 书下载链接
	 */
	private String downUrl;
	/**
	 * 封面下载链接
	 */
	private String coverDownUrl;
	private BookDownInfoResp mBookDownInfoResp;
	private BookInfo mBookInfo;
	private int chapterIndex;
	private long progressPosition;
	private String progressStr;
	private String chapter;
	/**
	 * When false, a successful collect also starts a cloud sync of this book.
	 */
	private boolean isSyn;
	/**
	 * Drives the stored remark ("1" when true and no free status is given) and column_bk_04 ("1"
	 * or "0").
	 */
	private boolean isChapTotalBuy;
	/**
	 * Copied into column_bk_05 of the shelf row.
	 */
	private String maxChapterIndex = "";
	/**
	 * When true, the success and failure toasts and the collect button update are skipped.
	 */
	private boolean isHint;
	private Button collect_btn;
	/**
	 * Stored as the shelf row's type id.
	 */
	private String isYdBook = "0";


	public String getIsYdBook() {
		return isYdBook;
	}

	public void setIsYdBook(String isYdBook) {
		this.isYdBook = isYdBook;
	}

	public Button getCollect_btn() {
		return collect_btn;
	}

	public void setCollect_btn(Button collect_btn) {
		this.collect_btn = collect_btn;
	}
	
	public String getMaxChapterIndex() {
		return maxChapterIndex;
	}

	public void setMaxChapterIndex(String maxChapterIndex) {
		this.maxChapterIndex = maxChapterIndex;
	}
	public boolean isChapTotalBuy() {
		return isChapTotalBuy;
	}

	public void setChapTotalBuy(boolean isChapTotalBuy) {
		this.isChapTotalBuy = isChapTotalBuy;
	}

	public boolean isSyn() {
		return isSyn;
	}

	public void setSyn(boolean isSyn) {
		this.isSyn = isSyn;
	}

	public boolean isHint() {
		return isHint;
	}

	public void setHint(boolean isHint) {
		this.isHint = isHint;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public long getProgressPosition() {
		return progressPosition;
	}

	public void setProgressPosition(long progressPosition) {
		this.progressPosition = progressPosition;
	}

	public String getProgressStr() {
		return progressStr;
	}

	public void setProgressStr(String progressStr) {
		this.progressStr = progressStr;
	}

	public String getChapter() {
		return chapter;
	}

	public void setChapter(String chapter) {
		this.chapter = chapter;
	}

	public String getChapId() {
		return chapId;
	}

	public void setChapId(String chapId) {
		this.chapId = chapId;
	}

	/**
	 * @param mContext
	 * @param mBookId
	 */
	public void init(Context mContext, String mBookId) {
		context = mContext;
		bookId = mBookId;
	}

	/**
	 * 检查收藏是否成功
	 * 
	 * @return
	 */
	@Override
	public Boolean checkDownLoad() {
		// Always reports false; nothing is checked.
		return false;
	}

	/**
	 * 收藏后下载
	 * 
	 * @param mMobilenumber
	 * @param mBookId
	 * @param mChapId
	 * @param mType
	 * @param mDownloadtype
	 */
	public void preDownLoad(String mMobilenumber, String mBookId, String mChapId,String mType,String mDownloadtype
			) {
		// Type, download type and mobile number are only stored; the request itself sends just the
		// context and book id.
		type = mType;
		downloadtype = mDownloadtype;
		mobilenumber = mMobilenumber;
		bookId = mBookId;
		// The reply goes to CollectReadResponseHandler, which continues the collect flow.
		RequestHttpClient.getInstance().getBookInfo(
				new CollectReadResponseHandler(context),
				context, bookId);
	}

	public BookInfo getmBookInfo() {
		return mBookInfo;
	}

	public void setmBookInfo(BookInfo mBookInfo) {
		this.mBookInfo = mBookInfo;
	}

	/**
	 * 下载封面
	 * 
	 * @param mDownUrl
	 */
	public void actionDownLoad(String mDownUrl) {

		// By the time the response handlers call this, they have already set handler to null, so
		// the task receives null.
		DownloadTask downloadTask = new DownloadTask(context, handler);
		// The cover is saved as the shelf root plus bookId plus the image suffix; for example,
		// bookId 123 gives root + "123" + suffix.
		downloadTask.execute(new String[] {
				mDownUrl,
				StorageUtils.BOOKSHELF_FILE_ROOT
						+ bookId
						+ BusinessUtil.book_image_suffix,
				threadcount, threadId });
	}

	/**
	 * Accepts only a parsed BookDownInfoResp whose info code is "0000" and which carries book
	 * info, then repeats the collect steps; any other result toasts the server message, if
	 * present, and broadcasts load-over.
	 */
	class PreDownLoadResponseHandler extends CommonResponseHandler {

		public PreDownLoadResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			mBookDownInfoResp = (BookDownInfoResp) parserGson(content,
					RequestManager.beansList.get(4));
			if (mBookDownInfoResp != null
					&& !TextUtils.isEmpty(mBookDownInfoResp.getInfocode())
					&& "0000".equals(mBookDownInfoResp.getInfocode())) {
				if (mBookDownInfoResp.mBookInfo != null) {
					setmBookInfo(mBookDownInfoResp.mBookInfo);
					handler.sendEmptyMessage(0);
					// Cleared right after sending, so message 0 goes out only once.
					handler = null;
					if (!TextUtils
							.isEmpty(mBookDownInfoResp.mBookInfo.bookCoverDownUrl)) {
						actionDownLoad(mBookDownInfoResp.mBookInfo.bookCoverDownUrl);
					}

				}
			} else {
				if (!(mBookDownInfoResp == null)) {

					Toast.makeText(context, mBookDownInfoResp.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
				Intent intent = new Intent();
				intent.setAction("com.kongzhong.reader.load.over");
				context.sendBroadcast(intent);
			}

		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);

		}
	}

	RespBookInfo mResp;

	class CollectReadResponseHandler extends CommonResponseHandler {

		public CollectReadResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			mResp = parserRespBookInfoGson(content, RespBookInfo.class);
			// If parsing returns null, only the load-over broadcast is sent.
			if (mResp != null) {
				mBookInfo = mResp.getDataBookInfo();
				if (mBookInfo != null) {
					setmBookInfo(mBookInfo);
					// Must follow setmBookInfo, because the shelf insert that message 0 triggers
					// reads the stored info.
					handler.sendEmptyMessage(0);
					handler = null;
					if (!TextUtils.isEmpty(mBookInfo.bookCoverDownUrl)) {
						actionDownLoad(mBookInfo.bookCoverDownUrl);
					}

				} else {

					if (mBookInfo != null) {
						Toast.makeText(context, mBookInfo.getMsg(),
								Toast.LENGTH_SHORT).show();
					}
					// The response parsed but carried no book data, so the waiting screen is
					// released with load-over.
					Intent intent = new Intent();
					intent.setAction("com.kongzhong.reader.load.over");
					context.sendBroadcast(intent);
				}
			} else {
				Intent intent = new Intent();
				intent.setAction("com.kongzhong.reader.load.over");
				context.sendBroadcast(intent);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			// A network or server failure still releases the waiting screen.
			Intent intent = new Intent();
			intent.setAction("com.kongzhong.reader.load.over");
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Must be constructed on a thread with a Looper, since the no-argument Handler binds to the
	 * current thread's Looper.
	 */
	public BookCollectRead() {
		super();

		// 下载后插入数据库
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				// Sent before the switch, so load-over fires for every message, success or
				// failure.
				Intent synintent = new Intent();
				synintent.setAction("com.kongzhong.reader.load.over");
				context.sendBroadcast(synintent);
				switch (msg.what) {
				case 0:
					// 添加书籍信息到数据库
					new Thread(new Runnable() {

						@Override
						public void run() {
							// The database insert runs on a new thread, so its timing relative to
							// the broadcasts below is not fixed.
							insertBookShelfItems();
						}
					}).start();
					// May reach receivers before the row exists; the bookcollected broadcast from
					// insertBookShelfItems comes after the insert.
					Intent intent = new Intent();
					intent.setAction("com.kongzhong.reader.synload.over");
					context.sendBroadcast(intent);
					if (!isSyn) {
						synBooks();
					}
					if(!isHint){
						Toast.makeText(context, "收藏成功",
							Toast.LENGTH_SHORT).show();
						if (collect_btn != null) {
							collect_btn.setText("已收藏");
							collect_btn.setEnabled(false);
						}
						
						
					}
					break;
				// A failure message only shows a retry toast, unless isHint is set.
				case -1:
					if(!isHint){
						Toast.makeText(context, "收藏失败，请重试。",
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		};
	}

	/**
	 * 同步书架
	 */
	private void synBooks() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The network call is made from the new thread; SynCloudBookResponseHandler only
				// logs the reply.
				onClick_synCloud_Event();
			}
		}).start();
	}

	/**
	 * 同步按钮点击事件
	 */
	public void onClick_synCloud_Event() {
		// Sends the current bookId with "1" as the last argument.
		RequestHttpClient.getInstance().synCloudBook(
				new SynCloudBookResponseHandler(context), context, bookId, "1");

	}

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

	/**
	 * 插入书信息到图书馆
	 */
	private void insertBookShelfItems() {
		LogUtil.e("reader",
				"insertBookOnclineTable---------------------------------------------");

		// Reads the info stored by a response handler; if none was stored, nothing is written or
		// broadcast.
		BookInfo mBookInfo = getmBookInfo();
		if (mBookInfo != null) {
			DaoColumn mDaoColumn = new DaoColumn(context, BookColumn.class);

			BookColumn mBookColumn = new BookColumn();
			mBookColumn.setId(mBookInfo.bookId);
			// With a bookBId, the file format becomes "#" plus it (bookBId 88 gives "#88") and the
			// image path uses bookBId; otherwise the image path falls back to bookId.
			if (!TextUtils.isEmpty(mBookInfo.bookBId)) {
				mBookColumn.setFile_format("#" + mBookInfo.bookBId);
			}
			mBookColumn.setAuthor(mBookInfo.bookAuthor);
			if (!TextUtils.isEmpty(mBookInfo.bookBId)) {
				mBookColumn.setImgurl(StorageUtils.BOOKSHELF_FILE_ROOT
						+ mBookInfo.bookBId + BusinessUtil.book_image_suffix);
			} else {
				mBookColumn.setImgurl(StorageUtils.BOOKSHELF_FILE_ROOT + bookId
						+ BusinessUtil.book_image_suffix);
			}
			mBookColumn.setName(mBookInfo.bookName);

			mBookColumn.setChapterPosition(chapterIndex);
			mBookColumn.setProgress(progressStr);
			mBookColumn.setProgressPosition(progressPosition);
			mBookColumn.setChapter(chapter);
			mBookColumn.setLastReadTime(System.currentTimeMillis());
			mBookColumn.setColumn_bk_05(maxChapterIndex);
			mBookColumn.setDes(mBookInfo.bookDescription);
			mBookColumn.setTypeid(isYdBook);
			LogUtil.e("reader", "mBookInfo.bookType :" + mBookInfo.bookType);
			// A non-empty bookFreeStatus is copied as is; otherwise the remark is "1" if the whole
			// book was bought, else "3" for bookType "1" and "2" for any other type. For example,
			// an empty status, not bought, with bookType "0" gives "2".
			if (TextUtils.isEmpty(mBookInfo.bookFreeStatus)) {
				if (isChapTotalBuy) {
					mBookColumn.setRemark("1");
				} else {
					// 收费免费
					if ("1".equals(mBookInfo.bookType)) {
						mBookColumn.setRemark("3");

					} else {
						mBookColumn.setRemark("2");
					}

				}
			} else {
				mBookColumn.setRemark(mBookInfo.bookFreeStatus);
			}
			mBookColumn.setUpdate(mBookInfo.bookUpdateTime);
			if (isChapTotalBuy) {
				mBookColumn.setColumn_bk_04("1");
			} else {
				mBookColumn.setColumn_bk_04("0");
			}

			// The bookcollected broadcast is sent only after insert returns.
			mDaoColumn.insert(mBookColumn);
			// 发送添加广播
			Intent intent = new Intent();
			intent.setAction("com.kongzhong.reader.bookcollected");
			context.sendBroadcast(intent);

		}

	}

	/**
	 * 根据bookid查询数据库判断是否已存在
	 * 
	 * @return
	 */
	public boolean isBookShelfItemEx() {

		// 判断数据库是否已存在该条目
		DaoColumn mDaoColumn = new DaoColumn(context, BookColumn.class);
		// True when a row with the current bookId exists; init must already have set the context.
		BookColumn mBookColumn = mDaoColumn.queryById(bookId);
		return mBookColumn != null;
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
	 * Reads and writes chapId under another name.
	 */
	public String getScids() {
		return chapId;
	}

	public void setScids(String scids) {
		this.chapId = scids;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * A replacement handler receives message 0 instead, so the constructor's Handler then no
	 * longer inserts the shelf row.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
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

	@Override
	public void mkBookdir() {
		try {
			// Creates the online folder named after bookId; an IOException is only printed, so
			// callers get no failure signal.
			StorageUtils.mkdir(StorageUtils.ONLINE_FILE_ROOT + bookId);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

}
