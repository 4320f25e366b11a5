/*
 * Shows the user's messages in a list. onCreate calls initDateActivity, which checks the network:
 * with no network it shows the error overlay, otherwise a background thread sends the notifyCenter
 * request with NotifyCenterResponseHandler. On success that handler stores the message list,
 * caches the response and posts code 1 to mLoadingDialogHandler, which builds the list on the main
 * thread. On failure it posts code 0, which shows the error overlay with a retry button. A tap on
 * a row goes to paxMsgType, which reads the message type and opens another screen, some of them
 * only for logged-in users.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.model.bean.MessageNewBean;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.MessageInfoResp;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.ImageLoaderLocal;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.SingleLayoutListView;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 消息中心界面
 * 
 */
public class NotificationCenterActivity extends SwipeBackActivity{
	/**
	 * Set in onCreate; buildAppData uses it to read the network type.
	 */
	public PocketreadingApplication application;
    LinearLayout llError;
    LinearLayout llLoading;
    Button btnRetry;
    Button btnGo2BookShelf;
	private SwipeBackLayout mSwipeBackLayout;
	
	private Context mContext;
	private NotiCterListAdapter mAdapter;
	private SingleLayoutListView mListView;
	/**
	 * Refreshed by isLogin() in onCreate and onResume; paxMsgType reads it to decide between the
	 * login screen and the recharge or profile-edit screens.
	 */
	boolean isLogin;
	private TextView ver_name;
	
	/**
	 * Starts empty and is replaced by the server's list on a successful response; the adapter
	 * reads this field directly, so it must hold the new list before initData runs.
	 */
	private List<MessageNewBean> mList =new ArrayList<MessageNewBean>();
	private MessageInfoResp  mMessageInfoResp;
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views. Code 0 means failure (toast, error overlay) and code 1 means success (build the
	 * list, hide both overlays).
	 */
	private Handler mLoadingDialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
				CommonUtil.getInstance().dismissLoadingDialog();
				showError();
				break;
			case 1:
				initData();
				CommonUtil.getInstance().dismissLoadingDialog();
				dismissLoadingAndError();
				break;
			}
		};
	};
	/**
	 * Treated as logged in when a non-empty user_id is stored. This is read in onCreate and
	 * again in onResume.
	 */
	private void isLogin() {
		String temp_userid = StorageUtils.getUserLoginInfo(mContext,
				"user_id");
		if (!TextUtils.isEmpty(temp_userid)) {
			isLogin = true;
		} else {
			isLogin = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		application = (PocketreadingApplication) this.getApplication();
		setContentView(R.layout.notification_center_layout);
		isLogin();
	    llError = (LinearLayout) findViewById(R.id.llError);
        llLoading = (LinearLayout) findViewById(R.id.llLoading);
        btnRetry = (Button) findViewById(R.id.btnRetry);
        btnGo2BookShelf=(Button) findViewById(R.id.btnGo2BookShelf);
        btnGo2BookShelf.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CommonUtil.getInstance().go2BookShelf();
                finish();
			}
		});
        btnRetry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Retry first shows the loading overlay; if there is still no network,
				// buildAppData switches straight back to the error overlay.
				showLoading();
				initDateActivity();
				}
		});
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        ((TextView)findViewById(R.id.title_edit)).setText("消息中心");
		initDateActivity();

	}
	
	/**
	 * 显示加载中
	 */
	private void showLoading() {
		llLoading.setVisibility(View.VISIBLE);
		llError.setVisibility(View.GONE);
	}

	/**
	 * 显示加载错误
	 */
	private void showError() {
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.VISIBLE);
	}

	/**
	 * 正常获取数据
	 */
	private void dismissLoadingAndError() {
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isLogin();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 加载消息数据
	 */
	public void initDateActivity() {
		
		buildAppData();
	}
	
	public void onClick_synCloud_Event(){
		// Runs on the worker thread started in buildAppData; the result comes back through the
		// handler's onSuccess or onFailure.
		RequestHttpClient.getInstance().notifyCenter(new NotifyCenterResponseHandler(mContext), mContext);
	}

	private void initData() {
		// On a null or empty list only a toast is shown; no adapter is set, so the list view keeps
		// whatever it had before.
		if(mList==null ||mList.size()==0){
			Toast.makeText(mContext, "没有最新消息", Toast.LENGTH_SHORT).show();
		}else{
			// A new adapter is created on each successful load and reads the current mList.
			mAdapter = new NotiCterListAdapter(this);
			mListView = (SingleLayoutListView) findViewById(R.id.mcloudListView);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The tapped position is used directly as an index into mList.
					MessageNewBean mMessageBean=	mList.get(position);
					paxMsgType(mMessageBean.msgType, mMessageBean.msgUrl, mMessageBean.msgParams);
				}
			});
		}
	}

	private void buildAppData() {
		// 0 表示当前无网络
		if (application.getNetworkType() != 0) {
			// The request is started on a new thread so the main thread is not blocked; the
			// response reaches the UI through mLoadingDialogHandler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					onClick_synCloud_Event();
				   }
				}).start();
		} else {
			// With no network the error overlay is shown at once, without a toast.
			showError();
		}
	}

	
	/**
	 * Holds no data of its own: count, items and rows all come from the outer mList.
	 */
	private class NotiCterListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public NotiCterListAdapter(Context pContext) {
			mInflater = LayoutInflater.from(pContext);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (getCount() != 0) {
				ViewHolder holder = null;
				// A new row is inflated only when no recycled view is given; its child views are
				// cached in a ViewHolder tag so later binds skip findViewById.
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.notifcenter_list_item, null);
					holder = new ViewHolder();
					holder.mImage = (ImageView) convertView
							.findViewById(R.id.ivIcon);
					holder.mName = (TextView) convertView
							.findViewById(R.id.tvName);
					holder.tvContent = (TextView) convertView
							.findViewById(R.id.tvContent);
					holder.tvTime=(TextView) convertView.findViewById(R.id.tvTime);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				MessageNewBean msgBean = mList.get(position);
				// Without a head image URL the app logo is shown with corners rounded by 2.0f;
				// otherwise ImageLoaderLocal loads the URL into the ImageView.
				if (TextUtils.isEmpty(msgBean.msgHeadUrl)) {
					Bitmap output = CommonUtil.toRoundCorner(
							BitmapFactory.decodeResource(getResources(),
									R.drawable.logo), 2.0f);
					holder.mImage.setImageBitmap(output);
				} else {
					ImageLoaderLocal mLoaderLocal = new ImageLoaderLocal();
					mLoaderLocal.loadDrawableView(msgBean.msgHeadUrl,
							holder.mImage);
				}
				
				if (!TextUtils.isEmpty(msgBean.msgTitle)) {
					holder.mName.setText(msgBean.msgTitle);
				}
				if (!TextUtils.isEmpty(msgBean.msgContent)) {
					holder.tvContent.setText(msgBean.msgContent);
				}
				// msgTime must parse as a long; getTimebetween gets it together with the current
				// time in milliseconds, and the result is shown with the suffix 前 ("ago"). A value
				// that is not a number throws NumberFormatException, which is caught, so the time
				// text is not set.
				if(!TextUtils.isEmpty(msgBean.msgTime)){
					try {
						String mTimebetween=CommonUtil.getTimebetween(Long.valueOf(msgBean.msgTime),System.currentTimeMillis());
						holder.tvTime.setText(mTimebetween+"前");
					} catch (Exception e) {
					}
				}
				view = convertView;
			}
			return view;
		}
	}
	
	private static class ViewHolder {
		private ImageView mImage;
		private TextView mName;
		private TextView tvContent;
		private TextView tvTime;
	}

	/**
	 * msgType has the form "group-flag". For example, "2-4" gives group "2" and flag 4, which
	 * opens the rank screen with msgParams as the rank id. A type with no dash makes mTypes[1]
	 * throw, and a flag that is not a number throws NumberFormatException; the outer catch
	 * swallows both, so the tap does nothing. Combinations that are not listed also do nothing.
	 */
	private void paxMsgType(String msgType,String msgUrl,String msgParams){
		try {
		if(!TextUtils.isEmpty(msgType)){
			String[] mTypes=msgType.split("-");
			// Group 1: flag 1 opens msgUrl in a web view marked as coming from a notification;
			// flag 2 opens recharge.
			if("1".equals(mTypes[0])){
				int flag=Integer.valueOf(mTypes[1]);
				switch (flag) {
				case 1:
					Intent mIntent=new Intent(mContext,BaseWebViewActivity.class);
					mIntent.putExtra("baseUrl", msgUrl);
					mIntent.putExtra("fromNotify", true);
					mIntent.putExtra("notifyParam","0");
					mContext.startActivity(mIntent);
					break;
				case 2:
					// A user who is not logged in is sent to the login screen, and return ends the
					// handling at once.
					if (!isLogin) {
						Intent mIntent_=new Intent(mContext,BookLoginActivity.class);
						mContext.startActivity(mIntent_);
						return;
					} else {
						// A stored phone number or user name that is null becomes an empty string
						// before it is put into the recharge URL query.
						String mobilenumber = StorageUtils.getUserLoginInfo(
								mContext, "user_phoneNumber") == null ? "" : StorageUtils
								.getUserLoginInfo(this, "user_phoneNumber");
						String userName = StorageUtils.getUserLoginInfo(mContext,
								"user_name") == null ? "" : StorageUtils
								.getUserLoginInfo(this, "user_name");
						
						Intent mIntent_=new Intent(mContext,RechargeWebViewActivity.class);
						String requestUrl = HttpRequestUrl.BOOK_RECHARGE_URL
								+ "mobilenumber=" + mobilenumber + "&user_name="
								+ userName;
						mIntent_.putExtra("url", requestUrl);
						mIntent_.putExtra("title_name",mContext.getString(R.string.my_recharge));
						startActivity(mIntent_);
					}
					break;
				}
			}else if("2".equals(mTypes[0])){
				int flag=Integer.valueOf(mTypes[1]);
				switch (flag) {
				case 1:
					PocketreadingApplication.cc="";
					Intent mIntent_info=new Intent(mContext,BookInfoActivity.class);
					mIntent_info.putExtra("bookId", msgParams);
					startActivity(mIntent_info);
					break;
				case 3:
					Intent mIntentSpecialPrice=new Intent(mContext,BookNewSpecialPriceActivity.class);
					startActivity(mIntentSpecialPrice);
					break;
				case 4:
					Intent mIntentRank=new Intent(mContext,RankViewPagerActivity.class);
					mIntentRank.putExtra("rankDataId", msgParams);
					// The rank screen always gets the fixed id and type arrays "1" to "4", plus
					// the id of the rank to open.
					mIntentRank.putExtra("rankDataIdArr", new String[]{"1","2","3","4"});
					mIntentRank.putExtra("rankDataTypeArr", new String[]{"1","2","3","4"});
				    startActivity(mIntentRank);
					break;
				case 5:
					Intent mIntentComment=new Intent(mContext,TestCommentListActivity.class);
					mIntentComment.putExtra("bookId", msgParams);
					startActivity(mIntentComment);
					break;
				}
			}else if("3".equals(mTypes[0])){
				int flag=Integer.valueOf(mTypes[1]);
				switch (flag) {
				case 1:
					if (!isLogin) {
						Intent mIntent_edit=new Intent(mContext,BookLoginActivity.class);
						mContext.startActivity(mIntent_edit);
						return;
					} else {
						Intent mIntent_edit=new Intent(mContext,BookUserEditActivity.class);
						mContext.startActivity(mIntent_edit);
					}
					break;
				}
			}
		}
		} catch (Exception e) {
		}
	}

	/**
	 * Handles the notifyCenter response. Content is parsed into the type held at index 5 of
	 * RequestManager.beansList, and it counts as a success only when the infocode equals "0000".
	 */
	class NotifyCenterResponseHandler extends CommonResponseHandler {

		public NotifyCenterResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			mMessageInfoResp = (MessageInfoResp) parserGson(content,
					RequestManager.beansList.get(5));
			if (mMessageInfoResp != null
					&& !TextUtils.isEmpty(mMessageInfoResp.getInfocode())
					&& "0000".equals(mMessageInfoResp.getInfocode())) {
				// mList is replaced before code 1 is posted, so initData on the main thread sees
				// the new list.
				mList=mMessageInfoResp.messageInfoList;
				// The response is cached under the MD5 of the notification-center URL plus
				// "personal".
				String msgCacheKey = Md5Util.getMD5Str(HttpRequestUrl.NOTIFICATIONCENTER_URL + "personal");
				PocketreadingApplication.mApp.saveObject(mMessageInfoResp,
						msgCacheKey);
				mLoadingDialogHandler.sendEmptyMessage(1);
			} else {
				mLoadingDialogHandler.sendEmptyMessage(0);
			}

		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			// A transport failure goes to the same code 0 path as a bad infocode.
			mLoadingDialogHandler.sendEmptyMessage(0);
		}

	}

	/**
	 * Logs the content on success; on failure it shows a server-timeout toast and posts code 0 so
	 * the error overlay appears.
	 */
	class NetSdkResponseHandler extends CommonResponseHandler {

		public NetSdkResponseHandler(Context context) {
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
			Toast.makeText(mContext, "服务器请求超时", Toast.LENGTH_SHORT).show();
			mLoadingDialogHandler.sendEmptyMessage(0);
		}

	}
}
