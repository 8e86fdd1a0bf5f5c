/*
 * Shows a searchable, paged list of logistics companies loaded from a server, with pull-down
 * refresh and pull-up load-more. Every fetch goes through getIntermediaryLogisticsList, which
 * posts the shared search and pageIndex fields. Depending on isRefresh and the page, it then
 * either replaces or appends to datas and tells the adapter to redraw. The refresh gesture, the
 * retry button and the search action all reset to page 1 first, while load-more advances the page
 * and both failure paths step it back. The adapter must exist before the first fetch, so init
 * builds the views, then loads, then wires the listeners.
 */
package net.bririvan.client.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import net.bririvan.client.adapter.IntermediaryLogisticsListViewAdapter;
import net.bririvan.client.base.BaseFragmentActivity;
import net.bririvan.client.custom.pulltorefresh.PullToRefreshLayout;
import net.bririvan.client.model.CompanyModel;
import net.bririvan.client.utils.CommonUtil;
import net.bririvan.client.utils.HttpUtils;
import net.bririvan.client.utils.RequestCallBack;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * description：中介物流
 */
@ContentView(R.layout.activity_intermediary_logistics)
public class IntermediaryLogisticsActivity extends BaseFragmentActivity {
    @ViewInject(R.id.common_title_name_tv)
    private TextView title_name_tv;

    @ViewInject(R.id.intermediaryLogistics_search_et)
    private EditText search_et;

    @ViewInject(R.id.intermediaryLogistics_resultNum_ll)
    private LinearLayout resultNum_ll;

    @ViewInject(R.id.intermediaryLogistics_resultNum_tv)
    private TextView resultNum_tv;

    @ViewInject(R.id.intermediaryLogistics_lv)
    private ListView contentLv;

    @ViewInject(R.id.netError_ll)
    public LinearLayout netError_ll;

    @ViewInject(R.id.netError_refresh_btn)
    public Button refresh_btn;

    @ViewInject(R.id.refresh_view)
    public PullToRefreshLayout ptrl;

    /**
     * Last accepted search text, sent with every request; refreshes and load-more reuse it until a
     * new non-empty search replaces it.
     */
    private String search = "";

    private IntermediaryLogisticsListViewAdapter mAdapter = null;
    private List<CompanyModel> datas = new ArrayList<>();

    /**
     * One-based page number sent as p. Load-more raises it before the request and both failure
     * paths lower it again when above 1, so a failed page 3 leaves it at 2 and the next pull asks
     * for page 3 again.
     */
    private int pageIndex = 1;
    /**
     * Overwritten from the reply's also value; only 0 is acted on, which turns pull-up off.
     */
    private int more = 3;
    private boolean isOne = true;
    /**
     * Decides whether a reply replaces or appends rows and which gesture animation is finished;
     * refresh, retry and search set it true, load-more sets it false.
     */
    private boolean isRefresh = true;
    /**
     * Handle of the request in flight, cancelled on destroy or when its loading dialog is
     * dismissed.
     */
    private Callback.Cancelable cancelable = null;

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

        // cancelable is set back to null once the loading dialog is dismissed, so only a request
        // still tracked is cancelled here.
        if (null != cancelable) {
            cancelable.cancel();
        }
    }

    /**
     * 获取中介物流列表
     *
     */
    private void getIntermediaryLogisticsList() {
        //创建loadDialog，关闭时取消请求
        loadDialog = CommonUtil.getLoadingDialog(this, getResources().getString(R.string.zhengzaijiazai_tips));
        // A new dialog is built for each request and replaces the previous reference. onFinished
        // dismisses it, which runs this listener and clears cancelable, so any dismissal ends
        // tracking of the request.
        loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != cancelable) {
                    cancelable.cancel();
                    cancelable = null;
                }
            }
        });

        RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/Userclient/logiAll");
        params.addBodyParameter("search", search);
        // pageIndex has already been moved by the caller before this request is built.
        params.addBodyParameter("p", pageIndex + "");

        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // Any reply that arrives hides the network-error panel, even one whose status is
                // not 1.
                netError_ll.setVisibility(View.GONE);
                JSONObject jo = JSONObject.parseObject(result);
                if (1 == jo.getIntValue("status")) {
                    JSONArray dja = jo.getJSONArray("data");

                    // The count is the size of this reply's data array, not of datas: after a page
                    // of 10 and then a page of 4, it reads 4.
                    resultNum_tv.setText(getString(R.string.gongsousuodao) + (null != dja ? dja.size() : 0) + getString(R.string.gewuliuhang));

                    if (null != dja && dja.size() > 0) {
                        // Refresh or page 1 replaces the list; a load-more page appends, so two
                        // pages of 10 give 20 rows.
                        if (isRefresh || pageIndex == 1) {
                            datas.clear();
                        }

                        for (int i = 0; i < dja.size(); i++) {
                            JSONObject djo = dja.getJSONObject(i);

                            CompanyModel company = new CompanyModel();
                            company.setCompanyId(djo.getIntValue("logistics_id"));
                            company.setImg(djo.getString("logistics_img"));
                            company.setName(djo.getString("logistics_name"));
                            company.setCarNum(djo.getIntValue("countV"));
                            company.setPathNum(djo.getIntValue("countW"));
                            company.setAddress(djo.getString("logistics_address"));

                            datas.add(company);
                        }

                        mAdapter.update(datas);
                    } else {
                        // An empty reply clears the list only on refresh or page 1; an empty
                        // load-more page leaves the shown rows as they are.
                        if (isRefresh || pageIndex == 1) {
                            datas.clear();

                            mAdapter.update(datas);
                        }
                    }
                    more = jo.getIntValue("also");

                    // Pull-up stays off until a refresh, retry or search turns it back on.
                    if (0 == more) {
                        ptrl.setEnabledPullUp(false);
                    }
                } else {
                    CommonUtil.showAlert(IntermediaryLogisticsActivity.this, jo.getString("message"));
                    // A rejected load-more page steps back, so the next pull asks for the same
                    // page again.
                    if (pageIndex > 1) {
                        pageIndex -= 1;
                    }
                }

                // The first load comes from init, not from a pull gesture, so there is no refresh
                // or load-more animation to finish. The flag clears on the first reply, here or in
                // onError.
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
                CommonUtil.showToast(IntermediaryLogisticsActivity.this, getResources().getString(R.string.wangluolianjieyichang_tips));

                // Same rollback as for a rejected status; page 1 is never lowered.
                if (pageIndex > 1) {
                    pageIndex -= 1;
                }

                // A failed first load shows the network-error panel instead of finishing a pull
                // gesture, and clears the flag so that a later pull is finished.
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
     * 逻辑操作
     *
     */
    private void init() {
        initView();
        // Runs after initView because the success callback calls mAdapter.update, and initView
        // creates the adapter.
        getIntermediaryLogisticsList();
        initListener();
    }

    /**
     * 初始化View
     *
     */
    private void initView() {
        title_name_tv.setText(getString(R.string.zhongjiewuliu));

        // Both gestures start on; a reply whose also value is 0 turns pull-up off.
        ptrl.setEnabledPullDown(true);
        ptrl.setEnabledPullUp(true);
        ptrl.setOnRefreshListener(new MyRefreshListener());
        // Focus starts on the list container, and setEditTextStyle(false) moves it back here as
        // well.
        ptrl.setFocusable(true);
        ptrl.setFocusableInTouchMode(true);
        ptrl.requestFocus();

        initAdapter();
    }

    /**
     * 监听器
     *
     */
    private void initListener() {
        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the error panel works like a pull-down refresh: page 1, pull-up
                // re-enabled, result count hidden, last search kept.
                resultNum_ll.setVisibility(View.GONE);

                isRefresh = true;
                pageIndex = 1;
                ptrl.setEnabledPullUp(true);
                getIntermediaryLogisticsList();
            }
        });

        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accept the Done action or the Enter key. Returning false keeps the
                // editor's default handling.
                if (EditorInfo.IME_ACTION_DONE == actionId || (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
                    // An empty box only shows a toast; search, the page and the list stay
                    // unchanged.
                    if (TextUtils.isEmpty(search_et.getText())) {
                        CommonUtil.showToast(IntermediaryLogisticsActivity.this, getResources().getString(R.string.sousuotiaojianweikong_tips));
                    } else {
                        search = search_et.getText().toString();

                        isRefresh = true;
                        pageIndex = 1;
                        ptrl.setEnabledPullUp(true);
                        getIntermediaryLogisticsList();

                        // The count row is shown only after a search; refresh and retry hide it
                        // again.
                        resultNum_ll.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });

        search_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch makes the box focusable again after setEditTextStyle(false) turned that
                // off; returning false lets the touch reach the box.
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

        contentLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state hides the keyboard and takes focus out of the search
                // box.
                hideInputMethod();
                setEditTextStyle(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * 设置EditText状态
     *
     */
    private void setEditTextStyle(boolean enable) {
        // Turning focus off also hands focus to ptrl so the box gives it up at once; turning it on
        // requests focus for the box itself.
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
     * 初始化Adapter
     *
     */
    private void initAdapter() {
        // The adapter is given the same datas list that the callbacks change before calling
        // update.
        mAdapter = new IntermediaryLogisticsListViewAdapter(this, datas);
        contentLv.setAdapter(mAdapter);
    }

    /**
     * 隐藏输入法
     *
     */
    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ptrl.getWindowToken(), 0);
    }

    /**
     * description：下拉刷新与上拉加载
     */
    class MyRefreshListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Refresh hides the count row but keeps the last search text, so the same search is
            // reloaded from page 1.
            resultNum_ll.setVisibility(View.GONE);

            isRefresh = true;
            pageIndex = 1;
            ptrl.setEnabledPullUp(true);
            getIntermediaryLogisticsList();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // The page is raised before the request is sent; onError and a rejected status lower
            // it again.
            isRefresh = false;
            pageIndex += 1;
            getIntermediaryLogisticsList();
        }

    }
}
