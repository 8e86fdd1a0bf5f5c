/*
 * Robolectric tests of the launch flow: the start page leads to the guide on a first run and to
 * the home page on later runs. startedFrom waits for both the started intent and the finishing of
 * the screen that started it. show builds each screen from that intent and prints its visible
 * text. Once the guide has been shown, even if left with Back, the next start page goes straight
 * home.
 */
package net.bririvan.client.homepage;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import net.bririvan.client.AppTestSupport;
import net.bririvan.client.R;
import net.bririvan.client.ServerTest;
import net.bririvan.client.activity.homepage.GuidePageActivity;
import net.bririvan.client.activity.homepage.HomePageActivity;
import net.bririvan.client.activity.homepage.StartPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher run: start page, then the guide on a first run or Home later; prints what the user sees. */
@RunWith(RobolectricTestRunner.class)
public class StartPageTest extends ServerTest {

    private Intent startedFrom(final Activity activity) {
        final Application app = AppTestSupport.app();
        // the start page's own thread starts the next screen, then finishes
        AppTestSupport.waitFor("the start page to move on and close",
                () -> shadowOf(app).peekNextStartedActivity() != null && activity.isFinishing());
        // getNextStartedActivity also removes the intent from the queue, so the next call waits
        // for a new one.
        return shadowOf(app).getNextStartedActivity();
    }

    private <T extends Activity> T show(Class<T> c, Intent intent) {
        T activity = Robolectric.buildActivity(c, intent).setup().get();
        System.out.println("[" + c.getSimpleName() + "] " + AppTestSupport.screenText(activity));
        return activity;
    }

    @Test
    public void firstRunShowsGuideThenHome() {
        System.setProperty("bririvan.location.city", "杭州市");
        StartPageActivity start = show(StartPageActivity.class, null);
        Intent next = startedFrom(start);
        assertEquals(GuidePageActivity.class.getName(), next.getComponent().getClassName());

        GuidePageActivity guide = show(GuidePageActivity.class, next);
        ViewPager pager = guide.findViewById(R.id.guidePage_vp);
        View button = guide.findViewById(R.id.guidePage_btn);
        // The guide has three pages, and its button shows only on the last one, index 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertFalse(button.isShown());
        pager.setCurrentItem(2);
        assertTrue(button.isShown());
        button.performClick();
        Intent home = startedFrom(guide);
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        HomePageActivity homePage = show(HomePageActivity.class, home);
        // The content fragment must exist at once, but the routes panel shows only after locating,
        // so it is awaited.
        assertNotNull(homePage.getSupportFragmentManager().findFragmentById(R.id.homepage_content_fragment));
        AppTestSupport.waitFor("Home's routes", () -> homePage.findViewById(R.id.homePageContent_content_ll) != null
                && homePage.findViewById(R.id.homePageContent_content_ll).isShown());
        System.out.println("[HomePageActivity] " + AppTestSupport.screenText(homePage));
        assertEquals("杭州", ((TextView) homePage.findViewById(R.id.homepage_title_right_tv)).getText().toString());
    }

    @Test
    public void laterRunGoesStraightHome() {
        Intent guide = startedFrom(show(StartPageActivity.class, null));
        assertEquals(GuidePageActivity.class.getName(), guide.getComponent().getClassName());
        // Leaving the guide with Back rather than its button is enough for a later start to skip
        // it.
        show(GuidePageActivity.class, guide).onBackPressed();
        StartPageActivity start = show(StartPageActivity.class, null);
        Intent next = startedFrom(start);
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
        show(HomePageActivity.class, next);
    }
}
