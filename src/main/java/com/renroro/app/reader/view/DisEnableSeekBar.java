/*
 * SeekBar that reports every touch as unhandled.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 不允许拖动的进度条
 */
public class DisEnableSeekBar extends SeekBar{

	public DisEnableSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DisEnableSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DisEnableSeekBar(Context context) {
		super(context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// The thumb never follows a touch; progress changes only when code sets it.
		return false;
	}

}
