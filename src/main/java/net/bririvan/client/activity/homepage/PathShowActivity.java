/*
 * Shows a paged list of routes for the company whose id arrives in the "companyId" intent extra.
 * getPathShowList posts that id and pageIndex to the route endpoint and parses each reply into
 * PathModel items. The items replace datas after a refresh or are appended to it after a
 * load-more, and the adapter shows datas. Pull-down and the error panel's refresh button reset to
 * page 1, and pull-up moves to the next page. isOne and isRefresh tell the callbacks whether to
 * finish the pull layout's refresh or load-more state, or to show the network-error panel when the
 * first load fails.
 */
package net.bririvan.client.activity.homepage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import net.bririvan.client.adapter.PathShowListViewAdapter;
import net.bririvan.client.base.BaseFragmentActivity;
import net.bririvan.client.custom.pulltorefresh.PullToRefreshLayout;
import net.bririvan.client.model.PathModel;
import net.bririvan.client.utils.CommonUtil;
import net.bririvan.client.utils.HttpUtils;
import net.bririvan.client.utils.RequestCallBack;

import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pathshow)
public class PathShowActivity extends BaseFragmentActivity {

    // 标题
    @ViewInject(R.id.common_title_name_tv)
    private TextView title_name_tv = null;
    // 列表显示,ListView
    @ViewInject(R.id.pathShow_lv)
    private ListView contentLv = null;

    // 下拉刷新、上拉加载布局
    @ViewInject(R.id.refresh_view)
    public PullToRefreshLayout ptrl;
    // 网络异常布局
    @ViewInject(R.id.netError_ll)
    public LinearLayout netError_ll = null;
    // 网络异常刷新按钮
    @ViewInject(R.id.netError_refresh_btn)
    public Button refresh_btn = null;

    // 线路展示数据适配器
    private PathShowListViewAdapter mAdapter = null;
    // 线路展示数据
    private List<PathModel> datas = new ArrayList<>();
    // 页码
    private int pageIndex = 1;
    // 判断是否更多
    private int more = 3;
    // 是否是第一次加载页面
    private boolean isOne = true;
    // 是否是加载刷新
    private boolean isRefresh = true;
    // 获取线路展示网络协议取消对象
    private Cancelable cancelable = null;
    // 加载对话框
    private Dialog loadDialog = null;
    // Intent跳转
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

    /**
     * 获取线路展示列表
     */
    private void getPathShowList() {
        // 创建加载对话框
        loadDialog = CommonUtil.getLoadingDialog(this, getResources().getString(R.string.zhengzaijiazai_tips));
        // 加载对话框监听
        loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            // Dismissing the loading dialog cancels the request and sets cancelable to null, so
            // onDestroy does not cancel it a second time.
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cancelable != null) {
                    cancelable.cancel();
                    cancelable = null;
                }
            }
        });
        // 组装获取线路展示参数
        RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/indexclient/wireShow");
        // A missing extra sends id 0. The same intent value is copied into every PathModel built
        // below.
        params.addBodyParameter("id", getIntent().getIntExtra("companyId", 0) + "");
        // pageIndex is already advanced or reset by the caller before this request is built.
        params.addBodyParameter("p", pageIndex + "");
        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onStarted() {
                loadDialog.show();
            }

            @Override
            public void onSuccess(String json) {
                // Any reply that arrives hides the error panel, so a successful retry from that
                // panel brings the list back.
                netError_ll.setVisibility(View.GONE);
                JSONObject jo = JSONObject.parseObject(json);
                if (1 == jo.getIntValue("status")) {
                    JSONArray dja = jo.getJSONArray("data");
                    // An empty page changes nothing, even on a refresh, so the rows already shown
                    // stay on screen.
                    if (dja != null && dja.size() > 0) {
                        // 刷新清楚数据
                        if (isRefresh) {
                            // A refresh replaces the list, while a load-more appends to it. For
                            // example, page 1 gives 10 rows and a load-more of page 2 adds 10
                            // more, making 20.
                            datas.clear();
                        }

                        // 解析数据
                        for (int i = 0; i < dja.size(); i++) {
                            JSONObject djo = dja.getJSONObject(i);
                            PathModel path = new PathModel();
                            path.setPathId(djo.getIntValue("wire_id"));
                            path.setFrom(djo.getString("wire_state"));
                            path.setTo(djo.getString("wire_end"));
                            path.setCompanyId(getIntent().getIntExtra("companyId", 0));
                            path.setCompanyName(djo.getString("logistics_name"));
                            path.setCompanyImg(djo.getString("logistics_img"));
                            path.setNum(djo.getString("month"));
                            path.setTime(djo.getString("predict_time"));
                            path.setGently(djo.getString("price"));
                            path.setPrice(djo.getString("weighty"));
                            datas.add(path);
                        }

                        // 更新数据
                        mAdapter.update(datas);
                    }

                    // An "also" of 0 turns off pull-up. Any other value leaves it as it was. The
                    // refresh paths turn pull-up back on.
                    more = jo.getIntValue("also");
                    // 判断是否更多数据
                    if (more == 0) {
                        // 没有更多数据
                        ptrl.setEnabledPullUp(false);
                    }
                } else {
                    CommonUtil.showAlert(PathShowActivity.this, jo.getString("message"));
                    // A failed load-more rolls the page back. If page 3 fails, pageIndex returns
                    // to 2, so the next pull-up asks for page 3 again.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                }
                // The first load comes from init rather than a pull gesture, so there is no
                // refresh or load-more state to finish. isOne is cleared by the first reply either
                // way.
                if (isOne) {
                    isOne = false;
                } else {
                    // 完成刷新
                    if (isRefresh) {
                        ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isHttpError) {
                CommonUtil.showToast(PathShowActivity.this, getResources().getString(R.string.wangluolianjieyichang_tips));
                if (pageIndex > 1) {
                    pageIndex--;
                }
                // Only a failure of the first load shows the error panel. Later failures just
                // report FAIL to the pull layout.
                if (isOne) {
                    isOne = false;
                    netError_ll.setVisibility(View.VISIBLE);
                } else {
                    // 完成刷新
                    if (isRefresh) {
                        ptrl.refreshFinish(PullToRefreshLayout.FAIL);
                    } else {
                        ptrl.loadmoreFinish(PullToRefreshLayout.FAIL);
                    }
                }
            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the dialog never stays open after a reply.
                loadDialog.dismiss();
            }
        });
    }

    /**
     * 初始化数据
     */
    private void init() {
        initView();
        // initView must run first, because the callbacks use mAdapter and ptrl.
        getPathShowList();
        initListener();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // 设置页面标题
        title_name_tv.setText(R.string.xianluzhanshi);
        // Both gestures start enabled. Pull-up is turned off only when a reply reports no more
        // data.
        ptrl.setEnabledPullDown(true);
        ptrl.setEnabledPullUp(true);
        ptrl.setOnRefreshListener(new MyRefreshListener());
        initAdapter();
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // 设置适配器
        mAdapter = new PathShowListViewAdapter(this, datas);
        contentLv.setAdapter(mAdapter);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel's button repeats the pull-down path: page 1, replace mode, and pull-up
                // enabled again.
                isRefresh = true;
                pageIndex = 1;
                ptrl.setEnabledPullUp(true);
                getPathShowList();
            }
        });
    }

    /**
     * An inner class, so it reads and writes the activity's paging fields directly.
     */
    class MyRefreshListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // 刷新
            isRefresh = true;
            pageIndex = 1;
            // A refresh starts from page 1 again, so pull-up is re-enabled in case an earlier
            // reply turned it off.
            ptrl.setEnabledPullUp(true);
            getPathShowList();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // 加载更多
            isRefresh = false;
            // The page is advanced before the request is sent. Both failure paths step it back
            // down.
            pageIndex++;
            getPathShowList();
        }
    }
}
