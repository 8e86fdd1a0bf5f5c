/*
 * Helpers shared by the account tests. They build the home screen with or without a stored login,
 * read the shown alert or toast, and read login state from the loginUser prefs and the DbUtils
 * user table. home(phone, psd, name) writes the phone and MD5 password before building home, so
 * the activity logs in on start, then waits until the drawer shows the name.
 */
package net.bririvan.client.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.activity.homepage.HomePageActivity;
import net.bririvan.client.model.UserInfoModel;
import net.bririvan.client.utils.CommonUtil;
import net.bririvan.client.utils.DbUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static net.bririvan.client.AppTestSupport.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the account tests: the screens the app starts, typing, alerts, toasts and the logged-in state. */
public final class AccountSteps {

    public static final String PHONE = "13800138000";
    public static final String PSD = "123456";
    public static final String NAME = "张三";

    private AccountSteps() {
    }

    public static void forgetUser() {
        new DbUtils(app()).deleteAll(UserInfoModel.class);
    }

    public static void click(Activity a, int id) {
        // Asserts the view is enabled first, so a test fails on a disabled button rather than on
        // some later missing effect.
        assertTrue("enabled", a.findViewById(id).isEnabled());
        a.findViewById(id).performClick();
    }

    public static String alert() {
        // Waits for a showing dialog, reads its message and dismisses it, so the next alert() call
        // sees a new dialog.
        AppTestSupport.waitFor("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        return message;
    }

    public static String toast(String expected) {
        // Returns only once the latest toast equals expected. An earlier toast with other text
        // keeps it waiting.
        AppTestSupport.waitFor("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
        return ShadowToast.getTextOfLatestToast();
    }

    public static SharedPreferences loginPrefs() {
        return app().getSharedPreferences("loginUser", Context.MODE_PRIVATE);
    }

    public static UserInfoModel user() {
        return new DbUtils(app()).findFirst(UserInfoModel.class);
    }

    public static String drawerName(HomePageActivity home) {
        return text(home, R.id.homepage_drawer_person_name_civ);
    }

    public static HomePageActivity home() {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // Clears the intents started while building home, so tests see only what their own clicks
        // start.
        shadowOf(app()).clearNextStartedActivities();
        return home;
    }

    public static HomePageActivity home(String phone, String psd, String name) {
        // Stores the MD5 of psd, the form that home's auto-login sends.
        loginPrefs().edit().putString("loginPhone", phone).putString("loginPSD", CommonUtil.getMD5(psd)).commit();
        HomePageActivity home = home();
        AppTestSupport.waitFor("the drawer to show " + name, () -> name.equals(drawerName(home)));
        return home;
    }

    public static void idle(long millis) {
        // Uses wall-clock time, not looper time: the wait ends once millis real milliseconds have
        // passed.
        long end = System.currentTimeMillis() + millis;
        AppTestSupport.waitFor("time", () -> System.currentTimeMillis() >= end);
    }
}
