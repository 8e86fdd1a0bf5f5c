/*
 * Drives the share popup on the settings screen and checks what reaches the WeChat and QQ SDK
 * classes. The static fields WXAPIFactory.lastReq and Tencent.lastShare keep the last request and
 * are cleared before each test, along with APP.weChatAPI. Whether a client counts as installed
 * depends only on packages the test adds to the package manager. Without them the app shows an
 * alert instead of sharing.
 */
package net.bririvan.client.mine;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.PopupWindow;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.ServerTest;
import net.bririvan.client.activity.mine.SettingUpActivity;
import net.bririvan.client.base.APP;
import net.bririvan.client.model.ShareModel;
import net.bririvan.client.utils.DbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static net.bririvan.client.AppTestSupport.*;
import static net.bririvan.client.mine.SettingsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings 分享给好友: WeChat friends and Moments, QQ and QZone, with the share page's address. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends ServerTest {

    private SettingUpActivity settings;
    private PopupWindow popup;

    @Before
    public void setUp() {
        // Clearing the static fields keeps one test's request or API handle from leaking into the
        // next.
        APP.weChatAPI = null;
        WXAPIFactory.lastReq = null;
        Tencent.lastShare = null;
        settings = fromDrawer(SettingUpActivity.class, R.id.homepage_drawer_shezhi_rl);
        // Sharing needs the share page details, which the app stores as a ShareModel after
        // settings opens; the test waits for that row.
        AppTestSupport.waitFor("the share page", () -> new DbUtils(app()).findFirst(ShareModel.class) != null);
    }

    private void share(int target) {
        // The share row opens a popup with one row per target; choosing one must dismiss it, and
        // idling the main looper runs whatever the click posted.
        settings.findViewById(R.id.settingUp_fenxianggeihaoyou_rl).performClick();
        popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(target).performClick();
        assertFalse(popup.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean loading() {
        // True if any shown dialog still contains the loading text view.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.dialog_loading_tv) != null) {
                return true;
            }
        }
        return false;
    }

    private String sharePage() {
        // The share address the app is expected to pass on: the stub server's address with the
        // share article path.
        return server.getAddress() + "/web/article/share";
    }

    private static void install(String pkg) {
        // Adding a package with this name makes the app's installed-client check succeed.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    @Test
    public void weChatOnABareDeviceSaysItIsNotInstalled() {
        share(R.id.share_weChatFriend_ll);
        assertEquals("您还未安装微信客户端", alert());
        // No request may reach WeChat when the client is missing.
        assertNull(WXAPIFactory.lastReq);
    }

    @Test
    public void weChatFriendsAndMomentsGetTheSharePage() {
        install("com.tencent.mm");
        share(R.id.share_weChatFriend_ll);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        // Friends go to the session scene and Moments to the timeline, both with the share page as
        // the web page URL.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(sharePage(), ((WXWebpageObject) req.message.mediaObject).webpageUrl);

        share(R.id.share_weChatConment_ll);
        req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(sharePage(), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    @Test
    public void qqAndQzoneGetTheSharePageOnlyWithQqAndLeaveNoLoadingDialog() {
        for (int target : new int[] {R.id.share_qqFriend_ll, R.id.share_qqZone_ll}) {
            share(target);
            // Without QQ, both targets show the alert, and no loading dialog stays open behind it.
            assertEquals("未安装QQ客户端，无法分享", alert());
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertFalse(loading());
        }
        assertNull(Tencent.lastShare);

        install("com.tencent.mobileqq");
        share(R.id.share_qqFriend_ll);
        assertFalse(loading());
        assertEquals(sharePage(), Tencent.lastShare.getString("targetUrl"));
        assertEquals("bririvan分享", Tencent.lastShare.getString("title"));
        // Cleared between the two shares so the QZone check reads its own request.
        Tencent.lastShare = null;
        share(R.id.share_qqZone_ll);
        assertFalse(loading());
        assertEquals(sharePage(), Tencent.lastShare.getString("targetUrl"));
    }
}
