// Stand-in for the obletec SDK's ObleTecSDKWebView: the WebView that shows the content service's order pages.
package com.obletec.sdk;

import android.content.Context;
import android.webkit.WebView;

public class ObleTecSDKWebView extends WebView {

	public ObleTecSDKWebView(Context context) {
		super(context);
	}
}
