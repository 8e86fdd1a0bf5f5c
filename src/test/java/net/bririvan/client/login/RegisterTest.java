/*
 * Tests registering a new account, reached from the drawer's Login screen through its register
 * link. The first test walks the whole success path. It requests a code and watches the resend
 * button stay disabled through the countdown. It then opens the agreement page, submits, and
 * checks that both Register and Login close and the new user is logged in. The second test feeds
 * each kind of bad input to the same screen in turn and checks that nothing is created. NEW_PHONE
 * has no account on the test server, while PHONE already has one.
 */
package net.bririvan.client.login;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.ServerTest;
import net.bririvan.client.activity.homepage.HomePageActivity;
import net.bririvan.client.activity.login.LoginActivity;
import net.bririvan.client.activity.login.RegisterActivity;
import net.bririvan.client.activity.mine.RelevantLawsActivity;
import net.bririvan.client.utils.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static net.bririvan.client.AppTestSupport.*;
import static net.bririvan.client.login.AccountSteps.PHONE;
import static net.bririvan.client.login.AccountSteps.alert;
import static net.bririvan.client.login.AccountSteps.click;
import static net.bririvan.client.login.AccountSteps.drawerName;
import static net.bririvan.client.login.AccountSteps.home;
import static net.bririvan.client.login.AccountSteps.loginPrefs;
import static net.bririvan.client.login.AccountSteps.toast;
import static net.bririvan.client.login.AccountSteps.user;
import static net.bririvan.client.login.LoginTest.loginFromDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering from Login: the SMS code and its countdown, the agreement, the checks, and the new account. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends ServerTest {

    /**
     * Eleven digits and not yet registered; the reset test uses the same number as an unknown
     * phone.
     */
    private static final String NEW_PHONE = "13912345678";

    private HomePageActivity home;
    private LoginActivity login;
    private RegisterActivity register;

    @Before
    public void setUp() {
        home = home();
        login = loginFromDrawer(home);
        login.findViewById(R.id.login_dianjizhuce_tv).performClick();
        register = open(RegisterActivity.class);
    }

    /**
     * Sets all four fields at once, so each call below replaces the whole form rather than editing
     * one field.
     */
    private void fill(String code, String name, String psd, String confirm) {
        type(register, R.id.register_yangzhengma_et, code);
        type(register, R.id.register_yonghuming_et, name);
        type(register, R.id.register_denglumima_et, psd);
        type(register, R.id.register_querenmima_et, confirm);
    }

    @Test
    public void registerWithTheSmsCode() {
        assertEquals("注册", text(register, R.id.common_title_name_tv));
        type(register, R.id.register_shoujihao_et, NEW_PHONE);
        click(register, R.id.getCode_button);
        toast("验证码已发送");
        assertFalse(register.findViewById(R.id.getCode_button).isEnabled());
        // Advances the main looper by simulated time. After 59 s the button is still disabled; 2 s
        // more, 61 s in all, re-enables it, so the countdown ends between 59 and 61 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(register.findViewById(R.id.getCode_button).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(register.findViewById(R.id.getCode_button).isEnabled());

        // The agreement link starts RelevantLawsActivity with the int extra type set to 2; 0 is
        // only the default read when the extra is absent.
        register.findViewById(R.id.register_xieyi_tv).performClick();
        Intent agreement = next(RelevantLawsActivity.class);
        assertEquals(2, agreement.getIntExtra("type", 0));
        RelevantLawsActivity laws = Robolectric.buildActivity(RelevantLawsActivity.class, agreement).setup().get();
        WebView page = laws.findViewById(R.id.relevantLaws_content_wv);
        // The WebView loads asynchronously, so the test waits for any URL before checking which
        // one it is.
        AppTestSupport.waitFor("the agreement", () -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("article/register"));

        // Uses the code the server issued for NEW_PHONE, with matching passwords.
        fill(server.lastCode(NEW_PHONE), "李四", "abc123", "abc123");
        click(register, R.id.register_button);
        toast("注册成功");
        assertTrue(register.isFinishing());
        // Registration closes Login too and logs the new user in, so the drawer shows the new
        // name.
        assertTrue(login.isFinishing());
        assertEquals("李四", drawerName(home));
        assertEquals(NEW_PHONE, user().getPhone());
        assertEquals(CommonUtil.getMD5("abc123"), loginPrefs().getString("loginPSD", null));
    }

    @Test
    public void badInputAndWrongCodeAreRefused() {
        // Ten digits, so it is refused before any request.
        type(register, R.id.register_shoujihao_et, "1391234567");
        click(register, R.id.getCode_button);
        assertEquals("请输入正确的手机号", alert());
        // PHONE already has an account, so no code is sent.
        type(register, R.id.register_shoujihao_et, PHONE);
        click(register, R.id.getCode_button);
        assertEquals("该手机号已注册", alert());
        type(register, R.id.register_shoujihao_et, NEW_PHONE);
        click(register, R.id.getCode_button);
        toast("验证码已发送");

        // Register stays disabled until every field has text, the confirm field included.
        assertFalse(register.findViewById(R.id.register_button).isEnabled());
        fill(server.lastCode(NEW_PHONE), "李四", "abc123", "");
        assertFalse(register.findViewById(R.id.register_button).isEnabled());
        // A form with an empty name gets past the button check but is refused on click.
        fill(server.lastCode(NEW_PHONE), "", "abc123", "abc123");
        click(register, R.id.register_button);
        assertEquals("请输入用户名", alert());
        fill(server.lastCode(NEW_PHONE), "李四", "abc123", "abc124");
        click(register, R.id.register_button);
        assertEquals("两次输入的密码不一致", alert());
        // The same trick as in the reset test: a code sure to differ from the issued one.
        fill("000000".equals(server.lastCode(NEW_PHONE)) ? "111111" : "000000", "李四", "abc123", "abc123");
        click(register, R.id.register_button);
        assertEquals("验证码错误", alert());
        // The name is set to ten characters, then an eleventh is appended to the existing text
        // rather than typed over it. That takes the name to eleven characters and draws the length
        // alert.
        type(register, R.id.register_yonghuming_et, "李四李四李四李四李四");
        ((EditText) register.findViewById(R.id.register_yonghuming_et)).getText().append("李");
        assertEquals("用户名不能超过10个字", alert());
        // None of the refusals closes a screen or logs anyone in.
        assertFalse(register.isFinishing());
        assertFalse(login.isFinishing());
        assertNull(user());
    }
}
