/*
 * Schedules a service to be started by two daily repeating alarms and cancels them again. The
 * daily time is kept in the static hour, minute and second fields. startPollingService sets it
 * from the clock when called between 9:00 and 20:59, otherwise reuses earlier values or picks
 * random ones in that window. The second alarm fires 30 to 60 minutes after the first.
 * stopPollingService must get the same class and action so its PendingIntents match the scheduled
 * ones.
 */
package com.renroro.app.reader.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

/**
 * 定时器工具类 主要负责定时器的启动和停止
 */
public class PollingUtils {

	// 每天轮询的时间点，-1 表示尚未确定
	public static int HOUR_OF_DAY = -1;
	public static int MINUTE = -1;
	public static int SECOND = -1;

	// 每天重复一次
	private static final long intervalMillis = 1 * 24 * 60 * 60 * 1000;

	/**
	 * 初始化注册时间
	 */
	private static void initRegTime(Context context) {
		Calendar mCal = Calendar.getInstance();
		SimpleDateFormat formatHH = new SimpleDateFormat("H");
		SimpleDateFormat formatMM = new SimpleDateFormat("m");
		SimpleDateFormat formatSS = new SimpleDateFormat("s");
		String time_hh = formatHH.format(mCal.getTime());
		String time_MM = formatMM.format(mCal.getTime());
		String time_ss = formatSS.format(mCal.getTime());

		// Only hours 9 through 20 are adopted, so starting at 14:05:30 fixes the schedule at
		// 14:05:30, while starting at 22:00 leaves the fields unchanged.
		if (Integer.valueOf(time_hh) >= 9 && Integer.valueOf(time_hh) <= 20) {
			HOUR_OF_DAY = Integer.valueOf(time_hh);
			MINUTE = Integer.valueOf(time_MM);
			SECOND = Integer.valueOf(time_ss);
		}
	}

	private static int getHourRandom(Context context) {

		int hour = HOUR_OF_DAY;
		// nextInt(12) yields 0–11, so the random hour is 9–20, the same window initRegTime
		// accepts.
		if (HOUR_OF_DAY < 0) {

			Random rand = new Random();
			hour = rand.nextInt(12) + 9;
		}
		HOUR_OF_DAY = hour;
		LogUtil.e("polling", "------------------------------------------------ pool_time_hour :" + HOUR_OF_DAY);
		return hour;
	}

	private static int getMinuteRandom(Context context) {
		int minute = MINUTE;
		if (MINUTE < 0) {
			Random rand = new Random();
			minute = rand.nextInt(60);
		}
		MINUTE = minute;
		LogUtil.e("polling", "------------------------------------------------ pool_time_minute :" + minute);
		return minute;
	}

	private static int getSecondRandom(Context context) {
		int second = SECOND;
		if (SECOND < 0) {
			Random rand = new Random();
			second = rand.nextInt(60);
		}
		SECOND = second;
		LogUtil.e("polling", "------------------------------------------------ pool_time_second :" + second);
		return second;
	}

	// 30 到 60 分钟之间的随机间隔
	private static int getIntervalRandom() {
		int interval = 30 * 60 * 1000;
		Random rand = new Random();
		// 1,800,000 ms plus 0–1,799,999 ms gives 30 minutes up to just under 60.
		interval = interval + rand.nextInt(30 * 60 * 1000);
		return interval;
	}

	/**
	 * 开启轮询服务
	 */
	public static void startPollingService(Context context, int minute, Class<?> class_name, String action) {

		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		AlarmManager manager_interval = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, class_name);
		intent.setAction(action);

		// Request codes 0 and 1 keep the two PendingIntents distinct despite an identical intent,
		// so neither alarm replaces the other.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pendingIntent_interval = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// This must run before the getters below, which keep any values it stored and randomise
		// only fields still at -1.
		initRegTime(context);

		// The trigger is today's date at the chosen time, which may already have passed, in which
		// case AlarmManager delivers it right away.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		c.set(Calendar.HOUR_OF_DAY, getHourRandom(context));
		c.set(Calendar.MINUTE, getMinuteRandom(context));
		c.set(Calendar.SECOND, getSecondRandom(context));
		c.set(Calendar.MILLISECOND, 0);
		manager.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), intervalMillis, pendingIntent);
		// With a 40-minute offset, a 14:05:30 first alarm puts this one at 14:45:30 daily.
		manager_interval.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis() + getIntervalRandom(), intervalMillis, pendingIntent_interval);
	}

	/**
	 * Starts the service at once with codeData as an extra, without any alarm.
	 */
	public static void startGTPollingService(Context context, Class<?> class_name, String action, String codeData) {
		Intent intent = new Intent(context, class_name);
		intent.putExtra("codeData", codeData);
		intent.setAction(action);
		context.startService(intent);
	}

	/**
	 * 停止轮询服务
	 */
	public static void stopPollingService(Context context, Class<?> class_name, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, class_name);
		intent.setAction(action);

		// Both the request-code-0 and request-code-1 alarms are cancelled here.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pendingIntent_interval = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		manager.cancel(pendingIntent);
		manager.cancel(pendingIntent_interval);
	}

}
