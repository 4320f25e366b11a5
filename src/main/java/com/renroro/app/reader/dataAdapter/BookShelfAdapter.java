/*
 * Supplies a bookshelf grid from a list of BookColumn and adds one extra cell after the last book
 * as the add-book entry. Cell size is worked out once in the constructor: the display width minus
 * four item-width dimensions, split three ways, with height set to four thirds of the width. A
 * book cell shows its local cover file if it decodes, and otherwise shows a default cover with the
 * name drawn over it. It also shows edit-mode, selected, update and corner badges. Edit mode is
 * read on each bind from the fragment, which must be a PageFragmentBookshelf.
 */
package com.renroro.app.reader.dataAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.fragment.PageFragmentBookshelf;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.FormatTools;
import com.renroro.app.reader.utils.ImageLoaderLocal;

import java.io.File;
import java.util.List;

/**
 * 书架列表适配器。
 */
public class BookShelfAdapter extends BaseAdapter {
	private List<BookColumn> list;// 数据
	private Context context;
	private Fragment mFragment;
	private int displayWidth;

	public BookShelfAdapter(Context context, List<BookColumn> list,
			Fragment argFragment) {
		this.context = context;
		this.list = list;
		mFragment = argFragment;

		// For example, a 1080 px display and a 60 px item dimension give 1080 - 240 = 840. Each
		// cell is then 840 / 3 = 280 px wide and 373 px tall.
		displayWidth = CommonUtil.getDefaultDisplayWidth(context) - (this.initGridViewParams(context) * 4);

	}

	/**
	 * getDimension already returns pixels as a float, and the cast drops the fraction.
	 */
	private int initGridViewParams(Context context) {
		float itemWidth = context.getResources().getDimension(R.dimen.bookGridViewItemWidth);
		return (int) (itemWidth);
	}

	@Override
	public int getCount() {
		// One more than the number of books, for the add-book cell. For example, 5 books give 6
		// cells, and position 5 is the add cell.
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// This is only meaningful for book positions 0 to list.size() - 1, because the add-book
		// cell has no backing item.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// 最后一格是添加书籍的入口
		if (position == list.size()) {
			ViewHolder holder;
			// Layout params are set only when a view is first inflated, and recycled views keep
			// the same cell size. Both branches inflate the same layout with a ViewHolder tag, so
			// a view can be recycled between the add cell and a book cell.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.bookshelf_girdview_item, null);
				int convertViewWidth = this.displayWidth / 3;
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						convertViewWidth, (int) ((convertViewWidth * 4.0f / 3.0f))));

				holder = new ViewHolder();

				holder.book_name = (TextView) convertView
						.findViewById(R.id.book_name);
				holder.select_label = (ImageView) convertView
						.findViewById(R.id.select_label);
				holder.selected_label = (ImageView) convertView
						.findViewById(R.id.selected_label);
				holder.cover = (ImageView) convertView.findViewById(R.id.cover);
				holder.alpha_view_id = (ImageView) convertView
						.findViewById(R.id.alpha_view_id);
				holder.no_cover_name = (TextView) convertView
						.findViewById(R.id.no_cover_name);
				holder.update = (ImageView) convertView
						.findViewById(R.id.update);
				holder.yd_corner = (ImageView) convertView
						.findViewById(R.id.yd_corner);
				holder.cover_bg2 = (ImageView) convertView
						.findViewById(R.id.cover_bg2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every badge and label a book cell may have shown is reset, because this view may
			// have been a book cell before.
			holder.cover.setScaleType(ImageView.ScaleType.CENTER);
			holder.cover.setBackgroundResource(R.drawable.bookshelf_add_bg);
			holder.no_cover_name.setText("");
			holder.book_name.setText("");
			holder.alpha_view_id.setVisibility(View.INVISIBLE);

			holder.select_label.setVisibility(View.INVISIBLE);
			holder.selected_label.setVisibility(View.INVISIBLE);

			holder.update.setVisibility(View.INVISIBLE);
			holder.yd_corner.setVisibility(View.INVISIBLE);

		} else {
			BookColumn mBookColumn = list.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.bookshelf_girdview_item, null);
				int convertViewWidth = this.displayWidth / 3;
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						convertViewWidth, (int) ((convertViewWidth * 4.0f / 3.0f))));

				// The new holder starts empty, and the lookups below fill its fields on every
				// bind, for fresh and recycled views alike.
				holder = new ViewHolder();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.book_name = (TextView) convertView
					.findViewById(R.id.book_name);
			holder.select_label = (ImageView) convertView
					.findViewById(R.id.select_label);
			holder.selected_label = (ImageView) convertView
					.findViewById(R.id.selected_label);
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			holder.alpha_view_id = (ImageView) convertView
					.findViewById(R.id.alpha_view_id);
			holder.no_cover_name = (TextView) convertView
					.findViewById(R.id.no_cover_name);
			holder.update = (ImageView) convertView.findViewById(R.id.update);
			holder.yd_corner = (ImageView) convertView
					.findViewById(R.id.yd_corner);
			holder.cover_bg2 = (ImageView) convertView
					.findViewById(R.id.cover_bg2);

			// The image URL is treated as a local file path. Decoding is tried only if the path is
			// non-empty and the file exists, and a null bitmap falls back to the default cover
			// with the book name drawn over it.
			if (!TextUtils.isEmpty(mBookColumn.getImgurl())
					&& new File(mBookColumn.getImgurl()).exists()) {

				Bitmap bitmap = ImageLoaderLocal.getLoacalBitmap(mBookColumn
						.getImgurl());

				if (bitmap == null) {
					holder.cover.setScaleType(ImageView.ScaleType.CENTER);
					holder.cover.setBackgroundResource(R.drawable.cover);
					holder.no_cover_name.setText(mBookColumn.getName());
				} else {
					holder.cover.setScaleType(ImageView.ScaleType.CENTER);
					holder.cover.setBackgroundDrawable(FormatTools.getInstance()
							.bitmap2Drawable(bitmap));
					holder.no_cover_name.setText("");
				}

			} else {
				holder.cover.setScaleType(ImageView.ScaleType.CENTER);
				holder.cover.setBackgroundResource(R.drawable.cover);
				holder.no_cover_name.setText(mBookColumn.getName());
			}

			// An empty name is cleared explicitly, so a recycled cell does not keep another book's
			// title.
			if (!TextUtils.isEmpty(mBookColumn.getName())) {
				holder.book_name.setText(mBookColumn.getName());
			} else {
				holder.book_name.setText("");
			}

			// The fragment given to the constructor must be a PageFragmentBookshelf, otherwise
			// this cast throws ClassCastException on the first book bind.
			PageFragmentBookshelf mBookShelfActivity = (PageFragmentBookshelf)mFragment;

			// In edit state the select icon and the translucent overlay are shown, and GONE hides
			// them again outside edit state.
			if (mBookShelfActivity.isEditState()) {
				holder.select_label.setVisibility(View.VISIBLE);
				holder.alpha_view_id.setVisibility(View.VISIBLE);
			} else {
				holder.select_label.setVisibility(View.GONE);
				holder.alpha_view_id.setVisibility(View.GONE);
			}

			if (mBookColumn.isSeled()) {
				holder.selected_label.setVisibility(View.VISIBLE);
			} else {
				holder.selected_label.setVisibility(View.GONE);
			}

			// Putting the literal first makes the comparison false rather than throwing when the
			// value is null. INVISIBLE keeps the badge's space in the layout.
			if ("1".equals(mBookColumn.getIsUpdate())) {
				holder.update.setVisibility(View.VISIBLE);
			} else {
				holder.update.setVisibility(View.INVISIBLE);
			}

			// Only a typeid of exactly "1" shows the corner badge.
			if ("1".equals(mBookColumn.getTypeid())) {
				holder.yd_corner.setVisibility(View.VISIBLE);
			} else {
				holder.yd_corner.setVisibility(View.INVISIBLE);
			}

			// The touch listener shows cover_bg2 as a pressed overlay on down and hides it on up
			// or cancel. It returns false so the event still reaches the grid's own click
			// handling, and it is set again on each bind through the final holder copy.
			final ViewHolder touchHolder = holder;
			holder.cover.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchHolder.cover_bg2.setVisibility(View.VISIBLE);
						break;
					case MotionEvent.ACTION_UP:
						touchHolder.cover_bg2.setVisibility(View.GONE);
						break;
					case MotionEvent.ACTION_CANCEL:
						touchHolder.cover_bg2.setVisibility(View.GONE);
						break;

					default:
						break;
					}
					return false;
				}

			});

		}
		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter. The same fields serve both the add
	 * cell and book cells.
	 */
	static class ViewHolder {
		TextView groupItem;
		TextView book_name;
		ImageView cover_bg2;
		ImageView cover;
		TextView no_cover_name;
		ImageView select_label;
		ImageView selected_label;
		ImageView alpha_view_id;
		ImageView update;
		ImageView yd_corner;
	}

}
