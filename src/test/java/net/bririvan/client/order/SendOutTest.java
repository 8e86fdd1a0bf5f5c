/*
 * Fills and sends the directional and reservation send-out forms, checks the validation messages
 * and the created orders, and checks that the two forms share a draft. The directional test starts
 * logged out to reach the login prompt, recovers from a failed first load, picks a time on two
 * wheels and a cargo type, then walks three refusals before a valid send. The reservation test
 * opens its form from the drawer and from the home button, picks cities from a two-level list, and
 * sends twice. Drafts are entered through fill, which leaves by the title's back icon, after which
 * the next form opened shows those values.
 */
package net.bririvan.client.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.activity.homepage.DirectionalSendOutActivity;
import net.bririvan.client.activity.homepage.HomePageActivity;
import net.bririvan.client.activity.homepage.PathShowActivity;
import net.bririvan.client.activity.login.LoginActivity;
import net.bririvan.client.activity.mine.ReservationSendOutActivity;
import net.bririvan.client.custom.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

import static net.bririvan.client.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sending goods: to one company (directional) and as a reservation that companies quote on. */
@RunWith(RobolectricTestRunner.class)
public class SendOutTest extends OrderSupport {

    /**
     * Drags a wheel upward 2 pixels per move, 100 ms apart, until it shows the wanted item or 2000
     * moves (4000 pixels) have been sent. It lifts long after the last move so the release carries
     * little speed, then runs the main looper for two seconds so the wheel settles.
     */
    private static void spin(WheelView wheel, int to) {
        long t = SystemClock.uptimeMillis();
        float y = 200;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; wheel.getCurrentItem() != to && i < 2000; i++) {
            y -= 2;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100L, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 300000L, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Taps the button and waits until the latest alert shows the expected text.
     */
    private static void submit(Activity form, int button, String alert) {
        form.findViewById(button).performClick();
        AppTestSupport.waitFor(alert, () -> alert.equals(alert()));
    }

    @Test
    public void directionalSendOutAsksLoginChecksFieldsCreatesOrderAndKeepsDraft() {
        // Opening the form with the server down shows the network error; retrying once it is back
        // loads the form's content.
        company(2).findViewById(R.id.companyDetails_btn).performClick();
        serverDown(true);
        DirectionalSendOutActivity form = open(DirectionalSendOutActivity.class, nextStarted());
        AppTestSupport.waitFor("the network error", () -> form.findViewById(R.id.netError_ll).isShown());
        serverDown(false);
        form.findViewById(R.id.netError_refresh_btn).performClick();
        AppTestSupport.waitFor("cargo types", () -> form.findViewById(R.id.directionalSendOut_content_sv).isShown());
        assertEquals("通远物流 杭州-上海", text(form, R.id.directionalSendOut_name_tv, R.id.directionalSendOut_luxian_tv));
        // Sending while logged out asks to log in, and confirming starts the login screen; login()
        // then logs in through the app so the same form can send.
        form.findViewById(R.id.directionalSendOut_btn).performClick();
        answer(form.getString(R.string.weidenglu_tips), true);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        login();

        form.findViewById(R.id.directionalSendOut_fahuoshijian_tv).performClick();
        View wheels = shadowOf(app()).getLatestPopupWindow().getContentView();
        WheelView day = wheels.findViewById(R.id.day);
        WheelView hour = wheels.findViewById(R.id.hour);
        // Targets are three days and five hours past the wheels' start, wrapped at 28 and 24; for
        // example, starting on day item 26 gives (26 + 3) % 28 = 1.
        int pickedDay = (day.getCurrentItem() + 3) % 28;
        int pickedHour = (hour.getCurrentItem() + 5) % 24;
        spin(day, pickedDay);
        spin(hour, pickedHour);
        String time = text(form, R.id.directionalSendOut_fahuoshijian_tv);
        // The field shows day item + 1 and the hour item as is, two digits each; item 1 and hour 7
        // end the text with -02 and 07.
        assertTrue(time, time.endsWith(String.format("-%02d %02d点", pickedDay + 1, pickedHour)));
        form.findViewById(R.id.directionalSendOut_huowuleixing_tv).performClick();
        AlertDialog types = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Seven cargo types are offered, and item 2 sets the field's text.
        assertEquals(7, types.getListView().getCount());
        shadowOf(types).clickOnItem(2);
        assertEquals("机械设备", text(form, R.id.directionalSendOut_huowuleixing_tv));
        type(form, R.id.directionalSendOut_fahuodi_et, "文一路1号");
        type(form, R.id.directionalSendOut_mudidi_et, "南京路2号");
        // Checks run in order: with volume and phone still empty the form is refused as
        // incomplete; next a ten-digit phone gets the phone tip; with a valid phone, the weight of
        // 0 is refused last.
        type(form, R.id.directionalSendOut_huowuzhongliang_et, "0");
        submit(form, R.id.directionalSendOut_btn, form.getString(R.string.ziliaoweitianxie_tips));
        type(form, R.id.directionalSendOut_huowutiji_et, "6");
        type(form, R.id.directionalSendOut_lianxidianhua_et, "1380013800");
        submit(form, R.id.directionalSendOut_btn, form.getString(R.string.shoujihao_tips));
        type(form, R.id.directionalSendOut_lianxidianhua_et, "13912345678");
        submit(form, R.id.directionalSendOut_btn, "请输入正确的货物重量");
        type(form, R.id.directionalSendOut_huowuzhongliang_et, "2.5");
        form.findViewById(R.id.directionalSendOut_btn).performClick();
        AppTestSupport.waitFor("the order", form::isFinishing);
        assertEquals("发布成功", toast());
        // The new order is first in tab 1 with type 2, route 4 and company 2, and its order time
        // is the field text with the hour character replaced by ':00'.
        JSONObject order = orders(1).getJSONObject(0);
        assertEquals(Arrays.asList(2, 4, 2, time.replace("点", ":00")), Arrays.asList(order.getIntValue("order_type"),
                order.getIntValue("wire_id"), order.getIntValue("logistics_id"), order.getString("order_time")));

        // The first route of a different company opens the form again; it shows that company and
        // route but keeps the time, destination address and phone from the last send.
        company(3).findViewById(R.id.companyDetails_xianluzhanshi_rl).performClick();
        PathShowActivity routes = open(PathShowActivity.class, nextStarted());
        ListView list = routes.findViewById(R.id.pathShow_lv);
        AppTestSupport.waitFor("routes", () -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.list_item_pathShow_btn).performClick();
        DirectionalSendOutActivity again = loaded(DirectionalSendOutActivity.class, nextStarted(),
                R.id.directionalSendOut_content_sv);
        assertEquals("华东快运 上海-杭州 " + time + " 南京路2号 13912345678", text(again, R.id.directionalSendOut_name_tv,
                R.id.directionalSendOut_luxian_tv, R.id.directionalSendOut_fahuoshijian_tv, R.id.directionalSendOut_mudidi_et,
                R.id.directionalSendOut_lianxidianhua_et));
    }

    /**
     * Taps a city field, picks a province and then a city by position in the popup's two lists,
     * and expects the popup to be closed after the second pick.
     */
    private static void pick(Activity form, int field, int province, int city) {
        form.findViewById(field).performClick();
        PopupWindow areas = shadowOf(app()).getLatestPopupWindow();
        ((ListView) areas.getContentView().findViewById(R.id.screening_condition_first_lv))
                .performItemClick(null, province, province);
        ((ListView) areas.getContentView().findViewById(R.id.screening_condition_second_lv))
                .performItemClick(null, city, city);
        assertTrue(!areas.isShowing());
    }

    @Test
    public void reservationSendOutFromDrawerAndHomeButtonPostsOrderWithCities() {
        // The property is set before the home page is built and cleared once it is ready; while
        // logged out, the drawer item leads to login instead of the form.
        System.setProperty("bririvan.location.city", "杭州市");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.homepage_drawer_yuyuefahuo_rl).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        login();
        home.findViewById(R.id.homepage_drawer_yuyuefahuo_rl).performClick();
        Intent fromDrawer = nextStarted();
        // The home page's own send button, present once the page has loaded, starts the same
        // screen as the drawer item.
        AppTestSupport.waitFor("home page", () -> home.findViewById(R.id.directionalSendOut_btn) != null);
        System.clearProperty("bririvan.location.city");
        home.findViewById(R.id.directionalSendOut_btn).performClick();
        assertEquals(fromDrawer.getComponent(), nextStarted().getComponent());

        ReservationSendOutActivity form = loaded(ReservationSendOutActivity.class, fromDrawer,
                R.id.reservationSendOut_content_sv);
        form.findViewById(R.id.reservationSendOut_fahuoshijian_tv).performClick();
        form.findViewById(R.id.reservationSendOut_huowuleixing_tv).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        type(form, R.id.reservationSendOut_chuhuodizhi_et, "文一路1号");
        type(form, R.id.reservationSendOut_daohuodizhi_et, "南京路2号");
        type(form, R.id.reservationSendOut_huowuzhongliang_et, "2");
        type(form, R.id.reservationSendOut_huowutiji_et, "4");
        type(form, R.id.reservationSendOut_lianxidianhua_et, "13912345678");
        type(form, R.id.reservationSendOut_teshubeizhu_et, "易碎");
        // Every field except the two cities is set, so sending is refused as incomplete.
        submit(form, R.id.reservationSendOut_btn, form.getString(R.string.ziliaoweitianxie_tips));
        pick(form, R.id.reservationSendOut_fahuodi_tv, 0, 0);
        pick(form, R.id.reservationSendOut_mudidi_tv, 2, 0);
        // Each city field shows its province and city.
        assertEquals("浙江 杭州 上海 上海", text(form, R.id.reservationSendOut_fahuodi_tv, R.id.reservationSendOut_mudidi_tv));
        form.findViewById(R.id.reservationSendOut_btn).performClick();
        AppTestSupport.waitFor("the order", form::isFinishing);
        assertEquals("发布成功", toast());

        // Reopening with the same intent shows the start city and remark from the draft; only the
        // destination is changed before sending again.
        ReservationSendOutActivity again = loaded(ReservationSendOutActivity.class, fromDrawer,
                R.id.reservationSendOut_content_sv);
        assertEquals("浙江 杭州 易碎", text(again, R.id.reservationSendOut_fahuodi_tv, R.id.reservationSendOut_teshubeizhu_et));
        pick(again, R.id.reservationSendOut_mudidi_tv, 0, 1);
        again.findViewById(R.id.reservationSendOut_btn).performClick();
        AppTestSupport.waitFor("the second order", again::isFinishing);
        // Tab 1 lists the newer order first, so i = 0 is the second send; the last value read is
        // show_num, 0 for the newer order and 2 for the older one.
        for (int i = 0; i < 2; i++) {
            JSONObject o = orders(1).getJSONObject(i);
            assertEquals(i == 0 ? "1 杭州-宁波 0" : "1 杭州-上海 2", o.getIntValue("order_type") + " "
                    + o.getString("order_start") + "-" + o.getString("order_end") + " " + o.getIntValue("show_num"));
        }
    }
    /**
     * The nine reservation fields in the order text() reads them; fill writes its values into the
     * last ones.
     */
    private static final int[] RESERVATION = {R.id.reservationSendOut_fahuodi_tv, R.id.reservationSendOut_chuhuodizhi_et,
            R.id.reservationSendOut_mudidi_tv, R.id.reservationSendOut_daohuodizhi_et, R.id.reservationSendOut_huowuleixing_tv,
            R.id.reservationSendOut_huowuzhongliang_et, R.id.reservationSendOut_huowutiji_et,
            R.id.reservationSendOut_lianxidianhua_et, R.id.reservationSendOut_beizhu_et};
    /**
     * The seven directional fields; their last five line up with the last five reservation fields,
     * and the two address fields map onto the reservation's detail addresses.
     */
    private static final int[] DIRECTIONAL = {R.id.directionalSendOut_fahuodi_et, R.id.directionalSendOut_mudidi_et,
            R.id.directionalSendOut_huowuleixing_tv, R.id.directionalSendOut_huowuzhongliang_et,
            R.id.directionalSendOut_huowutiji_et, R.id.directionalSendOut_lianxidianhua_et, R.id.directionalSendOut_beizhu_et};

    private static ReservationSendOutActivity reservation() {
        return loaded(ReservationSendOutActivity.class, new Intent(app(), ReservationSendOutActivity.class),
                R.id.reservationSendOut_content_sv);
    }

    private static DirectionalSendOutActivity directional() {
        company(2).findViewById(R.id.companyDetails_btn).performClick();
        return loaded(DirectionalSendOutActivity.class, nextStarted(), R.id.directionalSendOut_content_sv);
    }

    /**
     * Types the values into the last values.length fields; with seven fields and four values, i =
     * 0 writes fields[3]. The form is then left by the title's left icon.
     */
    private static void fill(Activity form, int[] fields, String... values) {
        for (int i = 0; i < values.length; i++) {
            type(form, fields[fields.length - values.length + i], values[i]);
        }
        form.findViewById(R.id.common_title_left_iv).performClick();
    }

    @Test
    public void eachFormRestoresTheOtherFormsDraftIntoItsOwnFields() {
        // The directional addresses reappear in the reservation's two detail address fields, while
        // the unpicked city fields stay empty and leave gaps in the joined text.
        fill(directional(), DIRECTIONAL, "文一路1号", "南京路2号", "机械设备", "2.5", "6", "13912345678", "轻放");
        ReservationSendOutActivity r = reservation();
        assertEquals("文一路1号  南京路2号 机械设备 2.5 6 13912345678 轻放", text(r, RESERVATION));
        pick(r, R.id.reservationSendOut_fahuodi_tv, 0, 0);
        pick(r, R.id.reservationSendOut_mudidi_tv, 2, 0);
        // Only the last four reservation fields change, and the next reservation form shows them
        // together with the picked cities.
        fill(r, RESERVATION, "4", "8", "13800138000", "加急");
        assertEquals("浙江 杭州 文一路1号 上海 上海 南京路2号 机械设备 4 8 13800138000 加急", text(reservation(), RESERVATION));
        DirectionalSendOutActivity d = directional();
        // The directional form takes the reservation's latest values, addresses included.
        assertEquals("文一路1号 南京路2号 机械设备 4 8 13800138000 加急", text(d, DIRECTIONAL));

        // An empty remark is carried over as empty, and the cities picked earlier no longer show
        // on the reservation form.
        fill(d, DIRECTIONAL, "12", "3", "13700137000", "");
        assertEquals("文一路1号  南京路2号 机械设备 12 3 13700137000 ", text(reservation(), RESERVATION));
    }
}
