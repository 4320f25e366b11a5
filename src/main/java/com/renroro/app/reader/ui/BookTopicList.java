/*
 * Shows a paged list of topics and acts as the view half of TopicContact. The presenter does the
 * fetching and calls back showLayoutLoading, showLayoutError, displayTopicList,
 * showListLoadFinished or loadEnd to switch between the loading, error and list layouts. The first
 * page is requested on every onResume. Further pages are requested when the footer scrolls into
 * view, using the current item count as the offset. The footer state (Idle, Loading, TheEnd)
 * decides whether another page may be requested. Retry clears the list and asks for the first page
 * again. Tapping a row opens that topic's detail page.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.renroro.app.book.R;
import com.renroro.app.reader.bookstore.BookStoreHelper;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.response.beans.SpecialDataInfoResp;
import com.renroro.app.reader.view.TopicContact;
import com.renroro.app.reader.widget.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BookTopicList extends SwipeBackActivity implements View.OnClickListener, TopicContact.TopicView {
	Context context;
	TopicContact.TopicPresenter topicPresenter;

	ImageView leftIcon;
	ImageView rightSearch;
	TextView title;
	LinearLayout leftTitle;

	LinearLayout llLoading;
	LinearLayout llError;
	Button btnRetry;
	/**
	 * Holds every topic loaded so far; the adapter reads this list directly, and its size is the
	 * offset for the next page.
	 */
	private List<SpecialDataInfoResp> mList = new ArrayList<SpecialDataInfoResp>();
	ListView mListView;
	LoadingFooter mLoadingFooter;
	private SpecialListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		topicPresenter = new BookTopicPresenter(context, this);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including when returning from a detail page, so the first page is
		// requested again each time.
		topicPresenter.getTopicList();
	}

	private void initViews() {
		setContentView(R.layout.bookspeciallist_layout);
		leftIcon = (ImageView) findViewById(R.id.menu_left);
		title = (TextView) findViewById(R.id.title_edit);
		title.setText("专题");
		leftIcon.setBackgroundResource(R.drawable.left_back);

		leftTitle = (LinearLayout) findViewById(R.id.title_left);
		leftTitle.setOnClickListener(this);

		rightSearch = (ImageView) findViewById(R.id.more_btn);
		rightSearch.setImageResource(R.drawable.icon_search);
		rightSearch.setOnClickListener(this);

		llLoading = (LinearLayout) findViewById(R.id.llLoading);
		llError = (LinearLayout) findViewById(R.id.llError);
		btnRetry = (Button) findViewById(R.id.btnRetry);
		btnRetry.setOnClickListener(this);

		mLoadingFooter = new LoadingFooter(this);
		// 默认是等待加载的状态
		mLoadingFooter.setState(LoadingFooter.State.Idle);
		// 设置Adapter
		mAdapter = new SpecialListAdapter(this);
		// 初始化组件
		mListView = (ListView) findViewById(R.id.mSpecialListView);
		mListView.setAdapter(mAdapter);
		// 添加Footer
		mListView.addFooterView(mLoadingFooter.getView());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openTopicDetailPage(position);
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int lastVisibleItem = firstVisibleItem + visibleItemCount;
				if (mLoadingFooter.getState() == LoadingFooter.State.Loading)
					return;
				if (mLoadingFooter.getState() == LoadingFooter.State.TheEnd)
					return;
				// Fires when the last visible position reaches the end. The total must also exceed
				// headers plus footers, so the footer alone cannot trigger a load. For example,
				// with 10 topics and 1 footer the total is 11, and positions 5–10 visible give 11
				// ≥ 11.
				if (lastVisibleItem >= totalItemCount && totalItemCount != 0 && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount() && mAdapter.getCount() > 0) {
					// 当前状态,正在加载更多
					showListLoadMore();
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnRetry:
			// The list is emptied before the new request so that its results are not appended to
			// stale items.
			mList.clear();
			mAdapter.notifyDataSetChanged();
			topicPresenter.getTopicList();
			break;
		case R.id.title_left:
			finish();
			break;
		case R.id.more_btn:
			startActivity(SearchBookActivity.newIntent(context));
			break;
		}
	}

	private static class ViewHolder {
		/**
		 * The pending cover download for the row this holder last displayed.
		 */
		public ImageLoader.ImageContainer imageRequest;
		private ImageView mImage;
		private TextView mName;
		private TextView tvContent;
	}

	private class SpecialListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public SpecialListAdapter(Context pContext) {
			mInflater = LayoutInflater.from(pContext);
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
			if (getCount() == 0)
				return null;
			ViewHolder holder;
			// 如果缓存convertView为空，则需要创建View
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.special_list_item, null);
				holder = new ViewHolder();
				holder.mImage = (ImageView) convertView.findViewById(R.id.ivIcon);
				holder.mName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SpecialDataInfoResp info = mList.get(position);
			// A recycled row may still be loading an earlier cover; cancelling it stops that image
			// from landing on the reused view.
			if (holder.imageRequest != null) {
				holder.imageRequest.cancelRequest();
			}
			holder.mImage.setTag(info.specialCoverUrl);
			// A placeholder is shown first and stays in place when there is no cover URL.
			holder.mImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.cover_loading));
			if (!TextUtils.isEmpty(info.specialCoverUrl)) {
				holder.imageRequest = RequestManager.loadImage(info.specialCoverUrl, RequestManager.getImageListener(holder.mImage, null, null));
			}
			if (!TextUtils.isEmpty(info.specialTitle)) {
				holder.mName.setText(info.specialTitle);
			}
			if (!TextUtils.isEmpty(info.specialDescription)) {
				holder.tvContent.setText(info.specialDescription);
			}
			return convertView;
		}
	}

	@Override
	public void showLayoutLoading() {
		llLoading.setVisibility(View.VISIBLE);
		llError.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
	}

	@Override
	public void showLayoutError() {
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}

	@Override
	public void displayTopicList() {
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void showEmptyLayout() {

	}

	@Override
	public void showListLoadMore() {
		// Setting Loading before the request makes onScroll return early, so repeated scroll
		// events cannot start a second request for the same page.
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		mAdapter.notifyDataSetChanged();
		// Offset is the number of items already held; for example, after 20 topics the next page
		// starts at 20.
		topicPresenter.loadMoreTopics(mList.size());
	}

	@Override
	public void showListLoadFinished(List<SpecialDataInfoResp> data) {
		// Returning to Idle lets the next scroll to the footer request another page.
		mLoadingFooter.setState(LoadingFooter.State.Idle);
		mList.addAll(data);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void loadEnd() {
		// TheEnd makes onScroll skip all later load-more checks.
		mLoadingFooter.setState(LoadingFooter.State.TheEnd);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void openTopicDetailPage(int position) {
		// the footer row has a position past the end of the list
		if (position < 0 || position >= mList.size()) {
			return;
		}
		// Rows with no specialId open nothing.
		if (!TextUtils.isEmpty(mList.get(position).specialId)) {
			startActivity(BookStoreHelper.getInstance().topic(this, mList.get(position).specialId));
		}
	}
}
