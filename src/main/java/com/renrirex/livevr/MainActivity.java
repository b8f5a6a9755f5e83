/*
 * Main screen: the video list fragment sits in fl_content, and settings, feedback and
 * change-password fragments replace it on the back stack. Each back-stack change shows or hides
 * the title bar's send and confirm views depending on which fragment is shown. The nickname comes
 * from preferences at start and from the local "userName" broadcast later. An ad passed in the
 * launch intent opens the player with its video URL.
 */
package com.renrirex.livevr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrirex.livevr.activity.MD360PlayerActivity2;
import com.renrirex.livevr.been.AdBeen;
import com.renrirex.livevr.been.UserInfoBeen;
import com.renrirex.livevr.fragment.FeedbackFragment;
import com.renrirex.livevr.fragment.ModifyPasswdFragment;
import com.renrirex.livevr.fragment.SettingFragment;
import com.renrirex.livevr.fragment.VideoListFragment;
import com.renrirex.livevr.popupwindow.CustomRegisterBoard;
import com.renrirex.livevr.service.LongRunningService;
import com.renrirex.livevr.utils.SharedPreferenceUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 主页面：广告、视频列表；用户入口与设置入口
 */
public class MainActivity extends FragmentActivity implements SettingFragment.SwitchFragmentForFeedback,
        SettingFragment.SwitchFragmentForChangePasswd, FragmentManager.OnBackStackChangedListener {

    /**
     * tv_send and tv_confirm are handed out through getters and toggled in onBackStackChanged.
     */
    private TextView tv_user, tv_setting, tv_send, tv_confirm;
    private ImageView iv_ad;
    /**
     * Read once in onCreate and captured by the ad click listener.
     */
    private AdBeen adBeen;

    // 登录、注册、退出登录时的广播
    private BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UserInfoBeen user = (UserInfoBeen) intent.getSerializableExtra("user");
            // With no "user" extra the name is empty, and showUser falls back to the login text.
            showUser(user == null ? "" : user.nickName);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tv_user = (TextView) findViewById(R.id.tv_user);
        tv_setting = (TextView) findViewById(R.id.tv_setting);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        iv_ad = (ImageView) findViewById(R.id.iv_ad);

        adBeen = (AdBeen) getIntent().getSerializableExtra("AdBeen");
        // With no ad extra this code leaves the ad view's visibility as the layout sets it.
        if (adBeen != null) {
            iv_ad.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(adBeen.adUrl, iv_ad);
            iv_ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, MD360PlayerActivity2.class);
                    intent.putExtra("videoidUrl", adBeen.videoUrl);
                    startActivity(intent);
                }
            });
        }

        showUser(SharedPreferenceUtils.getValue(this, "nickName", ""));
        tv_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The register board opens only when no token is saved. With a token the click
                // does nothing.
                if (TextUtils.isEmpty(SharedPreferenceUtils.getValue(MainActivity.this, "token", ""))) {
                    new CustomRegisterBoard(MainActivity.this).showAtLocation(v, Gravity.CENTER, 0, 0);
                }
            }
        });
        tv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new SettingFragment());
            }
        });

        // Registered before any transaction so every later change is reported. The initial add is
        // not on the back stack, so popping the first replaced fragment returns to the list.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, new VideoListFragment()).commit();
        // Registered here and removed in onDestroy, so nickname updates also arrive while the
        // activity is in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(userReceiver, new IntentFilter("userName"));
        // Started on every creation of this activity.
        startService(new Intent(this, LongRunningService.class));
    }

    private void showUser(String nickName) {
        tv_user.setText(TextUtils.isEmpty(nickName) ? "登录" : nickName);
    }

    private void showFragment(Fragment fragment) {
        // Back pops to the previous content and fires onBackStackChanged.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).addToBackStack(null).commit();
    }

    // 标题栏的发送、确认只在意见反馈、修改密码页面显示
    @Override
    public void onBackStackChanged() {
        // Reads whatever fragment is in the container after the change, so both push and pop are
        // covered. For example, settings → feedback shows send, and back to settings hides it
        // again.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fl_content);
        tv_send.setVisibility(shown instanceof FeedbackFragment ? View.VISIBLE : View.GONE);
        tv_confirm.setVisibility(shown instanceof ModifyPasswdFragment ? View.VISIBLE : View.GONE);
    }

    /**
     * Expose the title-bar views that onBackStackChanged shows or hides.
     */
    public TextView getTextSend() {
        return tv_send;
    }

    public TextView getTextConfirm() {
        return tv_confirm;
    }

    @Override
    public void switchFeedback() {
        showFragment(new FeedbackFragment());
    }

    @Override
    public void switchChangePasswd() {
        showFragment(new ModifyPasswdFragment());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause for the analytics library's session tracking.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
