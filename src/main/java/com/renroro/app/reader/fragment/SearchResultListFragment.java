/*
 * Shows paged book search results for one keyword, plus a search box whose dropdown offers past
 * queries and server suggestions. newInstance stores the keyword in the arguments, and onCreate
 * reads it back. onCreateView builds the views, and onActivityCreated wires the listeners, binds
 * `data` to the list and requests the first page. Each loadSearchData call asks for LOAD_COUNT
 * books starting at offset data.size() and appends the reply. Scrolling to the bottom asks for the
 * next page, and new searches clear `data` first. Typing posts a SEARCH message to `handler`,
 * which starts a SearchTask; its result replaces suggestList only if the box still holds the same
 * text.
 */
package com.renroro.app.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.dao.beans.SearchResultInfo;
import com.renroro.app.reader.dataAdapter.BookListAdapter;
import com.renroro.app.reader.fragment.SearchPageFragment.Suggest;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.inface.impls.OnLoadingInterface;
import com.renroro.app.reader.model.bean.LabelColumnData.Book;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.ui.BookInfoActivity;
import com.renroro.app.reader.ui.SearchResultListActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.PreferencesUtils;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.StringUtils;
import com.renroro.app.reader.v2.util.ToastUtil;
import com.renroro.app.reader.widget.LoadingFooter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索结果列表
 */
public class SearchResultListFragment extends BaseFragment implements
OnLoadingInterface, OnClickListener,
		OnItemClickListener {

	final String TAG = SearchResultListFragment.class.getSimpleName();
	/**
	 * Page size for each results request; a reply with fewer books than this marks the end of the
	 * results.
	 */
	final int LOAD_COUNT = 5;

	/**
	 * Message codes handled by `handler`.
	 */
	final byte SEARCH = 1; // 搜索
	final byte SEARCH_CLICK = 2; // 点击搜索
	/**
	 * Preferences key whose value holds past queries joined by '#'.
	 */
	final String SEARCH_HOSTORY = "search_history";
	private final String SEARCH_URL = HttpRequestUrl.SUGGEST;
	private final String SEARCH_RESULT_URL = HttpRequestUrl.SEARCH_RESULT_URL;

	boolean isShowSoftInput = false;
	/**
	 * Time of the last finished results request, in whole seconds; success and error both set it,
	 * and checkTimeEnanble compares against it.
	 */
	private long lastSearchTime;

	LoadingFooter mLoadingFooter;
	AutoCompleteTextView actInput;
	FrameLayout flInfo, flInput;
	LinearLayout llLoading, llError;
	ImageButton ibBack, ibClear, ibSearch;
	Button btnRetry, btnGo2BookShelf;
	ListView lv;
	RelativeLayout rlEmpty;
	SearchResultListActivity mActivity;
	TextView tvTitleInfo, tvInfo;
	/**
	 * Keyword sent by loadSearchData; retry and the search button overwrite it from the input box.
	 */
	String searchKey;
	String commentId = "";
	BookListAdapter bookListAdapter;
	/**
	 * Books gathered from every page loaded so far; its size is the offset of the next request and
	 * the bound for item clicks.
	 */
	List<Book> data;
	/**
	 * Dropdown adapter, rebuilt by showSearchHistory and showPopWindow each time they show a list.
	 */
	MyArrayAdapter adapter;

	public static SearchResultListFragment newInstance(String searchKey) {

		SearchResultListFragment fragment = new SearchResultListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("searchKey", searchKey);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static SearchResultListFragment newInstance(Bundle bundle) {
		return newInstance(bundle.getString("searchKey"));
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchKey = getArguments().getString("searchKey");
		// Seeding lastSearchText with the opening keyword lets the 30-second repeat check apply to
		// the first search too.
		lastSearchText = searchKey;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container there is nothing to attach to, so the base class result is returned
		// and none of the fields below get set.
		if (container == null) {
			// 没有容器时不创建视图
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		View view = inflater.inflate(R.layout.fragment_search_result,
				container, false);

		llLoading = (LinearLayout) view.findViewById(R.id.llLoading);
		llError = (LinearLayout) view.findViewById(R.id.llError);

		flInfo = (FrameLayout) view.findViewById(R.id.flInfo);
		flInput = (FrameLayout) view.findViewById(R.id.flInput);
		tvTitleInfo = (TextView) view.findViewById(R.id.tvTitleInfo);
		flInfo.setVisibility(View.GONE);
		flInput.setVisibility(View.VISIBLE);

		btnRetry = (Button) view.findViewById(R.id.btnRetry);
		btnGo2BookShelf = (Button) view.findViewById(R.id.btnGo2BookShelf);
		btnRetry.setOnClickListener(this);
		btnGo2BookShelf.setOnClickListener(this);
		// The loading panel is visible from the start because onActivityCreated requests the first
		// page right away.
		btnGo2BookShelf.setVisibility(View.INVISIBLE);

		llError.setVisibility(View.GONE);
		llLoading.setVisibility(View.VISIBLE);

		rlEmpty = (RelativeLayout) view.findViewById(R.id.rlEmpty);
		rlEmpty.setVisibility(View.INVISIBLE);

		mLoadingFooter = new LoadingFooter(getActivity());
		lv = (ListView) view.findViewById(R.id.lv);
		// The footer is added here, before setAdapter in onActivityCreated, because older ListView
		// versions only accept footers before an adapter is set.
		lv.addFooterView(mLoadingFooter.getView());

		ibBack = (ImageButton) view.findViewById(R.id.ibBack);
		ibClear = (ImageButton) view.findViewById(R.id.ibClear);
		ibSearch = (ImageButton) view.findViewById(R.id.ibSearch);
		actInput = (AutoCompleteTextView) view.findViewById(R.id.actInput);
		ibClear.setVisibility(View.INVISIBLE);

		ibSearch.setOnClickListener(this);
		ibClear.setOnClickListener(this);
		ibBack.setOnClickListener(this);

		actInput.setText(searchKey);
		// Puts the caret after the keyword; searchKey must be non-null here or length() throws.
		actInput.setSelection(searchKey.length());
		actInput.setDropDownBackgroundDrawable(getResources().getDrawable(
				R.drawable.search_keylist_bg_new));
		actInput.setDropDownVerticalOffset(10);
		actInput.setThreshold(0);
		actInput.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard's search key goes down the same path as the search button.
				// Returning true consumes every editor action, not only search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					ibSearch.performClick();
				}
				return true;
			}

		});

		return view;
	}
	
	
	//文本框变化的监听器
	TextWatcher watcher = new TextWatcher() {
		// Trimmed text from before the edit. If only the surrounding spaces change, no lookup
		// starts: "abc" to "abc " trims to the same string.
		String lastStr = "";

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!TextUtils.isEmpty(s + "")) {
				ibClear.setVisibility(View.VISIBLE);
			} else {
				ibClear.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			this.lastStr = s.toString().trim();
		}

		@Override
		public void afterTextChanged(Editable s) {
			String nowStr = s.toString().trim();
			// Old suggestions are dropped at once so the dropdown doesn't show matches for the
			// previous text while the new lookup runs.
			suggestList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (TextUtils.isEmpty(nowStr)) {
				// An emptied box shows the stored history instead of asking the server.
				showSearchHistory();
			}
			else {
				if(!nowStr.equals(lastStr)){
					//异步收索
					Message msg = handler.obtainMessage(SEARCH);
					msg.obj = nowStr;
					handler.sendMessage(msg);
				}
			}
		}

	};

	/**
	 * Splits the stored history on '#' into history-style entries (empty id) and shows them in a
	 * new dropdown. Duplicates are skipped through Suggest's equals. When no history is stored,
	 * nothing is shown.
	 */
	protected void showSearchHistory() {
		suggestList.clear();
		String searchHistory = PreferencesUtils.getString(mActivity, SEARCH_HOSTORY);
		if(!TextUtils.isEmpty(searchHistory)){
			String arr[] = searchHistory.split("#");
			for(int i = 0;i < arr.length;++i){
				Suggest suggest = new Suggest();
				suggest.setId("");
				suggest.setTitle(arr[i]);
				if(!suggestList.contains(suggest)){
					suggestList.add(suggest);		
				}
			}
			if(!suggestList.isEmpty()){
				adapter = new MyArrayAdapter(mActivity.application, R.layout.search_result_item, suggestList);			
				actInput.setAdapter(adapter);
				actInput.showDropDown();
			}
	    }
		
	}

	/**
	 * Returns the history entries that start with `world`, as history-style entries with an empty
	 * id. For example, history "java#jazz#python" with world "ja" gives java and jazz.
	 */
	private List<Suggest> getSuggest(String world) {
		List<Suggest> res = new ArrayList<Suggest>();
        String searchHistory = PreferencesUtils.getString(mActivity, SEARCH_HOSTORY);
        String[] arr = searchHistory.split("#");
        for(int i = 0;i < arr.length;++i){
        	if (arr[i].startsWith(world)) {				
				Suggest suggest = new Suggest();
				suggest.setId("");
				suggest.setTitle(arr[i]);
				if(!res.contains(suggest)){
					res.add(suggest);
				}
			}
        }
        return res;
	}

	private int mPage = 1;
	private List<Suggest> suggestList = new ArrayList<Suggest>();

	/**
	 * Puts the current suggestList behind a new adapter; does nothing when the list is empty.
	 */
	public void showPopWindow() {
		if (!suggestList.isEmpty()) {
			adapter = new MyArrayAdapter(mActivity.application, R.layout.search_result_item, suggestList);			
			actInput.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	
	//隐藏软键盘
	private void hideKeyboard(){		
		InputMethodManager imm = null;
		imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {			
		   imm.hideSoftInputFromWindow(actInput.getWindowToken(), 0);
		 }
	}
	
	/**
	 * SEARCH starts a suggestion lookup for the text in msg.obj. SEARCH_CLICK runs the search
	 * button's logic and then hides the keyboard.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEARCH:
				String searchText = (String) msg.obj;
				//异步收索
				search(searchText);
				break;
			
			case SEARCH_CLICK:
				ibSearch.performClick();
				hideKeyboard();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host activity must be a SearchResultListActivity, or this cast throws.
		mActivity = (SearchResultListActivity) getActivity();

		//结果输入框的监听
		actInput.addTextChangedListener(watcher);
		
		actInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Focusing an empty box shows the history dropdown.
				if(hasFocus){
					if(TextUtils.isEmpty(actInput.getText().toString().trim())){
						showSearchHistory();
					}
				}
			}
		});
		
		actInput.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showSearchHistory();
			}
		});
		
		lv.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// onScroll fires many times per gesture. Returning while a page is loading or
				// after the last page keeps duplicate requests from going out.
				if (mLoadingFooter.getState() == LoadingFooter.State.Loading
						|| mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
					return;
				}
				//判断是否滚到最后一行
				if (firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount != 0
						&& totalItemCount != lv.getHeaderViewsCount()
								+ lv.getFooterViewsCount()
						&& bookListAdapter.getCount() > 0) {
					loadSearchData();
				}
			}

		});
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Records the search results page as the source before opening a book.
				PocketreadingApplication.cc =Constant.CC_SEARCH_RESULT_PAGE;
				
				// 点击加载更多的底部视图时不跳转
				if (position < 0 || position >= data.size()) {
					return;
				}
				Book book = data.get(position);
				String bookId = book.getBookId();
				Intent mIntent = new Intent(getActivity(),BookInfoActivity.class);
				mIntent.putExtra("bookId", bookId);
				getActivity().startActivity(mIntent);
			}
		});

		data = new ArrayList<Book>();
		bookListAdapter = new BookListAdapter(mActivity, data,
				R.layout.book_item_layout);
		lv.setAdapter(bookListAdapter);
		
		// A fresh list replaces the one from the field initializer.
		suggestList = new ArrayList<Suggest>();        
		loadSearchData();
	}

	private void loadSearchData() {
		// The Loading state blocks further scroll-triggered loads until the reply sets Idle or
		// TheEnd.
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		// The full-screen loading panel is used only for the first page; later pages show progress
		// in the footer.
		if (data.size() == 0) {
			showLoading();
		}
		// Pending requests for this fragment are cancelled first, so a reply for an earlier
		// keyword is not appended after a new search cleared `data`.
		RequestManager.cancelAll(this);
		String reqUrl = "";
		 String userId = StorageUtils.getUserLoginInfo(getActivity(),
		 "user_id");
		try {
			// Format arguments, in order: URL-encoded keyword, offset, page size, user id, client
			// version, app key. After two full pages, data.size() is 10, so the third request
			// starts at 10. UTF-8 is always supported, so the catch branch does not run and reqUrl
			// is not left empty.
			reqUrl = String.format(SEARCH_RESULT_URL,
					URLEncoder.encode(searchKey, "utf-8"), data.size(),
					LOAD_COUNT, userId, CommonUtil.getCverInfo(getActivity()),CommonUtil.getMetaValue(getActivity(),"KONGAD_APPKEY"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		GsonRequest<SearchResultInfo> request = new GsonRequest<SearchResultInfo>(CommonUtil.signUrl(reqUrl),
				SearchResultInfo.class,null, new Listener<SearchResultInfo>() {

					@Override
					public void onResponse(SearchResultInfo searchResultInfo) {
						lastSearchTime = System.currentTimeMillis() / 1000;
						CommonUtil.getInstance().dismissLoadingDialog();
						// "0000" is the success code; any other code shows the server's msg.
						if ("0000".equals(searchResultInfo.ret)) {
							List<Book> list = searchResultInfo.getSearchDataList();
							if (list != null && list.size() > 0) {
								showListView();
								data.addAll(list);
								bookListAdapter.notifyDataSetChanged();

								// A short page ends paging. For example, 3 books < 5 sets TheEnd,
								// and the scroll listener stops loading.
								if (list.size() < LOAD_COUNT) {
									mLoadingFooter
											.setState(LoadingFooter.State.TheEnd,
													0);
								} else {
									mLoadingFooter.setState(
											LoadingFooter.State.Idle, 0);
								}
							} else {
								mLoadingFooter.setState(
										LoadingFooter.State.TheEnd, 0);
								// An empty page ends paging; the empty screen appears only when no
								// earlier page gave results.
								if (data.size() == 0) {
									showEmptyInfo();
								} else {
									showListView();
								}
							}
						} else {
							// Idle lets a later scroll retry the same offset. Books already loaded
							// stay on screen, and the error panel appears only when there are
							// none.
							mLoadingFooter.setState(LoadingFooter.State.Idle, 0);
							if (data.size() != 0) {
								showListView();
							}else{
								showError();
							}
							Toast.makeText(mActivity,
									""+searchResultInfo.msg, Toast.LENGTH_SHORT)
									.show();
						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures are treated like a failure code: footer Idle, list kept
						// if it has books, otherwise the error panel.
						lastSearchTime = System.currentTimeMillis() / 1000;
						mLoadingFooter.setState(LoadingFooter.State.Idle, 0);
						if (data.size() != 0) {
							showListView();
						}else{
							showError();
						}
						Toast.makeText(mActivity,
								"获取失败，请稍候再试",
								Toast.LENGTH_SHORT).show();
					}
				});
		executeRequest(request);
	}

	protected void showListView() {
		rlEmpty.setVisibility(View.GONE);
		lv.setVisibility(View.VISIBLE);
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.GONE);
	}

	/**
	 * Only swaps loading for the error panel; the list and empty views keep their visibility.
	 */
	private void showError() {
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.VISIBLE);
	}

	protected void showEmptyInfo() {
		rlEmpty.setVisibility(View.VISIBLE);
		lv.setVisibility(View.GONE);
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.GONE);
	}

	protected void showLoading() {
		rlEmpty.setVisibility(View.GONE);
		lv.setVisibility(View.GONE);
		llLoading.setVisibility(View.VISIBLE);
		llError.setVisibility(View.GONE);
	}

	/**
	 * Cancels this fragment's pending results requests.
	 */
	public void onDismiss() {
		RequestManager.cancelAll(this);
	}

	public void onCancle() {
		Toast.makeText(mActivity, "onCancle", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Text of the last submitted search; with lastSearchTime it blocks repeating the same query
	 * too soon.
	 */
	private String lastSearchText = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRetry:
			// Retry reads the current box text and restarts from offset 0. Unlike the search
			// button, it checks neither the network nor empty input.
			searchKey = actInput.getText().toString().trim();
			data.clear();
			loadSearchData();
			break;
		case R.id.ibBack:
			CommonUtil.hideSoftInput(mActivity);
			mActivity.exitActivity();
			break;
		case R.id.ibSearch:
			String content = actInput.getText().toString().trim();
			if (CommonUtil.isConnectingToInternet(mActivity) == false) {
				Toast.makeText(mActivity, "网络异常，请检查网络", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (StringUtils.isEmpty(content)) {
				Toast.makeText(mActivity, "请输入搜索内容", Toast.LENGTH_SHORT)
						.show();
				actInput.requestFocus();
				break;
			}
			// The same text is blocked until more than 30 seconds have passed since the last
			// reply. Example: reply at 100 s, same text at 120 s gives 20, not over 30, so a toast
			// shows; at 131 s it runs. Different text skips this check.
			if (lastSearchText.equals(content)) {
				if (checkTimeEnanble()) {

				} else {
					ToastUtil.getInstance().makeToast("请勿频繁搜索相同内容");
					break;
				}
			}

			lastSearchText = content;
			searchKey = content;
			// Clearing `data` resets the next request's offset to 0, so results start from the
			// first page.
			data.clear();
			loadSearchData();
			break;
		case R.id.ibClear:
			// Emptying the box makes the watcher show the history dropdown.
			actInput.setText("");
			actInput.requestFocus();
			break;

		}
	}

	/**
	 * True when strictly more than 30 seconds separate now from the last finished results request.
	 */
	private boolean checkTimeEnanble() {
		return (System.currentTimeMillis() / 1000 - lastSearchTime) > 30;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked view goes along as msg.obj; SEARCH_CLICK handling does not read it.
		Message msg = handler.obtainMessage(SEARCH_CLICK);
		msg.obj = view;
		handler.sendMessage(msg);
	}

	public void search(String key) {
		// With network type 0 no lookup starts, so the dropdown stays as the watcher left it,
		// cleared.
		if (mActivity.application.getNetworkType() != 0) {
			new SearchTask().execute(key);
		}
	}

	// 异步加载搜索建议
	class SearchTask extends AsyncTask<String, Void, String> {
		public String resultKey;
		Long starTime = 0l;
		List<Suggest> results = new ArrayList<Suggest>();

		@Override
		protected String doInBackground(String... params) {
			starTime = System.currentTimeMillis();
			LogUtil.e("SearchBookActivity", "start Time:" + starTime);
			String key = params[0];
			try {
				HttpClient hClient = new DefaultHttpClient();
				String suggestUrl = String.format(SEARCH_URL, URLEncoder.encode(key, "utf-8"), CommonUtil.getCverInfo(getActivity()));
				HttpGet hGet = new HttpGet(suggestUrl);
				ResponseHandler<String> rHandler = new BasicResponseHandler();
				results = new ArrayList<Suggest>();
				// History matches are added before the server call, so they come first in the
				// dropdown and remain even if the server call fails.
				results.addAll(getSuggest(key));
                String data = hClient.execute(hGet,rHandler);
                JSONObject jsonObj = new JSONObject(data);
                long endTime = System.currentTimeMillis()-starTime;
                LogUtil.e("SearchBookActivity", "search Time:"+((float)endTime/1000));
                LogUtil.e("SearchBookActivity", "jsonObj:"+jsonObj);
				// resultKey is set only after the reply parses as JSON. If the call or parsing
				// fails first, it stays null, and onPostExecute discards the results.
				resultKey = key;
				// Expects a reply shaped like {"response":{"docs":[...]}}; Gson turns each entry
				// of docs into a Suggest.
				JSONObject spellcheckObj = jsonObj.getJSONObject("response");
				LogUtil.e("SearchPageFragment", "suggestUrl:" + suggestUrl+"----"+spellcheckObj.toString());
				if (spellcheckObj.has("docs") 
						&& spellcheckObj.get("docs") instanceof JSONArray) {
					JSONArray docsArr = spellcheckObj.getJSONArray("docs");
					if (docsArr != null && docsArr.length() > 0) {
						TypeToken<List<Suggest>> token = new TypeToken<List<Suggest>>() {
						};
						List<Suggest> suggestRes = new Gson().fromJson(
								docsArr.toString(), token.getType());
						if (suggestRes != null) {
							results.addAll(suggestRes);
						}
					}
				}
			} catch (Exception e) {
				// Any failure here, including a missing "response" object, is only logged.
				Log.w("Error", e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Results for text the user has since changed are discarded, so a slow reply cannot
			// overwrite suggestions for newer input.
			if (actInput.getText().toString().trim().equals(resultKey)) {
				suggestList = results;
			}
			if (!suggestList.isEmpty() && actInput.getText().toString().trim().equals(resultKey)) {
				showPopWindow();
			}
		}
	}

	/**
	 * 
	 * 搜索建议下拉列表适配器
	 * 
	 */
	public class MyArrayAdapter extends ArrayAdapter<Suggest> {
		/**
		 * Row layout inflated for every suggestion.
		 */
		private int resourceId;
		public MyArrayAdapter(Context context, int textViewResourceId,
				List<Suggest> objects) {
			super(context, textViewResourceId, objects);
			this.resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			Suggest suggest = getItem(position);
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater) mActivity.getSystemService(inflater);
			View view = vi.inflate(resourceId, parent, false);
			TextView online_user_list_item_textview = (TextView) view
					.findViewById(R.id.online_user_list_item_textview);
			TextView online_user_list_item_textview_history = (TextView) view
					.findViewById(R.id.online_user_list_item_textview_history);
			// An empty id marks a history entry, which gets the history-style text view; other
			// entries are server suggestions.
			if(TextUtils.isEmpty(suggest.getId())){
				online_user_list_item_textview.setVisibility(View.GONE);
				online_user_list_item_textview_history.setVisibility(View.VISIBLE);
				online_user_list_item_textview_history.setText(suggest
					.getTitle());
			}else{
				online_user_list_item_textview_history.setVisibility(View.GONE);
				online_user_list_item_textview.setVisibility(View.VISIBLE);
				online_user_list_item_textview.setText(suggest
					.getTitle());
			}
			// The divider is hidden under the last row only.
			if(position == getCount() -1 ){
				view.findViewById(R.id.llLine).setVisibility(View.INVISIBLE);
			}else{
				view.findViewById(R.id.llLine).setVisibility(View.VISIBLE);
			}
			
			// The tag carries the row's Suggest to the click listener below.
			view.setTag(suggest);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					if(clickedView.getTag() != null && clickedView.getTag() instanceof Suggest){
						Suggest suggest = (Suggest) clickedView.getTag();
						// A history entry fills the box and runs a search. Setting the text also
						// fires the watcher, which starts a suggestion lookup. A server suggestion
						// opens that book's details by its id.
						if(TextUtils.isEmpty(suggest.getId())){
						    actInput.setText(suggest.getTitle());
						    hideKeyboard();
						    ibSearch.performClick();
						}else{
						    Intent mIntent = new Intent(getActivity(),BookInfoActivity.class);
						    mIntent.putExtra("bookId", suggest.getId());
						    getActivity().startActivity(mIntent);
						}
					}
				}
			});
			return view;
		}
	}
}
