/*
 * Starts PollingService through PollingUtils whenever this receiver fires and CommonUtil does not
 * find a service running under the PollingService class name, logging that name first; if the
 * service is already running, nothing happens.
 */
package com.renroro.app.reader.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renroro.app.reader.service.PollingService;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.PollingUtils;

public class BootMessageBroadCast extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The check goes by the fully qualified class name, so it has to stay in step with
        // PollingService's package and class name.
        if (!CommonUtil.isServiceRunning(context,
                "com.renroro.app.reader.service.PollingService"))
        {
            LogUtil.e("reader",
                    "com.renroro.app.reader.service.PollingService");
            PollingUtils.startPollingService(context, 0,
                    PollingService.class,
                    "com.push_message.service.PollingService");
        }

    }

}
