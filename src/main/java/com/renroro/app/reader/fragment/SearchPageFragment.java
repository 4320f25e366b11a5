/*
 * Builds the search start screen. One signed request fills the hot keyword cloud and the hot book
 * list, and the input box drives a drop-down that mixes saved history with server suggestions.
 * Typing calls loadSuggest, while an empty box, or a tap on it, shows history alone. Every way of
 * searching (keyboard action, search button, history item, hot keyword) ends in search, which
 * saves the key in shared preferences and then opens the result list; picking a server suggestion
 * opens that book's details instead. mActivity is set in onActivityCreated and nearly every method
 * uses it.
 */
package com.renroro.app.reader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroro.app.book.R;
import com.renroro.app.reader.bookstore.BookStoreHelper;
import com.renroro.app.reader.dao.beans.SearchTop10Info;
import com.renroro.app.reader.dataAdapter.BookListAdapter;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.model.bean.LabelColumnData;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.ui.SearchPageActivity;
import com.renroro.app.reader.ui.SearchResultListActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.PreferencesUtils;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.KeywordsFlow;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索首页：热门搜索词(可换一批)、热搜书单，输入框给出搜索历史和搜索建议，搜索后进入SearchResultListActivity。
 */
public class SearchPageFragment extends BaseFragment implements View.OnClickListener {

	/** 搜索建议：id为空是搜索历史，否则是一本书 */
	public static class Suggest {
		private String id;
		private String title;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		/**
		 * Two suggestions are equal only when both id and title match, so a history entry (empty
		 * id) and a server book with the same title can both appear. TextUtils.equals treats two
		 * nulls as equal.
		 */
		@Override
		public boolean equals(Object o) {
			return o instanceof Suggest && TextUtils.equals(id, ((Suggest) o).id)
					&& TextUtils.equals(title, ((Suggest) o).title);
		}

		/**
		 * Hashes the title alone, which stays consistent with equals because equal objects always
		 * share a title.
		 */
		@Override
		public int hashCode() {
			return title == null ? 0 : title.hashCode();
		}

		/**
		 * ArrayAdapter shows non-text items through toString, so each drop-down row displays the
		 * title.
		 */
		@Override
		public String toString() {
			return title;
		}
	}

	/** solr建议接口的返回 {"response":{"docs":[{"id","title"}]}} */
	static class SuggestResp {
		/**
		 * Gson fills this from the JSON. Either level may be missing, which loadSuggest checks
		 * before reading docs.
		 */
		Docs response;

		static class Docs {
			List<Suggest> docs;
		}
	}

	/**
	 * Preferences key under which all searched keys are stored as one '#'-joined string.
	 */
	final String SEARCH_HOSTORY = "search_history";
	SearchPageActivity mActivity;
	AutoCompleteTextView actInput;
	View ibClear, llLoading, llError;
	KeywordsFlow keywordsFlow;
	TextView tvSearchTitle;
	LinearLayout llContainer;
	/**
	 * Hot keywords from the last successful load. It starts empty, so showKeys does nothing before
	 * data arrives.
	 */
	String[] keys = new String[0];
	/**
	 * Start of the next keyword batch, which showKeys keeps below keys.length.
	 */
	int keyIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_top_page, container, false);
		view.findViewById(R.id.flInfo).setVisibility(View.GONE);
		view.findViewById(R.id.flInput).setVisibility(View.VISIBLE);
		view.findViewById(R.id.btnGo2BookShelf).setVisibility(View.INVISIBLE);
		llLoading = view.findViewById(R.id.llLoading);
		llError = view.findViewById(R.id.llError);
		ibClear = view.findViewById(R.id.ibClear);
		ibClear.setVisibility(View.INVISIBLE);
		// All these buttons go through this fragment's onClick switch.
		for (int id : new int[]{R.id.ibBack, R.id.ibSearch, R.id.ibClear, R.id.btnRetry, R.id.ibKeysRefresh})
			view.findViewById(id).setOnClickListener(this);
		tvSearchTitle = (TextView) view.findViewById(R.id.tvSearchTitle);
		llContainer = (LinearLayout) view.findViewById(R.id.llContainer);
		keywordsFlow = (KeywordsFlow) view.findViewById(R.id.keywordsFlow);
		keywordsFlow.setDuration(1500);
		// Keyword clicks also reach onClick and fall into its default branch, which searches the
		// clicked word.
		keywordsFlow.setOnItemClickListener(this);
		actInput = (AutoCompleteTextView) view.findViewById(R.id.actInput);
		actInput.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.search_keylist_bg_new));
		actInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString().trim();
				ibClear.setVisibility(key.length() > 0 ? View.VISIBLE : View.INVISIBLE);
				// An empty box shows the whole history, because the prefix "" matches every entry.
				// Any text asks for filtered history plus server suggestions.
				if (key.length() == 0) {
					showSuggest(history(""));
				} else {
					loadSuggest(key);
				}
			}
		});
		actInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true for every action, so the keyboard gets no default handling, but
				// only the search action starts a search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
					search(actInput.getText().toString());
				return true;
			}
		});
		actInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on an empty box reopens the history list. With text present, the drop-down
				// is left as typing set it.
				if (actInput.getText().toString().trim().length() == 0)
					showSuggest(history(""));
			}
		});
		actInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Suggest suggest = (Suggest) parent.getItemAtPosition(position);
				// History entries carry an empty id and run a new search. Server suggestions carry
				// a book id and open that book's details.
				if (TextUtils.isEmpty(suggest.getId())) {
					search(suggest.getTitle());
				} else {
					startActivity(BookStoreHelper.getInstance().detail(mActivity, suggest.getId()));
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must be set before loadData, whose request and callbacks use the activity.
		mActivity = (SearchPageActivity) getActivity();
		loadData();
	}

	private void loadData() {
		llLoading.setVisibility(View.VISIBLE);
		llError.setVisibility(View.GONE);
		// Network type 0 is treated as offline: no request is sent and the retry panel is shown.
		if (mActivity.application.getNetworkType() == 0) {
			Toast.makeText(mActivity, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
			showError();
			return;
		}
		// The fixed "1", user id, version and app key fill SEARCH_PAGE_URL's placeholders in
		// order. The URL is signed before sending.
		String reqUrl = String.format(HttpRequestUrl.SEARCH_PAGE_URL, "1", StorageUtils.getUserLoginInfo(mActivity, "user_id"),
				CommonUtil.getCverInfo(mActivity), CommonUtil.getMetaValue(mActivity, "KONGAD_APPKEY"));
		executeRequest(new GsonRequest<SearchTop10Info>(CommonUtil.signUrl(reqUrl), SearchTop10Info.class, null,
				new Response.Listener<SearchTop10Info>() {
					@Override
					public void onResponse(SearchTop10Info info) {
						// Only "0000" counts as success. Any other code, like a network error,
						// shows the error panel with its retry button.
						if ("0000".equals(info.ret)) {
							llLoading.setVisibility(View.GONE);
							showTop(info);
						} else {
							showError();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showError();
					}
				}));
	}

	private void showError() {
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.VISIBLE);
	}

	/** 热词为 "个数;词1,词2,..."（或只有词表），热搜书逐行列出 */
	private void showTop(SearchTop10Info info) {
		String hotKeys = info.getHotKeys();
		if (!TextUtils.isEmpty(hotKeys)) {
			int i = hotKeys.indexOf(';');
			// For "3;a,b,c,d", i is 1, MAX becomes 3 and keys are a to d. With no ';', i is -1 and
			// substring(0) keeps the whole string as the list. With a leading ';' (i = 0) or a
			// non-numeric count, the old MAX is kept. MAX is static, so the new count affects
			// every KeywordsFlow.
			try {
				if (i > 0)
					KeywordsFlow.MAX = Integer.valueOf(hotKeys.substring(0, i));
			} catch (NumberFormatException e) {
			}
			keys = hotKeys.substring(i + 1).split(",");
			showKeys();
		}
		tvSearchTitle.setText(info.getHotSearchTitle());
		// Cleared first so a reload does not append a second copy of the rows.
		llContainer.removeAllViews();
		if (info.getHotSearchDataList() == null)
			return;
		final List<LabelColumnData.Book> books = info.topBook2Book();
		BookListAdapter adapter = new BookListAdapter(mActivity, books, R.layout.book_item_layout);
		for (int i = 0; i < books.size(); i++) {
			// Copied into a final local so each row's listener keeps its own book.
			final String bookId = books.get(i).getBookId();
			// Rows come from the adapter's getView but go into a plain LinearLayout, so every row
			// is built at once and none are recycled.
			View row = adapter.getView(i, null, llContainer);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(BookStoreHelper.getInstance().detail(mActivity, bookId));
				}
			});
			llContainer.addView(row);
		}
	}

	/** 每次显示MAX个热词，"换一批"依次轮换 */
	private void showKeys() {
		if (keys.length == 0)
			return;
		keywordsFlow.rubKeywords();
		// With 5 keys and MAX 3, the first call shows keys 0,1,2 and sets keyIndex to 3; the next
		// shows 3,4,0 and sets it to 1. The i < keys.length bound keeps a word from repeating in
		// one batch when MAX exceeds the list size.
		for (int i = 0; i < KeywordsFlow.MAX && i < keys.length; i++)
			keywordsFlow.feedKeyword(keys[(keyIndex + i) % keys.length]);
		keyIndex = (keyIndex + KeywordsFlow.MAX) % keys.length;
		keywordsFlow.go2Show(1);
	}

	/** 以prefix开头的搜索历史（历史以'#'分隔保存） */
	private List<Suggest> history(String prefix) {
		List<Suggest> list = new ArrayList<Suggest>();
		String searchHistory = PreferencesUtils.getString(mActivity, SEARCH_HOSTORY);
		if (TextUtils.isEmpty(searchHistory))
			return list;
		// Entries keep their saved order. The contains check drops duplicates.
		for (String title : searchHistory.split("#")) {
			Suggest suggest = new Suggest();
			// The empty id marks the entry as history for the item click handler.
			suggest.setId("");
			suggest.setTitle(title);
			if (title.startsWith(prefix) && !list.contains(suggest))
				list.add(suggest);
		}
		return list;
	}

	private void loadSuggest(final String key) {
		// Offline, only matching history is offered.
		if (mActivity.application.getNetworkType() == 0) {
			showSuggest(history(key));
			return;
		}
		String suggestUrl;
		try {
			// The key is URL-encoded as UTF-8. If formatting or encoding throws, no suggestions
			// are shown for this change.
			suggestUrl = String.format(HttpRequestUrl.SUGGEST, URLEncoder.encode(key, "utf-8"), CommonUtil.getCverInfo(mActivity));
		} catch (Exception e) {
			return;
		}
		// One request is sent per text change. There is no error listener, so a failed request
		// changes nothing on screen.
		executeRequest(new GsonRequest<SuggestResp>(suggestUrl, SuggestResp.class, null, new Response.Listener<SuggestResp>() {
			@Override
			public void onResponse(SuggestResp resp) {
				// History matches come first, followed by the server's books.
				List<Suggest> list = history(key);
				if (resp.response != null && resp.response.docs != null)
					list.addAll(resp.response.docs);
				// 输入已变化则丢弃
				if (key.equals(actInput.getText().toString().trim()))
					showSuggest(list);
			}
		}, null));
	}

	private void showSuggest(List<Suggest> list) {
		// An empty list leaves the current adapter and drop-down as they are instead of opening an
		// empty box.
		if (list.isEmpty())
			return;
		actInput.setAdapter(new ArrayAdapter<Suggest>(mActivity, R.layout.search_result_item,
				R.id.online_user_list_item_textview, list));
		actInput.showDropDown();
	}

	private void search(String key) {
		key = key.trim();
		if (TextUtils.isEmpty(key)) {
			Toast.makeText(mActivity, "请输入搜索内容", Toast.LENGTH_SHORT).show();
			actInput.requestFocus();
			return;
		}
		String searchHistory = PreferencesUtils.getString(mActivity, SEARCH_HOSTORY);
		if (TextUtils.isEmpty(searchHistory)) {
			PreferencesUtils.putString(mActivity, SEARCH_HOSTORY, key);
		} else if (!("#" + searchHistory + "#").contains("#" + key + "#")) {
			PreferencesUtils.putString(mActivity, SEARCH_HOSTORY, searchHistory + "#" + key);
		}
		actInput.dismissDropDown();
		// The trimmed key travels as the searchKey extra.
		startActivity(new Intent(mActivity, SearchResultListActivity.class).putExtra("searchKey", key));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			mActivity.exitActivity();
			break;
		case R.id.ibSearch:
			search(actInput.getText().toString());
			break;
		case R.id.ibClear:
			// Clearing the text fires afterTextChanged, which hides ibClear and shows the history.
			actInput.setText("");
			actInput.requestFocus();
			break;
		case R.id.btnRetry:
			// Repeats the whole page load, including the offline check.
			loadData();
			break;
		case R.id.ibKeysRefresh:
			// Rotates to the next batch from keys without a new request.
			showKeys();
			break;
		default:
			// 热词
			if (v instanceof TextView)
				search(((TextView) v).getText().toString());
			break;
		}
	}
}
