/*
 * A settings screen that shows the cache size with a clear action, plus rows for feedback,
 * password change and logout. The rows' visibility follows the saved login state. The host
 * activity must implement both switch interfaces: onAttach casts it to each, and the feedback and
 * change-password rows call back into it to swap screens. Logout blanks the stored user fields,
 * sends a local broadcast carrying an empty user name, and hides the rows that need a login. Page
 * start and end are reported to analytics.
 */
package com.renrirex.livevr.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.livevr.MainActivity;
import com.renrirex.livevr.R;
import com.renrirex.livevr.utils.DataClearCacheUtil;
import com.renrirex.livevr.utils.SharedPreferenceUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 文件描述：设置界面
 */

public class SettingFragment extends Fragment {

    private RelativeLayout rl_clear_cache, rl_feedback, rl_exit, rl_change;
    private TextView tv_show_cache;
    private String currentCacheSize;
    private SwitchFragmentForFeedback switchFragmentForFeedback;
    private SwitchFragmentForChangePasswd switchFragmentForChangePasswd;

    /**
     * Both interfaces are cast from the same context, so a host that lacks either one throws
     * ClassCastException on attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        switchFragmentForFeedback = (SwitchFragmentForFeedback) context;
        switchFragmentForChangePasswd = (SwitchFragmentForChangePasswd) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must come first, because getCacheData writes into tv_show_cache, which initView
        // looks up.
        View view = inflater.inflate(R.layout.fragment_setting, null);
        initView(view);
        getCacheData();
        return view;
    }

    private void initView(View view) {
        rl_change = (RelativeLayout) view.findViewById(R.id.rl_change);
        rl_exit = (RelativeLayout) view.findViewById(R.id.rl_exit);
        rl_feedback = (RelativeLayout) view.findViewById(R.id.rl_feedback);
        // An empty token means logged out, so both login-only rows are hidden. When logged in,
        // feedback is shown, and password change is shown only when fromThird is false.
        if (TextUtils.isEmpty(SharedPreferenceUtils.getValue(getActivity(), "token", ""))) {
            rl_change.setVisibility(View.GONE);
            rl_feedback.setVisibility(View.GONE);
        } else {

            // 如果是第三方登录，不能修改密码
            if (SharedPreferenceUtils.getValue(getActivity(), "fromThird", false)) {
                rl_change.setVisibility(View.GONE);
            } else {
                rl_change.setVisibility(View.VISIBLE);
            }
            rl_feedback.setVisibility(View.VISIBLE);
        }
        tv_show_cache = (TextView) view.findViewById(R.id.tv_show_cache);
        rl_clear_cache = (RelativeLayout) view.findViewById(R.id.rl_clear_cache);
        currentCacheSize = tv_show_cache.getText().toString();
        initListener();
    }

    private void initListener() {
        rl_clear_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String currentCacheSize = tv_show_cache.getText().toString();

                // Only the exact text "0.0Byte" counts as an empty cache. Any other label opens
                // the confirmation dialog, including the layout's own text left in place when the
                // size lookup failed.
                if ("0.0Byte".equals(currentCacheSize)) {
                    Toast.makeText(getActivity(), "缓存已清除", Toast.LENGTH_SHORT).show();
                } else {
                    showDialog();
                }
            }
        });

        rl_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragmentForFeedback.switchFeedback();
            }
        });

        rl_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragmentForChangePasswd.switchChangePasswd();
            }
        });

        rl_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every saved login key is reset, and fromThird goes back to false so the next
                // login starts from the plain-account state.
                SharedPreferenceUtils.putValue(getActivity(), "user_uuid", "");
                SharedPreferenceUtils.putValue(getActivity(), "token", "");
                SharedPreferenceUtils.putValue(getActivity(), "phoneNum", "");
                SharedPreferenceUtils.putValue(getActivity(), "nickName", "");
                SharedPreferenceUtils.putValue(getActivity(), "userIcon", "");
                SharedPreferenceUtils.putValue(getActivity(), "fromThird", false);
                // Receivers registered for the action "userName" get an empty userName extra, so
                // they can show the logged-out state.
                Intent intent = new Intent();
                intent.setAction("userName");
                intent.setClass(getActivity(), MainActivity.class);
                intent.putExtra("userName", "");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                // The token cleared just above is read again; when it is empty the login-only rows
                // are hidden in place. They need hiding here because initView set their visibility
                // only once.
                if (TextUtils.isEmpty(SharedPreferenceUtils.getValue(getActivity(), "token", ""))) {
                    showToast("您已经退出！");
                    rl_change.setVisibility(View.GONE);
                    rl_feedback.setVisibility(View.GONE);
                } else {
                    showToast("成功退出登录");
                }
            }
        });
    }

    private void showToast(String data) {
        Toast.makeText(getActivity(), data, Toast.LENGTH_SHORT).show();
    }

    /**
     * Confirming clears all cache and then reads the size again into the label. The neutral button
     * does nothing beyond closing the dialog.
     */
    private void showDialog() {
        new AlertDialog.Builder(getActivity()).setTitle("清除缓存")
                .setMessage("是否清除本应用所有缓存？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DataClearCacheUtil.clearAllCache(getActivity());
                        getCacheData();
                    }
                })
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 不做任何操作
                    }
                }).show();
    }

    /**
     * 获取缓存数据
     */
    private void getCacheData() {
        // Any exception from the size lookup is caught and printed, which leaves the label's
        // previous text unchanged.
        try {
            tv_show_cache.setText(DataClearCacheUtil.getTotalCacheSize(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SettingFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SettingFragment");
    }

    /**
     * Implemented by the host activity and reached through the reference cast in onAttach, so
     * tapping feedback switches screens there.
     */
    public interface SwitchFragmentForFeedback {
        void switchFeedback();
    }

    /**
     * Also implemented by the host activity; the change row calls it only when that row is visible
     * for a non-third-party login.
     */
    public interface SwitchFragmentForChangePasswd {
        void switchChangePasswd();
    }
}
