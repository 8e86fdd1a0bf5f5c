/*
 * Robolectric test of changing the password from Settings while logged in. It logs in with a
 * stored password and opens Settings and its password screen from the drawer. It then tries a
 * mismatched confirmation, a wrong old password and a valid change. After success the stored login
 * must hold the MD5 of the new password, so a fresh home logs in with it, while a login with the
 * old PSD is refused.
 */
package net.bririvan.client.login;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.ServerTest;
import net.bririvan.client.activity.homepage.HomePageActivity;
import net.bririvan.client.activity.login.LoginActivity;
import net.bririvan.client.activity.mine.ModifyPassWordActivity;
import net.bririvan.client.activity.mine.SettingUpActivity;
import net.bririvan.client.utils.CommonUtil;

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
import static net.bririvan.client.login.AccountSteps.loginPrefs;
import static net.bririvan.client.login.AccountSteps.toast;
import static net.bririvan.client.login.LoginTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Changing the password in Settings while logged in. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest extends ServerTest {

    /**
     * Fills the old, new and confirm fields, then clicks the submit button, which must be enabled.
     */
    private static void change(ModifyPassWordActivity modify, String old, String now, String confirm) {
        type(modify, R.id.modifyPassword_oldPsd_et, old);
        type(modify, R.id.modifyPassword_newPsd_et, now);
        type(modify, R.id.modifyPassword_confirmPsd_et, confirm);
        click(modify, R.id.modifyPassword_button);
    }

    @Test
    public void changePasswordInSettings() {
        HomePageActivity home = home(PHONE, PSD, NAME);
        home.findViewById(R.id.homepage_drawer_shezhi_rl).performClick();
        SettingUpActivity settings = open(SettingUpActivity.class);
        settings.findViewById(R.id.settingUp_mima_rl).performClick();
        ModifyPassWordActivity modify = open(ModifyPassWordActivity.class);

        // A mismatched confirmation gives the 两次输入的密码不一致 alert.
        change(modify, PSD, "abc123", "abc124");
        assertEquals("两次输入的密码不一致", alert());
        // A wrong old password gives 原密码错误 and keeps the screen open.
        change(modify, "000000", "abc123", "abc123");
        assertEquals("原密码错误", alert());
        assertFalse(modify.isFinishing());
        change(modify, PSD, "abc123", "abc123");
        toast("修改密码成功");
        assertTrue(modify.isFinishing());
        assertEquals(CommonUtil.getMD5("abc123"), loginPrefs().getString("loginPSD", null));

        // Deleting the saved user makes the new home log in from the prefs, which now hold the new
        // password.
        AccountSteps.forgetUser();
        HomePageActivity later = home();
        AppTestSupport.waitFor("the stored new password to log in", () -> NAME.equals(drawerName(later)));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The old password is now refused, so the 密码错误 alert shows.
        login(login, PHONE, PSD);
        assertEquals("密码错误", alert());
    }
}
