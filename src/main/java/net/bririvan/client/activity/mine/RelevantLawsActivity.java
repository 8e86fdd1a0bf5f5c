package net.bririvan.client.activity.mine;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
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

/**
 * 相关法律
 */
@ContentView(R.layout.activity_relevant_laws)
public class RelevantLawsActivity extends BaseFragmentActivity {

    //网络错误时的布局
    @ViewInject(R.id.netError_ll)
    public LinearLayout netError_ll;
    //网络错误时的刷新按钮
    @ViewInject(R.id.netError_refresh_btn)
    public Button refresh_btn;

    //标题
    @ViewInject(R.id.common_title_name_tv)
    private TextView title_name_tv;

    //显示内容
    @ViewInject(R.id.relevantLaws_content_wv)
    private WebView content_wv;

    //链接
    private String url = "";

    //取消网络请求
    private Callback.Cancelable cancelable = null;
    //加载提示框
    private Dialog loadDialog = null;

    //跳转设置
    private Intent intent = null;

    //类型（1相关法律，2注册协议，默认1）
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化
        init();
    }

    @Override
    protected void onDestroy() {
        // Cancels a request still running on exit; a finished one has already been cleared by the
        // dismiss listener.
        super.onDestroy();
        //取消网络请求
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    /**
     * 获取相关法律数据
     */
    private void getRelevantLawsData() {
        //当Dialog取消时取消网络请求
        loadDialog = CommonUtil.getLoadingDialog(this, getResources().getString(R.string.zhengzaijiazai_tips));
        // Dismissal, by onFinished or by the user, cancels and clears the current request.
        loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cancelable != null) {
                    cancelable.cancel();
                    cancelable = null;
                }
            }
        });

        //设置网络参数
        RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/Else/getArticlePath");
        // Depends on initView having read type first. A value other than 1 or 2 sends no key at
        // all.
        if (1 == type) {
            params.addBodyParameter("key", "law");
        } else if (2 == type) {
            params.addBodyParameter("key", "register");
        }

        //开始请求网络
        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                netError_ll.setVisibility(View.GONE);

                JSONObject jo = JSONObject.parseObject(json);
                // A missing status reads as 0 and counts as a failure, so the server message is
                // shown.
                if (1 == jo.getIntValue("status")) {//获取成功

                    JSONObject djo = jo.getJSONObject("data");
                    url = djo.getString("url");
                    initData();//传值
                } else {//获取失败
                    CommonUtil.showAlert(RelevantLawsActivity.this, jo.getString("message"));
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
                CommonUtil.showToast(RelevantLawsActivity.this, getResources().getString(R.string.wangluolianjieyichang_tips));
                // Only transport failures reveal the error layout with its refresh button.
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
        //获取相关法律数据
        getRelevantLawsData();
        //设置监听器
        initListener();
    }

    /**
     * 初始化显示
     */
    private void initView() {
        // Read here, because init calls initView before getRelevantLawsData uses the value. Any
        // value other than 1 or 2 leaves the title text unchanged.
        type = getIntent().getIntExtra("type", 1);
        if (1 == type) {
            title_name_tv.setText(getString(R.string.xiangguanfalv));
        } else if (2 == type) {
            title_name_tv.setText(getString(R.string.donghuahangxieyi2));
        }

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
                // Refresh reuses the type already read, so it requests the same page again.
                getRelevantLawsData();
            }
        });
    }
}
