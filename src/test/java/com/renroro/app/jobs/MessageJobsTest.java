/*
 * Robolectric tests of the message centre, feedback, about, cloud shelf, push, boot alarms and
 * reading log, run against BookServer's MessageApi through AppDriver. A test either stores a login
 * with loginAs and starts a screen directly, or launches the app and follows started intents to
 * the personal tab with fromPersonalTab. Services that the app starts do not run by themselves.
 * The test takes the started intent and runs the service with Robolectric.buildService, then
 * checks notifications, the shelf database or the server's recorded lists. App files are cleared
 * after each test.
 */
package com.renroro.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renroro.app.AppDriver;
import com.renroro.app.book.R;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.down.service.DownService;
import com.renroro.app.reader.fragment.ContentFragment;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.service.LogService;
import com.renroro.app.reader.service.PollingService;
import com.renroro.app.reader.ui.AboutActivity;
import com.renroro.app.reader.ui.CloudSynBookActivity;
import com.renroro.app.reader.ui.FeedbackActivity;
import com.renroro.app.reader.ui.NmessagesViewPagerActivity;
import com.renroro.app.reader.ui.NotificationCenterActivity;
import com.renroro.app.reader.ui.TurnPageActivity;
import com.renroro.app.reader.utils.LogFileUtils;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.PullToRefreshGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bookserver.BookServer;
import bookserver.MessageApi;

/** Messages, feedback, about, cloud shelf, push and background jobs. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
	final AppDriver d = new AppDriver();

	@Before
	public void setUp() {
		// Resets the device and turns on Wi-Fi; the offline tests switch it off themselves.
		AppDriver.device();
		d.wifi(true);
	}

	@After
	public void leaveNoFiles() {
		// Removes what the app wrote, such as the reading log and the shelf database, so it cannot
		// reach the next test.
		AppDriver.clearFiles();
	}

	/** Signs in as a known server user, as a former login leaves it stored. */
	void loginAs(String id, String key, String phone) {
		StorageUtils.setUserLoginInfo(d.app(), "user_id", id);
		StorageUtils.setUserLoginInfo(d.app(), "user_key", key);
		StorageUtils.setUserLoginInfo(d.app(), "user_phoneNumber", phone);
	}

	/** Follows the activities the app starts until one whose class name ends with the suffix. */
	Activity follow(String suffix, long ms) {
		// Polls for up to ms, pumping for 200 ms a round. Every intent with a component is
		// started, even when it does not match, so chains of screens are followed. Unlike
		// AccountJobsTest's next(), it keeps no record of the intents.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			d.pump(200);
			Intent next = d.nextStarted();
			if (next != null && next.getComponent() != null && next.getComponent().getClassName().endsWith(suffix)) {
				return d.start(next);
			} else if (next != null && next.getComponent() != null) {
				d.start(next);
			}
		}
		throw new AssertionError("not started: " + suffix);
	}

	/** Starts the app, goes to the personal tab and clicks one of its buttons; returns the screen it opens. */
	Activity fromPersonalTab(String button, String screen) {
		d.launch();
		Activity home = follow("HomeFramentActivity", 60000);
		// Page 3 of the pager is the personal tab; the short pump lets it draw its buttons before
		// the click.
		ContentFragment.mPager.setCurrentItem(3);
		d.pump(300);
		d.click(home, button);
		return follow(screen, 5000);
	}

	static String text(Activity a) {
		return String.join("|", AppDriver.visibleText(a.getWindow().getDecorView()));
	}

	boolean shows(Activity a, String s) {
		// Waits up to 8 seconds for the text, since most screens fill from the server
		// asynchronously.
		return d.waitFor(() -> text(a).contains(s), 8000);
	}

	static <T extends View> T view(Activity a, String id) {
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	/** The row of a list that shows the text. */
	static View row(ListView lv, String s) {
		// Only attached children are searched, so a row scrolled out of the list is not found.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (String.join("|", AppDriver.visibleText(lv.getChildAt(i))).contains(s)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + s);
	}

	/** Taps the row that shows the text. */
	static void clickRow(ListView lv, String s) {
		View r = row(lv, s);
		// The row's adapter position is worked out from the view, so header rows are counted in
		// correctly.
		lv.performItemClick(r, lv.getPositionForView(r), 0);
	}

	// ---------------------------------------------------------------- 1. messages

	@Test
	public void messageCentreListsTheServersMessagesAndOpensOneByItsType() {
		Activity a = fromPersonalTab("msg_btn", "NotificationCenterActivity");
		assertTrue(shows(a, "更新提醒"));
		// The update reminder must be listed above the welcome message.
		assertTrue(text(a).indexOf("更新提醒") < text(a).indexOf("欢迎"));
		clickRow(view(a, "mcloudListView"), "更新提醒");
		Intent open = d.nextStarted();
		assertTrue(open.getComponent().getClassName().endsWith("BookInfoActivity"));
		// An update message opens the detail page of its book, here 1004; a bind-phone message
		// opens the account hub instead.
		assertEquals("1004", open.getStringExtra("bookId"));
		clickRow(view(a, "mcloudListView"), "绑定手机");
		assertTrue(d.nextStarted().getComponent().getClassName().endsWith("BookUserEditActivity"));
	}

	@Test
	public void messageCentreOfflineShowsTheErrorPanelAndAsksNobody() {
		d.wifi(false);
		// Starts the screen offline, so its first load fails and the error panel shows.
		Activity a = d.start(new Intent(d.app(), NotificationCenterActivity.class));
		d.pump(500);
		assertEquals(View.VISIBLE, view(a, "llError").getVisibility());
		d.wifi(true);
		// The retry must load the list and hide the panel once the network is back.
		d.click(a, "btnRetry");
		assertTrue(shows(a, "欢迎"));
		assertEquals(View.GONE, view(a, "llError").getVisibility());
	}

	@Test
	public void messagePagerListsItsMessagesAndTheSwipeMenuRemovesOne() {
		Activity a;
		ActivityController<NmessagesViewPagerActivity> screen;
		synchronized (BookServer.start()) { // the server answers after the screen's first frame, as on a device
			screen = Robolectric.buildActivity(NmessagesViewPagerActivity.class,
					new Intent(d.app(), NmessagesViewPagerActivity.class).putExtra("bookId", "1001")).setup();
			a = screen.get();
			// Measures the window at 1080x1920 so its views have sizes before the lists are
			// searched.
			a.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		}
		ListView[] lv = new ListView[1];
		// Searches for a shown ListView with more than two items; the last one found in tree order
		// is kept.
		assertTrue(d.waitFor(() -> {
			for (View v : all(a.getWindow().getDecorView())) {
				if (v instanceof ListView && v.isShown() && ((ListView) v).getAdapter() != null
						&& ((ListView) v).getAdapter().getCount() > 2) {
					lv[0] = (ListView) v;
				}
			}
			return lv[0] != null;
		}, 20000));
		lv[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		lv[0].layout(0, 0, 1080, 1920);
		// Skips any header rows to reach the first message row.
		ViewGroup row = (ViewGroup) lv[0].getChildAt(lv[0].getHeaderViewsCount());
		assertTrue(AppDriver.visibleText(row).contains("msgTitle1"));
		int before = lv[0].getAdapter().getCount();
		// Every touch is made at the vertical middle of that row.
		float y = row.getTop() + row.getHeight() / 2f;
		touch(lv[0], y, 810, 600, 400, 270); // a left swipe from the row's right half
		assertTrue(AppDriver.visibleText(row).contains("删除")); // the menu's item says what it does
		touch(lv[0], y, 1075); // a tap on the menu's item at the row's right edge
		d.pump(300);
		// Exactly one message is removed.
		assertEquals(before - 1, lv[0].getAdapter().getCount());
		screen.recreate(); // the device turns: the screen is built again and still lists the messages
		assertTrue(d.waitFor(() -> AppDriver.visibleText(screen.get().getWindow().getDecorView()).contains("msgTitle2"), 10000));
	}

	/** A finger down at the first x, moving through the others and up at the last, all at y. */
	static void touch(View v, float y, float... xs) {
		// Events are 50 ms apart. For xs of length 5, DOWN is at t, the MOVEs at t+50 to t+200 and
		// UP at t+250. A single x gives a DOWN and an UP at the same point, which is a tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
		for (int i = 1; i < xs.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * xs.length, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
	}

	/**
	 * Returns v and all of its descendants in pre-order.
	 */
	static List<View> all(View v) {
		List<View> out = new ArrayList<>();
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(all(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- 2. feedback

	@Test
	public void feedbackIsSentAndComesBackInTheThread() {
		Activity a = fromPersonalTab("onClick_Feedback_Event", "FeedbackActivity");
		// The FAQ list loads first, then my_qa switches to the user's own feedback thread.
		assertTrue(shows(a, "如何充值"));
		d.click(a, "my_qa");
		assertTrue(shows(a, "您的反馈是我们进步的动力"));
		((EditText) view(a, "my_qa_et1")).setText("夜间模式太暗了");
		d.click(a, "my_qa_btn");
		// String.valueOf guards against a null toast text while no toast has been shown yet.
		assertTrue(d.waitFor(() -> "您的意见已提交，请等待回复".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
		d.click(a, "my_qa");
		assertTrue(shows(a, "该问题正在处理中"));
		assertTrue(text(a).contains("夜间模式太暗了"));
	}

	@Test
	public void feedbackRulesEmptyTextKnownAnswersAndRefusal() {
		loginAs("10001", "k10001a9f3", "13800000001");
		Activity a = d.start(new Intent(d.app(), FeedbackActivity.class));
		d.click(a, "my_qa");
		// This user already has one answered item, shown with its answer and time.
		assertTrue(shows(a, "已下载的章节可在书架中直接阅读。 \n2016-04-01 12:00"));
		((EditText) view(a, "my_qa_et1")).setText("   ");
		d.click(a, "my_qa_btn");
		assertEquals("请输入要反馈的内容", ShadowToast.getTextOfLatestToast());
		d.click(a, "my_qa");
		d.pump(1000);
		// After that refusal, the thread has no item waiting for an answer.
		assertFalse(text(a).contains("正在处理中"));
		// A user unknown to the server makes the server refuse the submission.
		loginAs("99999", "nokey", "");
		a = d.start(new Intent(d.app(), FeedbackActivity.class));
		((EditText) view(a, "my_qa_et1")).setText("收不到验证码");
		d.click(a, "my_qa_btn");
		assertTrue(d.waitFor(() -> "您的意见提交失败，请重新提交".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
	}

	@Test
	public void faqPageShowsTheQuestionAndAnswerOfItsIndex() {
		Activity a = d.start(new Intent(d.app(), FeedbackActivity.class));
		clickRow(view(a, "normal_qa_ListView"), "如何充值");
		Intent faq = d.nextStarted();
		// 如何充值 is FAQ item 1, and the answer page reads the same index from both string arrays.
		assertEquals(1, faq.getIntExtra("index", -1));
		Activity info = d.start(faq);
		String[] qa = info.getResources().getStringArray(R.array.nomal_qa);
		String[] as = info.getResources().getStringArray(R.array.nomal_as);
		assertEquals(qa[1], ((TextView) view(info, "normal_qa_e")).getText().toString());
		assertEquals(as[1], ((TextView) view(info, "normal_as_e")).getText().toString());
		// Item 0 is a format string that takes the app name.
		info = d.start(new Intent(faq).putExtra("index", 0));
		assertEquals(String.format(qa[0], info.getString(R.string.app_name)),
				((TextView) view(info, "normal_qa_e")).getText().toString());
	}

	// ---------------------------------------------------------------- 3. about

	@Test
	public void aboutShowsTheVersionAndTheEditorsAndSharingFailsAsTheStandInsSay() {
		Activity a = fromPersonalTab("onClick_About_Event", "AboutActivity");
		assertTrue(((TextView) view(a, "tvVersionName")).getText().toString().startsWith("版本 : 2.3.0"));
		GridView editors = view(a, "gridview");
		// The server returns two editors.
		assertTrue(d.waitFor(() -> editors.getAdapter() != null && editors.getAdapter().getCount() == 2, 8000));
		// Clicking item 1 must open that editor's page with their motto and book.
		editors.performItemClick(editors.getAdapter().getView(1, null, editors), 1, 0);
		Activity editor = follow("EditorInfoActivity", 5000);
		assertTrue(shows(editor, "只推荐读完想再读一遍的书。") && shows(editor, "星河渡口"));
		((AboutActivity) a).shareApp(null);
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(a.getResources().getIdentifier("llQQ", "id", a.getPackageName())).performClick();
		d.pump(300);
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		((AboutActivity) a).shareApp(null);
		sheet.findViewById(a.getResources().getIdentifier("llWeixin", "id", a.getPackageName())).performClick();
		d.pump(300);
		assertEquals("亲，你还没有安装微信客户端哦~", ShadowToast.getTextOfLatestToast());
		((AboutActivity) a).shareApp(null);
		sheet.findViewById(a.getResources().getIdentifier("llSinaWeibo", "id", a.getPackageName())).performClick();
		// The third share option opens a new dialog; after a pump both it and the sheet are
		// closed.
		Dialog sharing = ShadowDialog.getLatestDialog();
		assertTrue(sharing != sheet);
		d.pump(300);
		assertFalse(sharing.isShowing());
		assertFalse(sheet.isShowing());
	}

	// ---------------------------------------------------------------- 4. cloud shelf

	/** Pulls the list down from its top and lets go, as a finger does. */
	static void pull(ListView lv) {
		// DOWN at y 10, then MOVEs at y 60, 180, … 900 in steps of 120, each timed y ms after
		// DOWN, and UP at y 900 after 1000 ms.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 900; y += 120) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
	}

	@Test
	public void cloudShelfListsRefreshesAndPutsABookOnTheLocalShelf() {
		loginAs("10001", "k10001a9f3", "13800000001");
		Activity a = fromPersonalTab("cloudy_syn_btn", "CloudSynBookActivity");
		assertTrue(shows(a, "山中听雨"));
		assertTrue(text(a).contains("青石镇旧事"));
		// Adds book 1004 to this account's cloud shelf on the server, so the pull to refresh below
		// shows a title the first load lacked.
		RequestHttpClient.getInstance().synCloudBook(null, a, "1004", "1");
		d.pump(1000);
		ListView lv = view(a, "mcloudListView");
		pull(lv);
		assertTrue(shows(a, "剑起长风"));
		row(lv, "青石镇旧事").findViewById(a.getResources().getIdentifier("btn_download", "id", a.getPackageName())).performClick();
		// The download button only starts DownService, so the test runs it here.
		Intent down = shadowOf(a).getNextStartedService();
		Robolectric.buildService(DownService.class, down).create().startCommand(0, 1);
		DaoColumn shelf = new DaoColumn(a, BookColumn.class);
		// The row's book, 1001, must reach the local shelf database, and the row's button must
		// then change to 打开.
		assertTrue(d.waitFor(() -> shelf.queryById("1001") != null, 15000));
		assertTrue(d.waitFor(() -> String.join("|", AppDriver.visibleText(row(lv, "青石镇旧事"))).contains("打开"), 5000));
	}

	@Test
	public void cloudShelfDeletesABookFromTheServer() {
		loginAs("10001", "k10001a9f3", "13800000001");
		Activity a = d.start(new Intent(d.app(), CloudSynBookActivity.class));
		assertTrue(shows(a, "山中听雨"));
		ListView lv = view(a, "mcloudListView");
		View r = row(lv, "山中听雨");
		// A long press asks for confirmation; the positive button deletes the book on the server.
		lv.getOnItemLongClickListener().onItemLongClick(lv, r, lv.getPositionForView(r), 0);
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		d.pump(1000);
		assertFalse(text(a).contains("山中听雨"));
		// A new screen loads the cloud shelf from the server again, which shows the deletion was
		// kept there.
		Activity again = d.start(new Intent(d.app(), CloudSynBookActivity.class));
		assertTrue(shows(again, "青石镇旧事"));
		assertFalse(text(again).contains("山中听雨"));
	}

	// ---------------------------------------------------------------- 5. push

	NotificationManager notifications() {
		return (NotificationManager) d.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Runs the service an intent names as the system would, and waits for the notification it puts up. */
	Notification runPolling(Intent intent, int id) {
		// The wait's result is ignored, so this returns null when no notification with that id
		// appears within 5 seconds.
		Robolectric.buildService(PollingService.class, intent).create().startCommand(0, 1);
		d.waitFor(() -> shadowOf(notifications()).getNotification(id) != null, 5000);
		return shadowOf(notifications()).getNotification(id);
	}

	/**
	 * Builds the broadcast the app's push receiver handles. The int action picks the kind of push,
	 * and the payload travels as bytes. In the tests below, 10001 with a book code starts
	 * PollingService, while 10003 or the payload 0000 start nothing.
	 */
	Intent push(int action, String payload) {
		Bundle b = new Bundle();
		b.putInt("action", action);
		b.putByteArray("payload", payload.getBytes());
		b.putString("taskid", "t1");
		b.putString("messageid", "m1");
		return new Intent("com.igexin.sdk.action.book").putExtras(b);
	}

	@Test
	public void pushPayloadPutsUpANotificationWhoseTapOpensTheBookAndIsReported() {
		// Takes the report count now, so a new report can be told from earlier ones.
		int reports = MessageApi.pushReports.size();
		d.app().sendBroadcast(push(10001, "book1002"));
		d.pump(200);
		Intent service = shadowOf(d.app()).getNextStartedService();
		// The receiver passes the payload on to the service as codeData.
		assertEquals("book1002", service.getStringExtra("codeData"));
		Notification n = runPolling(service, PollingService.NOFIFY_TYPE_BOOKINFO);
		assertEquals("《星河渡口》更新了", shadowOf(n).getContentTitle().toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		// The notification's tap opens a screen that finishes at once, passing on to home and then
		// to book 1002's detail page.
		Activity poll = d.start(tap);
		assertTrue(poll.isFinishing());
		follow("HomeFramentActivity", 5000);
		Intent detail = d.nextStarted();
		assertTrue(detail.getComponent().getClassName().endsWith("BookInfoActivity"));
		assertEquals("1002", detail.getStringExtra("bookId"));
		// Opening a pushed notification is reported to the server.
		assertTrue(d.waitFor(() -> MessageApi.pushReports.size() > reports, 5000));
	}

	@Test
	public void bootSetsThePollingAlarmsWhoseDailyMessageOpensItsPage() {
		d.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		d.pump(200);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) d.app().getSystemService(Context.ALARM_SERVICE));
		// Boot sets two alarms, and the first repeats once a day.
		assertEquals(2, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm first = alarms.getScheduledAlarms().get(0);
		assertEquals(AlarmManager.INTERVAL_DAY, first.getIntervalMs());
		// Runs the first alarm's intent as if it had fired.
		Intent fired = shadowOf(first.operation).getSavedIntent();
		Notification n = runPolling(fired, PollingService.NOFIFY_TYPE_OPEN);
		assertEquals("今日推荐", shadowOf(n).getContentTitle().toString());
		d.start(shadowOf(n.contentIntent).getSavedIntent());
		Intent home = d.nextStarted();
		// The tap opens home with notifyType 1, and home then opens the recommended page at its
		// URL.
		assertEquals("1", home.getStringExtra("notifyType"));
		d.start(home);
		Intent page = d.nextStarted();
		assertTrue(page.getComponent().getClassName().endsWith("PersonalWebViewActivity"));
		assertEquals("http://app.example/android2/book/todayRecommend.jsp", page.getStringExtra("url"));
	}

	@Test
	public void pushesOfUnknownKindPutUpNothing() {
		d.app().sendBroadcast(push(10003, "book1002"));
		d.app().sendBroadcast(push(10001, "0000"));
		d.pump(200);
		// Neither an unknown action nor the payload 0000 starts the service.
		assertNull(shadowOf(d.app()).getNextStartedService());
		d.app().sendBroadcast(push(10001, "nosuchcode"));
		d.pump(200);
		// A code the server does not know still starts the service, but the service puts up no
		// notification.
		Intent service = shadowOf(d.app()).getNextStartedService();
		assertNotNull(service);
		Robolectric.buildService(PollingService.class, service).create().startCommand(0, 1);
		d.pump(2000);
		assertEquals(0, shadowOf(notifications()).size());
	}

	// ---------------------------------------------------------------- 6. reading log

	@Test
	public void readingABookSendsItsLogToTheServerWhichClearsIt() {
		d.launch();
		Activity home = follow("HomeFramentActivity", 60000);
		GridView grid = ((PullToRefreshGridView) view(home, "shelf_list"))
				.getRefreshableView();
		// Laying out the grid at 1080x1920 creates its child views, so the clicked cell exists.
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1080, 1920);
		int pos = 0;
		while (!"星戒".equals(((BookColumn) grid.getAdapter().getItem(pos)).getName())) {
			pos++;
		}
		// The child index is the adapter position minus the first visible position.
		grid.performItemClick(grid.getChildAt(pos - grid.getFirstVisiblePosition()), pos, pos);
		Intent read = d.nextStarted();
		// Opening the reader and then leaving it writes the reading log and starts LogService to
		// send it.
		Robolectric.buildActivity(TurnPageActivity.class, read).setup().pause().stop();
		String log = LogFileUtils.readReadChapLog();
		// The log line holds the book id between underscores.
		assertTrue(log.contains("_" + read.getStringExtra("bookId") + "_"));
		Intent send = shadowOf(d.app()).getNextStartedService();
		assertEquals(LogService.SEND_READ_LOG, send.getIntExtra("flag", -1));
		Robolectric.buildService(LogService.class, send).create().startCommand(0, 1);
		// Once the server has the log, the file is emptied, and the server's record must hold the
		// exact text that was sent.
		assertTrue(d.waitFor(() -> LogFileUtils.readReadChapLog().isEmpty(), 5000));
		assertTrue(MessageApi.readLogs.contains(log));
	}

	@Test
	public void readingLogStaysWhileOfflineOrUnasked() {
		LogFileUtils.saveReadChapLog(d.app(), "1001", "2", "10003");
		// Flag 7 is not SEND_READ_LOG, so the log must be left in place.
		Intent other = new Intent(d.app(), LogService.class).putExtra("flag", 7);
		Robolectric.buildService(LogService.class, other).create().startCommand(0, 1);
		d.wifi(false);
		Intent send = new Intent(d.app(), LogService.class).putExtra("flag", LogService.SEND_READ_LOG);
		// A send while offline must also leave the log file in place.
		Robolectric.buildService(LogService.class, send).create().startCommand(0, 2);
		d.pump(1000);
		assertTrue(new File(StorageUtils.FILE_ROOT + "readchap.log").exists());
		// The package declares at least one receiver for connectivity changes.
		assertTrue(d.app().getPackageManager().queryBroadcastReceivers(
				new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(d.app().getPackageName()), 0).size() > 0);
	}
}
