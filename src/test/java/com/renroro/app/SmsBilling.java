package com.renroro.app;

import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Stand-in for the device's SMS service, which the SMS recharge bills through: there is no radio here. It splits a
 * message as the platform does; Robolectric's ShadowSmsManager records what is sent and delivers nothing.
 */
@Implements(SmsManager.class)
public class SmsBilling extends ShadowSmsManager {
	@Implementation
	protected ArrayList<String> divideMessage(String text) {
		return SmsMessage.fragmentText(text, SmsManager.getDefaultSmsSubscriptionId());
	}
}
