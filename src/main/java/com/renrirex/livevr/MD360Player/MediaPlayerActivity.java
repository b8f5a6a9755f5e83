/*
 * Base activity that creates a MediaPlayer in onCreate and releases it in onDestroy. After that
 * mPlayer is null, and both stop() and the release step skip a null player.
 */
package com.renrirex.livevr.MD360Player;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;

/**
 * 持有MediaPlayer的播放页面基类，页面销毁时释放播放器
 */
public class MediaPlayerActivity extends Activity {

    protected MediaPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlayer = new MediaPlayer();
    }

    public MediaPlayer getPlayer() {
        return mPlayer;
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
