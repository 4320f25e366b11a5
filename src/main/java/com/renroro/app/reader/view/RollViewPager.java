/*
 * Auto-scrolling image carousel: a ViewPager that pages through either resource images or image
 * URLs every 3 seconds, updating an optional title and indicator dots. startRoll installs the
 * adapter and page listener once and then posts ViewPagerTask. The task advances currentItem and
 * messages the handler, which sets the page and calls startRoll again, forming the loop. Touching
 * a page pauses the loop, a short tap reports the page through the callback, and detaching removes
 * all pending work. Images and titles must be set before startRoll, because the adapter reads
 * them.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.utils.ImageLoaderLocal;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class RollViewPager extends ViewPager{

	private String TAG="RollViewPager";
	private ArrayList<View> dots;
	private ArrayList<String> uriList;//图片的url
	private int[] resImageIds;
	private Context context;
	private int currentItem;
	private TextView title;
	//图片标题
	private String[] titles;
	/**
	 * Chooses the image source; whichever of setUriList or setResImageIds was called last decides.
	 */
	private boolean isShowResImage=false;
	//切换选中的点
	private int dot_focus_resId;
	private int dot_normal_resId;
	//定时任务的时间间隔 
	private long d_time=3000;
	/**
	 * Time of the last ACTION_DOWN, used to tell a tap from a drag.
	 */
	private long start=0;
	ViewPagerTask viewPagerTask;
	MyOnTouchListener myOnTouchListener;
	/**
	 * Ensures the adapter and page listener are installed only on the first startRoll; later calls
	 * only schedule the task.
	 */
	private boolean hasSetAdapter=false;
	private OnPagerClickCallback onPagerClickCallback;
	private SlidingMenu sm;
	public RollViewPager(Context context, ArrayList<View> dots,int dot_focus_resId,int dot_normal_resId, OnPagerClickCallback onPagerClickCallback) {
		super(context);
		this.context=context;
		this.dots=dots;
		this.dot_focus_resId=dot_focus_resId;
		this.dot_normal_resId=dot_normal_resId;
		this.onPagerClickCallback=onPagerClickCallback;
		viewPagerTask=new ViewPagerTask();
		myOnTouchListener=new MyOnTouchListener();
	}

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	/**
	 * 选择网络图片，调用此方法传递过来图片url集合
	 * @param uriList
	 */
	public void setUriList(ArrayList<String> uriList){
		isShowResImage=false;
		this.uriList=uriList;
	}

	/**
	 * 选择资源图片，调用此方法传递过来图片res数组
	 * @param resImageIds
	 */
	public void setResImageIds(int[] resImageIds){
		isShowResImage=true;
		this.resImageIds=resImageIds;
	}

	/**
	 * 传递过来标题
	 * @param title
	 * @param titles
	 */
	public void setTitle(TextView title,String[] titles) {
		this.title = title;
		this.titles=titles;
		// The first title is set here because onPageSelected does not fire for the initial page.
		if(title!=null&&titles!=null&&titles.length>0){
			title.setText(titles[0]);
		}
	}

	/**
	 * 开始轮播图切换
	 */
	public void startRoll(){
		if(!hasSetAdapter){
			hasSetAdapter=true;
			this.setOnPageChangeListener(new MyOnPageChangeListener());
			this.setAdapter(new ViewPagerAdapter());
		}
		// Each call posts one more delayed run of viewPagerTask, and stopRoll removes every
		// pending run of it.
		handler.postDelayed(viewPagerTask,d_time);
	}

	/**
	 * 停止轮播图切换
	 */
	public void stopRoll(){
		handler.removeCallbacks(viewPagerTask);
	}

	//handler处理轮播切换逻辑
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			RollViewPager.this.setCurrentItem(currentItem);
			startRoll();
		}
	};
	//切换当前显示的图片
	public class ViewPagerTask implements Runnable{
		@Override
		public void run() {
			// The index wraps modulo the image count; for example, with 4 images, 3 becomes
			// (3+1)%4 = 0.
			currentItem=(currentItem+1)%(isShowResImage?resImageIds.length:uriList.size());
			handler.obtainMessage().sendToTarget();
		}
	}

	class MyOnPageChangeListener implements OnPageChangeListener{
		/**
		 * Starts at 0 to match the page shown before any selection.
		 */
		int oldPosition=0;
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
		@Override
		public void onPageSelected(int position) {
			// Keeping currentItem in sync with manual swipes makes the next automatic advance
			// continue from the page the user chose.
			currentItem=position;
			if(title!=null){
				title.setText(titles[position]);
			}
			if(dots!=null&&dots.size()>0){
				dots.get(position).setBackgroundResource(dot_focus_resId);
				dots.get(oldPosition).setBackgroundResource(dot_normal_resId);
			}
			oldPosition=position;		
		}
	}
	public class MyOnTouchListener implements OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// DOWN records the time and pauses rolling, and MOVE keeps it paused. UP resumes
				// rolling and counts as a tap when it comes within 400 ms of DOWN; for example,
				// DOWN at 1000 and UP at 1350 gives 350, which is a click. CANCEL resumes without
				// a click.
				start=System.currentTimeMillis();
				RollViewPager.this.stopRoll();
				break;
			case MotionEvent.ACTION_MOVE:
				RollViewPager.this.stopRoll();
				break;
			case MotionEvent.ACTION_UP:
				if((System.currentTimeMillis()-start)<=400){
					if(onPagerClickCallback!=null){
						onPagerClickCallback.onPagerClick(currentItem);
					}
				}
				RollViewPager.this.startRoll();
				break;
			case MotionEvent.ACTION_CANCEL:
				RollViewPager.this.startRoll();
				break;
			default:
				break;
			}
			// Returning true consumes every event that reaches the page view.
			return true;
		}
	}

	/**
	 * The page count follows the chosen source. Each page is inflated fresh and gets the shared
	 * touch listener, and URL images are loaded through ImageLoaderLocal only when the URL is
	 * non-empty.
	 */
	class ViewPagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return isShowResImage?resImageIds.length:uriList.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
		@Override
		public Object instantiateItem(View container, int position) {
			View v=View.inflate(context, R.layout.viewpager_item, null);
			((ViewPager) container).addView(v);
			v.setOnTouchListener(myOnTouchListener);
			ImageView image=(ImageView) v.findViewById(R.id.image);
			if(isShowResImage){
				image.setImageResource(resImageIds[position]);
			}else{
				if(!TextUtils.isEmpty(uriList.get(position))){
					new ImageLoaderLocal().loadDrawable(uriList.get(position), image);
				}
			}
			return v;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}
	public interface OnPagerClickCallback{
		/**
		 * 轮播图点击回调
		 * @param position
		 */
		void onPagerClick(int position);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clears every pending task and message so the roll loop stops once the view leaves the
		// window.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}



}
