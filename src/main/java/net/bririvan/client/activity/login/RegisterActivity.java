/*
 * Registers a new user through two server requests: a valid phone number gates a verification-code
 * POST, and a fully validated form gates a register POST. Four text watchers enable the register
 * button only while the phone, code, password and confirmation fields are all non-empty. A Handler
 * runs a one-second countdown that re-enables the code button. Both requests share one cancelable
 * field and one loading dialog whose dismissal cancels the pending call. On successful
 * registration the returned user replaces the stored UserInfoModel rows, login data goes into
 * preferences, a changeUserInfo broadcast is sent, and this screen and any tracked LoginActivity
 * are finished.
 */
package net.bririvan.client.activity.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;

import net.bririvan.client.R;
import net.bririvan.client.activity.mine.RelevantLawsActivity;
import net.bririvan.client.base.BaseFragmentActivity;
import net.bririvan.client.model.UserInfoModel;
import net.bririvan.client.utils.CommonUtil;
import net.bririvan.client.utils.DbUtils;
import net.bririvan.client.utils.HttpUtils;
import net.bririvan.client.utils.RequestCallBack;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 注册页面
 *
 */
@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseFragmentActivity {
	@ViewInject(R.id.common_title_name_tv)
	private TextView title_tv;
	@ViewInject(R.id.register_shoujihao_et)
	private EditText shoujihao_et;
	@ViewInject(R.id.register_yangzhengma_et)
	private EditText code_et;
	@ViewInject(R.id.register_yonghuming_et)
	private EditText yonghuming_et;
	@ViewInject(R.id.register_denglumima_et)
	private EditText psd_et;
	@ViewInject(R.id.register_querenmima_et)
	private EditText psd_Confirm_et;
	@ViewInject(R.id.register_button)
	private Button register_btn;
	@ViewInject(R.id.getCode_button)
	private Button getCode_btn;
	@ViewInject(R.id.register_xieyi_tv)
	private TextView xieyi_tv;

	/**
	 * Holds whichever request, from getCode or register, was started last. Each new request
	 * overwrites it. The dialog's dismiss listener cancels it and sets it back to null.
	 */
	private Callback.Cancelable cancelable = null;

	/**
	 * Rebuilt for every request, so each request gets its own dismiss listener.
	 */
	private Dialog loadDialog = null;

	/**
	 * Reused each time the agreement screen is opened.
	 */
	private Intent intent = null;

	// 验证码倒计时
	private int time = 60;
	/**
	 * While time is above 0, each message decrements time and posts the next message one second
	 * later. Starting from 60, the 61st message, about 60 seconds after the first, sees 0, enables
	 * the code button and ends the chain.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (time == 0) {
				getCode_btn.setEnabled(true);
			} else {
				time--;
				sendEmptyMessageDelayed(1, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any request still in flight when the screen goes away.
		if(cancelable != null){
			cancelable.cancel();
		}
		// Drops the pending countdown tick so the chain stops with the activity.
		handler.removeMessages(1);
	}

	private void init() {
		initView();
		initListener();
	}

	private void initView() {
		title_tv.setText(R.string.zhuce);
	}

	private void initListener() {
		// 检测姓名长度
		yonghuming_et.addTextChangedListener(new TextWatcher() {
			// Set in beforeTextChanged and read in afterTextChanged for the length check.
			private CharSequence temp;// 监听前的文本
			private int editStart;//光标开始位置
			private int editEnd;//光标结束位置

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = yonghuming_et.getSelectionStart();
				editEnd = yonghuming_et.getSelectionEnd();
				// Shows the mingzichangdu alert whenever the held text is longer than 10
				// characters. It only warns: the text is neither cut nor blocked here, and
				// register checks only that the name is non-empty.
				if (temp.length() > 10) {
					CommonUtil.showAlert(RegisterActivity.this, getString(R.string.mingzichangdu));
				}
			}

		});

		xieyi_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens RelevantLawsActivity with extra type set to 2.
				intent = new Intent(RegisterActivity.this, RelevantLawsActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});

		shoujihao_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each of the four watchers applies the same rule: its own new text s and the
				// other three fields must all be non-empty. The name field is not part of this
				// rule, so the button can be enabled with an empty name; the register click
				// handler then rejects it.
				if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(code_et.getText()) 
						&& !TextUtils.isEmpty(psd_et.getText()) && !TextUtils.isEmpty(psd_Confirm_et.getText())) {
					register_btn.setEnabled(true);
				} else {
					register_btn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		code_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same enabling rule, seen from the code field.
				if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(shoujihao_et.getText())
						&& !TextUtils.isEmpty(psd_et.getText()) && !TextUtils.isEmpty(psd_Confirm_et.getText())) {
					register_btn.setEnabled(true);
				} else {
					register_btn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		psd_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same enabling rule, seen from the password field.
				if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(shoujihao_et.getText())
						&& !TextUtils.isEmpty(code_et.getText()) && !TextUtils.isEmpty(psd_Confirm_et.getText())) {
					register_btn.setEnabled(true);
				} else {
					register_btn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		psd_Confirm_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same enabling rule, seen from the confirmation field.
				if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(shoujihao_et.getText())
						&& !TextUtils.isEmpty(code_et.getText()) && !TextUtils.isEmpty(psd_et.getText())) {
					register_btn.setEnabled(true);
				} else {
					register_btn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// 点击获取验证码
		getCode_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone is checked before any network call. An invalid number only shows the
				// shoujihao_tips alert, and nothing is sent.
				if (!CommonUtil.isMobileNO(shoujihao_et.getText().toString())) {
					CommonUtil.showAlert(RegisterActivity.this, getResources()
							.getString(R.string.shoujihao_tips));
				} else {
					getCode();
				}
			}
		});
		
		// 点击注册
		register_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order, and the first failure shows its alert and stops.
				// For example, a valid phone with an empty code shows only yanzhengma_tips. The
				// passwords are compared as exact strings only after both are known to be
				// non-empty.
				if (!CommonUtil.isMobileNO(shoujihao_et.getText().toString())) {
					CommonUtil.showAlert(RegisterActivity.this, getResources()
							.getString(R.string.shoujihao_tips));
				} else if (TextUtils.isEmpty(code_et.getText())) {
					CommonUtil.showAlert(RegisterActivity.this, getResources()
							.getString(R.string.yanzhengma_tips));
				} else if (TextUtils.isEmpty(yonghuming_et.getText())) {
					CommonUtil.showAlert(RegisterActivity.this, getResources()
							.getString(R.string.yonghuming_tips));
				} else if (TextUtils.isEmpty(psd_et.getText())) {
					CommonUtil.showAlert(RegisterActivity.this, getResources()
							.getString(R.string.denglumima_tips));
				} else if (TextUtils.isEmpty(psd_Confirm_et.getText())) {
					CommonUtil.showAlert(RegisterActivity.this, getResources()
							.getString(R.string.querenmima_tips));
				} else if (!psd_Confirm_et.getText().toString()
						.equals(psd_et.getText().toString())) {
					CommonUtil.showAlert(RegisterActivity.this, getResources()
							.getString(R.string.mimabuyizhi_tips));
				} else {
					register();
				}
			}
		});
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		// Because onFinished dismisses this dialog, its listener also runs after every request
		// that completes normally, which clears cancelable. A user who closes the dialog early
		// aborts the send.
		loadDialog = CommonUtil.getLoadingDialog(RegisterActivity.this,
				getResources().getString(R.string.zhengzaifasong_tips));
		loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (cancelable != null) {
					cancelable.cancel();
					cancelable = null;
				}
			}
		});

		RequestParams params = HttpUtils
				.newParams("http://203.0.113.10/index.php?s=/api/userclient/noteVerify.html");
		// The server sends the code to this number.
		params.addBodyParameter("user_phone", shoujihao_et.getText().toString());

		cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(String json) {
				JSONObject jo = JSONObject.parseObject(json);
				// A status of 1 counts as success: the code button is disabled, time is reset to
				// 60 and the countdown starts. Any other status shows the server's message field.
				if (1 == jo.getIntValue("status")) {
					CommonUtil.showToast(RegisterActivity.this, getResources()
							.getString(R.string.yanzhengma_succeed_tips));
					getCode_btn.setEnabled(false);
					time = 60;
					// The first tick runs immediately; later ticks reschedule themselves.
					handler.sendEmptyMessage(1);
				} else {
					CommonUtil.showAlert(RegisterActivity.this,
							jo.getString("message"));
				}
			}

			@Override
			public void onStarted() {
				// The dialog is shown here and dismissed in onFinished, so it covers the whole
				// request.
				loadDialog.show();
			}

			@Override
			public void onFinished() {
				loadDialog.dismiss();
			}

			@Override
			public void onError(Throwable ex, boolean isHttpError) {
				// Network or HTTP failures only show a toast; the button and countdown are left
				// unchanged.
				CommonUtil.showToast(RegisterActivity.this,
						getResources().getString(R.string.wangluolianjieyichang_tips));
			}
		});
	}

	/**
	 * 注册
	 */
	private void register() {
		// Uses the same dialog-and-cancel pattern as getCode, with the registering message.
		loadDialog = CommonUtil.getLoadingDialog(RegisterActivity.this,
				getResources().getString(R.string.zhengzaizhuce_tips));
		loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (cancelable != null) {
					cancelable.cancel();
					cancelable = null;
				}
			}
		});

		RequestParams params = HttpUtils
				.newParams("http://203.0.113.10/index.php?s=/api/userclient/register.html");
		params.addBodyParameter("user_name", yonghuming_et.getText().toString());
		params.addBodyParameter("phone", shoujihao_et.getText().toString());
		params.addBodyParameter("input_verify", code_et.getText().toString());
		// The password is sent as the CommonUtil.getMD5 result, and the same value is later stored
		// in preferences.
		params.addBodyParameter("password", CommonUtil.getMD5(psd_et.getText().toString()));
		// Includes this device's JPush registration ID.
		params.addBodyParameter("jpush_id", JPushInterface.getRegistrationID(getApplicationContext()));

		cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(String json) {
				JSONObject jo = JSONObject.parseObject(json);
				if (1 == jo.getIntValue("status")) {
					CommonUtil.showToast(RegisterActivity.this,
							getResources().getString(R.string.zhuce_succeed_tips));

					// The user fields below are read from the data object of the response.
					JSONObject djo = jo.getJSONObject("data");
					// All stored UserInfoModel rows are deleted before the new user is saved, so
					// the new record replaces any previous one.
					DbUtils db = new DbUtils(RegisterActivity.this);

					// 删除原有数据
					db.deleteAll(UserInfoModel.class);

					// 添加数据
					UserInfoModel userInfo = new UserInfoModel();
					// Integer fields use getIntValue and string fields use getString, copied one
					// to one into the model.
					userInfo.setUserId(djo.getIntValue("user_id"));
					userInfo.setImg(djo.getString("user_img"));
					userInfo.setName(djo.getString("user_name"));
					userInfo.setSex(djo.getIntValue("user_sex"));
					userInfo.setAge(djo.getIntValue("user_age"));
					userInfo.setPhone(djo.getString("user_phone"));
					userInfo.setToken(djo.getString("token"));

					// 保存登录用户信息
					db.save(userInfo);

					// 保存登录
					SharedPreferences sp = getSharedPreferences("loginUser", MODE_PRIVATE);
					// The phone and hashed password are written under the loginUser preferences.
					// commit writes synchronously, before the broadcast and the finish calls that
					// follow.
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("loginPhone", shoujihao_et.getText().toString());
					editor.putString("loginPSD", CommonUtil.getMD5(psd_et.getText().toString()));
					editor.commit();

					// Sent so that other screens listening for changeUserInfo can react to the new
					// login.
					RegisterActivity.this.sendBroadcast(new Intent("changeUserInfo"));

					// Looks up LoginActivity by name in CommonUtil's activity registry and
					// finishes it if present, so closing this screen does not return to the login
					// form.
					if (CommonUtil.activitiesManager().get("LoginActivity") != null) {
						CommonUtil.activitiesManager().get("LoginActivity").finish();
					}

					// Runs only after the user data, preferences and broadcast are all done.
					finish();
				} else {
					// Any status other than 1 keeps the form open and shows the server's message.
					CommonUtil.showAlert(RegisterActivity.this,
							jo.getString("message"));
				}
			}

			@Override
			public void onStarted() {
				// Shows the registering dialog for the whole request, matching getCode.
				loadDialog.show();
			}

			@Override
			public void onFinished() {
				// Dismissing here also triggers the listener that clears cancelable.
				loadDialog.dismiss();
			}

			@Override
			public void onError(Throwable ex, boolean isHttpError) {
				// Shows the same network-error toast as getCode; the form stays filled for a
				// retry.
				CommonUtil.showToast(RegisterActivity.this,
						getResources().getString(R.string.wangluolianjieyichang_tips));
			}
		});
	}
}
