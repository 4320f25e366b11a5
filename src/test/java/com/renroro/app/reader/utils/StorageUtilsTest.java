package com.renroro.app.reader.utils;

import static com.renroro.app.reader.utils.CompressUtilTest.read;
import static com.renroro.app.reader.utils.CompressUtilTest.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {

	@Test
	public void builtInBookIsUnpackedIntoItsOnlineFolder() throws Exception {
		String kz = StorageUtils.ONLINE_FILE_ROOT + "900.kz";
		String catalogue = "[{\"name\":\"ch1\",\"chapterid\":\"1\"},{\"name\":\"ch2\",\"chapterid\":\"2\"}]";
		zip(kz, "bookinfoall.txt", catalogue, "1.kz", "one", "2.kz", "two");
		StorageUtils.creatBookCatalogue("900", kz);
		String dir = StorageUtils.ONLINE_FILE_ROOT + "900/";
		assertEquals(catalogue, read(dir + "bookinfoall.txt"));
		assertEquals("one", read(dir + "1.kz"));
		assertEquals("two", read(dir + "2.kz"));
		assertFalse(new File(kz).exists());
	}

	@Test
	public void loginInfoIsReadBackAndMissingKeyGivesNull() {
		Context context = RuntimeEnvironment.getApplication();
		assertNull(StorageUtils.getUserLoginInfo(context, "user_id"));
		StorageUtils.setUserLoginInfo(context, "user_id", "13800000000");
		StorageUtils.setUserLoginInfo(context, "user_key", "k1");
		assertEquals("13800000000", StorageUtils.getUserLoginInfo(context, "user_id"));
		assertEquals("k1", StorageUtils.getUserLoginInfo(context, "user_key"));
	}
}
