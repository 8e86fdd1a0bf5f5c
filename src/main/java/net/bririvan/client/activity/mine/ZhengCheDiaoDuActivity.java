/*
 * Loads a paged list of records from a server into a ListView with pull-to-refresh, filtered by a
 * submitted search text and a start/end route picked in AddRouteActivity. A pull-down, the retry
 * button, a search submit and a route result all reset pageIndex to 1, set isRefresh, re-enable
 * pull-up and call getVehicleSchedulingList, while a pull-up increments pageIndex and appends.
 * Each response is parsed into models in the datas list that the adapter shares, and an "also"
 * value of 0 turns pull-up off. The remaining listeners move focus between the search field and
 * the refresh layout and hide the keyboard.
 */
package net.bririvan.client.activity.mine;

import android.app.Dialog;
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
import net.bririvan.client.adapter.VehicleSchedulingListViewAdapter;
import net.bririvan.client.base.BaseFragmentActivity;
import net.bririvan.client.custom.pulltorefresh.PullToRefreshLayout;
import net.bririvan.client.model.ZhengCheDiaoDuModel;
import net.bririvan.client.utils.CommonUtil;
import net.bririvan.client.utils.HttpUtils;
import net.bririvan.client.utils.RequestCallBack;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 整车调度
 */
@ContentView(R.layout.activity_mine_zhengchediao)
public class ZhengCheDiaoDuActivity extends BaseFragmentActivity {
    //标题
    @ViewInject(R.id.common_title_name_tv)
    private TextView title_name_tv;
    @ViewInject(R.id.common_title_right_tv)
    private TextView title_right_tv;

    //下拉刷新主体
    @ViewInject(R.id.refresh_view)
    public PullToRefreshLayout ptrl;

    //搜索
    @ViewInject(R.id.intermediaryLogistics_search_et)
    private EditText search_et;
    /**
     * Last submitted search text, sent with every request; typing in the field without submitting
     * does not change it.
     */
    private String search = "";

    //数据列表
    @ViewInject(R.id.intermediaryLogistics_lv)
    private ListView contentLv;
    private VehicleSchedulingListViewAdapter mAdapter = null;
    /**
     * The same list instance is given to the adapter in initAdapter and passed again on each
     * update, so clearing or appending here changes what the list shows.
     */
    private List<ZhengCheDiaoDuModel> datas = new ArrayList<ZhengCheDiaoDuModel>();

    //数据列表请求
    private int pageIndex = 1;                    //页码，默认1
    /**
     * Overwritten from "also" after each status-1 response; only the value 0 is acted on, by
     * disabling pull-up.
     */
    private int more = 3;                         //1表示还有更多,0表示没有，默认为3忽略
    /**
     * Stays true until the first response or error arrives, so the load started from onCreate does
     * not try to finish a pull gesture that never happened.
     */
    private boolean isOne = true;                        //是否是第一次进入该页面
    /**
     * Chooses between replacing the rows and appending them, and between refreshFinish and
     * loadmoreFinish.
     */
    private boolean isRefresh = true;                    //是否进行的刷新操作

    /**
     * Handle of the request in flight, cancelled when the loading dialog is dismissed or the
     * activity is destroyed.
     */
    private Callback.Cancelable cancelable = null;       //请求取消引用
    private Dialog loadDialog = null;                    //请求时的弹出框

    //搜索结果数
    @ViewInject(R.id.intermediaryLogistics_resultNum_ll)
    private LinearLayout resultNum_ll;
    @ViewInject(R.id.intermediaryLogistics_resultNum_tv)
    private TextView resultNum_tv;

    //网络错误/重新加载
    @ViewInject(R.id.netError_ll)
    public LinearLayout netError_ll;
    @ViewInject(R.id.netError_refresh_btn)
    public Button refresh_btn;

    //页面跳转
    private int requestCode;
    private Intent intent = null;

    //添加线路
    public String start ="";
    /**
     * Route filters, empty until AddRouteActivity returns a result; both are sent with every
     * request.
     */
    public String end="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a late callback from touching views of a destroyed activity.
        if(cancelable !=null){
            cancelable.cancel();
        }//取消请求
    }

    private void getVehicleSchedulingList(){
        // A new dialog is built for each request; its dismissal, whether from onFinished or from
        // the user, cancels the request and clears cancelable.
        loadDialog = CommonUtil.getLoadingDialog(this,getResources().getString(R.string.zhengzaijiazai_tips));
        loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(cancelable!=null){
                    cancelable.cancel();
                    cancelable=null;
                }
            }
        });//请求时的等待框

        RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/Userextends/cattle.html");
        params.addBodyParameter("search", search);
        params.addBodyParameter("p", pageIndex + "");
        params.addBodyParameter("end", end);
        params.addBodyParameter("start", start);
        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                netError_ll.setVisibility(View.GONE);
                JSONObject jo = JSONObject.parseObject(result);
                int status = jo.getIntValue("status");
                if (1 == status) {
                    JSONArray dja = jo.getJSONArray("data");
                    // The count is the size of this page only: a second page of 10 rows shows 10,
                    // not 20.
                    resultNum_tv.setText(getString(R.string.gongsousuodao) + (dja != null ? dja.size() : 0) + getString(R.string.gewuliuhang));
                    if(dja!=null&&dja.size()>0){
                        // A refresh or first page replaces the rows, a later page appends: page 1
                        // with 10 rows followed by load-more page 2 with 10 rows leaves 20 in
                        // datas.
                        if (isRefresh || pageIndex == 1) {
                            datas.clear();
                        }
                        for (int i = 0;i<dja.size();i++) {
                            JSONObject djo = dja.getJSONObject(i);
                            ZhengCheDiaoDuModel zhengchediaodu = new ZhengCheDiaoDuModel();

                            zhengchediaodu.setCompanyId(djo.getString("id"));
                            zhengchediaodu.setImg(djo.getString("img"));
                            zhengchediaodu.setName(djo.getString("name"));
                            zhengchediaodu.setPlatenum(djo.getString("platenum"));
                            zhengchediaodu.setRemark(djo.getString("remark"));
                            zhengchediaodu.setAddress(djo.getString("address"));
                            zhengchediaodu.setPhone(djo.getString("phone"));

                            // A missing or empty "wire" array gives an empty list, so every model
                            // gets a non-null path list.
                            List<String> pathList = new ArrayList<>();
                            JSONArray wja = djo.getJSONArray("wire");
                            if(wja!=null&&wja.size()>0){
                                for (int j = 0;j<wja.size();j++){
                                    pathList.add(wja.getString(j));
                                }
                            }

                            zhengchediaodu.setPathList(pathList);
                            datas.add(zhengchediaodu);
                        }
                        mAdapter.update(datas);
                    }else{
                        // An empty first page or refresh clears the list; an empty later page
                        // keeps the rows already shown.
                        if (isRefresh || pageIndex == 1) {
                            datas.clear();
                            mAdapter.update(datas);
                        }
                    }
                    // fastjson's getIntValue returns 0 for a missing key, so a response without
                    // "also" disables pull-up too; every reload path turns it back on.
                    more = jo.getIntValue("also");
                    if (more == 0) {
                        ptrl.setEnabledPullUp(false);
                    }
                } else {
                    CommonUtil.showAlert(ZhengCheDiaoDuActivity.this, jo.getString("message"));
                    // Steps the page back so the next pull-up asks for the same page again: a
                    // failed page 3 leaves pageIndex at 2, and the next pull-up requests 3 again.
                    if(pageIndex>1){
                        pageIndex--;
                    }
                }
                // After the first load, each later response finishes the gesture that started it,
                // chosen by isRefresh.
                if (isOne) {
                    isOne = false;
                } else {
                    if (isRefresh) {
                        ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }//下拉刷新
            }

            @Override
            public void onStarted() {
                loadDialog.show();
            }

            @Override
            public void onFinished() {
                //隐藏加载条
                loadDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isHttpError) {
                CommonUtil.showToast(ZhengCheDiaoDuActivity.this, getResources().getString(R.string.wangluolianjieyichang_tips));
                // Same page rollback as for a non-1 status.
                if(pageIndex>1){
                    pageIndex--;
                }
                // A failed first load shows the net-error panel with its retry button instead of
                // finishing a pull, and clears isOne so that a later pull is finished.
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
        });//联网请求
    }

    private void init() {
        initView();
        // initView must run first, because it creates mAdapter, which onSuccess calls; the
        // listeners are attached after the first request has started.
        getVehicleSchedulingList();
        initListener();
    }

    private void initView() {
        title_name_tv.setText("整车调度");
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setText("线路筛选");

        ptrl.setEnabledPullDown(true);
        ptrl.setEnabledPullUp(true);
        ptrl.setOnRefreshListener(new MyRefreshListener());
        ptrl.setFocusable(true);
        ptrl.setFocusableInTouchMode(true);
        // Giving focus to the refresh layout at start keeps the search field from taking focus
        // when the screen opens.
        ptrl.requestFocus();

        initAdapter();
    }

    private void initListener(){
        //线路筛选
        title_right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(ZhengCheDiaoDuActivity.this, AddRouteActivity.class);
                // Request code 0 is the case that onActivityResult reloads for.
                requestCode = 0;
                startActivityForResult(intent, requestCode);

            }
        });
        //网络加载
        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry hides the result count panel, which only a search submit shows.
                resultNum_ll.setVisibility(View.GONE);
                isRefresh = true;
                pageIndex = 1;
                ptrl.setEnabledPullUp(true);
                getVehicleSchedulingList();//请求重新加载页面数据
            }
        });
        //监听输入事件
        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the Done action or an Enter key event; returning false lets the
                // default editor handling still run.
                if (EditorInfo.IME_ACTION_DONE == actionId
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // An empty field only shows a toast: no request is made and the previous
                    // search text is kept.
                    if (TextUtils.isEmpty(search_et.getText())) {
                        CommonUtil.showToast(ZhengCheDiaoDuActivity.this, getResources().getString(R.string.sousuotiaojianweikong_tips));
                    } else {
                        search = search_et.getText().toString();
                        isRefresh = true;
                        pageIndex = 1;
                        ptrl.setEnabledPullUp(true);
                        getVehicleSchedulingList();
                        // The result count panel is shown only for a submitted search; refresh and
                        // retry hide it again.
                        resultNum_ll.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });
        //触摸输入框时，输入框获取焦点
        search_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returns false so the touch still reaches the field and places the cursor.
                setEditTextStyle(true);
                return false;
            }
        });

        search_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    // The field's focusable state follows its focus, so losing focus any other way
                    // also hands focus back to the layout.
                    setEditTextStyle(true);
                }else{
                    setEditTextStyle(false);
                }
            }
        });

        //ListView滚动时，隐藏输入法，输入框失去焦点
        contentLv.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state, including returning to idle, hides the keyboard and
                // moves focus to the refresh layout.
                hideInputMethod();
                setEditTextStyle(false);
            }});
    }


    //true时输入框获取焦点，false时输入框失去焦点、刷新布局获取焦点
    private void setEditTextStyle(boolean enable){
        // Setting the field non-focusable is what forces it to give up focus; making it focusable
        // again lets requestFocus succeed.
        if(enable){
            search_et.setFocusable(true);
            search_et.setFocusableInTouchMode(true);
            search_et.requestFocus();
        }else{
            search_et.setFocusable(false);
            search_et.setFocusableInTouchMode(false);
            ptrl.setFocusable(true);
            ptrl.setFocusableInTouchMode(true);
            ptrl.requestFocus();
        }
    }


    private void initAdapter(){
        mAdapter = new VehicleSchedulingListViewAdapter(this, datas);
        contentLv.setAdapter(mAdapter);
    }

    //隐藏输入法
    private void hideInputMethod(){
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // The refresh layout's window token is used because it belongs to the same window as the
        // search field.
        imm.hideSoftInputFromWindow(ptrl.getWindowToken(), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; the start and end extras replace the current route filters
        // before the request code is checked.
        if (resultCode == RESULT_OK) {
            start = data.getStringExtra("start");
            end  = data.getStringExtra("end");
            switch (requestCode) {
                // A new route restarts from the first page with pull-up enabled, keeping the
                // current search text.
                case 0://添加线路
                    isRefresh = true;
                    pageIndex = 1;
                    ptrl.setEnabledPullUp(true);
                    getVehicleSchedulingList();//请求页面数据
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Connects the two pull gestures to the shared request method; both depend on isRefresh and
     * pageIndex being set before the call.
     */
    class MyRefreshListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            resultNum_ll.setVisibility(View.GONE);
            isRefresh = true;
            pageIndex = 1;
            ptrl.setEnabledPullUp(true);
            getVehicleSchedulingList();//请求重新加载页面数据
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // The page number moves forward before the request; onSuccess with a non-1 status and
            // onError move it back.
            isRefresh = false;
            pageIndex++;
            getVehicleSchedulingList();//上拉加载更多
        }
    }
}
