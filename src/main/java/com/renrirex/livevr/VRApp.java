/*
 * Creates, once at application start, the shared Volley request queue returned by getHttpQueue and
 * the global ImageLoader configuration. getHttpQueue returns null before onCreate has run.
 */
package com.renrirex.livevr;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：全局的volley请求队列，初始化图片加载
 */
public class VRApp extends Application {

    private static RequestQueue queue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built on the application context, so the queue does not hold an activity.
        queue = Volley.newRequestQueue(getApplicationContext());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
    }

    public static RequestQueue getHttpQueue() {
        return queue;
    }
}
