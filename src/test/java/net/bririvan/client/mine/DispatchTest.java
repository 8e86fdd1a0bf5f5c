/*
 * Tests the vehicle-dispatch list, reached from a home-page button and from the drawer, and the
 * route picker it starts for a result. The list pages on pull-up: the first page has five rows,
 * the second adds one, and a third pull finds no more. A search replaces the rows with the matches
 * and shows a count. The route picker loads regions from the server into a two-level popup. The
 * chosen departure and arrival come back to the list as the picker's result and narrow the rows to
 * that route.
 */
package net.bririvan.client.mine;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.ServerTest;
import net.bririvan.client.activity.homepage.HomePageActivity;
import net.bririvan.client.activity.mine.AddRouteActivity;
import net.bririvan.client.activity.mine.ZhengCheDiaoDuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static net.bririvan.client.AppTestSupport.*;
import static net.bririvan.client.mine.SettingsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 整车调度 (drawer and home button): the vehicles list, its search, paging and the route filter of AddRouteActivity. */
@RunWith(RobolectricTestRunner.class)
public class DispatchTest extends ServerTest {

    /**
     * Builds a fresh row view from the adapter, so any row can be read whether or not it is on
     * screen.
     */
    private static String cell(Activity a, int row, int id) {
        ListView list = a.findViewById(R.id.intermediaryLogistics_lv);
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Collects the label of every row in a popup list, in adapter order.
     */
    private static List<String> names(ListView lv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.screening_condition_item_tv))
                    .getText().toString());
        }
        return names;
    }

    /**
     * Clicks a row through a freshly built view, passing the position as both position and id.
     */
    private static void tap(ListView lv, int position) {
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    @Test
    public void homeButtonListsSearchesAndPages() {
        // Set before the home page is built, so it is already in place when the page starts.
        System.setProperty("bririvan.location.city", "杭州市");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // Polls until the button exists before tapping it.
        AppTestSupport.waitFor("the home page", () -> home.findViewById(R.id.zhengchediaodu_btn1) != null);
        ZhengCheDiaoDuActivity a = click(home, R.id.zhengchediaodu_btn1, ZhengCheDiaoDuActivity.class);
        AppTestSupport.waitFor("the first page", () -> rows(a) == 5);
        assertEquals("顺达物流", cell(a, 0, R.id.list_item_vehicleScheduling_tv1));
        assertEquals("车牌号：浙A12345", cell(a, 0, R.id.list_item_vehicleScheduling_tv2));
        assertEquals("路线：杭州-上海\n杭州-北京\n杭州-广州\n杭州-苏州", cell(a, 0, R.id.list_item_vehicleScheduling_tv6));

        // Pull-up asks for the next page. loadingMore is true while it is fetched, and the list
        // grows from 5 rows to 6.
        pull(a, true);
        assertTrue(loadingMore(a));
        AppTestSupport.waitFor("the second page", () -> rows(a) == 6);
        assertEquals("车牌号：粤A67890", cell(a, 5, R.id.list_item_vehicleScheduling_tv2));
        // There is no third page, so this pull does not start loading.
        pull(a, true);
        assertFalse(loadingMore(a));

        EditText search = a.findViewById(R.id.intermediaryLogistics_search_et);
        search.setText("冷链");
        // The search is submitted through the keyboard's done action after the text is set.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppTestSupport.waitFor("the search", () -> rows(a) == 1);
        assertEquals("车牌号：浙A23456", cell(a, 0, R.id.list_item_vehicleScheduling_tv2));
        assertEquals("共搜索到1个物流行", ((TextView) a.findViewById(R.id.intermediaryLogistics_resultNum_tv)).getText());
    }

    @Test
    public void routePickedFromServerRegionsFiltersAfterPaging() {
        // Paging first shows that the route filter still acts once a later page is loaded: the six
        // rows become four.
        ZhengCheDiaoDuActivity a = fromDrawer(ZhengCheDiaoDuActivity.class, R.id.homepage_drawer_zhengchediao_rl);
        AppTestSupport.waitFor("the first page", () -> rows(a) == 5);
        pull(a, true);
        AppTestSupport.waitFor("the second page", () -> rows(a) == 6);

        a.findViewById(R.id.common_title_right_tv).performClick();
        // The picker is started for a result with request code 0. Its intent later builds the
        // picker and delivers the result back.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(0, request.requestCode);
        AddRouteActivity route = open(AddRouteActivity.class, request.intent);
        // The picker's content appears only after the regions arrive from the server.
        AppTestSupport.waitFor("the regions", () -> shown(route, R.id.addRoute_content_ll));
        TextView from = route.findViewById(R.id.addRoute_qidian_tv);
        TextView to = route.findViewById(R.id.addRoute_zhongdian_tv);

        // Departure: the popup lists five provinces. Tapping one fills the city list, and tapping
        // a city closes the popup and sets the text.
        from.performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView provinces = popup.getContentView().findViewById(R.id.screening_condition_first_lv);
        ListView cities = popup.getContentView().findViewById(R.id.screening_condition_second_lv);
        assertEquals(Arrays.asList("浙江", "江苏", "上海", "北京", "广东"), names(provinces));
        tap(provinces, 0);
        assertEquals(Arrays.asList("杭州", "宁波", "温州", "嘉兴"), names(cities));
        tap(cities, 0);
        assertFalse(popup.isShowing());
        assertEquals("杭州", from.getText().toString());

        // Arrival reuses the same popup and list views. Choosing province 2 closes the popup at
        // once, with no city step.
        to.performClick();
        tap(provinces, 2);
        assertFalse(popup.isShowing());
        assertEquals("上海", to.getText().toString());
        assertTrue(provinces.getAdapter().getView(0, null, provinces).getBackground() instanceof ColorDrawable);
        assertFalse(provinces.getAdapter().getView(2, null, provinces).getBackground() instanceof ColorDrawable);

        // Confirming finishes the picker with RESULT_OK. The test hands the result intent back to
        // the list itself, because Robolectric does not deliver it.
        route.findViewById(R.id.addRoute_btn).performClick();
        assertTrue(route.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(route).getResultCode());
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(route).getResultIntent());
        // Only the four rows whose routes include 杭州-上海 remain.
        AppTestSupport.waitFor("the filtered list", () -> rows(a) == 4);
        for (int i = 0; i < 4; i++) {
            assertTrue(cell(a, i, R.id.list_item_vehicleScheduling_tv6).contains("杭州-上海"));
        }
    }

    @Test
    public void routeNeedsADepartureCityAndRegionFailureLeavesNothingToPick() {
        ZhengCheDiaoDuActivity a = fromDrawer(ZhengCheDiaoDuActivity.class, R.id.homepage_drawer_zhengchediao_rl);
        a.findViewById(R.id.common_title_right_tv).performClick();
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        AddRouteActivity route = open(AddRouteActivity.class, request.intent);
        AppTestSupport.waitFor("the regions", () -> shown(route, R.id.addRoute_content_ll));
        // Submitting with nothing chosen raises the alert and keeps the picker open.
        route.findViewById(R.id.addRoute_btn).performClick();
        assertEquals("请选择路线", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(route.isFinishing());

        // Picks both ends as before, then reopens the departure popup and taps province 1 without
        // picking a city. Dismissing leaves a province-level departure, which the picker refuses
        // as a route.
        TextView from = route.findViewById(R.id.addRoute_qidian_tv);
        from.performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ListView provinces = popup.getContentView().findViewById(R.id.screening_condition_first_lv);
        tap(provinces, 0);
        tap(popup.getContentView().findViewById(R.id.screening_condition_second_lv), 0);
        route.findViewById(R.id.addRoute_zhongdian_tv).performClick();
        tap(provinces, 2);
        from.performClick();
        tap(provinces, 1);
        popup.dismiss();
        assertEquals("江苏", from.getText().toString());
        route.findViewById(R.id.addRoute_btn).performClick();
        assertEquals("请选择路线", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(route.isFinishing());

        // A second picker built with the server down shows the network toast and keeps its content
        // hidden, leaving nothing to pick.
        serverDown(true);
        AddRouteActivity failed = open(AddRouteActivity.class, request.intent);
        AppTestSupport.waitFor("the error", () -> "网络连接异常".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, failed.findViewById(R.id.addRoute_content_ll).getVisibility());
    }
}
