/*
 * Launches the manifest's launcher activity under Robolectric and holds frames until the splash
 * has saved a non-empty "uuid". It then resumes the splash and advances the main looper so the
 * splash starts its next activity. MainActivity is built from that intent. Once the video list has
 * rows, it prints the title bar, the ad and each row.
 */
package com.renrirex.livevr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.livevr.been.AdBeen;
import com.renrirex.livevr.utils.SharedPreferenceUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The host's part of the README's start command: Robolectric launches the manifest's launcher
 * activity, the splash ends, and what the main screen shows is printed. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        // Resolved from the manifest, so the launcher class name is not hard-coded.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.renrirex.livevr");
        // no frames and no window until the reply is in, so that neither the fade nor a pending
        // layout pass gets ahead of it
        ShadowChoreographer.setPaused(true);
        // Only create() runs here; start and resume wait until the condition below holds.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).create();
        Activity splash = controller.get();
        System.out.println("splash: " + ((TextView) splash.findViewById(R.id.tv_splash_vison)).getText());
        // The condition is the splash having stored a non-empty uuid preference.
        Net.waitFor(() -> !SharedPreferenceUtils.getValue(splash, "uuid", "").isEmpty());
        ShadowChoreographer.setPaused(false);
        controller.start().resume().visible();
        // Runs main-looper tasks due in the next 2100 ms of simulated time. getNextStartedActivity
        // depends on the splash having started MainActivity within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        // setup() drives MainActivity through create, start, resume and visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ListView list = (ListView) main.findViewById(R.id.lv_video);
        // The count becomes non-zero once VideoListFragment has parsed a response.
        Net.waitFor(() -> list.getAdapter().getCount() > 0);
        System.out.println("title bar: " + text(main, R.id.tv_user) + " | " + text(main, R.id.tv_title) + " | " + text(main, R.id.tv_setting));
        AdBeen ad = (AdBeen) main.getIntent().getSerializableExtra("AdBeen");
        // Prints the ad only when the view is visible, taking name and URL from the same intent
        // extra MainActivity read.
        System.out.println("ad: " + (main.findViewById(R.id.iv_ad).getVisibility() == View.VISIBLE ? ad.name + " " + ad.adUrl : "none"));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView builds a fresh row for each item.
            View row = list.getAdapter().getView(i, null, list);
            ImageView status = (ImageView) row.findViewById(R.id.iv_video_live_status);
            // The status icon is printed by the entry name of the resource its drawable was
            // created from, and only when visible.
            System.out.println("row " + (i + 1) + ": " + text(row, R.id.tv_video_titles) + " | " + text(row, R.id.tv_video_descs)
                    + " | " + text(row, R.id.tv_video_time) + (status.getVisibility() == View.VISIBLE
                    ? " | " + main.getResources().getResourceEntryName(shadowOf(status.getDrawable()).getCreatedFromResId()) : ""));
        }
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    private static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }
}
