/*
 * Shows a car's detail page in a web view. The car id from the launching intent is posted to the
 * server, and a status of 1 returns a host-and-path string that is loaded with an http prefix.
 * Startup runs initView, getCarDetails and initListener in that order, and the title comes from
 * the series extra. The loading dialog opens when the request starts and is dismissed when it
 * finishes; any dismissal cancels and clears the pending request. A network error shows the error
 * panel, whose refresh button repeats the same request.
 */
package net.bririvan.client.activity.homepage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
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

@ContentView(R.layout.activity_cardetails)
public class CarDetailsActivity extends BaseFragmentActivity {

	@ViewInject(R.id.carDetails_content_wv)
	private WebView content_wv;

	@ViewInject(R.id.netError_ll)
	public LinearLayout netError_ll;

	@ViewInject(R.id.netError_refresh_btn)
	public Button refresh_btn;

	@ViewInject(R.id.common_title_name_tv)
	private TextView title_name_tv;

	private String url = "";
	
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
		// Cancels a request that is still pending when the screen is destroyed.
		if (cancelable != null) {
			cancelable.cancel();
		}
	}
	
	/**
	 * 获取详情
	 *
	 */
	private void getCarDetails(){
		// Each call builds a new dialog and dismiss listener, replacing the previous reference.
		loadDialog = CommonUtil.getLoadingDialog(CarDetailsActivity.this, getResources().getString(R.string.zhengzaijiazai_tips));
		loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (cancelable != null) {
					cancelable.cancel();
					cancelable = null;
				}
			}
		});
		RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/Webclient/carDetails");
		// A missing carId extra sends id 0.
		params.addBodyParameter("id", getIntent().getIntExtra("carId", 0 ) + "");
		cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(String json) {
				// Any response that arrives hides the error panel, even one whose status is not 1.
				netError_ll.setVisibility(View.GONE);
				JSONObject jo = JSONObject.parseObject(json);
				if (1 == jo.getIntValue("status")) {
					JSONObject djo = jo.getJSONObject("data");
					url = djo.getString("url");
					initData();
				} else {
					CommonUtil.showAlert(CarDetailsActivity.this, jo.getString("message"));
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
				CommonUtil.showToast(CarDetailsActivity.this, getResources().getString(R.string.wangluolianjieyichang_tips));
				netError_ll.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 初始化
	 */
	private void init(){
		initView();
		getCarDetails();
		initListener();
	}

	/**
	 * 初始化View
	 */
	private void initView(){
		title_name_tv.setText(getIntent().getStringExtra("series"));
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		if(url != null){
			content_wv.loadUrl("http://" + url);
		}
	}
	
	/**
	 * 初始化侦听器
	 */
	private void initListener(){
		//刷新按钮点击事件
		refresh_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCarDetails();
			}
		});
	}
}
