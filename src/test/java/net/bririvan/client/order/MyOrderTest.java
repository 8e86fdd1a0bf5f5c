package net.bririvan.client.order;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.activity.homepage.HomePageActivity;
import net.bririvan.client.activity.mine.MyOrderActivity;
import net.bririvan.client.custom.pulltorefresh.PullToRefreshLayout;
import net.bririvan.client.fragment.mine.MyOrderNoOKFragment;
import net.bririvan.client.fragment.mine.MyOrderNoSureFragment;
import net.bririvan.client.fragment.mine.MyOrderOKFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static net.bririvan.client.order.OrderSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders: the three tabs with search, paging and the empty page. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static MyOrderActivity openFromDrawer() {
        return open(MyOrderActivity.class, fromDrawer(R.id.homepage_drawer_wodedingdan_rl));
    }

    static View tab(MyOrderActivity orders, Class<? extends Fragment> c) {
        idle();
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(c.getSimpleName());
    }

    static ListView list(View tab) {
        return (ListView) ((PullToRefreshLayout) tab.findViewById(R.id.refresh_view)).getChildAt(0);
    }

    static void drag(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
        for (int i = 1; i <= 20; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10,
                    from + (to - from) * i / 20, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, to, 0));
    }

    private void underWay(int order) {
        call(server, "orderclient/acceptOrder", "token", token(), "id", "" + order);
        call(server, "Orderclient/orientOffer", "token", token(), "order_id", "" + order, "money", "1");
    }

    private void done(int order) {
        underWay(order);
        call(server, "orderclient/orderAttain", "token", token(), "id", "" + order);
    }

    @Test
    public void threeTabsListSearchAndPageTheUsersOrders() {
        login();
        for (int i = 0; i < 4; i++) {
            orient(server, 1 + i % 2, 1, "2099-01-0" + (i + 1) + " 10:00", "1");
        }
        orient(server, 3, 8, "2099-02-01 10:00", "2");
        reserve(server, "广州", "北京", "2099-03-01 09:00");
        reserve(server, "杭州", "南京", "2099-03-02 09:00");
        underWay(orient(server, 4, 11, "2099-04-01 10:00", "1"));
        underWay(orient(server, 1, 2, "2020-04-01 10:00", "1"));
        done(orient(server, 2, 5, "2020-05-01 10:00", "1"));
        int rated = orient(server, 3, 9, "2020-05-02 10:00", "1");
        done(rated);
        call(server, "orderclient/comment", "token", token(), "id", "" + rated, "content", "好", "anonym", "0");
        MyOrderActivity orders = openFromDrawer();
        View first = tab(orders, MyOrderNoSureFragment.class);
        ListView list = list(first);
        AppTestSupport.waitFor("page 1", () -> list.getAdapter().getCount() == 5);
        List<String> page = rows(list);
        assertTrue(page.get(0), page.get(0).startsWith("杭州-南京 1个报价 "));
        assertTrue(page.get(1), page.get(1).startsWith("广州-北京 0个报价 "));
        assertTrue(page.get(2), page.get(2).startsWith("上海-杭州 对方已报价 "));
        list.setSelection(4);
        idle();
        drag(first.findViewById(R.id.refresh_view), 600, 100);
        AppTestSupport.waitFor("page 2", () -> list.getAdapter().getCount() == 7);
        EditText search = first.findViewById(R.id.myOrder_noSure_search_et);
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(orders.getString(R.string.sousuotiaojianweikong_tips), toast());
        search.setText("南京");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppTestSupport.waitFor("the search", () -> list.getAdapter().getCount() == 1);

        orders.findViewById(R.id.myOrder_weiwancheng_tv).performClick();
        View second = tab(orders, MyOrderNoOKFragment.class);
        AppTestSupport.waitFor("under way", () -> list(second).getAdapter() != null
                && list(second).getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("顺达物流 订单号： " + sn(1) + " 2020-04-01 10:00 " + R.drawable.yunshuzhong_icon1 + " ",
                "南方货运 订单号： " + sn(2) + " 2099-04-01 10:00 " + R.drawable.weishanghuo_icon1 + " "), rows(list(second)));

        orders.findViewById(R.id.myOrder_yiwancheng_tv).performClick();
        View third = tab(orders, MyOrderOKFragment.class);
        AppTestSupport.waitFor("done", () -> list(third).getAdapter() != null
                && list(third).getAdapter().getCount() == 2);
        List<String> done = rows(list(third));
        assertTrue(done.get(0), done.get(0).startsWith("华东快运 ") && done.get(0).endsWith(R.drawable.yipingjia_icon1 + " "));
        assertTrue(done.get(1), done.get(1).startsWith("通远物流 ") && done.get(1).endsWith(R.drawable.weipingjia_icon1 + " "));
        assertTrue(second.isShown() == false && third.isShown());
    }

    private String sn(int newest) {
        return orders(server, 2).getJSONObject(newest - 1).getString("order_sn");
    }

    @Test
    public void emptyTabsShowBlankPageWhoseButtonClosesOrders() {
        login();
        MyOrderActivity orders = openFromDrawer();
        View first = tab(orders, MyOrderNoSureFragment.class);
        AppTestSupport.waitFor("the empty page", () -> first.findViewById(R.id.myOrder_blankPage_ll).isShown());
        orders.findViewById(R.id.myOrder_yiwancheng_tv).performClick();
        View third = tab(orders, MyOrderOKFragment.class);
        AppTestSupport.waitFor("the empty page", () -> third.findViewById(R.id.myOrder_blankPage_ll).isShown());
        third.findViewById(R.id.myOrderBlankPage_btn).performClick();
        assertTrue(orders.isFinishing());
    }
}
