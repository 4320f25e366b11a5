/*
 * Grid view that paints a screen-wide shelf bitmap under each row before drawing its children. Row
 * spacing comes from the first child's height plus the bookshelf_list_item_height dimension, so
 * every row is assumed to match the first child's height.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.GridView;

import com.renroro.app.book.R;

public class BookShelfGridView extends GridView{
	
	private Bitmap background;
	private int mScreenWidth;
	private int mScreenHeight;

	private int backgroundHeight_temp;

	private Context mContext;

	public BookShelfGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initialize();
		// The shelf drawable is scaled to the full screen width at its own height, independent of
		// the grid's width.
		background =  initialize();
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// An empty grid has no row metrics, so no shelves are drawn.
		if(getChildAt(0)==null){
			super.dispatchDraw(canvas);
		}else{
			Resources r = mContext.getResources();
			float bookshelf_list_height_temp = r.getDimension(R.dimen.bookshelf_list_height);
			int i = (int)bookshelf_list_height_temp;
			float bookshelf_list_item_height_temp = r.getDimension(R.dimen.bookshelf_list_item_height);
			int bookshelf_list_item_height = (int)bookshelf_list_item_height_temp;
			// 第一个view的top
			int count = getChildCount();
			int top = count > 0 ? getChildAt(0).getTop() : 0;
			// 背景高度
			background.getHeight();
			int count_height = getHeight();
			int child_height = getChildAt(0).getHeight();
			// Shelves start at the first child's bottom, which follows scrolling. With top 0,
			// child 200 and spacing 20, they are drawn at 200, 420, 640 and so on until the view
			// height.
			int tempStart = child_height + top ;
			int temp = 0 ;
			while (tempStart < count_height) {
				int xxx = tempStart ;
				canvas.drawBitmap(background, 0, xxx,null);
				temp = temp + child_height + bookshelf_list_item_height;
				tempStart = top + child_height + temp;
			}
			// Drawing shelves first puts the children on top of them.
			super.dispatchDraw(canvas);
		}

	}

	private Bitmap initialize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		Drawable d = getResources().getDrawable(
				R.drawable.bookshelf_layer_bom);
		BitmapDrawable bd = (BitmapDrawable) d;
		Bitmap bmp = bd.getBitmap();
		return Bitmap.createScaledBitmap(bmp, mScreenWidth, bmp.getHeight(),
				true);
	}
}
