/*
 * Plain stand-in for the WeChat SDK (legacy package com.tencent.mm.sdk): the API object, with only the
 * two calls the app makes. See WXAPIFactory for what the stand-in does.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);
}
