/*
 * End-to-end Robolectric tests of the shelf side of the app: each test starts the app from the
 * launcher or a given intent, follows every screen it opens until the main screen, and then drives
 * the bookshelf grid, side menu, popups and dialogs. Results are checked through the intents the
 * app starts, toasts, database rows and files on disk. All helpers share one AppDriver, which
 * starts activities, pumps the looper and hands back queued started intents through nextStarted.
 * setUp clears files before each test, so the first home(null) in a test always runs as a first
 * install, and a later call in the same test does not.
 */
package com.renroro.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renroro.app.AppDriver;
import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.fragment.ContentFragment;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.model.bean.MessageBean;
import com.renroro.app.reader.response.beans.LinkInfoBean;
import com.renroro.app.reader.response.beans.SplImgInfoResp;
import com.renroro.app.reader.ui.SplashActivity;
import com.renroro.app.reader.ui.TurnPageActivity;
import com.renroro.app.reader.utils.Aes;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.MarqueeButton;
import com.renroro.app.reader.view.PullToRefreshGridView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** First run, main screen and bookshelf, each from the launcher against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShelfJobsTest {
	/**
	 * Shared by every helper; the intents the app starts are read back from it with nextStarted,
	 * and each screen the app asks for is only started when a test passes its intent to start.
	 */
	private final AppDriver d = new AppDriver();
	/**
	 * Set by home() to the controller of the latest main screen, so a test can pause, stop and
	 * restart that screen around another activity.
	 */
	private ActivityController<HomeFramentActivity> homeC;

	@Before
	public void setUp() {
		// Runs before each test, so every test begins on a device prepared by AppDriver with no
		// files left by an earlier test.
		AppDriver.device();
		AppDriver.clearFiles(); // a new install: no shelf, no start image
	}

	/** Starts the app as the intent says (the launcher when null) and follows it to the main screen. */
	private HomeFramentActivity home(Intent start) {
		// The first screen's intent is reported to the driver before the loop below looks for the
		// screens it starts in turn.
		d.report(start == null ? d.launch() : d.start(start));
		// Each pass waits up to 10 s for the next started intent; a splash or shortcut screen is
		// started and reported so that its own follow-up intent can be picked up next.
		for (Intent next; (next = next()) != null;) {
			if (!next.getComponent().getClassName().endsWith("HomeFramentActivity")) {
				d.report(d.start(next));
				continue;
			}
			// The main screen is built with its own controller and the full setup lifecycle
			// instead of d.start, so homeC can later pause and restart it.
			homeC = Robolectric.buildActivity(HomeFramentActivity.class, next).setup();
			// Registers the screen with the driver, as it would have been had d.start created it.
			d.started.add(homeC.get());
			// 1.5 s of pumping lets the shelf fill and the startup requests answer before the test
			// reads the grid.
			d.pump(1500);
			return homeC.get();
		}
		// The chain stopped, or timed out, before it reached the main screen.
		throw new AssertionError("no main screen");
	}

	/** The next screen the app starts within 10 s, or null. */
	private Intent next() {
		// A one-element array lets the polling lambda keep the intent it found; on a 10 s timeout
		// the slot stays null and null is returned.
		Intent[] i = new Intent[1];
		d.waitFor(() -> (i[0] = d.nextStarted()) != null, 10000);
		return i[0];
	}

	private static String name(Intent i) {
		// The greedy pattern removes everything up to the last dot, e.g.
		// "com.renroro.app.reader.ui.TurnPageActivity" becomes "TurnPageActivity"; a null intent
		// gives null, so "nothing started" can be asserted with equals.
		return i == null ? null : i.getComponent().getClassName().replaceAll(".*\\.", "");
	}

	private GridView grid(Activity home) {
		// The shelf view is a pull-to-refresh wrapper; its adapter and listeners live on the inner
		// GridView.
		return ((PullToRefreshGridView) home.findViewById(R.id.shelf_list)).getRefreshableView();
	}

	private BookColumn book(Activity home, int pos) {
		// Positions follow the shelf's display order, so position 0 is the book shown first.
		return (BookColumn) grid(home).getAdapter().getItem(pos);
	}

	private List<String> names(Activity home) {
		List<String> l = new ArrayList<>();
		// Stops one short of the count because the grid's last cell is not a book, so the list
		// holds only book names, in shelf order.
		for (int i = 0; i < grid(home).getAdapter().getCount() - 1; i++) {
			l.add(book(home, i).getName());
		}
		return l;
	}

	private View cell(Activity home, int pos) {
		GridView g = grid(home);
		// Measuring and laying out at a fixed 1080×1920 gives the grid child views, which
		// getChildAt needs.
		g.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		g.layout(0, 0, 1080, 1920);
		// Children are indexed from the first visible position, so pos is shifted by it; a
		// position off screen yields null.
		return g.getChildAt(pos - g.getFirstVisiblePosition());
	}

	private void tap(Activity home, int pos) {
		// Runs the grid's item-click listener with the laid-out cell, as a tap would; the position
		// doubles as the id.
		grid(home).performItemClick(cell(home, pos), pos, pos);
		// 300 ms lets work posted by the click, and any activity start, reach the driver before
		// the test checks.
		d.pump(300);
	}

	private Dialog longPress(Activity home, int pos) {
		GridView g = grid(home);
		// The grid's long-click listener is called directly; the dialog it shows is then taken as
		// the latest dialog.
		g.getOnItemLongClickListener().onItemLongClick(g, cell(home, pos), pos, pos);
		d.pump(300);
		return ShadowDialog.getLatestDialog();
	}

	private void click(View v) {
		v.performClick();
		d.pump(300);
	}

	private void click(Dialog dialog, int id) {
		click(dialog.findViewById(id));
	}

	private void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	/** A finger drawn down the view from its top. */
	private void pullDown(View v) {
		// All four events share the down time t and are spaced 50 ms apart.
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// The finger goes down at y 20, moves to 80 and then 800, and lifts at 800: a 780 px drag
		// down the view's centre line.
		int[] ys = { 20, 80, 800, 800 };
		for (int i = 0; i < 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], v.getWidth() / 2, ys[i], 0));
		}
	}

	private BookColumn row(String id) {
		// Reads the row straight from the database; null once the book is deleted, which lets
		// tests wait for deletes that finish in the background.
		return new DaoColumn(d.app(), BookColumn.class).queryById(id);
	}

	/** A server book collected earlier (and checked for updates at `checked`), as the shelf lists it after a collect. */
	private void shelve(String id, String name, String remark, String checked) {
		// Built as a collect would store it: cover under the shelf file root named by the id, and
		// the check time kept in column_bk_02.
		BookColumn c = new BookColumn();
		c.setId(id);
		c.setName(name);
		c.setRemark(remark);
		c.setColumn_bk_02(checked);
		c.setImgurl(StorageUtils.BOOKSHELF_FILE_ROOT + id + ".jpg");
		// A read time of now puts the new book first on the shelf, which later tests rely on when
		// they read position 0.
		c.setLastReadTime(System.currentTimeMillis());
		new DaoColumn(d.app(), BookColumn.class).insert(c);
		// The app's broadcast for a collected book makes the open shelf pick up the new row; 300
		// ms lets it redraw.
		d.app().sendBroadcast(new Intent("com.kongzhong.reader.bookcollected"));
		d.pump(300);
	}

	private String toast() {
		// String.valueOf turns "no toast" into the text "null", so equals comparisons never meet a
		// null.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstRunPutsTheBuiltInBooksOnTheShelfWithCoversAndTheyOpenInTheReader() {
		HomeFramentActivity home = home(null);
		// A first run puts exactly these three built-in books on the shelf, in this order.
		assertEquals(List.of("武灵天下", "唐寅在异界", "星戒"), names(home));
		for (int i = 0; i < 3; i++) {
			// Each cover file exists on disk and the cell draws it as a bitmap background.
			assertTrue(new File(book(home, i).getImgurl()).isFile());
			assertTrue(cell(home, i).findViewById(R.id.cover).getBackground() instanceof BitmapDrawable);
		}
		// Position 3 is the extra cell after the three books.
		tap(home, 3);
		assertNull(d.nextStarted()); // the cell after the books opens no channel: none is set
		tap(home, 2);
		// Tapping a book starts the reader with that book's id.
		Intent read = d.nextStarted();
		assertEquals("TurnPageActivity", name(read));
		assertEquals(book(home, 2).getId(), read.getStringExtra("bookId"));
		// Leaving for the reader and coming back is played out: the main screen is paused and
		// stopped, the reader runs its full lifecycle, then the main screen restarts.
		homeC.pause().stop();
		ActivityController<TurnPageActivity> reader = Robolectric.buildActivity(TurnPageActivity.class, read).setup();
		d.report(reader.get());
		reader.pause().stop().destroy();
		homeC.restart().start().resume();
		// Lets the shelf reload and re-sort by read time after the restart.
		d.pump(500);
		assertEquals("星戒", names(home).get(0)); // the shelf shows the last read first
	}

	@Test
	public void mainScreenSwitchesTabsAndTheSideMenuOpensEachEntry() {
		HomeFramentActivity home = home(null);
		// Tabs are clicked from last to first; the static radio group and pager are read directly,
		// and each click must select the page of the same index.
		for (int i = 3; i >= 0; i--) {
			click(ContentFragment.rgs.getChildAt(i));
			assertEquals(i, ContentFragment.mPager.getCurrentItem());
		}
		// The title's left button opens the sliding menu.
		click(home, R.id.title_left);
		assertTrue(HomeFramentActivity.sm.isMenuShowing());
		d.report(home);
		ListView menu = (ListView) home.findViewById(R.id.left_listview);
		assertEquals("本周热读", ((TextView) menu.getChildAt(0).findViewById(R.id.left_list_text2)).getText().toString());
		// The four list rows of the menu and the screen each opens, in row order.
		String[] rows = { "RankViewPagerActivity", "BookNewSpecialPriceActivity", "BaseWebViewActivity", "BookTopicList" };
		for (int i = 0; i < 4; i++) {
			menu.performItemClick(menu.getChildAt(i), i, i);
			assertEquals(rows[i], name(d.nextStarted()));
		}
		String userId = StorageUtils.getUserLoginInfo(home, "user_id");
		// Four buttons in the menu and the screen each opens; the second and third both open the
		// web screen.
		int[] buttons = { R.id.menu_chongzhi, R.id.menu_qiandao, R.id.menu_renwu, R.id.msg_icon };
		String[] screens = { "RechargeWebViewActivity", "BaseWebViewActivity", "BaseWebViewActivity", "NotificationCenterActivity" };
		for (int i = 0; i < 4; i++) {
			click(home, buttons[i]);
			Intent to = d.nextStarted();
			assertEquals(screens[i], name(to));
			if (i == 2) {
				// The third button's page URL ends with the account's userId from the stored login
				// info.
				assertTrue(to.getStringExtra("baseUrl").endsWith("userId=" + userId));
			}
		}
		click(home, R.id.left_icon);
		assertFalse(HomeFramentActivity.sm.isMenuShowing());
		// After the menu clicks the pager is on page 3, although the tab loop ended on page 0, so
		// the first back key has a page to return from.
		assertEquals(3, ContentFragment.mPager.getCurrentItem());
		// Two back presses: the first returns the pager to page 0, the second shows the exit
		// dialog.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, ContentFragment.mPager.getCurrentItem()); // back goes to the shelf first, then asks to exit
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) exit.findViewById(R.id.hint)).getText().toString().startsWith("确定要退出"));
		// Cancelling the exit dialog keeps the main screen open.
		click(exit, R.id.cancle_btn);
		assertFalse(home.isFinishing());
	}

	@Test
	public void withoutStorageTheStartStopsAtAHint() {
		// External storage reported as removed before the launch.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		d.launch();
		// The launcher's first screen starts the next one, which shows the storage hint instead of
		// going on.
		d.start(next());
		assertEquals("存储卡不存在，请保证存储卡可用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// 2.5 s of pumping is enough for any further screen to be asked for; none is.
		d.pump(2500);
		assertNull(d.nextStarted());
	}

	@Test
	public void manageShelfSelectsAndDeletesBooksWithOrWithoutTheirFiles() {
		HomeFramentActivity home = home(null);
		// The title's right button opens a popup menu, read as the application's latest popup
		// window.
		click(home, R.id.title_right);
		PopupWindow menu = shadowOf(d.app()).getLatestPopupWindow();
		// The manage entry turns on edit mode and shows the edit bar.
		click(menu.getContentView().findViewById(R.id.group_list_manager));
		assertEquals(View.VISIBLE, home.findViewById(R.id.edit_layout).getVisibility());
		assertFalse(home.findViewById(R.id.delete).isEnabled()); // nothing selected yet
		// Select-all toggles: the first click enables delete, the second clears every selection
		// again.
		click(home, R.id.select_all);
		assertTrue(home.findViewById(R.id.delete).isEnabled());
		click(home, R.id.select_all);
		assertFalse(home.findViewById(R.id.delete).isEnabled());
		// Both books are captured before deleting, because positions shift once a book leaves the
		// shelf.
		BookColumn first = book(home, 0), second = book(home, 1);
		tap(home, 0);
		assertNull(d.nextStarted()); // a tap selects, it opens nothing
		click(home, R.id.delete);
		Dialog del = ShadowDialog.getLatestDialog();
		// Ticking the dialog's checkbox makes the delete remove the book's downloaded files too.
		click(del, R.id.del_checkbox);
		click(del, R.id.dialog_button_ok);
		// The delete finishes in the background, so the test polls the database until the row is
		// gone.
		d.waitFor(() -> row(first.getId()) == null, 3000);
		assertFalse(new File(StorageUtils.ONLINE_FILE_ROOT + first.getId()).exists());
		// Three books less one leaves two.
		assertEquals(2, names(home).size());
		tap(home, 0);
		click(home, R.id.delete);
		// Without the checkbox the row is deleted but the files under the online root stay.
		click(ShadowDialog.getLatestDialog(), R.id.dialog_button_ok);
		d.waitFor(() -> row(second.getId()) == null, 3000);
		assertTrue(new File(StorageUtils.ONLINE_FILE_ROOT + second.getId()).exists());
		assertEquals(1, names(home).size());
		// Leaving edit mode hides the edit bar.
		click(home, R.id.finish_all);
		assertEquals(View.GONE, home.findViewById(R.id.edit_layout).getVisibility());
		// a later start skips the first run: the books taken off stay off, and the account stays
		List<String> left = names(home);
		String userId = StorageUtils.getUserLoginInfo(home, "user_id");
		// setUp does not run again here, so this second start finds the first run's files and must
		// keep the shelf and account as they are.
		home = home(null);
		assertEquals(left, names(home));
		assertEquals(userId, StorageUtils.getUserLoginInfo(home, "user_id"));
	}

	@Test
	public void longPressOffersDetailsShortcutShareDownloadAndDelete() {
		HomeFramentActivity home = home(null);
		// Shelved with a read time of now, so it becomes position 0.
		shelve("1002", "星河渡口", "3", null);
		BookColumn b = book(home, 0);
		assertEquals("1002", b.getId());
		click(longPress(home, 0), R.id.info_book_detail);
		Intent detail = d.nextStarted();
		assertEquals("BookInfoActivity", name(detail));
		assertEquals(b.getId(), detail.getStringExtra("bookId"));
		click(longPress(home, 0), R.id.info_desktop);
		// The shortcut is requested by broadcast; the test fails if no broadcast carries the
		// launcher's install-shortcut action.
		Intent shortcut = shadowOf(d.app()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
		assertEquals(b.getName(), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// The shortcut's target intent carries the book id under shortBookId, the extra the
		// shortcut screen reads.
		assertEquals(b.getId(), target.getStringExtra("shortBookId"));
		click(longPress(home, 0), R.id.info_micromsg);
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		// Picking a target in the share dialog closes it.
		click(share, R.id.llQQ);
		assertFalse(share.isShowing());
		click(longPress(home, 0), R.id.download_chapter);
		// Download of all available chapters is done in the background; the test waits up to 5 s
		// for its completion toast.
		assertTrue(d.waitFor(() -> "全部可用章节下载完成".equals(toast()), 5000));
		String[] chapters = new File(StorageUtils.ONLINE_FILE_ROOT + "1002").list(); // the free ones of five
		Arrays.sort(chapters);
		// Only chapter files 1 and 2 are written.
		assertEquals("[1.kz, 2.kz]", Arrays.toString(chapters));
		// The book at position 1 is kept, to show that cancelling and deleting another leave it
		// alone.
		BookColumn kept = book(home, 1);
		click(longPress(home, 1), R.id.info_delete);
		click(ShadowDialog.getLatestDialog(), R.id.dialog_button_cancel); // not this one after all
		// Position 0 is still book 1002, since nothing was removed by the cancelled dialog.
		click(longPress(home, 0), R.id.info_delete);
		click(ShadowDialog.getLatestDialog(), R.id.dialog_button_ok);
		d.waitFor(() -> row(b.getId()) == null, 3000);
		assertFalse(names(home).contains(b.getName()));
		assertTrue(names(home).contains(kept.getName()));
	}

	@Test
	public void pullToRefreshAndTheMenuEntryMarkSerialsWithNewChapters() {
		HomeFramentActivity home = home(null);
		// two server books checked before: the serial has had a chapter since, the finished book not
		shelve("1004", "剑起长风", "2", "2016-05-01 08:00:00");
		shelve("1003", "山中听雨", "3", "2015-11-20 14:00:00");
		// The pull gesture is sent to the wrapper view, which starts the update check.
		pullDown(home.findViewById(R.id.shelf_list));
		// The check runs in the background; the serial's isUpdate flag turning to "1" marks its
		// end.
		d.waitFor(() -> "1".equals(row("1004").getIsUpdate()), 5000);
		d.pump(1500);
		// The toast counts the books found updated, here one.
		assertEquals("《剑起长风》等1本书有更新了，快去阅读吧！", toast());
		// The check also stores "4" in column_bk_05 of the serial's row.
		assertEquals("4", row("1004").getColumn_bk_05());
		assertEquals("1", row("1003").getRemark()); // the cloud shelf's answer: finished, every chapter owned (free)
		int pos = names(home).indexOf("剑起长风");
		// Only the updated serial shows the update badge; the finished book keeps it invisible.
		assertEquals(View.VISIBLE, cell(home, pos).findViewById(R.id.update).getVisibility());
		assertEquals(View.INVISIBLE, cell(home, names(home).indexOf("山中听雨")).findViewById(R.id.update).getVisibility());
		tap(home, pos);
		assertEquals("0", row("1004").getIsUpdate()); // opening the book clears its mark
		// Clearing the toast record lets a null afterwards prove that the second check showed no
		// toast.
		ShadowToast.reset();
		click(home, R.id.title_right);
		// The popup menu's check-update entry runs the same check by hand.
		click(shadowOf(d.app()).getLatestPopupWindow().getContentView().findViewById(R.id.group_list_checkupdate));
		d.pump(1500);
		assertNull(ShadowToast.getTextOfLatestToast()); // checked again: nothing new
	}

	@Test
	public void recommendedBooksCanBeChosenAndAcceptedOntoTheShelf() {
		HomeFramentActivity home = home(null);
		// A first run shows the recommendation popup on the shelf.
		PopupWindow pop = shadowOf(d.app()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ViewGroup items = (ViewGroup) pop.getContentView().findViewById(R.id.recommend_center_id);
		assertTrue(items.getChildCount() >= 2);
		List<String> offered = new ArrayList<>();
		// Every offered item is clicked once while its name is recorded.
		for (int i = 0; i < items.getChildCount(); i++) {
			offered.add(((TextView) items.getChildAt(i).findViewById(R.id.no_cover_name)).getText().toString());
			click(items.getChildAt(i).findViewById(R.id.cover_bg));
		}
		click(pop.getContentView().findViewById(R.id.join_shelf_btn));
		// After those clicks nothing is selected, so joining is refused with a toast and the popup
		// stays open.
		assertEquals("您还没有选中书籍哟", toast());
		assertTrue(pop.isShowing());
		// Only the first item is selected this time.
		click(items.getChildAt(0).findViewById(R.id.cover_bg));
		click(pop.getContentView().findViewById(R.id.join_shelf_btn));
		assertFalse(pop.isShowing());
		// The chosen book reaches the shelf within 5 s; the one not chosen does not.
		assertTrue(d.waitFor(() -> names(home).contains(offered.get(0)), 5000));
		assertFalse(names(home).contains(offered.get(1)));
	}

	@Test
	public void aShortcutOpensItsBookAndALinkAddsABook() throws Exception {
		String pkg = d.app().getPackageName(), shortcut = "com.renroro.app.reader.ui.ShortCutBookActivity";
		// A shortcut for a book on the shelf passes through the main screen and then opens that
		// book in the reader.
		home(new Intent(Intent.ACTION_MAIN).setClassName(pkg, shortcut).putExtra("shortBookId", "35997483"));
		Intent read = d.nextStarted();
		assertEquals("TurnPageActivity", name(read));
		assertEquals("35997483", read.getStringExtra("bookId"));
		home(new Intent(Intent.ACTION_MAIN).setClassName(pkg, shortcut).putExtra("shortBookId", "123"));
		assertNull(d.nextStarted()); // a shortcut to a book no longer on the shelf stays on the shelf
		// The link's fields are joined by '#' and URL-encoded before sealing.
		String link = URLEncoder.encode("bookId=1002#bookName=星河渡口#bookAuthor=陈未央#maxChapterIndex=5#isChapTotalBuy=false", "UTF-8");
		// Arrays.copyOf pads the key's UTF-8 bytes with zeros, or cuts them, to 32 bytes for the
		// AES call.
		byte[] sealed = Aes.encode(Arrays.copyOf("YOUR_SCHEME_DECODE_KEY".getBytes(StandardCharsets.UTF_8), 32),
				link.getBytes(StandardCharsets.UTF_8));
		// Each sealed byte becomes two lowercase hex digits after the scheme prefix, the form the
		// shortcut screen decodes.
		StringBuilder hex = new StringBuilder("zhulang://");
		for (byte b : sealed) {
			hex.append(String.format("%02x", b));
		}
		HomeFramentActivity home = home(new Intent(Intent.ACTION_VIEW, Uri.parse(hex.toString())).setClassName(pkg, shortcut));
		// The sealed link adds the book it names, with remark "2", and its cover is then fetched
		// into the shelf file root.
		assertTrue(names(home).contains("星河渡口"));
		assertEquals("2", row("1002").getRemark());
		assertTrue(d.waitFor(() -> new File(StorageUtils.BOOKSHELF_FILE_ROOT + "1002.jpg").length() > 0, 5000));
		// A plain web link carrying bookId.
		home(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/share.jsp?bookId=1003&type=1")).setClassName(pkg, shortcut));
		assertEquals("1003", PocketreadingApplication.mApp.uri_bookId);
		assertNull(row("1003")); // a web link is only remembered, it adds no book
	}

	@Test
	public void theStartImageIsFetchedShownOnTheNextStartAndOpensItsTarget() {
		// The first run fetches the start-image info in the background and stores it under
		// spl_key.
		home(null);
		assertTrue(d.waitFor(() -> StorageUtils.getSpl_imgInfo(d.app(), "spl_key") != null, 5000));
		String key = StorageUtils.getSpl_imgInfo(d.app(), "spl_key");
		// The image file is named by the stored key under the image root.
		assertTrue(new File(StorageUtils.IMG_FILE_ROOT + key).length() > 0);
		// The second launch shows the stored image on the splash screen.
		d.launch();
		Intent splash = next();
		Activity s = d.start(splash);
		View img = s.findViewById(R.id.splImg);
		assertTrue(img.getBackground() instanceof BitmapDrawable);
		// Clicking the image opens the linked book's detail, marked as coming from the splash, and
		// finishes the splash.
		click(img);
		Intent detail = d.nextStarted();
		assertEquals("BookInfoActivity", name(detail));
		assertEquals("1002", detail.getStringExtra("bookId"));
		assertTrue(detail.getBooleanExtra("fromSplash", false));
		assertTrue(s.isFinishing());
		d.pump(2500);
		// The main screen is not opened over the detail.
		assertNull(d.nextStarted()); // the main screen is not opened over it
	}

	@Test
	public void startImageLinksOpenAWebPageOrATopicAndIgnoreAnythingElse() {
		home(null);
		String key = StorageUtils.getSpl_imgInfo(d.app(), "spl_key");
		// Rows hold link type, link URL, link params and the screen expected, null for none; a URL
		// without a scheme and an unknown type are both ignored.
		String[][] links = { { "1-1", "http://app.example/may.jsp", "", "BaseWebViewActivity" },
				{ "2-1", "", "7", "BookSpecialInfoActivity" }, { "1-1", "app.example/may.jsp", "", null }, { "3", "", "", null } };
		for (String[] l : links) {
			// The cached start-image answer is rewritten and saved before each splash start, so
			// each row is seen by a fresh splash.
			SplImgInfoResp resp = (SplImgInfoResp) PocketreadingApplication.mApp.readObject(key);
			resp.mLinkInfoBean = new LinkInfoBean();
			resp.mLinkInfoBean.linkType = l[0];
			resp.mLinkInfoBean.linkUrl = l[1];
			resp.mLinkInfoBean.linkParams = l[2];
			PocketreadingApplication.mApp.saveObject(resp, key);
			Activity s = d.start(new Intent(d.app(), SplashActivity.class));
			click(s.findViewById(R.id.splImg));
			Intent to = d.nextStarted();
			assertEquals(l[3], name(to));
			if (to != null) {
				// The web row is checked by its baseUrl extra, the topic row by its specialId
				// extra.
				assertTrue(l[1].isEmpty() ? l[2].equals(to.getStringExtra("specialId")) : l[1].equals(to.getStringExtra("baseUrl")));
			} else {
				// When the image opens nothing, the splash goes on to the main screen after its
				// delay.
				d.pump(2500);
				assertEquals("HomeFramentActivity", name(d.nextStarted()));
			}
		}
	}

	@Test
	public void shelfNoticesShowTheServersMessagesAndOpenTheirTargets() {
		HomeFramentActivity home = home(null);
		// The first run shows the notice bar with the server's message.
		assertEquals(View.VISIBLE, home.findViewById(R.id.notify_message).getVisibility());
		MarqueeButton notice = (MarqueeButton) home.findViewById(R.id.shelf_notifyButton);
		assertEquals("《星河渡口》连载中，新章节已上线", notice.getText().toString());
		// Clicking the notice opens the message's book detail.
		click(notice);
		Intent to = d.nextStarted();
		assertEquals("BookInfoActivity", name(to));
		assertEquals("1002", to.getStringExtra("bookId"));
		// Rows hold url, params and the screen expected; the type is "2" when params are given and
		// empty otherwise, and an empty or unknown url opens nothing.
		String[][] routes = { { "http://app.example/android2/activity/may.jsp", "", "BaseWebViewActivity" },
				{ "0-2", "7", "BookSpecialInfoActivity" }, { "1-2", "", "AboutActivity" }, { "", "", null }, { "1-9", "", null } };
		for (String[] r : routes) {
			MessageBean m = new MessageBean();
			m.url = r[0];
			m.type = r[1].isEmpty() ? "" : "2";
			m.params = r[1];
			// paxMessage is the button's routing entry, called directly with each message.
			notice.paxMessage(m);
			assertEquals(r[0], r[2], name(d.nextStarted()));
		}
	}
}
