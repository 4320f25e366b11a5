/*
 * Binds BookMarks entries to bookmark rows showing chapter, creation time and summary. A holder
 * filled at inflation time is kept in the view tag, so recycled rows skip the view lookups. The
 * other adapter methods index straight into the list passed to the constructor.
 */
package com.renroro.app.reader.dataAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.dao.beans.BookMarks;

import java.util.List;

/**
 * 自定义Adapter继承BaseAdapter
 */
public class MarksAdapter extends BaseAdapter {

	private Context context;
	private List<BookMarks> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;

	static class ListItemView { // 自定义控件集合
		public TextView tvMarkChapterName;
		public TextView tvCreateTime;
		public TextView tvSummary;
		private LinearLayout llContainer;
	}

	/**
	 * 实例化Adapter
	 * @param context
	 * @param data
	 * @param resource
	 */
	public MarksAdapter(Context context, List<BookMarks> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return listItems.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * 滚动时一般会调用
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 *            ListView
	 * @return
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		// New rows are inflated and their three text views are looked up once; recycled rows take
		// the holder from their tag.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.tvMarkChapterName = (TextView) convertView.findViewById(R.id.tvMarkChapterName);
			listItemView.tvCreateTime = (TextView) convertView.findViewById(R.id.tvCreateTime);
			listItemView.tvSummary = (TextView) convertView.findViewById(R.id.tvSummary);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		BookMarks bookMarks = listItems.get(position);
		// Each bind overwrites all three texts, so no text from a row's previous position is left
		// behind.
		listItemView.tvMarkChapterName.setText(bookMarks.getChapter());
		listItemView.tvCreateTime.setText(bookMarks.getCreateTime());
		listItemView.tvSummary.setText(bookMarks.getSummary());
		return convertView;
	}
}
