/*
 * Android service that uploads the stored reading-chapter log when it is started with flag
 * SEND_READ_LOG. It reads the log file and, if the log is not empty and the app reports a network
 * type other than 0, sends it through RequestHttpClient. The file is deleted only in the success
 * callback, so a failed upload keeps the log for a later start. Any exception is logged and
 * swallowed.
 */
package com.renroro.app.reader.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.utils.LogFileUtils;
import com.renroro.app.reader.utils.LogUtil;

/**
 * 服务，如果有日志文件，将日志上送。
 * 
 */
public class LogService extends Service {

	public final static int SEND_READ_LOG = 1;
	int flag;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override 
	public void onCreate() { 
	  super.onCreate(); 
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
	        return super.onStartCommand(intent, flags, startId);
	    }
		// A missing extra gives -1, which matches no case, so the service does nothing.
		flag = intent.getIntExtra("flag", -1);
		switch (flag) {
		case SEND_READ_LOG:
			try {
				String log = LogFileUtils.readReadChapLog();
				LogUtil.e("LogService", "LogService--send log(" + log + ")");
				PocketreadingApplication app = (PocketreadingApplication)getApplication();
				if(!TextUtils.isEmpty(log)) {
					// 0 表示当前无可用网络
					if(app.getNetworkType() != 0) {
						RequestHttpClient.getInstance().sendReadLog(log, new CommonResponseHandler(app) {

							@Override
							public void onSuccess(String content) {
								LogUtil.e("LogService", "LogService--content： " + content);
								LogFileUtils.delReadChapLogFile();
								super.onSuccess(content);
							}
						});
					}
				}
			} catch (Exception e) {
				LogUtil.e("LogService", "LogService--send log error.");
			}
			break;
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
