/*
 * Binds a list of BookDir chapter entries to rows of a book's table of contents. Each title is
 * coloured by whether ReaderHelper reports that chapter as existing for the stored book id, and
 * the current chapter is highlighted. A type icon is shown only for priced chapters that do not
 * exist yet. The constructor resolves colours and stores the data, layout resource, current
 * position and book id, and getView builds each row from them.
 */
package com.renroro.app.reader.dataAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.dao.beans.BookDir;
import com.renroro.app.reader.v2.net.util.ReaderHelper;

import java.util.List;

/**
 * 自定义Adapter继承BaseAdapter
 */
public class CatalogueAdapter extends BaseAdapter {

	int gray;
	int withe;
	int yellow;
	private Context context;

	private String bookId;

	/**
	 * Current chapter as a 1-based number: getView highlights the row at index curPosition - 1, so
	 * the default 0 highlights no row.
	 */
	private int curPosition = 0;
	
	private List<BookDir> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;

	static class ListItemView { // 自定义控件集合
		public TextView tvCatalogueName;
		public ImageView ivCatalogueType;
		private LinearLayout llContainer;
	}

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param data
	 * @param resource
	 * @param curPosition
	 */
	public CatalogueAdapter(Context context, List<BookDir> data, int resource, int curPosition, String bookId) {
		this.context = context;
		// Colours are resolved once here rather than on every row bind; only yellow is read in
		// getView.
		withe = context.getResources().getColor(android.R.color.white);
		gray = context.getResources().getColor(R.color.color7E7E7E);
		yellow = context.getResources().getColor(R.color.colorFF701B);

		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
		this.curPosition = curPosition;
		this.bookId = bookId;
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
		BookDir bookDir = listItems.get(position);
		convertView = listContainer.inflate(this.itemViewResource, null);
		ListItemView listItemView = new ListItemView();
		listItemView.tvCatalogueName = (TextView) convertView.findViewById(R.id.tvCatalogueName);
		listItemView.ivCatalogueType = (ImageView) convertView.findViewById(R.id.ivCatalogueType);
		convertView.setTag(listItemView);
		listItemView.tvCatalogueName.setText("");
		listItemView.tvCatalogueName.setText(bookDir.getName());
		// ReaderHelper is asked by 1-based chapter number, so row index 0 is checked as chapter 1.
		if(ReaderHelper.getInstance().checkChapterExist(bookId, position+1)){
			listItemView.tvCatalogueName.setTextColor(Color.parseColor("#4a4a4a"));
		}else{
			listItemView.tvCatalogueName.setTextColor(Color.parseColor("#A0A0A0"));
		}
		// Runs after the existence colour so the yellow highlight overrides it, e.g. curPosition 3
		// turns the title at index 2 yellow.
		if(position == curPosition - 1){
			listItemView.tvCatalogueName.setTextColor(yellow);
		}
		// The icon is hidden when the price is zero or negative, or when the chapter already
		// exists; it shows only for a priced chapter that is not yet present.
		if(bookDir.getPrice() <= 0 || ReaderHelper.getInstance().checkChapterExist(bookId, position+1)){
			listItemView.ivCatalogueType.setVisibility(View.GONE);
		}else{
			listItemView.ivCatalogueType.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
