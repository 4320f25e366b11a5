package com.renroro.app.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 横向切换的视图容器; 这里只保留 FlowIndicator 引用的类型
 */
public class ViewFlow extends FrameLayout {

	public interface ViewSwitchListener {
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
