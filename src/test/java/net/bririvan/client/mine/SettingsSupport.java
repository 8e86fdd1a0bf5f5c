/*
 * Helpers for the settings and share tests. They log in through the app to reach the home screen
 * and open screens from its drawer. They also drive the pull-to-refresh list on the intermediary
 * logistics screen with synthetic touches.
 */
package net.bririvan.client.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.bririvan.client.R;
import net.bririvan.client.activity.homepage.HomePageActivity;
import net.bririvan.client.custom.pulltorefresh.PullToRefreshLayout;
import net.bririvan.client.login.AccountSteps;

import java.time.Duration;

import static net.bririvan.client.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

/** Logs in through the app, opens screens from the home drawer and pulls the app's lists. */
final class SettingsSupport {

    private SettingsSupport() {
    }

    static HomePageActivity loggedInHome() {
        // Login happens through the app first, then AccountSteps builds the home screen.
        login();
        return AccountSteps.home();
    }

    static Intent next() {
        // Pops the next intent the app started; each call consumes one.
        return shadowOf(app()).getNextStartedActivity();
    }

    static <T extends Activity> T fromDrawer(Class<T> c, int row) {
        HomePageActivity home = loggedInHome();
        home.findViewById(row).performClick();
        // Each call logs in again and opens a new home screen before clicking row.
        return open(c);
    }

    static void pull(Activity activity, boolean up) {
        // Runs the main-looper tasks due within two seconds, so earlier pending work ends before
        // the gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView list = activity.findViewById(R.id.intermediaryLogistics_lv);
        // Up selects the last row and down the first, so the layout sees the list at the matching
        // end.
        list.setSelection(up ? list.getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshLayout ptrl = activity.findViewById(R.id.refresh_view);
        long t = SystemClock.uptimeMillis();
        float y = 200;
        ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        // Forty moves of 10 pixels from y 200 end at -200 when pulling up and at 600 when pulling
        // down, all stamped with the same time t.
        for (int i = 0; i < 40; i++) {
            y += up ? -10 : 10;
            ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
    }

    static int rows(Activity activity) {
        return ((ListView) activity.findViewById(R.id.intermediaryLogistics_lv)).getAdapter().getCount();
    }

    static boolean loadingMore(Activity activity) {
        // True while the load-more label shows the layout's loading text.
        return activity.getString(R.string.ptr_loading)
                .equals(((TextView) activity.findViewById(R.id.load_more_state_tv)).getText().toString());
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
