package com.renroro.app.reader.ui;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.volley.VolleyError;
import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.dao.beans.BookchargeInfo;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.Toaster;
import com.renroro.app.reader.v2.dialog.ReadPageMultipleOrderDialog;
import com.renroro.app.reader.v2.util.ToastUtil;
import com.renroro.app.reader.view.AutoTurnPageSurfaceViewListener;
import com.renroro.app.reader.view.MySwitchFrame;
import com.renroro.app.reader.view.ReadPopWindowFontAndBg;
import com.renroro.app.reader.view.ReadPopWindowJump;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import retrofit.client.Response;

public class TurnPageActivity extends BaseReadActivity implements
		View.OnClickListener, MySwitchFrame.SwitchFrameListener, ReadPopWindowJump.JumpSeekBarListener,
		ReadPopWindowFontAndBg.FontSeekBarListener, IWXAPIEventHandler, PlatformActionListener,ReadPageMultipleOrderDialog.OrderButtonClickListener,
		AutoTurnPageSurfaceViewListener {

	static int w;
	boolean isPopWindowShow;
	PopupWindow popWindow;
	PocketreadingApplication application;
    private IWXAPI api;
    Dialog share2WeichatDialog;
    Tencent mTencent;
    private String userId;
    private String bookId;
    RelativeLayout rlRoot;
    TextWatcher chapCountTextWatcher;

	private LinearLayout llSec;
	private TextView tvFirstTitle;
	private TextView tvSecTitle;
	private TextView tvWordNumber;
	private TextView tvPrice;
	private TextView tvDiscountPrice;
	private EditText etChapCount;
	private TextView tvDiscount;
	private TextView tvAccountBalance;
	private Button btnBuy;
	private TextView btnAnyBuy;
	private ImageButton ivClose;
	public ReaderRecord readerRecord;

	/**
	 * 弹出分享微信提示框
	 */
	private void showShare2WeichatDialog() {
		// 变量初始化。
		isTimeline = false;
		// The dialog is built only once. Later calls reuse its listeners, which read readerRecord
		// when clicked rather than when built.
		if (share2WeichatDialog == null) { // 如果Dialog不存在的时候，进行初始化。
			share2WeichatDialog = new Dialog(this, R.style.readerPopDialog);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.share_weichat_layout, null);
			// The two WeChat rows are hidden when CommonUtil turns off WeChat sharing. Their
			// listeners are still attached below but cannot be reached.
			if(!CommonUtil.getInstance().isShowWeiXinShare()){
				layout.findViewById(R.id.llWeixin).setVisibility(View.GONE);
				layout.findViewById(R.id.llWeixinFriend).setVisibility(View.GONE);
			}
			// The Tencent Weibo row is always hidden, so its click listener below is never
			// triggered from this layout.
			layout.findViewById(R.id.llTencentWeibo).setVisibility(View.GONE);
			layout.findViewById(R.id.llSinaWeibo).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//新浪微博
					String strTitle = "";
					// The shared WeChat share type and book id are cleared for every non-WeChat
					// platform. This keeps a later WeChat result from being credited to this
					// share.
					PocketreadingApplication.mApp.weichatShareType = "";
					PocketreadingApplication.mApp.weichatShareBookId = "";
					String strUrl = String.format(HttpRequestUrl.BOOK_SHARE_URL,
							readerRecord.getBookId(), "kongbook");
					if("口袋书屋".equals(TurnPageActivity.this.getResources().getString(R.string.app_name))){
						strUrl = String.format(HttpRequestUrl.BOOK_SHARE_URL,
								readerRecord.getBookId(), "kongbook");
					}
					String strDes = CommonUtil.getInstance().getBookDes(readerRecord.getBookName(), readerRecord.getAuthor(), readerRecord.getDes(), strUrl);
					String strImageUrl = "";
					String strImagePath = "";
					String platformSring = "SinaWeibo";
					// A local cover file is attached only when the path exists on disk. Otherwise
					// the share goes out with both image fields empty. The call throws if
					// getBookCoverUrl returns null.
					if (new File(readerRecord.getBookCoverUrl()).exists()) {
						strImagePath = readerRecord.getBookCoverUrl();
					}
					// The loading dialog is shown before the share starts. The
					// PlatformActionListener callbacks below end it by posting to shareHandler.
					showShareLoading();
					CommonUtil.getInstance().showShare(strTitle, strDes, strImageUrl, strImagePath, platformSring, TurnPageActivity.this);
					if ((share2WeichatDialog != null) && (share2WeichatDialog.isShowing()))
						share2WeichatDialog.dismiss();
				}
			});
			layout.findViewById(R.id.llQQ).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					//QQ
					PocketreadingApplication.mApp.weichatShareType = "";
					PocketreadingApplication.mApp.weichatShareBookId = "";
					String strUrl = String.format(HttpRequestUrl.BOOK_SHARE_URL,
							readerRecord.getBookId(), "kongbook");
					if("口袋书屋".equals(TurnPageActivity.this.getResources().getString(R.string.app_name))){
						strUrl = String.format(HttpRequestUrl.BOOK_SHARE_URL,
								readerRecord.getBookId(), "kongbook");
					}
					String strDes = CommonUtil.getInstance().getBookDes(readerRecord.getBookName(), readerRecord.getAuthor(), readerRecord.getDes(), strUrl);
					if ((share2WeichatDialog != null) && (share2WeichatDialog.isShowing()))
						share2WeichatDialog.dismiss();
					// The Bundle keys and req_type follow the Tencent QQ share API. iuiListener
					// receives the outcome and must be set before any QQ click.
					final Bundle params = new Bundle();
					params.putInt("req_type", 1);
					params.putString("title", readerRecord.getBookName());
					params.putString("summary", strDes);
					params.putString("targetUrl", strUrl);
					params.putString("appName", getString(R.string.app_name));
          mTencent.shareToQQ(TurnPageActivity.this, params, iuiListener);
				}
			});
			layout.findViewById(R.id.llQQZone).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					PocketreadingApplication.mApp.weichatShareType = "";
					PocketreadingApplication.mApp.weichatShareBookId = "";
					String strUrl = String.format(HttpRequestUrl.BOOK_SHARE_URL,
							readerRecord.getBookId(), "kongbook");
					if("口袋书屋".equals(TurnPageActivity.this.getResources().getString(R.string.app_name))){
						strUrl = String.format(HttpRequestUrl.BOOK_SHARE_URL,
								readerRecord.getBookId(), "kongbook");
					}
					//QQ空间
					String strDes = CommonUtil.getInstance().getBookDes(readerRecord.getBookName(), readerRecord.getAuthor(), readerRecord.getDes(), strUrl);
					if ((share2WeichatDialog != null) && (share2WeichatDialog.isShowing()))
						share2WeichatDialog.dismiss();
					final Bundle params = new Bundle();
					params.putInt("req_type", 1);
					params.putString("title", readerRecord.getBookName());
					params.putString("summary", strDes);
					params.putString("targetUrl", strUrl);
					
					ArrayList<String> arrayList = new ArrayList<String>();
					// An empty image list is still put in, so the Qzone share carries no picture.
					params.putStringArrayList("imageUrl", arrayList);
					mTencent.shareToQzone(TurnPageActivity.this, params, iuiListener);
				}
			});
			layout.findViewById(R.id.llTencentWeibo).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//腾讯微博
					String strTitle = "";
					PocketreadingApplication.mApp.weichatShareType = "";
					PocketreadingApplication.mApp.weichatShareBookId = "";
					String strUrl = String.format(HttpRequestUrl.BOOK_SHARE_URL,
							readerRecord.getBookId(), "kongbook");
					if("口袋书屋".equals(TurnPageActivity.this.getResources().getString(R.string.app_name))){
						strUrl = String.format(HttpRequestUrl.BOOK_SHARE_URL,
								readerRecord.getBookId(), "kongbook");
					}
					String strDes = CommonUtil.getInstance().getBookDes(readerRecord.getBookName(), readerRecord.getAuthor(), readerRecord.getDes(), strUrl);
					String strImageUrl = "";
					String strImagePath = "";
					String platformSring = "TencentWeibo";
					if (new File(readerRecord.getBookCoverUrl()).exists()) {
						strImagePath = readerRecord.getBookCoverUrl();
					}
					showShareLoading();
					CommonUtil.getInstance().showShare(strTitle, strDes, strImageUrl, strImagePath, platformSring, TurnPageActivity.this);
					if ((share2WeichatDialog != null) && (share2WeichatDialog.isShowing()))
						share2WeichatDialog.dismiss();
				}
			});

			layout.findViewById(R.id.llKaixin).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//开心网
					String strTitle = "";
					PocketreadingApplication.mApp.weichatShareType = "";
					PocketreadingApplication.mApp.weichatShareBookId = "";
					String strUrl = String.format(HttpRequestUrl.BOOK_SHARE_URL,
							readerRecord.getBookId(), "kongbook");
					if("口袋书屋".equals(TurnPageActivity.this.getResources().getString(R.string.app_name))){
						strUrl = String.format(HttpRequestUrl.BOOK_SHARE_URL,
								readerRecord.getBookId(), "kongbook");
					}
					String strDes = CommonUtil.getInstance().getBookDes(readerRecord.getBookName(), readerRecord.getAuthor(), readerRecord.getDes(), strUrl);
					String strImageUrl = "";
					String strImagePath = "";
					String platformSring = "KaiXin";
					if (new File(readerRecord.getBookCoverUrl()).exists()) {
						strImagePath = readerRecord.getBookCoverUrl();
					}
					showShareLoading();
					CommonUtil.getInstance().showShare(strTitle, strDes, strImageUrl, strImagePath, platformSring, TurnPageActivity.this);
					if ((share2WeichatDialog != null) && (share2WeichatDialog.isShowing()))
						share2WeichatDialog.dismiss();
				}
			});
			layout.findViewById(R.id.llDouban).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//豆瓣
					String strTitle = "";
					PocketreadingApplication.mApp.weichatShareType = "";
					PocketreadingApplication.mApp.weichatShareBookId = "";
					String strUrl = String.format(HttpRequestUrl.BOOK_SHARE_URL,
							readerRecord.getBookId(), "kongbook");
					if("口袋书屋".equals(TurnPageActivity.this.getResources().getString(R.string.app_name))){
						strUrl = String.format(HttpRequestUrl.BOOK_SHARE_URL,
								readerRecord.getBookId(), "kongbook");
					}
					String strDes = CommonUtil.getInstance().getBookDes(readerRecord.getBookName(), readerRecord.getAuthor(), readerRecord.getDes(), strUrl);
					String strImageUrl = "";
					String strImagePath = "";
					String platformSring = "Douban";
					if (new File(readerRecord.getBookCoverUrl()).exists()) {
						strImagePath = readerRecord.getBookCoverUrl();
					}
					showShareLoading();
					CommonUtil.getInstance().showShare(strTitle, strDes, strImageUrl, strImagePath, platformSring, TurnPageActivity.this);
					if ((share2WeichatDialog != null) && (share2WeichatDialog.isShowing()))
						share2WeichatDialog.dismiss();
				}
			});
			
			// 微信
			layout.findViewById(R.id.llWeixin).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(!CommonUtil.checkWeiChatInstall(TurnPageActivity.this)){
								Toaster.showToast(TurnPageActivity.this, "亲，你还没有安装微信客户端哦~", 1000);
							}else{
								send2Weixin();
							}
						}
					});
			// 微信--朋友圈
			layout.findViewById(R.id.llWeixinFriend).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(!CommonUtil.checkWeiChatInstall(TurnPageActivity.this)){
								Toaster.showToast(TurnPageActivity.this, "亲，你还没有安装微信客户端哦~", 1000);
							}else{
								send2WeixinFriend();
							}
						}
					});
			// The large minimum width makes the layout fill the dialog horizontally. Gravity
			// BOTTOM with a negative y anchors the dialog to the bottom edge.
			layout.setMinimumWidth(10000);
			Window window = share2WeichatDialog.getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0; // 这里定义对话框的位置
			wl.y = -1000;
			wl.gravity = Gravity.BOTTOM;
			share2WeichatDialog.onWindowAttributesChanged(wl);
			share2WeichatDialog.setCanceledOnTouchOutside(true); // 设置为true就是点击对的外面能进行关闭
			share2WeichatDialog.setContentView(layout);
		}
		
		// The show is guarded so that repeated calls while the dialog is already visible do
		// nothing.
		if ((share2WeichatDialog != null) && (!share2WeichatDialog.isShowing()))
			share2WeichatDialog.show();
	}
	
	/**
	 * 用了判断是否朋友圈分享
	 * */
	boolean isTimeline;
	
	public void send2Weixin() {
		if ((share2WeichatDialog != null) && (share2WeichatDialog.isShowing()))
			share2WeichatDialog.dismiss();
		// isTimeline is set before send2Weichat runs, so it decides whether the message goes to a
		// chat or to the timeline.
		this.isTimeline = false;
		send2Weichat();
	}

	public void send2WeixinFriend() {
		if ((share2WeichatDialog != null) && (share2WeichatDialog.isShowing()))
			share2WeichatDialog.dismiss();
		// This is the minimum WeChat client API level accepted here for timeline (Moments)
		// sharing. Below it, isTimeline is reset to false and a toast is shown instead of sending.
		if (api.getWXAppSupportAPI() >= 553779201) {
			this.isTimeline = true;
			send2Weichat();
		} else {
			this.isTimeline = false;
			Toast.makeText(application, "你的微信客户端不支持分享到朋友圈",0).show();
		}
	}

	/**
	 * 最后一页底部分享的处理
	 * @param view
	 */
	public void lastPageShare(View view) {
		showShare2WeichatDialog();
	}

    /**
     * 检测是否促销
     */
    public void checkBookIsPromotion(){
        // The handler gets this activity, and the request uses the current userId and bookId, so
        // both must be set before calling.
        RequestHttpClient.getInstance().checkBookIsPromotion(new CheckBookIsPromtionHandler(this), userId, bookId);
    }

    /**
     * When isShowLoading is true, a blocking loading dialog opens first, and the same flag is
     * passed to the handler so it knows to close it.
     */
    public void checkIsReward(boolean isShowLoading) {
    	if (isShowLoading) {
            CommonUtil.getInstance().showLoadingDialog("正在加载", this, null, false);
    	}
        RequestHttpClient.getInstance().checkBookIsReward(new CheckBookIsRewardHandler(this, isShowLoading), userId, bookId);
    }

	/**
	 * 统计书架Log记录
     */
    public void sendRecordBookShelfLog(){
        // Without a connection the log is skipped entirely and never retried later.
        if(!CommonUtil.getInstance().isConnectingToInternet(this)){
            return;
        }
        String url = String.format(HttpRequestUrl.RECORD_BOOKSHELF_LOG, bookId, Constant.CC_BOOK_SHELF, StorageUtils.getUserLoginInfo(this, "user_id"), CommonUtil.getCverInfo(this), CommonUtil.getMetaValue(this, "KONGAD_APPKEY"));
        // The URL is signed before sending. Both success and failure are ignored, so this log is
        // fire-and-forget.
        GsonRequest<BookchargeInfo> request = new GsonRequest<BookchargeInfo>(CommonUtil.signUrl(url), BookchargeInfo.class, null, new com.android.volley.Response.Listener<BookchargeInfo>() {
            @Override
            public void onResponse(BookchargeInfo response) {
                //请求成功

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //请求失败
            }
        });
        executeRequest(request);
    }

    /**
     * shareHandler must be assigned before any share completes. Codes 1, 2 and 3 mean complete,
     * cancel and error, and the handler's switch depends on these exact numbers.
     */
    Handler shareHandler;
    @Override
    public void onCancel(Platform arg0, int arg1) {
    	shareHandler.sendEmptyMessage(2);
    }
    @Override
    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
    	shareHandler.sendEmptyMessage(1);
    }
    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2) {
    	shareHandler.sendEmptyMessage(3);
    }
    IUiListener iuiListener;
    public void showShareLoading() {
        CommonUtil.getInstance().showLoadingDialog("正在分享...", this, null, false);
    }
    public void dismissShareLoading() {
        CommonUtil.getInstance().dismissLoadingDialog();
    }

  /**
	 * 展示任意章节购买弹窗
	 */
	private void showAnyChapOrderPopWindow(){
		// The popup and its views are built once and reused, so every later call only re-shows it
		// and resets its fields through clearDialogData.
		if(popWindow == null){

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View popView = inflater.inflate(R.layout.dialog_order_any_chap, null);

			tvFirstTitle = (TextView) popView.findViewById(R.id.tvFirstTitle);
			tvSecTitle = (TextView) popView.findViewById(R.id.tvSecTitle);
			tvWordNumber = (TextView) popView.findViewById(R.id.tvWordNumber);
			tvPrice = (TextView) popView.findViewById(R.id.tvPrice);
			tvDiscountPrice = (TextView) popView.findViewById(R.id.tvDiscountPrice);
			etChapCount = (EditText) popView.findViewById(R.id.etChapCount);
			tvDiscount = (TextView) popView.findViewById(R.id.tvDiscount);
			tvAccountBalance = (TextView) popView.findViewById(R.id.tvAccountBalance);
			btnAnyBuy = (TextView) popView.findViewById(R.id.btnBuy);
			ivClose = (ImageButton) popView.findViewById(R.id.ivClose);
			llSec = (LinearLayout) popView.findViewById(R.id.llSec);
			//关闭
			ivClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The flag is cleared together with the dismiss so isPopWindowShow matches the
					// popup's real state.
					isPopWindowShow = false;
					popWindow.dismiss();
				}
			});
			//输入框监听

			etChapCount.addTextChangedListener(chapCountTextWatcher);
			//购买事件
			btnAnyBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The buy button's tag carries the chapter count as a String. The cast below
					// throws on any other type, and the catch swallows it so the click does
					// nothing.
					Object tag = arg0.getTag();//拿到章节数
					try {
						if (tag != null) {
							String chapCount = (String) arg0.getTag();
							if (!TextUtils.isEmpty(chapCount)) {
								orderBuy(false,chapCount);
							} else {
								//提示输入有效章节数
								ToastUtil.getInstance().makeToast("请输入有效数字");
							}
						}
					}catch (Exception e){

					}
				}
			});

			popWindow = new PopupWindow(popView,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);

		}
		// These settings are applied on every show, including reuse. The empty BitmapDrawable is
		// set together with the outside-touch flag and the focusable popup.
		popWindow.setOutsideTouchable(false);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		// The resize mode lets the window shrink for the soft keyboard, which keeps the
		// chapter-count input visible while typing.
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(rlRoot, Gravity.BOTTOM, 0, 0);
		popWindow.setFocusable(true);
		// Clearing runs on every show, after the popup is placed, so a reused popup never shows
		// the previous price, balance or chapter count.
		clearDialogData();
		isPopWindowShow = true;
	}

	/**
	 * 清空弹窗信息
	 */
	private void clearDialogData() {
		llSec.setVisibility(View.GONE);//控制显示
		tvFirstTitle.setText("");//第一章
		tvWordNumber.setText("");//字数：
		tvPrice.setText("");//价格
		tvDiscountPrice.setText("");//金额总计
		tvDiscount.setText("");//折扣
		tvDiscount.setVisibility(View.GONE);
		etChapCount.setText("");//章节数输入
		tvAccountBalance.setText("");//余额
		// An empty tag makes the buy button report "请输入有效数字" rather than order, so the previous
		// chapter count cannot be reused after the popup is reopened.
		btnAnyBuy.setTag("");
	}


}
