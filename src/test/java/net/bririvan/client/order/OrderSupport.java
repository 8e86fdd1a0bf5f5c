/*
 * Shared helpers for the order tests. They create and move orders by calling the server's client
 * endpoints with the logged-in user's token, read the server's order lists back, and open or drive
 * screens through Robolectric. An order passes through tabs 1, 2 and 3 of the list endpoint as it
 * is created, accepted and delivered, and newest reads a tab's first order to get the id just
 * made. Screen helpers wait for asynchronous loads before returning, and rows flattens a list's
 * rows into strings so tests can compare whole rows.
 */
package net.bririvan.client.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.ServerTest;
import net.bririvan.client.activity.homepage.CompanyDetailsActivity;
import net.bririvan.client.activity.homepage.HomePageActivity;
import net.bririvan.client.activity.mine.MyOrderActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static net.bririvan.client.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The server, logging in through the app, orders set up through the server's endpoints, and what screens show. */
abstract class OrderSupport extends ServerTest {

    /**
     * Prepends the token pair to the given pairs; for two given pairs the array becomes token, its
     * value, then the four given strings.
     */
    JSONObject call(String path, String... keysAndValues) {
        String[] withToken = new String[keysAndValues.length + 2];
        withToken[0] = "token";
        withToken[1] = token();
        System.arraycopy(keysAndValues, 0, withToken, 2, keysAndValues.length);
        return AppTestSupport.call(server, path, withToken);
    }

    /**
     * Creates a directional order for a company and route with fixed addresses, cargo, weight,
     * volume and phone, and returns its id as the newest order in tab 1, relying on the server to
     * list the new order first.
     */
    int orient(int company, int route, String time) {
        call("indexclient/orientShip.html", "wire_id", "" + route, "logistics_id", "" + company, "order_time", time,
                "order_depart_details", "文一路1号", "order_des_details", "南京路2号", "order_cargo_type", "日用百货",
                "order_weight", "2", "order_bulk", "3", "order_user_phone", "13800138000");
        return newest(1);
    }

    /**
     * Same for a reservation between two cities, which names no company.
     */
    int reserve(String from, String to, String time) {
        call("indexclient/reserveShip.html", "order_time", time, "order_depart_city", from,
                "order_depart_details", "文一路1号", "order_des_city", to, "order_des_details", "南京路2号",
                "order_cargo_type", "机械设备", "order_weight", "2", "order_bulk", "4", "order_user_phone", "13800138000");
        return newest(1);
    }

    /**
     * Posts an offer of 1 for the order and returns the same id, so calls chain as
     * accepted(orient(...)).
     */
    int accepted(int order) {
        call("Orderclient/orientOffer", "order_id", "" + order, "money", "1");
        return order;
    }

    int delivered(int order) {
        // Accepts the order first, then marks it attained; the id is returned for chaining.
        call("orderclient/orderAttain", "id", "" + accepted(order));
        return order;
    }

    /**
     * First page of a tab's orders with an empty search; the tests read status 1 as unconfirmed, 2
     * as under way and 3 as finished.
     */
    JSONArray orders(int tab) {
        return call("orderclient/orderList", "status", "" + tab, "p", "1", "search", "").getJSONArray("data");
    }

    int newest(int tab) {
        return orders(tab).getJSONObject(0).getIntValue("order_id");
    }

    /**
     * Takes the next intent started from the application; each call consumes one, so an extra or
     * missing start shifts every later read.
     */
    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Opens the screen and waits until its content view is shown, so the caller gets a screen
     * whose data have arrived.
     */
    static <T extends Activity> T loaded(Class<T> c, Intent intent, int content) {
        T screen = open(c, intent);
        AppTestSupport.waitFor("the screen", () -> screen.findViewById(content).isShown());
        return screen;
    }

    /**
     * Builds a fresh home screen, taps a drawer item and returns the intent it started, without
     * launching the target screen.
     */
    static Intent fromDrawer(int item) {
        Robolectric.buildActivity(HomePageActivity.class).setup().get().findViewById(item).performClick();
        return nextStarted();
    }

    static MyOrderActivity myOrders() {
        return open(MyOrderActivity.class, fromDrawer(R.id.homepage_drawer_wodedingdan_rl));
    }

    /**
     * Waits for a fragment of the given class that has a view; it is stored through a one-element
     * array because the lambda cannot assign a local. The list is the first child of that
     * fragment's refresh container.
     */
    static ListView tab(MyOrderActivity orders, Class<? extends Fragment> c) {
        Fragment[] tab = new Fragment[1];
        AppTestSupport.waitFor(c.getSimpleName(), () -> (tab[0] = orders.getSupportFragmentManager().getFragments()
                .stream().filter(f -> c.isInstance(f) && f.getView() != null).findFirst().orElse(null)) != null);
        return (ListView) ((ViewGroup) tab[0].getView().findViewById(R.id.refresh_view)).getChildAt(0);
    }

    /**
     * Opens my orders, switches to a tab, waits for rows to be laid out and taps the first one,
     * returning the detail intent it started.
     */
    static Intent firstRow(int tabButton, Class<? extends Fragment> tab) {
        MyOrderActivity orders = myOrders();
        orders.findViewById(tabButton).performClick();
        ListView list = tab(orders, tab);
        AppTestSupport.waitFor("the rows", () -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        return nextStarted();
    }

    /**
     * Opens company details with a fixed route and cities, and waits until the company name has
     * loaded.
     */
    static CompanyDetailsActivity company(int id) {
        CompanyDetailsActivity company = open(CompanyDetailsActivity.class, new Intent(app(), CompanyDetailsActivity.class)
                .putExtra("companyId", id).putExtra("pathId", 1).putExtra("form", "杭州").putExtra("to", "上海")
                .putExtra("is_recommend", "1").putExtra("isHomePage", true));
        AppTestSupport.waitFor("company details", () -> !text(company, R.id.companyDetails_name_tv).isEmpty());
        return company;
    }

    /**
     * Checks the latest dialog's message, then taps its positive or negative button.
     */
    static void answer(String message, boolean yes) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) d.findViewById(R.id.dialog_common_message_tv)).getText().toString());
        d.findViewById(yes ? R.id.dialog_common_positive_btn : R.id.dialog_common_negative_btn).performClick();
    }

    /**
     * Confirms the dial dialog for the number, checks that a call intent was started and returns
     * its data string.
     */
    static String dialled(String phone) {
        answer(phone, true);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getDataString();
    }

    /**
     * Each row is built through the adapter rather than taken from visible children, so rows off
     * screen are included; a row is its texts joined by spaces and trimmed.
     */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    /**
     * Walks the view tree depth first: a TextView gives its text and a space, the one status image
     * gives the resource id it was created from, and a group concatenates its children; any other
     * view adds nothing.
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + " ";
        }
        if (v instanceof ImageView && v.getId() == R.id.list_item_noOk_iv2) {
            return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() + " ";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }
}
