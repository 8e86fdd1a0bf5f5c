/*
 * Drives the message center from the home drawer against the stub server, filling the list by
 * placing orders through ProfileSteps.order. Each result is checked twice: in the list's rows and
 * in the server's own page-one answer. Rows are read by asking the adapter for a fresh view, so
 * assertions follow the adapter's data rather than what is laid out on screen. The push test seeds
 * nothing and relies on a broadcast alone to light the drawer's dot.
 */
package net.bririvan.client.mine;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.ServerTest;
import net.bririvan.client.activity.homepage.HomePageActivity;
import net.bririvan.client.activity.mine.MessageCenterActivity;
import net.bririvan.client.activity.mine.MessageDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static net.bririvan.client.AppTestSupport.*;
import static net.bririvan.client.mine.ProfileSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's 消息中心: the list, a message's page, deleting one, clearing all, and the push red dot. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest extends ServerTest {

    /**
     * Reads the title from a row view the adapter builds anew for position, with no recycled view,
     * so it reflects the current data.
     */
    private static String title(ListView rows, int position) {
        return ((TextView) row(rows, position).findViewById(R.id.list_item_messageCenter_title_tv)).getText().toString();
    }

    /**
     * Visibility of a row's red dot: VISIBLE while the message is unread and INVISIBLE once it is
     * read, as the first test checks.
     */
    private static int dot(ListView rows, int position) {
        return row(rows, position).findViewById(R.id.list_item_messageCenter_redDot_iv).getVisibility();
    }

    /**
     * Asks the server directly for page one of the message list, so the app's state can be
     * compared with what the server has stored.
     */
    private JSONArray serverMessages() {
        return call(server, "userclient/messageCentre", "token", token(), "p", "1").getJSONArray("data");
    }

    @Test
    public void messagesArePagedAndOpeningOneMarksItRead() {
        HomePageActivity home = home();
        // Three orders are placed here; the test then expects five rows on the first page and six
        // after the next page loads.
        for (int i = 0; i < 3; i++) {
            order(server);
        }
        MessageCenterActivity center = click(home, R.id.homepage_drawer_xiaoxizhongxin_rl, MessageCenterActivity.class);
        ListView rows = center.findViewById(R.id.messageCenter_lv);
        waitRows(rows, 5);
        // Dragging up past the list's end loads the next page, and the count going from five to
        // six shows that the second page was appended.
        pullUp(center, rows);
        waitRows(rows, 6);
        assertEquals(View.VISIBLE, dot(rows, 0));
        // The top row must match the server's first message, so the app and the server agree on
        // the order.
        assertEquals(serverMessages().getJSONObject(0).getString("message_title"), title(rows, 0));

        row(rows, 0).performClick();
        MessageDetailsActivity details = open(MessageDetailsActivity.class);
        WebView page = details.findViewById(R.id.messageDetails_content_wv);
        // The WebView loads asynchronously, so the test waits for any URL before comparing it with
        // the stub server's page for the top message.
        AppTestSupport.waitFor("the message page", () -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/web/message/6", shadowOf(page).getLastLoadedUrl());
        // Back on the list, only the opened row loses its dot, its neighbour stays unread, and the
        // server records message_read as 1.
        AppTestSupport.waitFor("the row marked read", () -> dot(rows, 0) == View.INVISIBLE);
        assertEquals(View.VISIBLE, dot(rows, 1));
        assertEquals(1, serverMessages().getJSONObject(0).getIntValue("message_read"));
    }

    @Test
    public void deletingOneAndClearingAll() {
        HomePageActivity home = home();
        order(server);
        order(server);
        MessageCenterActivity center = click(home, R.id.homepage_drawer_xiaoxizhongxin_rl, MessageCenterActivity.class);
        ListView rows = center.findViewById(R.id.messageCenter_lv);
        // Two orders give four rows here; the title at position 2 is kept to confirm that the list
        // shifts up after the delete.
        waitRows(rows, 4);
        String third = title(rows, 2);
        // Deletes the row at position 1 through that row's own delete button.
        row(rows, 1).findViewById(R.id.list_item_messageCenter_del_btn).performClick();
        waitRows(rows, 3);
        assertEquals("删除成功", toast());
        assertEquals(third, title(rows, 1));
        assertEquals(3, serverMessages().size());

        // The title bar's right text clears all messages, but only after the confirm dialog's
        // positive button is pressed.
        center.findViewById(R.id.common_title_right_tv).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要清空全部消息吗？", ((TextView) confirm.findViewById(R.id.dialog_common_message_tv)).getText().toString());
        confirm.findViewById(R.id.dialog_common_positive_btn).performClick();
        waitRows(rows, 0);
        assertEquals(0, serverMessages().size());
        // With nothing left, the same button answers with a toast instead of a dialog.
        center.findViewById(R.id.common_title_right_tv).performClick();
        assertEquals("没有可清空的消息", toast());
    }

    @Test
    public void aPushLightsTheDrawerDotAndOpeningTheMessagesPutsItOut() {
        HomePageActivity home = home();
        View dot = home.findViewById(R.id.homepage_drawer_redDot_iv);
        // The drawer dot starts GONE and is lit by a JPush message-received broadcast alone.
        assertEquals(View.GONE, dot.getVisibility());
        app().sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED"));
        AppTestSupport.waitFor("the red dot", () -> dot.getVisibility() == View.VISIBLE);

        // Opening the message center hides the dot at once, before any server answer; the empty
        // list then shows its notice as a toast.
        click(home, R.id.homepage_drawer_xiaoxizhongxin_rl, MessageCenterActivity.class);
        assertEquals(View.GONE, dot.getVisibility());
        AppTestSupport.waitFor("the empty list's message", () -> "暂无消息".equals(toast()));
    }
}
