/*
 * Lets the user change their nickname: the field is prefilled from the locally stored login info,
 * the entry is checked on submit, and the new value is sent to the server together with the stored
 * user id. A loading dialog is shown while the request runs, and the response handler always
 * closes it. Only a response whose infocode is "0000" and that carries personal info counts as
 * success. On success that info is handed to BookPersonalfActivity, and the screen finishes with
 * result code 20, returning the new nickname. Any other code shows the server's message and leaves
 * the screen open.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.CountDownButton;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 修改昵称activity
 */
public class BookUserNicknameEditActivity extends SwipeBackActivity implements View.OnClickListener{

	private Context context;//上下文环境

	private SwipeBackLayout mSwipeBackLayout;
	
	private ImageView nicheng_del_btn;//昵称清除按钮
	private EditText nicheng_input;//昵称输入框
	private TextView id_tv;//用户id
	private Button edit_btn;
	private String user_id;
	/**
	 * Always holds a non-null string once initview has run, so checkInputInfo can call equals on
	 * it without a null check.
	 */
	private String nickname;//保存用户原始名称
	private CountDownButton yanzhengma_btn;//验证码按钮
	private PersonalInfoResp mPersonalInfoResp;
	private PersonalInfo mPersonalInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nickname="";
		AppManager.getAppManager().addActivity(BookUserNicknameEditActivity.this);
		context = BookUserNicknameEditActivity.this;
		setContentView(R.layout.edit_nickname_layout);
		initview();
		setOnlistener();
	}

	/**
	 * 初始化控件
	 */
	private void initview() {
		nicheng_del_btn=(ImageView)findViewById(R.id.nicheng_del_btn);
		nicheng_del_btn.setVisibility(View.GONE);
		edit_btn = (Button)findViewById(R.id.edit_btn);
		// A missing stored value becomes "", so later string calls on user_id and nickname cannot
		// fail on null.
		user_id = StorageUtils.getUserLoginInfo(context, "user_id") ==null ? "" : StorageUtils.getUserLoginInfo(context, "user_id");
		nickname =StorageUtils.getUserLoginInfo(context, "nickname") ==null ? "" : StorageUtils.getUserLoginInfo(context, "nickname");
		nicheng_input= (EditText) findViewById(R.id.nicheng_input);
		// The text watcher is only added later, in setOnlistener, so setting the text here does
		// not update the clear button; visibility is set by hand just below.
		if(!TextUtils.isEmpty(nickname)){
			nicheng_input.setText(""+nickname);
		}
		if(!(nickname == null)&&!"".equals(nickname.trim())){
			nicheng_del_btn.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.title_edit)).setText("修改昵称");
		findViewById(R.id.title_right).setVisibility(View.GONE);
	}

	/**
	 * 设置监听
	 */
	private void setOnlistener() {
		//注册点击事件
		edit_btn.setOnClickListener(this);
		nicheng_del_btn.setOnClickListener(this);
		//输入框内容变化时切换清除按钮的显示
		nicheng_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the clear button in step with the field. Any non-empty text, even only
				// spaces, shows it, and an empty field hides it.
				if(!TextUtils.isEmpty(s.toString())){
					nicheng_del_btn.setVisibility(View.VISIBLE);
				}else{
					nicheng_del_btn.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void onClick_UpdateMima_Event() {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nicheng_del_btn:
				nicheng_input.setText("");
				break;
			case R.id.edit_btn:
				// A request is sent only when every check passes; a failed check has already shown
				// its own toast.
				if(checkInputInfo()){
					editUserServer();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 请求后台修改昵称接口
	 */
	private void editUserServer() {
		CommonUtil.getInstance().showLoadingDialog("请求中",BookUserNicknameEditActivity.this, null);
		// Sends the raw field text, not the trimmed text that checkInputInfo measured.
		RequestHttpClient.getInstance().upDateUserInfo(new UpDateResponseHandler(context), user_id,
				nicheng_input.getText().toString(), "", "", "");

	}

	/**
	 * 检验输入内容是否可提交后台
	 * @return
	 */
	private boolean checkInputInfo() {
		boolean isCheckInput = true;
		nicheng_input = (EditText)findViewById(R.id.nicheng_input);

		// The checks run in order and stop at the first one that fails. The empty check uses the
		// untrimmed text, so "   " passes it. That text then trims to "", which fails the 2 to 16
		// length rule. For example, " a " trims to "a" (length 1) and is rejected, while a
		// 17-character name is rejected too.
		if(TextUtils.isEmpty(nicheng_input.getText().toString())){
			Toast.makeText(context, R.string.nickname_null, Toast.LENGTH_SHORT).show();
			nicheng_input.requestFocus();
			isCheckInput = false;
		}else if(nickname.equals(nicheng_input.getText().toString().trim())){
			Toast.makeText(context, R.string.nickname_not_change, Toast.LENGTH_SHORT).show();
			nicheng_input.requestFocus();
			isCheckInput = false;
		}else if((nicheng_input.getText().toString().trim().length()<2)
				|| (nicheng_input.getText().toString().trim().length()>16)){
			Toast.makeText(context, R.string.nickname_not_format, Toast.LENGTH_SHORT).show();
			nicheng_input.requestFocus();
			isCheckInput = false;
		}
		return isCheckInput;
	}

	private Bundle setPersonalInfoBundle(PersonalInfo mPersonalInfo) {
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("personalInfo", mPersonalInfo);
		return mBundle;
	}

	class UpDateResponseHandler extends CommonResponseHandler {

		public UpDateResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			CommonUtil.getInstance().dismissLoadingDialog();
			LogUtil.e("reader", content);
			// Parses the body into the bean class stored at position 2 of RequestManager.beansList
			// and casts the result to PersonalInfoResp.
			mPersonalInfoResp = (PersonalInfoResp) parserGson(content, RequestManager.beansList.get(2));
			if (mPersonalInfoResp != null
					&& !TextUtils.isEmpty(mPersonalInfoResp.getInfocode())
					&& "0000".equals(mPersonalInfoResp.getInfocode())) {
				mPersonalInfo = mPersonalInfoResp.mPersonalInfo;
				// If the info is null, the dialog is already gone but the screen stays open and
				// shows no message.
				if (mPersonalInfo != null) {
					BookPersonalfActivity.setPersonalInfo(mPersonalInfo);
					Intent data = new Intent();
					data.putExtra("nickname", mPersonalInfo.nickname);
					// The caller can read the new name from the "nickname" extra when the result
					// code is 20.
					setResult(20, data);
					finish();
				}
			} else if (mPersonalInfoResp != null) {
				Toast.makeText(BookUserNicknameEditActivity.this.context, mPersonalInfoResp.getMsg(),Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// The dialog is closed before the base class handles the failure.
			CommonUtil.getInstance().dismissLoadingDialog();

			super.onFailure(error, content);
		}

	}
}
