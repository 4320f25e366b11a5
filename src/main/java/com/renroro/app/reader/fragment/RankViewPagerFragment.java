/*
 * Shows a ranking screen: a spinner, or a fixed title when there is only one list, picks which
 * ranking list is shown, and a three-page ViewPager with three tab labels shows that list's
 * sub-rankings of type "1", "2" and "3". onCreate reads the list ids and type codes from the
 * arguments, and onActivityCreated wires the spinner, pager and indicator, then posts loadData.
 * loadData fetches the list with Volley, caches the result under the MD5 of the unsigned URL, and
 * passes each child list to its page through updateFragment; offline, it reads the same cache key
 * instead. Choosing another spinner entry changes rankDataId, sets the global
 * PocketreadingApplication.cc, and reloads. The loading and error layouts are toggled by three
 * small helpers.
 */
package com.renroro.app.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.model.bean.PaiHangDataList;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.ui.RankViewPagerActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.DisplayUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One click listener serves the retry, bookshelf, back and search buttons and the three tab
 * labels; onClick dispatches on the view id.
 */
public class RankViewPagerFragment extends BaseFragment implements View.OnClickListener {
    final String TAG = RankViewPagerFragment.class.getSimpleName();
    /**
     * Format template filled in this order: rankDataId, LOAD_COUNT, the stored user id, the client
     * version info and the KONGAD_APPKEY meta value.
     */
    final String url = HttpRequestUrl.RANK_ALL_LIST;
    /**
     * Item count sent in the request and later passed to each page through updateState.
     */
    final int LOAD_COUNT = 20;
    LinearLayout llLoading;
    LinearLayout llError;
    Button btnRetry;
    Button btnGo2BookShelf;
    TextView tvTitleInfo;
    FragmentPagerAdapter adapter;
    FrameLayout flInput;
    RankViewPagerActivity mActivity;

    HashMap<String, String> map = new HashMap<>();

    private TextView tvLable1;
    private TextView tvLable2;
    private TextView tvLable3;
    Spinner spinnermap;
    ImageButton ibBack;
    ImageButton ibSearch;
    SpineArrrayAdapter arrayAdapter;
    /**
     * Optional argument parsed as an int in onActivityCreated to choose the starting page.
     */
    String rankParam;
    String rankDataId;

    /**
     * Id of the list last loaded; the spinner listener compares against it so that re-selecting
     * the same list, including the first programmatic selection, does not start a second load.
     */
    String lasRankDataId = "";
    /**
     * Parallel to rankDataNameArr: spinner position i shows name i and loads id i.
     */
    String[] rankDataIdArr;
    String[] rankDataNameArr;
    private ViewPager pager;
    private UnderlinePageIndicator indicator;
    /**
     * Handed to the three pages when the pager adapter is built; they stay null unless getCache
     * has filled them first.
     */
    PaiHangDataList.RankDataChild oldFirst;
    PaiHangDataList.RankDataChild oldSecond;
    PaiHangDataList.RankDataChild oldThird;

    public RankViewPagerFragment() {
    }


    /**
     * Stores only the id and the name array; onCreate also reads "rankDataIdArr" and
     * "rankDataTypeArr", so callers relying on onCreate must supply those keys in the arguments
     * themselves.
     */
    public static RankViewPagerFragment newInstance(String rankDataId, String[] rankDataNameArr) {
        RankViewPagerFragment fragment = new RankViewPagerFragment();

        Bundle bundle = new Bundle();
        bundle.putString("rankDataId", rankDataId);
        bundle.putStringArray("rankDataNameArr", rankDataNameArr);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Re-reads the same two keys written by the other factory.
     */
    public static RankViewPagerFragment newInstance(Bundle bundle) {
        return newInstance(bundle.getString("rankDataId"), bundle.getStringArray("rankDataNameArr"));
    }


    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a RankViewPagerActivity; it supplies the application object,
        // exit and search navigation.
        mActivity = (RankViewPagerActivity) getActivity();
        rankParam = getArguments().getString("rankParam");
        rankDataId = getArguments().getString("rankDataId");
        rankDataIdArr = getArguments().getStringArray("rankDataIdArr");
        // Required: its length fixes the name array size, and a missing array makes the loop below
        // throw.
        String[] rankDataTypeArr = getArguments().getStringArray("rankDataTypeArr");

        // Maps each type code to a display name by position; for example types ["2","4"] give the
        // women's and finished names, and an unknown code leaves that entry null.
        rankDataNameArr = new String[rankDataTypeArr.length];
        for (int i = 0; i < rankDataTypeArr.length; i++) {
            String tmp = rankDataTypeArr[i];
            if ("1".equals(tmp)) {
                rankDataNameArr[i] = "男生榜单";
            } else if ("2".equals(tmp)) {
                rankDataNameArr[i] = "女生榜单";
            } else if ("3".equals(tmp)) {
                rankDataNameArr[i] = "出版榜单";
            } else if ("4".equals(tmp)) {
                rankDataNameArr[i] = "完本榜单";
            }
        }
        // Seeding with the starting id makes the spinner's initial selection event a no-op when
        // that id is in rankDataIdArr.
        lasRankDataId = rankDataId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // With no container the base class view is returned and none of the widget fields below
        // are bound.
        if (container == null) {
            view = super.onCreateView(inflater, container, savedInstanceState);
        } else {
            view = inflater.inflate(R.layout.fragment_rank_tab, container, false);

            llLoading = (LinearLayout) view.findViewById(R.id.llLoading);
            llError = (LinearLayout) view.findViewById(R.id.llError);
            flInput = (FrameLayout) view.findViewById(R.id.flInput);
            ibBack = (ImageButton) view.findViewById(R.id.ibBack);
            ibSearch = (ImageButton) view.findViewById(R.id.ibSearch);
            tvTitleInfo = (TextView) view.findViewById(R.id.tvTitleInfo);
            ibBack.setOnClickListener(this);
            ibSearch.setOnClickListener(this);
            spinnermap = (Spinner) view.findViewById(R.id.spinnermap);

            flInput.setVisibility(View.VISIBLE);

            btnRetry = (Button) view.findViewById(R.id.btnRetry);
            btnGo2BookShelf = (Button) view.findViewById(R.id.btnGo2BookShelf);
            btnRetry.setOnClickListener(this);
            btnGo2BookShelf.setOnClickListener(this);
            // Starting state: loading visible, error hidden, and the bookshelf button hidden while
            // still taking its space.
            btnGo2BookShelf.setVisibility(View.INVISIBLE);
            llError.setVisibility(View.GONE);
            llLoading.setVisibility(View.VISIBLE);

            tvLable1 = (TextView) view.findViewById(R.id.tvLable1);
            tvLable2 = (TextView) view.findViewById(R.id.tvLable2);
            tvLable3 = (TextView) view.findViewById(R.id.tvLable3);

            tvLable1.setOnClickListener(this);
            tvLable2.setOnClickListener(this);
            tvLable3.setOnClickListener(this);

            indicator = (UnderlinePageIndicator) view.findViewById(R.id.indicator);
            pager = (ViewPager) view.findViewById(R.id.pager);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Spinner labels come from rankDataNameArr, so positions line up with rankDataIdArr only
        // if both arrays share length and order.
        arrayAdapter = new SpineArrrayAdapter(mActivity, R.layout.spiner_result_item, rankDataNameArr);
        arrayAdapter.setDropDownViewResource(R.layout.spiner_display_style);
        spinnermap.setAdapter(arrayAdapter);

        // setDropDownVerticalOffset exists only from API 16, so older devices keep the default
        // drop-down position.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            spinnermap.setDropDownVerticalOffset(DisplayUtil.dip2px(getContext(), 50));
        }

        spinnermap.setOnItemSelectedListener(new SpinnerSelectedListener());
        // Finds the spinner index of the starting id; when it is absent, index 0 is selected and
        // the listener then loads rankDataIdArr[0].
        int position = 0;
        for (int i = 0; i < rankDataIdArr.length; i++) {
            if (rankDataId.equals(rankDataIdArr[i])) {
                position = i;
                break;
            }
        }
        spinnermap.setSelection(position);

        // Title and global cc follow the same id mapping as the spinner listener: "1", "2" and "4"
        // set their constants and "3" clears cc.
        if (rankDataIdArr.length == 1) {
            //只有一个榜单，显示榜单名称，不显示spinner
            tvTitleInfo.setVisibility(View.VISIBLE);
            String titleName = "";
            if ("1".equals(rankDataId)) {
                titleName = "男生榜单";
                PocketreadingApplication.cc = Constant.CC_RANK_MAN;
            } else if ("2".equals(rankDataId)) {
                titleName = "女生榜单";
                PocketreadingApplication.cc = Constant.CC_RANK_WOMAN;
            } else if ("3".equals(rankDataId)) {
                titleName = "出版榜单";
                PocketreadingApplication.cc = "";
            } else if ("4".equals(rankDataId)) {
                titleName = "完本榜单";
                PocketreadingApplication.cc = Constant.CC_RANK_OVER;
            }
            tvTitleInfo.setText(titleName);
            spinnermap.setVisibility(View.GONE);
        }

        final String reqUrl = String.format(url, rankDataId, LOAD_COUNT, StorageUtils.getUserLoginInfo(getActivity(), "user_id"), CommonUtil.getCverInfo(getActivity()), CommonUtil.getMetaValue(getActivity(), "KONGAD_APPKEY"));
        Md5Util.getMD5Str(reqUrl);
        // Builds the three pages with whatever oldFirst, oldSecond and oldThird hold now.
        adapter = new ColumnCotentFragment(getChildFragmentManager(), oldFirst, oldSecond, oldThird);
        pager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every page alive whichever one is current, so
        // updateFragment can reach all of them.
        pager.setOffscreenPageLimit(2);

        indicator.setViewPager(pager);


        indicator.setFades(false);
        indicator.setSelectedColor(getResources().getColor(R.color.colorb22636));
        indicator.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        showLoading();
        // The pages are built at the pager's first layout; asking after it keeps an early answer
        // from reaching pages that do not exist yet (updateList drops it).
        pager.post(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });

        // A non-numeric value is swallowed by the catch, and ViewPager clamps out-of-range
        // indexes; a successful load later moves the pager again to page 0 or 2.
        if (!TextUtils.isEmpty(rankParam)) {
            try {
                int flag = Integer.valueOf(rankParam);
                pager.setCurrentItem(flag);
            } catch (Exception e) {
            }

        }
    }

    private void loadData() {
        // The cache key is the MD5 of the unsigned URL, so the same list, user, version and app
        // key map to one cache entry, and signing is applied only to the outgoing request.
        final String reqUrl = String.format(url, rankDataId, LOAD_COUNT, StorageUtils.getUserLoginInfo(getActivity(), "user_id"), CommonUtil.getCverInfo(getActivity()), CommonUtil.getMetaValue(getActivity(), "KONGAD_APPKEY"));
        final String key = Md5Util.getMD5Str(reqUrl);
        // A network type of 0 is treated as offline.
        if (mActivity.application.getNetworkType() != 0) {
            // Cancelling earlier "loaddate" requests keeps a slower answer for a previously chosen
            // list from overwriting the current one.
            RequestManager.cancelAll("loaddate");
            RequestManager.addRequest(new GsonRequest<>(CommonUtil.signUrl(reqUrl), PaiHangDataList.class, null,
                    new Response.Listener<PaiHangDataList>() {
                        @Override
                        public void onResponse(PaiHangDataList paiHangDataList) {
                            // "0000" marks success; a non-empty list is cached and shown, while an
                            // empty one shows the error layout.
                            if ("0000".equals(paiHangDataList.ret)) {
                                ArrayList<PaiHangDataList.RankDataChild> rankDataList = paiHangDataList.getRankList();
                                if (rankDataList.size() > 0) {
                                    dismissLoadingAndError();
                                    mActivity.application.saveObject(paiHangDataList, key);
                                    updateFragment(paiHangDataList);
                                } else {
                                    RankViewPagerFragment.this.showError();
                                }
                                // Runs after both the shown and the empty case: list "4" opens on
                                // the third page, every other list on the first.
                                if ("4".equals(rankDataId)) {
                                    pager.setCurrentItem(2);
                                } else {
                                    pager.setCurrentItem(0);
                                }
                            } else {
                                RankViewPagerFragment.this.showError();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Network or parse failure: toast, then the error layout with its
                            // retry button.
                            Toast.makeText(mActivity, "获取失败，请稍候再试", Toast.LENGTH_SHORT).show();
                            RankViewPagerFragment.this.showError();
                        }
                    }), "loaddate");
        } else {
            // Offline: a cached copy under the same key is shown if present, otherwise the error
            // layout.
            Toast.makeText(mActivity, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
            if (mActivity.application.isExistDataCache(key)) {
                PaiHangDataList paiHangDataList = (PaiHangDataList) mActivity.application.readObject(key);
                dismissLoadingAndError();
                updateFragment(paiHangDataList);
            } else {
                showError();
            }
        }
    }

    /**
     * The three helpers below are the only places that switch the loading and error layouts.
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
     * Reads a cached list by key and stores its children of type 1, 2 and 3 into oldFirst,
     * oldSecond and oldThird, updating the matching labels; a null cache entry leaves everything
     * unchanged.
     */
    public void getCache(String key) {
        Object obj = mActivity.application.readObject(key);
        if (obj != null) {
            PaiHangDataList paiHangDataList = (PaiHangDataList) obj;
            for (int i = 0; i < paiHangDataList.getRankList().size(); i++) {
                PaiHangDataList.RankDataChild rankDataChild = paiHangDataList.getRankList().get(i);
                if ("1".equals(rankDataChild.getRankDateType())) {
                    oldFirst = rankDataChild;
                    tvLable1.setText(rankDataChild.getRankDateName());
                } else if ("2".equals(rankDataChild.getRankDateType())) {
                    oldSecond = rankDataChild;
                    tvLable2.setText(rankDataChild.getRankDateName());
                } else if ("3".equals(rankDataChild.getRankDateType())) {
                    oldThird = rankDataChild;
                    tvLable3.setText(rankDataChild.getRankDateName());
                }
            }
        }
    }


    /**
     * Routes each child list by its type to page 0, 1 or 2 and sets that tab's label; other types
     * are ignored, and a repeated type updates the same page again. Pages with no child get an
     * empty list and a placeholder label, so types "1" and "3" alone leave page 1 empty and its
     * label set to the placeholder.
     */
    public void updateFragment(PaiHangDataList paiHangDataList) {
        boolean has1 = false;
        boolean has2 = false;
        boolean has3 = false;
        for (int i = 0; i < paiHangDataList.getRankList().size(); i++) {
            PaiHangDataList.RankDataChild rankDataChild = paiHangDataList.getRankList().get(i);
            RankPageFragment fragment = null;
            if ("1".equals(rankDataChild.getRankDateType())) {
                has1 = true;
                // getItem returns the adapter's held instance rather than creating one, so the
                // update reaches the page built in onActivityCreated.
                fragment = (RankPageFragment) adapter.getItem(0);
                tvLable1.setText(rankDataChild.getRankDateName());
            } else if ("2".equals(rankDataChild.getRankDateType())) {
                has2 = true;
                fragment = (RankPageFragment) adapter.getItem(1);
                tvLable2.setText(rankDataChild.getRankDateName());
            } else if ("3".equals(rankDataChild.getRankDateType())) {
                has3 = true;
                fragment = (RankPageFragment) adapter.getItem(2);
                tvLable3.setText(rankDataChild.getRankDateName());
            }
            if (fragment != null) {
                // The list is set first, then updateState receives the requested count.
                fragment.updateList(rankDataChild.getRankDateList(), rankDataId);
                fragment.updateState(LOAD_COUNT);
            }
        }
        if (!has1) {
            RankPageFragment fragment = (RankPageFragment) adapter.getItem(0);
            fragment.updateList(new ArrayList<>(), rankDataId);
            fragment.updateState(LOAD_COUNT);
            tvLable1.setText("暂无");
        }
        if (!has2) {
            RankPageFragment fragment = (RankPageFragment) adapter.getItem(1);
            fragment.updateList(new ArrayList<>(), rankDataId);
            fragment.updateState(LOAD_COUNT);
            tvLable2.setText("暂无");
        }
        if (!has3) {
            RankPageFragment fragment = (RankPageFragment) adapter.getItem(2);
            fragment.updateList(new ArrayList<>(), rankDataId);
            fragment.updateState(LOAD_COUNT);
            tvLable3.setText("暂无");
        }
    }

    @Override
    public void onClick(View v) {
        // Label taps switch the page only when it is not already current.
        switch (v.getId()) {
            case R.id.btnRetry:
                // Retry reloads the current rankDataId.
                showLoading();
                loadData();
                break;
            case R.id.tvLable1:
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
            case R.id.ibBack:
                mActivity.exitActivity();
                break;
            case R.id.ibSearch:
                mActivity.goSearPageActivity();
                break;
            default:
                break;
        }
    }

    /**
     * arg2 is the spinner position and indexes rankDataIdArr; selecting the id already loaded does
     * nothing.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            if (!lasRankDataId.equals(rankDataIdArr[arg2])) {
                rankDataId = rankDataIdArr[arg2];
                lasRankDataId = rankDataIdArr[arg2];
                //设置cc
                if ("1".equals(rankDataId)) {
                    // cc is set before loadData so it already holds the new list's value when the
                    // reload starts.
                    PocketreadingApplication.cc = Constant.CC_RANK_MAN;
                } else if ("2".equals(rankDataId)) {
                    PocketreadingApplication.cc = Constant.CC_RANK_WOMAN;
                } else if ("3".equals(rankDataId)) {
                    PocketreadingApplication.cc = "";
                } else if ("4".equals(rankDataId)) {
                    PocketreadingApplication.cc = Constant.CC_RANK_OVER;
                }
                showLoading();
                loadData();
            }
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }


    /**
     * Inflates a fresh row on every call, ignoring the recycled view, for both the closed spinner
     * and its drop-down.
     */
    public class SpineArrrayAdapter extends ArrayAdapter<String> {

        private int resourceId;

        public SpineArrrayAdapter(Context ctx, int txtViewResourceId, String[] objects) {
            super(ctx, txtViewResourceId, objects);
            resourceId = txtViewResourceId;
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);

        }

        @Override
        public View getDropDownView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomDropDownView(pos, cnvtView, prnt);
        }

        /**
         * The closed spinner shows the chosen name using the spiner_display_style layout.
         */
        View getCustomView(int position, View convertView, ViewGroup parent) {
            String user = getItem(position);
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View user_list_item = inflater.inflate(R.layout.spiner_display_style, parent, false);
            TextView online_user_list_item_textview = (TextView) user_list_item.findViewById(R.id.online_user_list_item_textview);
            online_user_list_item_textview.setText(user);
            return user_list_item;

        }

        View getCustomDropDownView(int position, View convertView, ViewGroup parent) {
            String user = getItem(position);
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View user_list_item = inflater.inflate(R.layout.spiner_result_item, parent, false);
            TextView online_user_list_item_textview = (TextView) user_list_item.findViewById(R.id.text1);
            online_user_list_item_textview.setText(user);
            // Hides the divider under the last drop-down row only; with four names, row 3 has no
            // divider.
            if (position == getCount() - 1) {
                user_list_item.findViewById(R.id.llLine).setVisibility(View.INVISIBLE);
            } else {
                user_list_item.findViewById(R.id.llLine).setVisibility(View.VISIBLE);
            }
            return user_list_item;

        }
    }

    /**
     * Creates the three pages once, with type codes "1", "2" and "3" at positions 0, 1 and 2, and
     * getItem hands back those same instances; any other position returns null.
     */
    private class ColumnCotentFragment extends FragmentPagerAdapter {

        Fragment fragmentDay = null;
        Fragment fragmentWeek = null;
        Fragment fragmentMonth = null;

        public ColumnCotentFragment(FragmentManager fm, PaiHangDataList.RankDataChild oldFirst, PaiHangDataList.RankDataChild oldSecond, PaiHangDataList.RankDataChild oldThird) {
            super(fm);
            fragmentDay = RankPageFragment.newInstance(rankDataId, "1", oldFirst);
            fragmentWeek = RankPageFragment.newInstance(rankDataId, "2", oldSecond);
            fragmentMonth = RankPageFragment.newInstance(rankDataId, "3", oldThird);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fagment = null;
            switch (position) {
                case 0:
                    fagment = fragmentDay;
                    break;
                case 1:
                    fagment = fragmentWeek;
                    break;
                case 2:
                    fagment = fragmentMonth;
                    break;
            }
            return fagment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * Fixed at three to match the three tab labels and the three type codes.
         */
        @Override
        public int getCount() {
            return 3;
        }

    }
}
