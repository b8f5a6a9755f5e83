/*
 * Changes the logged-in user's password. The confirm button comes from the hosting MainActivity,
 * and its listener checks two entries. It then sends the new password and the stored user_uuid as
 * query parameters of a GET request to the modify endpoint. Invalid input shakes the field with an
 * animation and shows a toast. The reply's JSON status chooses between a success toast and a
 * generic failure toast, and page start and end go to analytics.
 */
package com.renrirex.livevr.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.livevr.MainActivity;
import com.renrirex.livevr.R;
import com.renrirex.livevr.constants.Constants;
import com.renrirex.livevr.utils.SharedPreferenceUtils;
import com.renrirex.livevr.utils.VolleyUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswdFragment extends Fragment {

    private EditText et_new_passwd;
    private EditText et_confirm;
    private String modifyPasswdUrl = Constants.BASEURLV1 + Constants.MODIFY_PASSWD;
    private TextView textConfirm;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // textConfirm must be fetched before initListener attaches to it. The cast requires the
        // host to be MainActivity.
        textConfirm = ((MainActivity) getActivity()).getTextConfirm();
        View view = inflater.inflate(R.layout.fragment_changepasswd, null);
        initView(view);
        initListener();
        return view;
    }

    private void initListener() {
        textConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // These empty checks only shake the field and do not return. For example, an empty
                // new password shakes here, fails the 6 to 20 length check below, shakes again and
                // shows the length toast.
                if (TextUtils.isEmpty(et_new_passwd.getText().toString())) {
                    slightShake(et_new_passwd);
                }
                if (TextUtils.isEmpty(et_confirm.getText().toString())) {
                    slightShake(et_confirm);
                }
                // Both lengths are checked on untrimmed text within 6 to 20 inclusive, but
                // equality compares trimmed text. So "abcdef " and "abcdef" are accepted as
                // matching.
                if (et_new_passwd.getText().toString().length() >= 6 && et_new_passwd.getText().toString().length() <= 20) {
                    if (et_confirm.getText().toString().length() >= 6 && et_confirm.getText().toString().length() <= 20) {
                        if (!et_new_passwd.getText().toString().trim().equals(et_confirm.getText().toString().trim())) {
                            slightShake(et_new_passwd);
                            slightShake(et_confirm);
                            showToast("密码不一致");
                        } else {
                            // The confirm field's untrimmed text is what gets sent as the new
                            // password.
                            modifyPasswd(SharedPreferenceUtils.getValue(getActivity(), "user_uuid", ""), et_confirm.getText().toString());
                        }
                    } else {
                        slightShake(et_confirm);
                        showToast("密码不得小于六位，不得大于20位");
                    }
                } else {

                    slightShake(et_new_passwd);
                    showToast("密码不得小于六位，不得大于20位");
                }
            }
        });
    }

    private void modifyPasswd(final String user_uuid, final String passwd) {
        // Uri.encode escapes reserved characters in the password, such as & or #, so they stay
        // inside the passwd parameter.
        VolleyUtils.getData(true, modifyPasswdUrl + "?user_uuid=" + user_uuid + "&passwd=" + Uri.encode(passwd), null, getActivity(), true, new VolleyUtils.ResponsedResult() {
            @Override
            public void getResult(String result) {
                // Only the uuid part of the URL is logged, not the password parameter.
                Log.e("changePasswdUrl", modifyPasswdUrl + "?user_uuid=" + user_uuid);
                Log.e("changePasswdResult", result);
                // 处理修改密码信息
                handleChangePasswd(result);
            }
        });
    }

    /**
     * An empty reply, a non-200 status and a JSON error all show the same failure toast. Only
     * status 200, which is HTTP_OK, reports success.
     */
    private void handleChangePasswd(String result) {
        if (TextUtils.isEmpty(result)) {
            showToast("出现了点问题，休息一会儿吧!");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("status") == HttpURLConnection.HTTP_OK) {
                    showToast("密码修改成功！");

                } else {
                    showToast("出现了点问题，休息一会儿吧！");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast("出现了点问题，休息一会儿吧！");
            }
        }
    }

    private void showToast(String data) {
        Toast.makeText(getActivity(), data, Toast.LENGTH_SHORT).show();
    }

    private void initView(View view) {
        et_new_passwd = (EditText) view.findViewById(R.id.et_inut_new_passwd);
        et_confirm = (EditText) view.findViewById(R.id.et_confirm);
    }

    /**
     * A null target is skipped. The shake animation is loaded fresh on each call and played on the
     * given view.
     */
    private void slightShake(View target) {
        if (target != null) {
            //晃动动画、抖动动画
            final Animation cycleAnim = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slight_horizontal_shake);
            target.startAnimation(cycleAnim);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ModifyPasswdFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ModifyPasswdFragment");
    }
}
