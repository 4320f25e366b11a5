/*
 * Wraps its first child, the page view, in a page-turn container chosen by pageType and turns
 * pages in response to touch gestures. Type 1 uses MyViewGroup, type 2 uses SimpleViewGroup and
 * type 4 uses NothingViewGroup; type 3 and types above 4 leave the children as they are. On attach
 * or setPageType, changeChildView moves the child into a newly built container and passes it the
 * screen size, listener and book name and author. During a gesture, a press resets the slide state
 * and a move past touchSlop fixes the direction and loads the previous or next page bitmap from
 * the activity. A release either finishes the animation or handles a short press as a tap.
 * setActivity must be called before any move event, because checkSlideState reads activity without
 * a null check.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renroro.app.book.R;
import com.renroro.app.reader.ui.TurnPageActivity;

public class MySwitchFrame extends LinearLayout{
	
	/**
	 * The page view taken from getChildAt(0) on the first attach or setPageType; the same instance
	 * is moved into each new container.
	 */
	View child;
	
	/**
	 * Only the container that matches pageType is attached to this layout; containers built
	 * earlier stay referenced until they are rebuilt or destory runs.
	 */
	private MyViewGroup myViewGroup;
	private SimpleViewGroup simpleViewGroup;
	private NothingViewGroup nothingViewGroup;
	private UpDownViewGroup upDownViewGroup;
	/**
	 * Destroyed and removed from this layout whenever changeChildView rebuilds a container;
	 * getAutoReadView exposes it.
	 */
	private AutoTurnPageSurfaceView autoTurnPageSurfaceView;

	/**
	 * Copied into each container when it is built, and used to split the screen into left and
	 * right halves for taps.
	 */
	int screenW;
	int screenH;

	// 首先定义屏蔽区域坐标
	final String TAG=MySwitchFrame.class.getSimpleName();
	/**
	 * The middle tap area spans 30%–70% of the width and 15%–85% of the height; for 1080x1920 that
	 * is x 324..756 and y 288..1632.
	 */
	private final float mRangeXB=0.3f;
	private final float mRangeXE=0.7f;

	private final float mRangeYB=0.15f;
	private final float mRangeYE=0.85f;
	/**
	 * Pixel bounds filled in by setScreenWH; until then all four are 0, so checkTouchPosition is
	 * false and every tap is treated as a side tap.
	 */
	float startXPosition;
	float endXPosition;
	float startYPosition;
	float endYPosition;
	/**
	 * When false, onTouchEvent returns false before tracking anything, so the gesture is not
	 * consumed here.
	 */
	public boolean isEnable=true;

	public MySwitchFrame(Context context) {
		this(context, null);
	}

	public MySwitchFrame(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	/**
	 * With the default of 0, the first move event always starts a slide, since any distance is >=
	 * 0, and no release counts as a tap, since no distance is < 0.
	 */
	public void setSlop(int touchSlop){
		this.touchSlop=touchSlop;
	}
	/**
	 * 滑动方向 Any -> Right 轨迹由2->1
	 */
	public static final int LEFT2RIGHT = 1;
	/**
	 * 滑动方向 Right -> Left 轨迹由1->2
	 */
	public static final int RIGHT2LEFT = 2;
	/**
	 * 没有滑动
	 */
	public static final int DO_NOTHING = 0;
	/**
	 * Threshold in pixels per second for the absolute horizontal velocity from getScrollVelocity.
	 */
	public static final int SNAP_VELOCITY = 200;
	//最小移动像素
	int touchSlop;

	//滑动状态 0 未滑动 1 Left2Right 2 Right2Left
	private int slideState;
	/**
	 * Set once a gesture's direction is fixed, so bitmaps are fetched only once per gesture; reset
	 * only on ACTION_DOWN.
	 */
	private boolean isSliding;
	/**
	 * Coordinates of the press, the latest move and the release, in this view's own coordinate
	 * space.
	 */
	private float xDown,xMove,xUp;
	private float yDown,yMove,yUp;



	/**
	 * Duration passed to every container animation that starts here.
	 */
	private static final int ANIM_DURATION = 500;
	/**
	 * Selects the container: 1 MyViewGroup, 2 SimpleViewGroup, 4 NothingViewGroup; the default is
	 * 1.
	 */
	int pageType=1;

	private SwitchFrameListener switchFrameListener; 
	/**
	 * When true, every side tap turns forward (RIGHT2LEFT), whatever its x position.
	 */
	private boolean isAny2Right;
	public void setAny2Right(boolean isAny2Right) {
		this.isAny2Right = isAny2Right;
	}
	/**
	 * The stored values reach a container only when changeChildView builds one, so they must be
	 * set before attach or setPageType to take effect.
	 */
	public void setBookNameAuthor(String bookName,String author){
		this.bookName=bookName;
		this.author=author;
	}
	public void setSwitchFrameListener(SwitchFrameListener switchFrameListener) {
		this.switchFrameListener = switchFrameListener;
	}

	public void setAutoTurnPageSurfaceViewListener(
			AutoTurnPageSurfaceViewListener autoTurnPageSurfaceViewListener) {
		this.autoTurnPageSurfaceViewListener = autoTurnPageSurfaceViewListener;
	}

	private AutoTurnPageSurfaceViewListener autoTurnPageSurfaceViewListener;

	/**
	 * The cover flag must be read before pageType changes, because isBookCover picks the container
	 * by pageType; it is then restored on the new container, which starts fresh.
	 */
	public void setPageType(int pageType) {
		boolean isShowBookCover=isBookCover();
		this.pageType=pageType;
		if(child==null){
			child=getChildAt(0);
		}
		changeChildView();
		setBookCover(isShowBookCover);

	}
	/**
	 * Returns false for type 3, for types above 4, and when the matching container has not been
	 * built yet.
	 */
	public boolean isBookCover(){
		boolean res=false;
		if(pageType==1&&myViewGroup!=null){
			res=myViewGroup.isShowCover;
		}else if(pageType==2&&simpleViewGroup!=null){
			res=simpleViewGroup.isShowCover;
		}else if(pageType==4&&nothingViewGroup!=null){
			res=nothingViewGroup.isShowCover;
		}
		return res;
	}
	/**
	 * Has no effect for type 3, for types above 4, or when the matching container does not exist
	 * yet.
	 */
	public void setBookCover(boolean res){
		if(pageType==1&&myViewGroup!=null){
			myViewGroup.isShowCover=res;
		}else if(pageType==2&&simpleViewGroup!=null){
			simpleViewGroup.isShowCover=res;
		}else if(pageType==4&&nothingViewGroup!=null){
			nothingViewGroup.isShowCover=res;
		}
	}
	/**
	 * Also forwards the size to the current container for types 1 and 2, so with those types it
	 * must be called after that container exists. Example: w=1080 gives x bounds 324 and 756.
	 */
	public void setScreenWH(int w,int h){
		screenW=w;
		screenH=h;

		startXPosition=w*mRangeXB;
		endXPosition=w*mRangeXE;
		startYPosition=h*mRangeYB;
		endYPosition=h*mRangeYE;

		if(pageType==1){
			getViewGroup().setScreenWH(w,h);
		}else if(pageType==2){
			getSimpleViewGroup().setScreenWH(w,h);
		}
	}
	private void initView() {
	}

	public MyViewGroup getViewGroup() {
		return myViewGroup;

	}

	public SimpleViewGroup getSimpleViewGroup() {
		return simpleViewGroup;
	}

	public NothingViewGroup getNothingViewGroup() {
		return nothingViewGroup;
	}

	/**
	 * Each attach rebuilds the container for the current pageType, so a detach and reattach
	 * replaces the old container and its state.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if(child==null){
			child=getChildAt(0);
		}
		changeChildView();

	}
	/**
	 * The child is removed from every earlier container before being added to the new one, because
	 * Android rejects adding a view that still has a parent. removeAllViews detaches the current
	 * container from this layout, and nothing happens while child is null.
	 */
	public void changeChildView() {

		if(pageType==1){
			if(child!=null){
				if(autoTurnPageSurfaceView!=null){
					autoTurnPageSurfaceView.destroy();
					this.removeView(autoTurnPageSurfaceView);
				}
				this.removeAllViews();

				if(nothingViewGroup!=null){
					nothingViewGroup.removeView(child);
				}
				if(simpleViewGroup!=null){
					simpleViewGroup.removeView(child);
				}
				if(myViewGroup!=null){
					myViewGroup.removeView(child);
				}


				// A new container is built on every call, so its flags start at their defaults;
				// setPageType restores the cover flag afterwards.
				myViewGroup=new MyViewGroup(getContext());
				myViewGroup.setScreenWH(screenW,screenH);
				myViewGroup.switchFrameListener=switchFrameListener;

				myViewGroup.addView(child);
				myViewGroup.setBookNameAuthor(bookName, author);
				ViewGroup.LayoutParams layPar=child.getLayoutParams();
				// Added at index 0 with the child's own layout params, so later
				// getChildAt(0).findViewById calls search through the container into the page
				// view.
				this.addView(myViewGroup,0,layPar);	
			}
		}else if(pageType==2){
			if(child!=null){
				if(autoTurnPageSurfaceView!=null){
					autoTurnPageSurfaceView.destroy();
					this.removeView(autoTurnPageSurfaceView);
				}
				this.removeAllViews();

				if(nothingViewGroup!=null){
					nothingViewGroup.removeView(child);
				}
				if(simpleViewGroup!=null){
					simpleViewGroup.removeView(child);
				}
				if(myViewGroup!=null){
					myViewGroup.removeView(child);
				}
				simpleViewGroup=new SimpleViewGroup(getContext());
				simpleViewGroup.setScreenWH(screenW,screenH);
				simpleViewGroup.switchFrameListener=switchFrameListener;
				simpleViewGroup.addView(child);
				simpleViewGroup.setBookNameAuthor(bookName, author);
				ViewGroup.LayoutParams layPar=child.getLayoutParams();
				this.addView(simpleViewGroup,0,layPar);	
			}
		}else if(pageType==3){
			//类型3不切换子视图
		}else if(pageType==4){
			if(child!=null){
				if(autoTurnPageSurfaceView!=null){
					autoTurnPageSurfaceView.destroy();
					this.removeView(autoTurnPageSurfaceView);
				}
				this.removeAllViews();

				if(nothingViewGroup!=null){
					nothingViewGroup.removeView(child);
				}
				if(simpleViewGroup!=null){
					simpleViewGroup.removeView(child);
				}
				if(myViewGroup!=null){
					myViewGroup.removeView(child);
				}
				nothingViewGroup=new NothingViewGroup(getContext());
				nothingViewGroup.setScreenWH(screenW,screenH);
				nothingViewGroup.switchFrameListener=switchFrameListener;
				nothingViewGroup.addView(child);
				nothingViewGroup.setBookNameAuthor(bookName, author);
				ViewGroup.LayoutParams layPar=child.getLayoutParams();
				this.addView(nothingViewGroup,0,layPar);	
			}
		}else if(pageType>4){
		}
	}

	private String bookName="";
	

	private String author="";
	/**
	 * Returns true for every event while enabled, so the rest of the gesture is delivered here.
	 * The tap paths return false only where they stop early, at an edge of the book or when
	 * activity is null.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!isEnable){
			return false;
		}
		// Every event is fed to the tracker, but only getScrollVelocity reads it.
		createVelocityTracker(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTime=System.currentTimeMillis();
			if(activity!=null){
				// Called on every press, before any bitmap is requested for this gesture.
				activity.cpuChapterFirstOrLast();
			}

			xDown = event.getX();
			yDown = event.getY();
			//记录按下的的位置，初始化slideState与标识
			this.slideState=DO_NOTHING;
			this.isSliding=false;
			break;
		case MotionEvent.ACTION_MOVE:
			xMove = event.getX();
			yMove = event.getY();
			// Truncated to int; a move of 7.9 px counts as 7.
			int moveDistanceX = (int) (xMove - xDown);
			int moveDistanceY = (int) (yMove - yDown);
			//进行滑动状态检查
			checkSlideState(moveDistanceX, moveDistanceY);
			switch(slideState){
			case LEFT2RIGHT:
				if(pageType==1){
					// Example: xDown 100 and xMove 400 pass x 200 and a y just above the bottom
					// edge.
					myViewGroup.setTouchXY(xMove-xDown-100, screenH-0.001f);
				}else if(pageType==2){
					// Type 4 gets no updates during a move; only types 1 and 2 follow the finger.
					simpleViewGroup.updateDistanceX(xMove-xDown);
				}
				break;
			case RIGHT2LEFT:
				if(pageType==1){
					myViewGroup.setTouchXY(xMove-0.001f, yMove-0.001f);
				}else if(pageType==2){
					// A signed distance that is negative for a leftward drag.
					simpleViewGroup.updateDistanceX(moveDistanceX);
				}
				break;
			}
			break;

		case MotionEvent.ACTION_UP:
			// Release uses view-relative coordinates, the same space as xDown/yDown.
			xUp =event.getX();
			yUp =event.getY();

			int upDistanceX = (int) (xUp -xDown);
			int upDistancey = (int) (yUp -yDown);
			double moveDistace = Math.sqrt(Math.pow(Math.abs(upDistanceX), 2)+ Math.pow(Math.abs(upDistancey), 2));
			// A slide was started in ACTION_MOVE or by an earlier tap, so only the matching
			// animation is started; type 4 starts nothing here.
			if (isSliding) {
				//兼容ACTION_MOVE事件没有检测到松开手指的滑动
				switch (slideState) {
				case LEFT2RIGHT:
					if(pageType==1){
						myViewGroup.startAnimationLeft2Right(ANIM_DURATION);
					}else if(pageType==2){
						simpleViewGroup.startAnimation(ANIM_DURATION);
					}
					break;
				case RIGHT2LEFT:
					if(pageType==1){
						myViewGroup.startAnimationRight2Left(ANIM_DURATION);
					}else if(pageType==2){
						simpleViewGroup.startAnimation(ANIM_DURATION);
					}
					break;
				case DO_NOTHING:
					break;
				}
			} else if (moveDistace < touchSlop) {
				//单击处理，收敛坐标点
				if (checkTouchPosition(xUp,yUp)) {
					if(switchFrameListener!=null){
						switchFrameListener.onTapMiddleArea();
					}
				} 
				else{
					if(pageType==1){
						//重置滑动标识,获得前后页
						if(activity==null){
							return false;
						}
						int lastCurPageIndex=activity.readerRecord.getChapterIndex();
						isSliding = true;
						Bitmap bitmp = null;
						// Example: with screenW 1080, xUp 600 is past 540, so the tap turns
						// forward.
						if (xUp> screenW/2||isAny2Right) {
							//执行Right->Left 前翻页
							slideState = RIGHT2LEFT;
							myViewGroup.right2left(xUp,yUp);
							// A null bitmap means there is no ready next page. At the last page of
							// the final chapter the reader stops with a toast; otherwise the
							// container shows a page with the chapter name.
							bitmp=activity.getNextBitmap(myViewGroup.isShowCover);
							if(bitmp==null){
								if(activity.isChapterLastPage&&lastCurPageIndex==activity.readerRecord.getMaxChapterIndex()){
									//最后一页
									activity.showLastPage();
									Toast.makeText(activity, "已经是最后一页", Toast.LENGTH_SHORT).show();
									slideState = DO_NOTHING;
									return false;
								}else{
									myViewGroup.setNextBitmap(true,activity.getChapterName(activity.readerRecord.getChapterIndex()));
								}
							}else{
								// The fetched bitmap becomes the page background, and the online
								// button is hidden so it does not appear over the bitmap.
								getChildAt(0).findViewById(R.id.rlOnlineButton).setVisibility(View.GONE);
								getChildAt(0).findViewById(R.id.llPageText).setBackgroundDrawable(new BitmapDrawable(bitmp));
								myViewGroup.setNextBitmap(false,"");
							}
							// Stops any running animation before touch coordinates are set for the
							// new one.
							abortAnimation();
							
							myViewGroup.setTouchXY(xUp-0.001f, yUp-0.001f);
							myViewGroup.startAnimationRight2Left(ANIM_DURATION);
						} else {
							//执行Left2Right 后翻页
							slideState = LEFT2RIGHT;
							myViewGroup.left2right();
							bitmp=activity.getPreBitmap();
							if(bitmp==null){
								// On the first page of chapter 1, if the cover is already shown
								// the turn stops with a toast; otherwise the cover becomes the
								// target page.
								if(activity.isChapterFirstPage&&lastCurPageIndex==1){
									//第一页
									if(myViewGroup.isShowCover){
										Toast.makeText(activity, "已经是第一页", Toast.LENGTH_SHORT).show();
										slideState = DO_NOTHING;
										return false;
									}
									myViewGroup.setNextBitmapBookCover();
								}else{
									myViewGroup.setCurentBitmap(true,activity.getChapterName(activity.readerRecord.getChapterIndex()));
								}
							}else{
								getChildAt(0).findViewById(R.id.rlOnlineButton).setVisibility(View.GONE);
								getChildAt(0).findViewById(R.id.llPageText).setBackgroundDrawable(new BitmapDrawable(bitmp));
								myViewGroup.setCurentBitmap(false,"");
							}
							abortAnimation();
							// Because a tap moved less than touchSlop, this x is near -100; for
							// example, a distance of 5 gives -95.
							myViewGroup.setTouchXY((float)moveDistace-100, screenH-0.001f);
							myViewGroup.startAnimationLeft2Right(ANIM_DURATION);
						}
					}else if(pageType==2){
						// isSliding is set before the activity check, so a null activity still
						// marks the gesture as sliding.
						isSliding = true;
						if(activity==null){
							return false;
						}
						int lastCurPageIndex=activity.readerRecord.getChapterIndex();
						if (xUp> screenW/2||isAny2Right) {
							//执行Right->Left 前翻页
							slideState = RIGHT2LEFT;
							simpleViewGroup.right2left();
							Bitmap bitmp=activity.getNextBitmap(simpleViewGroup.isShowCover);
							if(bitmp==null){
								if(activity.isChapterLastPage&&lastCurPageIndex==activity.readerRecord.getMaxChapterIndex()){
									//最后一页
									activity.showLastPage();
									Toast.makeText(activity, "已经是最后一页", Toast.LENGTH_SHORT).show();
									slideState = DO_NOTHING;
									return false;
								}else{
									simpleViewGroup.setNextBitmap(true,activity.getChapterName(activity.readerRecord.getChapterIndex()));
								}
							}else{
								getChildAt(0).findViewById(R.id.rlOnlineButton).setVisibility(View.GONE);
								getChildAt(0).findViewById(R.id.llPageText).setBackgroundDrawable(new BitmapDrawable(bitmp));
								simpleViewGroup.setNextBitmap(false,"");
							}
							// The tiny negative offset gives startAnimation a leftward direction;
							// the +0.01 in the other branch gives a rightward one.
							simpleViewGroup.updateDistanceX(-0.01f);
						} else {
							//执行Left2Right 后翻页
							slideState = LEFT2RIGHT;
							simpleViewGroup.left2right();
							Bitmap bitmp=activity.getPreBitmap();
							if(bitmp==null){
								if(activity.isChapterFirstPage&&lastCurPageIndex==1){
									//第一页
									if(simpleViewGroup.isShowCover){
										Toast.makeText(activity, "已经是第一页", Toast.LENGTH_SHORT).show();
										slideState = DO_NOTHING;
										return false;
									}
									simpleViewGroup.setCurBitmapBookCover();
								}else{
									simpleViewGroup.setCurentBitmap(true,activity.getChapterName(activity.readerRecord.getChapterIndex()));
								}
							}else{
								getChildAt(0).findViewById(R.id.rlOnlineButton).setVisibility(View.GONE);
								getChildAt(0).findViewById(R.id.llPageText).setBackgroundDrawable(new BitmapDrawable(bitmp));
								simpleViewGroup.setCurentBitmap(false,"");
							}
							simpleViewGroup.updateDistanceX(0.01f);
						}
						abortAnimation();
						simpleViewGroup.startAnimation(ANIM_DURATION);
					}else if(pageType==4){
						isSliding = true;
						if(activity==null){
							return false;
						}
						int lastCurPageIndex=activity.readerRecord.getChapterIndex();
						if (xUp> screenW/2||isAny2Right) {
							//执行Right->Left 前翻页
							slideState = RIGHT2LEFT;
							nothingViewGroup.right2left();
							Bitmap bitmp=activity.getNextBitmap(nothingViewGroup.isShowCover);
							if(bitmp==null){
								if(activity.isChapterLastPage&&lastCurPageIndex==activity.readerRecord.getMaxChapterIndex()){
									//最后一页
									activity.showLastPage();
									Toast.makeText(activity, "已经是最后一页", Toast.LENGTH_SHORT).show();
									slideState = DO_NOTHING;
									return false;
								}else{
									nothingViewGroup.setNextBitmap(true,activity.getChapterName(activity.readerRecord.getChapterIndex()));
								}
							}else{
								getChildAt(0).findViewById(R.id.rlOnlineButton).setVisibility(View.GONE);
								getChildAt(0).findViewById(R.id.llPageText).setBackgroundDrawable(new BitmapDrawable(bitmp));
								nothingViewGroup.setNextBitmap(false,"");
							}
						} else {
							//执行Left2Right 后翻页
							slideState = LEFT2RIGHT;
							nothingViewGroup.left2right();
							Bitmap bitmp=activity.getPreBitmap();
							if(bitmp==null){
								if(activity.isChapterFirstPage&&lastCurPageIndex==1){
									//第一页
									if(nothingViewGroup.isShowCover){
										Toast.makeText(activity, "已经是第一页", Toast.LENGTH_SHORT).show();
										slideState = DO_NOTHING;
										return false;
									}
									nothingViewGroup.setCurBitmapBookCover();
								}else{
									nothingViewGroup.setCurentBitmap(true,activity.getChapterName(activity.readerRecord.getChapterIndex()));
								}
							}else{
								getChildAt(0).findViewById(R.id.rlOnlineButton).setVisibility(View.GONE);
								getChildAt(0).findViewById(R.id.llPageText).setBackgroundDrawable(new BitmapDrawable(bitmp));
								nothingViewGroup.setCurentBitmap(false,"");
							}
						}
					}

				}
			}
			break;
		}
		return true;
	}
	/**
	 * Does nothing for type 3 or for types above 4.
	 */
	private void abortAnimation(){
		if(pageType==1){
			myViewGroup.abortAnimation();
		}else if(pageType==2){
			simpleViewGroup.abortAnimation();
		}else if(pageType==4){
			nothingViewGroup.abortAnimation();
		}
	}
	/**
	 * 边界判定
	 */
	private boolean checkTouchPosition(float xUp, float yUp) {
		return xUp > startXPosition && xUp <endXPosition
				&& yUp > startYPosition && yUp < endYPosition;
	}

	/**
	 * 完成滑动前的最后检测
	 * 计划实现：
	 * 1.校验滑动页面是否存在
	 * 2.判断是Right->Left 还是Left->Right
	 */
	private boolean checkSlideState(int moveDistanceX, int moveDistanceY) {
		boolean res=true;
		//滑动两点距离合
		double moveDistace = Math.sqrt(Math.pow(Math.abs(moveDistanceX), 2)+ Math.pow(Math.abs(moveDistanceY), 2));
		if (!isSliding && moveDistace >= touchSlop && moveDistanceX > 0) {
			isSliding = true;
			//记录滑动方向 Left to Right
			slideState = LEFT2RIGHT;
			// The activity is used without a null check, so it must already be set.
			int lastCurPageIndex=activity.readerRecord.getChapterIndex();
			if(pageType==1){
				myViewGroup.left2right();
				Bitmap bitmp = null;
				bitmp=activity.getPreBitmap();
				if(bitmp==null){
					if(activity.isChapterFirstPage&&lastCurPageIndex==1){
						// If the cover is already shown there is nothing before it, so slideState
						// is cleared and later moves and the release do nothing.
						if(myViewGroup.isShowCover){
							Toast.makeText(activity, "已经是第一页", Toast.LENGTH_SHORT).show();
							slideState = DO_NOTHING;
							res= false;
						}else{
							abortAnimation();
							myViewGroup.setNextBitmapBookCover();}

					}else{
						abortAnimation();
						myViewGroup.setCurentBitmap(true,activity.getChapterName(activity.readerRecord.getChapterIndex()));
					}
				}else{
					abortAnimation();
					getChildAt(0).findViewById(R.id.rlOnlineButton).setVisibility(View.GONE);
					getChildAt(0).findViewById(R.id.llPageText).setBackgroundDrawable(new BitmapDrawable(bitmp));
					myViewGroup.setCurentBitmap(false,"");
				}
			}else if(pageType==2){
				simpleViewGroup.left2right();
				Bitmap bitmp = null;
				bitmp=activity.getPreBitmap();
				if(bitmp==null){
					if(activity.isChapterFirstPage&&lastCurPageIndex==1){
						//第一页
						if(simpleViewGroup.isShowCover){
							Toast.makeText(activity, "已经是第一页", Toast.LENGTH_SHORT).show();
							slideState = DO_NOTHING;
							res= false;
						}else{
							abortAnimation();
							simpleViewGroup.setCurBitmapBookCover();}
					}else{
						abortAnimation();
						simpleViewGroup.setCurentBitmap(true,activity.getChapterName(activity.readerRecord.getChapterIndex()));
					}

				}else{
					abortAnimation();
					getChildAt(0).findViewById(R.id.rlOnlineButton).setVisibility(View.GONE);
					getChildAt(0).findViewById(R.id.llPageText).setBackgroundDrawable(new BitmapDrawable(bitmp));
					simpleViewGroup.setCurentBitmap(false,"");
				}
			}else if(pageType==4){
				nothingViewGroup.left2right();
				Bitmap bitmp = null;
				bitmp=activity.getPreBitmap();
				if(bitmp==null){
					if(activity.isChapterFirstPage&&lastCurPageIndex==1){
						//第一页
						if(nothingViewGroup.isShowCover){
							Toast.makeText(activity, "已经是第一页", Toast.LENGTH_SHORT).show();
							slideState = DO_NOTHING;
							res= false;
						}else{
							abortAnimation();
							nothingViewGroup.setCurBitmapBookCover();}
					}else{
						abortAnimation();
						nothingViewGroup.setCurentBitmap(true,activity.getChapterName(activity.readerRecord.getChapterIndex()));
					}

				}else{
					abortAnimation();
					getChildAt(0).findViewById(R.id.rlOnlineButton).setVisibility(View.GONE);
					getChildAt(0).findViewById(R.id.llPageText).setBackgroundDrawable(new BitmapDrawable(bitmp));
					nothingViewGroup.setCurentBitmap(false,"");
				}
			}


		} else if (!isSliding && moveDistace >= touchSlop && moveDistanceX <= 0) {
			isSliding = true;
			//记录滑动方向 Right to Left
			slideState = RIGHT2LEFT;
			int lastCurPageIndex=activity.readerRecord.getChapterIndex();

			if(pageType==1){
				// Type 1 receives the press point as the starting point of the forward turn.
				myViewGroup.right2left(xDown,yDown);
				Bitmap bitmp =null;
				bitmp=activity.getNextBitmap(myViewGroup.isShowCover);
				if(bitmp==null){
					if(activity.isChapterLastPage&&lastCurPageIndex==activity.readerRecord.getMaxChapterIndex()){
						//最后一页
						activity.showLastPage();
						Toast.makeText(activity, "已经是最后一页", Toast.LENGTH_SHORT).show();
						slideState = DO_NOTHING;
						res= false;
					}else{
						abortAnimation();
						myViewGroup.setNextBitmap(true,activity.getChapterName(activity.readerRecord.getChapterIndex()));
					}
				}else{
					abortAnimation();
					getChildAt(0).findViewById(R.id.llPageText).setBackgroundDrawable(new BitmapDrawable(bitmp));
					myViewGroup.setNextBitmap(false,"");
				}	
			}else if(pageType==2){
				simpleViewGroup.right2left();
				Bitmap bitmp =null;
				bitmp=activity.getNextBitmap(simpleViewGroup.isShowCover);
				if(bitmp==null){
					if(activity.isChapterLastPage&&lastCurPageIndex==activity.readerRecord.getMaxChapterIndex()){
						//最后一页
						activity.showLastPage();
						Toast.makeText(activity, "已经是最后一页", Toast.LENGTH_SHORT).show();
						slideState = DO_NOTHING;
						res= false;
					}else{
						abortAnimation();
						simpleViewGroup.setNextBitmap(true,activity.getChapterName(activity.readerRecord.getChapterIndex()));
					}
				}else{
					abortAnimation();
					BitmapDrawable bitmapDrawable=new BitmapDrawable(bitmp);
					getChildAt(0).findViewById(R.id.llPageText).setBackgroundDrawable(bitmapDrawable);
					simpleViewGroup.setNextBitmap(false,"");
				}	
			}else if(pageType==4){
				nothingViewGroup.right2left();
				Bitmap bitmp =null;
				bitmp=activity.getNextBitmap(nothingViewGroup.isShowCover);
				if(bitmp==null){
					if(activity.isChapterLastPage&&lastCurPageIndex==activity.readerRecord.getMaxChapterIndex()){
						//最后一页
						activity.showLastPage();
						Toast.makeText(activity, "已经是最后一页", Toast.LENGTH_SHORT).show();
						slideState = DO_NOTHING;
						res= false;
					}else{
						abortAnimation();
						nothingViewGroup.setNextBitmap(true,activity.getChapterName(activity.readerRecord.getChapterIndex()));
					}
				}else{
					abortAnimation();
					BitmapDrawable bitmapDrawable=new BitmapDrawable(bitmp);
					getChildAt(0).findViewById(R.id.llPageText).setBackgroundDrawable(bitmapDrawable);
					nothingViewGroup.setNextBitmap(false,"");
				}	
			}
		}
		return res;
	}

	private VelocityTracker mVelocityTracker;
	/**
	 * The tracker is obtained lazily and reused across gestures until recycleVelocityTracker
	 * releases it.
	 */
	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}
	/**
	 * The units argument of 1000 gives pixels per second; the absolute value drops the direction,
	 * so a fast swipe either way counts.
	 */
	private int getScrollVelocity() {
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getXVelocity();
		return Math.abs(velocity);
	}
	/**
	 * 释放
	 */
	private void recycleVelocityTracker() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}
	private boolean isTurnPageLEFT2RIGHT() {
		return true;
	}
	/**
	 * Example: with screenW 1080, a leftward drag of more than 270 px passes, as does any swipe
	 * faster than 200 px/s.
	 */
	private boolean isTurnPageRIGHT2LEFT() {
		// 如果向左移动的距离大于控件的1/4,或者速度大于SNAP_VELOCITY
		// 认为从右向左翻屏
		return xDown - xUp > screenW / 4 || getScrollVelocity() > SNAP_VELOCITY;
	}

	/**
	 * 翻屏事件监听
	 */
	public interface SwitchFrameListener{
		/**
		 * 点击中部区域
		 */
		void onTapMiddleArea();
		/**
		 * 翻页动画结束
		 */
		void onAnimationEnd(int animType); 

	}


	public void setActivity(TurnPageActivity activity) {
		this.activity = activity;
	}

	/**
	 * Drops the activity, listener and tracker, and destroys every container that was built. After
	 * this, type 1 to 4 taps that reach the page-turn code return false because activity is null.
	 */
	public void destory() {
		activity=null;
		switchFrameListener=null;
		mVelocityTracker=null;
		if(myViewGroup!=null){
			myViewGroup.destory();
		}
		if(simpleViewGroup!=null){
			simpleViewGroup.destory();
		}
		if(nothingViewGroup!=null){
			nothingViewGroup.destory();
		}
		
	}

	TurnPageActivity activity;
	/**
	 * Set to the current time in milliseconds on each press.
	 */
	long lastTime=-1;

	

	public AutoTurnPageSurfaceView getAutoReadView() {
		return autoTurnPageSurfaceView;
	}
}
