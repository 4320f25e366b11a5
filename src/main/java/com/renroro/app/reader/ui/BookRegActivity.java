/*
 * Lets a logged-in user bind a phone number. On creation it reads the stored user id, name and
 * phone, shows the id, and fetches a captcha image, keeping the identifierStr response header for
 * later. The code button checks the phone and captcha text, then requests an SMS code; a "0000"
 * infocode starts a 60-tick countdown that disables the button. The submit button checks the SMS
 * code, the phone and matching passwords, shows a loading dialog and sends the bind request. On
 * success the returned personal info goes to BookPersonalfActivity and the screen finishes with a
 * result. The captcha fetch fills identifierStr, which the SMS request sends.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.content.Intent;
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
import com.renroro.app.reader.response.beans.PersonalInfo;
import com.renroro.app.reader.response.beans.PersonalInfoResp;
import com.renroro.app.reader.response.beans.Resp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.v2.net.callback.RestCallback;
import com.renroro.app.reader.v2.net.exception.RestError;
import com.renroro.app.reader.v2.util.ToastUtil;
import com.renroro.app.reader.view.CountDownButton;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import retrofit.client.Header;
import retrofit.client.Response;

public class BookRegActivity extends SwipeBackActivity implements View.OnClickListener{

	private CountDownButton yanzhengma_btn;
	private Button reg_btn;
	private EditText iamge_code_input;//图形验证码
	private ImageView iv_code; // 图形验证码img
	/**
	 * Stays empty until a captcha response carries an identifierStr header, and is then sent with
	 * the captcha text in getVerificationCode.
	 */
	String identifierStr = ""; // 获取图形验证码默认空，第一次
	private TextView id_tv;//用户id
	private EditText zhanghao_input;
	private EditText yanzhengma_input;
	private EditText nicheng_input;
	private EditText mima_input;
	private EditText mima_cog_input;// 重复密码
	private Resp mResp;
	private PersonalInfoResp mPersonalInfoResp;
	private Context context;
	private PersonalInfo mPersonalInfo;
	private String user_name;//昵称（用户名）
	private String user_phonenumber = "";//手机号
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		context = this;
		setContentView(R.layout.reg_layout);
		// initview must run before getRandomCode, because the captcha callback writes to
		// iamge_code_input and iv_code, and setOnlistener needs the buttons that initview assigns.
		initview();
		getRandomCode();
		setOnlistener();
	}

	private void initview() {
		yanzhengma_btn = (CountDownButton) findViewById(R.id.yanzhengma_btn);
		yanzhengma_btn.setTextContent("获取验证码");
		reg_btn = (Button) findViewById(R.id.reg_btn);
		iv_code = (ImageView) findViewById(R.id.iv_code);
		iv_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getRandomCode();
			}
		});
		iamge_code_input = (EditText) findViewById(R.id.iamge_code_input);
		
		String user_id;//用户id
		// Each stored value falls back to an empty string when absent, so the id label appends
		// nothing instead of "null".
		if (StorageUtils.getUserLoginInfo(context, "user_id")==null) {
			user_id = "";
		}else {
			user_id = StorageUtils.getUserLoginInfo(context, "user_id");
		}
		//用户名
		if (StorageUtils.getUserLoginInfo(context, "user_name")==null) {
			user_name = "";
		}else {
			user_name = StorageUtils.getUserLoginInfo(context, "user_name");
		}
		//查询用户手机号
		if (StorageUtils.getUserLoginInfo(context, "user_phoneNumber")==null) {
			user_phonenumber="";
		}else {
			user_phonenumber = StorageUtils.getUserLoginInfo(context, "user_phoneNumber");
		}
			
			id_tv = (TextView)findViewById(R.id.id_tv);
			// Appends the id to whatever prefix text the layout gives the label rather than
			// replacing it.
			id_tv.setText(id_tv.getText().toString()+user_id);
			zhanghao_input = (EditText) findViewById(R.id.zhanghao_input);
			yanzhengma_input = (EditText) findViewById(R.id.yanzhengma_input);
			nicheng_input = (EditText) findViewById(R.id.nicheng_input);
			mima_input = (EditText) findViewById(R.id.mima_input);
			mima_cog_input = (EditText) findViewById(R.id.mima_cog_input);
			findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			((TextView)findViewById(R.id.title_edit)).setText("绑定手机");
			findViewById(R.id.title_right).setVisibility(View.GONE);
		
		}
	/**
	 * 校验图形验证码
	 */
	private boolean checkImageCode(){
		// Returns true when the captcha field is empty or holds only whitespace, so onClick treats
		// true as missing input.
		return TextUtils.isEmpty(iamge_code_input.getText().toString().trim());
	}
	/**
	 * 获取图形验证码
	 */
	private void getRandomCode() {
		// Keeps the application in a field so its stream API can be passed to the captcha request;
		// tapping iv_code also calls this method to load a new image.
		application = (PocketreadingApplication) getApplication();

		RequestHttpClient.getInstance().getRandomCode(
				application.getStreamApi(), new RestCallback<Response>() {

					@Override
					public void failure(RestError restError) {
						// 获取图形验证码失败
						
					}

					@Override
					public void success(Response result, Response response) {
						super.success(result, response);
						List<Header> hfs = response.getHeaders();
						// Clears the previous captcha answer, since a new image replaces the old
						// one.
						iamge_code_input.setText("");
						// Scans every header; if several identifierStr headers come back the last
						// one wins, and if none does the previous value is kept.
						for (int i = 0; i < hfs.size(); i++) {
							Header hf = hfs.get(i);
							String hfName = hf.getName();
							String hfValue = hf.getValue();

							if ("Content-Type".equals(hfName)) {
							}
							if ("identifierStr".equals(hfName)) {
								identifierStr = hfValue;
							}
						}

						try {
							// The body stream is decoded straight into a bitmap; if decoding
							// fails, BitmapFactory returns null and the image view is cleared.
							Bitmap bct = BitmapFactory.decodeStream(response
									.getBody().in());
							iv_code.setImageBitmap(bct);
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				});
	}
	PocketreadingApplication application;
	
	private void setOnlistener() {
		yanzhengma_btn.setOnClickListener(this);
		reg_btn.setOnClickListener(this);
		yanzhengma_btn.setOnCountDownListener(new CountDownButton.OnCountDownListener() {
			
			@Override
			public void onTick() {
				// Disabling on each tick and re-enabling in onFinish blocks repeated code requests
				// while the countdown runs.
				yanzhengma_btn.setEnabled(false);
			}
			
			@Override
			public void onFinish() {
				yanzhengma_btn.setEnabled(true);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yanzhengma_btn:
			// Phone validation runs first and shows its own toast; only a valid number moves on to
			// the captcha check.
			if(checkPhoneNumber()){
				if (checkImageCode()) {
					ToastUtil.getInstance().makeToast("请输入图形验证码");
					iamge_code_input.requestFocus();
				} else {
					getVerificationCode();
				}
			}
			
			break;
		case R.id.reg_btn:
			// This checks that the code and the phone number are present and that the password
			// matches the confirm-password field. Nickname and password are passed as entered.
			if(checkInputInfo()){
				if (!mima_input.getText().toString().equals(mima_cog_input.getText().toString())) {
					ToastUtil.getInstance().makeToast("请确认二次密码一致");
					mima_cog_input.requestFocus();
				} else {
					// Arguments go in as phone, password, nickname, code; bindUserServer passes
					// them to the client in a different order.
					bindUserServer(zhanghao_input.getText().toString(),mima_input.getText().toString(),nicheng_input.getText().toString(),yanzhengma_input.getText().toString());
				}
			}
			
			break;
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void getVerificationCode() {
		// Sends the phone field untrimmed but the captcha text trimmed, together with
		// identifierStr from the latest captcha fetch.
		RequestHttpClient.getInstance().getVerificationCode(new VerifResponseHandler(context),zhanghao_input.getText().toString(),iamge_code_input.getText().toString().trim(),identifierStr);
		
	}
	
	
	/**
	 * 绑定用户服务器
	 */
	private void bindUserServer(String mobilenumber,String password,String nickname,String verificationcode){
		// The dialog opened here is dismissed by BindResponseHandler in both onSuccess and
		// onFailure.
		CommonUtil.getInstance().showLoadingDialog("请求中", this, null);
		RequestHttpClient.getInstance().bindUserServer(new BindResponseHandler(context), context,mobilenumber,verificationcode,password,nickname);

		
	}
	
	private boolean checkPhoneNumber(){
		// An empty field and a number rejected by CommonUtil.isMobileNO each show a different
		// toast and return false.
		if(TextUtils.isEmpty(zhanghao_input.getText().toString())){
			Toast.makeText(context, "请输入绑定手机号",
					Toast.LENGTH_SHORT).show();
			return false;
		}else if(!CommonUtil.isMobileNO(zhanghao_input.getText().toString())){
			Toast.makeText(context, R.string.phonenumber_error,
						Toast.LENGTH_SHORT).show();
				return false;
		}
		return true;
	}
	
	private boolean checkInputInfo(){
		// Looks the views up again before reading them; the SMS code is checked before the phone,
		// so an empty code is reported first.
		zhanghao_input = (EditText) findViewById(R.id.zhanghao_input);
		yanzhengma_input = (EditText) findViewById(R.id.yanzhengma_input);
		nicheng_input = (EditText) findViewById(R.id.nicheng_input);
		mima_input = (EditText) findViewById(R.id.mima_input);
		
		if(TextUtils.isEmpty(yanzhengma_input.getText().toString())){
			Toast.makeText(context, R.string.verificationCode_null,
					Toast.LENGTH_SHORT).show();
			return false;
		}else {
			return checkPhoneNumber();
		}
	}
	

	/**
	 * Handles the SMS-code response by parsing the body into Resp; a "0000" infocode starts the
	 * countdown, otherwise the server message or a default error is toasted.
	 */
	class VerifResponseHandler extends CommonResponseHandler {

		public VerifResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			mResp = (Resp) parserGson(content, RequestManager.beansList.get(1));
			if ((mResp != null)) {
				if (!TextUtils.isEmpty(mResp.getInfocode()) && "0000".equals(mResp.getInfocode())) {
					Toast.makeText(context,
							R.string.request_verificationCode,
							Toast.LENGTH_SHORT).show();
					yanzhengma_btn.setCount(60);
					yanzhengma_btn.countDown();
				} else {
					// Uses the string resource when the server message is empty, so the toast
					// never shows blank text.
					Toast.makeText(context,
							TextUtils.isEmpty(mResp.getMsg()) ?getResources().getString(R.string.request_verificationCode_error) :mResp.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
				
			} else {
				Toast.makeText(context,
						R.string.request_verificationCode_error,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
	}
	/**
	 * Handles the bind response; the loading dialog is dismissed before parsing, so it closes even
	 * when the body cannot be parsed into PersonalInfoResp.
	 */
	class BindResponseHandler extends CommonResponseHandler {
		public BindResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			TCAgent.onEvent(BookRegActivity.this,"79");
			CommonUtil.getInstance().dismissLoadingDialog();
			LogUtil.e("reader", content);
			mPersonalInfoResp = (PersonalInfoResp) parserGson(content, RequestManager.beansList.get(2));
			if ((mPersonalInfoResp != null)) {
				if (!TextUtils.isEmpty(mPersonalInfoResp.getInfocode()) && "0000".equals(mPersonalInfoResp.getInfocode())) {
					Toast.makeText(context,
							"绑定成功",
							Toast.LENGTH_SHORT).show();
					mPersonalInfo = mPersonalInfoResp.mPersonalInfo;
					// When the infocode is "0000" but no personal info came back, only the success
					// toast shows and the screen stays open.
					if(mPersonalInfo!=null){
						BookPersonalfActivity.setPersonalInfo(mPersonalInfo);
						Intent data = new Intent();
						// The caller receives the bound user's name under "bindtel" with result
						// code 40.
						data.putExtra("bindtel", mPersonalInfo.user_name);
						setResult(40, data);
						finish();
					}
					
				} else {
					Toast.makeText(context,	mPersonalInfoResp.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
				
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			CommonUtil.getInstance().dismissLoadingDialog();
			super.onFailure(error, content);
		}
	}
	/**
	 * Wraps a PersonalInfo in a Bundle under the key "personalInfo".
	 */
	private Bundle setPersonalInfoBundle(PersonalInfo personalInfo) {
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("personalInfo", personalInfo);
		return mBundle;
	}
}
