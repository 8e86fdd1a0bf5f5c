/*
 * Shows one image full-screen in a zoomable PhotoView, loading the URL from the "img" intent extra
 * with Universal Image Loader. init prepares the loader and display options before the image is
 * requested, then attaches a tap listener that closes the activity. The progress bar appears when
 * loading starts and is hidden on failure, completion or cancellation.
 */
package net.bririvan.client.activity.mine;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.bririvan.client.R;
import net.bririvan.client.base.BaseFragmentActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查看大图
 */
@ContentView(R.layout.activity_see_big_photo)
public class SeeBigPhotoActivity extends BaseFragmentActivity {

    /**
     * 主界面
     */
    @ViewInject(R.id.seeBigPhoto_img_pv)
    private PhotoView img_pv;

    @ViewInject(R.id.loading_progressBar)
    private ProgressBar loading_progressBar;

    //图片加载实例
    public ImageLoader imageLoader = null;
    //显示图片的配置
    public DisplayImageOptions options = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化
        init();

    }

    /**
     * 初始化
     */
    private void init() {
        //初始化显示
        initView();
        //设置监听器
        initListener();
    }

    /**
     * 初始化显示
     */
    private void initView() {
        //初始化图片加载器
        initImageLoader();

        //加载图片
        imageLoader.displayImage(getIntent().getStringExtra("img"), img_pv, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                loading_progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                loading_progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                loading_progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                loading_progressBar.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 初始化图片加载器
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();

        // A placeholder covers both loading and an empty URI, and a separate error image is shown
        // on failure; the image is cached in memory only, not on disc.
        options = new DisplayImageOptions.Builder()
                .showStubImage(
                        R.drawable.loading_empty_square_img)
                .showImageForEmptyUri(
                        R.drawable.loading_empty_square_img)
                .showImageOnFail(
                        R.drawable.loading_error_square_img)
                .cacheInMemory(true).cacheOnDisc(false)
                .build();
    }

    /**
     * 设置监听器
     */
    private void initListener() {
        // A single tap anywhere on the image closes the viewer.
        img_pv.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
    }
}
