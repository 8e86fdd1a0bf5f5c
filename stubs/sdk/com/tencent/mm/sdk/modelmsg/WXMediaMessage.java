/*
 * Plain stand-in for the WeChat SDK (legacy package com.tencent.mm.sdk): a shared message, holding its
 * media object and title.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public IMediaObject mediaObject;
    public String title;

    public WXMediaMessage(IMediaObject object) {
        mediaObject = object;
    }

    /** The content of a message (a web page for this app). */
    public interface IMediaObject {
    }
}
