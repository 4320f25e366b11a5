/*
 * Shows the about screen: a version label with a channel suffix, a grid of editors fetched from
 * the server, an update check, and a share sheet for Sina Weibo, QQ, Qzone, WeChat chat and WeChat
 * Moments. onCreate creates the QQ and WeChat SDK objects, wires the title bar and starts the
 * editor request. That request's response handler posts to mLoadingDialogHandler, which calls
 * setEditorInfo to build the grid. Sharing goes through one dialog built on first use; WeChat
 * sends read isTimeline to pick the scene, Weibo outcomes come back through the
 * PlatformActionListener methods into shareHandler, and QQ outcomes come back through iuiListener.
 * A completed Weibo or QQ share sets app-wide share fields on PocketreadingApplication.mApp and
 * calls addBookShare.
 */
package com.renroro.app.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.EditorInfoResp;
import com.renroro.app.reader.response.beans.EditorListInfoResp;
import com.renroro.app.reader.response.beans.VerUpdateResp;
import com.renroro.app.reader.response.beans.VersionData;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.ImageLoaderLocal;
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
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class AboutActivity extends SwipeBackActivity implements
		PlatformActionListener {
	private TextView ver_name;
	private Context mContext;
	/**
	 * Last parsed update-check response, written by CheckUpdatesResponseHandler.
	 */
	private VerUpdateResp mVerUpdateResp;
	/**
	 * Last parsed editor-list response, written by EditorListResponseHandler.
	 */
	private EditorListInfoResp mEditorListInfoResp;
	private IWXAPI api;
	private String qqAppID;
	private String weiChatAppID;
	// Minimum WeChat API level that supports sharing to Moments
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/**
	 * Receives the outcome of the editor-list request: what 0 shows a failure toast, and what 1
	 * builds the grid from editorInfoList. Created with the no-argument constructor, it is bound
	 * to the looper of the thread that constructs the activity, so setEditorInfo runs there and
	 * not on the request thread.
	 */
	private Handler mLoadingDialogHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				setEditorInfo();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		// Resets the app-wide share state so a later share is not tied to a book; shareHandler and
		// iuiListener set the type to "3" once a share from this screen completes.
		PocketreadingApplication.mApp.messagetype = 1;
		PocketreadingApplication.mApp.weichatShareType = "";
		PocketreadingApplication.mApp.weichatShareBookId = "";
		setContentView(R.layout.about_layout);
		// Both SDK objects must exist before any share click: mTencent is used by the QQ and Qzone
		// items, and api is used by the WeChat items.
		initQQ();
		initWeichat();
		ver_name = (TextView) findViewById(R.id.tvVersionName);

		findViewById(R.id.btnCheckVersion).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClick_CheckUpdates_Event();
					}
				});

		View btnBack = findViewById(R.id.title_left);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
		TextView tv = (TextView) findViewById(R.id.title_edit);
		tv.setText("关于我们");
		View rightView = findViewById(R.id.title_right);
		rightView.setVisibility(View.GONE);
		// Needs ver_name, so it must run after the findViewById above.
		initDateActivity();
		// The grid is filled asynchronously, and the gridview has no adapter until a successful
		// response arrives.
		getEditorList();
	}

	/**
	 * Builds the version label. A channel longer than four characters contributes only its last
	 * four: channel "abcdef12" with version name V gives "版本 : V_ef12". An empty channel, or one
	 * of four characters or fewer, gives just "版本 : V".
	 */
	public void initDateActivity() {
		String channelId = CommonUtil.getInstance().getChannel(AboutActivity.this);
		String version = null;
		if (TextUtils.isEmpty(channelId) || channelId.length() <= 4) {
			version = "版本 : " + CommonUtil.getInstance().getVersionNameInfo();
		} else {
			channelId = channelId.substring(channelId.length() - 4,
					channelId.length());
			version = "版本 : " + CommonUtil.getInstance().getVersionNameInfo()
					+ "_" + channelId;
		}
		ver_name.setText(version);
	}

	/**
	 * Sets a new adapter over editorInfoList each time it is called. A click opens
	 * EditorInfoActivity with the id, name and header URL of the editor at that position, read
	 * from the activity's list because the adapter's getItem returns null.
	 */
	private void setEditorInfo() {
		if (null == editorInfoList || !(editorInfoList.size() >= 0))
			return;
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setSelector(R.drawable.grid_selector);
		ImageAdapter adapter = new ImageAdapter(mContext, editorInfoList);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				Intent mIntent = new Intent(mContext, EditorInfoActivity.class);
				mIntent.putExtra("editorId",
						editorInfoList.get(position).editorId);
				mIntent.putExtra("editorName",
						editorInfoList.get(position).editorName);
				mIntent.putExtra("editorHeaderUrl",
						editorInfoList.get(position).editorHeaderUrl);
				mContext.startActivity(mIntent);
			}
		});
	}

	/**
	 * Asks the server for the latest "android" version; CheckUpdatesResponseHandler then shows
	 * either a toast or the update dialog.
	 */
	public void onClick_CheckUpdates_Event() {
		RequestHttpClient.getInstance().checkUpdate(
				new CheckUpdatesResponseHandler(mContext), mContext, "android");
	}

	/**
	 * Starts empty and is replaced by the server's list on a successful response; setEditorInfo
	 * and the grid click listener both read this field.
	 */
	List<EditorInfoResp> editorInfoList = new ArrayList<EditorInfoResp>();

	/**
	 * Sends the request from a new thread, passing the stored user_id, or an empty string when
	 * none is stored; results arrive through EditorListResponseHandler.
	 */
	public void getEditorList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestHttpClient.getInstance().getEditorList(
						new EditorListResponseHandler(mContext),
						StorageUtils.getUserLoginInfo(mContext, "user_id") == null ? ""
								: StorageUtils.getUserLoginInfo(mContext,
										"user_id"));
			}
		}).start();
	}

	/**
	 * The view argument is not read; every call opens the same share sheet.
	 */
	public void shareApp(View view) {
		showShare2WeichatDialog();
	}

	private void initWeichat() {
		weiChatAppID = CommonUtil.getInstance().getWeichatKey();
		api = WXAPIFactory.createWXAPI(this, weiChatAppID, false);
	}

	private void initQQ() {
		qqAppID = MetaDataUtil.getInstance().getQQAppID(this);
		mTencent = Tencent.createInstance(qqAppID, getApplicationContext());
	}

	/**
	 * Builds a WeChat webpage message with a title, a description and a thumbnail decoded from
	 * about_share_logo. It is sent to Moments when isTimeline is true and to a chat otherwise, so
	 * callers must set isTimeline first, as send2Weixin and send2WeixinFriend do.
	 */
	public void send2Weichat() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://reader.example/index.jsp";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = getResources().getString(R.string.title_name) + "手机看小说";
		msg.description = "熄灯的被窝，拥挤的地铁，漫长的等待，点击下载一本书陪你度过那孤独的时光 ";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.about_share_logo);
		msg.thumbData = WeichatUtil.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * Returns the type followed by the current time in milliseconds, for example "webpage" plus
	 * the millis, or the millis alone for a null type. This gives each request a distinct
	 * transaction tag at millisecond resolution.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	Dialog share2WeichatDialog;
	boolean isTimeline = false;

	/**
	 * Builds the sheet on first use and reuses it afterwards, so the listeners and the WeChat
	 * visibility check are set only once. isTimeline is reset on every call so an earlier Moments
	 * share does not carry over.
	 */
	private void showShare2WeichatDialog() {
		isTimeline = false;
		if (null == share2WeichatDialog) {
			share2WeichatDialog = new Dialog(this, R.style.readerPopDialog);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.share_weichat_layout, null);

			// Both WeChat items are hidden together when the config turns WeChat sharing off;
			// their listeners below are still attached.
			if (!CommonUtil.getInstance().isShowWeiXinShare()) {
				layout.findViewById(R.id.llWeixin).setVisibility(View.GONE);
				layout.findViewById(R.id.llWeixinFriend).setVisibility(
						View.GONE);
			}

			layout.findViewById(R.id.llSinaWeibo).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							String title = "";
							String text = getString(R.string.app_name)
									+ "  熄灯的被窝，拥挤的地铁，漫长的等待，点击下载一本书陪你度过那孤独的时光  http://reader.example/index.jsp";
							String imgUrl = "";
							String imagPath = "";
							try {
								imagPath = FileUtils
										.getShareLogoPath(mContext);
							} catch (Exception e) {
								e.printStackTrace();
							}

							String platform = "SinaWeibo";
							// This loading dialog is dismissed only in shareHandler, which is fed
							// by the PlatformActionListener callbacks further down.
							showShareLoading();
							CommonUtil.getInstance().showShare(title, text,
									imgUrl, imagPath, platform, AboutActivity.this);

							if (share2WeichatDialog != null
									&& share2WeichatDialog.isShowing()) {
								share2WeichatDialog.dismiss();
							}
						}
					});

			layout.findViewById(R.id.llQQ).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							String text = getString(R.string.app_name)
									+ "  熄灯的被窝，拥挤的地铁，漫长的等待，点击下载一本书陪你度过那孤独的时光";
							try {
								FileUtils.getShareLogoPath(mContext);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (share2WeichatDialog != null
									&& share2WeichatDialog.isShowing()) {
								share2WeichatDialog.dismiss();
							}
							// The QQ request carries req_type 1, a title, a summary, the target
							// URL and the app name. Its outcome reaches iuiListener, partly by way
							// of onActivityResult.
							final Bundle params = new Bundle();
							params.putInt("req_type", 1);
							params.putString("title",
									getString(R.string.app_name));
							params.putString("summary", text);
							params.putString("targetUrl",
									"http://reader.example/index.jsp");
							params.putString("appName",
									getString(R.string.app_name));
							mTencent.shareToQQ(AboutActivity.this, params,
									iuiListener);
						}
					});
			layout.findViewById(R.id.llQQZone).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							String text = getString(R.string.app_name)
									+ "  熄灯的被窝，拥挤的地铁，漫长的等待，点击下载一本书陪你度过那孤独的时光";
							try {
								FileUtils.getShareLogoPath(mContext);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (share2WeichatDialog != null
									&& share2WeichatDialog.isShowing()) {
								share2WeichatDialog.dismiss();
							}
							final Bundle params = new Bundle();
							params.putInt("req_type", 1);
							params.putString("title",
									getString(R.string.app_name)); // 标题
							params.putString("summary",
									text); // 摘要
							params.putString("targetUrl",
									"http://reader.example/index.jsp"); // 内容地址
							// Qzone is given an empty image list under "imageUrl", so no image URL
							// is sent.
							ArrayList<String> imageUrls = new ArrayList<String>();
							params.putStringArrayList(
									"imageUrl",
									imageUrls);
							mTencent.shareToQzone(AboutActivity.this, params,
									iuiListener);

						}
					});

			layout.findViewById(R.id.llWeixin).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {

							// Both WeChat items check that the client is installed before sending;
							// otherwise they show a toast for 1000 ms and return.
							if (!CommonUtil.checkWeiChatInstall(AboutActivity.this)) {
								Toaster.showToast(AboutActivity.this,
										"亲，你还没有安装微信客户端哦~", 1000);
								return;
							}
							send2Weixin();
						}
					});
			layout.findViewById(R.id.llWeixinFriend).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {

							if (!CommonUtil.checkWeiChatInstall(AboutActivity.this)) {
								Toaster.showToast(AboutActivity.this,
										"亲，你还没有安装微信客户端哦~", 1000);
								return;
							}
							send2WeixinFriend();
						}
					});
			// A minimum width far above any screen width makes the sheet stretch as wide as the
			// dialog window allows.
			layout.setMinimumWidth(10000);

			// Anchors the dialog window to the bottom of the screen; lp.x and lp.y are offsets
			// applied relative to that gravity.
			Window w = share2WeichatDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.x = 0;
			lp.y = -1000;
			lp.gravity = Gravity.BOTTOM;
			share2WeichatDialog.onWindowAttributesChanged(lp);
			share2WeichatDialog.setCanceledOnTouchOutside(true);
			share2WeichatDialog.setContentView(layout);
		}

		if (share2WeichatDialog != null && !share2WeichatDialog.isShowing()) {
			share2WeichatDialog.show();
		}
	}

	/**
	 * Closes the sheet, then sends to a WeChat chat by clearing isTimeline.
	 */
	public void send2Weixin() {
		if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
			share2WeichatDialog.dismiss();
		}
		isTimeline = false;
		send2Weichat();
	}

	/**
	 * Moments sharing needs the installed client to report an API level of at least
	 * TIMELINE_SUPPORTED_VERSION. Below that level nothing is sent and only a toast appears.
	 */
	public void send2WeixinFriend() {
		if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
			share2WeichatDialog.dismiss();
		}
		int wxSdkVersion = api.getWXAppSupportAPI();
		if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
			isTimeline = true;
			send2Weichat();
		} else {
			isTimeline = false;
			Toast.makeText(this, "你的微信客户端不支持分享到朋友圈", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * The three callbacks map share outcomes to shareHandler codes: 2 for cancel, 1 for complete
	 * and 3 for error. Posting lets the toast and the dialog dismissal run on the handler's looper
	 * thread.
	 */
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

	/**
	 * Code 1 shows a toast, closes the loading dialog, records the share as coming from this
	 * screen (type "3", no book id) and calls addBookShare. Codes 2 and 3 only close the loading
	 * dialog.
	 */
	Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
				dismissShareLoading();
				PocketreadingApplication.mApp.messagetype = 1;
				PocketreadingApplication.mApp.weichatShareType = "3";// 在关于我们分享的类型
				PocketreadingApplication.mApp.weichatShareBookId = "";
				CommonUtil.getInstance().addBookShare(AboutActivity.this);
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

	public void showShareLoading() {
		CommonUtil.getInstance().showLoadingDialog("正在分享...", this, null, false);
	}

	public void dismissShareLoading() {
		CommonUtil.getInstance().dismissLoadingDialog();
	}

	/**
	 * Parses the editor list and treats the response as a success only when its infocode equals
	 * "0000".
	 */
	class EditorListResponseHandler extends CommonResponseHandler {
		public EditorListResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			mEditorListInfoResp = (EditorListInfoResp) parserGson(content,
					EditorListInfoResp.class);
			if (mEditorListInfoResp != null
					&& !TextUtils.isEmpty(mEditorListInfoResp.getInfocode())
					&& "0000".equals(mEditorListInfoResp.getInfocode())) {
				// The field is replaced before message 1 is posted, so setEditorInfo reads the new
				// list.
				editorInfoList = mEditorListInfoResp.editorInfoList;
				mLoadingDialogHandler.sendEmptyMessage(1);
			} else {
				mLoadingDialogHandler.sendEmptyMessage(0);
			}

		}

		@Override
		public void onFailure(Throwable error, String content) {
			// Failure posts message 0, the same toast path as a parsed response with a non-"0000"
			// infocode.
			mLoadingDialogHandler.sendEmptyMessage(0);
			super.onFailure(error, content);
		}

	}

	class CheckUpdatesResponseHandler extends CommonResponseHandler {
		public CheckUpdatesResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			// Parses into the class stored at index 3 of RequestManager.beansList and casts the
			// result to VerUpdateResp.
			mVerUpdateResp = (VerUpdateResp) parserGson(content,
					RequestManager.beansList.get(3));
			if (mVerUpdateResp != null
					&& !TextUtils.isEmpty(mVerUpdateResp.getInfocode())
					&& "0000".equals(mVerUpdateResp.getInfocode())) {
				VersionData mVersionData = mVerUpdateResp.mVersionData;

				// An identical version string, compared ignoring case, or missing version data
				// goes straight to the "up to date" toast.
				if (mVersionData != null
						&& !CommonUtil.getInstance().getVersionNameInfo()
								.equalsIgnoreCase(mVersionData.vernumber)) {
					String oldVer = CommonUtil.getInstance()
							.getVersionNameInfo();
					String newVer = mVersionData.vernumber;
					if (!TextUtils.isEmpty(newVer)) {
						// Strips the dots before comparing the versions as integers. For example,
						// installed "1.2.3" becomes 123 and server "1.3.0" becomes 130; since 123
						// < 130 the update dialog is shown. Both strings must be digits only after
						// stripping for Integer.valueOf to parse them.
						oldVer = oldVer.replaceAll("\\.", "");
						newVer = newVer.replaceAll("\\.", "");
						if (Integer.valueOf(oldVer) >= Integer
								.valueOf(newVer)) {
							Toast.makeText(mContext,
									R.string.check_update_hint,
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// Reached when the server version is numerically higher, or when the server
					// version string is empty.
					BusinessUtil mBusinessUtil = new BusinessUtil(mContext);
					mBusinessUtil.showVerNoticeDialog(mVersionData);
				} else {
					Toast.makeText(mContext, R.string.check_update_hint,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, R.string.check_update_hint,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}

	}

	/**
	 * Receives QQ and Qzone share results. onComplete records the share the same way as
	 * shareHandler's code 1, but shows no toast and closes no loading dialog, since none is opened
	 * for QQ.
	 */
	IUiListener iuiListener = new IUiListener() {

		@Override
		public void onError(UiError arg0) {
			ToastUtil.getInstance().makeToast("分享失败");
		}

		@Override
		public void onComplete(Object arg0) {
			PocketreadingApplication.mApp.messagetype = 1;
			PocketreadingApplication.mApp.weichatShareType = "3";
			PocketreadingApplication.mApp.weichatShareBookId = "";
			CommonUtil.getInstance().addBookShare(AboutActivity.this);
		}

		@Override
		public void onCancel() {
			ToastUtil.getInstance().makeToast("分享取消");
		}
	};
	Tencent mTencent;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result to the Tencent SDK so that QQ share outcomes are delivered to
		// iuiListener.
		com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode,
				data, iuiListener);
	}

	/**
	 * Serves editor avatars to the grid; getItem and getItemId return placeholders, so the click
	 * listener in setEditorInfo looks items up by position.
	 */
	class ImageAdapter extends BaseAdapter {
		private Context mContext;

		private List<EditorInfoResp> editorInfoList;

		public ImageAdapter(Context c, List<EditorInfoResp> mEditorInfoList) {
			mContext = c;
			editorInfoList = mEditorInfoList;
		}

		@Override
		public int getCount() {
			// Counts the list passed at construction, which setEditorInfo sets to the activity's
			// list at that moment.
			return editorInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView when one is given and otherwise inflates about_layout_photo_item.
		 * Either way it starts a load of the editor's header image into the view's ImageView.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.about_layout_photo_item, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv);
			new ImageLoaderLocal().loadDrawablePhoto(
					editorInfoList.get(position).editorHeaderUrl, imageView, 2);
			return convertView;
		}

		private Integer[] mImageIds = { R.drawable.bg5, R.drawable.bg2,
				R.drawable.bg3, R.drawable.bg4, R.drawable.bg5,
				R.drawable.bg2, R.drawable.bg4, R.drawable.bg3, R.drawable.bg4, };

	}
}
