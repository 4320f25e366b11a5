/*
 * Hosts the main screen: four pages in a MainViewPager, a RadioGroup of tab buttons below them,
 * and a guide overlay shown or hidden by the isFirstIn flag. onCreateView tags each radio button
 * with its index so that a click turns the pager to that page. It then builds the page list that
 * MyAdapter serves. Each page change comes back through onPageSelected, which sets the
 * sliding-menu touch mode, logs an analytics event and restyles every tab button. mPager and rgs
 * are static, so they point at the views from the most recent onCreateView.
 */
package com.renroro.app.reader.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.renroro.app.book.R;
import com.renroro.app.reader.dataAdapter.ViewPagerAdapter;
import com.renroro.app.reader.fragment.adapter.FragmentTabAdapter;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.view.MainViewPager;
import com.slidingmenu.lib.SlidingMenu;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 主页
 */
public class ContentFragment extends Fragment implements
        ViewPager.OnPageChangeListener {
    private static final String SHAREDPREFERENCES_NAME = "first_pref";
    /**
     * Static and reassigned on every onCreateView, so any holder reads the pager of the latest
     * inflated view.
     */
    public static MainViewPager mPager; // 页卡内容
    public static RadioGroup rgs;

    private MyAdapter mAdapter;
    //滑动菜单
    private SlidingMenu sm;
    int oldVersionCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes; onCreateView still rebuilds
        // the page list each time it runs.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null root means the layout's root layout parameters are not applied
        // until the container attaches the view.
        View mView = inflater.inflate(R.layout.view_pager, null);
        //使用SharedPreferences记录是否首次进入引导
        SharedPreferences preferences = getActivity().getSharedPreferences(SHAREDPREFERENCES_NAME, 0);
        // 取得相应的值，如果没有就说明从未运行过
        isFirstIn = preferences.getBoolean("isFirstInGuid", true);
        isFirstIn=false;
        rlGuide = (RelativeLayout) mView.findViewById(R.id.rlGuide);
        vp=(ViewPager)mView.findViewById(R.id.viewpager);

        // Guide branch: the pager is hidden, the overlay is shown and the side menu is disabled
        // until the user dismisses the guide.
        if (isFirstIn) {
            vp.setVisibility(View.GONE);
            rlGuide.setVisibility(View.VISIBLE);

            // commit writes synchronously, so the flag is false on disk before the view is
            // returned.
            preferences.edit()
                    .putBoolean("isFirstInGuid", false).commit();
            ((HomeFramentActivity) getActivity()).disEnableMenu();


        } else {
            // The guide pager is hidden in both branches; the null check guards a layout without
            // R.id.viewpager.
            if(vp!=null){
                vp.setVisibility(View.GONE);
            }
            rlGuide.setVisibility(View.GONE);
            ((HomeFramentActivity) getActivity()).enableMenu();
        }
        // Tapping the overlay is the only shown path that hides it and turns the side menu back
        // on.
        rlGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                rlGuide.setVisibility(View.GONE);
                ((HomeFramentActivity) getActivity()).enableMenu();
            }
        });
        mPager = (MainViewPager) mView.findViewById(R.id.pager);
        // With four pages, a limit of 3 on each side keeps all four page fragments alive after
        // their first creation.
        mPager.setOffscreenPageLimit(3);
        rgs = (RadioGroup) mView.findViewById(R.id.tabs_rg);
        for (int i = 0; i < rgs.getChildCount(); i++) {
            RadioButton mRadioButton = (RadioButton) rgs.getChildAt(i);
            // The tag stores the button's index, which the click handler turns back into a pager
            // position, e.g. the third button moves to page 2.
            mRadioButton.setTag(i);
            mRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem((Integer) mRadioButton.getTag());
                }
            });
        }
        // The list order fixes both the pager positions and the tab indices used in
        // onPageSelected: 0 bookshelf, 1 store, 2 category, 3 personal.
        pagerItemList = new ArrayList<Fragment>();
        PageFragmentBookshelf page1 = new PageFragmentBookshelf();
        // Each page gets whatever sm holds at this moment; a later setSm only replaces this
        // fragment's field, so setSm has to be called before the view is created.
        page1.setSm(sm);
        PageFragmentBookWebStore page2 = new PageFragmentBookWebStore();
        page2.setSm(sm);
        PageFragmentBookWebCategory page3 = new PageFragmentBookWebCategory();
        page3.setSm(sm);
        PageFragmentPersonal page4 = new PageFragmentPersonal();

        pagerItemList.add(page1);
        pagerItemList.add(page2);
        pagerItemList.add(page3);
        pagerItemList.add(page4);

        // The child fragment manager makes the page fragments children of this fragment, so they
        // follow its lifecycle.
        mAdapter = new MyAdapter(getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        // The listener is attached only on the next line, so this call does not reach
        // onPageSelected; the initial tab styling has to come from the layout.
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(this);
        mPager.setOffscreenPageLimit(3);
        // Only the bookshelf and store pages receive the pager reference.
        page1.setmPager(mPager);
        page2.setmPager(mPager);
        page2.setmPager(mPager);

        return mView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    RelativeLayout rlGuide;
    /**
     * 返回fragment列表
     */
    private ArrayList<Fragment> pagerItemList = null;

    public MainViewPager getmPager() {
        return mPager;
    }

    /**
     * tabAdapter
     */
    private FragmentTabAdapter tabAdapter;

    public FragmentTabAdapter getTabAdapter() {
        return tabAdapter;
    }

    public ArrayList<Fragment> getPagerItemList() {
        return pagerItemList;
    }

    /**
     * 点击未选中RG背景、字体颜色
     */
    private int[] rgsDrawableList = {R.drawable.bookshelf_tab, R.drawable.bookstore_tab,
            R.drawable.category_tab, R.drawable.personal_tab};
    /**
     * 点击选中RG背景、字体颜色
     */
    private int[] rgsDrawableList_sel = {R.drawable.bookshelf_tab_sel, R.drawable.bookstore_tab_sel,
            R.drawable.category_tab_sel, R.drawable.personal_tab_sel};

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Only the bookshelf page lets a full-screen swipe open the side menu; on the other pages
        // a swipe must turn the pager instead.
        if (arg0 == 0) {
            if (sm != null) {
                sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN); //如果是第一个Tab则可以划出侧滑
            }
        } else {
            if (sm != null) {
                sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE); //其他Tab不可划出侧滑
            }
        }
        // The tab bar is made visible on any page other than 0; on page 0 its visibility is left
        // as it was.
        if (arg0 != 0)
            rgs.setVisibility(View.VISIBLE);
        // Each page index sends a string event id one higher than itself to TCAgent, e.g.
        // selecting the category page (2) sends "3".
        switch (arg0) {

            case 0:
                LogUtil.e("onEvent", "书架:1");
              TCAgent.onEvent(getActivity(),"1");

                break;
            case 1:
                LogUtil.e("onEvent", "书城:2");
               TCAgent.onEvent(getActivity(),"2");

                break;
            case 2:
                LogUtil.e("onEvent", "分类:3");
              TCAgent.onEvent(getActivity(),"3");
                break;
            case 3:
                LogUtil.e("onEvent", "我的:4");
               TCAgent.onEvent(getActivity(),"4");
                break;
        }
        // Indexes both drawable arrays by the button position, so rgs must hold at most four
        // children. Selecting 1 gives button 1 bookstore_tab_sel and color800d1a, and the other
        // three buttons their plain drawables in grey.
        for (int i = 0; i < rgs.getChildCount(); i++) {
            RadioButton mRadioButton = (RadioButton) rgs.getChildAt(i);
            if (arg0 == i) {
                Drawable drawable = getResources().getDrawable(rgsDrawableList_sel[i]);
                // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
                mRadioButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                mRadioButton.setTextColor(getResources().getColor(R.color.color800d1a));

            } else {
                Drawable drawable = getResources().getDrawable(rgsDrawableList[i]);
                mRadioButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                mRadioButton.setTextColor(Color.parseColor("#afaba6"));
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * 内容适配器
     */
    public class MyAdapter extends FragmentStatePagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pagerItemList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Any position from 0 to size-1 maps straight to the list; a position past the end
            // falls back to the bookshelf page rather than throwing.
            Fragment fragment = position < pagerItemList.size() ? pagerItemList.get(position) : pagerItemList.get(0);
            return fragment;
        }
    }

    public class ParentViewPager extends ViewPager {
        public ParentViewPager(Context context) {
            super(context);
        }
    }

    String text = null;
    public SlidingMenu getSm() {
        return sm;
    }

    public void setSm(SlidingMenu sm) {
        this.sm = sm;
    }

    /*******************************
     *引导界面。。。。
     */
    List<View> views;
    ViewPagerAdapter vpAdapter ;
    ViewPager vp;

    boolean isFirstIn=false;
    /**
     * Inflates four guide pages into vp, with a start button on the third page. Either pressing
     * that button or scrolling onto the fourth page marks the guide as done, hides vp and
     * re-enables the side menu.
     */
    private void initGuideViews(LayoutInflater inflater, View mView) {
           views = new ArrayList<View>();
           views.add(inflater.inflate(R.layout.guide_layout1, null));
           views.add(inflater.inflate(R.layout.guide_layout2, null));
           View view3 = inflater.inflate(R.layout.guide_layout3, null);
           view3.findViewById(R.id.btnStartApp).setOnClickListener(new View.OnClickListener() {

               @Override
               public void onClick(View arg0) {
                   vpAdapter.setGuided();
                   vp.setVisibility(View.GONE);
                   ((HomeFramentActivity) getActivity()).enableMenu();
               }
           });
           views.add(view3);
           views.add(inflater.inflate(R.layout.guide_layout4, null));

           vpAdapter = new ViewPagerAdapter(views, getActivity());

           vp.setAdapter(vpAdapter);
           vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

               @Override
               public void onPageSelected(int arg0) {
               }

               @Override
               public void onPageScrolled(int arg0, float arg1, int arg2) {
                   // arg0 is the leftmost visible page, so 3 means the last guide page has been
                   // reached.
                   if (arg0 == 3) {

                       vpAdapter.setGuided();
                       vp.setVisibility(View.GONE);
                       ((HomeFramentActivity) getActivity()).enableMenu();
                   }
               }

               @Override
               public void onPageScrollStateChanged(int arg0) {
               }
           });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the bookshelf page receives forwarded results; pagerItemList must already exist,
        // i.e. onCreateView must have run, or this throws NullPointerException.
        if (pagerItemList.size() > 1)
            pagerItemList.get(0).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
