/*
 * Drives the download of an online book's content. It asks the server whether the book or chapter
 * must be paid for, then does one of three things: downloads and unpacks the content, starts a
 * paid or monthly download, or opens an order screen. Answers to preDownLoad and prePayedDownLoad
 * arrive in PreDownLoadResponseHandler, which sends message -10 to the handler given by setHandler
 * and branches on the response's isNeedBuy code. actionDownLoad starts a DownloadTask given that
 * same handler. When that handler is handlerDownload, a finished archive is unzipped on a
 * background task, the book is added to the shelf, and start, failure and success events are
 * broadcast. init must run first, and a handler must be set before any request or download starts.
 */
package com.renroro.app.reader.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookOnlineColumn;
import com.renroro.app.reader.download.DownLoadConstant;
import com.renroro.app.reader.download.DownloadTask;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.model.bean.ChapBean;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.BookDownInfoResp;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.ui.BookBatchDownActivity;
import com.renroro.app.reader.ui.OrderInfoActivity;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.CompressUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 书籍下载操作类
 * 
 */
@SuppressLint("HandlerLeak") public class BookDownLoadRead implements
		BookReadInterface {
	private Activity context;
	private BookCollectRead mBookCollectRead;
	private BookFreeRead mBookFreeRead;
	private String type = "0";
	// 章节id
	private String chapId = "3";

	// 章节总数
	private String maxChapterIndex;

	/**
	 * Receives -2 from actionDownLoad and -10 from PreDownLoadResponseHandler, so setHandler must
	 * be called before either runs, for example with another instance's handlerDownload as the
	 * response handler does.
	 */
	private Handler handler;

	// 书籍文件下载地址
	private String downUrl;

	// 封面下载地址
	private String coverDownUrl;

	// 组合退款章节下载标示
	private boolean isChapTotalBuy;
	// 是否阅读界面进入
	private boolean isReaderIn;
	// 是否从阅读界面下载
	private boolean isFromReaderView;

	// 是否跳转到自动订购界面
	public boolean isJump2Activity = false;
	// 是否显示加载提示框
	public boolean isShowLoading = true;
	// 扣费章节总数
	private String chapNum = "";
	// 书籍书籍出错/精彩提示信息是否显示
	private boolean isHint;

	// 是否全本下载
	private boolean isTotal;

	private BookInfo mBookInfo;
	private boolean isFromBatch;
	// 是否选择自动订购
	private boolean isAutoVis;
	
	private boolean isToDownloadPage;

	/**
	 * The last parsed server answer, overwritten by both response handlers; the order screens read
	 * its mBookBuyInfo.
	 */
	private BookDownInfoResp mBookDownInfoResp;

	/**
	 * Collapses a sorted list of integers into runs of consecutive values joined by underscores,
	 * appending to the caller's buffer and emptying the list. For example, [1,2,3,5,7,8] gives
	 * groups {1,2,3}, {5} and {7,8}, and the result "1-3_5_7-8".
	 */
	public static String getResult(List<Integer> list, StringBuffer mStringBuffer) {
		Map<Integer, List<Integer>> map = new HashMap<Integer, List<Integer>>();
		int j = 0;

		while (list.size() > 0) {
			Integer i = list.get(0);
			List<Integer> list1 = new ArrayList<Integer>();
			list1.add(i);
			// i is an Integer, so this calls remove(Object) and drops the first equal value, not
			// the element at index i.
			list.remove(i);
			while (list.size() != 0) {
				// A run continues only while the next value is exactly one more than the last. A
				// gap or a duplicate closes it, so [1,1,2] yields runs [1] and [1,2], giving
				// "1_1-2".
				if (list.get(0) - i == 1) {
					i = list.get(0);
					list1.add(i);
					list.remove(i);
				} else {
					break;
				}
			}
			map.put(j++, list1);
		}

		Iterator<Entry<Integer, List<Integer>>> iter = map.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Entry<Integer, List<Integer>> entry = iter.next();
			List<Integer> val = entry.getValue();
			if (val.size() == 1) {
				mStringBuffer.append(val.get(0));
			} else {
				mStringBuffer.append(val.get(0) + "-" + val.get(val.size() - 1));
			}

			mStringBuffer.append("_");
		}
		String mtemp = mStringBuffer.toString();
		// Drops the trailing underscore. The input must hold at least one value; with none, the
		// end index here would be -1 and substring throws.
		return mtemp.substring(0, mtemp.length() - 1);
	}
	public String getMaxChapterIndex() {
		return maxChapterIndex;
	}

	public void setMaxChapterIndex(String maxChapterIndex) {
		this.maxChapterIndex = maxChapterIndex;
	}

	public boolean isReaderIn() {
		return isReaderIn;
	}

	public void setReaderIn(boolean isReaderIn) {
		this.isReaderIn = isReaderIn;
	}

	public boolean isFromReaderView() {
		return isFromReaderView;
	}

	public void setFromReaderView(boolean isFromReaderView) {
		this.isFromReaderView = isFromReaderView;
	}

	public boolean isJump2Activity() {
		return isJump2Activity;
	}

	public void setJump2Activity(boolean isJump2Activity) {
		this.isJump2Activity = isJump2Activity;
	}

	public boolean isChapTotalBuy() {
		return isChapTotalBuy;
	}

	public void setChapTotalBuy(boolean isChapTotalBuy) {
		this.isChapTotalBuy = isChapTotalBuy;
	}

	public String getChapNum() {
		return chapNum;
	}

	public void setChapNum(String chapNum) {
		this.chapNum = chapNum;
	}

	public BookInfo getmBookInfo() {
		return mBookInfo;
	}

	public void setmBookInfo(BookInfo mBookInfo) {
		this.mBookInfo = mBookInfo;
	}

	public boolean isTotal() {
		return isTotal;
	}

	public void setTotal(boolean isTotal) {
		this.isTotal = isTotal;
	}

	public boolean isHint() {
		return isHint;
	}

	public void setHint(boolean isHint) {
		this.isHint = isHint;
	}

	public String getChapId() {
		return chapId;
	}

	public void setChapId(String chapId) {
		this.chapId = chapId;
	}

	public boolean isFromBatch() {
		return isFromBatch;
	}

	public void setFromBatch(boolean isFromBatch) {
		this.isFromBatch = isFromBatch;
	}

	public boolean isAutoVis() {
		return isAutoVis;
	}

	public void setAutoVis(boolean isAutoVis) {
		this.isAutoVis = isAutoVis;
	}
	public boolean isToDownloadPage() {
		return isToDownloadPage;
	}
	public void setToDownloadPage(boolean isToDownloadPage) {
		this.isToDownloadPage = isToDownloadPage;
	}

	/**
	 * Must run before the other methods, because context and bookId feed every path, dialog,
	 * database call and broadcast below.
	 */
	public void init(Activity mContext, String mBookId) {
		this.context = mContext;
		this.bookId = mBookId;
	}

	public void setParams(String mDownUrl) {
		this.downUrl = mDownUrl;
	}

	public void showProgressDialog(Context context) {
	}

	/** 书籍是否已经下载 */
	@Override
	public Boolean checkDownLoad() {
		// The presence of bookinfoall.txt in the book's directory marks the book as downloaded;
		// any exception while checking counts as not downloaded.
		try {
			File mFile = new File(StorageUtils.ONLINE_FILE_ROOT + bookId
					+ File.separator + "bookinfoall.txt");
			if (mFile.exists())
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	/** 章节内容是否已经下载 */
	public Boolean checkChpaterDownLoad() {
		// Same check as checkDownLoad, but on bookinfo.txt, the marker for chapter information.
		try {
			File mFile = new File(StorageUtils.ONLINE_FILE_ROOT + bookId
					+ File.separator + "bookinfo.txt");
			if (mFile.exists())
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	/** 书籍下载前准备 */
	public void preDownLoad(String mMobilenumber, String mBookId, String mChapId,
			String mType, String mDownloadtype) {
		this.type = mType;
		this.downloadtype = mDownloadtype;
		this.mobilenumber = mMobilenumber;
		this.bookId = mBookId;
		RequestHttpClient.getInstance().bookDownLoad(
				new PreDownLoadResponseHandler(context),
				mobilenumber, bookId, mChapId, type, downloadtype);
	}
	
	/** 书籍下载前准备(会员包月下载) */
	public void prePayedDownLoad(String mMobilenumber, String mBookId,
			String mChapId, String mAuto_buy, String mDownloadtype) {
		// Unlike preDownLoad, this leaves type, downloadtype and bookId unchanged; its answer goes
		// to the same PreDownLoadResponseHandler.
		RequestHttpClient.getInstance().vippay(
				new PreDownLoadResponseHandler(context), mMobilenumber,
				mBookId, mChapId, mAuto_buy, mDownloadtype);
	}

	/** 获取书籍信息 */
	public void getBookInfo(String mMobilenumber, String mBookId,String mChapId,
			String mType, String mDownloadtype) {
		// The answer goes to BookInfoResponseHandler, which only stores mBookInfo and writes the
		// local database row.
		RequestHttpClient.getInstance().bookDownLoad(
				new BookInfoResponseHandler(context), mMobilenumber,
				mBookId, mChapId, mType, mDownloadtype);
	}

	/** 保存书籍信息到本地数据库中 */
	public void checkBookOnclineTable(String bookId) {
		// Inserts a row only when none exists for this id. mBookInfo must already be set, as
		// BookInfoResponseHandler does before calling here.
		DaoColumn mDaoColumn1 = new DaoColumn(context,
				BookOnlineColumn.class);
		BookOnlineColumn bookOnlineColumn = (BookOnlineColumn) mDaoColumn1
				.queryByOnlineId(bookId);
		if (bookOnlineColumn == null) {
			BookOnlineColumn obj = new BookOnlineColumn();
			obj.setRemark(mBookInfo.bookType);
			obj.setUpdate(mBookInfo.bookUpdateTime);
			LogUtil.e("reader", "mBookInfo.bookUpdateTime :" + mBookInfo.bookUpdateTime);
			obj.setOnlineid(bookId);
			mDaoColumn1.insert(obj);
		}
	}
	
	public void actionDownLoad(String mDownUrl) {

		// A non-empty entry for this URL in the shared downloadingUrls map means a download of it
		// is already running, so only a short toast is shown.
		String downingUrl = DownLoadConstant.downloadingUrls.get(mDownUrl);
		if (!TextUtils.isEmpty(downingUrl)) {
			if (isHint) {
				Toast.makeText(context, "正在下载，请耐心等待", 0).show();
			}
		} else {
			DownloadTask downloadTask = new DownloadTask(context, handler);
			// The timestamp in the archive name gives downloads started in different milliseconds
			// separate files.
			downloadTask
					.execute(mDownUrl, StorageUtils.ONLINE_FILE_ROOT + System.currentTimeMillis()  
							+ "ChapBatAuthWithPD.gz", threadcount,threadId);
			// Signals the start to the handler; with handlerDownload this broadcasts the start
			// event and shows a toast when hints are on.
			handler.sendEmptyMessage(-2);
		}
	}

	/** 加入书架 */
	private void bookCollectRead() {
		// Adds the book to the shelf through a second reader object that starts from chapter 1
		// with hints on; the phone number falls back to an empty string when none is stored.
		mBookCollectRead = new BookCollectRead();
		mBookCollectRead.init(context, bookId);
		if (!TextUtils.isEmpty(maxChapterIndex))
			mBookCollectRead.setMaxChapterIndex(maxChapterIndex);
		mBookCollectRead.setChapId("1");

		mBookCollectRead.setHint(true);
		String phonenumber= "";
		if(StorageUtils.getUserLoginInfo(context, "user_phoneNumber")==null)
			phonenumber="";
		else
		phonenumber=StorageUtils.getUserLoginInfo(context, "user_phoneNumber");
		String type = "1";
		// downloadtype：1：取整本  2：取前 5 章 3：取前10章
		String downloadtype = BusinessUtil.read_book_downloadtype[0];
		// 根据是否下载判断 是否加入书架
		if (!mBookCollectRead.isBookShelfItemEx()) {
			mBookCollectRead.mkBookdir();
			mBookCollectRead.preDownLoad(phonenumber, bookId, "1", type,
					downloadtype);
		}

	}
	/**
	 * Each broadcast helper sends an Intent carrying only an action. The exceptions are the
	 * chapter success and failure helpers, which also put chapId as chapterPositionStr.
	 */
	private void sendBroadcastBatchDownActEnd() {
		Intent intent = new Intent();
		intent.setAction("com.kongzhong.reader.batchdownActEnd");
		context.sendBroadcast(intent);
	}
	
	private void sendBroadcastBatchDown() {
		Intent intent = new Intent();
		intent.setAction("com.kongzhong.reader.batchdown");
		context.sendBroadcast(intent);
	}

	private void sendBroadcastStartBatchDown() {
		Intent intent = new Intent();
		intent.setAction("com.kongzhong.reader.startbatchdown");
		context.sendBroadcast(intent);
	}

	private void sendBroadcastFaileBatchDown() {
		Intent intent = new Intent();
		intent.setAction("com.kongzhong.reader.failebatchdown");
		context.sendBroadcast(intent);
	}

	protected void sendChapterDownSuccess() {
		Intent intent = new Intent();
		intent.setAction("com.kongzhong.reader.buyAndDown.success");
		intent.putExtra("chapterPositionStr", chapId);
		context.sendBroadcast(intent);
	}

	protected void sendChapterDownFaile() {
		Intent intent = new Intent();
		intent.setAction("com.kongzhong.reader.buyAndDown.faile");
		intent.putExtra("chapterPositionStr", chapId);
		context.sendBroadcast(intent);
	}

	public void actionDownLoadChapter(String mDownUrl) {
		LogUtil.e("test", "test----mDownUrl" + mDownUrl);
		// The archive name is fixed and must match the path that handlerChapter unzips and
		// deletes.
		DownloadTask downloadTask = new DownloadTask(context, handlerChapter);
		downloadTask.execute(mDownUrl, StorageUtils.ONLINE_FILE_ROOT
				+ "ChapBatAuthPD.gz", threadcount,threadChapterId);

	}

	/**
	 * Reacts to every message the same way, whatever its what code. It broadcasts the load-over
	 * action, unzips the chapter archive into the book directory, deletes the archive and may open
	 * the batch download page.
	 */
	private Handler handlerChapter = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intentLoad = new Intent();
			intentLoad.setAction("com.kongzhong.reader.load.over");
			context.sendBroadcast(intentLoad);
			try {
				CompressUtil.upzipFile(StorageUtils.ONLINE_FILE_ROOT
						+ "ChapBatAuthPD.gz",
						StorageUtils.ONLINE_FILE_ROOT + bookId);
			} catch (IOException e) {
				
				e.printStackTrace();
				 // On an unzip error the archive is kept and the download page is not opened.
				 return;
			}
            
			StorageUtils.delete(new File(StorageUtils.ONLINE_FILE_ROOT
					+ "ChapBatAuthPD.gz"));
			if(isToDownloadPage){
				toDownloadPage();				
			}
		}

	};
	/**
	 * Opens the batch download screen with this object's book id, book info, type and reader-entry
	 * flag.
	 */
	public void toDownloadPage() {
		Intent mIntent = new Intent(context,
				BookBatchDownActivity.class);     
		mIntent.putExtra("bookId", bookId);
		mIntent.putExtra("bookInfo", mBookInfo);
		mIntent.putExtra("type", type);
		mIntent.putExtra("isReaderIn", isReaderIn);
		context.startActivity(mIntent);
	}
	
	/**
	 * Handles the answers to both preDownLoad and prePayedDownLoad, choosing the next step from
	 * the server's infocode and isNeedBuy code.
	 */
	class PreDownLoadResponseHandler extends CommonResponseHandler {

		public PreDownLoadResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			// Sent before the content check, so the loading dialog is dismissed even for an empty
			// answer; handler must be non-null here.
			handler.sendEmptyMessage(-10);
			if (TextUtils.isEmpty(content))
				return;

			mBookDownInfoResp = (BookDownInfoResp) parserGson(content,
					RequestManager.beansList.get(4));
			if (mBookDownInfoResp != null
					&& !TextUtils.isEmpty(mBookDownInfoResp.getInfocode())
					&& "0000".equals(mBookDownInfoResp.getInfocode())) {

				// 更新标示：0:可阅读，不收费 1：已订购未更新且需要更新 需要订购 2需要包月 -1订购失败
				// 3:章节未订购 需要订购(现用money判断)
				if ("0".equalsIgnoreCase(mBookDownInfoResp.isNeedBuy)) {

					// 章节未买组合包 其它判断为 全本购买
					if(isChapTotalBuy){// 只买本章
						// 阅读界面
						if (isFromReaderView) {// 部分章节购买成功
							// A fresh instance with its own handlerDownload performs the paid
							// download of just this chapter, passing auto_buy "1".
							BookDownLoadRead mBookDownLoadRead = new BookDownLoadRead();
							mBookDownLoadRead.init(context, bookId);
							mBookDownLoadRead.setHandler(mBookDownLoadRead.handlerDownload);
							mBookDownLoadRead.setChapId(chapId);
							// 章节信息未下载时改用另一种下载方式
							if(!mBookDownLoadRead.checkChpaterDownLoad())
								downloadtype = BusinessUtil.read_book_downloadtype[1];
							String mMobilenumber= "";
							if(StorageUtils.getUserLoginInfo(context, "user_phoneNumber")==null)
								mMobilenumber="";
							else
								mMobilenumber=StorageUtils.getUserLoginInfo(context, "user_phoneNumber");
							mBookDownLoadRead.prePayedDownLoad(mMobilenumber, bookId, chapId,
									"1", downloadtype);
							
						}else {
							// 分类界面精彩页下载免费章节
							String mMobilenumber= "";
							// From the category page, a free-reading object fetches the chapter
							// list if its marker is missing, then requests this chapter with
							// jump-to-activity set.
							mBookFreeRead = new BookFreeRead();
							mBookFreeRead.init(context, bookId);
							mBookFreeRead.setChapId(chapId);
							mBookFreeRead.setAutoVis(true);
							if(StorageUtils.getUserLoginInfo(context, "user_phoneNumber")==null)
								mMobilenumber="";
							else
								mMobilenumber=StorageUtils.getUserLoginInfo(context, "user_phoneNumber");
							String type = "1";
							// downloadtype：1：取整本  2：取前 5 章 3：取前10章
							String downloadtype = BusinessUtil.read_book_downloadtype[0];
							if (!mBookFreeRead.checkDownLoad()) {
								downloadtype = BusinessUtil.read_book_downloadtype[1];
							}
							if(!mBookFreeRead.checkChpaterDownLoad()){
								mBookFreeRead.mkBookdir();
								mBookFreeRead.actionDownLoadChapter(HttpRequestUrl.BOOK_CHAPTER_URL
										+ "bookId=" + bookId);
							}
							
							mBookFreeRead.setJump2Activity(true);
							mBookFreeRead.preDownLoad(mMobilenumber, bookId, chapId, type,
									downloadtype);
						}
					}else{// 全本购买
						// A whole-book download needs a download URL in the response; without one,
						// nothing happens.
						if(mBookDownInfoResp.mBookInfo != null && !TextUtils.isEmpty(mBookDownInfoResp.mBookInfo.bookDownUrl)){
							//创建书籍和封面存储目录
							mkBookdir();
							// The fee page name in the URL is replaced with its new variant before
							// the download starts.
							actionDownLoad(mBookDownInfoResp.mBookInfo.bookDownUrl.replaceAll("downloadfee.jsp", "downloadfeenew.jsp"));
							//下载书籍
							if(!checkDownLoad()){
							actionDownLoadChapter(HttpRequestUrl.BOOK_CHAPTER_URL
									+ "bookId=" + bookId);
							}
						}
					}
				} else if ("2".equalsIgnoreCase(mBookDownInfoResp.isNeedBuy)) {// 需要包月
					// Monthly subscription needed: the order screen opens with buy_type "3", the
					// buy info, the batch flag and chapNum.
					Intent mIntent = new Intent(context,
							OrderInfoActivity.class);
					mIntent.putExtra("buy_type",
							"3");
					if(!TextUtils.isEmpty(maxChapterIndex))
						mIntent.putExtra("maxChapterIndex",maxChapterIndex);
					mIntent.putExtra("bookBuyInfo",
							mBookDownInfoResp.mBookBuyInfo);
					mIntent.putExtra("isFromBatch", isFromBatch);
					mIntent.putExtra("chapNum", chapNum);
					context.startActivity(mIntent);
				} else if ("1".equalsIgnoreCase(mBookDownInfoResp.isNeedBuy)) {// 需要订购

					// 自动包月
					if (!TextUtils
							.isEmpty(mBookDownInfoResp.mBookBuyInfo.auto_buy)
							&& "true".equalsIgnoreCase(mBookDownInfoResp.mBookBuyInfo.auto_buy)) {
						// With auto_buy true, the purchase goes ahead without the order screen,
						// using the book and chapter ids from the server's buy info and this
						// object's downloadtype.
						String mMobilenumber= "";
						if(StorageUtils.getUserLoginInfo(context, "user_phoneNumber")==null)
							mMobilenumber="";
						else
							mMobilenumber=StorageUtils.getUserLoginInfo(context, "user_phoneNumber");
							prePayedDownLoad(
									mMobilenumber,
									mBookDownInfoResp.mBookBuyInfo.bookId,
									mBookDownInfoResp.mBookBuyInfo.chapId, "1",
									downloadtype);
					} else {
						// Without auto buy, the order screen opens with buy_type "3" plus the
						// auto-buy visibility and batch flags.
						Intent mIntent = new Intent(context,
								OrderInfoActivity.class);
						mIntent.putExtra("buy_type",
								"3");
						if(!TextUtils.isEmpty(maxChapterIndex))
							mIntent.putExtra("maxChapterIndex",maxChapterIndex);
						mIntent.putExtra("isAutoVis", isAutoVis);
						mIntent.putExtra("isFromBatch", isFromBatch);
						mIntent.putExtra("bookBuyInfo",
								mBookDownInfoResp.mBookBuyInfo);
						context.startActivity(mIntent);
					}

				} else if ("3".equalsIgnoreCase(mBookDownInfoResp.isNeedBuy)) {// 需要章节订购
					// Chapter order needed: buy_type "2" plus chapId, so the order screen knows
					// which chapter to buy.
					Intent mIntent = new Intent(context,
							OrderInfoActivity.class);
					mIntent.putExtra("buy_type",
							"2");
					mIntent.putExtra("chapId", chapId);
					if(!TextUtils.isEmpty(maxChapterIndex))
						mIntent.putExtra("maxChapterIndex",maxChapterIndex);
					mIntent.putExtra("bookBuyInfo",
							mBookDownInfoResp.mBookBuyInfo);
					// 是否组合包购买
					mIntent.putExtra("isChapTotalBuy", isChapTotalBuy);
					mIntent.putExtra("isFromReaderView", isFromReaderView);
					context.startActivity(mIntent);
				} else if ("-1".equalsIgnoreCase(mBookDownInfoResp.isNeedBuy)) {// 余额不足
					CommonUtil.showMoneyNotEnough(context);
				}

			} else {
				// An infocode other than 0000 shows the server message when the answer parsed,
				// then broadcasts the buy-and-download failure; exceptions here are swallowed.
				try {
					if (mBookDownInfoResp != null)
						Toast.makeText(context, mBookDownInfoResp.getMsg(),
								Toast.LENGTH_SHORT).show();
					Intent downFaile = new Intent();
					downFaile.setAction("com.kongzhong.reader.buyAndDown.faile");
					context.sendBroadcast(downFaile);
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			LogUtil.e("reader", "onFailure_onShow");
			// Network failure: broadcast the failure, show a toast through the application
			// context, and dismiss the loading dialog.
			Intent downFaile = new Intent();
			downFaile.setAction("com.kongzhong.reader.buyAndDown.faile");
			context.sendBroadcast(downFaile);
			Toast.makeText(PocketreadingApplication.mApp, "请求超时",
					Toast.LENGTH_SHORT).show();
			CommonUtil.getInstance().dismissLoadingDialog();
			super.onFailure(error, content);
		}

	}

	/**
	 * Chapter keys are zero-based numeric strings. Each is shifted by one, sorted and collapsed
	 * into ranges, so keys 0, 1, 2 and 4 give "1-3_5". Every key must parse as an integer.
	 */
	public String getChapterIds(HashMap<String, ChapBean> mChapList) {
	 StringBuffer mStringBuffer = new StringBuffer();
	Iterator<Entry<String, ChapBean>> iter = mChapList.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, ChapBean> entry = iter.next();
			String key = entry.getKey();
			ChapBean val = entry.getValue();
			// mlist is a field, not a local. getResult removes every element from it, so it is
			// empty again after each call.
			mlist.add(Integer.valueOf(key) + 1);
		}
		Collections.sort(mlist);
		return getResult(mlist, mStringBuffer);
	}
	/**
	 * These are the third and fourth DownloadTask arguments: a thread count and an id,
	 * threadChapterId for chapter-list downloads and threadId otherwise.
	 */
	String threadcount = "1";
	String threadId = "66";
	String threadChapterId = "67";
	/**
	 * Default download type, replaced by preDownLoad and by the reader-view branch of the response
	 * handler.
	 */
	String downloadtype = "2";
	ArrayList<Integer> mlist  = new ArrayList<Integer>();
	private String bookId = "172100";
	private String mobilenumber = "172100";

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
	 * Alias of getChapId under another name; setScids likewise writes chapId.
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

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Intended for setHandler. It maps -2 to start, -1 to failure, -10 to the end of the loading
	 * phase, and 0 to success with the archive path in msg.obj.
	 */
	public Handler handlerDownload = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -2:
				sendBroadcastStartBatchDown();
				if (isHint)
					Toast.makeText(context, "开始下载，请耐心等待",
							Toast.LENGTH_SHORT).show();
				break;
			case -1:
				// 下载失败
				if (isHint)
					Toast.makeText(context, "下载失败，请重试", Toast.LENGTH_SHORT)
							.show();
				LogUtil.i("reader", "-1-------------------------");
				sendChapterDownFaile();
				sendBroadcastFaileBatchDown();
				break;
			case -10:
				CommonUtil.getInstance().dismissLoadingDialog();
				sendBroadcastBatchDownActEnd();
				break;
			case 0:
				// 下载成功
				String zipFileName = (String) msg.obj;
				AsyncUpzipFileTask mAsyncUpzipFileTask = new AsyncUpzipFileTask();
				// Unzipping runs off the main thread; the results are reported from onPostExecute.
				mAsyncUpzipFileTask.execute(zipFileName);
				break;
			default:
				break;
			}
		}
	};

	public class AsyncUpzipFileTask extends AsyncTask<String, Void, Void> {

		/**
		 * Set on the background thread and read in onPostExecute, which runs after doInBackground
		 * returns.
		 */
		private boolean unzipFailed = false;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {

			String zipFileName = params[0];

			// 创建一级目录
			BusinessUtil.creatBookdirs(bookId);

			try {
				LogUtil.e("reader", "asyncUpzipFileTask--");
				CompressUtil.upzipFile(zipFileName,
						StorageUtils.ONLINE_FILE_ROOT + bookId);
				// downinfo.txt is named by user id. When present, its UTF-8 content drives
				// renaming files to index names, and the file is then removed.
				String userId = StorageUtils.getUserLoginInfo(context,
						"user_id");
				File file = new File(StorageUtils.ONLINE_FILE_ROOT + bookId
						+ "/" + userId + "downinfo.txt");
				if (file.exists()) {
					String downloadInfo = new String(
							FileUtils.getFileBytes(file), "UTF-8");
					CompressUtil.changeFileName2Index(bookId, downloadInfo);
					file.delete();
				}
			} catch (IOException e) {
				// On an unzip failure the failure broadcast is sent from the background thread,
				// and onPostExecute then sends the batch failure instead of the success
				// broadcasts and the shelf update.
				unzipFailed = true;
				sendChapterDownFaile();
				e.printStackTrace();
			}
			// The archive is deleted whether or not unzipping succeeded.
			StorageUtils.delete(new File(zipFileName));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (unzipFailed) {
				sendBroadcastFaileBatchDown();
				return;
			}
			// Success path: a toast when hints are on, then adding to the shelf, then the batch
			// and chapter success broadcasts.
			if (isHint)
				Toast.makeText(context, "下载完成,已经加入书架", Toast.LENGTH_LONG)
						.show();
			bookCollectRead();
			sendBroadcastBatchDown();
			sendChapterDownSuccess();
		}
	}

	/**
	 * Caches book info and records the book locally only when the response says it is free; every
	 * other answer is ignored.
	 */
	class BookInfoResponseHandler extends CommonResponseHandler {

		public BookInfoResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			if (TextUtils.isEmpty(content))
				return;

			mBookDownInfoResp = (BookDownInfoResp) parserGson(content,
					RequestManager.beansList.get(4));
			if (mBookDownInfoResp != null
					&& !TextUtils.isEmpty(mBookDownInfoResp.getInfocode())
					&& "0000".equals(mBookDownInfoResp.getInfocode())) {

				// 更新标示：0:可阅读，不收费 1：已订购未更新且需要更新 需要订购 2需要包月 -1订购失败
				// 3:章节未订购 需要订购(现用money判断)
				if ("0".equalsIgnoreCase(mBookDownInfoResp.isNeedBuy)
						&& mBookDownInfoResp.mBookInfo != null) {

					// 可阅读，不收费
					mBookInfo = mBookDownInfoResp.mBookInfo;
					// 添加到本地数据库
					checkBookOnclineTable(bookId);
					
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
	}
	
	@Override
	public void mkBookdir() {
		try {
			// Creates the book's directory; an IOException is only printed, so callers continue
			// either way.
			StorageUtils.mkdir(StorageUtils.ONLINE_FILE_ROOT + bookId);
		} catch (IOException e) {
			e.printStackTrace();
		}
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
}
