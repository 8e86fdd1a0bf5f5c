/*
 * Robolectric tests of the home routes screen against the stub server from ServerTest. They cover
 * locating the start city, route groups with their companies, paging by pull-up, refreshing by
 * pull-down, filtering by destination, and the announcement ticker. Each test sets the located
 * city through the bririvan.location.city property, then drives the UI through HomeContentSteps
 * and checks route groups by name. The tall 360x1600dp qualifier lets every expected route row be
 * laid out as a child, which rows() needs to read it.
 */
package net.bririvan.client.homepage;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.ServerTest;
import net.bririvan.client.activity.homepage.HomePageActivity;
import net.bririvan.client.fragment.homepage.HomePageContentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static net.bririvan.client.AppTestSupport.*;
import static net.bririvan.client.homepage.HomeContentSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Home: locating, the routes list with its companies, search, paging and the ticker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HomeContentTest extends ServerTest {

    @Test
    public void failedLocatingShowsErrorPanelWhoseButtonLocatesAgain() {
        // With no city property, locating fails. That must show the error panel and the locating
        // toast and leave the title city empty.
        System.clearProperty("bririvan.location.city");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        HomePageContentFragment content = content(home);
        AppTestSupport.waitFor("the error panel", () -> content.netError_ll.isShown());
        assertEquals(home.getString(R.string.dingwei_file_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(content.homepage_title_right_tv.getText().length() == 0);

        // Setting the property before clicking retry lets the second locating succeed.
        System.setProperty("bririvan.location.city", "宁波市");
        content.refresh_btn.performClick();
        waitGroups(home, "宁波-上海");
        assertFalse(content.netError_ll.isShown());
        // The title shows 宁波 without the 市 suffix of the located name.
        assertEquals("宁波", content.homepage_title_right_tv.getText().toString());
        assertEquals("宁波", text(home, R.id.homepage_firstContent_from_tv));
        // Row 0 is the group header, so row 1 is the first company under 宁波-上海.
        assertTrue(rows(home.findViewById(R.id.homepage_firstContent_content_elv)).get(1).startsWith("通远物流"));
    }

    @Test
    public void aRecreatedHomeShowsOneRoutesPage() {
        System.setProperty("bririvan.location.city", "宁波市");
        ActivityController<HomePageActivity> screen = Robolectric.buildActivity(HomePageActivity.class).setup();
        waitGroups(screen.get(), "宁波-上海");
        ViewFlipper ticker = screen.get().findViewById(R.id.viewflipper);
        // Waiting for the ticker makes the first activity finish its loads before recreate().
        AppTestSupport.waitFor("the ticker", () -> ticker.getChildCount() > 0);
        HomePageActivity again = screen.recreate().get();
        AppTestSupport.waitFor("the city", () -> "宁波".equals(content(again).homepage_title_right_tv.getText().toString()));
        waitGroups(again, "宁波-上海");
        // After recreation the content fragment must hold one child fragment, not a restored one
        // plus a newly added one.
        assertEquals(1, content(again).getChildFragmentManager().getFragments().size());
    }

    @Test
    public void routesFromTheStartCityPageUpUntilNoneAndRefresh() {
        HomePageActivity home = home("杭州市");
        assertEquals("杭州", content(home).homepage_title_right_tv.getText().toString());
        ExpandableListView list = home.findViewById(R.id.homepage_firstContent_content_elv);
        View ptrl = home.findViewById(R.id.refresh_view);
        // The first page holds five routes. A pull-up adds 杭州-苏州, and a second pull-up asks for
        // nothing, so pullUp returns false.
        waitGroups(home, "杭州-上海", "杭州-北京", "杭州-广州", "杭州-南京", "杭州-深圳");
        List<String> rows = rows(list);
        assertTrue(rows.get(1), rows.get(1).startsWith("顺达物流 诚信认证 杭州市江干区九堡物流园A区12号 0571-86001234"));
        assertTrue(rows.get(2), rows.get(2).startsWith("通远物流 诚信认证"));

        assertTrue(pullUp(ptrl, list));
        waitGroups(home, "杭州-上海", "杭州-北京", "杭州-广州", "杭州-南京", "杭州-深圳", "杭州-苏州");
        assertFalse(pullUp(ptrl, list));

        // Changing the start city to 上海 and back must reset paging, so the next pull-up loads the
        // second page again.
        panel(home, R.id.homepage_firstContent_from_tv);
        clickCity(home, R.id.homepage_secondContent_remenchengshi_gv, "上海");
        waitGroups(home, "上海-杭州", "上海-北京", "上海-苏州");
        panel(home, R.id.homepage_firstContent_from_tv);
        clickCity(home, R.id.homepage_secondContent_remenchengshi_gv, "杭州");
        waitGroups(home, "杭州-上海", "杭州-北京", "杭州-广州", "杭州-南京", "杭州-深圳");
        assertTrue(pullUp(ptrl, list));
        waitGroups(home, "杭州-上海", "杭州-北京", "杭州-广州", "杭州-南京", "杭州-深圳", "杭州-苏州");

        // A pull-down refresh drops the loaded second page and shows only the first page.
        pull(ptrl, 600);
        waitGroups(home, "杭州-上海", "杭州-北京", "杭州-广州", "杭州-南京", "杭州-深圳");
    }

    @Test
    public void searchFiltersByDestinationAlsoOnRefreshAndEmptyShowsMessage() {
        HomePageActivity home = home("杭州市");
        waitGroups(home, "杭州-上海", "杭州-北京", "杭州-广州", "杭州-南京", "杭州-深圳");
        // The to field opens the same hot-city panel, and here 广州 is picked as the destination.
        panel(home, R.id.homepage_firstContent_to_tv);
        clickCity(home, R.id.homepage_secondContent_remenchengshi_gv, "广州");
        AppTestSupport.waitFor("the destination", () -> "广州".equals(text(home, R.id.homepage_firstContent_to_tv)));
        home.findViewById(R.id.homepage_firstContent_sousuo_ll).performClick();
        waitGroups(home, "杭州-广州");
        // The refresh must keep the destination filter, so only 杭州-广州 remains.
        pull(home.findViewById(R.id.refresh_view), 600);
        waitRefreshed(home.findViewById(R.id.refresh_view));
        assertEquals(Arrays.asList("杭州-广州"), groups(home));

        // A destination equal to the start city has no routes, so a toast appears and the list
        // empties.
        panel(home, R.id.homepage_firstContent_to_tv);
        clickCity(home, R.id.homepage_secondContent_remenchengshi_gv, "杭州");
        AppTestSupport.waitFor("the destination", () -> "杭州".equals(text(home, R.id.homepage_firstContent_to_tv)));
        home.findViewById(R.id.homepage_firstContent_sousuo_ll).performClick();
        AppTestSupport.waitFor("the message", () -> "暂无该线路的物流公司".equals(ShadowToast.getTextOfLatestToast()));
        waitGroups(home);
    }

    @Test
    public void failedPageIsAskedAgainOnTheNextPull() {
        HomePageActivity home = home("杭州市");
        ExpandableListView list = home.findViewById(R.id.homepage_firstContent_content_elv);
        View ptrl = home.findViewById(R.id.refresh_view);
        waitGroups(home, "杭州-上海", "杭州-北京", "杭州-广州", "杭州-南京", "杭州-深圳");
        // With the server down the pull-up fails and shows the network-error toast. The next
        // pull-up must ask for the same second page, so 杭州-苏州 appears rather than being skipped.
        serverDown(true);
        pullUp(ptrl, list);
        AppTestSupport.waitFor("the error", () -> home.getString(R.string.wangluolianjieyichang_tips).equals(ShadowToast.getTextOfLatestToast()));
        serverDown(false);
        pullUp(ptrl, list);
        waitGroups(home, "杭州-上海", "杭州-北京", "杭州-广州", "杭州-南京", "杭州-深圳", "杭州-苏州");
    }

    /**
     * Reads every ViewFlipper child as a TextView, in child order.
     */
    private static List<String> ticker(ViewFlipper ticker) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < ticker.getChildCount(); i++) {
            shown.add(((TextView) ticker.getChildAt(i)).getText().toString());
        }
        return shown;
    }

    @Test
    public void tickerShowsTheServersAnnouncementsEachOnceAfterARefresh() {
        HomePageActivity home = home("杭州市");
        ViewFlipper ticker = home.findViewById(R.id.viewflipper);
        AppTestSupport.waitFor("the ticker", () -> ticker.getChildCount() > 0);
        assertEquals(Arrays.asList("杭州-上海专线今日运力充足，欢迎下单", "新用户注册即可发布预约发货",
                "顺达物流新开通杭州-苏州专线", "恶劣天气请提前安排发货时间"), ticker(ticker));
        assertTrue(ticker.isFlipping());

        // Replaces the broadcasts in the stub server's seed, so the next refresh returns two new
        // announcements.
        JSONObject seed = data(server, "seed");
        seed.put("broadcasts", new JSONArray(Arrays.<Object>asList("春节期间暂停接单", "南京专线恢复发车")));
        pull(home.findViewById(R.id.refresh_view), 600);
        List<String> now = Arrays.asList("春节期间暂停接单", "南京专线恢复发车");
        // Equality with exactly these two items checks that the old announcements are gone and
        // each new one was added once.
        AppTestSupport.waitFor("each new announcement once", () -> ticker(ticker).equals(now));
    }
}
