/*
 * Shows a paged list of the user's auto-buy books and lets the user select some and cancel
 * auto-buy for them. initData creates the shared data list and adapter, then loadNextPage fetches
 * pages of LOAD_COUNT books, using the current list size as the offset, and appends them. The
 * scroll listener asks for the next page when the last row shows, and mLoadingFooter's state gates
 * it. Each Book holds its own selected flag, set by the title button through updateData and by the
 * adapter through onSelected and onUnSelected. The cancel button sends the selected ids and
 * removes those books locally on success.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroro.app.book.R;
import com.renroro.app.reader.dao.beans.AutoBuyResultInfo;
import com.renroro.app.reader.dataAdapter.AutoBuyListAdapter;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.model.bean.LabelColumnData;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.widget.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class AutoBuyBookListActivity extends SwipeBackActivity implements View.OnClickListener, AutoBuyListAdapter.SelectedListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initview must run before initData, because initData sets the adapter on lvBook and
        // loadNextPage uses mLoadingFooter; mContext is assigned first because initview calls
        // getSystemService on it.
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        mContext = this;
        setContentView(R.layout.auto_buy_book_list_layout);
        initview();
        initData();
    }

    private void initview() {
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_edit)).setText("购买设置");
        more_btn = (TextView) findViewById(R.id.more_btn);
        more_btn.setText("全选");
        // The title's right area stays hidden until showListView reveals it, and showEmptyInfo
        // hides it again.
        findViewById(R.id.title_right).setVisibility(View.INVISIBLE);
        // The tag holds the select-all state as a Boolean and must be set before any click, since
        // the handler casts it back; false means the next press selects everything.
        more_btn.setTag(false);
        more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With nothing loaded the press does nothing, so the label and tag do not flip.
                if (data == null || data.isEmpty()) {
                    return;
                }
                // Each press flips the tag and applies the new value to all rows: with the tag
                // false, the label becomes the cancel text, the tag becomes true and every book is
                // selected. Per-row changes through onSelected or onUnSelected leave the tag as it
                // is.
                Boolean isSelected = (Boolean) more_btn.getTag();
                if (!isSelected) {
                    more_btn.setText("取消");
                } else {
                    more_btn.setText("全选");
                }
                more_btn.setTag(!isSelected);
                updateData(!isSelected);
            }
        });

        lvBook = (ListView) findViewById(R.id.lvBook);
        btnCancelAutoBuy = (Button) findViewById(R.id.btnCancelAutoBuy);
        btnCancelAutoBuy.setOnClickListener(this);
        llLoading = (LinearLayout) findViewById(R.id.llLoading);
        llError = (LinearLayout) findViewById(R.id.llError);
        btnRetry = (Button) findViewById(R.id.btnRetry);
        btnGo2BookShelf = (Button) findViewById(R.id.btnGo2BookShelf);

        btnRetry.setOnClickListener(this);
        btnGo2BookShelf.setOnClickListener(this);
        btnGo2BookShelf.setVisibility(View.INVISIBLE);

        llError.setVisibility(View.GONE);
        llLoading.setVisibility(View.VISIBLE);

        rlEmpty = (RelativeLayout) findViewById(R.id.rlEmpty);
        rlEmpty.setVisibility(View.INVISIBLE);

        mLoadingFooter = new LoadingFooter(this);
        lvBook.addFooterView(mLoadingFooter.getView());
        lvBook.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // While a page is in flight or the last page has arrived, scrolling asks for
                // nothing, so one bottom reach cannot start duplicate requests.
                if (mLoadingFooter.getState() == LoadingFooter.State.Loading || mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }
                // 判断是否到了最后一个item
                if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0 && totalItemCount != lvBook.getHeaderViewsCount() + lvBook.getFooterViewsCount()
                        && autoBuyListAdapter.getCount() > 0) {
                    // The footer row counts in totalItemCount. With 20 books plus the footer,
                    // totalItemCount is 21, and rows 12 to 20 visible give 12 + 9 = 21 >= 21, so
                    // the next page loads. A list holding only header and footer rows never
                    // triggers it.
                    loadNextPage();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancelAutoBuy:
                // bookIds is cleared and reused on each press, so ids from an earlier press do not
                // carry over.
                if (bookIds == null) {
                    bookIds = new StringBuilder();
                } else {
                    bookIds.delete(0, bookIds.length());
                }

                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).isSelected()) {
                        // Every selected id is followed by ';', giving for example "12;34;".
                        bookIds.append(data.get(i).getBookId() + ";");
                    }
                }
                // bookIds is non-empty only if at least one book was selected, which cancelAutoBuy
                // relies on when it trims the last character.
                if (bookIds.length() > 0) {
                    cancelAutoBuy();
                } else {
                    Toast.makeText(mContext, "没有勾选书籍", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnRetry:
                // Retry loads from the current offset; when the list is empty, loadNextPage
                // switches back to the full-screen loading panel.
                loadNextPage();
                break;
        }
    }

    /**
     * Sends the selected ids to the cancel endpoint behind a loading dialog that each callback
     * dismisses, then updates the list only if the server answers with the success code.
     */
    private void cancelAutoBuy() {
        CommonUtil.getInstance().showLoadingDialog("正在加载", this, null, false);
        RequestManager.cancelAll(this);
        String userid = getUserID();
        // The substring drops the trailing ';', so "12;34;" is sent as "12;34".
        String reqUrl = String.format(HttpRequestUrl.CANCEL_AUTO_BUY, userid, bookIds.substring(0, bookIds.length() - 1).toString(), CommonUtil.getCverInfo(this), CommonUtil.getMetaValue( 
                this, "KONGAD_APPKEY"));
        RequestManager.addRequest(
                new GsonRequest<AutoBuyResultInfo>(CommonUtil.signUrl(reqUrl), AutoBuyResultInfo.class, null, new Response.Listener<AutoBuyResultInfo>() {
                    @Override
                    public void onResponse(AutoBuyResultInfo autoBuyResultInfo) {
                        CommonUtil.getInstance().dismissLoadingDialog();
                        if ("0000".equals(autoBuyResultInfo.ret)) {
                            // Selected books are gathered first and removed in one removeAll call,
                            // so the list is not changed while the index loop walks it.
                            List<LabelColumnData.Book> selectedList = new ArrayList<>();
                            for (int i = 0; i < data.size(); i++) {
                                if (data.get(i).isSelected()) {
                                    selectedList.add(data.get(i));
                                }
                            }
                            data.removeAll(selectedList);
                            // If the removal empties the list, the empty view shows when the
                            // footer already reached TheEnd; otherwise another page is fetched,
                            // with the offset recomputed from the now-empty list as 0.
                            if (data.isEmpty()) {
                                if (mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
                                    showEmptyInfo();
                                } else {
                                    loadNextPage();
                                }
                            } else {
                                if (autoBuyListAdapter != null) {
                                    autoBuyListAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            Toast.makeText(mContext, autoBuyResultInfo.msg + "", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonUtil.getInstance().dismissLoadingDialog();
                        Toast.makeText(mContext, "获取失败，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }), "loadBookList");
    }

    private LayoutInflater inflater;
    TextView more_btn;
    /**
     * The same list object is handed to the adapter, so it must be changed in place and never
     * reassigned; notifyDataSetChanged then redraws from it.
     */
    List<LabelColumnData.Book> data;
    private ListView lvBook;
    private Button btnCancelAutoBuy;
    /**
     * Its state (Loading, Idle, TheEnd) decides whether scrolling may start another page request.
     */
    LoadingFooter mLoadingFooter;

    private Context mContext;
    LinearLayout llLoading;
    LinearLayout llError;
    private Button btnRetry;
    private Button btnGo2BookShelf;
    RelativeLayout rlEmpty;

    /**
     * Page size for each request. A reply with fewer books than this marks the end of the list.
     */
    final int LOAD_COUNT = 20;

    private void initData() {
        data = new ArrayList<LabelColumnData.Book>();
        // The adapter receives this activity as its SelectedListener and the shared data list.
        autoBuyListAdapter = new AutoBuyListAdapter(this, data, R.layout.auto_buy_book_item_layout);
        lvBook.setAdapter(autoBuyListAdapter);
        loadNextPage();
    }

    AutoBuyListAdapter autoBuyListAdapter;

    private String getUserID() {
        return StorageUtils.getUserLoginInfo(this, "user_id");
    }

    protected void showListView() {
        findViewById(R.id.title_right).setVisibility(View.VISIBLE);
        rlEmpty.setVisibility(View.GONE);
        lvBook.setVisibility(View.VISIBLE);
        llLoading.setVisibility(View.GONE);
        llError.setVisibility(View.GONE);
    }

    /**
     * Only the loading and error panels are changed; the list and empty views keep their current
     * visibility.
     */
    private void showError() {
        llLoading.setVisibility(View.GONE);
        llError.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding the title's right area removes the select-all button while there is nothing to
     * select.
     */
    protected void showEmptyInfo() {
        findViewById(R.id.title_right).setVisibility(View.INVISIBLE);
        rlEmpty.setVisibility(View.VISIBLE);
        lvBook.setVisibility(View.GONE);
        llLoading.setVisibility(View.GONE);
        llError.setVisibility(View.GONE);
    }

    protected void showLoading() {
        rlEmpty.setVisibility(View.GONE);
        lvBook.setVisibility(View.GONE);
        llLoading.setVisibility(View.VISIBLE);
        llError.setVisibility(View.GONE);
    }

    StringBuilder bookIds = new StringBuilder();

    /**
     * Only books loaded so far are changed; pages fetched after this call are not touched by it.
     */
    protected void updateData(boolean selected) {
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setSelected(selected);
        }
        if (autoBuyListAdapter != null) {
            autoBuyListAdapter.notifyDataSetChanged();
        }
    }

    protected void loadNextPage() {
        // The footer goes to Loading before the request is built, which blocks the scroll listener
        // from starting a second one.
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        if (data.size() == 0) {
            showLoading();
        }
        RequestManager.cancelAll(this);
        String userid = getUserID();
        // The offset is the number of books already held: with 40 loaded, the request asks for 20
        // books starting at 40.
        String reqUrl = String.format(HttpRequestUrl.AUTO_BUY_BOOK_LIST, userid, data.size(), LOAD_COUNT, CommonUtil.getCverInfo(this), CommonUtil.getMetaValue(this, "KONGAD_APPKEY"));
        RequestManager.addRequest(
                new GsonRequest<AutoBuyResultInfo>(CommonUtil.signUrl(reqUrl), AutoBuyResultInfo.class, null, new Response.Listener<AutoBuyResultInfo>() {
                    @Override
                    public void onResponse(AutoBuyResultInfo autoBuyResultInfo) {
                        CommonUtil.getInstance().dismissLoadingDialog();
                        if ("0000".equals(autoBuyResultInfo.ret)) {
                            List<LabelColumnData.Book> list = autoBuyResultInfo.getSearchDataList();
                            if (list != null && list.size() > 0) {
                                showListView();
                                data.addAll(list);
                                autoBuyListAdapter.notifyDataSetChanged();
                                // A reply of 13 books marks TheEnd. A full reply of 20 leaves the
                                // footer Idle, so a later empty reply sets TheEnd through the
                                // branch below.
                                if (list.size() < LOAD_COUNT) {
                                    mLoadingFooter.setState(LoadingFooter.State.TheEnd, 0);
                                } else {
                                    mLoadingFooter.setState(LoadingFooter.State.Idle, 0);
                                }
                            } else {
                                mLoadingFooter.setState(LoadingFooter.State.TheEnd, 0);
                                // An empty reply shows the empty view only when nothing was loaded
                                // before; otherwise the list already shown stays.
                                if (data.size() == 0) {
                                    showEmptyInfo();
                                } else {
                                    showListView();
                                }
                            }
                        } else {
                            // On a non-success code the footer returns to Idle so paging can
                            // retry, and the error panel replaces the screen only when no books
                            // are shown.
                            mLoadingFooter.setState(LoadingFooter.State.Idle, 0);
                            if (data.size() != 0) {
                                showListView();
                            } else {
                                showError();
                            }
                            Toast.makeText(mContext, autoBuyResultInfo.msg + "", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    // Like the success path, this moves the footer out of Loading, so the scroll
                    // listener can request the page again.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingFooter.setState(LoadingFooter.State.Idle, 0);
                        if (data.size() != 0) {
                            showListView();
                        } else {
                            showError();
                        }
                        Toast.makeText(mContext, "获取失败，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }), "loadBookList");
    }

    @Override
    public void onSelected(int position) {
        // Positions outside the loaded list are ignored, so no out-of-range get is attempted.
        if (position < 0 || position >= data.size()) {
            return;
        }
        data.get(position).setSelected(true);
        if (autoBuyListAdapter != null) {
            autoBuyListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUnSelected(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        data.get(position).setSelected(false);
        if (autoBuyListAdapter != null) {
            autoBuyListAdapter.notifyDataSetChanged();
        }
    }
}
