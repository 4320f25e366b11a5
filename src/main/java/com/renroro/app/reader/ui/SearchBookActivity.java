/*
 * Search screen of the book store: a ViewFlipper shows an animated cloud of hot keywords in child
 * 0 and the web search results in child 1. On each resume the keyword list is fetched from the
 * server, or the built-in defaults are used when offline or on failure. Typing posts a SEARCH
 * message to the handler, which starts a SearchTask to fetch spellcheck suggestions over HTTP.
 * Results show in the AutoCompleteTextView drop-down only if the field still holds the same text.
 * Tapping a keyword, a suggestion, the search button or the IME search action all end in
 * searchData, which loads the result page into the WebView.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.renroro.app.book.R;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.BaseWebView;
import com.renroro.app.reader.view.KeywordsFlow;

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
 * 
 * @Description: 搜索书箱
 * 
 */
public class SearchBookActivity extends BaseWebViewActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{

	private Context mContext;
	/**
	 * Default hot keywords. paxSearchKey replaces this with the server's list, and the array is
	 * static, so the replacement is kept for later instances too.
	 */
	public static String[] keywords = { "校园邪神", "春心妙手", "娇妻如云", "王牌", "校花", "妈咪你被潜了", "风云逍遥仙", "人皇经", "官翔", "大枭雄" };

	/**
	 * Recreated by showPopWindow whenever new suggestions arrive; afterTextChanged uses it only to
	 * refresh the drop-down.
	 */
	MyArrayAdapter adapter;
	// =======search bar==========
	private ImageButton search_btn;// 书库搜索
	private ImageButton clear_btn;
	private AutoCompleteTextView search_ed;
	private KeywordsFlow keywordsFlow;
	private LinearLayout web_content_l;
	// ============end=====================
	final byte SEARCH = 1;
	final byte SEARCH_CLICK = 2;
	private final String SEARCH_URL = HttpRequestUrl.SOLR_SUGGEST;
	private final String FORMAT = "wt=json";
	private final String LIMIT_COUT = "spellcheck.count=10";
	private ArrayList<String> suggestList;
	private ViewFlipper content;
	boolean isCanSearch = true;
	/**
	 * Passed to the keyword flow's setDuration in initKeywordsFlow.
	 */
	private long durationTime = 1500;
	/**
	 * User id read once in onCreate and sent as the userID parameter of every search.
	 */
	private String temp_userid = "";

	/**
	 * Builds an Intent for SearchPageActivity, not for this class.
	 */
	public static Intent newIntent(Context context)
	{
		Intent intent = null;
		intent = new Intent(context, SearchPageActivity.class);
		return intent;
	}

	/**
	 * Reads exactly KeywordsFlow.MAX entries, so arr must hold at least that many or indexing
	 * throws.
	 */
	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow, String[] arr)
	{

		for (int i = 0; i < KeywordsFlow.MAX; i++)
		{
			String tmp = arr[i];
			keywordsFlow.feedKeyword(tmp);
		}
	}

	private void loadDate()
	{
		temp_userid = StorageUtils.getUserLoginInfo(mContext, "user_id");
	}

	private void inflateView()
	{
		web_content_l = (LinearLayout) findViewById(R.id.web_content_l);
		web_content_l.setVisibility(View.GONE);
		web_content_data = (BaseWebView) findViewById(R.id.web_content_data);
		// Touching the results page hides the keyboard. Returning false lets the WebView still
		// handle the touch.
		web_content_data.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				LogUtil.e("reader", "onTouch");
				CommonUtil.hideSoftInput(SearchBookActivity.this);
				return false;
			}
		});
		content = (ViewFlipper) findViewById(R.id.content);
		search_btn = (ImageButton) findViewById(R.id.search_btn);
		search_btn.setOnClickListener(this);
		search_ed = (AutoCompleteTextView) findViewById(R.id.search_ed);
			search_ed.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.search_keylist_bg_new));
			search_ed.setDropDownVerticalOffset(0);
		search_ed.addTextChangedListener(watcher);
		// The listener returns true for every action, so all IME actions are consumed, but only
		// the search action starts a search.
		search_ed.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					if (actionId == EditorInfo.IME_ACTION_SEARCH)
					{
						searchData(search_ed.getText().toString());
					}
					return true;
				}
			});
		clear_btn = (ImageButton) findViewById(R.id.clear_btn);
		clear_btn.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		suggestList = new ArrayList<String>();
		setContentView(R.layout.search_book_layout);
		loadDate();
		inflateView();
	}

	/**
	 * Returns true without adding items, so the menu is shown with no entries.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Every return to this screen goes back to the keyword cloud and fetches the hot keywords
		// again.
		content.setDisplayedChild(0);
		getSearchBookKey();
	}

	@Override
	public void onClick(View v)
	{
		// ImageButton is not a TextView, so the search and clear buttons fall to the id checks.
		// Any TextView click, such as a keyword in the flow, searches for that view's text.
		if (v instanceof TextView)
		{
			String keyword = ((TextView) v).getText().toString();
			searchData(keyword);
		}
		else
		{
			if (R.id.search_btn == v.getId())
			{
				searchData(search_ed.getText().toString());
			}
			else if (R.id.clear_btn == v.getId())
			{
				search_ed.setText("");
			}
		}
	}

	/**
	 * @description:启动线程请求服务器返回搜索页json
	 */
	private void getSearchBookKey()
	{
		// Both the success and failure callbacks of the request rebuild the keyword flow, so the
		// cloud appears in every case.
		if (CommonUtil.getInstance().isConnectingToInternet(this))
		{
			RequestHttpClient.getInstance().searchBookKey(new SearchBookKeyResponseHandler(mContext));
		}
		else
		{
			initKeywordsFlow();
		}
	}

	/**
	 * Expects "count;word,word,…": for "3;a,b,c" MAX becomes 3 and keywords becomes [a, b, c]. Any
	 * parse error is swallowed. For "5" alone, MAX is set to 5 before the missing second part
	 * throws, and keywords stays unchanged.
	 */
	private void paxSearchKey(String key)
	{
		if (!TextUtils.isEmpty(key))
		{
			try
			{
				KeywordsFlow.MAX = Integer.valueOf(key.split(";")[0]);
				keywords = key.split(";")[1].split(",");

			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * @description:搜索书籍
	 */
	private void searchData(String keyword)
	{
		if (TextUtils.isEmpty(keyword))
		{
			Toast.makeText(mContext, "请输入要搜索的书名", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// setText fires the TextWatcher, so a suggestion request may start for the search
			// keyword as well.
			search_ed.setText(keyword);
			content.setDisplayedChild(1);
			super.initWebSettings();
			CommonUtil.getInstance().showLoadingDialog("搜索中", this, null);
			// The keyword is URL encoded before it goes into the query.
			loadWebData(HttpRequestUrl.SEARCH_BOOK_URL, "search=" + Uri.encode(keyword) + "&userID=" + temp_userid);
			CommonUtil.hideSoftInput(this);
		}
	}

	/**
	 * Called on every resume path; it resets the flow, feeds the current keywords and starts the
	 * animation.
	 */
	private void initKeywordsFlow()
	{
		keywordsFlow = (KeywordsFlow) findViewById(R.id.keywordsFlow);
		keywordsFlow.setOnClickListener(this);
		keywordsFlow.setDuration(durationTime);
		keywordsFlow.setOnItemClickListener(this);
		keywordsFlow.rubKeywords();
		feedKeywordsFlow(keywordsFlow, keywords);
		keywordsFlow.go2Show(1);
	}

	// ============AutoCompleteTextView==================

	public void showPopWindow()
	{
		// A new adapter is built over the current suggestList each time; an empty list leaves the
		// old adapter in place.
		if (!suggestList.isEmpty())
		{

			adapter = new MyArrayAdapter(getApplicationContext(), R.layout.search_result_item, suggestList);
			search_ed.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			search_ed.setOnItemClickListener(this);
		}
	}

	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
		{
			imm.hideSoftInputFromWindow(search_ed.getWindowToken(), 0);
		}
	}

	// 监听输入框内容变化
	TextWatcher watcher = new TextWatcher()
	{
		// Holds the trimmed text from before the edit so afterTextChanged can tell whether
		// anything really changed.
		String lastStr = "";

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if (!TextUtils.isEmpty(s.toString()))
			{
				clear_btn.setVisibility(View.VISIBLE);
			}
			else
			{
				clear_btn.setVisibility(View.GONE);

			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			lastStr = s.toString().trim();
		};

		// The drop-down is emptied on every edit. A request is posted only when the trimmed text
		// changed and is not empty, so typing "ab" then "ab " sends nothing new.
		public void afterTextChanged(Editable s)
		{
			String nowStr = s.toString().trim();
			suggestList.clear();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
			if (!isCanSearch)
			{
			}
			if (!nowStr.equals(lastStr) && !TextUtils.isEmpty(nowStr))
			{
				Message msg = handler.obtainMessage(SEARCH);
				msg.obj = nowStr;
				handler.sendMessage(msg);
			}
		}
	};
	
	   /**
	    * Handles messages on the UI thread: SEARCH starts a background suggestion task, and
	    * SEARCH_CLICK turns a chosen suggestion row into a full search.
	    */
	   Handler handler = new Handler()
       {
           public void handleMessage(Message msg) 
           {
               switch (msg.what) 
               {
               case SEARCH:
            	   String searchText = (String)msg.obj;
            	   search(searchText);
            	   break;
               // msg.obj is the row view built by MyArrayAdapter, and the text is read from the
               // TextView in that row.
               case SEARCH_CLICK:
            	   TextView tv = (TextView)((View)msg.obj).findViewById(R.id.online_user_list_item_textview);
            	   // Set to false while the field is filled from the clicked row, then set back to
            	   // true.
            	   isCanSearch = false;
            	   search_ed.setText(tv.getText().toString());
            	   searchData(tv.getText().toString());
            	   hideKeyboard();
            	   isCanSearch = true;
            	   break;
               default:
                  break;
               }
           }


		
       };
	// =============end==========================

	protected void search(String searchText)
	{
		new SearchTask().execute(searchText);
	}

	/**
	 * A new task is started for each text change. The result of every task is checked against the
	 * field's current text before it is shown.
	 */
	class SearchTask extends AsyncTask<String, Void, String>
	{
		public String resultKey;
		 Long  starTime = 0L;
		ArrayList<String> results = new ArrayList<String>();
		@Override
		protected String doInBackground(String... params)
		{
			starTime = System.currentTimeMillis();
			LogUtil.e("SearchBookActivity","start Time:" +  starTime);
			String key = params[0];
			try
			{
				HttpClient hClient = new DefaultHttpClient();
				// For key "ab" this requests SEARCH_URL?q=ab&wt=json&spellcheck.count=10.
				HttpGet hGet = new HttpGet(SEARCH_URL + "?" + "q" + "=" + URLEncoder.encode(key, "UTF-8") + "&" + FORMAT + "&" + LIMIT_COUT);
				ResponseHandler<String> rHandler = new BasicResponseHandler();
				// The task fills its own list, which is handed to suggestList on the UI thread, so
				// afterTextChanged's clear() on the shown list does not race this fill.
				String data = hClient.execute(hGet, rHandler);
				JSONObject jsonObj = new JSONObject(data);
				long endTime = System.currentTimeMillis() - starTime;
				LogUtil.e("SearchBookActivity","search Time:" + (float)endTime /1000  );
				LogUtil.e("SearchBookActivity","jsonObj:" + jsonObj );
				// Set only after the response parses as JSON. On failure it stays null, so
				// onPostExecute never shows that result.
				this.resultKey = key;
				JSONObject spellcheckObj = jsonObj.getJSONObject("spellcheck");
				if (spellcheckObj.has("suggestions") && (spellcheckObj.get("suggestions") instanceof JSONArray))
				{
					JSONArray suggestionsArr = spellcheckObj.getJSONArray("suggestions");
					if (suggestionsArr != null && suggestionsArr.length() > 0)
					{
						// Takes the element at index 1 of the suggestions array as an object and
						// copies its "suggestion" strings into results. A response of any other
						// shape throws, and the exception is caught below.
						JSONArray suggestion = suggestionsArr.getJSONObject(1).getJSONArray("suggestion");
						for (int i = 0; i < suggestion.length(); i++)
						{
							results.add(suggestion.getString(i));
						}
					}
				}
			}
			catch (Exception e)
			{

				Log.w("Error", e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Drops stale answers: if the user typed "a" and then "ab", a late reply for "a" no
			// longer matches the field and is ignored.
			if (!results.isEmpty() && search_ed.getText().toString().trim().equals(resultKey)) {
				suggestList = results;
				showPopWindow();
			}
		}
	}

	public class MyArrayAdapter extends ArrayAdapter<String>
	{

		private int resourceId;

		public MyArrayAdapter(Context context, int textViewResourceId, List<String> objects)
		{
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}

		/**
		 * Each row is inflated into a new LinearLayout, and the item's text goes into
		 * online_user_list_item_textview, where SEARCH_CLICK reads it back.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			String key = getItem(position);
			LinearLayout keyListItem = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(inflater);
			vi.inflate(resourceId, keyListItem, true);
			TextView online_user_list_item_textview = (TextView) keyListItem.findViewById(R.id.online_user_list_item_textview);
			online_user_list_item_textview.setText(key);
			return keyListItem;
		}
	}

	/**
	 * Handles clicks on drop-down suggestions. The click is posted to the handler, and the handler
	 * reads the text from the clicked row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Message msg = handler.obtainMessage(SEARCH_CLICK);
		msg.obj = view;
		handler.sendMessage(msg);
	}

	// 热泪关键词请求返回handler
	class SearchBookKeyResponseHandler extends CommonResponseHandler
	{

		public SearchBookKeyResponseHandler(Context context)
		{
			super(context);
		}

		/**
		 * paxSearchKey parses the server content before initKeywordsFlow runs, so the new list and
		 * count are used for this display.
		 */
		@Override
		public void onSuccess(String content)
		{
			super.onSuccess(content);
			LogUtil.e("reader", content);
			paxSearchKey(content);
			initKeywordsFlow();
		}

		@Override
		public void onFailure(Throwable error, String content)
		{
			super.onFailure(error, content);
			initKeywordsFlow();
		}
	}
}
