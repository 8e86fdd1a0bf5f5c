package net.bririvan.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;

import net.bririvan.client.activity.login.LoginActivity;
import net.bririvan.client.model.UserInfoModel;
import net.bririvan.client.utils.DbUtils;

import org.xutils.db.DbManagerImpl;
import org.xutils.x;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in on a free loopback port, points the app at it, and waits for the app's
 * background requests by running the main looper.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static StubServer startServer() {
        forgetOpenDatabases();
        StubServer server = StubServer.start(0);
        System.setProperty("bririvan.server", server.getAddress());
        return server;
    }

    /**
     * xUtils keeps the first app it was given and each opened database in static fields for the life of
     * the JVM, while Robolectric gives every test a fresh app: point xUtils at this test's app and drop the
     * map, so that each test opens its own app's database.
     */
    private static void forgetOpenDatabases() {
        try {
            Field app = x.Ext.class.getDeclaredField("app");
            app.setAccessible(true);
            app.set(null, app());
            Field daoMap = DbManagerImpl.class.getDeclaredField("DAO_MAP");
            daoMap.setAccessible(true);
            ((Map<?, ?>) daoMap.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, at most 15 seconds; fails otherwise. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        assertTrue("timed out waiting for " + what, false);
    }

    /** The texts a user sees on the activity's screen, in layout order. */
    public static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString().trim();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** Opens the screen the intent names, checked to be of the given class. */
    public static <T extends Activity> T open(Class<T> c, Intent intent) {
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** The intent of the next screen the app starts, checked to be of the given class. */
    public static Intent next(Class<? extends Activity> c) {
        waitFor(c.getSimpleName(), () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the next screen the app starts, with the intent the app built. */
    public static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c, next(c)).setup().get();
    }

    /** Clicks the view and opens the screen that the click starts. */
    public static <T extends Activity> T click(Activity from, int id, Class<T> c) {
        from.findViewById(id).performClick();
        return open(c);
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the latest alert, or null when none was shown. */
    public static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    /** The texts of the given TextViews, joined by spaces. */
    public static String text(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            b.append(b.length() == 0 ? "" : " ").append(((TextView) a.findViewById(id)).getText());
        }
        return b.toString();
    }

    /** Logs the seeded user in through the login screen. */
    public static void login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_shoujihao_et)).setText("13800138000");
        ((TextView) login.findViewById(R.id.login_denglumima_et)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        waitFor("login", login::isFinishing);
    }

    /** The logged-in user's token. */
    public static String token() {
        return new DbUtils(app()).findFirst(UserInfoModel.class).getToken();
    }

    /** Posts the form fields to an endpoint of the server stand-in; the reply must succeed. */
    public static JSONObject call(StubServer server, String path, String... keysAndValues) {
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
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
