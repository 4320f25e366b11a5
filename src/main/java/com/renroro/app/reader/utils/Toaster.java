/*
 * Shows text toasts through one static Toast that every call reuses, so a new message replaces the
 * text on screen instead of stacking another toast. The static showToast path cancels that toast
 * itself after a delay via a Handler, while the instance methods, reached through a lazily created
 * singleton, pass an Android duration to makeToast. The debug variants show only when the logging
 * flag is on.
 */
package com.renroro.app.reader.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

public class Toaster {
	
	/**
	 * Copied from LogUtil.bLog when the class loads; when it is false, debugToast shows nothing.
	 */
	private static final boolean DEBUG = LogUtil.bLog;
	private static Toaster toaster;
	/**
	 * Shared by the static and instance paths, so either one overwrites the text the other set.
	 */
	public static Toast toast;

	private static Handler mHandler = new Handler();
    private static Runnable cancelRunnable = new Runnable() {

        @Override
        public void run() {
            toast.cancel();
        }
    };

	/**
	 * Removing the pending cancel first means repeated calls extend the display, and only the
	 * latest delay ends it. The toast is always made with LENGTH_SHORT; duration only sets the
	 * cancel delay.
	 */
	public static void showToast(Context mContext, String msg, int duration) {
        // the toast is cancelled after the given delay in milliseconds
        mHandler.removeCallbacks(cancelRunnable);

        if(toast != null){
            toast.setText(msg);
        }else{
            toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        }

        mHandler.postDelayed(cancelRunnable, duration);

        toast.show();
    }

	public static Toaster getInstance(Context context){
		if (toaster == null){
			LogUtil.d("toaster", "new Toaster");
			toaster = new Toaster();
		}
		return toaster;
	}
	
	private void makeToast(Context context, String msg,
			final int duration, final int gravity, final int offsetX, final int offsetY){
		if (toast == null){
			toast = Toast.makeText(context,msg, duration);
			// -111 means no placement; any other value puts the toast at the bottom with the given
			// offsets, and because the toast is shared, that placement stays for later calls.
			if(gravity != -111){
				toast.setGravity(Gravity.BOTTOM, offsetX, offsetY);
			}
			toast.show();
		} else {
			if(gravity != -111){
				toast.setGravity(Gravity.BOTTOM, offsetX, offsetY);
			}
			toast.setText(msg);
			toast.setDuration(duration);
			toast.show();
		}
	}
	
	public void toast(Context context, String text, final int duration,
			final int gravity, final int offsetX, final int offsetY){
		makeToast(context, text, duration, gravity, offsetX, offsetY);
	}
	
	public void toast(Context context, int resId, final int duration){
		makeToast(context, context.getString(resId), duration, -111, -1, -1);
	}

	
	public void toast(Context context, String text, final int duration){
		makeToast(context, text, duration, -111, -1, -1);
	}
	public void debugToast(Context context, String text, final int duration){
		if(DEBUG){
			makeToast(context, text, duration, -111, -1, -1);
		}		
	}
	
	public void debugToast(Context context, int resId, final int duration){
		if(DEBUG){
			makeToast(context, context.getString(resId), duration, -111, -1, -1);
		}		
	}

}
