/*
 * Drives a directed-shipment order form: it fetches the cargo-type list from the server and only
 * then reveals and wires up the form, whose header comes from Intent extras ("name", "form", "to",
 * "img"). A draft of the form is restored from DbUtils in onCreate when a FaHuoMessageModel row
 * exists, and saved back on the back button or after a successful order. The send time comes from
 * a popup of four WheelViews whose scroll listeners keep the select_* fields and time_tv in step.
 * Both network requests share the loadDialog and cancelable fields, so dismissing the dialog or
 * destroying the activity cancels whichever request is current.
 */
package net.bririvan.client.activity.homepage;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.bririvan.client.R;
import net.bririvan.client.activity.login.LoginActivity;
import net.bririvan.client.base.BaseFragmentActivity;
import net.bririvan.client.custom.wheelview.OnWheelScrollListener;
import net.bririvan.client.custom.wheelview.WheelView;
import net.bririvan.client.custom.wheelview.adapter.NumericWheelAdapter;
import net.bririvan.client.model.DingXiangFaHuoModel;
import net.bririvan.client.model.FaHuoMessageModel;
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
 * 定向发货页面
 */
@ContentView(R.layout.activity_directionsendout)
public class DirectionalSendOutActivity extends BaseFragmentActivity {

	@ViewInject(R.id.common_title_name_tv)
	private TextView title_name_tv;
	/**
	 * Shown by the cargo-type request's onError and hidden on its success, so the user can retry
	 * through refresh_btn.
	 */
	@ViewInject(R.id.netError_ll)
	public LinearLayout netError_ll;
	@ViewInject(R.id.netError_refresh_btn)
	public Button refresh_btn;
	/**
	 * Stays hidden until initView runs, which happens only after cargo types load with status 1.
	 */
	@ViewInject(R.id.directionalSendOut_content_sv)
	private ScrollView content_sv;
	@ViewInject(R.id.directionalSendOut_logo_civ)
	private ImageView img_iv;
	@ViewInject(R.id.directionalSendOut_name_tv)
	private TextView name_tv;
	@ViewInject(R.id.directionalSendOut_luxian_tv)
	private TextView path_tv;
	/**
	 * Holds text shaped like "yyyy-MM-dd HH点"; sendOut turns the trailing 点 into ":00" before
	 * posting.
	 */
	@ViewInject(R.id.directionalSendOut_fahuoshijian_tv)
	private TextView time_tv;
	@ViewInject(R.id.directionalSendOut_fahuodi_et)
	private EditText fahuodi_et;
	@ViewInject(R.id.directionalSendOut_mudidi_et)
	private EditText mudidi_et;
	@ViewInject(R.id.directionalSendOut_huowuleixing_tv)
	private TextView leixing_tv;
	@ViewInject(R.id.directionalSendOut_huowuzhongliang_et)
	private EditText zhongliang_et;
	@ViewInject(R.id.directionalSendOut_huowutiji_et)
	private EditText tiji_et;
	@ViewInject(R.id.directionalSendOut_lianxidianhua_et)
	private EditText phone_et;
	@ViewInject(R.id.directionalSendOut_beizhu_et)
	private EditText beizhu_et;
	@ViewInject(R.id.directionalSendOut_btn)
	private Button orders_btn;

	/**
	 * Null until the first successful cargo-type response and an empty array when the server sends
	 * no data; the type dialog reads it directly.
	 */
	private String[] cargoTypeList = null;
	private LayoutInflater inflater = null;
	private PopupWindow dateWindow = null;
	private View dateView = null;
	/**
	 * Holds only the latest request, since getCargoType and sendOut both overwrite it; the dismiss
	 * listeners and onDestroy cancel through it.
	 */
	private Cancelable cancelable = null;
	private Dialog loadDialog = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	private Intent intent = null;
	private DbUtils db = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be created before findData, which reads the stored draft through it.
		db = new DbUtils(this);
		FaHuoMessageModel faHuoMessageModel = db
				.findFirst(FaHuoMessageModel.class);
		if (null != faHuoMessageModel) {
			// The draft is restored only when a FaHuoMessageModel row exists; findData itself
			// returns early if no DingXiangFaHuoModel row is stored.
			findData();
		}

		// Also the refresh button's action, so a failed first load can be retried without leaving
		// the screen.
		getCargoType();

		title_name_tv.setText(R.string.dingxiangfahuo);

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
		if (cancelable != null) { // 取消异步线程
			cancelable.cancel();
		}
	}

	/**
	 * 获取货物类型
	 */
	private void getCargoType() {
		// A new dialog is built on each call. onFinished dismisses it, which fires this listener
		// and clears cancelable; a user dismissal cancels the request in flight the same way.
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

				// Only status 1 counts as success; any other status shows the server's "message"
				// and leaves the form hidden.
				JSONObject jo = JSONObject.parseObject(result);
				if (1 == jo.getIntValue("status")) {
					JSONArray dja = jo.getJSONArray("data"); // 服务器返回的货物类型
					// For example, data ["A","B"] yields a two-element array, while a missing or
					// empty array yields length 0.
					if (null != dja && dja.size() > 0) {
						cargoTypeList = new String[dja.size()];
						for (int i = 0; i < dja.size(); i++) {
							cargoTypeList[i] = dja.getString(i);
						}
					} else {
						cargoTypeList = new String[0];
					}

					// Runs on every successful response, so a later success rebuilds the date
					// picker and popup and sets the listeners again.
					init(); // 初始化

				} else {
					CommonUtil.showAlert(DirectionalSendOutActivity.this,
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
						DirectionalSendOutActivity.this,
						getResources().getString(
								R.string.wangluolianjieyichang_tips));

				// The form stays hidden on failure; only the retry panel appears.
				netError_ll.setVisibility(View.VISIBLE);
			}

		});

	}

	/**
	 * 初始化
	 */
	private void init() {
		// initView must come first because initListener attaches a dismiss listener to the
		// dateWindow that initView creates.
		initView();
		initListener();
	}

	/**
	 * 初始化控件以及数据
	 */
	private void initView() {
		content_sv.setVisibility(View.VISIBLE);

		// The loader and options must exist before displayImage below uses them.
		initImageLoader();
		name_tv.setText(getIntent().getStringExtra("name"));
		// The route text joins two extras with a hyphen; "A" and "B" give "A-B", and a missing
		// extra appears as "null".
		path_tv.setText(getIntent().getStringExtra("form") + "-"
				+ getIntent().getStringExtra("to"));
		imageLoader.displayImage(getIntent().getStringExtra("img"), img_iv,
				options);

		// initDatePick inflates the picker layout with this inflater, so it must be set first.
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		initDatePick();
		// The popup wraps the dateView that initDatePick just inflated.
		dateWindow = CommonUtil.createPopupWindow(dateWindow, dateView);
		dateWindow.setAnimationStyle(R.style.popupAnimation);
	}

	/**
	 * 加载数据
	 */
	private void findData() {
		DingXiangFaHuoModel dingXiangFaHuoModel = db
				.findFirst(DingXiangFaHuoModel.class);
		if (null == dingXiangFaHuoModel) {
			return;
		}
		time_tv.setText(dingXiangFaHuoModel.getFahuoTime());
		fahuodi_et.setText(dingXiangFaHuoModel.getChuhuoDi());
		mudidi_et.setText(dingXiangFaHuoModel.getDaohuoDi());
		leixing_tv.setText(dingXiangFaHuoModel.getLeixing());
		zhongliang_et.setText(dingXiangFaHuoModel.getZhongliang());
		tiji_et.setText(dingXiangFaHuoModel.getTiji());
		phone_et.setText(dingXiangFaHuoModel.getPhone());
		beizhu_et.setText(dingXiangFaHuoModel.getBeizhu());
	}

	/**
	 * 保存数据
	 */
	private void saveData() {
		// At most one draft row is kept: every save first deletes all stored rows, then writes the
		// current field texts.
		db.deleteAll(DingXiangFaHuoModel.class);
		DingXiangFaHuoModel dingXiangFaHuoModel = new DingXiangFaHuoModel();
		dingXiangFaHuoModel.setFahuoTime(time_tv.getText().toString());
		dingXiangFaHuoModel.setChuhuoDi(fahuodi_et.getText().toString());
		dingXiangFaHuoModel.setDaohuoDi(mudidi_et.getText().toString());
		dingXiangFaHuoModel.setLeixing(leixing_tv.getText().toString());
		dingXiangFaHuoModel.setZhongliang(zhongliang_et.getText().toString());
		dingXiangFaHuoModel.setTiji(tiji_et.getText().toString());
		dingXiangFaHuoModel.setPhone(phone_et.getText().toString());
		dingXiangFaHuoModel.setBeizhu(beizhu_et.getText().toString());
		db.save(dingXiangFaHuoModel);
	}

	/**
	 * 响应监听器
	 */
	private void initListener() {
		// Going back keeps the draft so the form can be refilled next time.
		findViewById(R.id.common_title_left_iv).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						saveData();
						finish();
					}
				});

		leixing_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						DirectionalSendOutActivity.this);
				// Items come from cargoTypeList; with a zero-length array the dialog lists no
				// choices.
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

		orders_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Covers the case where db is null before the user lookup.
				if (null == db) {
					db = new DbUtils(DirectionalSendOutActivity.this);
				}
				final UserInfoModel userInfo = db
						.findFirst(UserInfoModel.class); // 获取数据库中的用户信息
				// With no stored user, a dialog offers the login screen and no request is sent.
				if (null == userInfo) {
					final AlertDialog dialog = CommonUtil.createDialog(
							DirectionalSendOutActivity.this, false);
					CommonUtil.initDialogAndShow(
							dialog,
							"",
							getResources().getString(R.string.weidenglu_tips),
							getResources().getString(R.string.yes),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									startActivity(new Intent(
											DirectionalSendOutActivity.this,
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
						|| TextUtils.isEmpty(fahuodi_et.getText())
						|| TextUtils.isEmpty(mudidi_et.getText())
						|| TextUtils.isEmpty(leixing_tv.getText())
						|| TextUtils.isEmpty(zhongliang_et.getText())
						|| TextUtils.isEmpty(tiji_et.getText())) {
					// Phone and remark are not in this emptiness check; phone is validated next
					// and the remark is optional.
					CommonUtil
							.showAlert(
									DirectionalSendOutActivity.this,
									getResources().getString(
											R.string.ziliaoweitianxie_tips));
				} else {
					if (!CommonUtil.isMobileNO(phone_et.getText().toString())) { // 检查手机号码是否合法
						CommonUtil.showAlert(DirectionalSendOutActivity.this,
								getResources()
										.getString(R.string.shoujihao_tips));
						return;
					}
					// The stored user's token authorises the order request.
					sendOut(userInfo.getToken());
				}
			}
		});

		time_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard first so it does not cover the bottom popup.
				hideInputMethod();
				dateWindow.showAtLocation(time_tv, Gravity.BOTTOM, 0, 0);
				// Dims the window while the popup is open; the dismiss listener below restores
				// full opacity.
				backgroundAlpha(0.5f);

				// Writes the current select_* values immediately, so opening the picker fills the
				// field even without scrolling; for example month 3, day 7 and hour 9 render as
				// "03", "07", "09".
				time_tv.setText(new StringBuilder()
						.append(select_year)
						.append("-")
						.append((select_month < 10) ? ("0" + select_month)
								: select_month)
						.append("-")
						.append((select_day < 10) ? ("0" + select_day)
								: select_day)
						.append(" ")
						.append((select_hour < 10) ? ("0" + select_hour)
								: select_hour).append("点").toString());
			}
		});
		dateWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// 在dismiss中恢复透明度
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	/**
	 * Used by the year and month wheels. A change there can alter the month length, so it rebuilds
	 * the day wheel.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// The year adapter starts at the current calendar year, so item 2 means that year plus
			// 2.
			select_year = year.getCurrentItem() + calendar.get(Calendar.YEAR);
			// Wheel items are zero-based, so item 0 is month 1; hour items map directly to 0–23.
			select_month = month.getCurrentItem() + 1;
			select_day = day.getCurrentItem() + 1;
			select_hour = hour.getCurrentItem();

			// initDay resets the day wheel to its first item and select_day to 1, so after a year
			// or month change the text shows day 01.
			initDay(select_year, select_month);

			time_tv.setText(new StringBuilder()
					.append(select_year)
					.append("-")
					.append((select_month < 10) ? ("0" + select_month)
							: select_month)
					.append("-")
					.append((select_day < 10) ? ("0" + select_day)
							: select_day)
					.append(" ")
					.append((select_hour < 10) ? ("0" + select_hour)
							: select_hour).append("点").toString());
		}
	};

	/**
	 * Used by the day and hour wheels; it does not touch the day adapter, so the picked day is
	 * kept.
	 */
	OnWheelScrollListener scrollListener_day = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			select_year = year.getCurrentItem() + calendar.get(Calendar.YEAR);
			select_month = month.getCurrentItem() + 1;
			select_day = day.getCurrentItem() + 1;
			select_hour = hour.getCurrentItem();

			time_tv.setText(new StringBuilder()
					.append(select_year)
					.append("-")
					.append((select_month < 10) ? ("0" + select_month)
							: select_month)
					.append("-")
					.append((select_day < 10) ? ("0" + select_day)
							: select_day)
					.append(" ")
					.append((select_hour < 10) ? ("0" + select_hour)
							: select_hour).append("点").toString());
		}
	};

	private WheelView year;
	private WheelView month;
	private WheelView day;
	private WheelView hour;
	/**
	 * The last values picked on the wheels. initDatePick and both scroll listeners write them, and
	 * the time_tv click handler reads them.
	 */
	private int select_year;
	private int select_month;
	private int select_day;
	private int select_hour;
	/**
	 * Set in initDatePick and read by the scroll listeners to turn the year item back into a year.
	 */
	private Calendar calendar = null;

	/**
	 * 加载日期时间选择器
	 */
	private void initDatePick() {
		calendar = Calendar.getInstance();
		// The year wheel spans the current year through ten years later and wraps around because
		// it is cyclic.
		int maxYear = calendar.get(Calendar.YEAR) + 10;

		// The pattern yields exactly ten digits, which the substrings below slice into year,
		// month, day and hour.
		DateFormat format = new SimpleDateFormat("yyyyMMddHH");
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
		// Called before setCurrentItem so the day adapter matches the current month's length; the
		// reset to item 0 inside it is then overridden below.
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

		// set current time
		year.setVisibleItems(7);
		month.setVisibleItems(7);
		day.setVisibleItems(7);
		hour.setVisibleItems(7);
		// Normally 0, since curYear and the calendar both read the present year.
		year.setCurrentItem(curYear - calendar.get(Calendar.YEAR));
		month.setCurrentItem(curMonth - 1);
		day.setCurrentItem(curDate - 1);
		hour.setCurrentItem(curHour);

		// Syncs the selection with the wheel positions so the first popup shows the current hour.
		select_year = year.getCurrentItem() + calendar.get(Calendar.YEAR);
		select_month = month.getCurrentItem() + 1;
		select_day = day.getCurrentItem() + 1;
		select_hour = hour.getCurrentItem();
	}

	/**
	 * The parameters shadow the year and month WheelView fields; only the day WheelView field is
	 * used here.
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
	 * Returns the month length: 31 for months 1, 3, 5, 7, 8, 10 and 12, 30 for the rest, and for
	 * month 2 either 29 when year % 4 is 0 or 28 otherwise. For example, getDay(y, 2) with y
	 * divisible by 4 gives 29.
	 */
	private int getDay(int year, int month) {
		int day = 30;
		boolean flag = false;
		switch (year % 4) {
		case 0:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}

	/**
	 * 设置窗口透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// alpha ranges from 0 (clear) to 1 (opaque); the picker passes 0.5 to dim and 1 to
		// restore.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * 隐藏输入框
	 */
	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view's window token works here; time_tv is the view that was tapped.
		imm.hideSoftInputFromWindow(time_tv.getWindowToken(), 0);
	}

	/**
	 * 定向发货
	 * @param token
	 */
	private void sendOut(String token) {
		// Follows the same dialog and cancel pattern as getCargoType.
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
				.newParams("http://203.0.113.10/index.php?s=/api/indexclient/orientShip.html");
		params.addBodyParameter("token", token);
		// Missing extras default to 0. Concatenating with "" turns the int into a body string.
		params.addBodyParameter("wire_id", ""
				+ getIntent().getIntExtra("pathId", 0)); // 路线ID
		params.addBodyParameter("logistics_id", ""
				+ getIntent().getIntExtra("companyId", 0)); // 物流公司Id
		// For example, "… 09点" is sent as "… 09:00".
		params.addBodyParameter("order_time", time_tv.getText().toString()
				.replace("点", ":00")); // 下单时间
		params.addBodyParameter("order_depart_details", fahuodi_et.getText()
				.toString()); // 发货地址
		params.addBodyParameter("order_des_details", mudidi_et.getText()
				.toString()); // 目的地址
		params.addBodyParameter("order_cargo_type", leixing_tv.getText()
				.toString()); // 货物类型
		params.addBodyParameter("order_weight", zhongliang_et.getText()
				.toString()); // 货物重量
		params.addBodyParameter("order_bulk", tiji_et.getText().toString()); // 货物体积
		params.addBodyParameter("order_user_phone", phone_et.getText()
				.toString()); // 手机号码
		// The remark is posted only when it is not empty.
		if (!TextUtils.isEmpty(beizhu_et.getText())) {
			params.addBodyParameter("order_remake", beizhu_et.getText()
					.toString()); // 备注
		}
		cancelable = HttpUtils.post(params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				JSONObject jo = JSONObject.parseObject(result);
				// On success, a toast is shown and the draft is saved before closing, so the same
				// values reappear on the next visit.
				if (1 == jo.getIntValue("status")) {
					CommonUtil.showToast(DirectionalSendOutActivity.this,
							getResources().getString(R.string.fabu_succeed_tips));
					saveData();
					finish();
				} else {
					CommonUtil.showAlert(DirectionalSendOutActivity.this,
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

			// On failure only a toast appears; the form stays filled so the user can resend.
			@Override
			public void onError(Throwable ex, boolean isHttpError) {
				CommonUtil.showToast(
						DirectionalSendOutActivity.this,
						getResources().getString(
								R.string.wangluolianjieyichang_tips));
			}

		});
	}

	/**
	 * 初始化图片加载器
	 */
	private void initImageLoader() {
		// Shows a stub image while loading or for an empty URI and an error image on failure.
		// Images are cached in memory only, not on disk.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading_empty_square_img)
				.showImageForEmptyUri(R.drawable.loading_empty_square_img)
				.showImageOnFail(R.drawable.loading_error_square_img)
				.cacheInMemory(true).cacheOnDisc(false).build();
	}
}
