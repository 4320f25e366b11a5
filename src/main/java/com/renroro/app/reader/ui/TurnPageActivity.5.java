package com.renroro.app.reader.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.beans.BookDir;
import com.renroro.app.reader.dao.beans.BookchargeInfo;
import com.renroro.app.reader.dao.beans.ReadSetting;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.down.service.DownService;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.DownButtonState;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.Toaster;
import com.renroro.app.reader.v2.dialog.ReadPageMultipleOrderDialog;
import com.renroro.app.reader.view.AutoTurnPageSurfaceViewListener;
import com.renroro.app.reader.view.MySwitchFrame;
import com.renroro.app.reader.view.ReadPopWindowFontAndBg;
import com.renroro.app.reader.view.ReadPopWindowJump;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TurnPageActivity extends BaseReadActivity implements View.OnClickListener, MySwitchFrame.SwitchFrameListener
        , ReadPopWindowJump.JumpSeekBarListener, ReadPopWindowFontAndBg.FontSeekBarListener,
        IWXAPIEventHandler, PlatformActionListener, ReadPageMultipleOrderDialog.OrderButtonClickListener,
        AutoTurnPageSurfaceViewListener {
    String TAG;
    /**
     * 阅读变量
     */
    SharedPreferences readerSharedPreferences;
    boolean isShowGuid;

    private ReadSetting readSetting;
    PopupWindow popWindow;

    String payBook;
    String downloadfee;
    public ReaderRecord readerRecord;
    int FreeDownCount;
    /**
     * 是否正在显示窗口
     */
    boolean isPopWindowShow;
    /**
     * 状态标志位，当前自动续订状态
     */
    boolean isAutoBuyNextChapter;
    /**
     * 章节相关
     */

    List<BookDir> catalogueList;
    /**
     * 下载按钮状态
     */
    DownButtonState downButtonState;

    /**
     * 下载广播接收器
     */
    private BroadcastReceiver downReceiver;

    private Dialog rechargeDialog;

    //续订接口参数
    private String userId;
    private String userKey;

    BookchargeInfo mBookchargeInfo;
    BookchargeInfo m10BookchargeInfo;
    BookchargeInfo m40BookchargeInfo;
    BookchargeInfo m100BookchargeInfo;
    private String bookId;
    PocketreadingApplication application;


    /**
     * 购买章节，成功后下载
     *
     * @param chpId     章节id，多个章节以"_"分隔
     * @param isAutoBuy 是否自动续订，"1"为是
     */
    private void payChapters(final String chpId, final String isAutoBuy) {
        LogUtil.e(TAG, "payChapters");
        closeTouchEvent();
        // Kept so later chapters can be renewed automatically after this purchase.
        isAutoBuyNextChapter = "1".equals(isAutoBuy);
        String cc = "";
        if (!TextUtils.isEmpty(PocketreadingApplication.cc)) {
            cc = PocketreadingApplication.cc;
        }
        // When the book is bought as a whole, the chapter id is sent empty so the charge applies
        // to the book rather than to chpId.
        String url = String.format(payBook, userKey, userId, bookId, readerRecord.isChapTotalBuy() ? "" : chpId, isAutoBuy, "1",
                cc, StorageUtils.getUserLoginInfo(this, "user_id"), CommonUtil.getCverInfo(this),
                CommonUtil.getMetaValue(this, "KONGAD_APPKEY"));
        GsonRequest<BookchargeInfo> request = new GsonRequest<BookchargeInfo>(
                CommonUtil.signUrl(url), BookchargeInfo.class, null,
                new Listener<BookchargeInfo>() {
                    @Override
                    public void onResponse(BookchargeInfo bookchargeInfo) {
                        CommonUtil.getInstance().dismissLoadingDialog();
                        if (popWindow != null && popWindow.isShowing()) {
                            popWindow.dismiss();
                            isPopWindowShow = false;
                        }
                        //返回成功
                        if ("0000".equals(bookchargeInfo.ret)) {
                            // "0" means nothing more to pay; the cached price infos are dropped so
                            // they are fetched again next time, then the chapters are downloaded.
                            if ("0".equals(bookchargeInfo.getIsNeedBuy())) {
                                mBookchargeInfo = null;
                                m10BookchargeInfo = null;
                                m40BookchargeInfo = null;
                                m100BookchargeInfo = null;
                                String url = String.format(downloadfee, bookId, readerRecord.isChapTotalBuy() ? "2" : "3", "1", userKey,
                                        readerRecord.isChapTotalBuy() ? "" : chpId,
                                        userId, StorageUtils.getUserLoginInfo(TurnPageActivity.this, "user_id")
                                        , CommonUtil.getCverInfo(TurnPageActivity.this), CommonUtil.getMetaValue(TurnPageActivity.this, "KONGAD_APPKEY"));
                                // The file name holds book, user and chapter ids so each download
                                // can be told apart when the download broadcast comes back.
                                startDown(url, StorageUtils.ONLINE_FILE_ROOT, bookId + "chapter_down" + userId + "_userId---" + chpId);
                            } else if ("-1".equals(bookchargeInfo.getIsNeedBuy())) {
                                //余额不足
                                openTouchEvent();
                                refreshSwitchFrame(true);
                                // With auto-renew on and several chapters requested ("12_13_14"),
                                // a short balance retries with just the first one ("12"); that
                                // retry can again land here, now without "_", and then shows the
                                // recharge dialog.
                                if ("1".equals(isAutoBuy) && chpId.indexOf("_") != -1) {
                                    // 多章购买失败时，只购买第一章
                                    String chapIdTemp = chpId.substring(0, chpId.indexOf("_"));
                                    payChapters(chapIdTemp, "1");
                                } else if (rechargeDialog != null && !rechargeDialog.isShowing()) {
                                    rechargeDialog.show();
                                }
                            } else if ("2".equals(bookchargeInfo.getIsNeedBuy())) {
                                openTouchEvent();
                                refreshSwitchFrame(true);
                            } else if ("1".equals(bookchargeInfo.getIsNeedBuy())) {
                                openTouchEvent();
                                refreshSwitchFrame(true);
                                if ("true".equals(bookchargeInfo.getBookBuyInfo().getAuto_buy())) {
                                }
                            } else if ("3".equals(bookchargeInfo.getIsNeedBuy())) {
                                //整本购买
                                openTouchEvent();
                                refreshSwitchFrame(true);
                                Toaster.showToast(application, "整本购买", 1000);
                            }
                        } else if ("5101".equals(bookchargeInfo.ret)) {
                            //用户未登录
                            openTouchEvent();
                            refreshSwitchFrame(true);
                            Toaster.showToast(application, bookchargeInfo.msg, 1000);
                            Intent mIntent = new Intent(application, BookLoginActivity.class);
                            startActivity(mIntent);
                        } else {
                            openTouchEvent();
                            refreshSwitchFrame(true);
                            Toaster.showToast(application, bookchargeInfo.ret, 1000);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Touch events closed above are not reopened on a network error; only the switch
                // frame is refreshed.
                refreshSwitchFrame(true);
            }
        });
        executeRequest(request);
    }

    /**
     * 自动购买后续章节，购买成功后下载
     *
     * @param chpId
     */
    private void autoPayNextChapters(final String chpId) {
        LogUtil.e(TAG, "autoPayNextChapters");
        String cc = "";
        if (!TextUtils.isEmpty(PocketreadingApplication.cc)) {
            cc = PocketreadingApplication.cc;
        }
        String url = String.format(payBook, userKey, userId, bookId, readerRecord.isChapTotalBuy() ? "" : chpId, "1", "1",
                cc, StorageUtils.getUserLoginInfo(this, "user_id"), CommonUtil.getCverInfo(this),
                CommonUtil.getMetaValue(this, "KONGAD_APPKEY"));
        GsonRequest<BookchargeInfo> request = new GsonRequest<BookchargeInfo>(
                CommonUtil.signUrl(url), BookchargeInfo.class, null,
                new Listener<BookchargeInfo>() {
                    @Override
                    public void onResponse(BookchargeInfo bookchargeInfo) {
                        //返回成功
                        if ("0000".equals(bookchargeInfo.ret)) {
                            if ("0".equals(bookchargeInfo.getIsNeedBuy())) {
                                String url = String.format(downloadfee, bookId, readerRecord.isChapTotalBuy() ? "2" : "3", "1", userKey,
                                        readerRecord.isChapTotalBuy() ? "" : chpId,
                                        userId, StorageUtils.getUserLoginInfo(TurnPageActivity.this, "user_id")
                                        , CommonUtil.getCverInfo(TurnPageActivity.this), CommonUtil.getMetaValue(TurnPageActivity.this, "KONGAD_APPKEY"));
                                // The "___autoBuy" suffix marks downloads started by automatic
                                // renewal as opposed to a user purchase.
                                startDown(url, StorageUtils.ONLINE_FILE_ROOT, bookId + "chapter_down" + userId + "_userId---" + chpId + "___autoBuy");
                            } else if ("-1".equals(bookchargeInfo.getIsNeedBuy())) {
                                //余额不足
                            } else if ("2".equals(bookchargeInfo.getIsNeedBuy())) {
                            } else if ("1".equals(bookchargeInfo.getIsNeedBuy())) {
                            } else if ("3".equals(bookchargeInfo.getIsNeedBuy())) {
                                //整本购买
                            }
                        } else if ("5101".equals(bookchargeInfo.ret)) {
                            //用户未登录
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        executeRequest(request);
    }

    /**
     * 购买多章
     *
     * @param chpCount 购买章节数量
     * @param payType  是否自动续订，"1"为是
     */
    private void payChaptersBranch(final int chpCount, String payType) {
        LogUtil.e(TAG, "payChaptersBranch");
        closeTouchEvent();
        String cc = "";
        if (!TextUtils.isEmpty(PocketreadingApplication.cc)) {
            cc = PocketreadingApplication.cc;
        }
        // Range form "first-last": buying 10 chapters from chapter 5 gives "5-14". This differs
        // from the "_"-joined list used by payChapters.
        String chapId = readerRecord.getChapterIndex() + "-" + (readerRecord.getChapterIndex() + chpCount - 1);
        String url = String.format(payBook, userKey, userId, bookId, chapId, payType, "1",
                cc, StorageUtils.getUserLoginInfo(this, "user_id"), CommonUtil.getCverInfo(this),
                CommonUtil.getMetaValue(this, "KONGAD_APPKEY"));
        if ("1".equals(payType)) {
            isAutoBuyNextChapter = true;
        } else {
            isAutoBuyNextChapter = false;
        }
        GsonRequest<BookchargeInfo> request = new GsonRequest<BookchargeInfo>(
                CommonUtil.signUrl(url), BookchargeInfo.class, null,
                new Listener<BookchargeInfo>() {
                    @Override
                    public void onResponse(BookchargeInfo bookchargeInfo) {
                        CommonUtil.getInstance().dismissLoadingDialog();
                        if (popWindow != null && popWindow.isShowing()) {
                            popWindow.dismiss();
                            isPopWindowShow = false;
                        }
                        //返回成功
                        if ("0000".equals(bookchargeInfo.ret)) {
                            if ("0".equals(bookchargeInfo.getIsNeedBuy())) {
                                mBookchargeInfo = null;
                                m10BookchargeInfo = null;
                                m40BookchargeInfo = null;
                                m100BookchargeInfo = null;
                                String chapId = readerRecord.getChapterIndex() + "-" + (readerRecord.getChapterIndex() + chpCount - 1);
                                // On network types 2 and 3 a purchase of more than 10 chapters
                                // downloads only the first 10 (e.g. "5-14" becomes "5-14" for 10,
                                // but 40 chapters from 5 becomes "5-14"); the rest stays bought
                                // but not downloaded.
                                if (chpCount > 10 && (application.getNetworkType() == 2 || application.getNetworkType() == 3)) {
                                    chapId = readerRecord.getChapterIndex() + "-" + (readerRecord.getChapterIndex() + 9);
                                }
                                // Type "3" and the chapter range are sent unconditionally here,
                                // unlike payChapters, which switches to "2" with an empty id for
                                // whole-book purchases.
                                String url = String.format(downloadfee, bookId, "3", "1", userKey, chapId, userId,
                                        StorageUtils.getUserLoginInfo(TurnPageActivity.this, "user_id"), CommonUtil.getCverInfo(TurnPageActivity.this),
                                        CommonUtil.getMetaValue(TurnPageActivity.this, "KONGAD_APPKEY"));
                                startDown(url, StorageUtils.ONLINE_FILE_ROOT, bookId + "chapter_down" + userId + "_userId---" + chapId);
                            } else if ("-1".equals(bookchargeInfo.getIsNeedBuy())) {
                                openTouchEvent();
                                refreshSwitchFrame(true);
                                Toaster.showToast(application, "余额不足", 1000);
                                if (rechargeDialog != null && !rechargeDialog.isShowing()) {
                                    rechargeDialog.show();
                                }
                            } else if ("2".equals(bookchargeInfo.getIsNeedBuy())) {
                                openTouchEvent();
                                refreshSwitchFrame(true);
                            } else if ("1".equals(bookchargeInfo.getIsNeedBuy())) {
                                openTouchEvent();
                                refreshSwitchFrame(true);
                                if ("true".equals(bookchargeInfo.getBookBuyInfo().getAuto_buy())) {
                                }
                            } else if ("3".equals(bookchargeInfo.getIsNeedBuy())) {
                                //整本购买
                                openTouchEvent();
                                refreshSwitchFrame(true);
                                Toaster.showToast(application, "整本购买", 1000);
                            }
                        } else if ("5101".equals(bookchargeInfo.ret)) {
                            //用户未登录
                            openTouchEvent();
                            refreshSwitchFrame(true);
                            Toaster.showToast(application, bookchargeInfo.msg, 1000);
                            Intent mIntent = new Intent(application, BookLoginActivity.class);
                            startActivity(mIntent);
                        } else {
                            openTouchEvent();
                            refreshSwitchFrame(true);
                            Toaster.showToast(application, bookchargeInfo.ret, 1000);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                refreshSwitchFrame(true);
            }
        });
        executeRequest(request);
    }

    /**
     * 下载服务调用startService
     *
     * @param url
     * @param path
     * @param fileName
     */
    protected void startDown(String url, String path, String fileName) {
        // The service is addressed by action string only; url, path and fileName are the extras it
        // reads.
        Intent intent = new Intent(DownService.START_ACTION);
        LogUtil.e("reader", "downUrl:" + url);
        intent.putExtra("url", url);
        intent.putExtra("path", path);
        intent.putExtra("fileName", fileName);
        startService(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Guide check runs only once the current chapter file is on disk, and never for local
        // books.
        if (hasFocus && checkChapterExits(readerRecord.getChapterIndex())) {
            if (readerSharedPreferences == null) {
                readerSharedPreferences = getSharedPreferences("ReaderSetting",
                        MODE_PRIVATE);
            }
            // Defaults to true, so the middle-area tap is simulated on first open until the flag
            // is stored as false.
            isShowGuid = readerSharedPreferences.getBoolean("isShowGuid", true);
            if (isShowGuid && !readerRecord.isLocal()) {
                onTapMiddleArea();
            }
        }

    }

    @Override
    protected void onResume() {
        userId = StorageUtils.getUserLoginInfo(this, "user_id");
        userKey = StorageUtils.getUserLoginInfo(this, "user_key");
        IntentFilter downIntentFilter = new IntentFilter();
        // Must match the action the download service broadcasts on; the receiver registered here
        // needs unregistering on the matching pause or the activity leaks it.
        downIntentFilter.addAction("com.yyxu.download.activities.DownloadListActivity");
        registerReceiver(downReceiver, downIntentFilter);
        // Reloaded on each resume because downloads made while away may have written a new
        // bookinfoall.txt.
        getChapterList();

        // 0 means the system screen timeout is left alone; otherwise the value is in minutes, e.g.
        // 5 becomes 300000 ms. This writes a system-wide setting and needs WRITE_SETTINGS.
        if (readSetting.getScreenOffType() != 0) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, readSetting.getScreenOffType() * 60 * 1000);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        // Read log is sent before auto reading stops, while its state is still current.
        sendReadLog();
        exitAutoRead();
        super.onStop();
    }

    /**
     * 使用缓存策略
     * 缓存规则：
     * 网络类型为1时FreeDownCount为15，其他网络为7
     * <p/>
     * 下载按钮不可用时，只缓存当前章节（如未缓存）
     *
     * @param currentIndex
     * @return chapId
     */
    private String getFreeDownChapId(int currentIndex) {
        String result = "";
        // On network type 0, FreeDownCount keeps whatever value it had before, which is 0 if it
        // was never set, so the window loops add nothing.
        if (application.getNetworkType() == 0) {

        } else if (application.getNetworkType() == 1) {
            FreeDownCount = 15;
        } else {
            FreeDownCount = 7;
        }
        if (downButtonState == DownButtonState.UNENABLE) {
            //只缓存当前章节
            for (int i = 0; i < 1; i++) {
                // With UNENABLE only currentIndex itself is checked (the loop runs once), and it
                // is skipped if already cached or past getMaxChapterIndex().
                if (!checkChapterExits(currentIndex + i) && (currentIndex + i <= readerRecord.getMaxChapterIndex())) {
                    result = result + "_" + (currentIndex + i);
                }
            }
        } else {
            //目前章节+之前FreeDownCount-1章节，之后FreeDownCount-1章节
            //之前
            for (int k = FreeDownCount - 1; k >= 0; k--) {
                // Chapter indexes start at 1, so currentIndex - k must stay above 0; k counts down
                // so earlier chapters come first. With FreeDownCount 7 and currentIndex 3,
                // candidates are 1, 2 and 3.
                if (currentIndex - k > 0 && !checkChapterExits(currentIndex - k)) {
                    result = result + "_" + (currentIndex - k);
                }
            }
            //之后
            for (int k = 1; k < FreeDownCount; k++) {
                if (!checkChapterExits(currentIndex + k) && (currentIndex + k <= readerRecord.getMaxChapterIndex())) {
                    result = result + "_" + (currentIndex + k);
                }
            }
        }
        // Every id was added as "_" + index, so the leading "_" is cut off; an empty result stays
        // "" when nothing needs caching.
        if (result.length() > 1) {
            result = result.substring(1);
        }
        return result;
    }

    /**
     * 当前章节加之后FreeDownCount-1章中未缓存的章节
     */
    private String getAutoDownChapId(int currentIndex) {
        String result;
        if (application.getNetworkType() == 0) {
        } else if (application.getNetworkType() == 1) {
            FreeDownCount = 15;
        } else {
            FreeDownCount = 7;
        }
        // The current chapter is always included, even if already cached or beyond
        // getMaxChapterIndex(); only the following chapters are filtered. With FreeDownCount 7 and
        // currentIndex 5 and nothing cached, the result is "5_6_7_8_9_10_11".
        result = "_" + currentIndex;
        for (int k = 1; k < FreeDownCount; k++) {
            if (!checkChapterExits(currentIndex + k) && (currentIndex + k <= readerRecord.getMaxChapterIndex())) {
                result = result + "_" + (currentIndex + k);
            }
        }
        if (result.length() > 1) {
            result = result.substring(1);
        }
        return result;
    }

    /**
     * 目前章节+之后1章中未缓存的章节
     */
    private String getFirstDownChapId(int currentIndex) {
        String result = "";
        for (int k = 0; k < 2; k++) {
            // Looks at currentIndex and currentIndex + 1 only, e.g. "8_9" for 8 when neither is
            // cached; "" when both exist.
            if (currentIndex + k <= readerRecord.getMaxChapterIndex() && !checkChapterExits(currentIndex + k)) {
                result = result + "_" + (currentIndex + k);
            }
        }
        if (result.length() > 1) {
            result = result.substring(1);
        }
        return result;
    }


    /**
     * 获取章节的路径
     *
     * @param chapIndex 下载章节index
     * @return
     */
    private String getChapterFilePath(int chapIndex) {
        String chapterFilePath;
        if (readerRecord.isLocal()) {
            // Local and online books share the layout "root/bookId/index.kz" and differ only in
            // root.
            chapterFilePath = StorageUtils.LOCAL_FILE_ROOT + bookId + "/" + chapIndex + ".kz";
        } else {
            chapterFilePath = StorageUtils.ONLINE_FILE_ROOT + bookId + "/" + chapIndex + ".kz";
        }
        return chapterFilePath;
    }

    /**
     * 根据章节的index获取章节名称
     *
     * @return 章节名称
     */
    public String getChapterName(int chapIndex) {
        String chapName;
        // Catalogue is 1-based by chapter index; an empty list or an index past its end falls back
        // to a generated "第N章" name. An index of 0 or below is not guarded and would throw.
        if (catalogueList == null || catalogueList.size() == 0 || chapIndex - 1 >= catalogueList.size()) {
            chapName = "第" + chapIndex + "章";
        } else {
            chapName = catalogueList.get(chapIndex - 1).n;
        }
        return chapName;
    }

    /**
     * 读取bookinfoall目录
     */
    private void getChapterList() {
        // Cleared first so a missing file leaves an empty list instead of the previous book's
        // chapters.
        if (catalogueList != null && catalogueList.size() > 0) {
            catalogueList.clear();
        }
        File fileTemp = new File(StorageUtils.ONLINE_FILE_ROOT + bookId + "/bookinfoall.txt");
        if (readerRecord != null && readerRecord.isLocal()) {
            fileTemp = new File(StorageUtils.LOCAL_FILE_ROOT + bookId + "/bookinfoall.txt");
        }
        if (fileTemp.exists()) {
            String strParagraph = "";
            try {
                byte[] bytes = FileUtils.getFileBytes(fileTemp);
                // On a read failure strParagraph stays "" and Gson returns null for it, so
                // catalogueList can end up null, which getChapterName treats like an empty list.
                strParagraph = new String(bytes, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
            catalogueList = new ArrayList<BookDir>();
            try {
                Gson gson = new Gson();
                catalogueList = gson.fromJson(strParagraph, new TypeToken<List<BookDir>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                // Malformed JSON falls back to an empty list.
                catalogueList = new ArrayList<BookDir>();
            }
        }
    }

    /**
     * 检查章节是否存在本地
     *
     * @param chapIndex
     * @return
     */
    private boolean checkChapterExits(int chapIndex) {
        File chapterFile = new File(getChapterFilePath(chapIndex));
        return chapterFile.exists();
    }

}
