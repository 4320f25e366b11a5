/*
 * Logs a user in with an account and password. onCreate inflates the layout, initview binds and
 * sets up the views, and setOnlistener routes the forgot-password and login buttons to onClick. A
 * login tap first checks that neither field is empty, then shows a loading dialog and sends the
 * request through RequestHttpClient with a LoginResponseHandler. That handler closes the dialog in
 * both callbacks. On success it passes the parsed PersonalInfo to BookPersonalfActivity and
 * finishes with a result.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.R;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.PersonalInfo;
import com.renroro.app.reader.response.beans.PersonalInfoResp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.view.CountDownButton;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BookLoginActivity extends SwipeBackActivity implements View.OnClickListener{
	
	private SwipeBackLayout mSwipeBackLayout;
	private Button reg_btn;
	/**忘记密码*/
	private TextView forget_btn;
	/**用户登录按钮*/
	private Button log_btn;
	/**输入用户输入的系账号*/
	private EditText zhanghao_input;
	/**输入的用户的密码*/
	private EditText mima_input;
	private Context mContext;
	CountDownButton btn;
	private PersonalInfoResp mPersonalInfoResp;
	private PersonalInfo mPersonalInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppManager.getAppManager().addActivity(this);
		mContext=this;
		setContentView(R.layout.login_layout);
		initview();
		setOnlistener();
	
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		CommonUtil.hideSoftInput(this);
	}
	
	private void initview(){
		reg_btn=(Button) findViewById(R.id.reg_btn);
		// Hidden, yet it still receives this activity as its click listener. onClick has no case
		// for it, so a tap would fall to default.
		reg_btn.setVisibility(View.GONE);
		/**输入用户输入的系账号*/
		zhanghao_input=(EditText) findViewById(R.id.zhanghao_input);

		/**输入的用户的密码*/
		mima_input=(EditText) findViewById(R.id.mima_input);
		/**忘记密码*/
		forget_btn=(TextView) findViewById(R.id.forget_btn);
		TextPaint tp = forget_btn.getPaint();
		// Underlines the forgot-password text.
		tp.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		/**用户登录按钮*/
		log_btn=(Button) findViewById(R.id.log_btn);
		
		
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_edit)).setText("登录");
		findViewById(R.id.title_right).setVisibility(View.GONE);
		
		
	}
	
	private void setOnlistener() {
		forget_btn.setOnClickListener(this);
		reg_btn.setOnClickListener(this);
		log_btn.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.forget_btn:
			startActivity(new Intent(mContext,ForgotPasswordActivity.class));
			break;
		case R.id.log_btn:
			// checkInputInfo toasts about the first empty field it finds, checking the account
			// before the password, and returns true only when both are filled.
			if (checkInputInfo()) {
				login(String.valueOf(zhanghao_input.getText().toString()),
						mima_input.getText().toString());
			}
			break;
		default:
			break;
		}
	}


	private boolean checkInputInfo() {
		boolean flag = false;
		// TextUtils.isEmpty checks length only, so input made of spaces passes.
		if (TextUtils.isEmpty(zhanghao_input.getText().toString())) {
			Toast.makeText(mContext, R.string.phonenumber_null,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mima_input.getText().toString())) {
			Toast.makeText(mContext, R.string.password_null, Toast.LENGTH_SHORT)
					.show();
		} else {
			flag = true;
		}
		return flag;
	}
	
	private void login(String mobilenumber, String password) {
		// The dialog opened here is closed in onSuccess or onFailure of LoginResponseHandler.
		CommonUtil.getInstance().showLoadingDialog("请求中", this, null);
		RequestHttpClient.getInstance().login(
				new LoginResponseHandler(mContext), mobilenumber, password,
				mContext);
	}

	class LoginResponseHandler extends CommonResponseHandler {

		public LoginResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			CommonUtil.getInstance().dismissLoadingDialog();
			LogUtil.e("reader", content);
			// The body is parsed as the class at index 2 of RequestManager.beansList. Only an info
			// code equal to "0000" counts as success. Any other non-null response toasts its
			// message, and a null parse result shows nothing. A success without mPersonalInfo
			// leaves the activity open.
			mPersonalInfoResp = (PersonalInfoResp) parserGson(content, RequestManager.beansList.get(2));
			if (mPersonalInfoResp != null
					&& !TextUtils.isEmpty(mPersonalInfoResp.getInfocode()) && "0000"
					.equals(mPersonalInfoResp.getInfocode())) {
				mPersonalInfo=mPersonalInfoResp.mPersonalInfo;
				if(mPersonalInfo != null){
					BookPersonalfActivity.setPersonalInfo(mPersonalInfo);
					
					Intent data = new Intent();
					data.putExtra("reLogin",true);
					// The calling activity receives result code 30 with the reLogin extra set to
					// true.
					setResult(30, data);
					finish();
					
				}
			} else if (mPersonalInfoResp != null) {
				Toast.makeText(mContext, mPersonalInfoResp.getMsg(), Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void onFailure(Throwable error, String content) {
			// The dialog is closed before the base handler runs.
			CommonUtil.getInstance().dismissLoadingDialog();
			super.onFailure(error, content);
		}
	}
	
	private Bundle setPersonalInfoBundle(PersonalInfo mPersonalInfo) {
		// Stores the info as a Serializable under the key "personalInfo".
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("personalInfo",
				mPersonalInfo);
		return mBundle;
	}

}
