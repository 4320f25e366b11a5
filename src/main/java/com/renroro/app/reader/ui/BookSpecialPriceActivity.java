/*
 * Older discount page built on the channel page; show lists the featured book, then each discount
 * group under its own title, then the free group, skipping any part the reply leaves null.
 */
package com.renroro.app.reader.ui;

import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.response.beans.BookSpriceDItemResp;
import com.renroro.app.reader.response.beans.BookSpriceHomeResp;
import com.renroro.app.reader.response.beans.Resp;

import java.util.Collections;

/**
 * 特价书（旧版）：特价推荐书、各折扣书单和限免书单。
 */
public class BookSpecialPriceActivity extends BookChannelActivity {

	@Override
	protected void loadData() {
		title_edit.setText("特价");
		load(HttpRequestUrl.BOOKSPRICEHOME_URL, BookSpriceHomeResp.class);
	}

	@Override
	protected void show(Resp resp) {
		BookSpriceHomeResp home = (BookSpriceHomeResp) resp;
		if (home.specialPriceBook != null)
			addBooks(Collections.singletonList(home.specialPriceBook));
		if (home.specialPriceList != null) {
			// Each discount group gets a title row followed by its book rows, in the order the
			// server sends them.
			for (BookSpriceDItemResp item : home.specialPriceList) {
				addTitle(item.specialPriceTitle);
				addBooks(item.specialDiscountPriceList);
			}
		}
		if (home.freePrice != null) {
			addTitle(home.freePrice.freePriceTitle);
			addBooks(home.freePrice.freePriceList);
		}
	}
}
