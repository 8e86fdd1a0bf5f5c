/*
 * Logs a user in with a phone number and password. After local checks, login posts the number, an
 * MD5 hash of the password and the push registration id. A status of 1 replaces the stored user
 * profile with the returned data, saves the number and hash to the "loginUser" preferences,
 * broadcasts "changeUserInfo" and closes the screen. Other links open the forgot-password and
 * registration screens. Closing the loading dialog or destroying the activity cancels a running
 * request.
 */
package net.bririvan.client.activity.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;

import net.bririvan.client.R;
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

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseFragmentActivity {

    @ViewInject(R.id.login_return_iv)
    private ImageView return_iv;// 返回
    @ViewInject(R.id.login_shoujihao_et)
    private EditText shoujihao_et;// 手机号
    @ViewInject(R.id.login_denglumima_et)
    private EditText psd_et;// 密码
    @ViewInject(R.id.login_button)
    private Button login_btn;// 登录
    @ViewInject(R.id.login_wangjimima_tv)
    private TextView wangjimima_btn;// 忘记密码
    @ViewInject(R.id.login_dianjizhuce_tv)
    private TextView zhuce_btn;// 注册

    /**
     * Tracks the running login request so that the dialog's dismiss listener and onDestroy can
     * cancel it.
     */
    private Callback.Cancelable cancelable = null;// 网络请求
    private Dialog loadDialog = null;// 提示框
    private Intent intent = null;// 页面跳转

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps callbacks from a late response from acting on a finished activity.
        if (cancelable != null)
            cancelable.cancel();
    }

    private void init() {
        initView();
        initListener();
    }

    private void initView() {

    }

    private void initListener() {
        return_iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        login_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Validation stops at the first failing field and shows its alert; login runs only
                // when the number passes isMobileNO and the password is not empty.
                if (!CommonUtil.isMobileNO(shoujihao_et.getText().toString())) {
                    CommonUtil.showAlert(LoginActivity.this, getResources()
                            .getString(R.string.shoujihao_tips));
                    return;
                }
                if (TextUtils.isEmpty(psd_et.getText().toString())) {
                    CommonUtil.showAlert(LoginActivity.this, getResources()
                            .getString(R.string.denglumima_tips));
                    return;
                }
                login();
            }
        });
        wangjimima_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(LoginActivity.this,
                        ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });
        zhuce_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 登录
     */
    private void login() {
        loadDialog = CommonUtil.getLoadingDialog(this, getResources()
                .getString(R.string.zhengzaidenglu_tips));
        // Runs on every dismissal, including the one in onFinished, so the request is cancelled
        // and the field is cleared in all cases.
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
                .newParams("http://203.0.113.10/index.php?s=/api/userclient/userlogin.html");
        params.addBodyParameter("user_phone", shoujihao_et.getText().toString());
        // Only the MD5 hash of the password is sent; the same hash is saved in preferences on
        // success.
        params.addBodyParameter("user_password",
                CommonUtil.getMD5(psd_et.getText().toString()));
        params.addBodyParameter("jpush_id", JPushInterface.getRegistrationID(getApplicationContext()));
        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                JSONObject jo = JSONObject.parseObject(json);
                // fastjson returns 0 for a missing status, so only an explicit 1 is treated as
                // success.
                if (1 == jo.getIntValue("status")) {
                    JSONObject djo = jo.getJSONObject("data");

                    // Earlier UserInfoModel rows are deleted before the new one is saved, so the
                    // cached profile is the account that just logged in.
                    DbUtils db = new DbUtils(LoginActivity.this);
                    db.deleteAll(UserInfoModel.class);
                    UserInfoModel userInfo = new UserInfoModel();
                    // Numeric fields use getIntValue, so a missing user_id, user_sex or user_age
                    // is stored as 0.
                    userInfo.setUserId(djo.getIntValue("user_id"));
                    userInfo.setImg(djo.getString("user_img"));
                    userInfo.setName(djo.getString("user_name"));
                    userInfo.setSex(djo.getIntValue("user_sex"));
                    userInfo.setAge(djo.getIntValue("user_age"));
                    userInfo.setPhone(djo.getString("user_phone"));
                    userInfo.setToken(djo.getString("token"));
                    db.save(userInfo);

                    SharedPreferences sp = getSharedPreferences("loginUser", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();// 获取编辑器
                    // The number comes from the input field, not the response;
                    // ModifyPasswordActivity later overwrites loginPSD in this same preferences
                    // file.
                    editor.putString("loginPhone", shoujihao_et.getText().toString());
                    editor.putString("loginPSD", CommonUtil.getMD5(psd_et.getText().toString()));
                    // commit writes synchronously, so the values are stored before the broadcast
                    // and finish below.
                    editor.commit();

                    // The bare "changeUserInfo" action lets any receiver registered for it reload
                    // the signed-in user.
                    sendBroadcast(new Intent("changeUserInfo"));

                    // Finishing returns the user to the screen that opened login.
                    finish();
                } else {
                    // On failure the screen stays open and shows the server's message.
                    CommonUtil.showAlert(LoginActivity.this,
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
                // Connection errors only show a toast; onFinished still closes the dialog.
                CommonUtil.showToast(
                        LoginActivity.this,
                        getResources().getString(
                                R.string.wangluolianjieyichang_tips));
            }
        });
    }

}
