/*
 * Tests the settings panel of MainActivity: cache size and clearing, logging out, sending feedback
 * and changing the password. settings() can register a fresh user on the stub server and copy the
 * reply's user fields into preferences as a login would, then opens MainActivity and taps the
 * settings tab. click() taps a view and drains the looper for checks made on the device. toast()
 * waits for text that arrives only with a server reply.
 */
package com.renrirex.livevr.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrirex.livevr.MainActivity;
import com.renrirex.livevr.Net;
import com.renrirex.livevr.R;
import com.renrirex.livevr.utils.SharedPreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /**
     * The phone from the last settings(true) call, used to check the nickname and to log in with
     * the changed password.
     */
    private String phone;

    /** Registers a user and saves it as the login does; returns MainActivity with its settings on screen. */
    private MainActivity settings(boolean loggedIn) throws Exception {
        if (loggedIn) {
            phone = Net.newPhone();
            // The register reply's data object holds the four keys copied below, each stored in
            // preferences under the same name.
            JSONObject user = new JSONObject(Net.get("http://api.vrapp.example/api/v10/register?phone=" + phone + "&passwd=oldpass1")).getJSONObject("data");
            for (String key : new String[]{"user_uuid", "token", "phoneNum", "nickName"}) {
                SharedPreferenceUtils.putValue(RuntimeEnvironment.getApplication(), key, user.getString(key));
            }
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_setting).performClick();
        // Idling lets the settings panel come up before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Enough for checks made on the device; a result that needs a server reply is awaited with
     * toast() instead.
     */
    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls until the latest toast has exactly this text, which for a server reply is only after
     * Net.waitFor has idled the looper long enough.
     */
    private static void toast(String expected) {
        Net.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settingsShowTheCacheSizeAndClearIt() throws Exception {
        // no picture downloads, so nothing else writes to the cache while it is measured
        ImageLoader.getInstance().denyNetworkDownloads(true);
        MainActivity main = settings(false);
        // 2048 zero bytes in the cache directory give the size a nonzero value to show.
        try (FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "page.tmp"))) {
            out.write(new byte[2048]);
        }
        // Going back to the list and opening settings again makes the panel show a size taken
        // after the file exists.
        main.onBackPressed();
        ListView list = (ListView) main.findViewById(R.id.lv_video);
        Net.waitFor(() -> list.getAdapter().getCount() > 0);
        click(main, R.id.tv_setting);
        TextView size = (TextView) main.findViewById(R.id.tv_show_cache);
        assertNotEquals("0.0Byte", size.getText().toString());

        click(main, R.id.rl_clear_cache);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0.0Byte", size.getText().toString());
        assertFalse(new File(main.getCacheDir(), "page.tmp").exists());
        // With the cache already empty, a second click on clear leads straight to the cleared
        // toast.
        click(main, R.id.rl_clear_cache);
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        // ImageLoader is a single shared instance, so downloads are allowed again for later tests.
        ImageLoader.getInstance().denyNetworkDownloads(false);
    }

    @Test
    public void logOutShowsNobodyLoggedIn() throws Exception {
        MainActivity main = settings(true);
        TextView user = (TextView) main.findViewById(R.id.tv_user);
        assertEquals("VR" + phone.substring(7), user.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_feedback).getVisibility());

        // Exiting shows a toast, empties the stored token, puts back the logged-out label and
        // hides the rows that need a user.
        click(main, R.id.rl_exit);
        assertEquals("您已经退出！", ShadowToast.getTextOfLatestToast());
        assertEquals("登录", user.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.rl_feedback).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_change).getVisibility());
        assertEquals("", SharedPreferenceUtils.getValue(main, "token", ""));
    }

    @Test
    public void sendFeedbackOfAtMostAHundredCharacters() throws Exception {
        MainActivity main = settings(true);
        // The send panel stays hidden until the feedback row is clicked.
        assertEquals(View.GONE, main.getTextSend().getVisibility());
        click(main, R.id.rl_feedback);
        assertEquals(View.VISIBLE, main.getTextSend().getVisibility());
        EditText content = (EditText) main.findViewById(R.id.et_submit_content);

        click(main, R.id.tv_send);
        assertEquals("请输入您的意见！", ShadowToast.getTextOfLatestToast());
        // 101 null characters, each replaced by the same character, make text one over the
        // 100-character limit.
        content.setText(new String(new char[101]).replace('\0', '好'));
        click(main, R.id.tv_send);
        assertEquals("100个字符以内", ShadowToast.getTextOfLatestToast());
        content.setText("画面很清楚");
        click(main, R.id.tv_send);
        // A valid text is sent to the server, so the reply's toast is awaited.
        toast("您的意见管理员已经收到了！");

        // Back closes the feedback panel and shows the settings rows again, while the activity
        // stays open.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.getTextSend().getVisibility());
        assertTrue(main.findViewById(R.id.rl_feedback).isShown());
    }

    @Test
    public void changeThePasswordToTwoEqualOnesOfSixToTwentyCharacters() throws Exception {
        MainActivity main = settings(true);
        click(main, R.id.rl_change);
        assertEquals(View.VISIBLE, main.getTextConfirm().getVisibility());
        EditText passwd = (EditText) main.findViewById(R.id.et_inut_new_passwd);
        EditText confirm = (EditText) main.findViewById(R.id.et_confirm);

        // Three equal characters fail the six-to-twenty length rule; two valid but different
        // passwords then fail the equality rule.
        passwd.setText("abc");
        confirm.setText("abc");
        click(main, R.id.tv_confirm);
        assertEquals("密码不得小于六位，不得大于20位", ShadowToast.getTextOfLatestToast());
        passwd.setText("new pass&1");
        confirm.setText("new pass&2");
        click(main, R.id.tv_confirm);
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        confirm.setText("new pass&1");
        click(main, R.id.tv_confirm);
        toast("密码修改成功！");
        // Logging in on the stub server with the new password shows the change was stored there.
        assertTrue(Net.get("http://api.vrapp.example/api/v10/login?phone=" + phone + "&passwd=new%20pass%261").contains("\"status\": 200"));
    }
}
