/*
 * Robolectric tests that open a company from the home list and check its details screen, its phone
 * dialog and its information page. Each screen is read back as text against the stub server that
 * ServerTest starts for every test. details and loaded are also used by CompanyListsTest. details
 * clicks the button in the home-list row holding the company's name and opens the screen that
 * click starts. loaded waits until the screen's content scroll view is shown, which these tests
 * take as the sign that the data arrived. Network failures are staged with serverDown, which
 * points the app at a dead port and then back.
 */
package net.bririvan.client.company;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.ServerTest;
import net.bririvan.client.activity.homepage.CompanyDetailsActivity;
import net.bririvan.client.activity.homepage.HomePageActivity;
import net.bririvan.client.activity.mine.ChangeCompanyinfoActivity;
import net.bririvan.client.activity.mine.CompanyInfoActivity;
import net.bririvan.client.activity.mine.SeeBigPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static net.bririvan.client.AppTestSupport.*;
import static net.bririvan.client.homepage.HomeContentSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A company's details from the home list, its phone call, and its information page with photos and profile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CompanyDetailsTest extends ServerTest {

    static CompanyDetailsActivity details(HomePageActivity home, String company) {
        // Only the button in the company's own row is clicked. open then checks that the started
        // screen is CompanyDetailsActivity and builds it from the app's own intent.
        row(home.findViewById(R.id.homepage_firstContent_content_elv), company).findViewById(R.id.elv_child_item_btn).performClick();
        return open(CompanyDetailsActivity.class);
    }

    static <T extends Activity> T loaded(T a) {
        // CompanyInfoActivity has its own scroll view id; any other activity passed here is waited
        // on using the details screen's id.
        int content = a instanceof CompanyInfoActivity ? R.id.companyInfo_content_sv : R.id.companyDetails_content_sv;
        AppTestSupport.waitFor("the company", () -> a.findViewById(content).isShown());
        return a;
    }

    private static AlertDialog call(CompanyDetailsActivity d, int button) {
        d.findViewById(R.id.companyDetails_phone_iv).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's first text row holds the question, the number and both button labels. The
        // dialog is returned so the caller can check whether it closed.
        assertEquals("是否拨打电话？ 0571-82345678 取消 确定", rows((ViewGroup) dialog.getWindow().getDecorView()).get(0));
        dialog.findViewById(button).performClick();
        return dialog;
    }

    @Test
    public void detailsOfACompanyFromTheListAndItsPhoneCall() {
        CompanyDetailsActivity d = loaded(details(home("杭州市"), "通远物流"));
        assertEquals("通远物流 | 通远物流 | 诚信认证 | 杭州市萧山区新街镇物流基地8号 | 整车零担均可，杭州发往上海、南京、深圳每日发车。 | "
                + "发货地址1 : 杭州市萧山区新街镇物流基地8号 | 线路展示 | 4条 | 车辆展示 | 2辆 | 收到的评论 | 1条 | 发起定向运输 |", screenText(d));

        // Cancel closes the dialog and starts nothing. The queue is empty at this point because
        // open already consumed the details screen's intent.
        assertFalse(call(d, R.id.dialog_common_negative_btn).isShowing());
        assertNull(shadowOf(app()).getNextStartedActivity());
        // Confirm starts an ACTION_CALL intent carrying the company's number as a tel: URI.
        call(d, R.id.dialog_common_positive_btn);
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:0571-82345678", dial.getDataString());
    }

    @Test
    public void companyWithoutBadgeOrAddressesLoadsOnRetryAfterANetworkError() {
        HomePageActivity home = home("广州市");
        // The server goes down after the home list has loaded, so only the details request fails.
        serverDown(true);
        CompanyDetailsActivity d = details(home, "南方货运");
        // The failed load shows the error panel and the network-error toast. The refresh button
        // retries after serverDown(false) points the app back at the stub.
        AppTestSupport.waitFor("the error panel", () -> d.findViewById(R.id.netError_ll).isShown());
        assertEquals(d.getString(R.string.wangluolianjieyichang_tips), ShadowToast.getTextOfLatestToast());
        serverDown(false);
        d.findViewById(R.id.netError_refresh_btn).performClick();
        // This company has no certification badge and no shipping address, so those lines are
        // missing from its screen.
        assertEquals("南方货运 | 南方货运 | 广州市白云区太和镇物流城16号 | 华南至华东专线，大件货物经验丰富。 | 线路展示 | 3条 | "
                + "车辆展示 | 1辆 | 收到的评论 | 0条 | 发起定向运输 |", screenText(loaded(d)));

        d.findViewById(R.id.companyDetails_logo_iv).performClick();
        // The logo opens the information page. With no shipping addresses, that section shows
        // 暂无数据.
        assertEquals("公司信息 | 头像 | 法人姓名： | 陈志强 | 公司名称： | 南方货运 | 公司地址： | 广州市白云区太和镇物流城16号 | "
                + "联系方式： | 020-36001122 | 发货地址 | 暂无数据 | 常跑路线 | 公司简介 | 公司照片 | 法人照片 | 营业执照 | 税务登记证 | "
                + "道路许可证 |", screenText(loaded(open(CompanyInfoActivity.class))));
    }

    @Test
    public void companyInformationWithRoutesPhotosAndProfile() {
        CompanyDetailsActivity d = loaded(details(home("杭州市"), "顺达物流"));
        d.findViewById(R.id.companyDetails_logo_iv).performClick();
        CompanyInfoActivity info = loaded(open(CompanyInfoActivity.class));
        assertEquals("公司信息 | 头像 | 法人姓名： | 王建国 | 公司名称： | 顺达物流 | 公司地址： | 杭州市江干区九堡物流园A区12号 | "
                + "联系方式： | 0571-86001234 | 发货地址 | 杭州市江干区九堡物流园A区12号 | 杭州市余杭区良渚物流中心3号库 | 常跑路线 | "
                + "公司简介 | 公司照片 | 法人照片 | 营业执照 | 税务登记证 | 道路许可证 |", screenText(info));

        ListView routes = info.findViewById(R.id.companyInfo_changpaoluxian_lv);
        // The routes row toggles the route list: one click shows all 4 routes, and the next click
        // hides the list.
        info.findViewById(R.id.companyInfo_changpaoluxian_rl).performClick();
        assertTrue(routes.isShown());
        assertEquals("杭州 上海 预计1天送达 轻货 180元/方 重货 320元/吨", rows(routes).get(0));
        assertEquals(4, routes.getCount());
        info.findViewById(R.id.companyInfo_changpaoluxian_rl).performClick();
        assertFalse(routes.isShown());

        // photoRows and photos pair by index. Each row opens SeeBigPhotoActivity with the image's
        // URL under the stub server's /img/ path.
        int[] photoRows = {R.id.companyInfo_farenzhaopian_rl, R.id.companyInfo_yingyezhizhao_rl,
                R.id.companyInfo_shuiwudengjizheng_rl, R.id.companyInfo_daoluxukezheng_rl, R.id.companyInfo_gongsizhaopian_rl};
        String[] photos = {"c1-person.png", "c1-licence.png", "c1-tax.png", "c1-permit.png", "c1-photo.png"};
        Intent photo = null;
        for (int i = 0; i < photoRows.length; i++) {
            info.findViewById(photoRows[i]).performClick();
            // next consumes each started intent, so only the last one, for the company photo, is
            // kept for the viewer below.
            photo = next(SeeBigPhotoActivity.class);
            assertEquals(server.getAddress() + "/img/" + photos[i], photo.getStringExtra("img"));
        }
        SeeBigPhotoActivity big = Robolectric.buildActivity(SeeBigPhotoActivity.class, photo).setup().get();
        View image = big.findViewById(R.id.seeBigPhoto_img_pv);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap. Idling the main looper for
        // a second runs any delayed handling, after which the viewer must be finishing.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(big.isFinishing());

        // The profile row opens ChangeCompanyinfoActivity, which shows the company's introduction.
        info.findViewById(R.id.companyInfo_gongsijianjie_rl).performClick();
        assertEquals("专注华东及全国干线运输十余年，准时安全。", text(open(ChangeCompanyinfoActivity.class), R.id.changeCompanyinfo_jianjie_tv));
    }
}
