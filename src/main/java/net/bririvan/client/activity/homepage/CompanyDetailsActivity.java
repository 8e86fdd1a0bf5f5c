/*
 * Shows one logistics company's details. On creation it binds the views, posts the company id from
 * the launching intent to the details endpoint, copies the JSON reply into one CompanyModel and
 * fills the labels from it. The request's Cancelable is shared by the loading dialog, which
 * cancels it when dismissed, and by onDestroy. The click handlers read the same model to open the
 * profile, route, vehicle, comment and directional-shipping screens or to place a call, so before
 * the first successful reply they pass whatever the new model holds. A failed request shows the
 * network-error panel, whose refresh button repeats the request.
 */
package net.bririvan.client.activity.homepage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.bririvan.client.R;
import net.bririvan.client.activity.mine.CommentListActivity;
import net.bririvan.client.activity.mine.CompanyInfoActivity;
import net.bririvan.client.base.BaseFragmentActivity;
import net.bririvan.client.model.CompanyModel;
import net.bririvan.client.utils.CommonUtil;
import net.bririvan.client.utils.HttpUtils;
import net.bririvan.client.utils.RequestCallBack;

import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The xUtils ContentView annotation names the layout, and each ViewInject field is filled from the
 * view with the given id.
 */
@ContentView(R.layout.activity_companydetails)
public class CompanyDetailsActivity extends BaseFragmentActivity {

    /**
     * Made visible by a failed request and hidden again by the next reply that reaches onSuccess.
     */
    @ViewInject(R.id.netError_ll)
    public LinearLayout netError_ll;// 网络异常

    @ViewInject(R.id.netError_refresh_btn)
    public Button refresh_btn;// 刷新

    @ViewInject(R.id.companyDetails_logo_iv)
    private ImageView img_iv;// 头像

    @ViewInject(R.id.companyDetails_name_tv)
    private TextView name_tv;// 名称

    @ViewInject(R.id.companyDetails_dizhi_tv)
    private TextView address_tv;// 地址

    @ViewInject(R.id.companyDetails_phone_iv)
    private ImageView phone_iv;// 拨打电话

    @ViewInject(R.id.companyDetails_jianjie_tv)
    private TextView brief_tv;// 简介

    @ViewInject(R.id.companyDetails_xianluzhanshi_rl)
    private RelativeLayout path_rl;// 查看线路

    @ViewInject(R.id.companyDetails_xianluzhanshi_tv)
    private TextView pathNum_tv;// 查看线路条数

    @ViewInject(R.id.companyDetails_cheliangzhanshi_rl)
    private RelativeLayout car_rl;// 查看车辆

    @ViewInject(R.id.companyDetails_cheliangzhanshi_tv)
    private TextView carNum_tv;// 查看车辆数量

    @ViewInject(R.id.companyDetails_shoudaodepinglun_rl)
    private RelativeLayout comment_rl;// 查看评论

    @ViewInject(R.id.companyDetails_shoudaodepinglun_tv)
    private TextView commentNum_tv;// 查看评论条数

    @ViewInject(R.id.companyDetails_btn)
    private Button orders_btn;// 发起定向运输

    @ViewInject(R.id.common_title_name_tv)
    private TextView title_name_tv;// 标题

    /**
     * tv1 to tv6 show up to six arrival addresses in order; initArrive hides those whose address
     * is an empty string.
     */
    @ViewInject(R.id.list_item_pathShow_tv1)
    private TextView tv1;

    @ViewInject(R.id.list_item_pathShow_tv2)
    private TextView tv2;

    @ViewInject(R.id.list_item_pathShow_tv3)
    private TextView tv3;

    @ViewInject(R.id.list_item_pathShow_tv4)
    private TextView tv4;

    @ViewInject(R.id.list_item_pathShow_tv5)
    private TextView tv5;

    @ViewInject(R.id.list_item_pathShow_tv6)
    private TextView tv6;

    /**
     * Stays as the layout sets it until initData makes it visible after the first reply with
     * status 1.
     */
    @ViewInject(R.id.companyDetails_content_sv)
    private ScrollView content_sv;

    /**
     * Recommendation badge, touched only when the screen is opened with isHomePage true.
     */
    @ViewInject(R.id.elv_child_item_tv_t)
    private TextView elv_child_item_tv_t;


    /**
     * One model instance for the activity's life; each successful reply overwrites its fields in
     * place rather than replacing it.
     */
    private CompanyModel data = new CompanyModel();

    /**
     * Handle of the request in flight, or null once the loading dialog's dismissal has cancelled
     * it.
     */
    private Cancelable cancelable = null;
    private Dialog loadDialog = null;

    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;

    /**
     * Shared by the click handlers, each of which builds a new Intent into it before starting the
     * next screen.
     */
    private Intent intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup, including the first network request, happens here rather than in onStart, so
        // returning to this screen does not reload it.
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a request still pending so its callbacks do not update views after the activity
        // is gone.
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    /**
     * 获取物流公司详细信息
     */
    private void getCompanyDetails() {
        // A new dialog is built on every call, so each refresh replaces the previous dialog in the
        // field.
        loadDialog = CommonUtil.getLoadingDialog(CompanyDetailsActivity.this,
                getResources().getString(R.string.zhengzaijiazai_tips));
        // Any dismissal cancels the request and clears the handle, including the dismissal in
        // onFinished, which then cancels a request that has already completed.
        loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cancelable != null) {
                    cancelable.cancel();
                    cancelable = null;
                }
            }
        });
        RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/indexclient/logisticsdetails.html");
        // The id is sent as a decimal string; without a companyId extra it becomes "0".
        params.addBodyParameter("id",getIntent().getIntExtra("companyId", 0)+"");
        // The returned Cancelable is kept so the dialog listener and onDestroy can stop this
        // request.
        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // Clears an error panel left by an earlier failed attempt before the reply is
                // parsed.
                netError_ll.setVisibility(View.GONE);
                JSONObject jo = JSONObject.parseObject(result);
                // Only status 1 fills the model; for example a reply with status 0 shows its
                // message in an alert and leaves the model and views as they were.
                if (1 == jo.getIntValue("status")) {
                    JSONObject djo=jo.getJSONObject("data");
                    // The three counts sit directly under data; fastjson's getIntValue gives 0 for
                    // an absent key, so a missing count shows as 0.
                    data.setPathNum(djo.getIntValue("wire_num"));
                    data.setCarNum(djo.getIntValue("car_num"));
                    data.setCommentNum(djo.getIntValue("comment_num"));

                    // The company's own fields sit one level deeper, under data.details, and
                    // getString gives null for any absent key.
                    JSONObject dejo = djo.getJSONObject("details");
                    data.setCompanyId(dejo.getIntValue("logistics_id"));
                    data.setName(dejo.getString("logistics_name"));
                    data.setAddress(dejo.getString("logistics_address"));
                    data.setPhone(dejo.getString("logistics_phone"));
                    data.setImg(dejo.getString("logistics_img"));
                    data.setBrief(dejo.getString("logistics_brief"));
                    data.setArrive_one(dejo.getString("arrive_one"));
                    data.setArrive_two(dejo.getString("arrive_two"));
                    data.setArrive_three(dejo.getString("arrive_three"));
                    data.setArrive_four(dejo.getString("arrive_four"));
                    data.setArrive_five(dejo.getString("arrive_five"));
                    data.setArrive_six(dejo.getString("arrive_six"));

                    // The reply's keys differ from the setter names; the same reply keys are
                    // reused when these values are forwarded to CompanyInfoActivity.
                    data.setBusinessLicenseImg(dejo.getString("businessLicenseImg"));
                    data.setCompanyImg(dejo.getString("companyImg"));
                    data.setRoadPermitImg(dejo.getString("OPOHTImg"));
                    data.setTaxRegistrationImg(dejo.getString("torontoHospitalImg"));
                    data.setCorpImg(dejo.getString("corpImg"));

                    // Runs only after every model field above has been set, since initData reads
                    // all of them.
                    initData();
                } else {
                    CommonUtil.showAlert(CompanyDetailsActivity.this, jo
                            .getString("message"));
                }
            }

            @Override
            public void onStarted() {
                // Shows the dialog built in getCompanyDetails for this request.
                loadDialog.show();
            }

            @Override
            public void onFinished() {
                // This dismissal also fires the dismiss listener set above.
                loadDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isHttpError) {
                // On failure only the toast and error panel change; content already shown stays
                // visible.
                CommonUtil.showToast(
                        CompanyDetailsActivity.this,
                        getResources().getString(
                                R.string.wangluolianjieyichang_tips));
                netError_ll.setVisibility(View.VISIBLE);
            }
        });
    }

    private void init() {
        // initView also prepares the image loader, which initData needs when a successful reply
        // arrives.
        initView();
        getCompanyDetails();
        initListener();
    }

    private void initView() {
        initImageLoader();
        title_name_tv.setText(getIntent().getStringExtra("name"));
        // isHomePage defaults to true, so the order button and badge appear unless the caller
        // passes false.
        if (getIntent().getBooleanExtra("isHomePage", true)) {
            orders_btn.setVisibility(View.VISIBLE);
            initchengxingrenzheng();
        } else {
            // INVISIBLE, not GONE, so the button keeps its space in the layout.
            orders_btn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 根据是否推荐显示认证标识
     */
    private void initchengxingrenzheng() {
        // The flag is compared as the string "1"; any other value hides the badge.
        if (getIntent().getStringExtra("is_recommend").equals("1")) {
            elv_child_item_tv_t.setVisibility(View.VISIBLE);
        } else {
            elv_child_item_tv_t.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        img_iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Forwards the model's fields to the profile screen under the reply's own key
                // names; companyId is passed as a string here, while the other screens receive it
                // as an int.
                intent = new Intent(CompanyDetailsActivity.this,
                        CompanyInfoActivity.class);
                intent.putExtra("companyId", String.valueOf(data.getCompanyId()));
                intent.putExtra("logistics_name", data.getName());
                intent.putExtra("img", data.getImg());

                intent.putExtra("arrive_one", data.getArrive_one());
                intent.putExtra("arrive_two", data.getArrive_two());
                intent.putExtra("arrive_three", data.getArrive_three());
                intent.putExtra("arrive_four", data.getArrive_four());
                intent.putExtra("arrive_five", data.getArrive_five());
                intent.putExtra("arrive_six", data.getArrive_six());
                intent.putExtra("logistics_address", data.getAddress());
                intent.putExtra("logistics_phone", data.getPhone());

                intent.putExtra("businessLicenseImg", data.getBusinessLicenseImg());
                intent.putExtra("companyImg", data.getCompanyImg());
                intent.putExtra("OPOHTImg", data.getRoadPermitImg());
                intent.putExtra("torontoHospitalImg", data.getTaxRegistrationImg());
                intent.putExtra("corpImg", data.getCorpImg());

                intent.putExtra("logistics_brief", data.getBrief());

                startActivity(intent);
            }
        });

        // Repeats the whole request, building a new loading dialog and handle.
        refresh_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getCompanyDetails();
            }
        });

        orders_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(CompanyDetailsActivity.this,
                        DirectionalSendOutActivity.class);
                // pathId, form and to are passed through from the intent that opened this screen,
                // with pathId defaulting to 0.
                intent.putExtra("companyId", data.getCompanyId());
                intent.putExtra("pathId",
                        getIntent().getIntExtra("pathId", 0));
                intent.putExtra("name", data.getName());
                intent.putExtra("img", data.getImg());
                intent.putExtra("form", getIntent().getStringExtra("form"));
                intent.putExtra("to", getIntent().getStringExtra("to"));
                startActivity(intent);
            }
        });

        // Opens the route list for this company, keyed by its integer id.
        path_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(CompanyDetailsActivity.this,
                        PathShowActivity.class);
                intent.putExtra("companyId", data.getCompanyId());
                startActivity(intent);
            }
        });
        // Opens the vehicle list for this company, keyed by its integer id.
        car_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(CompanyDetailsActivity.this,
                        CarShowActivity.class);
                intent.putExtra("companyId", data.getCompanyId());
                startActivity(intent);
            }
        });
        comment_rl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(CompanyDetailsActivity.this,
                        CommentListActivity.class);
                intent.putExtra("companyId", data.getCompanyId());
                // isMe false tells the comment list it is showing another company's comments.
                intent.putExtra("isMe", false);
                startActivity(intent);
            }
        });
        phone_iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks for confirmation first, showing the number as the dialog message.
                AlertDialog dialog = CommonUtil.createDialog(
                        CompanyDetailsActivity.this, false);
                CommonUtil.initDialogAndShow(
                        dialog,
                        getResources().getString(R.string.shifoubodadianhua_tips),
                        data.getPhone(),
                        getResources().getString(R.string.queding),
                        new OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // ACTION_CALL dials directly instead of opening the dialer; if
                                // starting it throws, for example when the call is not allowed, a
                                // toast reports the failure and the dialog closes either way.
                                Intent intent = new Intent(
                                        Intent.ACTION_CALL, Uri.parse("tel:"
                                        + data.getPhone()));
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                    CommonUtil
                                            .showToast(
                                                    CompanyDetailsActivity.this,
                                                    getResources()
                                                            .getString(
                                                                    R.string.qidong_fail_tips));
                                }
                                dialog.dismiss();
                            }
                        },
                        getResources().getString(R.string.quxiao),
                        new OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // Cancel only closes the dialog.
                                dialog.dismiss();
                            }
                        });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request code 1001 is handled; every other code falls through the
        // switch.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    // data here is the result Intent parameter, which hides the model field of the
                    // same name inside this method.
                    if (data.getSerializableExtra("model") != null) {
                        Intent intent = new Intent(
                                CompanyDetailsActivity.this,
                                DirectionalSendOutActivity.class);
                        intent.putExtra("modelOk",
                                data.getSerializableExtra("model"));
                        startActivityForResult(intent, 1002);
                    }

                    break;
            }
        }
    }

    /**
     * 数据的填充
     */
    private void initData() {
        // The content area first becomes visible here, so it stays as laid out until a reply
        // succeeds.
        content_sv.setVisibility(View.VISIBLE);
        name_tv.setText(data.getName());
        address_tv.setText(data.getAddress());
        brief_tv.setText(data.getBrief());
        // The count is followed by a unit string, so 3 routes shows as "3" plus the unit text.
        pathNum_tv.setText(data.getPathNum() + getResources().getString(R.string.tiao));
        carNum_tv.setText(data.getCarNum() + getResources().getString(R.string.liang));
        commentNum_tv.setText(data.getCommentNum() + getResources().getString(R.string.tiao));


        // Each line is the label, its index, " : " and the address; an arrive_one of "X" gives the
        // label followed by "1 : X".
        tv1.setText(getResources().getString(R.string.fahuodizhi) + "1 : " + data.getArrive_one());
        tv2.setText(getResources().getString(R.string.fahuodizhi) + "2 : " + data.getArrive_two());
        tv3.setText(getResources().getString(R.string.fahuodizhi) + "3 : " + data.getArrive_three());
        tv4.setText(getResources().getString(R.string.fahuodizhi) + "4 : " + data.getArrive_four());
        tv5.setText(getResources().getString(R.string.fahuodizhi) + "5 : " + data.getArrive_five());
        tv6.setText(getResources().getString(R.string.fahuodizhi) + "6 : " + data.getArrive_six());

        // Runs after the texts are set; it only hides rows and never shows them again, so a row
        // hidden once stays hidden across refreshes.
        initArrive();
        // The logo loads with the options from initImageLoader, which show placeholders for an
        // empty URI or a failed load.
        imageLoader.displayImage(data.getImg(), img_iv, options);
    }

    /**
     * 将未填写的发货地址和简介隐藏起来
     */
    private void initArrive() {
        // Only an exact empty string hides a row; the six checks are independent, so any mix of
        // rows may remain.
        if (data.getArrive_six().equals("")) {
            tv6.setVisibility(View.GONE);
        }

        if (data.getArrive_five().equals("")) {
            tv5.setVisibility(View.GONE);
        }

        if (data.getArrive_four().equals("")) {
            tv4.setVisibility(View.GONE);
        }

        if (data.getArrive_three().equals("")) {
            tv3.setVisibility(View.GONE);
        }

        if (data.getArrive_two().equals("")) {
            tv2.setVisibility(View.GONE);
        }

        if (data.getArrive_one().equals("")) {
            tv1.setVisibility(View.GONE);
        }

        if (data.getBrief().equals("")) {
            brief_tv.setVisibility(View.GONE);
        }
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        // The stub image shows while loading and for an empty URI, the error image on failure;
        // images are cached in memory but not on disk.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loading_empty_square_img)
                .showImageForEmptyUri(R.drawable.loading_empty_square_img)
                .showImageOnFail(R.drawable.loading_error_square_img)
                .cacheInMemory(true).cacheOnDisc(false).build();
    }
}
