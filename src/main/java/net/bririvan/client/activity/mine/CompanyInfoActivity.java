/*
 * Shows one company's profile, its frequent routes and links to its document photos. On create it
 * binds the route adapter to the shared datas list and posts the companyId intent extra to a
 * details endpoint. A successful response fills companyInfo, appends route rows to datas and then
 * reveals the content. The header image, company name, address, phone and the six arrive_* labels
 * come from the launching intent's extras; only the contact person name comes from the response.
 * Each request is wrapped in a loading dialog whose dismissal cancels the call, and a failure
 * shows an error panel whose refresh button repeats the request.
 */
package net.bririvan.client.activity.mine;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.bririvan.client.R;
import net.bririvan.client.adapter.CompanyInfoRouteListListViewAdapter;
import net.bririvan.client.base.BaseFragmentActivity;
import net.bririvan.client.model.CompanyModel;
import net.bririvan.client.model.PathModel;
import net.bririvan.client.utils.CommonUtil;
import net.bririvan.client.utils.DbUtils;
import net.bririvan.client.utils.HttpUtils;
import net.bririvan.client.utils.RequestCallBack;

import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 公司信息页面
 */
@ContentView(R.layout.activity_companyinfo)
public class CompanyInfoActivity extends BaseFragmentActivity {
	
	@ViewInject(R.id.common_title_name_tv)
	private TextView title_tv;
	@ViewInject(R.id.common_title_right_tv)
	private TextView title_right_tv;
	@ViewInject(R.id.netError_ll)
	public LinearLayout  netError_ll;
	@ViewInject(R.id.netError_refresh_btn)
	public Button  refresh_btn;
	
	@ViewInject(R.id.zanwushuju_tl)
	private TextView  zanwushuju_tl;
	
	@ViewInject(R.id.companyInfo_content_sv)
	private ScrollView content_sv;
	@ViewInject(R.id.companyInfo_touxiang_civ)
	private ImageView img_iv;
	@ViewInject(R.id.companyInfo_xingming_tv)
	private TextView corpName_tv;
	@ViewInject(R.id.companyInfo_gongsimingcheng_tv)
	private TextView name_tv;
	@ViewInject(R.id.companyInfo_gongsidizhi_tv)
	private TextView address_tv;
	@ViewInject(R.id.companyInfo_lianxifangshi_tv)
	private TextView tel_tv;
	@ViewInject(R.id.list_item_pathShow_tv1)
	private TextView tv1;
	@ViewInject(R.id.list_item_pathShow_tv2)
	private TextView tv2;
	@ViewInject(R.id.list_item_pathShow_tv3)
	private TextView tv3;
	@ViewInject(R.id.list_item_pathShow_tv4)
	private TextView tv4;
	@ViewInject(R.id.list_item_pathShow_tv5)
	private TextView tv5;
	@ViewInject(R.id.list_item_pathShow_tv6)
	private TextView tv6;
	
	@ViewInject(R.id.companyInfo_icon_iv)
	private ImageView icon_iv;
	@ViewInject(R.id.companyInfo_changpaoluxian_rl)
	private RelativeLayout changpaoluxian_rl; // 常跑路线
	@ViewInject(R.id.companyInfo_tianjialuxian_rl)
	private RelativeLayout tianjialuxian_rl; // 添加路线
	@ViewInject(R.id.companyInfo_daoluxukezheng_rl)
	private RelativeLayout daoluxukezheng_rl; // 道路许可证
	@ViewInject(R.id.companyInfo_shuiwudengjizheng_rl)
	private RelativeLayout shuiwudengjizheng_rl; // 税务登记证
	@ViewInject(R.id.companyInfo_yingyezhizhao_rl)
	private RelativeLayout yingyezhizhao_rl; // 营业执照
	@ViewInject(R.id.companyInfo_gongsijianjie_rl)
	private RelativeLayout gongsijianjie_rl; // 公司简介
	@ViewInject(R.id.companyInfo_gongsizhaopian_rl)
	private RelativeLayout gongsizhaopian_rl; // 公司照片
	@ViewInject(R.id.companyInfo_farenzhaopian_rl)
	private RelativeLayout farenzhaopian_rl; // 法人照片
	@ViewInject(R.id.companyInfo_changpaoluxian_lv)
	private ListView  luxian_lv;
	@ViewInject(R.id.companyInfo_changpaoluxian_ll)
	private LinearLayout changpaoluxian_ll;
	@ViewInject(R.id.companyInfo_touxiang_rl)
	private RelativeLayout img_rl;

	/**
	 * Built in initAdapter around the same datas list, so rows appended to datas appear once
	 * update is called.
	 */
	private CompanyInfoRouteListListViewAdapter mAdapter = null;
	private List<PathModel> datas = new ArrayList<PathModel>();
	/**
	 * True while the frequent-routes section is collapsed; it starts true, so the first tap
	 * expands it.
	 */
	private boolean isClose = true;
	
	/**
	 * Handle of the request in flight; it is shared by getCompanyInfo, the dialog's dismiss
	 * listener and onDestroy.
	 */
	private Cancelable cancelable = null;
	private Dialog loadDialog = null;
	
	public ImageLoader imageLoader = null;
	public DisplayImageOptions options = null;
	
	/**
	 * Stays null until a status-1 response carries a non-empty info object; the photo and brief
	 * click handlers read it.
	 */
	private CompanyModel companyInfo = null;
	
	private File tempFile = null;
	
	private String imgPath = null;
	
	private DbUtils db = null;
	
	private Intent intent = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any request still pending when the screen closes.
		if(cancelable != null){
			cancelable.cancel();
		}
	}
	
	private void getCompanyInfo(){
		// A new dialog is built on every call, including refreshes, and replaces the previous one
		// in loadDialog.
		loadDialog = CommonUtil.getLoadingDialog(CompanyInfoActivity.this, getResources().getString(R.string.zhengzaijiazai_tips));
		// onFinished dismisses the dialog, which triggers this listener, so cancelable is cleared
		// after every request; a user dismissing the dialog early aborts the request instead.
		loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(cancelable != null){
					cancelable.cancel();
					cancelable = null;
				}
			}
		});
		RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/Userextends/lookDetails");
		params.addBodyParameter("id", getIntent().getStringExtra("companyId"));
		cancelable = HttpUtils.post(params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(String json) {
                netError_ll.setVisibility(View.GONE);
				JSONObject jo = JSONObject.parseObject(json);
				// Only status 1 counts as success; any other value shows the server's message and
				// leaves the content hidden.
				if(1 == jo.getIntValue("status")){
					JSONObject ijo = jo.getJSONObject("data").getJSONObject("info");
					// An empty or absent info object leaves companyInfo as it was, which is null
					// on the first load.
					if(ijo != null && ijo.size() > 0){
						companyInfo = new CompanyModel();
						companyInfo.setName(ijo.getString("logistics_name"));
						companyInfo.setCorpName(ijo.getString("logistics_per_name"));
						// Img and CorpImg are both filled from logistics_person_img, so the
						// legal-person photo row shows the same image.
						companyInfo.setImg(ijo.getString("logistics_person_img"));
						companyInfo.setAddress(ijo.getString("logistics_address"));
						companyInfo.setPhone(ijo.getString("logistics_phone"));
						companyInfo.setBrief(ijo.getString("logistics_brief"));
						companyInfo.setCorpImg(ijo.getString("logistics_person_img"));
						companyInfo.setBusinessLicenseImg(ijo.getString("logistics_open_img"));
						companyInfo.setTaxRegistrationImg(ijo.getString("logistics_check_img"));
						companyInfo.setRoadPermitImg(ijo.getString("logistics_way_img"));
						companyInfo.setCompanyImg(ijo.getString("logistics_img"));
						companyInfo.setToken(ijo.getString("token"));
						companyInfo.setBrief(ijo.getString("logistics_brief"));
						Log.i("ye", "*"+ijo.getString("logistics_brief"));
					}
					// The routes array sits at the top level of the response, beside data rather
					// than inside it.
					JSONArray wja = jo.getJSONArray("wire");
					if(wja != null && wja.size() > 0){
						for(int i=0; i<wja.size(); i++){
							JSONObject wjo = wja.getJSONObject(i);
							PathModel path = new PathModel();
							path.setFrom(wjo.getString("start"));
							path.setTo(wjo.getString("end"));
							path.setTime(wjo.getString("predict_time"));
							path.setPrice(wjo.getString("price"));
							path.setGently(wjo.getString("gently"));
							// Rows are appended to the existing list; datas is not cleared before
							// a request.
							datas.add(path);
						}
						// The adapter is only refreshed when at least one route arrived.
						mAdapter.update(datas);
					}
					// Runs for every status-1 response, even when info was empty and companyInfo
					// is still null.
					initData();
				} else{
					CommonUtil.showAlert(CompanyInfoActivity.this, jo.getString("message"));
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
				// The content view keeps its current visibility; only the error panel with the
				// refresh button is shown.
				CommonUtil.showToast(CompanyInfoActivity.this, getResources().getString(R.string.wangluolianjieyichang_tips));
				netError_ll.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void init(){
		// initView must run first: it creates mAdapter and the image loader options that the
		// success callback and initData use.
		initView();
		getCompanyInfo();
		initListener();
    }
	
	private void initView() {
		initImageLoader();
		title_tv.setText(R.string.gongsixinxi);
		initAdapter();
	}
	
	private void initData(){
		content_sv.setVisibility(View.VISIBLE);
		// The header image comes from the img extra, not from the fetched record, and shows the
		// stub drawable for an empty URI.
		imageLoader.displayImage(getIntent().getStringExtra("img"), img_iv, options);
		if (companyInfo != null) {
			corpName_tv.setText(companyInfo.getCorpName());
		}
		name_tv.setText(getIntent().getStringExtra("logistics_name"));
		address_tv.setText(getIntent().getStringExtra("logistics_address"));
		tel_tv.setText(getIntent().getStringExtra("logistics_phone"));
		tv1.setText(getIntent().getStringExtra("arrive_one"));
		tv2.setText(getIntent().getStringExtra("arrive_two"));
		tv3.setText(getIntent().getStringExtra("arrive_three"));
		tv4.setText(getIntent().getStringExtra("arrive_four"));
		tv5.setText(getIntent().getStringExtra("arrive_five"));
		tv6.setText(getIntent().getStringExtra("arrive_six"));
		initArrive();
	}

	/**
	 * Hides each of the six route labels whose extra is empty and shows the no-data label only
	 * when all six are empty. For example, with arrive_one set to a city and the rest empty, tv2
	 * to tv6 are hidden and the placeholder is not shown.
	 */
	private void initArrive() {
		if (getIntent().getStringExtra("arrive_six").equals("")) {
			tv6.setVisibility(View.GONE);
		}
		if (getIntent().getStringExtra("arrive_five").equals("")) {
			tv5.setVisibility(View.GONE);
		}
		if (getIntent().getStringExtra("arrive_four").equals("")) {
			tv4.setVisibility(View.GONE);
		}
		if (getIntent().getStringExtra("arrive_three").equals("")) {
			tv3.setVisibility(View.GONE);
		}
		if (getIntent().getStringExtra("arrive_two").equals("")) {
			tv2.setVisibility(View.GONE);
		}
		if (getIntent().getStringExtra("arrive_one").equals("")) {
			tv1.setVisibility(View.GONE);
		}
		if (getIntent().getStringExtra("arrive_one").equals("")
				&& getIntent().getStringExtra("arrive_two").equals("")
				&& getIntent().getStringExtra("arrive_three").equals("")
				&& getIntent().getStringExtra("arrive_four").equals("")
				&& getIntent().getStringExtra("arrive_five").equals("")
				&& getIntent().getStringExtra("arrive_six").equals("")) {
			zanwushuju_tl.setVisibility(View.VISIBLE);
		}
	}
	
	private void initAdapter() {
		// The adapter receives the datas instance itself, so later update calls refresh from that
		// same list.
		mAdapter = new CompanyInfoRouteListListViewAdapter(this, datas);
		luxian_lv.setAdapter(mAdapter);
	}

	private void initListener() {
		refresh_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getCompanyInfo();
			}
		});

		changpaoluxian_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the route list and swaps the arrow icon: expanded shows the down arrow,
				// collapsed the right arrow.
				if (isClose) {
					changpaoluxian_ll.setVisibility(View.VISIBLE);
					icon_iv.setImageDrawable(getResources().getDrawable(
							R.drawable.down_icon1));
					isClose = false;
				} else {
					changpaoluxian_ll.setVisibility(View.GONE);
					icon_iv.setImageDrawable(getResources().getDrawable(
							R.drawable.right_icon3));
					isClose = true;
				}

			}
		});

		gongsijianjie_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the company-info editor with the brief from the last successful load.
				intent = new Intent(CompanyInfoActivity.this,
						ChangeCompanyinfoActivity.class);
				intent.putExtra("logistics_brief", companyInfo.getBrief());
				startActivity(intent);
			}
		});
		
		// Each photo row opens SeeBigPhotoActivity with that document's image URL under the "img"
		// key.
		farenzhaopian_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(CompanyInfoActivity.this,
						SeeBigPhotoActivity.class);
				intent.putExtra("img", companyInfo.getCorpImg());
				startActivity(intent);
			}
		});
		
		yingyezhizhao_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(CompanyInfoActivity.this,
						SeeBigPhotoActivity.class);
				intent.putExtra("img", companyInfo.getBusinessLicenseImg());
				startActivity(intent);
			}
		});
		
		shuiwudengjizheng_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(CompanyInfoActivity.this,
						SeeBigPhotoActivity.class);
				intent.putExtra("img", companyInfo.getTaxRegistrationImg());
				startActivity(intent);
			}
		});
		
		daoluxukezheng_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(CompanyInfoActivity.this,
						SeeBigPhotoActivity.class);
				intent.putExtra("img", companyInfo.getRoadPermitImg());
				startActivity(intent);
			}
		});
		
		gongsizhaopian_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(CompanyInfoActivity.this,
						SeeBigPhotoActivity.class);
				intent.putExtra("img", companyInfo.getCompanyImg());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * The stub and empty-URI cases share one placeholder, while a failed load shows a separate
	 * error image. Images are cached in memory only, not on disk.
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading_empty_square_img)
				.showImageForEmptyUri(R.drawable.loading_empty_square_img)
				.showImageOnFail(R.drawable.loading_error_square_img)
				.cacheInMemory(true).cacheOnDisc(false).build();
	}
	
}
