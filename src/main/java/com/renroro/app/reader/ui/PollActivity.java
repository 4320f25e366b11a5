/*
 * Runs when a push notification is tapped and dispatches on the integer "nofifyType" extra, then
 * finishes at once without showing a layout. Type 1 opens notifyUrl with any app that can view it.
 * Types 2, 5 and 6 either open the matching screen directly through pollUtils when
 * HomeFramentActivity is the base of the top task, or launch HomeFramentActivity with the
 * notification data as extras so it can handle it. Type 3 only brings up HomeFramentActivity. A
 * click report is sent for every type.
 */
package com.renroro.app.reader.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.http.RequestHttpClient;

import java.util.List;

/**
 * 处理推送消息的点击响应
 * 
 * @ClassName: PollActivity
 */
public class PollActivity extends BaseTalkingDataActivity {
	/**
	 * Set in onCreate and used by pollUtils as the context for its intents.
	 */
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 mContext=this;
		// Every launch here goes through the application context, so each intent needs
		// FLAG_ACTIVITY_NEW_TASK.
		Context mContext_all=getApplicationContext();
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 获取Intent中的消息类型
		int nofifyType = getIntent().getIntExtra("nofifyType", -1);
		String notifyUrl = getIntent().getStringExtra("notifyUrl");
		String commonId = getIntent().getStringExtra("commonId");

		Intent intent_open;
		Uri uri;
		Intent intent;
		// The push types map to pollUtils codes as follows: 2 maps to "1" (web page, needs
		// notifyUrl), 5 maps to "2" (book info, needs commonId) and 6 maps to "3" (special topic,
		// needs commonId). A missing extra gives -1, which falls into default.
		switch (nofifyType) {
		// 升级
		case 1:
			uri = Uri.parse(notifyUrl);
			Intent intent_downLoad = new Intent(Intent.ACTION_VIEW, uri);
			intent_downLoad.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext_all.startActivity(intent_downLoad);
			break;
		// 消息服务, 判断界面是否打开: 未打开打开, 以开启跳转
		case 2:
			// 判断主界面是否启动, 如果消息传递过来界面为其他如阅读器特殊处理代码
			if (isHomeActivityRuning()) {
				// The home screen is already running, so the target screen is opened on top of it
				// here.
				pollUtils(true, "1", notifyUrl, "");
			} else {
				intent_open = new Intent(Intent.ACTION_MAIN);
				intent_open.addCategory(Intent.CATEGORY_LAUNCHER);
				intent_open.setClass(this, HomeFramentActivity.class);
				// RESET_TASK_IF_NEEDED with the launcher action and category brings the app's
				// existing task forward instead of starting a second copy. The string "notifyType"
				// extra uses the same codes as pollUtils.
				intent_open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				intent_open.putExtra("isNotify", true);
				intent_open.putExtra("notifyUrl", notifyUrl);
				intent_open.putExtra("notifyType", "1");
				mContext_all.startActivity(intent_open);
			}

			break;
		// 消息服务, 直接打开
		case 3:
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClass(this, HomeFramentActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

			intent.putExtra("isNotify", true);
			mContext_all.startActivity(intent);
			break;
		default:
			break;
		case 5:
			// 判断主界面是否启动, 如果消息传递过来界面为其他如阅读器特殊处理代码
			if (isHomeActivityRuning()) {
				pollUtils(true, "2", "", commonId);
			} else {
				intent_open = new Intent(Intent.ACTION_MAIN);
				intent_open.addCategory(Intent.CATEGORY_LAUNCHER);
				intent_open.setClass(this, HomeFramentActivity.class);
				intent_open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				intent_open.putExtra("isNotify", true);
				intent_open.putExtra("commonId", commonId);
				intent_open.putExtra("notifyType", "2");
				mContext_all.startActivity(intent_open);
			}

			break;
		case 6:
			// 判断主界面是否启动, 如果消息传递过来界面为其他如阅读器特殊处理代码
			if (isHomeActivityRuning()) {
				pollUtils(true, "3", "", commonId);
			} else {
				intent_open = new Intent(Intent.ACTION_MAIN);
				intent_open.addCategory(Intent.CATEGORY_LAUNCHER);
				intent_open.setClass(this, HomeFramentActivity.class);
				intent_open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				intent_open.putExtra("isNotify", true);
				intent_open.putExtra("commonId", commonId);
				intent_open.putExtra("notifyType", "3");
				mContext_all.startActivity(intent_open);
			}

			break;

		}

		// 上报推送消息点击量
		RequestHttpClient.getInstance().sendPushReport(null, mContext_all);

		// This activity is only a relay, so it closes after dispatching whatever branch ran.
		finish();
	}

	/**
	 * 查看主界面是否位于当前任务栈底
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private boolean isHomeActivityRuning() {
		// Asks only for the single top task and checks whether its base activity's name contains
		// the home screen's class name. It returns false when the list is null or empty.
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		String runningString = getPackageName();
		List<ActivityManager.RunningTaskInfo> appTask = mActivityManager.getRunningTasks(1); // 获得正在与用户交互的程序栈
		if (appTask != null && appTask.size() > 0
				&& appTask.get(0).baseActivity.toString().contains("com.renroro.app.reader.fragment.HomeFramentActivity")) {
			return true;
		}

		return false;
	}

	/**
	 * 根据通知类型跳转到对应界面
	 * 
	 * @param isNotify
	 * @param notifyType
	 *            通知的类型 1: 跳转到网页界面 2： 跳转详情界面 3:跳转专题界面
	 * @param notifyUrl
	 *            跳转的地址
	 * @param commonId
	 *            关于内容的 id
	 */
	private void pollUtils(boolean isNotify, String notifyType, String notifyUrl, String commonId) {
		// notifyType is parsed with Integer.valueOf, so it must be a numeric string. Each case
		// also skips silently when its required url or id is empty.
		if (isNotify && !TextUtils.isEmpty(notifyType)) {
			Intent mIntent;
			switch (Integer.valueOf(notifyType)) {
			case 1:
				if (!TextUtils.isEmpty(notifyUrl)) {
					mIntent = new Intent(mContext, PersonalWebViewActivity.class);
					mIntent.putExtra("url", notifyUrl);
					startActivity(mIntent);
				}

				break;
			case 2:
				if (!TextUtils.isEmpty(commonId)) {
					mIntent = new Intent(mContext, BookInfoActivity.class);
					mIntent.putExtra("bookId", commonId);
					startActivity(mIntent);
				}
				break;
			case 3:
				if (!TextUtils.isEmpty(commonId)) {
					mIntent = new Intent(mContext, BookSpecialInfoActivity.class);
					mIntent.putExtra("isNotifyIn", true);
					mIntent.putExtra("specialId", commonId);
					startActivity(mIntent);
				}
				break;
			default:
				break;
			}
		}
	}
}
