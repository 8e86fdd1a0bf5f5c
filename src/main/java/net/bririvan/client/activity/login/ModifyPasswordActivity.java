/*
 * Sets a new password for a phone number already verified by ForgetPasswordActivity, which passes
 * the number in the "phone" extra. The confirm button is enabled only while both password fields
 * hold text. A click also requires the two to match before modifyPsd posts the number and the MD5
 * hash of the new password. On status 1 it stores the new hash under "loginPSD" in the "loginUser"
 * preferences that LoginActivity writes. It then finishes ForgetPasswordActivity through the
 * activity manager, and finishes itself, so neither reset screen stays on the back stack.
 */
package net.bririvan.client.activity.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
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
import net.bririvan.client.utils.CommonUtil;
import net.bririvan.client.utils.HttpUtils;
import net.bririvan.client.utils.RequestCallBack;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_modifypassword)
public class ModifyPasswordActivity extends BaseFragmentActivity {

    @ViewInject(R.id.modifyPassword_shoujihao_et)
    private EditText psd_et;// 登录密码
    @ViewInject(R.id.modifyPassword_yanzhengma_et)
    private EditText psd_Confirm_et;// 确认密码
    @ViewInject(R.id.modify_button)
    private Button modify_btn;// 确认修改
    @ViewInject(R.id.common_title_name_tv)
    private TextView title_tv;// 页面标题

    private Callback.Cancelable cancelable = null;// 网络请求
    private Dialog loadDialog = null;// 提示框
    private Intent intent = null;// 页面跳转
    /**
     * Read once in initView; getStringExtra gives null if the extra was not passed.
     */
    private String phone;// 手机号
    private String code;// 验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling a running request on destroy keeps its callbacks from acting on a closed
        // screen.
        if (cancelable != null)
            cancelable.cancel();
    }

    private void init() {
        initView();
        initListener();
    }

    private void initView() {
        title_tv.setText(R.string.xiugaidenlgumima);
        phone = getIntent().getStringExtra("phone");
    }

    private void initListener() {
        // Both watchers apply one rule: modify_btn is enabled only when both fields are non-empty,
        // using the new text s for the edited field and reading the other field directly.
        psd_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!TextUtils.isEmpty(s)
                        && !TextUtils.isEmpty(psd_Confirm_et.getText())) {
                    modify_btn.setEnabled(true);
                } else {
                    modify_btn.setEnabled(false);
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
                if (!TextUtils.isEmpty(s)
                        && !TextUtils.isEmpty(psd_et.getText())) {
                    modify_btn.setEnabled(true);
                } else {
                    modify_btn.setEnabled(false);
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
        modify_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order (password empty, confirmation empty, mismatch), and the
                // first failure shows its alert and stops. For example, "abc1" and "abc2" pass
                // both emptiness checks and fail on the comparison.
                if (TextUtils.isEmpty(psd_et.getText())) {
                    CommonUtil.showAlert(ModifyPasswordActivity.this,
                            getResources().getString(R.string.denglumima_tips));
                    return;
                }
                if (TextUtils.isEmpty(psd_Confirm_et.getText())) {
                    CommonUtil.showAlert(ModifyPasswordActivity.this,
                            getResources().getString(R.string.querenmima_tips));
                    return;
                }
                // String.equals compares exactly, case-sensitive and without trimming, so a
                // trailing space makes the two differ.
                if (!psd_Confirm_et.getText().toString()
                        .equals(psd_et.getText().toString())) {
                    CommonUtil.showAlert(ModifyPasswordActivity.this,
                            getResources().getString(R.string.mimabuyizhi_tips));
                    return;
                }
                modifyPsd();
            }
        });
    }

    /**
     * 修改密码
     */
    private void modifyPsd() {
        loadDialog = CommonUtil.getLoadingDialog(this,
                getResources().getString(R.string.zhengzaixiugai_tips));
        // Runs on every dismissal, including the one from onFinished, cancelling the tracked
        // request and clearing the field.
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
                .newParams("http://203.0.113.10/index.php?s=/api/userclient/updatePass.html");
        params.addBodyParameter("phone", phone);
        // Only the MD5 hash is sent, and the same hash is written to preferences on success.
        params.addBodyParameter("password",
                CommonUtil.getMD5(psd_et.getText().toString()));
        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                JSONObject jo = JSONObject.parseObject(json);
                // getIntValue yields 0 when status is absent, so anything but an explicit 1 shows
                // the server's message instead.
                if (1 == jo.getIntValue("status")) {
                    CommonUtil
                            .showToast(ModifyPasswordActivity.this,
                                    getResources()
                                            .getString(
                                                    R.string.xiugaimima_succeed_tips));

                    // Updating loginPSD keeps the stored hash in step with the password just set
                    // on the server; loginPhone is left as LoginActivity wrote it.
                    SharedPreferences sp = getSharedPreferences("loginUser", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();// 获取编辑器
                    editor.putString("loginPSD", CommonUtil.getMD5(psd_et.getText().toString()));
                    editor.commit();

                    // The lookup is by the name "ForgetPasswordActivity"; when it gives null, only
                    // this screen closes.
                    if (CommonUtil.activitiesManager().get("ForgetPasswordActivity") != null) {
                        CommonUtil.activitiesManager().get("ForgetPasswordActivity").finish();
                    }
                    // Finishing after the verification screen means Back no longer leads to either
                    // step of the reset.
                    finish();
                } else {
                    CommonUtil.showAlert(ModifyPasswordActivity.this,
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
                // Network failures leave the form as typed so the user can retry; onFinished still
                // closes the dialog.
                CommonUtil.showToast(ModifyPasswordActivity.this, getResources()
                        .getString(R.string.wangluolianjieyichang_tips));
            }
        });
    }

}
