/*
 * Shows a list of LabelColumnData.Book as rows that hold a name and a pair of icons for the
 * unselected and selected states. Only one icon is visible per row, chosen from the book's
 * isSelected flag. A tap on either icon goes to the hosting Context, which the constructor casts
 * to SelectedListener. The listener decides what changes, and the row shows the new state when
 * getView runs again. Rows are recycled through a ListItemView holder stored in each view's tag.
 */
package com.renroro.app.reader.dataAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.model.bean.LabelColumnData;

import java.util.List;

/**
 * 列表适配器。
 */
public class AutoBuyListAdapter extends BaseAdapter {
	private LayoutInflater listContainer; // 视图容器
	private List<LabelColumnData.Book> listItems; // 数据
	private int itemViewResource; // 自定itemView资源
	private Context context;
	SelectedListener listener;

	/**
	 * The count is read from the shared list on each call, so callers must change that list and
	 * then notify the adapter for rows to update.
	 */
	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public AutoBuyListAdapter(Context context, List<LabelColumnData.Book> data,
			int resource) {
		this.context = context;
		// The Context passed in must implement SelectedListener, otherwise this cast throws
		// ClassCastException when the adapter is built.
		listener = (SelectedListener) context;
		this.listContainer = LayoutInflater.from(context);
		itemViewResource = resource;
		listItems = data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;

		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			convertView.setClickable(false);
			listItemView = new ListItemView(convertView);
			convertView.setTag(listItemView);
		} else {
			convertView.setClickable(false);
			listItemView = (ListItemView) convertView.getTag();
		}
		
		LabelColumnData.Book book = listItems.get(position);
		
		// An empty or null book name shows the placeholder "未知书名" instead.
		listItemView.title_name.setText(TextUtils.isEmpty(book.getBookName()) ? "未知书名" : book.getBookName());
		
		if(book.isSelected()){
			listItemView.select_default.setVisibility(View.GONE);
			listItemView.selected.setVisibility(View.VISIBLE);
		}else{
			listItemView.select_default.setVisibility(View.VISIBLE);
			listItemView.selected.setVisibility(View.GONE);
		}
		// Both click listeners are set again on every bind, so a recycled row reports its current
		// position and not the one it was first made for.
		listItemView.select_default.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.onSelected(position);
			}
		});
		listItemView.selected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.onUnSelected(position);
			}
		});
		

		// The divider is hidden only under the last row. For example, with 5 books, position 4
		// gets no divider.
		if (position == getCount() - 1) {
			listItemView.driver.setVisibility(View.INVISIBLE);
		} else {
			listItemView.driver.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only once per inflated row.
	 */
	private class ListItemView {

		public ImageView select_default;
		public ImageView selected;
		public TextView title_name; 
		public View driver;

		public ListItemView(View view) {
			select_default = (ImageView) view.findViewById(R.id.select_default);
			selected = (ImageView) view.findViewById(R.id.selected);
			title_name = (TextView) view.findViewById(R.id.title_name);
			driver = view.findViewById(R.id.driver);
		}
	}
	
	/**
	 * Both callbacks receive the adapter position of the tapped row, and the implementer maps that
	 * position back to its own list.
	 */
	public interface SelectedListener{
		public void onSelected(int index);
		public void onUnSelected(int index);
	}
}
