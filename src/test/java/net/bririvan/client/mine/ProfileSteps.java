package net.bririvan.client.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.activity.homepage.HomePageActivity;
import net.bririvan.client.custom.pulltorefresh.pullableview.Pullable;
import net.bririvan.client.model.UserInfoModel;
import net.bririvan.client.utils.DbUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the drawer tests: the logged-in home, the screens the app opens, gestures and server calls. */
final class ProfileSteps {

    private ProfileSteps() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static HomePageActivity home() {
        app().getSharedPreferences("loginUser", Context.MODE_PRIVATE).edit()
                .putString("loginPhone", "13800138000").putString("loginPSD", "123456").commit();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        AppTestSupport.waitFor("the auto-login", () -> "张三".equals(text(home, R.id.homepage_drawer_person_name_civ)));
        return home;
    }

    static <T extends Activity> T tap(Activity from, int id, Class<T> c) {
        from.findViewById(id).performClick();
        return open(c);
    }

    static <T extends Activity> T open(Class<T> c) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    static String token() {
        return new DbUtils(app()).findFirst(UserInfoModel.class).getToken();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    static void waitRows(ListView list, int rows) {
        AppTestSupport.waitFor(rows + " rows", () -> list.getAdapter().getCount() == rows);
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static void pullUp(Activity a, ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        AppTestSupport.waitFor("the list's end", ((Pullable) list)::canPullUp);
        View layout = a.findViewById(R.id.refresh_view);
        long t = SystemClock.uptimeMillis();
        float y = layout.getHeight() - 10;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= 30; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y - i * 20, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 50, y - 600, 0));
    }

    static JSONObject call(StubServer server, String path, String... keysAndValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                body.append('&').append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server.getAddress() + "/index.php?s=/api/" + path)
                    .openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.substring(1).getBytes("UTF-8"));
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

    static int order(StubServer server) {
        call(server, "indexclient/orientShip.html", "token", token(), "wire_id", "1", "logistics_id", "1",
                "order_time", "2031-05-01 10:00", "order_depart_details", "文一路1号", "order_des_details", "南京路2号",
                "order_cargo_type", "日用百货", "order_weight", "2", "order_bulk", "3", "order_user_phone", "13800138000");
        return call(server, "orderclient/orderList", "token", token(), "status", "1", "p", "1", "search", "")
                .getJSONArray("data").getJSONObject(0).getIntValue("order_id");
    }

    static int deliveredOrder(StubServer server) {
        int id = order(server);
        call(server, "orderclient/orientOffer", "token", token(), "order_id", "" + id, "money", "240");
        call(server, "orderclient/orderAttain", "token", token(), "id", "" + id);
        return id;
    }
}
