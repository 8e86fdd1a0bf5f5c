/*
 * Shows the user's profile from the first locally stored UserInfoModel and lets the user change
 * it. The name and age rows open ChangeInfoActivity, told apart by a title extra, and the sex row
 * opens SexSelectActivity. The picture row offers camera or gallery; either image goes through a
 * square crop screen, then is compressed and posted as a multipart upload. On status 1 the
 * returned image address is saved locally and a "changeUserInfo" broadcast is sent, which this
 * activity's own receiver answers by reloading the shown fields. The field tempFile links the
 * camera, crop and upload steps and is kept across recreation through the saved state.
 */
package net.bririvan.client.activity.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import net.bririvan.client.R;
import net.bririvan.client.base.BaseFragmentActivity;
import net.bririvan.client.model.UserInfoModel;
import net.bririvan.client.utils.CommonUtil;
import net.bririvan.client.utils.DbUtils;
import net.bririvan.client.utils.FileUtils;
import net.bririvan.client.utils.HttpUtils;
import net.bririvan.client.utils.RequestCallBack;

import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_myprofile)
public class MyProfileActivity extends BaseFragmentActivity{

	/**
	 * Views are filled by annotation injection and are first used in init(), so injection must be
	 * done before onCreate reaches init().
	 */
	@ViewInject(R.id.common_title_name_tv)
	private TextView title_tv;
	@ViewInject(R.id.myProfile_touxiang_civ)
	private ImageView img_iv;
	@ViewInject(R.id.myProfile_xingming_tv)
	private TextView name_tv;
	@ViewInject(R.id.myProfile_xingbie_tv)
	private TextView sex_tv;
	@ViewInject(R.id.myProfile_nianling_tv)
	private TextView age_tv;
	@ViewInject(R.id.myProfile_phone_tv)
	private TextView phone_tv;
	@ViewInject(R.id.myProfile_touxiang_rl)
	private RelativeLayout img_rl;
	@ViewInject(R.id.myProfile_xingming_rl)
	private RelativeLayout name_rl;
	@ViewInject(R.id.myProfile_xingbie_rl)
	private RelativeLayout sex_rl;
	@ViewInject(R.id.myProfile_nianling_rl)
	private RelativeLayout age_rl;
	
	/**
	 * Set up in initImageLoader(), which initView() runs before initData() first uses them.
	 */
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	/**
	 * Handle of the upload in flight; it is cleared once the loading dialog is dismissed.
	 */
	private Cancelable cancelable=null;
	private Dialog loadDialog = null;
	private DbUtils db = null;
	/**
	 * Shared by every launch in this class; each click handler replaces it before starting a
	 * screen.
	 */
	private Intent intent = null;
	/**
	 * First the camera's output file, then replaced by the crop output file in startPhotoZoom, so
	 * its meaning depends on which result comes back.
	 */
	private File tempFile = null;
	/**
	 * Path of the image being handled; after request 1004 it is the cropped file that changeInfo()
	 * uploads.
	 */
	private String imgPath = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera and crop screens may outlive this instance; their file comes back with it.
		if (savedInstanceState != null && savedInstanceState.getString("tempFile") != null) {
			tempFile = new File(savedInstanceState.getString("tempFile"));
		}
		init();
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (tempFile != null) {
			// The key must match the one read back in onCreate.
			outState.putString("tempFile", tempFile.getPath());
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initView(), which runs once per onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		// Order matters: initView() creates db and imageLoader, which initData() needs.
		initView();
		initData();
		initListener();
	}
	
	/**
	 * 初始化view
	 */
	private void initView(){
		initImageLoader();
		db = new DbUtils(this);
		title_tv.setText(R.string.gerenxinxi);
		//注册广播
		registerBroadcastReceiver();
	}
	
	/**
	 * 填入数据
	 */
	private void initData(){
		UserInfoModel userInfo = db.findFirst(UserInfoModel.class);
		if(userInfo != null){
			name_tv.setText(userInfo.getName());
			// Sex code 2 shows nv, 1 shows nan, and any other value shows weizhezhi.
			if(2 == userInfo.getSex()){
				sex_tv.setText(R.string.nv);
			}else if(1 == userInfo.getSex()){
				sex_tv.setText(R.string.nan);
			}else{
				sex_tv.setText(R.string.weizhezhi);
			}
			age_tv.setText(userInfo.getAge()+"");
			// Only an 11-character phone is shown, masked: "12345678901" keeps substring(0,3)
			// "123" and substring(7) "8901", giving "123****8901"; any other length shows nothing.
			if(userInfo.getPhone().length() == 11){
				phone_tv.setText(userInfo.getPhone().substring(0, 3) + "****" + userInfo.getPhone().substring(7));
			}else{
				phone_tv.setText("");
			}
			// With the options set in initImageLoader(), an empty address shows the empty
			// placeholder and a failed load shows the error image.
			imageLoader.displayImage(userInfo.getImg(), img_iv, options);
		}
	}
	
	/**
	 * view的监听
	 */
	private void initListener(){
		img_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMode();
			}
		});
		
		name_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Name and age share ChangeInfoActivity; only the "title" extra tells it which
				// field to edit.
				intent = new Intent(MyProfileActivity.this, ChangeInfoActivity.class);
				intent.putExtra("title", getString(R.string.xingming));
				startActivity(intent);
			}
		});
		
		sex_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(MyProfileActivity.this, SexSelectActivity.class);
				startActivity(intent);
			}
		});
		
		age_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(MyProfileActivity.this, ChangeInfoActivity.class);
				intent.putExtra("title", getString(R.string.nianling));
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * 选择头像获取
	 */
	private void selectMode(){
		Builder builder = new AlertDialog.Builder(this);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// The custom layout is put on the dialog window after show(), and the two rows are then
		// looked up through that window.
		dialog.getWindow().setContentView(R.layout.dialog_portrait);
		dialog.getWindow().findViewById(R.id.photograph_ll).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// If no app can handle image capture, an alert is shown instead of launching.
				if (intent.resolveActivity(getPackageManager()) != null) {
					try {
						// The file is created before launch so the camera writes the full image
						// there; the result arrives as request 1002.
						tempFile = FileUtils.createPictureFile(MyProfileActivity.this,0);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
						startActivityForResult(intent, 1002);
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtil.showAlert(MyProfileActivity.this, getResources().getString(R.string.bunengqidongzhaoxiangji));
					}
				}else{
					CommonUtil.showAlert(MyProfileActivity.this, getResources().getString(R.string.bunengqidongzhaoxiangji));
				}
				// The chooser closes whether or not the camera could be started.
				dialog.dismiss();
			}
		});
		dialog.getWindow().findViewById(R.id.from_album_ll).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 1003);
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 1002 camera capture, 1003 gallery pick, 1004 crop result.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1002:
					// The result intent is not read for the camera; the image is expected in
					// tempFile because EXTRA_OUTPUT pointed there.
					if (tempFile != null && tempFile.exists()) {
						imgPath = tempFile.getPath();
						if (imgPath != null) {
							Uri imageUri = Uri.parse("file://" + imgPath);
							try {
								startPhotoZoom(imageUri);
							} catch (Exception e) {
								e.printStackTrace();
								CommonUtil.showAlert(MyProfileActivity.this, getResources().getString(R.string.tupianhuoqushibai));
							}
						} else {
							CommonUtil.showAlert(MyProfileActivity.this, getResources().getString(R.string.tupianhuoqushibai));
						}
					} else {
						CommonUtil.showAlert(MyProfileActivity.this, getResources().getString(R.string.tupianhuoqushibai));
					}
					break;
				case 1004:
					// startPhotoZoom swapped tempFile for the crop output, so this path is the
					// cropped square image.
					imgPath = tempFile.getPath();
					changeInfo();
					break;
				case 1003:
					// The gallery returns a content Uri; its DATA column is queried to get a file
					// path, which then goes through the same crop step.
					Uri selectedImage = data.getData();
			        String[] filePathColumn = { MediaStore.Images.Media.DATA };
			        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			        cursor.moveToFirst();
			        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			        String picturePath = cursor.getString(columnIndex);
			        cursor.close();
			        imgPath = picturePath;
		        	Uri imageUri = Uri.parse("file://" + imgPath);
		        	try {
		        		startPhotoZoom(imageUri);
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtil.showAlert(MyProfileActivity.this, getResources().getString(R.string.tupianhuoqushibai));
					}
					break;
				default:
					break;
			}
		}else if(resultCode == Activity.RESULT_CANCELED){
			switch (requestCode) {
			// A cancelled capture leaves the pre-created file unused, so it is removed.
			case 1002:
				if (tempFile != null && tempFile.exists()) {
					FileUtils.delete(tempFile);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 剪切图片
	 */
	private void startPhotoZoom(Uri uri) throws Exception {
		// A fresh output file becomes tempFile, which the 1004 branch later reads.
		tempFile = FileUtils.createPictureFile(this, 0);
		Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");  
        intent.putExtra("crop", "true");  
		// Equal aspect values ask the crop screen for a square selection.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("outputFormat", "JPG");
		startActivityForResult(intent, 1004);
	}
	
	/**
	 * 修改头像
	 */
	private void changeInfo(){
		loadDialog = CommonUtil.getLoadingDialog(this, getResources().getString(R.string.zhengzaitijiao_tips));
		// Dismissing the loading dialog, whether in onFinished or by the user, cancels any request
		// still pending.
		loadDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(cancelable != null){
					cancelable.cancel();
					cancelable = null;
				}
			}
		});
		UserInfoModel userInfo = db.findFirst(UserInfoModel.class);
		// With no stored user the request is still sent, with an empty token.
		String token = "";
		if(userInfo != null){
			token = userInfo.getToken();
		}
		RequestParams params = HttpUtils.newParams("http://203.0.113.10/index.php?s=/api/userclient/changeInfo.html");
		params.addBodyParameter("token", token);
		// The server is told which field changes ("img") and receives the file as "value", so the
		// body must be multipart.
		params.addBodyParameter("key", "img");
		params.setMultipart(true);
		// A compressed copy is sent, and it is deleted in onFinished whatever the outcome.
		String compressedPath = FileUtils.compressImage(this, imgPath);
		params.addBodyParameter("value", new File(compressedPath));
		cancelable = HttpUtils.post(params, new RequestCallBack<String>(){
			@Override
			public void onSuccess(String json) {
				JSONObject jo = JSONObject.parseObject(json);
				// Status 1 means success; data.img holds the new image address, which is written
				// to the stored user.
				if(1 == jo.getIntValue("status")){
					JSONObject djo = jo.getJSONObject("data");
					UserInfoModel userInfo = db.findFirst(UserInfoModel.class);
					userInfo.setImg(djo.getString("img"));
					db.update(userInfo);
					CommonUtil.showToast(MyProfileActivity.this,jo.getString("message"));
					// This activity's own receiver picks this up and calls initData(), which
					// displays the new image.
					sendBroadcast(new Intent("changeUserInfo"));
				}else{
					CommonUtil.showAlert(MyProfileActivity.this,jo.getString("message"));
				}
			}
			@Override
			public void onStarted() {
				// The dialog is shown when the request starts and dismissed in onFinished, which
				// also clears cancelable through the dismiss listener.
				loadDialog.show();
			}
			@Override
			public void onFinished() {
				loadDialog.dismiss();
				FileUtils.delete(new File(compressedPath));
			}
			@Override
			public void onError(Throwable ex, boolean isHttpError) {
				CommonUtil.showToast(MyProfileActivity.this, getResources().getString(R.string.wangluolianjieyichang_tips));
			}
		});
	}

	public void registerBroadcastReceiver() { 
		IntentFilter myIntentFilter = new IntentFilter(); 
		myIntentFilter.addAction("changeUserInfo"); 
		//注册广播    
		registerReceiver(mBroadcastReceiver, myIntentFilter); 
	} 
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any "changeUserInfo" broadcast, from this screen or elsewhere, redraws all fields
			// from the database.
			if(intent.getAction().equals("changeUserInfo")){
				initData();
			}
		}
	};
	
	/**
	 * 初始化图片获取
	 */
	private void initImageLoader(){
		imageLoader = ImageLoader.getInstance();
		//显示图片的配置
		options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.loading_empty_square_img)
					.showImageForEmptyUri(R.drawable.loading_empty_square_img)
					.showImageOnFail(R.drawable.loading_error_square_img)
					.cacheInMemory(true)
					.cacheOnDisc(false)
					.build();
	}
	
}
