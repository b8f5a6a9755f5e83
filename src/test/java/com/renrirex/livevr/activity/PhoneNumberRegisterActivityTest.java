/*
 * Tests the screen that either registers a phone or resets its password, chosen by the "key"
 * extra. It covers asking for an SMS code, sending it back, the countdown on the code button and
 * the agreement link. The code the stub server sends is read from the activity's private
 * user_smscode field. The countdown's end time is a static field of TimeButton, which setup
 * zeroes.
 */
package com.renrirex.livevr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrirex.livevr.Net;
import com.renrirex.livevr.R;
import com.renrirex.livevr.utils.SharedPreferenceUtils;
import com.renrirex.livevr.view.TimeButton;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberRegisterActivityTest {

    @Before
    public void noCountRunning() {
        // endTime is static, so a countdown started in one test would otherwise carry into the
        // next and leave the button disabled.
        ReflectionHelpers.setStaticField(TimeButton.class, "endTime", 0L);
    }

    /**
     * The key extra picks the mode: the register label for a new account, the confirm label for a
     * forgotten password. setup() runs the activity through resume.
     */
    private static ActivityController<PhoneNumberRegisterActivity> open(String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneNumberRegisterActivity.class).putExtra("key", key);
        return Robolectric.buildActivity(PhoneNumberRegisterActivity.class, intent).setup();
    }

    private static void type(PhoneNumberRegisterActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Fills phone and password, asks for the SMS code and returns the code that came. */
    private static String askCode(PhoneNumberRegisterActivity screen, String phone) {
        type(screen, R.id.etUsernumber, phone);
        // The password contains a space and an ampersand, so the later login checks send it
        // URL-encoded as new%20pass%261.
        type(screen, R.id.etUserPassword, "new pass&1");
        screen.findViewById(R.id.timebutton).performClick();
        // user_smscode stays empty until the SMS reply is handled; its first non-empty value is
        // the code.
        Net.waitFor(() -> !ReflectionHelpers.<String>getField(screen, "user_smscode").isEmpty());
        return ReflectionHelpers.getField(screen, "user_smscode");
    }

    @Test
    public void registerWithTheSmsCode() throws Exception {
        PhoneNumberRegisterActivity register = open("注册").get();
        assertEquals("注册", ((TextView) register.findViewById(R.id.tv_register)).getText().toString());
        String phone = Net.newPhone();
        String code = askCode(register, phone);

        // Appending a digit makes the code wrong; the refusal is checked without any waiting, as
        // an animation on the code field with the screen still open.
        type(register, R.id.et_sms_code, code + "1");
        register.findViewById(R.id.tv_register).performClick();
        assertNotNull(register.findViewById(R.id.et_sms_code).getAnimation());
        assertFalse(register.isFinishing());

        type(register, R.id.et_sms_code, code);
        register.findViewById(R.id.tv_register).performClick();
        Net.waitFor(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("VR" + phone.substring(7), SharedPreferenceUtils.getValue(register, "nickName", ""));
        // Logging in on the stub server with the new password shows the account was created with
        // it.
        assertTrue(Net.get("http://api.vrapp.example/api/v10/login?phone=" + phone + "&passwd=new%20pass%261").contains("\"status\": 200"));
    }

    @Test
    public void resetAForgottenPasswordWithTheSmsCode() throws Exception {
        String phone = Net.newPhone();
        Net.get("http://api.vrapp.example/api/v10/register?phone=" + phone + "&passwd=oldpass1");
        PhoneNumberRegisterActivity reset = open("确认").get();
        // In reset mode the same submit button confirms the new password once the code matches.
        type(reset, R.id.et_sms_code, askCode(reset, phone));
        reset.findViewById(R.id.tv_register).performClick();
        Net.waitFor(reset::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Net.get("http://api.vrapp.example/api/v10/login?phone=" + phone + "&passwd=new%20pass%261").contains("\"status\": 200"));
    }

    @Test
    public void theCodeButtonCountsDownEvenAcrossReopeningTheScreen() {
        ActivityController<PhoneNumberRegisterActivity> first = open("注册");
        Button button = (Button) first.get().findViewById(R.id.timebutton);
        // A seven-digit phone is refused, so the button stays enabled and no countdown starts.
        type(first.get(), R.id.etUsernumber, "1390000");
        button.performClick();
        assertTrue(button.isEnabled());

        // A valid request disables the button and shows the 60-second countdown on its text.
        askCode(first.get(), Net.newPhone());
        assertFalse(button.isEnabled());
        assertEquals("60秒后重新获取", button.getText().toString());
        // The screen is destroyed and a new one opened; because the end time is static, the new
        // button starts disabled and is enabled again only after 60 seconds of looper time.
        first.pause().stop().destroy();

        Button reopened = (Button) open("注册").get().findViewById(R.id.timebutton);
        assertFalse(reopened.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(reopened.isEnabled());
        assertEquals("获取验证码", reopened.getText().toString());
    }

    @Test
    public void aRegisteredPhoneGoesToLoginAndAnUnknownOneToRegister() throws Exception {
        String phone = Net.newPhone();
        Net.get("http://api.vrapp.example/api/v10/register?phone=" + phone + "&passwd=oldpass1");
        PhoneNumberRegisterActivity register = open("注册").get();
        type(register, R.id.etUsernumber, phone);
        type(register, R.id.etUserPassword, "newpass1");
        // For a phone already registered, asking for a code in register mode finishes the screen
        // with a toast and opens login.
        register.findViewById(R.id.timebutton).performClick();
        Net.waitFor(register::isFinishing);
        assertEquals("您已注册,请登录", ShadowToast.getTextOfLatestToast());
        assertEquals(PhoneNumberLoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        PhoneNumberRegisterActivity reset = open("确认").get();
        // In reset mode an unknown phone goes the other way: the screen finishes and reopens this
        // screen in register mode.
        type(reset, R.id.etUsernumber, Net.newPhone());
        type(reset, R.id.etUserPassword, "newpass1");
        reset.findViewById(R.id.timebutton).performClick();
        Net.waitFor(reset::isFinishing);
        assertEquals("您未注册", ShadowToast.getTextOfLatestToast());
        assertEquals("注册", shadowOf(reset).getNextStartedActivity().getStringExtra("key"));
    }

    @Test
    public void theAgreementLinkOpensTheUserProtocol() {
        PhoneNumberRegisterActivity register = open("注册").get();
        register.findViewById(R.id.tv_protocol).performClick();
        // The protocol screen is started through the application's shadow; it is then built by
        // hand from that intent to check the page its WebView loads.
        Intent protocol = shadowOf(register.getApplication()).getNextStartedActivity();
        assertEquals(UserProtocolActivity.class.getName(), protocol.getComponent().getClassName());
        UserProtocolActivity shown = Robolectric.buildActivity(UserProtocolActivity.class, protocol).setup().get();
        assertEquals("http://www.service.example/agreement.html", shadowOf((WebView) shown.findViewById(R.id.webvew_protocol)).getLastLoadedUrl());
    }
}
