package com.renroro.app.reader.ui;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;
import android.widget.ViewSwitcher;
import cn.sharesdk.framework.PlatformActionListener;
import com.renroro.app.book.R;
import com.renroro.app.reader.dao.beans.ReadSetting;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.model.BaseCm;
import com.renroro.app.reader.model.BookCollectRead;
import com.renroro.app.reader.utils.BookPageFactory;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogFileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Toaster;
import com.renroro.app.reader.v2.dialog.ReadPageMultipleOrderDialog;
import com.renroro.app.reader.view.AutoTurnPageSurfaceView;
import com.renroro.app.reader.view.AutoTurnPageSurfaceViewListener;
import com.renroro.app.reader.view.MySwitchFrame;
import com.renroro.app.reader.view.ReadPopWindowAutoTurnPage;
import com.renroro.app.reader.view.ReadPopWindowFontAndBg;
import com.renroro.app.reader.view.ReadPopWindowJump;
import com.renroro.app.reader.view.ReadPopWindowNew;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tendcloud.tenddata.TCAgent;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reading screen that shows one book chapter at a time. It routes results from the settings,
 * chapter-list, feedback and purchase screens, and the hardware keys, into the page factory and
 * the MySwitchFrame page-turn view.
 */
public class TurnPageActivity extends BaseReadActivity implements View.OnClickListener,
        MySwitchFrame.SwitchFrameListener, ReadPopWindowJump.JumpSeekBarListener,
        ReadPopWindowFontAndBg.FontSeekBarListener, IWXAPIEventHandler,
        PlatformActionListener, ReadPageMultipleOrderDialog.OrderButtonClickListener,
        AutoTurnPageSurfaceViewListener {

    public boolean isChapterFirstPage;
    public boolean isChapterLastPage;
    private Button btnLoading;
    private Button btnGetChapter;
    private boolean isNigthMode;
    private int bg;
    private boolean audioKeyEnable;
    private int screenOffType;
    private int pageTurnModel;
    private boolean touchPageDown;
    private String fontTypeId;
    private int defaultPageTurnModel;
    private int defaultScreenOffType;
    private boolean defaultAudioKeyEnable;
    private boolean defaultTouchPageDown;
    private String defaultFontTypeId;
    private String bookId;
    private String userId;
    private BookPageFactory mPagefactory;
    private Context mContext;

    private Bitmap mCurPageBitmap; // 当前页的Bitmap

    private Canvas mCurPageCanvas; // 当前Bitmap的画布

    private LinearLayout llPageText;
    private BookCollectRead mBookCollectRead;


    public ReaderRecord readerRecord;

    int autoTurnPageSpeed;
    boolean autoRead;

    AutoTurnPageSurfaceView autoTurnPageSurfaceView;
    PopupWindow popWindow;
    private ReadSetting readSetting;
    BaseCm mBaseCm;

    ViewSwitcher viewSwitcher;
    MySwitchFrame mySwithcFrame;

    static int w;
    static int h;
    String TAG;

    SharedPreferences readerSharedPreferences;
    boolean isShowGuid;
    boolean isPopWindowShow;
    IUiListener iuiListener;
    ReadPageMultipleOrderDialog readPageMultipleOrderDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code other than 100, 101, 103 and 10 is passed to the Tencent SDK so its
        // login or share callback reaches iuiListener. Code 130 is not excluded, so it goes to the
        // SDK and is also handled below. A new code of this screen's own must be added to this
        // list.
        if (requestCode != 100
                && requestCode != 101
                && requestCode != 103
                && requestCode != 10) {
            Tencent.onActivityResultData(requestCode, resultCode, data, iuiListener);
        }

        if (requestCode == 100) {
            pageTurnModel = readerSharedPreferences.getInt("pageTurnModel",
                    defaultPageTurnModel);
            boolean isShowCover = false;
            if (pageTurnModel == 1) {
                isShowCover = mySwithcFrame.getViewGroup().isShowCover;
            } else if (pageTurnModel == 2) {
                isShowCover = mySwithcFrame.getSimpleViewGroup().isShowCover;
            } else if (pageTurnModel == 4) {
                isShowCover = mySwithcFrame.getNothingViewGroup().isShowCover;
            }
            autoRead = readerSharedPreferences.getBoolean("autoRead", false);
            if (autoRead) {
                autoTurnPageSurfaceView.lineY = 0;
                autoTurnPageSurfaceView.setCurView(mySwithcFrame.findViewById(
                        R.id.rlSwitchFrameChild));
                autoTurnPageSurfaceView.drawCurPage();
                autoTurnPageSurfaceView.setAutoReadSpped(autoTurnPageSpeed);
                autoTurnPageSurfaceView.startAutoTurnPage();
                mySwithcFrame.setVisibility(View.GONE);
            }

            readSetting.setPageTurnMode(pageTurnModel);
            screenOffType = readerSharedPreferences.getInt("screenOffType",
                    defaultScreenOffType);
            readSetting.setScreenOffType(screenOffType);
            if (readSetting.getScreenOffType() != 0) {
                // The setting is stored in minutes and the system value in milliseconds, so 5
                // becomes 5 * 60 * 1000 = 300000. This writes the device-wide timeout, so it lasts
                // after the screen closes. A value of 0 leaves the system timeout as it was.
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT,
                        readSetting.getScreenOffType() * 60 * 1000);
            }

            audioKeyEnable = readerSharedPreferences.getBoolean("audioKeyEnable",
                    defaultAudioKeyEnable);
            readSetting.setAudioKeyEnable(audioKeyEnable);

            touchPageDown = readerSharedPreferences.getBoolean("touchPageDown",
                    defaultTouchPageDown);
            readSetting.setTouchPageDown(touchPageDown);

            fontTypeId = readerSharedPreferences.getString("fontTypeId",
                    defaultFontTypeId);
            readSetting.setFontTypeId(fontTypeId);

            mySwithcFrame.setAny2Right(touchPageDown);
            mySwithcFrame.setPageType(readSetting.getPageTurnMode());

            mPagefactory.setFontTypeId(readSetting.getFontTypeId());

        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                int chapterIndex = data.getIntExtra("chapterIndex", -1);
                int maxChapterCount = data.getIntExtra("maxChapterCount", -1);
                long chapterProgress = data.getLongExtra("chapterProgress", -1);
                // The chapter must lie in 1..maxChapterCount. A missing extra gives -1, which
                // fails this check, so nothing changes.
                if (chapterIndex != -1 && chapterIndex > 0 &&
                        chapterIndex <= maxChapterCount) {
                    // 如果当前页被控件遮挡住了，将控件恢复为默认界面
                    if (viewSwitcher.getDisplayedChild() != 0) {
                        viewSwitcher.setInAnimation(this,
                                R.anim.last_slide_in_left1);
                        viewSwitcher.setOutAnimation(this,
                                R.anim.last_slide_out_right1);
                        viewSwitcher.showPrevious();
                    }

                    readerRecord.setChapterIndex(chapterIndex);
                    if (maxChapterCount != -1) {
                        readerRecord.setMaxChapterIndex(maxChapterCount);
                    }

                    // A chapter not yet on disk marks the page as both first and last. It
                    // refreshes the frame in the empty state and clicks btnGetChapter to fetch the
                    // chapter.
                    boolean isExit = checkChapterExits(chapterIndex);
                    if (isExit) {
                        openBook(readerRecord.getChapterIndex(), false, false,
                                (int) chapterProgress);
                        try {
                            mPagefactory.nextPage();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (mPagefactory.isfirstPage()) {
                            isChapterFirstPage = true;
                        }
                        if (mPagefactory.islastPage()) {
                            isChapterLastPage = true;
                        }
                        mPagefactory.onDraw(mCurPageCanvas);
                        llPageText.setBackgroundDrawable(new BitmapDrawable(
                                mCurPageBitmap));
                        if (mCurPageBitmap != null
                                && mCurPageBitmap.isRecycled()) {
                            mCurPageBitmap.recycle();
                        }
                    } else {
                        isChapterFirstPage = true;
                        isChapterLastPage = true;
                    }
                    refreshSwitchFrame(!isExit);
                    LogUtil.e("onEvent", "翻页选择返回 :25");
                    Map<String, String> kv = new HashMap<String, String>();
                    kv.put("turnModel", String.valueOf(pageTurnModel));
                    // Analytics event "25" records which turn mode was active when the chapter
                    // choice returned.
                    TCAgent.onEvent(this, "25", "翻页类型", kv);
                    // Only the view group for the current turn mode (1, 2 or 4) has its cover
                    // hidden. Other modes leave covers alone.
                    if (pageTurnModel == 1
                            && mySwithcFrame.getViewGroup().isShowCover) {
                        mySwithcFrame.getViewGroup().isShowCover = false;
                        mySwithcFrame.getViewGroup().hideBookCover();
                    } else if (pageTurnModel == 2
                            && mySwithcFrame.getSimpleViewGroup().isShowCover) {
                        mySwithcFrame.getSimpleViewGroup().isShowCover = false;
                        mySwithcFrame.getSimpleViewGroup().hideBookCover();
                    } else if (pageTurnModel == 4
                            && mySwithcFrame.getNothingViewGroup().isShowCover) {
                        mySwithcFrame.getNothingViewGroup().isShowCover = false;
                        mySwithcFrame.getNothingViewGroup().hideBookCover();
                    }

                    if (!isExit) {
                        btnGetChapter.performClick();
                    }
                }
            }

        } else if (requestCode == 130) {
            if (resultCode == RESULT_OK) {
                // An empty or missing type sends no feedback and shows no toast.
                String type = data.getStringExtra("type");
                if (!TextUtils.isEmpty(type)) {
                    Toast.makeText(TurnPageActivity.this, "谢谢，我们会尽快修复", Toast.LENGTH_SHORT).show();
                    feedBackChapter(type);
                }

            }
        } else if (requestCode == 10) {// 移动书购买成功之后预加载
            if (resultCode == RESULT_OK) {
                loadYidongChapter();
            }
        }
    }

    /**
     * Redraws the current chapter from its start after a purchase result. It is called only when
     * that result is RESULT_OK.
     */
    private void loadYidongChapter() {
        if (readerRecord != null) {
            int chapterIndex = readerRecord.getChapterIndex();
            boolean isExit = checkChapterExits(chapterIndex);
            if (isExit) {
                btnLoading.setVisibility(View.INVISIBLE);
                btnGetChapter.setVisibility(View.VISIBLE);
                LogFileUtils.saveReadChapLog(mContext, bookId,
                        String.valueOf(chapterIndex), userId);
                mPagefactory.openbook(getChapterFilePath(chapterIndex));
                // Reading restarts at offset 0 with the cached lines cleared, so no layout from
                // the previous chapter file is reused.
                mPagefactory.setBeginPos(0);
                mPagefactory.clearLines();
                mPagefactory.setFileName(getChapterName(chapterIndex));
                mPagefactory.setCurChapterIndex(chapterIndex);
                mPagefactory.setMaxChapterIndex(readerRecord.getMaxChapterIndex());
                try {
                    mPagefactory.prePage();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (mPagefactory.isfirstPage()) {
                    isChapterFirstPage = true;
                }
                if (mPagefactory.islastPage()) {
                    isChapterLastPage = true;
                }
                mPagefactory.onDraw(mCurPageCanvas);
                llPageText.setBackgroundDrawable(new BitmapDrawable(
                        mCurPageBitmap));
                if (mCurPageBitmap != null && mCurPageBitmap.isRecycled()) {
                    mCurPageBitmap.recycle();
                }
                refreshSwitchFrame(false);

                // On the first page of chapter 1, the page type is switched to 4 and a tap is
                // faked so the frame redraws from the newly drawn page. The saved pageTurnModel is
                // put back afterwards. The same sequence appears in exitAutoRead, and the two
                // should change together.
                if (mPagefactory.getCurChapterIndex() == 1
                        && mPagefactory.isfirstPage()) {
                    mySwithcFrame.setPageType(4);
                    CommonUtil.blockKeySound(this, true);
                    // With touchPageDown on, Any2Right is turned off only for the faked tap and
                    // then set back to true. This matches touchPageDown in this branch.
                    if (touchPageDown) {
                        openTouchEvent();
                        mySwithcFrame.setAny2Right(false);
                        mySwithcFrame.dispatchTouchEvent(MotionEvent
                                .obtain(SystemClock.uptimeMillis(), SystemClock
                                        .uptimeMillis(), MotionEvent.ACTION_DOWN,
                                        1, 1, 0));
                        mySwithcFrame.dispatchTouchEvent(MotionEvent
                                .obtain(SystemClock.uptimeMillis(), SystemClock
                                        .uptimeMillis(), MotionEvent.ACTION_UP, 1,
                                        1, 0));
                        mySwithcFrame.setAny2Right(true);
                    } else {
                        openTouchEvent();
                        mySwithcFrame.dispatchTouchEvent(MotionEvent
                                .obtain(SystemClock.uptimeMillis(), SystemClock
                                        .uptimeMillis(), MotionEvent.ACTION_DOWN,
                                        1, 1, 0));
                        // The up event lands at (2,2) while the down event was at (1,1). This
                        // differs from the touchPageDown branch, which uses (1,1) for both.
                        mySwithcFrame.dispatchTouchEvent(MotionEvent
                                .obtain(SystemClock.uptimeMillis(), SystemClock
                                        .uptimeMillis(), MotionEvent.ACTION_UP, 2,
                                        2, 0));
                    }

                    mySwithcFrame.setPageType(pageTurnModel);

                } else {
                    openTouchEvent();
                }

                // The guide is shown on every load while the isShowGuid preference is unset or
                // true, and only for non-local books.
                isShowGuid = readerSharedPreferences.getBoolean("isShowGuid", true);
                if (isShowGuid && !readerRecord.isLocal()) {
                    onTapMiddleArea();
                }

                // 预下载的章节
                if (chapterIndex < readerRecord.getMaxChapterIndex()
                        && !checkChapterExits(chapterIndex + 1)) {
                    LogUtil.e(TAG, "移动书购买成功自动下载下一章");
                    preDownChapters(chapterIndex + 1);
                }
            } else {
                // The chapter is still missing after the purchase returned, so the purchase flow
                // is cancelled.
                cancleYidongBuy();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // While auto-read is running the page frame is GONE. Any key then only stops auto-read and
        // is consumed, so the dialog and popup checks below are skipped.
        if (autoTurnPageSurfaceView != null
                && mySwithcFrame.getVisibility() == View.GONE) {
            exitAutoRead();
            Toaster.getInstance(this).toast(this, "退出自动翻页", 1000);
            result = true;
        } else if (mBaseCm != null
                && mBaseCm.readPageCMCCOrderDialog != null
                && mBaseCm.readPageCMCCOrderDialog.isShowing()) {
            mBaseCm.readPageCMCCOrderDialog.dismiss();
            isPopWindowShow = false;
            result = true;
        } else {
            // 如果弹框或者popWindow显示出来
            if (isPopWindowShow) {
                // While a popup is flagged as shown, every key lifts the key-sound block. Only
                // MENU and BACK close anything. The checks run in a fixed order, and only the
                // first visible popup or dialog is closed per key press.
                CommonUtil.blockKeySound(this, false); // 解除系统通知静音模式
                if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popWindow != null && popWindow.isShowing()) {
                        popWindow.dismiss();
                        isPopWindowShow = false;
                        return true;
                    } else if (readPageMultipleOrderDialog != null
                            && readPageMultipleOrderDialog.isShowing()) {
                        readPageMultipleOrderDialog.dismiss();
                        isPopWindowShow = false;

                        return true;
                    } else if (ReadPopWindowNew.getInstance().getCurPop() != null
                            && ReadPopWindowNew.getInstance().getCurPop().isShowing()) {
                        basePopCenter(null);
                        return true;
                    } else if (ReadPopWindowJump.getInstance().getCurPop() != null
                            && ReadPopWindowJump.getInstance().getCurPop().isShowing()) {
                        jumpCenter(null);
                        return true;
                    } else if (ReadPopWindowFontAndBg.getInstance().getCurPop() != null
                            && ReadPopWindowFontAndBg.getInstance().getCurPop().isShowing()) {
                        fontAndBgCenter(null);
                        return true;
                    } else if (ReadPopWindowAutoTurnPage.getInstance().getCurPop() != null
                            && ReadPopWindowAutoTurnPage.getInstance().getCurPop().isShowing()) {
                        fontAndBgCenter(null);
                        return true;
                    }
                }
            } else {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (mySwithcFrame != null && mySwithcFrame.isEnable) {
                        // 只有显示当前页时才响应
                        if (viewSwitcher.getDisplayedChild() == 0) {
                            onTapMiddleArea();
                            return true;
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // BACK first slides the covering view away. The screen is left only when the
                    // page itself is already showing.
                    if (viewSwitcher.getDisplayedChild() != 0) {
                        // 如果当前页被控件遮挡住了，将控件恢复为默认界面
                        viewSwitcher.setInAnimation(this,
                                R.anim.last_slide_in_left1);
                        viewSwitcher.setOutAnimation(this,
                                R.anim.last_slide_out_right1);
                        viewSwitcher.showPrevious();
                        return true;
                    } else {
                        // A book already on the shelf closes at once. Otherwise the user is asked
                        // whether to add it.
                        if (isAddedShelf()) {
                            finish();
                            return super.onKeyDown(keyCode, event);
                        }
                        showAddShelfDialog();
                        return true;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) { // 音量键上一页
                    // Volume keys are consumed only when audioKeyEnable is set. Otherwise they
                    // reach super.onKeyDown, and the system volume changes as usual.
                    if (audioKeyEnable) {
                        CommonUtil.blockKeySound(this, true);
                        if (touchPageDown) {
                            mySwithcFrame.setAny2Right(false);
                            mySwithcFrame
                                    .dispatchTouchEvent(MotionEvent.obtain(
                                            SystemClock.uptimeMillis(),
                                            SystemClock.uptimeMillis(),
                                            MotionEvent.ACTION_DOWN, 1, 1, 0));
                            mySwithcFrame
                                    .dispatchTouchEvent(MotionEvent.obtain(
                                            SystemClock.uptimeMillis(),
                                            SystemClock.uptimeMillis(),
                                            MotionEvent.ACTION_UP, 1, 1, 0));
                            mySwithcFrame.setAny2Right(true);
                        } else {
                            mySwithcFrame
                                    .dispatchTouchEvent(MotionEvent.obtain(
                                            SystemClock.uptimeMillis(),
                                            SystemClock.uptimeMillis(),
                                            MotionEvent.ACTION_DOWN, 1, 1, 0));
                            mySwithcFrame
                                    .dispatchTouchEvent(MotionEvent.obtain(
                                            SystemClock.uptimeMillis(),
                                            SystemClock.uptimeMillis(),
                                            MotionEvent.ACTION_UP, 1, 1, 0));
                        }
                        return true;

                    }
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) { // 音量键下一页

                    if (audioKeyEnable) {
                        CommonUtil.blockKeySound(this, true);
                        // Volume down taps the bottom-right corner (w-1, h-1). w and h are static
                        // and shared by all instances, so they must be set before this key is
                        // handled.
                        mySwithcFrame
                                .dispatchTouchEvent(MotionEvent.obtain(
                                        SystemClock.uptimeMillis(), SystemClock
                                                .uptimeMillis(),
                                        MotionEvent.ACTION_DOWN,
                                        w - 1, h - 1, 0));
                        mySwithcFrame
                                .dispatchTouchEvent(MotionEvent.obtain(
                                        SystemClock.uptimeMillis(), SystemClock
                                                .uptimeMillis(),
                                        MotionEvent.ACTION_UP,
                                        w - 1, h - 1, 0));
                        return true;
                    }
                }
            }

            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Restores normal paging after auto-read. The frame is made visible before the surface view is
     * stopped, so the page never goes blank.
     */
    private void exitAutoRead() {
        mySwithcFrame.setVisibility(View.VISIBLE);
        autoTurnPageSurfaceView.stopAutoTurnPage();
        autoTurnPageSurfaceView.clearBitmaps();
        mySwithcFrame.setPageType(4);
        CommonUtil.blockKeySound(this, true);
        if (touchPageDown) {
            openTouchEvent();
            mySwithcFrame.setAny2Right(false);
            mySwithcFrame.dispatchTouchEvent(MotionEvent.obtain(SystemClock
                    .uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN, 1, 1, 0));
            mySwithcFrame.dispatchTouchEvent(MotionEvent.obtain(SystemClock
                    .uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_UP, 1, 1, 0));
            mySwithcFrame.setAny2Right(true);
        } else {
            openTouchEvent();
            mySwithcFrame.dispatchTouchEvent(MotionEvent.obtain(SystemClock
                    .uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN, 1, 1, 0));
            mySwithcFrame.dispatchTouchEvent(MotionEvent.obtain(SystemClock
                    .uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_UP, 2, 2, 0));
        }

        mySwithcFrame.setPageType(pageTurnModel);
        // autoRead is saved as false before the settings are reloaded, so the reload below keeps
        // auto-read off. This reload matches the request 100 branch of onActivityResult, and the
        // two should stay in step.
        readerSharedPreferences.edit().putBoolean("autoRead", false).commit();

        pageTurnModel = readerSharedPreferences.getInt("pageTurnModel", defaultPageTurnModel);
        autoRead = readerSharedPreferences.getBoolean("autoRead", false);

        readSetting.setPageTurnMode(pageTurnModel);
        screenOffType = readerSharedPreferences.getInt("screenOffType", defaultScreenOffType);
        readSetting.setScreenOffType(screenOffType);

        if (readSetting.getScreenOffType() != 0) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                    readSetting.getScreenOffType() * 60 * 1000);
        }
        audioKeyEnable = readerSharedPreferences.getBoolean("audioKeyEnable", defaultAudioKeyEnable);
        readSetting.setAudioKeyEnable(audioKeyEnable);

        touchPageDown = readerSharedPreferences.getBoolean("touchPageDown", defaultTouchPageDown);
        readSetting.setTouchPageDown(touchPageDown);

        fontTypeId = readerSharedPreferences.getString("fontTypeId", defaultFontTypeId);
        readSetting.setFontTypeId(fontTypeId);

        mySwithcFrame.setAny2Right(touchPageDown);
        mySwithcFrame.setPageType(readSetting.getPageTurnMode());

        mPagefactory.setFontTypeId(readSetting.getFontTypeId());

        // 恢复夜间模式
        if (isNigthMode) {
            bottomNight1(null);
        } else { // 恢复背景模式
            if (bg == 0) {
                bgStyle1(null);
            } else if (bg == 1) {
                bgStyle2(null);
            } else if (bg == 2) {
                bgStyle3(null);
            } else if (bg == 3) {
                bgStyle4(null);
            }
        }
    }

    /**
     * Asks whether to add the book to the shelf before leaving. Cancel closes the screen. Confirm
     * only calls bookCollectRead, which decides what happens next. Because the dialog is
     * cancelable, BACK dismisses it and the user stays on this screen.
     */
    private void showAddShelfDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("提示");
        builder.setMessage("是否加入书架");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 加入书架
                bookCollectRead();
            }
        });
        builder.create().show();
    }

    /**
     * A new BookCollectRead is built on every call and kept in mBookCollectRead, so the shelf
     * state is read fresh each time.
     */
    private boolean isAddedShelf() {
        mBookCollectRead = new BookCollectRead();
        mBookCollectRead.init(this, bookId);
        return mBookCollectRead.isBookShelfItemEx();
    }

}
