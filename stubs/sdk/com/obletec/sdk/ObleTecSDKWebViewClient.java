// Stand-in for the obletec SDK's ObleTecSDKWebViewClient: the WebViewClient of the order pages.
package com.obletec.sdk;

import android.content.Context;
import android.webkit.WebViewClient;

public class ObleTecSDKWebViewClient extends WebViewClient {

	public ObleTecSDKWebViewClient(Context context) {
	}
}
