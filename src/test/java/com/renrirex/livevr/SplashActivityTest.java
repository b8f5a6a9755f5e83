/*
 * Checks the splash screen. It fetches the current ad from the stub server, keeps the ad's id
 * under the "uuid" preference, sets Constants.isNewAd by comparing that id with the one already
 * stored, and after a fade opens MainActivity carrying the ad. The first test holds frames back so
 * the fetch is done before the fade can run. The second seeds the preference to show that a repeat
 * ad counts as not new.
 */
package com.renrirex.livevr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.renrirex.livevr.been.AdBeen;
import com.renrirex.livevr.constants.Constants;
import com.renrirex.livevr.utils.SharedPreferenceUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launchStoresTheAdAndOpensMainActivityWithItAfterTheFade() {
        // no frames until the reply is in, so the fade waits for it; no window either, whose
        // pending layout pass would hold back the reply's delivery
        ShadowChoreographer.setPaused(true);
        // Stops at create(), so the activity gets its window only after the reply is stored.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        SplashActivity splash = controller.get();
        assertEquals("LiveVRV1.1", ((TextView) splash.findViewById(R.id.tv_splash_vison)).getText().toString());

        Net.waitFor(() -> !SharedPreferenceUtils.getValue(splash, "uuid", "").isEmpty());
        assertEquals("ad-2026-12", SharedPreferenceUtils.getValue(splash, "uuid", ""));
        assertTrue(Constants.isNewAd);
        assertFalse(splash.isFinishing());

        ShadowChoreographer.setPaused(false);
        controller.start().resume().visible();
        // 2100 ms of looper time lets the fade end; the splash then starts MainActivity and
        // finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        AdBeen ad = (AdBeen) main.getSerializableExtra("AdBeen");
        assertEquals("http://img.vrapp.example/pics/ad.png", ad.adUrl);
        assertEquals("http://video.vrapp.example/videos/ski.mp4", ad.videoUrl);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anAdSeenOnTheLastLaunchIsNotNew() {
        SharedPreferenceUtils.putValue(RuntimeEnvironment.getApplication(), "uuid", "ad-2026-12");
        // Forced to true first, so the wait below can end only when the splash clears it after
        // matching the stored id.
        Constants.isNewAd = true;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Net.waitFor(() -> !Constants.isNewAd);
        assertEquals("ad-2026-12", SharedPreferenceUtils.getValue(splash, "uuid", ""));
    }
}
