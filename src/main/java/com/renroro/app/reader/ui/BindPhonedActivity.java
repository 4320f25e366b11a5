/*
 * Shows the logged-in user's id and bound account from stored login info, and lets the user start
 * binding a new phone. The code button opens BookRegActivity for a result. When it returns with
 * result code 40, its "bindtel" extra replaces the shown account. The CountDownButton's listener
 * disables the button while it ticks and enables it when the countdown finishes.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.R;
import com.renroro.app.reader.response.beans.PersonalInfo;
import com.renroro.app.reader.response.beans.PersonalInfoResp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.CountDownButton;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BindPhonedActivity extends SwipeBackActivity implements View.OnClickListener {

    private EditText userid_input, zhanghao_input;
    private CountDownButton yanzhengma_btn;

    private TextView zhanghao_tv;

    private Context context;

    private String user_id;

    /**
     * Starts as "" and is replaced in initview by the stored name, or by "" when none is stored.
     */
    private String user_name = "";

    private String user_phonenumber;

    private PersonalInfo mPersonalInfo;

    private PersonalInfoResp mPersonalInfoResp;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        AppManager.getAppManager().addActivity(this);
        context = this;
        setContentView(R.layout.bind_phone_layout);
        initview();
        setOnlistener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The soft keyboard is hidden on every resume, including the return from the binding
        // screen.
        CommonUtil.hideSoftInput(BindPhonedActivity.this);
    }

    private void initview() {
        yanzhengma_btn = (CountDownButton) findViewById(R.id.yanzhengma_btn);

        // Missing login entries become "" so the text fields never receive null.
        user_id = StorageUtils.getUserLoginInfo(context, "user_id") == null ? "" : StorageUtils.getUserLoginInfo(
                context, "user_id");
        
        user_name = StorageUtils.getUserLoginInfo(context, "user_name") == null ? "" : StorageUtils.getUserLoginInfo(
                context, "user_name");
        String user_type = StorageUtils.getUserLoginInfo(context, "user_type") == null ? "" : StorageUtils.getUserLoginInfo(
                context, "user_type");
        
        zhanghao_tv = (TextView) findViewById(R.id.zhanghao2_tv);
        // Only user_type "2" changes this label; any other value keeps the layout's text.
        if("2".equals(user_type)){
        	zhanghao_tv.setText("已绑定手机");
        }
        

        userid_input = (EditText) findViewById(R.id.userid_input);
        userid_input.setText(user_id+"");

        zhanghao_input = (EditText) findViewById(R.id.zhanghao_input);
        zhanghao_input.setText(user_name+"");
        // The account field is read-only; onActivityResult is its only writer after setup.
        zhanghao_input.setEnabled(false);
        
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        
        ((TextView)findViewById(R.id.title_edit)).setText("绑定手机");
        findViewById(R.id.title_right).setVisibility(View.GONE);

    }

    private void setOnlistener() {
        yanzhengma_btn.setOnClickListener(this);
        yanzhengma_btn.setOnCountDownListener(new CountDownButton.OnCountDownListener() {

            @Override
            public void onTick() {
                // Disabled on every tick and re-enabled only by onFinish, so the button cannot be
                // pressed again mid-countdown.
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
                // Pressing the code button only opens the binding screen; no request is sent from
                // this activity.
                bindPhonenumber();
                break;
            default:
                break;
        }
    }

    /**
     * 绑定新手机
     */
    private void bindPhonenumber() {
        Intent mIntent = new Intent(this, BookRegActivity.class);
        // Request code 300 is passed, but onActivityResult checks only the result code.
        startActivityForResult(mIntent, 300);
    }

    /**
     * 对电话号码进行验证
     *
     */
    private boolean checkPhoneNumber() {
        // Returns false with a toast for an empty field or one that CommonUtil.isMobileNO rejects;
        // true only when both checks pass.
        if (TextUtils.isEmpty((zhanghao_input.getText().toString()))) {
            Toast.makeText(context, "请输入绑定手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (!CommonUtil.isMobileNO(zhanghao_input.getText().toString())) {
            Toast.makeText(context, R.string.phonenumber_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private Bundle setPersonalInfoBundle(PersonalInfo mPersonalInfo) {
        Bundle mBundle = new Bundle();
        // The info is stored under the key "personalInfo" as a Serializable.
        mBundle.putSerializable("personalInfo", mPersonalInfo);
        return mBundle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 40 is handled; the "bindtel" extra is shown after ""+ concatenation, so
        // a missing value appears as the text null. super is still called for every result.
        if (40 == resultCode) {
            String bindtel = (String) data.getExtras().getString("bindtel");
            zhanghao_input.setText(""+bindtel);
            zhanghao_input.setEnabled(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
