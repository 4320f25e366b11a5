/*
 * Free and discount page built on the channel page; loadData sends no page parameters, and show
 * turns each price module into a channel module with an optional remaining-time suffix.
 */
package com.renroro.app.reader.ui;

import android.text.TextUtils;

import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.response.beans.BookNewSpriceHomeResp;
import com.renroro.app.reader.response.beans.BookSpriceNewItemResp;
import com.renroro.app.reader.response.beans.Resp;

/**
 * 免费特价：按模块（标题、剩余时间、推荐图、榜单、书籍，有更多时可进标签页）列出。
 */
public class BookNewSpecialPriceActivity extends BookChannelActivity {

	@Override
	protected void loadData() {
		title_edit.setText("免费特价");
		load(HttpRequestUrl.BOOKNEWSPRICEHOME_URL, BookNewSpriceHomeResp.class);
	}

	@Override
	protected void show(Resp resp) {
		BookNewSpriceHomeResp home = (BookNewSpriceHomeResp) resp;
		if (home.bookspecialPriceList == null)
			return;
		for (BookSpriceNewItemResp m : home.bookspecialPriceList) {
			// e.g. title "限免" with remainingTime "2天" shows 限免（剩余2天）; an empty time leaves the
			// title unchanged.
			String title = TextUtils.isEmpty(m.remainingTime) ? m.title : m.title + "（剩余" + m.remainingTime + "）";
			// Only isMore equal to "1" passes lableId, which makes the title tappable; this reply
			// carries no specials or labels.
			addModule(title, "1".equals(m.isMore) ? m.lableId : null, m.recommendDataList, m.rankList, m.boutiqueDataList, null, null);
		}
	}
}
