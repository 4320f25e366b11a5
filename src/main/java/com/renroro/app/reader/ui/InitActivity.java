/*
 * Shows a splash layout while an AsyncTask prepares local storage in the background, then opens
 * HomeActivity 1000 ms after the task ends. The setup runs only when StorageUtils.FILE_ROOT is
 * absent, so in practice only on a first launch. It creates the directories and the bookshelf
 * database, copies the image and book assets, builds a catalogue for each bundled book, and seeds
 * the shelf categories and two shelf entries. The order matters: the database must exist before
 * the DAO inserts, and createBooks fills bookIds before initBookShelfItems reads it.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.renroro.app.book.R;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.OrmDaoUtil;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.dao.beans.BookSortColumn;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class InitActivity extends BaseTalkingDataActivity {

	/**
	 * Delay in milliseconds, counted from the end of setup, so the splash stays up for at least
	 * one second.
	 */
	private final long initLoadMillis = 1000;

	private final String TAG = InitActivity.class.getName();

	private Context mContext;

	String[] bookIds;

	String fileName = "";
	private String bookId = "00005";
	private long bookLenght = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.init_layout);
		asyncTask.execute();
	}

	/**
	 * Created on the main thread, so handleMessage runs there. It finishes this activity so that
	 * back does not return to the splash.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			startActivity(new Intent(mContext, HomeActivity.class));
			InitActivity.this.finish();
			super.handleMessage(msg);
		}
	};

	private void setLoadingMillis() {
		mHandler.sendEmptyMessageDelayed(0, initLoadMillis);
	}

	public InitActivity() {
	}

	public void BaseActivity() {
	}

	/**
	 * doInBackground keeps file and database work off the main thread, and onPostExecute, on the
	 * main thread, schedules the launch of HomeActivity.
	 */
	AsyncTask<String, Void, Void> asyncTask = new AsyncTask<String, Void, Void>() {
		@Override
		protected Void doInBackground(String... params) {
			init();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			setLoadingMillis();
			super.onPostExecute(result);
		}
	};

	private void init() {
		// The existence of FILE_ROOT marks setup as done. Once it exists, none of these steps run
		// on later launches.
		if (!new File(StorageUtils.FILE_ROOT).exists()) {
			clear();
			creatDirs();
			creatSQLiteDb();
			copyImages();
			copyBooks();
			createBooks();
			initBookShelfSort();
			initBookShelfItems();
		}
	}

	private void clear() {
		StorageUtils.deleteFile(new File(StorageUtils.FILE_ROOT));
	}

	private void initBookShelfSort() {
		DaoColumn mDaoColumn = new DaoColumn(mContext,
				BookSortColumn.class);
		List<BookSortColumn> mListBookSortColumn = mDaoColumn
				.queryBookSortAll();
		// Seeds three categories with ids "0", "1" and "2" only when the sort table is empty, so
		// repeated runs add no duplicates.
		if (mListBookSortColumn == null || mListBookSortColumn.size() == 0) {
			BookSortColumn mBookSortColumn = new BookSortColumn();
			mBookSortColumn.setSort_id("0");
			mBookSortColumn.setSort_name(getString(R.string.all));
			BookSortColumn mBookSortColumn1 = new BookSortColumn();
			mBookSortColumn1.setSort_id("1");
			mBookSortColumn1.setSort_name(getString(R.string.online));
			BookSortColumn mBookSortColumn2 = new BookSortColumn();
			mBookSortColumn2.setSort_id("2");
			mBookSortColumn2.setSort_name(getString(R.string.unsort));
			mDaoColumn.insertCreate(mBookSortColumn);
			mDaoColumn.insertCreate(mBookSortColumn1);
			mDaoColumn.insertCreate(mBookSortColumn2);
		}
	}

	private void initBookShelfItems() {
		DaoColumn mDaoColumn = new DaoColumn(mContext,
				BookColumn.class);
		List<BookColumn> mListBookColumn = mDaoColumn
				.queryAll();
		// Seeds entries only when the shelf is empty and the asset list is non-empty. Ids are
		// asset names without their extension, so "a.txt" becomes "a", and both bookIds[0] and
		// bookIds[1] are read.
		if (!((mListBookColumn == null || mListBookColumn.size() == 0)
				&& (bookIds != null && bookIds.length != 0)))
			return;
		BookColumn mBookColumn = new BookColumn();
		mBookColumn.setId(bookIds[0].substring(0,bookIds[0].lastIndexOf(".")));
		mBookColumn.setAuthor("桃墨曦");
		mBookColumn.setImgurl(StorageUtils.BOOKSHELF_FILE_ROOT+"31491119.jpg");
		mBookColumn.setName("王爷，请躺好");
		mBookColumn.setFile_format("text");
		BookColumn mBookColumn1 = new BookColumn();
		mBookColumn1.setId(bookIds[1].substring(0,bookIds[1].lastIndexOf(".")));
		mBookColumn1.setAuthor("甯觅");
		mBookColumn1.setImgurl(StorageUtils.BOOKSHELF_FILE_ROOT+"31491211.jpg");
		mBookColumn1.setName("霸爱");
		mBookColumn1.setFile_format("text");
		mDaoColumn.insertCreate(mBookColumn);
		mDaoColumn.insertCreate(mBookColumn1);
	}

	private void creatDirs() {
		// Directories are made only when StorageUtils.hasSdcard() is true. An IOException is only
		// printed, and the later steps still run.
		if (StorageUtils.hasSdcard()) {
			try {
				StorageUtils.mkdir();
				StorageUtils.mkdir(StorageUtils.BOOKSHELF_FILE_ROOT);
				StorageUtils.mkdir(StorageUtils.ONLINE_FILE_ROOT);
				StorageUtils.mkdir(StorageUtils.APK_DOWNLOAD_ROOT);
				StorageUtils.mkdir(StorageUtils.FONT_ROOT);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void creatSQLiteDb() {
		// Only a missing file gets the schema from OrmDaoUtil.onCreate, and the handle is closed
		// right after.
		File f = new File(OrmDaoUtil.BOOKSHELF_DATABASE_PATH);
		if (!f.exists()) {
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
					OrmDaoUtil.BOOKSHELF_DATABASE_PATH, null);
			OrmDaoUtil orm = new OrmDaoUtil(this);
			orm.onCreate(db);
			db.close();
		}
	}

	private void copyImages() {
		StorageUtils.copyAssets(mContext, "image",
				StorageUtils.BOOKSHELF_FILE_ROOT);
	}

	private void copyBooks() {
		StorageUtils.copyAssets(mContext, "books",
				StorageUtils.ONLINE_FILE_ROOT);
	}

	/**
	 * Lists the "books" assets into bookIds and, for each one, builds a catalogue at
	 * ONLINE_FILE_ROOT + id + book_down_suffix. If listing throws, bookIds stays null and
	 * initBookShelfItems adds nothing.
	 */
	private void createBooks() {
		try {
			bookIds = mContext.getResources().getAssets()
					.list("books");
			String bookId = "";
			int len = bookIds.length;
			for (int i = 0; i < len; i++) {
				bookId = bookIds[i];
				bookId =bookId.substring(0, bookId.lastIndexOf("."));
				StorageUtils.creatBookCatalogue(
						bookId,
						StorageUtils.ONLINE_FILE_ROOT + bookId
								+ BusinessUtil.book_down_suffix);
			}

		} catch (IOException e) {
		}
	}

	private void copyFonts() {
		StorageUtils.copyAssets(mContext, "fonts",
				StorageUtils.FONT_ROOT + "/");
	}
}
