/*
 * Shows the signed-in user's invite statistics and invite code, and lets the user share that code
 * through WeChat, QQ, QQ Zone or ShareSDK platforms. onCreate wires the views and SDK clients,
 * then initDateActivity sends a Volley request whose listener fills the invite fields and switches
 * between the loading, error and content states. The share dialog is built once and its click
 * handlers read those fields when tapped, so the shared text depends on an earlier successful
 * response. ShareSDK results come in through the PlatformActionListener callbacks and are relayed
 * to shareHandler. QQ results reach iuiListener through onActivityResult, and both success paths
 * set the same application-wide share markers before recording the share.
 */
package com.renroro.app.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.model.bean.InviteData;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.MetaDataUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.Toaster;
import com.renroro.app.reader.utils.WeichatUtil;
import com.renroro.app.reader.v2.util.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * The OnClickListener side handles only the retry and bookshelf buttons. The
 * PlatformActionListener side receives ShareSDK results, because the activity passes itself to
 * showShare.
 */
public class InviteRegActivity extends SwipeBackActivity implements OnClickListener, PlatformActionListener {
	private Context mContext;
	/**
	 * These six strings stay null until a response with ret "0000" arrives, and every share
	 * builder below concatenates them as they are.
	 */
	private String invited_friend;// 已邀请好友
	private String invite_currency;// 已获得赠币
	private String invite_code;// 邀请码

	private String invite_content;// 邀请接口文案
	private String invite_imgurl;// 邀请图片地址
	private String share_url;// 分享链接

	private TextView ver_name;
	Button btnRetry;
	Button btnGo2BookShelf;
	LinearLayout llLoading;
	LinearLayout llError;
	TextView invite_num;
	TextView invite_get_dou;
	TextView invite_id;

	/**
	 * Assigned in onCreate before initDateActivity runs, because initDateActivity asks it for the
	 * network type. Retry also depends on it.
	 */
	PocketreadingApplication application;

	// 微信相关
	private IWXAPI api;
	private String weiChatAppID;
	/**
	 * send2Weixin and send2WeixinFriend set this just before send2Weichat reads it. It selects
	 * both the text layout and the WeChat scene.
	 */
	boolean isTimeline = false;
	/**
	 * send2WeixinFriend compares this against the level the installed client reports. A lower
	 * level blocks timeline sharing.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	// 分享对话框
	Dialog share2WeichatDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// Resets the application-wide share markers when the page opens. The success paths later
		// set weichatShareType to "3" before calling addBookShare.
		PocketreadingApplication.mApp.messagetype = 3;
		PocketreadingApplication.mApp.weichatShareType = "";
		PocketreadingApplication.mApp.weichatShareBookId = "";
		mContext = this;
		setContentView(R.layout.invite_reg_layout);
		// Both SDK clients are created here, before any listener that uses mTencent or api can
		// fire.
		initQQ();
		initWeichat();
		// shareApp is a second public entry point to the same dialog.
		this.findViewById(R.id.invite_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare2WeichatDialog();
			}
		});

		this.findViewById(R.id.title_left).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The link line is assembled in order: the plain "*去任务" prefix, then the clickable span,
		// then the reward sentence. Both the prefix and "验证邀请" are four characters long, so the
		// span covers positions 0 to 4 of spStr and ends up at positions 4 to 8 of the final text.
		TextView textView = (TextView) findViewById(R.id.link_tv);
		String url_0_text = "验证邀请";
		textView.setText("*去任务");
		String add_text = "，你和TA将各自获得100赠豆奖励！                             ";
		SpannableString spStr = new SpannableString(url_0_text);
		spStr.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// 设置文本的颜色
				ds.setColor(Color.RED);
				// 超链接形式的下划线
				ds.setUnderlineText(true);
			}

			@Override
			public void onClick(View widget) {
				// Opens the invite-verification page in the in-app web view. The page is flagged
				// with fromNotify so that screen can treat it as a direct entry.
				Intent mIntentActivity = new Intent(mContext, BaseWebViewActivity.class);
				mIntentActivity.putExtra("baseUrl", HttpRequestUrl.INVITEREG_URL);
				mIntentActivity.putExtra("fromNotify", true);
				mContext.startActivity(mIntentActivity);
			}

		}, 0, url_0_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A highlight colour of 0 is fully transparent, so tapping the span does not flash a
		// background.
		textView.setHighlightColor(0);
		textView.append(spStr);
		// Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan, and
		// its onClick would never run.
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		SpannableString spStr2 = new SpannableString(add_text);

		textView.append(spStr2);

		invite_num = (TextView) findViewById(R.id.invite_num);
		invite_get_dou = (TextView) findViewById(R.id.invite_get_dou);
		invite_id = (TextView) findViewById(R.id.invite_id);
		// 标题
		((TextView) findViewById(R.id.title_edit)).setText("邀请注册");
		findViewById(R.id.title_right).setVisibility(View.GONE);

		llLoading = (LinearLayout) findViewById(R.id.llLoading);
		llError = (LinearLayout) findViewById(R.id.llError);
		btnRetry = (Button) findViewById(R.id.btnRetry);
		btnGo2BookShelf = (Button) findViewById(R.id.btnGo2BookShelf);

		btnRetry.setOnClickListener(this);
		btnGo2BookShelf.setOnClickListener(this);

		// The page starts in the loading state. The request callbacks later move it to content or
		// to error.
		llError.setVisibility(View.GONE);
		llLoading.setVisibility(View.VISIBLE);
		application = (PocketreadingApplication) getApplication();
		initDateActivity();

	}

	/**
	 * Loads the invite data, or shows the error panel at once when there is no network. The retry
	 * button calls it again after showLoading. Success requires a non-null result, a non-null
	 * inviteObject and a ret of exactly "0000". Any other response, and any Volley error, gives
	 * the same toast and error panel.
	 */
	public void initDateActivity() {
		// 0 表示没有可用网络
		if (application.getNetworkType() != 0) {

			// This fills the fourth placeholder. It becomes "koudai" only when the app_name
			// resource equals "口袋书屋" and stays "zhulang" otherwise.
			String type = "zhulang";

			if ("口袋书屋".equals(getResources().getString(R.string.app_name))) {
				type = "koudai";
			}

			// The arguments fill INVITE_REG_URL's placeholders in this order: user id, client
			// version info, the KONGAD_APPKEY meta value, then type.
			String reqUrl = String.format(HttpRequestUrl.INVITE_REG_URL, StorageUtils.getUserLoginInfo(this, "user_id"),
					CommonUtil.getCverInfo(this), CommonUtil.getMetaValue(this, "KONGAD_APPKEY"), type);

			LogUtil.e("inviteRegPage", "reqUrl:" + reqUrl);
			// The logged URL is the unsigned one. The request itself goes to the URL returned by
			// CommonUtil.signUrl.
			GsonRequest<InviteData> mGsonRequest = new GsonRequest<InviteData>(CommonUtil.signUrl(reqUrl), InviteData.class,
					null, new Response.Listener<InviteData>() {

						@Override
						public void onResponse(InviteData paramResult) {
							if (paramResult != null && paramResult.inviteObject != null && "0000".equals(paramResult.ret)) {
								dismissLoadingAndError();
								invited_friend = paramResult.inviteObject.getInvited_friend();
								invite_currency = paramResult.inviteObject.getInvite_currency();
								invite_code = paramResult.inviteObject.getInvite_code();
								invite_content = paramResult.inviteObject.getInvite_content();
								invite_imgurl = paramResult.inviteObject.getInvite_imgurl();
								share_url = paramResult.inviteObject.getShare_url();
								// Only three of the six values are displayed. The content, image
								// URL and share URL are kept for the share builders.
								invite_num.setText(invited_friend);
								invite_get_dou.setText(invite_currency);
								invite_id.setText(invite_code);

							} else {
								Toast.makeText(InviteRegActivity.this, "获取失败，请稍候再试", Toast.LENGTH_SHORT).show();
								showError();

							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(InviteRegActivity.this, "获取失败，请稍候再试", Toast.LENGTH_SHORT).show();
							showError();
						}
					});
			RequestManager.addRequest(mGsonRequest, "");
		} else {
			Toast.makeText(this, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
			showError();
		}
	}

	/**
	 * Only the retry button calls this, so the loading panel covers the error panel while the new
	 * request runs.
	 */
	private void showLoading() {
		llLoading.setVisibility(View.VISIBLE);
		llError.setVisibility(View.GONE);
	}

	private void showError() {
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.VISIBLE);
	}

	private void dismissLoadingAndError() {
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.GONE);
	}

	/**
	 * Public and taking a View, so it can act as a view click handler. It opens the same dialog as
	 * the invite button.
	 */
	public void shareApp(View view) {
		showShare2WeichatDialog();

	}

	/**
	 * api is used both to send share requests and to ask the installed client which API level it
	 * supports.
	 */
	private void initWeichat() {
		weiChatAppID = CommonUtil.getInstance().getWeichatKey();
		api = WXAPIFactory.createWXAPI(this, weiChatAppID, false);
	}

	/**
	 * mTencent serves the QQ and QQ Zone shares. It is also needed so that onActivityResult can
	 * route results to iuiListener.
	 */
	private void initQQ() {
		qqAppID = MetaDataUtil.getInstance().getQQAppID(this);
		mTencent = Tencent.createInstance(qqAppID, this.getApplicationContext());
	}

	/**
	 * Builds a WeChat webpage message that points at share_url. For the timeline, the title
	 * carries the app name, a newline and the invite code, and the description puts the content
	 * before the code. For a chat session, the title is just the app name phrase and the
	 * description puts the code first.
	 */
	public void send2Weichat() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = share_url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		if (isTimeline) {
			msg.title = getResources().getString(R.string.title_name) + "手机看小说" + "\n" + "好友邀请码：" + invite_code;
			msg.description = invite_content + " 好友邀请码：" + invite_code;

		} else {
			msg.title = getResources().getString(R.string.title_name) + "手机看小说";
			msg.description = "好友邀请码：" + invite_code + " " + invite_content;

		}
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.about_share_logo);
		// The thumbnail is the bundled share logo, decoded from resources and converted by
		// WeichatUtil.bmpToByteArray.
		msg.thumbData = WeichatUtil.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Gives each request a distinct transaction id: "webpage" followed by the current
		// milliseconds.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);

	}

	/**
	 * A null type yields the bare millisecond count. Any other type is prefixed to it.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Builds the bottom share sheet on the first call and caches it, so later calls only show it
	 * again. The handlers read the invite fields at tap time, so they pick up any newer response.
	 * The WeChat rows are hidden when isShowWeiXinShare returns false.
	 */
	private void showShare2WeichatDialog() {

		// Cleared on every open. Each WeChat branch sets it again before sending, so a previous
		// timeline choice cannot leak into a session share.
		isTimeline = false;

		if (share2WeichatDialog == null) {
			share2WeichatDialog = new Dialog(this, R.style.readerPopDialog);
			LayoutInflater inflater = (LayoutInflater) InviteRegActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.share_weichat_layout, null);
			if (!CommonUtil.getInstance().isShowWeiXinShare()) {
				layout.findViewById(R.id.llWeixin).setVisibility(View.GONE);
				layout.findViewById(R.id.llWeixinFriend).setVisibility(View.GONE);
			}

			layout.findViewById(R.id.llTencentWeibo).setVisibility(View.GONE);

			// The Sina, Tencent Weibo, Kaixin and Douban rows share one pattern. Each builds
			// "content 好友邀请码：code url", falls back to an empty logo path if getShareLogoPath
			// throws, shows the loading dialog and hands the activity to showShare as the
			// callback. shareHandler dismisses the loading dialog when a callback arrives.
			layout.findViewById(R.id.llSinaWeibo).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String sharetitle = "";
					String sharecontent = invite_content + " 好友邀请码：" + invite_code + " " + share_url;
					String shareimgPath = "";
					try {
						shareimgPath = FileUtils.getShareLogoPath(mContext);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String url = "";
					String plateform = "SinaWeibo";
					showShareLoading();
					CommonUtil.getInstance().showShare(sharetitle, sharecontent, url, shareimgPath, plateform, InviteRegActivity.this);
					if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
						share2WeichatDialog.dismiss();
					}
				}
			});

			// QQ sharing goes through the Tencent SDK rather than ShareSDK. No loading dialog is
			// shown here, and the result arrives at iuiListener.
			layout.findViewById(R.id.llQQ).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String sharecontent = "好友邀请码：" + invite_code + " " + invite_content + " " + share_url;

					if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
						share2WeichatDialog.dismiss();
					}
					// req_type 1 with a title, summary, targetUrl and appName forms the default
					// link share passed to shareToQQ.
					Bundle params = new Bundle();
					params.putInt("req_type", 1);
					params.putString("title", getString(R.string.app_name));
					params.putString("summary", sharecontent);
					params.putString("targetUrl", share_url);
					params.putString("appName", getString(R.string.app_name));
					mTencent.shareToQQ(InviteRegActivity.this, params, iuiListener);
				}
			});

			// The summary joins invite_content and share_url with no space between them, and the
			// imageUrl list is passed empty.
			layout.findViewById(R.id.llQQZone).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String sharecontent = "好友邀请码：" + invite_code + " " + invite_content + share_url;
					if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
						share2WeichatDialog.dismiss();
					}
					Bundle params = new Bundle();
					params.putInt("req_type", 1);
					params.putString("title", getString(R.string.app_name));
					params.putString("summary", sharecontent);
					params.putString("targetUrl", share_url);
					ArrayList<String> imageUrls = new ArrayList<String>();
					params.putStringArrayList("imageUrl", imageUrls);
					mTencent.shareToQzone(InviteRegActivity.this, params, iuiListener);
				}
			});

			layout.findViewById(R.id.llTencentWeibo).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String sharetitle = "";
					String sharecontent = invite_content + " 好友邀请码：" + invite_code + " " + share_url;
					String shareimgPath = "";
					try {
						shareimgPath = FileUtils.getShareLogoPath(mContext);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String url = "";
					String plateform = "TencentWeibo";
					showShareLoading();
					CommonUtil.getInstance().showShare(sharetitle, sharecontent, url, shareimgPath, plateform, InviteRegActivity.this);
					if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
						share2WeichatDialog.dismiss();
					}
				}
			});

			layout.findViewById(R.id.llKaixin).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String sharetitle = "";
					String sharecontent = invite_content + " 好友邀请码：" + invite_code + " " + share_url;
					String shareimgPath = "";
					try {
						shareimgPath = FileUtils.getShareLogoPath(mContext);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String url = "";
					String plateform = "KaiXin";
					showShareLoading();
					CommonUtil.getInstance().showShare(sharetitle, sharecontent, url, shareimgPath, plateform, InviteRegActivity.this);
					if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
						share2WeichatDialog.dismiss();
					}
				}
			});

			layout.findViewById(R.id.llDouban).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String sharetitle = "";
					String sharecontent = invite_content + " 好友邀请码：" + invite_code + " " + share_url;
					String shareimgPath = "";
					try {
						shareimgPath = FileUtils.getShareLogoPath(mContext);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String url = "";
					String plateform = "Douban";
					showShareLoading();
					CommonUtil.getInstance().showShare(sharetitle, sharecontent, url, shareimgPath, plateform, InviteRegActivity.this);
					if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
						share2WeichatDialog.dismiss();
					}
				}
			});

			// Both WeChat rows first check that the client is installed. If it is not, they show a
			// 1000 ms toast and send nothing.
			layout.findViewById(R.id.llWeixin).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!CommonUtil.checkWeiChatInstall(InviteRegActivity.this)) {
						Toaster.showToast(InviteRegActivity.this, "亲，你还没有安装微信客户端哦~", 1000);
					} else {
						send2Weixin();
					}
				}
			});

			layout.findViewById(R.id.llWeixinFriend).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!CommonUtil.checkWeiChatInstall(InviteRegActivity.this)) {
						Toaster.showToast(InviteRegActivity.this, "亲，你还没有安装微信客户端哦~", 1000);
					} else {
						send2WeixinFriend();
					}
				}
			});

			// A minimum width well above any screen width makes the sheet span the dialog window.
			// Bottom gravity anchors it to the bottom edge, and onWindowAttributesChanged applies
			// these layout values.
			layout.setMinimumWidth(10000);
			Window w = share2WeichatDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.x = 0;
			lp.y = -1000;

			lp.gravity = Gravity.BOTTOM;
			share2WeichatDialog.onWindowAttributesChanged(lp);
			share2WeichatDialog.setCanceledOnTouchOutside(true);
			share2WeichatDialog.setContentView(layout);
		}
		// Calling show only when the dialog is not already showing means repeated taps leave the
		// open dialog in place.
		if (share2WeichatDialog != null && !share2WeichatDialog.isShowing()) {
			share2WeichatDialog.show();
		}

	}

	private String qqAppID;

	Tencent mTencent;

	public void send2Weixin() {
		if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
			share2WeichatDialog.dismiss();
		}
		isTimeline = false;
		send2Weichat();
	}

	/**
	 * If the reported level is below TIMELINE_SUPPORTED_VERSION, isTimeline stays false and only a
	 * toast is shown. No request is sent to WeChat.
	 */
	public void send2WeixinFriend() {
		if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
			share2WeichatDialog.dismiss();
		}
		if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
			isTimeline = true;
			send2Weichat();
		} else {
			isTimeline = false;
			Toast.makeText(InviteRegActivity.this, "你的微信客户端不支持分享到朋友圈", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only the retry and bookshelf buttons register this listener, and any other id falls through
	 * doing nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnRetry:
				showLoading();
				initDateActivity();
				break;
			case R.id.btnGo2BookShelf:
				CommonUtil.getInstance().go2BookShelf();
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Receives the QQ and QQ Zone outcomes. Success sets the same markers as shareHandler's case 1
	 * but shows no toast, since these paths never opened the loading dialog.
	 */
	IUiListener iuiListener = new IUiListener() {

		@Override
		public void onError(UiError arg0) {
			ToastUtil.getInstance().makeToast("分享失败");
		}

		@Override
		public void onComplete(Object arg0) {
			PocketreadingApplication.mApp.messagetype = 3;
			PocketreadingApplication.mApp.weichatShareType = "3";
			PocketreadingApplication.mApp.weichatShareBookId = "";
			CommonUtil.getInstance().addBookShare(InviteRegActivity.this);
		}

		@Override
		public void onCancel() {
			ToastUtil.getInstance().makeToast("分享取消");
		}
	};

	/**
	 * The no-argument Handler binds to the main looper, because the activity is constructed on the
	 * main thread. Toasts and dismissing the loading dialog therefore run on the UI thread,
	 * whatever thread ShareSDK calls back on. Code 1 means completion, 2 means cancel and 3 means
	 * error. Cancel and error only close the loading dialog.
	 */
	Handler shareHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
					dismissShareLoading();
					PocketreadingApplication.mApp.messagetype = 3;
					PocketreadingApplication.mApp.weichatShareType = "3";
					PocketreadingApplication.mApp.weichatShareBookId = "";
					CommonUtil.getInstance().addBookShare(InviteRegActivity.this);
					break;
				case 2:
					dismissShareLoading();
					break;
				case 3:
					dismissShareLoading();
					break;
			}
		}
	};

	/**
	 * The three ShareSDK callbacks post codes 2, 1 and 3 to shareHandler instead of touching the
	 * UI directly.
	 */
	@Override
	public void onCancel(Platform platform, int i2) {
		shareHandler.sendEmptyMessage(2);
	}

	@Override
	public void onComplete(Platform platform, int i2, HashMap<String, Object> stringObjectHashMap) {
		shareHandler.sendEmptyMessage(1);
	}

	@Override
	public void onError(Platform platform, int i2, Throwable t) {
		shareHandler.sendEmptyMessage(3);
	}

	/**
	 * Opened by each ShareSDK row just before showShare, and closed by every shareHandler branch.
	 */
	public void showShareLoading() {
		CommonUtil.getInstance().showLoadingDialog("正在分享...", InviteRegActivity.this, null, false);
	}

	public void dismissShareLoading() {
		CommonUtil.getInstance().dismissLoadingDialog();
	}

	/**
	 * Passes activity results to the Tencent SDK, which is how iuiListener receives its callbacks
	 * for the QQ and QQ Zone shares.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Tencent.onActivityResultData(requestCode, resultCode, data, iuiListener);
	}
}
