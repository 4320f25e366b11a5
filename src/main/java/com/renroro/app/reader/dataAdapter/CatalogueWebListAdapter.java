/*
 * Binds BookDir chapter entries to catalogue rows that hold a chapter name, a status label and a
 * divider. Rows are reused through a holder stored as the view tag, so every visual property is
 * set on each bind. The status comes from isExit() and the price field pr, and the divider is
 * hidden only on the last row.
 */
package com.renroro.app.reader.dataAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.dao.beans.BookDir;

import java.util.List;

public class CatalogueWebListAdapter extends BaseAdapter {

	private Context context;
	private List<BookDir> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;

	/**
	 * Holder that looks up the three child views once per inflated row.
	 */
	private class ListItemView { // 自定义控件集合
		public TextView tvCatalogueName;
		public TextView tvCatalogueType;
		public View driver;

		public ListItemView(View view) {
			tvCatalogueName = (TextView) view.findViewById(R.id.tvCatalogueName);
			tvCatalogueType = (TextView) view.findViewById(R.id.tvCatalogueType);

			driver = view.findViewById(R.id.driver);
		}
	}

	/**
	 * 实例化Adapter
	 * @param context
	 * @param data
	 * @param resource
	 */
	public CatalogueWebListAdapter(Context context, List<BookDir> data, int resource) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// A new row is inflated and given a holder only when no recycled view is passed in; a
		// recycled row reuses the holder from its tag.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null); // 获取list_item布局文件的视图
			listItemView = new ListItemView(convertView);
			convertView.setTag(listItemView);// 设置控件集到convertView
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		BookDir bookDir = listItems.get(position);
		// 设置文字和图片 tvCatalogueName
		listItemView.tvCatalogueName.setText(TextUtils.isEmpty(bookDir.n) ? "未知章节名" : bookDir.n);// "(小节)标题"
		// Label rule: the downloaded label when isExit() is true; otherwise blank for a priced
		// chapter (pr > 0) and the free label when pr is zero or negative.
		if (bookDir.isExit()) {
			listItemView.tvCatalogueType.setText("已下载");
		} else {
			if (bookDir.pr > 0)
				listItemView.tvCatalogueType.setText("");
			else
				listItemView.tvCatalogueType.setText("免费");
		}
		// The name colour is the same in both branches; only the status label colour changes with
		// isExit().
		if (bookDir.isExit()) {
			listItemView.tvCatalogueName.setTextColor(context.getResources().getColor(R.color.color4E4E4E));// 灰色4E4E4E
			listItemView.tvCatalogueType.setTextColor(context.getResources().getColor(R.color.color909090));// 909090
		} else {
			listItemView.tvCatalogueName.setTextColor(context.getResources().getColor(R.color.color4E4E4E));// 黑色4E4E4E
			listItemView.tvCatalogueType.setTextColor(context.getResources().getColor(R.color.color46b455));// 绿色46b455
		}

		// Both branches set the divider explicitly because a recycled row keeps whatever
		// visibility it had for its previous position.
		if (position == getCount() - 1) {
			listItemView.driver.setVisibility(View.GONE);
		} else {
			listItemView.driver.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
