/*
 * Runs the password-reset flow on Robolectric against the test server that ServerTest provides.
 * Each test reaches the reset screen the way a user does: from the home page to Login in the
 * drawer, then through the reset link. All three activities are kept in fields so later checks can
 * see which of them finished. sendCode must run before checkCode, because checkCode reads the code
 * the server last issued for the phone. Success is judged from the stored login prefs and from
 * logging in again.
 */
package net.bririvan.client.login;

import android.content.Intent;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.ServerTest;
import net.bririvan.client.activity.homepage.HomePageActivity;
import net.bririvan.client.activity.login.ForgetPasswordActivity;
import net.bririvan.client.activity.login.LoginActivity;
import net.bririvan.client.activity.login.ModifyPasswordActivity;
import net.bririvan.client.utils.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static net.bririvan.client.AppTestSupport.*;
import static net.bririvan.client.login.AccountSteps.NAME;
import static net.bririvan.client.login.AccountSteps.PHONE;
import static net.bririvan.client.login.AccountSteps.PSD;
import static net.bririvan.client.login.AccountSteps.alert;
import static net.bririvan.client.login.AccountSteps.click;
import static net.bririvan.client.login.AccountSteps.drawerName;
import static net.bririvan.client.login.AccountSteps.home;
import static net.bririvan.client.login.AccountSteps.toast;
import static net.bririvan.client.login.LoginTest.login;
import static net.bririvan.client.login.LoginTest.loginFromDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forgotten password: the SMS code, its check, the new password, and Login afterwards. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest extends ServerTest {

    /**
     * Kept so the drawer name can be read after the new password logs in.
     */
    private HomePageActivity home;
    /**
     * Stays open under the reset screens; the first test logs in with it afterwards.
     */
    private LoginActivity login;
    private ForgetPasswordActivity forget;

    @Before
    public void setUp() {
        home = home();
        login = loginFromDrawer(home);
        // Robolectric records a started activity rather than showing it, so the next line obtains
        // the reset screen itself.
        login.findViewById(R.id.login_wangjimima_tv).performClick();
        forget = open(ForgetPasswordActivity.class);
    }

    /**
     * Asks the server for a code. A disabled button afterwards shows the send was accepted and
     * that a resend must wait.
     */
    private void sendCode(String phone) {
        type(forget, R.id.forgetPassword_shoujihao_et, phone);
        click(forget, R.id.getCode_button);
        toast("验证码已发送");
        assertFalse(forget.findViewById(R.id.getCode_button).isEnabled());
    }

    /**
     * Types the code the server last issued for this phone and follows the recorded start, which
     * must carry that phone as the "phone" extra. The modify screen is built from that same intent
     * so it receives the extra.
     */
    private ModifyPasswordActivity checkCode(String phone) {
        type(forget, R.id.forgetPassword_yanzhengma_et, server.lastCode(phone));
        click(forget, R.id.forgetPassword_next_button);
        Intent intent = next(ModifyPasswordActivity.class);
        assertEquals(phone, intent.getStringExtra("phone"));
        return Robolectric.buildActivity(ModifyPasswordActivity.class, intent).setup().get();
    }

    @Test
    public void newPasswordReplacesTheOld() {
        assertEquals("忘记密码", text(forget, R.id.common_title_name_tv));
        sendCode(PHONE);
        ModifyPasswordActivity modify = checkCode(PHONE);
        type(modify, R.id.modifyPassword_shoujihao_et, "abc123");
        type(modify, R.id.modifyPassword_yanzhengma_et, "abc123");
        click(modify, R.id.modify_button);
        toast("修改密码成功");
        assertTrue(modify.isFinishing());
        assertTrue(forget.isFinishing());
        // The login prefs hold the MD5 of the new password, not the plain text.
        assertEquals(CommonUtil.getMD5("abc123"), AccountSteps.loginPrefs().getString("loginPSD", null));

        // The old password PSD must now be refused and the new one accepted.
        login(login, PHONE, PSD);
        assertEquals("密码错误", alert());
        login(login, PHONE, "abc123");
        AppTestSupport.waitFor("login to close", login::isFinishing);
        assertEquals(NAME, drawerName(home));
    }

    @Test
    public void badInputAndWrongCodeAreRefused() {
        // Ten digits, so it is refused before any request.
        type(forget, R.id.forgetPassword_shoujihao_et, "1380013800");
        click(forget, R.id.getCode_button);
        assertEquals("请输入正确的手机号", alert());
        // A well-formed number with no account; RegisterTest registers this same number as new.
        type(forget, R.id.forgetPassword_shoujihao_et, "13912345678");
        click(forget, R.id.getCode_button);
        assertEquals("该手机号尚未注册", alert());
        sendCode(PHONE);
        // Next stays disabled until a code is typed.
        assertFalse(forget.findViewById(R.id.forgetPassword_next_button).isEnabled());
        // Picks a code sure to differ from the real one: if the server issued 000000 the test
        // types 111111, otherwise it types 000000.
        type(forget, R.id.forgetPassword_yanzhengma_et, "000000".equals(server.lastCode(PHONE)) ? "111111" : "000000");
        click(forget, R.id.forgetPassword_next_button);
        assertEquals("验证码错误", alert());
        // A refused code must start no activity.
        assertNull(shadowOf(app()).getNextStartedActivity());

        // The real code still works after a wrong try.
        ModifyPasswordActivity modify = checkCode(PHONE);
        type(modify, R.id.modifyPassword_shoujihao_et, "abc123");
        type(modify, R.id.modifyPassword_yanzhengma_et, "abc124");
        click(modify, R.id.modify_button);
        assertEquals("两次输入的密码不一致", alert());
        // A mismatch keeps the reset screen open, unlike the success path, where it finishes.
        assertFalse(forget.isFinishing());
    }
}
