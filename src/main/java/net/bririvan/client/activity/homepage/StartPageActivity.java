/*
 * Shows a full-screen splash for about two seconds, then opens either the guide screen or the home
 * screen based on a saved first-run flag, and closes itself.
 */
package net.bririvan.client.activity.homepage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import net.bririvan.client.R;
import net.bririvan.client.base.BaseFragmentActivity;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_start_page)
public class StartPageActivity extends BaseFragmentActivity {

	private Intent intent = null;// 页面跳转

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		init();
	}

	private void init() {
		initView();
	}

	private void initData() {
	}

	/**
	 * 延时后跳转引导页或首页
	 */
	private void initView() {
		// The wait runs on a worker thread so the UI thread stays free to draw the splash during
		// the delay.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// If interrupted, the stack trace is printed and the launch happens at once
					// instead of after the full delay.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Back during the delay has already closed the start page.
				if (isFinishing()) {
					return;
				}

				SharedPreferences sp = getSharedPreferences("guideState",
						MODE_PRIVATE);
				// The flag defaults to true, so on a fresh install with nothing stored yet the
				// guide screen opens.
				boolean isFirst = sp.getBoolean("isFirst", true);
				if (isFirst) {
					intent = new Intent(StartPageActivity.this,
							GuidePageActivity.class);
				} else {
					intent = new Intent(StartPageActivity.this,
							HomePageActivity.class);
				}
				startActivity(intent);
				// Finishing keeps the splash off the back stack, so Back from the next screen does
				// not return here.
				finish();
			};
		};
		thread.start();
	}
}
