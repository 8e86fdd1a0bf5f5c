/*
 * Shows a paged, expandable list of routes for a start place and an optional destination, where
 * each route groups the logistics companies that serve it, along with a rotating strip of
 * broadcast texts. onViewCreated runs init, which sets up the pull-to-refresh layout and adapter,
 * takes the start place from the parent fragment, posts the first page request and registers a
 * receiver for area changes. getIndexData and getCityData post the same request and parse the
 * reply into the shared datas list, which is then handed to the adapter. Before each request, the
 * pull gestures, the search click and the receiver set pageIndex and isRefresh; with isOne, these
 * decide whether results replace or extend the list and which finish call the layout gets. A page
 * that brings routes then triggers getBroadcastMessage, which rebuilds the ViewFlipper from the
 * list field.
 */
package net.bririvan.client.fragment.homepage;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import net.bririvan.client.R;
import net.bririvan.client.activity.mine.ReservationSendOutActivity;
import net.bririvan.client.activity.mine.ZhengCheDiaoDuActivity;
import net.bririvan.client.adapter.HomePageExpandableListViewAdapter;
import net.bririvan.client.base.BaseFragment;
import net.bririvan.client.custom.pulltorefresh.PullToRefreshLayout;
import net.bririvan.client.model.BroadcastMessageModel;
import net.bririvan.client.model.CompanyModel;
import net.bririvan.client.model.HomePageContentFirstSearchModel;
import net.bririvan.client.model.PathModel;
import net.bririvan.client.utils.CommonUtil;
import net.bririvan.client.utils.DbUtils;
import net.bririvan.client.utils.HttpUtils;
import net.bririvan.client.utils.RequestCallBack;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

//首页--整车调度
@ContentView(R.layout.fragment_homepage_content_first)
public class HomePageContentFirstFragment extends BaseFragment {
    /**
     * Made visible by initData after every reply with status 1.
     */
    @ViewInject(R.id.homePageContent_content_ll)
    public LinearLayout content_ll;                       //内容

    @ViewInject(R.id.refresh_view)
    public PullToRefreshLayout ptrl;// 刷新View

    /**
     * Shown when the first index load fails, or when the broadcast request fails while no routes
     * are held. Any index reply that reaches the server hides it again, and so does a broadcast
     * success.
     */
    @ViewInject(R.id.netError_ll)
    public LinearLayout netError_ll;                      //网络错误布局

    /**
     * Tapping it reruns getIndexData with whatever pageIndex and isRefresh the last request left
     * behind.
     */
    @ViewInject(R.id.netError_refresh_btn)
    public Button refresh_btn;                            //刷新按钮

    /**
     * Holds one single-line TextView per broadcast text, rebuilt by setViewFlipperAdapter.
     */
    @ViewInject(R.id.viewflipper)
    private ViewFlipper viewflipper;//广告数据

    @ViewInject(R.id.homepage_firstContent_content_elv)
    private ExpandableListView contentElv;

    @ViewInject(R.id.zhengchediaodu_btn1)
    public Button zhengchediaodu_btn1;                    //整车调度

    @ViewInject(R.id.directionalSendOut_btn)
    public Button directionalSendOut_btn;                 //定向发货

    /**
     * Start place, sent as region_start. initView fills it from the parent's currentCity, and
     * tapping it hands the choice to the parent fragment.
     */
    @ViewInject(R.id.homepage_firstContent_from_tv)
    public TextView from_tv;                              //始发地

    /**
     * Optional destination. getIndexData sends it only when it is non-empty, and the area-change
     * receiver empties it.
     */
    @ViewInject(R.id.homepage_firstContent_to_tv)
    public TextView to_tv;                                //到达地

    @ViewInject(R.id.homepage_firstContent_sousuo_ll)
    public LinearLayout search_ll;                        //搜索

    @ViewInject(R.id.homepage_title_right_tv)
    public TextView homepage_title_right_tv;

    /**
     * Built in initAdapter over datas, and given the list again through update after every reply
     * with status 1.
     */
    private HomePageExpandableListViewAdapter adapter = null;

    /**
     * Routes on screen, shared by both index requests. A success with isRefresh set clears it;
     * otherwise new routes are appended.
     */
    private List<PathModel> datas = new ArrayList<>();

    /**
     * 1-based page number, sent as p. Refresh, search and area change reset it to 1 and pull-up
     * raises it. A failed later page steps it back, so a failed load of page 3 leaves it at 2.
     */
    private int pageIndex = 1;
    /**
     * Last "also" value from the server; 0 switches pull-up off.
     */
    private int more = 3;

    /**
     * True until the first index reply or error. While it is set, the callback expands the first
     * group or shows the error page instead of finishing a pull gesture.
     */
    private boolean isOne = true;
    /**
     * Decides both whether a success clears datas and whether the layout gets refreshFinish or
     * loadmoreFinish.
     */
    private boolean isRefresh = true;                       //是否是刷新
    /**
     * Set by the search click and cleared in onFinished of either index request.
     */
    private boolean isSearch = false;                       //是否是查询
    /**
     * Handle of the running index request, shared by getIndexData and getCityData, so a new call
     * overwrites it. Dismissing loadDialog cancels whichever request it holds.
     */
    private Callback.Cancelable cancelable = null;          //用于取消请求
    private Dialog loadDialog = null;                       //加载对话框

    /**
     * Kept apart from cancelable so the broadcast request is cancelled only through its own
     * dialog.
     */
    private Callback.Cancelable broadcastCancelable = null;          //用于取消请求
    private Dialog broadcastLoadDialog = null;                       //加载对话框

    private HomePageContentFragment contentFragment = null;
    /**
     * Reused by both button listeners to launch their activities.
     */
    private Intent intent = null;
    private DbUtils db = null;



    String selectedArea;
    /**
     * Holds the text most recently added to the ViewFlipper by setViewFlipperAdapter.
     */
    String ret;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling both handles stops callbacks of requests still in flight from touching this
        // fragment's views once it is destroyed.
        if (cancelable != null)
            cancelable.cancel();
        if (broadcastCancelable != null)
            broadcastCancelable.cancel();
        // Pairs with registerBroadcastReceiver, which init runs from onViewCreated.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * 请求首页数据
     */
    private void getIndexData() {
        // A fresh dialog is made on each call, and its dismiss listener is tied to this request's
        // handle.
        loadDialog = CommonUtil.getLoadingDialog(getActivity(), getResources().getString(R.string.zhengzaijiazai_tips));
        // Dismissing the dialog, by onFinished or by the user, cancels the request. The handle is
        // then nulled so it is cancelled only once.
        loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cancelable != null) {
                    cancelable.cancel();
                    cancelable = null;
                }
            }
        });
        // Same endpoint as getCityData; the two requests differ only in region_end.
        RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/indexclient/index.html");

        params.addBodyParameter("p", "" + pageIndex);
        params.addBodyParameter("region_start", from_tv.getText().toString());

        // TextUtils.isEmpty treats a blank destination as absent, so the key is left out rather
        // than sent empty.
        if (!TextUtils.isEmpty(to_tv.getText())) {
            params.addBodyParameter("region_end", to_tv.getText().toString());
        }

        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                // fastjson's getIntValue yields 0 for a missing key, so a reply without status
                // takes the failure branch.
                JSONObject jo = JSONObject.parseObject(json);
                if (1 == jo.getIntValue("status")) {
                    JSONArray dja = jo.getJSONArray("data");
                    // Clearing only after a success keeps the old routes on screen when a refresh
                    // fails.
                    if (isRefresh)
                        datas.clear();

                    // Each data entry becomes one PathModel group whose children are CompanyModel
                    // entries from its wire array. A route without a wire array gets an empty
                    // list.
                    if (dja != null && dja.size() > 0) {
                        for (int i = 0; i < dja.size(); i++) {
                            JSONObject djo = dja.getJSONObject(i);
                            PathModel path = new PathModel();
                            path.setPathId(djo.getIntValue("wire_id")); //id
                            path.setFrom(djo.getString("wire_state"));  //出发地
                            path.setTo(djo.getString("wire_end"));  //目的地
                            path.setGently(djo.getString("gently"));
                            path.setWeighty(djo.getString("weighty")); //轻重质
                            List<CompanyModel> companys = new ArrayList<>();

                            JSONArray wja = djo.getJSONArray("wire");
                            if (wja != null && wja.size() > 0) {
                                for (int j = 0; j < wja.size(); j++) {
                                    JSONObject wjo = wja.getJSONObject(j);
                                    CompanyModel company = new CompanyModel();
                                    company.setCompanyId(wjo.getIntValue("logistics_id"));
                                    company.setName(wjo.getString("logistics_name"));
                                    company.setAddress(wjo.getString("logistics_address"));
                                    company.setPhone(wjo.getString("logistics_phone"));
                                    company.setIs_recommend(wjo.getString("is_recommend"));

                                    companys.add(company);
                                }
                            }
                            path.setCompanyList(companys);
                            datas.add(path);
                        }
                        // Broadcast messages are fetched only after a non-empty page.
                        getBroadcastMessage();

                    } else {
                        //如果页数为1，吐司一个没有数据
                        if (pageIndex == 1)
                            CommonUtil.showToast(getActivity(), jo.getString("message"));
                    }
                    // The adapter gets the whole accumulated list, also when a refresh emptied it.
                    adapter.update(datas);

                    // Any non-zero value leaves pull-up as it was. For example, also 1 after page
                    // 2 lets the next pull-up ask for page 3.
                    more = jo.getIntValue("also");
                    if (more == 0)
                        ptrl.setEnabledPullUp(false);  //是否可以人为往上拉
                    initData();

                } else {
                    // A status other than 1 leaves datas and the adapter untouched.
                    CommonUtil.showAlert(getActivity(), jo.getString("message"));

                    // Undoes the onLoadMore increment so that the next pull-up asks for the same
                    // page again. At page 1 there is nothing to undo.
                    if (pageIndex > 1)
                        pageIndex--;
                }

                // The first reply has no pull gesture to finish, so instead it expands the first
                // group when routes arrived.
                if (isOne) {
                    isOne = false;
                    if (datas != null && datas.size() > 0)
                        contentElv.expandGroup(0);  //首次加载时展开第一组
                } else {
                        if (isRefresh)
                            ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
                        else
                            ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
                // Even a failed status hides the error page, because the server was reached.
                netError_ll.setVisibility(View.GONE);
            }

            @Override
            public void onStarted() {
                // The dialog appears only once the request has started, so dismissing it cancels a
                // live request.
                loadDialog.show();  //加载
            }

            @Override
            public void onFinished() {
                // Runs after success or error, closing the dialog either way, which also triggers
                // the dismiss listener above.
                loadDialog.dismiss();    //关闭加载
                if (isSearch)
                    isSearch = false;
            }

            @Override
            public void onError(Throwable ex, boolean isHttpError) {
                CommonUtil.showToast(getActivity(), getResources().getString(R.string.wangluolianjieyichang_tips));

                // Same step back as for a failed status, so a failed load of page 4 leaves
                // pageIndex at 3.
                if (pageIndex > 1)
                    pageIndex--;
                // A failed first load has no list to fall back on, so the error page with its retry
                // button is shown; the flag clears so that a pull started from there is finished.
                if (isOne) {
                    netError_ll.setVisibility(View.VISIBLE);
                    isOne = false;
                } else {
                    if (isRefresh)
                        ptrl.refreshFinish(PullToRefreshLayout.FAIL);
                    else
                        ptrl.loadmoreFinish(PullToRefreshLayout.FAIL);
                }
            }
        });
    }

    /**
     * 获取广播信息
     */
    private void getBroadcastMessage() {
        // A second loading dialog, tied to broadcastCancelable and separate from loadDialog.
        broadcastLoadDialog = CommonUtil.getLoadingDialog(getActivity(), getResources().getString(R.string.zhengzaijiazai_tips));
        broadcastLoadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (broadcastCancelable != null) {
                    broadcastCancelable.cancel();
                    broadcastCancelable = null;
                }
            }
        });
        // No body parameters are sent, and the reply carries every broadcast text at once, without
        // paging.
        RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/Else/broadcast");

        broadcastCancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                // Any reply from the server hides the error page, whatever its status.
                netError_ll.setVisibility(View.GONE);
                JSONObject jo = JSONObject.parseObject(json);
                if (1 == jo.getIntValue("status")) {
                    JSONArray dja = jo.getJSONArray("data");
                    // Clearing before parsing makes each success replace all texts instead of
                    // adding to them. An empty data array leaves the flipper with no views.
                    list.clear();
                    if (dja != null && dja.size() > 0) {
                        for (int i = 0; i < dja.size(); i++) {
                            JSONObject djo = dja.getJSONObject(i);
                            BroadcastMessageModel broadcastmessage = new BroadcastMessageModel();
                            // Each text passes through a BroadcastMessageModel, and only its
                            // content string is kept.
                            broadcastmessage.setContent(djo.getString("content")); //广播消息

                            list.add(broadcastmessage.getContent());

                        }
                    }
                    // Rebuilt on every status-1 reply, including one with no texts.
                    setViewFlipperAdapter();
                } else {
                    // On a failed status, the old texts stay in list and in the flipper.
                    CommonUtil.showAlert(getActivity(), jo.getString("message"));
                }

            }

            @Override
            public void onStarted() {
                broadcastLoadDialog.show();  //加载
            }

            @Override
            public void onFinished() {
                broadcastLoadDialog.dismiss();    //关闭加载
            }

            @Override
            public void onError(Throwable ex, boolean isHttpError) {
                CommonUtil.showToast(getActivity(), getResources().getString(R.string.wangluolianjieyichang_tips));
                // The routes that led to this request stay shown; the error page is only for an empty list.
                if (datas.isEmpty())
                    netError_ll.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 初始化
     */
    private void init() {
        // initView runs first because it sets from_tv and creates the adapter, which getIndexData
        // reads when posting and uses in its callback.
        initView();
        getIndexData();
        initListener();
        registerBroadcastReceiver();
    }

    private void initView() {
        // Both directions start enabled. Pull-up is switched off once the server reports also 0.
        ptrl.setEnabledPullDown(true);   //是否可以人为往下拉
        ptrl.setEnabledPullUp(true);    //是否可以人为往上拉
        ptrl.setOnRefreshListener(new MyRefreshListener());

        contentElv.setGroupIndicator(null);             //设置默认的展开收起图标，设置null可以去掉

        //adapter
        initAdapter();

        db = new DbUtils(getActivity());
        HomePageContentFirstSearchModel model = db.findFirst(HomePageContentFirstSearchModel.class);
        if (model != null) {
            model.getStart();
        }

        // The cast requires this fragment to sit inside a HomePageContentFragment. Its currentCity
        // becomes the start place for the first request.
        from_tv.setText(((HomePageContentFragment) getParentFragment()).currentCity);
    }

    /**
     * Broadcast texts, refilled by getBroadcastMessage and read by setViewFlipperAdapter.
     */
    List<String> list = new ArrayList<>();

    /*
     * viewflpper的内容，显示广告
     */
    private void setViewFlipperAdapter() {
        // Every text view is given wrap-content width and height.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Old views are dropped first so that repeated replies do not stack copies of the same
        // texts.
        viewflipper.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            ret = list.get(i);
            if (list != null) {  //每次将String设置到布局中
                viewflipper.addView(buildTextView(ret), mParams);
            }
            // showNext runs once, right after the first view goes in, and not for later ones. With
            // no texts the loop does not run and the flipper stays empty.
            if (i == 0)
                viewflipper.showNext();  //有数据的话，将View切换到下一条
        }
    }

    /*
     *viewflipper的方法，生成单行TextView，显示不下时末尾省略
     */
    public View buildTextView(String s) {
        // Builds the view for one broadcast text; setViewFlipperAdapter adds one per entry in
        // list.
        TextView textview = new TextView(getActivity());
        textview.setText(s);
        textview.setTextColor(getResources().getColor(R.color.black));
        textview.setEllipsize(TextUtils.TruncateAt.END);

        // Caps the width at 18 ems. Together with single line and END ellipsize, a longer text is
        // cut and ends in an ellipsis.
        textview.setMaxEms(18);   //所能显示文字的最大的数量

        textview.setSingleLine();
        textview.setLines(1);
        return textview;
    }

    private void initData() {
        content_ll.setVisibility(View.VISIBLE);
    }

    /**
     * Both gestures go through getIndexData, so a destination in to_tv filters pull results as it
     * does the search.
     */
    class MyRefreshListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Pull-down restarts from page 1, and a success replaces datas.
            isRefresh = true;               //是否刷新
            pageIndex = 1;
            ptrl.setEnabledPullUp(true);    //如果是刷新，可以马上往上拉
            getIndexData();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // Pull-up asks for the next page, and a success appends it. If that request fails, the
            // callback steps pageIndex back.
            isRefresh = false;
            pageIndex++;
            getIndexData();
        }

    }

    private void initListener() {
        /**
         * 当后台返回错误时（点击错误页面刷新按钮）
         */
        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a failed first load, pageIndex is still 1 and isRefresh still true, so
                // this retries page 1.
                getIndexData();
            }
        });

        /**
         * 整车调度按钮（点击跳入页面）
         */
        zhengchediaodu_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity() , ZhengCheDiaoDuActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 定向发货按钮（点击跳入页面）
         */
        directionalSendOut_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity() , ReservationSendOutActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 始发地（点击切换）
         */
        from_tv.setOnClickListener(new View.OnClickListener() {
            // Sets selectArea to 1 and resets selectToText to 0 before the parent swaps fragments;
            // the destination click leaves selectToText alone.
            @Override
            public void onClick(View v) {
                ((HomePageContentFragment) getParentFragment()).selectArea = 1;
                ((HomePageContentFragment) getParentFragment()).selectToText = 0;
                ((HomePageContentFragment) getParentFragment()). setShowFragment();
            }
        });

        /**
         * 目的地（点击切换）
         */
        to_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomePageContentFragment) getParentFragment()).selectArea = 2;
                ((HomePageContentFragment) getParentFragment()). setShowFragment();
            }
        });

        /**
         * 搜索（点击查询）
         */
        search_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search runs like a pull-down from page 1, sending the current start place and
                // destination.
                isSearch = true;
                isRefresh = true;
                pageIndex = 1;
                ptrl.setEnabledPullUp(true);
                getIndexData();
            }
        });
    }

    /**
     * 将上一次的始发地目的地放在数据库
     */
    private void history() {
        // Keeps at most one stored search, since every earlier row is deleted before the current
        // start place and destination are saved.
        db = new DbUtils(getActivity());
        db.deleteAll(HomePageContentFirstSearchModel.class);
        HomePageContentFirstSearchModel firstsearch = new HomePageContentFirstSearchModel();
        firstsearch.setStart(from_tv.getText().toString());  //始发地
        firstsearch.setEnd(to_tv.getText().toString());  //目的地

        db.save(firstsearch);
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        // The adapter is built over datas, and the index callbacks later pass the same list back
        // through update.
        adapter = new HomePageExpandableListViewAdapter(getActivity(), contentElv, datas);

        contentElv.setAdapter(adapter);
    }

    /**
     * 切换城市
     */
    public void registerBroadcastReceiver() {
        // Only the "homepageSelectArea" action is caught, and the receiver is registered on the
        // hosting activity.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("homepageSelectArea");     //切换地点
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A city change clears the destination first, since getCityData filters by start city
            // only, and loads page 1 of the new start in place of the old list, as a pull-down does.
            if (action.equals("homepageSelectArea")) {
                to_tv.setText("");
                isRefresh = true;
                pageIndex = 1;
                ptrl.setEnabledPullUp(true);
                getCityData();
            }
        }
    };

    /*
     * 按始发地重新获取首页数据
     */
    private void getCityData() {
        // Shares loadDialog and cancelable with getIndexData, so starting this replaces the other
        // request's handle.
        loadDialog = CommonUtil.getLoadingDialog(getActivity(), getResources().getString(R.string.zhengzaijiazai_tips));
        loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cancelable != null) {
                    cancelable.cancel();
                    cancelable = null;
                }
            }
        });
        // Mirrors getIndexData's body except region_end, and the reply is parsed the same way
        // below.
        RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/indexclient/index.html");

        params.addBodyParameter("p", "" + pageIndex);
        params.addBodyParameter("region_start", from_tv.getText().toString());

        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                JSONObject jo = JSONObject.parseObject(json);
                if (1 == jo.getIntValue("status")) {
                    JSONArray dja = jo.getJSONArray("data");
                    // The receiver sets isRefresh to true before calling this, so a success
                    // replaces datas unless a pull-up changed the flag before the reply arrived.
                    if (isRefresh)
                        datas.clear();

                    if (dja != null && dja.size() > 0) {
                        for (int i = 0; i < dja.size(); i++) {
                            JSONObject djo = dja.getJSONObject(i);
                            PathModel path = new PathModel();
                            path.setPathId(djo.getIntValue("wire_id")); //id
                            path.setFrom(djo.getString("wire_state"));  //出发地
                            path.setTo(djo.getString("wire_end"));  //目的地
                            path.setGently(djo.getString("gently"));
                            path.setWeighty(djo.getString("weighty")); //轻重质
                            List<CompanyModel> companys = new ArrayList<>();

                            JSONArray wja = djo.getJSONArray("wire");
                            if (wja != null && wja.size() > 0) {
                                for (int j = 0; j < wja.size(); j++) {
                                    JSONObject wjo = wja.getJSONObject(j);
                                    CompanyModel company = new CompanyModel();
                                    company.setCompanyId(wjo.getIntValue("logistics_id"));
                                    company.setName(wjo.getString("logistics_name"));
                                    company.setAddress(wjo.getString("logistics_address"));
                                    company.setPhone(wjo.getString("logistics_phone"));
                                    company.setIs_recommend(wjo.getString("is_recommend"));

                                    companys.add(company);
                                }
                            }
                            path.setCompanyList(companys);
                            datas.add(path);
                        }
                        // As in getIndexData, the broadcast texts are fetched only after a page
                        // that brought routes.
                        getBroadcastMessage();

                    } else {
                        //如果页数为1，吐司一个没有数据
                        if (pageIndex == 1)
                            CommonUtil.showToast(getActivity(), jo.getString("message"));
                    }
                    adapter.update(datas);

                    // A missing or 0 "also" turns pull-up off until the next refresh, search or city change.
                    more = jo.getIntValue("also");
                    if (more == 0)
                        ptrl.setEnabledPullUp(false);  //是否可以人为往上拉
                    initData();

                } else {
                    CommonUtil.showAlert(getActivity(), jo.getString("message"));

                    if (pageIndex > 1)
                        pageIndex--;
                }

                // If this is the fragment's first reply, it expands the first group just as
                // getIndexData does.
                if (isOne) {
                    isOne = false;
                    if (datas != null && datas.size() > 0)
                        contentElv.expandGroup(0);  //首次加载时展开第一组
                } else {
                    if (isRefresh)
                        ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
                    else
                        ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
                netError_ll.setVisibility(View.GONE);
            }

            @Override
            public void onStarted() {
                loadDialog.show();  //加载
            }

            @Override
            public void onFinished() {
                loadDialog.dismiss();    //关闭加载
                if (isSearch)
                    isSearch = false;
            }

            @Override
            public void onError(Throwable ex, boolean isHttpError) {
                CommonUtil.showToast(getActivity(), getResources().getString(R.string.wangluolianjieyichang_tips));

                if (pageIndex > 1)
                    pageIndex--;
                // The error page appears here only if no earlier index reply or error has cleared
                // isOne.
                if (isOne) {
                    netError_ll.setVisibility(View.VISIBLE);
                    isOne = false;
                } else {
                    if (isRefresh)
                        ptrl.refreshFinish(PullToRefreshLayout.FAIL);
                    else
                        ptrl.loadmoreFinish(PullToRefreshLayout.FAIL);
                }
            }
        });
    }

}
