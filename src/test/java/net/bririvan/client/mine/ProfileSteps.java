/*
 * Shared steps for the drawer tests. They log in to the home screen with AccountSteps' fixed
 * account, wait for and read list rows, and pull up to load a list's next page. Server calls
 * create orders for messages and comments to hang on.
 */
package net.bririvan.client.mine;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.activity.homepage.HomePageActivity;
import net.bririvan.client.custom.pulltorefresh.pullableview.Pullable;
import net.bririvan.client.login.AccountSteps;

import stubserver.StubServer;

import static net.bririvan.client.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the drawer tests: the logged-in home, the screens the app opens, gestures and server calls. */
final class ProfileSteps {

    private ProfileSteps() {
    }

    static HomePageActivity home() {
        // Logs in with AccountSteps' phone, password and name and returns the resulting home
        // screen.
        return AccountSteps.home(AccountSteps.PHONE, AccountSteps.PSD, AccountSteps.NAME);
    }

    static void waitRows(ListView list, int rows) {
        // Polls until the adapter holds exactly rows items; a larger count also keeps it waiting.
        AppTestSupport.waitFor(rows + " rows", () -> list.getAdapter().getCount() == rows);
    }

    static View row(ListView list, int position) {
        // Builds a fresh view for position, with no view to recycle.
        return list.getAdapter().getView(position, null, list);
    }

    static void pullUp(Activity a, ListView list) {
        // Scrolling to the last row and waiting for canPullUp are needed because the pull only
        // takes effect when the list reports its end.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppTestSupport.waitFor("the list's end", ((Pullable) list)::canPullUp);
        View layout = a.findViewById(R.id.refresh_view);
        long t = SystemClock.uptimeMillis();
        // The drag starts 10 pixels above the layout's bottom and makes 30 moves of 20 pixels up,
        // 10 ms apart; with a height of 800 it runs from 790 to 190, and the release at t + 400 is
        // at that same point.
        float y = layout.getHeight() - 10;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= 30; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y - i * 20, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 50, y - 600, 0));
    }

    static int order(StubServer server) {
        // Places an order through the server, then returns the order_id of the first entry on page
        // one of the status 1 order list.
        call(server, "indexclient/orientShip.html", "token", token(), "wire_id", "1", "logistics_id", "1",
                "order_time", "2031-05-01 10:00", "order_depart_details", "文一路1号", "order_des_details", "南京路2号",
                "order_cargo_type", "日用百货", "order_weight", "2", "order_bulk", "3", "order_user_phone", "13800138000");
        return call(server, "orderclient/orderList", "token", token(), "status", "1", "p", "1", "search", "")
                .getJSONArray("data").getJSONObject(0).getIntValue("order_id");
    }

    static int deliveredOrder(StubServer server) {
        // Makes an order, has the server record an offer of 240 on it, completes it, and returns
        // its id.
        int id = order(server);
        call(server, "orderclient/orientOffer", "token", token(), "order_id", "" + id, "money", "240");
        call(server, "orderclient/orderAttain", "token", token(), "id", "" + id);
        return id;
    }
}
