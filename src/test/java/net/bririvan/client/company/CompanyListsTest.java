/*
 * Robolectric tests for a company's route, vehicle and comment lists, each reached from the
 * details screen and loaded page by page with pull-up. Each test first uses add to put records
 * into the stub server's data, so that the company's list totals six: a page of five and a page of
 * one. pageUp checks that split. A failed pull-up under serverDown shows that a failed page adds
 * no rows. Each test then follows one row to the screen it opens and checks the intent or content
 * that screen carries.
 */
package net.bririvan.client.company;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.ServerTest;
import net.bririvan.client.activity.homepage.CarDetailsActivity;
import net.bririvan.client.activity.homepage.CarShowActivity;
import net.bririvan.client.activity.homepage.CompanyDetailsActivity;
import net.bririvan.client.activity.homepage.DirectionalSendOutActivity;
import net.bririvan.client.activity.homepage.PathShowActivity;
import net.bririvan.client.activity.mine.CommentDetailsActivity;
import net.bririvan.client.activity.mine.CommentListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static net.bririvan.client.AppTestSupport.*;
import static net.bririvan.client.homepage.HomeContentSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A company's routes, vehicles and comments, each a page at a time, and the screens their rows open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CompanyListsTest extends ServerTest {

    /**
     * Appends count records of the kind to the stub server's list, replacing every # in the
     * template with 1 to count. For example, the routes template with i = 2 gives id 12, end 无锡2
     * and month 32, which is the sixth route row checked below.
     */
    private void add(String kind, int count, String json) {
        List<JSONObject> list = data(server, kind);
        for (int i = 1; i <= count; i++) {
            list.add(JSONObject.parseObject(json.replace("#", String.valueOf(i))));
        }
    }

    private static ListView list(android.app.Activity a, int id, int count) {
        ListView list = a.findViewById(id);
        // Waits until the list shows exactly count rows.
        AppTestSupport.waitFor(count + " rows", () -> rows(list).size() == count);
        return list;
    }

    /**
     * Expects a first page of 5 rows, a pull-up that loads a sixth row, and a second pull-up that
     * reports nothing more. Callers must seed the list to six records in all.
     */
    private static ListView pageUp(android.app.Activity a, int id) {
        ListView list = list(a, id, 5);
        View ptrl = a.findViewById(R.id.refresh_view);
        assertTrue(pullUp(ptrl, list));
        list(a, id, 6);
        assertFalse(pullUp(ptrl, list));
        return list;
    }

    private static CompanyDetailsActivity details(String company) {
        // Always starts from the 杭州市 home list and waits for the company's details to load.
        return CompanyDetailsTest.loaded(CompanyDetailsTest.details(home("杭州市"), company));
    }

    @Test
    public void routesOfACompanyPageByPageAndSendingOutOnOne() {
        // This company's 4 routes plus the 2 added make 6.
        add("routes", 2, "{id:1#,company:1,start:'杭州',end:'无锡#',light:150,heavy:250,month:3#,days:'2天'}");
        details("顺达物流").findViewById(R.id.companyDetails_xianluzhanshi_rl).performClick();
        PathShowActivity paths = open(PathShowActivity.class);
        ListView list = pageUp(paths, R.id.pathShow_lv);
        assertEquals("杭州 → 上海 立即托运 月运120单 预计1天送达 轻货 180元/方 重货 320元/吨", rows(list).get(0));
        assertTrue(rows(list).get(5).startsWith("杭州 → 无锡2 立即托运 月运32单"));

        // The row's button sends the company id and the route id. The activity is then built from
        // that intent by hand, because next has already taken it from the queue.
        row(list, "杭州 → 北京").findViewById(R.id.list_item_pathShow_btn).performClick();
        Intent intent = next(DirectionalSendOutActivity.class);
        assertEquals(1, intent.getIntExtra("companyId", 0));
        assertEquals(2, intent.getIntExtra("pathId", 0));
        DirectionalSendOutActivity send = Robolectric.buildActivity(DirectionalSendOutActivity.class, intent).setup().get();
        assertEquals("顺达物流", text(send, R.id.directionalSendOut_name_tv));
        assertEquals("杭州-北京", text(send, R.id.directionalSendOut_luxian_tv));
    }

    @Test
    public void vehiclesOfACompanyPageByPageAfterAFailedPageAndAVehiclesPage() {
        // This company's 2 vehicles plus the 4 added make 6.
        add("vehicles", 4, "{id:1#,company:2,name:'车#',series:'解放#',licence:'浙B0000#',carWeight:'8',load:'2#',img:''}");
        details("通远物流").findViewById(R.id.companyDetails_cheliangzhanshi_rl).performClick();
        CarShowActivity cars = open(CarShowActivity.class);
        ListView list = list(cars, R.id.carShow_lv, 5);
        // With the server down, the pull-up fails with the network-error toast. pageUp then still
        // finds 5 rows, so the failed page added nothing.
        serverDown(true);
        pullUp(cars.findViewById(R.id.refresh_view), list);
        AppTestSupport.waitFor("the error", () -> cars.getString(R.string.wangluolianjieyichang_tips).equals(ShadowToast.getTextOfLatestToast()));
        serverDown(false);
        pageUp(cars, R.id.carShow_lv);
        assertEquals("福田 欧曼GTL 浙A34567 车重： 8.2吨 载重： 25吨", rows(list).get(0));
        assertEquals("解放4 车4 浙B00004 车重： 8吨 载重： 24吨", rows(list).get(5));

        // The 福田 row opens its details screen, whose web view loads the vehicle's page from the
        // stub server.
        row(list, "福田").performClick();
        CarDetailsActivity car = open(CarDetailsActivity.class);
        assertEquals("福田", text(car, R.id.common_title_name_tv));
        WebView page = car.findViewById(R.id.carDetails_content_wv);
        AppTestSupport.waitFor("the vehicle's page", () -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(server.getAddress() + "/web/car/3", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void commentsOnACompanyPageByPageAfterARetryAndOneCommentsDetails() {
        // This company's 2 comments plus the 4 added make 6. The expected rows put 周4 first and
        // 李先生 last.
        add("comments", 4, "{company:1,name:'周#',content:'第#条评论',time:'2024-06-0# 08:00'}");
        CompanyDetailsActivity d = details("顺达物流");
        // The server goes down after the details have loaded, so the comment list's first request
        // fails and shows the error panel. Refresh retries once the server is back.
        serverDown(true);
        d.findViewById(R.id.companyDetails_shoudaodepinglun_rl).performClick();
        CommentListActivity comments = open(CommentListActivity.class);
        AppTestSupport.waitFor("the error panel", () -> comments.findViewById(R.id.netError_ll).isShown());
        serverDown(false);
        comments.findViewById(R.id.netError_refresh_btn).performClick();
        ListView list = pageUp(comments, R.id.commentList_lv);
        assertEquals("周4 2024-06-04 08:00 第4条评论", rows(list).get(0));
        assertEquals("李先生 2024-04-12 10:20 到货很快，包装完好。", rows(list).get(5));

        // A comment row opens that comment's details, titled with the commenter's name.
        row(list, "赵女士").performClick();
        CommentDetailsActivity one = open(CommentDetailsActivity.class);
        assertEquals("赵女士的评论", text(one, R.id.common_title_name_tv));
        assertEquals("赵女士", text(one, R.id.commentDetails_name_tv1));
        assertEquals("2024-04-20 16:05", text(one, R.id.commentDetails_time_tv));
        assertEquals("司机态度好，价格合理。", text(one, R.id.commentDetails_content_tv));
    }
}
