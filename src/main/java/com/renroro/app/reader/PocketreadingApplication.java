/*
 * Sets up the app at startup and exposes shared services to the rest of the app. On startup it
 * stores itself and its context in static fields, installs a crash handler and registers with the
 * WeChat API. Other code reaches it through mApp or getContext to get lazily built REST clients,
 * save and load serialized objects in private files, classify the active network, and insert or
 * update a book's reading record. saveObject, readObject and isExistDataCache all work on the same
 * private file directory. Each record method opens its own DaoColumn and closes it after one
 * lookup followed by one insert or update.
 */
package com.renroro.app.reader;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renroro.app.book.BuildConfig;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.exception.AppException;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.StringUtils;
import com.renroro.app.reader.v2.net.service.ApiService;
import com.renroro.app.reader.v2.net.service.RestHelper;
import com.renroro.app.reader.v2.util.ConnectivityHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PocketreadingApplication extends Application {

    /***
     * 消息渠道id
     */
    public static String CMMREAD_CHANNEL;
    // 当前Application实例
    public static PocketreadingApplication mApp;
    private boolean isInit;

    /**
     * These three values, plus 0 for no usable network, are the only results getNetworkType
     * returns.
     */
    public final int NETTYPE_CMNET = 3;
    public final int NETTYPE_CMWAP = 2;
    public final int NETTYPE_WIFI = 1;
    public  static boolean isShortCut;
    public  static String shortBookId;
    public  static String cc="";
    public static boolean isActive=true;
    public String  weichatShareType="";
    public static boolean isTempFirst;
    public int messagetype=-1;
    public String weichatShareBookId="";
    public String uri_type="";
    public String uri_bookId="";

    public String uid="kdsw";
    public String nickname="口袋书屋";
    public String account="kdsw@123";

    public String url="";

    /**
     * A static flag that starts false; nothing in this class sets it.
     */
    public static boolean isConnected=false;

    // 直接创建一个ApiService对象
    public ApiService apiService;
    public ApiService apiStreamSevice;

    /**
     * Builds the normal REST client on the first call and returns the same ApiService instance
     * after that.
     */
    public ApiService getApi() {
        if (apiService == null) {
            apiService = RestHelper.getInstance().createNormalRestClient().create(ApiService.class);
        }
        return apiService;
    }

    /**
     * Like getApi, but it builds from the stream REST client and keeps that ApiService in a
     * separate field, so the two clients never replace each other.
     */
    public ApiService getStreamApi() {
        if (apiStreamSevice == null) {
            apiStreamSevice = RestHelper.getInstance().createStreamRestClient().create(ApiService.class);
        }
        return apiStreamSevice;
    }
    private static Context sContext;

    /**
     * Returns null until onCreate has run, because sContext is only assigned there.
     */
    public static Context getContext() {
        return sContext;
    }



    @Override
    public void onCreate() {
        super.onCreate();
        ConnectivityHelper.registerDefault(this);
        // Publishing the instance and the application context before the later steps means code
        // run from those steps can already use mApp and getContext.
        mApp = PocketreadingApplication.this;
        sContext = getApplicationContext();
        // LOG_SWITCH is false in this build, so the crash handler is always installed; setting it
        // true would leave the default handler in place.
        if (!BuildConfig.LOG_SWITCH) {
            Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler()); // 未捕获异常处理器
        }

        IWXAPI api = WXAPIFactory.createWXAPI(this, CommonUtil.getInstance().getWeichatKey(), false);

// 将该app注册到微信
        api.registerApp(CommonUtil.getInstance().getWeichatKey());


    }

    @Override
    public void onTerminate() {
        super.onTerminate();


    }

    /**
     * 保存对象到缓存文件
     *
     * @param ser 支持序列化的类
     */
    public boolean saveObject(Serializable ser, String file) {

        boolean isSuccess = false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any earlier file with the same name, so each save overwrites
            // the previous object.
            fos = this.openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            // Set only after writeObject and flush both succeed, so a failure while serializing
            // returns false.
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // If a stream was never opened, closing the null reference throws and the empty
                // catch absorbs it; close errors never change the returned result.
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return isSuccess;
    }

    /**
     * 读取缓存数据
     */
    public Serializable readObject(String file) {

        // The same check guards against both a missing file and a file deleted by an earlier
        // failed read, in which case the method returns null without opening anything.
        if (!isExistDataCache(file)) {
            return null;
        }
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Serializable data = null;
        try {
            fis = openFileInput(file);
            ois = new ObjectInputStream(fis);
            data = (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
            // 反序列化失败 - 删除缓存文件
            if (e instanceof InvalidClassException) {
                File data_file = getFileStreamPath(file);
                data_file.delete();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return data;

    }

    /**
     * 判断缓存是否存在
     *
     * @param cachefile
     * @return
     */
    public boolean isExistDataCache(String cachefile) {

        boolean exist = false;
        // getFileStreamPath points to the same private directory that openFileOutput and
        // openFileInput use, so this check matches the files written by saveObject.
        File data = getFileStreamPath(cachefile);
        if (data.exists()) {
            exist = true;
        }
        return exist;

    }

    public int getNetworkType() {
        int netType = 0;
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network gives 0.
        if (networkInfo == null) {
            return netType;
        }

        int nType = networkInfo.getType();

        if (nType == ConnectivityManager.TYPE_MOBILE) {

            String extraInfo = networkInfo.getExtraInfo();

            // A mobile connection with empty extra info also stays 0. Otherwise "CMNET" in any
            // letter case gives 3 and any other value gives 2.
            if (!StringUtils.isEmpty(extraInfo)) {
                if (extraInfo.toLowerCase().equals("cmnet")) {
                    netType = NETTYPE_CMNET;
                } else {
                    netType = NETTYPE_CMWAP;
                }
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            // Network types other than mobile and Wi-Fi fall through with 0.
            netType = NETTYPE_WIFI;
        }

        return netType;
    }

    /***
     * 插入或更新书籍阅读记录
     *
     * @param bookId
     * @param bookName
     * @param author
     * @param chapterIndex
     * @param maxChapterIndex
     * @param isChapTotalBuy
     * @param bookCoverUrl
     * @param isLocal
     * @param des
     */
    public void insertBook(String bookId, String bookName, String author, int chapterIndex, int maxChapterIndex, boolean isChapTotalBuy, String bookCoverUrl, boolean isLocal, String des) {
        DaoColumn daoColumn = new DaoColumn(this, ReaderRecord.class);
        ReaderRecord entity = daoColumn.queryReaderRecord(bookId);
        if (entity != null) {
            entity.setBookId(bookId);
            entity.setBookName(bookName);
            entity.setAuthor(author);
            // The saved chapter moves only if the new index is not 1 and does not exceed
            // maxChapterIndex. For example, a record at chapter 5 stays at 5 when called with 1,
            // or with 12 when the max is 10, and moves to 7 when called with 7 and a max of 10.
            if (chapterIndex != 1 && chapterIndex <= maxChapterIndex)
                entity.setChapterIndex(chapterIndex);

            entity.setMaxChapterIndex(maxChapterIndex);
            entity.setChapTotalBuy(isChapTotalBuy);
            entity.setBookCoverUrl(bookCoverUrl);
            // Marks the changed record as not yet sent, so later sending code can find it again.
            entity.setSend(false);
            entity.setLocal(isLocal);
            entity.setDes(des);
            entity.setReadTime(System.currentTimeMillis());
            daoColumn.updateReaderRecord(entity);
        } else {
            ReaderRecord current = new ReaderRecord();
            current.setBookId(bookId);
            current.setBookName(bookName);
            current.setAuthor(author);
            // A new record takes chapterIndex without the range check used for updates.
            current.setChapterIndex(chapterIndex);
            current.setMaxChapterIndex(maxChapterIndex);
            current.setBookCoverUrl(bookCoverUrl);
            current.setSend(false);
            current.setLocal(isLocal);
            current.setDes(des);
            current.setChapTotalBuy(isChapTotalBuy);
            current.setReadTime(System.currentTimeMillis());
            daoColumn.insert(current);
        }
        daoColumn.close();
    }
    /***
     * 跳转至指定章节处
     * @param bookId
     * @param bookName
     * @param author
     * @param chapterIndex
     * @param maxChapterIndex
     * @param isChapTotalBuy
     * @param bookCoverUrl
     * @param isLocal
     * @param des
     */
    public void jump2Chapter(String bookId, String bookName, String author, int chapterIndex, int maxChapterIndex, boolean isChapTotalBuy, String bookCoverUrl, boolean isLocal, String des) {
        DaoColumn daoColumn = new DaoColumn(this, ReaderRecord.class);
        ReaderRecord entity = daoColumn.queryReaderRecord(bookId);
        if (entity != null) {
            entity.setBookId(bookId);
            entity.setBookName(bookName);
            entity.setAuthor(author);
            // Unlike insertBook, this always overwrites the chapter and resets progress to 0, so
            // an explicit jump can go back to chapter 1.
            entity.setChapterIndex(chapterIndex);
            entity.setProgress(0);
            entity.setMaxChapterIndex(maxChapterIndex);
            entity.setChapTotalBuy(isChapTotalBuy);
            entity.setBookCoverUrl(bookCoverUrl);
            entity.setSend(false);
            entity.setLocal(isLocal);
            entity.setDes(des);
            entity.setReadTime(System.currentTimeMillis());

            daoColumn.updateReaderRecord(entity);
        } else {
            ReaderRecord current = new ReaderRecord();
            current.setBookId(bookId);
            current.setBookName(bookName);
            current.setAuthor(author);

            current.setChapterIndex(chapterIndex);
            current.setProgress(0);

            current.setMaxChapterIndex(maxChapterIndex);
            current.setBookCoverUrl(bookCoverUrl);
            current.setSend(false);
            current.setLocal(isLocal);
            current.setDes(des);
            current.setChapTotalBuy(isChapTotalBuy);
            current.setReadTime(System.currentTimeMillis());
            daoColumn.insert(current);
        }

        // Closed on both the update and the insert path; an exception thrown earlier in the method
        // would skip this close.
        daoColumn.close();
    }

}
