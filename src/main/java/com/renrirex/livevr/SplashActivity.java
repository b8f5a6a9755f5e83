/*
 * Shows a full-screen splash layout that fades in over two seconds and then starts MainActivity,
 * while it asks the server for the ad list, keyed by the stored uuid. handleResult parses the
 * response into the been field. It sets Constants.isNewAd by checking whether the ad's uuid
 * differs from the one saved last time, then saves the new uuid. When the animation ends,
 * jumpToMainActivity passes been to MainActivity as a serializable extra, so whatever the response
 * has set by then is what gets passed. onResume and onPause bracket the page for MobclickAgent
 * analytics.
 */
package com.renrirex.livevr;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrirex.livevr.been.AdBeen;
import com.renrirex.livevr.constants.Constants;
import com.renrirex.livevr.utils.SharedPreferenceUtils;
import com.renrirex.livevr.utils.VolleyUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 欢迎页面
 */
public class SplashActivity extends Activity {

    private RelativeLayout rlSplash;
    private AlphaAnimation alpha;
    private TextView tvVision;
    private String uuid;
    /**
     * The stored uuid is appended directly to this base, so on a first launch the query ends with
     * an empty value.
     */
    private String ad_UrlFromService = "http://api.vrapp.example/api/v10/advertmnt/appinit/get?uuid=";
    private String ad_url = null;
    /**
     * Holds the last ad parsed from the response; stays null until a response with status 200 and
     * a non-empty data array is handled.
     */
    private AdBeen been;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        MobclickAgent.openActivityDurationTrack(false); //禁止友盟统计默认页面统计功能
        // The empty default means a first launch compares against "", so any returned ad with a
        // non-empty uuid counts as new.
        uuid = SharedPreferenceUtils.getValue(this, "uuid", "");
        // The request starts before the views exist, and its result arrives only through the
        // callback, independent of the animation timing.
        getAdUrlForMainActivity(uuid);
        //在SD卡上新建my_icon文件夹
        createSDCardDir();
        initView();
        initData();
    }

    /**
     * 在SD卡上新建my_icon文件夹
     */
    public void createSDCardDir() {
        //判断SD卡是否挂载
        if ("mounted".equals(Environment.getExternalStorageState())) {
            // 获取SD卡路径
            File sdcardDir = Environment.getExternalStorageDirectory();
            String path = sdcardDir.getAbsolutePath() + "/my_icon";
            File myIconDir = new File(path);
            //如果文件夹不存在，则创建文件夹
            if (!myIconDir.exists()) {
                //创建文件夹,可以同时创建多个文件夹
                myIconDir.mkdirs();
            }
        }

    }


    /**
     * 从服务器获取广告信息
     */
    private void getAdUrlForMainActivity(String uuid) {
        VolleyUtils.getData(true, ad_UrlFromService + uuid, null, this, false, new VolleyUtils.ResponsedResult() {
            @Override
            public void getResult(String result) {
                Log.e("adUrl", ad_UrlFromService + uuid);
                handleResult(result);
            }
        });
    }


    private void handleResult(String result) {
        Log.e("adResult", result);
        if (!TextUtils.isEmpty(result)) {
            try {
                //解析广告的json数据
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.getInt("status");
                if (status == 200) {
                    JSONArray ads = jsonObject.getJSONArray("data");
                    int length = ads.length();
                    if (length > 0) {
                        // Each pass replaces been, so after the loop it holds only the final array
                        // entry and earlier entries are dropped.
                        for (int i = 0; i < length; i++) {
                            been = new AdBeen();
                            JSONObject adObject = ads.getJSONObject(i);
                            been.uuid = adObject.getString("uuid");
                            been.name = adObject.getString("name");
                            been.adUrl = adObject.getString("adUrl");
                            been.videoUrl = adObject.getString("videoUrl");
                        }
                        // Compares against the uuid read at startup, not the one about to be
                        // saved: with "a" stored and "b" returned, isNewAd becomes true and "b" is
                        // saved for the next launch.
                        if (uuid.equals(been.uuid)) {
                            Constants.isNewAd = false;
                        } else {
                            Constants.isNewAd = true;
                        }
                        Log.e("isNewAd", Constants.isNewAd + "");
                        SharedPreferenceUtils.putValue(this, "uuid", been.uuid);

                    }
                }
            } catch (Exception e) {
                // Malformed JSON or missing keys end up here; been may then hold a partly filled
                // entry, and isNewAd keeps its previous value.
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        rlSplash = (RelativeLayout) findViewById(R.id.rl_splash);
        tvVision = (TextView) findViewById(R.id.tv_splash_vison);
    }


    /**
     * 初始化数据
     */
    private void initData() {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // Shows, for example, the app name followed by "V1.1"; if the lookup fails, the text
            // stays as the layout set it.
            tvVision.setText(getResources().getString(R.string.app_name) + "V" + packageInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //渐变动画
        alpha = new AlphaAnimation(0.0F, 1.0F);
        alpha.setDuration(2000);
        // Keeps the layout fully opaque after the fade instead of letting it snap back to
        // transparent.
        alpha.setFillAfter(true);
        //监听动画的过程。
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Navigation depends only on the animation, so the splash lasts about 2000 ms
                // however long the ad request takes.
                jumpToMainActivity();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rlSplash.startAnimation(alpha);
    }

    /**
     * 开启MainActivity
     */
    protected void jumpToMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        Bundle bundle = new Bundle();
        // been may still be null here if no ad response has been handled yet or the response had
        // no entries.
        bundle.putSerializable("AdBeen", been);
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    //友盟统计
    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is done by hand because automatic activity tracking was turned off in
        // onCreate.
        MobclickAgent.onPageStart("Splash"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Splash");
        MobclickAgent.onPause(this);
    }
}
