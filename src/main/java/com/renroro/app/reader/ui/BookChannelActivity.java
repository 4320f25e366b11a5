/*
 * Builds a native store page from one signed GET request by filling a vertical LinearLayout with
 * rows created in code. loadData picks the endpoint and title, load sends the request and, on a
 * "0000" reply, clears the container and calls show, and show turns the reply into rows through
 * addModule, addTitle, addBooks and addRow. Subclasses override only loadData and show. Every kind
 * of book bean is passed through Gson into LabelColumnData.Book so that one adapter layout can
 * draw them all. Loading and error overlays are switched around each request, and requests are
 * tagged with the activity so that onStop can cancel them.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renroro.app.book.R;
import com.renroro.app.reader.bookstore.BookStoreHelper;
import com.renroro.app.reader.dataAdapter.BookListAdapter;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.model.bean.LabelColumnData;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.response.beans.BookChannelHomeInfoResp;
import com.renroro.app.reader.response.beans.BookChannelHomeResp;
import com.renroro.app.reader.response.beans.BookLabelInfo;
import com.renroro.app.reader.response.beans.RankDataInfoResp;
import com.renroro.app.reader.response.beans.RecommmendDataInfoResp;
import com.renroro.app.reader.response.beans.Resp;
import com.renroro.app.reader.response.beans.SpecialDataInfoResp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.v2.net.util.ApiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 频道首页（extra "channelId"）：按模块列出推荐图、榜单、精品书、专题和标签。
 * 书城的其他原生页面（专题详情、特价、新榜单）继承它，只换接口和数据的显示。
 */
public class BookChannelActivity extends SwipeBackActivity implements View.OnClickListener {
	protected Context mContext;
	protected TextView title_edit;
	protected LinearLayout channel_content;
	private View llLoading, llError;
	/**
	 * Shared by addBooks and book to turn beans into LabelColumnData.Book through a JSON tree.
	 */
	private final Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		setContentView(R.layout.bookchannel_layout);
		((ImageView) findViewById(R.id.menu_left)).setImageResource(R.drawable.left_back);
		((ImageView) findViewById(R.id.more_btn)).setImageResource(R.drawable.icon_search);
		title_edit = (TextView) findViewById(R.id.title_edit);
		channel_content = (LinearLayout) findViewById(R.id.channel_content);
		llLoading = findViewById(R.id.llLoading);
		llError = findViewById(R.id.llError);
		// Back, search and retry all go to this activity's onClick, which dispatches on the view
		// id.
		for (int id : new int[]{R.id.title_left, R.id.more_btn, R.id.btnRetry})
			findViewById(id).setOnClickListener(this);
		// INVISIBLE keeps the button's space in the title bar while hiding it.
		findViewById(R.id.btnGo2BookShelf).setVisibility(View.INVISIBLE);
		loadData();
	}

	/** 请求本页数据 */
	protected void loadData() {
		title_edit.setText("频道");
		// A missing channelId extra is null and is then left out of the query, because load skips
		// empty values.
		load(HttpRequestUrl.BOOKCHANNELHOME_URL, BookChannelHomeResp.class, "channelId", getIntent().getStringExtra("channelId"));
	}

	/** 显示本页数据 */
	protected void show(Resp resp) {
		// The cast depends on loadData having asked for BookChannelHomeResp, so a subclass that
		// changes loadData must also override show.
		List<BookChannelHomeInfoResp> list = ((BookChannelHomeResp) resp).mbookChannelList;
		if (list != null)
			for (BookChannelHomeInfoResp m : list)
				addModule(m.title, null, m.recommendDataList, m.rankList, m.boutiqueDataList, m.specialDataList, m.mLabelList);
	}

	/** 公共参数加页面参数，签名后以GET请求，infocode为"0000"时显示 */
	protected <T extends Resp> void load(String url, Class<T> cls, String... params) {
		// The loading overlay is shown and the error overlay hidden before every request, retries
		// included.
		llLoading.setVisibility(View.VISIBLE);
		llError.setVisibility(View.GONE);
		Map<String, String> map = ApiHelper.getInstance().getCommonMap();
		// params are read as key, value pairs; a trailing key without a value is ignored, e.g.
		// ("a", "1", "b") adds only a=1.
		for (int i = 0; i + 1 < params.length; i += 2)
			map.put(params[i], params[i + 1]);
		StringBuilder sb = new StringBuilder(url);
		for (Map.Entry<String, String> e : map.entrySet()) {
			// Null or empty values are skipped. The separator is "?" while the URL has none,
			// nothing when it already ends in "?", and "&" otherwise; e.g. base u with a=1 then
			// b=2 gives u?a=1&b=2.
			if (!TextUtils.isEmpty(e.getValue()))
				sb.append(sb.indexOf("?") < 0 ? "?" : sb.charAt(sb.length() - 1) == '?' ? "" : "&")
						.append(e.getKey()).append('=').append(e.getValue());
		}
		// The finished URL is signed only after every parameter is in place, and the request is
		// tagged with this activity so that onStop can cancel it.
		RequestManager.addRequest(new GsonRequest<T>(CommonUtil.signUrl(sb.toString()), cls, null, new Response.Listener<T>() {
			@Override
			public void onResponse(T resp) {
				// Any other infocode, null included, is handled like a network failure and shows
				// the retry view.
				if ("0000".equals(resp.getInfocode())) {
					llLoading.setVisibility(View.GONE);
					// Old rows are removed only on success, so a failed retry leaves earlier
					// content in place.
					channel_content.removeAllViews();
					show(resp);
				} else {
					showError();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showError();
			}
		}), this);
	}

	private void showError() {
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.VISIBLE);
	}

	/** 一个模块：标题(有labelId时可点开标签页)、推荐图、榜单、书籍、专题、标签 */
	protected void addModule(String title, final String labelId, List<RecommmendDataInfoResp> recommends,
			List<RankDataInfoResp> ranks, List<?> books, List<SpecialDataInfoResp> specials, List<BookLabelInfo> labels) {
		// The title row is always added, even for a null title, and becomes tappable only when a
		// labelId is given.
		TextView tvTitle = addTitle(title);
		if (!TextUtils.isEmpty(labelId)) {
			tvTitle.append("  更多>");
			tvTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(mContext, TestViewPagerActivity.class).putExtra("labelId", labelId));
				}
			});
		}
		if (recommends != null) {
			for (final RecommmendDataInfoResp r : recommends) {
				ImageView iv = new ImageView(this);
				iv.setAdjustViewBounds(true);
				iv.setImageResource(R.drawable.cover_loading);
				// With null default and error drawables, the cover_loading image stays unless a
				// bitmap actually arrives.
				RequestManager.loadImage(r.recommend_img_url, RequestManager.getImageListener(iv, null, null));
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// recommend_type must parse as an integer; a null or non-numeric type
						// makes the tap do nothing.
						try {
							new BusinessUtil(mContext).linkAct(Integer.parseInt(r.recommend_type), r.recommend_id);
						} catch (NumberFormatException e) {
						}
					}
				});
				channel_content.addView(iv);
			}
		}
		// Each rank adds its own subtitle row followed by its books.
		if (ranks != null) {
			for (RankDataInfoResp rank : ranks) {
				addTitle(rank.rankDateTitle);
				addBooks(rank.rankDataList);
			}
		}
		// addBooks returns at once on null, so a module without books adds nothing here.
		addBooks(books);
		if (specials != null) {
			for (SpecialDataInfoResp s : specials) {
				// Specials arrive with either camelCase or underscore field names; the camelCase
				// value wins unless it is empty, e.g. specialId "" and special_id "7" give 7.
				final String id = TextUtils.isEmpty(s.specialId) ? s.special_id : s.specialId;
				addRow(book(null, TextUtils.isEmpty(s.specialTitle) ? s.special_title : s.specialTitle, "专题", s.specialDescription,
						TextUtils.isEmpty(s.specialCoverUrl) ? s.special_img_url : s.specialCoverUrl), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(BookStoreHelper.getInstance().topic(mContext, id));
					}
				});
			}
		}
		if (labels != null) {
			for (final BookLabelInfo label : labels) {
				// Each label is drawn as its own tappable title row rather than as a separate
				// widget.
				TextView tv = addTitle(label.labelName);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(mContext, TestViewPagerActivity.class).putExtra("labelId", label.labelId));
					}
				});
			}
		}
	}

	protected TextView addTitle(String title) {
		TextView tv = new TextView(this);
		tv.setText(title);
		tv.setTextSize(16);
		tv.setTextColor(getResources().getColor(R.color.color333333));
		tv.setBackgroundColor(getResources().getColor(R.color.colorf0f0f0));
		tv.setPadding(20, 16, 20, 16);
		channel_content.addView(tv);
		return tv;
	}

	/** 把各种书籍bean(bookId、bookName、bookAuthor、bookDescription或bookContent、bookCoverUrl)列成书籍行，点开详情 */
	protected void addBooks(List<?> beans) {
		if (beans == null)
			return;
		List<LabelColumnData.Book> books = new ArrayList<LabelColumnData.Book>();
		for (Object bean : beans) {
			// Any bean is written to a JSON tree and read back as a Book, so only its field names
			// matter and fields that Book lacks are dropped.
			JsonObject o = gson.toJsonTree(bean).getAsJsonObject();
			// Text found only in bookContent is copied into bookDescription, e.g. {bookContent:
			// "x"} ends up with bookDescription "x"; an existing bookDescription is kept.
			if (!o.has("bookDescription") && o.has("bookContent"))
				o.add("bookDescription", o.get("bookContent"));
			books.add(gson.fromJson(o, LabelColumnData.Book.class));
		}
		// The adapter only inflates and binds rows, which go straight into the LinearLayout
		// instead of a ListView, so every row is built at once.
		BookListAdapter adapter = new BookListAdapter(this, books, R.layout.book_item_layout);
		for (int i = 0; i < books.size(); i++) {
			// The id is captured per row so that each tap opens the detail page of its own book.
			final String bookId = books.get(i).getBookId();
			View row = adapter.getView(i, null, channel_content);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(BookStoreHelper.getInstance().detail(mContext, bookId));
				}
			});
			channel_content.addView(row);
		}
	}

	/**
	 * Builds a Book through the same JSON route so that non-book items such as specials or ranks
	 * can use the book row layout; null arguments become JSON nulls and leave those fields null.
	 */
	protected LabelColumnData.Book book(String id, String name, String author, String des, String cover) {
		JsonObject o = new JsonObject();
		o.addProperty("bookId", id);
		o.addProperty("bookName", name);
		o.addProperty("bookAuthor", author);
		o.addProperty("bookDescription", des);
		o.addProperty("bookCoverUrl", cover);
		return gson.fromJson(o, LabelColumnData.Book.class);
	}

	protected void addRow(LabelColumnData.Book book, View.OnClickListener l) {
		List<LabelColumnData.Book> one = new ArrayList<LabelColumnData.Book>();
		one.add(book);
		// A one-item throwaway adapter renders the row; a null listener gives a row that does
		// nothing when tapped.
		View row = new BookListAdapter(this, one, R.layout.book_item_layout).getView(0, null, channel_content);
		row.setOnClickListener(l);
		channel_content.addView(row);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.more_btn:
			startActivity(SearchBookActivity.newIntent(mContext));
			break;
		case R.id.btnRetry:
			loadData();
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels every request tagged with this activity, so no reply reaches views after the
		// page has stopped.
		RequestManager.cancelAll(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A request cut off by onStop leaves the loading overlay visible, which is the sign to
		// reload when the page returns; loaded or failed pages stay as they are.
		if (llLoading.getVisibility() == View.VISIBLE)
			loadData();
	}
}
