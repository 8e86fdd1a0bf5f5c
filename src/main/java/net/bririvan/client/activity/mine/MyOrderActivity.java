/*
 * Shows the user's orders as three tabbed pages (unconfirmed, unfinished, finished) that share the
 * container myOrder_content_fl. The first page is added at start. The other two are created on
 * first selection and afterwards kept, with switching done by show and hide inside one
 * transaction, so each page keeps its state. currentFragment records the visible page, so tapping
 * the active tab does nothing. setTextStyle with 1 to 3 then paints the matching tab. toNoOk and
 * toOk are public and are also called from the tab listeners.
 */
package net.bririvan.client.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import net.bririvan.client.R;
import net.bririvan.client.base.BaseFragmentActivity;
import net.bririvan.client.fragment.mine.MyOrderNoOKFragment;
import net.bririvan.client.fragment.mine.MyOrderNoSureFragment;
import net.bririvan.client.fragment.mine.MyOrderOKFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的订单
 */
@ContentView(R.layout.activity_myorder)
public class MyOrderActivity extends BaseFragmentActivity {
	@ViewInject(R.id.common_title_name_tv)
	private TextView title_tv;// 标题

	@ViewInject(R.id.myOrder_weiqueding_tv)
	private TextView noSure_tv;// 未确定

	@ViewInject(R.id.myOrder_weiwancheng_tv)
	private TextView noOk_tv;// 未完成

	@ViewInject(R.id.myOrder_yiwancheng_tv)
	private TextView ok_tv;// 已完成

	/**
	 * fm is obtained once in setDefaultFragment and reused by every later switch; transaction is
	 * replaced on each switch.
	 */
	private FragmentManager fm = null;// FM
	private FragmentTransaction transaction = null;// 事务
	private MyOrderNoSureFragment noSureFragment = null;// 未确定订单
	private MyOrderNoOKFragment noOkFragment = null;// 未完成订单
	private MyOrderOKFragment okFragment = null;// 已完成订单
	/**
	 * The click handlers test it by type to ignore taps on the tab already shown.
	 */
	private Fragment currentFragment = null;// 当前页面
	private Intent intent = null;// 跳转

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Pages are not restored after a recreation; setDefaultFragment builds the first one again.
		super.onCreate(null);
		// initView uses the injected views and starts the first page, so it follows
		// super.onCreate.
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*** 初始化 */
	private void init() {
		initView();
		initListener();
	}

	/*** 初始化控件 */
	private void initView() {
		title_tv.setText(R.string.wodedingdan);
		// 默认显示
		setDefaultFragment();
	}

	/*** 初始化默认显示界面 */
	@SuppressWarnings("deprecation")
	private void setDefaultFragment() {
		fm = this.getSupportFragmentManager();
		// Only the unconfirmed page is added here; noOkFragment and okFragment stay null until
		// first chosen.
		transaction = fm.beginTransaction();
		noSureFragment = new MyOrderNoSureFragment();
		transaction.add(R.id.myOrder_content_fl, noSureFragment);
		transaction.commit();
		currentFragment = noSureFragment;
		setTextStyle(1);
	}

	/*** 跳转到未完成页面 */
	@SuppressWarnings("deprecation")
	public void toNoOk() {
		transaction = fm.beginTransaction();
		// Created and added only on the first visit; later visits show the same instance.
		if (noOkFragment == null) {
			noOkFragment = new MyOrderNoOKFragment();
			transaction.add(R.id.myOrder_content_fl, noOkFragment);
		}
		transaction.show(noOkFragment);
		// The null checks are needed because the other pages may not have been created yet.
		if (noSureFragment != null) {
			transaction.hide(noSureFragment);
		}
		if (okFragment != null) {
			transaction.hide(okFragment);
		}
		transaction.commit();
		currentFragment = noOkFragment;
		setTextStyle(2);
	}

	/*** 跳转到已完成页面 */
	@SuppressWarnings("deprecation")
	public void toOk() {
		transaction = fm.beginTransaction();
		if (okFragment == null) {
			okFragment = new MyOrderOKFragment();
			transaction.add(R.id.myOrder_content_fl, okFragment);
		}
		transaction.show(okFragment);
		if (noSureFragment != null) {
			transaction.hide(noSureFragment);
		}
		if (noOkFragment != null) {
			transaction.hide(noOkFragment);
		}
		transaction.commit();
		currentFragment = okFragment;
		setTextStyle(3);
	}

	/*** 初始化监听事件 */
	private void initListener() {
		// 未确定
		noSure_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty branch means the active tab is ignored. Otherwise the switch uses the
				// same add-once, show-one, hide-the-rest pattern as toNoOk and toOk.
				if (currentFragment instanceof MyOrderNoSureFragment) {

				} else {
					transaction = fm.beginTransaction();
					if (noSureFragment == null) {
						noSureFragment = new MyOrderNoSureFragment();
						transaction.add(R.id.myOrder_content_fl, noSureFragment);
					}
					transaction.show(noSureFragment);
					if (noOkFragment != null) {
						transaction.hide(noOkFragment);
					}
					if (okFragment != null) {
						transaction.hide(okFragment);
					}
					transaction.commit();
					currentFragment = noSureFragment;
					setTextStyle(1);
				}
			}
		});

		// 未完成
		noOk_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (currentFragment instanceof MyOrderNoOKFragment) {

				} else {
					toNoOk();
				}
			}
		});

		// 已完成
		ok_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (currentFragment instanceof MyOrderOKFragment) {

				} else {
					toOk();
				}
			}
		});
	}

	/*** 设置字体样式 */
	public void setTextStyle(int select) {
		// The values 1, 2 and 3 select the unconfirmed, unfinished and finished tab. The chosen
		// tab gets white text on a coloured background and the others get orange text on white;
		// any other value changes nothing.
		switch (select) {
		case 1:
			// 未确定按钮
			noSure_tv.setTextColor(Color.WHITE);
			noSure_tv.setBackgroundResource(R.drawable.round_red_weiqueding_bg);
			// 未完成按钮
			noOk_tv.setTextColor(getResources().getColor(R.color.orange_text_color));
			noOk_tv.setBackgroundResource(R.color.white);
			// 已完成按钮
			ok_tv.setTextColor(getResources().getColor(R.color.orange_text_color));
			ok_tv.setBackgroundResource(R.drawable.round_white_yiwancheng__bg);
			break;
		case 2:
			// 未确定按钮
			noSure_tv.setTextColor(getResources().getColor(R.color.orange_text_color));
			noSure_tv.setBackgroundResource(R.drawable.round_white_weiqueding_bg);
			// 未完成按钮
			noOk_tv.setTextColor(Color.WHITE);
			// In this case the middle tab's fill is set as a plain orange colour rather than a
			// drawable.
			noOk_tv.setBackgroundColor(getResources().getColor(R.color.orange_text_color));
			// 已完成按钮
			ok_tv.setTextColor(getResources().getColor(R.color.orange_text_color));
			ok_tv.setBackgroundResource(R.drawable.round_white_yiwancheng__bg);
			break;
		case 3:
			// 未确定按钮
			noSure_tv.setTextColor(getResources().getColor(R.color.orange_text_color));
			noSure_tv.setBackgroundResource(R.drawable.round_white_weiqueding_bg);
			// 未完成按钮
			noOk_tv.setTextColor(getResources().getColor(R.color.orange_text_color));
			noOk_tv.setBackgroundResource(R.color.white);
			// 已完成按钮
			ok_tv.setTextColor(Color.WHITE);
			ok_tv.setBackgroundResource(R.drawable.round_red_yiwancheng__bg);
			break;
		}
	}
}
