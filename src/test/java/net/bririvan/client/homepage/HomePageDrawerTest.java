/*
 * Robolectric tests of the home screen's login state, its Back key and its left drawer, using the
 * stub server and AccountSteps. A stored phone and MD5 password in the loginUser prefs make home()
 * log in on start. The tests check the user saved in the database, the name shown in the drawer,
 * and what each drawer row starts. ROWS and SCREENS are parallel: the first nine rows map by index
 * to the screens they open when logged in, while the last row, the wallet, has no screen.
 */
package net.bririvan.client.homepage;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;

import net.bririvan.client.R;
import net.bririvan.client.ServerTest;
import net.bririvan.client.activity.homepage.HomePageActivity;
import net.bririvan.client.activity.login.LoginActivity;
import net.bririvan.client.activity.mine.AboutdonghuahangActivity;
import net.bririvan.client.activity.mine.CommentListActivity;
import net.bririvan.client.activity.mine.IntermediaryLogisticsActivity;
import net.bririvan.client.activity.mine.MessageCenterActivity;
import net.bririvan.client.activity.mine.MyOrderActivity;
import net.bririvan.client.activity.mine.MyProfileActivity;
import net.bririvan.client.activity.mine.ReservationSendOutActivity;
import net.bririvan.client.activity.mine.SettingUpActivity;
import net.bririvan.client.activity.mine.ZhengCheDiaoDuActivity;
import net.bririvan.client.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static net.bririvan.client.AppTestSupport.*;
import static net.bririvan.client.login.AccountSteps.NAME;
import static net.bririvan.client.login.AccountSteps.PHONE;
import static net.bririvan.client.login.AccountSteps.PSD;
import static net.bririvan.client.login.AccountSteps.alert;
import static net.bririvan.client.login.AccountSteps.drawerName;
import static net.bririvan.client.login.AccountSteps.home;
import static net.bririvan.client.login.AccountSteps.idle;
import static net.bririvan.client.login.AccountSteps.loginPrefs;
import static net.bririvan.client.login.AccountSteps.toast;
import static net.bririvan.client.login.AccountSteps.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's login state, its Back key and the drawer's rows, logged in and out. */
@RunWith(RobolectricTestRunner.class)
public class HomePageDrawerTest extends ServerTest {

    /**
     * Each row here must open login when logged out. The tenth row has no entry in SCREENS.
     */
    private static final int[] ROWS = {R.id.homePage_drawer_person_rl, R.id.homepage_drawer_yuyuefahuo_rl,
            R.id.homepage_drawer_wodedingdan_rl, R.id.homepage_drawer_wodepingjia_rl,
            R.id.homepage_drawer_zhongjiewuliu_rl, R.id.homepage_drawer_zhengchediao_rl,
            R.id.homepage_drawer_xiaoxizhongxin_rl, R.id.homepage_drawer_shezhi_rl,
            R.id.homepage_drawer_guangyuwomen_rl, R.id.homepage_drawer_wodeqianbao_rl};
    /**
     * The screen at index i is the one started by ROWS[i].
     */
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(MyProfileActivity.class,
            ReservationSendOutActivity.class, MyOrderActivity.class, CommentListActivity.class,
            IntermediaryLogisticsActivity.class, ZhengCheDiaoDuActivity.class, MessageCenterActivity.class,
            SettingUpActivity.class, AboutdonghuahangActivity.class);

    private static DrawerLayout openDrawer(HomePageActivity home) {
        // Clicks the title's left icon and runs the drawer animation until it rests, then checks
        // the drawer is open.
        home.findViewById(R.id.homepage_title_left_iv).performClick();
        settle(home.drawerLayout);
        assertTrue(home.drawerLayout.isDrawerOpen(Gravity.LEFT));
        return home.drawerLayout;
    }

    private static void settle(DrawerLayout drawer) {
        // DrawerLayout moves through its scroller, which advances only in computeScroll. Forty
        // steps of 50 ms give two seconds of looper time, with computeScroll called after each
        // step.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    @Test
    public void storedLoginLogsInAgain() {
        HomePageActivity home = home(PHONE, PSD, NAME);
        assertEquals(PHONE, user().getPhone());
        assertTrue(user().getToken().length() > 0);
    }

    @Test
    public void storedLoginRefusedShowsWhy() {
        // The stored password is the MD5 of 654321, not of PSD, so the server refuses it and its
        // message 密码错误 shows in an alert.
        loginPrefs().edit().putString("loginPhone", PHONE).putString("loginPSD", CommonUtil.getMD5("654321")).commit();
        HomePageActivity home = home();
        assertEquals("密码错误", alert());
        assertEquals("未登录", drawerName(home));
        // With the server down, a second start shows the auto-login failure toast and saves no
        // user.
        serverDown(true);
        home();
        toast("自动登录失败");
        assertNull(user());
    }

    @Test
    public void backTwiceLeaves() {
        HomePageActivity home = home();
        // The first Back only warns with a toast.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // After 2.1 seconds the earlier press no longer counts, so the next press only warns
        // again, and the press right after it finishes the activity.
        idle(2100);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void loggedOutRowsOpenLogin() {
        HomePageActivity home = home();
        openDrawer(home);
        assertEquals("未登录", drawerName(home));
        for (int row : ROWS) {
            home.findViewById(row).performClick();
            // Each row is expected to start LoginActivity, which is checked through next.
            next(LoginActivity.class);
        }
        // Logout while logged out starts nothing and only shows a toast.
        home.findViewById(R.id.homepage_drawer_tuichudenglu_rl).performClick();
        assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void loggedInRowsOpenTheirScreens() {
        HomePageActivity home = home(PHONE, PSD, NAME);
        ImageView avatar = home.findViewById(R.id.homepage_drawer_person_touxiang_civ);
        // A logged-in user gets the touxiang_img2 avatar.
        assertEquals(R.drawable.touxiang_img2, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        for (int i = 0; i < SCREENS.size(); i++) {
            DrawerLayout drawer = openDrawer(home);
            home.findViewById(ROWS[i]).performClick();
            // Builds the started screen from its intent, then settles the drawer, which must have
            // closed after the row was clicked.
            Robolectric.buildActivity(SCREENS.get(i), next(SCREENS.get(i))).setup();
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        }
        // The wallet row opens no screen, only an alert with the 该功能暂未开放 message.
        home.findViewById(R.id.homepage_drawer_wodeqianbao_rl).performClick();
        assertEquals("该功能暂未开放", alert());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void logoutRefusedKeepsTheUser() {
        HomePageActivity home = home(PHONE, PSD, NAME);
        // A failed logout must keep both the shown name and the stored MD5 password.
        serverDown(true);
        home.findViewById(R.id.homepage_drawer_tuichudenglu_rl).performClick();
        toast("网络连接异常");
        assertEquals(NAME, drawerName(home));
        assertEquals(CommonUtil.getMD5(PSD), loginPrefs().getString("loginPSD", null));
    }

    @Test
    public void logoutForgetsTheUser() {
        HomePageActivity home = home(PHONE, PSD, NAME);
        openDrawer(home);
        home.findViewById(R.id.homepage_drawer_tuichudenglu_rl).performClick();
        toast("退出成功");
        assertEquals("未登录", drawerName(home));
        assertNull(user());
        // Logout empties the login prefs, so a new home start must not log in: after 500 ms there
        // is no user, no name and no alert.
        assertTrue(loginPrefs().getAll().isEmpty());
        HomePageActivity later = home();
        idle(500);
        assertEquals("未登录", drawerName(later));
        assertNull(user());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
