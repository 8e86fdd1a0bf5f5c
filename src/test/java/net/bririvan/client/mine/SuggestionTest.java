/*
 * Drives the settings screen into the suggestions page and checks three behaviours. The send
 * button follows the text field. A typed text is sent, and the field is cleared after the server's
 * confirmation toast. Whitespace-only text is answered with the server's message in an alert, and
 * the text stays in the field. Each test starts from the same setUp, which opens settings from the
 * home drawer and then taps through to the suggestions page.
 */
package net.bririvan.client.mine;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.ServerTest;
import net.bririvan.client.activity.mine.GiveUsSuggestionsActivity;
import net.bririvan.client.activity.mine.SettingUpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static net.bririvan.client.AppTestSupport.*;
import static net.bririvan.client.mine.SettingsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings 给我们建议: the suggestions page and sending a text. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionTest extends ServerTest {

    private GiveUsSuggestionsActivity page;
    private EditText text;
    private Button send;

    @Before
    public void setUp() {
        // Both screens are opened by helpers from the static imports; the page and its two views
        // are kept in fields so each test acts on the same screen instance.
        SettingUpActivity settings = fromDrawer(SettingUpActivity.class, R.id.homepage_drawer_shezhi_rl);
        page = click(settings, R.id.settingUp_geiwomenjianyi_rl, GiveUsSuggestionsActivity.class);
        text = page.findViewById(R.id.giveUsSuggestions_et);
        send = page.findViewById(R.id.giveUsSuggestions_btn);
    }

    @Test
    public void sendsATextOnlyOnceOneIsTyped() {
        // Waits until the WebView's last loaded address is the server's suggest page, so the
        // button checks below run after the page has begun loading its content.
        AppTestSupport.waitFor("the page", () -> (server.getAddress() + "/web/article/suggest")
                .equals(shadowOf((WebView) page.findViewById(R.id.giveUsSuggestions_content_wv)).getLastLoadedUrl()));
        // The button tracks the field: disabled while empty, enabled as soon as any text is in it,
        // and disabled again once the text is cleared.
        assertFalse(send.isEnabled());
        text.setText("司机");
        assertTrue(send.isEnabled());
        text.setText("");
        assertFalse(send.isEnabled());

        text.setText("希望增加夜间配送的线路");
        send.performClick();
        AppTestSupport.waitFor("the reply", () -> "提交成功，感谢您的建议".equals(ShadowToast.getTextOfLatestToast()));
        // After success the field is emptied, and that in turn disables the button again.
        assertEquals("", text.getText().toString());
        assertFalse(send.isEnabled());
    }

    @Test
    public void blankTextIsRefusedWithTheServersMessage() {
        // Whitespace-only text is still sent; the refusal comes back as an alert carrying the
        // server's message rather than a toast, and the field keeps exactly what was typed.
        text.setText("   ");
        send.performClick();
        AppTestSupport.waitFor("the reply", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("请输入您的意见或建议",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("   ", text.getText().toString());
    }
}
