/*
 * Stacks its children vertically and sorts touches into taps and drag directions. A touch down
 * records the start point and clears the slide state. During moves, checkSlideState labels a drag
 * that passes touchSlop as UP2DOWN or DOWN2UP. On release, a short touch inside the middle region
 * set by setScreenWH calls the listener's onTapMiddleArea. A short touch elsewhere chooses a
 * direction by which half of the screen was touched. setScreenWH and setTouchSlop need to be
 * called before any touches, because the region and the threshold are both zero until then.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

public class UpDownViewGroup extends ViewGroup {
	final String TAG = "UpDownViewGroup";
	
	float startYPosition , endYPosition ;
	float startXPosition , endXPosition ;
	/**
	 * Fractions of the screen width and height that bound the middle tap region; setScreenWH turns
	 * them into pixel edges.
	 */
	private final float mRangeXB = 0.3f ,mRangeXE = 0.7f;
	private final float mRangeYB = 0.15f, mRangeYE = 0.85f;
	
	/**
	 * Holds DO_NOTHING, UP2DOWN or DOWN2UP; it is reset on each touch down and then set by a drag
	 * or by a short touch outside the middle region.
	 */
	private int slideState;
    // 屏幕高度
    private int screenH ;
    // 屏幕宽度
    private int screenW ;
	
	public static final int SNAP_VELOCITY = 200; 
    public static final int DO_NOTHING = 0;  
    public static final int UP2DOWN = 1 ;
    public static final int DOWN2UP = 2 ;
    private VelocityTracker mVelocityTracker;  
    private float xDown; 
    private float xMove;  
    private float xUp;  
    private float yDown;  
    private float yMove;  
    private float yUp;  
    
    private Bitmap mFullBitmap;
    private int mWidth;
    private int mHeight;
    
    private Bitmap mPrePageBitmap;
    private Bitmap mCurrPageBitmap;
    private Bitmap mNextPageBitmap;
    
    private int mOriginalWidth = 0;
    private int mOriginalHeight = 0;
    
    private float mDiagonalLength;
    
    /**
     * Once true it stays true until the next touch down, so checkSlideState classifies a gesture
     * only once.
     */
    private boolean isSliding ;
    
    int touchSlop ;
    
    
    public void setTouchSlop(int touchSlop) {
		this.touchSlop = touchSlop;
	}

	MySwitchFrame.SwitchFrameListener switchFrameListener ;
    
    
	public void setSwitchFrameListener(MySwitchFrame.SwitchFrameListener switchFrameListener) {
		this.switchFrameListener = switchFrameListener;
	}
	
	public void setScreenWH(int width,int height){
    	this.screenW = width;
    	this.screenH = height;
    	//这里设置动画边界范围
    	startXPosition = screenW * mRangeXB;
        endXPosition = screenW * mRangeXE;
        startYPosition = screenH * mRangeYB;
        endYPosition = screenH * mRangeYE;
    }
	
	public UpDownViewGroup(Context context) {
		super(context);
		init();
	}
	public UpDownViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public UpDownViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int childCount = getChildCount();
		for(int i =0;i < childCount;i ++){
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
		}
		// The group takes the sizes its parent offers, with or without children.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);		
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		for(int i =0 ;i < childCount; i ++){
			// Example: with children 1920 pixels tall, child 1 spans 1920 to 3840, below the
			// visible area of a group the same size.
			View child = getChildAt(i);
			// Children are stacked by index, each as tall as it measured.
			child.layout(0, i * child.getMeasuredHeight(),child.getMeasuredWidth(), (i + 1) * child.getMeasuredHeight());
			
			
		}
	}
	
	
	 /**
	  * Returns true for every action, so the group keeps receiving the rest of each gesture after
	  * ACTION_DOWN.
	  */
	 public boolean onTouchEvent(MotionEvent event) { 
		  // 创建VelocityTracker对象，并将触摸content界面的滑动事件加入到VelocityTracker当中。  
	       createVelocityTracker(event);  
	       switch (event.getAction()) {  
	       case MotionEvent.ACTION_DOWN: 
	    	   xDown = event.getX();
	    	   yDown = event.getY();
	           // 先强制取消正在执行的动画  
	           abortAnimation();  
	           slideState = DO_NOTHING ;
	           isSliding = false ;
	           break;  
	       case MotionEvent.ACTION_MOVE:
	    	   xMove = event.getX();  
               yMove = event.getY();  
               int moveDistanceX = (int) (xMove - xDown); 
               int moveDistanceY = (int) (yMove - yDown);
               // Distances run from the down point, not the previous move, so the slop test
               // measures the whole drag.
               checkSlideState(moveDistanceX, moveDistanceY);
               switch (slideState) {  
               case UP2DOWN:  
               	break;  
               case DOWN2UP: 
               	break;  
               }  
	           break;  
	       case MotionEvent.ACTION_UP: 
	    	   // View-relative, the same space as xDown and yDown.
	    	   xUp = event.getX();
	    	   yUp = event.getY();
	    	   int upDistanceX = Math.abs((int)(xUp - xDown));
	    	   int upDistancey = Math.abs((int)(yUp - yDown));
	    	   double moveDistace = Math.sqrt(Math.pow(Math.abs(upDistanceX), 2) + Math.pow(Math.abs(upDistancey), 2));
	    	   if(isSliding){
	    		   switch (slideState) {
	               case UP2DOWN:
	            	 		   
	               		break;  
	               case DOWN2UP: 
	               	
	               		break;  
	               case DO_NOTHING:  
	               	break;
	               }
	    	   }else {
	    		// Only a touch that moved less than touchSlop in total counts as a tap; with
	    		// touchSlop left at 0, no touch passes.
	    		if(moveDistace < touchSlop ){// 更新页面操作区域
	    			if(checkTouchPosition(xUp, yUp)){
	    				if(null != switchFrameListener){
	    					switchFrameListener.onTapMiddleArea();
	    				}
	    			}else{
	    				abortAnimation();
	    				isSliding = true;
	    				// screenW is halved with integer division. With a width of 1000, a touch
	    				// at x 800 gives DOWN2UP and one at x 400 gives UP2DOWN.
	    				if(xUp > (screenW / 2)){
	    					slideState = DOWN2UP;
	    				}else{
	    					slideState = UP2DOWN;
	    				}
	    				
	    			}
	    		}
	    	   }
	    	   // 回收VelocityTracker对象。
	           recycleVelocityTracker(); 
	           break;
	       }  
	       return true;  
	    }  
	 /** 
	     * 取消动画。 
	     */  
	    private void abortAnimation() {  
	        
	    }  
	
	/**
	 * Downward drags win: dx -10 and dy 20 with a slop of 8 give a distance of about 22.4 and
	 * UP2DOWN. An upward drag with dx above 0 sets neither state.
	 */
	private void checkSlideState(int moveDistanceX,int moveDistanceY){
		double moveDistace = Math.sqrt(Math.pow(Math.abs(moveDistanceX), 2) + Math.pow(Math.abs(moveDistanceY), 2));
		if(!isSliding && moveDistace >= touchSlop 
				&&  moveDistanceY > 0){
			isSliding = true;
			slideState = UP2DOWN;
		}else if(!isSliding && moveDistace >= touchSlop 
				&&  moveDistanceX <=0){
			isSliding = true;
			slideState = DOWN2UP;
		}
	}
	
	/**
	 * The bounds are exclusive, so a touch exactly on an edge counts as outside the middle region.
	 */
	private boolean checkTouchPosition(float touchX , float touchY){
		return (touchX > startXPosition && touchX < endXPosition) 
		&& ( touchY > startYPosition && touchY < endYPosition) ;
	}
	
	 /**
	  * Obtains a tracker on the first event of a gesture and reuses it until
	  * recycleVelocityTracker clears it.
	  */
	 private void createVelocityTracker(MotionEvent event) {  
	        if (mVelocityTracker == null) {  
	            mVelocityTracker = VelocityTracker.obtain();  
	        }  
	        mVelocityTracker.addMovement(event);  
	    }  
	 private int getScrollVelocity() {  
	        // Passing 1000 makes the units pixels per second; only the Y speed is returned,
	        // without its sign.
	        mVelocityTracker.computeCurrentVelocity(1000);  
	        int velocity = (int) mVelocityTracker.getYVelocity();  
	        return Math.abs(velocity);  
	    } 
	/**
     * 回收VelocityTracker对象。
     */
    private void recycleVelocityTracker() {
        // Nulling the field after recycling makes the next event obtain a fresh tracker instead of
        // reusing a released one.
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	mWidth = w ;
    	mHeight = h ;
    	// Example: a size of 1080 by 1920 gives a diagonal of about 2202.9.
    	mDiagonalLength = (float) Math.hypot(w,h);
    }
    
    public void setPrePage(Bitmap prePageBitmap){
    	mPrePageBitmap = prePageBitmap;
    }
    public void setCurPage(Bitmap curPageBitmap){
    	mCurrPageBitmap = curPageBitmap;
    }
    public void setNextPage(Bitmap nextPageBitmap){
    	mNextPageBitmap = nextPageBitmap;
    }
    
}
