// Stand-in for the obletec SDK's CookieUtil: keeps the content service's session cookies per host
// (in memory) and gives them back as a Cookie header value.
package com.obletec.sdk.util;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CookieUtil {
	private static final Map<String, Map<String, String>> sCookies = new HashMap<String, Map<String, String>>();

	public static synchronized String getCookie(Context context, String url) {
		Map<String, String> cookies = sCookies.get(Uri.parse(url).getHost());
		StringBuilder sb = new StringBuilder();
		if (cookies != null) {
			for (String pair : cookies.values()) {
				sb.append(sb.length() == 0 ? "" : "; ").append(pair);
			}
		}
		return sb.toString();
	}

	/** cookie is "name=value" with optional ";attribute" parts, which are not kept. */
	public static synchronized void saveCookie(Context context, String url, String cookie) {
		String host = Uri.parse(url).getHost();
		Map<String, String> cookies = sCookies.get(host);
		if (cookies == null) {
			cookies = new LinkedHashMap<String, String>();
			sCookies.put(host, cookies);
		}
		String pair = cookie.split(";")[0].trim();
		int eq = pair.indexOf('=');
		cookies.put(eq < 0 ? pair : pair.substring(0, eq), pair);
	}
}
