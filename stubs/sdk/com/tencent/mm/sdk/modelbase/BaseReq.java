/*
 * Plain stand-in for the WeChat SDK (legacy package com.tencent.mm.sdk): the base of requests, holding
 * only the transaction id the app sets.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
