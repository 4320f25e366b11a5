/*
 * Settings screen for the reader that loads and saves its choices in the private "ReaderSetting"
 * preferences. initViews finds the buttons, then initDatas reads the stored values and restores
 * each group's highlighted option by calling performClick on the matching button. The click
 * handlers, referenced by name with a View parameter, log a TCAgent event, update the field,
 * restyle their button group and commit the new value at once. The page-turn group stores codes 1
 * to 4, the screen-off group stores 0, 5, 30 or 120, and three on/off switches store booleans.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.utils.LogUtil;
import com.tendcloud.tenddata.TCAgent;

public class ReaderPageSettingActivity extends BaseReadActivity implements
        View.OnClickListener {
    Button btnTurnPage, btnEasy, btnUpDown, btnNothing;
    Button btnTimeSys, btnTimeFive, btnTimeThirty, btnTimeForever;
    RelativeLayout rlFont;
    TextView tvTitleInfo;
    ImageButton ibBack,ibSearch;
    Button btnAudioTurn, btnScreenTurn, btnAutoRead;

    /**
     * Assigned in initDatas, so the handlers depend on onCreate having run first.
     */
    SharedPreferences readerSetting = null;

    int pageTurnModel, screenOffType;
    boolean audioKeyEnable, touchPageDown;
    /**
     * With no stored value, the easy (2) page turn and the five-minute screen-off option are
     * selected.
     */
    int defaultPageTurnModel = 2;
    int defaultScreenOffTime = 5;
    boolean defaultAudioKeyEnable = true;
    boolean defaultTouchPageDown = false;
    /**
     * autoRead is never read back from preferences, so each opening starts it false and the switch
     * off. The first tap always stores true.
     */
    boolean autoRead = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.readpage_setting);
        // initViews must run first because initDatas clicks and restyles the buttons it finds.
        initViews();
        initDatas();
    }

    private void initDatas() {
        readerSetting = getSharedPreferences("ReaderSetting", Context.MODE_PRIVATE);
        pageTurnModel = readerSetting.getInt("pageTurnModel", defaultPageTurnModel);
        screenOffType = readerSetting.getInt("screenOffType", defaultScreenOffTime);
        audioKeyEnable = readerSetting.getBoolean("audioKeyEnable", defaultAudioKeyEnable);
        touchPageDown = readerSetting.getBoolean("touchPageDown", defaultTouchPageDown);

        // performClick fires whatever click handler the layout gives each button, so restoring a
        // choice goes through the same path as a tap. For example, a stored 3 clicks btnUpDown,
        // while 1 or any unknown value falls back to btnTurnPage.
        if (pageTurnModel == 2) {
            btnEasy.performClick();
        } else if (pageTurnModel == 3) {
            btnUpDown.performClick();
        } else if (pageTurnModel == 4) {
            btnNothing.performClick();
        } else {
            btnTurnPage.performClick();
        }

        // A stored 0 or any value other than 5, 30 or 120 selects the system option.
        if (screenOffType == 5) {
            btnTimeFive.performClick();
        } else if (screenOffType == 30) {
            btnTimeThirty.performClick();
        } else if (screenOffType == 120) { // timeForever stores 120 (minutes), not 100000000
            btnTimeForever.performClick();
        } else {
            btnTimeSys.performClick();
        }
        if (audioKeyEnable) {
            changeButtonOn(btnAudioTurn);
        } else {
            changeButtonOff(btnAudioTurn);
        }
        if (touchPageDown) {
            changeButtonOn(btnScreenTurn);
        } else {
            changeButtonOff(btnScreenTurn);
        }
        // The auto-read switch is always drawn off, whatever was saved.
        changeButtonOff(btnAutoRead);
    }

    private void initViews() {
        btnTurnPage = (Button) findViewById(R.id.btnTurnPage);
        btnEasy = (Button) findViewById(R.id.btnEasy);
        btnUpDown = (Button) findViewById(R.id.btnUpDown);
        btnNothing = (Button) findViewById(R.id.btnNothing);

        btnTimeSys = (Button) findViewById(R.id.btnTimeSys);
        btnTimeFive = (Button) findViewById(R.id.btnTimeFive);
        btnTimeThirty = (Button) findViewById(R.id.btnTimeThirty);
        btnTimeForever = (Button) findViewById(R.id.btnTimeForever);

        btnAudioTurn = (Button) findViewById(R.id.btnAudioTurn);
        btnScreenTurn = (Button) findViewById(R.id.btnScreenTurn);
        btnAutoRead = (Button) findViewById(R.id.btnAutoRead);

        rlFont = (RelativeLayout) findViewById(R.id.rlFont);

        tvTitleInfo = (TextView) findViewById(R.id.tvTitleInfo);
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibSearch=(ImageButton)findViewById(R.id.ibSearch);
        // The search button from the shared title bar is hidden on this screen.
        ibSearch.setVisibility(View.GONE);
        tvTitleInfo.setText("更多设置");

        // Both the back arrow and the title text close the screen through onClick.
        ibBack.setOnClickListener(this);
        tvTitleInfo.setOnClickListener(this);
    }

    public void font(View v) {
        LogUtil.e("onEvent", "字体 :26");
        TCAgent.onEvent(this, "26");
        Intent intent = new Intent(getApplicationContext(), FontListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right1, R.anim.slide_out_left1);
    }

    public void screenTurn(View v) {
        LogUtil.e("onEvent", "全屏点击翻页开关 :403");
        TCAgent.onEvent(this, "403");
        // Each switch handler flips its flag, redraws the switch and commits the new value right
        // away, so the preference matches the switch after every tap.
        touchPageDown = !touchPageDown;
        if (touchPageDown) {
            changeButtonOn(btnScreenTurn);
        } else {
            changeButtonOff(btnScreenTurn);
        }
        readerSetting.edit().putBoolean("touchPageDown", touchPageDown).commit();
    }

    public void autoRead(View v) {
        LogUtil.e("onEvent", "自动翻页开关 :404");
        TCAgent.onEvent(this, "404");
        autoRead = !autoRead;
        if (autoRead) {
            changeButtonOn(btnAutoRead);
        } else {
            changeButtonOff(btnAutoRead);
        }
        readerSetting.edit().putBoolean("autoRead", autoRead).commit();
    }

    public void audioTurn(View v) {
        LogUtil.e("onEvent", "音量键翻页开关 :405");
        TCAgent.onEvent(this, "405");
        audioKeyEnable = !audioKeyEnable;
        if (audioKeyEnable) {
            changeButtonOn(btnAudioTurn);
        } else {
            changeButtonOff(btnAudioTurn);
        }
        readerSetting.edit().putBoolean("audioKeyEnable", audioKeyEnable).commit();
    }

    public void timeForever(View v) {
        LogUtil.e("onEvent", "屏保时间为常亮 :406");
        TCAgent.onEvent(this, "406");
        // Each choice in a group highlights its own button and resets the other three, so exactly
        // one option per group stays selected.
        screenOffType = 120;
        changeButtonPres(btnTimeForever);
        changeButtonNor(btnTimeFive, btnTimeThirty, btnTimeSys);
        readerSetting.edit().putInt("screenOffType", screenOffType).commit();
    }

    public void timeThirty(View v) {
        LogUtil.e("onEvent", "屏保时间为30分钟 :407");
        TCAgent.onEvent(this, "407");
        screenOffType = 30;
        changeButtonPres(btnTimeThirty);
        changeButtonNor(btnTimeFive, btnTimeSys, btnTimeForever);
        readerSetting.edit().putInt("screenOffType", screenOffType).commit();
    }

    public void timeFive(View v) {
        LogUtil.e("onEvent", "屏保时间为5分钟 :408");
        TCAgent.onEvent(this, "408");
        screenOffType = 5;
        changeButtonPres(btnTimeFive);
        changeButtonNor(btnTimeSys, btnTimeThirty, btnTimeForever);
        readerSetting.edit().putInt("screenOffType", screenOffType).commit();
    }

    public void timeSys(View v) {
        LogUtil.e("onEvent", "屏保时间为系统 :409");
        TCAgent.onEvent(this, "409");
        screenOffType = 0;
        changeButtonPres(btnTimeSys);
        changeButtonNor(btnTimeFive, btnTimeThirty, btnTimeForever);
        readerSetting.edit().putInt("screenOffType", screenOffType).commit();
    }

    public void nothing(View v) {
        LogUtil.e("onEvent", "翻页类型“无” :410");
        TCAgent.onEvent(this, "410");
        pageTurnModel = 4;
        changeButtonPres(btnNothing);
        changeButtonNor(btnEasy, btnUpDown, btnTurnPage);
        readerSetting.edit().putInt("pageTurnModel", 4).commit();
    }

    public void upDown(View v) {
        LogUtil.e("onEvent", "翻页类型“滑动” :411");
        TCAgent.onEvent(this, "411");
        pageTurnModel = 1;
        changeButtonPres(btnUpDown);
        changeButtonNor(btnEasy, btnTurnPage, btnNothing);
        // Saves code 3, the value that initDatas maps back to btnUpDown.
        readerSetting.edit().putInt("pageTurnModel", 3).commit();
    }

    public void easy(View v) {
        LogUtil.e("onEvent", "翻页类型“覆盖” :412");
        TCAgent.onEvent(this, "412");
        pageTurnModel = 2;
        changeButtonPres(btnEasy);
        changeButtonNor(btnTurnPage, btnUpDown, btnNothing);
        readerSetting.edit().putInt("pageTurnModel", 2).commit();
    }

    public void turnPage(View v) {
        LogUtil.e("onEvent", "翻页类型“仿真” :413");
        TCAgent.onEvent(this, "413");
        pageTurnModel = 1;
        changeButtonPres(btnTurnPage);
        changeButtonNor(btnEasy, btnUpDown, btnNothing);
        readerSetting.edit().putInt("pageTurnModel", 1).commit();
    }

    /**
     * Gives the unselected style, a white background with grey text. changeButtonPres below
     * applies the selected colours.
     */
    public void changeButtonNor(Button... btnUp) {
        for (Button btn : btnUp) {
            btn.setBackgroundColor(getResources().getColor(android.R.color.white));
            btn.setTextColor(getResources().getColor(R.color.color7E7E7E));
        }
    }

    public void changeButtonPres(Button... btnPress) {
        for (Button btn : btnPress) {
            btn.setBackgroundColor(getResources().getColor(R.color.colorB1CDAC));
            btn.setTextColor(getResources().getColor(android.R.color.white));
        }
    }

    /**
     * On/off switches are drawn as a background drawable instead of through the pressed colours
     * used by the option groups.
     */
    public void changeButtonOn(Button btn) {
        btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_on));
    }

    public void changeButtonOff(Button btn) {
        btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_off));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back simply finishes without running any extra step. Every setting has already been
        // committed when it was tapped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.ibBack:
            case R.id.tvTitleInfo:
                finish();
                break;
        }
    }
}
