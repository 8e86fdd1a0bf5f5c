/*
 * Collects a shipment reservation form, restores a saved draft from the DbUtils store, and posts
 * the order to the server. Loading is chained: onCreate requests cargo types, that success
 * requests the province and city list, and that success calls init, which shows content_sv, builds
 * the date popup and attaches the listeners. Two popups, the area picker and the date wheel
 * picker, dim the window while open and restore full opacity on dismiss. The draft is rewritten
 * when the back arrow is tapped and after a successful submit, and findData reads it back on the
 * next launch.
 */
package net.bririvan.client.activity.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bririvan.client.R;
import net.bririvan.client.activity.login.LoginActivity;
import net.bririvan.client.adapter.ConditionAdapter;
import net.bririvan.client.base.BaseFragmentActivity;
import net.bririvan.client.custom.wheelview.OnWheelScrollListener;
import net.bririvan.client.custom.wheelview.WheelView;
import net.bririvan.client.custom.wheelview.adapter.NumericWheelAdapter;
import net.bririvan.client.model.FaHuoMessageModel;
import net.bririvan.client.model.ProvinceModel;
import net.bririvan.client.model.UserInfoModel;
import net.bririvan.client.utils.CommonUtil;
import net.bririvan.client.utils.DbUtils;
import net.bririvan.client.utils.HttpUtils;
import net.bririvan.client.utils.RequestCallBack;

import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 预约发货页面（发布订单，由物流公司报价）
 */
@ContentView(R.layout.activity_reservation_sendout)
public class ReservationSendOutActivity extends BaseFragmentActivity {

	@ViewInject(R.id.common_title_name_tv)
	private TextView title_name_tv;
	@ViewInject(R.id.netError_ll)
	public LinearLayout netError_ll;
	@ViewInject(R.id.netError_refresh_btn)
	public Button refresh_btn;
	@ViewInject(R.id.reservationSendOut_content_sv)
	private ScrollView content_sv;
	@ViewInject(R.id.reservationSendOut_fahuoshijian_tv)
	private TextView time_tv;
	@ViewInject(R.id.reservationSendOut_fahuodi_tv)
	private TextView fahuodi_tv; // 发货地（省市）
	@ViewInject(R.id.reservationSendOut_chuhuodizhi_et)
	private EditText chuhuodi_et; // 发货地址
	@ViewInject(R.id.reservationSendOut_mudidi_tv)
	private TextView mudidi_tv; // 目的地（省市）
	@ViewInject(R.id.reservationSendOut_daohuodizhi_et)
	private EditText daohuodi_et; // 收货地址
	@ViewInject(R.id.reservationSendOut_huowuleixing_tv)
	private TextView leixing_tv;
	@ViewInject(R.id.reservationSendOut_huowuzhongliang_et)
	private EditText zhongliang_et;
	@ViewInject(R.id.reservationSendOut_huowutiji_et)
	private EditText tiji_et;
	@ViewInject(R.id.reservationSendOut_lianxidianhua_et)
	private EditText phone_et;
	@ViewInject(R.id.reservationSendOut_beizhu_et)
	private EditText beizhu_et;
	@ViewInject(R.id.reservationSendOut_teshubeizhu_et)
	private EditText special_et; // 特殊备注
	@ViewInject(R.id.reservationSendOut_tishixinxi_et)
	private EditText inform_et; // 提示信息
	@ViewInject(R.id.reservationSendOut_btn)
	private Button orders_btn;

	/**
	 * Filled by getCargoType's success handler and null until then; the cargo-type dialog both
	 * lists these entries and indexes into this array by the tapped position.
	 */
	private String[] cargoTypeList = null;
	private LayoutInflater inflater = null;
	private PopupWindow dateWindow = null;
	private View dateView = null;
	/**
	 * Handle for whichever of getCargoType or sendOut is running; both share this field and
	 * loadDialog, and the dialog's dismiss listener cancels it and clears it to null.
	 */
	private Cancelable cancelable = null;
	private Dialog loadDialog = null;
	/**
	 * Kept apart from cancelable because the region request starts inside the cargo-type
	 * onSuccess, before onFinished dismisses loadDialog; sharing one field would let that
	 * dismissal cancel the region request.
	 */
	private Cancelable areaCancelable = null;
	private Dialog areaDialog = null;
	private DbUtils db = null;

	private PopupWindow areaWindow = null;
	private ListView areaLv = null;
	private ListView cityLv = null;
	private ConditionAdapter areaAdapter = null;
	private ConditionAdapter cityAdapter = null;
	/**
	 * Parallel to provinceList: entry i is the display item for provinceList.get(i), and the
	 * areaLv click uses the tapped position to index provinceList, so the two lists must be
	 * rebuilt together.
	 */
	private List<Map<String, Object>> areaList = new ArrayList<Map<String, Object>>();
	private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();

	/**
	 * Set by showAreaWindow and read by the city click; any other value makes a city tap only
	 * close the popup.
	 */
	private int selectArea = 0; // 1 选择发货地 2选择目的地
	/**
	 * The province last tapped in areaLv. The city click reads its city list, which is safe
	 * because showAreaWindow hides cityLv until a province has been tapped.
	 */
	private ProvinceModel selectProvince = null;
	/**
	 * Names are kept apart from the "province city" display text because sendOut posts them as
	 * separate fields and the submit check tests the city names. They start empty, and findData
	 * may restore them.
	 */
	private String fahuodi_ProvinceName = "";
	private String fahuodi_CityName = "";
	private String mudidi_ProvinceName = "";
	private String mudidi_CityName = "";

	/**
	 * findData runs before the network chain so a saved draft fills the fields at once.
	 * initAreaWindow must run before getCargoType because the region success handler loads data
	 * into areaAdapter. The refresh button restarts the whole chain from the cargo-type request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		db = new DbUtils(this);
		findData();

		title_name_tv.setText(R.string.sendout_yuyuefahuo);
		initAreaWindow();

		getCargoType();

		refresh_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getCargoType();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a request still in flight from either chain.
		if (cancelable != null) { // 取消异步线程
			cancelable.cancel();
		}
		if (areaCancelable != null) {
			areaCancelable.cancel();
		}
	}

	/**
	 * 获取货物类型，成功后获取地区
	 */
	private void getCargoType() {
		// Dismissing the loading dialog, whether by the user or by onFinished, cancels the request
		// and clears the handle.
		loadDialog = CommonUtil.getLoadingDialog(this, getResources()
				.getString(R.string.zhengzaijiazai_tips));
		loadDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (cancelable != null) { // 取消异步线程
					cancelable.cancel();
					cancelable = null;
				}
			}
		});
		RequestParams params = HttpUtils
				.newParams("http://203.0.113.10/index.php?s=/api/indexclient/getCargoType.html");
		cancelable = HttpUtils.post(params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(String result) {

				netError_ll.setVisibility(View.GONE);

				// Only status 1 counts as success; any other status shows the server's message and
				// stops the chain. For example, data ["a","b"] gives a two-entry array. A missing
				// or empty array gives a zero-length array, so the chain still goes on to load
				// regions.
				JSONObject jo = JSONObject.parseObject(result);
				if (1 == jo.getIntValue("status")) {
					JSONArray dja = jo.getJSONArray("data"); // 服务器返回的货物类型
					if (null != dja && dja.size() > 0) {
						cargoTypeList = new String[dja.size()];
						for (int i = 0; i < dja.size(); i++) {
							cargoTypeList[i] = dja.getString(i);
						}
					} else {
						cargoTypeList = new String[0];
					}

					// Chained here so the form appears only after both loads have succeeded.
					getProvinceAndCity();

				} else {
					CommonUtil.showAlert(ReservationSendOutActivity.this,
							jo.getString("message"));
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
				CommonUtil.showToast(
						ReservationSendOutActivity.this,
						getResources().getString(
								R.string.wangluolianjieyichang_tips));

				// The error panel's refresh button reruns getCargoType.
				netError_ll.setVisibility(View.VISIBLE);
			}

		});

	}

	/**
	 * 获取地区信息（省及其下属的市）
	 */
	private void getProvinceAndCity() {
		// Same dismiss-to-cancel pattern as the cargo request, but it uses its own dialog and
		// handle.
		areaDialog = CommonUtil.getLoadingDialog(this, getResources()
				.getString(R.string.zhengzaijiazai_tips));
		areaDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (areaCancelable != null) {
					areaCancelable.cancel();
					areaCancelable = null;
				}
			}
		});
		RequestParams params = HttpUtils
				.newParams("http://203.0.113.10/index.php?s=/api/Else/region");
		areaCancelable = HttpUtils.post(params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				netError_ll.setVisibility(View.GONE);

				JSONObject jo = JSONObject.parseObject(result);
				if (1 == jo.getIntValue("status")) {
					// Both lists are cleared and refilled in the same order, which keeps index i
					// of areaList matched to provinceList.get(i). For example, data
					// [{region_name:"A", data:[{region_name:"A1"}]}] yields one province with one
					// city. A province without a city array gets an empty list, never null, so the
					// province click loop can always iterate it.
					provinceList.clear();
					areaList.clear();
					JSONArray dja = jo.getJSONArray("data");
					if (dja != null) {
						for (int i = 0; i < dja.size(); i++) {
							JSONObject djo = dja.getJSONObject(i);
							ProvinceModel province = new ProvinceModel();
							province.setName(djo.getString("region_name"));
							List<ProvinceModel> cList = new ArrayList<ProvinceModel>();
							JSONArray cja = djo.getJSONArray("data");
							if (cja != null) {
								for (int j = 0; j < cja.size(); j++) {
									ProvinceModel city = new ProvinceModel();
									city.setName(cja.getJSONObject(j).getString("region_name"));
									cList.add(city);
								}
							}
							province.setCityList(cList);
							provinceList.add(province);
							areaList.add(toItem(province));
						}
					}
					areaAdapter.loadData(areaList);

					// Runs on every successful region load, including after a refresh, but init
					// builds the popups and listeners only on the first pass.
					init(); // 初始化

				} else {
					CommonUtil.showAlert(ReservationSendOutActivity.this,
							jo.getString("message"));
				}
			}

			@Override
			public void onStarted() {
				areaDialog.show();
			}

			@Override
			public void onFinished() {
				areaDialog.dismiss();
			}

			@Override
			public void onError(Throwable ex, boolean isHttpError) {
				CommonUtil.showToast(
						ReservationSendOutActivity.this,
						getResources().getString(
								R.string.wangluolianjieyichang_tips));

				// A region failure shows the same panel; its refresh restarts from getCargoType,
				// so cargo types are fetched again as well.
				netError_ll.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Turns a name into the single-key "name" map form that both ConditionAdapters receive.
	 */
	private Map<String, Object> toItem(ProvinceModel model) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("name", model.getName());
		return item;
	}

	/**
	 * 初始化
	 */
	private void init() {
		// The form is made visible on every call. The guarded block runs once, because dateWindow
		// is null only before the first pass, so listeners are never attached twice.
		content_sv.setVisibility(View.VISIBLE);
		if (null == dateWindow) {
			// inflater must be set before initDatePick, which inflates dateView with it;
			// createPopupWindow then needs that dateView.
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			initDatePick();
			dateWindow = CommonUtil.createPopupWindow(dateWindow, dateView);
			dateWindow.setAnimationStyle(R.style.popupAnimation);
			initListener();
		}
	}

	/**
	 * 加载数据
	 */
	private void findData() {
		// Restores the first stored draft; if none exists, the fields keep their layout defaults.
		FaHuoMessageModel model = db.findFirst(FaHuoMessageModel.class);
		if (null == model) {
			return;
		}
		time_tv.setText(model.getFahuoTime());
		fahuodi_tv.setText(model.getFahuoDi());
		chuhuodi_et.setText(model.getChuhuoDi());
		mudidi_tv.setText(model.getMudiDi());
		daohuodi_et.setText(model.getDaohuoDi());
		leixing_tv.setText(model.getLeixing());
		zhongliang_et.setText(model.getZhongliang());
		tiji_et.setText(model.getTiji());
		phone_et.setText(model.getPhone());
		beizhu_et.setText(model.getBeizhu());
		special_et.setText(model.getSpecial());
		inform_et.setText(model.getInform());
		// nonNull keeps the name fields at their empty-string default when the draft has no value.
		fahuodi_ProvinceName = nonNull(model.getFahuodi_proviceName());
		fahuodi_CityName = nonNull(model.getFahuodi_cityName());
		mudidi_ProvinceName = nonNull(model.getMudidi_proviceName());
		mudidi_CityName = nonNull(model.getMudidi_cityName());
	}

	private String nonNull(String text) {
		return null == text ? "" : text;
	}

	/**
	 * 保存数据
	 */
	private void saveData() {
		// Deleting every stored draft first leaves at most one, so findFirst in findData reads
		// this one. Texts are saved exactly as shown, including the formatted time with its "点"
		// suffix.
		db.deleteAll(FaHuoMessageModel.class);
		FaHuoMessageModel model = new FaHuoMessageModel();
		model.setFahuoTime(time_tv.getText().toString());
		model.setFahuoDi(fahuodi_tv.getText().toString());
		model.setChuhuoDi(chuhuodi_et.getText().toString());
		model.setMudiDi(mudidi_tv.getText().toString());
		model.setDaohuoDi(daohuodi_et.getText().toString());
		model.setLeixing(leixing_tv.getText().toString());
		model.setZhongliang(zhongliang_et.getText().toString());
		model.setTiji(tiji_et.getText().toString());
		model.setPhone(phone_et.getText().toString());
		model.setBeizhu(beizhu_et.getText().toString());
		model.setSpecial(special_et.getText().toString());
		model.setInform(inform_et.getText().toString());
		model.setFahuodi_proviceName(fahuodi_ProvinceName);
		model.setFahuodi_cityName(fahuodi_CityName);
		model.setMudidi_proviceName(mudidi_ProvinceName);
		model.setMudidi_cityName(mudidi_CityName);
		db.save(model);
	}

	/**
	 * 响应监听器
	 */
	private void initListener() {
		findViewById(R.id.common_title_left_iv).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Leaving by the back arrow keeps the current input as a draft.
						saveData();
						finish();
					}
				});

		leixing_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ReservationSendOutActivity.this);
				// which indexes the same array the items came from, so the chosen text always
				// matches the tapped row; with no cargo types the dialog shows no items.
				builder.setItems(cargoTypeList,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								leixing_tv.setText(cargoTypeList[which]);
							}
						});
				builder.show().setCanceledOnTouchOutside(true);
			}
		});

		fahuodi_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAreaWindow(1);
			}
		});

		mudidi_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAreaWindow(2);
			}
		});

		areaLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Highlights the tapped province, loads its cities into cityLv, and clears the
				// city highlight with -1. cityLv stays hidden until this happens.
				areaAdapter.setCurrentPosition(position);
				selectProvince = provinceList.get(position);
				List<Map<String, Object>> cities = new ArrayList<Map<String, Object>>();
				for (ProvinceModel city : selectProvince.getCityList()) {
					cities.add(toItem(city));
				}
				cityAdapter.loadData(cities);
				cityAdapter.setCurrentPosition(-1);
				cityLv.setVisibility(View.VISIBLE);
			}
		});

		cityLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String province = selectProvince.getName();
				// position indexes the city list in the same order the cities were loaded into
				// cityAdapter. For example, province "P" and city "C" display as "P C".
				String city = selectProvince.getCityList().get(position).getName();
				if (selectArea == 1) {
					fahuodi_ProvinceName = province;
					fahuodi_CityName = city;
					fahuodi_tv.setText(province + " " + city);
				} else if (selectArea == 2) {
					mudidi_ProvinceName = province;
					mudidi_CityName = city;
					mudidi_tv.setText(province + " " + city);
				}
				areaWindow.dismiss();
			}
		});

		areaWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores full opacity however the area popup closes, undoing the 0.5 set in
				// showAreaWindow.
				backgroundAlpha(1f);
			}
		});

		orders_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submitting needs a stored UserInfoModel; without one the user is offered the
				// login page and nothing is sent.
				final UserInfoModel userInfo = db
						.findFirst(UserInfoModel.class); // 获取数据库中的用户信息
				if (null == userInfo) {
					final AlertDialog dialog = CommonUtil.createDialog(
							ReservationSendOutActivity.this, false);
					CommonUtil.initDialogAndShow(
							dialog,
							"",
							getResources().getString(R.string.weidenglu_tips),
							getResources().getString(R.string.yes),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									startActivity(new Intent(
											ReservationSendOutActivity.this,
											LoginActivity.class));
									dialog.dismiss();
								}
							},
							getResources().getString(R.string.no),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					return;
				}

				// 检查数据是否为空
				if (TextUtils.isEmpty(time_tv.getText())
						|| TextUtils.isEmpty(fahuodi_CityName)
						|| TextUtils.isEmpty(chuhuodi_et.getText())
						|| TextUtils.isEmpty(mudidi_CityName)
						|| TextUtils.isEmpty(daohuodi_et.getText())
						|| TextUtils.isEmpty(leixing_tv.getText())
						|| TextUtils.isEmpty(zhongliang_et.getText())
						|| TextUtils.isEmpty(tiji_et.getText())) {
					// Reached when any required field is blank. Regions are checked through the
					// city name fields, so a region counts only after a city is picked; the phone
					// number is checked separately below, and the three remark fields are
					// optional.
					CommonUtil.showAlert(ReservationSendOutActivity.this,
							getResources().getString(R.string.ziliaoweitianxie_tips));
				} else {
					if (!CommonUtil.isMobileNO(phone_et.getText().toString())) { // 检查手机号码是否合法
						CommonUtil.showAlert(ReservationSendOutActivity.this,
								getResources().getString(R.string.shoujihao_tips));
						return;
					}
					// The token from the stored user info authenticates the order.
					sendOut(userInfo.getToken());
				}
			}
		});

		time_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current wheel selection is written to time_tv at once, so the field is
				// filled even if the user never scrolls.
				hideInputMethod();
				dateWindow.showAtLocation(time_tv, Gravity.BOTTOM, 0, 0);
				backgroundAlpha(0.5f);
				showTime();
			}
		});
		// Undoes the 0.5 dimming set when the date popup opened.
		dateWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// 在dismiss中恢复透明度
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	/**
	 * 弹出省市选择
	 * @param area 1 发货地 2 目的地
	 */
	private void showAreaWindow(int area) {
		// Each opening starts at the province step: the highlight is reset and cityLv is hidden.
		// selectArea decides which pair of fields the city click writes. time_tv supplies only the
		// window for showAtLocation, and Gravity.BOTTOM places the popup at the bottom of the
		// screen.
		selectArea = area;
		hideInputMethod();
		areaAdapter.setCurrentPosition(-1);
		cityLv.setVisibility(View.GONE);
		areaWindow.showAtLocation(time_tv, Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.5f);
	}

	/**
	 * Builds the two-column province and city popup once. areaAdapter is created over areaList and
	 * refreshed later by getProvinceAndCity; cityAdapter starts without data and is filled on each
	 * province tap.
	 */
	private void initAreaWindow() {
		View areaView = LayoutInflater.from(this).inflate(
				R.layout.popup_screening_condition, null);
		areaLv = (ListView) areaView.findViewById(R.id.screening_condition_first_lv);
		cityLv = (ListView) areaView.findViewById(R.id.screening_condition_second_lv);
		areaAdapter = new ConditionAdapter(this, areaList);
		areaLv.setAdapter(areaAdapter);
		cityAdapter = new ConditionAdapter(this, null);
		cityLv.setAdapter(cityAdapter);
		areaWindow = CommonUtil.createPopupWindow(areaWindow, areaView, true);
		WindowManager wm = this.getWindowManager();
		// For example, a display 1080 px wide gives a popup 864 px tall.
		areaWindow.setHeight((int) (wm.getDefaultDisplay().getWidth() * 0.8)); // 高度为屏幕宽度的0.8
	}

	/**
	 * Shared by the year and month wheels. The year index is an offset from the current year, so
	 * index 2 means two years ahead, and month index 0–11 maps to 1–12. Either change rebuilds the
	 * day wheel for that month's length and resets it to day 1, so a chosen day is lost whenever
	 * year or month moves.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			select_year = year.getCurrentItem() + calendar.get(Calendar.YEAR);
			select_month = month.getCurrentItem() + 1;
			select_hour = hour.getCurrentItem();

			initDay(select_year, select_month);

			showTime();
		}
	};

	/**
	 * Shared by the day and hour wheels: day index 0 is day 1, and the hour index is the hour
	 * itself. Neither wheel rebuilds another wheel.
	 */
	OnWheelScrollListener scrollListener_day = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			select_day = day.getCurrentItem() + 1;
			select_hour = hour.getCurrentItem();

			showTime();
		}
	};

	private WheelView year;
	private WheelView month;
	private WheelView day;
	private WheelView hour;
	/**
	 * The chosen values that showTime formats; initDatePick sets them to the current time.
	 */
	private int select_year;
	private int select_month;
	private int select_day;
	private int select_hour;
	/**
	 * Captured once in initDatePick; its YEAR is the base that year-wheel indexes are added to.
	 */
	private Calendar calendar = null;

	/**
	 * 显示所选时间，如 2016-05-08 09点
	 */
	private void showTime() {
		// Month, day and hour below 10 get a leading zero. For example, month 5, day 8 and hour 9
		// give "-05-08 09点". sendOut later turns "09点" into "09:00".
		time_tv.setText(new StringBuilder()
				.append(select_year)
				.append("-")
				.append((select_month < 10) ? ("0" + select_month) : select_month)
				.append("-")
				.append((select_day < 10) ? ("0" + select_day) : select_day)
				.append(" ")
				.append((select_hour < 10) ? ("0" + select_hour) : select_hour)
				.append("点").toString());
	}

	/**
	 * 加载日期时间选择器
	 */
	private void initDatePick() {
		// The year wheel spans the current year to ten years on, which is 11 items.
		calendar = Calendar.getInstance();
		int maxYear = calendar.get(Calendar.YEAR) + 10;

		DateFormat format = new SimpleDateFormat("yyyyMMddHH");
		// The yyyyMMddHH text is sliced at fixed offsets: 0–4 year, 4–6 month, 6–8 day, 8–10 hour.
		String date = format.format(new Date());

		int curYear = Integer.parseInt(date.substring(0, 4));
		int curMonth = Integer.parseInt(date.substring(4, 6));
		int curDate = Integer.parseInt(date.substring(6, 8));
		int curHour = Integer.parseInt(date.substring(8, 10));

		dateView = inflater.inflate(R.layout.wheel_date_picker, null);

		year = (WheelView) dateView.findViewById(R.id.year);
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(this,
				calendar.get(Calendar.YEAR), maxYear);
		yearAdapter.setLabel("年");
		year.setViewAdapter(yearAdapter);
		year.setCyclic(true);
		year.addScrollingListener(scrollListener);

		month = (WheelView) dateView.findViewById(R.id.month);
		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(this,
				1, 12, "%02d");
		monthAdapter.setLabel("月");
		month.setViewAdapter(monthAdapter);
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);

		day = (WheelView) dateView.findViewById(R.id.day);
		// initDay sets the day wheel to day 1, but the setCurrentItem calls below then move it to
		// today's date.
		initDay(curYear, curMonth);
		day.setCyclic(true);
		day.addScrollingListener(scrollListener_day);

		hour = (WheelView) dateView.findViewById(R.id.hour);
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this,
				0, 23, "%02d");
		hourAdapter.setLabel("点");
		hour.setViewAdapter(hourAdapter);
		hour.setCyclic(true);
		hour.addScrollingListener(scrollListener_day);

		year.setVisibleItems(7);
		month.setVisibleItems(7);
		day.setVisibleItems(7);
		hour.setVisibleItems(7);
		// Offset 0 here, since curYear and calendar both come from the present.
		year.setCurrentItem(curYear - calendar.get(Calendar.YEAR));
		month.setCurrentItem(curMonth - 1);
		day.setCurrentItem(curDate - 1);
		hour.setCurrentItem(curHour);

		// The values are read back from the wheel positions, so the first showTime displays the
		// present hour.
		select_year = year.getCurrentItem() + calendar.get(Calendar.YEAR);
		select_month = month.getCurrentItem() + 1;
		select_day = day.getCurrentItem() + 1;
		select_hour = hour.getCurrentItem();
	}

	/**
	 * Builds day numbers from 1 to the month's length, for example 30 items for month 4, and
	 * resets both the wheel and select_day to day 1.
	 */
	private void initDay(int year, int month) {
		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(this,
				1, getDay(year, month), "%02d");
		dayAdapter.setLabel("日");
		day.setViewAdapter(dayAdapter);
		day.setCurrentItem(0);
		select_day = 1;
	}

	/**
	 * February has 29 days when the year divides by 4 and 28 otherwise; months 4, 6, 9 and 11 have
	 * 30 days, and all other months have 31.
	 */
	private int getDay(int year, int month) {
		switch (month) {
		case 2:
			return (year % 4 == 0) ? 29 : 28;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		default:
			return 31;
		}
	}

	/**
	 * 设置窗口透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Dims the activity window: 0.5 while a popup is shown, and 1 restored by each popup's
		// dismiss listener.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * 隐藏输入框
	 */
	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view in this window supplies the token; time_tv is used here.
		imm.hideSoftInputFromWindow(time_tv.getWindowToken(), 0);
	}

	/**
	 * 预约发货
	 * @param token
	 */
	private void sendOut(String token) {
		// Reuses loadDialog and cancelable with the same dismiss-to-cancel pattern as
		// getCargoType.
		loadDialog = CommonUtil.getLoadingDialog(this, getResources()
				.getString(R.string.zhengzaitijiao_tips));
		loadDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (cancelable != null) { // 取消异步线程
					cancelable.cancel();
					cancelable = null;
				}
			}
		});
		RequestParams params = HttpUtils
				.newParams("http://203.0.113.10/index.php?s=/api/indexclient/reserveShip.html");
		params.addBodyParameter("token", token);
		// Turns "2016-05-08 09点" into "2016-05-08 09:00" for the server.
		params.addBodyParameter("order_time", time_tv.getText().toString()
				.replace("点", ":00")); // 下单时间
		params.addBodyParameter("order_depart_province", fahuodi_ProvinceName); // 发货省
		params.addBodyParameter("order_depart_city", fahuodi_CityName); // 发货市
		params.addBodyParameter("order_depart_details", chuhuodi_et.getText()
				.toString()); // 发货地址
		params.addBodyParameter("order_des_province", mudidi_ProvinceName); // 目的省
		params.addBodyParameter("order_des_city", mudidi_CityName); // 目的市
		params.addBodyParameter("order_des_details", daohuodi_et.getText()
				.toString()); // 目的地址
		params.addBodyParameter("order_cargo_type", leixing_tv.getText()
				.toString()); // 货物类型
		params.addBodyParameter("order_weight", zhongliang_et.getText()
				.toString()); // 货物重量
		params.addBodyParameter("order_bulk", tiji_et.getText().toString()); // 货物体积
		params.addBodyParameter("order_user_phone", phone_et.getText()
				.toString()); // 手机号码
		// The three remark fields are sent only when non-empty; otherwise the parameter is left
		// out entirely.
		if (!TextUtils.isEmpty(beizhu_et.getText())) {
			params.addBodyParameter("order_remake", beizhu_et.getText()
					.toString()); // 备注
		}
		if (!TextUtils.isEmpty(special_et.getText())) {
			params.addBodyParameter("order_special", special_et.getText()
					.toString()); // 特殊备注
		}
		if (!TextUtils.isEmpty(inform_et.getText())) {
			params.addBodyParameter("order_inform", inform_et.getText()
					.toString()); // 提示信息
		}
		cancelable = HttpUtils.post(params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				JSONObject jo = JSONObject.parseObject(result);
				if (1 == jo.getIntValue("status")) {
					CommonUtil.showToast(ReservationSendOutActivity.this,
							getResources().getString(R.string.fabu_succeed_tips));
					// The draft is saved even after a successful order, so the next launch starts
					// from these values.
					saveData();
					finish();
				} else {
					CommonUtil.showAlert(ReservationSendOutActivity.this,
							jo.getString("message"));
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
				// Unlike the loading requests, a failure here only shows a toast and leaves the
				// form visible for a retry.
				CommonUtil.showToast(
						ReservationSendOutActivity.this,
						getResources().getString(
								R.string.wangluolianjieyichang_tips));
			}

		});
	}
}
