/*
 * Robolectric tests that drive the reader app end to end against a local book server: recharge,
 * chapter buying, the auto-buy list, records, batch downloads, subscription pages and update
 * checks. Each test starts the app or one of its screens through a shared AppDriver and pumps the
 * main looper until the expected screen, toast or file appears. The helper until also runs any
 * download service the app starts, because Robolectric does not start services by itself. After
 * the UI steps, results are checked against server state read over HTTP (balances, auto-buy lists,
 * record pages) and against chapter files in the app's storage. setUp restores the server data
 * before every test, so balances and purchases seen in one test never carry into the next.
 */
package com.renroro.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTaskAnswer;
import com.renroro.app.AppDriver;
import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.bookstore.BookStoreHelper;
import com.renroro.app.reader.down.service.DownService;
import com.renroro.app.reader.fragment.ContentFragment;
import com.renroro.app.reader.service.DownloadService;
import com.renroro.app.reader.ui.AboutActivity;
import com.renroro.app.reader.ui.OrderInfoActivity;
import com.renroro.app.reader.ui.RechargeRecordPageActivity;
import com.renroro.app.reader.ui.TurnPageActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import bookserver.BookServer;
import bookserver.MoneyApi;

/** Recharge, buying, auto-buy, records, downloads, China Mobile books, app update. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoneyJobsTest {
	/**
	 * Shared by all helpers; it owns the application, the looper pumping and the list of started
	 * activities.
	 */
	private final AppDriver d = new AppDriver();
	/**
	 * Built lazily by until on the first download start and then reused, so later start commands
	 * reach the same service instance and its running downloads.
	 */
	private ServiceController<DownService> down;
	/**
	 * Set by fromPersonalTab; the records test reuses it to click a second entry on the same home
	 * screen without launching again.
	 */
	private Activity home;
	/**
	 * The host can be overridden by a system property; no port is added, so the server is expected
	 * on the default HTTP port.
	 */
	private static final String SERVER = "http://" + System.getProperty("bookserver.host", "127.0.0.1");

	@Before
	public void setUp() {
		BookServer.start().stop(); // each test starts from the data files: balances, purchases, auto-buy
		AppDriver.device();
		AppDriver.clearFiles();
		// Runs after clearFiles so the app's folders are set up again on the emptied storage
		// before any chapter file is written.
		CommonUtil.getInstance().initDirs();
	}

	// ---------------------------------------------------------------- driving the app

	/** Pumps the main looper and runs the download service the app starts, until the condition holds. */
	private boolean until(BooleanSupplier c, long ms) {
		// Checks the condition before each round, so a condition that already holds returns at
		// once without pumping.
		long end = System.currentTimeMillis() + ms;
		while (!c.getAsBoolean() && System.currentTimeMillis() < end) {
			Intent s;
			// Drains every queued service start; only download starts are run and any other
			// service intent is dropped here.
			while ((s = shadowOf(d.app()).getNextStartedService()) != null) {
				if (DownService.START_ACTION.equals(s.getAction())) {
					down = down == null ? Robolectric.buildService(DownService.class, s).create() : down;
					down.withIntent(s).startCommand(0, 1);
				}
			}
			d.pump(100);
		}
		// Re-evaluated after the loop, so a condition met during the last pump still counts even
		// when the time ran out.
		return c.getAsBoolean();
	}

	/** Opens the reader at a chapter of a book, as the app does from a record or the batch page. */
	private TurnPageActivity read(String bookId, int chapter, int chapters) {
		// Stores the chapter position in the application first, because the reader started next
		// only receives the book id.
		PocketreadingApplication.mApp.jump2Chapter(bookId, "书" + bookId, "", chapter, chapters, false,
				SERVER + "/kona/wap/cmsimg/img.jsp?id=" + bookId, false, "");
		return (TurnPageActivity) d.start(new Intent(d.app(), TurnPageActivity.class).putExtra("bookId", bookId));
	}

	/** The reader's order sheet, once it shows. */
	private View sheet(TurnPageActivity r) {
		// Goes through until rather than a plain wait so the download service can fetch the
		// chapter data the sheet is built from.
		assertTrue("order sheet", until(() -> r.findViewById(R.id.outmost_container) != null, 10000));
		return r.findViewById(R.id.outmost_container);
	}

	/** A book's page, opened as the store, search and the shelf open it, once it shows the server's data. */
	private Activity bookPage(String bookId) {
		Activity info = d.start(BookStoreHelper.getInstance().detail(d.app(), bookId));
		// The author label only appears once the server's detail data is bound, so this waits for
		// the page to be filled rather than just created.
		assertTrue(d.waitFor(() -> text(info).contains("作者 :"), 10000));
		return info;
	}

	/** The batch download page, from the 下载 of the book's page. */
	private Activity batchPage(String bookId) {
		d.click(bookPage(bookId), "download_btn");
		return follow("BookBatchDownActivity", 10000);
	}

	/** Ticks a chapter on the batch page, as a user taps the box of its row. */
	private void tick(Activity b, String title) {
		ExpandableListView lv = view(b, "ExpandableListView");
		// Only rows currently laid out are searched, so the title must be in the visible part of
		// the list.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (AppDriver.visibleText(lv.getChildAt(i)).contains(title)) {
				lv.getChildAt(i).findViewById(R.id.title_right).performClick();
				d.pump(200);
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	private static void clickText(View v, String text) {
		// contentEquals compares the shown CharSequence directly, so styled text still matches its
		// plain string.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			v.performClick();
		}
		// Keeps walking after a match, so every view with that text in the tree gets clicked, not
		// just the first.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			clickText(((ViewGroup) v).getChildAt(i), text);
		}
	}

	private static String shown(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	private File chapter(String bookId, int n) {
		// Example: book 1001, chapter 4 gives ONLINE_FILE_ROOT + "1001/4.kz"; the tests take its
		// existence as proof the chapter was fetched.
		return new File(StorageUtils.ONLINE_FILE_ROOT + bookId + "/" + n + ".kz");
	}

	/** Signs in as a known server user, as a former login leaves it stored. */
	private void loginAs(String id, String key) {
		// The user id is also stored as the name, so screens that show the name show the id.
		StorageUtils.setUserLoginInfo(d.app(), "user_id", id);
		StorageUtils.setUserLoginInfo(d.app(), "user_key", key);
		StorageUtils.setUserLoginInfo(d.app(), "user_name", id);
	}

	/** Follows the activities the app starts until one whose class name ends with the suffix. */
	private Activity follow(String suffix, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			d.pump(200);
			Intent next = d.nextStarted();
			// Intents with no component, such as a link handed to the browser, are consumed here
			// and skipped.
			if (next != null && next.getComponent() != null) {
				// Every started screen is created, not just the wanted one, so intermediate
				// screens can run their own code and start the next.
				Activity a = d.start(next);
				if (next.getComponent().getClassName().endsWith(suffix)) {
					return a;
				}
			}
		}
		throw new AssertionError("not started: " + suffix);
	}

	/** Starts the app from the launcher, opens the personal tab and clicks one of its entries. */
	private Activity fromPersonalTab(String button, String screen) {
		d.launch();
		home = follow("HomeFramentActivity", 60000);
		// Page index 3 of the home pager is the personal tab that holds the account entries.
		ContentFragment.mPager.setCurrentItem(3);
		d.pump(300);
		d.click(home, button);
		return follow(screen, 5000);
	}

	private static String text(Activity a) {
		return String.join("|", AppDriver.visibleText(a.getWindow().getDecorView()));
	}

	private static String text(Dialog g) {
		return String.join("|", AppDriver.visibleText(g.getWindow().getDecorView()));
	}

	private static <T extends View> T view(Activity a, String id) {
		// Ids are looked up by name at run time, so a test can name a view as a string.
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	private String uid() {
		return StorageUtils.getUserLoginInfo(d.app(), "user_id");
	}

	private boolean toast(String s) {
		// Only the most recent toast is compared, so a later toast hides an earlier matching one.
		return d.waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()), 8000);
	}

	/** The URL a screen's web view loaded last. */
	private static String loaded(Activity a, String id) {
		return shadowOf((WebView) view(a, id)).getLastLoadedUrl();
	}

	/** Calls a method of the object a web view exposes to its page's script, as the page's link does. */
	private void js(Activity a, String id, String name, String method, Object... args) throws Exception {
		Object o = shadowOf((WebView) view(a, id)).getJavascriptInterface(name);
		// Picks the first public method with the right name and argument count; argument types are
		// not checked, and boxed numbers such as 1 are unboxed by reflection for int parameters.
		for (Method m : o.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				// The exposed object's class need not be public, and reflective calls on its
				// methods would otherwise fail with an access error.
				m.setAccessible(true);
				m.invoke(o, args);
				d.pump(300);
				return;
			}
		}
		throw new AssertionError("no " + method);
	}

	/** A page or answer of the book server, as the app's web view or client fetches it. */
	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The text between two marks, after the first mark. */
	private static String between(String s, String from, String to) {
		// Example: for a reply containing "maincurrency":"188" the marks give i just after the
		// opening quote and the result is 188.
		int i = s.indexOf(from) + from.length();
		// If the closing mark is missing after i, indexOf gives -1 and substring throws, failing
		// the test.
		return s.substring(i, s.indexOf(to, i));
	}

	private static int balance(String userId) throws Exception {
		// Reads the balance from the server's user reply, so the checks do not depend on what the
		// app displays.
		return Integer.parseInt(between(get(SERVER + "/android/registeredUser/queryuser.jsp?userId=" + userId), "\"maincurrency\":\"", "\""));
	}

	private static AlertDialog alert() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	// ---------------------------------------------------------------- 1. recharge

	@Test
	public void rechargePageStartsAlipayThatFailsUnpaidAndSucceedsOnlyWithAPaidAnswer() throws Exception {
		Activity a = fromPersonalTab("onClick_Recharge_Event", "RechargeWebViewActivity");
		String url = loaded(a, "web_content_data");
		assertTrue(url, url.startsWith(SERVER + "/android/charge/recharge.jsp?"));
		// The payment string is taken from the script call in the recharge page the web view
		// loaded, so the app pays exactly what the page asks.
		String payInfo = between(get(url), "JsListener.aliPay('", "'");
		int before = balance(uid());

		// No paid answer is queued yet, so this first payment must fail and leave the balance
		// unchanged.
		js(a, "web_content_data", "JsListener", "aliPay", payInfo);
		assertTrue(toast("充值失败"));
		assertTrue(d.waitFor(() -> loaded(a, "web_content_data").startsWith(SERVER + "/android/charge/smsfill-new_fail.jsp?mobilenumber=" + uid()), 5000));
		assertEquals(before, balance(uid()));

		// Queues a paid answer, so only the following aliPay call succeeds.
		PayTaskAnswer.nextPaid();
		js(a, "web_content_data", "JsListener", "aliPay", payInfo);
		assertTrue(toast("支付成功"));
		assertTrue(loaded(a, "web_content_data").startsWith(SERVER + "/android/charge/smsfill-new_success.jsp?"));

		// The second payment method is called with its seven order fields; the app reports that
		// its client app is not installed.
		js(a, "web_content_data", "JsListener", "weiChatPay", "wxapp", "1", "wx1", "n1", "0", "Sign=WXPay", "s1");
		assertTrue(toast("亲，你还没有安装微信客户端哦~"));

		String page = loaded(a, "web_content_data"), other = "http://other.example/pay.jsp";
		WebView w = view(a, "web_content_data");
		// The client is asked directly, as the web view would when the page follows a link.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, other); // a link to another site: the browser shows it
		// The web view must not navigate away: its last loaded URL stays the recharge result page.
		assertEquals(page, loaded(a, "web_content_data"));
		assertEquals(other, d.nextStarted().getDataString());
	}

	@Test
	public void smsRechargeIsConfirmedThenSendsTheBillingTextAndRaisesNoBalance() throws Exception {
		Activity a = fromPersonalTab("onClick_Recharge_Event", "RechargeWebViewActivity");
		WebView w = view(a, "web_content_data");
		// The link is rebuilt from the page's href so the expected number and text come from the
		// server's page.
		String sms = "smsto:" + between(get(loaded(a, "web_content_data")), "href=\"smsto:", "\"");
		int before = balance(uid());

		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, sms); // the page's 短信 link
		assertEquals("确认发送短信充值么?", shadowOf(alert()).getMessage().toString());
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		d.pump(300);
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The number is the part between the smsto: scheme and the query.
		assertEquals(between(sms, "smsto:", "?"), sent.getDestinationAddress());
		// The message body is the value of the body parameter, which ends where the input
		// parameter starts.
		assertEquals(between(sms, "body=", "&input="), sent.getText());
		// Sending the text does not credit the account here, so the server balance must stay the
		// same.
		assertEquals(before, balance(uid()));
	}

	// ---------------------------------------------------------------- 2. buying chapters

	@Test
	public void readersOrderSheetBuysThePaidChapterFromTheBalanceWithAutoBuyOn() throws Exception {
		loginAs("10001", "k10001a9f3");
		d.launch();
		follow("HomeFramentActivity", 60000);
		TurnPageActivity r = read("1001", 4, 4);
		View sheet = sheet(r);
		// The sheet shows the chapter price of 12 next to the user's balance of 200.
		assertTrue(String.join("|", AppDriver.visibleText(sheet)).contains("12 书豆|200 书豆"));
		sheet.findViewById(R.id.btnBuy).performClick();
		assertTrue(until(chapter("1001", 4)::exists, 10000));
		// 200 minus the chapter price of 12 leaves 188.
		assertEquals(188, balance("10001"));
		// Buying with the sheet's auto-buy box left on adds the book to the user's auto-buy list
		// on the server.
		assertTrue(get(SERVER + "/android2/book/getAutoBuyBookList.jsp?userId=10001").contains("1001"));
	}

	@Test
	public void tooLowABalanceSaysSoOffersRechargeAndBuysNothing() throws Exception {
		loginAs("10002", "k10002c71e");
		d.launch();
		follow("HomeFramentActivity", 60000);
		Activity b = batchPage("1001");
		tick(b, "第三章 来客");
		// One ticked chapter costs 10, while this user holds only 5.
		assertEquals("点击购买  (10书豆)", shown(b, "price"));
		d.click(b, "buy_layout");
		Activity order = follow("OrderInfoActivity", 8000);
		assertTrue(text(order), text(order).contains("第三章 来客") && text(order).contains("10书豆"));
		d.click(order, "confim");
		// Confirming closes the order page before the server's refusal is shown.
		assertTrue(order.isFinishing());
		assertTrue(until(() -> text(ShadowDialog.getLatestDialog()).contains("去充值"), 5000));
		// The refusal dialog's confirm button leads to the recharge page.
		ShadowDialog.getLatestDialog().findViewById(R.id.confim).performClick();
		follow("RechargeWebViewActivity", 5000);

		TurnPageActivity r = read("1001", 3, 4);
		sheet(r).findViewById(R.id.btnBuy).performClick();
		assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && text(ShadowDialog.getLatestDialog()).contains("余额不足，请先充值"), 8000));
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "充值");
		// A refusal from the reader passes the book id on to the recharge page.
		assertEquals("1001", follow("RechargeWebViewActivity", 5000).getIntent().getStringExtra("bookId"));
		// Neither attempt charged anything: the balance stays at 5 and chapter 3 was never
		// written.
		assertEquals(5, balance("10002"));
		assertFalse(chapter("1001", 3).exists());
	}

	@Test
	public void autoBuyFollowsTheUsersChoiceOnTheSheetAndBuysSilentlyWhereItIsOn() throws Exception {
		loginAs("10001", "k10001a9f3");
		d.launch();
		follow("HomeFramentActivity", 60000);
		TurnPageActivity r = read("1004", 2, 4);
		View sheet = sheet(r);
		// Unticks auto-buy on the sheet before buying, so this book must not join the list.
		sheet.findViewById(R.id.btnAutoBuy).performClick();
		sheet.findViewById(R.id.btnBuy).performClick();
		assertTrue(until(chapter("1004", 2)::exists, 10000));
		// The chapter is still bought and charged even with auto-buy off, leaving 185.
		assertEquals(185, balance("10001"));
		assertFalse(get(SERVER + "/android2/book/getAutoBuyBookList.jsp?userId=10001").contains("1004"));

		Activity b = batchPage("1002"); // 1002: auto-buy on for this user
		tick(b, "第三章 信号");
		d.click(b, "buy_layout");
		// With auto-buy already on for 1002, buying from the batch page skips the order screen.
		assertTrue(until(chapter("1002", 3)::exists, 10000));
		// 185 minus 8 for the ticked chapter gives 177.
		assertEquals(177, balance("10001"));
		// Every screen started during the test is checked, proving no order confirmation was
		// shown.
		for (Activity a : d.started) {
			assertFalse(a instanceof OrderInfoActivity);
		}
	}

	// ---------------------------------------------------------------- 3. auto-buy list

	@Test
	public void autoBuyListShowsTheUsersBooksAndCancelsTheTickedOneOnTheServer() throws Exception {
		loginAs("10001", "k10001a9f3");
		Activity edit = fromPersonalTab("rlHead", "BookUserEditActivity");
		d.click(edit, "autoBuyBookList_Event");
		Activity a = follow("AutoBuyBookListActivity", 5000);
		assertTrue(d.waitFor(() -> text(a).contains("星河渡口"), 8000));
		d.click(a, "btnCancelAutoBuy");
		// With nothing ticked, cancelling only warns and contacts no server.
		assertTrue(toast("没有勾选书籍"));

		ListView lv = view(a, "lvBook");
		lv.getChildAt(0).findViewById(R.id.select_default).performClick();
		d.pump(200);
		d.click(a, "btnCancelAutoBuy");
		// The empty view shows once the ticked book is removed, as it was the user's only auto-buy
		// book.
		assertTrue(d.waitFor(() -> view(a, "rlEmpty").getVisibility() == View.VISIBLE, 8000));
		assertFalse(get(SERVER + "/android2/book/getAutoBuyBookList.jsp?userId=10001").contains("1002"));
	}

	// ---------------------------------------------------------------- 4. records

	@Test
	public void consumeAndRechargeRecordsLoadTheServersPagesOfTheUser() throws Exception {
		loginAs("10001", "k10001a9f3");
		Activity a = fromPersonalTab("onClick_Consume_Event", "ConsumePageActivity");
		String url = loaded(a, "web_content_data");
		// The user id is passed twice, under both parameter names the records page accepts.
		assertTrue(url, url.startsWith(SERVER + "/android/new/orderflow.jsp?userid=10001&user_id=10001"));
		assertTrue(get(url).contains("第三章 来客"));

		d.click(home, "onClick_Recharge_Record_Event");
		Activity r = follow("PersonalWebViewActivity", 5000);
		// The recharge record page is fetched again here to check it lists the user's recharge.
		assertTrue(get(loaded(r, "web_content_data")).contains("+1000书豆"));
	}

	@Test
	public void consumeRecordDownloadsItsBookThroughDownServiceWithProgressAndNeedsTheNetwork() throws Exception {
		loginAs("10001", "k10001a9f3");
		Activity a = fromPersonalTab("onClick_Consume_Event", "ConsumePageActivity");
		js(a, "web_content_data", "JsListener", "downBook", "1001");
		// Waits through until so the download service can start once the dialog is confirmed.
		assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && text(ShadowDialog.getLatestDialog()).contains("是否开始下载该本书？"), 8000));
		Dialog g = ShadowDialog.getLatestDialog();
		g.findViewById(R.id.tvStartDown).performClick();
		assertTrue(until(() -> text(g).contains("下载进度："), 8000));
		// The dialog closes by itself once the download finishes.
		assertTrue(until(() -> !g.isShowing(), 10000));
		assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
		assertTrue(chapter("1001", 1).exists() && chapter("1001", 3).exists());
		// Only the user's bought and free chapters are fetched; chapter 4 is missing because it
		// was not bought in this test's data.
		assertFalse(chapter("1001", 4).exists()); // not bought

		d.wifi(false);
		js(a, "web_content_data", "JsListener", "go2ReadPage", "1003", 1);
		// With the network off, opening a book from the records page stops at a toast instead of
		// loading.
		assertTrue(toast("网络未连接"));
	}

	@Test
	public void rechargeRecordPageSwitchesBetweenTheServersRechargeAndConsumePages() throws Exception {
		loginAs("10001", "k10001a9f3");
		Activity a = d.start(new Intent(d.app(), RechargeRecordPageActivity.class));
		// The page first loads the recharge list, which shows a 200 top-up for this user.
		assertTrue(get(loaded(a, "web_content_data")).contains("+200书豆"));
		d.click(a, "consume_btn");
		assertTrue(loaded(a, "web_content_data").startsWith(SERVER + "/android/new/orderflow.jsp?userid=10001"));
		d.click(a, "rechange_btn");
		assertTrue(loaded(a, "web_content_data").startsWith(SERVER + "/android/new/chargerecord.jsp?userid=10001"));
	}

	// ---------------------------------------------------------------- 5. batch download

	@Test
	public void batchPageFromTheBookPagePricesWithTiersDownloadsFreeChaptersAndOrdersPaidOnes() throws Exception {
		loginAs("10001", "k10001a9f3");
		d.launch();
		follow("HomeFramentActivity", 60000);
		Activity b = batchPage("1010");
		// The chapter groups are labelled by range, here chapters 1 to 13.
		assertTrue(text(b).contains("第1章-第13章"));

		assertEquals("请选择下载章节", shown(b, "deafult_tv"));
		d.click(b, "default_layout");
		// With nothing ticked, the download button starts no screen.
		assertEquals(null, d.nextStarted());

		tick(b, "七 远客");
		// A ticked chapter that costs nothing turns the button into a free download.
		assertEquals("免费下载", shown(b, "deafult_tv"));
		d.click(b, "default_layout");
		assertTrue(until(() -> "下载章节完成".equals(shown(b, "deafult_tv")), 10000));
		assertTrue(chapter("1010", 7).exists());

		d.click(b, "more_btn_choose");
		// Choosing more chapters brings a discount tier: 50 at full price becomes 45.
		assertEquals("点击购买  (45书豆)", shown(b, "price"));
		assertEquals("50书豆", shown(b, "original_price"));
		d.click(b, "buy_layout");
		Activity order = follow("OrderInfoActivity", 8000);
		assertTrue(text(order), text(order).contains("45书豆"));
		d.click(order, "confim");
		assertTrue(until(() -> chapter("1010", 13).exists(), 10000));
		// 200 minus the tiered price of 45 leaves 155.
		assertEquals(155, balance("10001"));
	}

	// ---------------------------------------------------------------- 6. China Mobile books

	@Test
	public void chinaMobileBooksPageReadsIntoTheSubscribePageWhichReportsTheServicesAnswers() throws Exception {
		d.launch();
		follow("HomeFramentActivity", 60000);
		Activity info = bookPage("1004"); // sold through China Mobile's reading service
		d.click(info, "read_btn");
		// The book's full info file is fetched first; its content id decides that reading goes to
		// the subscribe page.
		assertTrue(until(() -> new File(StorageUtils.ONLINE_FILE_ROOT + "1004/bookinfoall.txt").exists(), 10000));
		Activity s = follow("SubscribeActivity", 10000);
		assertEquals("358960417", s.getIntent().getStringExtra("content_Id"));
		assertEquals("subscribe_chapter", s.getIntent().getStringExtra("flag"));

		js(s, "webview", "ObleTecSDK", "callBack", "subscribeContent", "{\"code\":\"90015\",\"code_desc\":\"余额不足\"}");
		// A failing answer is reported with its code and description, and the subscribe page stays
		// open.
		assertTrue(toast("订购失败，返回码：90015, 余额不足"));
		assertFalse(s.isFinishing());
		js(s, "webview", "ObleTecSDK", "callBack", "subscribeContent", "{\"code\":\"200\"}");
		// A success answer makes the app check again and reopen the subscribe page while the
		// service still reports no subscription.
		follow("SubscribeActivity", 5000); // the service still answers "not subscribed": the order page again
		js(s, "webview", "ObleTecSDK", "callBack", "sessionTimeOut", "{}");
		// A session timeout answer closes the page.
		assertTrue(s.isFinishing());
	}

	// ---------------------------------------------------------------- 7. app update

	@Test
	public void aboutScreenOffersTheServersNewerVersionAndDownloadsItsApk() throws Exception {
		Activity about = fromPersonalTab("onClick_About_Event", "AboutActivity");
		d.click(about, "btnCheckVersion");
		// The dialog lists the newer version the server returned.
		assertTrue(d.waitFor(() -> alert() != null && text(alert()).contains("版本号：2.4.0"), 8000));
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		d.pump(200);
		Intent start = shadowOf(d.app()).getNextStartedService();
		assertEquals(SERVER + "/android/apk/renroro-2.4.0.apk", start.getStringExtra("apkUrl"));

		// The update service is built by hand because until only runs the download service.
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		assertTrue(toast("正在下载新版本..."));
		assertTrue(d.waitFor(() -> {
			Intent i = shadowOf(d.app()).peekNextStartedActivity();
			return i != null && Intent.ACTION_VIEW.equals(i.getAction());
		}, 10000));
		Intent install = shadowOf(d.app()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded file, which must not be empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void updateCheckSaysSoWhenTheServerHasNothingNewer() {
		// Lowers the server's version so it is not newer than the app's, which makes the check
		// report the app is up to date.
		MoneyApi.version.addProperty("vernumber", "2.3.0");
		Activity about = d.start(new Intent(d.app(), AboutActivity.class));
		d.click(about, "btnCheckVersion");
		assertTrue(toast("当前已是最新版本"));
	}
}
