/*
 * A reusable popup whose layout is picked by the caller's resource id and set up in the
 * constructor as a wrap-content, focusable, touchable window. No listeners are attached here, so
 * the inflated view is exposed through rootView.
 */
package com.renrirex.livevr.popupwindow;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 拍照/相册选择 数据
 */
public class SelectPicture extends PopupWindow {

    private Activity activity;
    private int resourceId;
    public View rootView;

    public SelectPicture(Activity activity, int resourceId) {
        this.activity = activity;
        this.resourceId = resourceId;
        this.rootView = initView(activity, resourceId);
    }

    private View initView(Activity activity, int resourceId) {
        // Inflated with no parent, so the root's own layout_ attributes are dropped and the window
        // size set below applies.
        View rootView = LayoutInflater.from(activity).inflate(resourceId, null);

        this.setContentView(rootView);
        //增加弹出框的宽度和高度
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true); //设置弹出窗体可点击
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setTouchable(true);
        return rootView;

    }

}
