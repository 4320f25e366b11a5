/*
 * Lets the user change their password through phone verification. On create it fills the user id
 * and, in some cases, the phone field from stored login info. It then downloads an image code
 * whose identifierStr response header is kept and sent along with the SMS code request. The code
 * button checks the phone and image code, then asks the server for an SMS code; a "0000" infocode
 * starts a 60-second countdown that keeps the button disabled. The submit button validates every
 * field in a fixed order, then sends user_id, phone, SMS code and new password behind a loading
 * dialog that the update handler closes on success or failure.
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

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import retrofit.client.Header;
import retrofit.client.Response;

public class UpdatePasswordActivity extends SwipeBackActivity implements
		View.OnClickListener {
	/**
	 * Shows the stored user id; the update request sends the user_id field, not this input's text.
	 */
	private EditText  userid_input;
	/**
	 * Phone number that receives the SMS code and is sent with the update; both paths validate it
	 * through checkPhoneNumber.
	 */
	private EditText  zhanghao_input;
	private EditText yanzhengma_input;
    private EditText mima_input,mima_cog_input;
    private Button reg_btn;
    /**
     * Disabled while its countdown runs, so a second SMS request cannot start until it finishes.
     */
    private CountDownButton yanzhengma_btn;
    private Context context;
    //修改密码接口返回的bean
    private PersonalInfoResp mPersonalInfoResp;
	private PersonalInfo mPersonalInfo;
    //请求验证码返回的bean
    private Resp mResp,mResp2;
    private SwipeBackLayout mSwipeBackLayout;
    private String user_phonenumber;
    private String userPhoneNum;
    /**
     * Holds an empty string rather than null when no id is stored, so it can be shown and sent
     * without a null check.
     */
    private String user_id= "";
    private EditText iamge_code_input;
    private ImageView iv_code;
    /**
     * Token taken from the identifierStr header of the latest image-code response, sent with the
     * typed image code; each refresh that carries the header replaces it.
     */
    String identifierStr = "";
    //这是用于获取图片验证码
    PocketreadingApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        context = this;
        setContentView(R.layout.update_password_layout);

        // Views must be bound before getRandomCode, because its callback writes to
        // iamge_code_input and iv_code.
        initview();
        getRandomCode();
        setOnlistener();
    }

    private void initview() {
        yanzhengma_btn = (CountDownButton) findViewById(R.id.yanzhengma_btn);
        iv_code = (ImageView) findViewById(R.id.iv_code);
        iv_code.setOnClickListener(this);
        iamge_code_input = (EditText) findViewById(R.id.iamge_code_input);
        yanzhengma_btn.setTextContent("获取验证码");
        reg_btn = (Button) findViewById(R.id.reg_btn);

        // Each stored value is read twice, once for the null test and once for the value; a
        // missing value becomes "".
        user_id = StorageUtils.getUserLoginInfo(context, "user_id")==null? "": StorageUtils.getUserLoginInfo(context, "user_id");// 用户ID，userId
        userid_input = (EditText) findViewById(R.id.userid_input);
        userid_input.setText(""+user_id);
        zhanghao_input = (EditText) findViewById(R.id.zhanghao_input);
        yanzhengma_input = (EditText) findViewById(R.id.yanzhengma_input);
        mima_input = (EditText) findViewById(R.id.mima_input);
        mima_cog_input = (EditText)findViewById(R.id.mima_cog_input);
        
        userPhoneNum = StorageUtils.getUserLoginInfo(context, "user_name")==null? "": StorageUtils.getUserLoginInfo(context, "user_name");          //手机号登录的用户名
        user_phonenumber = StorageUtils.getUserLoginInfo(context, "user_phoneNumber")==null? "": StorageUtils.getUserLoginInfo(context, "user_phoneNumber");  //获取手机号
        // When the login name equals the stored phone number the phone field stays empty;
        // otherwise the login name is pre-filled. With nothing stored both are "" and nothing is
        // filled.
        if(user_phonenumber.equals(userPhoneNum) ){
        	//不进行任何的操作
        }else{
        	zhanghao_input.setText(""+userPhoneNum);
        }
        // The title bar's left button closes this screen.
        findViewById(R.id.title_left).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();

                    }
                });
        ((TextView) findViewById(R.id.title_edit)).setText("修改密码");
        findViewById(R.id.title_right).setVisibility(View.GONE);
    }

    private void setOnlistener() {
        yanzhengma_btn.setOnClickListener(this);
        reg_btn.setOnClickListener(this);

        // Disables the button on every tick and enables it again only when the count ends.
        yanzhengma_btn.setOnCountDownListener(new CountDownButton.OnCountDownListener() {

            @Override
            public void onTick() {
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
        // The SMS branch runs only if the phone passes checkPhoneNumber; an empty image code then
        // just prompts and focuses that field, because checkImageCode returns true when empty.
        switch (v.getId()) {
            case R.id.yanzhengma_btn:
                if(checkPhoneNumber()){
                if(checkImageCode()){//获取图形验证码
                    ToastUtil.getInstance().makeToast("请输入图形验证码");
                    iamge_code_input.requestFocus();
                }else
                    getVerificationCode();//获取短信验证码
                }
                break;
            case R.id.iv_code:
                // Tapping the image loads a new one, which also clears the typed code and replaces
                // identifierStr.
                getRandomCode();
                break;
            case R.id.reg_btn:
                // Submitted values are sent untrimmed, unlike those in the SMS request.
                if(checkInputInfo())
                    updateUserPasswordServer(zhanghao_input.getText().toString(), mima_input.getText().toString() ,yanzhengma_input.getText().toString() );
                break;
            default:
                break;
        }
    }

    /**
     * Sends the trimmed phone, the trimmed image code and the identifierStr from the last image
     * response.
     */
    private void getVerificationCode() {
        if(checkImageCode()){//获取图形验证码
            ToastUtil.getInstance().makeToast("请输入图形验证码");
            iamge_code_input.requestFocus();
        }else
        RequestHttpClient.getInstance().getVerificationCode(
                new  VerifResponseHandler(context), zhanghao_input.getText().toString().trim(),iamge_code_input.getText().toString().trim() , identifierStr);
    }

    /**
     * Returns true when the field is empty or only whitespace, so true means the image code is
     * missing.
     */
    private boolean checkImageCode(){
        if(TextUtils.isEmpty(iamge_code_input.getText().toString().trim())){
            return true;
        }
        return false;
    }

    /**
     * Fetches the image code through the application's stream API, reading the raw Retrofit
     * response so headers and image body are both available.
     */
    private void getRandomCode(){
        application = (PocketreadingApplication) getApplication();
        RequestHttpClient.getInstance().getRandomCode(application.getStreamApi(), new RestCallback<Response>() {
            @Override
            public void failure(RestError restError) {
            }

            @Override
            public void success(Response result, Response response) {
                super.success(result, response);
                List<Header> list = response.getHeaders();
                // Cleared so a code typed for the previous image is not sent with the new token.
                iamge_code_input.setText("");
                for(int i = 0;i < list.size();i++){
                    Header header = list.get(i);
                    String headerName = header.getName();
                    String headerValue = header.getValue();
                    if("Content-Type".equals(headerName)){//content-Type的表头先不读
                    }
                    // Only overwritten when the header is present; otherwise the previous token
                    // stays.
                    if("identifierStr".equals(headerName)){
                        identifierStr = headerValue;
                    }

                }
                try {
                    // Decodes the body as a bitmap; if it cannot be decoded, decodeStream yields
                    // null and the view is cleared, and on an IOException the old image stays.
                    Bitmap bm = BitmapFactory.decodeStream(response.getBody().in());
                    iv_code.setImageBitmap(bm);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }






	/**
	 * The loading dialog is shown first; UpDateResponseHandler dismisses it in both onSuccess and
	 * onFailure. The stored user_id is sent, with "" in the second argument.
	 */
	private void updateUserPasswordServer(String mobilenumber , String password,String verificationcode) {
		// 请求修改密码接口
		CommonUtil.getInstance().showLoadingDialog("请求中", this, null);
		
		RequestHttpClient.getInstance().upDateUserInfo(
				new UpDateResponseHandler(context), user_id,"",mobilenumber , verificationcode,password);
	}
	
    /**
     * Parses the reply as Resp using entry 1 of RequestManager.beansList; a "0000" infocode counts
     * as success.
     */
    class VerifResponseHandler extends CommonResponseHandler {

        public VerifResponseHandler(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            LogUtil.e("reader", content);
            mResp = (Resp) parserGson(content,
                    RequestManager.beansList.get(1));
            if (mResp != null
                    && !TextUtils.isEmpty(mResp.getInfocode())
                    && "0000".equals(mResp.getInfocode())) {//请求成功
                /** 获取验证码倒计时效果 **/
                yanzhengma_btn.setCount(60);
                yanzhengma_btn.countDown();
                Toast.makeText(context,
                        R.string.request_verificationCode, 0)
                        .show();
            } else if (mResp != null) {
                // Shows the server's message when present, otherwise the generic error string.
                Toast.makeText(context, TextUtils.isEmpty(mResp.getMsg()) ? getResources().getString(R.string.request_verificationCode_error): mResp.getMsg(), 0)
                        .show();
            } else {
                Toast.makeText(context,
                        R.string.request_verificationCode_error, 0)
                        .show();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
        }
    }

    /**
     * Parses a reply into mResp2 using the same bean type as the SMS request; its success branch
     * takes no action.
     */
    class RandomCodeResponseHandler extends CommonResponseHandler {

        public RandomCodeResponseHandler(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            LogUtil.e("reader", content);
            mResp2 = (Resp) parserGson(content,
                    RequestManager.beansList.get(1));
            if (mResp != null
                    && !TextUtils.isEmpty(mResp.getInfocode())
                    && "0000".equals(mResp.getInfocode())) {//请求成功

            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
        }
    }

	
	
	/**
	 * Handles the password update reply, parsed as PersonalInfoResp from entry 2 of
	 * RequestManager.beansList.
	 */
	class UpDateResponseHandler extends CommonResponseHandler {

		public UpDateResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			// Records event "77" on every success callback, before the infocode is checked.
			TCAgent.onEvent(UpdatePasswordActivity.this, "77");
			CommonUtil.getInstance().dismissLoadingDialog();
			LogUtil.e("reader", content);
			mPersonalInfoResp = (PersonalInfoResp) parserGson(content,
					RequestManager.beansList.get(2));
			if (mPersonalInfoResp != null
					&& !TextUtils.isEmpty(mPersonalInfoResp.getInfocode())
					&& "0000".equals(mPersonalInfoResp.getInfocode())) {// 修改成功
               Toast.makeText(context,"修改密码成功", 0).show();
				mPersonalInfo=mPersonalInfoResp.mPersonalInfo;
				// The screen closes only when the reply carries personal info; with "0000" but no
				// info the success toast shows and the screen stays open.
				if (mPersonalInfo != null) {
					BookPersonalfActivity.setPersonalInfo(mPersonalInfo);
					finish();
				}
			} else if (mPersonalInfoResp != null) {
				Toast.makeText(
						context,
						TextUtils.isEmpty(mPersonalInfoResp.getMsg()) ? "修改失败"
								: mPersonalInfoResp.getMsg(), 0).show();
			} else {
				Toast.makeText(context, "修改失败", 0).show();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// Dismissed here too so the loading dialog does not stay up after a failed request.
			CommonUtil.getInstance().dismissLoadingDialog();
			super.onFailure(error, content);
		}
	}
	

	/**
	 * Tests the untrimmed text: empty first, then CommonUtil.isMobileNO; each failure shows its
	 * own toast and focuses the field.
	 */
	private boolean checkPhoneNumber(){
		if (TextUtils.isEmpty(zhanghao_input.getText().toString())) {
			Toast.makeText(context, "请输入绑定手机号", 0).show();
			zhanghao_input.requestFocus();
			return false;
		} else if (!CommonUtil.isMobileNO(zhanghao_input.getText()
				.toString())) {
			Toast.makeText(context, R.string.phonenumber_error, 0)
					.show();
			zhanghao_input.requestFocus();
			return false;
		}
		return true;
	}
	//检测输入框的信息
	private boolean checkInputInfo() {
		// Checks stop at the first failure, each with its own toast, in this order: SMS code,
		// password, confirmation, match, image code, phone. The lookups return the same views
		// bound in initview.
		zhanghao_input = (EditText) findViewById(R.id.zhanghao_input);
		yanzhengma_input = (EditText) findViewById(R.id.yanzhengma_input);
		mima_input = (EditText) findViewById(R.id.mima_input);
		
		if (TextUtils.isEmpty(yanzhengma_input.getText().toString())) {
			Toast.makeText(context, R.string.verificationCode_null, 0)
					.show();
			return false;
		} else
			if (TextUtils.isEmpty(mima_input.getText().toString())) {
				Toast.makeText(context, R.string.password_null, 0)
						.show();
				return false;
			} else
				if (TextUtils.isEmpty(mima_cog_input.getText().toString())) {
					Toast.makeText(context, "请填写确认密码", 0)
					.show();
					return false;
				}else
					if (!mima_cog_input.getText().toString().equals(mima_input.getText().toString())) {
						Toast.makeText(context, "请确认二次密码一致", 0)
						.show();
						return false;
					}
        else if(checkImageCode()){//图形验证码
            Toast.makeText(context, "请输入图形验证码", 0)
                    .show();
            return false;
        }
					else
						if (!checkPhoneNumber()) {
							return false;
						}
			return true;
		}

		/**
		 * Wraps the info as a Serializable under the key "personalInfo".
		 */
		private Bundle setPersonalInfoBundle(PersonalInfo mPersonalInfo) {

			Bundle mBundle = new Bundle();
			mBundle.putSerializable("personalInfo", mPersonalInfo);
			return mBundle;
		}




}
