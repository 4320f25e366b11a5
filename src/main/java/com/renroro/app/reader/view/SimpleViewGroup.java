/*
 * Hosts a single child page layout, captures it into RGB_565 snapshots and animates a horizontal
 * page turn between a "current" and a "next" snapshot, with a gradient shadow strip along the
 * moving edge. Snapshot methods redraw child 0 into a fresh bitmap, recycling the one it replaces;
 * right2left and left2right also pick mDirection. Callers then drag with updateDistanceX and
 * finish with startAnimation, whose Scroller feeds distanceX through computeScroll until it stops
 * and switchFrameListener hears onAnimationEnd. While drawPic or isAbout is set, dispatchDraw
 * paints the snapshots instead of the live child.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;

/**
 * ViewGroup的简单包装
 *
 */
public class SimpleViewGroup extends ViewGroup {
	final String TAG = "SimpleViewGroup";

	private int mWidth;
	private int mHeight;
	/**
	 * 0 means no turn (set by reset); otherwise LEFT2RIGHT or RIGHT2LEFT, which picks the paint
	 * order in dispatchDraw and the scroll target in startAnimation.
	 */
	public int mDirection = 0;
	/**
	 * Set to 1 by startAnimation and passed unchanged to the listener when the scroll ends.
	 */
	private int slideState;
	// 存储当前页截图的Bitmap
	private Bitmap mCurrPageBitmap;
	// 存储下一页截图的Bitmap
	public Bitmap mNextPageBitmap;
	private Bitmap mFullBitmap;
	private Scroller mScroller;
    private float mDiagonalLength;
    private PointF mTouch = new PointF();
    public boolean isShowCover = false;
    /**
     * When true, dispatchDraw paints the snapshots instead of the child; computeScroll clears it
     * after an animation finishes.
     */
    boolean drawPic = false;
    SharedPreferences readerSharedPreferences = null;
    /**
     * Marks that a scroll ran, so computeScroll reports the end exactly once per animation rather
     * than on every later frame.
     */
    boolean isChangeDrawPic = false;
	/**
	 * One Canvas reused by every snapshot method; it is pointed at mFreeBitmap before the bitmap
	 * it wraps is recycled, so it never holds a recycled bitmap.
	 */
	Canvas canvas;
	public static final int LEFT2RIGHT = 1;
	public static final int RIGHT2LEFT = 2;
	private int screenW=0,screenH=0;
	Context mContext;
	/**
	 * Set by abortAnimation so the next dispatchDraw paints the snapshots for one frame, then
	 * cleared.
	 */
	boolean isAbout = false;
	private int mOriginalWidth = 0;
	private int mOriginalHeight = 0;
	//空的Bitmap
    private static Bitmap mFreeBitmap = Bitmap.createBitmap(1, 1, Config.RGB_565);

	public SimpleViewGroup(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public SimpleViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * This constructor is used when a theme is specified
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public SimpleViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		readerSharedPreferences = mContext.getSharedPreferences("ReaderSetting",
		Context.MODE_PRIVATE);

		mScroller = new Scroller(getContext());
		
		// The shadow drawable must exist before any draw, since both sliding draw paths read it.
		createDrawable();
	}
	//定义一个背影边划过时的彩色渐变带  
	GradientDrawable mBackShadowDrawableLR;
	/** 
	* 创建阴影的GradientDrawable 
	*/  
	private void createDrawable()
	{  
	    // ARGB colors for a linear gradient: a partly opaque dark tone fading to full transparency
	    // from left to right.
	    int[] color = { 0x55111111, 0x00111111 };  
	    mBackShadowDrawableLR = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,color);  
	    mBackShadowDrawableLR.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	    
	}
	
	public void setBookNameAuthor(String bookName,String author)
	{
		// Relies on child 0 containing these ids; the format strings insert the name and author
		// into resource text.
		TextView tvBookName = (TextView) getChildAt(0).findViewById(R.id.tvBookName);
		tvBookName.setText(String.format(getResources().getString(R.string.weichat_book_title_cover), bookName));
		TextView tvAuthor = (TextView) getChildAt(0).findViewById(R.id.tvAuthor);
		tvAuthor.setText(String.format(getResources().getString(R.string.weichat_book_author), author));
	}
	
	/**
	 * These sizes feed every snapshot except updateFold, so they must be positive before any
	 * snapshot, as Bitmap.createBitmap throws for a zero or negative size.
	 */
	public void setScreenWH(int w,int h)
	{
		screenW = w;
		screenH = h;
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure the only child.
		View view = getChildAt(0);
		// Only child 0 is measured, with the parent's own specs; super then sets this group's size
		// from the same specs.
		view.measure(widthMeasureSpec, heightMeasureSpec);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View view = getChildAt(0);
		// The child is pinned at the origin at its measured size, ignoring the bounds passed in.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
		mDiagonalLength = (float) Math.hypot(w, h);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// An aborted animation gets one more snapshot frame even though computeScroll may already
		// have cleared drawPic.
		if(isAbout){
			isAbout = false;
			if (mCurrPageBitmap != null) {
                // Both paths draw the stationary bitmap first and the sliding one on top; with
                // mDirection 0 nothing at all is drawn this frame. Both mCurrPageBitmap and
                // mNextPageBitmap must have been captured.
                if(mDirection == LEFT2RIGHT){
                    drawCurrPage(canvas, mNextPageBitmap);
                    drawNextPageAndShadow(canvas, mCurrPageBitmap);
                }else if(mDirection == RIGHT2LEFT){
                    drawNextPageAndShadow1(canvas, mNextPageBitmap);
                    drawCurrPage1(canvas, mCurrPageBitmap);
                }
				isAbout = false;
			}
		}
		else if(drawPic ){
			if (mCurrPageBitmap != null){
				if(mDirection == LEFT2RIGHT){
					drawCurrPage(canvas, mNextPageBitmap);
					drawNextPageAndShadow(canvas, mCurrPageBitmap);
				}else if(mDirection == RIGHT2LEFT){
					drawNextPageAndShadow1(canvas, mNextPageBitmap);
					drawCurrPage1(canvas, mCurrPageBitmap);
				}
			}
		}else{
			// No turn in progress: the live child is drawn normally.
			super.dispatchDraw(canvas);
		}
	}

	// 绘制下一页的范围
	private void drawNextPageAndShadow(Canvas canvas, Bitmap bitmap) {
		canvas.save();
		GradientDrawable mCurrentPageShadow = mBackShadowDrawableLR;
		if(mCurrentPageShadow !=null)
		{
			// A 40px shadow sits just right of the sliding page, whose right edge is at distanceX
			// - 40. With mWidth 1080 and distanceX 540 the page spans -580..500 and the shadow
			// 500..540; at distanceX = 1120 the page lies exactly at 0.
			mCurrentPageShadow.setBounds((int)distanceX - 40, 0, (int)distanceX, mHeight); 
			mCurrentPageShadow.draw(canvas);  	
			canvas.translate(distanceX - mWidth - 40, 0);
			canvas.drawBitmap(bitmap, 0, 0, null);
			canvas.restore();
		}
	}

	// 绘制当前页面
	private void drawCurrPage(Canvas canvas, Bitmap pageBitmap) {
		if (pageBitmap.isRecycled()) {
			return;
		}
		canvas.save();
		canvas.translate(0, 0);
		canvas.drawBitmap(pageBitmap, 0, 0, null);
		canvas.restore();
	}
	public float distanceX;
	MySwitchFrame.SwitchFrameListener switchFrameListener;
	
	// 绘制当前页面的范围
	private void drawNextPageAndShadow1(Canvas canvas, Bitmap bitmap) {
		if (bitmap.isRecycled()) {
			return;
		}
		canvas.save();
		canvas.translate(0, 0);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.restore();
	}
	
	// 绘制下一页的范围--1
	private void drawCurrPage1(Canvas canvas, Bitmap bitmap) {
		// Right-to-left drags only move left, so a positive offset is clamped to 0 here, which
		// also rewrites the field.
		if(distanceX>0)
			distanceX = 0;
		canvas.save();
		GradientDrawable mCurrentPageShadow = mBackShadowDrawableLR;
		if (mCurrentPageShadow != null) {
			// The shadow trails the page's right edge: with mWidth 1080 and distanceX -200 the
			// page spans -200..880 and the shadow 880..920.
			mCurrentPageShadow.setBounds((int) distanceX + mWidth, 0,
					(int) distanceX + 40 + mWidth, mHeight);

			mCurrentPageShadow.draw(canvas);
			canvas.translate(distanceX, 0);
			canvas.drawBitmap(bitmap, 0, 0, null);
			canvas.restore();
		}
	}

	public void reset() {
		distanceX = 0;
		mDirection = 0;
	}

	/**
	 * Sets the drag offset directly and switches to snapshot painting; postInvalidate lets this be
	 * called off the UI thread.
	 */
	public void updateDistanceX(float ds)
	{
		this.distanceX = ds;
		drawPic = true;
		postInvalidate();
	}

	/**
	 * Animates from the current drag offset to the point where the turn is complete, over 600 ms,
	 * using the 40px shadow width as overshoot.
	 */
	public void startAnimation(int delayMillis) {
		slideState=1;
		int dx;
		int dy=0;
		if(mDirection==LEFT2RIGHT)
		{
			int dx1=0;
			if(distanceX>0)
				dx1= (int)distanceX;
			// Ends at mWidth + 40, which puts the incoming page at 0. With mWidth 1080 and
			// distanceX 300: start 300, dx 820, end 1120. A negative offset starts from 0.
			dx=mWidth-dx1+40;
			mScroller.startScroll(dx1, 0,dx, dy,600);
		}
		else if(mDirection==RIGHT2LEFT)
		{
			if(distanceX>0)
				distanceX = 0;
			// Ends at -(mWidth + 40), so the page and its shadow leave the screen. With mWidth
			// 1080 and distanceX -200: dx = 200 - 1120 = -920, end -1120.
			dx = (int)(-distanceX -mWidth - 40);
			mScroller.startScroll((int)distanceX, 0,dx, dy,600);
		}

		postInvalidate();
	}

	
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		// Each frame copies the scroller's x into distanceX and asks for another frame until the
		// scroller reports it has finished.
		if (mScroller.computeScrollOffset()) {
			this.distanceX = mScroller.getCurrX();
			isChangeDrawPic = true;
			postInvalidate();
		}else if(isChangeDrawPic){ 
			// Back to live child drawing before the listener runs, so the listener sees the normal
			// view state.
			drawPic = false;
			isChangeDrawPic = false;
			if (switchFrameListener != null) {
				switchFrameListener.onAnimationEnd(slideState);
			}
		}
	}

	/**
	 * Stores the touch point and switches to snapshot painting with a redraw.
	 */
	public void setTouchXY(float x, float y)
    {
		drawPic = true;
        mTouch.x = x;
        mTouch.y = y;
		postInvalidate();
    }

	public void updateFold(){
		// Sized from the measured size, not screenW/screenH, and the result is stored as both
		// mFullBitmap and mCurrPageBitmap.
		mOriginalWidth = getMeasuredWidth();
		mOriginalHeight = getMeasuredHeight();
		int newWidth = mOriginalWidth;
		int newHeight = mOriginalHeight;
		if(mCurrPageBitmap != null && !mCurrPageBitmap.isRecycled()){
			if (canvas != null){
				// Retarget the shared canvas before recycling so it never refers to a recycled
				// bitmap.
				canvas.setBitmap(mFreeBitmap);
			}
			mCurrPageBitmap.recycle();
			System.gc();
		}
		mFullBitmap = Bitmap.createBitmap(newWidth, newHeight,
				Config.RGB_565);
		canvas = new Canvas(mFullBitmap);
		View view = getChildAt(0);
		view.draw(canvas);
		mCurrPageBitmap = mFullBitmap;
	}

	/**
	 * Only hides the views; no snapshot is taken, so a later capture is needed before the change
	 * shows in a turn.
	 */
	public void hideBookCover()
	{
		View  rlBookCover = getChildAt(0).findViewById(R.id.rlBookCover);
		rlBookCover.setVisibility(View.INVISIBLE);
		
		View  tvBookName = getChildAt(0).findViewById(R.id.tvBookName);
		tvBookName.setVisibility(View.INVISIBLE);
		
		View  tvAuthor = getChildAt(0).findViewById(R.id.tvAuthor);
		tvAuthor.setVisibility(View.INVISIBLE);
	}
	/**
	 * Sets up the cover state (online panel gone, theme restyled, cover visible) before capturing,
	 * because the snapshot records whatever child 0 shows at draw time.
	 */
	public void setCurBitmapBookCover() {
		isShowCover = true;
		View rlDown = getChildAt(0).findViewById(R.id.rlOnlineButton);
		rlDown.setVisibility(View.GONE);
		changellPageTextBackGround();
		View  rlBookCover = getChildAt(0).findViewById(R.id.rlBookCover);
		rlBookCover.setVisibility(View.VISIBLE);
		if(mCurrPageBitmap != null && !mCurrPageBitmap.isRecycled()){
			if (canvas != null){
				canvas.setBitmap(mFreeBitmap);
			}
			mCurrPageBitmap.recycle();
			System.gc();
		}
		Bitmap mFullBitmap = Bitmap.createBitmap(screenW, screenH,
				Config.RGB_565);
		canvas = new Canvas(mFullBitmap);
		View view = getChildAt(0);
		view.draw(canvas);
		mCurrPageBitmap = mFullBitmap;
	}

    public void setCurentBitmap(boolean isLoading,String errorInfo) {
		isShowCover = false;
		// The loading panel or its removal must be applied before view.draw below, or the snapshot
		// would miss it.
		if(isLoading){
			showLoadingDialog(errorInfo);
		}else{
			//隐藏等待的Dialog，继续翻页
			disLoadingDialog();
		}
		if(mCurrPageBitmap != null && !mCurrPageBitmap.isRecycled()){
			if (canvas != null){
				canvas.setBitmap(mFreeBitmap);
			}
			mCurrPageBitmap.recycle();
			System.gc();
		}
		Bitmap mFullBitmap = Bitmap.createBitmap(screenW, screenH,
				Config.RGB_565);
		canvas = new Canvas(mFullBitmap);
		View view = getChildAt(0);
		view.draw(canvas);
		mCurrPageBitmap = mFullBitmap;
	}
	
	
    /**
     * Same as setCurentBitmap but fills mNextPageBitmap, the page drawn underneath or sliding in
     * depending on mDirection.
     */
    public void setNextBitmap(boolean isLoading,String errorInfo) {
		isShowCover = false;

		if(isLoading){
			  showLoadingDialog(errorInfo);
		  }else{
				 //隐藏等待的Dialog，继续翻页
			   disLoadingDialog();
		   }
		
		if(mNextPageBitmap != null && !mNextPageBitmap.isRecycled()){
			if (canvas != null){
				canvas.setBitmap(mFreeBitmap);
			}
			mNextPageBitmap.recycle();
			System.gc();
		}
		Bitmap mFullBitmap = Bitmap.createBitmap(screenW, screenH,
				Config.RGB_565);
		canvas = new Canvas(mFullBitmap);
		View view = getChildAt(0);
		view.draw(canvas);
		mNextPageBitmap = mFullBitmap;
	}

    
    /**
     * Shows the in-page online panel rather than a dialog: get-chapter button visible, buy and
     * loading buttons hidden, cover removed. tvInfo changes only when errorInfo is non-empty, so
     * earlier text stays otherwise.
     */
    protected void showLoadingDialog(String errorInfo){
		final View rlDown = getChildAt(0).findViewById(R.id.rlOnlineButton);
		final View btnGetChapter = getChildAt(0).findViewById(R.id.btnGetChapter);
		final View btnBuy = getChildAt(0).findViewById(R.id.btnBuy);
		View btnLoading = getChildAt(0).findViewById(R.id.btnLoading);
		View  rlBookCover = getChildAt(0).findViewById(R.id.rlBookCover);
		rlDown.setVisibility(View.VISIBLE);
		btnGetChapter.setVisibility(View.VISIBLE);
		btnBuy.setVisibility(View.INVISIBLE);
		btnLoading.setVisibility(View.INVISIBLE);
		rlBookCover.setVisibility(View.GONE);
		changellPageTextBackGround();
		if(!TextUtils.isEmpty(errorInfo))
		{
			TextView tvInfo = ((TextView) getChildAt(0).findViewById(R.id.tvInfo)); 
			tvInfo.setText(errorInfo);
		}
    }
    protected void disLoadingDialog() {
    	View  rlBookCover = getChildAt(0).findViewById(R.id.rlBookCover);
		rlBookCover.setVisibility(View.GONE);
    	View rlDown = getChildAt(0).findViewById(R.id.rlOnlineButton);
		rlDown.setVisibility(View.GONE);
    }

	/**
	 * Captures the current page and selects the right-to-left turn, in which this snapshot slides
	 * off to the left over mNextPageBitmap.
	 */
	public void right2left() {
		if(mCurrPageBitmap != null && !mCurrPageBitmap.isRecycled()){
			if (canvas != null){
				canvas.setBitmap(mFreeBitmap);
			}
			mCurrPageBitmap.recycle();
			System.gc();
		}
		Bitmap mFullBitmap = Bitmap.createBitmap(screenW, screenH,
				Config.RGB_565);
		canvas = new Canvas(mFullBitmap);
		View view = getChildAt(0);
		view.draw(canvas);
		mCurrPageBitmap = mFullBitmap;
		mDirection = RIGHT2LEFT;
	}

	/**
	 * Captures into mNextPageBitmap and selects the left-to-right turn, in which mCurrPageBitmap
	 * slides in from the left over this one.
	 */
	public void left2right() {
		if(mNextPageBitmap != null && !mNextPageBitmap.isRecycled()){
			if (canvas != null){
				canvas.setBitmap(mFreeBitmap);
			}
			mNextPageBitmap.recycle();
			System.gc();
		}
		Bitmap mFullBitmap = Bitmap.createBitmap(screenW, screenH,
				Config.RGB_565);
		canvas = new Canvas(mFullBitmap);
		View view = getChildAt(0);
		view.draw(canvas);
		mNextPageBitmap = mFullBitmap;
		mDirection = LEFT2RIGHT;
	}
	/**
	 * 及时停止动画
	 */
	public void abortAnimation(){
		// Only a running scroll is aborted; the flags force one more snapshot frame, and
		// computeScroll then ends the turn and notifies the listener.
		if (!mScroller.isFinished()) {
			drawPic = true;
			isAbout = true;
			mScroller.abortAnimation();
		}
	}

	/**
	 * 改变剩下的布局的背景
	 */
	public void changellPageTextBackGround(){
		LinearLayout llPageText = (LinearLayout) getChildAt(0).findViewById(R.id.llPageText);
		TextView tvInfo = ((TextView) getChildAt(0).findViewById(R.id.tvInfo));
		TextView tvBookName = (TextView) getChildAt(0).findViewById(R.id.tvBookName);
		TextView tvAuthor = (TextView) getChildAt(0).findViewById(R.id.tvAuthor);
		Button btnBuy = (Button) getChildAt(0).findViewById(R.id.btnBuy);
		Button btnGetChapter = (Button) getChildAt(0).findViewById(R.id.btnGetChapter);
		Button btnLoading = (Button) getChildAt(0).findViewById(R.id.btnLoading);
		// "bg" selects one of four day themes (0 to 3); night mode wins over it, and any other bg
		// value leaves the colors as they were.
		int bg = readerSharedPreferences.getInt("bg", 0);
		boolean isNigthMode = readerSharedPreferences.getBoolean("isNigthMode", false);
		if(isNigthMode){
			llPageText.setBackgroundColor(getResources().getColor(R.color.last_read_bg));
			tvInfo.setTextColor(getResources().getColor(R.color.title_color5));
			tvBookName.setTextColor(getResources().getColor(R.color.title_color5));
			tvAuthor.setTextColor(getResources().getColor(R.color.title_color5));
		}else{
			if(bg==0){
				//0
				llPageText.setBackgroundColor(getResources().getColor(R.color.first_read_bg));
				tvInfo.setTextColor(getResources().getColor(R.color.title_color1));
				tvBookName.setTextColor(getResources().getColor(R.color.title_color1));
				tvAuthor.setTextColor(getResources().getColor(R.color.title_color1));
			}else if(bg==1){
				//1
				llPageText.setBackgroundColor(getResources().getColor(R.color.second_read_bg));
				tvInfo.setTextColor(getResources().getColor(R.color.title_color2));
				tvBookName.setTextColor(getResources().getColor(R.color.title_color2));
				tvAuthor.setTextColor(getResources().getColor(R.color.title_color2));
			}else if(bg==2){
				//2
				llPageText.setBackgroundColor(getResources().getColor(R.color.third_read_bg));
				tvInfo.setTextColor(getResources().getColor(R.color.title_color3));
				tvBookName.setTextColor(getResources().getColor(R.color.title_color3));
				tvAuthor.setTextColor(getResources().getColor(R.color.title_color3));
			}else if(bg==3){
				//3
				llPageText.setBackgroundColor(getResources().getColor(R.color.fourth_read_bg));
				tvInfo.setTextColor(getResources().getColor(R.color.title_color4));
				tvBookName.setTextColor(getResources().getColor(R.color.title_color4));
				tvAuthor.setTextColor(getResources().getColor(R.color.title_color4));
			}
		}

		// "-1" means no custom font; any other id maps to a file under StorageUtils.FONT_ROOT, and
		// a missing file falls back to the default typeface (null).
		String fontTypeId = readerSharedPreferences.getString("fontTypeId", "-1");
		if(!"-1".equals(fontTypeId)){
			File fontFile = new File(StorageUtils.FONT_ROOT + StorageUtils.getFileNameFromUrl(fontTypeId));
			if(!fontFile.exists()){
				tvInfo.setTypeface(null);
				tvBookName.setTypeface(null);
				tvAuthor.setTypeface(null);
				btnBuy.setTypeface(null);
				btnGetChapter.setTypeface(null);
				btnLoading.setTypeface(null);
			}else{
				Typeface fontFromFile = Typeface.createFromFile(StorageUtils.FONT_ROOT + StorageUtils.getFileNameFromUrl(fontTypeId));
				tvInfo.setTypeface(fontFromFile);
				tvBookName.setTypeface(fontFromFile);
				tvAuthor.setTypeface(fontFromFile);
				btnBuy.setTypeface(fontFromFile);
				btnGetChapter.setTypeface(fontFromFile);
				btnLoading.setTypeface(fontFromFile);
			}
		}else{
			tvInfo.setTypeface(null);
			tvBookName.setTypeface(null);
			tvAuthor.setTypeface(null);
			btnBuy.setTypeface(null);
			btnGetChapter.setTypeface(null);
			btnLoading.setTypeface(null);
		}


	}

	/**
	 * 销毁功能
	 */
	public void destory(){
		// Each recycle is preceded by retargeting the canvas; mFreeBitmap is static and shared by
		// all instances, so it is kept.
		if(mCurrPageBitmap != null && !mCurrPageBitmap.isRecycled()){
			canvas.setBitmap(mFreeBitmap);
			mCurrPageBitmap.recycle();
			System.gc();
		}
		if(mNextPageBitmap != null && !mNextPageBitmap.isRecycled()){
			canvas.setBitmap(mFreeBitmap);
			mNextPageBitmap.recycle();
			System.gc();
		}

		if(mFullBitmap != null && !mFullBitmap.isRecycled()){
			canvas.setBitmap(mFreeBitmap);
			mFullBitmap.recycle();
			System.gc();
		}
		mContext = null;
		canvas = null;
		readerSharedPreferences = null;
		mBackShadowDrawableLR = null;
		switchFrameListener = null;
	}

}
