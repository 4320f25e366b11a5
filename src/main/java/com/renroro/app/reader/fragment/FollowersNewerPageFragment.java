/*
 * Shows a paged list of rewards for one book inside FollowersViewPagerActivity. newInstance stores
 * the book id in the arguments, and onCreate reads it back. onCreateView builds the list with a
 * LoadingFooter whose state gates paging. Scrolling to the bottom calls loadNextPage, which
 * requests the next block after the rows already held and appends the reply. The host pushes a
 * whole new list through updateList and end-of-list hints through updateState; setRewardsType must
 * be set before the first request, because the URL uses it.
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
import com.renroro.app.reader.dataAdapter.FollowersNewerListAdapter;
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

/**
 * 最新打赏列表页面
 */
public class FollowersNewerPageFragment extends BaseFragment {


    /**
     * Format string filled in loadData, in this order: book id, rewards type, page size, offset
     * (current row count), user id, client version info and a manifest meta value.
     */
    public final String url = HttpRequestUrl.FLLOWERS_COLUM_CHILD_LIST;
    final String TAG = "FollowersNewer";
    /**
     * Page size sent to the server; a reply with fewer rows than this ends paging.
     */
    final int LOAD_COUNT = 5;
    String temp_userid;

    ListView lv;
    String bookId;
    String rewardsType;
    FollowersViewPagerActivity mActivity;
    FollowersNewerListAdapter adapter;
    LoadingFooter mLoadingFooter;

    public static FollowersNewerPageFragment newInstance(String bookId){

        FollowersNewerPageFragment fragment = new FollowersNewerPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bookId", bookId);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast ties this fragment to FollowersViewPagerActivity; any other host throws
        // ClassCastException here.
        mActivity = (FollowersViewPagerActivity)getActivity();
        // The arguments are set only by newInstance, so the fragment must be built through it.
        bookId = getArguments().getString("bookId");
    }
    public static FollowersNewerPageFragment newInstance(Bundle bundle){

        return  newInstance(bundle.getString("bookId"));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Without a container the base class view is returned, and lv and mLoadingFooter stay
        // unset.
        if(null == container){
            view = super.onCreateView(inflater, container, savedInstanceState);

        }else{
            view = inflater.inflate(R.layout.fragment_column_tab_page, container, false);
            lv = (ListView)view.findViewById(R.id.lv);
            mLoadingFooter = new LoadingFooter(getActivity());
            lv.addFooterView(mLoadingFooter.getView());
            lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {}
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    // onScroll fires repeatedly while the list moves; this early return stops a
                    // second request while one is in flight, and any request after the end.
                    if (mLoadingFooter.getState() == LoadingFooter.State.Loading
                            || mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
                        return;
                    }

                    // Loads when the last row is on screen and the list holds real rows beyond
                    // header and footer. For example, five rewards plus the footer give
                    // totalItemCount 6, so first 2 with 4 visible reaches 6 and triggers a load.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount
                            && totalItemCount != 0
                            && totalItemCount != lv.getHeaderViewsCount() + lv.getFooterViewsCount()
                            && adapter.getCount() > 0) {
                        loadNextPage();
                    }
                }
            });
        }
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stored but not read below; loadData fetches the user id again for each request.
        temp_userid= StorageUtils.getUserLoginInfo(getActivity(), "user_id");
        data =new ArrayList<BookRewardsBeanResp>();


        adapter = new FollowersNewerListAdapter(getActivity(),data,R.layout.followers_item_new);
        lv.setAdapter(adapter);


        // data was just created empty, so the footer always starts at TheEnd; paging opens only
        // after updateList or updateState sets it to Idle.
        if(data.size()==0){
            LogUtil.e(TAG, "LoadingFooter.State.TheEnd:::data.size()==0");
            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
        }
    }



    /* 加载下一页 */
    private void loadNextPage() {
        // Setting Loading first makes the scroll listener ignore further bottom hits until the
        // reply arrives.
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        // The server offset comes from data.size() in loadData, not from this page number.
        loadData(mPage+1);
    }
    private int mPage = 1;
    List<BookRewardsBeanResp> data;
    private void loadData(final int page) {
        String reqUrl = String.format(url, bookId,rewardsType,LOAD_COUNT,data.size(),
                StorageUtils.getUserLoginInfo(getActivity(), "user_id")
                , CommonUtil.getCverInfo(getActivity()),CommonUtil.getMetaValue(getActivity(), "KONGAD_APPKEY"));
        // A network type of 0 takes the offline branch below without sending anything.
        if (mActivity.application.getNetworkType() != 0) {

            // The signed URL is requested, and the reply is parsed into RewardsChildListRes.
            GsonRequest<RewardsChildListRes> request = new GsonRequest<RewardsChildListRes>(CommonUtil.signUrl(reqUrl),
                    RewardsChildListRes.class, null,
                    new Response.Listener<RewardsChildListRes>() {
                        @Override
                        public void onResponse(RewardsChildListRes rewardsChildListRes) {
                            // Any other ret code returns the footer to Idle, so a later scroll
                            // can retry.
                            if ("0000".equals(rewardsChildListRes.ret)) {
                                // Appends rather than replaces. With 5 rows held and 5 returned,
                                // data grows to 10 and the next offset is 10; a reply of 3 rows
                                // would set TheEnd instead.
                                data.addAll(rewardsChildListRes.getRewardsChildList());
                                adapter.notifyDataSetChanged();
                                if(rewardsChildListRes.getRewardsChildList().size()<LOAD_COUNT){

                                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                                }else{
                                    mLoadingFooter.setState(LoadingFooter.State.Idle);
                                }
                            } else {
                                mLoadingFooter.setState(LoadingFooter.State.Idle, 0L);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(mActivity, "获取失败，请稍候再试", Toast.LENGTH_SHORT).show();
                    mLoadingFooter.setState(LoadingFooter.State.Idle, 0L);
                }
            });
            executeRequest(request);
        } else {
            // Offline, the footer goes back to Idle at once, so a later scroll retries; a delayed
            // reset would lay the list out again and load again at once, over and over.
            Toast.makeText(mActivity, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
            mLoadingFooter.setState(LoadingFooter.State.Idle);
        }
    }


    /**
     * Returns before onActivityCreated has created the adapter. Otherwise it replaces all rows,
     * reopens or closes paging by whether any rows came in, and scrolls back to the top.
     */
    public void updateList(List<BookRewardsBeanResp> list){
        if(null == adapter)
            return;
        data.clear();
        data.addAll(list);
        if(data.size()==0){
            LogUtil.e(TAG, "LoadingFooter.State.TheEnd:::data.size()==0--updateList");
            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
        }else{
            LogUtil.e(TAG, "LoadingFooter.State.TheEnd:::data.size()!!!=0--updateList");
            mLoadingFooter.setState(LoadingFooter.State.Idle);
        }
        adapter.notifyDataSetChanged();
        lv.setSelection(0);

    }
    public void updateState(int rewardsCount){
        if(null == mLoadingFooter)
            return;
        // Paging stays on only after a full page of rewardsCount rows; fewer rows, or none, mean
        // the end.
        if(null != data && (data.size() == 0 || data.size()<rewardsCount)){
            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
        }else{
            mLoadingFooter.setState(LoadingFooter.State.Idle);
        }
    }
    /**
     * Substituted into the URL as text; if it is left null, String.format writes "null" into the
     * request.
     */
    public void setRewardsType(String rewardsType){
        this.rewardsType = rewardsType;
    }
}
