/*
 * Shows a screen listing specials fetched from the server, or from a cached copy when offline, and
 * opens a detail screen when one is tapped. A request runs on a worker thread and its handler
 * parses the reply, caches it and posts a result code to mLoadingDialogHandler, which builds the
 * list on the UI thread. The full list is kept in mList, and setMoreData copies it page by page
 * into _synList, which the adapter reads, with index marking the next unread offset. Load-more
 * posts the append and then a notify message to the same handler, so the rows change before the
 * adapter is refreshed.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.response.beans.BookSpecialListHomeResp;
import com.renroro.app.reader.response.beans.SpecialDataInfoResp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.view.SingleLayoutListView;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BookSpecialListActivity extends SwipeBackActivity {
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private Context mContext;
	private SingleLayoutListView mListView;
	private SpecialListAdapter mAdapter;
	/**
	 * Rows actually displayed and read by the adapter and the click listener; items are only
	 * appended here, never removed.
	 */
	List<SpecialDataInfoResp> _synList = new ArrayList<SpecialDataInfoResp>();
	private TextView title_edit;
	private String title = "专题";
	private List<SpecialDataInfoResp> mList = new ArrayList<SpecialDataInfoResp>();
	/**
	 * Page size used by setMoreData.
	 */
	private int mCount = 10;
	/**
	 * Offset in mList of the next page; it grows by mCount on every setMoreData call, even when
	 * fewer items remain.
	 */
	private int index = 0;
	private BookSpecialListHomeResp mBookSpecialListHomeResp;
	LinearLayout mLinearLayout;
	private SwipeBackLayout mSwipeBackLayout;
	/**
	 * Created with the activity, so its messages run on the UI thread; it acts only on
	 * LOAD_DATA_FINISH.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				// mListView is set in initData, which also installs the only listener that leads
				// to this message, so it is non-null here.
				mListView.onLoadMoreComplete();
				break;
			}
		};
	};
	// 1: data loaded, 0: loading failed
	private Handler mLoadingDialogHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				setBookInfo();
				dismissLoadingAndError();
				break;
			case 0:
				Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
				showError();
				break;
			}
		};
	};
	/**
	 * The MD5 of this URL is the cache key for both saving and reading the response.
	 */
	private String key_url = HttpRequestUrl.BOOKSPECIALLISTHOME_URL;
	private String key = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		// Must be computed before getBookSpecialListHome, which reads key for the offline cache
		// check and for saving.
		key = Md5Util.getMD5Str(key_url);

		setContentView(R.layout.bookspeciallist_layout);

		findViewById(R.id.menu_left).setBackgroundResource(
				R.drawable.left_back);
		findViewById(R.id.title_left).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View paramView) {
						finish();
					}
				});
		title_edit = (TextView) findViewById(R.id.title_edit);
		title_edit.setText(title);
		final ImageView more_btn = (ImageView) findViewById(R.id.more_btn);
		more_btn.setImageResource(R.drawable.icon_search);
		more_btn.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		more_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(SearchBookActivity.newIntent(mContext));
			}
		});

		// The loading overlay is shown before the fetch because the offline path can call
		// showError or post a result right away.
		showLoading();
		initDateActivity();
		setOnRetry();
		setOnGoBookShelf();
	}

	public void initDateActivity() {
		getBookSpecialListHome();
	}

	private void setBookInfo() {
		initData();
	}

	private void initData() {
		// Replaces mList with the parsed list, which may be null; setMoreData checks for null
		// before reading it.
		mList = mBookSpecialListHomeResp.specialDataList;
		// Fills the first page before the empty check, so index advances even when there is
		// nothing to show.
		setMoreData();
		// On an empty list the list view gets no adapter or listeners, and only the toast tells
		// the user.
		if (mList == null || mList.size() == 0) {
			Toast.makeText(mContext, "暂无专题", Toast.LENGTH_SHORT).show();
			return;
		}
		mAdapter = new SpecialListAdapter(BookSpecialListActivity.this);
		mListView = (SingleLayoutListView) findViewById(R.id.mSpecialListView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent(BookSpecialListActivity.this,
						BookSpecialInfoActivity.class);
				// position indexes _synList, the same list the adapter draws from.
				mIntent.putExtra("specialId", _synList.get(position).specialId);
				BookSpecialListActivity.this.startActivity(mIntent);
			}
		});
		mListView.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			public void onLoadMore() {
				// Type 1 posts the next page append to the main thread and then posts LOAD_DATA_FINISH.
				// The adapter is notified on the main thread.
				loadData(1);
			}
		});
		// Turns on automatic load-more, which calls the listener set above.
		mListView.setCanLoadMore(true);
		mListView.setAutoLoadMore(true);
		mListView.setMoveToFirstItemAfterRefresh(true);
		mListView.setDoRefreshOnUIChanged(true);
	}

	public void getBookSpecialListHome() {
		// When online, the result arrives later through BookSpecialListHomeResponseHandler instead
		// of being returned here.
		if (CommonUtil.isConnectingToInternet(mContext)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestHttpClient.getInstance().getBookSpecialListHome(
							new BookSpecialListHomeResponseHandler(mContext),
							mContext);
				}
			}).start();
		} else {
			// offline: fall back to the cached response, if any
			if (!TextUtils.isEmpty(key)
					&& PocketreadingApplication.mApp.isExistDataCache(key)) {
				mBookSpecialListHomeResp = (BookSpecialListHomeResp) PocketreadingApplication.mApp
						.readObject(key);
				// Uses the same message as an online success, so the cached response is shown the
				// same way.
				mLoadingDialogHandler.sendEmptyMessage(1);
			} else {
				showError();
			}
		}
	}

	private class SpecialListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public SpecialListAdapter(Context pContext) {
			this.mInflater = LayoutInflater.from(pContext);
		}

		@Override
		public int getCount() {
			return _synList.size();
		}

		@Override
		public Object getItem(int position) {
			return _synList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getCount() == 0) {
				return null;
			}
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.special_list_item, null);
				holder = new ViewHolder();
				holder.mImage = (ImageView) convertView.findViewById(R.id.ivIcon);
				holder.mName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final SpecialDataInfoResp info = _synList.get(position);
			// A recycled row may still have an image request for its old item; cancelling it stops
			// a late image from replacing the new cover.
			if (holder.imageRequest != null) {
				holder.imageRequest.cancelRequest();
			}
			holder.mImage.setTag(info.specialCoverUrl);
			// The placeholder stays visible when the item has no cover URL.
			holder.mImage.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.cover_loading));
			if (!TextUtils.isEmpty(info.specialCoverUrl)) {
				holder.imageRequest = RequestManager.loadImage(
						info.specialCoverUrl,
						RequestManager.getImageListener(holder.mImage, null,
								null));
			}
			// Title and description are set only when non-empty.
			if (!TextUtils.isEmpty(info.specialTitle)) {
				holder.mName.setText(info.specialTitle);
			}
			if (!TextUtils.isEmpty(info.specialDescription)) {
				holder.tvContent.setText(info.specialDescription);
			}
			return convertView;
		}
	}

	private static class ViewHolder {
		private ImageView mImage;
		private TextView mName;
		private TextView tvContent;
		/**
		 * Kept per row so the next getView on this recycled view can cancel it.
		 */
		public ImageLoader.ImageContainer imageRequest;
	}

	// Appends the next page of mCount specials to the displayed list
	private void setMoreData() {
		// Example with 23 items: the first call copies 0 to 9, the second 10 to 19, the third 20
		// to 22, and later calls copy nothing.
		for (int i = index; i < (index + mCount); i++) {
			if (mList != null && i <= mList.size() - 1) {
				_synList.add(mList.get(i));
			}
		}
		index += mCount;
	}

	// type 0: refresh, type 1: load more
	public void loadData(final int type) {
		// The worker thread only posts work; the append itself runs on the UI thread through
		// mHandler.
		new Thread() {
			public void run() {
				// Never assigned, so every message sent below carries a null object.
				List<BookInfo> _List = null;
				switch (type) {
				case 1:
					// Posted before LOAD_DATA_FINISH on the same handler queue, so setMoreData
					// runs before notifyDataSetChanged.
					mHandler.post(new Runnable() {
						public void run() {
							setMoreData();
						}
					});
					break;
				}
				if (type == 0) {
					// mHandler's switch has no branch for this code.
					Message _Msg = mHandler.obtainMessage(REFRESH_DATA_FINISH,
							_List);
					mHandler.sendMessage(_Msg);
				} else if (type == 1) {
					Message _Msg = mHandler.obtainMessage(LOAD_DATA_FINISH,
							_List);
					mHandler.sendMessage(_Msg);
				}
			}
		}.start();
	}

	/**
	 * Each of these three helpers sets both overlays, so only one of loading, error or content is
	 * visible.
	 */
	private void showLoading() {
		((LinearLayout) findViewById(R.id.llLoading)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.llError)).setVisibility(View.GONE);
	}

	private void showError() {
		((LinearLayout) findViewById(R.id.llLoading)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.llError)).setVisibility(View.VISIBLE);
	}

	private void dismissLoadingAndError() {
		((LinearLayout) findViewById(R.id.llLoading)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.llError)).setVisibility(View.GONE);
	}

	/**
	 * Retry shows the loading overlay again and repeats the full fetch, online or from cache.
	 */
	private void setOnRetry() {
		Button btnRetry = (Button) findViewById(R.id.btnRetry);
		btnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				getBookSpecialListHome();
			}
		});
	}

	private void setOnGoBookShelf() {
		Button btnGo2BookShelf = (Button) findViewById(R.id.btnGo2BookShelf);
		// The shelf button is hidden and its listener does nothing.
		btnGo2BookShelf.setVisibility(View.GONE);
		btnGo2BookShelf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Inner class so its callbacks can write mBookSpecialListHomeResp and reach the activity's
	 * handlers and key.
	 */
	class BookSpecialListHomeResponseHandler extends CommonResponseHandler {

		public BookSpecialListHomeResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			// Logs the raw response body.
			LogUtil.e("reader", content);
			mBookSpecialListHomeResp = (BookSpecialListHomeResp) parserGson(content,
					BookSpecialListHomeResp.class);
			// A null parse result, or an infocode that is missing or not the expected success
			// code, counts as failure, and nothing is cached.
			if (mBookSpecialListHomeResp == null
					|| TextUtils.isEmpty(mBookSpecialListHomeResp.getInfocode())
					|| (!"0000".equals(mBookSpecialListHomeResp.getInfocode()))) {
				mLoadingDialogHandler.sendEmptyMessage(0);
				return;
			}
			// The cache is saved before signalling, so a later offline open reads this response.
			PocketreadingApplication.mApp.saveObject(mBookSpecialListHomeResp, key);
			mLoadingDialogHandler.sendEmptyMessage(1);
		}
		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			// Network or request failures lead to the same toast and error overlay as a bad reply.
			mLoadingDialogHandler.sendEmptyMessage(0);
		}
	}
}
