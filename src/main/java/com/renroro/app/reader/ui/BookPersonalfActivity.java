/*
 * Hosts the personal-center screens as child activities inside one ScrollView, using
 * ActivityGroup's LocalActivityManager. onCreate binds the shared views into public static fields
 * and then loads BookPersonalInfoActivity as the first child. Children swap screens by calling the
 * static loadChild, which relies on those static fields being set first. setPersonalInfo writes a
 * server profile into application-wide login storage and turns the three currency amounts into
 * whole-number strings. The back key is intercepted while a non-root child is shown and turned
 * into a click on the title back view.
 */
package com.renroro.app.reader.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.response.beans.PersonalInfo;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.StorageUtils;

public class BookPersonalfActivity extends ActivityGroup {

    public static Context mContext;

    /**
     * Class of the child now shown; loadChild updates it, and dispatchKeyEvent compares it with
     * BookPersonalInfoActivity.
     */
    public static Class currentActivity;

    public static View currentView;

    public static ScrollView   container       = null;

    public static LinearLayout llTitleBack     = null;
    public static TextView     title_name      = null;
    public static RelativeLayout title_bar_id   = null;
    public static LocalActivityManager mLocalActivityManager;
    public static int backType = 0;

    /**
     * Replaces the shown child. context must be an Activity, since it is cast to hide the
     * keyboard, and this group's onCreate must already have set container and
     * mLocalActivityManager. Extras are copied only when mBundle is non-null.
     */
    public static void loadChild(Class activity, Context context,
            Bundle mBundle) {
        CommonUtil.hideSoftInput((Activity) context);
        currentActivity = activity;
        Intent mIntent = new Intent(context, activity);
        
         // Under LocalActivityManager, CLEAR_TOP without SINGLE_TOP makes a repeat start under the
         // same id finish and recreate the child.
         mIntent = mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (mBundle != null) {
            mIntent.putExtras(mBundle);
        }

        // The old child's view is removed before the new decor view is added, so the container
        // holds one screen at a time.
        container.removeAllViews();
        currentView = mLocalActivityManager.startActivity(
                activity.getSimpleName(), mIntent).getDecorView();
        container.addView(currentView);
    }

    /**
     * Writes to the application context, so any screen can read the values. Every field except the
     * three currency amounts is stored as received.
     */
    public static void setPersonalInfo(PersonalInfo mPersonalInfo) {
        StorageUtils.setUserLoginInfo(PocketreadingApplication.mApp,
                "user_key", mPersonalInfo.user_key);
        StorageUtils.setUserLoginInfo(PocketreadingApplication.mApp,
                "user_id", mPersonalInfo.user_id);
        StorageUtils.setUserLoginInfo(PocketreadingApplication.mApp,
                "user_phoneNumber", mPersonalInfo.user_phoneNumber);
        StorageUtils.setUserLoginInfo(PocketreadingApplication.mApp,
                "user_name", mPersonalInfo.user_name);
        StorageUtils.setUserLoginInfo(PocketreadingApplication.mApp,
                "nickname", mPersonalInfo.nickname);
        
        String tempCurrency;  
        String tempMainCurrency;  
        String tempSubCurrency;  
        
        // Each amount is parsed as a double and cast to int, which drops the fraction toward zero:
        // "12.9" becomes "12" and "-3.7" becomes "-3". Values above the int range become
        // 2147483647. If any of the three fails to parse, the catch stores all three raw, even
        // those already converted; for example, "5.0", "x", "2" are stored as "5.0", "x", "2".
        try {
        	double mFloat = Double.valueOf(mPersonalInfo.currency);
			int mInt = (int)mFloat;
			tempCurrency=String.valueOf(mInt);// 可用
        	
			mFloat = Double.valueOf(mPersonalInfo.maincurrency);
			mInt = (int)mFloat;
			tempMainCurrency=String.valueOf(mInt);// 主账户
        	
			mFloat = Double.valueOf(mPersonalInfo.subcurrency);
			mInt = (int)mFloat;
			tempSubCurrency=String.valueOf(mInt);// 赠送
        	
		} catch (Exception e) {
			tempCurrency = mPersonalInfo.currency;// 可用
			tempMainCurrency = mPersonalInfo.maincurrency;// 主账户
			tempSubCurrency = mPersonalInfo.subcurrency;// 赠送
		}
        
        
        
        
        StorageUtils.setUserLoginInfo(PocketreadingApplication.mApp,
                "user_currency",
                tempCurrency);
        
        StorageUtils.setUserLoginInfo(PocketreadingApplication.mApp,
                "maincurrency",
                tempMainCurrency);
        StorageUtils.setUserLoginInfo(PocketreadingApplication.mApp,
                "subcurrency",
                tempSubCurrency);
        
        
        StorageUtils.setUserLoginInfo(PocketreadingApplication.mApp,
                "user_type", mPersonalInfo.user_type);
        StorageUtils.setUserLoginInfo(PocketreadingApplication.mApp,
                "user_image_path", mPersonalInfo.head_img_path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        mContext = this;
        setContentView(R.layout.book_personal_layout);
        // Order matters: the manager and views must be in the static fields before loadChild
        // starts the first child, whose initview reads them.
        init();
        initview();
        loadChild();
    }

    private void init() {
        mLocalActivityManager = getLocalActivityManager();
    }

    private void initview() {
        container = (ScrollView) findViewById(R.id.containerBody);
        llTitleBack = (LinearLayout) findViewById(R.id.llTitleBack);
        title_name = (TextView) findViewById(R.id.title_name);
        title_bar_id = (RelativeLayout) findViewById(R.id.title_bar_id);
    }


    private boolean isLogin() {

        return false;
    }

    private void loadChild() {
        Class<BookPersonalInfoActivity> type = BookPersonalInfoActivity.class;
        currentActivity = BookPersonalInfoActivity.class;
        setTitle();
        container.removeAllViews();
        // The first child runs under the id "BookLoginActivity", while the static loadChild uses
        // each class's simple name as the id.
        currentView = mLocalActivityManager.startActivity("BookLoginActivity",
                new Intent(this, type).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
        container.addView(currentView);
    }

    private void setTitle() {
        title_name = (TextView) findViewById(R.id.title_name);
        // The title text is set to the login string each time the first child is loaded.
        title_name.setText(getString(R.string.login));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On back key-down while a non-root child is shown, clicking llTitleBack handles
        // navigation and returning true consumes the event. On the root child, or on key-up, the
        // default handling runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (currentActivity != BookPersonalInfoActivity.class) {
                llTitleBack.performClick();
                return true;
            }

        }
        return super.dispatchKeyEvent(event);
    }
}
