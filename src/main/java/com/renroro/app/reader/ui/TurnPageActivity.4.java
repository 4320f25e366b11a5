package com.renroro.app.reader.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import cn.sharesdk.framework.PlatformActionListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookDir;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.v2.beans.ApiResponse;
import com.renroro.app.reader.v2.beans.BookchargeInfoNew;
import com.renroro.app.reader.v2.dialog.ReadPageMultipleOrderDialog;
import com.renroro.app.reader.v2.net.callback.RestCallback;
import com.renroro.app.reader.v2.net.exception.RestError;
import com.renroro.app.reader.v2.net.util.ApiHelper;
import com.renroro.app.reader.v2.net.util.ReaderHelper;
import com.renroro.app.reader.v2.util.DialogUtil;
import com.renroro.app.reader.v2.util.FileUtilNew;
import com.renroro.app.reader.v2.util.ToastUtil;
import com.renroro.app.reader.view.AutoTurnPageSurfaceViewListener;
import com.renroro.app.reader.view.MySwitchFrame;
import com.renroro.app.reader.view.ReadPopWindowFontAndBg;
import com.renroro.app.reader.view.ReadPopWindowJump;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.client.Header;
import retrofit.client.Response;

public class TurnPageActivity extends BaseReadActivity implements
        View.OnClickListener, MySwitchFrame.SwitchFrameListener, ReadPopWindowJump.JumpSeekBarListener,
        ReadPopWindowFontAndBg.FontSeekBarListener, IWXAPIEventHandler, PlatformActionListener,
        ReadPageMultipleOrderDialog.OrderButtonClickListener,
        AutoTurnPageSurfaceViewListener {

    String TAG;

    String downloadfee;

    PocketreadingApplication application;

    DaoColumn readRecordDaoColumn;
    /**阅读的图书*/
    public ReaderRecord readerRecord;

    private String bookId;
    boolean isAutoBuyNextChapter;
    String isAutoBuy;

    private String userId, userKey;
    boolean isPopWindowShow;
    private Dialog rechargeDialog;
    private RelativeLayout rlOnlineButton;
    private Button btnGetChapter, btnBuy, btnLoading;
    /** 是否第一次下载 */
    boolean isFirstDown;

    List<BookDir> data;

    ReadPageMultipleOrderDialog readPageMultipleOrderDialog;
    int chapterCount;

    Handler anyChapHandler;

    /**
     * 获取多个章节信息，需要从本地文件读取目录
     */
    private void getYiDongChapterList() {
        // The catalogue is a JSON array of BookDir stored in bookinfoall.txt. A read or parse
        // failure leaves an empty list, so data ends up cleared and empty.
        File fileTemp = new File(StorageUtils.ONLINE_FILE_ROOT + bookId + "/" + "bookinfoall.txt");
        if (fileTemp.exists()) {
            String strParagraph = "";
            try {
                byte[] bytes = FileUtils.getFileBytes(fileTemp);
                strParagraph = new String(bytes, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
            List<BookDir> list = new ArrayList<>();
            try {
                list = new Gson().fromJson(strParagraph,
                        new TypeToken<List<BookDir>>() {
                        }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                list = new ArrayList<>();
            }
            if (data != null) {
                data.clear();
            }
            //根据本地文件替换是否存在
            for (int i = 0; i < list.size(); i++) {
                BookDir bookDir = list.get(i);
                // Entries that are null or have no n are skipped, so positions in data can differ
                // from positions in the file, while the file name is still based on the file
                // position.
                if (bookDir != null && bookDir.n != null) {
                    // Chapter files use a 1-based name, so list entry i maps to "(i + 1).kz"; for
                    // example, the first entry is checked against "1.kz".
                    File f = new File(StorageUtils.ONLINE_FILE_ROOT + bookId
                            + "/" + (i + 1) + ".kz");
                    if (f.exists()) {
                        bookDir.setExit(true);
                    }
                    data.add(bookDir);
                }
            }
        }
    }


    /**
     * 获取将要购买的章节信息
     *
     * @param chapterIndex
     */
    private void getNewChapters(int chapterIndex) {
        closeTouchEvent();
        isFirstDown = false;
        // The chapter id comes from the reading record, not from the chapterIndex parameter, which
        // this method does not read.
        final String chapId = readerRecord.getChapterIndex() + "";
        // downloadfee is a format string filled positionally, so the order of these nine arguments
        // must match its placeholders; the URL is only carried in the broadcasts below, while the
        // request itself is sent with the map.
        final String url = String.format(downloadfee, bookId, "3", "1", userKey, chapId, userId,StorageUtils.getUserLoginInfo(this,"user_id"), CommonUtil.getCverInfo(this), CommonUtil.getMetaValue(this, "KONGAD_APPKEY"));

        HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("bookId", bookId);
        // Type "2" is sent when the record is marked as a whole-book purchase and "3" otherwise;
        // the same rule is repeated in getOrder and getAnyChapterOrder and should stay consistent
        // across all three.
        hashmap.put("type", readerRecord.isChapTotalBuy() ? "2" : "3");
        hashmap.put("downloadtype", "1");
        hashmap.put("chapId", chapId);
        hashmap.putAll(ApiHelper.getInstance().getCommonMap());
        // The signature covers every entry put so far, including the common map, so any parameter
        // added after this line is left out of the signed content; sign_type is added after
        // signing and is therefore not signed.
        hashmap.put("sign", RequestHttpClient.sign(RequestHttpClient.paramsContent(hashmap)));
        hashmap.put("sign_type", "RSA");

        application.getStreamApi().downChapter(hashmap,
                new RestCallback<Response>() {

                    @Override
                    public void failure(RestError restError) {
                        // Download status is reported to other components by broadcast: type 9
                        // marks a failure and type 1 marks a completed chapter download. The
                        // fileName key combines the book, user and chapter ids.
                        Intent errorIntent = new Intent(
                                "com.yyxu.download.activities.DownloadListActivity");
                        errorIntent.putExtra("type", 9);
                        errorIntent.putExtra("url", url);
                        errorIntent.putExtra("fileName", bookId
                                + "chapter_down" + userId + "_userId---"
                                + chapId);
                        sendBroadcast(errorIntent);
                    }

                    @Override
                    public void success(Response response1, Response response) {
                        super.success(response1, response);
                        openTouchEvent();
                        refreshSwitchFrame(true);
                        btnLoading.setVisibility(View.GONE);
                        btnGetChapter.setVisibility(View.VISIBLE);
                        String contentType = "";
                        // The last header named exactly "Content-Type" wins, and the comparison is
                        // case-sensitive; a missing header leaves contentType empty and falls
                        // through to the final error branch.
                        List<Header> list = response.getHeaders();
                        for (int i = 0; i < list.size(); i++) {
                            Header header = list.get(i);
                            String headerName = header.getName();
                            String headerValue = header.getValue();
                            if ("Content-Type".equals(headerName)) {
                                contentType = headerValue;
                            }
                        }
                        // A binary body is the chapter archive itself, while a JSON body means the
                        // server returned order or charge information instead of content.
                        if ("application/octet-stream".equals(contentType)) {

                            String zipFileName = ReaderHelper.getInstance()
                                    .saveDownZip(response, bookId);
                            // The archive is expected under the temp folder with the name returned
                            // by saveDownZip plus ".kz", and is unpacked into a folder with the
                            // same name but no extension.
                            String zipDir = Constant.BOOK_ONLINE + bookId + "/temp/" + zipFileName;
                            String zipFullPath = zipDir + ".kz";
                            ReaderHelper.getInstance().unZipFile(zipFullPath, zipDir);
                            String downInfo = "";
                            try {
                                // The download info file name starts with the userId from the
                                // common map. Any read error leaves downInfo empty, so the files
                                // are not renamed and no success broadcast is sent.
                                downInfo = new String(FileUtils.getFileBytes(new File(zipDir + "/"
                                        + ApiHelper.getInstance().getCommonMap().get("userId") + "downinfo.txt")), "UTF-8");

                            } catch (Exception e) {
                            }
                            if (!TextUtils.isEmpty(downInfo)) {
                                ReaderHelper.getInstance().changeChapterFileName(
                                        zipDir, bookId, downInfo);
                                Intent nofityIntent = new Intent(
                                        "com.yyxu.download.activities.DownloadListActivity");
                                nofityIntent.putExtra("type", 1);
                                nofityIntent.putExtra("url", url);
                                nofityIntent.putExtra("fileName", bookId
                                        + "chapter_down" + userId + "_userId---"
                                        + chapId);
                                sendBroadcast(nofityIntent);
                            }
                        } else if ("application/json".equals(contentType)) {
                            try {
                                String json = FileUtilNew.toString(response
                                        .getBody().in());
                                if (!TextUtils.isEmpty(json)) {
                                    ApiResponse<BookchargeInfoNew> apiResponse = new Gson()
                                            .fromJson(
                                                    json,
                                                    new TypeToken<ApiResponse<BookchargeInfoNew>>() {
                                                    }.getType());
                                    if ("0000".equals(apiResponse.getRet())) {
                                        // chapterCount is reset to 1 before the order dialog is
                                        // filled, so the dialog always opens with a single chapter
                                        // selected.
                                        chapterCount = 1;
                                        // A chapter count of 0 in the order info marks the book as
                                        // bought whole, which then drives the "type" parameter on
                                        // later requests.
                                        if (apiResponse.getData().getOrderInfo().getChapterCount() == 0) { //为0表示 整本购买
                                            if (readerRecord != null) {
                                                readerRecord.setChapTotalBuy(true);
                                            }
                                        } else {
                                            if (readerRecord != null) {
                                                readerRecord.setChapTotalBuy(false);
                                            }
                                        }
                                        // changeChargeInfo must run before updataDialog so that
                                        // subclasses can adjust the charge data the dialog shows.
                                        apiResponse.setData(changeChargeInfo(apiResponse.getData()));
                                        readPageMultipleOrderDialog.updataDialog(apiResponse.getData(), chapterCount, readerRecord.getChapterIndex(), readerRecord.getMaxChapterIndex(), readerRecord.isChapTotalBuy());
                                        isPopWindowShow = true;
                                        DialogUtil.getInstance().showMultipleOrderDialog();
                                    } else if ("5002".equals(apiResponse.getRet())) {
                                        // 余额不足
                                        if (rechargeDialog != null && !rechargeDialog.isShowing()) {
                                            rechargeDialog.show();
                                        }
                                    } else if ("5101".equals(apiResponse.getRet())) {
                                        Intent mIntent = new Intent(application, BookLoginActivity.class);
                                        startActivity(mIntent);
                                    } else if ("5000".equals(apiResponse.getRet())) {
                                        feedBackChapter("5");
                                    }
                                }
                            } catch (Exception e) {
                                Intent errorIntent = new Intent(
                                        "com.yyxu.download.activities.DownloadListActivity");
                                errorIntent.putExtra("type", 9);
                                errorIntent.putExtra("url", "");
                                errorIntent.putExtra("fileName", "");
                                sendBroadcast(errorIntent);
                            }
                        } else {
                            Intent errorIntent = new Intent(
                                    "com.yyxu.download.activities.DownloadListActivity");
                            errorIntent.putExtra("type", 9);
                            errorIntent.putExtra("url", "");
                            errorIntent.putExtra("fileName", "");
                            sendBroadcast(errorIntent);
                        }
                    }
                });
    }

    /**
     * chapId may be a single index such as "12", a range such as "12-14" from orderButtonClick, or
     * empty when getChaptersCharge is given -1. Order step "2" is added on top of the same signed
     * parameters used for a chapter download.
     */
    private void getOrder(String chapId) {

        CommonUtil.getInstance().showLoadingDialog("\u6b63\u5728\u52a0\u8f7d", this, null);
        HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("bookId", bookId);
        hashmap.put("type", readerRecord.isChapTotalBuy() ? "2" : "3");
        hashmap.put("downloadtype", "1");
        hashmap.put("chapId", chapId);
        hashmap.put("orderstep", "2");
        hashmap.putAll(ApiHelper.getInstance().getCommonMap());
        hashmap.put("sign", RequestHttpClient.sign(RequestHttpClient.paramsContent(hashmap)));
        hashmap.put("sign_type", "RSA");

        application.getApi().getOrder(hashmap, new RestCallback<ApiResponse<BookchargeInfoNew>>() {
            @Override
            public void failure(RestError restError) {

                // Failure has to undo everything set before the request: the loading dialog,
                // blocked touch events and the loading button. Otherwise the page stays frozen.
                CommonUtil.getInstance().dismissLoadingDialog();
                openTouchEvent();
                refreshSwitchFrame(true);
                btnLoading.setVisibility(View.GONE);
                btnGetChapter.setVisibility(View.VISIBLE);
            }

            @Override
            public void success(ApiResponse<BookchargeInfoNew> apiResponse, Response response) {
                super.success(apiResponse, response);
                CommonUtil.getInstance().dismissLoadingDialog();
                openTouchEvent();
                refreshSwitchFrame(true);
                try {
                    if ("0000".equals(apiResponse.getRet())) {
                        // When the server reports auto-buy as "true", the dialog is skipped and
                        // the current chapter is paid for directly with the auto-buy flag "1".
                        if ("true".equals(apiResponse.getData().getOrderInfo().getAutoBuy())) {
                            isAutoBuyNextChapter = true;
                            payChapters("" + readerRecord.getChapterIndex(), "1");
                        } else {
                            isAutoBuyNextChapter = false;
                            apiResponse.setData(changeChargeInfo(apiResponse.getData()));
                            readPageMultipleOrderDialog.updataDialog(apiResponse.getData(), chapterCount, readerRecord.getChapterIndex(), readerRecord.getMaxChapterIndex(), readerRecord.isChapTotalBuy());
                            isPopWindowShow = true;
                            DialogUtil.getInstance().showMultipleOrderDialog();
                        }
                    } else if ("5002".equals(apiResponse.getRet())) {
                        // 余额不足
                        if (rechargeDialog != null && !rechargeDialog.isShowing()) {
                            rechargeDialog.show();
                        }
                    } else if ("5101".equals(apiResponse.getRet())) {
                        Intent mIntent = new Intent(application, BookLoginActivity.class);
                        startActivity(mIntent);
                    } else if ("5000".equals(apiResponse.getRet())) {
                        feedBackChapter("5");
                    }
                } catch (Exception e) {
                    Intent errorIntent = new Intent(
                            "com.yyxu.download.activities.DownloadListActivity");
                    errorIntent.putExtra("type", 9);
                    errorIntent.putExtra("url", "");
                    errorIntent.putExtra("fileName", "");
                    sendBroadcast(errorIntent);
                }
            }
        });
    }

    /**
     * 自定义多章
     *
     * @param chapCount
     */
    @Override
    public void orderButtonClick(String chapCount) {

        // Both parses throw NumberFormatException on a non-numeric count. A count of 1 or less
        // becomes an offset of 0 and orders the current chapter only; for example, a count of 3 at
        // chapter 12 gives the range "12-14".
        chapterCount = Integer.parseInt(chapCount);
        int chapterCounttemp = Integer.parseInt(chapCount) - 1;
        if (chapterCounttemp < 0) {
            chapterCounttemp = 0;
        }
        closeTouchEvent();
        if (chapterCounttemp != 0) {
            // The range ends are inclusive, so the end is start plus count minus one.
            getOrder(readerRecord.getChapterIndex() + "-" + (readerRecord.getChapterIndex() + chapterCounttemp));
        } else {
            getOrder(String.valueOf(readerRecord.getChapterIndex()));
        }
    }

    @Override
    public void orderBuyMore() { //更多
        isPopWindowShow = false;
        DialogUtil.getInstance().dismissMultipleOrderDialog();
        // The multiple-order dialog is dismissed and cleared before the any-chapter window takes
        // over, so the two are never shown at the same time.
        showAnyChapOrderPopWindow();
        clearDialogData();
        // Message obj "1" tells anyChapHandler to start its any-chapter display with one chapter,
        // in the same way chapCountChanged forwards the user's selected count.
        Message msg = anyChapHandler.obtainMessage();
        msg.obj = "1";
        anyChapHandler.sendMessage(msg);

    }

    /**
     * 批量购买购买
     *
     * @param b
     * @param chapCount
     */
    @Override
    public void orderBuy(boolean b, String chapCount) {
        DialogUtil.getInstance().dismissMultipleOrderDialog();
        CommonUtil.getInstance().showLoadingDialog("\u6b63\u5728\u52a0\u8f7d", this, null);
        chapterCount = Integer.parseInt(chapCount);
        int chapterCountTemp = Integer.parseInt(chapCount) - 1;
        if (chapterCountTemp < 0) {
            chapterCountTemp = 0;
        }


        if (b) {
            isAutoBuy = "1";
        } else {
            isAutoBuy = "0";
        }

        // chapterCountTemp is count minus one, so auto-buy is forced off only for counts of 3 or
        // more. A count of 2 keeps the user's choice.
        if (chapterCountTemp > 1) { //如果是批量购买更多章，自动buy设置为false
            isAutoBuy = "0";
        }

        // Buying the current chapter shows the loading button only if the chapter file is not
        // already on disk; a multi-chapter purchase always shows it.
        if (chapterCountTemp == 0) { //买当前章
            String chapId = readerRecord.getChapterIndex() + "";
            if (!checkChapterExits(readerRecord.getChapterIndex())) {
                rlOnlineButton.setVisibility(View.VISIBLE);
                btnGetChapter.setVisibility(View.INVISIBLE);
                btnBuy.setVisibility(View.INVISIBLE);
                btnLoading.setVisibility(View.VISIBLE);
            }

            payChapters(readerRecord.getChapterIndex() + "", isAutoBuy);
        } else {//批量购买多于一章
            rlOnlineButton.setVisibility(View.VISIBLE);
            btnGetChapter.setVisibility(View.INVISIBLE);
            btnBuy.setVisibility(View.INVISIBLE);
            btnLoading.setVisibility(View.VISIBLE);

            // The batch path passes the full count, not the offset.
            payChaptersBranch(chapterCount, isAutoBuy);

        }

    }

    @Override
    public void chapCountChanged(String chapCountStr) {
        Message msg = anyChapHandler.obtainMessage();
        msg.obj = chapCountStr;
        anyChapHandler.sendMessage(msg);
    }


    /**
     * 处理选了跳转章节数量的文字显示
     * AnyChapCharge
     */
    protected void getAnyChapterOrder(String inpuStr, String chapId) {
        HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("bookId", bookId);
        hashmap.put("type", readerRecord.isChapTotalBuy() ? "2" : "3");
        hashmap.put("downloadtype", "1");
        hashmap.put("chapId", chapId);
        hashmap.put("orderstep", "2");
        hashmap.putAll(ApiHelper.getInstance().getCommonMap());
        hashmap.put("sign", RequestHttpClient.sign(RequestHttpClient.paramsContent(hashmap)));
        hashmap.put("sign_type", "RSA");

        application.getApi().getOrder(hashmap, new RestCallback<ApiResponse<BookchargeInfoNew>>() {
            @Override
            public void failure(RestError restError) {

                openTouchEvent();
                refreshSwitchFrame(true);
                btnLoading.setVisibility(View.GONE);
                btnGetChapter.setVisibility(View.VISIBLE);

            }

            @Override
            public void success(ApiResponse<BookchargeInfoNew> apiResponse, Response response) {
                super.success(apiResponse, response);
                openTouchEvent();
                refreshSwitchFrame(true);
                try {
                    if ("0000".equals(apiResponse.getRet())) {

                        if ("true".equals(apiResponse.getData().getOrderInfo().getAutoBuy())) {
                            isAutoBuyNextChapter = true;
                            payChapters("" + readerRecord.getChapterIndex(), "1");
                        } else {
                            isAutoBuyNextChapter = false;
                            // Unlike getOrder, this path updates the any-chapter window instead of
                            // the multiple-order dialog, shows a toast when the code is 5002, and
                            // ignores exceptions silently.
                            updataDialog(apiResponse.getData(), chapterCount);
                        }
                    } else if ("5002".equals(apiResponse.getRet())) {
                        // 余额不足
                        ToastUtil.getInstance().makeToast("\u4e66\u8c46\u4e0d\u8db3");
                    } else if ("5101".equals(apiResponse.getRet())) {
                        Intent mIntent = new Intent(application, BookLoginActivity.class);
                        startActivity(mIntent);
                    } else if ("5000".equals(apiResponse.getRet())) {
                        feedBackChapter("5");
                    }
                } catch (Exception e) {

                }
            }
        });
    }


    /**
     * 订购信息转换，默认原样返回
     *
     * @param bookchargeInfoV2
     * @return
     */
    protected BookchargeInfoNew changeChargeInfo(BookchargeInfoNew bookchargeInfoV2) {
        // Subclasses override this to rewrite the charge data before it is shown; by default the
        // object passes through unchanged.
        return bookchargeInfoV2;
    }

    /**
     * 根据章节获取订购信息
     *
     * @param chapterIndex
     */
    private void getChaptersCharge(int chapterIndex) {
        LogUtil.e(TAG, "getChaptersCharge");
        closeTouchEvent();
        // An index of -1 becomes an empty chapter id; any other value is sent as its decimal text.
        String chapId = ((chapterIndex == -1) ? "" : chapterIndex) + "";
        // 取得当前订购
        getOrder(chapId);
    }

    /**
     * 更新阅读记录中的整本购买状态
     *
     * @param isCompelte
     */
    protected void updateReadRecord(boolean isCompelte) {
        // The DAO is reopened when it is closed, and it is closed again after the update, so each
        // call opens and closes its own session.
        if (!readRecordDaoColumn.isOpen()) {
            getDao();
        }

        ReaderRecord querReaderRecord = readRecordDaoColumn.queryReaderRecord(bookId);
        querReaderRecord.setChapTotalBuy(isCompelte);

        readRecordDaoColumn.updateReaderRecord(querReaderRecord);
        readRecordDaoColumn.close();
        // The in-memory record is updated after the stored one so that both agree on the
        // whole-book flag used by later requests.
        readerRecord.setChapTotalBuy(isCompelte);
    }


}
