/*
 * Fragment that shows three reward ranking pages for one book in a ViewPager and lets the user
 * pick and submit a reward amount. onActivityCreated builds the pages, posts loadData until after
 * the pager's first layout, and loads the amounts. loadData fetches all rankings in one request,
 * and updateFragment sends each group to its page. All requests go through format, which appends
 * user and client fields and signs the URL. choosePosition indexes into nums and is shared between
 * showNums and commitNum.
 */
package com.renroro.app.reader.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroro.app.book.R;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.model.bean.BaseType;
import com.renroro.app.reader.model.bean.DefaultRewardsList;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.ui.FollowersViewPagerActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.viewpagerindicator.UnderlinePageIndicator;

/**
 * 书籍的打赏粉丝榜：三页(rewardsType "1""2"为粉丝榜，"3"为最新打赏)，底部选打赏数额并提交打赏。
 */
public class FollowersViewPagerFragment extends BaseFragment implements View.OnClickListener {
	final String url = HttpRequestUrl.FLLOWERS_COLUM_ALL_LIST;
	final String followersNumList = HttpRequestUrl.FLLOWERS_NUM_LIST;
	final String commitUrl = HttpRequestUrl.REWARD_COMMIT;
	/**
	 * Rows requested per ranking and passed on to each page's updateState.
	 */
	final int LOAD_COUNT = 5;
	FollowersViewPagerActivity mActivity;
	String bookId;
	View llLoading, llError;
	TextView[] tvLables = new TextView[3];
	ViewPager pager;
	UnderlinePageIndicator indicator;
	LinearLayout llNum;
	Fragment[] pages = new Fragment[3];
	String[] nums;
	/**
	 * Defaults to 0, so the first amount is selected until the user taps another.
	 */
	int choosePosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (FollowersViewPagerActivity) getActivity();
		// Requires a "bookId" argument; without one, bookId is null and goes into every request
		// URL.
		bookId = getArguments().getString("bookId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_layout_followers, container, false);
		llLoading = view.findViewById(R.id.llLoading);
		llError = view.findViewById(R.id.llError);
		((TextView) view.findViewById(R.id.tvTitleInfo)).setText("粉丝榜");
		int[] ids = {R.id.tvLable1, R.id.tvLable2, R.id.tvLable3};
		for (int i = 0; i < 3; i++) {
			tvLables[i] = (TextView) view.findViewById(ids[i]);
			tvLables[i].setOnClickListener(this);
		}
		for (int id : new int[]{R.id.ibBack, R.id.btnRetry, R.id.tvCommit})
			view.findViewById(id).setOnClickListener(this);
		// The error layout's button for going to the bookshelf is hidden here.
		view.findViewById(R.id.btnGo2BookShelf).setVisibility(View.INVISIBLE);
		llNum = (LinearLayout) view.findViewById(R.id.llNum);
		pager = (ViewPager) view.findViewById(R.id.pager);
		indicator = (UnderlinePageIndicator) view.findViewById(R.id.indicator);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pages[0] = FollowersPageFragment.newInstance(bookId);
		pages[1] = FollowersPageFragment.newInstance(bookId);
		pages[2] = FollowersNewerPageFragment.newInstance(bookId);
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		// With three pages and a limit of 2, all pages stay alive, so updateFragment can write to
		// pages that are not on screen.
		pager.setOffscreenPageLimit(2);
		indicator.setViewPager(pager);
		indicator.setFades(false);
		indicator.setSelectedColor(getResources().getColor(R.color.colorb22636));
		// 页面在pager第一次布局时才建好，之后再请求，免得数据先到而被页面丢掉
		pager.post(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		});
		loadNum();
	}

	/**
	 * Caller arguments fill the first placeholders, and the user id, client version info and
	 * KONGAD_APPKEY meta value fill the next three. Example: format(url, bookId, 5) formats with
	 * [bookId, 5, userId, cver, appkey], then signs the result. Every URL template must therefore
	 * have exactly args.length + 3 placeholders in this order.
	 */
	private String format(String fmt, Object... args) {
		Object[] all = new Object[args.length + 3];
		System.arraycopy(args, 0, all, 0, args.length);
		all[args.length] = StorageUtils.getUserLoginInfo(mActivity, "user_id");
		all[args.length + 1] = CommonUtil.getCverInfo(mActivity);
		all[args.length + 2] = CommonUtil.getMetaValue(mActivity, "KONGAD_APPKEY");
		return CommonUtil.signUrl(String.format(fmt, all));
	}

	private boolean checkNet() {
		// Network type 0 is treated as offline.
		if (mActivity.application.getNetworkType() != 0)
			return true;
		Toast.makeText(mActivity, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
		return false;
	}

	private void loadData() {
		llLoading.setVisibility(View.VISIBLE);
		llError.setVisibility(View.GONE);
		if (!checkNet()) {
			showError();
			return;
		}
		executeRequest(new GsonRequest<DefaultRewardsList>(format(url, bookId, LOAD_COUNT), DefaultRewardsList.class, null,
				new Response.Listener<DefaultRewardsList>() {
					@Override
					public void onResponse(DefaultRewardsList list) {
						// Only ret "0000" with a non-null list counts as success. Anything else
						// shows the retry view, and the loading view stays visible until then.
						if ("0000".equals(list.ret) && list.getRewardsList() != null) {
							llLoading.setVisibility(View.GONE);
							updateFragment(list);
						} else {
							showError();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showError();
					}
				}));
	}

	private void showError() {
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.VISIBLE);
	}

	/** rewardsType "1"、"2"、"3" 分别对应第1、2、3页 */
	private void updateFragment(DefaultRewardsList list) {
		for (DefaultRewardsList.RewardsChild child : list.getRewardsList()) {
			int i = "1".equals(child.getRewardsType()) ? 0 : "2".equals(child.getRewardsType()) ? 1
					: "3".equals(child.getRewardsType()) ? 2 : -1;
			if (i < 0 || child.getRewardsChildList() == null)
				continue;
			tvLables[i].setText(child.getRewardsTitle());
			// Pages 0 and 1 are FollowersPageFragment and page 2 is FollowersNewerPageFragment, so
			// the cast must match the order set in onActivityCreated.
			if (i < 2) {
				FollowersPageFragment page = (FollowersPageFragment) pages[i];
				page.setRewardsType(child.getRewardsType());
				page.updateList(child.getRewardsChildList());
				page.updateState(LOAD_COUNT);
			} else {
				FollowersNewerPageFragment page = (FollowersNewerPageFragment) pages[i];
				page.setRewardsType(child.getRewardsType());
				page.updateList(child.getRewardsChildList());
				page.updateState(LOAD_COUNT);
			}
		}
	}

	/** 可选的打赏数额，服务器返回 "10::50::100" */
	private void loadNum() {
		// When offline it returns without a message; commitNum calls it again later while nums is
		// still null.
		if (mActivity.application.getNetworkType() == 0)
			return;
		executeRequest(new GsonRequest<BaseType>(format(followersNumList, bookId), BaseType.class, null,
				new Response.Listener<BaseType>() {
					@Override
					public void onResponse(BaseType baseType) {
						if ("0000".equals(baseType.ret) && baseType.data != null) {
							// Example: "10::50::100" gives three buttons, 10, 50 and 100.
							nums = baseType.data.split("::");
							showNums();
						}
					}
				}, null));
	}

	private void showNums() {
		// Rebuilds every button on each selection so exactly one shows the selected background.
		llNum.removeAllViews();
		for (int i = 0; i < nums.length; i++) {
			final int position = i;
			View item = LayoutInflater.from(mActivity).inflate(R.layout.fragment_layout_followers_num, llNum, false);
			TextView tvGet = (TextView) item.findViewById(R.id.tvGet);
			tvGet.setText(nums[i]);
			tvGet.setBackgroundResource(i == choosePosition ? R.drawable.btn_lable_2 : R.drawable.btn_lable_1);
			tvGet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					choosePosition = position;
					showNums();
				}
			});
			// Weight 1 and width 0 split the row equally between the amounts.
			llNum.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	private void commitNum() {
		// Without amounts nothing can be submitted, so the first tap only retries loading them and
		// the user must tap again.
		if (nums == null) {
			loadNum();
			return;
		}
		if (!checkNet())
			return;
		String userId = StorageUtils.getUserLoginInfo(mActivity, "user_id");
		CommonUtil.getInstance().showLoadingDialog("正在提交打赏，请稍候", mActivity, null, false);
		// The chosen amount is sent as text from nums. bookId, userId and the amount fill the
		// first three placeholders of the commit URL.
		executeRequest(new GsonRequest<BaseType>(format(commitUrl, bookId, userId, nums[choosePosition]), BaseType.class, null,
				new Response.Listener<BaseType>() {
					@Override
					public void onResponse(BaseType baseType) {
						// The dialog is dismissed on both the response and the error path, so it
						// never stays up after the request ends.
						CommonUtil.getInstance().dismissLoadingDialog();
						if ("0000".equals(baseType.ret)) {
							Toast.makeText(mActivity, baseType.msg, Toast.LENGTH_SHORT).show();
							// Reloads the rankings so the user's new reward shows.
							loadData();
						} else if ("0001".equals(baseType.ret)) {
							Toast.makeText(mActivity, baseType.msg, Toast.LENGTH_SHORT).show();
							// ret "0001" is handled as insufficient balance and leads to the
							// top-up prompt.
							CommonUtil.showMoneyNotEnough(mActivity);
						} else {
							Toast.makeText(mActivity, "打赏失败，请稍候再试", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						CommonUtil.getInstance().dismissLoadingDialog();
						Toast.makeText(mActivity, "打赏失败，请稍候再试", Toast.LENGTH_SHORT).show();
					}
				}));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvLable1:
			pager.setCurrentItem(0);
			break;
		case R.id.tvLable2:
			pager.setCurrentItem(1);
			break;
		case R.id.tvLable3:
			pager.setCurrentItem(2);
			break;
		case R.id.ibBack:
			mActivity.exitActivity();
			break;
		case R.id.btnRetry:
			loadData();
			break;
		case R.id.tvCommit:
			commitNum();
			break;
		}
	}
}
