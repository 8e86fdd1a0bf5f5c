/*
 * Plain stand-in for the WeChat SDK (legacy package com.tencent.mm.sdk): a web page to share, by URL.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
