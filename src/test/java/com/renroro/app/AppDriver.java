package com.renroro.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import bookserver.BookServer;

/**
 * Drives the app under Robolectric as Android would: starts the launcher activity, pumps the main looper while the
 * app's background threads work, follows the activities the app starts, and prints / screenshots each screen.
 */
public class AppDriver {
	public final List<Activity> started = new ArrayList<>();
	private int shots;
	private final File runDir = new File("target/run");

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The stub server running, the SD card mounted (Robolectric's default state is "removed") and a media store. */
	public static void device() {
		BookServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	/** Removes the app's SD-card folder, which outlives a test: the next start is a new install's. */
	public static void clearFiles() {
		StorageUtils.delete(new File(StorageUtils.FILE_ROOT));
	}

	/** Connects the device to Wi-Fi (on) or takes it offline. */
	public void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Starts the manifest's MAIN/LAUNCHER activity. */
	public Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
		ResolveInfo info = found.get(0);
		main.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		return start(main);
	}

	/** Creates, starts and resumes the activity an intent names. */
	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			started.add(c.get());
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper (and lets background threads work) for about ms of app time. */
	public void pump(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Pumps until the condition holds; false after timeoutMs. */
	public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			if (condition.getAsBoolean()) {
				return true;
			}
			pump(100);
		}
		return condition.getAsBoolean();
	}

	/** The next activity the app asked to start from any started screen, or null. */
	public Intent nextStarted() {
		Intent i = shadowOf(app()).getNextStartedActivity();
		for (int k = started.size() - 1; i == null && k >= 0; k--) {
			i = shadowOf(started.get(k)).getNextStartedActivity();
		}
		return i;
	}

	/** Follows the activities the app starts, until none is started for settleMs or `until` names the class. */
	public Activity follow(String until, long timeoutMs) {
		Activity last = started.isEmpty() ? null : started.get(started.size() - 1);
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			pump(200);
			Intent next = nextStarted();
			if (next == null || next.getComponent() == null) {
				continue;
			}
			last = start(next);
			report(last);
			if (until != null && last.getClass().getName().endsWith(until)) {
				break;
			}
		}
		return last;
	}

	/** Prints the screen's class and visible text, and saves a PNG under target/run. */
	public void report(Activity a) {
		pump(300);
		View root = a.getWindow().getDecorView();
		System.out.println("== " + a.getClass().getName());
		System.out.println(String.join(" | ", visibleText(root)));
		try {
			runDir.mkdirs();
			int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
			Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(b));
			File f = new File(runDir, String.format("%02d-%s.png", ++shots, a.getClass().getSimpleName()));
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("   screenshot: " + f.getPath());
		} catch (Exception e) {
			System.out.println("   no screenshot: " + e);
		}
	}

	public static List<String> visibleText(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Clicks the view with the given resource id name (e.g. "log_btn"), or else the visible text, on the activity. */
	public void click(Activity a, String idName) {
		int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
		View v = id == 0 ? null : a.findViewById(id);
		if (v == null) {
			v = withText(a.getWindow().getDecorView(), idName);
		}
		if (v == null) {
			throw new IllegalArgumentException("no view " + idName + " on " + a.getClass().getSimpleName());
		}
		v.performClick();
		pump(300);
	}

	private static View withText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
