/*
 * Builds the personal-center screen that is shown as a child inside BookPersonalfActivity's
 * container. It reads cached login fields from StorageUtils, shows the nickname and currency, and
 * sends each menu tap either to the login screen or to a web or native page. Login state lives in
 * the isLogin field: onCreate sets it from the stored user_id, and it is set to true again when
 * the profile request made in onResume succeeds. That request writes the returned profile to
 * storage through BookPersonalfActivity.setPersonalInfo before the views are refreshed from
 * storage. Child screens are swapped in through the host's static loadChild, while web pages and
 * the feedback and about screens start as ordinary activities.
 */
package com.renroro.app.reader.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.R;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.inface.impls.DialogsInterface;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.PersonalInfo;
import com.renroro.app.reader.response.beans.PersonalInfoResp;
import com.renroro.app.reader.response.beans.VerUpdateResp;
import com.renroro.app.reader.response.beans.VersionData;
import com.renroro.app.reader.service.DownloadService;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;

public class BookPersonalInfoActivity extends BaseTalkingDataActivity implements
        View.OnClickListener {

    private Context mContext;


    /**
     * Holds the stored user_name value, not a phone number; onClick_Binding_Event compares it with
     * temp_userid.
     */
    private String temp_phonenumber;
    private String temp_userid = "";
    private String userid = "";
    private String mobilenumber;
    private String user_name = "";

    /**
     * Gates the buy, recharge, record, consume, binding and edit actions; while false, those taps
     * load BookLoginActivity instead. Feedback, about, change user and update check are not gated.
     */
    private boolean isLogin;

    protected void onCreate(android.os.Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the translucent,
        // title-less style takes effect on this window.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        mContext = this;
        setContentView(R.layout.personal_info_layout);
        
        // Order is fixed: initview needs the layout set above, and initPersonalInfo needs both the
        // bound views and the isLogin result.
        initview();
        setOnlistener();
        isLogin();
    	if(isLogin){
    		initPersonalInfo();
    	}
    };
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including right after onCreate, so the profile is fetched again
        // each time the screen comes back.
        updateUser();
    }
    
    private void updateUser(){
    	// Sends the stored user_id, and InitUserResponseHandler handles the reply by refreshing
    	// storage and the views.
    	RequestHttpClient.getInstance().getUserInfo(new InitUserResponseHandler(mContext), StorageUtils.getUserLoginInfo(mContext, "user_id"));
    }

    /**
     * Last parsed profile and update responses, kept in fields by the response handlers.
     */
    private PersonalInfoResp mPersonalInfoResp;
    private VerUpdateResp mVerUpdateResp;
    // 检查版本更新回调
    class CheckUpdatesResponseHandler extends CommonResponseHandler {

        public CheckUpdatesResponseHandler(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            LogUtil.e("reader", content);
            // Index 3 of RequestManager.beansList selects the type the JSON is parsed into. A
            // parse that yields null falls through to the hint toast below.
            mVerUpdateResp = (VerUpdateResp) parserGson(content, RequestManager.beansList.get(3));
            // Only infocode "0000" counts as success. Any other code, an empty code or a null
            // response shows the same check_update_hint toast as the no-update case.
            if (mVerUpdateResp != null && !TextUtils.isEmpty(mVerUpdateResp.getInfocode()) 
                    && "0000".equals(mVerUpdateResp.getInfocode())) {
                VersionData mVersionData = mVerUpdateResp.mVersionData;
                // The dialog appears whenever the server's vernumber differs from the local
                // version name, ignoring case. For example, local "2.1" against server "2.0" still
                // shows it, while "2.1" against "2.1" shows the hint toast.
                if (mVersionData != null
                        && !CommonUtil.getInstance().getVersionNameInfo()
                                .equalsIgnoreCase(mVersionData.vernumber)) {
                    BusinessUtil mBusinessUtil = new BusinessUtil(mContext);
                    mBusinessUtil.showVerNoticeDialog(mVersionData);
                } else {
                    // Duration 0 equals Toast.LENGTH_SHORT.
                    Toast.makeText(mContext, R.string.check_update_hint, 0)
                            .show();
                }

            } else {
                Toast.makeText(mContext, R.string.check_update_hint, 0).show();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
        }
    }

    private void initview() {
    	
        // Reads the host group's static views, which the host's initview sets before it loads this
        // child. The back arrow is hidden because dispatchKeyEvent treats this screen as the
        // group's root.
        BookPersonalfActivity.llTitleBack.setVisibility(View.INVISIBLE);
        
        info_nickname					=  (TextView)findViewById(R.id.info_nickname);
        info_currency					=  (TextView)findViewById(R.id.info_currency);

        BookPersonalfActivity.title_bar_id.setVisibility(View.GONE);

    }

    private void setOnlistener() {
    }
    
    /**
     * Sets isLogin from user_id and caches user_id and user_name for onClick_Binding_Event. It is
     * called only from onCreate, so onClick_Binding_Event reads these fields from storage again.
     * Only the profile refresh sets isLogin back to true.
     */
    private void isLogin(){
    	
    	temp_userid  = StorageUtils.getUserLoginInfo(mContext,
                "user_id");
        temp_phonenumber = StorageUtils.getUserLoginInfo(mContext,
                "user_name");
        
    	if(!TextUtils.isEmpty(temp_userid)){
            isLogin = true;
    		
    	}else{
            isLogin = false;
    	}
    	
    }
    
    private TextView info_nickname;
    private TextView info_currency;
    private TextView info_currency_tv;
    PersonalInfo mPersonalInfo;
    /**
     * Reads a PersonalInfo serialized under "personalInfo" from the launching intent's extras and
     * caches it in mPersonalInfo. getExtras() returns null when no extras were attached, and the
     * lookup then throws.
     */
    private PersonalInfo getBundleEs() {
		Bundle bundle = getIntent().getExtras();
		mPersonalInfo = (PersonalInfo) bundle.getSerializable("personalInfo");
		return mPersonalInfo;
    }
    /**
     * Fills the views only from storage, so they show whatever setPersonalInfo last stored. An
     * empty nickname falls back to user_name; for example, nickname "" with user_name "reader01"
     * shows "reader01".
     */
    private void initPersonalInfo() {
		String string = StorageUtils.getUserLoginInfo(mContext, "nickname");
    	if(TextUtils.isEmpty(string)){
			info_nickname.setText(StorageUtils.getUserLoginInfo(mContext, "user_name"));
    	}else{
			info_nickname.setText(string);
    	}
    	
		// setPersonalInfo stores user_currency as a whole-number string when parsing succeeds, so
		// a server value of "12.9" shows as "12".
		info_currency.setText(StorageUtils.getUserLoginInfo(mContext, "user_currency"));
		if (info_currency_tv != null) {
			info_currency_tv.setVisibility(View.VISIBLE);
		}
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
		default:
			break;
        }
    }

    /**
     * Takes a View so that it matches the android:onClick handler signature, as the other onClick_
     * methods do.
     */
    public void onClick_Buy_Event(View view) {
    	if (!isLogin) {
            BookPersonalfActivity.loadChild(BookLoginActivity.class, this, null);
        } else {
        	// A null phone number becomes "", so the URL then ends in "mobilenumber=" with no
        	// value.
        	mobilenumber = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null ? "" : StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber");
        	Intent mIntent = new Intent(mContext, PersonalWebViewActivity.class);
        	// BOOK_BUY_URL is joined directly with the query pair, so it must already end where a
        	// parameter can start.
        	String requestUrl = HttpRequestUrl.BOOK_BUY_URL + "mobilenumber=" + mobilenumber;
    		mIntent.putExtra("url", requestUrl);
    		mIntent.putExtra("title_name", mContext.getString(R.string.my_buy));
    		startActivity(mIntent);
        }
    }
    
    public void onClick_Recharge_Event(View view) {
    	if (!isLogin) {
            BookPersonalfActivity.loadChild(BookLoginActivity.class, this, null);
        } else {
        	mobilenumber = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null ? "" : StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber");
    		user_name = StorageUtils.getUserLoginInfo(mContext, "user_name") == null ? "" : StorageUtils.getUserLoginInfo(mContext, "user_name");
        	Intent mIntent = new Intent(mContext, RechargeWebViewActivity.class);
        	// Example: phone "" and name "reader01" give BOOK_RECHARGE_URL +
        	// "mobilenumber=&user_name=reader01".
        	String requestUrl = HttpRequestUrl.BOOK_RECHARGE_URL + "mobilenumber=" + mobilenumber + "&user_name=" + user_name;
    		mIntent.putExtra("url", requestUrl);
    		mIntent.putExtra("title_name", mContext.getString(R.string.my_recharge));
    		startActivity(mIntent);
        }
    }
    
    public void onClick_Recharge_Record_Event(View view) {
    	if (!isLogin) {
            BookPersonalfActivity.loadChild(BookLoginActivity.class, this, null);
        } else {
        	// Unlike the buy and recharge pages, the recharge-record and consume pages key on
        	// user_id, not the phone number.
        	userid = StorageUtils.getUserLoginInfo(mContext, "user_id") == null ? "" : StorageUtils.getUserLoginInfo(mContext, "user_id");
        	Intent mIntent = new Intent(mContext, PersonalWebViewActivity.class);
        	String requestUrl = HttpRequestUrl.BOOK_RECHARGE_RECORD_URL + "userid=" + userid;
    		mIntent.putExtra("url", requestUrl);
    		mIntent.putExtra("title_name", "充值记录");
    		startActivity(mIntent);
        }
    }
    
    public void onClick_Consume_Event(View view) {
    	if (!isLogin) {
            BookPersonalfActivity.loadChild(BookLoginActivity.class, this, null);
        } else {
        	userid = StorageUtils.getUserLoginInfo(mContext, "user_id") == null ? "" : StorageUtils.getUserLoginInfo(mContext, "user_id");
        	Intent mIntent = new Intent(mContext, PersonalWebViewActivity.class);
        	String requestUrl = HttpRequestUrl.BOOK_CONSUME_URL + "userid=" + userid;
    		mIntent.putExtra("url", requestUrl);
    		mIntent.putExtra("title_name", "消费记录");
    		startActivity(mIntent);
        }
    }
    
    public void onClick_Binding_Event(View view) {
    	if (!isLogin) {
            BookPersonalfActivity.loadChild(BookLoginActivity.class, this, null);
        } else {
            temp_userid = StorageUtils.getUserLoginInfo(mContext, "user_id");
            temp_phonenumber = StorageUtils.getUserLoginInfo(mContext, "user_name");
            // A user_name equal to user_id, ignoring case, opens registration (BookRegActivity).
            // Any other user_name opens phone binding.
            if (temp_phonenumber.equalsIgnoreCase(temp_userid)) {
                BookPersonalfActivity.loadChild(BookRegActivity.class, this, null);
            } else {
                BookPersonalfActivity.loadChild(BindPhonedActivity.class, this, null);
            }
        }
    }
    
    public void onClick_Feedback_Event(View view) {
    	Intent mIntent = new Intent(mContext, FeedbackActivity.class);

		startActivity(mIntent);
    }

    public void onClick_ChangeUser_Event(View view) {
    	// Shows the login screen even when already logged in. Stored login fields are not cleared
    	// here.
    	BookPersonalfActivity.loadChild(BookLoginActivity.class, this, null);
    	
    }
    
    public void onClick_Edit_Event(View view) {
    	if (!isLogin) {
            BookPersonalfActivity.loadChild(BookLoginActivity.class, this, null);
        } else {
        	BookPersonalfActivity.loadChild(BookUserEditActivity.class, this, null);
        }
    }

    public void onClick_CheckUpdates_Event(View view) {
        // Sends the platform string "android", and CheckUpdatesResponseHandler handles the reply.
        RequestHttpClient.getInstance().checkUpdate(
                new CheckUpdatesResponseHandler(mContext), mContext,
                "android");
    }
    
    public void onClick_About_Event(View view) {
    	Intent mIntent = new Intent(mContext, AboutActivity.class);

		startActivity(mIntent);
    }
    
    /**
     * DialogsInterface callback that answers dialogExit by loading the login screen into the host
     * container.
     */
    class LogoutDialog implements DialogsInterface {
        @Override
        public void dialogExit() {

            BookPersonalfActivity.loadChild(BookLoginActivity.class, BookPersonalInfoActivity.this,
                    null);
        }
    }

    class InitUserResponseHandler extends CommonResponseHandler {

        public InitUserResponseHandler(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            LogUtil.e("reader", content);
            // Index 2 of beansList selects the PersonalInfoResp type.
            mPersonalInfoResp = (PersonalInfoResp) parserGson(content, RequestManager.beansList.get(2));
            // Success needs infocode "0000" and a non-null mPersonalInfo; only then is storage
            // overwritten and the screen refreshed. Other codes show the server's msg, and a null
            // parse shows nothing.
            if (mPersonalInfoResp != null && !TextUtils.isEmpty(mPersonalInfoResp.getInfocode()) 
                    && "0000".equals(mPersonalInfoResp.getInfocode())) {
            	mPersonalInfo = mPersonalInfoResp.mPersonalInfo;
                if (mPersonalInfo != null) {
                    // Storage must be written before initPersonalInfo runs, because that method
                    // reads only from storage.
                    BookPersonalfActivity.setPersonalInfo(mPersonalInfo);
                    // Marks the screen logged in once the server returns a profile, even if
                    // onCreate found no stored user_id.
                    isLogin = true;
                    initPersonalInfo();
                }
            } else if (mPersonalInfoResp != null) {
                Toast.makeText(mContext, mPersonalInfoResp.getMsg(),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
        }
    }
    private DownloadService.DownloadBinder binder;
    
    
    /**
     * On connect, casts the binder to DownloadService.DownloadBinder, keeps it in binder and calls
     * start(). Disconnect does nothing.
     */
    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 获取DownloadService的Binder
            binder = (DownloadService.DownloadBinder) service;
            binder.start();
        }
    };       

}
