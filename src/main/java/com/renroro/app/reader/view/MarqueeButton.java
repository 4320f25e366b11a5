/*
 * Shows one message from a list, chosen by index, and opens a screen when the message is clicked.
 * It reports itself as always focused, which lets TextView's marquee behaviour run without real
 * focus. init measures the text and derives scroll bounds from the view width, and startScroll and
 * stopScroll toggle isStarting. Clicks first toggle scrolling; initText replaces that listener
 * with one that routes the current message through paxMessage. setMdata and setIndex must come
 * before initText.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.model.bean.MessageBean;
import com.renroro.app.reader.ui.AboutActivity;
import com.renroro.app.reader.ui.BaseWebViewActivity;
import com.renroro.app.reader.ui.BindPhonedActivity;
import com.renroro.app.reader.ui.BookLoginActivity;
import com.renroro.app.reader.ui.BookPersonalfActivity;
import com.renroro.app.reader.ui.BookRegActivity;
import com.renroro.app.reader.ui.BookUserEditActivity;
import com.renroro.app.reader.ui.BookUserNicknameEditActivity;
import com.renroro.app.reader.ui.FeedbackActivity;
import com.renroro.app.reader.ui.ForgotPasswordActivity;
import com.renroro.app.reader.ui.HomeActivity;
import com.renroro.app.reader.ui.UpdatePasswordActivity;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

public class MarqueeButton extends TextView implements View.OnClickListener {

    public static final String TAG = MarqueeButton.class.getSimpleName();

    /**
     * Toggled by onClick through startScroll and stopScroll.
     */
    public boolean isStarting = false;// Whether started to slide
    /**
     * Cleared after the first init at index 0, so the first-message layout is applied only once
     * per instance.
     */
    boolean isFirst = true;// 是否是第一个按钮
    private long countDownInterval = 4000;

    // Text length
    private float textLength = 0f;
    // View width
    private float viewWidth = 0f;
    private float step = 0f;// Text step
    private float y = 0f;// Vertical coordinates of text
    private float temp_view_plus_text_length = 0.0f;// view width +textwidth
    private float temp_view_plus_two_text_length = 0.0f;// view width
                                                        // +2textwidth
    private Paint paint = null;// Brush Object
    private String text = "";
    private ArrayList<MessageBean> mdata;
    private long millisInFuture;
    WindowManager mWindowManager;

    private int index;
    private Context mContext;

    /**
     * Pixel offset read from resources on the first init at index 0; it stays 0 for an instance
     * that never takes that path.
     */
    private int bookshelf_message_height_y;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ArrayList<MessageBean> getMdata() {
        return mdata;
    }

    public void setMdata(ArrayList<MessageBean> mdata) {
        this.mdata = mdata;
    }

    public MarqueeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
        mContext = context;
    }

    public MarqueeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        mContext = context;
    }

    public MarqueeButton(Context context) {
        super(context);
        initView();
        mContext = context;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
            Rect previouslyFocusedRect) {
        // Only focus gains reach TextView; losses are dropped, so the view keeps behaving as
        // focused.
        if (focused)
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Losing window focus is likewise ignored.
        if (hasWindowFocus)
            super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    private void initView() {
        // This listener only toggles scrolling until initText installs the message-opening one.
        this.setOnClickListener(this);

    }

    /**
     * Initialize header scroll information
     */
    public void init(final WindowManager windowManager) {
        mWindowManager = windowManager;
        // Uses the TextView's own paint, so the colour set here also changes how the text is
        // drawn.
        paint = getPaint();
        paint.setColor(Color.parseColor("#ff7200"));
        text = getText().toString();
        textLength = paint.measureText(text);
        // getWidth is 0 before layout, so the display width is the fallback when a WindowManager
        // is given.
        viewWidth = getWidth();
        if (viewWidth == 0) {
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                viewWidth = display.getWidth();
            }
        }
        // On the first init at index 0, bounds use half the view width. For example, with width
        // 1080 and text 300, the bounds are 300+540 = 840 and 540+600 = 1140; later inits use 1380
        // and 1680.
        if (index == 0 && isFirst) {

            float bookshelf_message_height_y_temp = getResources()
                    .getDimension(R.dimen.bookshelf_message_height_y);
            bookshelf_message_height_y = (int) bookshelf_message_height_y_temp;
            isFirst = false;
            step = textLength;
            temp_view_plus_text_length = textLength + viewWidth / 2;
            temp_view_plus_two_text_length = viewWidth / 2 + textLength * 2;
        } else {
            step = textLength ;
            temp_view_plus_text_length = viewWidth + textLength;
            temp_view_plus_two_text_length = viewWidth + textLength * 2;
        }

        // Baseline is text size plus top padding plus the resource offset, which is only non-zero
        // after the first-message path.
        y = getTextSize() + getPaddingTop() + bookshelf_message_height_y;
    }

    // start to scroll
    public void startScroll() {
        isStarting = true;
        invalidate();

    }

    // paused scroll
    public void stopScroll() {
        isStarting = false;
        invalidate();

    }

    /**
     * Routes a message by its url. A url that CommonUtil accepts as a web address opens a web
     * view. Otherwise the url is split on '-': "0" hands the type and params to BusinessUtil,
     * "1-n" opens a settings-style screen, and "2-n" opens an account screen. Messages with a null
     * bean or empty url do nothing.
     */
    public void paxMessage(MessageBean mMessageBean) {

        if (mMessageBean != null && !TextUtils.isEmpty(mMessageBean.url)) {

            LogUtil.e("onEvent", "\u4e66\u67b6\u901a\u77e5:9");
            // Records analytics event "9" before navigating.
            TCAgent.onEvent(mContext, "9");

            if (CommonUtil.getInstance().isUrl(mMessageBean.url)) {
                Intent mIntent = new Intent(mContext, BaseWebViewActivity.class);
                mIntent.putExtra("baseUrl", mMessageBean.url);
                mIntent.putExtra("fromNotify", true);
                mIntent.putExtra("notifyParam", "1");
                mContext.startActivity(mIntent);
            } else {
                String url = mMessageBean.url;
                // Any exception here, such as a missing second part or a non-numeric flag, is
                // caught and ends the handling silently.
                try {
                    String[] urls = url.split("-");
                    // Type must parse as an integer; it is only checked for being non-empty.
                    if ("0".equals(urls[0])) {
                        if (!TextUtils.isEmpty(mMessageBean.type)) {
                            BusinessUtil mBusinessUtil = new BusinessUtil(
                                    mContext);
                            mBusinessUtil.linkAct(
                                    Integer.valueOf(mMessageBean.type),
                                    mMessageBean.params);
                        }
                    } else if ("1".equals(urls[0])) {

                        // For example, "1-2" splits into ["1","2"] and opens AboutActivity.
                        int flag = Integer.valueOf(urls[1]);
                        Intent mIntent = null;
                        switch (flag) {
                        case 1:
                            mIntent = new Intent(mContext,
                                    FeedbackActivity.class);
                            break;
                        case 2:
                            mIntent = new Intent(mContext, AboutActivity.class);
                            break;
                        case 3:
                            mIntent = new Intent(mContext,
                                    ForgotPasswordActivity.class);
                            break;

                        }
                        mContext.startActivity(mIntent);
                    } else if ("2".equals(urls[0])) {
                        int flag = Integer.valueOf(urls[1]);                        
                        new BusinessUtil(mContext);
                        // Selects tab 2 of the home tab host before a child screen is loaded
                        // through BookPersonalfActivity.
                        HomeActivity.m_tabHost.setCurrentTab(2);                       
                        switch (flag) {
                        case 1:
                            if (!BusinessUtil.isLogin(mContext)) {
                                BookPersonalfActivity.loadChild(
                                        BookLoginActivity.class, mContext, null);
                            } else {
                                BookPersonalfActivity.loadChild(
                                        BookUserEditActivity.class, mContext,
                                        null);
                            }
                            break;
                        case 2:
                            BookPersonalfActivity.loadChild(
                                    BookUserNicknameEditActivity.class,
                                    mContext, null);
                            break;
                        case 3:
                            BookPersonalfActivity.loadChild(
                                    UpdatePasswordActivity.class, mContext, null);
                            break;
                        case 4:
                            // Read before the login check; the comparison below runs only when
                            // logged in.
                            String temp_userid = StorageUtils.getUserLoginInfo(
                                    mContext, "user_id");
                            String temp_phonenumber = StorageUtils
                                    .getUserLoginInfo(mContext, "user_name");
                            if (!BusinessUtil.isLogin(mContext)) {
                                // backType is set to 1 before opening login in cases 4 and 5, but
                                // not in case 1.
                                BookPersonalfActivity.backType = 1;
                                BookPersonalfActivity.loadChild(
                                        BookLoginActivity.class, mContext, null);
                            } else if (temp_phonenumber
                                    .equalsIgnoreCase(temp_userid)) {
                                BookPersonalfActivity.loadChild(
                                        BookRegActivity.class, mContext, null);

                            } else {
                                BookPersonalfActivity.loadChild(
                                        BindPhonedActivity.class, mContext, null);
                            }
                            break;
                        case 5:
                            BookPersonalfActivity.backType = 1;
                            BookPersonalfActivity.loadChild(
                                    BookLoginActivity.class, mContext, null);
                            break;

                        }
                    }

                } catch (Exception e) {

                }
            }

        }

    }

    // Set text
    public void initText() {
        // Throws if mdata is null or index is out of range, so setMdata and setIndex must be
        // called first.
        setText(mdata.get(index).content);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads index at click time, so a later setIndex changes which message opens.
                paxMessage(mdata.get(index));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each click flips between started and stopped, and each state change invalidates the
        // view.
        if (isStarting) {
            stopScroll();
        } else {
            startScroll();
        }
    }
}
