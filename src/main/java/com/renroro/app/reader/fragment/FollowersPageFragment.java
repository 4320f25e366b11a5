/*
 * Shows a book's follower entries in a ListView with a loading footer, and fetches further pages
 * when the user scrolls to the bottom. onCreate reads the book id from the arguments, and
 * onCreateView builds the list and its scroll listener. onActivityCreated creates the shared data
 * list and adapter, then sets the footer to TheEnd, which keeps scroll paging off until updateList
 * or updateState sets it to Idle. loadData uses the current row count as the offset, appends each
 * page it gets back and sets the footer's next state.
 */
package com.renroro.app.reader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroro.app.book.R;
import com.renroro.app.reader.dataAdapter.FollowersListAdapter;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.model.bean.RewardsChildListRes;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.response.beans.BookRewardsBeanResp;
import com.renroro.app.reader.ui.FollowersViewPagerActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.widget.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

public class FollowersPageFragment extends BaseFragment {

	/**
	 * Page size sent with each request; a response with fewer rows than this marks the end of the
	 * list.
	 */
	final int LOAD_COUNT = 5;

	public final String url = HttpRequestUrl.FLLOWERS_COLUM_CHILD_LIST;

	String rewardsType,temp_userid;

	List<BookRewardsBeanResp> data;

	FollowersListAdapter adapter;

	ListView lv;

	String bookId;

	LoadingFooter mLoadingFooter;

	FollowersViewPagerActivity mActivity;

	private int mPage = 1;
	final String TAG = FollowersPageFragment.class.getSimpleName();

	/**
	 * Stores the id under "bookId", the key that onCreate reads back.
	 */
	public static FollowersPageFragment newInstance(String bookId) {
		FollowersPageFragment fragment = new FollowersPageFragment();

		Bundle args = new Bundle();
		args.putString("bookId", bookId);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Copies only "bookId" from the given bundle, so any other keys are dropped.
	 */
	public static FollowersPageFragment newInstance(Bundle args) {
		FollowersPageFragment fragment = new FollowersPageFragment();

		Bundle bundle = new Bundle();
		bundle.putString("bookId", args.getString("bookId"));
		fragment.setArguments(bundle);

		return fragment;
	}

	public FollowersPageFragment() {
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a FollowersViewPagerActivity, or this cast throws; its application
		// field is used later for the network check.
		mActivity = (FollowersViewPagerActivity) getActivity();
		bookId = getArguments().getString("bookId");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container, the base view is returned instead of the list layout.
		if (container == null) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		View view = inflater.inflate(R.layout.fragment_column_tab_page,
				container, false);

		lv = (ListView) view.findViewById(R.id.lv);
		mLoadingFooter = new LoadingFooter(getActivity());
		// The footer is added here, before onActivityCreated sets the adapter.
		lv.addFooterView(mLoadingFooter.getView());

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// onScroll fires often, so this guard stops duplicate requests while one is in
				// flight or after the end is reached.
				if(mLoadingFooter.getState() != LoadingFooter.State.Loading
				   && mLoadingFooter.getState() != LoadingFooter.State.TheEnd) {
					// For example, 5 rows plus the footer give totalItemCount 6; with first 0 and
					// visible 6, 6 >= 6 and 6 differs from 0 headers + 1 footer, so the next page
					// loads. An empty list has a total of 1, which equals the footer count, so
					// nothing loads.
					if(firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0 && totalItemCount != lv.getHeaderViewsCount()
							+ lv.getFooterViewsCount()  && adapter.getCount() > 0) {
						loadNextPage();
					}
				}
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		temp_userid=StorageUtils.getUserLoginInfo(getActivity(), "user_id");

		data = new ArrayList<BookRewardsBeanResp>();

		adapter = new FollowersListAdapter(getActivity(), data,
				R.layout.followers_item);
		lv.setAdapter(adapter);

		// data was just created and is empty, so the footer is set to TheEnd here.
		if(data.size() == 0) {
			LogUtil.e(TAG,"LoadingFooter.State.TheEnd:::data.size()==0");
			mLoadingFooter.setState(LoadingFooter.State.TheEnd);
		}
	}

	private void loadNextPage() {
		// Setting Loading first makes the scroll guard block re-entry until a callback resets the
		// state.
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		loadData(mPage + 1);
	}

	private void loadData(final int index) {

		// The argument order must match the placeholders in url. The offset is data.size(), so
		// with 10 rows shown the request asks for 5 rows starting at 10.
		String reqUrl = String.format(url, bookId, rewardsType, LOAD_COUNT,
				data.size(),
				StorageUtils.getUserLoginInfo(getActivity(), "user_id"),
				CommonUtil.getCverInfo(getActivity()),
				CommonUtil.getMetaValue(getActivity(), "KONGAD_APPKEY"));

		// A network type of 0 is treated as no connection.
		if(mActivity.application.getNetworkType() != 0) {
			GsonRequest<RewardsChildListRes> request = new GsonRequest<RewardsChildListRes>(
					CommonUtil.signUrl(reqUrl), RewardsChildListRes.class, null,
					new Response.Listener<RewardsChildListRes>() {

						@Override
						public void onResponse(RewardsChildListRes resp) {
							// Any other ret code adds nothing and returns the footer to Idle, so a
							// later scroll can retry.
							if ("0000".equals(resp.ret)) {
								data.addAll(resp.getRewardsChildList());
								adapter.notifyDataSetChanged();
								// For example, 3 rows back out of 5 sets TheEnd, while a full 5
								// sets Idle so another scroll can fetch more.
								if (resp.getRewardsChildList().size() < LOAD_COUNT) {
									mLoadingFooter.setState(LoadingFooter.State.TheEnd);
								} else {
									mLoadingFooter.setState(LoadingFooter.State.Idle);
								}

							} else {
								mLoadingFooter.setState(LoadingFooter.State.Idle, 0L);
							}

						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(mActivity, "获取失败，请稍候再试", Toast.LENGTH_SHORT)
							.show();
					mLoadingFooter.setState(LoadingFooter.State.Idle, 0L);
				}
			});

			executeRequest(request);
		}else {
			Toast.makeText(mActivity, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
			// At once: a delayed reset would lay the list out again and load again at once.
			mLoadingFooter.setState(LoadingFooter.State.Idle);
		}

	}

	/**
	 * Replaces all rows and scrolls back to the top; it does nothing until onActivityCreated has
	 * made the adapter.
	 */
	public void updateList(List<BookRewardsBeanResp> list) {
		if (adapter != null) {
			data.clear();
			data.addAll(list);
			if (data.size() == 0) {
				LogUtil.e(TAG,"LoadingFooter.State.TheEnd:::data.size()==0--updateList");
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			}else {
				LogUtil.e(TAG,"LoadingFooter.State.TheEnd:::data.size()!!!=0--updateList");
				mLoadingFooter.setState(LoadingFooter.State.Idle);
			}
			adapter.notifyDataSetChanged();
			lv.setSelection(0);
		}
	}
	/**
	 * Sets TheEnd when the list is empty or holds fewer rows than dataList_size, e.g. 3 rows
	 * against 5; with 5 or more rows it sets Idle. Before the view exists, the footer is null and
	 * nothing changes.
	 */
	public void updateState(int dataList_size){
		if(mLoadingFooter != null){
			if(data!=null && (data.size() == 0 || data.size() < dataList_size)){
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			}else {
				mLoadingFooter.setState(LoadingFooter.State.Idle);
			}
		}
	}
	/**
	 * Fills the second slot of the request URL format.
	 */
	public void setRewardsType(String rewardsType) {
		this.rewardsType = rewardsType;
	}
}
