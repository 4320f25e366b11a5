/*
 * Shows the login layout as a compact screen with the register and forgot-password controls
 * hidden, checks the phone number and password, then sends the login request through
 * RequestHttpClient. The reply goes to LoginResponseHandler, which parses it. Only when the
 * infocode is "0000" and personal info is present does it store the user's details, broadcast a
 * success action carrying chapterPosition, and finish. Separately, onDestroy broadcasts a cancel
 * action whenever the screen closes while BusinessUtil reports no login.
 */
package com.renroro.app.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.PersonalInfo;
import com.renroro.app.reader.response.beans.PersonalInfoResp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;

/**
 * 登录对话框Activity，登录结果通过广播通知
 */
public class ShowDialogActivity extends Activity {

	/**
	 * Points at the activity itself; used for toasts, broadcasts, storage and the response
	 * handler.
	 */
	private Context context;
	private PersonalInfoResp mPersonalInfoResp;
	private PersonalInfo mPersonalInfo;
	/**
	 * Defaults to 1 when the caller sends no extra; passed back unchanged in the success
	 * broadcast.
	 */
	private int chapterPosition;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		context = this;

		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_layout);
		showLoginDialog();
		// Read after the click listener is wired, which is fine because it is only used once a
		// login reply arrives.
		chapterPosition = getIntent().getIntExtra("chapterPosition", 1);
	}

	public void showLoginDialog() {
		((Button) findViewById(R.id.reg_btn)).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.forget_btn)).setVisibility(View.GONE);
		((Button) findViewById(R.id.log_btn))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// checkInputInfo shows its own toast on failure, so a rejected input just
						// sends no request.
						if (checkInputInfo()) {
							login(String.valueOf(((EditText) findViewById(R.id.zhanghao_input))
									.getText().toString()), ((EditText) findViewById(R.id.mima_input))
									.getText().toString());
						}
					}
				});

	}

	@Override
	protected void onDestroy() {
		// Runs on every close, including back-out or failure paths, so listeners learn the dialog
		// ended without a login.
		if (!BusinessUtil.isLogin(context)) {
			Intent intent = new Intent();
			intent.setAction("com.kongzhong.reader.login.cancle");
			context.sendBroadcast(intent);
		}
		super.onDestroy();
	}

	/**
	 * Checks in order: empty phone, phone rejected by CommonUtil.isMobileNO, empty password. It
	 * stops at the first failure, so only one toast appears; the password's format is not checked.
	 */
	private boolean checkInputInfo() {
		boolean isOk = true;
		if (TextUtils.isEmpty(((EditText) findViewById(R.id.zhanghao_input))
				.getText().toString())) {
			Toast.makeText(context, R.string.phonenumber_null,
					Toast.LENGTH_SHORT).show();
			isOk = false;
		} else if (!CommonUtil.isMobileNO(((EditText) findViewById(R.id.zhanghao_input))
				.getText().toString())) {
			Toast.makeText(context, R.string.phonenumber_error,
					Toast.LENGTH_SHORT).show();

			isOk = false;
		} else if (TextUtils.isEmpty(((EditText) findViewById(R.id.mima_input))
				.getText().toString())) {
			isOk = false;
			Toast.makeText(context, R.string.password_null, Toast.LENGTH_SHORT)
					.show();
		}
		return isOk;
	}

	// 登录
	private void login(String mobilenumber, String password) {
		// The reply arrives asynchronously in LoginResponseHandler, which needs the activity as
		// its context.
		RequestHttpClient.getInstance().login(
				new LoginResponseHandler(context), mobilenumber, password,
				context);

	}

	/**
	 * Non-static inner class so it can set the activity's fields and call finish.
	 */
	class LoginResponseHandler extends CommonResponseHandler {
		public LoginResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			// The cast relies on entry 2 of RequestManager.beansList being the response class used
			// for parsing.
			mPersonalInfoResp = (PersonalInfoResp) parserGson(content,
					RequestManager.beansList.get(2));

			// A null parse or any infocode other than "0000" shows login_error and keeps the
			// screen open for another try.
			if (mPersonalInfoResp != null
					&& !TextUtils.isEmpty(mPersonalInfoResp.getInfocode())
					&& "0000".equals(mPersonalInfoResp.getInfocode())) {
				mPersonalInfo = mPersonalInfoResp.mPersonalInfo;
				// With code "0000" but no personal info, nothing is shown and the screen stays
				// open.
				if (mPersonalInfo != null) {
					Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
					setPersonalInfo(mPersonalInfo);
					Intent intent = new Intent();
					intent.putExtra("chapterPosition", chapterPosition);
					intent.setAction("com.kongzhong.reader.login.success");
					context.sendBroadcast(intent);
					finish();
				}

			} else {
				Toast.makeText(context, R.string.login_error,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// Only the base handler's failure handling runs; no extra toast is shown here.
			super.onFailure(error, content);
		}
	}

	/**
	 * The phone number is taken from the input field rather than the reply; the other values come
	 * from the parsed personal info.
	 */
	private void setPersonalInfo(PersonalInfo mPersonalInfo) {
		StorageUtils
				.setUserLoginInfo(
						context,
						"user_phoneNumber",
						((EditText) findViewById(R.id.zhanghao_input)).getText()
								.toString());
		StorageUtils.setUserLoginInfo(context, "user_name",
				mPersonalInfo.nickname);
		StorageUtils.setUserLoginInfo(PocketreadingApplication.mApp,
				"user_currency", mPersonalInfo.currency);
		StorageUtils.setUserLoginInfo(PocketreadingApplication.mApp,
				"maincurrency", mPersonalInfo.maincurrency);
		StorageUtils.setUserLoginInfo(PocketreadingApplication.mApp,
				"subcurrency", mPersonalInfo.subcurrency);
		StorageUtils.setUserLoginInfo(context,
				"user_image_path", mPersonalInfo.head_img_path);
	}
}
