/*
 * Drives MainActivity under Robolectric against the stub server. It covers the home list filled
 * from the server's reply, the ad handed in by intent, taps that start the player, and the
 * background service whose broadcast reloads the list and whose alarm starts it again. Each test
 * builds its own activity, then waits through Net.waitFor, which idles the main looper, until the
 * reply has filled the adapter, so row assertions never run against the empty list shown before
 * the reply.
 */
package com.renrirex.livevr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.livevr.activity.MD360PlayerActivity2;
import com.renrirex.livevr.been.AdBeen;
import com.renrirex.livevr.service.LongRunningService;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the video list only once its adapter has at least one row; the count is zero until
     * the asynchronous reply is handled on the main looper, so reading rows straight after setup
     * would find none.
     */
    private static ListView loadedList(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.lv_video);
        Net.waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void homeShowsTheAdAndTheServersVideosAndATapPlaysOne() {
        AdBeen ad = new AdBeen();
        ad.adUrl = "http://img.vrapp.example/pics/ad.png";
        ad.videoUrl = "http://video.vrapp.example/videos/ski.mp4";
        // With the AdBeen extra present the ad view is shown and clickable; the second test builds
        // without it and expects that view gone.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("AdBeen", ad)).setup().get();
        ListView list = loadedList(main);
        assertEquals(10, list.getAdapter().getCount());

        String[] titles = {"篮球直播", "音乐现场", "发布会直播", "海底世界"};
        int[] status = {R.drawable.ready, R.drawable.start, R.drawable.end};
        for (int i = 0; i < titles.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.tv_video_titles)).getText().toString());
            ImageView liveStatus = (ImageView) row.findViewById(R.id.iv_video_live_status);
            // Only the first three rows carry a live-status drawable, in the order ready, start,
            // end; the fourth expects its status image hidden, so i is checked against
            // status.length to choose the assertion.
            if (i < status.length) {
                assertEquals(status[i], shadowOf(liveStatus.getDrawable()).getCreatedFromResId());
            } else {
                assertEquals(View.GONE, liveStatus.getVisibility());
            }
        }

        // Row 1 is the second video; its URL reaches the player under the videoidUrl extra.
        shadowOf(list).performItemClick(1);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(MD360PlayerActivity2.class.getName(), play.getComponent().getClassName());
        assertEquals("http://video.vrapp.example/videos/08.mp4", play.getStringExtra("videoidUrl"));

        View adView = main.findViewById(R.id.iv_ad);
        assertEquals(View.VISIBLE, adView.getVisibility());
        adView.performClick();
        assertEquals(ad.videoUrl, shadowOf(main).getNextStartedActivity().getStringExtra("videoidUrl"));
    }

    @Test
    public void theServicesBroadcastReloadsTheListAndItsAlarmStartsItAgain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.iv_ad).getVisibility());
        ListView list = loadedList(main);
        AtomicInteger reloads = new AtomicInteger();
        // Counts onChanged calls, which the adapter raises when its data is reloaded; it is
        // registered after the first load, so only the reload caused by the service is counted.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reloads.incrementAndGet();
            }
        });

        // MainActivity starts LongRunningService during setup, but Robolectric only records that
        // intent, so the test builds and runs the service itself from it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LongRunningService.class.getName(), started.getComponent().getClassName());
        // Read before startCommand; the looper idling in waitFor doesn't move Robolectric's clock,
        // so the alarm must fall exactly 10000 ms after this value.
        long now = SystemClock.elapsedRealtime();
        Robolectric.buildService(LongRunningService.class, started).create().startCommand(0, 1);
        Net.waitFor(() -> reloads.get() > 0);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(now + 10000, alarm.triggerAtTime);
        // Sending the alarm's pending intent and idling the looper must lead to LongRunningService
        // being started once more.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LongRunningService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
