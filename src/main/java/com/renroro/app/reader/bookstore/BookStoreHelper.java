/*
 * Singleton helper for the book-store screens. It builds Intents for the app's native book pages
 * and assembles the common query parameters the web fragment loads with. It also joins or parses
 * URL query strings and finds a book's cached chapter-list file. BaseStoreWebFragment relies on
 * SCHEME, the AppUrl.Action names and getUrlParamsMap to recognise and unpack in-app links.
 */
package com.renroro.app.reader.bookstore;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.ui.BookChannelActivity;
import com.renroro.app.reader.ui.BookInfoActivity;
import com.renroro.app.reader.ui.BookNewSpecialPriceActivity;
import com.renroro.app.reader.ui.BookSpecialInfoActivity;
import com.renroro.app.reader.ui.RankViewPagerActivity;
import com.renroro.app.reader.ui.SearchBookActivity;
import com.renroro.app.reader.ui.TestCommentListActivity;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BookStoreHelper {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static BookStoreHelper ourInstance = new BookStoreHelper();
    public static final String SCHEME = CommonUtil.getInstance().getSingleBookApplicationIdSuffix();
    public static BookStoreHelper getInstance() {
        return ourInstance;
    }

    private BookStoreHelper() {
    }

    /**
     * A new ClientInfo is made on each call and returned as its toString text, which the web page
     * receives through JsListener.queryClientInfo.
     */
    public String getClientInfo() {
        ClientInfo clientInfo = new ClientInfo();
        return clientInfo.toString();
    }

    /**
     * Opens the same BookInfoActivity as detail, with the id passed as bookId.
     */
    public Intent reward(Context context, String id) {
        Intent mIntent = new Intent(context,BookInfoActivity.class);
        mIntent.putExtra("bookId", id);
        return mIntent;
    }

    public Intent ranks(Context context) {
        // The rank arrays are set where BusinessUtil declares them; null only if one has been set
        // to null, so callers check before startActivity.
        if(BusinessUtil.rankDataIdArr == null || BusinessUtil.rankDataTypeArr == null) {
            return null;
        }
        Intent mIntent = new Intent(context,RankViewPagerActivity.class);
        // The first element of rankDataIdArr is also sent on its own as rankDataId, alongside both
        // full arrays.
        mIntent.putExtra("rankDataId", BusinessUtil.rankDataIdArr[0]);
        mIntent.putExtra("rankDataIdArr",BusinessUtil.rankDataIdArr);
        mIntent.putExtra("rankDataTypeArr",BusinessUtil.rankDataTypeArr);
        return mIntent;
    }

    public Intent sale(Context context) {
        Intent mIntent = new Intent(context,BookNewSpecialPriceActivity.class);
        return mIntent;
    }

    public Intent search(Context context) {
        return SearchBookActivity.newIntent(context);
    }

    public Intent channel(Context context, String id) {
        Intent mIntent = new Intent(context,BookChannelActivity.class);
        mIntent.putExtra("channelId", id);
        return mIntent;
    }

    public Intent comment(Context context, String bookId) {
        Intent mIntent = new Intent(context,TestCommentListActivity.class);
        mIntent.putExtra("bookId", bookId);
        return mIntent;
    }

    public Intent detail(Context context, String id) {
        Intent mIntent = new Intent(context,BookInfoActivity.class);
        mIntent.putExtra("bookId", id);
        return mIntent;
    }

    public Intent detail(Context context, String id, boolean fromSplash) {
        Intent mIntent = new Intent(context,BookInfoActivity.class);
        mIntent.putExtra("bookId", id);
        mIntent.putExtra("fromSplash", fromSplash);
        return mIntent;
    }

    public Intent topic(Context context, String specialId) {
        Intent mIntent = new Intent(context,BookSpecialInfoActivity.class);
        mIntent.putExtra("specialId", specialId);
        return mIntent;
    }

    public Intent topic(Context context, String specialId, boolean fromSplash) {
        Intent mIntent = new Intent(context,BookSpecialInfoActivity.class);
        mIntent.putExtra("specialId", specialId);
        mIntent.putExtra("fromSplash", fromSplash);
        return mIntent;
    }


    /**
     * Labels reuse the channel screen: the label id goes into the channelId extra, exactly as
     * channel does.
     */
    public Intent category(Context context, String labelId) {
        Intent mIntent = new Intent(context,BookChannelActivity.class);
        mIntent.putExtra("channelId", labelId);
        return mIntent;
    }

    /**
     * userId is the stored user_id and may be null or empty; refreshPageStatus only passes this
     * map to loadWebData after checking that it is non-empty.
     */
    public Map<String, String> getCommonParamsMap() {
        Map<String,String> paramsMap = new HashMap<>();
        paramsMap.put("cver", CommonUtil.getCverInfo(PocketreadingApplication.getContext()));
        paramsMap.put("gpid", CommonUtil.getChannel(PocketreadingApplication.getContext()));
        paramsMap.put("userId", StorageUtils.getUserLoginInfo(PocketreadingApplication.getContext(), "user_id"));
        paramsMap.put("platform", "android");
        return paramsMap;
    }

    /**
     * Joins entries as key=value separated by & and drops the trailing &, so {a=1, b=2} gives
     * a=1&b=2 in the map's iteration order. An empty map gives an empty string. Keys and values
     * are appended as they are, without URL encoding.
     */
    public String createMap2UrlParams(Map<String, String> map) {
        String paramsStr = "";
        if(!map.isEmpty()) {
            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
            StringBuffer sbParams = new StringBuffer();
            while(it.hasNext()) {
                Map.Entry<String, String> entry =  it.next();
                sbParams.append(entry.getKey() + "=" + entry.getValue() + "&");
            }
            paramsStr = sbParams.toString().substring(0, sbParams.toString().length() - 1);
        }
        return paramsStr;
    }

    /**
     * Returns true when the bookinfoall.txt file for the book exists at the path built by
     * getChapterAllPath.
     */
    public boolean checkChapterListExit(String bookId) {
        String path = getChapterAllPath(bookId);
        File f = new File(path);
        if(f.exists()) {
            return true;
        }
        return false;
    }

    public String getChapterAllPath(String bookId) {
        // ONLINE_FILE_ROOT and bookId are joined directly, with no separator added between them.
        return StorageUtils.ONLINE_FILE_ROOT + bookId + "/bookinfoall.txt";
    }

    /**
     * Only the text between the first and second ? is read. Each &-separated pair is split on =; a
     * pair with exactly one = gets its URL-decoded value, while k, k= and a=b=c all map to an
     * empty string. For ?msg=hi%20there&flag the result is {msg=hi there, flag=}. A later
     * duplicate key overwrites an earlier one, and a value that fails to decode is kept raw.
     */
    public HashMap<String, String> getUrlParamsMap(String url) {
        HashMap<String, String> map = new HashMap<>();
        String[] uriArray = url.split("\\?");
        if(uriArray == null || uriArray.length == 0) {
            return map;
        }
        if(uriArray.length > 1) {
            String params = uriArray[1];
            String[] tempArray = params.split("&");
            for(int j = 0; j < tempArray.length; j++) {
                String[] tempKeyVaues = tempArray[j].split("=");
                if(tempKeyVaues != null && tempKeyVaues.length != 0) {
                    String key = tempKeyVaues[0];
                    String value = "";
                    if(tempKeyVaues.length == 2) {
                        //解码
                        try {
                            if(!TextUtils.isEmpty(tempKeyVaues[1].toString())) {
                                value = URLDecoder.decode(tempKeyVaues[1].toString(), "utf-8");
                            }
                        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                            value = tempKeyVaues[1].toString();
                        }
                    }
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    public static class BookStatus {
        public String bookId;
        public boolean inBookShelf;
    }
    static class URL {

    }
    public static class AppUrl {
        public static final String APP = "app";

        public Action action;

        /**
         * Constant names must equal the action path after app/ in custom-scheme links, because
         * customUrl compares against name(); renaming a constant changes which links it handles.
         * search has no branch in customUrl.
         */
        enum Action {

            toast, //弹出提示
            addtoshelf,//将某本书加入到书架。
            freetrail,//将用户加入到某个活动中 或者将一个注册用户添加到用户组
            openview,//显示自定义内容
            openbrowser,//打开浏览器
            reward, //送赏豆。
            postcomment,//评论/回复/追评。
            share,//分享
            download,//下载
            delfromshelf,//从书架删除某本书。
            deldownloadedbook,//删除本地的某本书。
            openurl,// 打开一个新网页
            search;// 搜索
        }
    }

}
