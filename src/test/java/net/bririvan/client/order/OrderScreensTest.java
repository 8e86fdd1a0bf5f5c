/*
 * Opens each detail screen for orders that are unconfirmed or under way and checks the shown
 * fields, dialling, accepting an offer or a quote, cancelling and confirming delivery. Orders are
 * created through OrderSupport, and after each action the server's lists are read back through
 * newest and orders to see which tab the order moved to. page waits for the tracking WebView to
 * load before its link handler is used. cancel answers the confirmation dialog and waits for the
 * screen to finish.
 */
package net.bririvan.client.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.activity.mine.NoOkOrientActivity;
import net.bririvan.client.activity.mine.NoSureOrientActivity;
import net.bririvan.client.activity.mine.NoSureReservationActivity;
import net.bririvan.client.fragment.mine.MyOrderNoOKFragment;
import net.bririvan.client.fragment.mine.MyOrderNoSureFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static net.bririvan.client.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An order before and while it is carried: offers, the quote, cancelling and the tracking page. */
@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest extends OrderSupport {

    @Before
    public void logIn() {
        // Every test acts as a logged-in user, because the setup calls carry the session token.
        login();
    }

    /**
     * The tracking page loads asynchronously; the page's link handler is used only after a URL has
     * been loaded.
     */
    private static WebView page(NoOkOrientActivity order) {
        WebView page = order.findViewById(R.id.noOkOrient_conten_wv);
        AppTestSupport.waitFor("the page", () -> shadowOf(page).getLastLoadedUrl() != null);
        return page;
    }

    /**
     * Works for any screen whose title-right button cancels: it checks the cancel confirmation
     * text, confirms, and reads the toast only after the screen has finished.
     */
    private static void cancel(Activity screen) {
        screen.findViewById(R.id.common_title_right_tv).performClick();
        answer(screen.getString(R.string.quxiaodingdan_tips), true);
        AppTestSupport.waitFor("the cancel", screen::isFinishing);
        assertEquals("取消订单成功", toast());
    }

    /**
     * Builds a detail screen intent straight from an order id, so a screen can be opened without
     * going through the list.
     */
    private static Intent order(Class<?> screen, int id) {
        return new Intent(app(), screen).putExtra("orderId", id);
    }

    @Test
    public void reservationShowsOffersAndBookingOneMovesItUnderWay() {
        // The reservation's detail screen lists the offers made on it; tapping the book button on
        // the second row accepts that offer.
        int id = reserve("杭州", "上海", "2099-05-01 08:00");
        NoSureReservationActivity order = loaded(NoSureReservationActivity.class,
                firstRow(R.id.myOrder_weiqueding_tv, MyOrderNoSureFragment.class), R.id.noSureOrient_content_sv);
        assertEquals("杭州-上海 2吨 机械设备 4m³ 文一路1号 南京路2号 2099-05-01 08:00", text(order,
                R.id.noSureReservation_luxian_tv, R.id.noSureReservation_zaizhong_tv, R.id.noSureReservation_zhonglei_tv,
                R.id.noSureReservation_tiji_tv, R.id.noSureReservation_qidian_tv, R.id.noSureReservation_zhongdian_tv,
                R.id.noSureReservation_shijian_tv));
        ListView offers = order.findViewById(R.id.noSureReservation_baojia_lv);
        // Each offer row reads as company, price and the book button's text.
        assertEquals(Arrays.asList("顺达物流报价 ￥640 预约", "通远物流报价 ￥600 预约"), rows(offers));
        offers.getChildAt(1).findViewById(R.id.list_item_reservation_btn1).performClick();
        AppTestSupport.waitFor("the booking", order::isFinishing);
        assertEquals("接受报价成功", toast());
        // After booking, the order is the newest one in the under-way tab (2), carrying the chosen
        // offer's company name.
        assertEquals(id, newest(2));
        assertEquals("通远物流", orders(2).getJSONObject(0).getString("logistics_name"));
    }

    @Test
    public void directionalShowsQuoteCallsAndAcceptingMovesItUnderWay() {
        // A directional order to company 3 on route 8 shows that company's quote; the contact area
        // asks to dial, and accepting moves the order under way.
        int id = orient(3, 8, "2099-05-02 08:00");
        NoSureOrientActivity order = loaded(NoSureOrientActivity.class,
                firstRow(R.id.myOrder_weiqueding_tv, MyOrderNoSureFragment.class), R.id.noSureOrient_content_sv);
        assertEquals("华东快运 上海-杭州 ￥620", text(order, R.id.noSureOrient_name_tv, R.id.noSureOrient_luxian_tv,
                R.id.noSureOrient_dingdanbaojia_tv));
        order.findViewById(R.id.noSureOrient_lianxikefu_ll).performClick();
        assertEquals("tel:021-54321098", dialled("021-54321098"));
        order.findViewById(R.id.noSureOrient_btn).performClick();
        AppTestSupport.waitFor("the acceptance", order::isFinishing);
        assertEquals("接受报价成功", toast());
        assertEquals(id, newest(2));
    }

    @Test
    public void cancellingFromEachScreenAsksThenRemovesTheOrder() {
        // Two unconfirmed orders (one directional, one reservation) and two accepted ones, with a
        // later and an earlier order time, named pending and loaded after their states.
        int orient = orient(1, 1, "2099-05-03 08:00");
        int reservation = reserve("广州", "上海", "2099-05-04 08:00");
        int pending = accepted(orient(2, 4, "2099-05-05 08:00"));
        int loaded = accepted(orient(1, 2, "2020-05-05 08:00"));

        Activity first = loaded(NoSureOrientActivity.class, order(NoSureOrientActivity.class, orient),
                R.id.noSureOrient_content_sv);
        // Declining the cancel dialog keeps the screen open and both unconfirmed orders in place.
        first.findViewById(R.id.common_title_right_tv).performClick();
        answer(first.getString(R.string.quxiaodingdan_tips), false);
        assertTrue(!first.isFinishing() && orders(1).size() == 2);
        cancel(first);
        cancel(loaded(NoSureReservationActivity.class, order(NoSureReservationActivity.class, reservation),
                R.id.noSureOrient_content_sv));
        // Both confirmed cancels remove their orders from tab 1.
        assertEquals(0, orders(1).size());

        // An accepted order that is not yet loaded can still be cancelled from its tracking
        // screen.
        NoOkOrientActivity notLoaded = open(NoOkOrientActivity.class, order(NoOkOrientActivity.class, pending));
        page(notLoaded);
        cancel(notLoaded);
        NoOkOrientActivity onTheWay = open(NoOkOrientActivity.class, order(NoOkOrientActivity.class, loaded));
        page(onTheWay);
        // For the loaded order the cancel button is INVISIBLE, so it keeps its space, and that
        // order is the only one left in tab 2.
        assertEquals(View.INVISIBLE, onTheWay.findViewById(R.id.common_title_right_tv).getVisibility());
        assertEquals(1, orders(2).size());
        assertEquals(loaded, newest(2));
    }

    @Test
    public void trackingPageCallsAndConfirmsDelivery() {
        int id = accepted(orient(2, 4, "2099-05-06 08:00"));
        NoOkOrientActivity order = open(NoOkOrientActivity.class,
                firstRow(R.id.myOrder_weiwancheng_tv, MyOrderNoOKFragment.class));
        WebView page = page(order);
        assertEquals(server.getAddress() + "/web/track/" + id, shadowOf(page).getLastLoadedUrl());
        // The cancel button shows for an accepted order that is not yet loaded.
        assertEquals(View.VISIBLE, order.findViewById(R.id.common_title_right_tv).getVisibility());
        // One address on the page's link handler asks to dial the company; another asks to confirm
        // delivery, after which the order is the newest in the finished tab (3).
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://192.168.1.0/");
        assertEquals("tel:0571-82345678", dialled("0571-82345678"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://192.168.1.1/");
        answer(order.getString(R.string.querensongda_tips), true);
        AppTestSupport.waitFor("the delivery", order::isFinishing);
        assertEquals("已确认送达", toast());
        assertEquals(id, newest(3));
    }
}
