/*
 * View that fills white, then draws a shadowed rounded rectangle with the background bitmap at an
 * offset taken from the image's intrinsic size. The background must be a BitmapDrawable, or the
 * cast throws.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

 class ImageEffect extends View {
	 
	Paint paint;

	public ImageEffect(Context context) {
		super(context);
		paint = new Paint();
		
		paint.setAntiAlias(true);
		// Black shadow, radius 5, offset 5 px right and down, under the rounded rectangle.
		paint.setShadowLayer(5, 5, 5, Color.BLACK);
	}
	 
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);
		int posX = 20, posY = 50;
//		设置原图片
		Drawable drawable = getBackground();
		Drawable dbe = getBackground().mutate();
		Drawable drawTest = getBackground();
//		设置阴影效果图片
		BitmapDrawable bd = (BitmapDrawable) getBackground();
		Bitmap bmp = bd.getBitmap();
//		获得图片的宽高
		int PicWidth = drawable.getIntrinsicWidth();
		int PicHeight = drawable.getIntrinsicHeight();
		drawTest.setBounds(posX, PicHeight + 100,
				posX + PicWidth, PicHeight * 2 + 100);
//		获得画图的点
		drawable.setBounds(posX, posY, posX + PicWidth, posY + PicHeight);
		dbe.setBounds(0, 0, PicWidth, PicHeight);
		
		canvas.drawColor(Color.WHITE);
		canvas.save();
		
		// The rectangle is inset 3 px top-left and 2 px bottom-right from the bitmap: a 100x80
		// image goes at (140,180), rectangle (143,183)-(238,258).
		Rect rect = new Rect(PicWidth+40+3,PicHeight+100+3,PicWidth*2+40-2,PicHeight*2+100-2);
		RectF rectF = new RectF(rect);
		
		canvas.drawRoundRect(rectF, 10, 10, paint);
		
		canvas.drawBitmap(bmp,PicWidth+40,PicHeight+100, null);
		
		canvas.restore();
	}

}
