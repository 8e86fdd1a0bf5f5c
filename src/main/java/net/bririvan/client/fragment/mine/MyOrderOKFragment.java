/*
 * Loads the signed-in user's orders with status 3 from the server, one page at a time, and lists
 * them with pull-to-refresh, load-more and a keyword search. On start, init reads the login token
 * from the local database, sets up the pull layout and the adapter, sends the first request and
 * then attaches the listeners. Each trigger (pull down, pull up, the retry button, a keyboard
 * search) sets the shared fields pageIndex, isRefresh and search and then calls getOrder. getOrder
 * parses the JSON reply into OrderModel rows in datas, the list the adapter also holds. isOne
 * marks the first load: its result shows the error panel instead of ending a pull gesture. The
 * pending request is cancelled when the view is destroyed or when the loading dialog is dismissed.
 */
package net.bririvan.client.fragment.mine;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import net.bririvan.client.R;
import net.bririvan.client.adapter.MyOrderOkListViewAdapter;
import net.bririvan.client.base.BaseFragment;
import net.bririvan.client.custom.pulltorefresh.PullToRefreshLayout;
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
 * <p>标题: MyOrderOKFragment</p>
 * <p>功能: 已到达页面<p>
 */
@ContentView(R.layout.fragment_myorder_ok)
public class MyOrderOKFragment extends BaseFragment {
    @ViewInject(R.id.netError_refresh_btn)
    public Button refresh_btn;
    @ViewInject(R.id.myOrderBlankPage_btn)
    public Button myOrderBlankPage_btn;
    @ViewInject(R.id.netError_ll)
    public LinearLayout netError_ll;
    @ViewInject(R.id.refresh_view)
    public PullToRefreshLayout ptrl;

    @ViewInject(R.id.myOrder_oK_lv)
    private ListView contentLv;
    @ViewInject(R.id.myOrder_ok_search_et)
    private EditText search_et;
    @ViewInject(R.id.myOrder_blankPage_ll)
    private LinearLayout blank_ll;

    /**
     * Built in initAdapter over the same datas list, so filling datas and then calling update
     * changes what the list shows.
     */
    private MyOrderOkListViewAdapter mAdapter = null;
    /**
     * Cleared before a refresh's rows are added; a load-more page's rows are appended to it.
     */
    private List<OrderModel> datas = new ArrayList<>();
    /**
     * Last keyword submitted from the keyboard, sent with every later request; pull-down, pull-up
     * and retry keep it.
     */
    private String search = "";
    /**
     * Page number starting at 1; raised before a load-more request and lowered again when that
     * request fails, so the same page is asked for next time.
     */
    private int pageIndex = 1;
    /**
     * Holds the reply's "also" value; 0 turns pull-up off.
     */
    private int more = 3;
    /**
     * True until the first reply, which ends no pull gesture because the first load is not started
     * by one.
     */
    private boolean isOne = true;
    /**
     * True means the next reply replaces the list; false means it is appended.
     */
    private boolean isRefresh = true;

    private DbUtils db = null;
    private Callback.Cancelable cancelable = null;
    private Dialog loadDialog = null;
    /**
     * Empty string when no user is stored locally; it is sent as is.
     */
    private String token = null;

    /**
     * Sent as the "status" form value on every request.
     */
    private static final int ORDER_TYPE = 3;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    public void onDestroyView() {
        // Stops an open request so its callback does not update views that no longer exist.
        super.onDestroyView();
        if (null != cancelable) {
            cancelable.cancel();
        }
    }

    /* ****************************************************************************************** */
    /* ******************************************API******************************************* */
    /* ****************************************************************************************** */

    /**
     * 获取订单
     */
    private void getOrder() {
        // A new dialog is made for each request and stored in the shared field, so the callbacks
        // below always act on the newest one.
        loadDialog = CommonUtil.getLoadingDialog(getActivity(), getResources().getString(R.string.zhengzaijiazai_tips));
        // Dismissing the dialog cancels the request; onFinished dismisses it as well, so
        // cancelable is cleared once each request ends.
        loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != cancelable) {
                    cancelable.cancel();
                    cancelable = null;
                }
            }
        });
        // Form body: token, status 3, page number p and the search keyword.
        RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/orderclient/orderList");
        params.addBodyParameter("token", token);
        params.addBodyParameter("status", ORDER_TYPE + "");
        params.addBodyParameter("p", pageIndex + "");
        params.addBodyParameter("search", search);
        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // Any reply from the server, even one with a failing status, hides the network
                // error panel.
                netError_ll.setVisibility(View.GONE);
                JSONObject jo = JSONObject.parseObject(result);
                // Status 1 means success; any other value shows the server's message and rolls the
                // page back.
                if (1 == jo.getIntValue("status")) {
                    JSONArray dja = jo.getJSONArray("data");
                    // Non-empty data hides the blank page. Example: a load-more for page 2 with 10
                    // rows grows datas from 10 to 20 rows, while a refresh first clears it and so
                    // ends with 10.
                    if (null != dja && dja.size() > 0) {
                        blank_ll.setVisibility(View.GONE);
                        if (isRefresh) {
                            datas.clear();
                        }
                        for (int i = 0; i < dja.size(); i++) {
                            JSONObject djo = dja.getJSONObject(i);
                            OrderModel order = new OrderModel();
                            // With fastjson, a missing key gives 0 from getIntValue and null from
                            // getString, so missing fields do not throw here.
                            order.setOrderId(djo.getIntValue("order_id"));
                            order.setOrderNo(djo.getString("order_sn"));
                            order.setUserId(djo.getIntValue("user_id"));
                            order.setUserPhone(djo.getString("order_user_phone"));
                            order.setPathId(djo.getIntValue("wire_id"));
                            order.setCompanyId(djo.getIntValue("logistics_id"));
                            order.setCompanyName(djo.getString("logistics_name"));
                            order.setCompanyImg(djo.getString("logistics_img"));
                            order.setType(djo.getIntValue("order_type"));
                            order.setStatus(djo.getIntValue("order_status"));
                            order.setFrom(djo.getString("order_start"));
                            order.setTo(djo.getString("order_end"));
                            order.setTime(djo.getString("order_add_time"));
                            order.setShowCode(djo.getIntValue("show_code"));
                            order.setShowNum(djo.getIntValue("show_num"));
                            datas.add(order);
                        }
                        mAdapter.update(datas);
                    } else if (isRefresh || pageIndex == 1) {
                        datas.clear();
                        mAdapter.update(datas);
                        blank_ll.setVisibility(View.VISIBLE);
                    }
                    // Once "also" is 0, pull-up stays off until a refresh, the retry button or a
                    // search turns it back on.
                    more = jo.getIntValue("also");
                    if (more == 0) {
                        ptrl.setEnabledPullUp(false);
                    }
                } else {
                    CommonUtil.showAlert(getActivity(), jo.getString("message"));
                    // Example: a failed page 3 sets pageIndex back to 2, so the next pull-up asks
                    // for page 3 again.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                }
                // The first reply ends no gesture; later replies end the pull-down or pull-up that
                // isRefresh says started them.
                if (isOne) {
                    isOne = false;
                } else {
                    if (isRefresh) {
                        ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }

            @Override
            public void onStarted() {
                // The dialog is shown while the request runs and dismissed in onFinished.
                loadDialog.show();
            }

            @Override
            public void onFinished() {
                loadDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isHttpError) {
                // On a network failure the page is rolled back as above; only on the first load is
                // the error panel with its retry button shown, later failures end the gesture as
                // FAIL.
                CommonUtil.showToast(getActivity(), getResources().getString(R.string.wangluolianjieyichang_tips));
                if (pageIndex > 1) {
                    pageIndex--;
                }
                if (isOne) {
                    netError_ll.setVisibility(View.VISIBLE);
                    isOne = false;
                } else {
                    if (isRefresh) {
                        ptrl.refreshFinish(PullToRefreshLayout.FAIL);
                    } else {
                        ptrl.loadmoreFinish(PullToRefreshLayout.FAIL);
                    }
                }
            }
        });
    }

    /**
     * 初始化
     */
    private void init() {
        // initView runs first because getOrder needs token and mAdapter; the listeners are
        // attached after the first request has been sent.
        initView();
        getOrder();
        initListener();
    }

    /**
     * 初始化View
     */
    private void initView() {
        db = new DbUtils(getActivity());
        // The token comes from the first stored UserInfoModel, or is empty when there is none.
        UserInfoModel userInfo = db.findFirst(UserInfoModel.class);
        if (null != userInfo) {
            this.token = userInfo.getToken();
        } else {
            this.token = "";
        }
        ptrl.setEnabledPullDown(true);
        // Both pull directions start on; pull-up can be turned off later when "also" is 0.
        ptrl.setEnabledPullUp(true);
        ptrl.setOnRefreshListener(new MyRefreshListener());
        // The pull layout takes focus at start, so the search box is not focused when the page
        // opens.
        ptrl.setFocusable(true);
        ptrl.setFocusableInTouchMode(true);
        ptrl.requestFocus();
        initAdapter();
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        // 重新加载
        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads page 1 and replaces the list, turns pull-up back on and keeps the
                // current keyword.
                isRefresh = true;
                pageIndex = 1;
                ptrl.setEnabledPullUp(true);
                getOrder();
            }
        });
        // 空白页返回
        myOrderBlankPage_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // 键盘按钮搜索
        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the keyboard's Done action or to an Enter key; event can be null for
                // editor actions, so it is checked first.
                if (EditorInfo.IME_ACTION_DONE == actionId || (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // An empty box shows a toast and sends nothing, so the stored keyword can only
                    // be replaced by a non-empty one.
                    if (TextUtils.isEmpty(search_et.getText())) {
                        CommonUtil.showToast(getActivity(), getResources().getString(R.string.sousuotiaojianweikong_tips));
                    } else {
                        search = search_et.getText().toString();
                        isRefresh = true;
                        pageIndex = 1;
                        ptrl.setEnabledPullUp(true);
                        getOrder();
                    }
                }
                // Returns false so the editor's own handling of the action still runs.
                return false;
            }
        });
        // EditText获取焦点
        search_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch makes the box focusable again; returning false lets the touch still
                // reach the EditText.
                setEditTextStyle(true);
                return false;
            }
        });
        // EditText焦点变化
        search_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setEditTextStyle(true);
                } else {
                    setEditTextStyle(false);
                }
            }
        });

        // 列表滚动时隐藏软键盘并让搜索框失去焦点
        contentLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Every change of scroll state, including coming back to idle, hides the keyboard
                // and takes focus from the search box.
                hideInputMethod();
                setEditTextStyle(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * 设置搜索框的状态(true:可以获取焦点，false:不可获取焦点)
     */
    private void setEditTextStyle(boolean enable) {
        // When disabled, the box can no longer hold focus, and focus moves to the pull layout so
        // it does not fall on another view.
        if (enable) {
            search_et.setFocusable(true);
            search_et.setFocusableInTouchMode(true);
            search_et.requestFocus();
        } else {
            search_et.setFocusable(false);
            search_et.setFocusableInTouchMode(false);
            ptrl.setFocusable(true);
            ptrl.setFocusableInTouchMode(true);
            ptrl.requestFocus();
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        // Any view in the same window can supply the token; the pull layout is used here.
        imm.hideSoftInputFromWindow(ptrl.getWindowToken(), 0);
    }

    /**
     * 初始化Adapter
     */
    private void initAdapter() {
        // The adapter holds the same datas list that getOrder fills.
        mAdapter = new MyOrderOkListViewAdapter(getActivity(), datas);
        contentLv.setAdapter(mAdapter);
    }

    /* ****************************************************************************************** */
    /* ******************************************内部类**************************************** */
    /* ****************************************************************************************** */

    class MyRefreshListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Pull down reloads page 1 and replaces the list, turns pull-up back on and keeps the
            // keyword.
            isRefresh = true;
            pageIndex = 1;
            ptrl.setEnabledPullUp(true);
            getOrder();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // Pull up appends the next page; if that request fails, pageIndex is lowered again.
            isRefresh = false;
            pageIndex++;
            getOrder();
        }
    }

}
