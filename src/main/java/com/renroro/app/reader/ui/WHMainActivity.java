/*
 * Lists fixed labels and opens the matching activity when one is tapped. arr and arrClass are
 * parallel arrays: the tapped position picks the class, and positions 2 to 8 add fixed extras
 * before starting it. Before the list is shown, it creates the bookshelf database if the file is
 * missing. Position 2 first writes a fixed reader record and then opens TurnPageActivity.
 */
package com.renroro.app.reader.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.renroro.app.book.R;
import com.renroro.app.reader.bookstore.SearchWebPageActivity;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.OrmDaoUtil;
import com.renroro.app.reader.dao.beans.ReaderRecord;

import java.io.File;

public class WHMainActivity extends ListActivity {

	/**
	 * Must keep the same length and order as arrClass, since the list position indexes both.
	 */
	String[] arr = new String[] { "fontlist", "ReaderPageSettingActivity",
			"turnPageActivity", "TestViewPagerActivity",
			"TestCommentListActivity", "TestActivity", "SearchPageActivity",
			"榜单", "书城目录" };
	Class[] arrClass = new Class[] {

	FontListActivity.class, ReaderPageSettingActivity.class,
			TurnPageActivity.class, TestViewPagerActivity.class,
			TestCommentListActivity.class, TestActivity.class,
			SearchWebPageActivity.class, RankViewPagerActivity.class,
			CatalogueListActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any tap can happen, so position 2 can write its record through DaoColumn.
		creatSQLiteDb();
		this.getListView()
				.setAdapter(
						new ArrayAdapter<String>(this,
								android.R.layout.simple_list_item_1, arr));
		this.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// An intent is built for every position, but 0 and 1 match no branch
						// below, so tapping them starts nothing.
						Intent intent = new Intent(getApplicationContext(),
								arrClass[position]);
						// Position 2 skips this intent and goes through goToReaderPage, which
						// inserts a record first.
						if (position == 2) {
							String bookId = "32449524";// 全本书
							goToReaderPage(position, bookId);
						} else if (position == 3) {
							String labelId = "31430686";
							intent.putExtra("labelId", labelId);
							startActivity(intent);
						} else if (position == 4) {
							String bookId = "35492446";
							intent.putExtra("bookId", bookId);
							startActivity(intent);
						} else if (position == 5) {
							startActivity(intent);
						} else if (position == 6) {
							startActivity(intent);
						} else if (position == 7) {
							// Opens the rank screen on id "2", with parallel id and type arrays of
							// the same three values.
							intent.putExtra("rankDataId", "2");
							intent.putExtra("rankDataIdArr", new String[] {
									"1",
									"2",
									"4" });
							intent.putExtra("rankDataTypeArr", new String[] {
									"1",
									"2",
									"4" });
							startActivity(intent);
						} else if (position == 8) {
							String bookId = "35492446";
							intent.putExtra("bookId", bookId);
							startActivity(intent);
						}
					}
				});
	}

	/**
	 * Only when the file is absent: opens or creates it, runs OrmDaoUtil.onCreate on it, then
	 * closes it. An existing file is left untouched.
	 */
	private void creatSQLiteDb() {
		File file = new File(OrmDaoUtil.BOOKSHELF_DATABASE_PATH);
		if (!file.exists()) {
			SQLiteDatabase mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(OrmDaoUtil.BOOKSHELF_DATABASE_PATH, null);
			OrmDaoUtil sOrmDaoUtil = new OrmDaoUtil(this);
			sOrmDaoUtil.onCreate(mSQLiteDatabase);
			mSQLiteDatabase.close();
		}
	}

	/**
	 * Writes the fixed record for bookId before starting TurnPageActivity with the same id;
	 * position is not used.
	 */
	protected void goToReaderPage(int position, String bookId) {
		Intent intent = null;
		intent = new Intent(getApplicationContext(),
				TurnPageActivity.class);

		insertQuanBenBook(bookId);

		intent.putExtra("bookId", bookId);
		startActivity(intent);
	}

	/**
	 * Updates the record found for bookId or inserts a new one, setting the same fields either
	 * way; the send flag is reset to false and the read time to now.
	 */
	private void insertBook(String bookId, String bookName, String author,
			int chapterIndex, int maxChapterIndex, boolean isChapTotalBuy) {
		DaoColumn daoColumn = new DaoColumn(this, ReaderRecord.class);
		ReaderRecord record = daoColumn.queryReaderRecord(bookId);
		if (record != null) {
			record.setBookId(bookId);
			record.setBookName(bookName);
			record.setAuthor(author);
			record.setChapterIndex(chapterIndex);
			record.setMaxChapterIndex(maxChapterIndex);
			record.setChapTotalBuy(isChapTotalBuy);
			record.setSend(false);
			record.setReadTime(System.currentTimeMillis());
			daoColumn.updateReaderRecord(record);
		} else {
			record = new ReaderRecord();
			record.setBookId(bookId);
			record.setBookName(bookName);
			record.setAuthor(author);
			record.setChapterIndex(chapterIndex);
			record.setMaxChapterIndex(maxChapterIndex);
			record.setSend(false);
			record.setChapTotalBuy(isChapTotalBuy);
			record.setReadTime(System.currentTimeMillis());
			daoColumn.insert(record);
		}

	}

	/**
	 * Always inserts a new record without querying first, unlike insertBook: chapter 1 of 629,
	 * marked as fully bought.
	 */
	private void insertQuanBenBook(String bookId) {
		DaoColumn daoColumn = new DaoColumn(this, ReaderRecord.class);

		ReaderRecord record = new ReaderRecord();
		record.setBookId(bookId);
		record.setBookName("\u7edd\u6f4b\u7389\u6edf\uff08\u5b9e\u4f53\u7248\uff09");
		record.setAuthor("\u70fd\u706b\u620f\u8bf8\u4faf");
		record.setChapterIndex(1);
		record.setMaxChapterIndex(629);
		record.setSend(false);
		record.setChapTotalBuy(true);
		record.setReadTime(System.currentTimeMillis());
		daoColumn.insert(record);
	}

	/**
	 * Back finishes with a slide animation and returns true, so the default back handling does not
	 * run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_in_left1,
					R.anim.slide_out_right1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
