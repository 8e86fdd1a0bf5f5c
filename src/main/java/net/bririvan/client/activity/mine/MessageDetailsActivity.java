/*
 * Loads one message's details by the "messageId" extra, shows its page in a WebView, and tells the
 * message list which row was opened. On a status 1 response it stores the returned url and
 * broadcasts "messageDetailsOpen" with the caller's "position" extra, so the list can mark that
 * row read, then loads the page. A network error shows the error panel, whose retry button repeats
 * the same request.
 */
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

import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Description:消息详情
 */
@ContentView(value = R.layout.activity_message_details)
public class MessageDetailsActivity extends BaseFragmentActivity {
    //网络没连接上时展示(网络连接错误)
    @ViewInject(R.id.netError_ll)
    public LinearLayout netError_ll;
    @ViewInject(R.id.netError_refresh_btn)
    public Button refresh_btn;
    @ViewInject(R.id.common_title_name_tv)
    private TextView title_name_tv;
    @ViewInject(R.id.messageDetails_content_wv)
    private WebView content_wv;

    private String url = "";
    private Cancelable cancelable = null;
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
        if (null != cancelable) {
            cancelable.cancel();
        }
    }

    /**
     * Description: 获取消息详情
     */
    private void getMessageDetails() {
        //进度条
        loadDialog = CommonUtil.getLoadingDialog(this, getResources().getString(R.string.zhengzaijiazai_tips));
        // Dismissing the loading dialog, including from onFinished, cancels and clears the pending
        // request.
        loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != cancelable) {
                    cancelable.cancel();
                    cancelable = null;
                }
            }
        });

        RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/Webclient/messageDetails");
        // A missing extra is sent as "0".
        params.addBodyParameter("id", getIntent().getIntExtra("messageId", 0) + "");
        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                netError_ll.setVisibility(View.GONE);
                JSONObject jo = JSONObject.parseObject(json);
                if (1 == jo.getIntValue("status")) {
                    JSONObject djo = jo.getJSONObject("data");
                    url = djo.getString("url");
                    // Sent only on success and before the page loads. The position is -1 when the
                    // extra is missing, and the receiver ignores that value.
                    Intent in = new Intent("messageDetailsOpen");
                    in.putExtra("position", getIntent().getIntExtra("position", -1));
                    sendBroadcast(in);
                    initData();
                } else {
                    CommonUtil.showAlert(MessageDetailsActivity.this, jo.getString("message"));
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
                CommonUtil.showToast(MessageDetailsActivity.this, getResources().getString(R.string.wangluolianjieyichang_tips));
                // The panel stays visible until a later successful response hides it.
                netError_ll.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * Description: 初始化
     */
    private void init() {
        initView();
        getMessageDetails();
        initListener();
    }

    /**
     * Description: 界面相关的加载
     */
    private void initView() {
        title_name_tv.setText(getString(R.string.xiaoxixiangqing));
    }

    /**
     * Description: 初始化数据
     */
    private void initData() {
        // fastjson returns null when "data" has no "url" key, and in that case the WebView is left
        // as it was.
        if (null != url) {
            content_wv.loadUrl("http://" + url);
        }
    }

    /**
     * Description: 监听
     */
    private void initListener() {

        //重新刷新按钮点击
        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the request for the same messageId extra.
                getMessageDetails();
            }
        });
    }
}
