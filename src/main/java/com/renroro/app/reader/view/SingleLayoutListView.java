/*
 * Adds nothing to SingleLayoutNewListView; it only lets layouts name this variant.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 带"加载更多"的列表 (无下拉头时行位置即数据位置)
 */
public class SingleLayoutListView extends SingleLayoutNewListView {

	public SingleLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
