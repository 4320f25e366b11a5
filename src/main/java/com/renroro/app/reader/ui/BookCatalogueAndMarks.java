/*
 * Shows a book's chapter list and its bookmarks in two tabs, and returns the reader's choice to
 * the caller as an activity result. onCreate reads the starting extras, wires the views and
 * adapters, then loads the chapters and the bookmarks on two background threads. The chapters come
 * from FileUtils.cutFile for a local book or from a JSON index file for an online one; the
 * bookmarks come from the database. Both threads post to one Handler, which refills the shared
 * lists on the main thread. For an online book it may also fetch book info or check for new
 * chapters; when a chapter zip arrives, HandlerUpdateChapter unpacks it and reloads the list
 * without moving the selection. Every exit path (row click, back key, back icon) runs
 * isUpdateChapterList to add chapter arrays to the result before finishing.
 */
package com.renroro.app.reader.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renroro.app.book.R;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookDir;
import com.renroro.app.reader.dao.beans.BookMarks;
import com.renroro.app.reader.dataAdapter.CatalogueAdapter;
import com.renroro.app.reader.dataAdapter.MarksAdapter;
import com.renroro.app.reader.inface.impls.OnLoadingInterface;
import com.renroro.app.reader.model.BookDownLoadRead;
import com.renroro.app.reader.model.BookUpdateReader;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.CompressUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.ReadSettingUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 章节目录 书签列表
 *
 */
public class BookCatalogueAndMarks extends BaseTalkingDataActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,OnLoadingInterface {

    /**
     * FLAG_CATALOGUE and FLAG_MARKS are the only two values of flag. setTab and onItemClick both
     * branch on them, so the list that onItemClick indexes is the one currently shown.
     */
    public static final byte FLAG_CATALOGUE = 1;

    /**
     * The message code for mainHandler. It is posted 500 ms after each load result to remove the
     * negative top margin that initWindow sets.
     */
    private final int FULL_SCREEN = 1;

    private LinearLayout llCatalogue;
    private LinearLayout llMarks;

    private ImageView ivBackCatalogulateMarks;

    private TextView tvCatalogue;
    private TextView tvMarks;
    private TextView tvEmpty;

    private ListView lvCatalogue;
    private ListView lvMarks;

    private CatalogueAdapter catalogueAdapter;
    private MarksAdapter marksAdapter;

    private List<BookDir> catalogueList;
    private List<BookMarks> marksList;

    public static final byte FLAG_MARKS = 2;

    /**
     * Starts on the catalogue tab. Every load result, including the bookmarks result, calls
     * setTab(FLAG_CATALOGUE) and so switches back to it.
     */
    private byte flag = FLAG_CATALOGUE;

    private String passBookId;// 书籍id
    /**
     * Copied from the "horl" extra. passData maps 0 to setScreenHorL(true) and any other value to
     * false.
     */
    private int horl;
    private int bg;
    /**
     * Chapter index supplied by the caller. It is given to CatalogueAdapter and used to scroll the
     * list on the first load, but only when it is below catalogueList's size; for example, 40 with
     * 30 rows leaves the list unscrolled.
     */
    private int curPosition;
    /**
     * Chooses between FileUtils.cutFile and bookinfoall.txt as the chapter source, and changes
     * which extras onItemClick and isUpdateChapterList send back.
     */
    private boolean isLoaclFile;

    private RelativeLayout rlContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registers this activity with AppManager.
        AppManager.getAppManager().addActivity(this);
        // Must run before setContentView; Android rejects a window feature request once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_catalogue_marks);

        rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);

        // The order matters. initWindow needs rlContainer, found just above. passData must run
        // before initViews and initData, because the adapter takes curPosition and passBookId and
        // the load reads isLoaclFile.
        initWindow();
        passData();
        initViews();
        initData();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    @SuppressLint("InlinedApi")
    private void initWindow() {
        // Makes the window fullscreen and pulls the container up by the status bar height through
        // a negative top margin; mainHandler's FULL_SCREEN case later puts the margin back to 0.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        RelativeLayout.LayoutParams l = new android.widget.RelativeLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT);

        l.topMargin = -CommonUtil.getSysStatusBarHeight(this);

        rlContainer.setLayoutParams(l);
    }

    private void passData() {
        passBookId = getIntent().getStringExtra("bookId");
        horl = getIntent().getIntExtra("horl", 0);
        bg = getIntent().getIntExtra("bg", 0);
        curPosition = getIntent().getIntExtra("curPosition", 0);
        isLoaclFile = getIntent().getBooleanExtra("isLoaclFile", false);

        // A horl of 0 means true; any other value means false.
        if (horl == 0) {
            ReadSettingUtil.setScreenHorL(this, true);
        } else
            ReadSettingUtil.setScreenHorL(this, false);
    }

    private void initViews() {

        llCatalogue = (LinearLayout) findViewById(R.id.llCatalogue);
        llMarks = (LinearLayout) findViewById(R.id.llMarks);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);

        tvMarks = (TextView) findViewById(R.id.tvMarks);
        tvCatalogue = (TextView) findViewById(R.id.tvCatalogue);
        lvCatalogue = (ListView) findViewById(R.id.lvCatalogue);
        lvMarks = (ListView) findViewById(R.id.lvMarks);

        ivBackCatalogulateMarks = (ImageView) findViewById(R.id.ivBackCatalogulateMarks);

        tvMarks.setOnClickListener(this);
        tvCatalogue.setOnClickListener(this);

        ivBackCatalogulateMarks.setOnClickListener(this);

        lvCatalogue.setOnItemClickListener(this);
        lvMarks.setOnItemClickListener(this);

    }

    private void initData() {
        catalogueList = new ArrayList<BookDir>();
        marksList = new ArrayList<BookMarks>();
        // Each adapter wraps the list object created just above. The load handler clears and
        // refills those same objects and then notifies, so the fields must never be reassigned to
        // new lists.
        catalogueAdapter = new CatalogueAdapter(this, catalogueList,
                R.layout.catalogue_item, curPosition, passBookId);
        marksAdapter = new MarksAdapter(this, marksList, R.layout.marks_item);
        lvCatalogue.setAdapter(catalogueAdapter);
        lvMarks.setAdapter(marksAdapter);

        checkUpdateCatalogue();

    }

    /**
     * Becomes true only when HandlerUpdateChapter unpacks a chapter zip. It is returned as the
     * "isUpdateCatalogulates" extra.
     */
    private boolean isUpdateCatalogulates = false;
    // 章节名字
    private String[] chapterNameList = null;

    /**
     * The stored chapters and bookmarks always load first. After that, online books only may query
     * the network.
     */
    private void checkUpdateCatalogue() {
        getCatalogueAndMarks();
        if (!isLoaclFile) {
            BookUpdateReader mBookUpdateReader = new BookUpdateReader();
            mBookUpdateReader.init(this, passBookId);
            mBookUpdateReader.setmHandler(new HandlerUpdateChapter(
                    mBookUpdateReader));
            // An online book with no stored details that is online right now gets a book-info
            // request, and the method returns, so no chapter check runs on this visit. With no
            // connection it falls through to the isBookOnlineType check.
            if (mBookUpdateReader.isBookOnlineNull(passBookId)) {
                // 如果是内置书籍 ，只是获取到章节列表，没有获取到详细信息
                // 需要去获取到书籍的详细信息
                if (CommonUtil.getInstance().isConnectingToInternet(this)) {
                    LogUtil.e("BookCatalogueAndMarks", "内置的书获取书籍的信息，下次再去check");
                    BookDownLoadRead mBookDownLoadRead = new BookDownLoadRead();
                    mBookDownLoadRead.init(this, passBookId);
                    // A null phone number becomes an empty string; the login store is read twice
                    // for this.
                    String phoneNum = StorageUtils.getUserLoginInfo(this,
                            "user_phoneNumber") == null ? ""
                            : StorageUtils.getUserLoginInfo(this,
                            "user_phoneNumber");// 手机号
                    String sellType = "1";
                    // Uses the first entry of read_book_downloadtype as the download type.
                    String downloadtype = BusinessUtil.read_book_downloadtype[0];
                    mBookDownLoadRead.getBookInfo(phoneNum, passBookId, "1",sellType, downloadtype);
                    return;
                }
            }
            if (mBookUpdateReader.isBookOnlineType(passBookId)) {
                if (CommonUtil.getInstance().isConnectingToInternet(this)) {
                    LogUtil.e("BookCatalogueAndMarks", "该书需要做check");
                   // The check's outcome arrives as a message on HandlerUpdateChapter.
                   mBookUpdateReader.checkOnlineChapterUpdate(passBookId);
                }
            }
        }
    }



	private void getCatalogueAndMarks() {
        getCatalogueAndMarks(true);
    }

    /**
     * isSetSellection is true on the first load, which shows the loading dialog and scrolls to
     * curPosition. It is false on the reload after an update, so no dialog is shown and the list
     * keeps its scroll.
     */
    private void getCatalogueAndMarks(boolean isSetSellection) {
        LogUtil.e("BookCatalogueAndMarks", "Start----");
        // Built with no Looper argument on the main thread, so handleMessage runs on the UI
        // thread. Both loader threads post here, and the first message to arrive dismisses the
        // dialog.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonUtil.getInstance().dismissLoadingDialog();
                // Each message schedules FULL_SCREEN, so one load queues two of them.
                mainHandler.sendEmptyMessageDelayed(FULL_SCREEN, 500);
                switch (msg.what) {
                    case 1:
                        catalogueList.clear();

                        List<BookDir> result = (List<BookDir>) msg.obj;
                        // 章节名称列表
                        chapterNameList = new String[result.size()];
                        // Entries that are null or have a null n are skipped. chapterNameList is
                        // still sized to the full result, so its indices can drift from
                        // catalogueList's. For example, with 5 entries and entry 2 null,
                        // chapterNameList has length 5 with [2] null, while catalogueList has 4
                        // rows.
                        for (int i = 0; i < result.size(); i++) {
                            if (result.get(i) != null
                                    && result.get(i).n != null) {
                                chapterNameList[i] = result.get(i).n;
                                // A chapter counts as cached when
                                // ONLINE_FILE_ROOT/bookId/chapterId.kz exists. This check also
                                // runs for local books.
                                File fileTemp = new File(
                                        StorageUtils.ONLINE_FILE_ROOT
                                                + passBookId + "/"
                                                + result.get(i).getChapterid()
                                                + ".kz");
                                if (fileTemp.exists()) {
                                    result.get(i).setExit(true);// 是否缓存
                                }
                                catalogueList.add(result.get(i));
                            }
                        }
                        catalogueAdapter.notifyDataSetChanged();
                        // Scrolls only on the first load, and only to an index that exists.
                        if (isSetSellection && curPosition < catalogueList.size()) {
                            lvCatalogue.setSelection(curPosition);
                        }
                        setTab(FLAG_CATALOGUE);
                        break;
                    case 2:
                        List<BookMarks> list = (List<BookMarks>) msg.obj;
                        marksList.clear();
                        for (BookMarks marks : list) {
                            marksList.add(marks);
                        }
                        marksAdapter.notifyDataSetChanged();
                        // The bookmarks result also returns the view to the catalogue tab.
                        setTab(FLAG_CATALOGUE);
                        break;

                }
                super.handleMessage(msg);
            }
        };

        if (isSetSellection) {
            CommonUtil.getInstance().showLoadingDialog("正在加载", this, null);
        }
        // Loads the chapters. A local book is cut from its file; an online book is read from
        // bookinfoall.txt as a JSON array of BookDir.
        new Thread() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                if (isLoaclFile) {
                    List<BookDir> result = FileUtils.cutFile(
                            BookCatalogueAndMarks.this, passBookId);
                    msg.obj = result;
                } else {
                    File fileTemp = new File(StorageUtils.ONLINE_FILE_ROOT
                            + "/" + passBookId + "/" + "bookinfoall.txt");
                    // A missing index file ends the thread without sending anything, so case 1
                    // never runs and the catalogue stays empty. The bookmarks message still
                    // dismisses the dialog.
                    if (!fileTemp.exists()) {
                        return;
                    }
                    byte[] bytes;
                    String strParagraph = "";
                    try {
                        bytes = FileUtils.getFileBytes(fileTemp);
                        strParagraph = new String(bytes, "UTF-8");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        List<BookDir> list = new Gson().fromJson(strParagraph,
                                new TypeToken<List<BookDir>>() {
                                }.getType());
                        // 判断最后一条记录是否错误
                        if (list.get(list.size() - 1) == null) {
                            list.remove(list.size() - 1);
                        }
                        if (list != null) {
                            msg.obj = list;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parse failure sends what -1. The handler's switch ignores it but
                        // still dismisses the dialog and schedules FULL_SCREEN.
                        msg.what = -1;
                    }
                }
                handler.sendMessage(msg);
            }
        }.start();

        // 书签
        new Thread() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = 2;
                DaoColumn daoColumn = new DaoColumn(BookCatalogueAndMarks.this,
                        BookMarks.class);
                List<BookMarks> list = daoColumn
                        .queryAllBookMarks(passBookId);
                msg.obj = list;
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tvCatalogue:
                setTab(FLAG_CATALOGUE);
                break;
            case R.id.tvMarks:
                setTab(FLAG_MARKS);
                break;
            case R.id.ivBackCatalogulateMarks:
                Intent intent = new Intent();
                // The back icon returns RESULT_CANCELED but still carries the chapter arrays, so
                // the caller can pick up an updated catalogue without a selection.
                isUpdateChapterList(intent);
                setResult(RESULT_CANCELED, intent);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
        }

    }

    /**
     * Records the tab in flag and highlights it. It then shows that tab's list, or tvEmpty with a
     * message when that list is empty; the other list is always hidden.
     */
    private void setTab(byte flag) {
        if (flag == FLAG_CATALOGUE) {
            this.flag = FLAG_CATALOGUE;
            llCatalogue.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.btn_catalogue_p));
            llMarks.setBackgroundColor(getResources().getColor(
                    android.R.color.transparent));
            if (catalogueList == null || catalogueList.size() == 0) {
                tvEmpty.setVisibility(View.VISIBLE);
                lvCatalogue.setVisibility(View.GONE);
                lvMarks.setVisibility(View.GONE);
                tvEmpty.setText("暂无目录");
            } else {
                tvEmpty.setVisibility(View.GONE);
                lvCatalogue.setVisibility(View.VISIBLE);
                lvMarks.setVisibility(View.GONE);
            }
        } else if (flag == FLAG_MARKS) {
            this.flag = FLAG_MARKS;
            llMarks.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.btn_marks_p));
            llCatalogue.setBackgroundColor(getResources().getColor(
                    android.R.color.transparent));
            if (marksList == null || marksList.size() == 0) {
                tvEmpty.setVisibility(View.VISIBLE);
                lvCatalogue.setVisibility(View.GONE);
                lvMarks.setVisibility(View.GONE);
                tvEmpty.setText("暂无书签");
            } else {
                tvEmpty.setVisibility(View.GONE);
                lvCatalogue.setVisibility(View.GONE);
                lvMarks.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // These locals shadow the curPosition field. For a catalogue row they take the row index.
        // For a bookmark they take its chapter index and its saved offset, narrowed from long to
        // int.
        int curPosition = 0;
        int curChapterPosition = 0;
        if (flag == FLAG_CATALOGUE) {
            curPosition = position;
        } else if (flag == FLAG_MARKS) {
            curPosition = marksList.get(position).getChapterIndex();
            curChapterPosition = (int) marksList.get(position).getProgressPosition();
        }
        Intent intent = new Intent();
        // Local files are read as one stream, so the chapter index sent back is always 0. For a
        // catalogue row, the offset sent back is the chapter's byte position p, taken from
        // catalogueList, so position must be an index into catalogueList. For a bookmark, the
        // bookmark's saved offset is sent back.
        if (isLoaclFile) {
            intent.putExtra("curPosition", 0);
            intent.putExtra("curChapterPosition", flag == FLAG_MARKS ? curChapterPosition
                    : (int) catalogueList.get(curPosition).p);
        } else {
            intent.putExtra("curPosition", curPosition);
            intent.putExtra("curChapterPosition", curChapterPosition);
        }
        // Adds the chapter arrays before the result is set.
        isUpdateChapterList(intent);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Reapplies the fullscreen flags and sets the container's top margin to 0, undoing
     * initWindow's offset once data has loaded.
     */
    Handler mainHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case FULL_SCREEN:
                    getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

                    @SuppressWarnings("deprecation")
                    android.widget.RelativeLayout.LayoutParams l = new android.widget.RelativeLayout.LayoutParams(
                            AbsoluteLayout.LayoutParams.FILL_PARENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT);

                    l.topMargin = 0;

                    rlContainer.setLayoutParams(l);

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key behaves like the back icon: RESULT_CANCELED plus the chapter arrays, with
        // the same exit animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            isUpdateChapterList(intent);
            setResult(RESULT_CANCELED, intent);
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Required by OnLoadingInterface; there is nothing to do here.
     */
    @Override
    public void onDismiss() {

    }

    /**
     * 章节比较
     */
    class HandlerUpdateChapter extends Handler {
        /**
         * The reader whose checkOnlineChapterUpdate reports here. Case 1 uses it to start the
         * download and case 0 uses it for the book id.
         */
        private BookUpdateReader mBookUpdateReader;

        public HandlerUpdateChapter(BookUpdateReader mBookUpdateReader) {
            super();
            this.mBookUpdateReader = mBookUpdateReader;
        }

        /**
         * This Handler is built on the main thread, so each case runs there. Code 1 starts the
         * chapter download, 2 and 22 only log, and 0 means a zip path has arrived in obj.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    mBookUpdateReader.actionDownLoadChapter();
                    break;
                case 2:
                    LogUtil.e("BookCatalogueAndMarks", "不需要更新");
                    break;
                case 22:
                    LogUtil.e("BookCatalogueAndMarks", " 检查失败，取原目录");
                    break;
                case 0:
                    isUpdateCatalogulates = true;
                    String zipFileName = (String) msg.obj;
                    try {
                        // Unpacks into the book's own folder under ONLINE_FILE_ROOT, where the
                        // reload reads bookinfoall.txt and the .kz files.
                        CompressUtil.upzipFile(zipFileName, StorageUtils.ONLINE_FILE_ROOT + mBookUpdateReader.getBookId());
                         } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The zip is deleted even when unpacking threw.
                    StorageUtils.delete(new File(zipFileName));
                    // 书架显示更新
                    mBookUpdateReader.updateOnlineBookShelfItems();
                    // Reloads with false, so no dialog appears and the reader's scroll position
                    // stays put.
                    getCatalogueAndMarks(false);
                    LogUtil.e("BookCatalogueAndMarks", "更新章节完成");
                    break;

            }
        }

    }

    /**
     * 返回需要更新章节数组
     *
     * @param intent
     */
    private void isUpdateChapterList(Intent intent) {
        // Runs only after a chapter load has filled chapterNameList and catalogueList. Otherwise
        // the intent goes back with no chapter extras.
        if (chapterNameList != null && catalogueList.size() > 0) {
            List<BookDir> list;
            // A local book reuses catalogueList as it is. An online book re-reads bookinfoall.txt,
            // so the arrays follow the file's order, which may include entries skipped on screen.
            if (isLoaclFile) {
                //本地书籍
                list = catalogueList;
            } else {
                //网络书籍
                File fileTemp;
                fileTemp = new File(StorageUtils.ONLINE_FILE_ROOT + passBookId
                        + "/" + "bookinfoall.txt");
                byte[] bytes;
                String strParagraph = "";
                try {
                    bytes = FileUtils.getFileBytes(fileTemp);
                    strParagraph = new String(bytes, "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                list = new Gson().fromJson(strParagraph,
                        new TypeToken<List<BookDir>>() {
                        }.getType());
                // An unreadable or empty file parses to null: the intent goes back with no
                // chapter data.
                if (list == null) {
                    return;
                }
                // 判断最后一条记录是否错误
                if (list.get(list.size() - 1) == null) {
                    list.remove(list.size() - 1);
                }
            }
            // Three parallel arrays, all indexed in the order of list, sent back for the reader to
            // use.
            long[] p = new long[list.size()];
            double[] price = new double[list.size()];
            String[] chapterId = new String[list.size()];
            int i = 0;
            if (list != null) {
                for (BookDir bookDir : list) {
                    p[i] = bookDir.getPosition();
                    price[i] = bookDir.getPrice();
                    chapterId[i] = bookDir.getChapterid();
                    i++;
                }
            }
            // The book length is the position of the last entry; for example, positions 0, 1200
            // and 3400 give 3400.
            long bookLenght = list.get(list.size() - 1).getPosition();
            intent.putExtra("bookLenght", bookLenght);
            intent.putExtra("chapterIdList", chapterId);
            intent.putExtra("positionList", p);
            intent.putExtra("priceList", price);
            intent.putExtra("chapterNameList", chapterNameList);
            // 布尔值 标识目录是否更新
            intent.putExtra("isUpdateCatalogulates",
                    isUpdateCatalogulates);
        }
    }

    /**
     * Required by OnLoadingInterface; there is nothing to do here.
     */
    @Override
    public void onCancle() {

    }

}
