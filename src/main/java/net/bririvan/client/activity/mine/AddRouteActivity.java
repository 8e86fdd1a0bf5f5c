/*
 * Lets the user pick a departure and a destination from a region list loaded from the server, then
 * returns them to the caller. onCreate starts the region request and builds one popup, with
 * provinces in the first list and cities in the second. Only after a successful response does init
 * make the content visible and attach the listeners. The departure and destination views open the
 * same popup, and `selectArea` records which of the two is being chosen. The confirm button checks
 * the choices and finishes with RESULT_OK, passing "start" and "end" extras.
 */
package net.bririvan.client.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bririvan.client.R;
import net.bririvan.client.adapter.ConditionAdapter;
import net.bririvan.client.base.BaseFragmentActivity;
import net.bririvan.client.custom.wheelview.WheelView;
import net.bririvan.client.model.ProvinceModel;
import net.bririvan.client.utils.CommonUtil;
import net.bririvan.client.utils.DbUtils;
import net.bririvan.client.utils.HttpUtils;
import net.bririvan.client.utils.RequestCallBack;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 添加路线
 */

@ContentView(R.layout.activity_addroute)
public class AddRouteActivity extends BaseFragmentActivity {
    @ViewInject(R.id.common_title_name_tv)
    private TextView title_tv;
    //起点
    @ViewInject(R.id.addRoute_qidian_tv)
    private TextView from_tv;
    //终点
    @ViewInject(R.id.addRoute_zhongdian_tv)
    private TextView to_tv;

    //省市区控件
    @ViewInject(R.id.merchant_list_screening_area_ll)
    private LinearLayout areaLl;

    //金额
    @ViewInject(R.id.addRoute_money_et)
    private EditText money_et;

    //到货期
    @ViewInject(R.id.addRoute_time_et)
    private EditText time_et;

    //布局主体
    @ViewInject(R.id.addRoute_content_ll)
    private LinearLayout content_ll;

    //确定
    @ViewInject(R.id.addRoute_btn)
    private Button add_btn;

    private LayoutInflater inflater = null;
    private DbUtils db = null;
    private int resultCode = 0;
    private int requestCode;
    /**
     * Views, window and adapters for the region popup. initAreaWindow builds them before any
     * request callback can use them.
     */
    private View cityView = null;
    private View darkView;
    private PopupWindow areaWindow = null;
    private ListView areaLv = null;
    private ListView cityLv = null;
    private ConditionAdapter areaAdapter = null;
    private ConditionAdapter cityAdapter = null;
    /**
     * Province entries shared with areaAdapter. Each entry maps "name" to a String and "child" to
     * a List of city maps.
     */
    private List<Map<String, Object>> areaList = new ArrayList<Map<String, Object>>();

    /*存放省市区*/
    private int currentArea = 0;
    /**
     * -1 means no city has been tapped yet. It is updated to the tapped row on each city
     * selection.
     */
    private int currentCity = -1;
    /**
     * Records the province that was current when a city was last chosen.
     */
    private int lastArea = 0;
    private String area;

    private List<ProvinceModel> provinceList = new ArrayList<>();
    /**
     * 所有省
     */
    protected String[] mProvinceDatas;
    /**
     * key - 省 value - 市
     */
    protected Map<String, String[]> mCitiesDatasMap = new HashMap<String, String[]>();

    private WheelView mViewProvince;
    private WheelView mViewCity;


    /**
     * 当前省的名称
     */
    protected String mCurrentProvinceName;
    /**
     * 当前市的名称
     */
    protected String mCurrentCityName;

    private int selectArea = 0;// 1 选择发货地 2选择目的地

    /**
     * Chosen names stay empty until a row is tapped. The confirm button only checks
     * fahuodi_CityName and mudidi_ProvinceName.
     */
    private String fahuodi_ProvinceName = "";
    private String fahuodi_CityName = "";
    private String mudidi_ProvinceName = "";
    private String mudidi_CityName = "";

    private Callback.Cancelable cancelable = null;
    private Dialog loadDialog = null;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText(R.string.tianjialuxian);
        getProvinceAndCity();
        // This must be created before any request callback runs. onSuccess uses areaAdapter, and
        // init() uses areaWindow, areaLv and cityLv, all of which are built here.
        initAreaWindow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the region request if it is still running, so onSuccess does not call init on a
        // destroyed activity.
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    //获取地区信息
    private void getProvinceAndCity(){
        // If the loading dialog is dismissed, the request is cancelled and the handle is cleared.
        // onFinished also dismisses it.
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
        // The region request sends no body parameters.
        RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/Else/region");
        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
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
                CommonUtil.showToast(AddRouteActivity.this, getResources().getString(R.string.wangluolianjieyichang_tips));
            }

            @Override
            public void onSuccess(String result) {
                JSONObject jo = JSONObject.parseObject(result);
                // On an error or on a status other than 1, init never runs. The content stays as
                // laid out and the departure, destination and confirm views get no listeners.
                if (1 == jo.getIntValue("status")) {
                    JSONArray dja = jo.getJSONArray("data");//data
                    // Builds one entry per province, holding "name" and "child". "child" is a list
                    // of city maps that each hold only "name". Entries are appended to areaList,
                    // which areaAdapter already wraps.
                    if (dja != null && dja.size() > 0) {
                        for (int i = 0; i < dja.size(); i++) {
                            JSONObject djo = dja.getJSONObject(i);
                            Map<String, Object> temp = new HashMap<String, Object>();
                            temp.put("name", djo.getString("region_name"));

                            List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();

                            JSONArray cja = djo.getJSONArray("data");//data
                            if (cja != null && cja.size() > 0) {
                                for (int j = 0; j < cja.size(); j++) {
                                    JSONObject cjo = cja.getJSONObject(j);
                                    Map<String, Object> childMap = new HashMap<String, Object>();
                                    childMap.put("name", cjo.getString("region_name"));
                                    children.add(childMap);
                                }
                            }
                            temp.put("child", children);
                            areaList.add(temp);
                        }
                        // The adapter already wraps areaList. The list is passed again after
                        // filling it, and the first province is marked as current.
                        areaAdapter.loadData(areaList);
                        areaAdapter.setCurrentPosition(0);
                    }

                    // Runs even when "data" is empty, so the popup can open with no provinces in
                    // it.
                    init();

                } else {
                    CommonUtil.showAlert(AddRouteActivity.this, jo.getString("message"));
                }
            }
        });
    }

    private void init() {
        initView();
        initListener();
    }

    private void initView() {
        // The form is shown only once region data has arrived.
        content_ll.setVisibility(View.VISIBLE);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void initListener() {
        // Records the departure mode, hides the keyboard so it cannot cover the popup, shows the
        // popup at the bottom, and dims the window to half opacity.
        from_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectArea = 1;
                hideInputMethod();
                areaWindow.showAtLocation(from_tv, Gravity.BOTTOM, 0, 0);
                backgroundAlpha(0.5f);
            }
        });

        // Restores full opacity however the popup closes, whether by a selection or by a tap
        // outside it.
        areaWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        to_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectArea = 2;
                hideInputMethod();
                // Also anchored on from_tv. With showAtLocation the anchor only supplies the
                // window token, and Gravity.BOTTOM places the popup.
                areaWindow.showAtLocation(from_tv, Gravity.BOTTOM, 0, 0);
                backgroundAlpha(0.5f);
            }
        });

        areaLv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentArea = position;
                areaAdapter.setCurrentPosition(currentArea);
                // In departure mode a province tap keeps the popup open and lists that province's
                // cities. For example, tapping row 3 shows its name in from_tv, clears
                // fahuodi_CityName and fills cityLv with entry 3's "child". In destination mode
                // the province itself is the choice and the popup closes.
                if (selectArea == 1) {
                    // from_tv shows the province first and is overwritten by the city once one is
                    // tapped; until then no departure city is chosen.
                    from_tv.setText(areaAdapter.getItem(position).get("name").toString());
                    fahuodi_CityName = "";
                    fahuodi_ProvinceName = areaAdapter.getItem(position).get("name").toString();
                    // The cast holds because onSuccess always stores a List of maps under "child".
                    cityAdapter.loadData((List<Map<String, Object>>) areaAdapter.getItem(position).get("child"));
                    cityLv.setVisibility(View.VISIBLE);
                } else if (selectArea == 2) {
                    to_tv.setText(areaAdapter.getItem(position).get("name").toString());
                    mudidi_ProvinceName = areaAdapter.getItem(position).get("name").toString();
                    areaWindow.dismiss();
                }
            }
        });

        cityLv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentCity = position;
                if (selectArea == 1) {
                    // The city name replaces the province name shown in from_tv and becomes the
                    // departure value checked on confirm.
                    from_tv.setText(cityAdapter.getItem(position).get("name").toString());
                    fahuodi_CityName = cityAdapter.getItem(position).get("name").toString();
                }
                if (selectArea == 2) {
                    // In destination mode the city list is hidden again before the popup closes.
                    cityLv.setVisibility(View.GONE);
                }
                lastArea = currentArea;
                cityAdapter.setCurrentPosition(currentCity);
                areaWindow.dismiss();
            }
        });

        //确定
        add_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A departure needs a city, not just a province. If the user taps only a province,
                // fahuodi_CityName is still "" and the alert is shown instead of returning.
                if (TextUtils.isEmpty(fahuodi_CityName) || TextUtils.isEmpty(mudidi_ProvinceName)) {
                    CommonUtil.showAlert(AddRouteActivity.this, getString(R.string.luxianweixuanze_tips));
                } else {
                    // This Intent only carries the result. setResult hands it back to the activity
                    // that started this one, and the class set on it is not launched here.
                    Intent intent = new Intent();
                    intent.setClass(AddRouteActivity.this, ZhengCheDiaoDuActivity.class);
                    // 建立Bundle
                    Bundle bundle = new Bundle();
                    //存入数据
                    bundle.putSerializable("start", fahuodi_CityName);
                    // "start" holds the departure city name and "end" holds the destination
                    // province name, both as Strings.
                    bundle.putSerializable("end", mudidi_ProvinceName);
                    intent.putExtras(bundle);
                    AddRouteActivity.this.setResult(RESULT_OK, intent);
                    AddRouteActivity.this.finish();
                }
            }
        });

    }

    private void initAreaWindow() {
        View areaView = LayoutInflater.from(this).inflate(R.layout.popup_screening_condition, null);
        areaLv = (ListView) areaView.findViewById(R.id.screening_condition_first_lv);
        cityLv = (ListView) areaView.findViewById(R.id.screening_condition_second_lv);
        areaAdapter = new ConditionAdapter(this, areaList);
        areaLv.setAdapter(areaAdapter);
        // The city adapter starts with no data until a departure province is tapped.
        cityAdapter = new ConditionAdapter(this, null);
        cityLv.setAdapter(cityAdapter);
        areaWindow = CommonUtil.createPopupWindow(areaWindow, areaView, true);
        WindowManager wm = this.getWindowManager();
        // For example, a display 1080 px wide gives a popup 864 px high.
        areaWindow.setHeight((int) (wm.getDefaultDisplay().getWidth() * 0.8));//高度为屏幕宽度的0.8
    }
    /**
     * Sets the alpha of the whole activity window. initListener uses 0.5 while the popup is open
     * and 1 after it closes.
     */
    public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses from_tv's window token, which works for whichever field in this window currently
        // holds the keyboard.
        imm.hideSoftInputFromWindow(from_tv.getWindowToken(), 0);
    }

}
