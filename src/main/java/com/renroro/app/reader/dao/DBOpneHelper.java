/*
 * Creates the bookshelf SQLite database, or migrates it to layout version 6. The version is kept
 * as an integer in the file bookcolumn_ver.d. creatSQLiteDb creates the database and writes 6 when
 * the database file is missing. When the file exists and the stored version is below 6, it runs
 * asyncDBTask, which shows a loading dialog. In the background that task reads every
 * bookshelf_column row, writes the rows to a text backup, and runs OrmDaoUtil.onUpgrade. It then
 * reads the backup back and reinserts each row through DaoColumn, and finally broadcasts
 * completion. The context must be a SplashActivity, because the migration path casts it to that
 * class and to Activity.
 */
package com.renroro.app.reader.dao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.ui.SplashActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class DBOpneHelper
{

    /**
     * Column names of bookshelf_column, used by getListBooks to read each field.
     */
    public static final String ID = "id";

    public static final String NAME = "name";

    public static final String TYPEID = "typeid";

    public static final String AUTHOR = "author";

    public static final String IMGURL = "imgurl";

    public static final String ISSELED = "isSeled";

    public static final String PROGRESSSTR = "progressStr";

    public static final String PROGRESSPOSITION = "progressPosition";

    public static final String CHAPTER = "chapter";

    public static final String CHAPTERINDEX = "chapterIndex";

    public static final String LASTREADTIME = "lastReadTime";

    public static final String ISRECENT = "isRecent";

    public static final String REMARK = "remark";

    public static final String UPDATE = "update";

    public static final String FILE_FORMAT = "file_format";

    private static final String SHAREDPREFERENCES_NAME = "first_pref";

    Context mContext;

    public DBOpneHelper(Context context)
    {
        mContext = context;
    }

    /**
     * Call on the main thread: the migration branch starts an AsyncTask and a loading dialog.
     */
    public void creatSQLiteDb()
    {
        File mFileDb = new File(OrmDaoUtil.BOOKSHELF_DATABASE_PATH);
        if (!mFileDb.exists())
        {
            SQLiteDatabase mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
                    OrmDaoUtil.BOOKSHELF_DATABASE_PATH, null);
            OrmDaoUtil mOrmDaoUtil = new OrmDaoUtil(mContext);
            mOrmDaoUtil.onCreate(mSQLiteDatabase);
            mSQLiteDatabase.close();
            // Writes 6 to the same marker file that the else branch reads, so a later launch skips
            // the migration.
            FileUtils.getFileFromBytes(6, StorageUtils.BOOKSHELF_FILE_ROOT
                    + "bookcolumn_ver.d", mContext);
        }
        else
        {
            int bookcolumn_ver = FileUtils.getFileInt(new File(
                    StorageUtils.BOOKSHELF_FILE_ROOT + "bookcolumn_ver.d"));
            LogUtil.i("DBHelper", "bookcolumn_ver:" + bookcolumn_ver);
            // For example, a marker of 5 starts the migration, while 6 or higher does nothing.
            if (bookcolumn_ver < 6)
            {
                ((SplashActivity) mContext).setDBLoading(true);
                // asyncDBTask is a single instance, and an AsyncTask can execute only once, so a
                // second call on the same helper throws IllegalStateException.
                asyncDBTask.execute();
            }
        }
    }

    /**
     * Carries the migration off the main thread; its result is 0 on success and -1 on any
     * exception.
     */
    AsyncTask<String, Void, Integer> asyncDBTask = new AsyncTask<String, Void, Integer>()
    {

        @Override
        protected void onPostExecute(Integer result)
        {
            CommonUtil.getInstance().dismissLoadingDialog();
            Intent intent = new Intent();
            // The completion broadcast goes out on both success and failure; only the result check
            // below depends on the outcome.
            intent.setAction("com.kongzhong.reader.dbmessage.over");
            mContext.sendBroadcast(intent);
            // A result of -1 leaves the old version in the marker, so the next launch attempts the
            // migration again.
            if (result == 0)
            {
                FileUtils.getFileFromBytes(6, StorageUtils.BOOKSHELF_FILE_ROOT
                        + "bookcolumn_ver.d", mContext);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute()
        {
            CommonUtil.getInstance().showLoadingDialog("数据更新，请稍候",
                    (Activity) mContext, null);
            super.onPreExecute();
        }

        protected void onProgressUpdate(String... values)
        {

        }

        @Override
        protected Integer doInBackground(String... params)
        {
            // Opens the existing file at the same path that creatSQLiteDb checked.
            SQLiteDatabase mSQLiteDatabase = SQLiteDatabase
                    .openOrCreateDatabase(OrmDaoUtil.BOOKSHELF_DATABASE_PATH, null);
            OrmDaoUtil mOrmDaoUtil = new OrmDaoUtil(mContext);
            try
            {
                // Any exception thrown during the migration turns into a result of -1.
                update_BookColumn_DB(mSQLiteDatabase, mOrmDaoUtil);
                mSQLiteDatabase.close();
            }
            catch (Exception e)
            {
                return -1;
            }
            return 0;
        }
    };

    /**
     * The rows must be read and saved to the backup file before onUpgrade runs, and they are
     * reinserted only afterwards. A null or empty row list skips the backup and runs onUpgrade
     * alone.
     */
    private void update_BookColumn_DB(SQLiteDatabase mSQLiteDatabase,
            OrmDaoUtil mOrmDaoUtil)
    {
        ArrayList<BookColumn> tempBookShelfItem = getListBooks(mSQLiteDatabase);
        if (tempBookShelfItem != null && tempBookShelfItem.size() != 0)
        {
            CommonUtil.getInstance().writeBookColumn(tempBookShelfItem,
                    new File(StorageUtils.BOOKSHELF_FILE_ROOT + "db_bookcolumn_bak.txt"));
            // Passes 6 as both the old and the new version.
            mOrmDaoUtil.onUpgrade(mSQLiteDatabase, 6, 6);
            ArrayList<BookColumn> mArrayListBookColumn = CommonUtil
                    .getInstance().readerBookColumn(
                            StorageUtils.BOOKSHELF_FILE_ROOT + "db_bookcolumn_bak.txt");
            // Inserts go through a DaoColumn built from the context, not through the
            // SQLiteDatabase opened by the caller.
            DaoColumn mDaoColumn = new DaoColumn(mContext, BookColumn.class);
            for (BookColumn mBookColumn : mArrayListBookColumn)
            {
                mDaoColumn.insert(mBookColumn);
            }
        }
        else
        {
            mOrmDaoUtil.onUpgrade(mSQLiteDatabase, 6, 6);
        }

    }

    /**
     * Returns one BookColumn per row of bookshelf_column, or an empty list when the table has no
     * rows; the result is null only when the query returns no cursor.
     */
    private ArrayList<BookColumn> getListBooks(SQLiteDatabase mDb)
    {
        ArrayList<BookColumn> mBookColumns = null;
        String tableName = "bookshelf_column";
        Cursor cursor = mDb.query(tableName, null, null, null, null, null, null);
        if (cursor != null)
        {
            mBookColumns = new ArrayList<BookColumn>();
            while (cursor.moveToNext())
            {
                BookColumn mBookColumn = new BookColumn();
                String id = cursor.getString(cursor.getColumnIndex(ID));
                mBookColumn.setId(id);

                String name = cursor.getString(cursor.getColumnIndex(NAME));
                mBookColumn.setName(name);

                String typeid = cursor
                        .getString(cursor.getColumnIndex(TYPEID));
                mBookColumn.setTypeid(typeid);

                String author = cursor.getString(cursor
                        .getColumnIndex(AUTHOR));
                mBookColumn.setAuthor(author);

                String file_format = cursor.getString(cursor
                        .getColumnIndex(FILE_FORMAT));
                mBookColumn.setFile_format(file_format);

                String imgurl = cursor
                        .getString(cursor.getColumnIndex(IMGURL));
                mBookColumn.setImgurl(imgurl);

                String progressstr = cursor.getString(cursor
                        .getColumnIndex(PROGRESSSTR));
                mBookColumn.setProgress(progressstr);

                // progressPosition and lastReadTime are read as long and chapterIndex as int; the
                // other fields, isRecent included, are read as strings.
                long progressposition = cursor.getLong(cursor
                        .getColumnIndex(PROGRESSPOSITION));
                mBookColumn.setProgressPosition(progressposition);

                int chapterindex = cursor.getInt(cursor
                        .getColumnIndex(CHAPTERINDEX));
                // The chapterIndex column is stored through setChapterPosition.
                mBookColumn.setChapterPosition(chapterindex);

                String chapter = cursor.getString(cursor
                        .getColumnIndex(CHAPTER));
                mBookColumn.setChapter(chapter);

                String update = cursor.getString(cursor
                        .getColumnIndex(UPDATE));
                mBookColumn.setUpdate(update);

                String isrecent = cursor.getString(cursor
                        .getColumnIndex(ISRECENT));
                mBookColumn.setIsRecent(isrecent);

                String remark = cursor.getString(cursor
                        .getColumnIndex(REMARK));
                mBookColumn.setRemark(remark);

                long lastreadtime = cursor.getLong(cursor
                        .getColumnIndex(LASTREADTIME));
                mBookColumn.setLastReadTime(lastreadtime);

                mBookColumns.add(mBookColumn);
            }
        }
        return mBookColumns;
    }

}
