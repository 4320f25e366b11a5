/*
 * Turns each battery broadcast into a charge fraction from 0 to 1 and stores it in the SystemState
 * singleton for other code to read.
 */
package com.renroro.app.reader.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * 电量变化，记到SystemState(0-1)
 */
public class BatteryBroadcast extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// A scale of zero or less cannot be divided by, so the value falls back to full charge
		// (1.0). Example: level 45 with scale 100 gives 0.45.
		SystemState.getInstance().setCurrentPower(scale > 0 ? (float) level / scale : 1.0f);
	}
}
