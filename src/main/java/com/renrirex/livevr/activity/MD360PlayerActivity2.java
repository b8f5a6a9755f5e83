/*
 * Plays a video through a GLSurfaceView renderer. The renderer hands its Surface to the inherited
 * media player, the player is prepared asynchronously from the intent's URL, and playback starts
 * in the prepared callback. A toolbar offers play/pause, a VR toggle and a seek bar. A handler
 * message repeated every second keeps the seek bar and the time label in step with the player. A
 * wake lock is acquired in onCreate and onResume and released in onPause and onDestroy.
 */
package com.renrirex.livevr.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renrirex.livevr.MD360Player.MD360Renderer;
import com.renrirex.livevr.MD360Player.MediaPlayerActivity;
import com.renrirex.livevr.R;
import com.renrirex.livevr.SplashActivity;
import com.renrirex.livevr.utils.GlUtil;
import com.renrirex.livevr.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class MD360PlayerActivity2 extends MediaPlayerActivity {
    private GLSurfaceView mGLSurfaceView;
    private MD360Renderer mRenderer;
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Set only in onDestroy; once it is true, the progress handler stops posting its next message.
     */
    private boolean isStop = false;
    private String mVideoPath = "";
    private Handler handler = null;
    private static final int PROGRESS = 0;
    private static final int DELAYED_HIDE_MESSAGE = 1;
    /**
     * Formatted total duration, null until setInfo runs; the progress handler stops while it is
     * null.
     */
    private String videoTimeString = null;

    protected TextView time_TextView;

    private RelativeLayout tool_bar;

    protected ToggleButton gyroBtn;
    protected ToggleButton screenBtn;

    private ToggleButton playpauseBtn;

    protected SeekBar time_Seekbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_md_render);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "mytag");
        // Not reference-counted, so the acquires here and in onResume are both undone by a single
        // release in onPause.
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire();
        mVideoPath = getIntent().getStringExtra("videoidUrl");

        // The player gets its video output only through this callback.
        mRenderer = MD360Renderer.with(this).listenSurfaceReady(new MD360Renderer.IOnSurfaceReadyListener() {
            @Override
            public void onSurfaceReady(Surface surface) {
                getPlayer().setSurface(surface);
            }
        }).build();

        // The renderer must exist before initOpenGL attaches it. initView must register the
        // prepared listener before prepareAsync below, so the callback is in place when
        // preparation finishes.
        initOpenGL(R.id.surface_view);
        initView();

        // Without the "videoidUrl" extra nothing is loaded. An exception from setDataSource or
        // prepareAsync sends the user to SplashActivity in a new task that clears this one.
        if (!TextUtils.isEmpty(mVideoPath)) {
            try {
                mPlayer.setDataSource(mVideoPath);
                mPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                Intent intent = new Intent(this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

    private void initView() {
        tool_bar = (RelativeLayout) this.findViewById(R.id.video_rlToolbar);

        gyroBtn = (ToggleButton) this.findViewById(R.id.video_toolbar_btn_gyro);
        screenBtn = (ToggleButton) this.findViewById(R.id.video_toolbar_btn_screen);

        playpauseBtn = (ToggleButton) this.findViewById(R.id.video_toolbar_btn_playpause);
        time_Seekbar = (SeekBar) this.findViewById(R.id.video_toolbar_time_seekbar);
        time_TextView = (TextView) this.findViewById(R.id.video_toolbar_time_tv);

        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    MD360Renderer.mHeadTracker.stopTracking();
                    mPlayer.start();
                    MD360Renderer.mHeadTracker.startTracking();

                    // The duration is read only after preparation has finished. The first progress
                    // update follows 1000 ms later.
                    setInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent intent = new Intent(MD360PlayerActivity2.this, SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

                handleProgress.sendEmptyMessageDelayed(PROGRESS, 1000);

            }
        });

        screenBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    // Each click flips the renderer's VR flag; clicks are ignored while there is
                    // no player.
                    if (mRenderer.isVRenabled()) {
                        mRenderer.setVREnabled(false);
                    } else {
                        mRenderer.setVREnabled(true);
                    }
                }
            }
        });

        playpauseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ToggleButton b = (ToggleButton) v;

                // The checked state means paused: checking the toggle pauses playback and
                // unchecking it resumes.
                if (b.isChecked()) {
                    stop();
                } else {
                    start();
                }
            }
        });


        time_Seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (mPlayer != null) {
                    mPlayer.seekTo(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Drags by the user seek immediately, and onStopTrackingTouch seeks once more at
                // the release point. Progress set by the handler is not from the user, so it
                // causes no seek.
                if (fromUser) {
                    mPlayer.seekTo(seekBar.getProgress());
                }
            }
        });
    }

    private void start() {
        // Does nothing without a player or while it is already playing. Otherwise it resumes
        // playback and restarts the head tracking that onPause stops.
        if (mPlayer == null || mPlayer.isPlaying()) {
            return;
        }
        mPlayer.start();
        MD360Renderer.mHeadTracker.startTracking();
    }

    @Override
    public void stop() {
        // Only pauses; head tracking keeps running.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void setInfo() {

        int videoDurationTime = 0;
        if (mPlayer != null) {
            videoDurationTime = mPlayer.getDuration();
        }

        // The reset is skipped when the maximum already equals this duration, so repeated calls
        // keep the current progress. The range is the duration in milliseconds: a 90000 ms video
        // gives a maximum of 90000.
        if (videoDurationTime != time_Seekbar.getMax()) {
            time_Seekbar.setProgress(0);
            time_Seekbar.setMax(videoDurationTime);
            videoTimeString = Utils.getShowTime(videoDurationTime);

            time_TextView.setText("00:00:00/" + videoTimeString);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The renderer sees the touch first; the default handling runs only if the renderer does
        // not consume it.
        boolean result = mRenderer.handleTouchEvent(event);
        if (!result) {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    private void initOpenGL(int glSurfaceViewResId) {
        mGLSurfaceView = (GLSurfaceView) findViewById(glSurfaceViewResId);

        // Without ES 2 the view is hidden and no renderer is attached, so the surface callback
        // never fires and the player gets no surface.
        if (GlUtil.supportsEs2(this)) {
            mGLSurfaceView.setEGLContextClientVersion(2);
            mGLSurfaceView.setRenderer(mRenderer);
        } else {
            mGLSurfaceView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLSurfaceView.onResume();
        // Re-acquires the lock that onPause released.
        mWakeLock.acquire();

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLSurfaceView.onPause();
        mWakeLock.release();
        // Only start() or a new prepared callback restarts tracking.
        MD360Renderer.mHeadTracker.stopTracking();

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWakeLock.release();
        // The progress loop ends at its next run.
        isStop = true;
    }

    /**
     * Built with the default constructor while the activity is constructed, so it runs on the main
     * thread and may update the views. Each PROGRESS message reads the position, moves the seek
     * bar and the label, then posts the next message after 1000 ms.
     */
    public Handler handleProgress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS:
                    if (mPlayer == null) {
                        break;
                    }

                    try {
                        int position = mPlayer.getCurrentPosition();

                        // A negative position or a missing duration text ends the loop here, with
                        // no message posted.
                        if (position < 0 || videoTimeString == null) {
                            break;
                        }

                        time_Seekbar.setProgress(position);
                        String curTime = Utils.getShowTime(position);
                        time_TextView.setText(curTime + "/" + videoTimeString);

                        if (!isStop) {
                            handleProgress.sendEmptyMessageDelayed(PROGRESS, 1000);
                        }
                    } catch (Exception e) {
                        // A failing player call redirects to SplashActivity and posts no further
                        // update.
                        e.printStackTrace();
                        Intent intent = new Intent(MD360PlayerActivity2.this, SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                    break;

                default:
                    break;
            }
        }
    };


}
