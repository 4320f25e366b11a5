/*
 * Adds nothing to SingleLayoutNewListView; it lets layouts name this variant.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 带下拉刷新头和"加载更多"的列表 (行位置含头部, 数据位置为 position - 1)
 */
public class SingleLayoutHeadListView extends SingleLayoutNewListView {

	public SingleLayoutHeadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
