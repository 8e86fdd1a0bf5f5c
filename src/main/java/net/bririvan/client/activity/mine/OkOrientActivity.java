package net.bririvan.client.activity.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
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
 * @describe：订单跟踪
 */
@ContentView(R.layout.activity_nookorient)
public class OkOrientActivity extends BaseFragmentActivity {

    //网络错误时的布局
    @ViewInject(R.id.netError_ll)
    public LinearLayout netError_ll;

    //网络错误时的刷新按钮
    @ViewInject(R.id.netError_refresh_btn)
    public Button refresh_btn;

    /**
     * 标题
     */
    //左边显示标题文字的控件
    @ViewInject(R.id.common_title_name_tv)
    private TextView title_name_tv;

    /**
     * 主界面
     */
    @ViewInject(R.id.noOkOrient_conten_wv)
    private WebView content_wv;

    /**
     * 数据
     */
    //连接
    private String url = "";
    //电话
    private String phone = "";

    //取消网络请求
    private Callback.Cancelable cancelable = null;
    //加载提示框
    private Dialog loadDialog = null;

    //跳转设置
    private Intent intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化
        init();
    }

    @Override
    protected void onDestroy() {
        // Stops a request still running on exit; a finished request has already been cleared by
        // the dismiss listener.
        super.onDestroy();
        //取消网络请求
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    /**
     * 获取订单详情
     */
    private void getOrderDetails() {
        //当Dialog取消时取消网络请求
        loadDialog = CommonUtil.getLoadingDialog(this, getResources().getString(R.string.zhengzaijiazai_tips));
        // Dismissal cancels and clears the request, whether onFinished or the user dismisses the
        // dialog.
        loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cancelable != null) {
                    cancelable.cancel();
                    cancelable = null;
                }
            }
        });

        //查询数据库获得当前用户的信息
        DbUtils db = new DbUtils(this);
        // With no stored user row, the token is sent as an empty string.
        UserInfoModel userInfo = db.findFirst(UserInfoModel.class);
        String token = "";
        if (userInfo != null) {
            token = userInfo.getToken();
        }

        //设置网络参数
        RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/Webclient/trackGoodsDone");
        // A missing "orderId" extra is sent as "0".
        params.addBodyParameter("id", getIntent().getIntExtra("orderId", 0) + "");
        params.addBodyParameter("token", token);

        //开始请求网络
        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(String json) {
                netError_ll.setVisibility(View.GONE);
                JSONObject jo = JSONObject.parseObject(json);

                // A missing status reads as 0 and counts as a failure.
                if (1 == jo.getIntValue("status")) {//获取成功

                    JSONObject djo = jo.getJSONObject("data");
                    url = djo.getString("url");
                    // The phone number is kept for the call link; until a successful reply, it
                    // holds the empty string it started with.
                    phone = djo.getString("phone");
                    initData();
                } else {//获取失败
                    CommonUtil.showAlert(OkOrientActivity.this, jo.getString("message"));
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
                CommonUtil.showToast(OkOrientActivity.this, getResources().getString(R.string.wangluolianjieyichang_tips));
                // Only transport failures show the error layout with its refresh button.
                netError_ll.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 初始化
     */
    private void init() {
        //初始化显示
        initView();
        //获取订单详情
        getOrderDetails();
        //设置监听器
        initListener();
    }

    /**
     * 初始化显示
     */
    private void initView() {
        title_name_tv.setText(R.string.huowugenzong);
    }

    /**
     * 设置数据
     */
    private void initData() {
        if (url != null) {
            content_wv.loadUrl("http://" + url);
        }
    }

    /**
     * 设置监听器
     */
    private void initListener() {
        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOrderDetails();
            }
        });

        //页面中的特定链接用于打电话和评价
        content_wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The call link first asks for confirmation and shows the number. It then starts
                // ACTION_CALL, which places the call directly and needs the CALL_PHONE permission.
                if ("http://192.168.1.0/".equals(url)) {//打电话
                    //打电话，两步，第一步弹出对话框。第二，打开拨号界面。
                    final AlertDialog dialog = CommonUtil.createDialog(OkOrientActivity.this, false);
                    CommonUtil.initDialogAndShow(dialog,
                            getResources().getString(R.string.shifoubodadianhua_tips),
                            phone,//电话号码
                            getResources().getString(R.string.queding),//确认
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                                    //开启系统拨号器
                                    try {
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        //启动失败提示
                                        CommonUtil.showToast(OkOrientActivity.this, getResources().getString(R.string.qidong_fail_tips));
                                    }
                                    dialog.dismiss();
                                }
                            },
                            getResources().getString(R.string.quxiao),//取消
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });


                } else if ("http://192.168.1.2/".equals(url)) {//评价

                    // The evaluate link reuses the intent field and passes on this screen's order
                    // id, so EvaluateActivity works on the same order.
                    intent = new Intent(OkOrientActivity.this, EvaluateActivity.class);
                    intent.putExtra("orderId", getIntent().getIntExtra("orderId", 0));
                    startActivity(intent);

                } else {
                    // Any other link is not loaded; its address is shown in an alert instead.
                    CommonUtil.showAlert(OkOrientActivity.this, "不知道什么" + url);
                }
                return true;
            }
        });
    }
}
