/*
 * Binds LabelColumnData.Book items into rows showing a cover, name, author and description, and
 * substitutes placeholder text for any empty field. The cover is fetched through
 * RequestManager.loadImage. The returned ImageContainer is kept on the row's holder, so the
 * pending load can be cancelled when the view is reused for another position.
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

import com.android.volley.toolbox.ImageLoader;
import com.renroro.app.book.R;
import com.renroro.app.reader.model.bean.LabelColumnData;
import com.renroro.app.reader.net.RequestManager;

import java.util.List;

/**
 * 列表适配器。
 */
public class BookListAdapter extends BaseAdapter {
	private LayoutInflater listContainer; // 视图容器
	private List<LabelColumnData.Book> listItems; // 数据
	private int itemViewResource; // 自定itemView资源
	private Context context;

	/**
	 * The size is read from the caller's list on every call, and that list must not be null.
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

	public BookListAdapter(Context context, List<LabelColumnData.Book> data,
			int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		itemViewResource = resource;
		listItems = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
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
		
		// A recycled row may still be loading the previous book's cover, and cancelling it first
		// stops that image from landing in the reused ImageView.
		if(listItemView.imageRequest != null){
			listItemView.imageRequest.cancelRequest();
		}
		if(listItemView.avartarRequest != null){
			listItemView.avartarRequest.cancelRequest();
		}
		
		LabelColumnData.Book book = listItems.get(position);
		
		listItemView.tvName.setText(TextUtils.isEmpty(book.getBookName()) ? "未知书名" : book.getBookName());
		listItemView.tvAuthor.setText(TextUtils.isEmpty(book.getBookAuthor()) ? "未知作者" : book.getBookAuthor());
		listItemView.tvDes.setText(TextUtils.isEmpty(book.getBookDescription()) ? "未知描述" : book.getBookDescription());
		
		// The loading drawable is set as the background before each request, so the previous
		// book's cover does not stay visible while the new one loads.
		listItemView.ivCover.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cover_loading));
		// The new container replaces the old one in the holder, so the next bind of this view can
		// cancel it.
		listItemView.imageRequest = RequestManager.loadImage(book.getBookCoverUrl(),
				RequestManager.getImageListener(listItemView.ivCover, null, null));

		// The divider is hidden only under the final row, and shown for all others.
		if (position == getCount() - 1) {
			listItemView.driver.setVisibility(View.INVISIBLE);
		} else {
			listItemView.driver.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Holds the row's child views together with the image request currently bound to them.
	 */
	private class ListItemView {

		public ImageView ivCover;
		public TextView tvName; 
		public TextView tvDes;
		public TextView tvAuthor; 
		public View driver;
		public ImageLoader.ImageContainer avartarRequest;
		public ImageLoader.ImageContainer imageRequest;

		public ListItemView(View view) {
			ivCover = (ImageView) view.findViewById(R.id.ivCover);
			tvName = (TextView) view.findViewById(R.id.tvName);
			tvAuthor = (TextView) view.findViewById(R.id.tvAuthor);
			tvDes = (TextView) view.findViewById(R.id.tvDes);
			driver = view.findViewById(R.id.driver);
		}
	}
}
