/*
 * Shows the location picker below the home title: the current city taken from the parent, a grid
 * of recent picks read from the local database, and a grid of popular cities fetched from the
 * server. Each pick, whether the current-location text, a popular city or a recent one, is sent as
 * a "homepageAreaSelect" broadcast with the name under "select". The parent receives it, fills its
 * fields and swaps back to its first child. Grid picks are also recorded with addHistory before
 * the recent grid is reloaded. The location row drives the parent's location client and dialog
 * directly, so this fragment casts its parent to HomePageContentFragment throughout.
 */
package net.bririvan.client.fragment.homepage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import net.bririvan.client.R;
import net.bririvan.client.activity.homepage.HomePageSearchActivity;
import net.bririvan.client.adapter.HomePageLocateGridViewAdapter;
import net.bririvan.client.base.BaseFragment;
import net.bririvan.client.custom.pulltorefresh.PullToRefreshLayout;
import net.bririvan.client.model.SearchModel;
import net.bririvan.client.utils.CommonUtil;
import net.bririvan.client.utils.DbUtils;
import net.bririvan.client.utils.HttpUtils;
import net.bririvan.client.utils.RequestCallBack;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_homepage_content_second)
public class HomePageContentSecondFragment extends BaseFragment{
	@ViewInject(R.id.refresh_view)
	public PullToRefreshLayout ptrl;
	@ViewInject(R.id.homepage_secondContent_sousuokuang_ll)
	public LinearLayout sousuokuang_ll;
	@ViewInject(R.id.homepage_secondContent_current_ll)
	public TextView dingwei_tv;
	@ViewInject(R.id.homepage_secondContent_dingwei_ll)
	public LinearLayout dingwei_ll;
	@ViewInject(R.id.homepage_secondContent_quanguo_tv)
	public TextView quanguo_tv;
	
	@ViewInject(R.id.homepage_secondContent_zuijinsousuo_gv)
	public GridView zuijinsousuo_gv;
	private HomePageLocateGridViewAdapter zuijinsousuo_adapter;
	/**
	 * Shared with zuijinsousuo_adapter; setHistory clears and refills it, then pushes it back
	 * through update.
	 */
	private List<String> zuijinsousuo_datas = new ArrayList<String>();
	
	@ViewInject(R.id.homepage_secondContent_remenchengshi_gv)
	public GridView remenchengshi_gv;
	private HomePageLocateGridViewAdapter remenchengshi_adapter;
	/**
	 * Filled only by appending in getHotData's success callback; grid clicks read from it by
	 * position.
	 */
	private List<String> remenchengshi_datas = new ArrayList<String>();
	
	private Callback.Cancelable cancelable = null;
	private Dialog loadDialog = null;
	private DbUtils db = null;

	private Intent intent = null;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a request still running when the fragment goes away, so its callbacks do not
		// touch a dead view.
		if(cancelable != null){
			cancelable.cancel();
		}
	}
	private void getHotData(){
		loadDialog = CommonUtil.getLoadingDialog(getActivity(), getResources().getString(R.string.zhengzaijiazai_tips));
		// Dismissing the dialog, including the dismiss in onFinished, cancels and clears the
		// request handle, so closing the dialog early abandons the fetch.
		loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(cancelable != null){
					cancelable.cancel();
					cancelable = null;
				}
			}
		});
		RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/indexclient/getHotCity.html");
		cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(String json) {
				JSONObject jo = JSONObject.parseObject(json);
				// Status 1 means success, and "data" is read as an array of city-name strings. A
				// missing or empty array leaves the grid unchanged but still reveals the layout
				// through initData; any other status shows the server's "message" in an alert.
				if(1 == jo.getIntValue("status")){
					JSONArray dja = jo.getJSONArray("data");
					if(dja != null && dja.size() > 0){
						for (int i = 0; i < dja.size(); i++) {
							remenchengshi_datas.add(dja.getString(i));
						}
						remenchengshi_adapter.update(remenchengshi_datas);
					}
					initData();
				}else{
					CommonUtil.showAlert(getActivity(), jo.getString("message"));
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
			}
		});
	}
	private void init(){
		initView();
		getHotData();
		initListener();
	} 
	private void initView(){
		// Both pull directions are off, so the layout serves only as a container that stays as it
		// is until initData makes it visible.
		ptrl.setEnabledPullDown(false);
		ptrl.setEnabledPullUp(false);
		
		db = new DbUtils(getActivity());
		
		// Casts the parent, which throws ClassCastException if this fragment is attached anywhere
		// other than HomePageContentFragment.
		dingwei_tv.setText(((HomePageContentFragment)getParentFragment()).currentCity);
		
		zuijinsousuo_adapter = new HomePageLocateGridViewAdapter(getActivity(), zuijinsousuo_datas);
		zuijinsousuo_gv.setAdapter(zuijinsousuo_adapter);
		// Runs after the adapter exists, because setHistory calls update on it.
		setHistory();
		
		remenchengshi_adapter = new HomePageLocateGridViewAdapter(getActivity(), remenchengshi_datas);
		remenchengshi_gv.setAdapter(remenchengshi_adapter);
	}
	private void initData(){
		ptrl.setVisibility(View.VISIBLE);
	}
	private void initListener(){
		sousuokuang_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(getActivity(), HomePageSearchActivity.class);
				startActivity(intent);
			}
		});
		dingwei_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomePageContentFragment)getParentFragment()).mLocationClient.setLocationOption(((HomePageContentFragment)getParentFragment()).mLocationOption);
				((HomePageContentFragment)getParentFragment()).mLocationClient.startLocation();//启动定位
				if(((HomePageContentFragment)getParentFragment()).loadDialog == null){
					((HomePageContentFragment)getParentFragment()).loadDialog = CommonUtil.getLoadingDialog(getActivity(), getResources().getString(R.string.zhengzaidingwei_tips));
				}
				((HomePageContentFragment)getParentFragment()).loadDialog.show();
			}
		});
		dingwei_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent("homepageAreaSelect");
				// Sends whatever the label shows, so a pick made before any later fix uses the
				// city read in initView.
				mIntent.putExtra("select", dingwei_tv.getText().toString());
				getActivity().sendBroadcast(mIntent);
			}
		});
		
		remenchengshi_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent mIntent = new Intent("homepageAreaSelect");
				mIntent.putExtra("select", remenchengshi_datas.get(position));
				getActivity().sendBroadcast(mIntent);
				// sendBroadcast returns before the receiver runs, so the history is written and
				// the grid refreshed while this fragment is still attached.
				addHistory(remenchengshi_datas.get(position));
				setHistory();
			}
		});
		zuijinsousuo_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent mIntent = new Intent("homepageAreaSelect");
				mIntent.putExtra("select", zuijinsousuo_datas.get(position));
				getActivity().sendBroadcast(mIntent);
				addHistory(zuijinsousuo_datas.get(position));
				setHistory();
			}
		});
	}
	private void setHistory(){
		List<SearchModel> findAll = null;
		try {
			// The true flag sorts by update_date descending, so index 0 is the newest pick. A
			// failed or empty query leaves the current list and grid as they are.
			findAll = db.selector(SearchModel.class).orderBy("update_date", true).findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(findAll != null && findAll.size() > 0){
			zuijinsousuo_datas.clear();
			for (int i = 0; i < findAll.size(); i++) {
				zuijinsousuo_datas.add(findAll.get(i).getName());
			}
			zuijinsousuo_adapter.update(zuijinsousuo_datas);
		}
	}
	
	//历史记录
	public void addHistory(String s){
		// History is capped at 6 rows. A new name with 6 or more rows stored renames the least
		// recently used row instead of inserting, so a 7th city keeps the count at 6. A name already
		// stored is written back without adding a row. If the lookup fails, findItem and list stay
		// null and a new row is saved.
		SearchModel findItem = null;
		List<SearchModel> list = null;
		try {
			// Two queries run: one checks for an existing row with this name, the other fetches
			// all rows newest first so the oldest sits at the end.
			findItem = db.selector(SearchModel.class).where("name", "=", s).findFirst();
			list = db.selector(SearchModel.class).orderBy("update_date", true).findAll();
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		
		if(findItem == null){//记录不存在
			if(list != null && list.size() >= 6){
				// For example, with 6 rows sorted newest first, index 5 holds the oldest pick, and
				// that row takes the new name.
				SearchModel firstModel = list.get(list.size() - 1);
				firstModel.setName(s);
				db.update(firstModel);
			}else{//小于6个
				SearchModel model = new SearchModel();
				model.setName(s);
				db.save(model);
			}
		}else{
			db.update(findItem);
		}
	}
}
