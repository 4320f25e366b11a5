/*
 * Special topic page built on the channel page: loadData requests the topic for the specialId
 * extra, and show draws a header row from the topic's cover and text, then its books.
 */
package com.renroro.app.reader.ui;

import android.content.Intent;

import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.response.beans.BookSpecialInfoResp;
import com.renroro.app.reader.response.beans.Resp;

/**
 * 专题详情（extra "specialId"）：专题封面和介绍，下列专题的书。从启动页或推送进入时，返回到主界面。
 */
public class BookSpecialInfoActivity extends BookChannelActivity {

	@Override
	protected void loadData() {
		title_edit.setText("专题");
		load(HttpRequestUrl.BOOKSPECIALINFO_URL, BookSpecialInfoResp.class, "specialId", getIntent().getStringExtra("specialId"));
	}

	@Override
	protected void show(Resp resp) {
		BookSpecialInfoResp info = (BookSpecialInfoResp) resp;
		title_edit.setText(info.specialTitle);
		// The header reuses the book row layout with "专题" in the author slot and no click action.
		addRow(book(null, info.specialTitle, "专题", info.specialDescription, info.specialCoverUrl), null);
		addBooks(info.specialChildList);
	}

	@Override
	public void finish() {
		// When opened with fromSplash or isNotifyIn set, leaving through finish also opens the
		// main screen first.
		if (getIntent().getBooleanExtra("fromSplash", false) || getIntent().getBooleanExtra("isNotifyIn", false))
			startActivity(new Intent(this, HomeFramentActivity.class));
		super.finish();
	}
}
