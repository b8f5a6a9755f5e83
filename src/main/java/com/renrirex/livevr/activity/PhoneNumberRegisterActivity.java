/*
 * Drives a phone-number screen with two modes chosen by the "key" intent extra: "注册" registers a
 * new account and "确认" changes the password of an existing one. Tapping the time button asks the
 * exist endpoint about the number. Depending on the mode and the answer, it then requests an SMS
 * code (stored in user_smscode), sends the user to login, or reopens this screen in register mode.
 * Tapping tv_register compares the typed code with the stored one before sending the register or
 * change request. A successful registration saves user fields locally, broadcasts the full record
 * in-process and closes the screen.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.livevr.MainActivity;
import com.renrirex.livevr.R;
import com.renrirex.livevr.been.UserInfoBeen;
import com.renrirex.livevr.utils.SharedPreferenceUtils;
import com.renrirex.livevr.utils.VolleyUtils;
import com.renrirex.livevr.view.TimeButton;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberRegisterActivity extends Activity {
    private EditText et_username;
    private EditText et_passwd;
    private EditText et_sms_code;
    /**
     * Starts empty, so no typed code can match until getSMSCode has stored a server value; a
     * mismatch only shakes the code field.
     */
    private String user_smscode = "";
    private TimeButton time_button;
    private TextView tv_register;
    /**
     * Mode label from the intent, also used as the submit button text. It is null when the extra
     * is missing, in which case the submit handler does nothing and testUserIsExist takes no
     * branch.
     */
    private String key = "";
    private RelativeLayout rl_agree;
    private ImageView iv_agree;
    private TextView tv_protocol;
    /**
     * Callers append the query string themselves; in the change and register requests only the
     * password goes through Uri.encode.
     */
    private String smsCodeUrl = "http://api.service.example/api/v10/sms/send";
    private String registerUrl = "http://api.service.example/api/v10/register";
    private String changeUrl = "http://api.service.example/api/v10/passwd/change";
    private String userIsExistUrl = "http://api.service.example/api/v10/register/exist?phone=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phonenumber);
        // Must run before initView, because initView writes key into the button label.
        getIntentData();
        initView();
        // time_button exists only after initView, so this call has to follow it; the bundle is
        // null on a fresh start.
        time_button.onCreate(savedInstanceState);
        initListener();
    }

    private void initListener() {
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: an 11-character number, a non-empty password, a non-empty
                // code, then a code equal to user_smscode. The first failing field is shaken and
                // nothing is sent; for example, a 10-digit number stops at the first check.
                if ("注册".equals(key)) {
                    if (TextUtils.isEmpty(et_username.getText().toString()) || et_username.getText().length() != 11) {
                        slightShake(et_username);
                    } else if (TextUtils.isEmpty(et_passwd.getText().toString())) {
                        slightShake(et_passwd);
                    } else if (TextUtils.isEmpty(et_sms_code.getText().toString())) {
                        slightShake(et_sms_code);
                    } else if (!et_sms_code.getText().toString().equals(user_smscode)) {
                        slightShake(et_sms_code);
                    } else {
                        //发出注册请求
                        userRegister(et_username.getText().toString(), et_passwd.getText().toString());
                    }
                } else if ("确认".equals(key)) {
                    // Same validation as register mode; only the request sent at the end differs.
                    if (TextUtils.isEmpty(et_username.getText().toString()) || et_username.getText().length() != 11) {
                        slightShake(et_username);
                    } else if (TextUtils.isEmpty(et_passwd.getText().toString())) {
                        slightShake(et_passwd);
                    } else if (TextUtils.isEmpty(et_sms_code.getText().toString())) {
                        slightShake(et_sms_code);
                    } else if (!et_sms_code.getText().toString().equals(user_smscode)) {
                        slightShake(et_sms_code);
                    } else {
                        //密码修改
                        changePasswd(et_username.getText().toString(), et_passwd.getText().toString());
                    }
                }
            }
        });

        time_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A code is requested only once the number and password pass; otherwise the
                // button's send state is switched off and no request is made.
                if (TextUtils.isEmpty(et_username.getText().toString()) || et_username.getText().length() != 11) {
                    slightShake(et_username);
                    time_button.setSendEnable(false);
                } else if (TextUtils.isEmpty(et_passwd.getText().toString())) {
                    slightShake(et_passwd);
                    time_button.setSendEnable(false);
                } else {
                    //请求用户是否已注册，并得到用户的验证码
                    testUserIsExist(et_username.getText().toString());
                }
            }
        });

        iv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tv_protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), UserProtocolActivity.class);
                startActivity(intent);
            }
        });

    }

    private void changePasswd(final String phone, final String passwd) {
        // The phone is inserted as typed, which validation has limited to 11 characters.
        VolleyUtils.getData(true, changeUrl + "?phone=" + phone + "&passwd=" + Uri.encode(passwd), null, this, true, new VolleyUtils.ResponsedResult() {
            @Override
            public void getResult(String result) {
                Log.e("changeUrl", changeUrl + "?phone=" + phone);
                Log.e("changeResult", result);
                handleChange(result);
            }
        });
    }

    private void handleChange(String result) {
        // An empty body, a status other than 200 or unparsable JSON all leave the screen open with
        // no message; parse errors are only printed.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                int status = object.getInt("status");
                if (status == 200) {
                    //成功后的处理
                    showToast("密码修改成功");
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void getIntentData() {
        // getStringExtra returns null when the extra is absent.
        key = getIntent().getStringExtra("key");
    }

    private void initView() {
        tv_protocol= (TextView) findViewById(R.id.tv_protocol);
        iv_agree = (ImageView) findViewById(R.id.iv_agree);
        rl_agree = (RelativeLayout) findViewById(R.id.rl_agree);
        et_username = (EditText) findViewById(R.id.etUsernumber);
        et_passwd = (EditText) findViewById(R.id.etUserPassword);
        et_sms_code = (EditText) findViewById(R.id.et_sms_code);
        time_button = (TimeButton) findViewById(R.id.timebutton);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_register.setText(key);
    }

    private void slightShake(View target) {
        if (target != null) {
            // A null view is ignored; the animation is loaded anew on each call.
            Animation cycleAnim = AnimationUtils.loadAnimation(this, R.anim.slight_horizontal_shake);
            target.startAnimation(cycleAnim);
        }
    }

    //根据用户名 获取用户的验证码
    private void getSMSCode(String user_smscode) {
        // The phone is read from et_username again when the request is built, not taken from a
        // parameter.
        VolleyUtils.getData(true, smsCodeUrl + "?phone=" + et_username.getText().toString(), null, this, true, new VolleyUtils.ResponsedResult() {
            @Override
            public void getResult(String result) {
                Log.e("registeractivity_smsUrl", smsCodeUrl + "?phone=" + et_username.getText().toString());
                try {
                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("status");
                    // Only a 200 status carrying data.smsCode updates user_smscode; otherwise the
                    // previously stored value is kept.
                    if (status == 200) {
                        JSONObject data = object.getJSONObject("data");
                        String smscode = data.getString("smsCode");
                        //保存返回的验证码
                        initUserSmsCode(smscode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //用户注册
    private void userRegister(final String phone, final String passwd) {
        VolleyUtils.getData(true, registerUrl + "?phone=" + phone + "&passwd=" + Uri.encode(passwd), null, this,
                true, new VolleyUtils.ResponsedResult() {
                    @Override
                    public void getResult(String result) {
                        Log.e("registerUrl", registerUrl + "?phone=" + phone);
                        handleResult(result);
                    }
                });
    }

    private void handleResult(String result) {
        // Unlike handleChange there is no empty check here, so an empty body throws JSONException,
        // which is caught and printed.
        try {
            JSONObject object = new JSONObject(result);
            int status = object.getInt("status");
            if (status == 200) {
                //将获取到的所有数据通过广播传出去
                UserInfoBeen userInfoBeen = new UserInfoBeen();

                // Every field is read with getString, so a missing key throws before anything is
                // saved or broadcast, and the screen stays open.
                JSONObject data = object.getJSONObject("data");
                String user_uuid = data.getString("user_uuid");
                userInfoBeen.user_uuid = user_uuid;
                String token = data.getString("token");
                userInfoBeen.token = token;
                String phoneNum = data.getString("phoneNum");
                userInfoBeen.phoneNum = phoneNum;
                String password = data.getString("password");
                userInfoBeen.password = password;
                String avatar = data.getString("avatar");
                userInfoBeen.avatar = avatar;
                String nickName = data.getString("nickName");
                userInfoBeen.nickName = nickName;
                String sex = data.getString("sex");
                userInfoBeen.sex = sex;
                String birthday = data.getString("birthday");
                userInfoBeen.birthday = birthday;
                String constellation = data.getString("constellation");
                userInfoBeen.constellation = constellation;
                String region = data.getString("region");
                userInfoBeen.region = region;
                String qq = data.getString("qq");
                userInfoBeen.qq = qq;
                String wechat = data.getString("wechat");
                userInfoBeen.wechat = wechat;
                String sina = data.getString("sina");
                userInfoBeen.sina = sina;
                //保存用户信息到本地
                SharedPreferenceUtils.putValue(this, "user_uuid", user_uuid);
                SharedPreferenceUtils.putValue(this, "token", token);
                SharedPreferenceUtils.putValue(this, "phoneNum", phoneNum);
                SharedPreferenceUtils.putValue(this, "nickName", nickName);
                SharedPreferenceUtils.putValue(this, "fromThird", false);

                //页面关闭之前发送一条广播
                Intent intent = new Intent();
                // The broadcast goes to in-process receivers registered for the "userName" action,
                // with the record attached as a Serializable extra under "user".
                intent.setAction("userName");
                intent.setClass(this, MainActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("user", userInfoBeen);
                intent.putExtras(b);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                showToast("注册成功");
                //友盟 手机注册用户统计
                MobclickAgent.onProfileSignIn(userInfoBeen.phoneNum);
                MobclickAgent.onEvent(this,"click_phoneregister");
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //初始化用户的短信验证码
    private void initUserSmsCode(String code) {
        this.user_smscode = code;
    }

    private void showToast(String data) {
        Toast.makeText(this, data, Toast.LENGTH_SHORT).show();
    }

    private void testUserIsExist(final String phone) {
        VolleyUtils.getData(true, userIsExistUrl + phone, null, this, true, new VolleyUtils.ResponsedResult() {
            @Override
            public void getResult(String result) {
                Log.e("userIsExist", userIsExistUrl + phone);
                Log.e("userIsExistResult", result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // There are four outcomes. An existing user in change mode, or a new user
                        // in register mode, enables the button and requests a code. An existing
                        // user in register mode goes to login. A new user in change mode is sent
                        // to a register-mode copy of this screen.
                        if (200 == object.getInt("status")) {
                            JSONObject data = object.getJSONObject("data");
                            boolean isExist = data.getBoolean("exist");
                            if (isExist) {
                                if ("确认".equals(key)) {
                                    time_button.setSendEnable(true);
                                    getSMSCode(user_smscode);
                                } else if ("注册".equals(key)) {
                                    time_button.setSendEnable(false);
                                    showToast("您已注册,请登录");
                                    //页面跳转
                                    gotoLoginActivity();
                                    finish();
                                }
                            } else {
                                //尚未注册
                                if ("确认".equals(key)) {
                                    time_button.setSendEnable(false);
                                    showToast("您未注册");
                                    //页面跳转
                                    finish();
                                    Intent intent = new Intent();
                                    intent.setClass(PhoneNumberRegisterActivity.this, PhoneNumberRegisterActivity.class);
                                    intent.putExtra("key", "注册");
                                    startActivity(intent);
                                } else if ("注册".equals(key)) {
                                    time_button.setSendEnable(true);
                                    getSMSCode(user_smscode);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void gotoLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(this, PhoneNumberLoginActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes destruction on to the time button, matching the onCreate call made after
        // initView.
        time_button.onDestroy();
        key = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call so analytics can time this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
