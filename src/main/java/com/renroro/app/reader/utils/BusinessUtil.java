package com.renroro.app.reader.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.bookstore.BookStoreHelper;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.OrmDaoUtil;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.dao.beans.BookDir;
import com.renroro.app.reader.dataAdapter.comparator.BookShelfComparator;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.model.BookDownLoadRead;
import com.renroro.app.reader.model.BookUpdateReader;
import com.renroro.app.reader.model.bean.PreferentialBean;
import com.renroro.app.reader.response.beans.VersionData;
import com.renroro.app.reader.service.DownloadService;
import com.renroro.app.reader.ui.BookChannelActivity;
import com.renroro.app.reader.ui.BookInfoActivity;
import com.renroro.app.reader.ui.BookLoginActivity;
import com.renroro.app.reader.ui.TurnPageActivity;
import com.renroro.app.reader.ui.BookSpecialInfoActivity;
import com.renroro.app.reader.ui.BookSpecialPriceActivity;
import com.renroro.app.reader.ui.FeedbackActivity;
import com.renroro.app.reader.ui.NotificationCenterActivity;
import com.renroro.app.reader.ui.PersonalWebViewActivity;
import com.renroro.app.reader.ui.RankViewPagerActivity;
import com.renroro.app.reader.ui.ShowDialogActivity;
import com.renroro.app.reader.ui.TestViewPagerActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class BusinessUtil {
    /**
     * FENGMIANY through YIJIANY take the values 1 to 8; linkAct uses PAIHANGY (6), XIAOXIY (7) and
     * YIJIANY (8) as case labels next to the literal cases 1 to 5.
     */
    public static final int BIAOQIANY = 5;
    public static final String CHAPTER_ALL_INFO = "bookinfoall.txt";
    public static final String CHAPTER_INFO = "bookinfo.txt";
    /**
     * Public static mutable state shared by every caller in the process; nothing in this class
     * reads or writes DiscountData or the four boolean flags below.
     */
    public static ArrayList<PreferentialBean> DiscountData = null;
    public static final int FENGMIANY = 1;
    public static final int PAIHANGY = 6;
    public static final int PINDAOY = 2;
    public static final int TEJIAY = 4;
    public static final int XIAOXIY = 7;
    public static final int YIJIANY = 8;
    public static final int YDCOUNT = 100;
    public static final int ZHUANTIY = 3;
    /**
     * None of book_down_sign, book_inner_suffix, book_image_suffix or book_down_num is read in
     * this class.
     */
    public static String book_down_sign = "_";
    private int chapterPosition;
    public static boolean isInitBooksFinished = false;
    public static boolean isPreferential = false;
    public static boolean isInitDBFinished = false;
    public static boolean isNewUser = false;
    /**
     * Set by bookDownloadChapter and read by HandlerUpdateChapter when its messages arrive, so it
     * is null until the first bookDownloadChapter call.
     */
    private BookDownLoadRead mBookDownLoadRead = null;
    // The four rank boards RankViewPagerFragment knows (1 男生, 2 女生, 3 出版, 4 完本); nothing else fills these.
    public static String[] rankDataIdArr = {"1", "2", "3", "4"};
    public static String[] rankDataTypeArr = {"1", "2", "3", "4"};
    Context context = null;
    final Handler handlerLink = new Handler();
    /**
     * A Handler built with no Looper binds to the Looper of the thread that constructs this
     * BusinessUtil, so showVerNoticeDialog can be called from any thread and the dialog is still
     * built on that thread.
     */
    private Handler noticeDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final VersionData mVersionData = (VersionData) msg.obj;
            StringBuffer sb = new StringBuffer();
            sb.append("版本号：" + mVersionData.vernumber + "\n");
            String verContent = mVersionData.vercontent;
            if (!TextUtils.isEmpty(verContent)) {
                // Each ';'-separated part of the version notes goes on its own line, so "a;b"
                // becomes "a" and "b" under the log heading; empty notes leave only the version
                // line.
                String[] verContents = verContent.split(";");
                if (verContents != null) {
                    sb.append("更新日志：\n");
                    for (int i = 0; i < verContents.length; i++) {
                        sb.append(String.valueOf(verContents[i]) + "\n");
                    }
                }
            }
            // The stored context must be able to host a dialog, which in practice means an
            // Activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(BusinessUtil.this.context);
            builder.setIcon(R.drawable.logo).setTitle("版本更新").setMessage(sb.toString());
            builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BusinessUtil.this.updateApp(mVersionData.verdownloadurl);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog noticeDialog = builder.create();
            noticeDialog.show();
        }
    };
    /**
     * Forced-update variant: unlike noticeDialogHandler it offers only the update button and, once
     * that is pressed, finishes the host, so the context must be an Activity or the cast fails.
     */
    private Handler updateDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final VersionData mVersionData = (VersionData) msg.obj;
            StringBuffer sb = new StringBuffer();
            sb.append("版本号：" + mVersionData.vernumber + "\n");
            String verContent = mVersionData.vercontent;
            if (!TextUtils.isEmpty(verContent)) {
                String[] verContents = verContent.split(";");
                if (verContents != null) {
                    sb.append("更新日志：\n");
                    for (int i = 0; i < verContents.length; i++) {
                        sb.append(String.valueOf(verContents[i]) + "\n");
                    }
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(BusinessUtil.this.context);
            builder.setIcon(R.drawable.logo).setTitle("版本升级").setMessage(sb.toString());
            builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BusinessUtil.this.updateApp(mVersionData.verdownloadurl);
                    dialog.dismiss();
                    ((Activity) BusinessUtil.this.context).finish();
                }
            });
            AlertDialog updateDialog = builder.create();
            // Not cancelable, so back or an outside tap cannot close the dialog; the update button
            // is the only way out.
            updateDialog.setCancelable(false);
            updateDialog.show();
        }
    };
    /**
     * Downloaded chapter files are stored as <ONLINE_FILE_ROOT><bookId>/<BookDir.c> plus this
     * suffix; isExBookChapter and getLastReadPosition test for exactly that name.
     */
    public static String book_down_suffix = ".kz";
    public static String book_inner_suffix = ".zip";
    public static String book_image_suffix = ".jpg";
    public static final String read_book_type = "1";
    public static final String read_chapter_type = "3";
    public static final String read_total_type = "2";
    /**
     * Only the first entry ("1") is used, as the download type in bookDownloadChapter.
     */
    public static final String[] read_book_downloadtype = {read_book_type, read_total_type};
    public static int book_down_num = 5;

    /**
     * Every instance method that starts a screen, shows a dialog or queries the shelf database
     * uses this context.
     */
    public BusinessUtil(Context context) {
        this.context = null;
        this.context = context;
    }

    /**
     * Asks the launcher, through the INSTALL_SHORTCUT broadcast, for a home icon that opens
     * ShortCutBookActivity with the book id as the "shortBookId" extra; "duplicate" false asks the
     * launcher not to add a second icon with the same name.
     */
    public static void addShortCut(Context mContext, String shortName, String shortBookId, Bitmap bitmap) {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra("android.intent.extra.shortcut.NAME", shortName);
        shortcut.putExtra("duplicate", false);
        Intent shortcutIntent = new Intent("android.intent.action.MAIN");
        shortcutIntent.putExtra("shortBookId", shortBookId);
        shortcutIntent.setClassName(mContext.getPackageName(), "com.renroro.app.reader.ui.ShortCutBookActivity");
        shortcutIntent.setFlags(67108864);
        shortcut.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
        shortcut.putExtra("android.intent.extra.shortcut.ICON", bitmap);
        mContext.sendBroadcast(shortcut);
    }

    /**
     * Values are appended as given, with no encoding; for url "u", bookId "42", type "1" and scids
     * "a" the result is "u/ChapBatAuthWithPD.gz?bookId=42&type=1&scids=a".
     */
    public static String spliceReDownloadPath(String url, String bookId, String type, String scids) {
        StringBuffer sb = new StringBuffer();
        sb.append(url + "/ChapBatAuthWithPD.gz");
        sb.append("?bookId=" + bookId);
        sb.append("&type=" + type);
        sb.append("&scids=" + scids);
        return sb.toString();
    }

    /**
     * ONLINE_FILE_ROOT is concatenated directly with bookId, so the root must already end with a
     * separator; an IOException is printed and swallowed, so callers get no failure signal.
     */
    public static void creatBookdirs(String bookId) {
        try {
            StorageUtils.mkdir(String.valueOf(StorageUtils.ONLINE_FILE_ROOT) + bookId + "/");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Login is taken to mean a non-empty stored "user_id"; on_bookmsg repeats the same test
     * inline.
     */
    public static boolean isLogin(Context mContext) {
        String temp = StorageUtils.getUserLoginInfo(mContext, "user_id");
        return !TextUtils.isEmpty(temp);
    }

    /**
     * Only all-digit chapter strings are looked up; "12" passes, while "" or "a1" return false
     * without touching disk.
     */
    public static boolean isExBookChapter(String bookId, String chapter) {
        if (chapter.matches("[0-9]+")) {
            // The full catalog file is preferred, and the short one is consulted only when the
            // full one is absent.
            File fileTemp = new File(String.valueOf(StorageUtils.ONLINE_FILE_ROOT) + bookId + File.separator + "bookinfoall.txt");
            if (fileTemp.exists()) {
                return saxSpChaptersList(fileTemp, bookId, chapter);
            }
            File fileTemp2 = new File(String.valueOf(StorageUtils.ONLINE_FILE_ROOT) + bookId + File.separator + "bookinfo.txt");
            if (fileTemp2.exists()) {
                return saxSpChaptersList(fileTemp2, bookId, chapter);
            }
            return false;
        }
        return false;
    }

    /**
     * Parses the JSON catalog into BookDir entries, maps the 1-based chapter number to an index
     * and reports whether that entry's .kz file exists.
     */
    private static boolean saxSpChaptersList(File fileTemp, String bookId, String chapter) {
        boolean flag = false;
        String strParagraph = "";
        try {
            byte[] bytes = FileUtils.getFileBytes(fileTemp);
            strParagraph = new String(bytes, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A read failure is only printed, and a null parse result makes the method return false.
        List<BookDir> list = (List) new Gson().fromJson(strParagraph, new TypeToken<List<BookDir>>() {
        }.getType());
        if (list != null) {
            // A trailing comma in the catalog JSON gives a null last element, which is dropped
            // before indexing.
            if (list.get(list.size() - 1) == null) {
                list.remove(list.size() - 1);
                LogUtil.e("BookRead", "过滤json中最后一个逗号，去掉最后一个null对象");
            }
            int chapterI = 0;
            try {
                // Chapter numbers are 1-based: "3" becomes index 2; a parse failure leaves index
                // 0.
                chapterI = Integer.valueOf(chapter).intValue() - 1;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            if (list != null && list.size() > 0) {
                // An index past the end falls back to the first chapter, so with 5 entries chapter
                // "9" checks index 0.
                if (chapterI > list.size() - 1) {
                    chapterI = 0;
                }
                BookDir mBookDir = list.get(chapterI);
                if (new File(String.valueOf(StorageUtils.ONLINE_FILE_ROOT) + bookId + File.separator + mBookDir.c + book_down_suffix).exists()) {
                    LogUtil.e("reader", "存在，不用下载");
                    flag = true;
                }
            }
        }
        return flag;
    }

    public static void sendDownFaile() {
    }

    /**
     * Walks from the last catalog entry down to index 1 and returns the highest index whose
     * chapter file exists; with 10 entries where only indexes 0 to 4 are on disk it returns 4, and
     * with none it returns 0.
     */
    public static int getLastReadPosition(List<BookDir> list, String bookId) {
        int lastPosition = 0;
        for (int i = list.size() - 1; i > 0; i--) {
            if (new File(String.valueOf(StorageUtils.ONLINE_FILE_ROOT) + bookId + File.separator + list.get(i).c + book_down_suffix).exists()) {
                lastPosition = i;
                return lastPosition;
            }
        }
        return lastPosition;
    }

    /**
     * Builds "id::time" pairs for shelf books in the order set by BookShelfComparator, joined by
     * commas, for example "7::<now>,9::<stored update>".
     */
    public String getBookIds() {
        StringBuffer mBookIds = new StringBuffer();
        String bookIds = "";
        DaoColumn mDaoColumn = new DaoColumn(this.context, BookColumn.class);
        ArrayList<BookColumn> tempBookShelfItem = (ArrayList) mDaoColumn.queryAll();
        if (tempBookShelfItem != null && tempBookShelfItem.size() != 0) {
            BookShelfComparator mBookShelfComparator = new BookShelfComparator();
            Collections.sort(tempBookShelfItem, mBookShelfComparator);
            for (BookColumn mBookColumn : tempBookShelfItem) {
                // Keeps rows whose remark is empty or "2" and whose column_bk_03 is anything but
                // "1".
                if ((TextUtils.isEmpty(mBookColumn.getRemark()) || "2".equals(mBookColumn.getRemark())) && (TextUtils.isEmpty(mBookColumn.getColumn_bk_03()) || !"1".equals(mBookColumn.getColumn_bk_03()))) {
                    // An update value of "0" is replaced by the current time in the pattern below;
                    // any other stored value is sent as it is.
                    if ("0".equals(mBookColumn.getUpdate())) {
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        mBookIds.append(mBookColumn.getId()).append("::").append(df.format(new Date())).append(",");
                    } else {
                        mBookIds.append(mBookColumn.getId()).append("::").append(mBookColumn.getUpdate()).append(",");
                    }
                }
            }
            // Drops the trailing comma; if no row passes the filter, or the shelf is empty, the
            // result is "".
            if (!TextUtils.isEmpty(mBookIds)) {
                bookIds = mBookIds.substring(0, mBookIds.length() - 1);
            }
        }
        return bookIds;
    }

    /**
     * Wraps the version in a Message so the dialog is shown on the handler's thread, not the
     * caller's.
     */
    public void showVerNoticeDialog(VersionData mVersionData) {
        Message msg = new Message();
        msg.obj = mVersionData;
        this.noticeDialogHandler.sendMessage(msg);
    }

    /**
     * Same hand-off as showVerNoticeDialog, but to the forced-update handler.
     */
    public void showVerUpdateDialog(VersionData mVersionData) {
        Message msg = new Message();
        msg.obj = mVersionData;
        this.updateDialogHandler.sendMessage(msg);
    }

    /**
     * updateApp and downloadApp differ only in the "updateApp" extra passed to DownloadService
     * (true here, false in downloadApp).
     */
    private void updateApp(String apkUrl) {
        Intent it = new Intent(this.context, DownloadService.class);
        it.putExtra("apkUrl", apkUrl);
        it.putExtra("updateApp", true);
        this.context.startService(it);
    }

    private void downloadApp(String apkUrl) {
        Intent it = new Intent(this.context, DownloadService.class);
        it.putExtra("apkUrl", apkUrl);
        it.putExtra("updateApp", false);
        this.context.startService(it);
    }

    /**
     * Opens the book at a 1-based chapter, using only bookinfoall.txt; if that file is absent
     * nothing happens, and chapId must be a decimal integer for parseInt.
     */
    public void bookReaderActvity(String bookId, String chapId) {
        File fileTemp = new File(String.valueOf(StorageUtils.ONLINE_FILE_ROOT) + "/" + bookId + "/" + "bookinfoall.txt");
        String strParagraph = "";
        if (fileTemp.exists()) {
            try {
                byte[] bytes = FileUtils.getFileBytes(fileTemp);
                strParagraph = new String(bytes, "UTF-8");
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            List<BookDir> list = null;
            try {
                list = (List) new Gson().fromJson(strParagraph, new TypeToken<List<BookDir>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Same trailing-null trim as in saxSpChaptersList, but a JSON parse error is caught
            // here and leaves list null.
            if (list != null && list.get(list.size() - 1) == null) {
                list.remove(list.size() - 1);
                LogUtil.e("BookRead", "过滤json中最后一个逗号，去掉最后一个null对象");
            }
            // positionList, priceList and chapterIdList are parallel arrays indexed by catalog
            // position, each sized to the catalog.
            int dirLength = list == null ? 0 : list.size();
            String[] chapterNameList = BookInfoUtils.getChapterNameList(bookId);
            long[] positionList = new long[dirLength];
            double[] priceList = new double[dirLength];
            String[] chapterIdList = new String[dirLength];
            if (list != null && list.size() != 0) {
                int i = 0;
                for (BookDir bookDir : list) {
                    positionList[i] = bookDir.getPosition();
                    priceList[i] = bookDir.getPrice();
                    chapterIdList[i] = bookDir.getChapterid();
                    i++;
                }
                Intent intent = new Intent(this.context, TurnPageActivity.class);
                intent.putExtra("bookId", bookId);
                // The "bookLenght" extra (key spelled as the reader expects) is the p of the last
                // catalog entry.
                long j = 1;
                if (list.size() != 0) {
                    j = list.get(list.size() - 1).p;
                }
                intent.putExtra("bookLenght", j);
                intent.putExtra("positionList", positionList);
                intent.putExtra("priceList", priceList);
                intent.putExtra("chapterIdList", chapterIdList);
                if (chapterNameList != null) {
                    intent.putExtra("chapterNameList", chapterNameList);
                }
                int lastReadPosition = getLastReadPosition(list, bookId);
                // A requested chapter past the end falls back to the last downloaded chapter; with
                // 3 entries and chapId "5", 4 > 2 picks getLastReadPosition, while chapId "2"
                // opens index 1.
                if (Integer.parseInt(chapId) - 1 > list.size() - 1) {
                    intent.putExtra("curPosition", lastReadPosition);
                } else {
                    intent.putExtra("curPosition", Integer.parseInt(chapId) - 1);
                }
                intent.putExtra("curChapterPosition", 0);
                this.context.startActivity(intent);
                return;
            }
            Toast.makeText(this.context, "章节目录不全，无法阅读", 0).show();
        }
    }

    /**
     * Not logged in: the ShowDialogActivity screen opens and nothing downloads. Logged in: a fresh
     * download, an online chapter-update check or going straight to the download page, depending
     * on local state.
     */
    public void bookDownloadChapter(Activity mContext, String bookId, boolean isReaderIn) {
        this.mBookDownLoadRead = new BookDownLoadRead();
        this.mBookDownLoadRead.init(mContext, bookId);
        this.mBookDownLoadRead.setReaderIn(isReaderIn);
        this.mBookDownLoadRead.setToDownloadPage(true);
        String str = "";
        // Left as "" when no phone number is stored.
        if (StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") != null) {
            str = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber");
        }
        String type = "1";
        String downloadtype = read_book_downloadtype[0];
        if (isLogin(mContext)) {
            // When checkDownLoad is false the book is treated as new: create its folder, request
            // the chapter list, fetch book info and show the loading dialog.
            if (!this.mBookDownLoadRead.checkDownLoad()) {
                this.mBookDownLoadRead.mkBookdir();
                this.mBookDownLoadRead.actionDownLoadChapter(String.valueOf(HttpRequestUrl.BOOK_CHAPTER_URL) + "bookId=" + bookId);
                this.mBookDownLoadRead.getBookInfo(str, bookId, "1", type, downloadtype);
                CommonUtil.getInstance().showLoadingDialog("正在加载", mContext, null);
            } else {
                BookUpdateReader mBookUpdateReader = new BookUpdateReader();
                mBookUpdateReader.init(mContext, bookId);
                mBookUpdateReader.setmHandler(new HandlerUpdateChapter(mBookUpdateReader));
                // A book whose online data is null gets the same fresh-download steps as above.
                if (mBookUpdateReader.isBookOnlineNull(bookId)) {
                    this.mBookDownLoadRead.mkBookdir();
                    this.mBookDownLoadRead.actionDownLoadChapter(String.valueOf(HttpRequestUrl.BOOK_CHAPTER_URL) + "bookId=" + bookId);
                    this.mBookDownLoadRead.getBookInfo(str, bookId, "1", type, downloadtype);
                    CommonUtil.getInstance().showLoadingDialog("正在加载", mContext, null);
                } else if (mBookUpdateReader.isBookOnlineType(bookId)) {
                    CommonUtil.getInstance().showLoadingDialog("正在加载", mContext, null);
                    mBookUpdateReader.checkOnlineChapterUpdate(bookId);
                } else {
                    this.mBookDownLoadRead.toDownloadPage();
                }
            }
        } else {
            // Without a stored user id the ShowDialogActivity screen opens instead of any
            // download.
            Intent mIntent = new Intent(mContext, ShowDialogActivity.class);
            mContext.startActivity(mIntent);
        }
    }

    /**
     * Receives BookUpdateReader's results by msg.what: 0 means a chapter zip is ready at msg.obj,
     * 1 means chapters should be downloaded, 2 means nothing to apply; any other value is ignored.
     */
    class HandlerUpdateChapter extends Handler {
        private BookUpdateReader mBookUpdateReader;

        public HandlerUpdateChapter(BookUpdateReader bookUpdateReader) {
            this.mBookUpdateReader = null;
            this.mBookUpdateReader = bookUpdateReader;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    CommonUtil.getInstance().dismissLoadingDialog();
                    String zipFileName = (String) msg.obj;
                    try {
                        CompressUtil.upzipFile(zipFileName, String.valueOf(StorageUtils.ONLINE_FILE_ROOT) + this.mBookUpdateReader.getBookId());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The zip is deleted even when unzipping threw, because the IOException is
                    // only printed.
                    StorageUtils.delete(new File(zipFileName));
                    this.mBookUpdateReader.updateOnlineBookShelfItems();
                    BusinessUtil.this.mBookDownLoadRead.toDownloadPage();
                    return;
                // Only starts the chapter download; a later message with what 0 or 2 closes the
                // loading dialog.
                case 1:
                    this.mBookUpdateReader.actionDownLoadChapter();
                    return;
                // Nothing to unzip, so the handler only closes the loading dialog and moves on to
                // the download page.
                case 2:
                    CommonUtil.getInstance().dismissLoadingDialog();
                    BusinessUtil.this.mBookDownLoadRead.toDownloadPage();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Only reads the flag; a missing key counts as a first launch, and nothing here ever stores
     * false.
     */
    public boolean isFirstIn() {
        SharedPreferences settings = this.context.getSharedPreferences("first_pref", 0);
        Boolean isFirstIn = Boolean.valueOf(settings.getBoolean("isFirstIn", true));
        return isFirstIn.booleanValue();
    }

    public void on_bookshelf() {
    }

    public void on_bookstore() {
    }

    public void on_bookCategory() {
    }

    public void on_bookPersonal() {
    }

    /**
     * Each on_ method opens one screen on the stored context, passing at most one id as an extra.
     */
    public void on_bookinfo(String bookId) {
        Intent mIntent = new Intent(this.context, BookInfoActivity.class);
        mIntent.putExtra("bookId", bookId);
        this.context.startActivity(mIntent);
    }

    public void on_bookchannel(String channelId) {
        Intent mIntent = new Intent(this.context, BookChannelActivity.class);
        mIntent.putExtra("channelId", channelId);
        this.context.startActivity(mIntent);
    }

    public void on_bookspecialinfo(String specialId) {
        Intent mIntent = new Intent(this.context, BookSpecialInfoActivity.class);
        mIntent.putExtra("specialId", specialId);
        this.context.startActivity(mIntent);
    }

    public void on_bookspecialprice() {
        Intent mSpecialPrice = new Intent(this.context, BookSpecialPriceActivity.class);
        this.context.startActivity(mSpecialPrice);
    }

    public void on_booklabel(String labelId) {
        Intent mIntent = new Intent(this.context, TestViewPagerActivity.class);
        mIntent.putExtra("labelId", labelId);
        this.context.startActivity(mIntent);
    }

    /**
     * The rank arrays hold the four rank boards, set where they are declared; a wait toast only
     * if one has been set to null. The first id picks the opening tab.
     */
    public void on_bookrank() {
        if (rankDataIdArr == null || rankDataTypeArr == null) {
            Toast.makeText(this.context, "获取数据中，请稍等", 0).show();
            return;
        }
        Intent intent = new Intent(this.context, RankViewPagerActivity.class);
        intent.putExtra("rankDataId", rankDataIdArr[0]);
        intent.putExtra("rankDataIdArr", rankDataIdArr);
        intent.putExtra("rankDataTypeArr", rankDataTypeArr);
        this.context.startActivity(intent);
    }

    /**
     * Same test as isLogin: with no stored user id the login screen opens in place of the
     * notification center.
     */
    public void on_bookmsg() {
        boolean isLogin;
        String temp = StorageUtils.getUserLoginInfo(this.context, "user_id");
        if (!TextUtils.isEmpty(temp)) {
            isLogin = true;
        } else {
            isLogin = false;
        }
        if (!isLogin) {
            Intent mIntent = new Intent(this.context, BookLoginActivity.class);
            this.context.startActivity(mIntent);
            return;
        }
        Intent mIntent2 = new Intent(this.context, NotificationCenterActivity.class);
        this.context.startActivity(mIntent2);
    }

    public void on_bookfeedback() {
        Intent mIntent = new Intent(this.context, FeedbackActivity.class);
        this.context.startActivity(mIntent);
    }

    /**
     * Checks only that the shelf database file exists, not that it opens or has tables.
     */
    public boolean isDBexists() {
        File f = new File(OrmDaoUtil.BOOKSHELF_DATABASE_PATH);
        return f.exists();
    }

    /**
     * Maps a link type to a screen: 1 book detail, 2 topic, 3 web page with paramId as the URL, 4
     * sale, 5 channel, 6 ranks, 7 category, 8 APK download with paramId as its URL; any other type
     * does nothing.
     */
    public void linkAct(int type, String paramId) {
        Intent mIntent = null;
        switch (type) {
            // Sets the application-wide cc value before building the detail intent.
            case 1:
                PocketreadingApplication.cc = Constant.CC_BOOK_STORE_INDEX;
                mIntent = BookStoreHelper.getInstance().detail(this.context, paramId);
                break;
            case 2:
                new Intent(this.context, BookSpecialInfoActivity.class);
                mIntent = BookStoreHelper.getInstance().topic(this.context, paramId);
                break;
            case 3:
                mIntent = new Intent(this.context, PersonalWebViewActivity.class);
                mIntent.putExtra("url", paramId);
                break;
            case 4:
                mIntent = BookStoreHelper.getInstance().sale(this.context);
                break;
            case XIAOXIY:
                mIntent = BookStoreHelper.getInstance().category(this.context, paramId);
                break;
            // Returns early, because the download runs in DownloadService and there is no screen
            // to open.
            case YIJIANY:
                BusinessUtil businessUtil = new BusinessUtil(this.context);
                businessUtil.downloadApp(paramId);
                return;
            case 5:
                mIntent = BookStoreHelper.getInstance().channel(this.context, paramId);
                break;
            case PAIHANGY:
                mIntent = BookStoreHelper.getInstance().ranks(this.context);
                break;
        }
        // Null here means an unmatched type or a BookStoreHelper call that gave no intent, and
        // both cases are ignored.
        if (mIntent != null) {
            this.context.startActivity(mIntent);
        }
    }

    public String transBookCata() {
        return "[";
    }
}
