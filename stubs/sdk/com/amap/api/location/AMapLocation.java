/*
 * Plain stand-in for the AMap location SDK: a location result with the error code and text, the
 * province and the city (the getters the app reads). Filled in by the stand-in AMapLocationClient.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final int errorCode;
    private final String errorInfo;
    private final String province;
    private final String city;

    public AMapLocation(int errorCode, String errorInfo, String province, String city) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.province = province;
        this.city = city;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
