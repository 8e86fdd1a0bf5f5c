/*
 * Shows one not-yet-confirmed reservation order with the carrier quotes offered for it, and lets
 * the user cancel the order. onCreate runs init, which sets the title bar, posts the order id and
 * the stored user token to the order-detail endpoint, and wires the buttons. A successful reply
 * fills the shared OrderModel, and initData copies it into the text views and the quote list. Both
 * requests share the cancelable and loadDialog fields: each call replaces them, and dismissing the
 * loading dialog cancels and clears whichever request is current. A successful cancellation closes
 * the screen.
 */
package net.bririvan.client.activity.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import net.bririvan.client.R;
import net.bririvan.client.adapter.NoSureReservationListViewAdapter;
import net.bririvan.client.base.BaseFragmentActivity;
import net.bririvan.client.model.OfferModel;
import net.bririvan.client.model.OrderModel;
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
 * @describe：未确定(预约订单)
 */
@ContentView(R.layout.activity_nosurereservation)
public class NoSureReservationActivity extends BaseFragmentActivity {

    /**
     * 显示布局
     */
    @ViewInject(R.id.noSureOrient_content_sv)
    private ScrollView content_sv;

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
    //右边显示标题文字的控件
    @ViewInject(R.id.common_title_right_tv)
    private TextView title_right_tv;

    /**
     * 主界面
     */
    //订单号显示控件
    @ViewInject(R.id.noSureReservation_dingdanhao_tv)
    private TextView no_tv;
    //路线显示控件
    @ViewInject(R.id.noSureReservation_luxian_tv)
    private TextView path_tv;
    //载重显示控件
    @ViewInject(R.id.noSureReservation_zaizhong_tv)
    private TextView weight_tv;
    //种类显示控件
    @ViewInject(R.id.noSureReservation_zhonglei_tv)
    private TextView type_tv;
    //体积显示控件
    @ViewInject(R.id.noSureReservation_tiji_tv)
    private TextView bulk_tv;
    //起点显示控件
    @ViewInject(R.id.noSureReservation_qidian_tv)
    private TextView from_tv;
    //终点显示控件
    @ViewInject(R.id.noSureReservation_zhongdian_tv)
    private TextView to_tv;
    //时间显示控件
    @ViewInject(R.id.noSureReservation_shijian_tv)
    private TextView shijian_tv;

    /**
     * 报价列表
     */
    @ViewInject(R.id.noSureReservation_baojia_lv)
    private ListView baojia_lv;

    //滑动列表的适配器
    private NoSureReservationListViewAdapter mAdapter = null;

    /**
     * 数据
     */
    //订单详情
    private OrderModel data = new OrderModel();

    //取消网络请求
    public Callback.Cancelable cancelable = null;
    //加载提示框
    public Dialog loadDialog = null;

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
        // Stops a request still running when the screen goes away. After a request finishes, the
        // dismiss listener has already set the field to null, so this only acts on an unfinished
        // one.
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
        // Dismissing the dialog cancels the request and clears the field, whether onFinished or
        // the user dismisses it. Later dismissals and onDestroy then have nothing left to cancel.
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
        // The first stored UserInfoModel row supplies the token; with no row, the token is sent as
        // an empty string.
        UserInfoModel userInfo = db.findFirst(UserInfoModel.class);
        String token = "";
        if (userInfo != null) {
            token = userInfo.getToken();
        }

        //设置网络参数
        RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/orderclient/acceptOrder");
        // A missing "orderId" extra is sent as "0".
        params.addBodyParameter("id", getIntent().getIntExtra("orderId", 0) + "");
        params.addBodyParameter("token", token);

        //开始请求网络
        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(String json) {
                netError_ll.setVisibility(View.GONE);
                // A status of 1 means success. getIntValue yields 0 when the key is absent, so a
                // reply without a status is treated as a failure and its message is shown.
                JSONObject jo = JSONObject.parseObject(json);

                if (1 == jo.getIntValue("status")) {//获取成功

                    JSONObject djo = jo.getJSONObject("data");
                    //订单详情
                    data.setOrderId(getIntent().getIntExtra("orderId", 0));
                    data.setOrderNo(djo.getString("order_sn"));//订单编号。
                    data.setOrder_depart_city(djo.getString("order_depart_city"));
                    data.setFromDetails(djo.getString("order_depart_details"));
                    data.setOrder_des_city(djo.getString("order_des_city"));
                    data.setToDetails(djo.getString("order_des_details"));
                    data.setCargoBulk(djo.getString("order_bulk"));
                    data.setCargoWeight(djo.getString("order_weight"));
                    data.setCargoType(djo.getString("order_cargo_type"));
                    data.setTime(djo.getString("order_time"));
                    List<OfferModel> offers = new ArrayList<>();

                    //报价
                    JSONArray oja = djo.getJSONArray("offer");
                    // A missing or empty offer array leaves the list empty, so the adapter gets an
                    // empty list rather than null.
                    if (oja != null && oja.size() > 0) {
                        for (int i = 0; i < oja.size(); i++) {
                            JSONObject ojo = oja.getJSONObject(i);
                            OfferModel offer = new OfferModel();
                            offer.setOrderId(getIntent().getIntExtra("orderId", 0));
                            offer.setCompanyId(ojo.getIntValue("logistics_id"));
                            offer.setCompanyName(ojo.getString("logistics_name"));
                            offer.setOffer(ojo.getString("offer_money"));//报价
                            offers.add(offer);
                        }
                    }
                    // The list is replaced on every successful load, so a refresh rebuilds the
                    // quotes instead of adding to them.
                    data.setOfferReservation(offers);
                    // Must run after the model is filled, since initData reads every field from
                    // it.
                    initData();//传数据
                } else {//获取失败
                    // A non-1 status only shows the server message; the error layout stays hidden,
                    // because it was cleared above.
                    CommonUtil.showAlert(NoSureReservationActivity.this, jo.getString("message"));
                }
            }

            @Override
            public void onStarted() {
                // Shows the dialog; its dismissal in onFinished triggers the listener set above.
                loadDialog.show();
            }

            @Override
            public void onFinished() {
                loadDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isHttpError) {
                CommonUtil.showToast(NoSureReservationActivity.this, getResources().getString(R.string.wangluolianjieyichang_tips));
                // Only a transport failure reveals the error layout with its refresh button; a
                // reply with a non-1 status does not.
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
        //取消订单
        title_right_tv.setVisibility(View.VISIBLE);
        // The right-hand title text serves as the cancel-order button, wired in initListener.
        title_right_tv.setText(R.string.quxiaodingdan);
    }

    /**
     * 设置数据
     */
    private void initData() {
        // The scroll view is made visible only here, so the order details appear only after a
        // successful response.
        content_sv.setVisibility(View.VISIBLE);

        no_tv.setText(data.getOrderNo());
        // Joins the departure and destination cities with a hyphen; cities "A" and "B" give "A-B".
        path_tv.setText(data.getOrder_depart_city() + "-" + data.getOrder_des_city());
        // The unit text of R.string.t is appended directly, so a weight of "5" shows as "5"
        // followed by that text; the volume below works the same way with R.string.m3.
        weight_tv.setText(data.getCargoWeight() + getResources().getString(R.string.t));
        type_tv.setText(data.getCargoType());
        bulk_tv.setText(data.getCargoBulk() + getResources().getString(R.string.m3));
        from_tv.setText(data.getFromDetails());
        to_tv.setText(data.getToDetails());
        shijian_tv.setText(data.getTime());

        //初始化列表
        initAdapter();
    }

    /**
     * 初始化列表
     */
    private void initAdapter() {
        // A new adapter is built on each successful load, over the model's current offer list.
        mAdapter = new NoSureReservationListViewAdapter(this, data.getOfferReservation());
        baojia_lv.setAdapter(mAdapter);
    }

    /**
     * 设置监听器
     */
    private void initListener() {
        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh repeats the whole detail request, which hides the error layout again if
                // it succeeds.
                getOrderDetails();
            }
        });

        /**
         * 取消订单
         */
        title_right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only starts after a yes in this confirmation dialog; a no just closes
                // the dialog.
                final AlertDialog dialog = CommonUtil.createDialog(NoSureReservationActivity.this, false);
                CommonUtil.initDialogAndShow(dialog,
                        getString(R.string.tishi),
                        getResources().getString(R.string.quxiaodingdan_tips),
                        getResources().getString(R.string.yes),
                        new View.OnClickListener() {//确定
                            @Override
                            public void onClick(View v) {
                                // The request is started before the confirmation dialog closes;
                                // the loading dialog then takes its place.
                                cancelOrder();//取消订单。
                                dialog.dismiss();
                            }
                        },
                        getResources().getString(R.string.no),
                        new View.OnClickListener() {//取消
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
            }
        });
    }

    /**
     * 取消订单
     */
    private void cancelOrder() {
        //当Dialog取消时取消网络请求
        loadDialog = CommonUtil.getLoadingDialog(this, getResources().getString(R.string.zhengzaitijiao_tips));
        // Uses the same dismiss-to-cancel pattern as getOrderDetails and reuses the shared dialog
        // and request fields.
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
        UserInfoModel userInfo = db.findFirst(UserInfoModel.class);
        String token = "";
        if (userInfo != null) {
            token = userInfo.getToken();
        }

        //设置网络参数
        RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/orderclient/orderCancel");//取消订单
        // The same order id and token as the detail request identify the order to cancel.
        params.addBodyParameter("id", getIntent().getIntExtra("orderId", 0) + "");
        params.addBodyParameter("token", token);

        //开始请求网络
        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(String json) {
                JSONObject jo = JSONObject.parseObject(json);

                if (1 == jo.getIntValue("status")) {//取消成功

                    CommonUtil.showToast(NoSureReservationActivity.this,
                            getResources().getString(R.string.quxiaodingdan_succeed_tips));
                    // Only a status of 1 closes this screen; any other status shows the server
                    // message and keeps the order on screen.
                    finish();
                } else {//取消失败
                    CommonUtil.showAlert(NoSureReservationActivity.this, jo.getString("message"));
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
                // A network failure here only shows a toast; the order stays on screen, and the
                // title button can be pressed again.
                CommonUtil.showToast(NoSureReservationActivity.this, getResources().getString(R.string.wangluolianjieyichang_tips));
            }
        });
    }

}
