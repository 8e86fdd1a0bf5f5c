/*
 * Drives the home page's side drawer: it shows the locally cached user in the header, routes taps
 * on the menu rows, and logs the user out through a server request. The first UserInfoModel row in
 * the local database serves as the login state. onClick reads it again on every tap, logout
 * deletes it, and a "changeUserInfo" broadcast makes the receiver redraw the header from it. The
 * same receiver shows or hides the red dot for push messages. It is registered when the view is
 * built and unregistered in onDestroyView.
 */
package net.bririvan.client.fragment.homepage;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.bririvan.client.R;
import net.bririvan.client.activity.homepage.HomePageActivity;
import net.bririvan.client.activity.login.LoginActivity;
import net.bririvan.client.activity.mine.AboutdonghuahangActivity;
import net.bririvan.client.activity.mine.CommentListActivity;
import net.bririvan.client.activity.mine.IntermediaryLogisticsActivity;
import net.bririvan.client.activity.mine.MessageCenterActivity;
import net.bririvan.client.activity.mine.MyOrderActivity;
import net.bririvan.client.activity.mine.MyProfileActivity;
import net.bririvan.client.activity.mine.ReservationSendOutActivity;
import net.bririvan.client.activity.mine.SettingUpActivity;
import net.bririvan.client.activity.mine.ZhengCheDiaoDuActivity;
import net.bririvan.client.base.BaseFragment;
import net.bririvan.client.model.UserInfoModel;
import net.bririvan.client.utils.CommonUtil;
import net.bririvan.client.utils.DbUtils;
import net.bririvan.client.utils.HttpUtils;
import net.bririvan.client.utils.RequestCallBack;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 侧边栏
 */
@ContentView(R.layout.fragment_homepage_drawer)
public class HomePageDrawerFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.homePage_drawer_person_rl) //头像
    private RelativeLayout person_rl;

    @ViewInject(R.id.homepage_drawer_tuichudenglu_rl) //退出登录
    private RelativeLayout exit_rl;

    @ViewInject(R.id.homepage_drawer_shezhi_rl) //设置
    private RelativeLayout settingUp_rl;

    @ViewInject(R.id.homepage_drawer_wodedingdan_rl) //我的订单
    private RelativeLayout myOrder_rl;

    @ViewInject(R.id.homepage_drawer_wodepingjia_rl) //我的评价
    private RelativeLayout commentList_rl;

    @ViewInject(R.id.homepage_drawer_yuyuefahuo_rl) //预约发货
    private RelativeLayout reservation_rl;

    @ViewInject(R.id.homepage_drawer_wodeqianbao_rl) //我的钱包
    private RelativeLayout myWallet_rl;

    @ViewInject(R.id.homepage_drawer_zhongjiewuliu_rl) //中介物流
    private RelativeLayout agency_rl;

    @ViewInject(R.id.homepage_drawer_zhengchediao_rl) //整车调度
    private RelativeLayout zhengche_rl;

    @ViewInject(R.id.homepage_drawer_guangyuwomen_rl) //关于我们
    private RelativeLayout aboutus_rl;

    @ViewInject(R.id.homepage_drawer_person_touxiang_civ) //头像
    private ImageView img_iv;

    @ViewInject(R.id.homepage_drawer_person_name_civ) //姓名
    private TextView name_tv;

    @ViewInject(R.id.homepage_drawer_xiaoxizhongxin_rl) //消息中心
    private RelativeLayout message_rl;

    @ViewInject(R.id.homepage_drawer_redDot_iv) //红点
    private ImageView redDot_iv;

    /**
     * Set only in initImageLoader. initData uses this loader and the options below whenever the
     * cached avatar string is non-empty.
     */
    private ImageLoader imageLoader = null; //ImageLoader

    private DisplayImageOptions options = null; // Build Options

    /**
     * Holds the logout request while it is in flight, so that a dialog dismissal or view
     * destruction can stop it.
     */
    private Callback.Cancelable cancelable = null; //网络请求cancelable对象

    private Dialog loadDialog = null; //等待dialog

    private Intent intent = null; //intent

    /**
     * Created in initView before initData reads it. onClick recreates it if it is missing.
     */
    private DbUtils db = null; //缓存工具类

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // The order matters: initView creates db and the image loader, which initData needs
        // immediately, and it registers the receiver before any broadcast can arrive.
        initView();
        initData();
        initListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a logout request that is still pending when the view goes away.
        if (cancelable != null) {
            cancelable.cancel();
        }
        // Matches the single registration made in initView for this view, so each created view
        // registers and unregisters the receiver once.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * 初始化View
     */
    private void initView() {

        // imageLoader init
        initImageLoader();

        db = new DbUtils(getActivity());

        // 注册广播
        registerBroadcastReceiver();
    }

    /**
     * 显示用户信息
     */
    private void initData() {
        // 从数据库查找 用户信息
        UserInfoModel userInfoModel = db.findFirst(UserInfoModel.class);
        // No cached row means no one is logged in, so the header falls back to the "weidenglu"
        // text and the default avatar.
        if (userInfoModel != null) {

            // 显示头像
            if (userInfoModel.getImg() == null || TextUtils.isEmpty(userInfoModel.getImg())) {

                img_iv.setImageDrawable(getResources().getDrawable(R.drawable.touxiang_img2));
            } else {

                imageLoader.displayImage(userInfoModel.getImg(), img_iv, options);
            }

            // 手机号/用户名
            name_tv.setText(userInfoModel.getName());
        } else {

            // 显示姓名
            name_tv.setText(getString(R.string.weidenglu));

            // 显示头像
            img_iv.setImageDrawable(getResources().getDrawable(R.drawable.touxiang_img2));
        }
    }

    /**
     * 设置监听事件
     */
    private void initListener() {
        // All eleven rows share this fragment as listener, and onClick dispatches on the view id.
        person_rl.setOnClickListener(this);
        exit_rl.setOnClickListener(this);
        settingUp_rl.setOnClickListener(this);
        myOrder_rl.setOnClickListener(this);
        commentList_rl.setOnClickListener(this);
        reservation_rl.setOnClickListener(this);
        myWallet_rl.setOnClickListener(this);
        agency_rl.setOnClickListener(this);
        zhengche_rl.setOnClickListener(this);
        message_rl.setOnClickListener(this);
        aboutus_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Ensures the helper exists before the login check below, which needs the database.
        if (db == null) {
            db = new DbUtils(getActivity());
        }
        // The login state is read fresh on every tap. After a successful logout, the next tap on
        // any row except the logout row opens LoginActivity.
        UserInfoModel userInfo = db.findFirst(UserInfoModel.class);
        if (userInfo == null) {
            // While logged out, the logout row only shows a toast. Every other row, including the
            // profile header, opens LoginActivity instead of its own screen.
            if (v.getId() == R.id.homepage_drawer_tuichudenglu_rl) {
                CommonUtil.showToast(getActivity(), getString(R.string.weidenglu2));
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        } else {
            ((HomePageActivity) getActivity()).closeDrawer(); // 关闭侧边栏

            switch (v.getId()) {
                case R.id.homePage_drawer_person_rl: // 个人信息

                    ((HomePageActivity) getActivity()).closeDrawer(); // 关闭侧边栏
                    intent = new Intent(getActivity(), MyProfileActivity.class);
                    startActivity(intent);
                    break;
                case R.id.homepage_drawer_tuichudenglu_rl: // 退出登录

                    logout();
                    break;
                case R.id.homepage_drawer_yuyuefahuo_rl: // 预约发货
                    ((HomePageActivity) getActivity()).closeDrawer(); // 关闭侧边栏
                    intent = new Intent(getActivity(), ReservationSendOutActivity.class);
                    startActivity(intent);
                    break;
                case R.id.homepage_drawer_wodedingdan_rl: // 我的订单
                    ((HomePageActivity) getActivity()).closeDrawer(); // 关闭侧边栏
                    intent = new Intent(getActivity(), MyOrderActivity.class);
                    startActivity(intent);
                    break;
                // This row opens no screen; it only shows an alert with the zanweishixian_tips
                // text.
                case R.id.homepage_drawer_wodeqianbao_rl: // 我的钱包
                    CommonUtil.showAlert(getActivity(), getResources().getString(R.string.zanweishixian_tips));
                    break;
                case R.id.homepage_drawer_wodepingjia_rl: // 我的评价
                    ((HomePageActivity) getActivity()).closeDrawer(); // 关闭侧边栏
                    intent = new Intent(getActivity(), CommentListActivity.class);
                    intent.putExtra("isMe", true);
                    startActivity(intent);
                    break;
                case R.id.homepage_drawer_zhongjiewuliu_rl: // 中介物流
                    intent = new Intent(getActivity(), IntermediaryLogisticsActivity.class); // 中介物流
                    startActivity(intent);
                    break;
                case R.id.homepage_drawer_zhengchediao_rl: // 整车调度
                    intent = new Intent(getActivity(), ZhengCheDiaoDuActivity.class);
                    startActivity(intent);
                    break;
                case R.id.homepage_drawer_xiaoxizhongxin_rl: // 消息中心
                    intent = new Intent(getActivity(), MessageCenterActivity.class);
                    startActivity(intent);
                    break;
                case R.id.homepage_drawer_shezhi_rl: // 设置
                    ((HomePageActivity) getActivity()).closeDrawer(); // 关闭侧边栏
                    intent = new Intent(getActivity(), SettingUpActivity.class);
                    startActivity(intent);
                    break;
                case R.id.homepage_drawer_guangyuwomen_rl: // 关于我们
                    intent = new Intent(getActivity(), AboutdonghuahangActivity.class);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 退出登录
     */
    private void logout() {
        // The dialog is only created here. It is shown from onStarted and dismissed from
        // onFinished, so its lifetime follows the request.
        loadDialog = CommonUtil.getLoadingDialog(getActivity(), getResources().getString(R.string.zhengzaituichu_tips));
        // Every dismissal, including the one in onFinished, cancels the stored request and sets
        // the field to null. A later onDestroyView then finds nothing to cancel.
        loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                if (cancelable != null) {
                    cancelable.cancel();
                    cancelable = null;
                }
            }
        });
        RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/Userclient/exitregi");
        // The returned handle is kept in cancelable so the dismiss listener and onDestroyView can
        // reach it.
        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jo = JSONObject.parseObject(result);
                // The reply is parsed as a JSON object. For example, {"status":1,"message":"..."}
                // clears local login data and toasts the message. Any other status shows the
                // message in an alert and leaves the cached user untouched.
                if (1 == jo.getIntValue("status")) {

                    // 从数据库中删除用户信息
                    db.deleteAll(UserInfoModel.class);
                    // The whole "loginUser" preferences file is cleared, not single keys.
                    SharedPreferences sp = getActivity().getSharedPreferences("loginUser", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.clear();
                    editor.commit();
                    // The fragment's own receiver also gets this action. It calls initData, which
                    // finds no user row and resets the header to the logged-out name and default
                    // avatar.
                    getActivity().sendBroadcast(new Intent("changeUserInfo"));
                    CommonUtil.showToast(getActivity(), jo.getString("message"));
                } else {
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
                // On a network error only a toast appears. The cached user and preferences stay as
                // they were, so the user remains logged in locally.
                CommonUtil.showToast(getActivity(), getResources().getString(
                        R.string.wangluolianjieyichang_tips)); // 网络连接异常
            }
        });
    }

    // 广播接收器
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the three actions added in registerBroadcastReceiver reach this receiver, so
            // action is one of them.
            if (action.equals("changeUserInfo")) { // 个人信息改变广播
                // Redraws the avatar and name from whatever row the database holds now, covering
                // both a profile edit and a logout.
                initData();
            } else if (action.equals("messageOpen")) { // 点击推送信息广播
                redDot_iv.setVisibility(View.GONE);
                // 清空
                JPushInterface.clearAllNotifications(getActivity());
            } else if (action.equals("msgPush")) { // 推送消息广播
                // The dot stays visible until a "messageOpen" broadcast hides it or the view is
                // rebuilt.
                redDot_iv.setVisibility(View.VISIBLE);
            }
        }
    };

    // 注册广播
    public void registerBroadcastReceiver() {
        // The action strings here must match the ones compared in onReceive and the ones sent
        // elsewhere, such as "changeUserInfo" in logout.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("changeUserInfo");
        myIntentFilter.addAction("messageOpen");
        myIntentFilter.addAction("msgPush");
        // 注册广播
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    // ImageLoader init
    private void initImageLoader() {
        // Images are cached in memory only, not on disc. The empty-URI case reuses the stub
        // drawable, while failures use the separate error drawable.
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loading_empty_square_img)
                .showImageForEmptyUri(R.drawable.loading_empty_square_img)
                .showImageOnFail(R.drawable.loading_error_square_img).cacheInMemory(true).cacheOnDisc(false).build();
    }
}
