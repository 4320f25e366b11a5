/*
 * Supplies the content GridView for PullToRefreshBase and tells it when the grid is scrolled to
 * its top.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 书架的下拉刷新网格; 布局里写在本标签上的 GridView 属性 (列数、间距等) 交给内部的 BookShelfGridView
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gv = new BookShelfGridView(context, attrs);
		// Clearing the id keeps the inner grid from taking the id in the shared attrs, which the
		// outer view also uses.
		gv.setId(NO_ID);
		return gv;
	}

	@Override
	protected boolean isReadyForPull() {
		GridView gv = getRefreshableView();
		// An empty grid, or one showing item 0 with its top inside the padding, counts as at the
		// top.
		return gv.getChildCount() == 0 || gv.getFirstVisiblePosition() == 0
				&& gv.getChildAt(0).getTop() >= gv.getPaddingTop();
	}
}
