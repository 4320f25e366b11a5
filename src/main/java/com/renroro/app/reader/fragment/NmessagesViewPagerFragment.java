/*
 * Hosts three message tabs in a NoScrollViewPager, with an underline indicator and three text
 * labels that switch pages. Once the views are bound, onActivityCreated builds the pager adapter
 * and calls loadData. loadData builds three lists of sample messages locally and then sends a
 * signed Volley request, whose reply only decides whether those lists or the error panel are
 * shown. updateFragment routes each list by its type string to the page fragment at the matching
 * index. Three helpers toggle the loading and error panels, and the retry button repeats the whole
 * load.
 */
package com.renroro.app.reader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroro.app.book.R;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.model.bean.DefaultRewardsList;
import com.renroro.app.reader.model.bean.MessageInfoListResp;
import com.renroro.app.reader.model.bean.MessageNewBean;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.response.beans.MessageInfoResp;
import com.renroro.app.reader.ui.NmessagesViewPagerActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.NoScrollViewPager;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class NmessagesViewPagerFragment extends BaseFragment implements
		View.OnClickListener {

	final String TAG = NmessagesViewPagerFragment.class.getSimpleName();
	final String url = HttpRequestUrl.FLLOWERS_COLUM_ALL_LIST;
	final String followersNumList = HttpRequestUrl.FLLOWERS_NUM_LIST;
	final String commitUrl = HttpRequestUrl.REWARD_COMMIT;
	NmessagesViewPagerActivity mActivity;
	FragmentPagerAdapter adapter;
	String bookId;
	TextView tvTitleInfo;
	LinearLayout llLoading;
	LinearLayout llError;
	Button btnRetry;
	Button btnGo2BookShelf;
	private UnderlinePageIndicator indicator;
	private NoScrollViewPager pager;
	private LinearLayout lnmessages;// 选中布局标签

	private TextView tvLable1;
	private TextView tvLable2;
	private TextView tvLable3;

	MessageInfoResp mMessageInfoResp;
	final int LOAD_COUNT = 5;

	/**
	 * The argument is stored under the bookId key, which onCreate and the page fragments read
	 * back.
	 */
	public static NmessagesViewPagerFragment newInstance(String labelId) {

		NmessagesViewPagerFragment fragment = new NmessagesViewPagerFragment();
		Bundle bundle = new Bundle();
		bundle.putString("bookId", labelId);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static NmessagesViewPagerFragment newInstance(Bundle bundle) {
		return newInstance(bundle.getString("bookId"));
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_NEEDS_MENU_KEY is looked up by reflection, so on a platform without that field the
		// flag is skipped; both exceptions are ignored.
		try {
			getActivity()
					.getWindow()
					.addFlags(
							WindowManager.LayoutParams.class.getField(
									"FLAG_NEEDS_MENU_KEY").getInt(null));
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {

		}
		setHasOptionsMenu(true);
		// The host must be a NmessagesViewPagerActivity, or this cast throws ClassCastException.
		mActivity = (NmessagesViewPagerActivity) getActivity();
		bookId = getArguments().getString("bookId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// Views and click listeners are bound only when a container is given; loadData,
		// updateFragment and onClick all use these fields.
		if (container == null) {
			view = super.onCreateView(inflater, container, savedInstanceState);
		} else {
			view = inflater.inflate(R.layout.fragment_layout_nmessages,
					container, false);

			llLoading = (LinearLayout) view.findViewById(R.id.llLoading);
			llError = (LinearLayout) view.findViewById(R.id.llError);

			tvTitleInfo = (TextView) view.findViewById(R.id.tvTitleInfo);
			btnRetry = (Button) view.findViewById(R.id.btnRetry);
			btnGo2BookShelf = (Button) view.findViewById(R.id.btnGo2BookShelf);
			tvTitleInfo.setOnClickListener(this);
			btnRetry.setOnClickListener(this);
			btnGo2BookShelf.setOnClickListener(this);
			// INVISIBLE rather than GONE, so the button still takes its space in the layout.
			btnGo2BookShelf.setVisibility(View.INVISIBLE);

			llError.setVisibility(View.GONE);
			// The fragment starts in the loading state; loadData's callbacks then switch to
			// content or to the error panel.
			llLoading.setVisibility(View.VISIBLE);
			tvTitleInfo.setText("书城");

			lnmessages = (LinearLayout) view.findViewById(R.id.lnmessages);

			tvLable1 = (TextView) view.findViewById(R.id.tvLable1);
			tvLable2 = (TextView) view.findViewById(R.id.tvLable2);
			tvLable3 = (TextView) view.findViewById(R.id.tvLable3);
			tvLable1.setOnClickListener(this);
			tvLable2.setOnClickListener(this);
			tvLable3.setOnClickListener(this);
			indicator = (UnderlinePageIndicator) view
					.findViewById(R.id.indicator);
			pager = (NoScrollViewPager) view.findViewById(R.id.pager);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Uses this fragment's child manager, so the page fragments are nested in this fragment.
		adapter = new ColumnCotentFragment(getChildFragmentManager());
		pager.setAdapter(adapter);
		// With three pages, a limit of 2 keeps every page within range of any position, so all
		// three page fragments stay attached and can take updates without being visited.
		pager.setOffscreenPageLimit(2);
		indicator.setViewPager(pager);
		indicator.setFades(false);
		indicator.setSelectedColor(getResources().getColor(R.color.colorb22636));
		indicator.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		loadData();
	}

	public void loadData() {

		// A new response object on each call, so a retry rebuilds the sample lists instead of
		// adding to the old ones.
		mMessageInfoResp = new MessageInfoResp();
		List<MessageInfoListResp> messageInfoListRespAll = new ArrayList<MessageInfoListResp>();

		// j runs from 1 to 3, giving types "1", "2" and "3", which updateFragment maps to pages 0,
		// 1 and 2; each list gets 21 items (i from 1 to 21).
		for (int j = 1; j < 4; j++) {

			MessageInfoListResp mMessageInfoListResp = new MessageInfoListResp();
			mMessageInfoListResp.type =String.valueOf(j);

			List<MessageNewBean> mlist = new ArrayList<MessageNewBean>();
			for (int i = 1; i < 22; i++) {
				MessageNewBean mMessageNewBean = new MessageNewBean();
				mMessageNewBean.msgTitle = "msgTitle" + i;
				mMessageNewBean.msgContent = "msgContent1" + i;
				mMessageNewBean.msgTime = "msgTime1" + i;
				mMessageNewBean.msgType = "msgType" + i;

				mlist.add(mMessageNewBean);
			}
			mMessageInfoListResp.messageInfoList = mlist;
			messageInfoListRespAll.add(mMessageInfoListResp);
		}
		mMessageInfoResp.messageInfoListResp = messageInfoListRespAll;
		// url is a format string filled with bookId, 5, the stored user id, the client version
		// info and the KONGAD_APPKEY metadata value; CommonUtil.signUrl then signs it before the
		// request goes out.
		String reqUrl = String.format(url, bookId, 5, StorageUtils
				.getUserLoginInfo(getActivity(), "user_id"),
				CommonUtil.getCverInfo(getActivity()),
				CommonUtil.getMetaValue(getActivity(), "KONGAD_APPKEY"));

		// A network type of 0 skips the request: it shows a toast, dismisses the shared loading
		// dialog and shows the error panel.
		if (mActivity.application.getNetworkType() != 0) {
			executeRequest(new GsonRequest<DefaultRewardsList>(CommonUtil
					.signUrl(reqUrl), DefaultRewardsList.class, null,
					new Response.Listener<DefaultRewardsList>() {

						@Override
						public void onResponse(
								DefaultRewardsList defaultRewardsList) {
							// Only ret "0000" shows the locally built mMessageInfoResp; any other
							// code hides the labels and pager and shows the error panel.
							if ("0000"
									.equals(defaultRewardsList.ret)) {
								updateFragment(mMessageInfoResp);

								dismissLoadingAndError();
							} else {
								lnmessages.setVisibility(View.GONE);
								pager.setVisibility(View.GONE);
								showError();

							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							// Network and parse failures take the same path as a reply other than
							// "0000": labels and pager hidden, error panel shown.
							lnmessages.setVisibility(View.GONE);
							pager.setVisibility(View.GONE);
							showError();
						}
					}));
		} else {
			Toast.makeText(mActivity, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
			CommonUtil.getInstance().dismissLoadingDialog();
			showError();
		}
	}

	/**
	 * These helpers toggle only the two panel layouts; the labels and pager are shown or hidden by
	 * loadData's callbacks and by updateFragment.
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
	 * Shows the labels and pager, then hands each list to the page at index type minus one, also
	 * setting that page's label text; types other than "1", "2" and "3" are skipped.
	 * adapter.getItem returns the instances built in the adapter's constructor, not ones looked up
	 * in the fragment manager.
	 */
	public void updateFragment(MessageInfoResp mMessageInfoResp) {
		lnmessages.setVisibility(View.VISIBLE);
		pager.setVisibility(View.VISIBLE);

		List<MessageInfoListResp> messageInfoListResp = mMessageInfoResp.messageInfoListResp;
		for (int i = 0; i < messageInfoListResp.size(); i++) {
			MessageInfoListResp mMessageInfoListResp = messageInfoListResp
					.get(i);
			if ("1".equals(mMessageInfoListResp.type)) {
				NmessagesPageFragment mFragment = (NmessagesPageFragment) adapter
						.getItem(0);
				tvLable1.setText("推荐");
				if (mFragment != null) {
					mFragment.updateList(mMessageInfoListResp.messageInfoList);
					mFragment.setRewardsType(mMessageInfoListResp.type);
					mFragment.updateState(5);
				}
			} else if ("2".equals(mMessageInfoListResp.type)) {
				NmessagesPageFragment mFragment = (NmessagesPageFragment) adapter
						.getItem(1);
				tvLable2.setText("消息");
				if (mFragment != null) {
					mFragment.updateList(mMessageInfoListResp.messageInfoList);
					mFragment.setRewardsType(mMessageInfoListResp.type);
					mFragment.updateState(5);
				}
			} else if ("3".equals(mMessageInfoListResp.type)) {
				NmessagesPageFragment mFragment = (NmessagesPageFragment) adapter
						.getItem(2);
				tvLable3.setText("评论");
				if (mFragment != null) {
					mFragment.updateList(mMessageInfoListResp.messageInfoList);
					mFragment.setRewardsType(mMessageInfoListResp.type);
					mFragment.updateState(5);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRetry:
			// The loading panel is shown before loadData, so the error panel is hidden while the
			// request runs.
			showLoading();
			loadData();
			break;

		case R.id.tvLable1:
			// Each label selects its page index, and a tap on the page already shown does nothing.
			if (pager.getCurrentItem() != 0) {
				pager.setCurrentItem(0);
			}
			break;
		case R.id.tvLable2:
			if (pager.getCurrentItem() != 1) {
				pager.setCurrentItem(1);
			}

			break;
		case R.id.tvLable3:
			if (pager.getCurrentItem() != 2) {
				pager.setCurrentItem(2);
			}
			break;
		// Both ids exit through the host activity; of the two, only tvTitleInfo gets this listener
		// in onCreateView.
		case R.id.ibBack:
		case R.id.tvTitleInfo:
			mActivity.exitActivity();
			break;
		}
	}

	/**
	 * Pager adapter with exactly three pages. The three page fragments are created once in the
	 * constructor, all with the same bookId. getItem returns the stored fragment for positions 0
	 * to 2 and null for any other position.
	 */
	private class ColumnCotentFragment extends FragmentPagerAdapter {
		Fragment nmessagesPageFragment = null;
		Fragment nmessagesPageFragment2 = null;
		Fragment nmessagesPageFragment3 = null;

		public ColumnCotentFragment(FragmentManager fm) {
			super(fm);
			nmessagesPageFragment = NmessagesPageFragment.newInstance(bookId);
			nmessagesPageFragment2 = NmessagesPageFragment.newInstance(bookId);
			nmessagesPageFragment3 = NmessagesPageFragment.newInstance(bookId);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// FragmentPagerAdapter detaches the fragment here rather than removing it, so the
			// stored instances can be shown again.
			super.destroyItem(container, position, object);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = nmessagesPageFragment;
				break;
			case 1:
				fragment = nmessagesPageFragment2;
				break;
			case 2:
				fragment = nmessagesPageFragment3;
				break;

			}
			return fragment;
		}
	}

}
