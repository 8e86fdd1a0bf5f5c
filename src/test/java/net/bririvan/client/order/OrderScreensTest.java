package net.bririvan.client.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.activity.mine.MyOrderActivity;
import net.bririvan.client.activity.mine.NoOkOrientActivity;
import net.bririvan.client.activity.mine.NoSureOrientActivity;
import net.bririvan.client.activity.mine.NoSureReservationActivity;
import net.bririvan.client.custom.pulltorefresh.PullToRefreshLayout;
import net.bririvan.client.fragment.mine.MyOrderNoOKFragment;
import net.bririvan.client.fragment.mine.MyOrderNoSureFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.StubServer;

import static net.bririvan.client.order.OrderSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An order before and while it is carried: offers, quote, cancelling and the tracking page. */
@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        login();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens my orders on a tab and taps its first row; returns what the row started. */
    private Intent firstRow(int tabButton, Class<?> tab) {
        MyOrderActivity orders = MyOrderTest.openFromDrawer();
        if (tabButton != 0) {
            orders.findViewById(tabButton).performClick();
        }
        AppTestSupport.waitFor("the list", () -> {
            ListView list = MyOrderTest.list(MyOrderTest.tab(orders, tab.asSubclass(
                    android.support.v4.app.Fragment.class)));
            return list.getChildCount() > 0;
        });
        MyOrderTest.list(MyOrderTest.tab(orders, tab.asSubclass(android.support.v4.app.Fragment.class)))
                .getChildAt(0).performClick();
        return nextStarted();
    }

    private static <T extends Activity> T loaded(Class<T> c, Intent intent, int content) {
        T screen = open(c, intent);
        AppTestSupport.waitFor("the order", () -> screen.findViewById(content).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static Intent dialled(Dialog confirm) {
        click(confirm, true);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call;
    }

    @Test
    public void reservationShowsOffersAndBookingOneMovesItUnderWay() {
        int id = reserve(server, "杭州", "上海", "2099-05-01 08:00");
        NoSureReservationActivity order = loaded(NoSureReservationActivity.class,
                firstRow(0, MyOrderNoSureFragment.class), R.id.noSureOrient_content_sv);
        assertEquals(Arrays.asList("杭州-上海", "2吨", "机械设备", "4m³", "文一路1号", "南京路2号", "2099-05-01 08:00"),
                Arrays.asList(text(order, R.id.noSureReservation_luxian_tv), text(order, R.id.noSureReservation_zaizhong_tv),
                        text(order, R.id.noSureReservation_zhonglei_tv), text(order, R.id.noSureReservation_tiji_tv),
                        text(order, R.id.noSureReservation_qidian_tv), text(order, R.id.noSureReservation_zhongdian_tv),
                        text(order, R.id.noSureReservation_shijian_tv)));
        ListView offers = order.findViewById(R.id.noSureReservation_baojia_lv);
        assertEquals(Arrays.asList("顺达物流报价 ￥640 预约 ", "通远物流报价 ￥600 预约 "), rows(offers));
        offers.getAdapter().getView(1, null, offers).findViewById(R.id.list_item_reservation_btn1).performClick();
        AppTestSupport.waitFor("the booking", order::isFinishing);
        assertEquals("接受报价成功", toast());
        assertEquals(id, orders(server, 2).getJSONObject(0).getIntValue("order_id"));
        assertEquals("通远物流", orders(server, 2).getJSONObject(0).getString("logistics_name"));
    }

    @Test
    public void directionalShowsQuoteCallsAndAcceptingMovesItUnderWay() {
        int id = orient(server, 3, 8, "2099-05-02 08:00", "2");
        NoSureOrientActivity order = loaded(NoSureOrientActivity.class, firstRow(0, MyOrderNoSureFragment.class),
                R.id.noSureOrient_content_sv);
        assertEquals("华东快运", text(order, R.id.noSureOrient_name_tv));
        assertEquals("上海-杭州", text(order, R.id.noSureOrient_luxian_tv));
        assertEquals("￥620", text(order, R.id.noSureOrient_dingdanbaojia_tv));
        order.findViewById(R.id.noSureOrient_lianxikefu_ll).performClick();
        assertEquals("tel:021-54321098", dialled(dialog("021-54321098")).getDataString());
        order.findViewById(R.id.noSureOrient_btn).performClick();
        AppTestSupport.waitFor("the acceptance", order::isFinishing);
        assertEquals("接受报价成功", toast());
        assertEquals(id, orders(server, 2).getJSONObject(0).getIntValue("order_id"));
    }

    @Test
    public void cancellingFromEachScreenAsksThenRemovesTheOrder() {
        int orient = orient(server, 1, 1, "2099-05-03 08:00", "1");
        int reservation = reserve(server, "广州", "上海", "2099-05-04 08:00");
        int pending = orient(server, 2, 4, "2099-05-05 08:00", "1");
        call(server, "Orderclient/orientOffer", "token", token(), "order_id", "" + pending, "money", "1");
        int loaded = orient(server, 1, 2, "2020-05-05 08:00", "1");
        call(server, "Orderclient/orientOffer", "token", token(), "order_id", "" + loaded, "money", "1");

        Activity first = loaded(NoSureOrientActivity.class, orderIntent(NoSureOrientActivity.class, orient),
                R.id.noSureOrient_content_sv);
        first.findViewById(R.id.common_title_right_tv).performClick();
        click(dialog(first.getString(R.string.quxiaodingdan_tips)), false);
        idle();
        assertTrue(!first.isFinishing() && orders(server, 1).size() == 2);
        cancel(first);
        cancel(loaded(NoSureReservationActivity.class, orderIntent(NoSureReservationActivity.class, reservation),
                R.id.noSureOrient_content_sv));
        assertEquals(0, orders(server, 1).size());

        NoOkOrientActivity notLoaded = open(NoOkOrientActivity.class, orderIntent(NoOkOrientActivity.class, pending));
        AppTestSupport.waitFor("the page", () -> shadowOf((WebView) notLoaded.findViewById(R.id.noOkOrient_conten_wv))
                .getLastLoadedUrl() != null);
        cancel(notLoaded);
        NoOkOrientActivity onTheWay = open(NoOkOrientActivity.class, orderIntent(NoOkOrientActivity.class, loaded));
        AppTestSupport.waitFor("the page", () -> shadowOf((WebView) onTheWay.findViewById(R.id.noOkOrient_conten_wv))
                .getLastLoadedUrl() != null);
        assertEquals(View.INVISIBLE, onTheWay.findViewById(R.id.common_title_right_tv).getVisibility());
        assertEquals(loaded, orders(server, 2).getJSONObject(0).getIntValue("order_id"));
        assertEquals(1, orders(server, 2).size());
    }

    private static Intent orderIntent(Class<?> c, int id) {
        return new Intent(app(), c).putExtra("orderId", id);
    }

    private static void cancel(Activity screen) {
        screen.findViewById(R.id.common_title_right_tv).performClick();
        click(dialog(screen.getString(R.string.quxiaodingdan_tips)), true);
        AppTestSupport.waitFor("the cancel", screen::isFinishing);
        assertEquals("取消订单成功", toast());
    }

    @Test
    public void trackingPageCallsAndConfirmsDelivery() {
        int id = orient(server, 2, 4, "2099-05-06 08:00", "1");
        call(server, "Orderclient/orientOffer", "token", token(), "order_id", "" + id, "money", "1");
        NoOkOrientActivity order = open(NoOkOrientActivity.class,
                firstRow(R.id.myOrder_weiwancheng_tv, MyOrderNoOKFragment.class));
        WebView page = order.findViewById(R.id.noOkOrient_conten_wv);
        AppTestSupport.waitFor("the page", () -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(server.getAddress() + "/web/track/" + id, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, order.findViewById(R.id.common_title_right_tv).getVisibility());

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://192.168.1.0/");
        assertEquals("tel:0571-82345678", dialled(dialog("0571-82345678")).getDataString());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://192.168.1.1/");
        click(dialog(order.getString(R.string.querensongda_tips)), true);
        AppTestSupport.waitFor("the delivery", order::isFinishing);
        assertEquals("已确认送达", toast());
        assertEquals(id, orders(server, 3).getJSONObject(0).getIntValue("order_id"));
    }
}
