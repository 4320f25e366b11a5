package com.renroro.app.reader.ui;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.volley.VolleyError;
import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.bookstore.BookStoreHelper;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.model.BookCollectRead;
import com.renroro.app.reader.model.BookDownLoadRead;
import com.renroro.app.reader.model.BookUpdateReader;
import com.renroro.app.reader.model.bean.BaseType;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.utils.BookPageFactory;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.ImageLoaderLocal;
import com.renroro.app.reader.utils.LightnessUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.Toaster;
import com.renroro.app.reader.utils.WeichatUtil;
import com.renroro.app.reader.v2.dialog.ReadPageMultipleOrderDialog;
import com.renroro.app.reader.view.AutoTurnPageSurfaceViewListener;
import com.renroro.app.reader.view.MySwitchFrame;
import com.renroro.app.reader.view.ReadPopWindowFontAndBg;
import com.renroro.app.reader.view.ReadPopWindowJump;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tendcloud.tenddata.TCAgent;
import java.io.File;
import java.text.DecimalFormat;

public class TurnPageActivity extends BaseReadActivity implements
		View.OnClickListener,
		MySwitchFrame.SwitchFrameListener, ReadPopWindowJump.JumpSeekBarListener,
		ReadPopWindowFontAndBg.FontSeekBarListener,
		IWXAPIEventHandler, PlatformActionListener,
		ReadPageMultipleOrderDialog.OrderButtonClickListener,AutoTurnPageSurfaceViewListener {


	private BookPageFactory mPagefactory;
	private Button btnGetChapter,btnLoading;

	public ReaderRecord readerRecord;

	String downloadfee;

	/**
	 * 微信定义的分享对象
	 */
	private IWXAPI api;

	Dialog alertDialog;

	private String userId, bookId, userKey;

	PocketreadingApplication application;
	boolean isYdBook;
	LinearLayout llButton, llCancleDown, llStartDown;
	ProgressBar pbDialogDown;
	DaoColumn readRecordDaoColumn;
	TextView tvCancleDown, tvDialogDownInfo, tvDialogInfo, tvStartDown;
	private int userScreenOffTimeOut;
	boolean isUserAutoLight;
	int isReward;
	boolean isTimeline;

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
			File file = new File(StorageUtils.BOOKSHELF_FILE_ROOT
					+ readerRecord.getBookId() + ".jpg");
			if (!file.exists()) {
				Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
				return;
			}
			WXWebpageObject webpage = new WXWebpageObject();
			String shareURL = String.format(HttpRequestUrl.BOOK_SHARE_URL,
					readerRecord.getBookId(), "kongbook");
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

	private String buildTransaction(final String type) {
		return type == null ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private void cancleYidongBuy() {
		openTouchEvent();
		btnLoading.setVisibility(View.GONE);
		btnGetChapter.setVisibility(View.VISIBLE);
	}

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
	 * 下载章节
	 */
	private BookDownLoadRead mBookDownLoadRead;
	private BookCollectRead mBookCollectRead;
	private BookInfo mBookInfo;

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
				if (mBookUpdateReader.isBookOnlineNull(bookId)) {// 更新一次
																	// 更新书籍列表
					mBookDownLoadRead.mkBookdir();
					mBookDownLoadRead.actionDownLoadChapter(HttpRequestUrl.BOOK_CHAPTER_URL + "bookId=" + bookId);
					mBookDownLoadRead.getBookInfo(phonenumber, bookId, "1",
							type, downloadtype);
					showLoadingDialog("正在加载");
				} else if (mBookUpdateReader.isBookOnlineType(bookId)) {// 需要更新书籍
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

}
