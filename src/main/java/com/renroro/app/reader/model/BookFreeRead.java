/*
 * Downloads an online book and opens it for reading. A pre-download request, or a paid one, goes
 * out first, and PreDownLoadResponseHandler reads the server reply to decide whether to download,
 * show a purchase or login screen, or just signal that loading has ended. Downloads run through
 * DownloadTask, which reports to handler; handler unpacks the archive into the book's folder under
 * StorageUtils.ONLINE_FILE_ROOT, renames the chapter files, and then either opens TurnPageActivity
 * or broadcasts that the chapter is ready. The callbacks read state kept in fields (context,
 * bookId, chapId, downloadtype and the flags), so init and the setters must run before a download
 * starts. Other helpers read the book's JSON chapter list files to build reader arrays, or strings
 * of chapter numbers whose files are missing.
 */
package com.renroro.app.reader.model;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookDirTest;
import com.renroro.app.reader.dao.beans.BookOnlineColumn;
import com.renroro.app.reader.download.DownloadTask;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.http.ResponseCodes;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.BookDownInfoResp;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.ui.TurnPageActivity;
import com.renroro.app.reader.ui.OrderInfoActivity;
import com.renroro.app.reader.ui.ShowDialogActivity;
import com.renroro.app.reader.utils.BookInfoUtils;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.CompressUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class BookFreeRead implements BookReadInterface {
    /**
     * Set by init and used for every broadcast, toast, activity start and database access, so it
     * must be set before any download or callback runs.
     */
    private Context context;
    
    /**
     * Read when a download finishes: true opens the reader after a load-over broadcast; false only
     * broadcasts down-over with chapId.
     */
    public boolean isJump2Activity = false;
     
    public boolean isShowLoading = true;
    
    /**
     * Passed unchanged to TurnPageActivity as the isChapTotalBuy extra.
     */
    private boolean isChapTotalBuy;
    
    /**
     * When true, a successful unpack in handler also starts bookCollectRead.
     */
    private boolean isNeedCollect;
    
    /**
     * Cast to int and passed as curChapterPosition, so values beyond the int range wrap.
     */
    private long progressPosition;
    
    /**
     * Forwarded to OrderInfoActivity when the server reply requires a purchase.
     */
    private boolean isAutoVis;
    
    private long startTime;
    private long endTime;
    private BookInfo mBookInfo;
    /**
     * 图书下载地址
     */
    private String downUrl;
    /**
     * 图书封面下载地址
     */
    private String coverDownUrl;
 
    /**
     * Created afresh on each bookCollectRead call; it replaces any earlier instance.
     */
    private BookCollectRead mBookCollectRead;
    
    public boolean isChapTotalBuy() {
        return isChapTotalBuy;
    }

    public void setChapTotalBuy(boolean isChapTotalBuy) {
        this.isChapTotalBuy = isChapTotalBuy;
    }
    
    public boolean isNeedCollect() {
        return isNeedCollect;
    }

    public void setNeedCollect(boolean isNeedCollect) {
        this.isNeedCollect = isNeedCollect;
    }
    
    public long getProgressPosition() {
        return progressPosition;
    }

    public void setProgressPosition(long progressPosition) {
        this.progressPosition = progressPosition;
    }
    
    public boolean isAutoVis() {
        return isAutoVis;
    }

    public void setAutoVis(boolean isAutoVis) {
        this.isAutoVis = isAutoVis;
    }
    
    public String getChapId() {
        return chapId;
    }

    public void setChapId(String chapId) {
        this.chapId = chapId;
    }
    
    public boolean isJump2Activity() {
        return isJump2Activity;
    }

    public void setJump2Activity(boolean isJump2Activity) {
        this.isJump2Activity = isJump2Activity;
    }
    
    /**
     * Last reply parsed in PreDownLoadResponseHandler.onSuccess. It is overwritten on every
     * response, including the reply to the paid request.
     */
    private BookDownInfoResp mBookDownInfoResp;
    
    /**
     * Only context and bookId are set here; chapId, the flags and the download parameters keep
     * their defaults until their setters or preDownLoad change them.
     */
    public void init(Context mContext, String mBookId) {
        this.context = mContext;
        this.bookId = mBookId;
    }
    
    /**
     * 线程数量
     */
    String threadcount = "1";
    /**
     * 线程ID
     */
    String threadId = "66";
    /**
     * 线程ID
     */
    String threadChapterId = "67";
    /**
     * 下载类型
     */
    String downloadtype = "2";
    /**
     * 图书ID
     */
    private String bookId = "172100";

    /**
     * mobilenumber参数
     */
    private String mobilenumber = "172100";
    /**
     * 下载标示
     */
    private String type = "0";
    /**
     * 章节ID
     */
    private String chapId = "3";
    /**
     * Chapter id given to the last preDownLoad call. actionDownLoad passes it to
     * BusinessUtil.isExBookChapter; before any preDownLoad it is empty.
     */
    private String mIsEChapId ="";
    
    /**
     * Stores the URL only; nothing is downloaded here.
     */
    public void setParams(String mDownUrl) {
        this.downUrl = mDownUrl;
    }
    
    public void showProgressDialog(Context context) {
       
    }
    
    /**
     * 检查图书文件夹下是否有文件
     * @return
     */
    @Override
    public Boolean checkDownLoad() {
        try {
            // True only when bookinfo.txt exists in the book folder. Any exception while building
            // or checking the path gives false instead of propagating.
            File mFile = new File(StorageUtils.ONLINE_FILE_ROOT + bookId + File.separator + "bookinfo.txt");
            if (mFile.exists()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * 检查图书文件夹下是否有文件
     * @return
     */
    public Boolean checkChpaterDownLoad() {
        try {
            // Same check as checkDownLoad, but for bookinfoall.txt, the file that
            // bookReaderActvity1New parses for the chapter list.
            File mFile = new File(StorageUtils.ONLINE_FILE_ROOT + bookId + File.separator + "bookinfoall.txt");
            if (mFile.exists()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * 向数据库存储记录后直接执行下载
     * @param mobilenumber
     * @param bookId
     * @param mChapId
     * @param type
     * @param downloadtype
     */
    public void freeDownload(String mobilenumber, String bookId, String mChapId, String type, String downloadtype) {
        // The row is written before the download starts, so the book is recorded even if the
        // download later fails. This path has no server pre-check; it goes straight to
        // actionDownLoad and its isExBookChapter test.
        checkBookOnlineFreeTable(bookId);//免费本向数据库存储一条记录，以便于我的书架里可以查询
        actionDownLoad(HttpRequestUrl.BOOK_DOWNLOADFRREE_URL + "mobilenumber=" + mobilenumber + "&bookId=" + bookId + "&chapId=" + mChapId + "&type=" + type + "&downloadtype="
                + downloadtype + "&user_key=" + StorageUtils.getUserLoginInfo(PocketreadingApplication.mApp, "user_key"));
    }
    
    public void freeBookAllDownloadForBookShelf(String mobilenumber, String bookId, String type, String downloadtype) {
        // Skips both the database row and the isExBookChapter test, and always downloads through
        // actionAllDownLoad with the fixed chapter range string.
        actionAllDownLoad(HttpRequestUrl.BOOK_DOWNLOADFRREE_URL + "mobilenumber=" + mobilenumber + "&bookId=" + bookId + "&chapId=1-10000&type=" + type + "&downloadtype=" + downloadtype + "&user_key=" + StorageUtils.getUserLoginInfo(PocketreadingApplication.mApp, "user_key"));
    }
    
    public void freeBookAllDownload(String mobilenumber, String bookId, String type, String downloadtype) {
        // Builds the same request URL as freeBookAllDownloadForBookShelf and starts the same
        // download.
        actionAllDownLoad(HttpRequestUrl.BOOK_DOWNLOADFRREE_URL + "mobilenumber=" + mobilenumber + "&bookId=" + bookId + "&chapId=1-10000&type=" + type + "&downloadtype=" + downloadtype + "&user_key=" + StorageUtils.getUserLoginInfo(PocketreadingApplication.mApp, "user_key"));
    }
    
    public String getFreeBookAllDownloadUrl(String mobilenumber, String bookId, String type, String downloadtype) {
        // Returns the URL that freeBookAllDownload would request, without recording or downloading
        // anything.
        String url =HttpRequestUrl.BOOK_DOWNLOADFRREE_URL + "mobilenumber=" + mobilenumber + "&bookId=" + bookId + "&chapId=1-10000&type=" + type + "&downloadtype=" + downloadtype + "&user_key=" + StorageUtils.getUserLoginInfo(PocketreadingApplication.mApp, "user_key");
        return url;
    }
    
    
    /**
     * 预下载，存在服务器数据返回，否则无数据返回
     */
    public void preDownLoad(String mMobilenumber, String mBookId, String mChapId, String mType, String mDownloadtype) {
        // The parameters are copied into fields before the request because the asynchronous reply
        // reads them later: bookId in the database and download steps, downloadtype in the paid
        // retry, and mIsEChapId in actionDownLoad.
        this.type = mType;
        this.downloadtype = mDownloadtype;
        this.mobilenumber = mMobilenumber;
        this.bookId = mBookId;
        mIsEChapId  = mChapId ;
        //data_print_1
        CommonUtil.startTimePoint();
        // Each request gets a new PreDownLoadResponseHandler bound to the current context.
        RequestHttpClient.getInstance().bookDownLoad(new PreDownLoadResponseHandler(context), mobilenumber, bookId, mChapId, type, downloadtype);
    }
    
    /**
     * 预下载，存在服务器数据返回，否则无数据返回
     */
    public void prePayedDownLoad(String mMobilenumber, String mBookId, String mChapId, String mAuto_buy, String mDownloadtype) {
        // Shares the response handler with preDownLoad, so the reply to the paid request goes
        // through the same isNeedBuy branches in onSuccess.
        RequestHttpClient.getInstance().vippay(new PreDownLoadResponseHandler(context), mMobilenumber, mBookId, mChapId, mAuto_buy, mDownloadtype);
    }
    
    /**
     * 预下载操作，存在服务器数据返回时执行
     * @param mDownUrl
     */
    public void actionDownLoad(final String mDownUrl) {
        // When isExBookChapter reports true for bookId and mIsEChapId, nothing is downloaded;
        // message 1 skips the unpack step and goes straight to opening the reader or broadcasting
        // down-over.
        if(BusinessUtil.isExBookChapter(bookId,mIsEChapId )){
            handler.sendEmptyMessage(1);
        }else{
            //data_print_3
            CommonUtil.startTimePoint();
          
            DownloadTask downloadTask = new DownloadTask(context,handler);
            // The archive name includes the current time in milliseconds, so two downloads started
            // in different milliseconds write separate temporary files. The third and fourth
            // strings carry threadcount and threadId.
            downloadTask.execute(new String[]{mDownUrl,StorageUtils.ONLINE_FILE_ROOT + System.currentTimeMillis()+"ChapBatAuthWithPD.gz",
                    threadcount, threadId});
        }
    }
    
    public void actionAllDownLoad(final String mDownUrl){
        LogUtil.e("reader", "mDownUrl :"+mDownUrl);
            //data_print_3
            CommonUtil.startTimePoint();
          
            DownloadTask downloadTask = new DownloadTask(context,handler);
            // Same download as actionDownLoad, but without the isExBookChapter test; its messages
            // also land in handler.
            downloadTask.execute(new String[]{mDownUrl,StorageUtils.ONLINE_FILE_ROOT + System.currentTimeMillis()+"ChapBatAuthWithPD.gz",
                    threadcount, threadId});
    }
    
    /**
     * 全本下载，没有处理验证
     * @param mDownUrl
     */
    public void actionDownLoadChapter(final String mDownUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The full-book path uses the fixed archive name ChapBatAuthPD.gz and
                // threadChapterId, and reports to handlerChapter instead of handler. Two
                // overlapping calls therefore write the same file.
                DownloadTask downloadTask = new DownloadTask(context,handlerChapter);
                downloadTask.execute(new String[]{mDownUrl,StorageUtils.ONLINE_FILE_ROOT + "ChapBatAuthPD.gz",
                        threadcount, threadChapterId});
            }
        }).start();

    }
    
    private void sendBroadcastBatchDownActEnd(){
        // Sent first in every successful pre-download reply (message -10), before the reply is
        // parsed.
        Intent intent = new Intent();
        intent.setAction("com.kongzhong.reader.batchdownActEnd");
        context.sendBroadcast(intent);
    }
    
    private void sendDownFaile(){
        // Carries chapId as chapterPositionStr so receivers can tell which chapter failed.
        Intent intent = new Intent();
        intent.putExtra("chapterPositionStr", chapId);
        intent.setAction("com.kongzhong.reader.down.faile");
        context.sendBroadcast(intent);
    }
    
    
    
    /**
     * Handles completion of actionDownLoadChapter. It unpacks the fixed archive into the book
     * folder, broadcasts that the whole book is loaded, and then deletes the archive.
     */
    private Handler handlerChapter = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message other than 0 is ignored, so nothing is unpacked or deleted for it.
            if (msg.what != 0) {
                return;
            }
            //全本下载回调
            try {
                // 解压图书
                CompressUtil.upzipFile(StorageUtils.ONLINE_FILE_ROOT + "ChapBatAuthPD.gz", StorageUtils.ONLINE_FILE_ROOT + bookId);
                Intent intentLoad = new Intent();
                intentLoad.setAction("com.kongzhong.reader.totalChpaterload.over");
                context.sendBroadcast(intentLoad);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 删除临时文件
            StorageUtils.delete(new File(StorageUtils.ONLINE_FILE_ROOT + "ChapBatAuthPD.gz"));

        }
    };
    
    /**
     * Receives DownloadTask results and the short-cut messages sent from this class. -10 ends a
     * batch action, -1 reports failure, 0 unpacks a finished archive whose path is in msg.obj, and
     * 1 skips the unpack. Other codes are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted by PreDownLoadResponseHandler.onSuccess as soon as any reply arrives.
                case -10:
                    sendBroadcastBatchDownActEnd();
                    break;
                // Failure broadcast tagged with the current chapId.
                case -1:
                    sendDownFaile();
                    break;
                // Success path. The download time is logged, the book directories are created, and
                // the archive is unpacked before anything is opened.
                case 0:
                    //data_print_4
                    CommonUtil.endTimePoint();
                    LogUtil.e("reader", "D : "+String.valueOf(CommonUtil.endTime-CommonUtil.startTime));
                            
                    // msg.obj must be the String path of the downloaded archive; another type
                    // makes this cast throw.
                    String zipFileName = (String) msg.obj;
                    
                    // 创建目录
                    BusinessUtil.creatBookdirs(bookId);
                    
                    //data_print_6
                    CommonUtil.startTimePoint();
                    
                    // Order matters. The package is unpacked first, then the per-user downinfo.txt
                    // inside it is read to rename the chapter files by index, and only after that
                    // is the info file deleted. An IOException at any step sends the failure and
                    // load-over broadcasts, removes the temporary archive and ends the handling there.
                    try {
                        // 解压文件
                        CompressUtil.upzipFile(zipFileName, StorageUtils.ONLINE_FILE_ROOT + bookId);
                        // The info file name starts with the logged-in user id, so the file read
                        // here is the one the package holds for this user.
                        String userId = StorageUtils.getUserLoginInfo(context, "user_id");
                        File file = new File(StorageUtils.ONLINE_FILE_ROOT + bookId + "/" + userId + "downinfo.txt");
                        String ss =  new String(FileUtils.getFileBytes(file), "UTF-8");
                        // 变更名字
                        CompressUtil.changeFileName2Index(bookId, ss);
                        
                        // Removed after the rename because its contents are only needed to map
                        // chapter files to indexes.
                        file.delete();
                    } catch (IOException e) {
                        sendDownFaile();
                        e.printStackTrace();
                        StorageUtils.delete(new File(zipFileName));
                        Intent intentLoad = new Intent();
                        intentLoad.setAction("com.kongzhong.reader.load.over");
                        context.sendBroadcast(intentLoad);
                        break;
                    }
                    // 删除临时文件
                    StorageUtils.delete(new File(zipFileName));
                    
                    CommonUtil.endTimePoint();
                    LogUtil.e("reader", "E : "+String.valueOf(CommonUtil.endTime-CommonUtil.startTime));

                    // Collection runs after the archive is removed and before the reader opens or
                    // the down-over broadcast goes out.
                    if (isNeedCollect) {
                        bookCollectRead();
                    }
                    
                    // Load-over goes out before the reader is launched, so listeners can end their
                    // loading state first.
                    if (isJump2Activity) {
                        Intent intentLoad = new Intent();
                        intentLoad.setAction("com.kongzhong.reader.load.over");
                        context.sendBroadcast(intentLoad);
                        bookReaderActvity();
                    } else {
                        Intent intent = new Intent();
                        // Receivers get the chapter that finished through chapterPositionStr.
                        intent.putExtra("chapterPositionStr", chapId);
                        intent.setAction("com.kongzhong.reader.down.over");
                        context.sendBroadcast(intent);
                        
                    }
                    break;
                // Sent by actionDownLoad when no download is needed. It takes the same
                // open-or-notify step as case 0, without unpacking, collecting or deleting.
                case 1:
                    
                    if (isJump2Activity) {
                            Intent intentLoad = new Intent();
                            intentLoad.setAction("com.kongzhong.reader.load.over");
                            context.sendBroadcast(intentLoad);
                            bookReaderActvity();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("chapterPositionStr", chapId);
                        intent.setAction("com.kongzhong.reader.down.over");
                        context.sendBroadcast(intent);
                        
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Entry point for opening the reader; all the work is in bookReaderActvity1New.
     */
    public void bookReaderActvity() {
        bookReaderActvity1New();
    }

    public void bookReaderActvity1New() {
        // The presence of bookinfoall.txt picks the path. Without it the reader opens with empty
        // chapter arrays and the first chapter file found in the folder; with it, full arrays are
        // built from the JSON.
        File fileTemp = new File(StorageUtils.ONLINE_FILE_ROOT + bookId + "/bookinfoall.txt");
        if(!fileTemp.exists()){
            // Used only on this path, so the reader has a file to open without a chapter list.
            String firstChapterName = getFirstChapterFileName(bookId);
            //跳转到activity传递过去参数
            String[] chapterIdList = null;
            String[] chapterNameList = null;
            long[] positionList = null;
            double[] priceList = null;
            // chapId must hold a decimal integer, or parseInt throws. For chapId "3", curPosition
            // is 2.
            int curPosition = Integer.parseInt(chapId) - 1;
            Intent intent = new Intent(context, TurnPageActivity.class);
            // 传递必要的参数
            intent.putExtra("bookId", bookId);
            // A fixed, very large length is sent because no chapter list is available to compute
            // one.
            intent.putExtra("bookLenght", 1000000000L);
            intent.putExtra("positionList", positionList);
            intent.putExtra("priceList", priceList);
            intent.putExtra("chapterIdList", chapterIdList);
            intent.putExtra("firstChapterName", firstChapterName);
            if (chapterNameList != null) {
                intent.putExtra("chapterNameList", chapterNameList);
            }
            intent.putExtra("isChapTotalBuy", isChapTotalBuy);
            intent.putExtra("curPosition", curPosition);
            // progressPosition above Integer.MAX_VALUE wraps in this cast.
            intent.putExtra("curChapterPosition", (int)progressPosition);
            context.startActivity(intent);
        }else{
            List<BookDirTest> list;
            
            String strParagraph = "";
            try {
                byte[] bytes = FileUtils.getFileBytes(fileTemp);
                // Read as UTF-8. The bookinfo.txt helpers below decode as GBK instead. On an
                // IOException the text stays empty and the parse step below ends in the error
                // toast.
                strParagraph = new String(bytes, "UTF-8");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            
            try {
                //parse json
               
                Gson gson = new Gson();
                Type type = new TypeToken<List<BookDirTest>>() {
                }.getType();
                // A null result, from empty text for example, is turned into an exception so it
                // takes the same error branch as malformed JSON.
                list = gson.fromJson(strParagraph, type);
                if (list == null) {
                    throw new IllegalStateException();
                }
                
            } catch (Exception e1) {
                // The broken file is deleted so the next open does not parse it again. The method
                // then returns without starting the reader.
                Toast.makeText(context, "章节解析错误,请重新加载.", 0).show();
                if(fileTemp!=null && fileTemp.exists()){
                    fileTemp.delete();//解析异常删除此文件
                }
                return ;
            }
            // A trailing comma in the JSON array leaves a null last element; only that one element
            // is removed. Example: [a,b,] gives three entries, and two remain.
            if (list.get(list.size() - 1) == null) {
                list.remove(list.size() - 1);
                LogUtil.e("BookRead", "过滤json中最后一个逗号，去掉最后一个null对象");
            }
            int dirLength = list.size();
            // Chapter names come from BookInfoUtils, not from this JSON, and are only passed on
            // when non-null.
            String[] chapterNameList = BookInfoUtils.getChapterNameList(bookId);
            long[] positionList = new long[dirLength];
            double[] priceList = new double[dirLength];
            String[] chapterIdList = new String[dirLength];
            
            int i = 0;
            // Each entry fills position, price and chapter id at the same index, so the three
            // arrays stay aligned.
            if (list != null && list.size() != 0) {
                for (BookDirTest bookDirTest : list) {
                    positionList[i] = bookDirTest.getP();
                    priceList[i] = bookDirTest.getPrice();
                    chapterIdList[i] = bookDirTest.getC();
                    i++;
                }
                Intent intent = new Intent(context, TurnPageActivity.class);
                // 传递必要的参数
                intent.putExtra("bookId", bookId);
                // The book length is the position value p of the last entry.
                intent.putExtra("bookLenght", list.size() != 0 ? list.get(list.size() - 1).p: 1L);
                intent.putExtra("positionList", positionList);
                intent.putExtra("priceList", priceList);
                intent.putExtra("chapterIdList", chapterIdList);
                if (chapterNameList != null) {
                    intent.putExtra("chapterNameList", chapterNameList);
                }
                intent.putExtra("isChapTotalBuy", isChapTotalBuy);
                // Out-of-range chapters fall back to the first. With 10 entries, chapId "12" gives
                // 11 > 9, so 0; chapId "5" gives 4.
                intent.putExtra("curPosition", ((Integer.parseInt(chapId) - 1)>(list.size()-1))? 0 : (Integer.parseInt(chapId) - 1));
                intent.putExtra("curChapterPosition", (int)progressPosition);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "章节目录不全，无法阅读", 0).show();
            }
        }
    }
    
    /**
     * 获取第一章文件名称
     * @param bookId
     * @return
     */
    public String getFirstChapterFileName(String bookId){
        // If dir is not a directory the result is empty. If every entry is one of the three
        // skipped names, the last name examined is returned.
        String fileName = "";
        File dir = new File(StorageUtils.ONLINE_FILE_ROOT+bookId);
        if(dir.isDirectory()){
            File[] files = dir.listFiles();
            // listFiles gives no fixed order, so "first" means the first non-excluded entry the
            // file system returns.
            for (File file : files) {
                fileName = file.getName();
                // Skips the temp file and both chapter list files, so only a chapter file can be
                // returned early.
                if(!"temp.kz".equals(fileName)&&!"bookinfoall.txt".equals(fileName)&&!"bookinfo.txt".equals(fileName)){
                    return fileName;
                }
            }
        }
        return fileName;
    }
    
    // 批量下载标示，从第几章，后面拼接后连支持界面下载信息
    public String getChapterContent(String bookID, int id){
        // Builds the list of chapters, from id forward, whose files are missing in the book
        // folder. The ids are 1-based and joined by BusinessUtil.book_down_sign. With no chapter
        // list, or no chapter missing, the result is just id.
        StringBuffer m = new StringBuffer();
        String s ;
        String ids = String.valueOf(id);
        File fileTemp = new File(StorageUtils.ONLINE_FILE_ROOT +File.separator+ bookID +File.separator+ "bookinfo.txt");
        // Without bookinfo.txt the list cannot be checked, so the requested id alone is returned.
        if(!fileTemp.exists()){
            return s = String.valueOf(ids);
        }

        List<BookDirTest> list = null;

        String strParagraph = "";
        try {
            byte[] bytes = FileUtils.getFileBytes(fileTemp);
            // bookinfo.txt is decoded as GBK, unlike bookinfoall.txt, which is UTF-8.
            strParagraph = new String(bytes, "GBK");
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            // parse json
            Gson gson = new Gson();
            Type type = new TypeToken<List<BookDirTest>>() {
            }.getType();
            list = gson.fromJson(strParagraph, type);

        } catch (Exception e1) {
            Toast.makeText(context, "章节解析错误", 0).show();
        }

        // An unreadable or unparseable file gives a null list, and the result falls back to the
        // id.
        if (list == null) {
            return ids;
        }

        // Same trailing-null cleanup as in bookReaderActvity1New.
        if (list.get(list.size() - 1) == null) {
            list.remove(list.size() - 1);
            LogUtil.e("BookRead", "过滤json中最后一个逗号，去掉最后一个null对象");
        }

        String[] chapIdList = new String[list.size()];
        HashMap<Integer, String> mIChap = new HashMap<Integer, String>();

        
        if (list != null) {
            int i = 0;
            for (BookDirTest bookDirTest : list) {
                chapIdList[i] = bookDirTest.getC();
                mIChap.put(i, chapIdList[i]);
                i++;
            }
        }
        
        
        // Checks at most book_down_num chapters, starting at id and stopping at the end of the
        // list. Example: with 4 chapters and id 3, indexes 2 and 3 are checked (chapters 3 and 4);
        // i=2 stops because 5 > 4. If only chapter 3's file is missing, m becomes "3" followed by
        // the sign.
        for (int i = 0; i < BusinessUtil.book_down_num && i+id <= mIChap.size(); i++) {
            File files = new File(StorageUtils.ONLINE_FILE_ROOT + bookID +File.separator+ mIChap.get(i+id-1) + BusinessUtil.book_down_suffix);
            if(!files.exists()){
                m.append(String.valueOf(i+id) + BusinessUtil.book_down_sign);
            }
        }
        // deleteCharAt drops the last character, which removes the trailing separator when
        // book_down_sign is one character. The "3"+sign example becomes "3".
        if(m.length()>0){
            m.deleteCharAt(m.length()-1);
            s = m.toString();
        }else{
            s = String.valueOf(id);
        }
        return s; 
    }
    
    // 批量下载标示，从第几章，后面拼接后连支持界面下载信息
    public String getDownChapterContent(String bookID,int id ){
        StringBuffer m = new StringBuffer();
        String s ;
        // Same scan as getChapterContent. The only difference is the fallback when bookinfo.txt is
        // missing or unparseable: a five-chapter range, so id 3 gives "3-7". When nothing is
        // missing the result is still just id.
        String ids = String.valueOf(id) + "-" + String.valueOf(id + 4);
        File fileTemp = new File(StorageUtils.ONLINE_FILE_ROOT +File.separator+ bookID +File.separator+ "bookinfo.txt");
        if(!fileTemp.exists()){
            return s = String.valueOf(ids);
        }

        List<BookDirTest> list = null;

        String strParagraph = "";
        try {
            byte[] bytes = FileUtils.getFileBytes(fileTemp);
            strParagraph = new String(bytes, "GBK");
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            // parse json
            Gson gson = new Gson();
            Type type = new TypeToken<List<BookDirTest>>() {
            }.getType();
            list = gson.fromJson(strParagraph, type);

        } catch (Exception e1) {
            Toast.makeText(context, "章节解析错误", 0).show();
        }

        if (list == null) {
            return ids;
        }

        if (list.get(list.size() - 1) == null) {
            list.remove(list.size() - 1);
            LogUtil.e("BookRead", "过滤json中最后一个逗号，去掉最后一个null对象");
        }

        String[] chapIdList = new String[list.size()];
        HashMap<Integer, String> mIChap = new HashMap<Integer, String>();

        
        if (list != null) {
            int i = 0;
            for (BookDirTest bookDirTest : list) {
                chapIdList[i] = bookDirTest.getC();
                mIChap.put(i, chapIdList[i]);
                i++;
            }
        }
        
        
        for (int i = 0; i < BusinessUtil.book_down_num && i+id <= mIChap.size(); i++) {
            File files = new File(StorageUtils.ONLINE_FILE_ROOT + bookID +File.separator+ mIChap.get(i+id-1) + BusinessUtil.book_down_suffix);
            if(!files.exists()){
                m.append(String.valueOf(i+id) + BusinessUtil.book_down_sign);
            }
        }
        if(m.length()>0){
            m.deleteCharAt(m.length()-1);
            s = m.toString();
        }else{
            s = String.valueOf(id);
        }
        return s; 
    }
    
    // 采集
    @SuppressWarnings("static-access")
    private void bookCollectRead() {
        // Starts a chapter-1 pre-download for the book through a separate BookCollectRead with
        // hint set. This runs only when isBookShelfItemEx reports false, and the directory is
        // created first.
        mBookCollectRead = new BookCollectRead();
        mBookCollectRead.init(context, bookId);
        mBookCollectRead.setChapId("1");
        mBookCollectRead.setHint(true);
        // A missing phone number is sent as an empty string rather than null.
        String phonenumber= StorageUtils.getUserLoginInfo(context, "user_phoneNumber") == null ? "" : StorageUtils.getUserLoginInfo(context, "user_phoneNumber");
        String type = "1";
        String downloadtype = BusinessUtil.read_book_downloadtype[0];
        // When the item already exists, nothing is created or requested.
        if (!mBookCollectRead.isBookShelfItemEx()) {
            mBookCollectRead.mkBookdir();
            mBookCollectRead.preDownLoad(phonenumber, bookId, "1", type, downloadtype);
        }
    }
    
    /**
     * 根据id 获取前面未下载的章节
     * @param bookID
     * @param id
     * @return
     */
    public String getPreChapterContent(String bookID, int id){
        // Mirror of getChapterContent going backwards: it walks from id down to chapter 1 and
        // lists the missing chapters in descending order. Without bookinfo.txt it returns id; with
        // a file that cannot be parsed it returns an empty string.
        StringBuffer m = new StringBuffer();
        String s ;
        File fileTemp = new File(StorageUtils.ONLINE_FILE_ROOT +File.separator+ bookID +File.separator+ "bookinfo.txt");
        if(!fileTemp.exists()){
            return s = String.valueOf(id);
        }

        List<BookDirTest> list = null;

        String strParagraph = "";
        try {
            byte[] bytes = FileUtils.getFileBytes(fileTemp);
            strParagraph = new String(bytes, "GBK");
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            // parse json
            Gson gson = new Gson();
            Type type = new TypeToken<List<BookDirTest>>() {
            }.getType();
            list = gson.fromJson(strParagraph, type);

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Unlike the forward helpers, a parse failure here gives an empty string, and no toast is
        // shown.
        if (list == null) {
            return "";
        }

        if (list.get(list.size() - 1) == null) {
            list.remove(list.size() - 1);
            LogUtil.e("BookRead", "过滤json中最后一个逗号，去掉最后一个null对象");
        }

        int dirLength = list.size();
        String[] chapIdList = new String[dirLength];
        HashMap<Integer, String> mIChap = new HashMap<Integer, String>();
        
        if (list != null) {
            int i = 0;
            for (BookDirTest bookDirTest : list) {
                chapIdList[i] = bookDirTest.getC();
                mIChap.put(i, chapIdList[i]);
                i++;
            }
        }
        // id - i > 0 keeps the index id-1-i at 0 or above. Example: id 5 with book_down_num 3
        // checks chapters 5, 4 and 3; if 5 and 3 are missing, the result is "5", the sign, then
        // "3".
        for (int i = 0; i < BusinessUtil.book_down_num && id - i > 0; i++) {
            File files = new File(StorageUtils.ONLINE_FILE_ROOT + bookID + File.separator + mIChap.get(id - 1 - i) + BusinessUtil.book_down_suffix);
            if (!files.exists()) {
                m.append(String.valueOf(id - i) + BusinessUtil.book_down_sign);
            }
        }
        // Same separator trim as the forward helpers. With nothing missing, the result is id.
        if(m.length()>0){
            m.deleteCharAt(m.length()-1);
            s = m.toString();
        }else{
            s = String.valueOf(id);
        }
        return s; 
    }
    
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Another name for chapId; setScids changes the same field that setChapId writes.
     */
    public String getScids() {
        return chapId;
    }

    public void setScids(String scids) {
        this.chapId = scids;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Replaces the public handler. DownloadTasks created afterwards and the -10 message in
     * onSuccess use whatever handler is current when they run.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getCoverDownUrl() {
        return coverDownUrl;
    }

    public void setCoverDownUrl(String coverDownUrl) {
        this.coverDownUrl = coverDownUrl;
    }
    
    @Override
    public void mkBookdir() {
        try {
            // Creates the folder that the checks, unpacking and chapter lookups in this class all
            // use; an IOException is only printed.
            StorageUtils.mkdir(StorageUtils.ONLINE_FILE_ROOT + bookId);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Inner class, so it reads and writes the outer fields (mBookDownInfoResp, mBookInfo, bookId,
     * downloadtype) and posts to the outer handler.
     */
    class PreDownLoadResponseHandler extends CommonResponseHandler {

        public PreDownLoadResponseHandler(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(String content) {
            // Any reply that reaches onSuccess first posts -10 to handler, whatever the infocode.
            super.onSuccess(content);
            handler.sendEmptyMessage(-10);
            LogUtil.e("reader", content);
            //data_print_2
            CommonUtil.endTimePoint();
            LogUtil.e("reader", "B : "+String.valueOf(CommonUtil.endTime-CommonUtil.startTime));
            // The reply is parsed with the bean class at index 4 of RequestManager.beansList,
            // which must match BookDownInfoResp, or this cast throws.
            mBookDownInfoResp = (BookDownInfoResp) parserGson(content, RequestManager.beansList.get(4));
            if (mBookDownInfoResp != null && !TextUtils.isEmpty(mBookDownInfoResp.getInfocode())
                    && "0000".equals(mBookDownInfoResp.getInfocode()) ) {
                // With infocode "0000", isNeedBuy selects the next step: "0" downloads, "1" buys,
                // "-1" means the balance is too low, and "2" only ends loading. Any other value
                // does nothing after -10.
                if ("0".equalsIgnoreCase(mBookDownInfoResp.isNeedBuy)) {//不需要购买可以可以下载
                    // mBookInfo is set before checkBookOnclineTable because that method reads
                    // bookType and bookUpdateTime from it. With an empty URL nothing more happens
                    // after -10.
                    if (mBookDownInfoResp.mBookInfo != null && !TextUtils.isEmpty(mBookDownInfoResp.mBookInfo.bookDownUrl)) {
                        mBookInfo = mBookDownInfoResp.mBookInfo;
                        CommonUtil.startTimePoint();
                        checkBookOnclineTable(bookId);
                        CommonUtil.endTimePoint();
                        LogUtil.e("reader", "C : "+String.valueOf(CommonUtil.endTime-CommonUtil.startTime));
                        actionDownLoad(mBookDownInfoResp.mBookInfo.bookDownUrl);
                    }
                } else if ("1".equalsIgnoreCase(mBookDownInfoResp.isNeedBuy)) {
                    //需要购买buy页面并自动阅读
                    if (!TextUtils.isEmpty(mBookDownInfoResp.mBookBuyInfo.auto_buy) && 
                            "true".equalsIgnoreCase(mBookDownInfoResp.mBookBuyInfo.auto_buy)) {
                        String s = StorageUtils.getUserLoginInfo(context, "user_phoneNumber")==null? "": StorageUtils.getUserLoginInfo(context, "user_phoneNumber");
                        // Auto-buy retries through the paid request with auto_buy "1" and the
                        // stored downloadtype; its reply comes back through this same method.
                        prePayedDownLoad(
                                s, 
                                mBookDownInfoResp.mBookBuyInfo.bookId, 
                                mBookDownInfoResp.mBookBuyInfo.chapId, 
                                "1", 
                                downloadtype);//auto_buy=1
                    } else {
                        // Without auto-buy, a logged-in user goes to the order screen in
                        // chapter-purchase mode (buy_type "3"), and anyone else gets the login
                        // dialog.
                        if (BusinessUtil.isLogin(context)) {//已经登录的跳入buy界面购买(购买章节模式)
                            Intent mIntent = new Intent(context, OrderInfoActivity.class);
                            mIntent.putExtra("buy_type", "3");
                            mIntent.putExtra("isAutoVis", isAutoVis);
                            mIntent.putExtra("isChapterRead", true);
                            mIntent.putExtra("bookBuyInfo", mBookDownInfoResp.mBookBuyInfo);
                            context.startActivity(mIntent);
                        } else {//没有登录，登录界面
                            Intent mIntent = new Intent(context, ShowDialogActivity.class);
                            context.startActivity(mIntent);
                        }
                    }
                    // Sent for every non-auto and auto-buy case alike, so the loading state ends
                    // even while the paid request is still pending.
                    Intent intentLoad = new Intent();
                    intentLoad.setAction("com.kongzhong.reader.load.over");
                    context.sendBroadcast(intentLoad);
                } else if ("-1".equalsIgnoreCase(mBookDownInfoResp.isNeedBuy)) {
                   // 余额不足，充值
                    //充值界面
                    CommonUtil.showMoneyNotEnough(context);
                    
                    Intent intentLoad = new Intent();
                    intentLoad.setAction("com.kongzhong.reader.load.over");
                    context.sendBroadcast(intentLoad);
                } else if ("2".equalsIgnoreCase(mBookDownInfoResp.isNeedBuy)) {
                    //订购状态
                    Intent intentLoad = new Intent();
                    intentLoad.setAction("com.kongzhong.reader.load.over");
                    context.sendBroadcast(intentLoad);
                }
            } else if (mBookDownInfoResp != null && !TextUtils.isEmpty(mBookDownInfoResp.getInfocode())
                    && ResponseCodes.USER_NO_LOGIN.equals(mBookDownInfoResp.getInfocode())) {
                // A not-logged-in reply opens the login dialog and ends the loading state.
                Intent mIntent = new Intent(context, ShowDialogActivity.class);
                context.startActivity(mIntent);
                //登录模块异常，用户没有登录
                Intent intentLoad = new Intent();
                intentLoad.setAction("com.kongzhong.reader.load.over");
                context.sendBroadcast(intentLoad);
            } else {
                // Any other reply shows the server message when one was parsed. Both load-over and
                // down-faile are always sent; this down-faile carries no chapter extra, unlike
                // sendDownFaile.
                if (mBookDownInfoResp != null) {
                    Toast.makeText(context, mBookDownInfoResp.getMsg(), Toast.LENGTH_SHORT).show();
                }
                Intent intentLoad = new Intent();
                intentLoad.setAction("com.kongzhong.reader.load.over");
                context.sendBroadcast(intentLoad);
                
                //更新界面，从下载中 到下载
                Intent downFaile = new Intent();
                downFaile.setAction("com.kongzhong.reader.down.faile");
                context.sendBroadcast(downFaile);
                
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            LogUtil.e("reader","onFailure_free");
            //更新界面，从下载中 到下载
            Intent downFaile = new Intent();
            downFaile.setAction("com.kongzhong.reader.down.faile");
            context.sendBroadcast(downFaile);
            Toast.makeText(PocketreadingApplication.mApp, "请求超时", Toast.LENGTH_SHORT).show();
            CommonUtil.getInstance().dismissLoadingDialog();
            super.onFailure(error, content);
        }
    }
    
    /**
     * 加入数据库，已存在时更新时间
     * @param bookId
     */
    public void checkBookOnclineTable(String bookId) {
        LogUtil.e("reader", "insertBookOnclineTable---------------------------------------------");
        // mBookInfo must already be set, because both branches read bookUpdateTime from it.
        DaoColumn mDaoColumn = new DaoColumn(context, BookOnlineColumn.class);
        BookOnlineColumn mBook = mDaoColumn.queryByOnlineId(bookId);

        // A new row stores the book type as remark plus the update time. An existing row is
        // updated from a fresh object that sets only the update time and the online id.
        if(mBook == null){
            //插入
            BookOnlineColumn bookOnlineColumn  = new BookOnlineColumn();
            bookOnlineColumn.setRemark(mBookInfo.bookType);
            bookOnlineColumn.setUpdate(mBookInfo.bookUpdateTime);
            bookOnlineColumn.setOnlineid(bookId);
            mDaoColumn.insert(bookOnlineColumn);
        }else {
          //更新
            BookOnlineColumn bookOnlineColumn = new BookOnlineColumn();
            bookOnlineColumn.setUpdate(mBookInfo.bookUpdateTime);
            bookOnlineColumn.setOnlineid(bookId);
            mDaoColumn.update(bookOnlineColumn);
        }
    }
    
    /**
     * 加入数据库，如果需要更新时间，请移步 checkBookOnclineTable(bookId);
     * @param bookId
     */
    public void checkBookOnlineFreeTable(String bookId) {
        LogUtil.e("reader", "insertBookOnclineTable---------------------------------------------");
        // Inserts a row with only the online id, and only when none exists; an existing row is
        // left unchanged.
        DaoColumn mDaoColumn = new DaoColumn(context, BookOnlineColumn.class);
        BookOnlineColumn mBook = mDaoColumn.queryByOnlineId(bookId);

        if(mBook == null){
            //插入
            BookOnlineColumn bookOnlineColumn  = new BookOnlineColumn();
            bookOnlineColumn.setOnlineid(bookId);
            mDaoColumn.insert(bookOnlineColumn);
        }
    }
    
    
    
}
