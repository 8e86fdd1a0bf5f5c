/*
 * Shows the tracking page for an order that is not yet completed. On creation it posts the
 * launching intent's order id and the stored user token to the server, then loads the returned
 * address into the embedded WebView and keeps the returned phone number and goods flag. Links
 * clicked inside the page never navigate: two fixed sentinel URLs open confirmation dialogs
 * instead, one offering a phone call and the other posting a delivery confirmation. The title
 * bar's right text posts an order cancellation after the user confirms. All three requests share
 * the cancelable and loadDialog fields, and a successful cancellation or delivery confirmation
 * closes the activity.
 */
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
 * 货物跟踪 没用完成订单的货物状态（web界面）
 */
@ContentView(R.layout.activity_nookorient)
public class NoOkOrientActivity extends BaseFragmentActivity {
    // 控件定义
    @ViewInject(R.id.netError_ll)
    public LinearLayout netError_ll;

    @ViewInject(R.id.netError_refresh_btn)
    public Button refresh_btn;

    @ViewInject(R.id.common_title_name_tv)
    private TextView title_name_tv;

    @ViewInject(R.id.common_title_right_tv)
    private TextView title_right_tv;

    @ViewInject(R.id.noOkOrient_conten_wv)
    private WebView content_wv;

    /**
     * Handle of the most recent request from any of the three posting methods. Each new post
     * overwrites it, and both the loading dialog's dismiss listener and onDestroy cancel through
     * it.
     */
    private Callback.Cancelable cancelable = null;

    /**
     * A new dialog replaces this one on every request. The request's onStarted shows it and
     * onFinished dismisses it, which also fires its dismiss listener.
     */
    private Dialog loadDialog = null;

    private String url = "";

    /**
     * Number from the details request, shown in the call dialog and used to build the tel: URI; it
     * stays empty until a successful response arrives.
     */
    private String phone = "";

    /**
     * Copy of the server's is_goods value: 0 keeps the title bar's right text visible, and any
     * other value hides it.
     */
    private int isGood = 0;

    private Intent intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the request stored last, if the field still holds one.
        if (null != cancelable) {
            cancelable.cancel();
        }
    }

    private void init() {
        // Labels the title bar, sends the details request and attaches the listeners, once per
        // creation; the refresh button later repeats only the request.
        initView();
        getOrderDetails();
        initListener();
    }

    /**
     * 查询订单详情
     */
    private void getOrderDetails() {
        loadDialog = CommonUtil.getLoadingDialog(
                NoOkOrientActivity.this,
                getResources().getString(R.string.zhengzaijiazai_tips));
        // Runs whenever the dialog is dismissed, including from onFinished, and cancels and clears
        // the stored request, so cancelable is null after a request completes.
        loadDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (cancelable != null) {
                            cancelable.cancel();
                            cancelable = null;
                        }
                    }
                });
        DbUtils db = new DbUtils(NoOkOrientActivity.this);
        UserInfoModel userInfo = db.findFirst(UserInfoModel.class);
        // If no user row is stored, the token stays the empty string and the request is still
        // sent.
        String token = "";
        if (null != userInfo) {
            token = userInfo.getToken();
        }
        RequestParams params = HttpUtils
                .newParams("http://203.0.113.10/index.php?s=/api/Webclient/trackGoodsUndone");
        // The id comes from the intent extra "orderId". If that extra is absent it defaults to 0
        // and is sent as the text "0".
        params.addBodyParameter("id",
                getIntent().getIntExtra("orderId", 0) + "");
        params.addBodyParameter("token", token);
        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                // The error panel is hidden on any response that reaches onSuccess, even one whose
                // status is not 1.
                netError_ll.setVisibility(View.GONE);
                JSONObject jo = JSONObject.parseObject(json);
                // Only status 1 counts as success. Any other value, including a missing status
                // that getIntValue reads as 0, shows the server's message and leaves the page
                // empty.
                if (1 == jo.getIntValue("status")) {
                    JSONObject djo = jo.getJSONObject("data");
                    url = djo.getString("url");
                    phone = djo.getString("phone");
                    // is_goods is read with getIntValue, so a missing key gives 0 and the right
                    // text stays visible.
                    isGood = djo.getIntValue("is_goods");
                    initData();
                } else {
                    CommonUtil.showAlert(NoOkOrientActivity.this,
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
                CommonUtil.showToast(
                        NoOkOrientActivity.this,
                        getResources().getString(
                                R.string.wangluolianjieyichang_tips));
                // Shows the error panel, whose refresh button runs getOrderDetails again.
                netError_ll.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initView() {
        title_name_tv.setText(R.string.huowugenzong);
        // The right text is visible before any response arrives; initData may hide it later.
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setText(R.string.quxiaodingdan);
    }

    /**
     * 填充数据
     */
    private void initData() {
        if (null != url) {
            content_wv.loadUrl("http://" + url);
        }
        if (0 == isGood) {
            title_right_tv.setVisibility(View.VISIBLE);
        } else {
            title_right_tv.setVisibility(View.INVISIBLE);
        }
    }

    private void initListener() {
        //设置点击事件
        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each retry builds a new loading dialog and a new request, replacing both
                // loadDialog and cancelable.
                getOrderDetails();
            }
        });

        title_right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation before cancelling. The yes handler starts cancelOrder and
                // then dismisses this dialog; the no handler only dismisses it.
                final AlertDialog dialog = CommonUtil.createDialog(
                        NoOkOrientActivity.this, false);
                CommonUtil
                        .initDialogAndShow(
                                dialog,
                                getString(R.string.tishi),
                                getResources().getString(
                                        R.string.quxiaodingdan_tips),
                                getResources().getString(R.string.yes),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        cancelOrder();
                                        dialog.dismiss();
                                    }
                                },
                                getResources().getString(R.string.no),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
            }
        });

        //添加H5界面的一些点击事件 连接格式 http://192.168.1.1 (连接下的数字作为标识)
        content_wv.setWebViewClient(new WebViewClient() {
            // Returning true for every URL stops the WebView from following any link itself. Only
            // the two exact sentinel strings, trailing slash included, open a dialog; every other
            // link does nothing.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This dialog shows the phone value from the details response as its message, with
                // the call on the confirm button and a plain dismiss on cancel.
                if ("http://192.168.1.0/".equals(url)) {
                    final AlertDialog dialog = CommonUtil.createDialog(
                            NoOkOrientActivity.this, false);
                    CommonUtil
                            .initDialogAndShow(
                                    dialog,
                                    getResources().getString(
                                            R.string.shifoubodadianhua_tips),
                                    phone,
                                    getResources().getString(R.string.queding),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(
                                                    Intent.ACTION_CALL, Uri
                                                    .parse("tel:" + phone));
                                            // Any Exception thrown while starting the call is
                                            // caught and reported with a toast. The dialog is
                                            // dismissed either way.
                                            try {
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                CommonUtil
                                                        .showToast(
                                                                NoOkOrientActivity.this,
                                                                getResources()
                                                                        .getString(
                                                                                R.string.qidong_fail_tips));
                                            }
                                            dialog.dismiss();
                                        }
                                    },
                                    getResources()
                                            .getString(R.string.quxiao),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                } else if ("http://192.168.1.1/".equals(url)) {
                    // The second sentinel asks for confirmation before confirmDelivery, with the
                    // same yes and no handling as the cancel dialog in the title bar.
                    final AlertDialog dialog = CommonUtil.createDialog(
                            NoOkOrientActivity.this, false);
                    CommonUtil
                            .initDialogAndShow(
                                    dialog,
                                    getString(R.string.tishi),
                                    getResources().getString(
                                            R.string.querensongda_tips),
                                    getResources().getString(R.string.yes),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            confirmDelivery();
                                            dialog.dismiss();
                                        }
                                    },
                                    getResources().getString(R.string.no),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                }
                return true;
            }
        });
    }

    /**
     * 取消订单
     */
    private void cancelOrder() {
        // Follows the same flow as getOrderDetails: it replaces the loading dialog and stored
        // request, then posts the same id and token to the order cancellation endpoint.
        loadDialog = CommonUtil.getLoadingDialog(
                NoOkOrientActivity.this,
                getResources().getString(R.string.zhengzaitijiao_tips));
        loadDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (cancelable != null) {
                            cancelable.cancel();
                            cancelable = null;
                        }
                    }
                });
        DbUtils db = new DbUtils(NoOkOrientActivity.this);
        UserInfoModel userInfo = db.findFirst(UserInfoModel.class);
        String token = "";
        if (null != userInfo) {
            token = userInfo.getToken();
        }
        RequestParams params = HttpUtils.newParams(
                "http://203.0.113.10/index.php?s=/api/orderclient/orderCancel");
        params.addBodyParameter("id",
                getIntent().getIntExtra("orderId", 0) + "");
        params.addBodyParameter("token", token);
        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                // Unlike the details request, neither outcome here changes the error panel.
                JSONObject jo = JSONObject.parseObject(json);
                if (1 == jo.getIntValue("status")) {
                    CommonUtil
                            .showToast(
                                    NoOkOrientActivity.this,
                                    getResources()
                                            .getString(
                                                    R.string.quxiaodingdan_succeed_tips));
                    // A successful cancellation shows a fixed success toast and then closes this
                    // screen.
                    finish();
                } else {
                    // For any status other than 1, the server's message is shown and the screen
                    // stays open, so the user can try again.
                    CommonUtil.showAlert(NoOkOrientActivity.this,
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
                // A network failure only shows a toast here; the error panel and its refresh
                // button are not shown.
                CommonUtil.showToast(
                        NoOkOrientActivity.this,
                        getResources().getString(
                                R.string.wangluolianjieyichang_tips));
            }
        });
    }

    /**
     * 送达确认
     */
    private void confirmDelivery() {
        // Same request pattern as cancelOrder, posting the order id and token to the delivery
        // endpoint. It is reached only through the second sentinel link in the page.
        loadDialog = CommonUtil.getLoadingDialog(
                NoOkOrientActivity.this,
                getResources().getString(R.string.zhengzaitijiao_tips));
        loadDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (cancelable != null) {
                            cancelable.cancel();
                            cancelable = null;
                        }
                    }
                });
        DbUtils db = new DbUtils(NoOkOrientActivity.this);
        UserInfoModel userInfo = db.findFirst(UserInfoModel.class);
        String token = "";
        if (null != userInfo) {
            token = userInfo.getToken();
        }
        RequestParams params = HttpUtils
                .newParams("http://203.0.113.10/index.php?s=/api/orderclient/orderAttain");
        params.addBodyParameter("id",
                getIntent().getIntExtra("orderId", 0) + "");
        params.addBodyParameter("token", token);
        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                JSONObject jo = JSONObject.parseObject(json);
                if (1 == jo.getIntValue("status")) {
                    // On success the toast shows the server's own message rather than a fixed
                    // string, and then the activity finishes.
                    CommonUtil.showToast(NoOkOrientActivity.this,
                            jo.getString("message"));
                    finish();
                } else {
                    // A failed confirmation shows the server's message in an alert and leaves the
                    // page loaded, so the sentinel link can be used again.
                    CommonUtil.showAlert(NoOkOrientActivity.this,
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
                // As with cancellation, a network error only shows a toast and leaves the page as
                // it was.
                CommonUtil.showToast(
                        NoOkOrientActivity.this,
                        getResources().getString(
                                R.string.wangluolianjieyichang_tips));
            }
        });
    }
}
