/*
 * Hosts the home screen's title bar and swaps two child fragments beneath it, starting from a
 * one-shot AMap location fix. initView starts locating and shows a loading dialog; the first
 * successful callback puts the city in the title and adds the first child, and later fixes only
 * update the second child's location text. Tapping the title city area toggles between the first
 * child and a newly created second child. An activity-level broadcast receiver writes chosen areas
 * into the first child's text fields and reloads the avatar when user info changes. The location
 * client and receiver are created in onViewCreated and released in onDestroyView.
 */
package net.bririvan.client.fragment.homepage;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.bririvan.client.R;
import net.bririvan.client.base.BaseFragment;
import net.bririvan.client.model.UserInfoModel;
import net.bririvan.client.utils.CommonUtil;
import net.bririvan.client.utils.DbUtils;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_homepage_content)
public class HomePageContentFragment extends BaseFragment{
	@ViewInject(R.id.netError_ll)
	public LinearLayout netError_ll;
	@ViewInject(R.id.netError_refresh_btn)
	public Button refresh_btn;
	
	@ViewInject(R.id.homepage_title_left_iv)
	public ImageView homepage_title_left_iv;//左边图片
	@ViewInject(R.id.homepage_title_right_ll)
	public LinearLayout homepage_title_right_ll;
	@ViewInject(R.id.homepage_title_right_tv)
	public TextView homepage_title_right_tv;//选择城市
	@ViewInject(R.id.homepage_title_right_iv)
	public ImageView homepage_title_right_iv;//箭头
	
	//选择区域的判断
	public int selectArea = 0;//当变为3的时候说明用户点击的是‘选择城市’
	/**
	 * Nothing in this class changes it; the receiver reads it only together with selectArea 1.
	 */
	public int selectToText = 0;
	
	private FragmentManager fm = null;
	private FragmentTransaction transaction = null;
	private HomePageContentFirstFragment firstFragment = null;//首页
	private HomePageContentSecondFragment secondFragment = null;//位置搜索
	private Fragment currentFragment = null;//当前显示的fragment
	
	private Callback.Cancelable cancelable = null;
	private DbUtils db = null;
	
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	public Dialog loadDialog = null;
	/**
	 * Stays true until the first successful fix. That fix then sets the title and adds the first
	 * child, and failures before it show the network-error bar instead of leaving an empty page.
	 */
	private boolean isOne = true;
	
	//当前定位的城市
	public String currentCity = "";
	//声明AMapLocationClient类对象
	public AMapLocationClient mLocationClient = null;
	//声明mLocationOption对象
	public AMapLocationClientOption mLocationOption = null;
	//声明定位回调监听器
	public AMapLocationListener mLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if(amapLocation != null){
				if (amapLocation.getErrorCode() == 0) {
					String city = amapLocation.getCity();
					// An empty city falls back to the province; otherwise a trailing 市 is cut, so
					// a two-character value ending in 市 keeps only its first character, while a 市
					// in any other position, or a lone 市 at index 0, fails the test and is kept.
					if(TextUtils.isEmpty(city)){
						city = amapLocation.getProvince();
					}else{
						// 替换市字
						if (city.lastIndexOf("市") > 0
								&& city.lastIndexOf("市") == city
										.length() - 1) {
							city = city.substring(0, city.length() - 1);
						}
					}
					currentCity = city;
					
					if(isOne){
						homepage_title_right_tv.setText(currentCity);
						// Only the first success adds the first child, so later fixes from the
						// refresh button or the second child do not stack more copies.
						setDefaultFragment();//初始化首页
						isOne = false;
					}else{
						// secondFragment is null whenever the first child is showing, because
						// showFirstFragment clears it, so later fixes then change only
						// currentCity.
						if(secondFragment != null){
							secondFragment.dingwei_tv.setText(currentCity);
						}
					}
					
					netError_ll.setVisibility(View.GONE);
				}else{
					//定位失败
					Log.e("AmapError","location Error, ErrCode:"
							+ amapLocation.getErrorCode() + ", errInfo:"
							+ amapLocation.getErrorInfo());
					// The toast shows on every failure, but the error bar only before the first
					// success, so a failed refresh over a loaded page leaves the page in place.
					CommonUtil.showToast(getActivity(), getString(R.string.dingwei_file_tips));
					if(isOne){
						netError_ll.setVisibility(View.VISIBLE);
					}
				}
				// The dialog is dismissed after success and failure alike; creating it when null
				// keeps dismiss from running on a null reference.
				if(loadDialog == null){
					loadDialog = CommonUtil.getLoadingDialog(getActivity(), getResources().getString(R.string.zhengzaidingwei_tips));
				}
				loadDialog.dismiss();
			}
		}
	};
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (null != mLocationClient) {
			/**
			 * 如果AMapLocationClient是在当前Activity实例化的，
			 * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
			 */
			mLocationClient.onDestroy();
			mLocationClient = null;
			mLocationOption = null;
		}
		// No location callback comes any more to dismiss it.
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
		// This pairs with registerBroadcastReceiver in initView. The receiver is registered on the
		// activity, so it must be removed with this view.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
	private void init(){
		initView();
		initData();
		initListener();
	}
	
	private void initView(){
		initImageLoader();
		
		fm = getChildFragmentManager();
		
		registerBroadcastReceiver();
		
		db = new DbUtils(getActivity());

		//初始化定位
		mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
		//设置定位回调监听
		mLocationClient.setLocationListener(mLocationListener);
		//初始化AMapLocationClientOption对象
		mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置是否需要显示地址信息
		mLocationOption.setNeedAddress(true);
		// 设置只定位一次
		mLocationOption.setOnceLocation(true);
		// 设置是否开启wifi扫描，如果设置为false时同时会停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
		mLocationOption.setWifiActiveScan(true);
		// 设置是否允许模拟位置,默认为false，不允许模拟位置
		mLocationOption.setMockEnable(false);
		// 设置定位间隔,单位毫秒,默认为2000ms
		mLocationOption.setInterval(2000);
		// 给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		
		// With setOnceLocation(true) this yields one callback in mLocationListener, which
		// dismisses the dialog shown below; the refresh button and the second child call
		// startLocation again for each new fix.
		mLocationClient.startLocation();//启动定位
		
		if(loadDialog == null){
			loadDialog = CommonUtil.getLoadingDialog(getActivity(), getResources().getString(R.string.zhengzaidingwei_tips));
		}
		loadDialog.show();
	}
	private void initImageLoader(){
		imageLoader = ImageLoader.getInstance();
		// Placeholder images cover loading, an empty URI and failure; images are cached in memory
		// only, not on disk.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.loading_empty_square_img)
		.showImageForEmptyUri(R.drawable.loading_empty_square_img)
		.showImageOnFail(R.drawable.loading_error_square_img)
		.cacheInMemory(true)
		.cacheOnDisc(false)
		.build();
	}
	
	//设置默认显示的fragment
	private void setDefaultFragment(){
		// Adds rather than replaces into the child container, so showFirstFragment and
		// setShowFragment rely on hide/show to pick which child is visible.
		transaction = fm.beginTransaction();
		firstFragment = new HomePageContentFirstFragment();
		transaction.add(R.id.homepage_content_frameL, firstFragment);
		transaction.commit();
		currentFragment = firstFragment;
		
		homepage_title_right_iv.setImageResource(R.drawable.down_icon2);
	}
	private void initData(){
		// Uses the first stored user row; no row, or an empty image URL, falls back to the default
		// avatar. The receiver calls this again on "changeUserInfo".
		UserInfoModel userModel = db.findFirst(UserInfoModel.class);
		if(userModel != null){//本地有用户信息
			if(userModel.getImg() != null && !TextUtils.isEmpty(userModel.getImg())){
				imageLoader.displayImage(userModel.getImg(), homepage_title_left_iv, options);
			}else{
				homepage_title_left_iv.setImageDrawable(getResources().getDrawable(R.drawable.touxiang_img2));
			}
		}else{
			homepage_title_left_iv.setImageDrawable(getResources().getDrawable(R.drawable.touxiang_img2));
		}
	}
	
	private void initListener(){
		homepage_title_right_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the selection as coming from the title, so the receiver writes the picked
				// area into the title and from_tv.
				selectArea = 3;
				setShowFragment();
			}
		});
		
		refresh_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reapplies the stored option and asks for another one-shot fix; the listener's
				// isOne check decides whether this reloads the page or only updates the error bar.
				mLocationClient.setLocationOption(mLocationOption);
				mLocationClient.startLocation();//启动定位
				if(loadDialog == null){
					loadDialog = CommonUtil.getLoadingDialog(getActivity(), getResources().getString(R.string.zhengzaidingwei_tips));
				}
				loadDialog.show();
			}
		});
	}
	
	public void setShowFragment(){
		// Acts as a toggle. If no child exists yet (tap before the first fix), currentFragment is
		// null and the else branch creates and shows the first child.
		if(currentFragment instanceof HomePageContentFirstFragment){
			transaction = fm.beginTransaction();
			
			// A new second child is built on each switch; the previous one was removed and nulled
			// in showFirstFragment, so at most one is attached.
			secondFragment = new HomePageContentSecondFragment();
			transaction.add(R.id.homepage_content_frameL, secondFragment);
			transaction.show(secondFragment);
			
			if(firstFragment != null){
				transaction.hide(firstFragment);
			}
			transaction.show(secondFragment);
			currentFragment = secondFragment;
			
			homepage_title_right_iv.setImageResource(R.drawable.up_icon1);
			
			transaction.commit();
		}else{
			showFirstFragment();
		}
	}
	/**
	 * Removes the second child entirely rather than only hiding it, so its view is rebuilt next
	 * time and reloads history and popular cities.
	 */
	private void showFirstFragment(){
		transaction = fm.beginTransaction();
		
		if(secondFragment != null){
			transaction.hide(secondFragment);
			transaction.remove(secondFragment);
			secondFragment = null;
		}
		
		if(firstFragment == null){
			firstFragment = new HomePageContentFirstFragment();
			transaction.add(R.id.homepage_content_frameL, firstFragment);
		}
		transaction.show(firstFragment);
		currentFragment = firstFragment;

		homepage_title_right_iv.setImageResource(R.drawable.down_icon2);
		
		// This runs from the broadcast receiver, which can fire after the activity saved its
		// state; plain commit would throw IllegalStateException there.
		transaction.commitAllowingStateLoss();
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			//首页地址改变
			if(action.equals("homepageAreaSelect")){
				// This class never resets selectArea, so once the title has been tapped, every
				// later selection also takes this branch.
				if(selectArea == 3){
					firstFragment.from_tv.setText(intent.getStringExtra("select"));
					homepage_title_right_tv.setText(intent.getStringExtra("select"));
					
					getActivity().sendBroadcast(new Intent("homepageSelectArea"));
				}else{
					firstFragment.to_tv.setText(intent.getStringExtra("select"));
				}
				
				// selectArea 1 with selectToText 0 also fills from_tv and re-sends
				// homepageSelectArea. Every other case writes to_tv.
				if(selectArea == 1 && selectToText == 0){
					firstFragment.from_tv.setText(intent.getStringExtra("select"));
					
					getActivity().sendBroadcast(new Intent("homepageSelectArea"));
				}else{
					firstFragment.to_tv.setText(intent.getStringExtra("select"));
				}
				
				// Every selection ends by dropping the second child and showing the first, which
				// also turns the title arrow back down.
				showFirstFragment();
			}else if(action.equals("changeUserInfo")){
				initData();
			}
		}
	};
	/**
	 * Only these two actions reach mBroadcastReceiver, so its action string is never null and
	 * needs no null check.
	 */
	public void registerBroadcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("homepageAreaSelect");
		myIntentFilter.addAction("changeUserInfo");
		//注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
}
