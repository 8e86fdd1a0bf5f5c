/*
 * Shows a paged list of the signed-in user's messages, lets the user clear them all or remove one
 * by position, and keeps each row's read flag in step with the details screen. onCreate runs init,
 * which registers the receiver, wires the pull-to-refresh layout and adapter, fetches page 1, and
 * then attaches click listeners. Pulling down resets pageIndex to 1 and sets isRefresh, so the
 * next non-empty page replaces datas. Pulling up advances pageIndex and appends. The one datas
 * list is handed to the adapter once and pushed back to it after every change, and a
 * "messageDetailsOpen" broadcast marks a row as read.
 */
package net.bririvan.client.activity.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import net.bririvan.client.R;
import net.bririvan.client.adapter.MessageCenterListViewAdapter;
import net.bririvan.client.base.BaseFragmentActivity;
import net.bririvan.client.custom.pulltorefresh.PullToRefreshLayout;
import net.bririvan.client.model.MessageModel;
import net.bririvan.client.model.UserInfoModel;
import net.bririvan.client.utils.CommonUtil;
import net.bririvan.client.utils.DbUtils;
import net.bririvan.client.utils.HttpUtils;
import net.bririvan.client.utils.RequestCallBack;

import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Description:消息中心
 */
@ContentView(value = R.layout.activity_message_center)
public class MessageCenterActivity extends BaseFragmentActivity {
    //网络没连接上时展示(网络连接错误)
    @ViewInject(R.id.netError_ll)
    public LinearLayout netError_ll;
    /**
     * Retry button inside netError_ll; it behaves like a pull-down refresh, starting again from
     * page 1.
     */
    @ViewInject(R.id.netError_refresh_btn)
    public Button refresh_btn;
    @ViewInject(R.id.refresh_view)
    public PullToRefreshLayout ptrl;//刷新
    @ViewInject(R.id.common_title_name_tv)
    private TextView title_name_tv;//标题名称
    @ViewInject(R.id.common_title_right_tv)
    private TextView title_right_tv;
    @ViewInject(R.id.messageCenter_lv)
    private ListView contentLv;

    private MessageCenterListViewAdapter mAdapter = null;//适配器
    private List<MessageModel> datas = new ArrayList<MessageModel>();
    /**
     * 1-based page sent as "p"; it is advanced before a load-more request and stepped back when
     * that request fails.
     */
    private int pageIndex = 1;//页码
    /**
     * Last "also" value from the server. 0 disables pull-up, and together with an empty list it
     * makes the clear button show a toast instead of the confirm dialog.
     */
    private int more = 3;
    /**
     * True until the first response, success or error, arrives. That response answers the initial
     * load rather than a pull gesture, so no refresh or load-more finish is reported to the layout
     * for it.
     */
    private boolean isOne = true;
    /**
     * Chooses whether a non-empty page replaces datas or is appended to it, and whether the layout
     * gets refreshFinish or loadmoreFinish.
     */
    private boolean isRefresh = true;//是否正在刷新
    /**
     * Handle of the request in flight; it is cancelled on destroy and when the loading dialog is
     * dismissed.
     */
    private Cancelable cancelable = null;
    /**
     * A new dialog is created for each request, and its dismiss listener cancels that request.
     */
    private Dialog loadDialog = null;
    private Intent intent = null;
    private DbUtils db = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBroadcastReceiver, which initView calls during onCreate.
        unregisterReceiver(mBroadcastReceiver);
        if (null != cancelable) {
            cancelable.cancel();
        }
    }

    /**
     * Description: 获取消息列表
     */
    private void getMessagesList() {
        //进度条
        loadDialog = CommonUtil.getLoadingDialog(this, getResources().getString(R.string.zhengzaijiazai_tips));
        // Dismissal cancels the request and clears the handle, so a back press while loading
        // aborts the fetch. onFinished also dismisses the dialog once the request is over.
        loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != cancelable) {
                    cancelable.cancel();
                    cancelable = null;
                }
            }
        });
        DbUtils db = new DbUtils(MessageCenterActivity.this);
        // The token comes from the first stored UserInfoModel; with no stored user, an empty token
        // is posted.
        UserInfoModel userInfo = db.findFirst(UserInfoModel.class);//获取用户信息
        String token = "";
        if (userInfo != null) {
            token = userInfo.getToken();
        }

        RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/userclient/messageCentre");
        params.addBodyParameter("token", token);
        params.addBodyParameter("p", pageIndex + "");
        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                netError_ll.setVisibility(View.GONE);
                JSONObject jo = JSONObject.parseObject(json);
                // Status 1 is success. Any other status shows the server message in an alert and
                // undoes a load-more page increment.
                if (1 == jo.getIntValue("status")) {
                    JSONArray dja = jo.getJSONArray("data");

                    if (dja != null && dja.size() > 0) {
                        // The list is cleared only when new rows have arrived, so a refresh
                        // replaces the old rows instead of duplicating them.
                        if (isRefresh) {//如果是刷新清空
                            datas.clear();
                        }
                        for (int i = 0; i < dja.size(); i++) {
                            JSONObject djo = dja.getJSONObject(i);
                            MessageModel message = new MessageModel();
                            message.setMessageId(djo.getIntValue("message_id"));
                            message.setTime(djo.getString("message_time"));
                            message.setTitle(djo.getString("message_title"));
                            message.setReadStatus(djo.getInteger("message_read"));
                            datas.add(message);
                        }
                        mAdapter.update(datas);
                    } else {
                        // Empty data on page 1 shows the server message and empties the list. On a
                        // later page the list stays as it was. For example, with 20 rows a
                        // load-more for p=3 that returns nothing keeps the 20 rows, and pageIndex
                        // stays at 3.
                        if (1 == pageIndex) {
                            CommonUtil.showToast(MessageCenterActivity.this, jo.getString("message"));
                            // A refresh that comes back empty empties the list too.
                            datas.clear();
                            mAdapter.update(datas);
                        }
                    }
                    // A nonzero value does not re-enable pull-up here; refresh and retry re-enable
                    // it before their request.
                    more = jo.getIntValue("also");
                    if (more == 0) {
                        ptrl.setEnabledPullUp(false);
                    }
                } else {
                    CommonUtil.showAlert(MessageCenterActivity.this, jo.getString("message"));
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                }
                // The first response only clears the flag, because no pull gesture is waiting for
                // a finish call.
                if (isOne) {
                    isOne = false;
                } else if (isRefresh) {
                    ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);//成功
                } else {
                    ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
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
                CommonUtil.showToast(MessageCenterActivity.this, getResources().getString(R.string.wangluolianjieyichang_tips));
                // Rolls back the increment made by onLoadMore. For example, if a load-more from
                // page 2 to 3 fails, pageIndex returns to 2, so the next pull-up asks for page 3
                // again.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                // Only a failure of the initial load shows the full-screen error panel. Later
                // failures just end the pull gesture with FAIL.
                if (isOne) {
                    netError_ll.setVisibility(View.VISIBLE);
                    isOne = false;
                } else if (isRefresh) {
                    ptrl.refreshFinish(PullToRefreshLayout.FAIL);//失败
                } else {
                    ptrl.loadmoreFinish(PullToRefreshLayout.FAIL);
                }
            }

        });
    }

    /**
     * Description: 初始化
     */
    private void init() {
        // initView must run before the fetch, because the callbacks use mAdapter and ptrl and the
        // receiver must already be registered.
        initView();
        getMessagesList();
        initListener();
    }

    /**
     * Description: 界面相关的加载
     */
    private void initView() {
        registerBroadcastReceiver();//注册广播
        title_name_tv.setText(R.string.xiaoxizhongxin);
        title_right_tv.setText(getString(R.string.qingkong));
        title_right_tv.setVisibility(View.VISIBLE);
        ptrl.setEnabledPullDown(true);
        ptrl.setEnabledPullUp(true);
        ptrl.setOnRefreshListener(new MyRefreshListener());
        initAdapter();
        // Broadcasts the "messageOpen" action each time this screen is created.
        sendBroadcast(new Intent("messageOpen"));
    }

    /**
     * Description: 适配器初始化
     */
    private void initAdapter() {
        // The adapter gets the same datas list that later update calls pass back to it.
        mAdapter = new MessageCenterListViewAdapter(this, datas);
        contentLv.setAdapter(mAdapter);
    }

    /**
     * Description: 监听
     */
    private void initListener() {
        //清空
        title_right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the server reported no more pages and the list is empty, there is nothing
                // to clear.
                if (0 == more && 0 == datas.size()) {
                    CommonUtil.showToast(MessageCenterActivity.this, getString(R.string.msg_clear_tips));
                } else {
                    final AlertDialog dialog = CommonUtil.createDialog(MessageCenterActivity.this, false);
                    CommonUtil.initDialogAndShow(dialog, MessageCenterActivity.this.getString(R.string.tishi), MessageCenterActivity.this.getString(R.string.shanchu_tips), MessageCenterActivity.this.getString(R.string.queding), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The id "all" clears every message; the position argument is not used
                            // on that branch.
                            delMessage("all", 0);
                            dialog.dismiss();
                        }
                    }, MessageCenterActivity.this.getString(R.string.quxiao), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                }
            }
        });

        //重新刷新按钮点击
        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isRefresh = true;
                pageIndex = 1;
                ptrl.setEnabledPullUp(true);
                getMessagesList();
            }
        });
    }


    /**
     * Posts a delete for the given id, either "all" or a single message id, and on success mirrors
     * it locally. For a single delete, position must be that message's current index in datas.
     */
    public void delMessage(final String id, final int position) {
        //进度条
        loadDialog = CommonUtil.getLoadingDialog(this, getResources().getString(R.string.zhengzaitijiao_tips));
        loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != cancelable) {
                    cancelable.cancel();
                    cancelable = null;
                }
            }
        });
        // Created on first use and reused by later deletes.
        if (null == db) {
            db = new DbUtils(MessageCenterActivity.this);
        }
        UserInfoModel userInfo = db.findFirst(UserInfoModel.class);//获取用户信息
        String token = "";
        if (userInfo != null) {
            token = userInfo.getToken();
        }

        RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/Userextends/deleteMess");
        params.addBodyParameter("token", token);
        params.addBodyParameter("id", id);
        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                JSONObject jo = JSONObject.parseObject(json);
                if (1 == jo.getIntValue("status")) {
                    CommonUtil.showToast(MessageCenterActivity.this, jo.getString("message"));
                    if ("all".equals(id)) {
                        // After clearing everything the server has no further pages, so load-more
                        // is switched off.
                        more = 0;
                        ptrl.setEnabledPullUp(false);
                        datas.clear();
                        mAdapter.update(datas);
                    } else {
                        // Removes by index, so position must still point at the deleted row when
                        // the response arrives.
                        datas.remove(position);
                        mAdapter.update(datas);
                    }
                } else {
                    CommonUtil.showAlert(MessageCenterActivity.this, jo.getString("message"));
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
                // On failure the list is left unchanged.
                CommonUtil.showToast(MessageCenterActivity.this, getResources().getString(R.string.wangluolianjieyichang_tips));
            }

        });
    }

    /**
    * Description:注册广播
    */
    public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        // Only the action sent by MessageDetailsActivity after a detail loads is received.
        myIntentFilter.addAction("messageDetailsOpen");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    class MyRefreshListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // A refresh restarts paging, so pull-up is re-enabled; the response turns it off again
            // if "also" is 0.
            isRefresh = true;
            pageIndex = 1;
            ptrl.setEnabledPullUp(true);
            getMessagesList();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            isRefresh = false;
            // Incremented before the request and rolled back on failure or on a non-success
            // status.
            pageIndex++;
            getMessagesList();
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("messageDetailsOpen")) {
                // The default of -1 and the bounds check ignore a missing or stale position, for
                // example one from before a refresh shortened the list.
                int pos = intent.getIntExtra("position", -1);
                if (pos >= 0 && pos < datas.size()) {
                    // 1 marks the row as read.
                    datas.get(pos).setReadStatus(1);
                    mAdapter.update(datas);
                }
            }
        }
    };
}
