/*
 * Draws an automatic page turn on a SurfaceView: the current page fills the view, and the next
 * page is revealed above a horizontal line that moves down. A worker thread started in
 * surfaceCreated moves lineY down by distanceSpeed every `time` ms while isBreak is false. When
 * the line passes the bottom, the next page becomes the current one and the listener is asked for
 * a new page through getAutoNextBitmap, which is expected to call setNextView. Touch input pauses
 * the run, lets the user drag the line, and resumes or opens the listener's dialog on release. The
 * listener must be set before the surface is created, because surfaceCreated calls it.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.renroro.app.book.R;
import com.renroro.app.reader.utils.DisplayUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AutoTurnPageSurfaceView extends SurfaceView implements SurfaceHolder.Callback,Runnable, GestureDetector.OnGestureListener {
	
	final String TAG = getClass().getSimpleName().toLowerCase();
	
	SurfaceHolder  holder ;
	Bitmap curBitmap;
	Bitmap nextBitmap;
	int viewWidth;
	int viewHeight;
	Paint  paint;
	float  distanceSpeed;
	Canvas viewCanvas;
	
	AutoTurnPageSurfaceViewListener autoTurnPageSurfaceViewListener;
	
	public boolean isEnable = true;
	
	boolean isRuning = false;
	public boolean isBreak = true;
	public float lineY = 0;
	
	Bitmap lineBitmap;
	
	GestureDetector detector;
	
	
	private int autoReadSpeed = 50;//自动翻页的速度
	/**
	 * Maps speed 0..100 to a time unit from 9 down to 1; at the default 50 this is 8*0.5+1 = 5.
	 */
	private float SCROLL_TIME_UNIT = (8*(1-autoReadSpeed/100f)+1);
	
	/**
	 * Sleep in ms per loop pass; also scales distanceSpeed so that page duration does not depend
	 * on the tick length.
	 */
	int time = 8;
	
	Context context;
	
	/**
	 * Set by a scroll or long press since the last down; on release it decides between resuming
	 * and pausing.
	 */
	boolean isContinue = false;
	

	public AutoTurnPageSurfaceView(Context context) {
		super(context);
		init(context);
	}
	
	public AutoTurnPageSurfaceView(Context context, AttributeSet attrs) {
		super(context,attrs);
		
		init(context);
		
	}
	
	/**
	 * Draws the view into a new screen-sized RGB_565 bitmap. The size comes from the screen, not
	 * from viewWidth/viewHeight. The previous page is recycled first.
	 */
	public void setCurView(View view){
		if (this.curBitmap != null && !this.curBitmap.isRecycled()){
			viewCanvas = null;
			curBitmap.recycle();
			curBitmap = null;
		}
		curBitmap = Bitmap.createBitmap(DisplayUtil.getScreenWidthPixels(getContext()), DisplayUtil.getScreenHeightPixels(getContext()), Bitmap.Config.RGB_565);	
		viewCanvas = new Canvas(curBitmap);	
		view.draw(viewCanvas);
	}
	
	public void setNextView(Bitmap bitmap){
		nextBitmap = zoomBitmap(bitmap, viewWidth, viewHeight);
	}
	
	
	/**
	 * 保存图片
	*@param bitmap
	 */
	public void saveBitmap(Bitmap bitmap,File f) {
		Log.e(TAG, "保存图片");
		if (f.exists()) {
			f.delete();
		}else{
			try {
				f.createNewFile();
			} catch (IOException e) {
				 
				e.printStackTrace();
			}
			
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			Log.i(TAG, "已经保存");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	} 
	
	
	private void init(Context context){
		this.context = context;
		holder = getHolder();
		holder.addCallback(this);
		setLongClickable(true);
		paint = new Paint();
		
		detector = new GestureDetector(this);
		SCROLL_TIME_UNIT = (8*(1-autoReadSpeed/100f)+1);
	}
	
	/**
	 * distanceSpeed = viewHeight/(1500*unit)*time: height 1500, speed 50 (unit 5), time 8 gives
	 * 1.6 px per tick. One page takes 1500*unit/time ticks of at least `time` ms, so about
	 * 1500*unit ms (7.5 s) whatever the height. Before the first layout viewHeight is 0, but
	 * onSizeChanged recomputes the value.
	 */
	public void setAutoReadSpped(int speed){
		autoReadSpeed = speed;
		SCROLL_TIME_UNIT = (8*(1-speed/100f)+1);
		distanceSpeed = viewHeight/(1500f*SCROLL_TIME_UNIT)*time;
		Log.e(TAG, "++setAutoReadSpped()----distanceSpeed:"+distanceSpeed);
	}

	public int getSpeed() {
		return autoReadSpeed;
	}
	
	public void setAutoTurnPageSurfaceViewListener(AutoTurnPageSurfaceViewListener autoTurnPageSurfaceViewListener) {
		this.autoTurnPageSurfaceViewListener = autoTurnPageSurfaceViewListener;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		 
		super.onSizeChanged(w, h, oldw, oldh);
		
		viewWidth = w;
		viewHeight = h;
		
		// The line graphic is tiled to the view width once per size change, not on each frame.
		lineBitmap = createRepeater(viewWidth, BitmapFactory.decodeResource(context.getResources(), R.drawable.auto_turn_page_line));
		
		distanceSpeed = viewHeight/(1500f*SCROLL_TIME_UNIT)*time;	
		
		Log.e(TAG, "++onSizeChanged()----distanceSpeed:"+distanceSpeed);
		Log.e(TAG,"----viewWidth:"+viewWidth+";viewHeight:"+viewHeight);
		
	}
	
	
	/**
	 * 看作有一个原图片，生成一个宽度为parentWidth高度和原图片相等的新图片
	 * @param parentWidth
	 * @param src
	 * @return
	 */
	public static Bitmap createRepeater(int parentWidth, Bitmap src) {

		/** 方法为:以原图的一个块为单位从左到右平铺N个块 */

		// 元素的宽度
		int unitWidth = src.getWidth();

		// 根据屏和块儿大小决定平铺几遍
		int nCount = (parentWidth + unitWidth - 1) / unitWidth;

		// ARGB_8888 keeps the tile's transparency around the line.
		Bitmap newBitmap = Bitmap.createBitmap(parentWidth, src.getHeight(),
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(newBitmap);

		for (int i = 0; i < nCount; i++) {
			canvas.drawBitmap(src, i * src.getWidth(), 0, null);
		}

		return newBitmap;
	}
	
	/**
	 * Scales each axis on its own to exactly w by h, so the aspect ratio is not kept.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap,int w,int h){
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		Matrix matrix = new Matrix();
		
		float scaleWidht = ((float)w/width);
		float scaleHeight = ((float)h/height);
		
		matrix.postScale(scaleWidht, scaleHeight);
		
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return newbmp;
	}
	
	
	/**
	 * 绘制当前的页面
	 */
	public void drawCurPage(){
		Canvas canvas = holder.lockCanvas(null);
		clear(canvas);
		
		if (curBitmap != null && !curBitmap.isRecycled()){
			canvas.drawBitmap(curBitmap, 0, 0, null);
		}
		 
		holder.unlockCanvasAndPost(canvas);
	}

	/**
	 * Runs on the worker thread, so getAutoNextBitmap is also called off the UI thread.
	 */
	@Override
	public void run() {
		while (isRuning) { //正常的动画处理
			if (!isBreak) {
				if (nextBitmap != null && !nextBitmap.isRecycled()) {
					// Only the automatic advance can exceed viewHeight, because onScroll clamps to
					// viewHeight; a drag alone never completes a turn.
					if (lineY > viewHeight) {
						lineY = 0;
						// The copy is taken before recycling nextBitmap, because curBitmap must
						// outlive it; a page already at the view's size is no copy and is kept.
						curBitmap = zoomBitmap(nextBitmap, viewWidth, viewHeight);// 调用此方法后,需要重置setNextView下一个页面
						if (curBitmap != nextBitmap) {
							nextBitmap.recycle();
						}
						nextBitmap = null;
						isBreak = true;
						autoTurnPageSurfaceViewListener.getAutoNextBitmap();
					} else {
						updateCanvas();
						lineY += distanceSpeed;
					}
				} else {// 调用getAutoNextBitmap之前把下一个页面的bitmap设置好
					// With no next page ready, the run pauses and asks for one; the host resumes
					// it with startAutoTurnPage.
					isBreak = true;
					autoTurnPageSurfaceViewListener.getAutoNextBitmap();
				}
			}

			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 清空画布，但是没有清除掉paint */
	public void clear(Canvas aCanvas){
		// CLEAR mode wipes every pixel. The mode is then set back to SRC so the shared paint is
		// not left erasing.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		if (aCanvas != null)
			aCanvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}


	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e(TAG, "surfaceview---surfaceCreated"+System.currentTimeMillis());
		// The flag must be set before the thread starts, or the loop would exit at once; each
		// surface creation starts a new thread.
		isRuning = true;
		autoTurnPageSurfaceViewListener.showAutoTurnPageView();
		 new Thread(this).start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {
		Log.e(TAG, "surfaceview---surfaceChanged"+System.currentTimeMillis());
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e(TAG, "surfaceview---surfaceDestroyed"+System.currentTimeMillis());
		// The loop exits after its current sleep; the thread is not joined.
		isRuning = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		boolean result = false;
		if(isEnable){
			// Release resumes the run after a drag or long press; a plain tap leaves it paused and
			// opens the dialog. This is handled before the detector sees the event.
			switch (event.getAction()&MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					  isBreak = isContinue?false:true;
					  if(isBreak){
						  autoTurnPageSurfaceViewListener.showAutoTurnPageDialog();
					  }
					break;
			}	
		
			// When isEnable is false, no events reach the detector and false is returned.
			detector.onTouchEvent(event);
			result = super.onTouchEvent(event);
		}
		return result;
	}

	/**
	 * 手指按下去并不松开即触发该方法
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		// Any touch pauses the run at once; returning true lets the detector deliver the scroll
		// and long-press calls that follow.
		isBreak = true;
		isContinue = false;
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		 
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	/**
	 * 滚动的时候 依赖 distanceY的距离
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		isContinue = true;
		// distanceY is previous minus current position, so negating it moves the line with the
		// finger; the line is clamped to 0..viewHeight.
		lineY += -distanceY;
		if (lineY < 0) {
			lineY = 0;
		} else if (lineY > viewHeight) {
			lineY = viewHeight;
		}
		updateCanvas();
		return true;
	}

	/**
	 * 绘制滚动或者自动翻页的风景图
	 */
	private synchronized void updateCanvas() {
		Canvas canvas = holder.lockCanvas(null);
		clear(canvas);

		if (curBitmap != null && !curBitmap.isRecycled()) {// 绘制当前界面
			canvas.drawBitmap(curBitmap, 0, 0, null);
		}

		// The line is centred on lineY.
		canvas.drawBitmap(lineBitmap, 0, (int) lineY - lineBitmap.getHeight()/ 2, null);// 绘制细线

		// The clip leaves only the area above the line, so the next page covers it and the current
		// page stays visible below.
		canvas.clipRect(0, 0, viewWidth, (int) lineY);

		if (nextBitmap != null && !nextBitmap.isRecycled()) {// 绘制下一个界面
			canvas.drawBitmap(nextBitmap, 0, 0, null);
		}

		holder.unlockCanvasAndPost(canvas);
	}
	

	public void startAutoTurnPage(){
		isBreak = false;
		Log.e(TAG, "surfaceview---startAutoTurnPage"+System.currentTimeMillis());
	}

	//free the memory
	public synchronized void clearBitmaps(){
		if (curBitmap != null && !curBitmap.isRecycled()){
			curBitmap.recycle();
			curBitmap = null;
		}
		
		if (nextBitmap != null && !nextBitmap.isRecycled()){
			nextBitmap.recycle();
			nextBitmap = null;
		}
	}
	
	/**
	 * 1:回收bitmap
	 * 2:把线程停止
	 * 3:移除holder的回调
	 */
	public void destroy(){
		// Stops the loop and touch-driven turns, detaches from the holder, then frees both pages.
		isBreak = true;
		isRuning = false;
		isContinue = false;
		holder.removeCallback(this);
		clearBitmaps();
	}

	
	public void stopAutoTurnPage() {
		isBreak = true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		isContinue = true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

}
