/*
 * Tests the static information pages and the version check. The article pages are WebViews.
 * showsArticle waits until a view's last loaded URL equals the server address plus /web/article/
 * plus a key, which ties each page to the server route it loads. Pages are reached through the
 * taps a user makes, from the drawer, Settings, Login or Register, and click returns the activity
 * that was opened. The version test changes the server's version between two checks to cover both
 * the up-to-date toast and the update dialog.
 */
package net.bririvan.client.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.ServerTest;
import net.bririvan.client.activity.login.LoginActivity;
import net.bririvan.client.activity.login.RegisterActivity;
import net.bririvan.client.activity.mine.AboutUsActivity;
import net.bririvan.client.activity.mine.AboutdonghuahangActivity;
import net.bririvan.client.activity.mine.ContactUsActivity;
import net.bririvan.client.activity.mine.GiveUsSuggestionsActivity;
import net.bririvan.client.activity.mine.RelevantLawsActivity;
import net.bririvan.client.activity.mine.SettingUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static net.bririvan.client.AppTestSupport.*;
import static net.bririvan.client.mine.SettingsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The legal terms, the registration agreement, the about pages with the version check, and the contact page. */
@RunWith(RobolectricTestRunner.class)
public class AboutPagesTest extends ServerTest {

    /**
     * Polls because the URL is set by an asynchronous load. The comparison is exact, so an added
     * query string or another host would not match.
     */
    private void showsArticle(Activity a, int webView, String key) {
        AppTestSupport.waitFor("the " + key + " page", () -> (server.getAddress() + "/web/article/" + key)
                .equals(shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl()));
    }

    /**
     * Reads the shared title bar that every page here uses.
     */
    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.common_title_name_tv)).getText().toString();
    }

    @Test
    public void legalTermsFromSettingsAndAgreementFromRegistering() {
        SettingUpActivity settings = fromDrawer(SettingUpActivity.class, R.id.homepage_drawer_shezhi_rl);
        RelevantLawsActivity law = click(settings, R.id.settingUp_falvtiaokuan_rl, RelevantLawsActivity.class);
        assertEquals("相关法律", title(law));
        showsArticle(law, R.id.relevantLaws_content_wv, "law");

        // Login is built directly, with no home page, since only its register link matters here.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity register = click(login, R.id.login_dianjizhuce_tv, RegisterActivity.class);
        RelevantLawsActivity agreement = click(register, R.id.register_xieyi_tv, RelevantLawsActivity.class);
        // The agreement reuses RelevantLawsActivity but shows its own title and article key.
        assertEquals("bririvan用户协议", title(agreement));
        showsArticle(agreement, R.id.relevantLaws_content_wv, "register");
    }

    @Test
    public void articleFailureOffersRetry() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity register = click(login, R.id.login_dianjizhuce_tv, RegisterActivity.class);
        // The server goes down after Register opens but before the agreement loads, so only the
        // article request fails.
        serverDown(true);
        RelevantLawsActivity agreement = click(register, R.id.register_xieyi_tv, RelevantLawsActivity.class);
        AppTestSupport.waitFor("the error panel", () -> shown(agreement, R.id.netError_ll));
        assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
        // The refresh button must reload the same article and hide the error panel once it loads.
        serverDown(false);
        agreement.findViewById(R.id.netError_refresh_btn).performClick();
        showsArticle(agreement, R.id.relevantLaws_content_wv, "register");
        assertFalse(shown(agreement, R.id.netError_ll));
    }

    @Test
    public void versionCheckSaysUpToDateOrOffersTheUpdate() {
        SettingUpActivity settings = fromDrawer(SettingUpActivity.class, R.id.homepage_drawer_shezhi_rl);
        AboutUsActivity about = click(settings, R.id.settingUp_guanyudonghuahang_rl, AboutUsActivity.class);
        // The app's own version label.
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.aboutUs_version_tv)).getText().toString());
        about.findViewById(R.id.aboutUs_update_rl).performClick();
        // With the server at its default version, the check ends in a toast and opens no dialog.
        AppTestSupport.waitFor("the check", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A higher version on the server makes the next check offer an update instead.
        server.setVersion("1.1");
        about.findViewById(R.id.aboutUs_update_rl).performClick();
        AppTestSupport.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，是否前往更新？",
                ((TextView) dialog.findViewById(R.id.dialog_common_message_tv)).getText().toString());
        // Accepting the dialog starts a view intent for the app's store listing and closes the
        // dialog.
        dialog.findViewById(R.id.dialog_common_positive_btn).performClick();
        Intent market = next();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=net.bririvan.client", market.getDataString());
        assertFalse(dialog.isShowing());

        // Contact Us opens from this about screen and loads the about article.
        ContactUsActivity contact = click(about, R.id.aboutUs_contactUs_rl, ContactUsActivity.class);
        assertEquals("联系我们", title(contact));
        showsArticle(contact, R.id.contactUs_content_wv, "about");
    }

    @Test
    public void drawerAboutPageOpensContactAndSuggestions() {
        // The drawer's about page is a separate activity but has the same contact and suggestions
        // rows as the one under Settings.
        AboutdonghuahangActivity about = fromDrawer(AboutdonghuahangActivity.class, R.id.homepage_drawer_guangyuwomen_rl);
        ContactUsActivity contact = click(about, R.id.aboutUs_contactUs_rl, ContactUsActivity.class);
        showsArticle(contact, R.id.contactUs_content_wv, "about");
        GiveUsSuggestionsActivity suggest = click(about, R.id.aboutUs_GiveUsSuggestions_rl, GiveUsSuggestionsActivity.class);
        showsArticle(suggest, R.id.giveUsSuggestions_content_wv, "suggest");
    }
}
