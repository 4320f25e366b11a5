/*
 * Opens book.db through ORMLite's SQLite helper and creates tables for five entity classes. On a
 * version change it drops the book and reading-record tables and then re-creates any missing
 * tables. Subclasses such as DaoColumn share one Dao through the dao field, which close clears.
 * Direct database handles are opened on a file under the bookshelf storage root.
 */
package com.renroro.app.reader.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.dao.beans.BookMarks;
import com.renroro.app.reader.dao.beans.BookOnlineColumn;
import com.renroro.app.reader.dao.beans.BookSortColumn;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.utils.StorageUtils;

import java.sql.SQLException;

/**
 * ORMLite数据库工具类
 */
public class OrmDaoUtil extends OrmLiteSqliteOpenHelper {
	
	public static final String DATABASE_NAME = "book.db";// 数据库名称
	public static final int DATABASE_VERSION = 6;// 数据库默认版本号
	public static final int DATABASE_NEW_VERSION = 6;

	/**
	 * Built once, at class initialisation, from the storage root.
	 */
	public static String BOOKSHELF_DATABASE_PATH = StorageUtils.BOOKSHELF_FILE_ROOT+"book.db";
	
	protected final String TAG = getClass().getSimpleName();
	protected Dao dao = null;

	private OrmDaoUtil(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
	}

	public OrmDaoUtil(Context context) {
		this(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, BookColumn.class);
			TableUtils.createTableIfNotExists(connectionSource, BookSortColumn.class);
			TableUtils.createTableIfNotExists(connectionSource, BookOnlineColumn.class);
			TableUtils.createTableIfNotExists(connectionSource, BookMarks.class);
			TableUtils.createTableIfNotExists(connectionSource, ReaderRecord.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Only these two tables are dropped. The sort, online and bookmark tables keep their
			// rows, because createTableIfNotExists skips tables that already exist.
			TableUtils.dropTable(connectionSource, BookColumn.class, true);
			TableUtils.dropTable(connectionSource, ReaderRecord.class, true);
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	synchronized public SQLiteDatabase getWritableDatabase() {
		// Opens a new handle on each call, so the caller must close it, as deleteAll does.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(BOOKSHELF_DATABASE_PATH, null,
				SQLiteDatabase.OPEN_READWRITE);
		return db;
	}

	@Override
	synchronized public SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(BOOKSHELF_DATABASE_PATH, null,
				SQLiteDatabase.OPEN_READONLY);
		return db;
	}

	@SuppressWarnings("rawtypes")
	public Dao getDao4class(Class clazz) {
		try {
			// If getDao throws, dao keeps whatever it held before and that value is returned.
			dao = super.getDao(clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dao;
	}

	@Override
	public void close() {
		super.close();
		// After close, any later use of dao through a subclass finds null.
		dao = null;
	}
}
