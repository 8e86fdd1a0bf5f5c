/*
 * Rates finished orders and follows each rating into the company's received comments and the
 * user's own comment list. rate opens a finished order's tracking page and feeds its link handler
 * three addresses: one dials the company, an unknown one raises an alert, and the third starts the
 * rating screen for that order id. publish fills and sends a rating, then waits for the screen to
 * close; comments opens a comment list and reads its rows once they load. The test also checks
 * that sending with no text shows a tip, and that rating the same order twice is refused by the
 * server.
 */
package net.bririvan.client.order;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ListView;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.activity.mine.CommentListActivity;
import net.bririvan.client.activity.mine.EvaluateActivity;
import net.bririvan.client.activity.mine.OkOrientActivity;
import net.bririvan.client.fragment.mine.MyOrderOKFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static net.bririvan.client.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A finished order: its tracking page, the rating it opens, and the comment in both comment lists. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateTest extends OrderSupport {

    @Before
    public void logIn() {
        // Each test runs logged in, because the order endpoints used through OrderSupport send the
        // session token.
        login();
    }

    private EvaluateActivity rate(int id, String phone) {
        // Taps the first row of the finished tab, so the order being rated must be that row at
        // call time; the test arranges this by delivering it just before.
        OkOrientActivity order = open(OkOrientActivity.class, firstRow(R.id.myOrder_yiwancheng_tv, MyOrderOKFragment.class));
        WebView page = order.findViewById(R.id.noOkOrient_conten_wv);
        AppTestSupport.waitFor("the page", () -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(server.getAddress() + "/web/track/" + id, shadowOf(page).getLastLoadedUrl());
        WebViewClient links = shadowOf(page).getWebViewClient();
        // The first intercepted address brings up the dial prompt; dialled confirms it and checks
        // the call intent for the expected number.
        links.shouldOverrideUrlLoading(page, "http://192.168.1.0/");
        assertEquals("tel:" + phone, dialled(phone));
        // An address the handler does not recognise is echoed back in an alert behind a fixed
        // prefix.
        links.shouldOverrideUrlLoading(page, "http://example.com/");
        assertEquals("不知道什么http://example.com/", alert());
        // The third address starts the rating screen with the order id in the orderId extra,
        // checked against the id the caller expected.
        links.shouldOverrideUrlLoading(page, "http://192.168.1.2/");
        Intent evaluate = nextStarted();
        assertEquals(id, evaluate.getIntExtra("orderId", 0));
        return open(EvaluateActivity.class, evaluate);
    }

    /**
     * Types the text, sets the anonymous box, taps the title's right button and waits for the
     * screen to finish; the success toast is read only after that.
     */
    private static void publish(EvaluateActivity screen, String content, boolean anonymous) {
        type(screen, R.id.evaluate_et, content);
        ((CheckBox) screen.findViewById(R.id.evaluate_niming_cb)).setChecked(anonymous);
        screen.findViewById(R.id.common_title_right_tv).performClick();
        AppTestSupport.waitFor("the rating", screen::isFinishing);
        assertEquals("评价成功", toast());
    }

    /**
     * Waits for at least one adapter row because the list loads asynchronously, so it is only used
     * where comments are expected.
     */
    private static List<String> comments(Intent intent) {
        CommentListActivity list = open(CommentListActivity.class, intent);
        ListView rows = list.findViewById(R.id.commentList_lv);
        AppTestSupport.waitFor("the comments", () -> rows.getAdapter().getCount() > 0);
        return rows(rows);
    }

    @Test
    public void ratingByNameAndAnonymouslyShowsInCompanyAndOwnComments() {
        // Company 1 on route 1, delivered so that it lands in the finished tab.
        int named = delivered(orient(1, 1, "2020-06-01 08:00"));
        EvaluateActivity first = rate(named, "0571-86001234");
        assertEquals("张三", text(first, R.id.evaluate_name_tv));
        // Tapping publish with no text shows the rating tip, and the screen stays usable for the
        // publish that follows.
        first.findViewById(R.id.common_title_right_tv).performClick();
        assertEquals(first.getString(R.string.pingjia_tips), alert());
        publish(first, "准时送达", false);
        // The second order comes from company 2 and is rated anonymously.
        int anonymous = delivered(orient(2, 4, "2020-06-01 08:00"));
        publish(rate(anonymous, "0571-82345678"), "价格公道", true);

        company(1).findViewById(R.id.companyDetails_shoudaodepinglun_rl).performClick();
        List<String> ofCompany = comments(nextStarted());
        // Company 1 lists three comments, with the newest, this named rating, first.
        assertEquals(3, ofCompany.size());
        assertTrue(ofCompany.get(0), ofCompany.get(0).startsWith("张三 ") && ofCompany.get(0).endsWith(" 准时送达"));
        company(2).findViewById(R.id.companyDetails_shoudaodepinglun_rl).performClick();
        // An anonymous rating shows a fixed label in place of the user's name.
        assertTrue(comments(nextStarted()).get(0).startsWith("匿名用户 "));

        // The user's own list holds both ratings, newest first, each headed by its order number;
        // that number is read from the first row of the finished list.
        List<String> mine = comments(fromDrawer(R.id.homepage_drawer_wodepingjia_rl));
        assertEquals(2, mine.size());
        String sn = orders(3).getJSONObject(0).getString("order_sn");
        assertTrue(mine.get(0), mine.get(0).startsWith("我在订单" + sn + "的评论 ") && mine.get(0).endsWith(" 价格公道"));

        // Reopening the rating screen directly for the already rated order and sending again makes
        // the server refuse it, shown in an alert.
        EvaluateActivity again = open(EvaluateActivity.class, new Intent(app(), EvaluateActivity.class)
                .putExtra("orderId", named));
        type(again, R.id.evaluate_et, "再评一次");
        again.findViewById(R.id.common_title_right_tv).performClick();
        AppTestSupport.waitFor("the refusal", () -> "该订单已评价".equals(alert()));
    }
}
