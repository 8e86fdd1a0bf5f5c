/*
 * Shows a full-screen introduction of three swipeable images and then hands off to the home page.
 * On creation it stores "isFirst" as false in the "guideState" preferences and sizes and places
 * the start button from the screen size. It then builds one full-page ImageView per drawable in
 * imgs and serves those views through a ViewPager adapter. A page-change listener shows the button
 * only on the last page. Tapping the button starts HomePageActivity and finishes this activity.
 */
package net.bririvan.client.activity.homepage;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import net.bririvan.client.R;
import net.bririvan.client.base.BaseFragmentActivity;
import net.bririvan.client.utils.CommonUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_guide_page)
public class GuidePageActivity extends BaseFragmentActivity {

    // 引导界面ViewPager
    @ViewInject(R.id.guidePage_vp)
    private ViewPager guidePage_vp = null;
    // 立即体验按钮
    @ViewInject(R.id.guidePage_btn)
    private Button guidePage_btn = null;

    // 页面跳转Intent
    private Intent intent = null;
    // 引导界面增加的图片
    private List<ImageView> pictures = null;
    // 图片，3张引导图片，最后一张显示立即体验按钮
    private int[] imgs = new int[]{R.drawable.guide_page_img1,
            R.drawable.guide_page_img2,
            R.drawable.guide_page_img3
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen is requested before init so the guide images are laid out without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // The flag is written as soon as the guide opens, not when the button is tapped, so
        // leaving early still counts as having seen it.
        SharedPreferences sp = this.getSharedPreferences("guideState", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isFirst", false);
        editor.commit();

        // The button is a fixed 75 x 30 dp, converted to pixels for the current density.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                CommonUtil.dip2px(this, 75), CommonUtil.dip2px(this, 30));
        WindowManager wm = this.getWindowManager();
        // The left and right margins are each 40% of the screen width and the top margin is 82.6%
        // of its height. On a 1080 x 1920 display that gives 432 px on each side and about 1585 px
        // from the top, which places the button near the bottom middle.
        layoutParams.setMargins(
                (int) (wm.getDefaultDisplay().getWidth() * 0.4),
                (int) (wm.getDefaultDisplay().getHeight() * 0.826),
                (int) (wm.getDefaultDisplay().getWidth() * 0.4),
                0);
        guidePage_btn.setLayoutParams(layoutParams);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // pictures must be built before the adapter is set, because instantiateItem reads from it
        // by position.
        initPictures();
        // 引导界面添加内容，设置适配器
        guidePage_vp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // pictures is built from imgs, so both have the same size (3) and every position
                // from 0 to 2 has a view.
                return imgs.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // This works because instantiateItem returns the page's view itself as the key
                // object.
                return view == o;
            }

            @Override
            public Object instantiateItem(View container, int position) {
                // Each page reuses its prebuilt ImageView instead of creating one. destroyItem
                // detaches that view so it can be added again later.
                ImageView item = pictures.get(position);
                ((ViewPager) container).addView(item);
                return item;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(pictures.get(position));
            }
        });

        guidePage_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                // With three images the button appears only at position 2. Its starting visibility
                // on page 0 comes from the layout, because this callback runs only when the
                // selected page changes.
                if (imgs.length - 1 == position) {
                    guidePage_btn.setVisibility(View.VISIBLE);
                } else {
                    guidePage_btn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * 设置要展示的图片
     */
    private void initPictures() {
        // 引导界面添加内容，设置图片
        pictures = new ArrayList<ImageView>();
        for (int i = 0; i < imgs.length; i++) {
            ImageView imageView = new ImageView(this);
            // FIT_XY stretches each image to fill the whole page and ignores its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new ActionBar.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            imageView.setImageResource(imgs[i]);
            pictures.add(imageView);
        }
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        // 立即体验按钮
        guidePage_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(GuidePageActivity.this, HomePageActivity.class);
                startActivity(intent);
                // Finishing removes the guide from the back stack, so Back on the home page does
                // not return here.
                finish();
            }
        });
    }
}
