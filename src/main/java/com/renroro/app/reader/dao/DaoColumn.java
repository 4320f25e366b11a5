/*
 * Wraps one ORMLite Dao, chosen at construction by the entity class passed in, and offers query,
 * insert, update and delete helpers for book, sort, online-book, bookmark and reading-record rows.
 * Each helper casts results to, and filters on the columns of, one entity type, so it only works
 * on an instance built for that class. Most methods catch exceptions, print the stack trace and
 * return an empty list, null or false instead of throwing. Bookmark lookups and deletes use raw
 * SQL against book_bookmarks and rebuild BookMarks objects from the string columns.
 */
package com.renroro.app.reader.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.GenericRawResults;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.dao.beans.BookMarks;
import com.renroro.app.reader.dao.beans.BookOnlineColumn;
import com.renroro.app.reader.dao.beans.BookSortColumn;
import com.renroro.app.reader.dao.beans.ReaderRecord;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DaoColumn extends OrmDaoUtil{

	private Context context;
	 
	public DaoColumn(Context context,Class clazz){ 
		super(context); 
		this.context=context;
		 // getDao4class stores the Dao in the inherited dao field, and every later call on this
		 // instance goes through it.
		 dao=getDao4class(clazz);		
	}

	/**
	 * Descending id, so the highest ids come first.
	 */
	public List<BookColumn> queryAll() {
		List<BookColumn> list = new ArrayList<BookColumn>();
		try {
			list.addAll(dao.queryBuilder()
					.orderBy("id", false).query());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Picks the records whose isSend column is false, meaning they are not yet flagged as sent.
	 */
	public List<ReaderRecord> queryUnSendAll(){
		List<ReaderRecord> list = new ArrayList<ReaderRecord>();
		try {
			list.addAll(dao.queryBuilder()
					   .where()
					   .eq("isSend", false).query());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
		
	}
	
	/**
	 * Uses the same isSend filter as queryUnSendAll and issues one update per row. If an update
	 * throws, the loop stops: earlier rows stay flagged as sent and later rows stay unsent.
	 */
	public void updateSendFalg(){
		List<ReaderRecord> lisss = new ArrayList<ReaderRecord>();
		try {
			List<ReaderRecord> list = dao.queryBuilder()
					   .where()
					   .eq("isSend", false).query();
			if ( list.size()>0 ) {
				for ( int i=0;i<list.size();i++ ) {
				   ReaderRecord row=(ReaderRecord)list.get(i);
				   row.setSend(true);
				   dao.update(row);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/****************** 书签相关 ******************/
	public List<BookMarks> queryAllBookMarks(String bookId){
		List<BookMarks> list = new ArrayList<BookMarks>();
		try {
			String cmd="SELECT id,bookId,chapterIndex,chapter,progressPosition,summary,createTime"
					         +" FROM book_bookmarks WHERE bookId=?";
			// Only bookId is bound as a parameter. The column order in the SELECT fixes the array
			// indices read below.
			GenericRawResults<String[]> results=dao.queryRaw(cmd, String.valueOf(bookId));
			if (results!=null) {
				for (String[] resultArray : results) {
					BookMarks bookMarks=new BookMarks();
					// Raw results come back as strings. A non-numeric id, chapterIndex or
					// progressPosition makes the parse throw, which ends the loop, and the caller
					// gets only the bookmarks parsed so far.
					bookMarks.setId(Integer.parseInt(resultArray[0]));
					bookMarks.setBookId(resultArray[1]);
					bookMarks.setChapterIndex(Integer.parseInt(resultArray[2]));
					bookMarks.setChapter(resultArray[3]);
					bookMarks.setProgressPosition(Long.parseLong(resultArray[4]));
					bookMarks.setSummary(resultArray[5]);
					bookMarks.setCreateTime(resultArray[6]);
					list.add(bookMarks);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public List<BookMarks> queryChapterMarks(String bookId,int chapterIndex){
		List<BookMarks> list = new ArrayList<BookMarks>();
		try {
			String cmd="SELECT id,bookId,chapterIndex,chapter,progressPosition,summary,createTime"
					         +" FROM book_bookmarks WHERE bookId=? AND "
					         +"chapterIndex="+chapterIndex;
			GenericRawResults<String[]> results=dao.queryRaw(cmd, String.valueOf(bookId));
			if (results!=null) {
				for (String[] resultArray : results) {
					BookMarks bookMarks=new BookMarks();
					bookMarks.setId(Integer.parseInt(resultArray[0]));
					bookMarks.setBookId(resultArray[1]);
					bookMarks.setChapterIndex(Integer.parseInt(resultArray[2]));
					bookMarks.setChapter(resultArray[3]);
					bookMarks.setProgressPosition(Long.parseLong(resultArray[4]));
					bookMarks.setSummary(resultArray[5]);
					bookMarks.setCreateTime(resultArray[6]);
					list.add(bookMarks);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public boolean isBookMarkExist(String bookId,int chapterIndex,long progressPosition){
		boolean flag=false;
		try {
			String cmd="SELECT id,bookId,chapterIndex,chapter,progressPosition,summary,createTime"
			         +" FROM book_bookmarks WHERE bookId=? AND "
			         +"chapterIndex="+chapterIndex+" AND "
			         +"progressPosition="+progressPosition;
			GenericRawResults<String[]> results=dao.queryRaw(cmd, String.valueOf(bookId));
			if (results!=null) {
				// getResults loads every matching row only to count it. For example, two bookmarks
				// at chapter 3, position 1200 give a size of 2 and so true.
				int size=results.getResults().size();
				if (size>0) {
					flag=true;
				}else{
					flag=false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Descending sort_id.
	 */
	public List<BookSortColumn> queryBookSortAll() {
		List<BookSortColumn> list = new ArrayList<BookSortColumn>();
		try {
			list.addAll(dao.queryBuilder()
					.orderBy("sort_id", false).query());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public List<BookColumn> queryForTypeid(String typeid) {
		List<BookColumn> list = new ArrayList<BookColumn>();
		try {
			    // Keeps rows with a matching typeid, in descending optime order.
			    list.addAll(dao.queryBuilder()
						.orderBy("optime", false).where().eq("typeid",typeid).query());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns null when no row has this id or when the lookup fails.
	 */
	public BookColumn queryById(String id) {
		BookColumn item = null;
		try {
			item = (BookColumn) dao.queryForId(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}
	
	public BookOnlineColumn queryByOnlineId(String id){
		BookOnlineColumn item=null;
		try {
			item=(BookOnlineColumn) dao.queryForId(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * createOrUpdate writes a new row or overwrites the row with the same id. The insertCreate
	 * overloads call plain create instead, so the choice decides whether an existing row can be
	 * replaced.
	 */
	public boolean insert(BookColumn item) {
		boolean flag = true;
		try {
			dao.createOrUpdate(item);
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	
	public boolean insertCreate(BookColumn item){
		boolean flag=true;
		try {
			dao.create(item);
		} catch (Exception e) {
			e.printStackTrace();
			flag=false;
		}
		return flag;
	}

	public boolean insertCreate(BookOnlineColumn item) {
		boolean flag = true;
		try {
			dao.create(item);
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	public boolean insert(BookSortColumn item) {
		boolean flag = true;
		try {
			dao.createOrUpdate(item);
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	public boolean insertCreate(BookSortColumn item) {
		boolean flag = true;
		try {
			dao.create(item);
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	public boolean insert(BookOnlineColumn item) {
		boolean flag = true;
		try {
			dao.createOrUpdate(item);
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	
	public boolean insert(BookMarks item) {
		boolean flag = true;
		try {
			dao.createOrUpdate(item);
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Returns only the first row found for bookId, or null when there is none.
	 */
	public ReaderRecord queryReaderRecord(String bookId){
		ReaderRecord item=null;
		try {
			List<ReaderRecord> list=dao.queryBuilder()
					.where()
					.eq("bookId", bookId).query();
			if (list!=null && !list.isEmpty()) {
				item=(ReaderRecord) list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}
	
	/**
	 * Writes only when no record exists for the same bookId and chapterIndex. Example: if book A,
	 * chapter 2 is stored, another chapter-2 record returns false and writes nothing, while
	 * chapter 3 is written. A duplicate and an error both return false.
	 */
	public boolean insert(ReaderRecord item){
		boolean flag = false;
		try {
			List<ReaderRecord> list=dao.queryBuilder()
					.where()
					.eq("bookId", item.getBookId())
					.and()
					.eq("chapterIndex", item.getChapterIndex()).query();
			if (null == list || list.isEmpty()) {
				dao.createOrUpdate(item);
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	
	/**
	 * update matches on the item's id. The returned flag reflects only whether an exception
	 * occurred, not how many rows changed.
	 */
	public boolean updateReaderRecord(ReaderRecord item){
		boolean flag = true;
		try {
			dao.update(item);
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	public boolean update(BookColumn item) {
		boolean flag = true;
		try {
			dao.update(item);
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	
	public boolean updateBookOnlineColumn(BookOnlineColumn item){
		boolean flag = true;
		try {
			dao.update(item);
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	
	public boolean update(BookSortColumn item) {
		boolean flag = true;
		try {
			dao.update(item);
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	
	public boolean update(BookOnlineColumn item) {
		boolean flag = true;
		try {
			dao.update(item);
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	public boolean delete(BookColumn item) {
		boolean flag = true;
		try {
			dao.delete(item);
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	
	public boolean delete(ReaderRecord item) {
		boolean flag = true;
		try {
			dao.delete(item);
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	
	/**
	 * A DELETE is sent through updateRaw, which runs the statement immediately.
	 */
	public void delete(String bookId,int chapterIndex,long progressPosition){
		// Only bookId is bound; chapterIndex and progressPosition are appended as numeric
		// literals.
		String cmd = "DELETE FROM book_bookmarks WHERE bookId=? AND "
				+"chapterIndex="+chapterIndex+" AND "
				+"progressPosition="+progressPosition;
		try {
			dao.updateRaw(cmd, String.valueOf(bookId));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public boolean delete(BookSortColumn item) {
		boolean flag = true;
		try {
			dao.delete(item);
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	public boolean deleteById(String id) {
		boolean flag = true;
		try {
			dao.deleteById(id);
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * Bypasses the Dao and opens a separate connection through the overridden getWritableDatabase,
	 * which is closed in finally. The table name comes from the BookColumn class name. Returns
	 * true only if at least one row was removed, so an empty table gives false.
	 */
	public synchronized boolean deleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		try {
			int count = db.delete(BookColumn.class.getSimpleName(), null, null);
			if (count > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return false;
	}

}
