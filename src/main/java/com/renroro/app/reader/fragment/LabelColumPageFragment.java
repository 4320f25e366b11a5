/*
 * Shows one child column's book list with endless scrolling: the first page arrives through the
 * "child" argument, and later pages are fetched with Volley and appended. onCreate reads the label
 * and that data; onCreateView builds the list and footer; onActivityCreated fills data and
 * attaches the adapter. From then on, the scroll listener calls loadNextPage, which marks the
 * footer Loading, and loadData's callbacks set it back to Idle or TheEnd. That footer state is the
 * gate for any further load. columnChildId must be set through setColumn before a fetch, because
 * it is part of the request URL.
 */
package com.renroro.app.reader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.dataAdapter.BookListAdapter;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.model.bean.ChildLabelColumnData;
import com.renroro.app.reader.model.bean.LabelColumnData;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.ui.BookInfoActivity;
import com.renroro.app.reader.ui.TestViewPagerActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.SingleLayoutNewListView;
import com.renroro.app.reader.widget.LoadingFooter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LabelColumPageFragment extends BaseFragment {
	ListView lv;
	LoadingFooter mLoadingFooter;
	TestViewPagerActivity mActivity;
	String label;
	String columngName;
	BookListAdapter adapter ;
	/**
	 * This is the very list the adapter holds, so it is changed in place (clear, addAll) and then
	 * notifyDataSetChanged is called; it is never replaced.
	 */
	List<LabelColumnData.Book> data;//所有显示的数据
	/**
	 * loadData fills this format string with, in order: label, columnChildId, LOAD_COUNT,
	 * data.size(), user id, client version and app key.
	 */
	public final String url = HttpRequestUrl.LABEL_COLUM_CHILD_LIST;
	final String TAG = LabelColumPageFragment.class.getSimpleName();
	String columnChildId;
	/**
	 * Page size; a response with fewer books than this marks the end of the list.
	 */
	final int LOAD_COUNT=20;//每次请求的数据大小
	LabelColumnData.ColumnChild oldData;
	String temp_userid;

	public static LabelColumPageFragment newInstance(String label, Serializable child) {
		/**
		 * 参数
		 * 1.label    栏目标签，这个在请求子栏目数据的时候会用到
		 * 2.隶属于这个fragment的数据：如果有数据，显示数据，在进行下一页的数据加载的时候，请求的数据数  = 原数据列表的大小
		 */
		LabelColumPageFragment f = new LabelColumPageFragment();
		Bundle args = new Bundle();
		args.putString("label", label);
		// A null child leaves the key absent, so oldData stays null and onActivityCreated starts
		// with an empty list and the footer at TheEnd.
		if(child!=null){
			args.putSerializable("child", child);
		}
		f.setArguments(args);
		return f;
	}

	public static LabelColumPageFragment newInstance(Bundle arg){
		// Rebuilds the fragment from a Bundle that uses the same two keys newInstance writes.
		return newInstance(arg.getString("label"), arg.getSerializable("child"));
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a TestViewPagerActivity, or this cast throws; loadData reads
		// mActivity.application.
		mActivity=(TestViewPagerActivity) getActivity();
		label = getArguments().getString("label");
		if(getArguments().getSerializable("child")!=null){
			oldData = (LabelColumnData.ColumnChild) getArguments().getSerializable("child");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;
		// With no container, the base class's view is returned, and the list, footer and listeners
		// are not set up.
		if (container == null) {
			v = super.onCreateView(inflater, container, savedInstanceState);
		} else {
			v = inflater.inflate(R.layout.fragment_column_tab_page,container, false);
			lv = (SingleLayoutNewListView) v.findViewById(R.id.lv);
			mLoadingFooter = new LoadingFooter(getActivity());
			lv.setSelector(getResources().getDrawable(R.drawable.btn_book_item_d));
			// The footer is added here, before onActivityCreated calls setAdapter, which older
			// ListView versions require.
			lv.addFooterView(mLoadingFooter.getView());
			lv.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				// Example: 20 books plus 1 footer gives totalItemCount 21; firstVisibleItem 12
				// plus 9 visible gives 21, which triggers a load. loadNextPage sets Loading at
				// once, so the repeated onScroll calls that follow don't send duplicate requests.
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					// 判断是否滚到最后一行
					if (mLoadingFooter.getState() != LoadingFooter.State.Loading
							&& mLoadingFooter.getState() != LoadingFooter.State.TheEnd // 查看是否已经到底了
							&& firstVisibleItem + visibleItemCount >= totalItemCount// 保证后面head和footer等不影响
							&& totalItemCount != 0
							&& totalItemCount != (lv.getHeaderViewsCount() + lv.getFooterViewsCount())
							&& adapter.getCount() > 0) {// 保证buffer中有数据
						loadNextPage();
					}
				}
			});

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
										int position, long id) {
					if (label != null) {
						// The tracking value is set before the bounds check, so a tap on the
						// footer still updates it.
						PocketreadingApplication.cc = Constant.CC_LABEL_PAGE + label;
					} else {
						PocketreadingApplication.cc = "";
					}
					// Positions count header views; tapping the footer gives index == data.size(),
					// which is rejected.
					int index = position - lv.getHeaderViewsCount();
					if (index < 0 || index >= data.size()) {
						return;
					}
					LabelColumnData.Book info = data.get(index);
					String bookId = info.getBookId();
					Intent mIntent = new Intent(getActivity(), BookInfoActivity.class);
					mIntent.putExtra("bookId", bookId);
					getActivity().startActivity(mIntent);
				}
			});
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		temp_userid = StorageUtils.getUserLoginInfo(getActivity(), "user_id");
		data = new ArrayList<LabelColumnData.Book>();
		if(oldData!=null&&oldData.getColumnChildList()!=null){
			data.addAll(oldData.getColumnChildList());
		}
		adapter = new BookListAdapter(getActivity(), data,R.layout.book_item_layout);
		lv.setAdapter(adapter);
		// Starting empty sets TheEnd, so scrolling never fetches; only updateList or updateState
		// can set Idle again.
		if(data.size()==0){
			LogUtil.e(TAG,"LoadingFooter.State.TheEnd:::data.size()==0");
			mLoadingFooter.setState(LoadingFooter.State.TheEnd);
		}
	}

	private int mPage = 1;

	private void loadNextPage() {
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		loadData(mPage + 1);
	}

	private void loadData(int page) {
		// The offset is data.size(), not a page number: with 20 books shown, this asks for 20 more
		// starting at offset 20.
		String reqUrl = String.format(url,label,columnChildId,LOAD_COUNT,data.size(),StorageUtils.getUserLoginInfo(getActivity(), "user_id"),CommonUtil.getCverInfo(getActivity()),CommonUtil.getMetaValue(getActivity(), "KONGAD_APPKEY"));
		// A network type of 0 counts as offline.
		if (mActivity.application.getNetworkType() != 0) {
			GsonRequest<ChildLabelColumnData> request = new GsonRequest<ChildLabelColumnData>(CommonUtil.signUrl(reqUrl), ChildLabelColumnData.class,null,
					new Response.Listener<ChildLabelColumnData>() {
				@Override
				public void onResponse(ChildLabelColumnData reg) {
					// Only ret "0000" counts as success. Other codes return the footer to Idle so
					// a later scroll can retry.
					if ("0000".equals(reg.ret)) {
						data.addAll(reg.getColumnChildList());
						adapter.notifyDataSetChanged();
						// A full page of 20 leaves the footer Idle so the next scroll fetches
						// again; 13 books sets TheEnd.
						if(reg.getColumnChildList().size()<LOAD_COUNT){
							LogUtil.e(TAG,"LoadingFooter.State.TheEnd::+"+reg.getColumnChildList().size()+" <"+LOAD_COUNT);
							mLoadingFooter.setState(LoadingFooter.State.TheEnd);
						}else {
							mLoadingFooter.setState(LoadingFooter.State.Idle);
						}
					} else {
						mLoadingFooter.setState(LoadingFooter.State.Idle);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(mActivity, "获取失败，请稍候再试",Toast.LENGTH_SHORT).show();
					mLoadingFooter.setState(LoadingFooter.State.Idle,0L);
				}
			});
			executeRequest(request);
		} else {
			// Offline, the footer returns to Idle at once, so a later scroll can retry; a delayed
			// reset would lay the list out again and load again at once, over and over.
			Toast.makeText(mActivity, "获取失败，请检查网络",Toast.LENGTH_SHORT).show();
			mLoadingFooter.setState(LoadingFooter.State.Idle);
		}

	}
	/**同栏目下切换其他table数据*/
	public void updateList(List<LabelColumnData.Book> mdata){
		// Before onActivityCreated creates the adapter, the call is ignored and mdata is dropped.
		if(adapter!=null){
			data.clear();
			data.addAll(mdata);
			if(data.size()==0){
				LogUtil.e(TAG,"LoadingFooter.State.TheEnd:::data.size()==0--updateList");
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			}else {
				LogUtil.e(TAG,"LoadingFooter.State.TheEnd:::data.size()!!!=0--updateList");
				mLoadingFooter.setState(LoadingFooter.State.Idle);
			}
			adapter.notifyDataSetChanged();
			// The list jumps back to the top, since the contents now belong to another tab.
			lv.setSelection(0);
		}	
	}

	public void updateState(int requestCode){
		// Example: requestCode 20 with 13 books sets TheEnd, and with 20 books sets Idle; a null
		// data list also falls through to Idle.
		if (data != null && (data.size() == 0 || data.size() < requestCode)) {
			if(mLoadingFooter!=null)
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
		} else {
			if(mLoadingFooter!=null)
				mLoadingFooter.setState(LoadingFooter.State.Idle);
		}
	}

	/**
	 * Only stores the id; it takes effect on the next loadData.
	 */
	public void setColumn(String columnChildId) {
		this.columnChildId = columnChildId;
	}

}
