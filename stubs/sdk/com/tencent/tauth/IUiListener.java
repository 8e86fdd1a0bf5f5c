/*
 * Plain stand-in for the QQ open SDK: the callback of a share, with the three methods of the SDK
 * versions the app was written for (no onWarning).
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
