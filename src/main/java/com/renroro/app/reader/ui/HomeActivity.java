/*
 * Hosts the app's main tabbed screen, with one tab per activity class in Constant.HomeTabConValue,
 * and opens on the first tab. When it is created, a worker thread asks the server for a version
 * check and, if the device is online, uploads every crash log file and deletes it. A notification
 * URL can arrive in the launch intent or in a poll broadcast, and either path opens it in
 * PersonalWebViewActivity. Each resume logs the user in again off the main thread and registers
 * the poll receiver, which onStop unregisters. The back key returns from tabs 1 or 2 to tab 0, and
 * on other tabs it exits only after two presses.
 */
package com.renroro.app.reader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.R;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.inface.impls.DialogsInterface;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.VerUpdateResp;
import com.renroro.app.reader.response.beans.VersionData;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class HomeActivity extends BaseActivity {
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private VerUpdateResp mVerUpdateResp;

	private final int DEFAULT_INDEX = 0;

	/**
	 * Public and static, and assigned once in initview; the tab listener and dispatchKeyEvent both
	 * switch tabs through it.
	 */
	public static TabHost m_tabHost; // 定义TabHost

	BusinessUtil mBusinessUtil;

	/**
	 * The two back presses must fall within waitTime milliseconds, and touchTime holds the time of
	 * the last first press. Example: a press at 10000 sets touchTime; a second at 11500 is 1500 <
	 * 2000, so the app exits, while a second at 12500 only shows the toast again.
	 */
	long waitTime = 2000;
	long touchTime = 0;

	/**
	 * Kills the process when its message arrives, which dispatchKeyEvent posts 1000 ms after
	 * sending a logout request. The app therefore exits even if neither logout callback runs.
	 */
	Handler muserLogoutHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		setContentView(R.layout.home_tab_layout);
		initview();

		CommonUtil.getInstance().kongSDKTest(mContext);

		initInfo();
		setFromNotify();
	}

	/**
	 * The same checks as mPollBroadcast: the URL opens only when isNotify is true and notifyUrl is
	 * non-empty.
	 */
	private void setFromNotify() {
		boolean isNotify = getIntent().getBooleanExtra("isNotify", false);
		if (isNotify) {
			String notifyUrl = getIntent().getStringExtra("notifyUrl");
			if (!TextUtils.isEmpty(notifyUrl)) {
				Intent mIntent = new Intent(mContext,
						PersonalWebViewActivity.class);
				mIntent.putExtra("url", notifyUrl);
				startActivity(mIntent);
			}
		}
	}

	private void initInfo() {
		mBusinessUtil = new BusinessUtil(mContext);
		// Both network steps run off the main thread. The update check is always sent, but crash
		// reports are uploaded only while a connection is present.
		new Thread(new Runnable() {

			@Override
			public void run() {
				onCheckUpdates();
				if (CommonUtil.getInstance().isConnectingToInternet(
						mContext)) {
					checkCrashReport();
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.e("reader", "HomeActivity - onResume");
		// Runs on every resume, so the stored user is logged in again each time the screen
		// returns. No response handler is passed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				userLoginResume();
			}
		}).start();
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps do
		// not reach it. Every registration here is paired with the unregister in onStop.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kongzhong.reader.poll");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mPollBroadcast, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mPollBroadcast, filter);
		}
	}

	private void userLoginResume() {
		RequestHttpClient.getInstance().loginAgain(null, mContext,
				getUserId_2());
	}

	/**
	 * Returns at once when LOG_ROOT is missing or cannot be listed. Each file is read as UTF-8 and
	 * sent. If reading fails, an empty string is sent instead. The file is deleted right after the
	 * send starts, without waiting for the response handler.
	 */
	private void checkCrashReport() {
		File logFile = new File(StorageUtils.LOG_ROOT);
		if (!logFile.exists() || logFile.listFiles() == null)
			return;
		File[] crashFiles = logFile.listFiles();
		for (int i = 0; i < crashFiles.length; i++) {
			File file = crashFiles[i];
			String strParagraph = "";

			try {
				byte[] bytes = FileUtils.getFileBytes(file);
				strParagraph = new String(bytes, "UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}
			CommonUtil.getInstance().sendReport(
					new CommonResponseHandler(this), strParagraph, this);
			file.delete();
			LogUtil.e("HomeActivity", file.getName() + " 已经发送");
		}

	}

	private void initview() {
		m_tabHost = getTabHost();
		mLayoutInflater = LayoutInflater.from(this);
		// The tab count comes from mTabClassArray, and mTextviewArray is read with the same index.
		// Its entry serves as both the tab tag and the indicator title.
		int count = Constant.HomeTabConValue.mTabClassArray.length;
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = m_tabHost
					.newTabSpec(Constant.HomeTabConValue.mTextviewArray[i])
					.setIndicator(getTabItemView(i))
					.setContent(getTabItemIntent(i));
			m_tabHost.addTab(tabSpec);
		}
		m_tabHost.setOnTabChangedListener(new OnTabChangedListener());
		m_tabHost.setCurrentTab(DEFAULT_INDEX);
		updateTab(m_tabHost);
	}

	private View getTabItemView(int index) {
		// TabHost needs an indicator view for each tab (it fails on null): the tab's title in tab_indicator.
		View view = mLayoutInflater.inflate(R.layout.tab_indicator, null);
		((TextView) view.findViewById(R.id.title)).setText(Constant.HomeTabConValue.mTextviewArray[index]);
		return view;
	}

	private Intent getTabItemIntent(int index) {
		Intent intent = new Intent(this,
				Constant.HomeTabConValue.mTabClassArray[index]);
		return intent;
	}

	private void updateTab(final TabHost tabHost) {
	}

	class OnTabChangedListener implements TabHost.OnTabChangeListener {
		@Override
		public void onTabChanged(String tabId) {
			m_tabHost.setCurrentTabByTag(tabId);
			updateTab(m_tabHost);
			// Hides the soft keyboard whenever the tab changes.
			CommonUtil.getInstance().hideSoftInput(HomeActivity.this);
		}
	}

	private int curIndex;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// When BookPersonalfActivity.currentActivity is set to any class other than
		// BookPersonalInfoActivity, every key passes through untouched. Otherwise only a back-key
		// press is intercepted, and returning true consumes it.
		boolean flag = true;
		if (BookPersonalfActivity.currentActivity != null
				&& BookPersonalfActivity.currentActivity != BookPersonalInfoActivity.class) {
			flag = super.dispatchKeyEvent(event);
		} else {
			if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
				if (m_tabHost.getCurrentTab() == 1
						|| m_tabHost.getCurrentTab() == 2) {
					m_tabHost.setCurrentTab(0);
				} else {
					long currentTime = System.currentTimeMillis();
					if ((currentTime - touchTime) >= waitTime) {
						Toast.makeText(this,
								"再按一次退出" + getResources().getString(R.string.app_name),
								Toast.LENGTH_SHORT).show();
						touchTime = currentTime;
					} else {
						// When online, the logout request kills the process from either callback,
						// and the delayed message kills it after 1 s regardless. If sending
						// throws, or the device is offline, the process is killed at once.
						if (CommonUtil.getInstance().isConnectingToInternet(
								this)) {
							try {
								RequestHttpClient.getInstance().userLogout(
										new UserLogoutResponseHandler(this),
										mContext, getUserId_2());
								muserLogoutHandler.sendEmptyMessageDelayed(0,
										1000);
							} catch (Exception e) {
								android.os.Process.killProcess(android.os.Process
										.myPid());
							}
						} else {
							android.os.Process.killProcess(android.os.Process
									.myPid());
						}
					}
				}
			} else {
				flag = super.dispatchKeyEvent(event);
			}
		}
		return flag;
	}

	/**
	 * Returns the stored user_id, or "" when none is stored, so callers never receive null.
	 */
	private String getUserId_2() {
		String userId = "";
		if (StorageUtils.getUserLoginInfo(mContext,
				"user_id") == null) {
			userId = "";
		} else {
			userId = StorageUtils.getUserLoginInfo(mContext,
					"user_id");
		}
		return userId;
	}

	private BroadcastReceiver mPollBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.kongzhong.reader.poll".equals(intent.getAction())) {
				boolean isNotify = intent.getBooleanExtra("isNotify", false);
				if (isNotify) {
					String notifyUrl = intent.getStringExtra("notifyUrl");
					if (!TextUtils.isEmpty(notifyUrl)) {
						Intent mIntent = new Intent(mContext,
								PersonalWebViewActivity.class);
						mIntent.putExtra("url", notifyUrl);
						startActivity(mIntent);
					}
				}
			}
		}
	};

	class exitDialog implements DialogsInterface {

		@Override
		public void dialogExit() {
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}

	/**
	 * Called from the initInfo worker thread, and the request names the platform as "android".
	 */
	public void onCheckUpdates() {
		RequestHttpClient.getInstance().checkUpdate(
				new CheckUpdatesResponseHandler(mContext), mContext,
				"android");
	}

	class CheckUpdatesResponseHandler extends CommonResponseHandler {

		public CheckUpdatesResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			// The response is parsed into the bean class at index 3 of RequestManager.beansList.
			// Anything further happens only when the infocode is "0000".
			mVerUpdateResp = (VerUpdateResp) parserGson(content,
					RequestManager.beansList.get(3));
			if (mVerUpdateResp != null
					&& !TextUtils.isEmpty(mVerUpdateResp.getInfocode())
					&& "0000".equals(mVerUpdateResp.getInfocode())) {
				VersionData mVersionData = mVerUpdateResp.mVersionData;
				// A dialog appears whenever the server version differs from the installed one,
				// ignoring case. Example: installed "1.2", server "1.3" and needUpdate "1" show
				// the update dialog; any other needUpdate shows the notice dialog; a server value
				// of "1.2" shows nothing.
				if (mVersionData != null
						&& !CommonUtil.getInstance().getVersionNameInfo()
								.equalsIgnoreCase(mVersionData.vernumber)) {
					if (!TextUtils.isEmpty(mVersionData.needUpdate)
							&& "1".equals(mVersionData.needUpdate)) {
						mBusinessUtil.showVerUpdateDialog(mVersionData);
					} else {
						mBusinessUtil.showVerNoticeDialog(mVersionData);
					}
				}
			}

		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
	}

	/**
	 * Ends the process whether the logout succeeds or fails.
	 */
	class UserLogoutResponseHandler extends CommonResponseHandler {

		public UserLogoutResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	protected void onStop() {
		// Unregistering a receiver that is not registered throws, so the exception is swallowed.
		try {
			unregisterReceiver(mPollBroadcast);
		} catch (Exception e) {
		}
		super.onStop();
	}
}
