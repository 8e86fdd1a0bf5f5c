/*
 * Shows one order's details fetched from the server and lets the user submit the order's offer
 * amount, cancel the order, or phone the listed company. On creation the title and image options
 * are set up, the details are requested using the orderId intent extra, and click listeners are
 * attached; the response arrives asynchronously and fills the screen through initData. All three
 * network methods follow one pattern: read the token from the first stored user row, post form
 * parameters, show a loading dialog while running, and treat a JSON status of 1 as success. They
 * share one cancelable handle and one loadDialog field, so only the most recent request is
 * tracked, and it can be cancelled by dismissing its dialog or by destroying the activity.
 */
package net.bririvan.client.activity.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import net.bririvan.client.R;
import net.bririvan.client.base.BaseFragmentActivity;
import net.bririvan.client.model.OrderModel;
import net.bririvan.client.model.UserInfoModel;
import net.bririvan.client.utils.CommonUtil;
import net.bririvan.client.utils.DbUtils;
import net.bririvan.client.utils.HttpUtils;
import net.bririvan.client.utils.RequestCallBack;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 非指定
 */
@ContentView(R.layout.activity_nosureorient)
public class NoSureOrientActivity extends BaseFragmentActivity {
    @ViewInject(R.id.common_title_name_tv)
    private TextView title_name_tv;// 标题
    @ViewInject(R.id.common_title_right_tv)
    private TextView title_right_tv;// 右上角

    @ViewInject(R.id.netError_ll)
    public LinearLayout netError_ll;// 网络错误时显示
    @ViewInject(R.id.netError_refresh_btn)
    public Button refresh_btn;// 网络错误刷新按钮
    @ViewInject(R.id.noSureOrient_content_sv)
    private ScrollView content_sv;// 内容部分

    @ViewInject(R.id.noSureOrient_btn)
    private Button noSureOrient_btn;
    @ViewInject(R.id.noSureOrient_lianxikefu_ll)
    private LinearLayout contact_ll;

    @ViewInject(R.id.noSureOrient_touxiang_civ)
    private ImageView img_iv;
    @ViewInject(R.id.noSureOrient_name_tv)
    private TextView name_tv;
    @ViewInject(R.id.noSureOrient_dingdanhao_tv)
    private TextView no_tv;
    @ViewInject(R.id.noSureOrient_luxian_tv)
    private TextView path_tv;
    @ViewInject(R.id.noSureOrient_zaizhong_tv)
    private TextView weight_tv;
    @ViewInject(R.id.noSureOrient_zhonglei_tv)
    private TextView type_tv;
    @ViewInject(R.id.noSureOrient_tiji_tv)
    private TextView bulk_tv;
    @ViewInject(R.id.noSureOrient_qidian_tv)
    private TextView from_tv;
    @ViewInject(R.id.noSureOrient_zhongdian_tv)
    private TextView to_tv;
    @ViewInject(R.id.noSureOrient_dingdanbaojia_tv)
    private TextView quote_tv;
    @ViewInject(R.id.noSureReservation_shijian_tv)
    private TextView shijian_tv;

    /**
     * Filled field by field from the details response; the offer and phone actions read from it,
     * so before a successful load they see whatever a freshly constructed OrderModel holds.
     */
    private OrderModel data = new OrderModel();//订单数据模型对象

    /**
     * Handle of the latest request from any of the three network methods; each post overwrites it,
     * and every loading dialog's dismiss listener cancels it and resets it to null.
     */
    private org.xutils.common.Callback.Cancelable cancelable = null;
    /**
     * Recreated by each request method; the callbacks read this field when they run rather than
     * keeping their own reference to a dialog.
     */
    private Dialog loadDialog = null;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;
    private Intent intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels whichever request is still tracked; after a completed request the dismiss
        // listener has normally already cleared the handle, so this does nothing.
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    // 获取订单详情
    private void getOrderDetails() {
        // Dismissing this dialog, whether from onFinished or any other way, cancels and clears the
        // tracked request, so closing the loading dialog also abandons the load.
        loadDialog = CommonUtil.getLoadingDialog(NoSureOrientActivity.this, getResources().getString(R.string.zhengzaijiazai_tips));
        loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cancelable != null) {
                    cancelable.cancel();
                    cancelable = null;
                }
            }
        });

        DbUtils db = new DbUtils(this);
        UserInfoModel userInfo = db.findFirst(UserInfoModel.class);
        // With no stored user row the token stays an empty string and the request is still sent
        // with it.
        String token = "";
        if (userInfo != null) {
            token = userInfo.getToken();
        }

        RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/orderclient/acceptOrder");
        // A missing orderId extra defaults to 0; the id is sent as a decimal string, for example
        // 42 becomes "42".
        params.addBodyParameter("id", getIntent().getIntExtra("orderId", 0) + "");
        params.addBodyParameter("token", token);
        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // The error panel is hidden on any reply that reaches onSuccess, including one
                // whose status is not 1.
                netError_ll.setVisibility(View.GONE);
                JSONObject jo = JSONObject.parseObject(result);
                // Only status 1 fills the model; any other status shows the server's message in an
                // alert and leaves the content hidden.
                if (1 == jo.getIntValue("status")) {
                    JSONObject djo = jo.getJSONObject("data");
                    // The order id comes from the intent, not from the response body.
                    data.setOrderId(getIntent().getIntExtra("orderId", 0));
                    data.setOrderNo(djo.getString("order_sn"));
                    data.setCompanyName(djo.getString("logi_name"));
                    data.setCompanyImg(djo.getString("logi_img"));
                    data.setFrom(djo.getString("order_depart_city"));
                    data.setFromDetails(djo.getString("order_depart_details"));
                    data.setTo(djo.getString("order_des_city"));
                    data.setToDetails(djo.getString("order_des_details"));
                    data.setCargoBulk(djo.getString("order_bulk"));
                    data.setCargoWeight(djo.getString("order_weight"));
                    data.setCargoType(djo.getString("order_cargo_type"));
                    data.setOffer(djo.getString("offer_money"));
                    Log.i("aea", "*" + data.getOffer());
                    data.setCompanyPhone(djo.getString("logi_phone"));
                    data.setTime(djo.getString("order_time"));
                    // Called only after every field is set, since initData reads them all at once.
                    initData();
                } else {
                    CommonUtil.showAlert(NoSureOrientActivity.this, jo.getString("message"));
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
                CommonUtil.showToast(NoSureOrientActivity.this, getResources().getString(R.string.wangluolianjieyichang_tips));
                // Reveals the panel whose refresh button calls getOrderDetails again; the content
                // area keeps its current visibility.
                netError_ll.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * 初始化程序
     */
    private void init() {
        // initView must run first because it builds imageLoader and options, which initData uses
        // once the asynchronous details response arrives.
        initView();
        getOrderDetails();
        initListener();
    }

    private void initView() {
        initImageLoader();
        title_name_tv.setText(R.string.huowugenzong);//标题
        // The right-hand title text acts as the cancel-order trigger; its listener is attached in
        // initListener.
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setText(R.string.quxiaodingdan);
    }

    private void initData() {
        // The content only becomes visible here, so it stays hidden until the first successful
        // load.
        content_sv.setVisibility(View.VISIBLE);
        imageLoader.displayImage(data.getCompanyImg(), img_iv, options);
        name_tv.setText(data.getCompanyName());
        no_tv.setText(data.getOrderNo());
        // Joins the two cities with a hyphen, for example from "A" and to "B" gives "A-B".
        path_tv.setText(data.getFrom() + "-" + data.getTo());
        // The weight and volume strings have unit resources appended, for example weight "5"
        // followed by the R.string.t text.
        weight_tv.setText(data.getCargoWeight() + getResources().getString(R.string.t));
        type_tv.setText(data.getCargoType());
        bulk_tv.setText(data.getCargoBulk() + getResources().getString(R.string.m3));
        from_tv.setText(data.getFromDetails());
        to_tv.setText(data.getToDetails());
        shijian_tv.setText(data.getTime());
        // An absent or empty offer shows the duifangweibaojia text; otherwise the amount is
        // prefixed, for example "1200" is shown as "￥1200".
        if (data.getOffer() == null || TextUtils.isEmpty(data.getOffer())) {
            quote_tv.setText(getString(R.string.duifangweibaojia));
        } else {
            quote_tv.setText("￥" + data.getOffer());
        }
    }


    private void initListener() {
        // 网络错误重新加载
        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOrderDetails();
            }
        });

        /**
         * 取消订单
         */
        title_right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; choosing yes starts cancelOrder, which shows its
                // own loading dialog, and then closes this one.
                final AlertDialog dialog = CommonUtil.createDialog(NoSureOrientActivity.this, false);
                CommonUtil.initDialogAndShow(dialog, getString(R.string.tishi)
                        , getResources().getString(R.string.quxiaodingdan_tips), getResources().getString(R.string.yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrder();
                        dialog.dismiss();
                    }
                }, getResources().getString(R.string.no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        // 指定报价
        noSureOrient_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits whatever offer the details load put into the model.
                orientOffer();
            }
        });
        // 联系客服
        contact_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog dialog = CommonUtil.createDialog(NoSureOrientActivity.this, false);
                // The dialog's message is the company phone number itself; confirming places the
                // call.
                CommonUtil.initDialogAndShow(dialog, getResources().getString(R.string.shifoubodadianhua_tips), data.getCompanyPhone(),
                        getResources().getString(R.string.queding), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ACTION_CALL dials directly rather than opening the dialer, so
                                // startActivity can throw, for example when call permission is
                                // missing; the exception becomes a toast and the dialog is closed
                                // either way.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + data.getCompanyPhone()));
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                    CommonUtil.showToast(NoSureOrientActivity.this, getResources().getString(R.string.qidong_fail_tips));
                                }
                                dialog.dismiss();
                            }
                        }, getResources().getString(R.string.quxiao), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
            }
        });
    }


    /**
     * 非指定车源报价
     */
    private void orientOffer() {
        // Same request pattern as getOrderDetails, posting the order id and the offer string
        // loaded earlier as money.
        loadDialog = CommonUtil.getLoadingDialog(NoSureOrientActivity.this, getResources().getString(R.string.zhengzaitijiao_tips));
        loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cancelable != null) {
                    cancelable.cancel();
                    cancelable = null;
                }
            }
        });
        DbUtils db = new DbUtils(this);
        UserInfoModel userInfo = db.findFirst(UserInfoModel.class);
        String token = "";
        if (userInfo != null) {
            token = userInfo.getToken();
        }

        RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/Orderclient/orientOffer");
        params.addBodyParameter("token", token);
        params.addBodyParameter("order_id", getIntent().getIntExtra("orderId", 0) + "");
        params.addBodyParameter("money", data.getOffer() + "");
        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jo = JSONObject.parseObject(result);
                // Status 1 shows a success toast and closes the activity; any other status shows
                // the server's message and stays on this screen.
                if (1 == jo.getIntValue("status")) {
                    CommonUtil.showToast(NoSureOrientActivity.this, getResources().getString(R.string.ieshoubaojia_succeed_tips));
                    finish();
                } else {
                    CommonUtil.showAlert(NoSureOrientActivity.this, jo.getString("message"));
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
                // Only a toast is shown here; the network error panel belongs to the details load
                // and is not revealed.
                CommonUtil.showToast(NoSureOrientActivity.this, getResources().getString(R.string.wangluolianjieyichang_tips));
            }
        });
    }


    /**
     * Posts the order id and token to the cancel endpoint using the same dialog and handle
     * pattern; status 1 shows a toast and closes the activity.
     */
    private void cancelOrder() {
        loadDialog = CommonUtil.getLoadingDialog(NoSureOrientActivity.this, getResources().getString(R.string.zhengzaitijiao_tips));
        loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cancelable != null) {
                    cancelable.cancel();
                    cancelable = null;
                }
            }
        });
        DbUtils db = new DbUtils(this);
        UserInfoModel userInfo = db.findFirst(UserInfoModel.class);
        String token = "";
        if (userInfo != null) {
            token = userInfo.getToken();
        }

        RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/orderclient/orderCancel");
        params.addBodyParameter("id", getIntent().getIntExtra("orderId", 0) + "");
        params.addBodyParameter("token", token);

        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jo = JSONObject.parseObject(result);
                if (1 == jo.getIntValue("status")) {
                    CommonUtil.showToast(NoSureOrientActivity.this, getResources().getString(R.string.quxiaodingdan_succeed_tips));
                    finish();
                } else {
                    CommonUtil.showAlert(NoSureOrientActivity.this, jo.getString("message"));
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
                CommonUtil.showToast(NoSureOrientActivity.this, getResources().getString(R.string.wangluolianjieyichang_tips));
            }
        });
    }


    private void initImageLoader() {
        // The shared ImageLoader instance is used; this method only builds the display options
        // passed with each displayImage call.
        imageLoader = ImageLoader.getInstance();
        // The placeholder drawable is used both while loading and for an empty URI, a separate
        // drawable on failure; images are cached in memory only and drawn with corners rounded by
        // 10 pixels.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loading_empty_square_img)
                .showImageForEmptyUri(R.drawable.loading_empty_square_img).showImageOnFail(R.drawable.loading_error_square_img)
                .cacheInMemory(true).cacheOnDisc(false).displayer(new RoundedBitmapDisplayer(10)).build();
    }
}
