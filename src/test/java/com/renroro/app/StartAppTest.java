package com.renroro.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import bookserver.BookServer;

/**
 * The start as Android does it: the launcher, the splash, then the main screen with the shelf.
 * Also the README's start command: `-Dclicks=id1,id2` clicks those views, in order, on the last screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

	@Test
	public void launcherReachesTheShelfWithTheBuiltInBooks() {
		BookServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppDriver d = new AppDriver();
		d.report(d.launch());
		Activity home = d.follow("HomeFramentActivity", 60000);
		assertTrue(home.getClass().getName().endsWith("HomeFramentActivity"));
		assertTrue(AppDriver.visibleText(home.getWindow().getDecorView()).containsAll(Arrays.asList("武灵天下", "唐寅在异界", "星戒")));
		String clicks = System.getProperty("clicks", "");
		for (String id : clicks.split(",")) {
			if (id.trim().length() > 0) {
				d.click(d.started.get(d.started.size() - 1), id.trim());
				d.report(d.follow(null, 5000));
			}
		}
	}
}
