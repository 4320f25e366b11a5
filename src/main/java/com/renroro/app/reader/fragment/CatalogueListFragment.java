/*
 * Shows one book's chapter catalogue, loaded from the server 50 entries at a time, in ascending or
 * descending order. The book fields from the arguments are read in onCreate. onActivityCreated
 * creates the data list and starts the first load. Scrolling to the bottom calls loadNextPage,
 * which reuses loadData with the current list size as the offset. Each response appends to data,
 * marks chapters already present on disk, and sets the footer to Idle or TheEnd. Without a
 * network, only the cached first page, keyed by the MD5 of its URL, can be shown. Tapping a row
 * stores the chosen chapter through the application and opens the reader.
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
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.beans.CatalogueResultInfo;
import com.renroro.app.reader.dataAdapter.CatalogueWebListAdapter;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.inface.impls.OnLoadingInterface;
import com.renroro.app.reader.model.bean.LabelColumnData;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.ui.CatalogueListActivity;
import com.renroro.app.reader.ui.TurnPageActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.StringUtils;
import com.renroro.app.reader.widget.LoadingFooter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CatalogueListFragment extends BaseFragment implements OnLoadingInterface, View.OnClickListener {

	String columngName;
	/**
	 * Format string filled in loadData with bookId, offset, page size and sort order.
	 */
	public final String url = HttpRequestUrl.CATALOGUE_STORE_LIST;
	final String TAG = CatalogueListFragment.class.getSimpleName();
	final int LOAD_COUNT = 50;
	final String ASC = "asc";
	final String DES = "des";
	/**
	 * Toggled by ibSearch. It decides both the request order and how list positions map to chapter
	 * numbers.
	 */
	String sort = ASC;
	String commentId = "";
	CatalogueWebListAdapter adapter;
	List<CatalogueResultInfo.CatalogueWeb> data;
	String temp_userid;
	/** 第几章 */
	int chapterIndex;
	/** 最大章节数 */
	int maxChapterIndex;
	/** 是否全本购买 */
	boolean isChapTotalBuy;
	/** 作品简介 */
	String bookDes;

	private int mPage = 1;
	LoadingFooter mLoadingFooter;
	/* Header */
	ImageButton ibBack;
	ImageButton ibSearch;
	TextView tvTitleInfo;
	/* 加载中 */
	LinearLayout llLoading;
	/* 错误提示 */
	LinearLayout llError;
	Button btnRetry;
	TextView tvEmpty;

	ListView lv;

	/* 顶部 */
	FrameLayout flInput;
	FrameLayout flInfo;
	EditText etInput;
	Button btnComment;
	Button btnGo2BookShelf;

	/* 其他 */
	String bookId;
	String bookName;
	String columnChildId;
	LabelColumnData.ColumnChild oldData;
	CatalogueListActivity mActivity;
	String author;
	String bookCoverUrl;

	/**
	 * The keys written here must match those read back in onCreate and in newInstance(Bundle).
	 */
	public static CatalogueListFragment newInstance(String bookId, String bookName, String author, String bookCoverUrl,
			int chapterIndex, int maxChapterIndex, boolean isChapTotalBuy, String bookDes) {
		CatalogueListFragment fragment = new CatalogueListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("bookId", bookId);
		bundle.putString("bookName", bookName);
		bundle.putString("author", author);
		bundle.putString("bookCoverUrl", bookCoverUrl);
		bundle.putString("bookDes", bookDes);
		bundle.putInt("chapterIndex", chapterIndex);
		bundle.putInt("maxChapterIndex", maxChapterIndex);
		bundle.putBoolean("isChapTotalBuy", isChapTotalBuy);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Missing keys come back as null strings, 0 ints and a false boolean.
	 */
	public static CatalogueListFragment newInstance(Bundle bundle) {
		return newInstance(bundle.getString("bookId"), bundle.getString("bookName"), bundle.getString("author"),
				bundle.getString("bookCoverUrl"), bundle.getInt("chapterIndex"), bundle.getInt("maxChapterIndex"),
				bundle.getBoolean("isChapTotalBuy"), bundle.getString("bookDes"));
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the host is a CatalogueListActivity; loadData reads its application field.
		mActivity = (CatalogueListActivity) getActivity();
		bookId = getArguments().getString("bookId");
		bookName = getArguments().getString("bookName");
		author = getArguments().getString("author");
		bookCoverUrl = getArguments().getString("bookCoverUrl");
		bookDes = getArguments().getString("bookDes");
		chapterIndex = getArguments().getInt("chapterIndex");
		maxChapterIndex = getArguments().getInt("maxChapterIndex");
		isChapTotalBuy = getArguments().getBoolean("isChapTotalBuy");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// With no container, BaseFragment supplies the view and none of the fields below are
		// bound.
		if (container == null) {
			view = super.onCreateView(inflater, container, savedInstanceState);
		} else {
			view = inflater.inflate(R.layout.fragment_catalogue_list_page, container, false);

			/* 注册控件 */
			llLoading = (LinearLayout) view.findViewById(R.id.llLoading);
			llError = (LinearLayout) view.findViewById(R.id.llError);
			flInfo = (FrameLayout) view.findViewById(R.id.flInfo);
			flInput = (FrameLayout) view.findViewById(R.id.flInput);
			tvTitleInfo = (TextView) view.findViewById(R.id.tvTitleInfo);
			ibSearch = (ImageButton) view.findViewById(R.id.ibSearch);
			ibBack = (ImageButton) view.findViewById(R.id.ibBack);
			ibBack.setVisibility(View.VISIBLE);
			ibSearch.setVisibility(View.VISIBLE);
			ibSearch.setImageResource(R.drawable.icon_catalogue_store_sort);
			tvTitleInfo.setOnClickListener(this);
			ibBack.setOnClickListener(this);
			ibSearch.setOnClickListener(this);
			tvTitleInfo.setText("目录");
			flInfo.setVisibility(View.VISIBLE);
			flInput.setVisibility(View.GONE);

			btnRetry = (Button) view.findViewById(R.id.btnRetry);
			btnGo2BookShelf = (Button) view.findViewById(R.id.btnGo2BookShelf);
			btnRetry.setOnClickListener(this);
			btnGo2BookShelf.setOnClickListener(this);
			btnGo2BookShelf.setVisibility(View.INVISIBLE);

			llError.setVisibility(View.GONE);
			llLoading.setVisibility(View.VISIBLE);

			tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
			lv = (ListView) view.findViewById(R.id.lv);

			/* 默认加载更多layout */
			mLoadingFooter = new LoadingFooter(getActivity());
			// The footer is added as not selectable, so it takes no item clicks, but it still
			// counts in getFooterViewsCount and totalItemCount.
			lv.addFooterView(mLoadingFooter.getView(), null, false);
			lv.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Ignores scroll events while a page is in flight or after the last page, so
					// one bottom reach sends only one request.
					if (mLoadingFooter.getState() == LoadingFooter.State.Loading
							|| mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
						return;
					}

					// 判断是否滚动到底部
					boolean loadMore = (firstVisibleItem + visibleItemCount >= totalItemCount) ? true : false;
					// Example: with 50 rows plus the footer, totalItemCount is 51, and
					// firstVisibleItem 40 with 11 visible gives 51 >= 51, so the next page loads.
					// A list holding only header and footer views never triggers a load.
					if (loadMore && totalItemCount != 0 && totalItemCount != lv.getHeaderViewsCount()
							+ lv.getFooterViewsCount() && adapter.getCount() > 0) {
						loadNextPage();
					}
				}
			});
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

					PocketreadingApplication application = (PocketreadingApplication) getActivity().getApplication();
					// In ascending order, position 0 is chapter 1. In descending order, chapters
					// count down from maxChapterIndex, so with 120 chapters, position 2 is chapter
					// 118.
					int chaperIndex = position + 1;
					if(DES.equals(sort)){
						chaperIndex = maxChapterIndex - position;
					}
					String des = StringUtils.changeDes(bookDes);
					// The chapter number travels only through insertBook; the intent carries just
					// bookId.
					application.insertBook(bookId, bookName, author, chaperIndex, maxChapterIndex, isChapTotalBuy,
							bookCoverUrl, false, des);
					Intent intent = new Intent(getActivity(), TurnPageActivity.class);
					intent.putExtra("bookId", bookId);
					startActivity(intent);
				}
			});
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		temp_userid = StorageUtils.getUserLoginInfo(getActivity(), "user_id");
		// data must exist before loadData, which uses its size as the request offset.
		data = new ArrayList<CatalogueResultInfo.CatalogueWeb>();
		showLoading();
		loadData();
	}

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

	private void loadNextPage() {
		// Setting Loading first makes onScroll ignore further events until the response moves the
		// footer to Idle or TheEnd.
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		loadData();
	}

	private void loadData() {

		// The offset is the number of entries already held, so after two full pages it is 100. The
		// cache key hashes the unsigned URL, so each offset and sort pair has its own key.
		String reqUrl = String.format(url, bookId, data.size(), LOAD_COUNT, sort);
		final String key = Md5Util.getMD5Str(reqUrl);
		// 判断网络
		if (mActivity.application.getNetworkType() != 0) {
			GsonRequest<CatalogueResultInfo> gsonRequest = new GsonRequest<CatalogueResultInfo>(
					CommonUtil.signUrl(reqUrl), CatalogueResultInfo.class, null,
					new Response.Listener<CatalogueResultInfo>() {

						@Override
						public void onResponse(CatalogueResultInfo catalogueResultInfo) {
							// Only a ret of "0000" is handled as success; any other value goes to
							// the failure branch.
							if ("0000".equals(catalogueResultInfo.ret)) {
								dismissLoadingAndError();
								// Only the offset-0 page is cached, once for each sort order.
								if (data.size() == 0) { // 第一页的时候缓存
									mActivity.application.saveObject(catalogueResultInfo, key);
								}
								List<CatalogueResultInfo.CatalogueWeb> list = catalogueResultInfo.getBookCatalogList();
								boolean isAsc = true; // 是否是升序
								if(DES.equals(sort)){
									isAsc = false;
								}
								int oldSize = data.size();
								if(isAsc) {
									for(int i=0; i<list.size();i++) {
										// In ascending order, entry i of this page is chapter
										// oldSize+i+1, so with 50 entries held, the first new
										// entry checks 51.kz. An existing file marks the entry
										// through setExit.
										File file = new File(StorageUtils.ONLINE_FILE_ROOT + bookId + "/" + (oldSize+i+ 1) + ".kz");
										if(file.exists()) {
											list.get(i).setExit(true);
										}
										data.add(list.get(i));
									}
								}else {
									int size = list.size();
									for(int i=0; i<size;i++) {
										// In descending order, entry i is chapter
										// maxChapterIndex-oldSize-i, so with 120 chapters and 50
										// held, the first new entry checks 70.kz. This matches the
										// click mapping maxChapterIndex - position.
										File file = new File(StorageUtils.ONLINE_FILE_ROOT + bookId + "/" + (maxChapterIndex-i-oldSize) + ".kz");
										if(file.exists()) {
											list.get(i).setExit(true);
										}
										data.add(list.get(i));
									}
								}
								adapter.notifyDataSetChanged();
								if (data.size() == 0) {
									tvEmpty.setVisibility(View.VISIBLE);
									lv.setVisibility(View.GONE);
								} else {
									tvEmpty.setVisibility(View.GONE);
									lv.setVisibility(View.VISIBLE);
								}
								// A page shorter than 50 entries is taken as the last one. TheEnd
								// then stops onScroll from loading more.
								if (catalogueResultInfo.getBookCatalogList().size() < LOAD_COUNT) {
									mLoadingFooter.setState(LoadingFooter.State.TheEnd, 0);
								} else {
									mLoadingFooter.setState(LoadingFooter.State.Idle, 0);
								}
							} else {
								// A failed first page shows the error panel with retry. A failed
								// later page keeps the list and returns the footer to Idle, so
								// scrolling again retries the same offset.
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
							mLoadingFooter.setState(LoadingFooter.State.Idle, 0);
							// Failure before any entry is loaded shows the error panel; later
							// failures keep the rows already shown.
							if (data.size() == 0) {
								tvEmpty.setVisibility(View.VISIBLE);
								lv.setVisibility(View.GONE);
								showError();
							} else {
								dismissLoadingAndError();
								tvEmpty.setVisibility(View.GONE);
								lv.setVisibility(View.VISIBLE);

							}
						}
					});
			executeRequest(gsonRequest);
		} else {
			Toast.makeText(mActivity, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
			// 判断缓存
			if (mActivity.application.isExistDataCache(key)) {
				dismissLoadingAndError();
				CatalogueResultInfo catalogueResultInfo = (CatalogueResultInfo) mActivity.application.readObject(key);
				data.addAll(catalogueResultInfo.getBookCatalogList());
				adapter.notifyDataSetChanged();
				if (data.size() == 0) {
					tvEmpty.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
				} else {
					tvEmpty.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
				}
				if (catalogueResultInfo.getBookCatalogList().size() < LOAD_COUNT) {
					mLoadingFooter.setState(LoadingFooter.State.TheEnd, 0);
				} else {
					mLoadingFooter.setState(LoadingFooter.State.Idle, 0);
				}
			} else {
				showError();
			}
		}

	}

	@Override
	public void onDismiss() {
		// Cancels pending requests registered under this fragment, so no response updates views
		// after dismissal.
		RequestManager.cancelAll(this);
	}

	@Override
	public void onCancle() {
		Toast.makeText(mActivity, "onCancle", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnRetry:
			// Clearing data resets the offset to 0, so the reload starts from the first page.
			data.clear();
			showLoading();
			loadData();
			break;
		case R.id.ibSearch:
			// Switching order also clears data, because positions and chapter numbers from the old
			// order would no longer line up.
			if(ASC.equals(sort)){
				sort = DES;
			}else {
				sort = ASC;
			}
			data.clear();
			showLoading();
			loadData();
			break;
		case R.id.ibBack:
		case R.id.tvTitleInfo:
			mActivity.exitActivity();
			break;
		default:
			break;
		}
	}

}
