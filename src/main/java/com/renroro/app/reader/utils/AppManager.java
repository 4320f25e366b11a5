/*
 * Process-wide singleton that keeps a stack of activities that registered themselves, can return
 * the most recently added one, can finish a single one, and on exit finishes them all before
 * killing the process.
 */
package com.renroro.app.reader.utils;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Activity栈管理及退出应用
 */
public class AppManager {
	private static final AppManager instance = new AppManager();
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		// No duplicate check: an activity added twice is held twice.
		activityStack.add(activity);
	}

	/** 当前(最后压入的)Activity */
	public Activity currentActivity() {
		// Returns null on an empty stack instead of throwing, which lastElement alone would do.
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			// Removed from the stack even if already finishing; finish is called only when it is
			// not.
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 结束所有Activity并退出进程 */
	public void AppExit(Context context) {
		// Finishing does not change the stack, so iterating it here cannot throw a concurrent
		// modification error.
		for (Activity activity : activityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
		// Kills the process right after the finish calls, so work queued for later in those
		// activities may never run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
