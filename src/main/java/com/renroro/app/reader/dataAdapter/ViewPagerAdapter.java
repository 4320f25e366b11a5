/*
 * Supplies the pages of a guide ViewPager from a caller-supplied list of views. instantiateItem
 * adds a page at index 0 of the container and returns the view itself as the key, which
 * isViewFromObject compares by identity; destroyItem removes the same view. ToHome records in the
 * "first_pref" preferences that the guide is done, then starts HomeFramentActivity and finishes
 * the current activity. The private helpers create the bookshelf database when its file is absent
 * and insert three sort-column rows.
 */
package com.renroro.app.reader.dataAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renroro.app.book.R;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.OrmDaoUtil;
import com.renroro.app.reader.dao.beans.BookSortColumn;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;

import java.io.File;
import java.util.List;

/**
 * 引导页ViewPager的适配器
 */
public class ViewPagerAdapter extends PagerAdapter {
	/**
	 * Pages in display order, held as given; the page count and each page view come from this
	 * list.
	 */
	private List<View> views;
	private Activity activity;
	/**
	 * Preferences file that holds the guide-completed flag and the recorded version.
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_pref";

	public ViewPagerAdapter(List<View> views, Activity activity) {
		this.views = views;
		this.activity = activity;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		// A null page list is treated as having no pages.
		if (views != null) {
			return views.size();
		}
		return 0;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// 不允许点击
		container.setClickable(false);
		((ViewPager) container).addView(views.get(position), 0);
		if (position == views.size() - 1) {

		}
		// The view itself is the page key, which is why isViewFromObject can compare by identity.
		return views.get(position);
	}

	/**
	 * @Description: 是否跳转主页跳转逻辑
	 */
	public void ToHome() {
		LogUtil.e("reader", "ToHomeing");
		// The flag is written before goHome finishes the activity, so the completion is stored
		// before the guide screen goes away.
		setGuided();
		goHome();
	}

	private void goHome() {
		Intent intent = new Intent(activity, HomeFramentActivity.class);
		// Finishing after the start takes the guide activity off the back stack, so Back does not
		// return to it.
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * 
	 * @Description: 设置引导完成
	 */
	public void setGuided() {
		// 存储引导完成引导标记
		SharedPreferences preferences = activity.getSharedPreferences(
				SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Stores isFirstIn as false together with the current version from CommonUtil.getCverInfo;
		// commit writes synchronously before returning.
		editor.putBoolean("isFirstIn", false);
		editor.putString("ver", CommonUtil.getCverInfo(activity));
		editor.commit();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// True only when both references are the same object, which matches the view returned by
		// instantiateItem.
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null saves no pager state, and restoreState ignores anything passed back.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

	private void init() {
		// 计时开始时间点
		long startTime = CommonUtil.startTimePoint();

		// 建表
		creatSQLiteDb();
		// Runs after creatSQLiteDb, so the database file is in place before the sort rows are
		// inserted.
		initBookShelfSort();

		// 计时结束时间点
		long endTime = CommonUtil.startTimePoint();
		// Logs the difference between two CommonUtil.startTimePoint readings taken around the
		// setup.
		LogUtil.e("wzq", "DD:" + String.valueOf(endTime - startTime));
	}

		/**
		 * 创建本地数据库
		 */
		private void creatSQLiteDb() {
			// 创建书籍数据库
			File bookshelfFile = new File(
					OrmDaoUtil.BOOKSHELF_DATABASE_PATH);
			// Creation runs only when the database file is missing; an existing file is left
			// untouched.
			if(!bookshelfFile.exists()){
				// 创建数据库
				android.database.sqlite.SQLiteDatabase bookshelfSQLiteDb = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
						OrmDaoUtil.BOOKSHELF_DATABASE_PATH, null);
				OrmDaoUtil orm = new OrmDaoUtil(this.activity);
				// OrmDaoUtil.onCreate is given the newly opened database to set it up before it is
				// closed.
				orm.onCreate(bookshelfSQLiteDb);
				bookshelfSQLiteDb.close();
				bookshelfSQLiteDb.close();
			}
		}

		private void initBookShelfSort() {
			DaoColumn mDaoColumn = new DaoColumn(this.activity,
					BookSortColumn.class);
			BookSortColumn mBookSortColumn = new BookSortColumn();
			// Three rows are built with ids "0", "1" and "2", and their names come from the all,
			// online and unsort string resources.
			mBookSortColumn.setSort_id("0");
			mBookSortColumn.setSort_name(this.activity.getString(R.string.all));
			BookSortColumn mBookSortColumn1 = new BookSortColumn();
			mBookSortColumn1.setSort_id("1");
			mBookSortColumn1
					.setSort_name(this.activity.getString(R.string.online));
			BookSortColumn mBookSortColumn2 = new BookSortColumn();
			mBookSortColumn2.setSort_id("2");
			mBookSortColumn2.setSort_name(this.activity
					.getString(R.string.unsort));
			// The rows are inserted in id order 0, 1, 2 through the same DaoColumn.
			mDaoColumn.insert(mBookSortColumn);
			mDaoColumn.insert(mBookSortColumn1);
			mDaoColumn.insert(mBookSortColumn2);
		}
}
