/*
 * Drives RequestHttpClient and BookFreeRead against the book server that AppDriver.device() sets
 * up, in three steps that depend on each other: open an anonymous account, ask the price of a paid
 * chapter, then fetch a free chapter. Each request answers through a handler that fills a one-slot
 * array with either the body or "failed: " plus the error. The test polls that slot with
 * AppDriver.waitFor for up to 20 s. The account's user_id is needed later, because it names the
 * per-user downinfo file that the free download writes and then removes.
 */
package com.renroro.app.reader.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renroro.app.AppDriver;
import com.renroro.app.reader.model.BookFreeRead;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.BookDownInfoResp;
import com.renroro.app.reader.response.beans.PersonalInfoResp;
import com.renroro.app.reader.ui.BookPersonalfActivity;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The app's own client against the stub book server: charge check of a paid chapter, download of a free one. */
@RunWith(RobolectricTestRunner.class)
public class ServerClientTest {

	@Test
	public void paidChapterIsUnpaidAndFreeChapterIsUnpackedIntoTheBookFolder() throws Exception {
		AppDriver.device();
		Context context = RuntimeEnvironment.getApplication();
		AppDriver d = new AppDriver();
		final String[] reply = new String[1];

		// a new anonymous account, stored as the splash screen stores it
		RequestHttpClient.getInstance().initServer(handler(context, reply), context);
		// waitFor returns false on timeout, which fails here and not at parsing.
		assertTrue(d.waitFor(() -> reply[0] != null, 20000));
		PersonalInfoResp person = (PersonalInfoResp) CommonResponseHandler.parserGson(reply[0], PersonalInfoResp.class);
		// parserGson gives null for text that is not JSON, such as a "failed: …" reply. Passing
		// reply[0] as the message shows what came back.
		assertNotNull(reply[0], person);
		assertEquals("0000", person.getInfocode());
		BookPersonalfActivity.setPersonalInfo(person.mPersonalInfo);

		// chapter 3 of book 1001 costs 10 and this user has not bought it
		reply[0] = null;
		RequestHttpClient.getInstance().bookDownLoad(handler(context, reply), "", "1001", "3", "1", "2");
		assertTrue(d.waitFor(() -> reply[0] != null, 20000));
		BookDownInfoResp charge = (BookDownInfoResp) CommonResponseHandler.parserGson(reply[0], BookDownInfoResp.class);
		assertNotNull(reply[0], charge);
		assertEquals("0000", charge.getInfocode());
		// isNeedBuy of "1" is the server's sign that this user still has to buy the chapter.
		assertEquals("1", charge.isNeedBuy);
		assertEquals("3", charge.mBookBuyInfo.chapId);
		assertEquals("10", charge.mBookBuyInfo.price);

		// chapter 1 is free: checked, downloaded, unpacked and renamed to 1.kz in the book's folder
		BookFreeRead read = new BookFreeRead();
		read.init(context, "1001");
		read.setChapId("1");
		read.mkBookdir();
		read.preDownLoad("", "1001", "1", "1", "2");
		String dir = StorageUtils.ONLINE_FILE_ROOT + "1001/";
		File downinfo = new File(dir + person.mPersonalInfo.user_id + "downinfo.txt");
		// Waits for both conditions: 1.kz must exist and the user's downinfo.txt must be gone. The
		// test treats the second as the sign that unpacking and renaming have finished, so 1.kz is
		// not read half-made.
		assertTrue(d.waitFor(() -> new File(dir + "1.kz").exists() && !downinfo.exists(), 20000));
		String text = new String(FileUtils.getFileBytes(new File(dir + "1.kz")), "UTF-8");
		assertTrue(text, text.startsWith("第一章 照相馆"));
		// The paid chapter must not have been downloaded.
		assertFalse(new File(dir + "3.kz").exists());
		// The package's chapter file must not be left under its package name; only the renamed
		// 1.kz remains.
		assertFalse(new File(dir + "10010001.kz").exists());
	}

	/**
	 * Success stores the body. Failure stores a marker that parserGson cannot parse, so a failure
	 * still ends the wait and then fails the assertNotNull.
	 */
	private static CommonResponseHandler handler(Context context, final String[] reply) {
		return new CommonResponseHandler(context) {
			@Override
			public void onSuccess(String content) {
				reply[0] = content;
			}

			@Override
			public void onFailure(Throwable error, String content) {
				reply[0] = "failed: " + error;
			}
		};
	}
}
