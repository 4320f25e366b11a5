/*
 * Lists other books related to the bookId passed in the intent, using a cache-then-network
 * pattern. getOtherBookInfoHome shows any cached response stored under an MD5 key of the request
 * URL plus bookId. It then always requests fresh data on a background thread. The response handler
 * parses the JSON, caches successful results and posts 1 or 0 to mLoadingDialogHandler. That
 * handler fills or refreshes the list adapter, or shows an error when nothing is cached. Tapping a
 * row opens BookInfoActivity for that book.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dataAdapter.BookListAdapter;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.model.bean.LabelColumnData;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.response.beans.OtherBookInfoResp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.ImageLoaderLocal;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;

import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class OtherBookActivity extends SwipeBackActivity {
	List<LabelColumnData.Book> data;
	ListView lvOtherbooks;
	BookListAdapter adapter;
	private Context mContext;

	/**
	 * Set to true by message 1 and false by message 0.
	 */
	private boolean isDataGot;

	public List<BookInfo> mBoutiqueDataList;

	/**
	 * True when a stored user_id is non-empty, set by isLogin().
	 */
	Boolean isLogin;
	private String bookId = "";
	private String userID = "";
	private OtherBookInfoResp mOtherBookInfoResp;
	OtherBooksListAdapter mOtherBooksListAdapter;
	
	private String key_url = HttpRequestUrl.OTHERBOOKLIST_URL;
	private String key = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		bookId = getIntent().getStringExtra("bookId");
		userID = StorageUtils.getUserLoginInfo(this, "user_id");
		// The cache key is the MD5 of the URL plus bookId, so each book's list is cached
		// separately.
		key = Md5Util.getMD5Str(key_url + bookId);
		setContentView(R.layout.otherbookinfo_layout);
		lvOtherbooks = (ListView) findViewById(R.id.lvOtherbooks);
		findViewById(R.id.menu_left).setBackgroundResource(
				R.drawable.left_back);
		findViewById(R.id.title_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OtherBookActivity.this.finish();
					}
				});
		((TextView) findViewById(R.id.title_edit)).setText("其他书籍");
		ImageView more_btn = (ImageView) findViewById(R.id.more_btn);
		// The title bar's right button becomes a transparent search icon that opens the search
		// screen.
		more_btn.setImageResource(R.drawable.icon_search);
		more_btn.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		more_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(SearchBookActivity.newIntent(mContext));
			}
		});

		isLogin();
		// The loading view shows before any cache or network result arrives.
		showLoading();
		initDateActivity();
	}

	public void initDateActivity() {
		getOtherBookInfoHome();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 获取其他书籍信息：先显示缓存，再请求网络
	 */
	public void getOtherBookInfoHome() {
		// Cached data is shown through the same message 1 path as network data, so
		// setOtherBookInfo runs on the handler's thread either way.
		if (!TextUtils.isEmpty(key) && PocketreadingApplication.mApp.isExistDataCache(key)) {
			mOtherBookInfoResp = (OtherBookInfoResp) PocketreadingApplication.mApp.readObject(key);
            mLoadingDialogHandler.sendEmptyMessage(1);
		} 
		// The network request is made even when the cache was shown, so a newer response replaces
		// the cached list.
		getNewData();
	}

	private void getNewData(){
		// Offline with a cache, only a toast appears and the cached list stays; offline without a
		// cache, the error view is shown.
		if (CommonUtil.isConnectingToInternet(this)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					RequestHttpClient.getInstance().getOtherBookInfo(
							new OtherBookInfoHomeResponseHandler(mContext), mContext,
							bookId);
				}
			}).start();
		} else {
			if (!TextUtils.isEmpty(key) && PocketreadingApplication.mApp.isExistDataCache(key)) {
				Toast.makeText(this, "请检测网络", Toast.LENGTH_SHORT).show();
			} else {
				showError();
			}
		}
	}

	/**
	 * Caches a row's child views in the row tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		private TextView tvName;
		private ImageView ivCover;
		private TextView tvAuthor;
		private TextView tvDes;
	}

	private class OtherBooksListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public List<BookInfo> mList;

		public OtherBooksListAdapter(Context pContext, List<BookInfo> list) {
			mInflater = LayoutInflater.from(pContext);
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getCount() == 0) {
				return null;
			} else {
				ViewHolder holder = null;
				// Rows are inflated once, and recycled convertViews reuse the holder stored in
				// their tag.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.book_item_layout,
							null);
					holder = new ViewHolder();
					holder.tvName = (TextView) convertView
							.findViewById(R.id.tvName);
					holder.tvAuthor = (TextView) convertView
							.findViewById(R.id.tvAuthor);
					holder.tvDes = (TextView) convertView
							.findViewById(R.id.tvDes);
					holder.ivCover = (ImageView) convertView
							.findViewById(R.id.ivCover);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				final BookInfo bookInfo = mList.get(position);
				holder.tvName.setText(bookInfo.bookName);
				holder.tvAuthor.setText("作者 : " + bookInfo.bookAuthor);
				// String concatenation turns a null description into the text "null".
				holder.tvDes.setText("" + bookInfo.bookContent);
				if (!TextUtils.isEmpty(bookInfo.bookCoverUrl)) {
					ImageLoaderLocal imageLoader = new ImageLoaderLocal();
					imageLoader.loadDrawable(bookInfo.bookCoverUrl, holder.ivCover);
				}
				// The listener is reset on every bind so a recycled row opens the book it now
				// shows.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent mIntent = new Intent(mContext, BookInfoActivity.class);
						mIntent.putExtra("bookId", bookInfo.bookId);
						mContext.startActivity(mIntent);
					}
				});
				return convertView;
			}
		}
	}

	class OtherBookInfoHomeResponseHandler extends CommonResponseHandler {
		public OtherBookInfoHomeResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);

			// Only info code "0000" counts as success; a null parse result, an empty code or any
			// other code posts 0.
			mOtherBookInfoResp = (OtherBookInfoResp) parserGson(content, OtherBookInfoResp.class);
			if (mOtherBookInfoResp != null
					&& !TextUtils.isEmpty(mOtherBookInfoResp.getInfocode())) {
				if ("0000".equals(mOtherBookInfoResp.getInfocode())) {
					// The response is saved before message 1 is posted, so the cache holds the
					// last successful result.
					PocketreadingApplication.mApp.saveObject(mOtherBookInfoResp, key);
					mLoadingDialogHandler.sendEmptyMessage(1);
				} else {
					mLoadingDialogHandler.sendEmptyMessage(0);
				}
			} else {
				mLoadingDialogHandler.sendEmptyMessage(0);
			}

		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			mLoadingDialogHandler.sendEmptyMessage(0);
		}
	}

	private void showLoadingDialog(String msg) {
		CommonUtil.getInstance().showLoadingDialog(msg, OtherBookActivity.this,
				null);
	}

	/**
	 * Created with the activity's default looper, so handleMessage updates views on the thread
	 * that created the activity.
	 */
	private Handler mLoadingDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On failure a toast is always shown, but the error view appears only when no cache
			// exists, so a cached list stays visible.
			case 0:
				isDataGot = false;
				Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
				// 有缓存时保留已显示的内容
				if (TextUtils.isEmpty(key) || !PocketreadingApplication.mApp.isExistDataCache(key))
				showError();
				break;

			case 1:
				isDataGot = true;
				setOtherBookInfo();
				dismissLoadingAndError();
				break;
			}
		}
	};

	private void showLoading() {
		(findViewById(R.id.llLoading)).setVisibility(View.VISIBLE);
		(findViewById(R.id.llError)).setVisibility(View.GONE);
	}

	/**
	 * The error view's retry button is hidden here, and its listener calls getNewData again.
	 */
	private void showError() {
		(findViewById(R.id.llLoading)).setVisibility(View.GONE);
		(findViewById(R.id.llError)).setVisibility(View.VISIBLE);
		(findViewById(R.id.btnGo2BookShelf)).setVisibility(View.GONE);
		(findViewById(R.id.btnGo2BookShelf))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						getNewData();
					}
				});
	}

	private void dismissLoadingAndError() {
		(findViewById(R.id.llLoading)).setVisibility(View.GONE);
		(findViewById(R.id.llError)).setVisibility(View.GONE);
	}

	private void isLogin() {
		// 判断是否有userid
		String temp_userid = StorageUtils.getUserLoginInfo(this,
				"user_id");
		if (!TextUtils.isEmpty(temp_userid)) {
			isLogin = true;
		} else {
			isLogin = false;
		}

	}

	private void setOtherBookInfo() {
		// The first non-empty list creates and sets the adapter; later lists replace the adapter's
		// list and notify it.
		mBoutiqueDataList = mOtherBookInfoResp.mBoutiqueDataList;
		if (mBoutiqueDataList != null && mBoutiqueDataList.size() != 0){
			if(mOtherBooksListAdapter != null){
				mOtherBooksListAdapter.mList = mBoutiqueDataList;
				mOtherBooksListAdapter.notifyDataSetChanged();
			}else{
				mOtherBooksListAdapter = new OtherBooksListAdapter(this, mBoutiqueDataList);
				lvOtherbooks.setAdapter(mOtherBooksListAdapter);
			}
			
		}else{
			// A null or empty list only shows a toast and leaves any list already shown in place.
			Toast.makeText(mContext, "暂无其他书籍", Toast.LENGTH_SHORT)
		        .show();
		}
	}

}
