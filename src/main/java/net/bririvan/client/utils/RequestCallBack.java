/*
 * Receives request events forwarded by HttpUtils. Subclasses must handle success, start, finish
 * and error, while waiting, progress and cancel do nothing by default. Results arrive as a String
 * whatever T is.
 */
package net.bririvan.client.utils;

import org.xutils.common.Callback;

public abstract class RequestCallBack<T> {

    public abstract void onSuccess(String result);

    public abstract void onStarted();

    public void onWaiting() {
    }

    public void onLoading(long total, long current, boolean isDownloading) {
    }

    public void onCancelled(Callback.CancelledException cex) {
    }

    public abstract void onFinished();

    public abstract void onError(Throwable ex, boolean isHttpError);

}
