/*
 * Covers login by phone. It reaches the login screen from MainActivity's user label through a
 * popup, then checks a successful login that stores the phone and shows the nickname on the label,
 * and three kinds of failure. Accounts are registered directly on the stub server with a fresh
 * random phone per test, so tests don't share users.
 */
package com.renrirex.livevr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrirex.livevr.MainActivity;
import com.renrirex.livevr.Net;
import com.renrirex.livevr.R;
import com.renrirex.livevr.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberLoginActivityTest {

    /**
     * Builds a fresh login screen, fills both fields and clicks login without waiting; each caller
     * waits for a toast or for the screen to finish, as its case needs.
     */
    private static PhoneNumberLoginActivity tryLogin(String phone, String passwd) {
        PhoneNumberLoginActivity login = Robolectric.buildActivity(PhoneNumberLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsernumber)).setText(phone);
        ((EditText) login.findViewById(R.id.etUserPassword)).setText(passwd);
        login.findViewById(R.id.tv_login).performClick();
        return login;
    }

    @Test
    public void theUserEntryLogsInByPhoneAndMainActivityShowsTheNickName() throws Exception {
        String phone = Net.newPhone();
        Net.get("http://api.vrapp.example/api/v10/register?phone=" + phone + "&passwd=secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView user = (TextView) main.findViewById(R.id.tv_user);
        assertEquals("登录", user.getText().toString());

        user.performClick();
        // The popup is recorded by the application's shadow, not by the activity's.
        PopupWindow board = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(board.isShowing());
        board.getContentView().findViewById(R.id.ll_phonenumber).performClick();
        assertFalse(board.isShowing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PhoneNumberLoginActivity.class.getName(), next.getComponent().getClassName());

        PhoneNumberLoginActivity login = tryLogin(phone, "secret1");
        // A successful login finishes the screen once the server's reply is handled.
        Net.waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, SharedPreferenceUtils.getValue(login, "phoneNum", ""));
        // The user label in MainActivity shows the new name only after another looper pass.
        shadowOf(Looper.getMainLooper()).idle();
        // The nickname is VR plus the phone's last four digits: for 13912345678, substring(7)
        // gives 5678.
        assertEquals("VR" + phone.substring(7), user.getText().toString());
    }

    @Test
    public void aShortPhoneAWrongPasswordAndAnUnknownPhoneDoNotLogIn() throws Exception {
        // Seven digits fail the length check: the number field gets an animation, and even after
        // idling there is no toast and the screen stays open.
        PhoneNumberLoginActivity shortPhone = tryLogin("1390000", "secret1");
        assertNotNull(shortPhone.findViewById(R.id.etUsernumber).getAnimation());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertFalse(shortPhone.isFinishing());

        String phone = Net.newPhone();
        Net.get("http://api.vrapp.example/api/v10/register?phone=" + phone + "&passwd=secret1");
        PhoneNumberLoginActivity wrong = tryLogin(phone, "secret2");
        // A wrong password gives a toast from the reply but leaves the screen open.
        Net.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("密码不正确！", ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());

        // An unregistered phone finishes the login screen and opens the register screen with its
        // key extra set to the register label.
        PhoneNumberLoginActivity unknown = tryLogin(Net.newPhone(), "secret1");
        Net.waitFor(unknown::isFinishing);
        assertEquals("您未注册……", ShadowToast.getTextOfLatestToast());
        Intent register = shadowOf(unknown).getNextStartedActivity();
        assertEquals(PhoneNumberRegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("注册", register.getStringExtra("key"));
    }
}
