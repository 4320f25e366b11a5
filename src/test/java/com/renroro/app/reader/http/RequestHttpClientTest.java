/*
 * Starts a loopback HTTP server on a free port before each test and points HttpRequestUrl at it,
 * so RequestHttpClient's requests land there. The server records the last request path and raw
 * query; it answers 500 with "boom" for any path ending in searchWord.jsp and 200 with
 * {"infocode":"0000"} for everything else. Each test passes a handler that fills a two-slot array,
 * and await polls that array while running the Robolectric main Looper. The tests then check the
 * body, the callback thread, and the decoded query, including its MD5 sign.
 */
package com.renroro.app.reader.http;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.Resp;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;

/** Old-API requests against a local server: URL and params sent, callbacks on the caller's Looper. */
@RunWith(RobolectricTestRunner.class)
public class RequestHttpClientTest {
	private HttpServer server;
	/**
	 * Written on the server's handler thread and read on the test thread, so volatile makes the
	 * recorded values visible to the assertions.
	 */
	private volatile String path, query;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and the real port is read back when the host is
		// set below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			path = ex.getRequestURI().getPath();
			query = ex.getRequestURI().getRawQuery();
			// Only the search endpoint fails, so searchBookKey gets the 500 while getUserInfo
			// succeeds.
			boolean fail = path.endsWith("searchWord.jsp");
			byte[] body = (fail ? "boom" : "{\"infocode\":\"0000\"}").getBytes("UTF-8");
			ex.sendResponseHeaders(fail ? 500 : 200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		// resetIpHost in stopServer undoes this, so later tests do not send requests to a stopped
		// server.
		HttpRequestUrl.setIpHost("127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		HttpRequestUrl.resetIpHost();
		server.stop(0);
	}

	/**
	 * Tries at most 500 times at 20 ms each, about 10 s. Each round idles the main Looper so
	 * callbacks posted to it can run. On timeout it just returns, leaving got[0] null for the
	 * assertion to catch.
	 */
	private static void await(Object[] got) throws InterruptedException {
		for (int i = 0; i < 500 && got[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
	}

	@Test
	public void getSendsCallerAndCommonParamsSignedAndAnswersOnCallersLooper() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		StorageUtils.setUserLoginInfo(app, "user_id", "13800000000");
		StorageUtils.setUserLoginInfo(app, "user_key", "k1");
		final Object[] got = new Object[2];
		RequestHttpClient.getInstance().getUserInfo(new CommonResponseHandler(app) {
			@Override
			protected void reqSuccessResult(String result) {
				got[0] = result;
				got[1] = Thread.currentThread();
			}
		}, "u42");
		await(got);
		assertEquals("{\"infocode\":\"0000\"}", got[0]);
		// Under Robolectric the test thread is the main Looper thread, so this proves the reply
		// was posted back and not run on a network thread.
		assertSame(Thread.currentThread(), got[1]);

		assertEquals("/android/registeredUser/queryuser.jsp", path);
		HashMap<String, String> params = new HashMap<String, String>();
		// Splits the raw query before decoding, so an encoded & or = inside a value cannot break
		// the pairs. The limit of 2 keeps any later = in the value.
		for (String kv : query.split("&")) {
			String[] p = kv.split("=", 2);
			params.put(p[0], URLDecoder.decode(p[1], "UTF-8"));
		}
		assertEquals("u42", params.get("userId"));
		assertEquals("13800000000", params.get("mobilenumber"));
		assertEquals("k1", params.get("user_key"));
		assertNotNull(params.get("cver"));
		// sign_type and sign come out of the map first, so the expected sign is the MD5 of
		// paramsContent over all the other parameters.
		assertEquals("RSA", params.remove("sign_type"));
		String sign = params.remove("sign");
		assertEquals(Md5Util.getMD5Str(CommonUtil.paramsContent(params)), sign);
	}

	@Test
	public void http500ReachesOnFailureWithItsBody() throws Exception {
		final Object[] got = new Object[2];
		RequestHttpClient.getInstance().searchBookKey(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				got[0] = "success";
			}

			@Override
			public void onFailure(Throwable error, String content) {
				got[0] = content;
				got[1] = error;
			}
		});
		await(got);
		assertEquals("boom", got[0]);
		// Expects the status code to show in the error's message.
		assertTrue(((Throwable) got[1]).getMessage().contains("500"));
		// an error page is no JSON: the parser answers null, which callers take as failure
		assertNull(CommonResponseHandler.parserGson((String) got[0], Resp.class));
	}
}
