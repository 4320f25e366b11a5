/*
 * Lets the user tick reading categories, then seeds the bookshelf with the built-in books from
 * those categories and opens the home screen. On open, each category's book ids are loaded from
 * string-array resources. A background task then creates the database and the "all" sort entry,
 * and four categories are pre-toggled. Each category handler flips its check-mark ImageView and
 * adds or removes that category's ids in bookIds, so the mark's visibility is the selection state.
 * Pressing go runs a second background task that writes book rows, copies asset images and books
 * to storage and builds catalogues, then opens home and records the app version in preferences.
 */
package com.renroro.app.reader.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.constants.BookInnerInfoConstant;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.OrmDaoUtil;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.dao.beans.BookSortColumn;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * @description 选择分类列表
 */
public class ChooseCategoryActivity extends SwipeBackActivity {

    /**
     * Preferences file where setGuided stores the current version under the key "ver".
     */
    private static final String SHAREDPREFERENCES_NAME = "first_pref";
    /**
     * Scratch fields overwritten for each properties file read in initBookShelfItems; they hold
     * the last values read, and those are what get appended to the shared lists.
     */
    private String bookname;
    private String bookAuthor;
    private String bookDes;
    private String bookMaxChapter;
    private String bookRemark;

    public Button btn_go;
    public ImageView iv_xiuzhen;
    public ImageView iv_dushi;
    public ImageView iv_zongcai;
    public ImageView iv_chuanyue;
    public ImageView iv_qingchun;
    public ImageView iv_junshi;
    public ImageView iv_youxi;
    public ImageView iv_xuanyi;
    public ImageView iv_gudai;
    private ChooseCategoryActivity mContext;
    /**
     * Selected book ids in the order categories were ticked; it can hold the same id more than
     * once when categories share ids, and next falls back to defaults when it is empty.
     */
    public List<String> bookIds = new ArrayList<String>();

    /**
     * Replaced in initDatas by fixed-size lists from Arrays.asList; these lists are only read,
     * tagged onto views and copied into bookIds, never changed themselves.
     */
    public List<String> xiuzhenInnerBookIds = new ArrayList<String>();
    public List<String> dushiInnerBookIds = new ArrayList<String>();
    public List<String> zongcaiInnerBookIds = new ArrayList<String>();
    public List<String> chuanyueInnerBookIds = new ArrayList<String>();
    public List<String> qingchunInnerBookIds = new ArrayList<String>();
    public List<String> junshiInnerBookIds = new ArrayList<String>();
    public List<String> youxiInnerBookIds = new ArrayList<String>();
    public List<String> xuanyiInnerBookIds = new ArrayList<String>();
    public List<String> gudaiInnerBookIds = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be found before initDatas, because initDatas toggles the category marks.
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        mContext = this;
        setContentView(R.layout.choose_category_layout);
        initViews();
        initDatas();
    }

    private void initDatas() {
        // Each category's ids come from its string-array resource; they must be loaded before the
        // toggles below, which tag the views with these lists.
        xiuzhenInnerBookIds = Arrays.asList(getResources().getStringArray(R.array.xiuzhen_inner_bookId));
        dushiInnerBookIds = Arrays.asList(getResources().getStringArray(R.array.dushi_inner_bookId));
        zongcaiInnerBookIds = Arrays.asList(getResources().getStringArray(R.array.zongcai_inner_bookId));
        chuanyueInnerBookIds = Arrays.asList(getResources().getStringArray(R.array.chuanyue_inner_bookId));
        qingchunInnerBookIds = Arrays.asList(getResources().getStringArray(R.array.qingchun_inner_bookId));
        junshiInnerBookIds = Arrays.asList(getResources().getStringArray(R.array.junshi_inner_bookId));
        youxiInnerBookIds = Arrays.asList(getResources().getStringArray(R.array.youxi_inner_bookId));
        xuanyiInnerBookIds = Arrays.asList(getResources().getStringArray(R.array.xuanyi_inner_bookId));
        gudaiInnerBookIds = Arrays.asList(getResources().getStringArray(R.array.gudai_inner_bookId));

        // Starts database creation on a background thread right away, so it runs while the user is
        // still choosing; an AsyncTask instance can be executed only once, and this is its only
        // call.
        asyncTask.execute();

        // Each call flips that mark from its layout state and syncs bookIds, so these four
        // categories start in the opposite state from the layout while the other five keep it.
        zongcai(null);
        xiuzhen(null);
        dushi(null);
        chuanyue(null);
    }

    /**
     * Syncs bookIds with a mark, whose tag must hold its category's id list. If the mark is
     * visible, the whole list is added unless every id is already present. If it is hidden, every
     * copy of each id is removed, but only when all are present. Example: with bookIds [a,b] and
     * list [b,c], visible gives [a,b,b,c], and hiding then gives [a], which drops b as well.
     */
    public void chooseBookId(View view){
        List<String> books = (List<String>) view.getTag();
        if(view.getVisibility() == View.VISIBLE){
            if(!bookIds.containsAll(books)){
                bookIds.addAll(books);
            }
        }else{
            if(bookIds.containsAll(books)){
                bookIds.removeAll(books);
            }
        }
    }

    /**
     * Looks up the nine category marks; this must happen before initDatas or any category handler
     * touches them.
     */
    private void initViews() {
    	iv_xiuzhen = (ImageView) mContext.findViewById(R.id.iv_xiuzhen);
    	iv_dushi = (ImageView) mContext.findViewById(R.id.iv_dushi);
    	iv_zongcai = (ImageView) mContext.findViewById(R.id.iv_zongcai);
    	iv_chuanyue = (ImageView) mContext.findViewById(R.id.iv_chuanyue);
    	iv_qingchun = (ImageView) mContext.findViewById(R.id.iv_qingchun);
    	iv_junshi = (ImageView) mContext.findViewById(R.id.iv_junshi);
    	iv_youxi = (ImageView) mContext.findViewById(R.id.iv_youxi);
    	iv_xuanyi = (ImageView) mContext.findViewById(R.id.iv_xuanyi);
    	iv_gudai = (ImageView) mContext.findViewById(R.id.iv_gudai);
    }

    /**
     * Takes a View so it can act as a click handler; the view itself is not used.
     */
    public void go2Home(View v) {
        next();
    }

    /**
     * Pattern shared by all nine category handlers: flip the mark, re-tag it with the category
     * list, then sync bookIds from the new visibility. The View argument is ignored, so initDatas
     * can pass null.
     */
    public void xiuzhen(View v){
        if(iv_xiuzhen.getVisibility() == View.VISIBLE){
            iv_xiuzhen.setVisibility(View.INVISIBLE);
        }else{
            iv_xiuzhen.setVisibility(View.VISIBLE);
        }
        iv_xiuzhen.setTag(xiuzhenInnerBookIds);
        chooseBookId(iv_xiuzhen);
    }

    public void dushi(View v){
        if(iv_dushi.getVisibility() == View.VISIBLE){
            iv_dushi.setVisibility(View.INVISIBLE);
        }else{
            iv_dushi.setVisibility(View.VISIBLE);
        }
        iv_dushi.setTag(dushiInnerBookIds);
        chooseBookId(iv_dushi);
    }

    public void zongcai(View v){
        if(iv_zongcai.getVisibility() == View.VISIBLE){
            iv_zongcai.setVisibility(View.INVISIBLE);
        }else{
            iv_zongcai.setVisibility(View.VISIBLE);
        }
        iv_zongcai.setTag(zongcaiInnerBookIds);
        chooseBookId(iv_zongcai);
    }

    public void chuanyue(View v){
        if(iv_chuanyue.getVisibility() == View.VISIBLE){
            iv_chuanyue.setVisibility(View.INVISIBLE);
        }else{
            iv_chuanyue.setVisibility(View.VISIBLE);
        }
        iv_chuanyue.setTag(chuanyueInnerBookIds);
        chooseBookId(iv_chuanyue);
    }

    public void qingchun(View v){
        if(iv_qingchun.getVisibility() == View.VISIBLE){
            iv_qingchun.setVisibility(View.INVISIBLE);
        }else{
            iv_qingchun.setVisibility(View.VISIBLE);
        }
        iv_qingchun.setTag(qingchunInnerBookIds);
        chooseBookId(iv_qingchun);
    }

    public void junshi(View v){
        if(iv_junshi.getVisibility() == View.VISIBLE){
            iv_junshi.setVisibility(View.INVISIBLE);
        }else{
            iv_junshi.setVisibility(View.VISIBLE);
        }
        iv_junshi.setTag(junshiInnerBookIds);
        chooseBookId(iv_junshi);
    }

    public void youxi(View v){
        if(iv_youxi.getVisibility() == View.VISIBLE){
            iv_youxi.setVisibility(View.INVISIBLE);
        }else{
            iv_youxi.setVisibility(View.VISIBLE);
        }
        iv_youxi.setTag(youxiInnerBookIds);
        chooseBookId(iv_youxi);
    }

    public void xuanyi(View v){
        if(iv_xuanyi.getVisibility() == View.VISIBLE){
            iv_xuanyi.setVisibility(View.INVISIBLE);
        }else{
            iv_xuanyi.setVisibility(View.VISIBLE);
        }
        iv_xuanyi.setTag(xuanyiInnerBookIds);
        chooseBookId(iv_xuanyi);
    }

    public void gudai(View v){
        if(iv_gudai.getVisibility() == View.VISIBLE){
            iv_gudai.setVisibility(View.INVISIBLE);
        }else{
            iv_gudai.setVisibility(View.VISIBLE);
        }
        iv_gudai.setTag(gudaiInnerBookIds);
        chooseBookId(iv_gudai);
    }

    /**
     * Passes the selected ids, converted by CommonUtil, to the home screen, and finishes so that
     * back does not return here.
     */
    private void goHome(){
        startActivity(HomeFramentActivity.newIntent(this, CommonUtil.getInstance().getBookIds(bookIds)));
        finish();
    }

    private void goGuide() {
        Intent intent = new Intent(this, GuideActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Saves the current version string under "ver"; commit writes synchronously and still works
     * after goHome has called finish.
     */
    private void setGuided() {
        SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME,
                MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ver", CommonUtil.getCverInfo(this));
        editor.commit();
    }

    private static final int GO_HOME = 1000;
    private static final int GO_GUIDE = 1001;
    private static final long SPLASH_DELAY_MILLIS = 2000;
    boolean isFirstIn = false;

    /**
     * With nothing ticked, falls back to the xiuzhen, dushi and zongcai lists, each added only if
     * it is not already fully present. The loading dialog stays up until the create task's
     * onPostExecute dismisses it. A second press would execute the same AsyncTask instance again,
     * which throws IllegalStateException.
     */
    private void next(){
        if(bookIds.isEmpty()){
            if(!bookIds.containsAll(xiuzhenInnerBookIds)){
                bookIds.addAll(xiuzhenInnerBookIds);
            }
            if(!bookIds.containsAll(dushiInnerBookIds)){
                bookIds.addAll(dushiInnerBookIds);
            }
            if(!bookIds.containsAll(zongcaiInnerBookIds)){
                bookIds.addAll(zongcaiInnerBookIds);
            }
        }
        CommonUtil.getInstance().showLoadingDialog("加载中...", mContext, null, false);
        asyncCreateBooksTask.execute();
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_HOME:
                    goHome();
                    setGuided();
                    break;
                case GO_GUIDE:
                    goHome();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds the database in the background. On API 11 and later, execute uses a serial executor,
     * so this task finishes before asyncCreateBooksTask starts and the tables exist when book rows
     * are written.
     */
    AsyncTask<String, Void, Void> asyncTask = new AsyncTask<String, Void, Void>() {

        @Override
        protected Void doInBackground(String... params) {
            initDB();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread: sets the shared isInitDBFinished flag and broadcasts the
            // initDB.over action for listeners elsewhere in the app.
            BusinessUtil.isInitDBFinished = true;
            Intent intent = new Intent();
            intent.setAction("com.kongzhong.reader.initDB.over");
            PocketreadingApplication.mApp.sendBroadcast(intent);
            super.onPostExecute(result);
        }
    };


    /**
     * Rows are written before files are copied, and book files are copied before createBooks
     * points creatBookCatalogue at paths under the same root that copyBooks fills. The time of
     * each step is logged under AA, BB and CC.
     */
    AsyncTask<String, Void, Void> asyncCreateBooksTask = new AsyncTask<String, Void, Void>() {

        @Override
        protected Void doInBackground(String... params) {
            initBookShelfItems();
            long imagesStart = CommonUtil.startTimePoint();
            copyImages();
            long imagesEnd = CommonUtil.startTimePoint();
            LogUtil.e("reader","AA:"+String.valueOf((imagesEnd - imagesStart)));
            long booksStart = CommonUtil.startTimePoint();
            copyBooks();
            long booksEnd = CommonUtil.startTimePoint();
            LogUtil.e("reader","BB:"+String.valueOf((booksEnd - booksStart)));
            long createStart = CommonUtil.startTimePoint();
            createBooks();
            long createEnd = CommonUtil.startTimePoint();
            LogUtil.e("reader","CC:"+String.valueOf((createEnd - createStart)));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread: marks the books ready, broadcasts initBook.over, closes the
            // loading dialog, then opens home and records the version.
            BusinessUtil.isInitBooksFinished = true;
            Intent intent = new Intent();
            intent.setAction("com.kongzhong.reader.initBook.over");
            PocketreadingApplication.mApp.sendBroadcast(intent);
            CommonUtil.getInstance().dismissLoadingDialog();
            goHome();
            setGuided();
            super.onPostExecute(result);
        }
    };

    /**
     * Called from the background thread; logs the combined time of schema creation and the sort
     * insert under DD.
     */
    private void initDB(){
        long dbStart = CommonUtil.startTimePoint();
        creatSQLiteDb();
        initBookShelfSort();
        long dbEnd = CommonUtil.startTimePoint();
        LogUtil.e("wzq","DD:"+String.valueOf((dbEnd - dbStart)));
    }

    /**
     * 创建数据库。
     */
    private void creatSQLiteDb() {
        // The schema is created only when the database file is missing; an existing file is left
        // as it is.
        File f = new File(OrmDaoUtil.BOOKSHELF_DATABASE_PATH);
        if (!f.exists()) {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(OrmDaoUtil.BOOKSHELF_DATABASE_PATH,
                    null);
            OrmDaoUtil orm = new OrmDaoUtil(this);
            orm.onCreate(db);
            db.close();
            db.close();
        }
    }

    /**
     * 初始化“全部”分类。
     */
    private void initBookShelfSort() {
        // Inserts sort id "0" with the localized "all" name every time initDB runs, without
        // checking for an existing row.
        DaoColumn mDaoColumn = new DaoColumn(this, BookSortColumn.class);
        BookSortColumn mBookSortColumn;
        mBookSortColumn = new BookSortColumn();
        mBookSortColumn.setSort_id("0");
        mBookSortColumn.setSort_name(getString(R.string.all));
        mDaoColumn.insert(mBookSortColumn);
    }

    /**
     * 拷贝asset文件夹image目录下所有文件到书架存储路径。
     */
    private void copyImages(){
        // Copies every asset under image into the shelf root; initBookShelfItems points each row's
        // image at <root><id>.jpg there.
        StorageUtils.copyAssets(this, "image", StorageUtils.BOOKSHELF_FILE_ROOT);
    }

    /**
     * 拷贝asset文件夹books目录下所有文件到书籍存储路径。
     */
    private void copyBooks(){
        StorageUtils.copyAssets(this, "books", StorageUtils.ONLINE_FILE_ROOT);
    }

    /**
     * 得到books目录下所有书籍文件名称，并创建相应的书籍对象
     */
    private void createBooks(){
        try {
            // This local bookIds shadows the field: it lists every asset file under books, not
            // only the selected ones.
            String[] bookIds = getResources().getAssets().list("books");
            int len = bookIds.length;
            for (int i = 0; i < len; i++) {
                String bookId = bookIds[i];
                // Strips the last extension, so "123.txt" becomes "123". A name with no dot makes
                // lastIndexOf return -1 and substring throw StringIndexOutOfBoundsException, which
                // the IOException catch does not handle.
                bookId = bookId.substring(0, bookId.lastIndexOf("."));
                StorageUtils.creatBookCatalogue(bookId, StorageUtils.ONLINE_FILE_ROOT + bookId
                        + BusinessUtil.book_down_suffix);
            }
        } catch (IOException e) {
        }
    }

    /**
     * 根据选取的书籍ids，初始化数据库书籍信息。
     */
    private void initBookShelfItems() {
        // The first pass reads assets/bookinfo/<id>.properties for each selected id and appends
        // the id and its five values to the six parallel lists in BookInnerInfoConstant. The
        // second pass turns those entries into BookColumn rows.
        DaoColumn mDaoColumn = new DaoColumn(this, BookColumn.class);
        if(bookIds != null || bookIds.size() != 0){
            for (int i = 0; i < bookIds.size(); i++) {
                Properties prop = new Properties();
                try {
                    // If opening or loading fails, the trace is printed and the lists still get
                    // this id, paired with whatever the fields held from the previous book (null
                    // for the first).
                    InputStream in = getAssets().open(
                            "bookinfo/" + bookIds.get(i) + ".properties");
                    BufferedReader bf = new BufferedReader(new InputStreamReader(in));
                    prop.load(bf);
                    bookname = prop.getProperty("bookname");
                    bookAuthor = prop.getProperty("bookAuthor");
                    bookMaxChapter = prop.getProperty("bookMaxChapter");
                    bookRemark = prop.getProperty("bookRemark");
                    bookDes = prop.getProperty("bookDes");
                    LogUtil.e("ChooseCategoryActivity", "bookname:" + bookname);
                    LogUtil.e("ChooseCategoryActivity", "bookAuthor:" + bookAuthor);
                    LogUtil.e("ChooseCategoryActivity", "bookDes:" + bookDes);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                BookInnerInfoConstant.InnerbookIdsHashMap.add(bookIds.get(i));
                BookInnerInfoConstant.InnerbookNamesHashMap.add(bookname);
                BookInnerInfoConstant.InnerbookAuthorsHashMap.add(bookAuthor);
                BookInnerInfoConstant.InnerbookMaxChaptersHashMap.add(bookMaxChapter);
                BookInnerInfoConstant.InnerbookRemarksHashMap.add(bookRemark);
                BookInnerInfoConstant.InnerbookDesHashMap.add(bookDes);
            }
            // Reads the shared lists by position 0 to bookIds.size()-1, so the rows are built from
            // the first n entries of those lists.
            for (int i = 0; i < bookIds.size(); i++) {
                BookColumn mBookColumn = mDaoColumn.queryById(BookInnerInfoConstant.InnerbookIdsHashMap
                        .get(i));
                // New book: the image path is <shelf root><id>.jpg, the format is txt, the
                // last-read time is now, and the max chapter count goes into column_bk_05.
                if (mBookColumn == null) {
                    BookColumn mBookColumn_temp = new BookColumn();
                    mBookColumn_temp.setId(BookInnerInfoConstant.InnerbookIdsHashMap.get(i));
                    mBookColumn_temp.setAuthor(BookInnerInfoConstant.InnerbookAuthorsHashMap.get(i));
                    mBookColumn_temp.setImgurl(StorageUtils.BOOKSHELF_FILE_ROOT
                            + BookInnerInfoConstant.InnerbookIdsHashMap.get(i) + ".jpg");
                    mBookColumn_temp.setName(BookInnerInfoConstant.InnerbookNamesHashMap.get(i));
                    mBookColumn_temp.setFile_format("txt");
                    mBookColumn_temp.setLastReadTime(System.currentTimeMillis());
                    mBookColumn_temp.setRemark(BookInnerInfoConstant.InnerbookRemarksHashMap.get(i));
                    mBookColumn_temp.setColumn_bk_05(BookInnerInfoConstant.InnerbookMaxChaptersHashMap
                            .get(i));
                    mBookColumn_temp.setDes(BookInnerInfoConstant.InnerbookDesHashMap.get(i));

                    mDaoColumn.insert(mBookColumn_temp);
                }else{
                    BookColumn mBookColumn_temp = new BookColumn();
                    mBookColumn_temp.setId(BookInnerInfoConstant.InnerbookIdsHashMap.get(i));
                    mBookColumn_temp.setAuthor(BookInnerInfoConstant.InnerbookAuthorsHashMap.get(i));
                    mBookColumn_temp.setImgurl(StorageUtils.BOOKSHELF_FILE_ROOT
                            + BookInnerInfoConstant.InnerbookIdsHashMap.get(i) + ".jpg");
                    mBookColumn_temp.setName(BookInnerInfoConstant.InnerbookNamesHashMap.get(i));
                    mBookColumn_temp.setFile_format("txt");
                    mBookColumn_temp.setLastReadTime(System.currentTimeMillis());
                    mBookColumn_temp.setRemark(BookInnerInfoConstant.InnerbookRemarksHashMap.get(i));
                    mBookColumn_temp.setProgressPosition(mBookColumn.getProgressPosition());
                    mBookColumn_temp.setChapterPosition(mBookColumn.getChapterPosition());
                    mBookColumn_temp.setColumn_bk_05(BookInnerInfoConstant.InnerbookMaxChaptersHashMap
                            .get(i));
                    mBookColumn_temp.setDes(StringUtils.changeDes(BookInnerInfoConstant.InnerbookDesHashMap.get(i)));
                    mDaoColumn.insert(mBookColumn_temp);
                }
            }
        }
    }

}
