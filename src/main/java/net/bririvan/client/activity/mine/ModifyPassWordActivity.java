/*
 * Lets the logged-in user change their password. Three input fields control whether the submit
 * button is enabled. The click handler checks the entries in order, and modifyPsd then posts MD5
 * digests of the old and new passwords along with the stored token. When the server returns status
 * 1, the new digest is saved to the "loginUser" preferences under "loginPSD" and the screen
 * closes; any other status shows the server's message. The running request is kept in cancelable,
 * so closing the loading dialog or destroying the activity cancels it.
 */
package net.bririvan.client.activity.mine;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/***
 * 
 *         修改密码
 *
 */
@ContentView(R.layout.activity_modify_password)
public class ModifyPassWordActivity extends BaseFragmentActivity {
	@ViewInject(R.id.modifyPassword_oldPsd_et)
	private EditText oldPsd_et;// 原密码

	@ViewInject(R.id.modifyPassword_newPsd_et)
	private EditText newPsd_et;// 新密码

	@ViewInject(R.id.modifyPassword_confirmPsd_et)
	private EditText confirmPsd_et;// 确认密码

	@ViewInject(R.id.modifyPassword_button)
	private Button modify_btn;// 修改按钮

	@ViewInject(R.id.common_title_name_tv)
	private TextView title_name_tv;// 标题

	/**
	 * Handle of the password request in flight; it is null when none is running and is cleared
	 * again by the loading dialog's dismiss listener.
	 */
	private Cancelable cancelable = null;// 请求

	/**
	 * Rebuilt on every submit; the request callbacks show and dismiss it.
	 */
	private Dialog loadDialog = null;// 加载框

	private Intent intent = null;// 跳转

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init reads the injected views, so it runs after the superclass setup.
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a request that is still running when the screen is destroyed.
		if (cancelable != null) {
			cancelable.cancel();
		}
	}

	/***
	 * 初始化
	 */
	private void init() {
		initView();
		initListener();
	}

	/*** 初始化控件 */
	private void initView() {
		title_name_tv.setText(getString(R.string.xiugaidenlgumima));
	}

	/*** 初始化数据 */
	private void initData() {
	}

	/*** 初始化监听事件 */
	private void initListener() {
		// 输入框输入改变
		oldPsd_et.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The button is enabled only while all three fields hold text. Here s is this
				// field's new text and the other two are read directly; for example, old "a", new
				// "b" and an empty confirm field leave it disabled.
				if (!TextUtils.isEmpty(s)
						&& !TextUtils.isEmpty(newPsd_et.getText())
						&& !TextUtils.isEmpty(confirmPsd_et.getText())) {
					modify_btn.setEnabled(true);
				} else {
					modify_btn.setEnabled(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// 输入框输入改变
		newPsd_et.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same gate, seen from the new-password field.
				if (!TextUtils.isEmpty(s)
						&& !TextUtils.isEmpty(oldPsd_et.getText())
						&& !TextUtils.isEmpty(confirmPsd_et.getText())) {
					modify_btn.setEnabled(true);
				} else {
					modify_btn.setEnabled(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// 输入框输入改变
		confirmPsd_et.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same gate, seen from the confirm field; clearing any one field disables the
				// button again.
				if (!TextUtils.isEmpty(s)
						&& !TextUtils.isEmpty(newPsd_et.getText())
						&& !TextUtils.isEmpty(oldPsd_et.getText())) {
					modify_btn.setEnabled(true);
				} else {
					modify_btn.setEnabled(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// 修改按钮
		modify_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in this order: new, old, confirm, then whether confirm equals new.
				// Only the first failure is shown as an alert; for example, new "abc" with confirm
				// "abd" gives the mismatch alert. modifyPsd is reached only when every check
				// passes.
				if (TextUtils.isEmpty(newPsd_et.getText())) {
					CommonUtil
							.showAlert(
									ModifyPassWordActivity.this,
									ModifyPassWordActivity.this
											.getResources()
											.getString(R.string.xinmima_tips));
				} else if (TextUtils.isEmpty(oldPsd_et.getText())) {
					CommonUtil
							.showAlert(
									ModifyPassWordActivity.this,
									ModifyPassWordActivity.this
											.getResources()
											.getString(R.string.yuanmima_tips));
				} else if (TextUtils.isEmpty(confirmPsd_et.getText())) {
					CommonUtil
							.showAlert(
									ModifyPassWordActivity.this,
									ModifyPassWordActivity.this
											.getResources()
											.getString(R.string.querenmima_tips));
				} else if (!confirmPsd_et.getText().toString()
						.equals(newPsd_et.getText().toString())) {
					CommonUtil
							.showAlert(
									ModifyPassWordActivity.this,
									ModifyPassWordActivity.this
											.getResources()
											.getString(R.string.mimabuyizhi_tips));
				} else {
					modifyPsd();
				}
			}
		});
	}

	/*** 修改密码 */
	private void modifyPsd() {
		loadDialog = CommonUtil.getLoadingDialog(this, getResources()
				.getString(R.string.zhengzaixiugai_tips));
		// Dismissal, whether from onFinished or otherwise, cancels and nulls the request handle,
		// so cancelable is null once the dialog closes.
		loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (cancelable != null) {
					cancelable.cancel();
					cancelable = null;
				}
			}
		});
		// The token comes from the first stored UserInfoModel. With no stored user it stays an
		// empty string and the request is still sent.
		DbUtils db = new DbUtils(this);
		// 本地登陆用户信息
		UserInfoModel loginUser = db.findFirst(UserInfoModel.class);
		String token = "";
		if (loginUser != null) {
			token = loginUser.getToken();
		}
		RequestParams params = HttpUtils
				.newParams("http://203.0.113.10/index.php?s=/api/userclient/oldPass.html");
		// Both passwords are sent as digests from CommonUtil.getMD5, not as typed text.
		params.addBodyParameter("oldpass",
				CommonUtil.getMD5(oldPsd_et.getText().toString()));// 旧密码
		params.addBodyParameter("newpass",
				CommonUtil.getMD5(newPsd_et.getText().toString()));// 新密码
		params.addBodyParameter("token", token);// token
		// The returned handle is kept so onDestroy and the dialog listener can cancel this
		// request.
		cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
			public void onSuccess(String result) {
				JSONObject json = JSONObject.parseObject(result);
				// getIntValue yields 0 for a missing status, so only an explicit 1 counts as
				// success.
				if (1 == json.getIntValue("status")) {
					CommonUtil
							.showToast(
									ModifyPassWordActivity.this,
									ModifyPassWordActivity.this
											.getResources()
											.getString(
													R.string.xiugaimima_succeed_tips));
					// 保存登陆密码
					SharedPreferences userInfo = getSharedPreferences(
							"loginUser", MODE_PRIVATE);
					SharedPreferences.Editor editor = userInfo.edit();
					// Stores the same digest form that was sent as newpass.
					editor.putString("loginPSD", CommonUtil.getMD5(newPsd_et.getText().toString()));
					// commit writes synchronously, so the new value is saved before finish()
					// closes the screen.
					editor.commit();

					// 界面关闭
					finish();
				} else {
					CommonUtil.showAlert(ModifyPassWordActivity.this,
							json.getString("message"));
				}
			}

			public void onStarted() {
				// Uses the dialog built earlier in the same modifyPsd call.
				loadDialog.show();
			}

			public void onFinished() {
				loadDialog.dismiss();
			}

			// Network or HTTP failures only show a toast; the dialog is still closed by
			// onFinished.
			public void onError(Throwable ex, boolean isHttpError) {
				CommonUtil
						.showToast(
								ModifyPassWordActivity.this,
								ModifyPassWordActivity.this.getResources()
										.getString(
												R.string.wangluolianjieyichang_tips));
			}
		});
	}
}
