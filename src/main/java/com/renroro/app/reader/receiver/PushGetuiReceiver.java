/*
 * Handles push broadcasts by switching on the "action" extra. For action 10001 the payload bytes
 * are decoded to a string; unless that string equals "0000" ignoring case, it goes to
 * PollingUtils.startGTPollingService along with PollingService and a service name. Action 10002
 * only reads the client ID, and any other action is ignored.
 */
package com.renroro.app.reader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renroro.app.reader.service.PollingService;
import com.renroro.app.reader.utils.PollingUtils;

/**
 * 接收个推推送消息，收到透传数据后启动轮询服务
 */
public class PushGetuiReceiver extends BroadcastReceiver {
	
	public static StringBuilder payloadData = new StringBuilder();
	/**
	 * Holds the most recently decoded payload; "0000" is the value that means nothing needs to be
	 * started.
	 */
	public String codeData = "0000";
	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent must carry extras, since the switch reads the action code from them directly.
		Bundle bundle = intent.getExtras();
		switch (bundle.getInt("action")) {

		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			@SuppressWarnings("unused")
			String taskid = bundle.getString("taskid");
			@SuppressWarnings("unused")
			String messageid = bundle.getString("messageid");

			if (payload != null) {
				// Decodes with the platform default charset, so the bytes of "0000" become "0000"
				// and are skipped below.
				String data = new String(payload);
				codeData = data;
				// "0000" 表示无需处理的透传数据
				if (!"0000".equalsIgnoreCase(codeData)) {
					PollingUtils.startGTPollingService(context, PollingService.class,
							"com.push_message.service.PollingService", codeData);
				}
			}
			break;

		// The client ID is read but not stored or sent anywhere here.
		case 10002:
			// 获取ClientID(CID)
			@SuppressWarnings("unused")
			String cid = bundle.getString("clientid");
			break;

		default:
			break;
		}
	}

}
