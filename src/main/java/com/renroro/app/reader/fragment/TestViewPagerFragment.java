/*
 * Shows a label's columns as up to three swipeable pages, with a tab row above. A labelId starting
 * with "http" skips the request and gets a single web page. Otherwise one signed request returns
 * the columns, showColumns makes a LabelColumPageFragment for each of the first three, and
 * showPages binds them to the ViewPager and underline indicator. labelId comes from the arguments
 * in onCreate, and the curItem argument picks the page shown first.
 */
package com.renroro.app.reader.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroro.app.book.R;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.model.bean.LabelColumnData;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.ui.TestViewPagerActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签栏目页：按labelId取栏目数据（LABEL_COLUM_ALL_LIST），最多三个子栏目各为一页LabelColumPageFragment。
 */
public class TestViewPagerFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Format string filled in loadData with labelId, LOAD_COUNT, user id, version and app key, in
	 * that order.
	 */
	final String url = HttpRequestUrl.LABEL_COLUM_ALL_LIST;
	final int LOAD_COUNT = 20;
	TestViewPagerActivity mActivity;
	String labelId;
	View llLoading, llError;
	TextView tvTitleInfo;
	/**
	 * Tabs match pages by index, which is why no more than three pages are made.
	 */
	TextView[] tvLables = new TextView[3];
	ViewPager pager;
	UnderlinePageIndicator indicator;
	/**
	 * Read by the pager adapter. It is filled once, and the adapter check in showColumns stops a
	 * second fill.
	 */
	List<Fragment> pages = new ArrayList<Fragment>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (TestViewPagerActivity) getActivity();
		labelId = getArguments().getString("labelId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_column_tab, container, false);
		llLoading = view.findViewById(R.id.llLoading);
		llError = view.findViewById(R.id.llError);
		tvTitleInfo = (TextView) view.findViewById(R.id.tvTitleInfo);
		int[] ids = {R.id.tvLable1, R.id.tvLable2, R.id.tvLable3};
		for (int i = 0; i < 3; i++) {
			tvLables[i] = (TextView) view.findViewById(ids[i]);
			tvLables[i].setOnClickListener(this);
		}
		for (int id : new int[]{R.id.ibBack, R.id.ibSearch, R.id.btnRetry})
			view.findViewById(id).setOnClickListener(this);
		view.findViewById(R.id.btnGo2BookShelf).setVisibility(View.INVISIBLE);
		pager = (ViewPager) view.findViewById(R.id.pager);
		indicator = (UnderlinePageIndicator) view.findViewById(R.id.indicator);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData();
	}

	private void loadData() {
		if (labelId != null && labelId.startsWith("http")) {
			// 分类网页的书单链接(category_books)：只有一页网页
			LabelColumFragmentBookWeb page = LabelColumFragmentBookWeb.newInstance(labelId);
			page.setTestViewPagerFragment(this);
			pages.add(page);
			for (TextView tv : tvLables)
				tv.setVisibility(View.GONE);
			showPages();
			return;
		}
		// The web-page branch above returns before this, so its spinner is never shown.
		llLoading.setVisibility(View.VISIBLE);
		llError.setVisibility(View.GONE);
		if (mActivity.application.getNetworkType() == 0) {
			Toast.makeText(mActivity, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
			showError();
			return;
		}
		String reqUrl = String.format(url, labelId, LOAD_COUNT, StorageUtils.getUserLoginInfo(mActivity, "user_id"),
				CommonUtil.getCverInfo(mActivity), CommonUtil.getMetaValue(mActivity, "KONGAD_APPKEY"));
		executeRequest(new GsonRequest<LabelColumnData>(CommonUtil.signUrl(reqUrl), LabelColumnData.class, null,
				new Response.Listener<LabelColumnData>() {
					@Override
					public void onResponse(LabelColumnData data) {
						// A missing or empty column list is treated like a failure, since there
						// would be no page to show.
						if ("0000".equals(data.ret) && data.getColumnList() != null && !data.getColumnList().isEmpty()) {
							showColumns(data);
						} else {
							showError();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mActivity, "获取失败，请稍候再试", Toast.LENGTH_SHORT).show();
						showError();
					}
				}));
	}

	private void showError() {
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.VISIBLE);
	}

	/** 每个子栏目一页，页面先显示随栏目带来的书，再按子栏目id分页加载 */
	private void showColumns(LabelColumnData data) {
		llLoading.setVisibility(View.GONE);
		tvTitleInfo.setText(data.getLabelName());
		List<LabelColumnData.ColumnChild> columns = data.getColumnList();
		// Tabs past the number of columns are hidden; with two columns only the first two stay.
		for (int i = 0; i < 3; i++) {
			if (i < columns.size()) {
				tvLables[i].setText(columns.get(i).getColumnChildName());
			} else {
				tvLables[i].setVisibility(View.GONE);
			}
		}
		// Once the pager has an adapter, pages are not built again, so a repeat only refreshes the
		// title and tab texts.
		if (pager.getAdapter() != null)
			return;
		for (int i = 0; i < columns.size() && i < 3; i++) {
			LabelColumPageFragment page = LabelColumPageFragment.newInstance(labelId, columns.get(i));
			page.setColumn(columns.get(i).getColumnChildId());
			pages.add(page);
		}
		showPages();
	}

	private void showPages() {
		llLoading.setVisibility(View.GONE);
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages.get(position);
			}

			@Override
			public int getCount() {
				return pages.size();
			}
		});
		// A limit of 2 keeps up to two pages on each side alive, so all three column pages stay
		// created while swiping.
		pager.setOffscreenPageLimit(2);
		indicator.setViewPager(pager);
		indicator.setFades(false);
		indicator.setSelectedColor(getResources().getColor(R.color.colorb22636));
		// Opens on the page named by the curItem argument, or 0 if none was given.
		pager.setCurrentItem(getArguments().getInt("curItem", 0));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvLable1:
		case R.id.tvLable2:
		case R.id.tvLable3:
			// Maps the clicked tab back to its index. A tap on a tab that has no page is ignored.
			int index = v == tvLables[0] ? 0 : v == tvLables[1] ? 1 : 2;
			if (index < pages.size())
				pager.setCurrentItem(index);
			break;
		case R.id.ibBack:
			mActivity.exitActivity();
			break;
		case R.id.ibSearch:
			mActivity.goSearPageActivity();
			break;
		case R.id.btnRetry:
			loadData();
			break;
		}
	}
}
