/*
 * Plain stand-in for the QQ open SDK (com.tencent.tauth.Tencent), with only the share calls the app makes.
 * Sharing opens nothing: without QQ (com.tencent.mobileqq) installed the listener gets onError, otherwise
 * the share Bundle is kept in lastShare and the listener gets onComplete; as from the SDK, the answer comes
 * on the main thread after the share call has returned. onActivityResultData hands a
 * result to the listener (onComplete with the extras when RESULT_OK, else onCancel).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

    /** The last Bundle handed to shareToQQ or shareToQzone. */
    public static Bundle lastShare;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener);
    }

    private void share(Activity activity, final Bundle params, final IUiListener listener) {
        boolean installed = true;
        try {
            activity.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            lastShare = params;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        final boolean shared = installed;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && shared) {
                    listener.onComplete(params);
                } else if (listener != null) {
                    listener.onError(new UiError(-1, "未安装QQ", "未安装QQ客户端，无法分享"));
                }
            }
        });
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener != null) {
            if (resultCode == Activity.RESULT_OK) {
                listener.onComplete(data == null ? null : data.getExtras());
            } else {
                listener.onCancel();
            }
        }
        return true;
    }
}
