/*
 * Draws a 270° arc that turns 10° per frame, redrawing every 30 ms while the view is shown. Its
 * color changes after each full turn.
 */
package com.renrirex.livevr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载对话框中旋转的圆环，颜色依次轮换
 */
public class CircleProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Default of a single gray until setColorSchemeResources is called.
     */
    private int[] colors = {Color.GRAY};
    private int angle = 0;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Stroke of 4 dp converted to pixels.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setColorSchemeResources(int... colorResIds) {
        // At least one id is needed, because onDraw takes the angle modulo the color count.
        colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = getResources().getColor(colorResIds[i]);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // Inset by the stroke width so the stroke stays inside the view's bounds.
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The index moves once per full turn. With 3 colors, angles 0–350 use colors[0] and
        // 360–710 use colors[1].
        paint.setColor(colors[angle / 360 % colors.length]);
        canvas.drawArc(oval, angle, 270, false, paint);
        // Wraps after one turn per color, 1080 with 3 colors. One turn is 36 frames, about 1.08 s.
        angle = (angle + 10) % (360 * colors.length);
        // The loop continues only while shown, and the next onDraw restarts it.
        if (isShown()) {
            postInvalidateDelayed(30);
        }
    }
}
