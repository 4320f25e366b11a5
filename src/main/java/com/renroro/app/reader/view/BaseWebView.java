/*
 * WebView subclass that adds no behavior and has only the constructor used when inflating from
 * XML.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BaseWebView extends WebView {

	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
