/*
 * Fragment base whose requests are tagged with the fragment and cancelled by tag in onDestroy, so
 * no response callbacks arrive afterward.
 */
package com.renroro.app.reader.fragment;

import android.support.v4.app.Fragment;

import com.android.volley.Request;
import com.renroro.app.reader.net.RequestManager;

/**
 * 以自身为 tag 发送 Volley 请求的 Fragment 基类，销毁时取消未完成的请求。
 */
public class BaseFragment extends Fragment {

	protected void executeRequest(Request<?> request) {
		RequestManager.addRequest(request, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		RequestManager.cancelAll(this);
	}
}
