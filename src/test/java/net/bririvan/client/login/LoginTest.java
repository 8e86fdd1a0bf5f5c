/*
 * Tests the drawer's login screen against the test server. It exports loginFromDrawer and login,
 * which the reset and registration tests reuse to reach Login and to sign in. Success is checked
 * everywhere a login leaves a trace: the drawer, the current user, the login prefs and DbUtils.
 * Failure is checked by those same places staying empty.
 */
package net.bririvan.client.login;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.ServerTest;
import net.bririvan.client.activity.homepage.HomePageActivity;
import net.bririvan.client.activity.login.LoginActivity;
import net.bririvan.client.utils.CommonUtil;
import net.bririvan.client.utils.DbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static net.bririvan.client.AppTestSupport.*;
import static net.bririvan.client.login.AccountSteps.NAME;
import static net.bririvan.client.login.AccountSteps.PHONE;
import static net.bririvan.client.login.AccountSteps.PSD;
import static net.bririvan.client.login.AccountSteps.alert;
import static net.bririvan.client.login.AccountSteps.click;
import static net.bririvan.client.login.AccountSteps.drawerName;
import static net.bririvan.client.login.AccountSteps.home;
import static net.bririvan.client.login.AccountSteps.loginPrefs;
import static net.bririvan.client.login.AccountSteps.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Logging in from the drawer: the checks on phone and password, the server's refusal, and success. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {

    /**
     * Taps this drawer row while logged out, which the tests expect to lead to Login, and returns
     * the started LoginActivity.
     */
    static LoginActivity loginFromDrawer(HomePageActivity home) {
        home.findViewById(R.id.homepage_drawer_wodedingdan_rl).performClick();
        return open(LoginActivity.class);
    }

    /**
     * Fills both fields and taps the button. It asserts nothing, so callers check the alert, toast
     * or finish themselves.
     */
    static void login(LoginActivity login, String phone, String psd) {
        type(login, R.id.login_shoujihao_et, phone);
        type(login, R.id.login_denglumima_et, psd);
        click(login, R.id.login_button);
    }

    @Test
    public void loginStoresTheUserAndTellsHome() {
        HomePageActivity home = home();
        LoginActivity login = loginFromDrawer(home);
        login(login, PHONE, PSD);
        // Login closes only after the server answers, so the test polls instead of asserting at
        // once.
        AppTestSupport.waitFor("login to close", login::isFinishing);
        assertEquals(NAME, drawerName(home));
        assertEquals(PHONE, user().getPhone());
        assertEquals(PHONE, loginPrefs().getString("loginPhone", null));
        // Only the MD5 of the password is stored.
        assertEquals(CommonUtil.getMD5(PSD), loginPrefs().getString("loginPSD", null));
        assertEquals(PHONE, DbUtils.getPhone(app()));
    }

    @Test
    public void badInputAndWrongPasswordAreRefused() {
        HomePageActivity home = home();
        LoginActivity login = loginFromDrawer(home);
        // None of the refusals below closes Login, so the same screen is reused for each try.
        login(login, "1380013800", PSD);
        assertEquals("请输入正确的手机号", alert());
        login(login, PHONE, "");
        assertEquals("请输入登录密码", alert());
        login(login, PHONE, "654321");
        assertEquals("密码错误", alert());
        // With the server down, even correct credentials fail with a toast rather than an alert,
        // and nothing about the user is stored.
        serverDown(true);
        login(login, PHONE, PSD);
        AccountSteps.toast("网络连接异常");
        assertFalse(login.isFinishing());
        assertNull(user());
        assertEquals("未登录", drawerName(home));
        assertNull(loginPrefs().getString("loginPhone", null));
    }
}
