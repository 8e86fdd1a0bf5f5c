/*
 * Lists the user's orders with status 1 in a pull-to-refresh list, loaded page by page from the
 * server and optionally filtered by a search term. init reads the login token from the local
 * database, binds the adapter to the shared datas list, sends the first request and then wires the
 * listeners. A refresh, a search or a retry resets pageIndex to 1 and isRefresh to true so the
 * reply replaces the list, while load-more raises pageIndex and appends rows. getOrder's callback
 * turns the JSON into OrderModel rows, switches the blank and network-error panels, and ends the
 * pull animation on every reply but the first. Each request is wrapped by a loading dialog whose
 * dismissal cancels it.
 */
package net.bririvan.client.fragment.mine;

import android.app.Dialog;
import android.content.Context;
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
import net.bririvan.client.adapter.MyOrderNoSureListViewAdapter;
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

@ContentView(R.layout.fragment_myorder_onsure)
public class MyOrderNoSureFragment extends BaseFragment {

    /**
     * Sent as the "status" body parameter on every request, so this fragment only asks the server
     * for one order status.
     */
    private static final int ORDER_TYPE = 1;

    @ViewInject(R.id.myOrder_noSure_lv)
    private ListView contentLv;
    private MyOrderNoSureListViewAdapter mAdapter = null;
    /**
     * The one list the adapter was built on; getOrder changes it in place and then calls update,
     * so it must not be reassigned.
     */
    private List<OrderModel> datas = new ArrayList<OrderModel>();
    @ViewInject(R.id.myOrder_noSure_search_et)
    private EditText search_et;
    /**
     * Stays empty until a non-empty search is submitted, then keeps that value for later refreshes
     * and page loads, since nothing resets it.
     */
    private String search = "";
    @ViewInject(R.id.refresh_view)
    public PullToRefreshLayout ptrl;
    /**
     * 1-based page number sent as "p". When a page after the first fails, it is stepped back by
     * one so the next load-more asks for the same page again.
     */
    private int pageIndex = 1;
    /**
     * Overwritten with the reply's "also" value; a value of 0 turns off pull-up loading.
     */
    private int more = 3;
    /**
     * True until the first reply or error arrives; the first load is not started by a pull
     * gesture, so there is no pull animation to finish.
     */
    private boolean isOne = true;
    /**
     * Chooses whether a reply replaces or extends datas, and which ptrl finish method is called.
     */
    private boolean isRefresh = true;
    private DbUtils db = null;
    /**
     * Handle of the request in flight; it is cancelled when the dialog is dismissed or the view is
     * destroyed.
     */
    private Callback.Cancelable cancelable = null;
    private Dialog loadDialog = null;
    private String token = null;
    @ViewInject(R.id.myOrder_blankPage_ll)
    private LinearLayout blank_ll;
    @ViewInject(R.id.myOrderBlankPage_btn)
    public Button myOrderBlankPage_btn;
    @ViewInject(R.id.netError_ll)
    public LinearLayout netError_ll;
    @ViewInject(R.id.netError_refresh_btn)
    public Button refresh_btn;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a request that is still running when the view goes away.
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    private void getOrder() {
        // A new dialog is made per call and the field then points at it; onStarted and onFinished
        // show and dismiss this latest one.
        loadDialog = CommonUtil.getLoadingDialog(getActivity(), getResources().getString(R.string.zhengzaijiazai_tips));
        // Dismissal by onFinished or by the user both cancel and clear the request handle.
        loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cancelable != null) {
                    cancelable.cancel();
                    cancelable = null;
                }
            }
        });
        RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/orderclient/orderList");
        params.addBodyParameter("token", token);
        params.addBodyParameter("status", "" + ORDER_TYPE);
        params.addBodyParameter("p", "" + pageIndex);
        params.addBodyParameter("search", search);
        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                netError_ll.setVisibility(View.GONE);
                // A "status" of 1 means success; any other value shows the server's "message"
                // instead.
                JSONObject jo = JSONObject.parseObject(result);
                if (1 == jo.getIntValue("status")) {
                    JSONArray dja = jo.getJSONArray("data");
                    // Example: a refresh that returns 10 rows clears the list and adds 10; a
                    // load-more of page 2 with 10 rows appends them, giving 20.
                    if ((dja != null) && (dja.size() > 0)) {
                        blank_ll.setVisibility(View.GONE);
                        if (isRefresh) {
                            datas.clear();
                        }
                        for (int i = 0; i < dja.size(); i++) {
                            JSONObject djo = dja.getJSONObject(i);
                            OrderModel order = new OrderModel();
                            order.setOrderId(djo.getIntValue("order_id"));
                            order.setOrderNo(djo.getString("order_sn"));
                            order.setUserId(djo.getIntValue("user_id"));
                            order.setUserPhone(djo.getString("order_user_phone"));
                            order.setPathId(djo.getIntValue("wire_id"));
                            order.setCompanyId(djo.getIntValue("logistics_id"));
                            order.setType(djo.getIntValue("order_type"));
                            order.setStatus(djo.getIntValue("order_status"));
                            order.setFrom(djo.getString("order_start"));
                            order.setTo(djo.getString("order_end"));
                            order.setTime(djo.getString("order_time"));
                            order.setShowCode(djo.getIntValue("show_code"));
                            order.setShowNum(djo.getIntValue("show_num"));
                            order.setOrder_depart_city(djo.getString("order_depart_city"));
                            order.setOrder_des_city(djo.getString("order_des_city"));

                            datas.add(order);
                        }
                        mAdapter.update(datas);
                    } else {
                        // An empty page on a refresh or on page 1 empties the list and shows the
                        // blank panel; an empty later page keeps the rows already shown.
                        if (isRefresh || (pageIndex == 1)) {
                            datas.clear();
                            mAdapter.update(datas);
                            blank_ll.setVisibility(View.VISIBLE);
                        }
                    }
                    // Read even when data was empty. Once pull-up is off, only a refresh, search
                    // or retry turns it back on.
                    more = jo.getIntValue("also");
                    if (more == 0) {
                        ptrl.setEnabledPullUp(false);
                    }
                } else {
                    CommonUtil.showAlert(getActivity(), jo.getString("message"));
                    // Example: load-more raised pageIndex from 2 to 3; this failure puts it back
                    // to 2.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                }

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
                loadDialog.show();
            }

            @Override
            public void onFinished() {
                loadDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isHttpError) {
                CommonUtil.showToast(getActivity(), getResources().getString(R.string.wangluolianjieyichang_tips));
                if (pageIndex > 1) {
                    pageIndex--;
                }
                // A failed first load shows the network-error panel with its retry button, because
                // there is no pull animation to end.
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
     * initView must run before getOrder, which sends the token and whose callback updates
     * mAdapter.
     */
    private void init() {
        initView();
        getOrder();
        initListener();
    }

    private void initView() {
        db = new DbUtils(getActivity());
        // Takes the token from the first stored UserInfoModel; with none, an empty token is still
        // sent.
        UserInfoModel userInfo = db.findFirst(UserInfoModel.class);
        if (userInfo != null) {
            token = userInfo.getToken();
        } else {
            token = "";
        }
        ptrl.setEnabledPullDown(true);
        ptrl.setEnabledPullUp(true);
        ptrl.setOnRefreshListener(new MyRefreshListener());
        // Giving focus to ptrl keeps the search field from holding focus when the page opens.
        ptrl.setFocusable(true);
        ptrl.setFocusableInTouchMode(true);
        ptrl.requestFocus();
        initAdapter();
    }

    private void initListener() {
        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts over from page 1 with pull-up loading enabled again.
                isRefresh = true;
                pageIndex = 1;
                ptrl.setEnabledPullUp(true);
                getOrder();
            }
        });

        myOrderBlankPage_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The blank-page button closes the host activity.
                getActivity().finish();
            }
        });

        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the Done action or the Enter key; returning false lets the default
                // editor handling go on.
                if (actionId == EditorInfo.IME_ACTION_DONE || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    // Empty text only shows a toast and sends nothing, so the previous search term
                    // stays in use.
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
                return false;
            }
        });
        // Touching the field makes it focusable again after a scroll turned that off; returning
        // false lets the touch still reach the EditText.
        search_et.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                setEditTextStyle(true);
                return false;
            }
        });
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
        // Any change of scroll state hides the keyboard and moves focus back to ptrl.
        contentLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hideInputMethod();
                setEditTextStyle(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * 设置EditText焦点和可否点击等
     */
    private void setEditTextStyle(boolean enable) {
        // The field must be focusable in touch mode before requestFocus can give it focus; when
        // disabling, focus is handed to ptrl.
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

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view attached to the same window can provide the token for hiding the soft keyboard.
        imm.hideSoftInputFromWindow(ptrl.getWindowToken(), 0);
    }

    private void initAdapter() {
        // The adapter shares datas, so changes made in getOrder show after update.
        mAdapter = new MyOrderNoSureListViewAdapter(getActivity(), datas);
        contentLv.setAdapter(mAdapter);
    }

    class MyRefreshListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // A pull-down starts over from page 1 and turns pull-up loading back on.
            isRefresh = true;
            pageIndex = 1;
            ptrl.setEnabledPullUp(true);
            getOrder();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // Clearing isRefresh makes the reply append; the increment is undone if this page
            // fails.
            isRefresh = false;
            pageIndex++;
            getOrder();
        }

    }
}
