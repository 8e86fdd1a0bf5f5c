package net.bririvan.client.activity.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import net.bririvan.client.R;
import net.bririvan.client.base.APP;
import net.bririvan.client.base.BaseFragmentActivity;
import net.bririvan.client.model.ShareModel;
import net.bririvan.client.utils.CommonUtil;
import net.bririvan.client.utils.DataCleanManager;
import net.bririvan.client.utils.DbUtils;
import net.bririvan.client.utils.HttpUtils;
import net.bririvan.client.utils.RequestCallBack;

import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_settingup)
public class SettingUpActivity extends BaseFragmentActivity implements View.OnClickListener {

	@ViewInject(R.id.common_title_name_tv)
	private TextView title_tv;
	// 消息推送
	@ViewInject(R.id.settingUp_push_tbtn)
	private ToggleButton push_tbtn;
	@ViewInject(R.id.settingUp_mima_rl)
	private RelativeLayout psw_rl;
	@ViewInject(R.id.settingUp_qingkonghuancun_rl)
	private RelativeLayout cleanCache_rl;
	@ViewInject(R.id.settingUp_qingkonghuancun_tv)
	private TextView cache_tv;
	@ViewInject(R.id.settingUp_fenxianggeihaoyou_rl)
	private RelativeLayout share_rl;
	@ViewInject(R.id.settingUp_geiwomenhaoping_rl)
	private RelativeLayout praise_rl;
	@ViewInject(R.id.settingUp_geiwomenjianyi_rl)
	private RelativeLayout suggest_rl;
	@ViewInject(R.id.settingUp_falvtiaokuan_rl)
	private RelativeLayout clause_rl;
	@ViewInject(R.id.settingUp_guanyudonghuahang_rl)
	private RelativeLayout about_rl;
	
	/**
	 * Handle to the share-link request, cancelled in onDestroy so its callbacks stop once the
	 * screen closes.
	 */
	private Cancelable cancelable = null;
	/**
	 * One loading dialog shared by the share-link request and both QQ share flows; initView
	 * creates it before shareurl can show it.
	 */
	private Dialog loadDialog = null;
	
	private PopupWindow shareWindow = null;
	private View shareView = null;
	private LinearLayout share_weChatFriend_ll = null;
	private LinearLayout share_weChatConment_ll = null;
	private LinearLayout share_qqFriend_ll = null;
	private LinearLayout share_qqZone_ll = null;
	private TextView shareCancelBtn = null;
	
	private Intent intent = null;
	private Tencent mTencent;
	private UserInfo mInfo;
	/**
	 * Set only by initData after a successful share-link response; until then both fields stay
	 * null.
	 */
	ShareModel share;
	String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null only if shareurl never ran; cancelling stops a pending response from updating the
		// database or this screen.
		if (cancelable != null)
		{
			cancelable.cancel();
		}
	}
	
	private void init()
	{
		// Order matters: initView creates the share popup views that initListener attaches to and
		// the loadDialog that shareurl shows. Because setChecked runs in initView before the
		// toggle listener exists, restoring the saved state fires no toast and no JPush call.
		initView();
		initListener();
		shareurl();
	}
	private void initData() {
		DbUtils db=new DbUtils(this);
		// shareurl deletes all rows before saving one, so the first row is the link just received.
		share=db.findFirst(ShareModel.class);
		url=share.getUrl();
	}
	private void initView()
	{
		title_tv.setText(R.string.shezhi);
		SharedPreferences sp = getSharedPreferences("pushState", Context.MODE_PRIVATE);
		
		// Missing key defaults to true, so the toggle is off only if the user turned it off or
		// JPush reports push stopped.
		Boolean isPush = sp.getBoolean("isPush", true);
		if (isPush && !JPushInterface.isPushStopped(getApplicationContext())){
			push_tbtn.setChecked(true);
		}else{
			push_tbtn.setChecked(false);
		}
		loadDialog = CommonUtil.getLoadingDialog(this, getResources().getString(R.string.zhengzaijiazai_tips));
		// 获取系统缓存数据,并显示缓存大小
		try {
			// A failure here leaves the layout's text in place and shows an error toast instead.
			cache_tv.setText(DataCleanManager.getTotalCacheSize(this));
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showToast(this, getString(R.string.getCache_error_tips));
		}
		// 分享窗口
		initShareView();
	}

	// 获取分享链接并存入数据库
	private void shareurl() {
		
		RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/Else/getArticlePath");
		// The server picks the article path by this key; a status of 1 in the reply means success.
		params.addBodyParameter("key", "share");
		this.cancelable = HttpUtils.post(params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(String json) {
				JSONObject jo = JSONObject.parseObject(json);
				if (1 == jo.getIntValue("status")) {
					JSONObject djo = jo.getJSONObject("data");
					DbUtils db= new DbUtils(SettingUpActivity.this);
					// Clearing old rows first keeps a single ShareModel, so findFirst in initData
					// reads the new link.
					db.deleteAll(ShareModel.class);
					ShareModel share = new ShareModel();
					share.setUrl(djo.getString("url"));
					db.save(share);
					initData();
				} else {
					// Any status other than 1 shows the server's message, and url stays as it was.
					CommonUtil.showAlert(SettingUpActivity.this, jo.getString("message"));
				}
			}

			@Override
			public void onStarted() {
				// onStarted and onFinished bracket the request, so the dialog closes on success
				// and on error alike.
				loadDialog.show();
			}

			@Override
			public void onFinished() {
				loadDialog.dismiss();
			}

			@Override
			public void onError(Throwable ex, boolean isHttpError) {
				CommonUtil.showToast(SettingUpActivity.this, SettingUpActivity.this.getResources().getString(R.string.wangluolianjieyichang_tips));
			}
		});
	}







	private void initShareView()
	{
		shareView = LayoutInflater.from(this).inflate(R.layout.popupwindow_share, null);
		share_weChatFriend_ll = (LinearLayout)shareView.findViewById(R.id.share_weChatFriend_ll);
		share_weChatConment_ll = (LinearLayout)shareView.findViewById(R.id.share_weChatConment_ll);
		share_qqFriend_ll = (LinearLayout)shareView.findViewById(R.id.share_qqFriend_ll);
		share_qqZone_ll = (LinearLayout)shareView.findViewById(R.id.share_qqZone_ll);
		shareCancelBtn = (TextView)shareView.findViewById(R.id.share_cancel_tv);
		
		// shareWindow is still null here, so the helper receives null as its first argument along
		// with the inflated view.
		shareWindow = CommonUtil.createPopupWindow(shareWindow, shareView);
		
		// qq分享
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		
		// 自定义动画
		shareWindow.setAnimationStyle(R.style.popupAnimation);
	}
	
	
	private void initListener()
	{		
		push_tbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle change writes the flag to the same preferences read in initView and
				// starts or stops JPush to match.
				SharedPreferences sp = getSharedPreferences("pushState", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				if (isChecked){
					JPushInterface.resumePush(getApplicationContext());
					edit.putBoolean("isPush", true);
					CommonUtil.showToast(SettingUpActivity.this, getString(R.string.push_open_tips));
				}else{
					JPushInterface.stopPush(getApplicationContext());
					edit.putBoolean("isPush", false);
					CommonUtil.showToast(SettingUpActivity.this, getString(R.string.push_close_tips));
				}
				// commit writes synchronously, so the value is saved before the toast shows.
				edit.commit();
			}
		});
		
		psw_rl.setOnClickListener(this);
		cleanCache_rl.setOnClickListener(this);
		share_rl.setOnClickListener(this);
		praise_rl.setOnClickListener(this);
		suggest_rl.setOnClickListener(this);
		clause_rl.setOnClickListener(this);
		about_rl.setOnClickListener(this);
		
		// 分享窗口监听
		shareWindowListener();
	}

	
	private void shareWindowListener()
	{
		// 分享窗口消失时,背景恢复
		shareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Undoes the 0.5 dimming applied when the sheet opens, however the sheet is
				// closed.
				backgroundAlpha(1f);
			}
		});
		
		// 微信朋友
		share_weChatFriend_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Type 1 is sent to a WeChat chat session.
				shareContentToWeChat(1,"http://"+url);
				shareWindow.dismiss();
			}
		});
		
		// 微信朋友圈
		share_weChatConment_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Any type other than 1, here 0, is sent to the WeChat timeline.
				shareContentToWeChat(0,"http://"+url);
				shareWindow.dismiss();
			}
		});
		
		// qq朋友
		share_qqFriend_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareContentToQQFriend("http://"+url);
				shareWindow.dismiss();
				
				// Shown after the QQ share starts and dismissed by qqListener or by
				// onActivityResult when QQ returns.
				loadDialog.show();
			}
		});
		
		// qq空间
		share_qqZone_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				shareContentToQQZone("http://"+url);
				shareWindow.dismiss();
				
				loadDialog.show();
			}
		});
		
		// 取消分享
		shareCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWindow.dismiss();
			}
		});
	}
	
	
	private void shareContentToWeChat(int type,String contentURL)
	{
		// The WeChat API object lives in APP and is created on first use, then reused by later
		// shares.
		if (APP.weChatAPI == null)
		{
			APP.weChatAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		}
		if (!APP.weChatAPI.isWXAppInstalled()) // 未安装微信客户端
		{
			// With no WeChat client installed, only an alert is shown and nothing is sent.
			CommonUtil.showAlert(this, getResources().getString(R.string.weianzhuangweixin_tips));
		}
		else
		{
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = contentURL;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = getString(R.string.app_name);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction is the current time in milliseconds as a string.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// The scene set here is always replaced below: type 1 becomes a session share with
			// request code 1001, and any other type becomes a timeline share with 1002.
			req.scene = type;
			
			if (1 == type)
			{
				APP.weChatRequestCode = 1001;
				
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			else
			{
				APP.weChatRequestCode = 1002;
				
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
			// 微信分享
			APP.weChatAPI.sendReq(req);
		}
	}
	
	
	private void shareContentToQQFriend(String contentURL)
	{
		final Bundle bundle = new Bundle();
		// The share is sent with request type 1, a title, the link a friend opens, and the app
		// name.
		bundle.putInt("req_type", 1); // 分享类型
		bundle.putString("title", getString(R.string.share_title)); // 分享的标题
		bundle.putString("targetUrl", contentURL); // 这条分享消息被好友点击后的跳转URL
		bundle.putString("appName", getResources().getString(R.string.app_name)); // 应用名称
        mTencent.shareToQQ(this, bundle, qqListener);
	}
    /**
     * Shared by both QQ share calls and by onActivityResult; its callbacks only close loadDialog,
     * and onError also shows an alert.
     */
    IUiListener qqListener = new BaseUiListener() {
    	
    };

    
	private void shareContentToQQZone(String contentURL)
	{
		final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        // Title and targetUrl are the two fields marked as required; the image list is sent empty.
        params.putString("title", getString(R.string.app_name));//必填
        params.putString("targetUrl", contentURL);//必填
        ArrayList<String> imageUrls = new ArrayList<String>();
		params.putStringArrayList("imageUrl", imageUrls);
        mTencent.shareToQzone(this, params, qqListener);
	}
	
	
	
	public void backgroundAlpha(float bgAlpha)
	{
		// Changes the whole window's alpha: 0.5 dims it while the share sheet is open, and 1
		// restores it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp); 
	}
	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.settingUp_mima_rl:// 修改密码
			intent = new Intent(this, ModifyPassWordActivity.class);
			startActivity(intent);
			break;
		case R.id.settingUp_qingkonghuancun_rl:// 清空缓存
			
			// The confirm button clears the cache, then re-reads the size so the label shows what
			// is left after clearing.
			final AlertDialog dialog = CommonUtil.createDialog(SettingUpActivity.this,false);
			CommonUtil.initDialogAndShow(dialog, getString(R.string.tishi), getString(R.string.clean_tips),getString(R.string.queding), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DataCleanManager.clearAllCache(SettingUpActivity.this);
					try {
						cache_tv.setText(DataCleanManager.getTotalCacheSize(SettingUpActivity.this));
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtil.showToast(SettingUpActivity.this, getString(R.string.getCache_error_tips));
					}
					dialog.dismiss();
				}
			}, getString(R.string.quxiao),new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		case R.id.settingUp_fenxianggeihaoyou_rl:// 分享给好友
			// Opens the share sheet at the bottom and dims the window behind it.
			shareWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			backgroundAlpha(0.5f);
			break;
		case R.id.settingUp_geiwomenhaoping_rl:// 给我们好评
			// Rating only shows an alert.
			CommonUtil.showAlert(this, getString(R.string.zanweishixian_tips));
			break;
		case R.id.settingUp_geiwomenjianyi_rl:// 给我们建议
			intent = new Intent(this, GiveUsSuggestionsActivity.class);
			startActivity(intent);
			break;
		case R.id.settingUp_falvtiaokuan_rl:// 法律条款
			intent = new Intent(this, RelevantLawsActivity.class);
			// Legal terms open RelevantLawsActivity with type 1 as an extra.
			intent.putExtra("type", 1);
			
			startActivity(intent);
			break;
		case R.id.settingUp_guanyudonghuahang_rl:// 关于我们
			intent = new Intent(this, AboutUsActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	
	
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			loadDialog.dismiss();
		}

		@Override
		public void onError(UiError e) {
			// Shows the SDK's error detail, then closes the dialog as the other two callbacks do.
			CommonUtil.showAlert(SettingUpActivity.this, "" + e.errorDetail);
			loadDialog.dismiss();
		}

		@Override
		public void onCancel() {
			loadDialog.dismiss();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// QQ分享回调
		if(requestCode == 11101 || requestCode == 10102){
			Tencent.onActivityResultData(requestCode,resultCode,data,qqListener);
			
		}
		
		// Runs for every result, so the dialog opened for a QQ share closes even when the SDK
		// reports nothing.
		if (loadDialog!=null)
		{
			
				loadDialog.dismiss();
			
		}
	}
}
