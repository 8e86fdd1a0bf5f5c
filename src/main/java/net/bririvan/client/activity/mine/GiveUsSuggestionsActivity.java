/*
 * Loads a web page whose address the server supplies and lets the signed-in user send a written
 * suggestion. On creation init() sets the title, posts a request with key "suggest" to fetch the
 * page address, and wires the listeners. A successful reply stores data.url, and initData() opens
 * it in the WebView. A network error shows the error layout, whose refresh button repeats the same
 * fetch. sendSuggestions() posts the stored user's token and the typed text, and both requests
 * share the cancelable and loadDialog fields.
 */
package net.bririvan.client.activity.mine;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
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
 * 给我们建议界面
 */
@ContentView(R.layout.activity_give_us_suggestions)
public class GiveUsSuggestionsActivity extends BaseFragmentActivity {
    /**
     * Holds whichever request started last, the page-address fetch or the suggestion post;
     * dismissing the current loading dialog or destroying the activity cancels it.
     */
    private Callback.Cancelable cancelable = null;// 网络请求实例

    // 标题栏
    @ViewInject(R.id.common_title_name_tv)
    private TextView title_name_tv = null;// 标题

    // 用户建议布局
    @ViewInject(R.id.giveUsSuggestions_et)
    private EditText suggestions_et = null;// 建议输入框

    @ViewInject(R.id.giveUsSuggestions_btn)
    private Button send_btn = null;// 发送按钮

    // url布局
    @ViewInject(R.id.giveUsSuggestions_content_wv)
    private WebView content_wv = null;// 建议url

    // 网络异常布局
    @ViewInject(R.id.netError_ll)
    public LinearLayout netError_ll = null;
    @ViewInject(R.id.netError_refresh_btn)
    public Button refresh_btn = null;


    // url地址
    private String url = "";

    /**
     * Created on the first send and reused by later sends.
     */
    private DbUtils db = null;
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
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    // 获取网页文章信息
    private void getGiveUsSuggestionsData() {

        // Built before post() because onStarted shows it; its dismiss listener cancels and clears
        // the request, which runs on every onFinished as well as when the user closes the dialog.
        loadDialog = CommonUtil.getLoadingDialog(this, getResources().getString(R.string.zhengzaijiazai_tips));
        loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cancelable != null) {
                    cancelable.cancel();
                    cancelable = null;
                }
            }
        });
        RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/Else/getArticlePath");
        params.addBodyParameter("key", "suggest");
        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                // Any reply, even one with a failing status, hides the network error layout left
                // visible by an earlier onError.
                netError_ll.setVisibility(View.GONE);
                JSONObject jo = JSONObject.parseObject(json);
                if (1 == jo.getIntValue("status")) {
                    JSONObject djo = jo.getJSONObject("data");
                    url = djo.getString("url");
                    initData();
                } else {
                    CommonUtil.showAlert(GiveUsSuggestionsActivity.this, jo.getString("message"));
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
                CommonUtil.showToast(GiveUsSuggestionsActivity.this, getResources().getString(R.string.wangluolianjieyichang_tips));
                // Showing netError_ll exposes refresh_btn, whose listener calls this same method
                // again.
                netError_ll.setVisibility(View.VISIBLE);
            }
        });
    }

    private void init() {
        initView();
        // The fetch is asynchronous, so initListener() completes before any reply arrives.
        getGiveUsSuggestionsData();
        initListener();
    }

    private void initView() {
        title_name_tv.setText(getString(R.string.geiwomenjianyi));// 标题

    }

    private void initData() {
        if (url != null) {
            content_wv.loadUrl("http://" + url);
        }

    }

    private void initListener() {

        // 发送
        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSuggestions();
            }
        });

        // 刷新
        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGiveUsSuggestionsData();
            }
        });

        // 内容改变监听
        suggestions_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is enabled whenever the input holds at least one character and
                // disabled when it becomes empty, so an empty suggestion cannot be sent once the
                // user has typed.
                if (!TextUtils.isEmpty(s)) {
                    send_btn.setEnabled(true);
                } else {
                    send_btn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    // 发送建议
    private void sendSuggestions() {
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

        // The database helper is created lazily on the first send and kept in the field.
        if (db == null) {
            db = new DbUtils(this);
        }
        // With no stored user the token stays an empty string and is still sent.
        String token = "";
        UserInfoModel userInfo = db.findFirst(UserInfoModel.class);
        if (userInfo != null) {
            token = userInfo.getToken();
        }

        RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/userclient/giveSugg");
        params.addBodyParameter("token", token);
        params.addBodyParameter("content", suggestions_et.getText().toString());

        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                JSONObject jo = JSONObject.parseObject(json);
                // On status 1 the server message is shown as a toast and the input is cleared,
                // which through the TextWatcher disables the send button; any other status shows
                // the message in an alert and keeps the text.
                if (1 == jo.getIntValue("status")) {
                    CommonUtil.showToast(GiveUsSuggestionsActivity.this, jo.getString("message"));
                    suggestions_et.setText("");
                } else {
                    CommonUtil.showAlert(GiveUsSuggestionsActivity.this, jo.getString("message"));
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
                // A network failure only shows a toast; the typed text stays so the user can send
                // again.
                CommonUtil.showToast(GiveUsSuggestionsActivity.this, getResources().getString(R.string.wangluolianjieyichang_tips));
            }
        });
    }
}
