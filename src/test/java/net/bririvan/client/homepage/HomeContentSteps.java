/*
 * Drives the home screen under Robolectric for the home tests. home() builds the activity with the
 * located city set through a system property, then waits for the routes panel. pull() and pullUp()
 * send fake finger drags to the refresh layout. rows() flattens each list child into its visible
 * texts, and groups(), row(), cities() and clickCity() all read through it, so a row's index in
 * that list matches its child index in the ViewGroup. data() reads the stub server's backend state
 * by reflection, so a test can change what the server answers.
 */
package net.bririvan.client.homepage;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.activity.homepage.HomePageActivity;
import net.bririvan.client.fragment.homepage.HomePageContentFragment;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static net.bririvan.client.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the home, city and company tests: opening screens, pulling lists, reading rows. */
public final class HomeContentSteps {

    public static HomePageActivity home(String city) {
        // The property has to be set before setup(), because locating runs as the activity starts
        // and takes the city from it.
        System.setProperty("bririvan.location.city", city);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // The null check covers the time before the content layout is inflated. findViewById is
        // called again inside the check, so each poll looks up the current view.
        AppTestSupport.waitFor("the routes", () -> home.findViewById(R.id.homePageContent_content_ll) != null
                && home.findViewById(R.id.homePageContent_content_ll).isShown());
        return home;
    }

    public static HomePageContentFragment content(HomePageActivity home) {
        return (HomePageContentFragment) home.getSupportFragmentManager().findFragmentById(R.id.homepage_content_fragment);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void pull(View v, int dy) {
        // Runs two seconds of main-looper time first, so delayed work posted by an earlier gesture
        // finishes before this one starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        long t = SystemClock.uptimeMillis();
        // The gesture is a DOWN at (100, 300), then ten MOVEs of dy/10 each, then an UP at 300 +
        // dy. With dy = 600 the finger ends at y 900, a pull down; with dy = -600 it ends at y
        // -300, a pull up. All events share downTime t and are one millisecond apart.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, 300 + dy * i / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
    }

    /** Waits until the pull-down header of this refresh layout reports a finished refresh. */
    public static void waitRefreshed(View ptrl) {
        TextView state = ptrl.findViewById(R.id.refresh_head_state_tv);
        AppTestSupport.waitFor("the pull to finish", () -> ptrl.getContext().getString(R.string.ptr_refresh_succeed)
                .equals(state.getText().toString()));
    }

    public static boolean pullUp(View ptrl, AbsListView list) {
        // Selecting the last item first puts the list at its end, so the upward drag counts as a
        // load-more rather than a scroll.
        list.setSelection(list.getCount() - 1);
        pull(ptrl, -600);
        TextView state = ptrl.findViewById(R.id.load_more_state_tv);
        // True only if the footer shows the loading text right after the drag, meaning a next page
        // was asked for. False means no load started.
        return state.getText().toString().equals(ptrl.getContext().getString(R.string.ptr_loading));
    }

    public static List<String> rows(ViewGroup list) {
        // Idles the looper first, so pending adapter updates are laid out before the children are
        // read.
        idle();
        List<String> rows = new ArrayList<>();
        // Only attached children are read, so the result is the rows on screen, not the whole
        // adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(list.getChildAt(i), sb);
            rows.add(sb.toString().trim());
        }
        return rows;
    }

    /**
     * Depth-first walk that appends the text of each visible, non-empty TextView followed by a
     * space; a hidden ViewGroup cuts off its whole subtree. Example: a row with texts A and B
     * yields "A B ", which rows() trims to "A B".
     */
    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append(' ');
        }
        if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    public static View row(ViewGroup list, String start) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // The first match wins. The index is valid for getChildAt because rows() reads
            // children in child order.
            if (rows.get(i).startsWith(start)) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists all current rows to show what was on screen.
        throw new AssertionError("no row " + start + " in " + rows);
    }

    @SuppressWarnings("unchecked")
    public static <T> T data(StubServer server, String name) {
        try {
            // Reads the private field backend of StubServer, then the named field of that backend.
            // A missing field becomes an AssertionError, so the test fails at this call. The cast
            // to T is unchecked, so a wrong type only fails where the caller uses the result.
            Field f = StubServer.class.getDeclaredField("backend");
            f.setAccessible(true);
            Object backend = f.get(server);
            Field g = backend.getClass().getDeclaredField(name);
            g.setAccessible(true);
            return (T) g.get(backend);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static List<String> groups(HomePageActivity home) {
        List<String> groups = new ArrayList<>();
        for (String row : rows(home.findViewById(R.id.homepage_firstContent_content_elv))) {
            // Rows containing 元/ are taken as route group headers, and their first space-separated
            // word, such as 杭州-上海, is the group name.
            if (row.contains("元/")) {
                groups.add(row.substring(0, row.indexOf(' ')));
            }
        }
        return groups;
    }

    public static void waitGroups(HomePageActivity home, String... expected) {
        // Order matters: the list must show exactly these groups in this order. Called with no
        // names, it waits for an empty list.
        AppTestSupport.waitFor(Arrays.toString(expected), () -> groups(home).equals(Arrays.asList(expected)));
    }

    public static List<String> cities(HomePageActivity home, int grid) {
        return rows(home.findViewById(grid));
    }

    public static void panel(HomePageActivity home, int opener) {
        home.findViewById(opener).performClick();
        int hot = R.id.homepage_secondContent_remenchengshi_gv;
        // Waits until the hot-city grid shows six cities, so a clickCity right after finds its
        // child.
        AppTestSupport.waitFor("the hot cities", () -> home.findViewById(hot) != null && cities(home, hot).size() == 6);
    }

    public static void clickCity(HomePageActivity home, int grid, String city) {
        GridView gv = home.findViewById(grid);
        // The city's index among the visible children serves as view, position and id alike, which
        // matches the adapter only while the grid shows from its first item.
        int i = cities(home, grid).indexOf(city);
        gv.performItemClick(gv.getChildAt(i), i, i);
    }
}
