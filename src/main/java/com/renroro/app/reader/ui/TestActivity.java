/*
 * Debug screen that prints the toString of the common request parameter map into one text view,
 * showing the values that load in BookChannelActivity starts every query from.
 */
package com.renroro.app.reader.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.v2.net.util.ApiHelper;

/**
 * 开发测试页（开发者列表WHMainActivity进入）：显示请求接口时带的公共参数。
 */
public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_layout);
		((TextView) findViewById(R.id.textView)).setText(ApiHelper.getInstance().getCommonMap().toString());
	}
}
