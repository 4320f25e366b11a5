/*
 * Shows a paged list of comments on one book and lets the user post a new comment or a reply to a
 * listed one. The book id is read from the fragment arguments in onCreate, views are bound in
 * onCreateView, and onActivityCreated builds the shared comment list and adapter, then asks for
 * the first page. Scrolling to the bottom asks loadData for the next page, using the number of
 * comments already held as the start offset. With no network, loadData reads a cached page keyed
 * by the MD5 of the request URL; otherwise it sends a signed request, and both paths update the
 * same list, empty view and footer state. onComment stores the chosen row in commentPosition,
 * which publishComment turns into a reply prefix and comment id; a successful post reloads from
 * offset 0.
 */
package com.renroro.app.reader.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroro.app.book.R;
import com.renroro.app.reader.dataAdapter.CommentListAdapter;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.inface.impls.OnLoadingInterface;
import com.renroro.app.reader.model.bean.BaseType;
import com.renroro.app.reader.model.bean.CommentData;
import com.renroro.app.reader.model.bean.LabelColumnData;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.ui.TestCommentListActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.StringUtils;
import com.renroro.app.reader.utils.ViewTools;
import com.renroro.app.reader.widget.LoadingFooter;
import com.renroro.app.reader.widget.ResizeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 书评列表fragment
 */
public class TestCommentListFragment extends BaseFragment implements OnLoadingInterface, View.OnClickListener,
        CommentListAdapter.CommentClickListener {
    /**
     * 书评列表url
     */
    public final String url = HttpRequestUrl.COMMENT_LIST;
    /**
     * 发布书评url
     */
    public final String publishCommentUrl = HttpRequestUrl.PUBLISH_COMMENT_URL;
    final String TAG = TestCommentListFragment.class.getSimpleName();
    /**
     * 书的id
     */
    String bookId;
    /**
     * Cast in onCreate, so the host activity must be a TestCommentListActivity or creation throws
     * ClassCastException.
     */
    TestCommentListActivity mActivity;
    String columnChildId, columngName;
    LabelColumnData.ColumnChild oldData;
    ListView lv;
    /**
     * Same list object the adapter holds, so addAll followed by notifyDataSetChanged is enough to
     * refresh rows; it is created in onActivityCreated and is null before that.
     */
    List<CommentData.Comment> data;
    CommentListAdapter adapter;
    FrameLayout flInfo, flInput;
    EditText etInput;
    TextView tvTitleInfo;
    ImageButton ibBack, ibSearch;
    Button btnComment, btnRetry, btnGo2BookShelf;
    /**
     * llLoading 下载数据的layout
     * llError 加载错误
     * tvEmpty 空布局提示
     */
    LinearLayout llLoading, llError;
    TextView tvEmpty;
    /**
     * 加载更多
     */
    LoadingFooter mLoadingFooter;
    /**
     * Page size sent to the server, and also the end test: a page shorter than this marks the
     * footer TheEnd, so no further page is requested.
     */
    final int LOAD_COUNT = 20;
    /**
     * 是否显示软键盘
     */
    boolean isShowSoftInput = false;
    /**
     * 回复书评position
     */
    int commentPosition = -1;

    private int mPage = 1;

    /**
     * The id is stored in the arguments bundle under "bookId" rather than in a field, so onCreate
     * can read it back when the fragment is recreated.
     */
    public static TestCommentListFragment newInstance(String bookId) {
        TestCommentListFragment f = new TestCommentListFragment();

        Bundle bundle = new Bundle();
        bundle.putString("bookId", bookId);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Only the "bookId" entry of the given bundle is used; all other entries are dropped.
     */
    public static TestCommentListFragment newInstance(Bundle bundle) {
        return newInstance(bundle.getString("bookId"));
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (TestCommentListActivity) getActivity();
        // getArguments() is null unless the fragment was built with setArguments, as both
        // newInstance methods do, so direct construction fails here.
        bookId = this.getArguments().getString("bookId");

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        if (container == null) {
            // No containing frame: leave view creation to the superclass
            v = super.onCreateView(inflater, container, savedInstanceState);

        } else {
            // The views bound on this branch are later used by loadData, onClick and onComment
            // without further lookups.
            v = inflater.inflate(R.layout.fragment_comment_list_page, container, false);
            llLoading = (LinearLayout) v.findViewById(R.id.llLoading);
            llError = (LinearLayout) v.findViewById(R.id.llError);
            flInfo = (FrameLayout) v.findViewById(R.id.flInfo);
            flInput = (FrameLayout) v.findViewById(R.id.flInput);
            tvTitleInfo = (TextView) v.findViewById(R.id.tvTitleInfo);
            ibSearch = (ImageButton) v.findViewById(R.id.ibSearch);
            ibBack = (ImageButton) v.findViewById(R.id.ibBack);
            ibBack.setVisibility(View.VISIBLE);
            ibSearch.setVisibility(View.INVISIBLE);
            tvTitleInfo.setOnClickListener(this);
            ibBack.setOnClickListener(this);
            tvTitleInfo.setText("评论列表");
            flInfo.setVisibility(View.VISIBLE);
            flInput.setVisibility(View.GONE);
            btnRetry = (Button) v.findViewById(R.id.btnRetry);
            btnGo2BookShelf = (Button) v.findViewById(R.id.btnGo2BookShelf);
            btnGo2BookShelf.setVisibility(View.INVISIBLE);
            btnRetry.setOnClickListener(this);
            btnGo2BookShelf.setOnClickListener(this);
            llError.setVisibility(View.GONE);
            // The screen starts on the loading overlay; loadData later switches to the list, the
            // empty text or the error overlay.
            llLoading.setVisibility(View.VISIBLE);
            ResizeLayout resizaLayout = (ResizeLayout) v.findViewById(R.id.resizaLayout);
            // A shrinking height is taken as the soft keyboard opening, any other resize as it
            // closing; for example 1800 to 1100 sets the flag, 1100 back to 1800 clears it. The
            // flag drives the touch, scroll and back handlers.
            resizaLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

                @Override
                public void OnResize(int w, int h, int oldw, int oldh) {
                    if (h < oldh) {
                        isShowSoftInput = true;
                        // 软键盘显示
                    } else {
                        isShowSoftInput = false;
                        // 软键盘隐藏
                    }

                }
            });
            tvEmpty = (TextView) v.findViewById(R.id.tvEmpty);
            // Returning false lets the touch continue to other handlers; the listener only closes
            // an open keyboard.
            tvEmpty.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (isShowSoftInput) {
                        CommonUtil.hideSoftInput(mActivity);
                    }
                    return false;
                }
            });
            etInput = (EditText) v.findViewById(R.id.etInput);
            etInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // An emptied field cancels reply mode, so the next post goes out as a new comment
                // with no comment id; setting the text to "" after a successful post clears it the
                // same way.
                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().length() == 0) {
                        commentPosition = -1;
                    }

                }
            });
            btnComment = (Button) v.findViewById(R.id.btnComment);
            btnComment.setOnClickListener(this);
            lv = (ListView) v.findViewById(R.id.lv);
            mLoadingFooter = new LoadingFooter(getActivity());
            // The footer counts toward totalItemCount in onScroll, which is why the end test there
            // subtracts header and footer counts.
            lv.addFooterView(mLoadingFooter.getView());
            lv.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Any scroll state change, including the start of a drag, closes an open
                    // keyboard.
                    if (isShowSoftInput) {
                        CommonUtil.hideSoftInput(mActivity);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    //滚动到底部加载下一页
                    if (mLoadingFooter.getState() == LoadingFooter.State.Loading ||
                            mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
                        return;
                    }
                    // Loads only when the last visible item reaches the end and the list holds
                    // real rows. For example, 20 comments plus the footer give 21 items; with
                    // first visible 15 and 6 visible, 21 >= 21 triggers the next page. The early
                    // return above stops repeat requests while one is in flight.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0
                            && totalItemCount != lv.getHeaderViewsCount() +
                            lv.getFooterViewsCount() && adapter.getCount() > 0) {
                        loadNextPage();
                    }
                }
            });
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, after onCreateView has bound lv, because the adapter is set on it straight
        // away.
        data = new ArrayList<CommentData.Comment>();
        adapter = new CommentListAdapter(getActivity(), data, R.layout.bookinfo_comment_item_layout, this);
        lv.setAdapter(adapter);
        showLoading();
        // Offset 0 marks a fresh load; the success handler clears old rows only in this case.
        loadData(0);
    }

    /**
     * The loading and error overlays are shown one at a time; dismissLoadingAndError hides both
     * once content or the empty text is showing.
     */
    private void showLoading() {
        llLoading.setVisibility(View.VISIBLE);
        llError.setVisibility(View.GONE);
    }

    private void showError() {
        llLoading.setVisibility(View.GONE);
        llError.setVisibility(View.VISIBLE);
    }

    private void dismissLoadingAndError() {
        llLoading.setVisibility(View.GONE);
        llError.setVisibility(View.GONE);
    }

    /**
     * Setting Loading first makes onScroll return early until a response sets Idle or TheEnd. The
     * offset is the count already held, e.g. 40 after two full pages.
     */
    private void loadNextPage() {
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        loadData(data.size());
    }

    private void loadData(final int startCount) {
        final String userId = StorageUtils.getUserLoginInfo(getActivity(), "user_id");
        // Format arguments go in the order user id, book id, page size, offset. The MD5 of this
        // unsigned URL is the cache key, so each user, book and offset has its own entry.
        String reqUrl = String.format(url, userId, bookId, LOAD_COUNT, startCount);
        final String key = Md5Util.getMD5Str(reqUrl);
        // Network type 0: no connection, fall back to the cached data
        if (mActivity.application.getNetworkType() == 0) {
            // The toast appears even when cached data is then shown.
            Toast.makeText(mActivity, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
            if (mActivity.application.isExistDataCache(key)) {
                dismissLoadingAndError();
                CommentData commentData = (CommentData) mActivity.application.readObject(key);
                // Cached comments are appended to whatever the list already holds.
                data.addAll(commentData.getCommentList());
                adapter.notifyDataSetChanged();
                if (data.size() == 0) {
                    tvEmpty.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                    lv.setVisibility(View.VISIBLE);
                }
                // Same end rule as the online path: for example 12 cached comments < 20 gives
                // TheEnd, while exactly 20 leaves the footer Idle for another page.
                if (commentData.getCommentList().size() < LOAD_COUNT) {
                    mLoadingFooter.setState(LoadingFooter.State.TheEnd, 0);
                } else {
                    mLoadingFooter.setState(LoadingFooter.State.Idle, 0);

                }
            } else {
                showError();
            }
        } else {
            // The signed URL is sent, but the cache key above is built from the unsigned one.
            final GsonRequest<CommentData> request = new GsonRequest<CommentData>(CommonUtil.signUrl(reqUrl), CommentData.class, null,
                    new Response.Listener<CommentData>() {
                        @Override
                        public void onResponse(CommentData commentData) {
                            // "0000" is the success code; any other value goes to the branch
                            // below.
                            if ("0000".equals(commentData.ret)) {
                                dismissLoadingAndError();
                                // A fresh load (first open, retry or reload after posting)
                                // replaces the old rows instead of adding duplicates.
                                if (startCount == 0) {
                                    data.clear();
                                }
                                // For offsets above 0 the page is appended, so data.size() becomes
                                // the next offset.
                                data.addAll(commentData.getCommentList());
                                adapter.notifyDataSetChanged();
                                if (data.size() == 0) {
                                    tvEmpty.setVisibility(View.VISIBLE);
                                    lv.setVisibility(View.GONE);
                                } else {
                                    tvEmpty.setVisibility(View.GONE);
                                    lv.setVisibility(View.VISIBLE);
                                }
                                if (commentData.getCommentList().size() < LOAD_COUNT) {
                                    mLoadingFooter.setState(LoadingFooter.State.TheEnd, 0);
                                } else {
                                    mLoadingFooter.setState(LoadingFooter.State.Idle, 0);

                                }
                            } else {
                                // If the server answers with a code other than "0000", the error
                                // screen shows only when nothing is displayed. Comments already
                                // listed stay visible, and the footer returns to Idle.
                                if (data.size() == 0) {
                                    showError();
                                } else {
                                    dismissLoadingAndError();
                                    mLoadingFooter.setState(LoadingFooter.State.Idle, 0);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    CommonUtil.getInstance().dismissLoadingDialog();
                    Toast.makeText(mActivity, "获取失败，请稍候再试", Toast.LENGTH_SHORT).show();
                    // On a network error, an empty list shows both the empty text and the error
                    // overlay with its retry button. A filled list keeps its rows and resets the
                    // footer to Idle; since data.size() is unchanged, the next scroll asks for the
                    // same offset again.
                    if (data.size() == 0) {
                        tvEmpty.setVisibility(View.VISIBLE);
                        lv.setVisibility(View.GONE);
                        showError();
                    } else {
                        dismissLoadingAndError();
                        tvEmpty.setVisibility(View.GONE);
                        lv.setVisibility(View.VISIBLE);
                        mLoadingFooter.setState(LoadingFooter.State.Idle, 0);
                    }
                }
            });
            executeRequest(request);
        }
    }

    @Override
    public void onDismiss() {
        // publishComment passes this fragment to showLoadingDialog as its OnLoadingInterface; this
        // callback forwards the fragment to RequestManager.cancelAll.
        RequestManager.cancelAll(this);
    }

    @Override
    public void onCancle() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button and the title share one action: while the keyboard is open, the
            // first press only closes it, and a later press exits the activity.
            case R.id.ibBack:
            case R.id.tvTitleInfo:
                // 返回 鍵
                if (isShowSoftInput) {
                    CommonUtil.hideSoftInput(mActivity);
                } else {
                    mActivity.exitActivity();
                }
                break;
            case R.id.btnRetry:
                // Retry empties the list first, so the offset-0 load starts from a blank screen
                // behind the loading overlay.
                data.clear();
                adapter.notifyDataSetChanged();
                showLoading();
                loadData(0);

                break;
            case R.id.btnComment:
                // In reply mode the field starts with a single space carrying the reply label
                // image, and trim removes it, so the label never reaches the content;
                // publishComment adds the prefix again from commentPosition.
                String cotent = etInput.getText().toString().trim();

                if (StringUtils.isEmpty(cotent)) {
                    Toast.makeText(mActivity, "请输入评论内容", Toast.LENGTH_SHORT).show();
                    etInput.requestFocus();
                } else {
                    // The length is checked after trimming, so "  abcd  " counts as 4 characters
                    // and is rejected.
                    if (cotent.length() < 5) {
                        Toast.makeText(mActivity, "您输入的内容不足5个字！", Toast.LENGTH_SHORT).show();
                        etInput.requestFocus();
                    } else {
                        // 一切正常,发布
                        if (CommonUtil.isConnectingToInternet(mActivity)) {
                            // 有网络状态
                            publishComment(cotent);
                        } else {
                            Toast.makeText(mActivity, "网络异常，请稍候再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * The reply target is read from data at posting time. With commentPosition at -1, the comment
     * id and prefix stay empty; otherwise the text becomes "回复" + author + ":" + content, and the
     * row's comment id is sent.
     */
    private void publishComment(String content) {
        final String userId = StorageUtils.getUserLoginInfo(getActivity(), "user_id");
        String commentNickname = "", commentId = "", reqUrl = "";
        if (commentPosition != -1) {
            commentId = data.get(commentPosition).getCommentId();
            commentNickname = "回复" + data.get(commentPosition).getCommentAuthor() + ":";
        }
        try {
            // Format arguments go in the order user id, book id, URL-encoded UTF-8 text, comment
            // id; encoding keeps spaces and Chinese characters valid in the query string.
            reqUrl = String.format(publishCommentUrl, userId, bookId,
                    URLEncoder.encode(commentNickname + content, "utf-8"), commentId);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The fragment is given as the dialog's listener, so dismissing the dialog reaches
        // onDismiss.
        CommonUtil.getInstance().showLoadingDialog("正在发表", mActivity, this);
        GsonRequest<BaseType> request = new GsonRequest<BaseType>(CommonUtil.signUrl(reqUrl), BaseType.class, null,
                new Response.Listener<BaseType>() {
                    @Override
                    public void onResponse(BaseType baseType) {
                        CommonUtil.getInstance().dismissLoadingDialog();
                        if ("0000".equals(baseType.ret)) {
                            // Clearing the text also fires afterTextChanged, which resets
                            // commentPosition and ends reply mode.
                            etInput.setText("");
                            Toast.makeText(mActivity, baseType.msg, Toast.LENGTH_SHORT).show();
                            // After a 500 ms delay the list reloads from offset 0, replacing all
                            // rows so the new comment can appear.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    loadData(0);
                                }
                            }, 500);

                        } else {
                            // On a rejected post the typed text is kept and the keyboard reopens
                            // so the user can edit it.
                            Toast.makeText(mActivity, baseType.msg, Toast.LENGTH_SHORT).show();
                            CommonUtil.showSoftInput(etInput);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(mActivity, "发表失败，请稍候再试", Toast.LENGTH_SHORT).show();
                CommonUtil.showSoftInput(etInput);
                CommonUtil.getInstance().dismissLoadingDialog();
                etInput.requestFocus();
            }
        });

        executeRequest(request);

    }

    @Override
    public void onComment(int position) {
        // Positions outside the current list are ignored, so a stale row index cannot select a
        // reply target.
        if (position >= 0 && position < data.size()) {
            commentPosition = position;
            // The reply label is drawn into a TextView, turned into a Drawable and attached with
            // an ImageSpan to one space. The whole label is therefore a single character, and
            // deleting it together with any typed text empties the field and cancels the reply.
            SpannableString spanString = new SpannableString(" ");
            TextView imgText = new TextView(getActivity());
            imgText.setTextColor(Color.parseColor("#333333"));
            imgText.setText("回复" + data.get(position).getCommentAuthor() + ":");
            imgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.comment_size));
            Drawable d = ViewTools.getInstance().view2Drawable(imgText);
            // An ImageSpan draws its drawable at its bounds, so they are set to the intrinsic size
            // of the rendered label.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
            spanString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            etInput.setText(spanString);
            // The cursor is placed after the one-character label, so typed text follows it.
            etInput.setSelection(1);
            etInput.setFocusable(true);
            etInput.setFocusableInTouchMode(true);
            etInput.requestFocus();
            CommonUtil.showSoftInput(etInput);
        }

    }

}
