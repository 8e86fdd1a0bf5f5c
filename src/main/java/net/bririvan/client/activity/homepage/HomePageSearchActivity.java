/*
 * Lets the user search cities by name while typing and pick one. Each non-empty text change posts
 * the text to the city-search endpoint behind a loading dialog. The reply's string array fills
 * search_data, which the list adapter shows. Tapping a result saves it to the SearchModel history
 * table (at most six rows), broadcasts "homepageAreaSelect" with the city under "select", and
 * finishes. cancelable always holds the latest request, so dismissing the dialog or destroying the
 * activity cancels it.
 */
package net.bririvan.client.activity.homepage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import net.bririvan.client.R;
import net.bririvan.client.adapter.HomePageSearchListViewAdapter;
import net.bririvan.client.base.BaseFragmentActivity;
import net.bririvan.client.model.SearchModel;
import net.bririvan.client.utils.CommonUtil;
import net.bririvan.client.utils.DbUtils;
import net.bririvan.client.utils.HttpUtils;
import net.bririvan.client.utils.RequestCallBack;

import org.xutils.common.Callback.Cancelable;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_homepage_search)
public class HomePageSearchActivity extends BaseFragmentActivity {

    // 取消
    @ViewInject(R.id.homepage_search_cancel_tv)
    private TextView cancel_tv = null;
    // 搜索框
    @ViewInject(R.id.homepage_search_et)
    private EditText search_et = null;
    // 搜索结果
    @ViewInject(R.id.homepage_search_lv)
    private ListView search_lv = null;

    // 搜索结果listView数据
    private List<String> search_data = new ArrayList<>();

    // 搜索结果listView适配器
    private HomePageSearchListViewAdapter searchAdapter = null;
    // 查询城市回调对象
    private Cancelable cancelable = null;
    // 加载对话框
    private Dialog loadDialog = null;
    // 数据库对象
    private DbUtils db = null;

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
     * Each keystroke calls this and replaces loadDialog and cancelable with new objects. The
     * fields therefore always refer to the most recent search.
     */
    private void searchCity(String search) {
        loadDialog = CommonUtil.getLoadingDialog(HomePageSearchActivity.this, getResources().getString(R.string.zhengzaidenglu_tips));
        // Dismissing the dialog cancels the request. cancelable is then set to null so a later
        // dismiss or onDestroy does not cancel again.
        loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cancelable != null) {
                    cancelable.cancel();
                    cancelable = null;
                }
            }
        });
        // 组装请求参数
        RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/indexclient/searchCity.html");
        params.addBodyParameter("search_name", search);
        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                JSONObject jo = JSONObject.parseObject(json);
                // The cities found for the text typed before go, also when nothing matches now.
                search_data.clear();
                // The adapter is refreshed with the emptied list before parsing. A reply with no
                // data or a failure status therefore leaves an empty list rather than old results.
                searchAdapter.update(search_data);
                // Only a status of 1 is parsed. Any other status shows the server's message in a
                // toast.
                if (1 == jo.getIntValue("status")) {
                    // 判断数据是否为空
                    JSONArray dja = jo.getJSONArray("data");
                    // A missing or empty "data" array leaves the list cleared.
                    if (dja != null && dja.size() > 0) {
                        search_data.clear();
                        // 解析数据
                        for (int i = 0; i < dja.size(); i++) {
                            // Each element is read as a plain string (the city name). search_data
                            // holds nothing else.
                            search_data.add(dja.getString(i));
                        }
                        // 更新数据
                        searchAdapter.update(search_data);
                    }
                } else {
                    CommonUtil.showToast(HomePageSearchActivity.this, jo.getString("message"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isHttpError) {
                CommonUtil.showToast(HomePageSearchActivity.this, getResources().getString(R.string.wangluolianjieyichang_tips));
            }

            @Override
            public void onStarted() {
                // The dialog is shown once the request starts and hidden in onFinished, which runs
                // after both success and error.
                loadDialog.show();
            }

            @Override
            public void onFinished() {
                loadDialog.dismiss();
            }
        });
    }

    /**
     * 初始化数据
     */
    private void init() {
        initView();
        initListener();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // db must exist before an item can be tapped, because addHistory uses it.
        db = new DbUtils(this);

        // 设置适配器
        searchAdapter = new HomePageSearchListViewAdapter(HomePageSearchActivity.this, search_data);
        search_lv.setAdapter(searchAdapter);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        // 取消
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 搜索内容点击
        search_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击的结果添加到历史记录中
                addHistory(search_data.get(position));

                // 发送更改选择地区广播
                Intent mIntent = new Intent("homepageAreaSelect");
                // Receivers read the chosen city from the "select" extra.
                mIntent.putExtra("select", search_data.get(position));
                sendBroadcast(mIntent);

                finish();
            }
        });

        // 搜索EditText监听器
        search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 请求搜索城市网络协议
                if (!TextUtils.isEmpty(s)) {
                    searchCity(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 添加历史搜索，最多保存6条记录
     */
    public void addHistory(String keyword) {
        // 查询数据是否存在
        SearchModel find = null;
        List<SearchModel> findAll = null;
        try {
            // Two queries run: one finds a row whose name equals the keyword, and one loads all
            // rows sorted on update_date with the flag set to true.
            find = db.selector(SearchModel.class).where("name", "=", keyword).findFirst();
            findAll = db.selector(SearchModel.class).orderBy("update_date", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        // A keyword that is already stored is never duplicated. Its row is only passed to
        // db.update.
        if (find == null) {
            // 不存在
            if (findAll != null && findAll.size() >= 6) {
                SearchModel first = findAll.get(findAll.size() - 1);
                first.setName(keyword);
                db.update(first);
            } else {
                SearchModel model = new SearchModel();
                model.setName(keyword);
                db.save(model);
            }
        } else {
            // 存在
            db.update(find);
        }
    }
}
