/*
 * Holds app-wide values: storage roots from StorageUtils, file names and charsets, preference
 * keys, API result codes, reader settings, tab labels paired with activity classes, font sizes,
 * background colours, and short page codes. Most members are final, but several are plain static
 * fields that any code can reassign and that all users share. These are
 * ReaderSettingConstatns.isDownBack and position, the HomeTabConValue and BookStoreTabConValue
 * arrays, the CC_ page codes, bookshelfSortList and bookshelfSortIndex.
 */
package com.renroro.app.reader.constants;

import com.renroro.app.reader.ui.BaseWebViewActivity;
import com.renroro.app.reader.ui.BookPersonalfActivity;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.ui.BookStoreActivity;
import com.renroro.app.reader.ui.SearchBookActivity;
import com.renroro.app.reader.utils.StorageUtils;

import java.util.ArrayList;

public class Constant
{

    /**
     * Read from StorageUtils when this class is first loaded, as is BOOK_ONLINE below.
     */
    public static final String ROOT = StorageUtils.FILE_ROOT;

    public static final String ZHULANG_SCHEME = "kongbook";

    /**
     * Holds the same value as ZHULANG_SCHEME, so a comparison against either constant matches the
     * same links.
     */
    public static final String KOONG_BOOK_SCHEME = "kongbook";

    public static final String WEICHAT_APP_ID_XYD = "YOUR_WECHAT_APP_ID_XYD";
    public static final String WEICHAT_APP_ID_ZHULANG = "YOUR_WECHAT_APP_ID_ZHULANG";
    public static final String WEICHAT_APP_ID_BOOK_ZHULANG = "YOUR_WECHAT_APP_ID_BOOK_ZHULANG";
    public static final String WEICHAT_APP_ID_FENGNIAO = "YOUR_WECHAT_APP_ID_FENGNIAO";
    public static final String WEICHAT_APP_ID_BOOK_POCKET = "YOUR_WECHAT_APP_ID_BOOK_POCKET";

    public static final String WEICHAT_PAY_STATUS = "com.renroro.app.weichat.pay";

    public static final String BOOK_ONLINE = StorageUtils.ONLINE_FILE_ROOT;

    public static final String CHAPTER_FILENAME = "bookinfo.txt";

    public static final String CHAPTER_ALL_FILENAME = "bookinfoall.txt";

    /**
     * Same file name as CHAPTER_ALL_FILENAME, so both constants point to one file.
     */
    public static final String CATALOG_FILE_NAME = "bookinfoall.txt";

    /**
     * Content text is decoded as GBK, while the chapter, catalog, local and online charsets below
     * are all UTF-8.
     */
    public static final String CONTENT_CHARTSET = "GBK";

    public static final String CATALOG_FILE_CHARSET = "UTF-8";

    public static final String CHAPTER_CHARTSET = "UTF-8";

    public static final String LOCAL_CHAPTER_CHARSET = "UTF-8";

    public static final String ONLINE_CHAPTER_CHARSET = "UTF-8"; // 线上读取的编码

    public static final String CHAPTER_DOWN_INFO = "downinfo.txt";

    public static final String DB_BOOKCOLUMN_BAK_FILE = "db_bookcolumn_bak.txt";

    public static final String DL_ACTION_START = "START";

    public static final String DL_ACTION_STOP = "STOP";

    /**
     * The value is spelled "CANCLE", so code matching this action must use the constant, not a
     * hand-typed "CANCEL".
     */
    public static final String DL_ACTION_CANCEL = "CANCLE";

    /**
     * Keys for the stored user fields; changing a value makes data saved under the old key
     * unreachable.
     */
    public static final String USER_ID = "user_id";

    public static final String USER_NAME = "user_name";

    public static final String NICKNAME = "nickname";

    public static final String USER_KEY = "user_key";

    public static final String USER_CURRENCY = "user_currency";

    public static final String USER_TYPE = "user_type";

    public static final String USER_IMAGE_PATH = "user_image_path";

    public static final String USER_PHONENUMBER = "user_phoneNumber";

    public static final String OCTET_STREAM = "application/octet-stream";

    public static final String API_RET_SUCCESS = "0000";
    
    /**
     * API_RET_NO_DATA and API_RET_NO_CODE share "0001", so the code alone cannot tell them apart;
     * only the message strings differ.
     */
    public static final String API_RET_NO_DATA = "0001";
    
    public static final String API_RET_NO_DATA_MSG = "no data";
    
    public static final String API_RET_NO_CODE = "0001";
    
    public static final String API_RET_NO_CODE_MSG = "no code";
    
    // 免费阅读的价格
    public static final String PRICE = "0";

    // 章节切割标识符
    public static final String LineSplitString = "A";

    public static final String LineEndSplitString = "B";

    public static final String CHAR_QM = "?";

    public static final String CHAR_AND = "&";

    public static final float LINE_SPACING_MULTIPLIER = 0.6666667f;

    /** 额度的 title */
    public static final String USER_MAIN_CURRENCY = "maincurrency";

    /** 积分的title */
    public static final String USER_SUB_CURRENCY = "subcurrency";

    public static final String JSON = "application/json";

    public static final class ReaderSettingConstatns
    {
        /**
         * Nine font sizes stored as strings in ascending order, 22 to 48; an index of 0 to 8
         * selects one.
         */
        public static final String[] fontArr = { "22", "24", "26", "28",
                "32", "36", "40", "44", "48" };

        public static final int PRE_LOAD_CHAPTER_NUM = 8;

        public static final int MENU_TYPE_BASE_TOP = 1;

        public static final int MENU_TYPE_BASE_BOTTOM = 2;

        public static final int MENU_TYPE_JUMP_BOTTOM = 3;

        public static final int MENU_TYPE_FONT_BG_BOTTOM = 4;

        // 替补块下载
        public static boolean isDownBack = false;

        /**
         * Mutable shared state that starts at -1 and is kept across readers of this class.
         */
        public static int position = -1;

        public static final int PAGE_TURN_REAL = 1;

        public static final int PAGE_TURN_EASY = 2;

        public static final int PAGE_TURN_UP_DOWN = 3;

        // 屏幕自动关闭超时时间
        public static final int SCREEN_OFF_TIMEOUT = 10 * 60 * 1000;
    }

    public static final class HomeTabConValue
    {
        /**
         * Parallel to mTabClassArray by index: label 0 goes with class 0, and so on for all three
         * tabs.
         */
        public static String[] mTextviewArray =
        { "书架", "书城", "个人" };

        // The shelf tab is the shelf where it stands: PageFragmentBookshelf in HomeFramentActivity
        // (BookShelfActivity is an empty class, not an activity).
        public static Class[] mTabClassArray =
        { HomeFramentActivity.class, BookStoreActivity.class,
                BookPersonalfActivity.class };
    }

    public static final class BookStoreTabConValue
    {
        public static String[] mTextviewArray =
        { "首页", "榜单", "特价", "分类", "搜索" };

        /**
         * Five classes for the five labels above, matched by index; the first four tabs share
         * BaseWebViewActivity and only the fifth uses SearchBookActivity.
         */
        public static Class[] mTabClassArray =
        { BaseWebViewActivity.class, BaseWebViewActivity.class,
                BaseWebViewActivity.class, BaseWebViewActivity.class,
                SearchBookActivity.class };

        /**
         * Two colour strings in #RRGGBB form.
         */
        public static String[] mTabLineColorArray =
        { "#0F0F0F", "#3DC5DD" };

    }

    public enum TurnType
    {
        HUADONG, PINGYI, DANCHU, SHANGXIA, NOTHING
    }

    /**
     * Ten sizes running from 30 down to 12 in steps of 2, so index 0 is the largest.
     */
    public static final float[] FONT_SIZE = new float[]
    { 30.0f, 28.0f, 26f, 24f, 22f, 20f, 18f, 16f, 14f, 12f };

    // 0:方格纸,white,amber,dark,night
    public static final String[] STYLEARR = new String[]
    { "#ceefce", "#ffffff", "#dec79c", "#3a4142", "#1c1c1c" };

  //---------------书架-------------------
    //书架搜索
    public static  String CC_BOOK_SHELF = "bjsj";

 //--------------书城-----------------------
    //书城首页
    public static String CC_BOOK_STORE_INDEX = "scsy";
    //书城搜索页面
    public static String CC_SEARCH_PAGE ="ssya";
    //书城搜索结果页
    public static String CC_SEARCH_RESULT_PAGE  = "ssyb";
    //男生频道
    public static String CC_CHANNEL_MAN = "nsya";
    //女生频道 
    public static String CC_CHANNEL_WOMAN = "nsyb";
    //出版频道
    public static String CC_CHANNEL_PUBLISH = "cbya";
    //特价频道
    public static String CC_SPECIAL_PRICE  = "tjya";
    //男生榜单
    public static String CC_RANK_MAN = "npha";
    // 女生榜单
    public static String CC_RANK_WOMAN = "nphb";
    //完结榜单
    public static String CC_RANK_OVER = "wpya";
    //除特价和频道列表外的专题页面
    public static String CC_SPECIAL_PAGE ="ztya";
    //标签页面
    public static String CC_LABEL_PAGE ="bqys";

    /**
     * Starts empty and shared by all code, together with bookshelfSortIndex, which defaults to 0.
     */
    public static ArrayList<String> bookshelfSortList = new ArrayList<String>();

    public static int bookshelfSortIndex = 0;
}
