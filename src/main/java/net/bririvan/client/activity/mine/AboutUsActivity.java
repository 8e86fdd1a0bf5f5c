/*
 * Shows the installed app version and checks a server for a newer one. On start, the title and two
 * text views are filled with the installed version name. Tapping the update row posts a version
 * request; the returned "data" string is compared with the installed version name, and any
 * difference offers a link to the app's store page. `cancelable` holds the pending request and is
 * cancelled either by onDestroy or when the loading dialog is dismissed. Tapping the contact row
 * opens ContactUsActivity.
 */
package net.bririvan.client.activity.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import net.bririvan.client.R;
import net.bririvan.client.base.BaseFragmentActivity;
import net.bririvan.client.utils.CommonUtil;
import net.bririvan.client.utils.HttpUtils;
import net.bririvan.client.utils.RequestCallBack;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/******************************************************************
 *  关于我们
 ******************************************************************/
@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends BaseFragmentActivity {

	@ViewInject(R.id.common_title_name_tv)
	private TextView title_name_tv;

//联系我们
@ViewInject(R.id.aboutUs_contactUs_rl)
private RelativeLayout contactUs_rl;

//更新版本
@ViewInject(R.id.aboutUs_update_rl)
private RelativeLayout update_rl;

//版本号
@ViewInject(R.id.aboutUs_version_tv)
private TextView version_tv;

//底部版本信息
@ViewInject(R.id.aboutUs_version_tv2)
private TextView version_tv2;

/**
 * Handle of the pending version request. The loading dialog's dismiss listener cancels it and sets
 * it back to null.
 */
private Callback.Cancelable cancelable = null;
/**
 * A new loading dialog is created on each tap of the update row, so this field holds only the
 * latest one.
 */
private Dialog loadDialog = null;
private Intent intent = null;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Runs after super.onCreate, because initView writes to the injected views and initListener
	// attaches listeners to them.
	init();
}

@Override
protected void onDestroy() {
	super.onDestroy();
	// Cancels a request that is still running so that its callbacks do not show toasts or dialogs
	// for an activity that is gone.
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
	// getVersion can return null, and string concatenation then shows "Vnull". A version name of
	// "1.2.0" shows as "V1.2.0".
	version_tv.setText("V"+getVersion());
	version_tv2.setText("V"+getVersion());
}

/***
 * 加载数据
 */
private void initData(){

}

// 获取版本号
public String getVersion() {
	// Reads this app's versionName through PackageManager with flags 0. Any exception gives null,
	// which onSuccess treats as a failed check.
	String version;
	try {
		PackageManager manager = this.getPackageManager();
		PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
		version = info.versionName;
	} catch (Exception e) {
		version = null;
		e.printStackTrace();
	}
	return version;
}

/**
 * 初始化监听器
 */
private void initListener(){
	update_rl.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			getVersionInfo();
		}
	});
	
	contactUs_rl.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			intent = new Intent(AboutUsActivity.this,ContactUsActivity.class);
			startActivity(intent);
		}
	});
}

/**
 * 获取版本信息
 * name 名称
 */
private void getVersionInfo(){
	// Dismissing the loading dialog also cancels the request. onFinished dismisses it, so the
	// handle is cleared after every completed request.
	loadDialog = CommonUtil.getLoadingDialog(this, getResources().getString(R.string.zhengzaijiazai_tips));
	loadDialog.setOnDismissListener(new OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			if (cancelable != null) {
				cancelable.cancel();
				cancelable = null;
			}
		}
	});
	// The server is told which client is asking through the "name" body field.
	RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/Else/version");
	params.addBodyParameter("name", "android_client");
	cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
		@Override
		public void onStarted() {
				loadDialog.show();
		}
		
		@Override
		public void onFinished() {
				loadDialog.dismiss();
		}
		
		@Override
		public void onError(Throwable ex, boolean isHttpError) {
			CommonUtil.showToast(AboutUsActivity.this, getResources().getString(R.string.wangluolianjieyichang_tips));
		}
		
		@Override
		public void onSuccess(String result) {
			JSONObject jo = JSONObject.parseObject(result);
			// Status 1 means success, and "data" then holds the server's version name. Any other
			// status shows the server's "message".
			if(1 == jo.getIntValue("status")){
				if(getVersion()==null){
					CommonUtil.showToast(AboutUsActivity.this, getString(R.string.detection_fail_tips));
				}else{
					// The comparison is an exact string match. Installed "1.2.0" against server
					// "1.2.1", or against "1.2", both lead to the update dialog.
					if(getVersion().equals(jo.getString("data"))){
						CommonUtil.showToast(AboutUsActivity.this, getString(R.string.new_tips));
					}else{
						final AlertDialog dialog = CommonUtil.createDialog(AboutUsActivity.this, false);
						CommonUtil.initDialogAndShow(dialog, 
								getResources().getString(R.string.tishi),
								getString(R.string.old_tips),
								getResources().getString(R.string.queding), new OnClickListener() {
									@Override
									public void onClick(View v) {
										//去商店更新
										Uri uri = Uri.parse("market://details?id="+getPackageName());
										intent = new Intent(Intent.ACTION_VIEW, uri);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
										dialog.dismiss();
									}
								},
								getResources().getString(R.string.quxiao), new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
					}
				}
			}else {
				CommonUtil.showAlert(AboutUsActivity.this, jo.getString("message"));
			}
		}
	});
}

}
