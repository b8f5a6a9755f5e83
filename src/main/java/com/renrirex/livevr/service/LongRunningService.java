/*
 * On each start command, sends a local broadcast asking the video list to refresh, then arms a
 * one-shot wake-up alarm ten seconds later that broadcasts to AlarmReceiver. The service keeps no
 * running work, so any later refresh needs another start.
 */
package com.renrirex.livevr.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.renrirex.livevr.been.VideoBeen;
import com.renrirex.livevr.constants.Constants;
import com.renrirex.livevr.receiver.AlarmReceiver;

import java.util.ArrayList;

public class LongRunningService extends Service{
    private ArrayList<VideoBeen> list=null;
    private Intent updateIntent=null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateIntent=new Intent();
        updateIntent.setAction(Constants.VIDEOLISTFRAGMENT_RECEIVER_LONGRUNNINGSERVICE_BROADCAST_UPDATE_VIDEOLIST);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(updateIntent);

        AlarmManager manager=(AlarmManager)getSystemService(ALARM_SERVICE);
        int tenSeconds = 10000;
        long triggerAtTime =SystemClock.elapsedRealtime()+ tenSeconds;
        Intent i=new Intent(this,AlarmReceiver.class);
        // Request code 0 and flags 0 yield the same PendingIntent on every start, so set replaces
        // the pending alarm instead of adding a second one.
        PendingIntent pi=PendingIntent.getBroadcast(this,0,i,0);
        manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,triggerAtTime,pi);
        return super.onStartCommand(intent, flags, startId);
    }



}
