/*
 * Shows an "about" screen with a fixed title and two rows. The suggestions row opens
 * GiveUsSuggestionsActivity and the contact row opens ContactUsActivity. Nothing on this screen is
 * loaded over the network; init wires the views once, right after super.onCreate.
 */
package net.bririvan.client.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.bririvan.client.R;
import net.bririvan.client.base.BaseFragmentActivity;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**关于东华行*/
@ContentView(R.layout.activity_about_bririvan)
public class AboutdonghuahangActivity extends BaseFragmentActivity {

	@ViewInject(R.id.common_title_name_tv)
	private TextView title_name_tv;
	
	//联系我们
	@ViewInject(R.id.aboutUs_contactUs_rl)
	private RelativeLayout contactUs_rl;
	
	//给我们建议
	@ViewInject(R.id.aboutUs_GiveUsSuggestions_rl)
	private RelativeLayout suggestions_rl;
	

	private Callback.Cancelable cancelable = null;
	private Dialog loadDialog = null;
	private Intent intent = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any request still held in `cancelable` when the screen is destroyed.
		if(cancelable != null){
			cancelable.cancel();
		}
	}
	

	private void init(){
		initView();
		initListener();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		title_name_tv.setText(getString(R.string.guanyudonghuahang));
	}

	/**
	 * 初始化监听器
	 */
	private void initListener(){
		suggestions_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared `intent` field is overwritten on each tap; each listener builds its
				// own explicit Intent.
				intent = new Intent(AboutdonghuahangActivity.this,GiveUsSuggestionsActivity.class);
				startActivity(intent);
			}
		});
		
		contactUs_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(AboutdonghuahangActivity.this,ContactUsActivity.class);
				startActivity(intent);
			}
		});
	}
}
