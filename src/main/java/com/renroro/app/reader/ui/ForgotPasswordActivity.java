/*
 * Handles the password recovery screen, which takes a phone number and an image captcha. A captcha
 * image is fetched when the screen opens and again each time the image is tapped. That response's
 * "identifierStr" header is kept and sent with the phone number and typed code, so the server can
 * match the code to the image shown. On a "0000" reply the screen tells the user the password was
 * sent by SMS and closes.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.Resp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.v2.net.callback.RestCallback;
import com.renroro.app.reader.v2.net.exception.RestError;
import com.renroro.app.reader.v2.util.ToastUtil;
import com.renroro.app.reader.view.CountDownButton;

import java.io.IOException;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import retrofit.client.Header;
import retrofit.client.Response;

public class ForgotPasswordActivity extends SwipeBackActivity {
	private Context mContext;
	private EditText forgot_password_input;
	private SwipeBackLayout mSwipeBackLayout;
	private Resp mResp;
	PocketreadingApplication application;
	
	private CountDownButton yanzhengma_btn;// 获取验证码
	private ImageView iv_code;
	private EditText iamge_code_input;
	
	
	/**
	 * Starts empty and is replaced on each successful captcha fetch. A request sent before any
	 * fetch succeeds carries the empty value.
	 */
	String identifierStr="";
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext = this;		
		setContentView(R.layout.forgot_password_layout);
		
		yanzhengma_btn = (CountDownButton)findViewById(R.id.yanzhengma_btn);
		
		
		iv_code = (ImageView)findViewById(R.id.iv_code);
	    iv_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getRandomCode();
			}
		});
	    
		iamge_code_input=(EditText)findViewById(R.id.iamge_code_input);
		
		
		forgot_password_input = (EditText) findViewById(R.id.forgot_password_input);
		Button forgot_password_btn = (Button) findViewById(R.id.forgot_password_btn);
		forgot_password_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order: a non-empty phone, then a valid mobile format, then a
				// non-empty captcha. Each failure shows a toast and stops before any request.
				if (TextUtils.isEmpty(forgot_password_input.getText().toString())) {
					Toast.makeText(mContext, "请输入已绑定的手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!CommonUtil.isMobileNO(forgot_password_input.getText().toString())) {
					Toast.makeText(mContext, R.string.phonenumber_error, Toast.LENGTH_SHORT).show();
					return;
				}
				
				// checkImageCode returns true when the captcha field is empty.
				if(checkImageCode()){
					ToastUtil.getInstance().makeToast("请输入图形验证码");
					iamge_code_input.requestFocus();
					return;
				}
				
				// The phone is sent as typed, while the captcha is trimmed.
				RequestHttpClient.getInstance().forgotPassword(new ForgotPasswordResponseHandler(mContext),
						forgot_password_input.getText().toString(),iamge_code_input.getText().toString().trim(),identifierStr);
			}
		});

		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgotPasswordActivity.this.finish();
			}
		});
		((TextView)findViewById(R.id.title_edit)).setText("找回密码");
		findViewById(R.id.title_right).setVisibility(View.GONE);
		
		getRandomCode();
	}
	private boolean checkImageCode() {
		return TextUtils.isEmpty(iamge_code_input.getText().toString().trim());
	}

	/**
	 * Each call requests a new image. Failures are ignored, so the previous image and identifier
	 * stay in place.
	 */
	private void getRandomCode() {
		application = (PocketreadingApplication) getApplication();
		RequestHttpClient.getInstance().getRandomCode(application.getStreamApi(),
				new RestCallback<Response>() {
					@Override
					public void failure(RestError restError) {
					}

					@Override
					public void success(Response t, Response response) {
						super.success(t, response);
						List<Header> headers = response.getHeaders();
						// The old typed code is cleared because it belongs to the image being
						// replaced.
						iamge_code_input.setText("");
						for (int i = 0; i < headers.size(); i++) {
							Header header = headers.get(i);
							String name = header.getName();
							String value = header.getValue();
							if ("Content-Type".equals(name))
								;
							if ("identifierStr".equals(name)) {
								identifierStr = value;
							}
						}
						
						try {
							// The response body is decoded directly as the captcha bitmap.
							Bitmap bitmap = BitmapFactory.decodeStream(response.getBody().in());
							iv_code.setImageBitmap(bitmap);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
		});
	}
	class ForgotPasswordResponseHandler extends CommonResponseHandler {

		public ForgotPasswordResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			LogUtil.e("reader",response);
			// The reply is parsed with the first entry of RequestManager.beansList as its target
			// type.
			mResp = parserGson(response, RequestManager.beansList.get(0));
			// A null parse result or any infocode other than "0000" keeps the screen open. The
			// server message is shown when present, and "修改失败" otherwise.
			if (mResp != null && !TextUtils.isEmpty(mResp.getInfocode()) && "0000".equals(mResp.getInfocode())) {
				Toast.makeText(mContext, "密码已经以短信形式发送到您的手机中，请耐心查收", Toast.LENGTH_SHORT).show();
				finish();
			}else if(mResp!=null){
				Toast.makeText(mContext, TextUtils.isEmpty(mResp.getMsg()) ? "修改失败" : mResp.getMsg(),
						Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();

		}
	}
	public void BaseActivity() {
	}

	
}
