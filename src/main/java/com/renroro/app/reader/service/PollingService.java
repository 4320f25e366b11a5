/*
 * Android service that polls for a push message and shows it as a notification. onCreate prepares
 * one shared Notification. Each onStart reads shelf book ids from the database, takes "codeData"
 * from the intent and starts a PollingThread that sends both to RequestHttpClient.
 * PushMessageResponseHandler parses the reply and, for code "0000" and a numeric type, builds a
 * PendingIntent to PollActivity and posts the notification with the type as its id.
 */
package com.renroro.app.reader.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.renroro.app.book.R;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.PushMessageResp;
import com.renroro.app.reader.ui.PollActivity;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.LogUtil;

import java.util.Calendar;

public class PollingService extends Service {

	public static final String ACTION = "com.push_message.service.PollingService";

	/**
	 * The numeric message type is also used as the notification id and the PendingIntent request
	 * code.
	 */
	public static final int NOFIFY_TYPE_UPDATE = 1;
	public static final int NOFIFY_TYPE_OPEN = 2;
	public static final int NOFIFY_TYPE_TITLE = 3;
	public static final int NOFIFY_TYPE_BOOKINFO = 5;
	public static final int NOFIFY_TYPE_BOOKSPECIAL = 6;
	
	private NotificationManager mManager;
	private Notification mNotification;
	
	private Context mContext;
	private PushMessageResp mPushMessageResp;
	
	private String bookIds = "";
	
	private String codeData;
	
	// 提示消息数量
	private static int messageNum = 0;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		LogUtil.e("reader", "PollingService ------------------------------------------------ onCreate");
		mContext = this;
		initNotifiManager();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogUtil.e("reader", "PollingService ---------------------------------------------------- onStart");
		// 获取书架ids
		getBookIds(mContext);
		// With a null intent no request is sent, although the book ids have already been
		// refreshed.
		if(intent != null) {
			codeData = intent.getStringExtra("codeData");
			// 发送请求
			new PollingThread().start();
		}
	}

	class PollingThread extends Thread {
		@Override
		public void run() {
			// Runs on its own thread and reads the bookIds and codeData fields at run time, so a
			// later onStart may change them first.
			RequestHttpClient.getInstance().getPushMessage(new PushMessageResponseHandler(mContext), bookIds, mContext,codeData);
		}
	}
	
	class PushMessageResponseHandler extends CommonResponseHandler {
		public PushMessageResponseHandler(Context context) {
			super(context);
		}
		
		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", "PushMessageResponseHandler------------------------------------------:" + content);
			if(!TextUtils.isEmpty(content)) {
				// Parses with the class at index 7 of RequestManager.beansList and casts the
				// result, so that entry must be PushMessageResp.
				mPushMessageResp = (PushMessageResp) parserGson(content, RequestManager.beansList.get(7));
				if(mPushMessageResp != null && !TextUtils.isEmpty(mPushMessageResp.getInfocode())
						&& "0000".equals(mPushMessageResp.getInfocode())) {
					// 表示解析成功等
					String contentTitle = mPushMessageResp.title;
					String contentText = mPushMessageResp.description;
					try {
						// A non-numeric type throws NumberFormatException, which is caught below,
						// so no notification is shown; for example, type "2" gives id 2.
						int type = Integer.valueOf(mPushMessageResp.type);
						PendingIntent pendingIntent = getNotifyPendingIntent(type, mPushMessageResp.link,mPushMessageResp.commonId);
						// 提示消息
						showNotification(type, contentTitle, contentText, pendingIntent);
					} catch (Exception e) {					
					}
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
	}

	private void initNotifiManager() {
		// Runs once per service creation, so the static messageNum grows by one for each creation
		// rather than for each message shown.
		mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		int icon = R.drawable.logo;
		mNotification = new Notification();
		mNotification.icon = icon;
		mNotification.defaults |= Notification.DEFAULT_SOUND;
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		// 添加提示
		mNotification.number = ++messageNum;
	}

	private void showNotification(int notificationID, String contentTitle,
			String contentText, PendingIntent pendingIntent) {
		// when is set on every call because the same Notification object is reused.
		mNotification.when = System.currentTimeMillis();
		mNotification.setLatestEventInfo(this, contentTitle, contentText,
				pendingIntent);
		LogUtil.e("reader", "showNotification------------------------------------------:");
		// The id is the message type, so showing type 5 twice updates one notification instead of
		// adding a second.
		mManager.notify(notificationID, mNotification);
	}

	
	// 判断何时发送查询请求
	private boolean isRequest() {
		// True for HOUR_OF_DAY 9 through 20 inclusive, so 20:59 counts and 21:00 does not.
		boolean flag = false;
		Calendar cal = Calendar.getInstance();
		int h = cal.get(Calendar.HOUR_OF_DAY);
		int m = cal.get(Calendar.MINUTE);
		int s = cal.get(Calendar.SECOND);
		// 早上9点到晚上20点
		if(h >= 9 && h <= 20) {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 获取我的书架所有的bookIds，用于检测查询的更新内容等	
	 * 
	 */
	private String getBookIds(Context context) {
		BusinessUtil mBusinessUtil = new BusinessUtil(context);
		// Reads shelf ids only when the database exists; otherwise bookIds keeps its previous
		// value, initially empty.
		if (mBusinessUtil.isDBexists()) {
			bookIds = mBusinessUtil.getBookIds();
		}
		return bookIds;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private PendingIntent getNotifyPendingIntent(int type, String downlink, String commonId) {
		Context context = PollingService.this.getApplicationContext();
		Intent intent = new Intent(context,PollActivity.class);
		// SINGLE_TOP with CLEAR_TOP reuses an existing PollActivity and brings it to the top
		// instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("nofifyType", type);
		intent.putExtra("notifyUrl", downlink);
		intent.putExtra("commonId", commonId);
		// The request code is the type, and FLAG_UPDATE_CURRENT replaces the extras, so messages
		// of one type share a PendingIntent that holds the newest link and commonId.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}
	
	
}
