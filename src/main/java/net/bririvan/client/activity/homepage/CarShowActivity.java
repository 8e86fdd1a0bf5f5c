/*
 * Lists a company's cars page by page in a pull-to-refresh list. Pull-down and the error panel's
 * refresh button reset to page 1 and re-enable pull-up; pull-up asks for the next page. Each
 * request posts the company id and page number. The response either replaces the list (refresh) or
 * appends to it (load more), and an also value of 0 switches pull-up off. Failures roll the page
 * number back, and isOne marks the first request, which is made at startup with no pull gesture to
 * finish.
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
import net.bririvan.client.adapter.CarShowListViewAdapter;
import net.bririvan.client.base.BaseFragmentActivity;
import net.bririvan.client.custom.pulltorefresh.PullToRefreshLayout;
import net.bririvan.client.model.CarModel;
import net.bririvan.client.utils.CommonUtil;
import net.bririvan.client.utils.HttpUtils;
import net.bririvan.client.utils.RequestCallBack;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_carshow)
public class CarShowActivity extends BaseFragmentActivity {

	@ViewInject(R.id.refresh_view)
	public PullToRefreshLayout ptrl;

	@ViewInject(R.id.carShow_lv)
	private ListView contentLv;

	@ViewInject(R.id.netError_ll)
	public LinearLayout netError_ll;

	@ViewInject(R.id.netError_refresh_btn)
	public Button refresh_btn;

	@ViewInject(R.id.common_title_name_tv)
	private TextView title_name_tv;

	private CarShowListViewAdapter mAdapter = null;
	private List<CarModel> datas = new ArrayList<CarModel>();
	
	/**
	 * One-based page number sent as p. It is raised before a load-more request and lowered again
	 * when that request fails.
	 */
	private int pageIndex = 1;
	/**
	 * 1有更多 0没有更多
	 */
	private int more = 3;
	/**
	 * Stays true until the first request's response or error is handled. That request is not
	 * started by a pull, so no finish call is made for it.
	 */
	private boolean isOne = true;
	/**
	 * true为刷新 false为加载更多
	 */
	private boolean isRefresh = true;
	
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
		if (cancelable != null) {
			cancelable.cancel();
		}
	}
	
	/**
	 * 获取车辆展示列表
	 *
	 */
	private void getCarShowList(){
		loadDialog = CommonUtil.getLoadingDialog(CarShowActivity.this, getResources().getString(R.string.zhengzaijiazai_tips));
		loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (cancelable != null) {
					cancelable.cancel();
					cancelable = null;
				}
			}
		});
		RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/indexclient/carManage.html");
		// A missing companyId extra sends id 0.
		params.addBodyParameter("id", getIntent().getIntExtra("companyId", 0 ) + "");
		params.addBodyParameter("p", pageIndex + "");
		cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(String json) {
				JSONObject jo = JSONObject.parseObject(json);
				if (1 == jo.getIntValue("status")) {
					netError_ll.setVisibility(View.GONE);
					JSONArray dja = jo.getJSONArray("data");
					// An empty data array on a page after 1 changes nothing, and pageIndex is not
					// rolled back; for example, if page 3 comes back empty, the next load more
					// asks for page 4.
					if (dja != null && dja.size() > 0) {
						// The list is cleared only once new rows arrive, so a refresh that fails
						// keeps the old rows; load more appends instead.
						if (isRefresh) {
							datas.clear();
						}
						for (int i = 0; i < dja.size(); i++) {
							JSONObject djo = dja.getJSONObject(i);
							CarModel car = new CarModel();
							car.setCarId(djo.getIntValue("vehicle_id"));
							car.setCompanyId(djo.getIntValue("logistics_id"));
							car.setName(djo.getString("vehicle_name"));
							car.setSeries(djo.getString("vehicle_series"));
							car.setLicence(djo.getString("vehicle_licence"));
							car.setCarWeight(djo.getString("vehicle_car_weight"));
							car.setLoadWeight(djo.getString("vehicle_weight"));
							car.setCarImg(djo.getString("vehicle_car_img"));
							datas.add(car);
						}
						mAdapter.update(datas);
					} else if (pageIndex == 1) {
						CommonUtil.showToast(CarShowActivity.this, jo.getString("message"));
						// A refresh that comes back empty empties the list too.
						datas.clear();
						mAdapter.update(datas);
					}
					// A missing also field reads as 0 and also disables pull-up; only a refresh
					// turns pull-up back on.
					more = jo.getIntValue("also");
					
					if (more == 0) {
						ptrl.setEnabledPullUp(false);
					}
				} else {
					CommonUtil.showAlert(CarShowActivity.this, jo.getString("message"));
					// For example, a load more from page 2 asks for page 3; if it fails, pageIndex
					// returns to 2, so the next pull-up asks for 3 again. Page 1 is never lowered.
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
				CommonUtil.showToast(CarShowActivity.this, getResources().getString(R.string.wangluolianjieyichang_tips));
				if (pageIndex > 1) {
					pageIndex--;
				}
				
				// The error panel appears only on the first failure. It is hidden again only by a
				// status-1 response.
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
	private void init(){
		initView();
		getCarShowList();
		initListener();
	}

	/**
	 * 初始化View
	 */
	private void initView(){
		title_name_tv.setText(R.string.cheliangzhanshi);
		ptrl.setEnabledPullDown(true);
		ptrl.setEnabledPullUp(true);
		ptrl.setOnRefreshListener(new MyRefreshListener());
		initAdapter();
	}
	
	/**
	 * 初始化Adapter
	 */
	private void initAdapter(){
		mAdapter = new CarShowListViewAdapter(CarShowActivity.this, datas);
        contentLv.setAdapter(mAdapter);
	}
	
	/**
	 * 初始化侦听器
	 */
	private void initListener(){
		//刷新按钮点击事件
		refresh_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isRefresh = true;
				pageIndex = 1;
				ptrl.setEnabledPullUp(true);
				getCarShowList();
			}
		});
	}
	
	/**
	 * Turns pull gestures into request state before fetching: pull-down is a refresh of page 1,
	 * and pull-up loads the next page.
	 */
	class MyRefreshListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			isRefresh = true;
			pageIndex = 1;
			ptrl.setEnabledPullUp(true);
			getCarShowList();
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			isRefresh = false;
			pageIndex++;
			getCarShowList();
		}
	}
}
