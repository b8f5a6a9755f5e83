/*
 * On any broadcast it receives, starts LongRunningService, ignoring the intent's contents.
 */
package com.renrirex.livevr.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrirex.livevr.service.LongRunningService;

/**
 * 定时任务到点后再次开启LongRunningService
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, LongRunningService.class));
    }
}
