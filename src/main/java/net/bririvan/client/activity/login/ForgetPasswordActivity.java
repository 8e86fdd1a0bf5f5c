/*
 * Verifies that the user owns a phone number before a password reset. Tapping the code button
 * checks the number format and posts it to the server. On success that button is disabled, and a
 * handler counts down one-second ticks before enabling it again. Tapping next posts the number and
 * the typed code, and on success opens ModifyPasswordActivity with the number as the "phone"
 * extra. This screen stays open until that activity finishes it. Both requests share one
 * cancelable field and one dialog field, which onDestroy and the dialog's dismiss listener use to
 * cancel a request that is still running.
 */
package net.bririvan.client.activity.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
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

@ContentView(R.layout.activity_forgetpassword)
public class ForgetPasswordActivity extends BaseFragmentActivity {

    @ViewInject(R.id.forgetPassword_shoujihao_et)
    private EditText phone_et;// 手机号
    @ViewInject(R.id.forgetPassword_yanzhengma_et)
    private EditText code_et;// 验证码
    @ViewInject(R.id.forgetPassword_next_button)
    private Button next_btn;// 下一步
    @ViewInject(R.id.getCode_button)
    private Button getCode_btn;// 获取验证码
    @ViewInject(R.id.common_title_name_tv)
    private TextView title_tv;// 页面标题

    /**
     * Holds whichever request was started last; it is cleared when its dialog is dismissed and
     * cancelled in onDestroy.
     */
    private Callback.Cancelable cancelable = null;// 网络请求
    private Dialog loadDialog = null;// 提示框
    private Intent intent = null;// 页面跳转
    /**
     * Seconds left before the code button is enabled again; reset to 60 each time the server
     * accepts a send.
     */
    private int time = 60;// 秒数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cancelable != null)
            cancelable.cancel();
        // Removing pending countdown messages stops the handler from touching the button after the
        // activity is gone.
        handler.removeMessages(1);
    }

    private void init() {
        initView();
        initListener();
    }

    private void initView() {
        title_tv.setText(R.string.wangjimima2);
    }

    private void initListener() {
        // Next is enabled only while both the phone and code fields are non-empty; the number
        // format is checked later, in the click handler.
        phone_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Uses the new text s for this field and reads the other field directly, since
                // each watcher sees only its own edit.
                if (!TextUtils.isEmpty(s)
                        && !TextUtils.isEmpty(code_et.getText())) {
                    next_btn.setEnabled(true);
                } else {
                    next_btn.setEnabled(false);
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
        // Mirrors the phone watcher, so editing either field re-evaluates the same both-non-empty
        // rule.
        code_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!TextUtils.isEmpty(s)
                        && !TextUtils.isEmpty(phone_et.getText())) {
                    next_btn.setEnabled(true);
                } else {
                    next_btn.setEnabled(false);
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
        getCode_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A number failing isMobileNO gets an alert, and no request is sent.
                if (!CommonUtil.isMobileNO(phone_et.getText().toString())) {
                    CommonUtil.showAlert(ForgetPasswordActivity.this,
                            getResources().getString(R.string.shoujihao_tips));
                    return;
                }
                getCode();
            }
        });
        next_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Repeats the phone check because the number may have been edited after the code
                // was sent.
                if (!CommonUtil.isMobileNO(phone_et.getText().toString())) {
                    CommonUtil.showAlert(ForgetPasswordActivity.this,
                            getResources().getString(R.string.shoujihao_tips));
                    return;
                }
                // Only emptiness is checked for the code; whether it is correct is left to the
                // server in verifyCode.
                if (TextUtils.isEmpty(code_et.getText())) {
                    CommonUtil.showAlert(ForgetPasswordActivity.this,
                            getResources().getString(R.string.yanzhengma_tips));
                    return;
                }
                verifyCode();
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // A new dialog is built for each request and stored in the shared field, which the
        // callbacks below show and dismiss.
        loadDialog = CommonUtil.getLoadingDialog(this,
                getResources().getString(R.string.zhengzaifasong_tips));
        // Dismissal fires both when onFinished closes the dialog and when the user closes it;
        // either way the tracked request is cancelled and the field nulled, so onDestroy has
        // nothing left to cancel.
        loadDialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cancelable != null) {
                    cancelable.cancel();
                    cancelable = null;
                }
            }
        });

        RequestParams params = HttpUtils
                .newParams("http://203.0.113.10/index.php?s=/api/userclient/changeVerify.html");
        params.addBodyParameter("user_phone", phone_et.getText().toString());
        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                JSONObject jo = JSONObject.parseObject(json);
                // getIntValue gives 0 for a missing status, so only an explicit 1 counts as
                // success; anything else shows the server's message.
                if (1 == jo.getIntValue("status")) {
                    CommonUtil
                            .showToast(ForgetPasswordActivity.this,
                                    getResources()
                                            .getString(R.string.yanzhengma_succeed_tips));
                    // The button is disabled only after the server accepts the send, which blocks
                    // repeat sends while the countdown runs.
                    getCode_btn.setEnabled(false);
                    time = 60;
                    // The first tick is handled at once and each later one a second apart. For
                    // example, time goes 60, 59 ... 0 over about sixty seconds, and the tick that
                    // finds 0 enables the button.
                    handler.sendEmptyMessage(1);
                } else {
                    CommonUtil.showAlert(ForgetPasswordActivity.this,
                            jo.getString("message"));
                }
            }

            @Override
            public void onStarted() {
                // onStarted and onFinished bracket the request, so the dialog is visible while it
                // runs.
                loadDialog.show();
            }

            @Override
            public void onFinished() {
                loadDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isHttpError) {
                // Network or HTTP failures only show a toast; onFinished still closes the dialog.
                CommonUtil.showToast(ForgetPasswordActivity.this, getResources()
                        .getString(R.string.wangluolianjieyichang_tips));
            }
        });
    }

    /**
     * 验证验证码
     */
    private void verifyCode() {
        loadDialog = CommonUtil.getLoadingDialog(this,
                getResources().getString(R.string.zhengzaitijiao_tips));
        loadDialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cancelable != null) {
                    cancelable.cancel();
                    cancelable = null;
                }
            }
        });

        RequestParams params = HttpUtils
                .newParams("http://203.0.113.10/index.php?s=/api/userclient/modifyPass");
        // This endpoint takes the number as phone, not as user_phone as in getCode.
        params.addBodyParameter("phone", phone_et.getText().toString());
        params.addBodyParameter("verify", code_et.getText().toString());
        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                JSONObject jo = JSONObject.parseObject(json);
                if (1 == jo.getIntValue("status")) {
                    // The number is passed on as the phone extra because ModifyPasswordActivity
                    // reads it from there and sends it with the new password.
                    intent = new Intent(ForgetPasswordActivity.this,
                            ModifyPasswordActivity.class);
                    intent.putExtra("phone", phone_et.getText().toString());
                    startActivity(intent);
                } else {
                    CommonUtil.showAlert(ForgetPasswordActivity.this,
                            jo.getString("message"));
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
                CommonUtil.showToast(ForgetPasswordActivity.this, getResources()
                        .getString(R.string.wangluolianjieyichang_tips));
            }
        });
    }

    /**
     * Created as a field, so it binds to the looper of the thread that constructs the activity,
     * which lets handleMessage update the button directly. Each message either ends the countdown
     * at 0 or decrements time and posts the next tick one second later.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // At 0 no further message is posted, which ends the loop.
            if (time == 0) {
                getCode_btn.setEnabled(true);
            } else {
                time--;
                sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

}
