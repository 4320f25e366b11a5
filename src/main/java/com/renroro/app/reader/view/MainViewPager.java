/*
 * ViewPager subclass with only the layout constructor; it adds no paging behavior of its own.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 首页四个标签页的 ViewPager
 */
public class MainViewPager extends ViewPager {

	public MainViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
