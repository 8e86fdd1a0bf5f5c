package net.bririvan.client.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.activity.homepage.CompanyDetailsActivity;
import net.bririvan.client.activity.homepage.HomePageActivity;
import net.bririvan.client.activity.login.LoginActivity;
import net.bririvan.client.model.UserInfoModel;
import net.bririvan.client.utils.DbUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Logs in through the app, sets up orders through the server's endpoints and reads what the app opens. */
final class OrderSupport {

    private OrderSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_shoujihao_et)).setText("13800138000");
        ((EditText) login.findViewById(R.id.login_denglumima_et)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        AppTestSupport.waitFor("login", login::isFinishing);
    }

    static String token() {
        return new DbUtils(app()).findFirst(UserInfoModel.class).getToken();
    }

    static JSONObject call(StubServer server, String path, String... keysAndValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server.getAddress() + "/index.php?s=/api/" + path)
                    .openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(bytes);
            }
            JSONObject r = JSONObject.parseObject(bytes.toString("UTF-8"));
            assertEquals(r.toJSONString(), 1, r.getIntValue("status"));
            return r;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A directional order to a company on a route, at the given hour ("yyyy-MM-dd HH:00"); returns its id. */
    static int orient(StubServer server, int company, int route, String time, String weight) {
        call(server, "indexclient/orientShip.html", "token", token(), "wire_id", "" + route,
                "logistics_id", "" + company, "order_time", time, "order_depart_details", "文一路1号",
                "order_des_details", "南京路2号", "order_cargo_type", "日用百货", "order_weight", weight,
                "order_bulk", "3", "order_user_phone", "13800138000");
        return lastOrder(server, 1);
    }

    /** A reservation order between two cities that the companies quote on; returns its id. */
    static int reserve(StubServer server, String from, String to, String time) {
        call(server, "indexclient/reserveShip.html", "token", token(), "order_time", time,
                "order_depart_city", from, "order_depart_details", "文一路1号", "order_des_city", to,
                "order_des_details", "南京路2号", "order_cargo_type", "机械设备", "order_weight", "2",
                "order_bulk", "4", "order_user_phone", "13800138000");
        return lastOrder(server, 1);
    }

    static JSONArray orders(StubServer server, int tab) {
        return call(server, "orderclient/orderList", "token", token(), "status", "" + tab, "p", "1", "search", "")
                .getJSONArray("data");
    }

    static int lastOrder(StubServer server, int tab) {
        return orders(server, tab).getJSONObject(0).getIntValue("order_id");
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> c, Intent intent) {
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    static String alert() {
        AlertDialog d = (AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    /** The message of the latest two-button dialog (CommonUtil.initDailogAndShow). */
    static Dialog dialog(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) d.findViewById(R.id.dialog_common_message_tv)).getText().toString());
        return d;
    }

    static void click(Dialog d, boolean positive) {
        View b = d.findViewById(positive ? R.id.dialog_common_positive_btn : R.id.dialog_common_negative_btn);
        b.performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void idle() {
        AppTestSupport.waitFor("the main looper", () -> true);
    }

    static Intent fromDrawer(int item) {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(item).performClick();
        return nextStarted();
    }

    /** Company details as the home list opens them for a company on the route 杭州-上海. */
    static CompanyDetailsActivity company(int id) {
        Intent details = new Intent(app(), CompanyDetailsActivity.class).putExtra("companyId", id)
                .putExtra("pathId", 1).putExtra("form", "杭州").putExtra("to", "上海")
                .putExtra("is_recommend", "1").putExtra("isHomePage", true);
        CompanyDetailsActivity company = open(CompanyDetailsActivity.class, details);
        AppTestSupport.waitFor("company details", () -> !text(company, R.id.companyDetails_name_tv).isEmpty());
        return company;
    }

    /** What each row of a tab shows, and the icon of a row when it has one. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + " ";
        }
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && v.getId() == R.id.list_item_noOk_iv2) {
            return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() + " ";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }
}
