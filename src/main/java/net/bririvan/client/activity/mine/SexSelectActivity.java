/*
 * Lets the user pick a sex: the current choice is marked from the locally stored UserInfoModel,
 * and tapping a row posts the new value to the server. Code 1 marks the first row, 2 the second,
 * and any other stored value clears both marks. On a status-1 reply the stored model is updated, a
 * "changeUserInfo" broadcast is sent, and the screen finishes. Dismissing the loading dialog
 * cancels any request still running.
 */
package net.bririvan.client.activity.mine;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import net.bririvan.client.R;
import net.bririvan.client.base.BaseFragmentActivity;
import net.bririvan.client.model.UserInfoModel;
import net.bririvan.client.utils.CommonUtil;
import net.bririvan.client.utils.DbUtils;
import net.bririvan.client.utils.HttpUtils;
import net.bririvan.client.utils.RequestCallBack;

import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_sex_select)
public class SexSelectActivity extends BaseFragmentActivity{
	@ViewInject(R.id.common_title_name_tv)
	private TextView title_name_tv;
	@ViewInject(R.id.sexSelect_nan_iv1)
	private ImageView man_iv;
	@ViewInject(R.id.sexSelect_nv_iv1)
	private ImageView woman_iv;
	@ViewInject(R.id.sexSelect_nan_rl)
	private RelativeLayout man_rl;
	@ViewInject(R.id.sexSelect_nv_rl)
	private RelativeLayout woman_rl;

	private Cancelable cancelable = null;
	private Dialog loadDialog = null;
	
	/**
	 * Created in initView, which init runs before initData and before any tap can reach
	 * changeInfo.
	 */
	private DbUtils db = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if (cancelable != null){
			cancelable.cancel();
		}
	}
	
	private void init() {
		initView();
		initData();
		initListener();
	}



	private void initView() {
		title_name_tv.setText(getString(R.string.xingbie));
		db = new DbUtils(this);
	}
	 
	// 根据本地保存的性别显示选中标记
	private void initData() {
		UserInfoModel userInfo = db.findFirst(UserInfoModel.class);
		// With no stored user, the marks keep their layout visibility.
		if (userInfo != null){
			if (1 == userInfo.getSex()){
				man_iv.setVisibility(View.VISIBLE);
				woman_iv.setVisibility(View.INVISIBLE);
			}
			else if (2 == userInfo.getSex()){
				man_iv.setVisibility(View.INVISIBLE);
				woman_iv.setVisibility(View.VISIBLE);
			}
			else{
				man_iv.setVisibility(View.INVISIBLE);
				woman_iv.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void initListener() {
		man_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeInfo(1);
			}
		});
		woman_rl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeInfo(2);
			}
		});
	}
	
	private void changeInfo(final int sex) {
		// A new dialog is built on each tap, so every request gets its own dismiss listener.
		loadDialog = CommonUtil.getLoadingDialog(this, getResources().getString(R.string.zhengzaitijiao_tips));
		loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on any dismissal, including the one onFinished makes; this clears
				// cancelable, so onDestroy later finds null.
				if (cancelable != null){
					cancelable.cancel();
					cancelable = null;
				}
			}
		});
		UserInfoModel userInfo = db.findFirst(UserInfoModel.class);
		// Without a stored user the token is sent as an empty string.
		String token = "";
		if (userInfo != null){
			token = userInfo.getToken();
		}
		RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/userclient/changeInfo.html");
		params.addBodyParameter("token", token);
		params.addBodyParameter("key", "sex");
		// The code goes as text: "1" for the first row, "2" for the second.
		params.addBodyParameter("value", sex+"");
		cancelable = HttpUtils.post(params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(String json) {

				JSONObject jo = JSONObject.parseObject(json);
				if (1 == jo.getIntValue("status")) {
						// Reloads the stored row and saves only the new sex code on it.
						UserInfoModel userInfo = db.findFirst(UserInfoModel.class);
						userInfo.setSex(sex);
						db.update(userInfo);
						CommonUtil.showToast(SexSelectActivity.this, jo.getString("message"));
						sendBroadcast(new Intent("changeUserInfo"));
						// Marks are refreshed from the updated row just before the screen closes.
						initData();
					finish();
				} else {
					// On failure the stored model is unchanged and the screen stays open.
					CommonUtil.showAlert(SexSelectActivity.this, jo.getString("message"));
				}

			}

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
				CommonUtil.showToast(SexSelectActivity.this, SexSelectActivity.this.getResources().getString(R.string.wangluolianjieyichang_tips));
			}
		});
	}

}
