package com.renroro.app.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The aapt pipeline: pinned ids keep their values and the built layouts inflate. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePipelineTest {

	@Test
	public void literalIdOfBookInfoActivityIsEpdownIcon() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("com.renroro.app.book:drawable/epdown_icon", app.getResources().getResourceName(2130837652));
		View splash = LayoutInflater.from(app).inflate(R.layout.splash, null);
		assertNotNull(splash.findViewById(R.id.splImg));
	}
}
