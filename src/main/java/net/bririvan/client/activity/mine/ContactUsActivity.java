package net.bririvan.client.activity.mine;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_contact_us)
public class ContactUsActivity extends BaseFragmentActivity{

	@ViewInject(R.id.common_title_name_tv)
	private TextView title_name_tv;
	@ViewInject(R.id.netError_ll)
	public LinearLayout  netError_ll;
	@ViewInject(R.id.netError_refresh_btn)
	public Button  refresh_btn;
	
	@ViewInject(R.id.contactUs_content_wv)
	private WebView  content_wv;
	
	/**
	 * Replaced by the server's value on a status-1 response; the getString call yields null when
	 * the field is absent.
	 */
	private String url = "";
	
	private Cancelable cancelable = null;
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
		if(cancelable != null){
			cancelable.cancel();
		}
	}
	
	private void getUsData(){
		loadDialog = CommonUtil.getLoadingDialog(ContactUsActivity.this, getResources().getString(R.string.zhengzaijiazai_tips));
		// onFinished dismisses the dialog, which fires this listener, so cancelable is cleared
		// after each request ends.
		loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(cancelable != null){
					cancelable.cancel();
					cancelable = null;
				}
			}
		});
		RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/Else/getArticlePath");
		// The key value selects which article's address the server returns.
		params.addBodyParameter("key", "about");
		cancelable = HttpUtils.post(params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(String json) {
				netError_ll.setVisibility(View.GONE);
				JSONObject jo = JSONObject.parseObject(json);
				// Any status other than 1 shows the server message and leaves the WebView
				// unloaded.
				if(1 == jo.getIntValue("status")){
					JSONObject djo = jo.getJSONObject("data");
					url = djo.getString("url");
					initData();
				} else{
					CommonUtil.showAlert(ContactUsActivity.this, jo.getString("message"));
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
				CommonUtil.showToast(ContactUsActivity.this, getResources().getString(R.string.wangluolianjieyichang_tips));
				netError_ll.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void init(){
		// The title is set before the request starts, and the refresh listener is attached after
		// it.
		initView();
		getUsData();
		initListener();
    }
	
	private void initView() {
		title_name_tv.setText(getString(R.string.lianxiwomen));
	}
	
	private void initData(){
		if(url != null){
			content_wv.loadUrl("http://"+url);
		}
	}
	
	private void initListener() {
		refresh_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getUsData();
			}
		});
	}
	
}
