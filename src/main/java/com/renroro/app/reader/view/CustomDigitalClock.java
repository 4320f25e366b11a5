/*
 * TextView countdown driven by a Handler runnable that is rescheduled on each whole second of
 * uptime while attached. Each tick computes whole seconds to endTime (ms, wall clock), formats
 * them with dealTime, and notifies the listener once at five minutes left and again at the end.
 * Reaching zero stops the ticker through onDetachedFromWindow.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 倒计时显示，每秒刷新一次距endTime的剩余时间
 */
public class CustomDigitalClock extends TextView {
	
	Calendar mCalendar;
	private final static String m12 = "h:mm aa";
	private final static String m24 = "k:mm";
	private FormatChangeObserver mFormatChangeObserver;
	
	private Runnable mTicker;
	private Handler mHandler;
	
	private boolean mTickerStopped = false;
	
	/**
	 * Static, so every instance writes the same remaining-seconds value.
	 */
	public static long distanceTime ;
	
	private ClockListener mClockListener;
	
	private long endTime;
	
	public CustomDigitalClock(Context context) {
		super(context);
	}
  
	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Takes seconds: 90061 gives 1 day, 01 h, 01 min, 01 s. The span offsets mark the unit labels
	 * and fit one- or two-digit day counts.
	 */
	public static Spanned dealTime(long time) {
		
		StringBuffer returnString = new StringBuffer();
		
		long day = time / (60 * 60 * 24);
		long hours = (time % (60 * 60 * 24)) / 3600;
		long minutes = (time % (60 * 60 * 24) % 3600) / 60;
		long second = time % (60 * 60 * 24) % 3600 % 60;
		
		String dayStr = String.valueOf(day);
		String hoursStr = timeStrFormat(String.valueOf(hours));
		String minutesStr = timeStrFormat(String.valueOf(minutes));
		String secondStr = timeStrFormat(String.valueOf(second));
			
		returnString.append(dayStr).append("天").append(hoursStr).append("小时").append(minutesStr).append("分钟").append(secondStr).append("秒");
		
		Spanned str = Html.fromHtml(returnString.toString());

		// For "12天05小时03分钟09秒" the labels sit at 2, 5-6, 9-10 and 13; with one day digit each
		// shifts left by one.
		if(day>=10){
			((Spannable) str).setSpan(new AbsoluteSizeSpan(16),2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new AbsoluteSizeSpan(16),5, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new AbsoluteSizeSpan(16),9, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new AbsoluteSizeSpan(16),13, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			((Spannable) str).setSpan(new AbsoluteSizeSpan(16),1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new AbsoluteSizeSpan(16),4, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new AbsoluteSizeSpan(16),8, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new AbsoluteSizeSpan(16),12, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return str;
	}
	
	/**
	 * Pads single digits to two, for example "5" to "05"; longer strings pass unchanged.
	 */
	private static String timeStrFormat(String timeStr) {
		switch (timeStr.length()) {
		case 1:
			timeStr = "0" + timeStr;
			break;
		}
		return timeStr;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	private void initClock(Context context) {
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}
		
		mFormatChangeObserver = new FormatChangeObserver();
		getContext().getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true, mFormatChangeObserver);
		
		setFormat();
	}
	
	@Override
	protected void onAttachedToWindow() {
		mTickerStopped = false;
		super.onAttachedToWindow();
		mHandler = new Handler();

     	/**
    	 *  requests a tick on the next hard-second boundary  
    	 * */
		mTicker = new Runnable() {
			public void run() {
				if (mTickerStopped) 
					return;
				long currentTime = System.currentTimeMillis();
				// Matches one exact second, 300 s before endTime.
				if (currentTime / 1000 == endTime / 1000 - 5 * 60) {
					if (null != mClockListener) {
						mClockListener.remainFiveMinutes();
					}
				}
				
				distanceTime = endTime - currentTime;
				distanceTime = distanceTime / 1000;
				if (distanceTime == 0) {
					setText("00:00:00");
					// The stop flag makes the already-posted next tick return without
					// rescheduling, ending the loop.
					onDetachedFromWindow();
					if (null != mClockListener) {
						mClockListener.timeEnd();
					}
				} else if (distanceTime < 0) {
					setText("00:00:00");
					onDetachedFromWindow();
					if (null != mClockListener) {
						mClockListener.timeEnd();
					}
				} else {
					setText(dealTime(distanceTime));
				}
				invalidate();
				long now = SystemClock.uptimeMillis();
				// Aligns to the next whole second: now 12345 gives next 13000.
				long next = now + (1000 - now % 1000);
				mHandler.postAtTime(mTicker, next);
			}
		};
		// The first tick runs at once, so text appears without waiting a second.
		mTicker.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mTickerStopped = true;
	}

	private boolean get24HourMode() {
		return DateFormat.is24HourFormat(getContext());
	}
	
	private void setFormat() {
	
	}
	
	private class FormatChangeObserver extends ContentObserver {
		public FormatChangeObserver() {
			super(new Handler());
		}
		
		@Override
		public void onChange(boolean selfChange) {
			setFormat();
		}
	}
	
	public interface ClockListener {
		
		void timeEnd();
		void remainFiveMinutes();
	}

	public void setClockListener(ClockListener clockListener) {
		mClockListener = clockListener;
	} 
	
	private static boolean isFirst = false;
}
