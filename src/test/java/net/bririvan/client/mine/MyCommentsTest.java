/*
 * Builds a comment history on the stub server and checks the drawer's comment list and one
 * comment's details screen. Five comments are posted straight to the server, each on its own
 * delivered order. A sixth is written through the app by opening the rating screen from an order's
 * tracking page. Once the second page is loaded, the list holds the app-written comment first and
 * the oldest server comment last.
 */
package net.bririvan.client.mine;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.ServerTest;
import net.bririvan.client.activity.homepage.HomePageActivity;
import net.bririvan.client.activity.mine.CommentDetailsActivity;
import net.bririvan.client.activity.mine.CommentListActivity;
import net.bririvan.client.activity.mine.EvaluateActivity;
import net.bririvan.client.activity.mine.OkOrientActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static net.bririvan.client.AppTestSupport.*;
import static net.bririvan.client.mine.ProfileSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's 我的评价: my comments, paged, and one comment's details. */
@RunWith(RobolectricTestRunner.class)
public class MyCommentsTest extends ServerTest {

    @Test
    public void myCommentsArePagedAndOpenTheirDetails() {
        HomePageActivity home = home();
        // Each pass creates a new delivered order through ProfileSteps.deliveredOrder and comments
        // on it, numbered 1 to 5.
        for (int i = 1; i <= 5; i++) {
            call(server, "orderclient/comment", "token", token(), "id", "" + deliveredOrder(server),
                    "content", "第" + i + "次评价", "anonym", "0");
        }
        int rated = deliveredOrder(server);
        OkOrientActivity tracking = Robolectric.buildActivity(OkOrientActivity.class,
                new Intent(app(), OkOrientActivity.class).putExtra("orderId", rated)).setup().get();
        WebView page = tracking.findViewById(R.id.noOkOrient_conten_wv);
        AppTestSupport.waitFor("the tracking page", () -> shadowOf(page).getLastLoadedUrl() != null);
        // Handing the tracking page's WebViewClient a URL to load is what makes the app open the
        // rating screen, which the next line expects.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://192.168.1.2/");
        EvaluateActivity evaluate = open(EvaluateActivity.class);
        ((EditText) evaluate.findViewById(R.id.evaluate_et)).setText("装卸仔细，准时送达");
        evaluate.findViewById(R.id.common_title_right_tv).performClick();
        // The rating screen finishes once the submission has gone through, so waiting on
        // isFinishing waits for the save.
        AppTestSupport.waitFor("the rating", evaluate::isFinishing);

        CommentListActivity list = click(home, R.id.homepage_drawer_wodepingjia_rl, CommentListActivity.class);
        ListView rows = list.findViewById(R.id.commentList_lv);
        // Six comments exist, but the first page shows five; the newest one, written through the
        // app, is at the top.
        waitRows(rows, 5);
        TextView first = row(rows, 0).findViewById(R.id.list_item_commentList_tv1);
        // The row reads as a twelve-digit order number framed by fixed text; the message argument
        // prints the actual text when the match fails.
        assertTrue(first.getText().toString(), first.getText().toString().matches("我在订单\\d{12}的评论"));
        pullUp(list, rows);
        waitRows(rows, 6);
        // After the second page loads, the sixth row holds the first server comment, so the list
        // runs newest first.
        assertEquals("第1次评价", ((TextView) row(rows, 5).findViewById(R.id.list_item_commentList_tv3)).getText());

        row(rows, 0).performClick();
        CommentDetailsActivity details = open(CommentDetailsActivity.class);
        assertEquals("我的评价", text(details, R.id.common_title_name_tv));
        assertEquals("装卸仔细，准时送达", text(details, R.id.commentDetails_content_tv));
        // The details screen's order number, framed in the same way, must rebuild the row's text
        // exactly.
        assertEquals(first.getText().toString(), "我在订单" + text(details, R.id.commentDetails_name_tv1) + "的评论");
    }

    @Test
    public void withoutCommentsTheListSaysSo() {
        CommentListActivity list = click(home(), R.id.homepage_drawer_wodepingjia_rl, CommentListActivity.class);
        // With no comments, the server's notice is shown as a toast and the adapter stays empty.
        AppTestSupport.waitFor("the server's answer", () -> "您还没有评价".equals(toast()));
        assertEquals(0, ((ListView) list.findViewById(R.id.commentList_lv)).getAdapter().getCount());
    }
}
