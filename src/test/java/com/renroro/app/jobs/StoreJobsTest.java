/*
 * Robolectric tests of the store side of the app, each starting from the main screen that
 * mainScreen reaches through the launcher chain. Tests move through tabs, the left menu and clicks
 * on visible text, then check started intents, WebView URLs, JavaScript bridge answers, toasts,
 * database rows and, through get(), what the server itself now holds after the app's requests.
 * Helpers find views by resource name, search the view tree for a text or a WebView, walk nested
 * fragment managers and call bridge methods by reflection. next() starts each pending activity
 * until the wanted one appears, while intent() only inspects the next pending intent without
 * starting it.
 */
package com.renroro.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.renroro.app.AppDriver;
import com.renroro.app.reader.bookstore.BookStoreHelper;
import com.renroro.app.reader.bookstore.BookStoreWebPageActivity;
import com.renroro.app.reader.bookstore.SearchWebPageActivity;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.model.bean.CommentData;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.PersonalInfo;
import com.renroro.app.reader.response.beans.PersonalInfoResp;
import com.renroro.app.reader.ui.BookPersonalfActivity;
import com.renroro.app.reader.utils.PreferencesUtils;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The book store, book detail, comments, rewards, search, rankings, lists and web screens against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
	/**
	 * Package prefix of the screens, joined with a simple class name to load or compare a screen
	 * class.
	 */
	static final String UI = "com.renroro.app.reader.ui.";
	final AppDriver d = new AppDriver();
	/**
	 * The main screen reached in mainScreen, where every test begins.
	 */
	FragmentActivity home;
	/**
	 * The logged-in account's id, read after launch; URLs, bridge answers and server lists are
	 * checked for it.
	 */
	String userId;

	/** The app started from the launcher on a Wi-Fi device (getNetworkType() counts a mobile network without APN as none). */
	@Before
	public void mainScreen() {
		AppDriver.device();
		d.wifi(true);
		d.launch();
		// The first-run chain, splash included, may take up to 60 s to reach the main screen.
		home = (FragmentActivity) next("HomeFramentActivity", 60000);
		userId = StorageUtils.getUserLoginInfo(home, "user_id");
		// Tests only begin once the main screen's visible text holds this label, so it has
		// finished loading.
		assertTrue(d.waitFor(() -> text(home).contains("书友号"), 20000));
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void storeTabShowsTheServersStoreAndABookPageAddsTheBookToTheShelf() throws Exception {
		tab(1);
		// The store tab's fragment is found by class name and its WebView taken from its view.
		WebView store = web(fragment(home, "PageFragmentBookWebStore").getView());
		String storeUrl = shadowOf(store).getLastLoadedUrl();
		// The store page is loaded from the server's store path and carries the account id.
		assertTrue(storeUrl, storeUrl.startsWith(HttpRequestUrl.HTTP_IP_HOST + "/ios/store.jsp?") && storeUrl.contains("userId=" + userId));
		assertTrue(call(shadowOf(store).getJavascriptInterface("zhulang"), "queryClientInfo").contains("\"userid\":\"" + userId + "\""));
		String other = "http://other.example/news.jsp"; // a link to another site opens in the browser, without the bridge
		// A link to another host is taken over and started as a plain intent whose data is the
		// URL.
		assertTrue(shadowOf(store).getWebViewClient().shouldOverrideUrlLoading(store, other));
		assertEquals(other, d.nextStarted().getDataString());
		// The book's link is taken from the HTML the server returns for the store page.
		String link = link(get(storeUrl), "星河渡口");
		assertTrue(shadowOf(store).getWebViewClient().shouldOverrideUrlLoading(store, link));
		Activity page = next("BookStoreWebPageActivity", 5000);
		WebView w = web(page);
		// The book page loads the link with extra query parameters added after '&'.
		assertTrue(shadowOf(w).getLastLoadedUrl().startsWith(link + "&"));
		Object bridge = shadowOf(w).getJavascriptInterface("Native");
		assertEquals("[{\"bookId\":\"1002\",\"inBookShelf\":false}]", call(bridge, "queryBookStatus", "[\"1002\"]"));

		// The add-to-shelf link is taken from the book page's own HTML and followed as the page
		// would.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, link(get(shadowOf(w).getLastLoadedUrl()), "addtoshelf"));
		// After adding, the page is told the new status through a javascript: URL.
		assertEquals("javascript:window.web.onGetBookStatus([{\"bookId\":\"1002\",\"inBookShelf\":true}])", shadowOf(w).getLastLoadedUrl());
		assertEquals("星河渡口", new DaoColumn(page, BookColumn.class).queryById("1002").getName());
		// The bridge also takes a comma-separated list; 1002 now reports true.
		assertTrue(call(bridge, "queryBookStatus", "1001,1002").endsWith("{\"bookId\":\"1002\",\"inBookShelf\":true}]"));
		assertTrue(call(bridge, "queryClientInfo").contains("\"userid\":\"" + userId + "\""));
		// The app syncs the shelf to the server in the background; the server's cloud shelf for
		// the user lists the book within 10 s.
		assertTrue(d.waitFor(() -> get(HttpRequestUrl.SYNCLOUDBOOK_URL + "type=0&userId=" + userId).contains("\"bookId\":\"1002\""), 10000));
	}

	@Test
	public void bookDetailFromATopicShowsTheServersBookAndAddsReadsAndOpensItsLists() {
		Activity info = detailFromMenu("青石镇旧事");
		String shown = text(info);
		// Author, chapter count, description, label, a comment and another book by the same author
		// all appear on the detail screen.
		for (String s : new String[]{"作者 : 林一舟", "(4章)", "南方小镇青石镇上", "小镇", "第四章看得我鼻子一酸", "青石镇·钟表铺"}) {
			assertTrue(s + " in " + shown, shown.contains(s));
		}
		View cover = view(info, "ivCover");
		// The cover loads in the background; a 30-pixel-wide bitmap shows it came from the
		// server's image.
		assertTrue(d.waitFor(() -> cover.getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) cover.getBackground()).getBitmap().getWidth() == 30, 10000));
		click(info, "collect_btn");
		// Collecting adds the book row in the background and relabels the button.
		assertTrue(d.waitFor(() -> new DaoColumn(info, BookColumn.class).queryById("1001") != null, 5000));
		assertEquals("已收藏", ((TextView) view(info, "collect_btn")).getText().toString());
		click(info, "read_btn");
		assertEquals("1001", intent("TurnPageActivity").getStringExtra("bookId"));
		clickText(info, "目录");
		assertEquals(4, intent("CatalogueListActivity").getIntExtra("maxChapterIndex", 0));
		click(info, "download_btn");
		assertEquals("1001", intent("BookBatchDownActivity").getStringExtra("bookId"));
		click(info, "otherbooks_btn");
		// The other-books screen lists the author's other work but not the current book.
		Activity other = next("OtherBookActivity", 5000);
		assertTrue(d.waitFor(() -> text(other).contains("青石镇·钟表铺"), 10000));
		assertFalse(text(other).contains("青石镇旧事"));
	}

	@Test
	public void commentsArePagedAndAPostedCommentIsListed() throws Exception {
		// Twenty-one older comments for book 1004 are posted straight to the server so the list
		// needs a second page.
		for (int i = 1; i <= 21; i++) {
			get(String.format(HttpRequestUrl.PUBLISH_COMMENT_URL, "10002", "1004", "oldcomment" + i, ""));
		}
		Activity info = detailFromMenu("剑起长风");
		clickText(info, "写书评");
		((EditText) view(info, "etInput")).setText("阿青的刀也开刃了");
		click(info, "btnComment");
		// The input box hides once the comment is sent.
		assertTrue(d.waitFor(() -> view(info, "comment_lil").getVisibility() == View.GONE, 10000));
		d.pump(11000); // past GsonRequest's 10 s timeout, after which a comment held up on the server is sent again
		String held = get(String.format(HttpRequestUrl.COMMENT_LIST, userId, "1004", "40", "0"));
		// Splitting with limit -1 keeps trailing empty parts, so parts minus one is the number of
		// copies, e.g. "a X b X" splits into 3 parts, giving 2.
		assertEquals(held, 1, held.split("阿青的刀也开刃了", -1).length - 1);
		click(info, "more_comment_tv2");
		Activity list = next("TestCommentListActivity", 5000);
		ListView lv = (ListView) view(list, "lv");
		// The first page shows at least 20 comments.
		assertTrue(d.waitFor(() -> rows(lv) >= 20, 10000));
		scrollToEnd(lv);
		// Scrolling to the end loads the rest: 21 seeded plus the one posted gives 22.
		assertTrue(d.waitFor(() -> rows(lv) == 22, 10000));

		EditText input = (EditText) view(list, "etInput");
		// Blank input and input under five characters are refused with different toasts.
		input.setText("   ");
		click(list, "btnComment");
		assertEquals("请输入评论内容", toast());
		input.setText("好看");
		click(list, "btnComment");
		assertEquals("您输入的内容不足5个字！", toast());
		input.setText("阿远的剑终于开刃了");
		click(list, "btnComment");
		assertTrue(d.waitFor(() -> "发表成功".equals(toast()), 10000));
		// The new comment becomes the first item after the list's header rows.
		assertTrue(d.waitFor(() -> "阿远的剑终于开刃了".equals(((CommentData.Comment) lv.getItemAtPosition(
				lv.getHeaderViewsCount())).getCommentContent()), 10000));
		assertEquals("", input.getText().toString());
	}

	@Test
	public void rewardListsShowTheGiversAndAZeroBalanceIsToldItIsTooLow() {
		Activity info = detailFromMenu("青石镇旧事");
		click(info, "more_rewards_tv2");
		Activity rewards = next("FollowersViewPagerActivity", 5000);
		assertTrue(d.waitFor(() -> text(rewards).contains("打赏总榜") && text(rewards).contains("书虫小林"), 10000));
		assertTrue(text(rewards).contains("打赏50书豆"));
		// Choosing 10 beans and committing, with a zero balance, is refused and offers the
		// recharge dialog.
		clickText(rewards, "10");
		click(rewards, "tvCommit");
		assertTrue(d.waitFor(() -> "余额不足，请先充值".equals(toast()), 10000));
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(id("confim")));
		// The server's reward list for the book does not hold the user, so nothing was taken.
		assertFalse(get(String.format(HttpRequestUrl.FLLOWERS_COLUM_CHILD_LIST, "1001", "3", "5", "0", "", "", "")).contains(userId));
	}

	@Test
	public void searchShowsHotWordsSuggestsKeepsHistoryAndPagesItsResults() {
		tab(1);
		click(fragment(home, "PageFragmentBookWebStore").getView(), "title_right");
		Activity search = next("SearchPageActivity", 5000);
		assertTrue(d.waitFor(() -> text(search).contains("青石镇") && text(search).contains("星河渡口"), 10000));
		// An empty search is refused before any request.
		click(search, "ibSearch");
		assertEquals("请输入搜索内容", toast());
		EditText input = (EditText) view(search, "actInput");
		input.setText("青石");
		// Two characters bring six suggestions from the server.
		assertTrue(d.waitFor(() -> ((AutoCompleteTextView) input).getAdapter() != null
				&& ((AutoCompleteTextView) input).getAdapter().getCount() == 6, 10000));
		input.setText("林一舟");
		click(search, "ibSearch");
		// The search is saved to history before the results screen opens.
		assertEquals("林一舟", PreferencesUtils.getString(search, "search_history"));
		Activity results = next("SearchResultListActivity", 5000);
		ListView lv = (ListView) view(results, "lv");
		assertTrue(d.waitFor(() -> lv.getAdapter() != null && rows(lv) >= 5, 10000));
		scrollToEnd(lv);
		// Scrolling to the end loads the second page, six results in all.
		assertTrue(d.waitFor(() -> rows(lv) == 6, 10000));
		itemClick(lv, 5);
		assertEquals("1009", intent("BookInfoActivity").getStringExtra("bookId"));
	}

	@Test
	public void rankingsFromTheMenuShowEachBoardsTabsAndOpenABook() {
		menu(0);
		FragmentActivity ranks = (FragmentActivity) next("RankViewPagerActivity", 5000);
		assertTrue(d.waitFor(() -> text(ranks).contains("日榜") && text(ranks).contains("剑起长风"), 10000));
		Spinner spinner = (Spinner) view(ranks, "spinnermap");
		// Four boards in the spinner; the last one's first page holds three books.
		assertEquals(4, spinner.getCount());
		spinner.setSelection(3);
		assertTrue(d.waitFor(() -> rows(page(ranks, 0)) == 3 && text(ranks).contains("青石镇·钟表铺"), 10000));
		// The third label shows page 2 of the pager, which holds five books.
		click(ranks, "tvLable3");
		assertTrue(d.waitFor(() -> rows(page(ranks, 2)) == 5, 10000));
		itemClick(page(ranks, 2), 5); // the footer row under the last book opens nothing
		assertNull(d.nextStarted());
		itemClick(page(ranks, 2), 4);
		assertEquals("1009", intent("BookInfoActivity").getStringExtra("bookId"));
	}

	@Test
	public void saleFromTheMenuLeadsToALabelsColumnsAndABook() {
		menu(1);
		Activity sale = next("BookNewSpecialPriceActivity", 5000);
		// The sale screen shows its sections from the server.
		assertTrue(d.waitFor(() -> text(sale).contains("限时免费（剩余3天）") && text(sale).contains("五折专区"), 10000));
		clickText(sale, "限时免费（剩余3天）  更多>");
		FragmentActivity label = (FragmentActivity) next("TestViewPagerActivity", 5000);
		// The label screen's tabs and its first page's books are shown.
		assertTrue(d.waitFor(() -> text(label).contains("小镇") && text(label).contains("完本") && rows(page(label, 0)) > 0, 10000));
		itemClick(page(label, 0), 0);
		assertNotNull(intent("BookInfoActivity").getStringExtra("bookId"));
	}

	@Test
	public void webScreensOpenTheServersPagesAndTheirBridgeOpensEachScreen() throws Exception {
		tab(3);
		// The sign-in button on the personal tab opens the web screen on the sign-in page for this
		// user.
		click(fragment(home, "PageFragmentPersonal").getView(), "sign_btn");
		Activity web = next("BaseWebViewActivity", 5000);
		WebView w = web(web);
		assertTrue(shadowOf(w).getLastLoadedUrl().startsWith(HttpRequestUrl.HTTP_IP_HOST + "/android/new/signin.jsp?user_id=" + userId));
		String other = "http://other.example/news.jsp"; // a link to another site opens in the browser, without the bridge
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, other));
		assertEquals(other, d.nextStarted().getDataString());
		Object js = shadowOf(w).getJavascriptInterface("JsListener");
		// Each row is a bridge method, its one argument or null for none, and the screen it must
		// open.
		String[][] routes = {{"on_bookinfo", "1001", "BookInfoActivity"}, {"on_bookchannel", "1", "BookChannelActivity"},
				{"on_bookspecialinfo", "1", "BookSpecialInfoActivity"}, {"on_bookspeciallist", null, "BookTopicList"},
				{"on_booksearch", null, "SearchPageActivity"}, {"on_bookspecialprice", null, "BookNewSpecialPriceActivity"},
				{"on_booklabel", "5", "BookChannelActivity"}, {"on_bookcommentlist", "1001", "TestCommentListActivity"},
				{"on_bookrank", "", "RankViewPagerActivity"}, {"on_bookrankList", "1", "BookNewRankListActivity"},
				{"on_bookmsg", null, "NotificationCenterActivity"}, {"on_bookfeedback", null, "FeedbackActivity"},
				{"on_cloudSynBook", null, "CloudSynBookActivity"}, {"on_about", null, "AboutActivity"},
				{"on_UserEdit", null, "BookUserEditActivity"}, {"on_Recharge", null, "RechargeWebViewActivity"},
				{"on_ForgotPassword", null, "ForgotPasswordActivity"}, {"on_ChangeUser", null, "BookLoginActivity"}};
		for (String[] r : routes) {
			// copyOfRange gives no arguments for a null argument and one argument otherwise, so ""
			// is passed as one empty argument.
			call(js, r[0], Arrays.copyOfRange(r, 1, r[1] == null ? 1 : 2));
			// The full class name is compared, with the row's method named in any failure.
			assertEquals(r[0], UI + r[2], intent(r[2]).getComponent().getClassName());
		}
		// The web screen is closed before going back to the personal tab.
		web.finish();
		tab(3);
		click(fragment(home, "PageFragmentPersonal").getView(), "onClick_Recharge_Record_Event");
		Activity personal = next("PersonalWebViewActivity", 5000);
		WebView pw = web(personal);
		assertTrue(shadowOf(pw).getLastLoadedUrl().startsWith(HttpRequestUrl.BOOK_RECHARGE_RECORD_URL + "userid=" + userId));
		// The recharge-record page's bridge routes to the book detail too.
		call(shadowOf(pw).getJavascriptInterface("JsListener"), "on_bookinfo", "1002");
		assertEquals("1002", intent("BookInfoActivity").getStringExtra("bookId"));
	}

	// ------------------------------------------------------------------ rules and error paths

	/** The book page's other links: each does what it names; wrong version or missing chapters do nothing. */
	@Test
	public void bookPageLinksReadOpenCatalogueRechargeCommentRewardAndRemove() throws Exception {
		// The book page for 1003 is opened directly instead of through the store.
		Activity page = d.start(BookStoreWebPageActivity.newIntent(home, HttpRequestUrl.BOOK_STORE_BOOK_DETAIL_URL + "bookId=1003"));
		WebView w = web(page);
		String html = get(shadowOf(w).getLastLoadedUrl());
		WebViewClient c = shadowOf(w).getWebViewClient();
		// The add link is tried with its version changed, then with zero chapters; the second
		// draws a toast and neither adds the book.
		c.shouldOverrideUrlLoading(w, link(html, "addtoshelf").replace("version=1.0.0", "version=2.0"));
		c.shouldOverrideUrlLoading(w, link(html, "addtoshelf").replace("totalchapters=3", "totalchapters=0"));
		assertEquals("数据不全", toast());
		assertNull(new DaoColumn(page, BookColumn.class).queryById("1003"));
		c.shouldOverrideUrlLoading(w, link(html, "freetrail"));
		assertEquals("1003", intent("TurnPageActivity").getStringExtra("bookId"));
		c.shouldOverrideUrlLoading(w, link(html, "view=chapterslist"));
		assertEquals(3, intent("CatalogueListActivity").getIntExtra("maxChapterIndex", 0));
		c.shouldOverrideUrlLoading(w, link(html, "view=recharge"));
		assertTrue(intent("RechargeWebViewActivity").getStringExtra("url").startsWith(HttpRequestUrl.BOOK_RECHARGE_URL));
		// A toast link shows its URL-decoded message.
		c.shouldOverrideUrlLoading(w, "book://app/toast?msg=" + URLEncoder.encode("你好", "UTF-8"));
		assertEquals("你好", toast());
		// An openurl link opens another book page on the decoded URL.
		c.shouldOverrideUrlLoading(w, "book://app/openurl?url=" + URLEncoder.encode(HttpRequestUrl.BOOK_STORE_INDEX_URL, "UTF-8"));
		assertEquals(HttpRequestUrl.BOOK_STORE_INDEX_URL, intent("BookStoreWebPageActivity").getStringExtra("url"));

		c.shouldOverrideUrlLoading(w, link(html, "postcomment"));
		// The comment link opens the page's comment box.
		assertEquals(View.VISIBLE, view(page, "comment_ll").getVisibility());
		((EditText) view(page, "etInput")).setText("好书");
		click(page, "btnComment");
		// This screen's short-comment toast has a prefix the comment list does not use.
		assertEquals("提示语：您输入的内容不足5个字！", toast());
		((EditText) view(page, "etInput")).setText("写雨写灯写桃树");
		click(page, "btnComment");
		assertTrue(d.waitFor(() -> "发表成功".equals(toast()), 10000));
		// The posted comment reaches the server's list for the book.
		assertTrue(get(String.format(HttpRequestUrl.COMMENT_LIST, userId, "1003", "20", "0")).contains("写雨写灯写桃树"));

		c.shouldOverrideUrlLoading(w, link(html, "reward"));
		// The reward link asks to confirm a 10-bean reward; confirming with a zero balance is
		// refused.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否要打赏10书豆?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(d.waitFor(() -> "余额不足，请先充值".equals(toast()), 10000));

		c.shouldOverrideUrlLoading(w, link(html, "addtoshelf"));
		assertNotNull(new DaoColumn(page, BookColumn.class).queryById("1003"));
		// Removing the book deletes its row and tells the page the book is off the shelf.
		c.shouldOverrideUrlLoading(w, link(html, "delfromshelf"));
		assertNull(new DaoColumn(page, BookColumn.class).queryById("1003"));
		assertEquals("javascript:window.web.onGetBookStatus([{\"bookId\":\"1003\",\"inBookShelf\":false}])", shadowOf(w).getLastLoadedUrl());
	}

	/** The category tab's book-list links open the label screen with that web page; others open a book page. */
	@Test
	public void categoryTabLinksOpenTheLabelWebPage() throws Exception {
		tab(2);
		WebView cat = web(fragment(home, "PageFragmentBookWebCategory").getView());
		// The category page's link whose text is the label name.
		String link = link(get(shadowOf(cat).getLastLoadedUrl()), "小镇");
		shadowOf(cat).getWebViewClient().shouldOverrideUrlLoading(cat, link);
		FragmentActivity label = (FragmentActivity) next("TestViewPagerActivity", 5000);
		// The label screen gets the whole link as its labelId extra.
		assertEquals(link, label.getIntent().getStringExtra("labelId"));
		// The label's web fragment is added after the screen starts, so it is waited for.
		assertTrue(d.waitFor(() -> fragment(label, "LabelColumFragmentBookWeb") != null, 5000));
		WebView lw = web(fragment(label, "LabelColumFragmentBookWeb").getView());
		String url = shadowOf(lw).getLastLoadedUrl();
		assertTrue(url, url.startsWith(link) && url.contains("userId=" + userId));
		// A book link from the label page opens a book page with that URL.
		String book = link(get(url), "青石镇·邮差");
		shadowOf(lw).getWebViewClient().shouldOverrideUrlLoading(lw, book);
		assertEquals(book, intent("BookStoreWebPageActivity").getStringExtra("url"));
	}

	/** A user who has beans gives them: the server takes them and the newest list shows the giver. */
	@Test
	public void aRewardWithEnoughBalanceIsTakenAndListed() throws Exception {
		// Sets the personal info the rewards screen uses, here user 10001, who holds beans.
		BookPersonalfActivity.setPersonalInfo(person("10001"));
		Activity rewards = d.start(new Intent(home, Class.forName(UI + "FollowersViewPagerActivity")).putExtra("bookId", "1003"));
		assertTrue(d.waitFor(() -> text(rewards).contains("10") && text(rewards).contains("最新打赏"), 10000));
		// The server's balance before the reward, so the drop can be checked.
		int before = balance("10001");
		clickText(rewards, "50");
		click(rewards, "tvCommit");
		assertTrue(d.waitFor(() -> "打赏成功".equals(toast()), 10000));
		// The server took exactly 50 beans.
		assertEquals(before - 50, balance("10001"));
		// The newest-rewards list then shows the giver and the amount.
		assertTrue(d.waitFor(() -> text(rewards).contains("书虫小林") && text(rewards).contains("打赏50书豆"), 10000));
	}

	/** The older search screens: the server's keywords, solr suggestions and result pages; an empty or repeated search is refused; history is offered. */
	@Test
	public void olderSearchScreensUseTheServersKeywordsSuggestionsAndPages() throws Exception {
		Activity old = d.start(new Intent(home, Class.forName(UI + "SearchBookActivity")));
		// The older search screen lists the server's keywords, and one expected keyword is absent.
		assertTrue(d.waitFor(() -> text(old).contains("青石镇") && text(old).contains("山居") && !text(old).contains("邮差"), 10000));
		click(old, "search_btn");
		assertEquals("请输入要搜索的书名", toast());
		AutoCompleteTextView input = (AutoCompleteTextView) view(old, "search_ed");
		input.setText("星");
		// One character is enough for suggestions; the first is the expected book.
		assertTrue(d.waitFor(() -> input.getAdapter() != null && "星河渡口".equals(input.getAdapter().getItem(0)), 10000));
		clickText(old, "江湖");
		String url = shadowOf(web(old)).getLastLoadedUrl();
		// Clicking a keyword loads the search URL with the keyword percent-encoded as UTF-8,
		// followed by the user id.
		assertTrue(url, url.startsWith(HttpRequestUrl.SEARCH_BOOK_URL + "search=%E6%B1%9F%E6%B9%96&userID=" + userId));
		assertTrue(get(url).contains("剑起长风"));
		// Back is pressed at most three times; each press steps back a page, and the screen
		// finishes once no page is left.
		for (int k = 0; k < 3 && !old.isFinishing(); k++) { // back goes back through its pages, then leaves
			old.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		assertTrue(old.isFinishing());

		Activity web = d.start(new Intent(home, SearchWebPageActivity.class));
		WebView w = web(web);
		// The web search page starts with either gpid or userId as its first parameter.
		assertTrue(shadowOf(w).getLastLoadedUrl().startsWith(HttpRequestUrl.BOOK_STORE_SEARCH_URL + "gpid=")
				|| shadowOf(w).getLastLoadedUrl().startsWith(HttpRequestUrl.BOOK_STORE_SEARCH_URL + "userId="));
		AutoCompleteTextView box = (AutoCompleteTextView) view(web, "actInput");
		box.setText("山居");
		click(web, "ibSearch");
		String result = shadowOf(w).getLastLoadedUrl();
		// The result URL starts with the percent-encoded keyword.
		assertTrue(result, result.startsWith(HttpRequestUrl.BOOK_STORE_SEARCH_RESULT_URL + "keyword=%E5%B1%B1%E5%B1%85&"));
		assertTrue(get(result).contains("山中听雨"));
		// Searching the same words again is refused and leaves the loaded URL unchanged.
		click(web, "ibSearch");
		assertEquals("请勿频繁搜索相同内容", toast());
		assertEquals(result, shadowOf(w).getLastLoadedUrl());
		// An empty box shows the search history, newest entry first.
		box.setText("");
		box.performClick();
		assertEquals("山居", box.getAdapter().getItem(0).toString());
	}

	/** A topic, a channel, a label as channel, the old sale and the board list each show the server's list and open a book. */
	@Test
	public void listScreensShowTheServersBooksAndOpenOne() throws Exception {
		// Each row holds the screen's intent, a title it shows and a book to open from it.
		Object[][] screens = {{BookStoreHelper.getInstance().topic(home, "2"), "远方与江湖", "剑起长风"},
				{BookStoreHelper.getInstance().channel(home, "2"), "女生频道", "青石镇·书店"},
				{BookStoreHelper.getInstance().category(home, "7"), "江湖", "剑起长风"},
				{new Intent(home, Class.forName(UI + "BookSpecialPriceActivity")), "限时免费", "青石镇·戏台"}};
		for (Object[] s : screens) {
			Activity a = d.start((Intent) s[0]);
			// The row's title is named in any failure.
			assertTrue(s[1] + "", d.waitFor(() -> text(a).contains((String) s[1]) && text(a).contains((String) s[2]), 10000));
			clickText(a, (String) s[2]);
			assertNotNull(intent("BookInfoActivity").getStringExtra("bookId"));
		}
		Activity boards = d.start(new Intent(home, Class.forName(UI + "BookNewRankListActivity")).putExtra("rankId", "1"));
		assertTrue(d.waitFor(() -> text(boards).contains("完本榜单"), 10000));
		clickText(boards, "完本榜单");
		// The board named in the list opens the rankings with its own rankDataId.
		assertEquals("4", intent("RankViewPagerActivity").getStringExtra("rankDataId"));
		// A topic the server does not have shows the error view.
		Activity missing = d.start(BookStoreHelper.getInstance().topic(home, "99"));
		assertTrue(d.waitFor(() -> view(missing, "llError").getVisibility() == View.VISIBLE, 10000));
	}

	// ------------------------------------------------------------------ helpers

	/** Starts the activities the app asks for until one whose class name ends with name. */
	Activity next(String name, long ms) {
		// The deadline is wall-clock time; each turn pumps 100 ms, then starts the next pending
		// intent.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			d.pump(100);
			Intent i = d.nextStarted();
			// Intents without a component, such as a browser view, are skipped; screens started on
			// the way stay started.
			Activity a = i == null || i.getComponent() == null ? null : d.start(i);
			if (a != null && a.getClass().getName().endsWith(name)) {
				return a;
			}
		}
		// No matching screen started before the deadline.
		throw new AssertionError("no " + name);
	}

	/** The intent of the next activity the app asks for (not started), which must be of that class. */
	Intent intent(String name) {
		Intent[] next = new Intent[1];
		// Waits up to 10 s for the next pending intent without starting it.
		d.waitFor(() -> (next[0] = d.nextStarted()) != null, 10000);
		assertNotNull("no " + name, next[0]);
		// The dot in the suffix keeps "ViewPagerActivity" from matching "TestViewPagerActivity".
		assertTrue(next[0].getComponent().getClassName(), next[0].getComponent().getClassName().endsWith("." + name));
		return next[0];
	}

	/** Left menu → 专题 → the topic holding the book → the book: its detail screen, loaded. */
	Activity detailFromMenu(String book) {
		// Menu row 3 opens the topic list.
		menu(3);
		Activity topics = next("BookTopicList", 5000);
		assertTrue(d.waitFor(() -> text(topics).contains("青石镇的故事"), 10000));
		// One book sits in its own topic; every other book is looked for in the other topic.
		clickText(topics, book.equals("剑起长风") ? "远方与江湖" : "青石镇的故事");
		Activity topic = next("BookSpecialInfoActivity", 5000);
		assertTrue(d.waitFor(() -> text(topic).contains(book), 10000));
		clickText(topic, book);
		Activity info = next("BookInfoActivity", 5000);
		assertTrue(d.waitFor(() -> text(info).contains("作者 :"), 10000));
		return info;
	}

	void tab(int i) {
		((RadioGroup) home.findViewById(id("tabs_rg"))).getChildAt(i).performClick();
		d.pump(500);
	}

	/** Opens the left menu from the store tab's title and taps a row. */
	void menu(int row) {
		tab(1);
		// The left menu is opened from the store tab's title, then the row is clicked in the
		// menu's list.
		click(fragment(home, "PageFragmentBookWebStore").getView(), "title_left");
		itemClick((AdapterView<?>) home.findViewById(id("left_listview")), row);
	}

	static Fragment fragment(FragmentActivity a, String name) {
		// The first fragment, nested ones included, with that simple class name, or null when
		// there is none.
		return fragments(a.getSupportFragmentManager()).filter(f -> f.getClass().getSimpleName().equals(name))
				.findFirst().orElse(null);
	}

	/** The fragments a manager holds, with those nested in them (view pagers keep their pages in a child manager). */
	static Stream<Fragment> fragments(FragmentManager m) {
		// A null fragment list counts as empty, null entries are dropped, and only fragments with
		// a host are searched for children.
		return m.getFragments() == null ? Stream.empty() : m.getFragments().stream().filter(f -> f != null)
				.flatMap(f -> Stream.concat(Stream.of(f), f.getHost() == null ? Stream.empty() : fragments(f.getChildFragmentManager())));
	}

	/** The list of page i of a screen's view pager. */
	static ListView page(FragmentActivity a, int i) {
		// Pager pages are found by tag; FragmentPagerAdapter's tags end with ":" and the page
		// position.
		return (ListView) fragments(a.getSupportFragmentManager())
				.filter(f -> f.getView() != null && f.getTag() != null && f.getTag().endsWith(":" + i))
				.findFirst().get().getView().findViewById(id("lv"));
	}

	static int id(String name) {
		Context c = org.robolectric.RuntimeEnvironment.getApplication();
		// Looks the id up by name in the app's package; an unknown name gives 0, and findViewById
		// then returns null.
		return c.getResources().getIdentifier(name, "id", c.getPackageName());
	}

	static View view(Activity a, String name) {
		return a.findViewById(id(name));
	}

	void click(Activity a, String name) {
		// Searches the window's decor view, so any view in the screen's layout can be found.
		click(a.getWindow().getDecorView(), name);
	}

	void click(View root, String name) {
		View v = root.findViewById(id(name));
		// Fails with the view's name when it is absent.
		assertNotNull(name, v);
		v.performClick();
		d.pump(300);
	}

	/** Clicks the shown view whose text is this: its clickable parent, or its row in a list. */
	void clickText(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		// Climbs to the nearest clickable ancestor, but stops below a list so a row is not
		// skipped.
		while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		// A list row is clicked through its list, with the position and id the list reports for
		// it.
		if (v.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int pos = list.getPositionForView(v);
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		} else {
			v.performClick();
		}
		d.pump(300);
	}

	static View find(View v, String text) {
		// Invisible and gone views and all their children are skipped.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Texts are trimmed before comparing, so padding around a label does not matter.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
			return v;
		}
		// Depth-first, children in order, so the first match in layout order wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	void itemClick(AdapterView<?> list, int pos) {
		// Positions count from the first data row, so header rows are added before clicking.
		int at = pos + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
		// A fresh row view is built from the adapter, so the row need not be on screen.
		list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getItemIdAtPosition(at));
		d.pump(300);
	}

	void scrollToEnd(ListView lv) {
		// Selecting the last row brings the list's end into view, which the tests use to load the
		// next page.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		d.pump(300);
	}

	static int rows(ListView lv) {
		// The adapter's count includes header and footer rows, so they are taken off; no adapter
		// counts as zero rows.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	String toast() {
		// 200 ms lets a toast posted by the last action appear; null when no toast was shown.
		d.pump(200);
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(Activity a) {
		// All visible texts joined with " | ", so a test can check several at once with contains.
		return String.join(" | ", AppDriver.visibleText(a.getWindow().getDecorView()));
	}

	static WebView web(Activity a) {
		return web(a.getWindow().getDecorView());
	}

	static WebView web(View v) {
		// Children are searched before the view itself, depth-first, and the first WebView found
		// is returned.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = web(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return v instanceof WebView ? (WebView) v : null;
	}

	/** Calls a JavaScript bridge method as the page would. */
	static String call(Object bridge, String method, String... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		// The bridge method must be public and take only String parameters, one per argument.
		Method m = bridge.getClass().getMethod(method, types);
		m.setAccessible(true);
		// String.valueOf makes a void or null result the text "null".
		return String.valueOf(m.invoke(bridge, (Object[]) args));
	}

	/** What the server answers for a URL. */
	static String get(String url) {
		try (InputStream in = new URL(url).openStream()) {
			// The whole answer is read and decoded as UTF-8.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// IO errors become unchecked so the helper can be called inside polling lambdas, with
			// the URL in the message.
			throw new UncheckedIOException(url, e);
		}
	}

	/** The href of the page's link whose href holds the words or whose text is them. */
	static String link(String html, String words) {
		// Only plain anchors of the form <a href="...">text</a> with no other attributes or nested
		// tags are matched.
		Matcher m = Pattern.compile("<a href=\"([^\"]+)\">([^<]*)</a>").matcher(html);
		while (m.find()) {
			// The first anchor whose href contains the words, or whose text equals them, wins.
			if (m.group(1).contains(words) || m.group(2).equals(words)) {
				return m.group(1);
			}
		}
		throw new AssertionError("no link " + words + " in " + html);
	}

	static int balance(String userId) {
		// The currency field of the user's info, parsed as a whole number.
		return Integer.parseInt(person(userId).currency);
	}

	static PersonalInfo person(String userId) {
		// Asks the server for the user and parses the answer with the app's own response parser.
		return ((PersonalInfoResp) CommonResponseHandler.parserGson(get(HttpRequestUrl.GET_USER_URL + "userId=" + userId),
				PersonalInfoResp.class)).mPersonalInfo;
	}
}
