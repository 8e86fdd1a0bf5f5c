/*
 * Hosts the home screen, made of a content fragment and a drawer fragment inside a DrawerLayout.
 * On creation it finds both fragments, opens a DbUtils store and reads the saved phone and
 * password from the "loginUser" preferences. When both are present it posts them to the login
 * endpoint. A successful reply replaces the stored UserInfoModel row and broadcasts
 * "changeUserInfo" so others can reload the user. The content fragment's title icon opens the
 * drawer, closeDrawer lets other code close it, Back must be pressed twice within two seconds to
 * exit, and onDestroy removes the stored user.
 */
package net.bririvan.client.activity.homepage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;

import net.bririvan.client.R;
import net.bririvan.client.base.BaseFragmentActivity;
import net.bririvan.client.fragment.homepage.HomePageContentFragment;
import net.bririvan.client.fragment.homepage.HomePageDrawerFragment;
import net.bririvan.client.model.UserInfoModel;
import net.bririvan.client.utils.CommonUtil;
import net.bririvan.client.utils.DbUtils;
import net.bririvan.client.utils.HttpUtils;
import net.bririvan.client.utils.RequestCallBack;

import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_homepage)
public class HomePageActivity extends BaseFragmentActivity {

    // 首页Fragment
    private HomePageContentFragment contentFragment = null;
    // 首页Drawer Fragment
    private HomePageDrawerFragment drawerFragment = null;
    // 首页协议取消对象
    private Cancelable cancelable = null;
    // 数据库保存对象
    private DbUtils db = null;
    // 首页Drawer
    public DrawerLayout drawerLayout = null;
    // 记录上一次按下返回键的时间
    private long mExitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pages are not restored after a recreation; the content builds its first page again.
        super.onCreate(null);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An auto-login still running would save the user again after the delete below.
        if (cancelable != null)
            cancelable.cancel();
        // db is created in initView during onCreate, so it exists here. The stored user row is
        // removed whenever this activity is destroyed.
        UserInfoModel userInfo = db.findFirst(UserInfoModel.class);
        if (userInfo != null) {
            db.deleteAll(UserInfoModel.class);
        }
    }

    /**
     * 双击退出程序
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // mExitTime starts at 0, so the first Back press always shows the toast. For a press
            // at time t, a second press at t+1500 ms finishes the activity, while a press at
            // t+2500 ms shows the toast again and restarts the window.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                // Toast提示退出程序
                CommonUtil.showToast(HomePageActivity.this, getString(R.string.exit_tips));
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true consumes Back, so the default handling does not finish the activity
            // on the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 自动登录（psd 是登录时保存的密码 MD5，原样发送）
     */
    private void autoLogin(String phone, String psd) {
        // 组装自动登录参数
        RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/userclient/userlogin.html");
        params.addBodyParameter("user_phone", phone);
        params.addBodyParameter("user_password", psd);
        params.addBodyParameter("jpush_id", JPushInterface.getRegistrationID(getApplicationContext()));
        // The handle is kept so that onDestroy can cancel a login that is still in flight.
        cancelable = HttpUtils.post(params, new RequestCallBack<String>() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onSuccess(String json) {
                JSONObject jo = JSONObject.parseObject(json);
                // A status of 1 means the login succeeded. Any other status shows the server's
                // "message" in an alert, and the stored user is left as it is.
                if (1 == jo.getIntValue("status")) {
                    JSONObject djo = jo.getJSONObject("data");
                    // initView creates db before it calls autoLogin, so this branch matters only
                    // if that order changes.
                    if (db == null) {
                        db = new DbUtils(HomePageActivity.this);
                    }
                    // Deleting before saving keeps the table at a single user row for each
                    // successful login.
                    db.deleteAll(UserInfoModel.class);
                    UserInfoModel userInfo = new UserInfoModel();
                    userInfo.setUserId(djo.getIntValue("user_id"));
                    userInfo.setImg(djo.getString("user_img"));
                    userInfo.setName(djo.getString("user_name"));
                    userInfo.setSex(djo.getIntValue("user_sex"));
                    userInfo.setAge(djo.getIntValue("user_age"));
                    userInfo.setPhone(djo.getString("user_phone"));
                    userInfo.setToken(djo.getString("token"));
                    db.save(userInfo);

                    // The broadcast carries no extras. Receivers are expected to read the fresh
                    // user back from the database.
                    sendBroadcast(new Intent("changeUserInfo"));
                } else {
                    CommonUtil.showAlert(HomePageActivity.this, jo.getString("message"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isHttpError) {
                // A network or HTTP failure only shows a toast. It does not retry and does not
                // touch the stored user.
                CommonUtil.showToast(HomePageActivity.this, getResources().getString(R.string.autoLogin_error_tips));
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 初始化
     */
    private void init() {
        initView();
        initListener();

        // 悬浮窗参数
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;
        params.y = 0;
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Both fragments must be declared in the layout under these ids. initListener dereferences
        // contentFragment right away and would throw if it were not found.
        contentFragment = (HomePageContentFragment) getSupportFragmentManager().findFragmentById(R.id.homepage_content_fragment);
        drawerFragment = (HomePageDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.homepage_drawer_fragment);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // 数据库操作
        db = new DbUtils(this);

        // 自动登录
        SharedPreferences loginSp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        String phone = loginSp.getString("loginPhone", null);
        String psd = loginSp.getString("loginPSD", null);
        // Auto-login runs only when both the phone and the password were saved. If either is
        // missing, no request is made.
        if (loginSp.getString("loginPhone", null) != null && loginSp.getString("loginPSD", null) != null) {
            autoLogin(phone, psd);
        }
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        // 首页头部左侧图标(打开Drawer)
        contentFragment.homepage_title_left_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the drawer attached to the left edge of drawerLayout.
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
    }

    /**
     * 关闭侧滑栏
     */
    public void closeDrawer() {
        // closeDrawers closes every open drawer in the layout, not only the left one.
        drawerLayout.closeDrawers();
    }
}
