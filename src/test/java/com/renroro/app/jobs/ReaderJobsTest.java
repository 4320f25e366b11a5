/*
 * Drives the reader and the local-book import under Robolectric against the stub book server, on
 * its own activity stack. start pauses and stops the top screen and sets up the next through an
 * ActivityController kept in live; back destroys a finished screen, then restarts the one below,
 * hands over its result and resumes it, so lifecycle callbacks run in the order a device gives
 * them. idle is the clock for everything: it runs DownService for the app's download intents,
 * pumps the looper and draws the top window, so the reader renders its page into a bitmap. page
 * and margin read that bitmap, which lets the tests tell pages and colours apart, while settings
 * read the values the reader saved.
 */
package com.renroro.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.renroro.app.AppDriver;
import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.down.service.DownService;
import com.renroro.app.reader.fileBrower.FileInfo;
import com.renroro.app.reader.fileBrower.FileUtil;
import com.renroro.app.reader.model.BookCollectRead;
import com.renroro.app.reader.ui.CatalogueListActivity;
import com.renroro.app.reader.ui.TurnPageActivity;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.NothingViewGroup;
import com.renroro.app.reader.view.ReadPopWindowAutoTurnPage;
import com.renroro.app.reader.view.ReadPopWindowFontAndBg;
import com.renroro.app.reader.view.ReadPopWindowJump;
import com.renroro.app.reader.view.ReadPopWindowNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import bookserver.ReaderApi;

/**
 * Reading a book from the shelf (pages, settings, bookmarks, catalogue, auto turn, fetched and paid chapters, the end
 * of a book, share and reports) and importing local books, against the stub book server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderJobsTest {
	/**
	 * The shared driver; d.started doubles as the activity stack that start, back and idle work
	 * on.
	 */
	private final AppDriver d = new AppDriver();
	/**
	 * Maps each started activity to its controller so start and back can move it through its
	 * lifecycle; entries are never removed.
	 */
	private final Map<Activity, ActivityController<? extends Activity>> live = new HashMap<>();
	private ServiceController<DownService> down;
	/**
	 * Raised before every startCommand, so each start of DownService gets a new id, as the system
	 * gives.
	 */
	private int serviceId;

	@Before
	public void setUp() {
		AppDriver.device();
		AppDriver.clearFiles();
	}

	/** Android gives a shown SurfaceView a surface to draw on and says so; Robolectric's holder has none. */
	@Implements(SurfaceView.class)
	public static class DrawableSurface extends ShadowSurfaceView {
		/**
		 * A 320 × 470 bitmap stands in for the surface; the auto-turn test reads its pixel (2,
		 * 235), which is the left edge half way down (470 / 2 = 235).
		 */
		final Bitmap surface = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		/**
		 * Every lock returns a canvas on the same bitmap, so whatever the view draws stays there
		 * for the test to read.
		 */
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas(surface);
			}
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}

		/**
		 * Calls surfaceCreated on every registered callback, as Android does when the surface is
		 * shown; it must be called after the reader has added its callback.
		 */
		void create() {
			for (SurfaceHolder.Callback c : holder.getCallbacks()) {
				c.surfaceCreated(holder);
			}
		}
	}

	// ------------------------------------------------------------------ driving the app

	/** The main screen, as the launcher starts it. */
	private Activity home() {
		// The launcher activity is looked up from the package's manifest, taking the first match,
		// instead of being named.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(d.app().getPackageName());
		main.setComponent(new ComponentName(d.app(),
				d.app().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name));
		Activity a = start(main);
		long end = System.currentTimeMillis() + 60000;
		// Starts each screen the app asks for until HomeFramentActivity is reached or 60 s pass;
		// when nothing is asked for, the current screen is kept and next has already idled 300 ms.
		while (!a.getClass().getSimpleName().equals("HomeFramentActivity") && System.currentTimeMillis() < end) {
			Activity n = next();
			a = n == null ? a : n;
		}
		// At the deadline the current screen is returned even if it is not home, and the test then
		// fails on its first use of the shelf.
		return a;
	}

	/** Taps the shelf cell of the named book and starts what the shelf starts. */
	private TurnPageActivity shelfBook(Activity home, String name) {
		GridView g = find(home.getWindow().getDecorView(), GridView.class);
		// The grid's last cell is never tried, only the cells before it.
		for (int i = 0; i < g.getAdapter().getCount() - 1; i++) {
			if (name.equals(((BookColumn) g.getAdapter().getItem(i)).getName())) {
				// Clicks with no view and the position as the id, which is enough for the shelf's
				// click handler to open the book.
				g.performItemClick(null, i, i);
				return (TurnPageActivity) next();
			}
		}
		throw new AssertionError("not on the shelf: " + name);
	}

	/** Starts the activity the app asked for last, stopping the one below; null when none was asked for. */
	private Activity next() {
		idle(300);
		Intent i = d.nextStarted();
		return i == null || i.getComponent() == null ? null : start(i);
	}

	private Activity start(Intent i) {
		// A finishing top screen is not paused again, since it is already leaving.
		Activity top = d.started.isEmpty() ? null : d.started.get(d.started.size() - 1);
		if (top != null && !top.isFinishing()) {
			live.get(top).pause().stop();
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
			// setup runs create, start and resume and makes the window visible, as a freshly
			// launched screen would be.
			ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, i).setup();
			d.started.add(ctl.get());
			live.put(ctl.get(), ctl);
			idle(300);
			return ctl.get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Ends a finished activity and returns to the one below it, handing over its result if it was asked for. */
	private void back(Activity done, Activity below) {
		assertTrue(done.getClass().getSimpleName() + " finishing", done.isFinishing());
		// Order matters: the finished screen is destroyed, the one below restarts, gets the
		// result, then resumes, as on a device where results arrive before onResume.
		live.get(done).pause().stop().destroy();
		d.started.remove(done);
		live.get(below).restart();
		try {
			// receiveResult throws when the screen below did not ask for a result, which is caught
			// below.
			shadowOf(below).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		} catch (RuntimeException notForResult) {
			// started with startActivity: nothing to hand back
		}
		live.get(below).resume();
		idle(300);
	}

	/** Runs the main looper and the download service the app starts, and draws the top screen as a display does. */
	private void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// A do-while, so even a short wait runs the services, pump and draw at least once.
		do {
			Intent s;
			while ((s = shadowOf(d.app()).getNextStartedService()) != null) {
				if (DownService.START_ACTION.equals(s.getAction())) {
					if (down == null) {
						down = Robolectric.buildService(DownService.class, s).create();
					}
					down.withIntent(s).startCommand(0, ++serviceId);
				}
			}
			d.pump(100);
			if (!d.started.isEmpty()) {
				View top = d.started.get(d.started.size() - 1).getWindow().getDecorView();
				// A window that has not been laid out has width 0 and is not drawn.
				if (top.getWidth() > 0) {
					// Drawing the decor view makes the reader's views draw, so it builds its page
					// bitmap as it would on screen; the bitmap drawn into is thrown away.
					top.draw(new Canvas(Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.RGB_565)));
				}
			}
		} while (System.currentTimeMillis() < end);
	}

	private boolean until(BooleanSupplier c, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!c.getAsBoolean() && System.currentTimeMillis() < end) {
			idle(100);
		}
		return c.getAsBoolean();
	}

	/** A finger down and up (and moved between) on the reader's page. */
	private void touch(TurnPageActivity r, float fx, float fy, float tx) {
		View frame = r.findViewById(R.id.mySwithcFrame);
		// Positions are fractions of the page frame, e.g. fx 0.1 on a 320 px frame touches x = 32,
		// so the same call works in both orientations.
		float x = frame.getWidth() * fx, y = frame.getHeight() * fy, x2 = frame.getWidth() * tx;
		long t = SystemClock.uptimeMillis();
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Only a swipe sends moves, first to the midpoint and then to the end; a tap is a down and
		// an up at one place 150 ms apart.
		if (x2 != x) {
			frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x + x2) / 2, y, 0));
			frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x2, y, 0));
		}
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x2, y, 0));
		// The long idle lets a page turn, and any toast it raises, finish before the test reads
		// the page.
		idle(800);
	}

	private void tap(TurnPageActivity r, float fx) {
		touch(r, fx, 0.5f, fx);
	}

	private void key(Activity a, int code) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle(300);
	}

	/** The reader's menu, opened by a tap on the middle of the page. */
	private View menu(TurnPageActivity r) {
		tap(r, 0.5f);
		// The menu popup is held by a single instance, and its current popup must be showing after
		// a middle tap.
		PopupWindow p = ReadPopWindowNew.getInstance().getCurPop();
		assertTrue("menu shown", p.isShowing());
		return p.getContentView();
	}

	/** Clicks the view showing this text (or the nearest clickable view holding it). */
	private static void click(View root, String text) {
		View v = findText(root, text);
		assertNotNull("no view with text " + text, v);
		// Climbs to the nearest clickable ancestor; when there is none, the outermost view reached
		// is clicked.
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle(300);
	}

	private static View findText(View v, String text) {
		// Text is trimmed before comparing, and the first match in depth-first order is returned.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v)) {
			return c.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), c);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static List<String> text(Activity a) {
		return AppDriver.visibleText(a.getWindow().getDecorView());
	}

	private static List<String> text(PopupWindow p) {
		return AppDriver.visibleText(p.getContentView());
	}

	/** The page the reader shows: a digest of the bitmap behind the page text. */
	private static int page(TurnPageActivity r) {
		Drawable bg = r.findViewById(R.id.llPageText).getBackground();
		assertTrue("page drawn", bg instanceof BitmapDrawable);
		Bitmap b = ((BitmapDrawable) bg).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// A hash of every pixel, so two draws of the same page give the same value and any drawn
		// change, such as a bookmark, gives another; it is only ever compared, never read.
		return Arrays.hashCode(px);
	}

	/** The colour of the page's left margin, half way down. */
	private static int margin(TurnPageActivity r) {
		Bitmap b = ((BitmapDrawable) r.findViewById(R.id.llPageText).getBackground()).getBitmap();
		// Pixel 2 of the middle row lies in the margin, where only the background colour is drawn.
		return b.getPixel(2, b.getHeight() / 2);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Drags the seek bar's thumb to this fraction of its track and lets go. */
	private void drag(SeekBar s, float f) {
		// The thumb's target is the left padding plus the fraction of the track: with width 300
		// and padding 10 on each side, f 0.5 gives 10 + 280 × 0.5 = 150.
		float x = s.getPaddingLeft() + (s.getWidth() - s.getPaddingLeft() - s.getPaddingRight()) * f, y = s.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The drag starts at the start of the track and moves to the target, so the bar reports a
		// change whatever its old value was.
		s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, s.getPaddingLeft(), y, 0));
		s.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
		s.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		idle(500);
	}

	private int rgb565(int colorRes) {
		Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
		// The resource colour goes through a one-pixel RGB_565 bitmap, so it has the same
		// precision as the margin pixels it is compared with.
		b.eraseColor(d.app().getResources().getColor(colorRes));
		return b.getPixel(0, 0);
	}

	private SharedPreferences settings() {
		// The reader's saved settings, read under the keys whichSize, bg, brightNess,
		// isSysbrightNess and autoTurnPageSpeed.
		return d.app().getSharedPreferences("ReaderSetting", 0);
	}

	private View pop(PopupWindow p) {
		idle(300);
		assertTrue("popup shown", p.isShowing());
		return p.getContentView();
	}

	/** Opens a store book in the reader as its detail page's read button does. */
	private TurnPageActivity storeBook(String id, String name, int chapters) {
		((PocketreadingApplication) d.app()).insertBook(id, name, "作者", 1, chapters, false, "", false, "");
		// insertBook registers the book and its chapter count with the application first; the
		// reader then opens it by id as a store book.
		Intent i = new Intent(d.app(), TurnPageActivity.class).putExtra("bookId", id).putExtra("isYdBook", false);
		return (TurnPageActivity) start(i);
	}

	/** The reader's menu with its "more" list open. */
	private View more(TurnPageActivity r) {
		View m = menu(r);
		// The more list opens inside the menu's own content view, which is returned so its items
		// can be clicked.
		m.findViewById(R.id.readpage_top_more).performClick();
		return m;
	}

	private static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private static void write(File f, String text, String charset) throws Exception {
		// The parent folders are created first, and the text is written in the given charset, so
		// the GBK book's bytes differ from the UTF-8 one.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes(charset));
		}
	}

	private int rowOf(ListView l, String name) {
		for (int i = 0; i < l.getCount(); i++) {
			// Rows are matched on the browser's FileInfo name, so a folder and a file are found
			// the same way.
			if (name.equals(((FileInfo) l.getAdapter().getItem(i)).Name)) {
				return i;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** The order sheet the reader shows over the page, or null. */
	private static View sheet(Activity a) {
		// Looked up from the decor view, so null means no sheet is shown.
		return a.getWindow().getDecorView().findViewById(R.id.outmost_container);
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void turnPagesByTapSwipeAndVolumeKeyAndComeBackWhereLeft() {
		Activity home = home();
		TurnPageActivity r = shelfBook(home, "武灵天下");
		int p1 = page(r);
		// Tapping back on the first page shows the cover; one more tap there only toasts that this
		// is the first page.
		tap(r, 0.1f);
		assertTrue("before the first page, the cover", text(r).contains("《武灵天下》"));
		tap(r, 0.1f);
		assertEquals("已经是第一页", toast());
		// Going forward from the cover gives the first page again, the same digest as p1.
		tap(r, 0.9f);
		assertEquals(p1, page(r));
		tap(r, 0.9f);
		int p2 = page(r);
		assertNotEquals(p1, p2);
		tap(r, 0.1f);
		assertEquals(p1, page(r));
		// A swipe from right to left turns forward to p2, just as a right tap does.
		touch(r, 0.8f, 0.5f, 0.2f);
		assertEquals(p2, page(r));
		key(r, KeyEvent.KEYCODE_VOLUME_DOWN);
		int p3 = page(r);
		assertNotEquals(p2, p3);
		click(menu(r), "进度");
		idle(300);
		List<String> jump = text(ReadPopWindowJump.getInstance().getCurPop());
		assertTrue(jump.toString(), jump.contains("第一章 山村少年"));
		// The first back closes the jump popup and the second finishes the reader, which back
		// requires.
		key(r, KeyEvent.KEYCODE_BACK);
		key(r, KeyEvent.KEYCODE_BACK);
		back(r, home);
		TurnPageActivity again = shelfBook(home, "武灵天下");
		// Reopened from the shelf, the book starts on the page last shown.
		assertEquals(p3, page(again));
	}

	@Test
	public void fontBackgroundNightBrightnessAndOrientationRedrawAndStayForTheNextBook() {
		Activity home = home();
		TurnPageActivity r = shelfBook(home, "武灵天下");
		int p = page(r);
		click(menu(r), "设置");
		View fb = pop(ReadPopWindowFontAndBg.getInstance().getCurPop());
		fb.findViewById(R.id.ivAsc).performClick();
		idle(300);
		// The new page is stored in p inside the assert, so later checks compare against the
		// enlarged page.
		assertNotEquals(p, p = page(r));
		assertEquals(4, settings().getInt("whichSize", -1));
		// Clicks until the saved size reaches 8, the largest; one more click only toasts and
		// leaves the page unchanged.
		while (settings().getInt("whichSize", -1) < 8) {
			fb.findViewById(R.id.ivAsc).performClick();
		}
		p = page(r);
		fb.findViewById(R.id.ivAsc).performClick();
		assertEquals("字体已经最大", toast());
		assertEquals(p, page(r));
		fb.findViewById(R.id.iv2).performClick();
		idle(300);
		// The second background is saved as bg 1 and shows its colour in the margin.
		assertEquals(rgb565(R.color.second_read_bg), margin(r));
		assertEquals(1, settings().getInt("bg", -1));
		// own brightness from the seek bar, then back to the system's
		fb.findViewById(R.id.btnLightSys).performClick();
		// The system-brightness button is pressed first, so the drag sets the reader's own level.
		drag((SeekBar) fb.findViewById(R.id.seekLight), 0.8f);
		int own = settings().getInt("brightNess", -1);
		assertTrue(String.valueOf(own), own > 100);
		assertFalse(settings().getBoolean("isSysbrightNess", true));
		// The window brightness is the saved level over 255, e.g. a level of 204 gives 0.8.
		assertEquals(own / 255f, r.getWindow().getAttributes().screenBrightness, 0.01f);
		fb.findViewById(R.id.btnLightSys).performClick();
		assertTrue(settings().getBoolean("isSysbrightNess", false));
		fb.findViewById(R.id.btnHorL).performClick();
		idle(300);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, r.getRequestedOrientation());
		Bitmap b = ((BitmapDrawable) r.findViewById(R.id.llPageText).getBackground()).getBitmap();
		// In landscape the page bitmap is redrawn wider than it is tall.
		assertTrue(b.getWidth() > b.getHeight());
		click(menu(r), "夜间");
		idle(300);
		assertEquals(rgb565(R.color.last_read_bg), margin(r));
		key(r, KeyEvent.KEYCODE_BACK);
		key(r, KeyEvent.KEYCODE_BACK);
		back(r, home);

		// The next book opens with the night colour, landscape and the largest font, because these
		// settings are saved, not held per book.
		TurnPageActivity next = shelfBook(home, "唐寅在异界");
		assertEquals(rgb565(R.color.last_read_bg), margin(next));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, next.getRequestedOrientation());
		click(menu(next), "设置");
		fb = pop(ReadPopWindowFontAndBg.getInstance().getCurPop());
		fb.findViewById(R.id.ivAsc).performClick();
		assertEquals("字体已经最大", toast());
	}

	@Test
	public void settingsScreenTurnModeTimeoutKeysTouchAndADownloadedFont() {
		Activity home = home();
		TurnPageActivity r = shelfBook(home, "武灵天下");
		int first = page(r);
		click(menu(r), "设置");
		click(pop(ReadPopWindowFontAndBg.getInstance().getCurPop()), "更多设置");
		Activity setting = next();
		// No-animation mode, a screen that never times out, and turning by tap instead of volume
		// keys are chosen here and checked after returning.
		click(setting, R.id.btnNothing);
		click(setting, R.id.btnTimeForever);
		click(setting, R.id.btnAudioTurn);
		click(setting, R.id.btnScreenTurn);
		click(setting, R.id.rlFont);
		Activity fonts = next();
		assertTrue(until(() -> findText(fonts.getWindow().getDecorView(), "默认宋体") != null, 10000));
		View row = (View) findText(fonts.getWindow().getDecorView(), "默认宋体").getParent();
		row.findViewById(R.id.btnDown).performClick();
		// The use button appears only once the font is downloaded into FONT_ROOT.
		assertTrue(until(() -> row.findViewById(R.id.btnUse).getVisibility() == View.VISIBLE, 10000));
		assertTrue(new File(StorageUtils.FONT_ROOT + "songti.ttf").isFile());
		row.findViewById(R.id.btnUse).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.tvUsed).getVisibility());
		key(fonts, KeyEvent.KEYCODE_BACK);
		back(fonts, setting);
		key(setting, KeyEvent.KEYCODE_BACK);
		back(setting, r);

		assertTrue(((ViewGroup) r.findViewById(R.id.mySwithcFrame)).getChildAt(0) instanceof NothingViewGroup);
		// 120 × 60 × 1000 = 7,200,000 ms, the system timeout the never-time-out choice writes.
		assertEquals(120 * 60 * 1000, Settings.System.getInt(r.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
		key(r, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals("volume keys turned off", first, page(r));
		tap(r, 0.1f);
		// In tap mode a tap on the left third turns forward, not back.
		assertNotEquals("a tap anywhere turns forward", first, page(r));
		touch(r, 0.2f, 0.5f, 0.8f);
		assertNotEquals("the first page again, in the downloaded font", first, page(r));
		// the settings screen shows what was chosen
		click(menu(r), "设置");
		// The settings screen is reopened to check that its chosen buttons show the chosen colour.
		click(pop(ReadPopWindowFontAndBg.getInstance().getCurPop()), "更多设置");
		setting = next();
		int chosen = setting.getResources().getColor(R.color.colorB1CDAC);
		for (int id : new int[] { R.id.btnNothing, R.id.btnTimeForever }) {
			assertEquals(chosen, ((ColorDrawable) setting.findViewById(id).getBackground()).getColor());
		}
	}

	@Test
	public void bookmarkAddedListedJumpedToAndRemoved() {
		Activity home = home();
		TurnPageActivity r = shelfBook(home, "武灵天下");
		tap(r, 0.9f);
		int unmarked = page(r);
		// Adding a mark draws it on the page, so the digest differs from the unmarked one.
		menu(r).findViewById(R.id.readpage_top_mark).performClick();
		idle(300);
		assertEquals("添加书签成功", toast());
		int marked = page(r);
		assertNotEquals(unmarked, marked);
		tap(r, 0.9f);
		tap(r, 0.9f);
		assertNotEquals(marked, page(r));
		click(menu(r), "目录");
		Activity list = next();
		// tvMark switches the catalogue screen to its bookmark list.
		click(list, R.id.tvMark);
		ListView marks = (ListView) list.findViewById(R.id.lvMarks);
		assertEquals(1, marks.getCount());
		assertTrue(text(list).contains("第一章 山村少年"));
		// Clicking the mark finishes the list and the reader returns to the marked page.
		marks.performItemClick(null, 0, 0);
		back(list, r);
		assertEquals(marked, page(r));
		// the mark button on a page that has a mark takes it away
		menu(r).findViewById(R.id.readpage_top_mark).performClick();
		// Removing the mark restores the unmarked digest and empties the list.
		idle(300);
		assertEquals("书签已删除", toast());
		assertEquals(unmarked, page(r));
		click(menu(r), "目录");
		list = next();
		click(list, R.id.tvMark);
		assertEquals(0, ((ListView) list.findViewById(R.id.lvMarks)).getCount());
		assertTrue(text(list).contains("暂无书签"));
	}

	@Test
	public void catalogueAndProgressBarJumpToAChapter() {
		Activity home = home();
		TurnPageActivity r = shelfBook(home, "武灵天下");
		click(menu(r), "目录");
		Activity list = next();
		ListView chapters = (ListView) list.findViewById(R.id.lvCatalogue);
		// Three chapters; position 2 opens the third, so the 1-based chapter index is 3.
		assertEquals(3, chapters.getCount());
		assertTrue(text(list).contains("第三章 镇上的比试"));
		chapters.performItemClick(null, 2, 2);
		back(list, r);
		assertEquals(3, r.readerRecord.getChapterIndex());
		int third = page(r);
		click(menu(r), "进度");
		View jump = pop(ReadPopWindowJump.getInstance().getCurPop());
		assertTrue(text(ReadPopWindowJump.getInstance().getCurPop()).contains("第三章 镇上的比试"));
		// With no jump made yet, jumping back leaves the page where it is.
		jump.findViewById(R.id.ivJumpBack).performClick();
		assertEquals("no jump yet to go back from", third, page(r));
		// Half way along the bar is the second of three chapters.
		drag((SeekBar) jump.findViewById(R.id.seek), 0.5f);
		assertTrue(text(ReadPopWindowJump.getInstance().getCurPop()).contains("第二章 石中之灵"));
		assertNotEquals(third, page(r));
		jump.findViewById(R.id.ivJumpBack).performClick();
		idle(300);
		assertEquals(third, page(r));
		// a store book's catalogue, as its detail page opens it: fetched from the server, a chapter opens from it
		Intent detail = new Intent(d.app(), CatalogueListActivity.class).putExtra("bookId", "1002").putExtra("bookName", "星河渡口")
				.putExtra("author", "陈未央").putExtra("chapterIndex", 1).putExtra("maxChapterIndex", 5);
		// Started straight from an intent carrying the extras the detail page sends.
		Activity catalogue = start(detail);
		ListView lv = (ListView) catalogue.findViewById(R.id.lv);
		// Waits for one row more than the five chapters; position 1 then opens chapter 2, which
		// must be fetched as 2.kz.
		assertTrue(until(() -> lv.getCount() == 5 + 1, 10000));
		assertTrue(text(catalogue).contains("第二章 航线图"));
		lv.performItemClick(null, 1, 1);
		TurnPageActivity second = (TurnPageActivity) next();
		assertTrue(until(() -> new File(StorageUtils.ONLINE_FILE_ROOT + "1002/2.kz").exists(), 10000));
		assertEquals(2, second.readerRecord.getChapterIndex());
	}

	@Test
	@Config(shadows = DrawableSurface.class)
	public void autoTurnStartsChangesSpeedAndStops() {
		Activity home = home();
		TurnPageActivity r = shelfBook(home, "武灵天下");
		DrawableSurface surface = Shadow.extract(r.findViewById(R.id.autoTurnPageSurfaceView));
		// The surface is created before auto turn is switched on, so the reader has somewhere to
		// draw.
		surface.create();
		int before = page(r);
		click(menu(r), "设置");
		click(pop(ReadPopWindowFontAndBg.getInstance().getCurPop()), "更多设置");
		Activity setting = next();
		click(setting, R.id.btnAutoRead);
		key(setting, KeyEvent.KEYCODE_BACK);
		back(setting, r);
		View frame = r.findViewById(R.id.mySwithcFrame), auto = r.findViewById(R.id.autoTurnPageSurfaceView);
		assertEquals(View.GONE, frame.getVisibility());
		// Polls the surface's margin pixel until the auto turn has drawn there; an untouched pixel
		// reads 0.
		assertTrue(until(() -> surface.surface.getPixel(2, 235) != 0, 10000));
		long t = SystemClock.uptimeMillis();
		auto.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		auto.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		View speed = pop(ReadPopWindowAutoTurnPage.getInstance().getCurPop());
		assertTrue(text(ReadPopWindowAutoTurnPage.getInstance().getCurPop()).contains("翻页速度:50"));
		click(speed, "加速");
		click(speed, "加速");
		click(speed, "减速");
		// 50 + 1 + 1 − 1 = 51, shown in the popup and saved as autoTurnPageSpeed.
		assertTrue(text(ReadPopWindowAutoTurnPage.getInstance().getCurPop()).contains("翻页速度:51"));
		assertEquals(51, settings().getInt("autoTurnPageSpeed", -1));
		speed.findViewById(R.id.rlAutoTurnPageCenter).performClick();
		idle(300);
		assertFalse(ReadPopWindowAutoTurnPage.getInstance().getCurPop().isShowing());
		key(r, KeyEvent.KEYCODE_BACK);
		assertEquals("退出自动翻页", toast());
		assertFalse("back stops the auto turn, not the reading", r.isFinishing());
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertEquals(before, page(r));
		// The reader is taken through the end of its lifecycle before the test ends.
		live.get(r).pause().stop().destroy();
	}

	@Test
	public void missingFreeChapterIsFetchedAndAPaidOneBringsTheOrderSheetAndStaysUnread() {
		Activity home = home();
		BookCollectRead collect = new BookCollectRead();
		// Puts book 1001 on the shelf with four chapters and asks for its first chapter; the shelf
		// then shows five cells.
		collect.init(home, "1001");
		collect.setMaxChapterIndex("4");
		collect.preDownLoad("", "1001", "1", "1", "2");
		assertTrue(until(() -> find(home.getWindow().getDecorView(), GridView.class).getCount() == 5, 10000));
		TurnPageActivity r = shelfBook(home, "青石镇旧事");
		String dir = StorageUtils.ONLINE_FILE_ROOT + "1001/";
		assertTrue("fetched, the book opens on its cover", until(() -> text(r).contains("《青石镇旧事》"), 10000));
		assertTrue(new File(dir + "1.kz").exists());
		// The following free chapter is fetched ahead while the first is read.
		assertTrue("next free chapter fetched ahead", until(() -> new File(dir + "2.kz").exists(), 10000));
		tap(r, 0.9f);
		assertEquals(1, r.readerRecord.getChapterIndex());
		page(r);
		tap(r, 0.9f);
		assertEquals(2, r.readerRecord.getChapterIndex());
		page(r);
		tap(r, 0.9f);
		assertTrue("order sheet", until(() -> sheet(r) != null, 10000));
		// Chapter 3 is paid: the sheet shows its price 10 and a balance of 0, with the index
		// already on chapter 3.
		assertTrue(text(r).containsAll(Arrays.asList("第三章 来客", "10 书豆", "0 书豆", "购买")));
		assertEquals(3, r.readerRecord.getChapterIndex());
		key(r, KeyEvent.KEYCODE_BACK);
		// Back closes the sheet but keeps the reader open, showing the get-chapter button instead
		// of text.
		assertTrue(until(() -> sheet(r) == null, 5000));
		assertTrue(text(r).contains("获取章节"));
		// asking again brings the sheet again; nothing is bought or read
		click(r, R.id.btnGetChapter);
		assertTrue(until(() -> sheet(r) != null, 10000));
		assertFalse(new File(dir + "3.kz").exists());
	}

	@Test
	public void lastPageShowsRecommendationsAndWaysToShelfAndStore() {
		Activity home = home();
		TurnPageActivity r = shelfBook(home, "武灵天下");
		click(menu(r), "目录");
		// The third chapter is opened from the catalogue, so only a few taps reach the book's end.
		Activity list = next();
		((ListView) list.findViewById(R.id.lvCatalogue)).performItemClick(null, 2, 2);
		back(list, r);
		// At most ten taps forward, stopping once the switcher shows its second child, the end
		// page.
		for (int i = 0; i < 10 && ((ViewSwitcher) r.findViewById(R.id.viewSwitcher)).getDisplayedChild() == 0; i++) {
			tap(r, 0.9f);
		}
		assertEquals("已经是最后一页", toast());
		assertTrue(until(() -> text(r).contains("星河渡口"), 10000));
		assertTrue(text(r).containsAll(Arrays.asList("编辑推荐", "青石镇旧事", "剑起长风")));
		key(r, KeyEvent.KEYCODE_BACK);
		assertEquals("back goes to the page", 0, ((ViewSwitcher) r.findViewById(R.id.viewSwitcher)).getDisplayedChild());
		tap(r, 0.9f);
		assertEquals(1, ((ViewSwitcher) r.findViewById(R.id.viewSwitcher)).getDisplayedChild());
		click(r, R.id.btnGo2Store);
		// Both buttons start the home screen with a flag saying which tab to show, and leaving for
		// the shelf finishes the reader.
		assertEquals("bookStore", d.nextStarted().getStringExtra("flag"));
		click(r, R.id.btnGo2Shelf);
		assertEquals("bookShelf", d.nextStarted().getStringExtra("flag"));
		assertTrue(r.isFinishing());
	}

	@Test
	public void shareFailsAndSaysSoChapterErrorIsReportedRewardsAndPromotionShow() {
		Activity home = home();
		TurnPageActivity r = shelfBook(home, "武灵天下");
		click(more(r), "分享");
		dialog().findViewById(R.id.llQQ).performClick();
		idle(300);
		// Both share routes fail here: the first only toasts 失败, the second finds no chat client.
		assertEquals("失败", toast());
		click(more(r), "分享");
		dialog().findViewById(R.id.llWeixin).performClick();
		assertEquals("亲，你还没有安装微信客户端哦~", toast());
		click(more(r), "章节报错");
		Activity report = next();
		click(report, R.id.commit_feedback);
		// Sending a report with no type ticked only toasts; after ticking one it is sent and the
		// screen finishes.
		assertEquals("请勾选反馈类型", toast());
		click(report.getWindow().getDecorView(), "内容缺失");
		click(report, R.id.commit_feedback);
		back(report, r);
		assertEquals("谢谢，我们会尽快修复", toast());
		// ReaderApi.feedback records each report the server received as a line of the book's id,
		// the chapter and the type number.
		assertTrue(until(() -> ReaderApi.feedback.toString().contains("35997483 1 2"), 10000));
		// a chapter fetched again from a server that lacks the book is reported missing (type 5)
		click(more(r), "重新下载本章");
		// Fetching this chapter again fails on the server, and the reader files the report without
		// the user asking.
		assertTrue(until(() -> ReaderApi.feedback.toString().contains("35997483 1 5"), 10000));
		assertTrue(text(r).contains("获取章节"));
		// a book the server does not let readers reward shows no reward item; one it does opens its page
		assertEquals(View.GONE, more(r).findViewById(R.id.popupMenuItemRewards).getVisibility());
		// The reward item is hidden for this book, so back closes the menu before the next book is
		// opened.
		key(r, KeyEvent.KEYCODE_BACK);
		TurnPageActivity rewarded = storeBook("1001", "青石镇旧事", 4);
		assertTrue(until(() -> text(rewarded).contains("《青石镇旧事》"), 10000));
		click(more(rewarded), "打赏");
		Intent reward = d.nextStarted();
		assertTrue(reward.getComponent().getClassName().endsWith("BookInfoActivity"));
		assertEquals("1001", reward.getStringExtra("bookId"));
		// a book free for a limited time offers no chapter download in its catalogue; others do
		click(menu(rewarded), "目录");
		// The paid book's catalogue offers chapter download.
		assertEquals(View.VISIBLE, next().findViewById(R.id.llDownEnableChapter).getVisibility());
		Activity free = storeBook("1003", "山中听雨", 3);
		assertTrue(until(() -> text(free).contains("《山中听雨》"), 10000));
		click(menu((TurnPageActivity) free), "目录");
		Activity freeList = next();
		// The limited-time free book hides it once its details have come from the server.
		assertTrue(until(() -> freeList.findViewById(R.id.llDownEnableChapter).getVisibility() == View.GONE, 10000));
	}

	@Test
	public void localTxtInUtf8AndGbkImportedByBrowsingAndScanningThenRead() throws Exception {
		Activity home = home();
		StringBuilder sb = new StringBuilder();
		// Two chapters of 30 lines each, long enough to fill more than one page.
		for (String title : new String[] { "第一章 出发", "第二章 归来" }) {
			sb.append(title).append('\n');
			for (int i = 0; i < 30; i++) {
				sb.append("\u3000\u3000火车穿过田野，窗外的稻子一片金黄，远处的村庄升起了炊烟。\n");
			}
		}
		File sd = new File(FileUtil.getSDPath());
		write(new File(sd, "mybooks/旅途.txt"), sb.toString(), "UTF-8");
		// The GBK copy says 汽车 instead of 火车, so the two books differ in text as well as encoding.
		write(new File(sd, "mybooks/故乡.txt"), sb.toString().replace("火车", "汽车"), "GBK");
		write(new File(sd, "notes/readme.md"), "no books here", "UTF-8");

		click(home.getWindow().getDecorView(), "更多");
		pop(shadowOf(d.app()).getLatestPopupWindow()).findViewById(R.id.group_list_import).performClick();
		Activity browser = next();
		ListView files = ((ListActivity) browser).getListView();
		// The notes folder holds only a Markdown file, so a scan from there finds nothing to
		// import.
		files.performItemClick(null, rowOf(files, "notes"), 0);
		click(browser, R.id.title_right);
		Activity scan = next();
		assertTrue(text(scan).contains("没有扫描到可导入的书籍"));
		click(scan, R.id.title_left);
		back(scan, browser);
		click(browser, R.id.back);
		files.performItemClick(null, rowOf(files, "mybooks"), 0);
		// Opening the UTF-8 file from the browser starts the reader on it directly.
		files.performItemClick(null, rowOf(files, "旅途.txt"), 0);
		TurnPageActivity r = (TurnPageActivity) next();
		int first = page(r);
		tap(r, 0.9f);
		assertNotEquals(first, page(r));
		click(menu(r), "目录");
		Activity list = next();
		assertTrue(text(list).containsAll(Arrays.asList("第一章 出发", "第二章 归来")));
		key(list, KeyEvent.KEYCODE_BACK);
		back(list, r);
		key(r, KeyEvent.KEYCODE_BACK);
		back(r, browser);

		click(browser, R.id.title_right);
		scan = next();
		assertTrue(text(scan).contains("扫描结果(2)"));
		click(scan, R.id.select_all);
		// Both books are found, but after select all only one is counted for import; afterwards 故乡
		// is on the shelf and its GBK text is split into chapters.
		assertEquals("确认导入(1)", ((TextView) scan.findViewById(R.id.import_item)).getText().toString());
		click(scan, R.id.import_item);
		idle(1000);
		click(scan, R.id.title_left);
		back(scan, browser);
		click(browser, R.id.title_left);
		back(browser, home);
		TurnPageActivity gbk = shelfBook(home, "故乡");
		click(menu(gbk), "目录");
		assertTrue(text(next()).contains("第二章 归来"));
	}
}
