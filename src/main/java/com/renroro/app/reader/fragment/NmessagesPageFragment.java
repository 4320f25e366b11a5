/*
 * Shows one tab's list of MessageNewBean rows in a SingleLayoutNewListView, backed by one list
 * object that the adapter also reads. The parent pager fragment replaces the whole list through
 * updateList. Scrolling to the bottom appends generated rows through loadNextPage and loadData,
 * with mLoadingFooter's state gating repeat loads. The swipe menu's single item deletes a row.
 * Each change to data is followed by notifyDataSetChanged so the adapter and the list stay in
 * step, and mHandler carries results posted by loadMsgData's worker thread back to the thread that
 * built the fragment.
 */
package com.renroro.app.reader.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.renroro.app.book.R;
import com.renroro.app.reader.dataAdapter.NmessagesListAdapter;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.model.bean.MessageNewBean;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.ui.NmessagesViewPagerActivity;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.SingleLayoutNewListView;
import com.renroro.app.reader.view.swipeMenu.SwipeMenu;
import com.renroro.app.reader.view.swipeMenu.SwipeMenuCreator;
import com.renroro.app.reader.view.swipeMenu.SwipeMenuItem;
import com.renroro.app.reader.view.swipeMenu.SwipeMenuListView;
import com.renroro.app.reader.widget.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

public class NmessagesPageFragment extends BaseFragment {
	public final String url = HttpRequestUrl.FLLOWERS_COLUM_CHILD_LIST;
	NmessagesViewPagerActivity mActivity;
	String bookId;
	final String TAG = NmessagesPageFragment.class.getSimpleName();
	LoadingFooter mLoadingFooter;

	NmessagesListAdapter adapter;

	String temp_userid;
	List<MessageNewBean> data;
	String rewardsType;
	SingleLayoutNewListView lv;

	/**
	 * Stores bookId in the arguments bundle, which the framework keeps across re-creation;
	 * onCreate reads it back under the same key.
	 */
	public static NmessagesPageFragment newInstance(String bookId) {
		NmessagesPageFragment fragment = new NmessagesPageFragment();
		Bundle bundle = new Bundle();
		bundle.putString("bookId", bookId);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Only the bookId key is carried over from the given bundle; any other keys are dropped.
	 */
	public static NmessagesPageFragment newInstance(Bundle bundle) {
		return newInstance(bundle.getString("bookId"));
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a NmessagesViewPagerActivity; any other activity makes this cast throw
		// ClassCastException.
		mActivity = (NmessagesViewPagerActivity) getActivity();
		bookId = getArguments().getString("bookId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// lv is bound only in the container branch, and onActivityCreated uses it right away.
		if (container == null) {
			view = super.onCreateView(inflater, container, savedInstanceState);
		} else {
			view = inflater.inflate(R.layout.fragment_column_tab_page, container, false);
			lv = (SingleLayoutNewListView) view.findViewById(R.id.lv);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		temp_userid = StorageUtils.getUserLoginInfo(getActivity(), "user_id");
		// The adapter is given this same list object, so every later edit to data must be followed
		// by notifyDataSetChanged.
		data = new ArrayList<MessageNewBean>();

		adapter = new NmessagesListAdapter(getActivity(), data, R.layout.notifcenter_list_item);
		lv.setAdapter(adapter);
		setOnRefreshOrMore();

		setOnLeftMenu();

		if (data.size() == 0) {
			LogUtil.e(TAG, "LoadingFooter.State.TheEnd:::data.size()==0");
		}
	}

	private void setOnRefreshOrMore() {
		lv.setOnRefreshListener(new SingleLayoutNewListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Toast.makeText(getActivity(), "haha拉了", Toast.LENGTH_LONG).show();
				lv.onRefreshComplete();
			}
		});
		// Turns off the list view's own load-more; paging goes through the scroll listener and
		// mLoadingFooter instead.
		lv.setCanLoadMore(false);

		mLoadingFooter = new LoadingFooter(getActivity());
		lv.addFooterView(mLoadingFooter.getView());
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loading or TheEnd blocks new requests, so only one load runs at a time and
				// paging stops once the end is reached.
				if (mLoadingFooter.getState() == LoadingFooter.State.Loading || mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
					return;
				}

				// The last row must be visible, the list must hold more than its header and footer
				// views, and the adapter must have rows; e.g. first visible 9 plus 2 visible
				// equals 11 total, which meets the first test.
				if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0 && totalItemCount != lv.getHeaderViewsCount() + lv.getFooterViewsCount() && adapter.getCount() > 0) {

					loadNextPage();

				}
			}

		});
	}

	/**
	 * Type 0 posts REFRESH_DATA_FINISH and type 1 posts LOAD_DATA_FINISH from a new thread, each
	 * carrying a null list; any other type posts nothing.
	 */
	public void loadMsgData(final int type) {
		new Thread() { // 开子线程获取数据
			public void run() {
				List<BookInfo> infoList = null;
				if (type == 0) {
					// 下拉刷新
					Message msg = mHandler.obtainMessage(REFRESH_DATA_FINISH, infoList);
					mHandler.sendMessage(msg);
				} else if (type == 1) {
					// 上拉加载
					Message msg = mHandler.obtainMessage(LOAD_DATA_FINISH, infoList);
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void setOnLeftMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));
				// set item width
				openItem.setWidth(dp2px(90));
				openItem.setTitle("删除");
				openItem.setTitleSize(18);
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);
			}
		};
		// set creator
		lv.setMenuCreator(creator);

		lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				MessageNewBean bean = data.get(position);
				switch (index) {
				// Index 0 is the only menu item the creator adds, the delete entry.
				case 0:
					// delete
					data.remove(position);
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		});
	}

	private int dp2px(int dp) {
		// Scales dp by the display density and truncates; e.g. 90 dp at density 2.0 gives 180 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	/**
	 * A load that adds fewer items than this sets the footer to TheEnd.
	 */
	final int LOAD_COUNT = 5;
	private int mPage = 1;

	private void loadNextPage() {
		// Setting Loading first makes the scroll listener ignore further triggers while this load
		// runs.
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		loadData(mPage + 1);
	}

	/**
	 * The loop adds nine rows (i from 1 to 9), so count is 9, which is not below LOAD_COUNT 5, and
	 * the footer returns to Idle, letting the next scroll to the bottom load again.
	 */
	private void loadData(int page) {
		int count = 0;
		for (int i = 1; i < 10; i++) {
			MessageNewBean mMessageNewBean = new MessageNewBean();
			mMessageNewBean.msgTitle = "msgTitle" + i;
			mMessageNewBean.msgContent = "msgContent1" + i;
			mMessageNewBean.msgTime = "msgTime1" + i;
			mMessageNewBean.msgType = "msgType" + i;
			data.add(mMessageNewBean);
			count++;
		}

		adapter.notifyDataSetChanged();

		// because your data size may be lower than what required.
		if (count < LOAD_COUNT) {
			mLoadingFooter.setState(LoadingFooter.State.TheEnd, 0);
		} else {
			mLoadingFooter.setState(LoadingFooter.State.Idle, 0);

		}
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the fragment; only
	 * LOAD_DATA_FINISH is acted on.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case LOAD_DATA_FINISH:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				lv.onLoadMoreComplete();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Refills data in place instead of swapping in the new list, because the adapter holds this
	 * list object. The call does nothing until onActivityCreated has built the adapter, and it
	 * scrolls back to the first row afterwards.
	 */
	public void updateList(List<MessageNewBean> messageInfoList) {
		if (adapter != null) {
			data.clear();
			data.addAll(messageInfoList);
			if(data.size()==0){
				LogUtil.e(TAG, "LoadingFooter.State.TheEnd:::data.size()==0--updateList");
			}
			else{
				LogUtil.e(TAG, "LoadingFooter.State.TheEnd:::data.size()!!!=0--updateList");
			}
			adapter.notifyDataSetChanged();
			lv.setSelection(0);
		}
	}

	public void updateState(int i) {
	}

	/**
	 * Receives the type string ("1", "2" or "3") of the list that the parent hands to this page.
	 */
	public void setRewardsType(String rewardsType) {

		this.rewardsType = rewardsType;

	}

}
