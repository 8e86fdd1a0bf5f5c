/*
 * Checks the settings screen opened from the drawer. The push toggle keeps its state across new
 * screen instances and switches JPush off and on. The cache size label follows the app's cache
 * directory and the clear-cache confirm dialog. The praise row only shows a notice.
 */
package net.bririvan.client.mine;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import net.bririvan.client.R;
import net.bririvan.client.ServerTest;
import net.bririvan.client.activity.mine.SettingUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static net.bririvan.client.AppTestSupport.*;
import static net.bririvan.client.mine.SettingsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawer 设置: the push switch, the cache size and clearing it, and 给我们好评. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTest {

    private static SettingUpActivity openSettings() {
        return fromDrawer(SettingUpActivity.class, R.id.homepage_drawer_shezhi_rl);
    }

    @Test
    public void pushSwitchIsKeptAcrossStarts() {
        SettingUpActivity s = openSettings();
        // The intent is kept so that later instances are built the same way as the first.
        Intent intent = s.getIntent();
        ToggleButton push = s.findViewById(R.id.settingUp_push_tbtn);
        assertTrue(push.isChecked());
        // Turning the toggle off stops JPush and says so in a toast.
        push.performClick();
        assertEquals("已关闭消息推送", ShadowToast.getTextOfLatestToast());
        assertTrue(JPushInterface.isPushStopped(app()));

        // A new instance must show the saved off state; turning it back on restarts push, and a
        // third instance shows it on.
        SettingUpActivity again = Robolectric.buildActivity(SettingUpActivity.class, intent).setup().get();
        ToggleButton push2 = again.findViewById(R.id.settingUp_push_tbtn);
        assertFalse(push2.isChecked());
        push2.performClick();
        assertEquals("已开启消息推送", ShadowToast.getTextOfLatestToast());
        assertFalse(JPushInterface.isPushStopped(app()));
        SettingUpActivity third = Robolectric.buildActivity(SettingUpActivity.class, intent).setup().get();
        assertTrue(((ToggleButton) third.findViewById(R.id.settingUp_push_tbtn)).isChecked());
    }

    @Test
    public void cacheIsClearedOnlyWhenConfirmedAndPraiseIsNotYetOpen() throws IOException {
        File junk = new File(app().getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            // A 3072-byte file makes the label read 3.00KB, which is 3072 divided by 1024 with two
            // decimals.
            out.write(new byte[3 * 1024]);
        }
        SettingUpActivity s = openSettings();
        TextView size = s.findViewById(R.id.settingUp_qingkonghuancun_tv);
        assertEquals("3.00KB", size.getText().toString());

        s.findViewById(R.id.settingUp_qingkonghuancun_rl).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要清空缓存吗？",
                ((TextView) dialog.findViewById(R.id.dialog_common_message_tv)).getText().toString());
        // The negative button closes the dialog and leaves the file in place.
        dialog.findViewById(R.id.dialog_common_negative_btn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(junk.exists());

        s.findViewById(R.id.settingUp_qingkonghuancun_rl).performClick();
        // Confirming deletes the file, and the label drops to the zero-byte text.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_common_positive_btn).performClick();
        assertFalse(junk.exists());
        assertEquals("0.0Byte", size.getText().toString());

        s.findViewById(R.id.settingUp_geiwomenhaoping_rl).performClick();
        // The praise row opens an alert saying the feature isn't open yet, instead of any other
        // screen.
        assertEquals("该功能暂未开放", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
