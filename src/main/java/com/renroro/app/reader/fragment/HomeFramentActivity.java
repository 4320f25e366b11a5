/*
 * Main screen: a SlidingMenu whose content and menu fragments are wired together in onCreate, with
 * Tab switching driven by intent extras. A requested Tab is saved in mPage and applied in
 * onResume, because the static ContentFragment.mPager may not exist yet while the intent is
 * handled. Notification intents open a web page, book detail or topic at once. Back closes the
 * menu, then returns to the first Tab, then asks before exiting.
 */
package com.renroro.app.reader.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.bookstore.BookStoreHelper;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.ui.PersonalWebViewActivity;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.StorageUtils;
import com.slidingmenu.lib.SlidingMenu;

/**
 * 主界面：侧滑菜单(MenuFragment)加内容页(ContentFragment：书架、书城、分类、我的)。
 * extra "flag"(bookShelf/bookStore)选择Tab；推送进入时按notifyType(1网页 2书籍详情 3专题)打开对应界面。
 */
public class HomeFramentActivity extends FragmentActivity {
	/**
	 * Static so other classes can reach the menu without an activity reference, and it is replaced
	 * each time an instance is created.
	 */
	public static SlidingMenu sm;
	/**
	 * -1 means no pending Tab switch; 0 is the bookshelf and 1 the book store.
	 */
	private int mPage = -1;

	public static Intent newIntent(Context context, String bookIds) {
		Intent intent = new Intent(context, HomeFramentActivity.class);
		intent.putExtra("bookIds", bookIds);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.slidingmenumain);
		sm = (SlidingMenu) findViewById(R.id.slidingmenumain);
		sm.setContent(R.layout.frame_content);
		sm.setMenu(R.layout.frame_menu);
		// 菜单占屏幕宽度的80%
		sm.setBehindOffset(getResources().getDisplayMetrics().widthPixels / 5);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		ContentFragment contentFragment = new ContentFragment();
		contentFragment.setSm(sm);
		MenuFragment menuFragment = new MenuFragment();
		menuFragment.setSm(sm);
		// The menu holds the content fragment so menu selections can drive the content pages.
		menuFragment.setmContentFragment(contentFragment);
		getSupportFragmentManager().beginTransaction().replace(R.id.content, contentFragment)
				.replace(R.id.menu_frame, menuFragment).commit();
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the newest intent.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		String flag = intent.getStringExtra("flag");
		if ("bookShelf".equals(flag)) {
			mPage = 0;
		} else if ("bookStore".equals(flag)) {
			mPage = 1;
		}
		if (!intent.getBooleanExtra("isNotify", false))
			return;
		// Removing the flag from the held intent stops the same notification from being acted on a
		// second time.
		intent.removeExtra("isNotify");
		String notifyType = intent.getStringExtra("notifyType");
		String notifyUrl = intent.getStringExtra("notifyUrl");
		String commonId = intent.getStringExtra("commonId");
		Intent mIntent = null;
		if ("1".equals(notifyType) && !TextUtils.isEmpty(notifyUrl)) {
			mIntent = new Intent(this, PersonalWebViewActivity.class).putExtra("url", notifyUrl);
		} else if ("2".equals(notifyType) && !TextUtils.isEmpty(commonId)) {
			mIntent = BookStoreHelper.getInstance().detail(this, commonId);
		} else if ("3".equals(notifyType) && !TextUtils.isEmpty(commonId)) {
			// Topic screens opened from a notification get isNotifyIn so they can tell how they
			// were launched.
			mIntent = BookStoreHelper.getInstance().topic(this, commonId).putExtra("isNotifyIn", true);
		}
		if (mIntent != null)
			startActivity(mIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the pager is still null, mPage stays pending and is applied on a later resume.
		if (mPage >= 0 && ContentFragment.mPager != null) {
			if (sm.isMenuShowing())
				sm.toggle();
			ContentFragment.mPager.setCurrentItem(mPage);
			mPage = -1;
		}
	}

	/** 允许滑出侧滑菜单 */
	public void enableMenu() {
		sm.setSlidingEnabled(true);
	}

	/** 引导层显示时禁止滑出侧滑菜单 */
	public void disEnableMenu() {
		sm.setSlidingEnabled(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is handled here, and it is always consumed.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		if (sm.isMenuShowing()) {
			sm.toggle();
		} else if (ContentFragment.mPager != null && ContentFragment.mPager.getCurrentItem() != 0) {
			ContentFragment.mPager.setCurrentItem(0);
		} else {
			showExitDialog();
		}
		return true;
	}

	private void showExitDialog() {
		final Dialog dialog = new Dialog(this, R.style.readerPopDialog);
		View view = getLayoutInflater().inflate(R.layout.exit_popview, null);
		((TextView) view.findViewById(R.id.hint)).setText("确定要退出" + getString(R.string.app_name) + "吗？");
		view.findViewById(R.id.cancle_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.cf_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 通知服务器下线，稍后退出
				RequestHttpClient.getInstance().userLogout(null, HomeFramentActivity.this,
						StorageUtils.getUserLoginInfo(HomeFramentActivity.this, "user_id"));
				// The 1000 ms delay gives the logout request time to go out before AppExit ends
				// the activities.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						AppManager.getAppManager().AppExit(HomeFramentActivity.this);
					}
				}, 1000);
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
}
