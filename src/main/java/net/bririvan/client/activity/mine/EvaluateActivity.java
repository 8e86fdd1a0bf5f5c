/*
 * Lets the signed-in user write a review of an order and post it to the server. The publish text
 * in the title bar acts as the submit control. Its click handler refuses empty input and otherwise
 * calls comment(). comment() builds the request from the order id in the launching Intent, the
 * token of the first locally stored user record, the typed text and the anonymity checkbox. The
 * pending request is kept in cancelable so that dismissing the loading dialog or destroying the
 * activity can cancel it.
 */
package net.bririvan.client.activity.mine;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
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

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 评价界面
 */
@ContentView(R.layout.activity_evaluate)
public class EvaluateActivity extends BaseFragmentActivity {
    /**
     * Set by comment() and cleared when the loading dialog is dismissed; onDestroy cancels it if a
     * request is still outstanding.
     */
    private Callback.Cancelable cancelable = null;// 网络请求实例

    // 标题栏
    @ViewInject(R.id.common_title_name_tv)
    private TextView title_name_tv=null;// 标题

    @ViewInject(R.id.common_title_right_tv)
    private TextView title_right_tv=null;// 发布

    // 中间布局
    @ViewInject(R.id.evaluate_name_tv)
    private TextView name_tv=null;// 名字

    @ViewInject(R.id.evaluate_et)
    private EditText evaluate_et=null;// 评价输入框

    @ViewInject(R.id.evaluate_niming_cb)
    private CheckBox niming_cb =null;// 匿名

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
        // Cancels a post still in flight when the screen is destroyed.
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    private void init() {
        initView();
        initListener();
    }

    private void initView() {
        title_name_tv.setText(R.string.pingjia);

        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setText(R.string.fabu);

        // The name shown comes from the first UserInfoModel row in the local database; with no row
        // the label is set to an empty string rather than keeping the layout's text.
        DbUtils db = new DbUtils(this);
        UserInfoModel userInfo = db.findFirst(UserInfoModel.class);
        if (userInfo != null) {
            name_tv.setText(userInfo.getName());
        } else {
            name_tv.setText("");
        }
    }

    private void initListener() {
        // 发布
        title_right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only zero-length input is refused; text made only of spaces passes the check and
                // is sent.
                if(TextUtils.isEmpty(evaluate_et.getText().toString())){
                    CommonUtil.showAlert(EvaluateActivity.this, getResources().getString(R.string.pingjia_tips));
                }else{
                    comment();
                }
            }
        });
    }

    // 提交评价
    private void comment() {

        // The dialog must exist before post() is called because onStarted shows it; dismissing it,
        // whether the user closes it or onFinished does, cancels the request and drops the
        // reference.
        loadDialog = CommonUtil.getLoadingDialog(this, getResources().getString(R.string.zhengzaitijiao_tips));
        loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cancelable != null) {
                    cancelable.cancel();
                    cancelable = null;
                }
            }
        });

        DbUtils db= new DbUtils(EvaluateActivity.this);
        // With no stored user the token stays an empty string and is still sent.
        String token ="";
        UserInfoModel userInfo = db.findFirst(UserInfoModel.class);
        if(userInfo != null) {
            token=userInfo.getToken();
        }

        RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/orderclient/comment");
        // Without an orderId extra the default 0 is sent as the string "0".
        params.addBodyParameter("id", ""+getIntent().getIntExtra("orderId",0));
        params.addBodyParameter("token", token);
        params.addBodyParameter("content",evaluate_et.getText().toString());
        // The server receives anonym as "1" when the box is ticked and "0" otherwise.
        if(niming_cb.isChecked()){
            params.addBodyParameter("anonym", "1");
        }else{
            params.addBodyParameter("anonym", "0");
        }


        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                JSONObject jo = JSONObject.parseObject(json);
                // A status of 1 means success; fastjson's getIntValue gives 0 when the key is
                // absent, so a reply without status takes the alert branch and shows the server
                // message.
                if (1 == jo.getIntValue("status")) {
                    CommonUtil.showToast(
                            EvaluateActivity.this,
                            getResources().getString(R.string.pingjia_succeed_tips));
                    // Success ends the activity, so the same review cannot be submitted again from
                    // this screen.
                    finish();
                } else {
                    CommonUtil.showAlert(EvaluateActivity.this, jo.getString("message"));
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
                CommonUtil.showToast(EvaluateActivity.this,
                         getResources().getString(R.string.wangluolianjieyichang_tips));
            }
        });
    }
}
