/*
 * Tests the logistics-companies list opened from the drawer: its rows, search, paging, company
 * details and recovery after failures. openList waits for the five-row first page that most
 * scenarios start from. Paging is driven by pull, up for the next page and down for a refresh, and
 * watched through rows and loadingMore. The server is switched down and up between steps to cover
 * a failed page, a failed first load and two ways of recovering from it.
 */
package net.bririvan.client.mine;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.ServerTest;
import net.bririvan.client.activity.homepage.CompanyDetailsActivity;
import net.bririvan.client.activity.homepage.HomePageActivity;
import net.bririvan.client.activity.mine.IntermediaryLogisticsActivity;
import net.bririvan.client.homepage.HomeContentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static net.bririvan.client.AppTestSupport.*;
import static net.bririvan.client.mine.SettingsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Drawer 中介物流: the companies list, its search, paging and a company's details. */
@RunWith(RobolectricTestRunner.class)
public class IntermediaryLogisticsTest extends ServerTest {

    /**
     * Returns only once the first page is in, so callers can read rows straight away.
     */
    private static IntermediaryLogisticsActivity openList() {
        IntermediaryLogisticsActivity a = fromDrawer(IntermediaryLogisticsActivity.class,
                R.id.homepage_drawer_zhongjiewuliu_rl);
        AppTestSupport.waitFor("the first page", () -> rows(a) == 5);
        return a;
    }

    /**
     * Reads a label inside a row view built by the adapter.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text and submits it through the keyboard's done action.
     */
    private static void search(IntermediaryLogisticsActivity a, String text) {
        EditText et = a.findViewById(R.id.intermediaryLogistics_search_et);
        et.setText(text);
        et.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void searchesAndOpensCompanyDetails() {
        IntermediaryLogisticsActivity a = openList();
        ListView list = a.findViewById(R.id.intermediaryLogistics_lv);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("顺达物流", text(first, R.id.list_item_intermediaryLogistics_tv1));
        assertEquals("货车：2辆", text(first, R.id.list_item_intermediaryLogistics_tv2));
        assertEquals("专线：4条", text(first, R.id.list_item_intermediaryLogistics_tv3));

        // One company matches, and the result-count panel appears with it.
        search(a, "上海");
        AppTestSupport.waitFor("the search", () -> rows(a) == 1);
        assertTrue(shown(a, R.id.intermediaryLogistics_resultNum_ll));
        assertEquals("共搜索到1个物流行",
                ((TextView) a.findViewById(R.id.intermediaryLogistics_resultNum_tv)).getText().toString());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("华东快运", text(row, R.id.list_item_intermediaryLogistics_tv1));

        // getBooleanExtra defaults to true here, so the assertion passes only if the row sent
        // isHomePage as false.
        row.performClick();
        Intent intent = next();
        assertFalse(intent.getBooleanExtra("isHomePage", true));
        CompanyDetailsActivity details = open(CompanyDetailsActivity.class, intent);
        // Details load asynchronously, so the test waits for the address. It then checks the name
        // and that the button is hidden when the page is opened from this list.
        AppTestSupport.waitFor("the details", () -> AppTestSupport.screenText(details).contains("上海市闵行区沪闵路1888号"));
        assertTrue(AppTestSupport.screenText(details).contains("华东快运"));
        assertEquals(View.INVISIBLE, details.findViewById(R.id.companyDetails_btn).getVisibility());
    }

    @Test
    public void pagesOnUntilTheLastPageAndRetriesAFailedPage() {
        IntermediaryLogisticsActivity a = openList();
        // A pull-up with the server down starts loading, ends with the toast and keeps the five
        // rows it had.
        serverDown(true);
        pull(a, true);
        assertTrue(loadingMore(a));
        AppTestSupport.waitFor("the failed page", () -> !loadingMore(a));
        assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
        assertEquals(5, rows(a));

        // The same pull then fetches the second page, so a failed page is not counted as loaded.
        serverDown(false);
        pull(a, true);
        assertTrue(loadingMore(a));
        AppTestSupport.waitFor("the second page", () -> rows(a) == 6);
        ListView list = a.findViewById(R.id.intermediaryLogistics_lv);
        assertEquals("苏州安达配货站", text(list.getAdapter().getView(5, null, list), R.id.list_item_intermediaryLogistics_tv1));

        // After the sixth row there is no further page, so this pull does not load.
        pull(a, true);
        assertFalse(loadingMore(a));

        // Pull-down refreshes from the start, leaving the first page's five rows.
        pull(a, false);
        AppTestSupport.waitFor("the refresh", () -> rows(a) == 5);
    }

    @Test
    public void startFailureOffersRetryOrPullAndEmptySearchIsRefused() {
        // The server goes down before the list opens, so the first load fails and shows the error
        // panel.
        HomePageActivity home = loggedInHome();
        serverDown(true);
        home.findViewById(R.id.homepage_drawer_zhongjiewuliu_rl).performClick();
        IntermediaryLogisticsActivity a = open(IntermediaryLogisticsActivity.class, next());
        AppTestSupport.waitFor("the error panel", () -> shown(a, R.id.netError_ll));

        serverDown(false);
        // The panel's refresh button retries the first page.
        a.findViewById(R.id.netError_refresh_btn).performClick();
        AppTestSupport.waitFor("the retry", () -> rows(a) == 5);
        assertFalse(shown(a, R.id.netError_ll));

        // An empty search is refused and shows no result count.
        search(a, "");
        assertEquals("搜索条件不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(a, R.id.intermediaryLogistics_resultNum_ll));

        // A second list opened while the server is down recovers through pull-down instead of the
        // button.
        serverDown(true);
        home.findViewById(R.id.homepage_drawer_zhongjiewuliu_rl).performClick();
        IntermediaryLogisticsActivity b = open(IntermediaryLogisticsActivity.class, next());
        AppTestSupport.waitFor("the error panel", () -> shown(b, R.id.netError_ll));
        serverDown(false);
        pull(b, false);
        // Waits for the refresh view to finish before counting rows.
        HomeContentSteps.waitRefreshed(b.findViewById(R.id.refresh_view));
        assertEquals(5, rows(b));
    }
}
