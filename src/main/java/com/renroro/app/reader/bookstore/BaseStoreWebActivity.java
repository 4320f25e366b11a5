/*
 * Hosts the book store's web pages and turns links clicked in them into native app actions,
 * leaving concrete subclasses to supply the WebView screen through abstract hooks for title,
 * progress, error page, load finish, script calls and book status. BaseWebViewClient sends every
 * navigation to customUrl, which turns scheme links into a parameter map and dispatches on the
 * path to handlers such as add to shelf, start reading, open a view, reward or delete; other links
 * go to CommonUtil.openOtherSite or to BookStoreWebPageActivity. When a book still needs its
 * chapter list, addBookShelf and freetrail save their map and set buttonType, ask DownService for
 * the download and return; downReceiver, registered from onResume until onStop, later calls the
 * same handler again with the saved map. JsListener lets page scripts query book status and client
 * info, and BaseWebViewClient sends .jpg image requests to HttpRequestUrl.IP_HOST.
 */
package com.renroro.app.reader.bookstore;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.down.service.DownService;
import com.renroro.app.reader.download.DownloadTask;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.model.bean.BaseType;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.ui.BookLoginActivity;
import com.renroro.app.reader.ui.CatalogueListActivity;
import com.renroro.app.reader.ui.RechargeWebViewActivity;
import com.renroro.app.reader.ui.TurnPageActivity;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.Toaster;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 书城基类
 * 
 */
public abstract class BaseStoreWebActivity extends Activity implements View.OnClickListener
{
    /**
     * Built from the runtime class, so each subclass gets its own lower-cased simple name, not
     * this base class's name.
     */
    final String TAG = this.getClass().getSimpleName().toLowerCase();

    /**
     * Set to this activity in onCreate and used for login and recharge intents, so it is null
     * until onCreate has run.
     */
    Context mContext;

    /**
     * 应用全局变量
     */
    PocketreadingApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The cast requires the manifest's application class to be PocketreadingApplication;
        // commitNum reads the network type from this field.
        application = (PocketreadingApplication) getApplicationContext();
    }

    /**
     * 刷新页面状态
     */
    public void refreshPageStatus()
    {
        // Reads the stored login id. The page loads only when an id is stored and the device
        // reports a connection; if either is missing, the subclass error page is shown. commitNum
        // also calls this after a successful reward so the page reloads.
        String user_id = StorageUtils.getUserLoginInfo(PocketreadingApplication.getContext(), "user_id");
        // TextUtils.isEmpty treats null and "" alike, so a missing login record shows the error
        // page.
        if (TextUtils.isEmpty(user_id)
                || !CommonUtil.isConnectingToInternet(PocketreadingApplication.getContext()))
        {
            // 显示错误页面
            showErrorPage();
        } else
        {
            // 隐藏错误页面
            invisibleErrorPage();

            // 加载web 页面
            loadWebData(BookStoreHelper.getInstance().getCommonParamsMap());
        }
    }

    /**
     * 页面加载数据
     * 
     * @param params
     */
    public abstract void loadWebData(final Map<String, String> params);

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registered again on every resume and removed in onStop, so download broadcasts reach
        // this screen only while it is visible.
        IntentFilter df = new IntentFilter();
        df.addAction("com.yyxu.download.activities.DownloadListActivity");
        registerReceiver(downReceiver, df);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // the catch swallows it so onStop cannot fail here.
        try
        {
            unregisterReceiver(downReceiver);
        } catch (Exception e)
        {

        }
    }

    /**
     * Finishes the wait started by addBookShelf or freetrail: once the download service reports a
     * finished book info URL, it repeats the pending action with the saved map.
     */
    private BroadcastReceiver downReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            handleIntent(intent);

        }

        private void handleIntent(Intent intent)
        {
            // The filter matches only this action, so getAction is the registered string whenever
            // the receiver is called through that filter.
            if (intent != null && intent.getAction().equals("com.yyxu.download.activities.DownloadListActivity"))
            {
                // A missing type reads as -1 and matches no case. Type 1 may resume a pending
                // action; types 3 and 9 only close the loading dialog.
                int type = intent.getIntExtra("type", -1);
                String url = intent.getStringExtra("url");

                switch (type)
                {
                case 1:
                    // Only a URL that starts with the book info download path on IP_HOST counts;
                    // any other URL of type 1 breaks out and leaves the dialog and buttonType as
                    // they are.
                    if (!TextUtils.isEmpty(url) && url.startsWith(
                            "http://" + HttpRequestUrl.IP_HOST + "/android/book/downloadbookinfo.jsp?bookId="))
                    {
                        CommonUtil.getInstance().dismissLoadingDialog();
                        // buttonType 1 is set by freetrail and 2 by addBookShelf. Example:
                        // freetrail stores its map and sets 1, the download broadcast arrives, and
                        // freetrail(freetrailMap) runs again; an empty saved map skips the call.
                        if (buttonType == 1 && !freetrailMap.isEmpty())
                        {
                            freetrail(freetrailMap);
                        } else if (buttonType == 2 && !addBookShelfMap.isEmpty())
                        {
                            addBookShelf(addBookShelfMap);
                        }

                        // Cleared after a matching broadcast so a later broadcast does not repeat
                        // the same action.
                        buttonType = -1;

                    } else
                    {
                        break;
                    }
                    break;
                case 3:
                case 9:
                    CommonUtil.getInstance().dismissLoadingDialog();
                    break;
                }
            }
        }
    };

    /**
     * 设置WebView标题
     * 
     * @param title
     */
    protected abstract void setWebTitle(String title);

    /**
     * 加载页面错误
     */
    protected abstract void showErrorPage();

    /**
     * 加载页面错误隐藏
     */
    protected abstract void invisibleErrorPage();

    /**
     * 页面加载完成
     */
    protected abstract void loadFinish();

    /**
     * WebView进度条显示
     * 
     * @param webView
     * @param progress
     */
    protected abstract void onLoadProgressChanged(WebView webView, int progress);

    /**
     * 设置客户端信息
     */
    protected abstract void setClientInfo();

    /**
     * Pending action while a chapter list downloads: -1 none, 1 freetrail, 2 addBookShelf. Read
     * and reset by downReceiver.
     */
    int buttonType = -1;

    /**
     * Intentionally empty; subclasses override it to handle their own views.
     */
    @Override
    public void onClick(View v)
    {

    }

    /**
     * url 解析,跳转到各个功能模块
     * 
     * @param urlstr
     */
    public void customUrl(String urlstr)
    {
        // Keeps the untouched URL, because urlstr is rewritten below and the parameter map and
        // fallback page need the original.
        final String srcUrl = urlstr;
        String urls[];
        // Only links in the app's own scheme are parsed as actions; every other URL goes to the
        // else-if branch at the end.
        if (urlstr.startsWith(BookStoreHelper.SCHEME + ":"))
        {
            // replaceAll reads its first argument as a regex and strips the scheme prefix.
            // Example: SCHEME + "://app/toast?msg=hi" becomes "app/toast?msg=hi", and the split
            // gives ["app/toast", "msg=hi"].
            urlstr = urlstr.replaceAll(BookStoreHelper.SCHEME + "://", "");
            urls = urlstr.split("\\?");
            // split never returns null. An empty array comes only from a remainder made entirely
            // of '?' characters, such as SCHEME + "://?", and that link opens as a plain store
            // page.
            if (urls == null || urls.length == 0)
            {
                startActivity(BookStoreWebPageActivity.newIntent(BaseStoreWebActivity.this, srcUrl));
                ; // 跳转书城页面

            } else
            {

                // 获取url参数转换成HashMap
                HashMap<String, String> map = BookStoreHelper.getInstance().getUrlParamsMap(srcUrl);

                // The map holds the query parameters of srcUrl. The action handlers read keys such
                // as version, bookid and totalchapters from it.
                LogUtil.e(BookStoreHelper.SCHEME, map.toString());

                // 匹配处理action
                String urlAction = urls[0];
                // Each action is the path "app/" plus the enum constant name, compared exactly and
                // case-sensitively, e.g. "app/addtoshelf"; a path that matches none of them
                // reaches the final else.
                if (urlAction.equals("app/" + BookStoreHelper.AppUrl.Action.addtoshelf.name()))
                {
                    LogUtil.e(BookStoreHelper.SCHEME, BookStoreHelper.AppUrl.Action.addtoshelf.name());
                    addBookShelf(map);

                }

                else if (urlAction.equals("app/" + BookStoreHelper.AppUrl.Action.freetrail.name()))
                {
                    LogUtil.e(BookStoreHelper.SCHEME, BookStoreHelper.AppUrl.Action.freetrail.name());
                    freetrail(map);
                }

                else if (urlAction.equals("app/" + BookStoreHelper.AppUrl.Action.openview.name()))
                {
                    LogUtil.e(BookStoreHelper.SCHEME, BookStoreHelper.AppUrl.Action.openview.name());
                    openview(map);

                }

                else if (urlAction.equals("app/" + BookStoreHelper.AppUrl.Action.toast.name()))
                {
                    LogUtil.e(BookStoreHelper.SCHEME, BookStoreHelper.AppUrl.Action.toast.name());
                    toast(map);
                } else if (urlAction.equals("app/" + BookStoreHelper.AppUrl.Action.openbrowser.name()))
                {
                    LogUtil.e(BookStoreHelper.SCHEME, BookStoreHelper.AppUrl.Action.openbrowser.name());
                    openbrowser(map);
                }

                else if (urlAction.equals("app/" + BookStoreHelper.AppUrl.Action.reward.name()))
                {
                    LogUtil.e(BookStoreHelper.SCHEME, BookStoreHelper.AppUrl.Action.reward.name());
                    reward(map);
                } else if (urlAction.equals("app/" + BookStoreHelper.AppUrl.Action.postcomment.name()))
                {
                    LogUtil.e(BookStoreHelper.SCHEME, BookStoreHelper.AppUrl.Action.postcomment.name());
                    postcomment(map);
                } else if (urlAction.equals("app/" + BookStoreHelper.AppUrl.Action.share.name()))
                {
                    LogUtil.e(BookStoreHelper.SCHEME, BookStoreHelper.AppUrl.Action.share.name());
                    share(map);
                } else if (urlAction.equals("app/" + BookStoreHelper.AppUrl.Action.download.name()))
                {
                    LogUtil.e(BookStoreHelper.SCHEME, BookStoreHelper.AppUrl.Action.download.name());
                    download(map);
                } else if (urlAction.equals("app/" + BookStoreHelper.AppUrl.Action.delfromshelf.name()))
                {
                    LogUtil.e(BookStoreHelper.SCHEME, BookStoreHelper.AppUrl.Action.delfromshelf.name());
                    delfromshelf(map);
                } else if (urlAction.equals("app/" + BookStoreHelper.AppUrl.Action.deldownloadedbook.name()))
                {
                    LogUtil.e(BookStoreHelper.SCHEME, BookStoreHelper.AppUrl.Action.deldownloadedbook.name());
                    deldownloadedbook(map);
                } else if (urlAction.equals("app/" + BookStoreHelper.AppUrl.Action.openurl.name()))
                {
                    LogUtil.e(BookStoreHelper.SCHEME, BookStoreHelper.AppUrl.Action.deldownloadedbook.name());
                    openurl(map);
                } else if(urlAction.equals("app/"+BookStoreHelper.AppUrl.Action.search.name())){
                    LogUtil.e(BookStoreHelper.SCHEME,BookStoreHelper.AppUrl.Action.search.name());
                    searchBook(map);
                }
                else
                {

                    // Unknown app actions are not dropped: the whole original link opens in the
                    // store page activity.
                    startActivity(BookStoreWebPageActivity.newIntent(BaseStoreWebActivity.this, srcUrl));
                    ; // 跳转书城页面
                }
            }
        } else if (!CommonUtil.openOtherSite(this, srcUrl))
        {
            // 别的网站已交给浏览器；本站的页面在书城页面里打开
            startActivity(BookStoreWebPageActivity.newIntent(BaseStoreWebActivity.this, srcUrl));
        }
    }

    private void openurl(HashMap<String, String> map)
    {
        // Opens the url parameter as a new store page. Unlike most handlers it does no version
        // check.
        startActivity(BookStoreWebPageActivity.newIntent(BaseStoreWebActivity.this, map.get("url")));
    }

    /**
     * websdk 搜索，由子类书城实现
     * @param map
     */
    public void searchBook(HashMap<String, String> map){}
    /**
     * 吐司
     * 
     * @param map
     */
    public void toast(HashMap<String, String> map)
    {
        // Shows the msg parameter for 1000 ms. There is no version check, so any toast link is
        // shown.
        Toaster.getInstance(PocketreadingApplication.getContext()).toast(PocketreadingApplication.getContext(),
                map.get("msg"),
                1000);
    }

    /**
     * 添加到书架
     * 
     * @param map
     */
    public HashMap<String, String> addBookShelfMap = new HashMap<String, String>();

    /**
     * Adds a store book to the local shelf. When the book has a bookbid and its chapter list is
     * not yet stored, it downloads the list first and returns; downReceiver calls this again
     * afterwards. Otherwise it writes the shelf row, updates the page, syncs with the cloud and
     * fetches the cover.
     */
    public void addBookShelf(final HashMap<String, String> map)
    {
        // isVersionMatch accepts only "1.0.0"; any other or missing version makes the whole method
        // a silent no-op.
        String version = map.get("version");

        if (isVersionMatch(version))
        {
            final String bookype = map.get("booktype");
            final String bookid = map.get("bookid");
            final String authour = map.get("bookauthor");
            final String bookname = map.get("bookname");
            final String totalchapters = map.get("totalchapters");
            final String bookdescription = map.get("bookdescription");
            final String updatedate = map.get("updatedate");
            String bookcoverurl = map.get("bookcoverurl");
            final String bookbid = map.get("bookbid");
            final String buytype = map.get("buytype");

            int tempChapters = 0;
            try
            {
                // A null, blank or non-numeric totalchapters throws NumberFormatException, and the
                // catch leaves tempChapters at 0 so the check below rejects it.
                tempChapters = Integer.parseInt(totalchapters);
            } catch (NumberFormatException e)
            {

            }
            // Zero chapters, or an unparseable count, means the link data is incomplete; the user
            // sees a toast and nothing is saved.
            if (tempChapters == 0)
            {
                // 章节数为0 ，说明数据不全，直接返回
                Toaster.getInstance(PocketreadingApplication.getContext()).toast(
                        PocketreadingApplication.getContext(),
                        "数据不全",
                        1000);
                return;
            }

            // Saved before the download branch so downReceiver can replay this call with the same
            // map.
            addBookShelfMap = map;

            // The chapter list must be on disk first only for books that have a bookbid; books
            // without one skip straight to the database insert.
            if (!TextUtils.isEmpty(bookbid)
                    && !BookStoreHelper.getInstance().checkChapterListExit(bookid))
            {
                File targetFile = new File(StorageUtils.ONLINE_FILE_ROOT + bookid);

                if (!targetFile.exists())
                {
                    // mkdirs creates any missing parent folders; the folder is made here before
                    // the download is started into it.
                    targetFile.mkdirs();
                }
                // 异步下载图书章节集合
                CommonUtil.getInstance().showLoadingDialog("收藏中...", this, null);
                // Must be set before startDown so the broadcast that reports the finished download
                // knows to call addBookShelf.
                buttonType = 2;
                // Passes DownService the chapter URL built from bookid, the book's online folder
                // as the path, and "111chapter.zip" as the file name.
                startDown(String.format(HttpRequestUrl.BOOK_CHAPTER_URL_PARAMS, bookid),
                        StorageUtils.ONLINE_FILE_ROOT + bookid, "111chapter.zip");

                // Returns with the loading dialog still open; downReceiver dismisses it when the
                // matching broadcast arrives.
                return;
            } else
            {

                // Reached when there is no bookbid or its chapter list is already present, so the
                // book can be saved at once.
                final DaoColumn mDaoColumn = new DaoColumn(BaseStoreWebActivity.this, BookColumn.class);

                final BookColumn mBookColumn = new BookColumn();
                mBookColumn.setId(bookid);
                if (!TextUtils.isEmpty(bookbid))
                {
                    // A leading "#" before the bookbid is what this row stores in file_format;
                    // rows without a bookbid leave it unset.
                    mBookColumn.setFile_format("#" + bookbid);
                }
                mBookColumn.setAuthor(authour);
                if (!TextUtils.isEmpty(bookbid))
                {
                    // Books with a bookbid are marked with typeid "1" and expect their image under
                    // the bookbid name; others use the bookid name.
                    mBookColumn.setTypeid("1");// 缓存的书需要这里标记为1
                    mBookColumn.setImgurl(StorageUtils.BOOKSHELF_FILE_ROOT + bookbid + BusinessUtil.book_image_suffix);
                } else
                {
                    mBookColumn.setImgurl(
                            StorageUtils.BOOKSHELF_FILE_ROOT + bookid + BusinessUtil.book_image_suffix);
                }
                mBookColumn.setName(bookname);
                // A new shelf entry starts at chapter 1 with 0% progress, and the current time
                // counts as its last read time.
                mBookColumn.setChapterPosition(1);
                mBookColumn.setProgress("0%");
                mBookColumn.setProgressPosition(0L);
                mBookColumn.setChapter("第1章");
                mBookColumn.setLastReadTime(System.currentTimeMillis());
                mBookColumn.setColumn_bk_05(totalchapters);// 保存章节总数
                mBookColumn.setDes(bookdescription);

                // remark :1-新旧图书付费免费 ，2-点播书付费，3-点播书免费
                if ("0".equals(buytype))// 免费
                {
                    // buytype is checked before booktype. Example: buytype "0" gives remark "1";
                    // buytype "1" with booktype "1" gives "3"; buytype "1" with booktype "2" gives
                    // "2", as does a missing buytype.
                    mBookColumn.setRemark("1");
                } else if ("1".equals(bookype))// 点播免费
                {
                    mBookColumn.setRemark("3");
                } else
                // 点播付费
                {
                    mBookColumn.setRemark("2");

                }
                mBookColumn.setUpdate(updatedate);

                // Only whole-book purchase (buytype "0") marks the row complete with "1"; every
                // other buytype stores "0".
                if ("0".equals(buytype))// 全本购买直接设为1
                {
                    mBookColumn.setColumn_bk_04("1");// 是否完整，1-表示完整
                } else
                {
                    mBookColumn.setColumn_bk_04("0");// 是否完整，1-表示完整
                }

                // The row is stored before the success toast and before the page is told, so a
                // status query after this sees the book on the shelf.
                mDaoColumn.insert(mBookColumn);
                Toaster.getInstance(PocketreadingApplication.getContext()).toast(
                        BaseStoreWebActivity.this,
                        "收藏成功",
                        1000);

                // Book ids are wrapped as a one-element bracketed list, e.g. bookid 42 gives
                // "[42]", the form changeBookStatus receives here and from JsListener.
                callJs(changeBookStatus("[" + bookid + "]"));
                // 收藏图书与云端同步
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        // Runs on its own thread so the cloud sync does not block the UI; the call
                        // passes this book id with the value "1".
                        RequestHttpClient.getInstance().synCloudBook(
                                new CommonResponseHandler(BaseStoreWebActivity.this),
                                BaseStoreWebActivity.this,
                                bookid,
                                "1");

                    }
                }).start();

                // 下载图书封面
                new DownloadTask(BaseStoreWebActivity.this, null)
                        .execute(bookcoverurl,
                                StorageUtils.BOOKSHELF_FILE_ROOT + bookid + BusinessUtil.book_image_suffix,
                                "1", "66");

                // Ends the synchronous part; the cloud sync and cover download finish on their own
                // after this returns.
                return;

            }
        }
    }

    /**
     * 开始阅读
     * 
     * @param map
     */
    public HashMap<String, String> freetrailMap = new HashMap<String, String>();

    /**
     * Opens a store book in the reader. Like addBookShelf, it may first download the chapter list
     * and then run again from downReceiver, so it must stay safe to call twice with the same map.
     */
    public void freetrail(final HashMap<String, String> maps)
    {
        // Stored before the version check, so even a rejected link replaces the map that
        // downReceiver would replay.
        freetrailMap = maps;
        String version = maps.get("version");
        if (isVersionMatch(version))
        {
            // 1、判断是否已下载
            final String bookid = maps.get("bookid");
            String bookType = maps.get("booktype");
            String buyType = maps.get("buytype");
            final String bookbid = maps.get("bookbid");
            final String authour = maps.get("bookauthor");
            final String bookname = maps.get("bookname");
            final String totalchapters = maps.get("totalchapters");
            final String bookdescription = maps.get("bookdescription");
            final String updatedate = maps.get("updatedate");
            String bookcoverurl = maps.get("bookcoverurl");

            int tempChapters = 0;
            try
            {
                // A missing or non-numeric count leaves tempChapters at 0 via the empty catch, and
                // the check below stops the method.
                tempChapters = Integer.parseInt(totalchapters);
            } catch (NumberFormatException e)
            {

            }
            if (tempChapters == 0)
            {
                // 章节数为0 ，说明数据不全，直接返回
                Toaster.getInstance(PocketreadingApplication.getContext()).toast(
                        PocketreadingApplication.getContext(),
                        "数据不全",
                        1000);
                return;
            }

            // 2、开始阅读
            boolean isChapTotalBuy = false;
            // 1-支持单章购买,0-支持全本购买
            String bookFreeStatus = "3";

            // Any buytype other than "0" keeps the defaults of per-chapter buying and status "3".
            // Example: buytype "0" gives isChapTotalBuy true and status "2".
            if ("0".equals(buyType))
            {
                isChapTotalBuy = true;
                bookFreeStatus = "2";// 非点播书
            } else if ("1".equals(buyType))
            {
                isChapTotalBuy = false;
                bookFreeStatus = "3";// 点播免费
            }

            // Same rule as addBookShelf: a book with a bookbid but no stored chapter list is
            // downloaded first and opened on the next call.
            if (!TextUtils.isEmpty(bookbid)
                    && !(BookStoreHelper.getInstance().checkChapterListExit(bookid)))
            {
                CommonUtil.getInstance().showLoadingDialog("加载中", BaseStoreWebActivity.this, null);
                // Tells downReceiver to call freetrail, not addBookShelf, when the download
                // finishes.
                buttonType = 1;
                // 异步下载图书章节集合
                File targetFile = new File(StorageUtils.ONLINE_FILE_ROOT + bookid);
                if (!targetFile.exists())
                {
                    targetFile.mkdirs();
                }
                startDown(String.format(HttpRequestUrl.BOOK_CHAPTER_URL_PARAMS, bookid),
                        StorageUtils.ONLINE_FILE_ROOT + bookid, "111chapter.zip");
                return;

            }
            PocketreadingApplication pocketreadingApplication = (PocketreadingApplication) this
                    .getApplication();
            // Integer.parseInt cannot throw here, because tempChapters is non-zero only if the
            // same string parsed above. The book is registered starting at chapter 1.
            pocketreadingApplication.insertBook(
                    bookid,
                    bookname,
                    authour,
                    1,
                    Integer.parseInt(totalchapters),
                    isChapTotalBuy,
                    bookcoverurl,
                    false,
                    bookdescription);
            // TurnPageActivity gets the store id, the bookbid, whether a bookbid exists, and the
            // free/paid status worked out above.
            Intent intent = new Intent(getApplicationContext(), TurnPageActivity.class);
            intent.putExtra("bookId", bookid);
            intent.putExtra("bookYiDongId", bookbid);
            intent.putExtra("isYdBook", TextUtils.isEmpty(bookbid) ? false : true);
            intent.putExtra("bookFreeStatus", bookFreeStatus);
            startActivity(intent);
        }
    }

    /**
     * 打开页面
     * 
     * @param map
     */
    public void openview(HashMap<String, String> map)
    {
        // Handles two views, "recharge" and "chapterslist"; any other view value does nothing.
        String version = map.get("version");
        if (!isVersionMatch(version))
        {
            return;
        }
        String identify = map.get("view");
        // 进入充值页
        if (identify.equals("recharge"))
        {

            // Recharging needs a stored user_id; without one the login screen opens instead.
            if (!isLogin())
            {
                Intent mIntent_ = new Intent(mContext, BookLoginActivity.class);
                mContext.startActivity(mIntent_);
            } else
            {
                String temp_phoneNumber = "";
                String temp_name = "";
                // Missing login values become empty strings, so the URL never contains the word
                // null. Example: no phone and name "a" give "mobilenumber=&user_name=a".
                if (StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null)
                {
                    temp_phoneNumber = "";
                } else
                {
                    temp_phoneNumber = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber");
                }
                if (StorageUtils.getUserLoginInfo(mContext, "user_name") == null)
                {
                    temp_name = "";
                } else
                {
                    temp_name = StorageUtils.getUserLoginInfo(mContext, "user_name");
                }

                Intent mIntent_ = new Intent(mContext, RechargeWebViewActivity.class);

                // The phone number and name are appended to HttpRequestUrl.BOOK_RECHARGE_URL as
                // two query parameters joined by "&".
                String requestUrl = HttpRequestUrl.BOOK_RECHARGE_URL + "mobilenumber=" + temp_phoneNumber
                        + "&" + "user_name=" + temp_name;

                mIntent_.putExtra("url", requestUrl);
                mIntent_.putExtra("title_name", mContext.getString(R.string.my_recharge));
                startActivity(mIntent_);
            }
        }
        // 进入目录
        else if (identify.equals("chapterslist"))
        {
            // Reads the book fields from the link. The title parameter becomes the book name shown
            // in the catalogue.
            String bookid = map.get("bookid");
            String bookName = map.get("title");
            String bookType = map.get("booktype");
            String buyType = map.get("buytype");

            String bookbid = map.get("bookbid");// 点播图书特有

            String authour = map.get("bookauthor");

            String totalchapters = map.get("totalchapters");
            String bookdescription = map.get("bookdescription");
            String updatedate = map.get("updatedate");
            String bookcoverurl = map.get("bookcoverurl");
            boolean isChapTotalBuy = false;
            // 1-支持单章购买,0-支持全本购买
            String bookFreeStatus = "3";

            // Same buytype mapping as freetrail: only "0" means whole-book purchase with status
            // "2".
            if ("0".equals(buyType))
            {
                isChapTotalBuy = true;
                bookFreeStatus = "2";// 非点播书
            } else if ("1".equals(buyType))
            {
                isChapTotalBuy = false;
                bookFreeStatus = "3";// 点播免费
            }

            Intent mIntent = new Intent(this, CatalogueListActivity.class);
            mIntent.putExtra("bookId", bookid);
            mIntent.putExtra("bookYiDongId", bookbid);
            // The isYdBook extra is added only when a bookbid exists; otherwise it is absent and
            // the catalogue uses its own default.
            if (!TextUtils.isEmpty(bookbid))
            {
                mIntent.putExtra("isYdBook", true);
            }
            mIntent.putExtra("bookName", bookName);
            mIntent.putExtra("author", authour);
            mIntent.putExtra("bookCoverUrl", bookcoverurl);
            mIntent.putExtra("bookDes", bookdescription);
            mIntent.putExtra("chapterIndex", 1);

            int tempChapters = 0;
            try
            {
                tempChapters = Integer.parseInt(totalchapters);
            } catch (NumberFormatException e)
            {

            }
            // The chapter count is checked after the intent is built; an incomplete count shows a
            // toast and the catalogue never starts.
            if (tempChapters == 0)
            {
                // 章节数为0 ，说明数据不全，直接返回
                Toaster.getInstance(PocketreadingApplication.getContext()).toast(
                        PocketreadingApplication.getContext(),
                        "数据不全",
                        1000);
                return;
            }
            // The parsed chapter count becomes the catalogue's upper chapter bound, and the list
            // starts at chapter 1.
            mIntent.putExtra("maxChapterIndex", tempChapters);
            mIntent.putExtra("isChapTotalBuy", isChapTotalBuy);
            mIntent.putExtra("bookFreeStatus", bookFreeStatus);
            this.startActivity(mIntent);
        }
    }

    /**
     * 浏览器
     * 
     * @param map
     */
    public void openbrowser(HashMap<String, String> map)
    {
        // Hands the url parameter to whatever app handles ACTION_VIEW, after the same "1.0.0"
        // version check; an empty url does nothing.
        String version = map.get("version");
        if (!isVersionMatch(version))
        {
            return;
        }
        String url = map.get("url");
        if (!TextUtils.isEmpty(url))
        {
            // Trims whitespace around the URL before parsing.
            Uri uri = Uri.parse(url.trim());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * 打赏
     * 
     * @param map
     */
    public void reward(HashMap<String, String> map)
    {
        String version = map.get("version");
        if (!isVersionMatch(version))
        {
            return;
        }
        // bookid and amount are captured final for the dialog callback; nothing is sent until the
        // user confirms.
        final String bookid = map.get("bookid");
        final String amount = map.get("amount");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("提示");
        // The amount string is shown as it came in the link.
        builder.setMessage("是否要打赏" + amount + "书豆?");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                // Only the positive button submits the reward; cancel has no listener, and
                // dismissing the dialog sends nothing.
                commitNum(bookid, amount);
            }
        });
        builder.create().show();

    }

    /**
     * 提交评论
     * 
     * @param map
     */
    public void postcomment(HashMap<String, String> map)
    {
        // Checks the version and then returns either way, so comment links take no action.
        String version = map.get("version");
        if (!isVersionMatch(version))
        {
            // 不是此版本
            return;
        }

    }

    /**
     * 分享
     * 
     * @param map
     */
    public void share(HashMap<String, String> map)
    {
    }

    public void download(HashMap<String, String> map)
    {

    }

    public void delfromshelf(HashMap<String, String> map)
    {
        // Removes the shelf row and reading record and refreshes the page's status for this book.
        // Files under the online folder are kept; deldownloadedbook also removes them.
        final String bookiId = map.get("bookid");
        DaoColumn mDaoColumn = new DaoColumn(this, BookColumn.class);
        mDaoColumn.deleteById(bookiId);
        // Tells the page the book's status changed, using the same "[id]" form as addBookShelf.
        callJs(changeBookStatus("[" + bookiId + "]"));
        // 删除阅读记录
        CommonUtil.getInstance().delReadRecord(this, bookiId);

    }

    public void deldownloadedbook(HashMap<String, String> map)
    {
        final String bookiId = map.get("bookid");

        // Builds the folder path from the link's bookid, so the containment check below decides
        // whether anything is deleted.
        File file = new File(StorageUtils.ONLINE_FILE_ROOT + bookiId);
        // The database row and reading record are removed even when the folder check fails and the
        // files stay.
        if (isInsideOnlineRoot(file))
        {
            StorageUtils.delete(file);
        }
        DaoColumn mDaoColumn = new DaoColumn(this, BookColumn.class);
        mDaoColumn.deleteById(bookiId);

        callJs(changeBookStatus("[" + bookiId + "]"));
        // 删除阅读记录
        CommonUtil.getInstance().delReadRecord(this, bookiId);

    }

    /**
     * Reports whether file lies strictly below ONLINE_FILE_ROOT after both paths are made
     * canonical, which resolves ".." and symbolic links. Example: root /a/b accepts /a/b/42, but
     * rejects /a/b itself and anything that resolves outside it.
     */
    private static boolean isInsideOnlineRoot(File file)
    {
        try
        {
            String rootPath = new File(StorageUtils.ONLINE_FILE_ROOT).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Adding the separator stops a sibling such as /a/bc from passing as inside /a/b.
            String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
            // The length check rejects the root folder itself, so only a subfolder or file can be
            // deleted.
            return filePath.startsWith(prefix) && filePath.length() > prefix.length();
        } catch (IOException e)
        {
            // If either path cannot be resolved, the answer is false and nothing is deleted.
            return false;
        }
    }

    /**
     * Implemented by subclasses to run script in the page; the handlers pass it whatever
     * changeBookStatus returns.
     */
    protected abstract void callJs(String parseJson);

    /**
     * Takes a bracketed id list such as "[42]" and returns the text for the page;
     * JsListener.queryBookStatus returns the same result straight to scripts.
     */
    protected abstract String changeBookStatus(String data);

    /**
     * Exact string match against "1.0.0"; null or any other version returns false, which makes
     * most handlers do nothing.
     */
    private boolean isVersionMatch(String version)
    {
        String tempVersion = "1.0.0";
        if (tempVersion.equals(version))
        {

            return true;
        }
        return false;
    }

    /**
     * Starts DownService through an intent that carries only its action, with the extras url, path
     * and fileName; downReceiver later hears how the download ended.
     */
    protected void startDown(String url, String filePath, String fileName)
    {
        Intent mIntent = new Intent(DownService.START_ACTION);
        mIntent.putExtra("url", url);
        mIntent.putExtra("path", filePath);
        mIntent.putExtra("fileName", fileName);
        startService(mIntent);
    }

    /**
     * 实现WebChromeClient
     */
    public final class BaseWebViewChromeClient extends WebChromeClient
    {

        /**
         * Passes each page title to the subclass through setWebTitle.
         */
        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
            setWebTitle(title);
        }

        /**
         * Passes load progress to the subclass, as WebView reports it, through
         * onLoadProgressChanged.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);
            onLoadProgressChanged(view, newProgress);
        }

    }

    /**
     * 实现WebViewClient
     */
    public final class BaseWebViewClient extends WebViewClient
    {

        /**
         * Form used by older WebView versions. Only http or https URLs ending in ".jpg" are
         * intercepted; everything else returns null and loads normally.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            URLConnection connection;
            if (!TextUtils.isEmpty(url) && Uri.parse(url).getScheme() != null)
            {
                String scheme = Uri.parse(url).getScheme().trim();
                if ((scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
                        && url.endsWith(".jpg"))
                {
                    try
                    {
                        URL oldUrl = new URL(url);
                        // Opens the original URL first; if the host is already IP_HOST, this
                        // connection is the one used.
                        connection = oldUrl.openConnection();

                        boolean bSrcUrlHasHost = true;
                        // 如果访问地址直接为IP地址，不进行跳转
                        if (HttpRequestUrl.IP_HOST.equals(oldUrl.getHost()))
                        {
                            bSrcUrlHasHost = false;
                        }

                        if (bSrcUrlHasHost)
                        {
                            String nURL_ = url.replaceFirst(oldUrl.getHost(), HttpRequestUrl.IP_HOST);
                            connection = (HttpURLConnection) new URL(nURL_).openConnection();
                            connection.setRequestProperty("Host", oldUrl.getHost());
                        }

                        // The content type comes from the server, the charset is always "UTF-8",
                        // and getInputStream sends the request here on the calling thread.
                        return new WebResourceResponse(connection.getContentType(),
                                "UTF-8",
                                connection.getInputStream());
                    } catch (MalformedURLException e)
                    {
                        e.printStackTrace();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }

            }

            // Null makes WebView load the resource itself; this is also the result after a logged
            // MalformedURLException or IOException.
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
        {
            URLConnection connection;
            // Newer form of the same interception, limited to GET requests; the rewriting below
            // matches the string form.
            if (request != null && request.getUrl() != null && request.getMethod().equalsIgnoreCase("get"))
            {
                String scheme = request.getUrl().getScheme().trim();
                String url = request.getUrl().toString();
                if ((scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
                        && url.endsWith(".jpg"))
                {// 主要拦截jpg图片
                    try
                    {
                        URL oldUrl = new URL(url);
                        connection = oldUrl.openConnection();

                        boolean bSrcUrlHasHost = true;
                        // 如果访问地址直接为IP地址，不进行跳转
                        if (HttpRequestUrl.IP_HOST.equals(oldUrl.getHost()))
                        {
                            bSrcUrlHasHost = false;
                        }

                        if (bSrcUrlHasHost)
                        {
                            // Same host swap as above: the request goes to IP_HOST while the Host
                            // header carries the original host name.
                            String nURL_ = url.replaceFirst(oldUrl.getHost(), HttpRequestUrl.IP_HOST);
                            connection = (HttpURLConnection) new URL(nURL_).openConnection();
                            connection.setRequestProperty("Host", oldUrl.getHost());
                        }

                        return new WebResourceResponse(connection.getContentType(),
                                "UTF-8",
                                connection.getInputStream());
                    } catch (MalformedURLException e)
                    {
                        e.printStackTrace();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }

            }

            // Returns null for non-GET, non-http(s) or non-jpg requests and after errors, so
            // WebView handles them itself.
            return null;
        }

        /**
         * Every navigation goes to customUrl and returns true, so this WebView never follows a
         * link itself; customUrl opens a new activity or runs an action.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            LogUtil.e("BookWebStore", "shouldOverrideUrlLoading-url:" + url);

            customUrl(url);

            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {

            // Shows the error page and ends the loading state, so the progress indicator does not
            // stay on after a failure.
            LogUtil.e("BookWebStore", "shouldOverrideUrlLoading-onReceivedError:" + errorCode);

            super.onReceivedError(view, errorCode, description, failingUrl);

            // 页面加载出错时显示错误页面
            showErrorPage();
            loadFinish();

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {

            LogUtil.e("BookWebStore", "onPageStarted-url:" + url);

            super.onPageStarted(view, url, favicon);
        }

        /**
         * loadFinish runs here for each finished page, and may also run from onReceivedError and
         * queryClientInfo.
         */
        @Override
        public void onPageFinished(WebView view, String url)
        {

            LogUtil.e("BookWebStore", "onPageFinished-url:" + url);

            super.onPageFinished(view, url);

            /* 加载完成 */
            loadFinish();
        }
    }

    /**
     * JSInterface
     */
    public final class JsListener
    {
        /**
         * 查询图书状态
         * 
         * @param data
         * @return
         */
        @JavascriptInterface
        public String queryBookStatus(String data)
        {
            LogUtil.e("BaseStore", "JsListener--queryBookStatus()" + data);

            // Same status builder the native side uses with callJs, so scripts and native updates
            // share one format.
            String returnData = changeBookStatus(data);

            return returnData;
        }

        @JavascriptInterface
        public void domready()
        {
            // Only logs; the page's ready signal starts nothing else.
            LogUtil.e("BaseStore", "JsListener--domready()");

        }

        @JavascriptInterface
        public String queryClientInfo()
        {

            LogUtil.e("BaseStore", "JsListener--queryClientInfo()");

            // Asking for client info also ends the loading state, in addition to onPageFinished.
            loadFinish();

            return BookStoreHelper.getInstance().getClientInfo();
        }
    }

    /**
     * Sends a reward for a book, then reports the result with a toast and reloads the page on
     * success. The format arguments are, in order, book id, user id, amount, user id again,
     * version info and the KONGAD_APPKEY meta value.
     */
    private void commitNum(String bookId, String amount)
    {
        // 打赏图书

        final String url = String.format(
                HttpRequestUrl.REWARD_COMMIT,
                bookId,
                StorageUtils.getUserLoginInfo(BaseStoreWebActivity.this, "user_id"), amount,
                StorageUtils.getUserLoginInfo(BaseStoreWebActivity.this, "user_id"),
                CommonUtil.getCverInfo(BaseStoreWebActivity.this),
                CommonUtil.getMetaValue(BaseStoreWebActivity.this, "KONGAD_APPKEY"));
        // The dialog stays open until one of the branches below dismisses it.
        CommonUtil.getInstance().showLoadingDialog("正在提交打赏，请稍候", BaseStoreWebActivity.this, null, false);

        // A network type of 0 takes the offline branch and sends no request.
        if (0 != application.getNetworkType())
        {
            // The URL is signed before sending, and the JSON reply is parsed into BaseType; the
            // request is queued with this activity as its tag.
            RequestManager.addRequest(
                    new GsonRequest<BaseType>(CommonUtil.signUrl(url), BaseType.class, null,
                            new Response.Listener<BaseType>()
                            {

                                @Override
                                public void onResponse(BaseType response)
                                {
                                    // Dismissed first so the dialog closes whatever the result is.
                                    CommonUtil.getInstance().dismissLoadingDialog();
                                    // ret "0000" shows the server message and reloads the page;
                                    // "0001" shows the message and the not-enough-money dialog;
                                    // any other code gets a generic failure toast.
                                    if ("0000".equals(response.ret))
                                    {
                                        Toaster.showToast(BaseStoreWebActivity.this, response.msg, 1000);
                                        refreshPageStatus();
                                    } else if ("0001".equals(response.ret))
                                    {
                                        Toaster.showToast(BaseStoreWebActivity.this, response.msg, 1000);
                                        CommonUtil.showMoneyNotEnough(BaseStoreWebActivity.this);
                                    } else
                                    {
                                        Toaster.showToast(BaseStoreWebActivity.this,
                                                "打赏失败，请稍候再试",
                                                1000);

                                    }
                                }
                            }, new Response.ErrorListener()
                            {

                                @Override
                                public void onErrorResponse(VolleyError error)
                                {
                                    CommonUtil.getInstance().dismissLoadingDialog();
                                    // A transport or parse failure gets the same generic toast as
                                    // an unknown code.
                                    Toaster.showToast(BaseStoreWebActivity.this,
                                            "打赏失败，请稍候再试",
                                            1000);
                                }
                            }),
                    BaseStoreWebActivity.this);
        } else
        {
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(BaseStoreWebActivity.this, "获取失败，请检查网络", 0).show();
            CommonUtil.getInstance().dismissLoadingDialog();
        }

    }

    /**
     * 看用户是否登录了
     * 
     * @return
     */
    private boolean isLogin()
    {
        // A stored, non-empty user_id is the only thing that counts as logged in here.
        String temp_userid = StorageUtils.getUserLoginInfo(mContext, "user_id");
        if (!TextUtils.isEmpty(temp_userid))
        {
            return true;
        } else
        {
            return false;
        }
    }
}
