package net.bririvan.client;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.xutils.db.DbManagerImpl;
import org.xutils.x;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in on a free loopback port, points the app at it, and waits for the app's
 * background requests by running the main looper.
 */
public final class AppTestSupport {

    private AppTestSupport() {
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
            app.set(null, RuntimeEnvironment.getApplication());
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

    public static <T extends Activity> T open(Class<T> c, android.content.Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        return controller.get();
    }
}
