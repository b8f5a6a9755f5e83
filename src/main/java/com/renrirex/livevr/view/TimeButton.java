/*
 * Countdown button for a verification code. The end time is a static field, so every instance and
 * any recreated page show the same countdown within the process. update recomputes the display
 * from elapsedRealtime and schedules its own next tick. Hosts call onCreate to resume the display
 * and onDestroy to drop the pending tick.
 */
package com.renrirex.livevr.view;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 获取验证码的按钮：发出验证码后倒计时60秒，期间不可点击；
 * 倒计时保存在静态变量中，离开并重新打开页面时继续
 */
public class TimeButton extends Button {

    private static final long LENGTH = 60 * 1000;
    private static final String TEXT_BEFORE = "获取验证码";
    private static final String TEXT_AFTER = "秒后重新获取";
    // 倒计时结束的时间点
    private static long endTime = 0;

    /**
     * Reruns update, which reposts this runnable while time remains.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(TEXT_BEFORE);
    }

    public void onCreate(Bundle savedInstanceState) {
        // savedInstanceState is unused; the state comes from the static endTime.
        update();
    }

    public void onDestroy() {
        // Drops the pending tick so it does not run after the page is gone.
        removeCallbacks(tick);
    }

    /**
     * @param send true：验证码已发出，开始倒计时；false：未发出，保持可点击
     */
    public void setSendEnable(boolean send) {
        if (send) {
            // elapsedRealtime keeps counting through sleep and is unaffected by clock changes.
            endTime = SystemClock.elapsedRealtime() + LENGTH;
        }
        // With false, endTime is kept, so a running countdown continues.
        update();
    }

    private void update() {
        // Removing first keeps at most one tick pending.
        removeCallbacks(tick);
        long left = endTime - SystemClock.elapsedRealtime();
        // For example, 59,400 ms left shows 60 and waits 400 ms. 59,000 left shows 59 and waits
        // 1000 ms.
        if (left > 0) {
            setEnabled(false);
            setText((left + 999) / 1000 + TEXT_AFTER);
            // next tick on the next whole second left, so that late ticks do not add up
            postDelayed(tick, (left - 1) % 1000 + 1);
        } else {
            setEnabled(true);
            setText(TEXT_BEFORE);
        }
    }
}
