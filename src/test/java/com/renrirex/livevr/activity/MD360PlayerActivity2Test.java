/*
 * Exercises the 360° player activity with Robolectric's MediaPlayer, PowerManager and
 * SensorManager shadows in place of the device. Setup registers a rotation-vector sensor and media
 * info for the video URL, then opens the activity on that URL. The tests read the toolbar's time
 * text, the wake lock and the renderer's view matrix, and they reach the private renderer and its
 * fields through ReflectionHelpers.
 */
package com.renrirex.livevr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrirex.livevr.MD360Player.MD360Renderer;
import com.renrirex.livevr.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MD360PlayerActivity2Test {

    private static final String URL = "http://video.vrapp.example/videos/08.mp4";
    private ActivityController<MD360PlayerActivity2> controller;
    private MD360PlayerActivity2 player;
    /**
     * Added to the sensor manager in setup, before the activity is built, so the head tracker can
     * be registered against it.
     */
    private final Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
    private final ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));

    @Before
    public void openPreparedVideo() {
        // the device's media decoder is the host's part: a video of 1:02:03, ready after 0.5 s
        sensors.addSensor(rotation);
        // Keyed by the same URL the intent carries, so the shadow player serves this duration in
        // ms and this preparation delay for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(3723000, 500));
        controller = Robolectric.buildActivity(MD360PlayerActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), MD360PlayerActivity2.class).putExtra("videoidUrl", URL)).setup();
        player = controller.get();
    }

    /**
     * Advances the paused main looper's clock by ms and runs every message due in that span;
     * preparation and the toolbar's time updates happen only through this.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String time() {
        return ((TextView) player.findViewById(R.id.video_toolbar_time_tv)).getText().toString();
    }

    @Test
    public void playsTheVideoWithItsTimeSeekBarAndPlayPauseButton() {
        MediaPlayer media = player.getPlayer();
        assertFalse(media.isPlaying());
        idle(500);
        assertTrue(media.isPlaying());
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.video_toolbar_time_seekbar);
        // The seek bar's maximum is the duration in milliseconds, so its progress is a position in
        // ms.
        assertEquals(3723000, seekBar.getMax());
        assertEquals("00:00:00/01:02:03", time());
        idle(1000);
        // Each second of looper time adds one second to the shown position, written as hh:mm:ss of
        // position, then duration.
        assertEquals("00:00:01/01:02:03", time());
        idle(1000);
        assertEquals("00:00:02/01:02:03", time());

        // setProgress alone doesn't seek; the activity seeks in the stop-tracking callback. 61000
        // ms plus one more second reads as 00:01:02.
        seekBar.setProgress(61000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(1000);
        assertTrue(media.getCurrentPosition() >= 61000);
        assertEquals("00:01:02/01:02:03", time());

        // The one button toggles: the first click pauses, the second resumes.
        player.findViewById(R.id.video_toolbar_btn_playpause).performClick();
        assertFalse(media.isPlaying());
        player.findViewById(R.id.video_toolbar_btn_playpause).performClick();
        assertTrue(media.isPlaying());
    }

    @Test
    public void keepsTheScreenAwakeOnlyWhileThePlayerIsInFront() {
        // The wake lock is held after resume, released on pause, held again on resume and released
        // once more after destroy.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void theScreenButtonSwitchesVr() {
        // mRenderer is private in the activity; it is read to check the VR flag that the screen
        // button flips.
        MD360Renderer renderer = ReflectionHelpers.getField(player, "mRenderer");
        assertFalse(renderer.isVRenabled());
        player.findViewById(R.id.video_toolbar_btn_screen).performClick();
        assertTrue(renderer.isVRenabled());
        player.findViewById(R.id.video_toolbar_btn_screen).performClick();
        assertFalse(renderer.isVRenabled());
    }

    @Test
    public void aDragAndTheHeadTurnTheView() {
        MD360Renderer renderer = ReflectionHelpers.getField(player, "mRenderer");
        // The GL callbacks are called by hand with null GL objects and an 800×480 surface, so a
        // view matrix exists without a GL thread.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        renderer.onDrawFrame(null);
        // The matrix array is fetched once and compared with clones, which relies on later frames
        // writing into this same array.
        float[] view = ReflectionHelpers.getField(renderer, "viewMatrix");
        float[] before = view.clone();

        // A 200-pixel horizontal drag from (100,100) to (300,100); the activity must report both
        // events handled.
        assertTrue(player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));
        assertTrue(player.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 100, 0)));
        renderer.onDrawFrame(null);
        assertFalse(Arrays.equals(before, view));

        float[] dragged = view.clone();
        idle(500);
        assertTrue(sensors.hasListener(MD360Renderer.mHeadTracker));
        // the phone turned 60° about its long side
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                .setTimestamp(1).setValues(new float[]{0.5f, 0, 0, 0.866f, 0}).build());
        // The event's x of 0.5 and w of 0.866 are sin 30° and cos 30°, a unit quaternion for that
        // 60° turn; the next frame must change the matrix again.
        renderer.onDrawFrame(null);
        assertFalse(Arrays.equals(dragged, view));
        // Pausing must remove the head tracker from the sensor manager's listeners.
        controller.pause();
        assertFalse(sensors.hasListener(MD360Renderer.mHeadTracker));
    }
}
