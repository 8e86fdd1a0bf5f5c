/*
 * Plain stand-in for the AMap location SDK (com.amap.api.location), with only what the app calls.
 * It has no positioning: each startLocation() posts one result to the main looper. When the system
 * property bririvan.location.city is set, the result succeeds (error code 0) with that city and the
 * province from bririvan.location.province (the city when unset); otherwise it fails with error code 12
 * (missing location permission).
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(locate());
                }
            }
        });
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        option = null;
    }

    private static AMapLocation locate() {
        String city = System.getProperty("bririvan.location.city");
        if (city == null) {
            return new AMapLocation(12, "缺少定位权限", null, null);
        }
        return new AMapLocation(0, "success", System.getProperty("bririvan.location.province", city), city);
    }
}
