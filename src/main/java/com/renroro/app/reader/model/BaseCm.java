/*
 * Wraps the SDK's reading and subscription calls for a reader screen and caches what they return
 * on local storage. Each chapter request stores bookId, content_Id, chapter_Id, index_ and the
 * caller's handler in fields, and routes the SDK reply through getChapterInfoHandler. Its
 * AbsHandler base marks the chapter subscribed on resultCode 0, or starts a subscription check on
 * 2016. For a subscribed chapter, DownloadChapterInfoTask strips the HTML from the page text and
 * writes it to a per-book .kz file. For a chapter list reply, DownloadChapterTask flattens and
 * sorts the chapters and writes them as JSON; both tasks then notify handlerBack. The subscription
 * check either opens SubscribeActivity or posts order data from a hidden web view, whose
 * JavaScript callback refetches the chapter on success.
 */
package com.renroro.app.reader.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.obletec.sdk.ObleTec;
import com.obletec.sdk.ObleTecSDKWebView;
import com.obletec.sdk.ObleTecSDKWebViewClient;
import com.obletec.sdk.ClientCallbackImpl;
import com.obletec.sdk.model.ChapterInfo;
import com.obletec.sdk.model.PageInfo;
import com.obletec.sdk.model.VolumeInfo;
import com.google.gson.Gson;
import com.renroro.app.reader.dao.beans.BookSDir;
import com.renroro.app.reader.dataAdapter.comparator.BookChapterIdComparator;
import com.renroro.app.reader.ui.SubscribeActivity;
import com.renroro.app.reader.ui.TurnPageActivity;
import com.renroro.app.reader.utils.DialogUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.OrderManager;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.v2.dialog.ReadPageCMCCOrderDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseCm {
	final String TAG = BaseCm.class.getSimpleName();
//记录网络请求结果bundle
	Bundle extras;
	/**
	 * The subscription paths check this for null before each use, but localBookHandler and
	 * dealLocalBookParserError call it directly, so it must be set before any local-book message
	 * is delivered.
	 */
	DialogUtil dialogUtil;
	
	public static final int TAG_DOWNLOAD_SUCESS = 2014;
	public static final int TAG_DOWNLOAD_FAILED = 1024;
	
    /**
     * Static, so every instance shares it. subscribeInBackground posts the order data to this
     * address, so it must hold a real page address before that runs.
     */
    public static String url = "";
    
    /** 判断是否为本地书籍标签：是 */
    public static final String TAG_IS_LOCAL_BOOK = "isLcoal";
    
    /** 标签- 绑定手机号 */
    public static final String FLAG_BIND_PHONENUM = "bind_phonenum";
    /** 标签-订购下载 */
    public static final String FLAG_SUBSCRIBE_DOWNLOAD = "subscribe_downlad";
    /** 标签-在线订购 */
    public static final String FLAG_SUBSCRIBE_CHAPTER = "subscribe_chapter";
    
    /**
     * Request code passed to startActivityForResult when the subscribe page is opened from a
     * TurnPageActivity.
     */
    public static final int REQUSET = 10;

    /**
     * These ids are written by getChapterInfo, preGetChapterInfo and getChapterList, and read
     * later by the handlers, tasks and subscription paths. A newer request changes the chapter
     * that any pending callback will act on.
     */
    public String content_Id;
    public String chapter_Id;
    public String bookId;
    public String index_;

    /** 该章节是否去订购或登陆过 */
    boolean isShow;

    /**
     * Caller's handler for completion messages. Both download tasks notify it only when it is
     * non-null, and go2SubcribeActivity treats null as a preload and skips the subscribe page.
     */
    Handler handlerBack;

    private Context mContext;

    public ReadPageCMCCOrderDialog readPageCMCCOrderDialog;

    /** 该章是否订购成功对象 */
    private ChapterInfo chapterInfo;

    private String chapterName;

    /**
     * The context shows toasts and sends broadcasts, and the subscription paths cast it to
     * Activity. For those paths it should be an Activity.
     */
    public BaseCm(Context context) {
        this.mContext = context;
    }

    // getter and setter start//
    /** 该章的名字 */
    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    /** 是否去订购或登陆了 */
    public boolean isShow() {
        return isShow;
    }

    public void setisShow(boolean isShow) {
        this.isShow = isShow;
    }

    // getter and setter end //

    /**
     * 本地书籍返回值处理处理逻辑
     */
    public Handler localBookHandler = new Handler() {

        // The flag belongs to the handler instance, so a message with an unlisted code keeps the
        // value left by the previous message.
        private boolean parserOk = true;

        // For every message code, marks the bundle as local-book data and closes the progress
        // dialog. The list and volume codes also tag the bundle through the "TAG" key.
        @Override
        public void handleMessage(Message msg) {

            extras = msg.getData();
            int what = msg.what;
            // The flag is written into the message's own bundle, which extras now refers to.
            extras.putBoolean(TAG_IS_LOCAL_BOOK, true);

            Intent intent = new Intent();

            switch (what) {
            case 2344:
                parserOk = true;
                extras.putString("TAG", "chapterInfoList");
                break;
            case 2346:
                parserOk = true;
                extras.putString("TAG", "volumeList");
                break;
            case 2345:
                parserOk = true;
                break;
            // Parse failure: the error code and chapter id are read from the bundle and turned
            // into a toast.
            case 2343:
                parserOk = false;

                extras.getInt("type");
                int errorCode = extras.getInt("errorCode");
                String chapterID = extras.getString("chapterId");
                dealLocalBookParserError(errorCode, chapterID);
                break;
            default:
                break;
            }

            if (parserOk) {
                intent.putExtras(extras);
            }

            // Runs for every message, including the default case, so the dialog closes even for
            // codes nothing else handles.
            dialogUtil.cancelProgressDialog();
        }
    };

    /**
     * 本地书籍解析出错
     * 
     * @param errorCode
     * @param chapterID
     */
    protected void dealLocalBookParserError(int errorCode, String chapterID) {
        // Builds the toast text from the error code. For example, code 102 with chapter "c7" gives
        // "解析失败：(无法找到指定章节 c7(102)". A code outside the listed cases, such as 4, gets no
        // description: "解析失败：((4)".
        StringBuffer sb = new StringBuffer();
        sb.append("解析失败：");
        sb.append("(");
        switch (errorCode) {
        case 1:
            sb.append("业务不可用（用户欠费、黑名单用户等不允许用户使用业务）");
            break;
        case 2:
            sb.append("订购关系不存在");
            break;
        case 3:
            sb.append("系统正忙，稍候再试");
            break;
        case 9:
            sb.append("其他错误");
            break;
        case 100:
            sb.append("MEB文件未找到");
            break;
        case 101:
            sb.append("无法解析章节列表");
            break;
        case 102:
            sb.append("无法找到指定章节 " + chapterID);
            break;
        case 103:
            sb.append("MEB文件损坏");
        }
        sb.append("(");
        sb.append(errorCode);
        sb.append(")");

        dialogUtil.displayToast(sb.toString());
    }

    /**
     * 获取内容信息
     * 
     * @param contentId
     * @param handler
     */
    public void getContentInfo(String contentId, Handler handler) {
        // Pass-through: the SDK reply goes straight to the given handler, and no field of this
        // object changes.
        ObleTec.getInstance().getContentInfo(contentId, handler);
    }

    /*** 获取章节页信息 **/
    public void getChapterInfo(String bookId, String contentId, String chapterId, String index,
            String pageOrder, String offset, String numberOfPages, Handler handler) {
        // The SDK reply goes to getChapterInfoHandler rather than to handler. The caller's handler
        // only receives what 2 after the chapter cache task finishes.
        this.bookId = bookId;
        this.content_Id = contentId;
        this.chapter_Id = chapterId;
        this.handlerBack = handler;
        this.index_ = index;
        ObleTec.getInstance().getChapterInfo(contentId, chapterId, pageOrder, offset, numberOfPages,
                getChapterInfoHandler);
    }

    /**
     * 预加载章节页信息
     * 
     * @param bookId
     * @param contentId
     * @param chapterId
     * @param index
     * @param pageOrder
     * @param offset
     * @param numberOfPages
     * @param handler
     */
    public void preGetChapterInfo(String bookId, String contentId, String chapterId, String index,
            String pageOrder, String offset, String numberOfPages, Handler handler) {
        // Does the same as getChapterInfo. A preload is recognised downstream only when the
        // handler passed here is null.
        this.bookId = bookId;
        this.content_Id = contentId;
        this.chapter_Id = chapterId;
        this.handlerBack = handler;
        this.index_ = index;
        ObleTec.getInstance().getChapterInfo(contentId, chapterId, pageOrder, offset, numberOfPages,
                getChapterInfoHandler);
    }

    /**
     * 获取章节信息
     * 
     * @param contentId
     * @param start
     * @param count
     * @param handler
     */
    public void getChapterList(String contentId, int start, int count, Handler handler) {
        // start and count are turned into strings for the SDK. The reply goes to
        // getChapterListHandler, and handler later receives the chapter-number map in msg.obj.
        this.content_Id = contentId;
        this.handlerBack = handler;
        ObleTec.getInstance().getChapterList(contentId, start + "", count + "", getChapterListHandler);
    }

    /**
     * 客户端下载内容
     * 
     * @param contentId
     * @param handler
     */
    public void downloadContent(String contentId, Handler handler) {
        // Pass-through; the reply goes directly to the caller's handler.
        ObleTec.getInstance().downloadContent(contentId, handler);
    }

    /**
     * 下载确认
     * 
     * @param transactionId
     * @param contentId
     * @param isSuccessful
     * @param isNormal
     * @param length
     * @param errorCode
     * @param endTime
     * @param handler
     */
    public void downloadContentAck(String transactionId, String contentId, String isSuccessful,
            String isNormal, long length, String errorCode, long endTime, Handler handler) {
        // Forwards every acknowledgement argument to the SDK unchanged; the reply goes directly to
        // handler.
        ObleTec.getInstance().downloadContentAck(transactionId, contentId, isSuccessful, isNormal, length,
                errorCode, endTime, handler);
    }

    /**
     * 获取Clien token
     * 
     * @param handler
     */
    public void getAccessToken(Handler handler) {
        // Pass-through; the token reply goes directly to the caller's handler.
        ObleTec.getInstance().getAccessToken(handler);
    }

    /**
     * 获取文件路径
     * 
     * @return 文件路径
     */
    public String getContentPath() {
        // For content_Id "abc" this gives the external storage root followed by
        // "/obletec_sdk_demo_books/abc.meb". A null id is concatenated as the text "null".
        String path = Environment.getExternalStorageDirectory() + "";
        return (path + "/obletec_sdk_demo_books/" + content_Id + ".meb");
    }

    /**
     * 获取书籍分类中缓存章节列表的Handler
     */
    Handler getChapterListHandler = new Handler() {
        Bundle data;

        // Acts only on what 67 with resultCode 0. Any other reply is dropped, and in that case
        // handlerBack hears nothing.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            data = msg.getData();
            switch (what) {
            case 67:
                int resultCode = data.getInt("resultCode");
                if (resultCode == 0) {
                    // Each successful reply starts a new task on the main thread, and the bundle
                    // is handed to the background work.
                    new DownloadChapterTask().execute(data);
                }
                break;
            default:
                break;
            }
        };
    };

    /*** 判断当前章节是否可观看的回调处理 ***/
    Handler isContinueTaskHandler = new Handler() {
        // Only what 3071 is handled. For 200, dealResult decides between subscribing in the
        // background and opening the subscribe page. For -1003 and -1002, control reaches the
        // generic toast below the switch. Any unlisted code returns without feedback.
        public void handleMessage(Message msg) {
            if (msg.what == 3071) {
                Bundle data = msg.getData();
                int responseCode = data.getInt("responseCode");
                switch (responseCode) {
                case -1003:
                    break;
                case -1000:
                    if (dialogUtil != null) {
                        dialogUtil.displayToast("Request Error: 请求异常 " + responseCode);
                    }
                case -1001:
                    if (dialogUtil != null) {
                        dialogUtil.displayToast("Request Error: 网络异常 " + responseCode);
                    }
                case -1002:
                    if (dialogUtil != null) {
                        dialogUtil.displayToast("Request Error: " + responseCode + ", 服务器响应超时，请求稍候重试。");
                    }
                    break;
                case 200:
                    // dealResult reads the boolean "result" from the same bundle.
                    dealResult(data);
                    return;
                default:
                    return;
                }
                // Reached only by the codes whose case ends in break rather than return.
                if (dialogUtil != null) {
                    dialogUtil.displayToast("Request Error: " + responseCode + ", 网络不好，请检查。");
                }
            }
        };
    };

    /***
     * 获取章节内容的处理逻辑 CALLBACK_GETCHAPTERINFO：章节信息接口
     * */
    private Handler getChapterInfoHandler = new AbsHandler() {
    	
        // super.handleMessage runs first and sets isSubscribed from resultCode. So case 2 caches
        // content only when resultCode is 0, while resultCode 2016 has already started the
        // subscription check.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
            case 2:
                if (isSubscribed) {
                    extras = msg.getData();
                    chapterInfo = (ChapterInfo) extras.getSerializable("chapterInfo");
                    if (chapterInfo != null) {
                        // Joins the text of every page in order. When the page list is null or
                        // empty, it falls back to the chapter-level content.
                        StringBuilder pageContent =new StringBuilder();
                        List<PageInfo> pageInfoList = chapterInfo.getPageList();
                        if (pageInfoList != null && pageInfoList.size() > 0) {
                            for (PageInfo pageInfo : chapterInfo.getPageList()) {
                                pageContent.append(pageInfo.getPageContent());
                            }
                        } else {
                            pageContent.append(chapterInfo.getPageContent());
                        }

                        // 下载章节缓存
                        DownloadChapterInfoTask task = new DownloadChapterInfoTask();
                        // The task's bookId and index_ are captured when it is constructed here,
                        // before execute runs.
                        task.execute(pageContent.toString());

                        // isShow is set to true only by the subscribeContent callback. So the
                        // purchase toast appears once, after a successful background order, and
                        // the flag is then cleared.
                        if (isShow) {
                            Toast.makeText(mContext, "购买成功", Toast.LENGTH_SHORT).show();
                            setisShow(false);
                        }
                    }

                }
                break;

            default:
                break;
            }
        }
    };

    /**
     * 根据电子阅读章节内容处理器
     */
    public class MyClientCallbackImpl extends ClientCallbackImpl {

        @Override
        public String onCallBack(JSActions action, HashMap<String, String> mParams) {
            switch (action) {
            case subscribeContent: {
                String codeSubscribeContent = mParams.get("code");
                String codeDescSubscribeContent = mParams.get("code_desc");
                if ("200".equals(codeSubscribeContent)) {
                    // 订购章节成功
                    setisShow(true);
                    // Refetches with null paging arguments, using whichever content_Id and
                    // chapter_Id were set last. The reply passes through getChapterInfoHandler, so
                    // the content is cached and handlerBack is notified as usual.
                    ObleTec.getInstance().getChapterInfo(content_Id, chapter_Id, null, null, null,
                            getChapterInfoHandler);
                } else if ("90008".equals(codeSubscribeContent)) {
                    if (dialogUtil != null) {
                        dialogUtil.cancelProgressDialog();
                    }
                    // 重新登录
                    if (dialogUtil != null) {
                        dialogUtil.displayToast("订购失败，返回码：" + codeSubscribeContent + ", "
                                + codeDescSubscribeContent + "\n需要引导用户重新登录");
                    }
                } else {
                    if (dialogUtil != null) {
                        dialogUtil.cancelProgressDialog();
                    }
                    if (dialogUtil != null) {
                        dialogUtil.displayToast("订购失败，返回码：" + codeSubscribeContent + ", "
                                + codeDescSubscribeContent);
                    }
                }
                break;
            }
            }
            return "";
        }
    }

    /**
     * The order check runs only when both ids are set, and its reply goes to
     * isContinueTaskHandler. The broadcast below is sent in either case.
     */
    protected void showSubscribeDialog() {
        if (chapter_Id != null && content_Id != null) {
            ObleTec.getInstance().checkAgentOrder(content_Id, chapter_Id, isContinueTaskHandler);
        }

        // The broadcast carries type 9, an empty url and the file name "yidong".
        Intent nofityIntent = new Intent("com.yyxu.download.activities.DownloadListActivity");
        nofityIntent.putExtra("type", 9);
        nofityIntent.putExtra("url", "");
        nofityIntent.putExtra("fileName", "yidong");
        mContext.sendBroadcast(nofityIntent);
    }

    /**
     * Extracts paragraph text from an HTML body. For "<body><p>A</p><p>B</p></body>", group 3 is
     * "A</p><p>B</p>", which becomes "A\nB\n". The greedy group stops before the last closing body
     * or p tag, and without DOTALL a match cannot span a line break.
     */
    private String sMatcher(String resultStr) {
        Pattern pattern = Pattern
                .compile("<(BODY|body)(.*?)<[pP]>(.*)((</(BODY|body)>)|(</[pP]>))");
        Matcher matcher = pattern.matcher(resultStr);
        String tempTotal = "";
        // Each match replaces tempTotal, so only the last match survives. With no match, the empty
        // string is returned.
        while (matcher.find()) {
            tempTotal = matcher.group(3).trim().replaceAll("<[pP]>", "")
                    .replaceAll("</[pP]>", "\n");
        }
        return tempTotal;
    }

    /**************************************************************************************************************************************************************************/
    // 下载整本书章节及相关
    public class DownloadChapterTask extends AsyncTask<Bundle, String, HashMap<String, String>> {
        Handler mHandler;

        Context mContext;
        
        Bundle data;
        
        HashMap<String, String> lists;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected HashMap<String, String> doInBackground(Bundle... params) {
            // Only the first bundle is used.
            data = params[0];
            // 章节 volumeList
            ArrayList<VolumeInfo> volumeInfoList = (ArrayList<VolumeInfo>) data
                    .getSerializable("volumeList");
            // If the volume list is null or empty, lists stays null, and handlerBack receives a
            // message whose obj is null.
            if (volumeInfoList != null && volumeInfoList.size() > 0) {
                ArrayList<ChapterInfo> mChapterList = new ArrayList<ChapterInfo>();
                for (VolumeInfo volume : volumeInfoList) {
                    mChapterList.addAll((ArrayList<ChapterInfo>) volume.getChapterList());
                }

                if (!mChapterList.isEmpty()) {
                    // 用章节ID排序
                    BookChapterIdComparator c = new BookChapterIdComparator();
                    // Sorting happens before numbering, so the keys assigned below follow the
                    // comparator's order.
                    Collections.sort(mChapterList, c);
                    ChapterInfo chapterInfo = mChapterList.get(0);
                    chapterInfo.getChapterID();
                    chapterInfo.getChapterName();
                    chapterInfo.getType();
                    int count = 0;
                    List<BookSDir> list = new ArrayList<BookSDir>();
                    HashMap<String, String> slist = new HashMap<String, String>();
                    // Keys are 1-based positions as strings. Sorted ids [c1, c2] give
                    // {"1":"c1","2":"c2"}. The price field holds the chapter type as text.
                    for (ChapterInfo item : mChapterList) {
                        count++;
                        BookSDir bookSDir = new BookSDir();
                        bookSDir.setChapterid(item.getChapterID());
                        bookSDir.setName(item.getChapterName());
                        bookSDir.setPrice(String.valueOf(item.getType()));
                        list.add(bookSDir);
                        slist.put(String.valueOf(count), item.getChapterID());
                    }

                    Gson gson = new Gson();

                    // Gson serialises the list as a JSON array of BookSDir objects.
                    String bookInfos = gson.toJson(list);

                    if (!TextUtils.isEmpty(bookInfos) && bookInfos.length() > 0) {
                        // One directory per content id under StorageUtils.ONLINE_FILE_ROOT; the
                        // file below is bookinfoall.txt inside it.
                        File file0 = new File(StorageUtils.ONLINE_FILE_ROOT + content_Id);
                        if (!file0.exists()) {
                            file0.mkdirs();
                        }

                        File file = new File(StorageUtils.ONLINE_FILE_ROOT + content_Id
                                + "/bookinfoall.txt");
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        OutputStreamWriter write;
                        try {
                            // FileOutputStream replaces any earlier bookinfoall.txt. Write errors
                            // are printed and swallowed, and the map is still returned.
                            write = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
                            BufferedWriter writer = new BufferedWriter(write);
                            writer.write(bookInfos);
                            writer.flush();
                            writer.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Assigned whether or not the file write succeeded.
                    lists = slist;
                }
            }
            
            return lists;
        };

        @Override
        protected void onPostExecute(HashMap<String, String> slist) {

            // The message has the default what of 0 and carries the chapter map in obj.
            if (handlerBack != null) {
            	Message message = new Message();
            	message.obj = slist;
                handlerBack.sendMessage(message);
            }
        }
    }

    /**************************************************************************************************************************************************************************/
    // 在线阅读，下载章节缓存
    public class DownloadChapterInfoTask extends AsyncTask<String, String, String> {

        Handler mHandler;

        Context mContext;

        String pageContent;

        private final String taskBookId = bookId;

        private final String taskIndex = index_;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
           
            // If the markup does not match, sMatcher returns an empty string, nothing is written,
            // and the caller is still notified.
            pageContent = params[0];
            pageContent = sMatcher(pageContent);
            if (!TextUtils.isEmpty(pageContent) && pageContent.length() > 0) {
           
                // bookId and index_ are captured when the task is created, so a later
                // getChapterInfo call does not change the target path.
                File file0 = new File(StorageUtils.ONLINE_FILE_ROOT + taskBookId);
                if (!file0.exists()) {
                    file0.mkdirs();
                }

                // With bookId "b1" and index "3", this gives ONLINE_FILE_ROOT + "b1/3.kz". An
                // existing file is overwritten by the stream below.
                File file = new File(StorageUtils.ONLINE_FILE_ROOT + taskBookId + "/" + taskIndex
                        + ".kz");
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                OutputStreamWriter write;
                try {
                    write = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
                    BufferedWriter writer = new BufferedWriter(write);
                    writer.write(pageContent);
                    writer.flush();
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            // onPostExecute ignores this value and always sends what 2, whether or not a file was
            // written.
            return "0000";
        };

        @Override
        protected void onPostExecute(String result) {

            if (handlerBack != null) {
                handlerBack.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Opens the chapter subscribe page with the current ids and the FLAG_SUBSCRIBE_CHAPTER flag. A
     * null handlerBack is treated as a preload, which shows a toast and logs instead.
     */
    private void go2SubcribeActivity() {
        // 判断是否预加载
        if (handlerBack == null) {
            Toast.makeText(mContext, "预加载章节,不跳转订购wap页面", Toast.LENGTH_SHORT).show();
            LogUtil.e(TAG, "预加载章节,不跳转订购wap页面");
        } else {
            if (dialogUtil != null) {
                dialogUtil.cancelProgressDialog();
            }
            Intent intent = new Intent(mContext, SubscribeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("content_Id", content_Id);
            bundle.putString("bookId", bookId);
            bundle.putString("flag", FLAG_SUBSCRIBE_CHAPTER);
            bundle.putString("chapter_Id", chapter_Id);
            bundle.putString("index_", index_);
            intent.putExtras(bundle);
            try {
                // If the context is not an Activity, the cast throws, and the catch starts the
                // page through the plain context instead.
                Activity activity = (Activity) mContext;
                if (activity instanceof TurnPageActivity) {
                    // 如果是在缓冲进来 需要返回重新请求章节内容
                    activity.startActivityForResult(intent, REQUSET);
                } else {
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                mContext.startActivity(intent);
                e.printStackTrace();
            }
        }
    }

    /**
     * A true "result" subscribes in the background, and false opens the subscribe page. Any
     * exception, including an encoding failure, is printed and not passed on.
     */
    private void dealResult(Bundle data) {
        try {
            boolean isContinue = data.getBoolean("result");
            if (isContinue) {
                subscribeInBackground();
            } else {
                go2SubcribeActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an invisible web view and registers MyClientCallbackImpl on it, so the page's
     * JavaScript result reaches onCallBack. It then attaches the view to the activity at zero size
     * and posts the order data, UTF-8 encoded, to url. Each call adds one more view.
     */
    private void subscribeInBackground() throws UnsupportedEncodingException {
        if (mContext != null) {
            Activity mActivity = (Activity) mContext;
            ObleTecSDKWebView internalWebView = new ObleTecSDKWebView(mContext);
            internalWebView.setVisibility(View.INVISIBLE);
            ObleTec.getInstance().addJavascriptInterface(internalWebView, new MyClientCallbackImpl(),
                    new ObleTecSDKWebViewClient(mContext) {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    });
            
            mActivity.addContentView(internalWebView, new ViewGroup.LayoutParams(0, 0));
            byte[] postData = OrderManager.getPostData(content_Id, chapter_Id).getBytes("UTF-8");
            internalWebView.postUrl(url, postData);
        }
    }
    
    //公共回调类，接受返回值并判断
    public class AbsHandler extends Handler{
    	Bundle data;
    	//标记是否已经订购成功此章节
    	protected boolean isSubscribed = false;
    	String dialogMsg = "您还没有订购该内容，点击确定将跳转到订购页面";
    	
    	@Override
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		isSubscribed = false;
    		data = msg.getData();
    		int resultCode = data.getInt("resultCode");
    		switch (resultCode) {
			case 0:
				isSubscribed  = true;
				break;
			case 2016:
				showSubscribeDialog();
				break;

			default:
				break;
			}
    	}

    }
}
