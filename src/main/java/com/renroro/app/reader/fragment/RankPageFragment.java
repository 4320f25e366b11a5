/*
 * Shows one ranking list as a paged list of books inside a RankViewPagerActivity. It starts from
 * rows passed in through the "child" argument and fetches more as the user scrolls to the bottom.
 * newInstance packs the arguments and onCreate reads them back; onCreateView builds the list and
 * its loading footer, and onActivityCreated fills the data list and attaches the adapter. The
 * LoadingFooter state controls paging: the scroll listener calls loadNextPage only while the
 * footer is neither Loading nor TheEnd, and every outcome of loadData moves it back to Idle or on
 * to TheEnd. The host can replace the rows with updateList and reset the footer with updateState.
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
import com.renroro.app.reader.dataAdapter.BookListAdapter;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.model.bean.LabelColumnData;
import com.renroro.app.reader.model.bean.PaiHangDataList;
import com.renroro.app.reader.model.bean.RankChildListData;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.ui.BookInfoActivity;
import com.renroro.app.reader.ui.RankViewPagerActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.SingleLayoutNewListView;
import com.renroro.app.reader.widget.LoadingFooter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜页面
 */
public class RankPageFragment extends BaseFragment {
    /**
     * Host activity, cast in onCreate. It supplies the context for toasts and the application
     * whose network type gates each request.
     */
    RankViewPagerActivity mActivity;
    PaiHangDataList.RankDataChild oldData;
    /**
     * URL template filled by String.format in loadData.
     */
    public final String url = HttpRequestUrl.RANK_CHILD_LIST;
    final String TAG = RankPageFragment.class.getSimpleName();
    String rankDataId;
    String rankDateType;
    ListView lv;
    /**
     * A single list shared with the adapter. loadData and updateList change its contents in place
     * and then notify the adapter, so it must not be reassigned once onActivityCreated has run.
     */
    List<LabelColumnData.Book> data;
    BookListAdapter adapter;
    String columngName;
    /**
     * Page size. A reply with fewer rows than this marks the end of the list.
     */
    final int LOAD_COUNT = 20;
    private int mPage = 1;
    LoadingFooter mLoadingFooter;

    public static RankPageFragment newInstance(String rankDataId, String rankDateType, Serializable child) {
        RankPageFragment f = new RankPageFragment();
        Bundle b = new Bundle();
        b.putString("rankDataId", rankDataId);
        b.putString("rankDateType", rankDateType);

        // A null child is left out, so onCreate finds no "child" entry and oldData stays null.
        if (child != null)
            b.putSerializable("child", child);

        f.setArguments(b);
        return f;
    }

    /**
     * Rebuilds a fragment from a bundle with the same three keys. Any other keys in the bundle are
     * not copied.
     */
    public static RankPageFragment newInstance(Bundle bundle) {
        RankPageFragment f = newInstance(bundle.getString("rankDataId"),
                bundle.getString("rankDateType"), bundle.getSerializable("child"));
        return f;
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a RankViewPagerActivity, or this cast throws.
        mActivity = (RankViewPagerActivity) getActivity();
        rankDataId = getArguments().getString("rankDataId");
        rankDateType = getArguments().getString("rankDateType");
        if (getArguments().getSerializable("child") != null)
            oldData = (PaiHangDataList.RankDataChild) getArguments().getSerializable("child");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container == null) {
            // With no container, no list is built and the superclass view is returned.
            return super.onCreateView(inflater, container, savedInstanceState);
        } else {
            View v = inflater.inflate(R.layout.fragment_column_tab_page, container, false);
            lv = (SingleLayoutNewListView) v.findViewById(R.id.lv);
            mLoadingFooter = new LoadingFooter(getActivity());
            lv.setSelector(getResources().getDrawable(R.drawable.btn_book_item_d));
            // The footer is added here, before setAdapter runs in onActivityCreated, because older
            // ListView versions accept footers only before an adapter is set.
            lv.addFooterView(mLoadingFooter.getView());
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent mIntent = new Intent(getActivity(), BookInfoActivity.class);
                    // Subtracts header views so the click position maps onto data; footer taps
                    // fall outside the list and are ignored.
                    int index = position - lv.getHeaderViewsCount();
                    if (index < 0 || index >= data.size()) {
                        return;
                    }
                    mIntent.putExtra("bookId", data.get(index).getBookId());
                    getActivity().startActivity(mIntent);
                }
            });
            lv.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount,
                                     int totalItemCount) {
                    // onScroll fires on every scroll step. Skipping while a request is in flight
                    // or after the end has been reached prevents duplicate fetches.
                    if (mLoadingFooter.getState() == LoadingFooter.State.Loading ||
                            mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
                        return;
                    }
                    // 判断是否滚动到底部
                    boolean loadMore =
                            firstVisibleItem + visibleItemCount >= totalItemCount;

                    // A load needs the bottom reached, more items than the header and footer views
                    // alone, and at least one adapter row. For example, 20 rows plus the footer
                    // give 21 items; with the first visible item at 14 and 7 visible, 14 + 7 >= 21
                    // starts a load.
                    if (loadMore && totalItemCount != 0 && totalItemCount != (lv.getHeaderViewsCount() + lv.getFooterViewsCount()) && adapter.getCount() > 0) {
                        loadNextPage();
                    }

                }
            });

            return v;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        data = new ArrayList<LabelColumnData.Book>();

        // Initial rows come from the "child" argument. When that argument or its list is missing,
        // the list starts empty.
        if (oldData != null && oldData.getRankDateList() != null)
            data.addAll(oldData.getRankDateList());

        adapter = new BookListAdapter(getActivity(), data, R.layout.book_item_layout);
        lv.setAdapter(adapter);

        // An empty start sets TheEnd, so scrolling never fetches until updateList or updateState
        // sets the footer back to Idle.
        if (data.size() == 0) {
            mLoadingFooter.setState(LoadingFooter.State.TheEnd, 0);
        }
    }

    private void loadNextPage() {
        // The footer is set to Loading before the request, so scroll events are ignored until a
        // reply arrives.
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        loadData(mPage + 1);
    }

    private void loadData(int page) {
        // The paging values given to the template are the number of rows already held and
        // LOAD_COUNT, not the page argument. With 20 rows held, both values are 20. The user id,
        // the version info and the KONGAD_APPKEY meta value fill the remaining slots.
        String reqUrl = String.format(url, rankDataId, rankDateType, data.size(), LOAD_COUNT,
                StorageUtils.getUserLoginInfo(getActivity(), "user_id"), CommonUtil.getCverInfo(getActivity()),
                CommonUtil.getMetaValue(getActivity(), "KONGAD_APPKEY"));
        // A network type of 0 is treated as offline; the footer then returns to Idle at once so a
        // later scroll to the bottom tries again (a delayed reset would lay the list out again and
        // load again at once, over and over).
        if (mActivity.application.getNetworkType() != 0) {
            // The URL goes through CommonUtil.signUrl before the request is built, and replies are
            // parsed into RankChildListData.
            GsonRequest<RankChildListData> request = new GsonRequest<RankChildListData>(CommonUtil.signUrl(reqUrl), RankChildListData.class, null, new Response.Listener<RankChildListData>() {
                @Override
                public void onResponse(RankChildListData response) {
                    // Only a ret of "0000" appends rows. Any other ret leaves the list unchanged
                    // and returns the footer to Idle, so the next scroll tries again.
                    if ("0000".equals(response.ret)) {
                        data.addAll(response.getRankDataList());
                        adapter.notifyDataSetChanged();
                        // A short page ends paging. With LOAD_COUNT 20, a reply of 13 rows sets
                        // TheEnd, while a full 20 keeps the footer Idle for another fetch.
                        if (response.getRankDataList().size() < LOAD_COUNT) {
                            mLoadingFooter.setState(LoadingFooter.State.TheEnd, 0);
                        } else {
                            mLoadingFooter.setState(LoadingFooter.State.Idle, 0);
                        }
                    } else {
                        mLoadingFooter.setState(LoadingFooter.State.Idle, 0);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a Volley error, a toast asks the user to try again later and the footer
                    // is freed so the next scroll at the bottom retries.
                    Toast.makeText(mActivity, "获取失败，请稍候再试", Toast.LENGTH_SHORT).show();
                    mLoadingFooter.setState(LoadingFooter.State.Idle, 0);
                }
            });
            executeRequest(request);
        } else {
            Toast.makeText(mActivity, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
            mLoadingFooter.setState(LoadingFooter.State.Idle);
        }
    }

    /**
     * 数据变化更新adapter
     */
    public void updateList(ArrayList<LabelColumnData.Book> data, String rankDataId) {
        // rankDataId changes even before the adapter exists, but the rows are replaced only once
        // onActivityCreated has run.
        this.rankDataId = rankDataId;
        if (adapter != null) {
            // The list is cleared and refilled rather than replaced, because the adapter holds
            // this same instance.
            this.data.clear();
            this.data.addAll(data);
            if (this.data.size() == 0) {
                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            } else {
                mLoadingFooter.setState(LoadingFooter.State.Idle);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void updateState(int loadCount) {
        if (mLoadingFooter != null) {
            // For example, loadCount 20 with 13 rows gives TheEnd and 20 rows gives Idle; an empty
            // list gives TheEnd for any loadCount. Before the footer exists, the method does
            // nothing.
            if (data != null && (data.size() == 0 || data.size() < loadCount)) {
                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            } else {
                mLoadingFooter.setState(LoadingFooter.State.Idle);
            }
        }
    }


}
