/*
 * At application start it initializes xUtils, gives the ImageLoader singleton its default
 * configuration so adapters can call displayImage, and starts JPush.
 */
package net.bririvan.client.base;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.xutils.x;

import cn.jpush.android.api.JPushInterface;

/**
 * Description :  Application，初始化xUtils、ImageLoader和极光推送
 */
public class APP extends Application {

    public static IWXAPI weChatAPI;
    public static int weChatRequestCode;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        JPushInterface.init(this);
    }
}
