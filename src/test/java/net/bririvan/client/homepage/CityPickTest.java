/*
 * Robolectric tests of the home page's city panel and city search. They check how a picked city
 * reaches the title, the start and the destination, and how it is recorded among the recent
 * cities. The panel shows the located city, a hot-city grid and a recent-city grid; title waits
 * both for a pick to land in the title and for the panel to close. A pick made from the title
 * panel or the search changes the title and the start. A pick made from the start or destination
 * field changes only that field. The recent grid keeps six cities, with the latest pick first.
 */
package net.bririvan.client.homepage;

import android.widget.EditText;
import android.widget.ListView;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.ServerTest;
import net.bririvan.client.activity.homepage.HomePageActivity;
import net.bririvan.client.activity.homepage.HomePageSearchActivity;
import net.bririvan.client.fragment.homepage.HomePageContentFragment;
import net.bririvan.client.model.SearchModel;
import net.bririvan.client.utils.DbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static net.bririvan.client.AppTestSupport.*;
import static net.bririvan.client.homepage.HomeContentSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The city panel (located, recent and hot cities) and the city search, for the title, the start and the destination. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CityPickTest extends ServerTest {

    /**
     * These are the panel's grid ids. The panel counts as closed once the hot grid is no longer in
     * the view tree.
     */
    private static final int HOT = R.id.homepage_secondContent_remenchengshi_gv;
    private static final int RECENT = R.id.homepage_secondContent_zuijinsousuo_gv;

    /**
     * Waits until the title shows the city and the hot grid is gone, so that both the pick and the
     * panel's closing have happened.
     */
    private static void title(HomePageActivity home, String city) {
        AppTestSupport.waitFor("title " + city, () -> city.equals(content(home).homepage_title_right_tv.getText().toString())
                && home.findViewById(HOT) == null);
    }

    @Test
    public void pickingACityForTheTitleTheStartAndTheDestination() {
        HomePageActivity home = home("杭州市");
        HomePageContentFragment content = content(home);
        panel(home, R.id.homepage_title_right_ll);
        // The located city 杭州市 is shown as 杭州, and no picks have been recorded yet.
        assertEquals("杭州", text(home, R.id.homepage_secondContent_current_ll));
        assertEquals(Arrays.asList("北京", "上海", "广州", "深圳", "杭州", "南京"), cities(home, HOT));
        assertTrue(cities(home, RECENT).isEmpty());
        // A hot pick from the title panel sets both the title and the start, leaves the
        // destination empty, and loads groups for routes from 上海.
        clickCity(home, HOT, "上海");
        title(home, "上海");
        waitGroups(home, "上海-杭州", "上海-北京", "上海-苏州");
        assertEquals("上海", text(home, R.id.homepage_firstContent_from_tv));
        assertEquals("", text(home, R.id.homepage_firstContent_to_tv));

        // The start field's panel already lists 上海 as recent. Picking the located city changes the
        // start and its groups, while the title keeps 上海.
        panel(home, R.id.homepage_firstContent_from_tv);
        assertEquals(Arrays.asList("上海"), cities(home, RECENT));
        home.findViewById(R.id.homepage_secondContent_current_ll).performClick();
        waitGroups(home, "杭州-上海", "杭州-北京", "杭州-广州", "杭州-南京", "杭州-深圳");
        assertEquals("上海", content.homepage_title_right_tv.getText().toString());

        panel(home, R.id.homepage_firstContent_to_tv);
        // A recent pick made for the destination sets only the destination; the start stays 杭州 and
        // 5 groups remain.
        clickCity(home, RECENT, "上海");
        AppTestSupport.waitFor("the destination", () -> "上海".equals(text(home, R.id.homepage_firstContent_to_tv)));
        assertEquals("杭州", text(home, R.id.homepage_firstContent_from_tv));
        assertEquals(5, groups(home).size());

        panel(home, R.id.homepage_title_right_ll);
        // The location city comes from this property, which ServerTest clears after each test.
        // Relocating shows 温州 as the current city.
        System.setProperty("bririvan.location.city", "温州市");
        home.findViewById(R.id.homepage_secondContent_dingwei_ll).performClick();
        AppTestSupport.waitFor("relocated", () -> "温州".equals(text(home, R.id.homepage_secondContent_current_ll)));
        home.findViewById(R.id.homepage_secondContent_current_ll).performClick();
        // 温州 has no routes, so the toast says so. The start follows the title, the destination is
        // cleared, and no groups are expected.
        title(home, "温州");
        AppTestSupport.waitFor("the message", () -> "暂无该线路的物流公司".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("温州", text(home, R.id.homepage_firstContent_from_tv));
        assertEquals("", text(home, R.id.homepage_firstContent_to_tv));
        waitGroups(home);
    }

    private static HomePageSearchActivity search(HomePageActivity home) {
        // Opens the panel from the title, then the search screen from its search box.
        panel(home, R.id.homepage_title_right_ll);
        home.findViewById(R.id.homepage_secondContent_sousuokuang_ll).performClick();
        return open(HomePageSearchActivity.class);
    }

    private static List<String> results(HomePageSearchActivity search, String typed, int count) {
        ListView list = search.findViewById(R.id.homepage_search_lv);
        ((EditText) search.findViewById(R.id.homepage_search_et)).setText(typed);
        // Waits until the result list has exactly count entries.
        AppTestSupport.waitFor("results for " + typed, () -> list.getCount() == count);
        return rows(list);
    }

    @Test
    public void searchingACityAsTypedAndPickingIt() {
        HomePageActivity home = home("杭州市");
        HomePageSearchActivity search = search(home);
        // 州 matches four cities, listed in this order.
        assertEquals(Arrays.asList("杭州", "温州", "苏州", "广州"), results(search, "州", 4));
        ((EditText) search.findViewById(R.id.homepage_search_et)).setText("成都");
        AppTestSupport.waitFor("the message", () -> "没有找到该城市".equals(ShadowToast.getTextOfLatestToast()));
        List<String> found = results(search, "苏", 1);
        assertEquals(Arrays.asList("苏州"), found);
        ListView list = search.findViewById(R.id.homepage_search_lv);
        // Clicking the only result closes the search, sets the title and start to 苏州, and records
        // 苏州 as recent.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(search.isFinishing());
        title(home, "苏州");
        assertEquals("苏州", text(home, R.id.homepage_firstContent_from_tv));
        panel(home, R.id.homepage_firstContent_to_tv);
        assertEquals(Arrays.asList("苏州"), cities(home, RECENT));

        // The destination panel opened above still shows the search box. Cancel closes the search
        // without a pick.
        home.findViewById(R.id.homepage_secondContent_sousuokuang_ll).performClick();
        HomePageSearchActivity again = open(HomePageSearchActivity.class);
        again.findViewById(R.id.homepage_search_cancel_tv).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void recentPicksKeepTheSixNewestFirst() throws InterruptedException {
        DbUtils db = new DbUtils(app());
        // Six cities are saved oldest first, with a short pause between saves; the panel lists
        // them newest first.
        for (String city : new String[] {"宁波", "温州", "嘉兴", "苏州", "无锡", "东莞"}) {
            SearchModel model = new SearchModel();
            model.setName(city);
            db.save(model);
            Thread.sleep(5);
        }
        HomePageActivity home = home("杭州市");
        panel(home, R.id.homepage_title_right_ll);
        assertEquals(Arrays.asList("东莞", "无锡", "苏州", "嘉兴", "温州", "宁波"), cities(home, RECENT));
        // Each new pick goes to the front and the oldest drops off. 北京, and then the search pick
        // 南京, push out 宁波 and 温州.
        clickCity(home, HOT, "北京");
        title(home, "北京");

        HomePageSearchActivity search = search(home);
        results(search, "南", 1);
        ListView list = search.findViewById(R.id.homepage_search_lv);
        list.performItemClick(list.getChildAt(0), 0, 0);
        title(home, "南京");

        panel(home, R.id.homepage_title_right_ll);
        assertEquals(Arrays.asList("南京", "北京", "东莞", "无锡", "苏州", "嘉兴"), cities(home, RECENT));
        // 上海 pushes out 嘉兴. Picking 苏州, which is already recent, moves it to the front instead of
        // adding a copy, so 6 entries remain.
        clickCity(home, HOT, "上海");
        title(home, "上海");
        panel(home, R.id.homepage_title_right_ll);
        assertEquals(Arrays.asList("上海", "南京", "北京", "东莞", "无锡", "苏州"), cities(home, RECENT));
        clickCity(home, RECENT, "苏州");
        title(home, "苏州");
        panel(home, R.id.homepage_title_right_ll);
        assertEquals(Arrays.asList("苏州", "上海", "南京", "北京", "东莞", "无锡"), cities(home, RECENT));
    }
}
