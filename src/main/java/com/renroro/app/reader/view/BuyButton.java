/*
 * Button subclass with no added behaviour; its onDraw only delegates, so it draws exactly like a
 * Button.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

public class BuyButton extends Button {
	

	public BuyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BuyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BuyButton(Context context) {
		super(context);
	
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
}
