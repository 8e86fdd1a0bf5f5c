/*
 * Exercises the three order tabs of the my-orders screen against orders created through the
 * server. The first test fills every tab and checks row texts and status icons. It then loads a
 * second page by pulling up at the list's end and narrows the first tab with a search. The second
 * test takes the server down to show error panels and recovers them by pull-to-refresh and by the
 * retry button, then checks that recreating the screen leaves one fragment in the content frame.
 * The third checks the empty page and its button. Rows are compared as the joined texts that
 * OrderSupport.rows builds.
 */
package net.bririvan.client.order;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.activity.mine.MyOrderActivity;
import net.bririvan.client.fragment.mine.MyOrderNoOKFragment;
import net.bririvan.client.fragment.mine.MyOrderNoSureFragment;
import net.bririvan.client.fragment.mine.MyOrderOKFragment;
import net.bririvan.client.homepage.HomeContentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static net.bririvan.client.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My orders: the three tabs with search, paging and the empty page. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderTest extends OrderSupport {

    /**
     * Synthesises an upward drag: a down at y 600, twenty moves each 25 pixels higher and 20 ms
     * apart, then an up at y 100 (600 - 20 * 25) half a second after the start. Events go straight
     * to the given view, so the caller passes the list's parent rather than the list.
     */
    private static void pullUp(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 600, 0));
        for (int i = 1; i <= 20; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10, 600 - i * 25, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 100, 0));
    }

    /**
     * Order number of one row as the server lists it for a tab, used to build expected row texts.
     */
    private String sn(int tab, int row) {
        return orders(tab).getJSONObject(row).getString("order_sn");
    }

    @Test
    public void threeTabsListSearchAndPageTheUsersOrders() {
        login();
        // Four directional orders on route 1 alternating companies 1 and 2 (i % 2 gives 0, 1, 0,
        // 1) on consecutive days; with the order below and the two reservations that makes seven
        // unconfirmed orders.
        for (int i = 0; i < 4; i++) {
            orient(1 + i % 2, 1, "2099-01-0" + (i + 1) + " 10:00");
        }
        orient(3, 8, "2099-02-01 10:00");
        reserve("广州", "北京", "2099-03-01 09:00");
        reserve("杭州", "南京", "2099-03-02 09:00");
        // Accepting moves an order into the second tab; the two accepted orders have a later and
        // an earlier order time and end up with different status icons.
        accepted(orient(4, 11, "2099-04-01 10:00"));
        accepted(orient(1, 2, "2020-04-01 10:00"));
        // Delivered orders go to the third tab; one is then rated directly through the comment
        // endpoint, so that tab shows one rated and one unrated icon.
        delivered(orient(2, 5, "2020-05-01 10:00"));
        int rated = delivered(orient(3, 9, "2020-05-02 10:00"));
        call("orderclient/comment", "id", "" + rated, "content", "好", "anonym", "0");

        MyOrderActivity orders = myOrders();
        ListView first = tab(orders, MyOrderNoSureFragment.class);
        // The first page holds five of the seven rows, most recently created first: both
        // reservations, then the last directional order.
        AppTestSupport.waitFor("page 1", () -> first.getAdapter().getCount() == 5);
        List<String> page = rows(first);
        assertTrue(page.get(0), page.get(0).startsWith("杭州-南京 1个报价 "));
        assertTrue(page.get(1), page.get(1).startsWith("广州-北京 0个报价 "));
        assertTrue(page.get(2), page.get(2).startsWith("上海-杭州 对方已报价 "));
        // Waits until the last row is visible so that the pull-up is made at the list's end.
        first.setSelection(4);
        AppTestSupport.waitFor("the list's end", () -> first.getLastVisiblePosition() == 4);
        pullUp((View) first.getParent());
        // The second page adds the remaining two rows, for seven in all.
        AppTestSupport.waitFor("page 2", () -> first.getAdapter().getCount() == 7);
        EditText search = orders.findViewById(R.id.myOrder_noSure_search_et);
        // An empty search is refused with a toast; searching a city then narrows the tab to its
        // single order.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(orders.getString(R.string.sousuotiaojianweikong_tips), toast());
        search.setText("南京");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppTestSupport.waitFor("the search", () -> first.getAdapter().getCount() == 1);

        orders.findViewById(R.id.myOrder_weiwancheng_tv).performClick();
        ListView second = tab(orders, MyOrderNoOKFragment.class);
        AppTestSupport.waitFor("under way", () -> second.getAdapter().getCount() == 2);
        // Each row ends with the resource id of its status icon, which texts adds for that one
        // image view; the two rows are in different states.
        assertEquals(Arrays.asList("顺达物流 订单号： " + sn(2, 0) + " 2020-04-01 10:00 " + R.drawable.yunshuzhong_icon1,
                "南方货运 订单号： " + sn(2, 1) + " 2099-04-01 10:00 " + R.drawable.weishanghuo_icon1), rows(second));

        orders.findViewById(R.id.myOrder_yiwancheng_tv).performClick();
        ListView third = tab(orders, MyOrderOKFragment.class);
        AppTestSupport.waitFor("done", () -> third.getAdapter().getCount() == 2);
        List<String> done = rows(third);
        assertTrue(done.get(0), done.get(0).startsWith("华东快运 订单号： " + sn(3, 0))
                && done.get(0).endsWith("" + R.drawable.yipingjia_icon1));
        assertTrue(done.get(1), done.get(1).startsWith("通远物流 ") && done.get(1).endsWith("" + R.drawable.weipingjia_icon1));
        // Only the selected tab's list is shown.
        assertTrue(!second.isShown() && third.isShown());
    }

    @Test
    public void failedFirstLoadsRecoverByPullOrRetryAndARecreatedScreenShowsOnePage() {
        login();
        orient(1, 1, "2099-01-01 10:00");
        // With the server down before the screen is built, the first tab's load fails; page is the
        // list's grandparent, the tab view that holds the error panel.
        serverDown(true);
        ActivityController<MyOrderActivity> controller = Robolectric.buildActivity(MyOrderActivity.class,
                fromDrawer(R.id.homepage_drawer_wodedingdan_rl)).setup();
        MyOrderActivity orders = controller.get();
        ListView first = tab(orders, MyOrderNoSureFragment.class);
        View page = (View) first.getParent().getParent();
        AppTestSupport.waitFor("the error panel", () -> page.findViewById(R.id.netError_ll).isShown());
        serverDown(false);
        // Pulling down 600 pixels on the refresh container once the server is back reloads the
        // tab, which then holds the single order.
        HomeContentSteps.pull((View) first.getParent(), 600);
        HomeContentSteps.waitRefreshed((View) first.getParent());
        assertEquals(1, first.getAdapter().getCount());

        // The third tab's first load fails too; its retry button reloads it, and since no order is
        // finished the empty page replaces the error panel.
        serverDown(true);
        orders.findViewById(R.id.myOrder_yiwancheng_tv).performClick();
        View third = (View) tab(orders, MyOrderOKFragment.class).getParent().getParent();
        AppTestSupport.waitFor("the error panel", () -> third.findViewById(R.id.netError_ll).isShown());
        serverDown(false);
        third.findViewById(R.id.netError_refresh_btn).performClick();
        AppTestSupport.waitFor("the empty page", () -> third.findViewById(R.id.myOrder_blankPage_ll).isShown());
        assertFalse(third.findViewById(R.id.netError_ll).isShown());

        // After recreation only one fragment sits in the content frame, so a restored tab and a
        // newly added one do not stack.
        MyOrderActivity again = controller.recreate().get();
        tab(again, MyOrderNoSureFragment.class);
        assertEquals(1, again.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.myOrder_content_fl).count());
    }

    @Test
    public void emptyTabsShowBlankPageWhoseButtonClosesOrders() {
        login();
        MyOrderActivity orders = myOrders();
        View first = (View) tab(orders, MyOrderNoSureFragment.class).getParent().getParent();
        // With no orders the first tab shows the empty page, and so does the third below; the
        // page's button finishes the orders screen.
        AppTestSupport.waitFor("the empty page", () -> first.findViewById(R.id.myOrder_blankPage_ll).isShown());
        orders.findViewById(R.id.myOrder_yiwancheng_tv).performClick();
        View third = (View) tab(orders, MyOrderOKFragment.class).getParent().getParent();
        AppTestSupport.waitFor("the empty page", () -> third.findViewById(R.id.myOrder_blankPage_ll).isShown());
        third.findViewById(R.id.myOrderBlankPage_btn).performClick();
        assertTrue(orders.isFinishing());
    }
}
