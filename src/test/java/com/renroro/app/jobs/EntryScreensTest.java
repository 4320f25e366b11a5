/*
 * Robolectric tests of the app's other entry screens: the legacy init path into a tabbed home, the
 * developer lists, the loading screen, and the guide and category flow that fills the shelf. The
 * Config swaps in shadows so that the tab classes and activity groups run their platform code,
 * while ChildActivities builds each tab's child activity with Robolectric and caches it by tab id.
 * Tests move between screens by taking the app's next started intent and starting it with
 * startNext. freshInstall empties the app files and the static built-in book lists after every
 * test and before each test that needs a first run.
 */
package com.renroro.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;

import com.renroro.app.AppDriver;
import com.renroro.app.reader.constants.BookInnerInfoConstant;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.ui.BaseWebViewSplActivity;
import com.renroro.app.reader.ui.ChooseCategoryActivity;
import com.renroro.app.reader.ui.DevGuidActivity;
import com.renroro.app.reader.ui.InitActivity;
import com.renroro.app.reader.ui.WZQMainActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/** The other entry screens of the first commit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { EntryScreensTest.RealTabHost.class, EntryScreensTest.RealTabSpec.class,
		EntryScreensTest.RealActivityGroup.class, EntryScreensTest.RealTabActivity.class, EntryScreensTest.ChildActivities.class })
public class EntryScreensTest {
	// Robolectric stands in for the tab host and activity groups with fakes that start no tab activity and call the
	// tab listener again on every change; the platform's own classes run instead, as on a device.
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// Like the other empty shadows here, it declares no @Implementation methods, so each call goes
	// to the real class.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Extending ShadowActivity keeps Robolectric's activity shadow behaviour for groups, such as
	// recording started intents.
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	// Mirrors the platform's hierarchy, in which TabActivity extends ActivityGroup.
	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	/** Robolectric cannot launch a group's child activities through ActivityThread: they start as it starts any. */
	@Implements(LocalActivityManager.class)
	public static class ChildActivities {
		/**
		 * The manager being shadowed; its mParent is the group activity, and each child is given
		 * that as its parent.
		 */
		@RealObject LocalActivityManager real;
		/**
		 * Child activities keyed by tab id, so returning to a tab reuses its activity instead of
		 * building a new one.
		 */
		final Map<String, Activity> children = new HashMap<>();
		Activity current;

		/**
		 * A child is reused only when its id is cached and its class matches the intent's
		 * component. Otherwise a new one is built, taken up to resumed, and replaces the cached
		 * entry. The child's window is returned, which the tab host then shows as the tab's
		 * content.
		 */
		@Implementation
		protected Window startActivity(String id, Intent intent) {
			current = children.get(id);
			if (current == null || !current.getClass().getName().equals(intent.getComponent().getClassName())) {
				ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(intent), intent);
				// The parent is set before create, so the child sees its group from its first
				// lifecycle call on.
				ReflectionHelpers.setField(c.get(), "mParent", ReflectionHelpers.getField(real, "mParent"));
				current = c.create().start().postCreate(null).resume().get();
				children.put(id, current);
			}
			return current.getWindow();
		}

		@SuppressWarnings("unchecked")
		static Class<? extends Activity> activityClass(Intent intent) {
			try {
				return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}
	}

	final AppDriver d = new AppDriver();

	@Before
	public void setUp() {
		AppDriver.device();
	}

	@After
	public void tearDown() {
		// Cleaning up after every test keeps its files and its filled static lists from reaching
		// the next test.
		freshInstall();
	}

	/** A new install in a new process: no app files, and the built-in book lists the first run fills are empty. */
	static void freshInstall() {
		AppDriver.clearFiles();
		// These lists are static, so they outlive a test unless cleared here.
		for (List<String> l : Arrays.asList(BookInnerInfoConstant.InnerbookIdsHashMap,
				BookInnerInfoConstant.InnerbookNamesHashMap, BookInnerInfoConstant.InnerbookAuthorsHashMap,
				BookInnerInfoConstant.InnerbookMaxChaptersHashMap, BookInnerInfoConstant.InnerbookRemarksHashMap,
				BookInnerInfoConstant.InnerbookDesHashMap)) {
			l.clear();
		}
	}

	/** Taps the view that shows the text (or, for a bare label, the cell that holds it). */
	static void click(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View v = found.get(0);
		(v.hasOnClickListeners() ? v : (View) v.getParent()).performClick();
	}

	// The failure message is the intent itself; a null next intent fails with a
	// NullPointerException rather than an assertion.
	Activity startNext(String suffix) {
		Intent next = d.nextStarted();
		assertTrue(String.valueOf(next), next.getComponent().getClassName().endsWith(suffix));
		return d.start(next);
	}

	@Test
	public void legacyInitOpensTheTabbedHomeWithShelfStoreAndPersonalPage() {
		freshInstall();
		Activity init = d.start(new Intent(d.app(), InitActivity.class));
		// Init starts the next screen asynchronously, so the test waits until it has asked for
		// one.
		assertTrue(d.waitFor(() -> shadowOf(init).peekNextStartedActivity() != null, 10000));
		TabActivity home = (TabActivity) startNext("HomeActivity");
		// The tabbed home has three tabs: shelf, store and personal page.
		assertEquals(3, home.getTabHost().getTabWidget().getTabCount());
		assertTrue(home.getCurrentActivity().getClass().getName().endsWith("HomeFramentActivity"));
		// The shelf is ready once a built-in book title is visible.
		assertTrue(d.waitFor(() -> AppDriver.visibleText(home.getWindow().getDecorView()).contains("霸爱"), 5000));
		home.getTabHost().setCurrentTab(1);
		assertTrue(home.getCurrentActivity().getClass().getName().endsWith("BookStoreActivity"));
		home.getTabHost().setCurrentTab(2);
		d.pump(500);
		// Tab 2 holds an ActivityGroup, and its current child comes from ChildActivities.
		ActivityGroup personal = (ActivityGroup) home.getCurrentActivity();
		assertTrue(personal.getLocalActivityManager().getCurrentActivity().getClass().getName()
				.endsWith("BookPersonalInfoActivity"));
	}

	@Test
	public void developerListsOpenTheirScreens() {
		CommonUtil.getInstance().initDirs(); // the storage the app's start leaves
		Activity dev = d.start(new Intent(d.app(), DevGuidActivity.class));
		click(dev, "wh");
		Activity wh = startNext("WHMainActivity");
		ListView lv = ((android.app.ListActivity) wh).getListView();
		// The list has nine items, and the test checks three of them: position 5 opens
		// TestActivity, position 3 passes labelId 31430686, and position 0 starts nothing.
		assertEquals(9, lv.getAdapter().getCount());
		lv.performItemClick(null, 5, 5);
		assertTrue(d.nextStarted().getComponent().getClassName().endsWith("TestActivity"));
		lv.performItemClick(null, 3, 3);
		assertEquals("31430686", d.nextStarted().getStringExtra("labelId"));
		lv.performItemClick(null, 0, 0);
		assertNull(d.nextStarted());
		click(dev, "wzq");
		assertTrue(d.nextStarted().getComponent().getClassName().endsWith("ShortCutBookActivity"));
		// WZQMainActivity stays open when it is started directly.
		assertFalse(d.start(new Intent(d.app(), WZQMainActivity.class)).isFinishing());
	}

	@Test
	public void loadingScreenShowsItsMessageUntilDismissed() {
		Activity host = d.start(new Intent(d.app(), DevGuidActivity.class));
		LoadingDialog dialog = new LoadingDialog(host, "正在同步书架");
		// Showing the dialog starts LoadingActivity, which shows the dialog's message.
		dialog.show();
		Activity loading = startNext("LoadingActivity");
		assertTrue(String.join("", AppDriver.visibleText(loading.getWindow().getDecorView())).contains("正在同步书架"));
		assertTrue(dialog.isShowing());
		// Dismissing the dialog must finish the loading screen.
		dialog.dismiss();
		d.pump(200);
		assertTrue(loading.isFinishing());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void guidePageLoadsFromTheServerThenChoosingCategoriesFillsTheShelf() {
		freshInstall();
		CommonUtil.getInstance().initDirs(); // as the splash does before it would open the guide
		String url = "http://app.example/android2/guide/index.jsp";
		Activity guide = d.start(new Intent(d.app(), BaseWebViewSplActivity.class).putExtra("baseUrl", url));
		WebView web = guide.findViewById(guide.getResources().getIdentifier("web_content_data", "id", guide.getPackageName()));
		// The guide page is loaded with the user's id added as the user_id query parameter.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(url + "?user_id="));
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_FAILED", url); // the page cannot load
		assertEquals(View.VISIBLE, guide.findViewById(guide.getResources().getIdentifier("llError", "id", guide.getPackageName())).getVisibility());
		// With the page failed, the guide's left title button still moves on, here to the category
		// choice.
		d.click(guide, "title_left");
		ChooseCategoryActivity choose = (ChooseCategoryActivity) startNext("ChooseCategoryActivity");
		d.pump(500);
		// Picks 都市 alone; the shelf must then hold 35997483 and 33114580 but not 33046047.
		click(choose, "都市");
		click(choose, "进入书架");
		assertTrue(d.waitFor(() -> choose.isFinishing(), 10000));
		Intent home = d.nextStarted();
		assertTrue(home.getComponent().getClassName().endsWith("HomeFramentActivity"));
		DaoColumn shelf = new DaoColumn(choose, BookColumn.class);
		assertNotNull(shelf.queryById("35997483"));
		assertNotNull(shelf.queryById("33114580"));
		assertNull(shelf.queryById("33046047"));
		// A second guide, started after the shelf has been filled, leads straight to home.
		Activity again = d.start(new Intent(d.app(), BaseWebViewSplActivity.class).putExtra("baseUrl", url));
		d.click(again, "title_left");
		startNext("HomeFramentActivity");
	}

	@Test
	public void choosingNoCategoryGivesTheDefaultBooks() {
		freshInstall();
		CommonUtil.getInstance().initDirs();
		ChooseCategoryActivity choose = (ChooseCategoryActivity) d.start(new Intent(d.app(), ChooseCategoryActivity.class));
		d.pump(500);
		click(choose, "修真");
		click(choose, "都市");
		click(choose, "穿越");
		// After these three taps the shelf holds 33046047 and not 33114580, the reverse of the
		// single-category case above.
		click(choose, "进入书架");
		assertTrue(d.waitFor(() -> choose.isFinishing(), 10000));
		DaoColumn shelf = new DaoColumn(choose, BookColumn.class);
		assertNotNull(shelf.queryById("35997483"));
		assertNotNull(shelf.queryById("33046047"));
		assertNull(shelf.queryById("33114580"));
	}
}
