/*
 * Shows a single comment passed in the "comment" extra as a serialized CommentModel. The "isMe"
 * extra chooses the layout. When true, the screen shows the user's own evaluation with the company
 * image and the order number. When false, it shows another user's comment with that user's image
 * and name. The image loader is prepared before the views are filled because initView draws the
 * image through it.
 */
package net.bririvan.client.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import net.bririvan.client.R;
import net.bririvan.client.base.BaseFragmentActivity;
import net.bririvan.client.model.CommentModel;

import org.xutils.common.Callback.Cancelable;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_commentdetails)
public class CommentDetailsActivity extends BaseFragmentActivity {
	@ViewInject(R.id.common_title_name_tv)
	private TextView title_name_tv;//左上角标题
	@ViewInject(R.id.commentDetails_iv1)
	private ImageView img_iv;//公司或人头像
	@ViewInject(R.id.commentDetails_name_tv1)
	private TextView user_tv;//公司名或人名
	@ViewInject(R.id.commentDetails_time_tv)
	private TextView time_tv;//时间
	@ViewInject(R.id.commentDetails_content_tv)
	private TextView content_tv;//评论内容
	
	private CommentModel data = null;
	private Cancelable cancelable = null;//联网请求对象
	private Dialog loadDialog = null;//加载对话框
	private ImageLoader imageLoader = null;//加载图片
	private DisplayImageOptions options = null;//加载图片配置
	private Intent intent = null;//传值传递
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cancelable != null) {
			cancelable.cancel();
		}
	}

	/**
	 * 初始化
	 */
	private void init(){
		// Must come first: initView passes imageLoader and options to displayImage.
		initImageLoader();
		initView();
		initListener();
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		data = (CommentModel)getIntent().getSerializableExtra("comment");
		// Without a "comment" extra, every view keeps its layout default.
		if(data != null){
			// isMe defaults to false, so a caller that omits the extra gets the other-user layout.
			// There, the title is the user name followed by R.string.depinglun.
			if(getIntent().getBooleanExtra("isMe", false)){
				title_name_tv.setText(getString(R.string.wodepingjia));
				imageLoader.displayImage(data.getCompanyImg(), img_iv, options);
				user_tv.setText(data.getOrderNo());
			}else {
				title_name_tv.setText(data.getUserName()+getString(R.string.depinglun));
				imageLoader.displayImage(data.getUserImg(), img_iv, options);
				user_tv.setText(data.getUserName());
			}
			time_tv.setText(data.getTime());
			content_tv.setText(data.getContent());
		}
	}
	
	/**
	 * 初始化监听
	 */
	private void initListener(){
		
	}
	
	
	/**
	 * 初始化图片加载
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// The same placeholder covers both loading and an empty URI, and a separate image covers a
		// failed load. Images are cached in memory only and drawn with corners rounded by 10.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading_empty_square_img)
				.showImageForEmptyUri(R.drawable.loading_empty_square_img)
				.showImageOnFail(R.drawable.loading_error_square_img)
				.cacheInMemory(true).cacheOnDisc(false)
				.displayer(new RoundedBitmapDisplayer(10)).build();
	}
}
