/*
 * Signs a user in with a phone number and password in two GET requests. The first asks whether the
 * number is registered, and only if it is does the second send the number and password to the
 * login endpoint. A successful login stores the user's identifiers and token in shared
 * preferences, sends the user in a local broadcast and closes the screen. An unregistered number
 * is sent on to PhoneNumberRegisterActivity. Input is checked before any request, and a shake
 * animation marks the field that fails.
 */
package com.renrirex.livevr.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.livevr.MainActivity;
import com.renrirex.livevr.R;
import com.renrirex.livevr.been.UserInfoBeen;
import com.renrirex.livevr.utils.SharedPreferenceUtils;
import com.renrirex.livevr.utils.VolleyUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberLoginActivity extends Activity {
    private EditText et_usernumber, et_passwd;
    private TextView tv_login, tv_forget_passwd, tv_new_user;
    /**
     * Second step; the phone and password are appended as query parameters.
     */
    private String loginUrl = "http://api.vrapp.example/api/v10/login";
    /**
     * First step, queried with the phone number only.
     */
    private String existUrl = "http://api.vrapp.example/api/v10/register/exist";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phonenumber);
        // Views are looked up before initListener calls methods on them.
        initView();
        initListener();
    }

    private void initListener() {
        tv_new_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // New-user and forgotten-password both open the register screen and close this
                // one; only the "key" extra differs between them.
                GotoRegisterActivity("注册");
                finish();
            }
        });
        tv_forget_passwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GotoRegisterActivity("确认");
                finish();
            }
        });
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number must be non-empty and exactly 11 characters; its content is not
                // checked. Only the first failing field shakes, and no request is made.
                if (TextUtils.isEmpty(et_usernumber.getText().toString()) ||
                        et_usernumber.getText().toString().length() != 11) {
                    slightShake(et_usernumber);
                } else if (TextUtils.isEmpty(et_passwd.getText().toString())) {
                    slightShake(et_passwd);
                } else {
                    login(et_usernumber.getText().toString(), et_passwd.getText().toString());
                }
            }
        });
    }

    private void showToast(String data) {
        Toast.makeText(this, data, Toast.LENGTH_SHORT).show();
    }

    private void GotoRegisterActivity(String key) {
        Intent intent = new Intent();
        intent.putExtra("key", key);
        intent.setClass(this, PhoneNumberRegisterActivity.class);
        startActivity(intent);
    }

    private void login(String phone, String passwd) {
        // Only starts the registration check; the login request follows from that check's
        // callback.
        isUserExist(phone, passwd);
    }


    private void isUserExist(final String phone, final String passwd) {
        // Uri.encode escapes characters such as + or & so that they cannot break the query string.
        VolleyUtils.getData(true, existUrl + "?phone=" + Uri.encode(phone), null, this, true,
                new VolleyUtils.ResponsedResult() {
            @Override
            public void getResult(String result) {
                Log.e("exist", existUrl + "?phone=" + phone);
                Log.e("existResult", result);
                    handleExistResult(result, phone, passwd);
            }
        });
    }

    private void handleExistResult(String result, String phone, String passwd) {
        // An empty body, a status other than 200, or malformed JSON all end here with no message
        // to the user.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("status") == 200) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    boolean isexist = data.getBoolean("exist");

                    // An unregistered number opens registration with the same key as the new-user
                    // link, and this screen closes.
                    if (isexist) {
                        getLoginData(phone, passwd);
                    } else {
                        Toast.makeText(this, "您未注册……", Toast.LENGTH_SHORT).show();
                        GotoRegisterActivity("注册");
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void getLoginData(final String phone, final String passwd) {
        // The password travels percent-encoded in the query of a GET URL.
        VolleyUtils.getData(true, loginUrl + "?phone=" + Uri.encode(phone) + "&passwd=" + Uri.encode(passwd), null,
                PhoneNumberLoginActivity.this, true, new VolleyUtils.ResponsedResult() {
                    @Override
                    public void getResult(String result) {
                        Log.e("loginUrl", loginUrl + "?phone=" + phone);
                        handleResult(result);
                    }
                });
    }

    /**
     * A field missing from data makes getString throw before anything is stored, so preferences
     * stay unchanged. An empty result fails the same way in the JSONObject constructor.
     */
    private void handleResult(String result) {
        try {
            final JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("status") == 200) {
                UserInfoBeen user = new UserInfoBeen();
                JSONObject data = jsonObject.getJSONObject("data");
                String user_uuid = data.getString("user_uuid");
                user.user_uuid = user_uuid;
                String token = data.getString("token");
                user.token = token;
                String phoneNum = data.getString("phoneNum");
                user.phoneNum = phoneNum;
                user.password = data.getString("password");
                user.avatar = data.getString("avatar");
                user.nickName = data.getString("nickName");
                user.sex = data.getString("sex");
                user.birthday = data.getString("birthday");
                user.constellation = data.getString("constellation");
                user.region = data.getString("region");
                user.qq = data.getString("qq");
                user.wechat = data.getString("wechat");
                user.sina = data.getString("sina");

                // Only these five values are persisted; the full user object travels only in the
                // broadcast below.
                SharedPreferenceUtils.putValue(PhoneNumberLoginActivity.this, "nickName", user.nickName);
                SharedPreferenceUtils.putValue(PhoneNumberLoginActivity.this, "user_uuid", user_uuid);
                SharedPreferenceUtils.putValue(PhoneNumberLoginActivity.this, "token", token);
                SharedPreferenceUtils.putValue(PhoneNumberLoginActivity.this, "phoneNum", phoneNum);
                SharedPreferenceUtils.putValue(PhoneNumberLoginActivity.this, "fromThird", false);

                Intent intent = new Intent();
                // Sent through LocalBroadcastManager rather than started, so it reaches only
                // receivers registered in this process for the "userName" action. The user rides
                // in the "user" extra, which requires UserInfoBeen to be Serializable.
                intent.setAction("userName");
                intent.setClass(this, MainActivity.class);

                Bundle mBundle = new Bundle();
                mBundle.putSerializable("user", user);
                intent.putExtras(mBundle);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                showToast("登录成功");

                // The analytics sign-in is keyed by the phone number.
                MobclickAgent.onProfileSignIn(user.phoneNum);
                MobclickAgent.onEvent(this, "click_phonelogin");
                finish();
            } else if (jsonObject.getInt("status") == 40008) {
                showToast("密码不正确！");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        et_usernumber = (EditText) findViewById(R.id.etUsernumber);
        et_passwd = (EditText) findViewById(R.id.etUserPassword);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_forget_passwd = (TextView) findViewById(R.id.tv_forget_passwd);
        tv_new_user = (TextView) findViewById(R.id.tv_newuser);
    }

    private void slightShake(View target) {
        // A null view is ignored.
        if (target != null) {
            Animation cycleAnim = AnimationUtils.loadAnimation(this, R.anim.slight_horizontal_shake);
            target.startAnimation(cycleAnim);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The analytics resume call here is paired with the pause call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
