/*
 * Rank list page built on the channel page: loadData requests the list for the rankId extra, and
 * show draws each rank as a book-style row with its image and description that opens the rank
 * pager.
 */
package com.renroro.app.reader.ui;

import android.content.Intent;
import android.view.View;

import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.response.beans.BookNewRankListResp;
import com.renroro.app.reader.response.beans.BookRankListInfo;
import com.renroro.app.reader.response.beans.Resp;

/**
 * 榜单列表（extra "rankId"）：列出各榜单，点开进入该榜单的排行页。
 */
public class BookNewRankListActivity extends BookChannelActivity {

	@Override
	protected void loadData() {
		title_edit.setText("排行榜");
		load(HttpRequestUrl.BOOKRANKLIST_URL, BookNewRankListResp.class, "rankId", getIntent().getStringExtra("rankId"));
	}

	@Override
	protected void show(Resp resp) {
		BookNewRankListResp list = (BookNewRankListResp) resp;
		// The server's title replaces the placeholder text set in loadData.
		title_edit.setText(list.title);
		if (list.rankDataList == null)
			return;
		for (final BookRankListInfo info : list.rankDataList) {
			addRow(book(info.rank_id, info.rank_name, null, info.rank_des, info.rank_img_url), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The one rank id is passed as the id array and also as the type array, so the
					// pager gets a single entry for this rank in each.
					String[] ids = {info.rank_id};
					startActivity(new Intent(mContext, RankViewPagerActivity.class).putExtra("rankDataId", info.rank_id)
							.putExtra("rankDataIdArr", ids).putExtra("rankDataTypeArr", ids));
				}
			});
		}
	}
}
