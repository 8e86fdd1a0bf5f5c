/*
 * Lets the user edit one profile field, name or age, chosen by comparing the "title" extra with
 * string resources, and saves it on the server and in the local store. initView sets up the title
 * bar and creates the database helper, and initData fills the input from the first stored
 * UserInfoModel. A text watcher enables the save button only while the input has text. changeInfo
 * posts the token, key and value; when the response status is 1 it updates the stored record,
 * broadcasts "changeUserInfo" and closes. The request handle is cancelled when the loading dialog
 * is dismissed or the activity is destroyed.
 */
package net.bririvan.client.activity.mine;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

@ContentView(R.layout.activity_change_info)
public class ChangeInfoActivity extends BaseFragmentActivity {
	@ViewInject(R.id.common_title_name_tv)
	private TextView title_name_tv;//标题
	@ViewInject(R.id.common_title_right_tv)
	private TextView title_right_tv;//标题右边
	@ViewInject(R.id.inputText_del_iv1)
	private ImageView del_iv;//删除图标
	@ViewInject(R.id.inputText_et1)
	private EditText input_et;//输入框
	
	/**
	 * Handle of the save request started by changeInfo. It is cancelled and cleared when the
	 * loading dialog is dismissed, and cancelled again in onDestroy.
	 */
	private Cancelable cancelable = null;// 联网请求对象
	private Dialog loadDialog = null;// 加载对话框
	
	/**
	 * Created in initView. initData and changeInfo both read from it, so it must exist before
	 * either runs.
	 */
	private DbUtils db = null;
	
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
		// initView must run before initData because it creates db. initListener runs last, so the
		// text set by initData does not fire the watcher, and save stays disabled until the user
		// edits.
		initView();
		initData();
		initListener();
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		title_name_tv.setText(getIntent().getStringExtra("title"));
		title_right_tv.setText(getString(R.string.baocun));
		title_right_tv.setVisibility(View.VISIBLE);
		// Save starts disabled; the watcher below turns it on once the input has at least one
		// character.
		title_right_tv.setEnabled(false);
		if(getString(R.string.nianling).equals(getIntent().getStringExtra("title"))){
			input_et.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		
		db = new DbUtils(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// If no user is stored, or the title matches neither field, the input keeps its layout
		// default.
		UserInfoModel userInfo = db.findFirst(UserInfoModel.class);
		if(userInfo != null){
			if(getString(R.string.xingming).equals(getIntent().getStringExtra("title"))){
				input_et.setText(userInfo.getName());
			}else if(getString(R.string.nianling).equals(getIntent().getStringExtra("title"))){
				// Appending "" turns the int into text, so an age of 25 shows as "25".
				input_et.setText(userInfo.getAge()+"");
			}
		}
	}
	
	/**
	 * 初始化监听
	 */
	private void initListener(){
		del_iv.setOnClickListener(new View.OnClickListener() {// 清空输入
					@Override
					public void onClick(View v) {
						input_et.setText("");
					}
				});
		
		title_right_tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						changeInfo();
					}
				});
		
		// 输入监听
		input_et.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// 有输入时才可保存
						if (s.length() > 0) {
							title_right_tv.setEnabled(true);
						} else {
							title_right_tv.setEnabled(false);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
	}
	
	/**
	 * 修改信息
	 */
	private void changeInfo(){
		loadDialog = CommonUtil.getLoadingDialog(ChangeInfoActivity.this, getResources().getString(R.string.zhengzaitijiao_tips));
		// The dialog is dismissed in onFinished or by the user. Either way this cancels the
		// request and drops the handle.
		loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (cancelable != null) {
					cancelable.cancel();
					cancelable = null;
				}
			}
		});
		
		UserInfoModel userInfo = db.findFirst(UserInfoModel.class);
		// An empty token is posted when no user record is stored.
		String token = "";
		if(userInfo != null){
			token = userInfo.getToken();
		}
		
		RequestParams params= HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/userclient/changeInfo.html");
		params.addBodyParameter("token", token);
		// The key follows the title: the R.string.xingming title sends "name" and the
		// R.string.nianling title sends "age". The value is the current input text.
		if(getString(R.string.xingming).equals(getIntent().getStringExtra("title"))){
			params.addBodyParameter("key", "name");
			params.addBodyParameter("value", input_et.getText().toString());
		}else if(getString(R.string.nianling).equals(getIntent().getStringExtra("title"))){
			params.addBodyParameter("key", "age");
			params.addBodyParameter("value", input_et.getText().toString());
		}else {
			CommonUtil.showToast(ChangeInfoActivity.this, getResources().getString(R.string.weinengshibie_tips));
		}
		
		cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				JSONObject jo = JSONObject.parseObject(result);
				// Only status 1 counts as success. Any other status shows the server message in an
				// alert and keeps the screen open for another try.
				if(1 == jo.getIntValue("status")){
					// Re-reads the stored record and sets the same field the title selected before
					// writing it back.
					UserInfoModel userInfo = db.findFirst(UserInfoModel.class);
					if(getString(R.string.xingming).equals(getIntent().getStringExtra("title"))){
						userInfo.setName(input_et.getText().toString());
					}else if(getString(R.string.nianling).equals(getIntent().getStringExtra("title"))){
						userInfo.setAge(Integer.parseInt(input_et.getText().toString()));
					}
					db.update(userInfo);
					CommonUtil.showToast(ChangeInfoActivity.this, jo.getString("message"));
					// Other screens listening for the "changeUserInfo" action can reload the
					// profile they show.
					sendBroadcast(new Intent("changeUserInfo"));
			        initData();
			        finish();
				}else {
					CommonUtil.showAlert(ChangeInfoActivity.this, jo.getString("message"));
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
				// A network failure only shows a toast, so the user can press save again.
				CommonUtil.showToast(ChangeInfoActivity.this, getResources().getString(R.string.wangluolianjieyichang_tips));
			}
		});
	}

}
