/*
 * Tests the profile screen opened from the drawer and the edit screens it opens for name, age and
 * sex. Each edit is checked in three places: the editing screen finishes, the profile shows the
 * new value (and for the name, the drawer does too), and the server returns it on a fresh login
 * through serverUser. The refused-name case checks that nothing changes in any of them.
 */
package net.bririvan.client.mine;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.ServerTest;
import net.bririvan.client.activity.homepage.HomePageActivity;
import net.bririvan.client.activity.mine.ChangeInfoActivity;
import net.bririvan.client.activity.mine.MyProfileActivity;
import net.bririvan.client.activity.mine.SexSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static net.bririvan.client.AppTestSupport.*;
import static net.bririvan.client.mine.ProfileSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 个人信息: the logged-in user's profile, and changing the name, the age and the sex. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ServerTest {

    private JSONObject serverUser() {
        // Logs in against the server directly with the test account and returns its user data, so
        // server-side values can be compared with the screens.
        return call(server, "userclient/userlogin.html", "user_phone", "13800138000",
                "user_password", "e14fcd72fc01736928c70c08a0328de5").getJSONObject("data");
    }

    /**
     * Types value into the edit field and presses the title bar's save text.
     */
    private static void save(ChangeInfoActivity change, String value) {
        ((EditText) change.findViewById(R.id.inputText_et1)).setText(value);
        change.findViewById(R.id.common_title_right_tv).performClick();
    }

    @Test
    public void theProfileShowsTheLoggedInUser() {
        MyProfileActivity profile = click(home(), R.id.homePage_drawer_person_rl, MyProfileActivity.class);
        assertEquals("个人信息", text(profile, R.id.common_title_name_tv));
        assertEquals("张三", text(profile, R.id.myProfile_xingming_tv));
        assertEquals("男", text(profile, R.id.myProfile_xingbie_tv));
        assertEquals("30", text(profile, R.id.myProfile_nianling_tv));
        // The phone number is shown masked, keeping its first three and last four digits.
        assertEquals("138****8000", text(profile, R.id.myProfile_phone_tv));
    }

    @Test
    public void changingTheNameAndTheAge() {
        HomePageActivity home = home();
        MyProfileActivity profile = click(home, R.id.homePage_drawer_person_rl, MyProfileActivity.class);
        ChangeInfoActivity name = click(profile, R.id.myProfile_xingming_rl, ChangeInfoActivity.class);
        assertEquals("姓名", text(name, R.id.common_title_name_tv));
        // The edit screen opens prefilled with the current value.
        assertEquals("张三", text(name, R.id.inputText_et1));
        save(name, "李四");
        AppTestSupport.waitFor("the new name", name::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals("李四", text(profile, R.id.myProfile_xingming_tv));
        // A new name also reaches the drawer's name view on the home screen.
        assertEquals("李四", text(home, R.id.homepage_drawer_person_name_civ));

        ChangeInfoActivity age = click(profile, R.id.myProfile_nianling_rl, ChangeInfoActivity.class);
        assertEquals("30", text(age, R.id.inputText_et1));
        save(age, "31");
        AppTestSupport.waitFor("the new age", age::isFinishing);
        assertEquals("31", text(profile, R.id.myProfile_nianling_tv));
        assertEquals("李四", serverUser().getString("user_name"));
        assertEquals(31, serverUser().getIntValue("user_age"));
    }

    @Test
    public void anEmptyNameIsRefusedWithTheServersMessage() {
        MyProfileActivity profile = click(home(), R.id.homePage_drawer_person_rl, MyProfileActivity.class);
        ChangeInfoActivity name = click(profile, R.id.myProfile_xingming_rl, ChangeInfoActivity.class);
        // Clearing the field disables save, so spaces are typed next to get past that check and
        // reach the server.
        name.findViewById(R.id.inputText_del_iv1).performClick();
        assertFalse(name.findViewById(R.id.common_title_right_tv).isEnabled());
        save(name, "  ");
        // The server's refusal appears as an alert; the screen stays open, and neither the profile
        // nor the server changes.
        AppTestSupport.waitFor("the server's answer", () -> alert() != null);
        assertEquals("请输入姓名", alert());
        assertFalse(name.isFinishing());
        assertEquals("张三", text(profile, R.id.myProfile_xingming_tv));
        assertEquals("张三", serverUser().getString("user_name"));
    }

    @Test
    public void changingTheSex() {
        MyProfileActivity profile = click(home(), R.id.homePage_drawer_person_rl, MyProfileActivity.class);
        SexSelectActivity sex = click(profile, R.id.myProfile_xingbie_rl, SexSelectActivity.class);
        // Only the male checkmark marks the current sex; choosing the female row saves and closes
        // at once, and the server stores it as 2.
        assertTrue(sex.findViewById(R.id.sexSelect_nan_iv1).isShown());
        assertFalse(sex.findViewById(R.id.sexSelect_nv_iv1).isShown());
        sex.findViewById(R.id.sexSelect_nv_rl).performClick();
        AppTestSupport.waitFor("the new sex", sex::isFinishing);
        assertEquals("女", text(profile, R.id.myProfile_xingbie_tv));
        assertEquals(2, serverUser().getIntValue("user_sex"));
    }
}
